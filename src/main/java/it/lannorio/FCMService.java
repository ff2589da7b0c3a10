package it.lannorio;

import androidx.work.Data;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.lannorio.jobs.CheckAndRegisterTokenWorker;
import it.lannorio.jobs.NotificationJob;
import it.lannorio.jobs.NotificationReceivedWorker;
import it.lannorio.utils.MyLog;

import java.util.Map;

import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

public class FCMService extends FirebaseMessagingService {

  private static final String LogTAG = "FCMService";
  private static final String TAG = "FCM";

  /**
   * Called when a message is received.
   *
   * @param remoteMessage Object representing the message received
   *                      from FCM.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    // Recupero TimeStamp per vedere quando aveco ricevuto la notifica
   long timestamp = remoteMessage.getSentTime();

    // Registro la ricezione tramite un worker
    OneTimeWorkRequest someTagWork = new OneTimeWorkRequest.Builder(NotificationReceivedWorker.class)
        .setInputData(new Data.Builder().putString("TAG", TAG).putLong("TS", timestamp).build())
        .build();

    // Enqueued before any payload check, so every incoming message is recorded with its sent time,
    // even one with an empty data payload.
    WorkManager.getInstance(getApplicationContext()).enqueue(someTagWork);

    MyLog.d_always(LogTAG, "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Map<String, String> dataMap = remoteMessage.getData();
      MyLog.d_always(LogTAG, "Message data payload: " + dataMap.toString());

      // If an "action" key is present, only "check_popular_art" starts the job and any other
      // action is ignored. Without an "action" key, the job always runs.
      if (dataMap.containsKey("action")) {
        if ("check_popular_art".equals(dataMap.get("action"))) {
          // Assyncronoys job
          OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationJob.class)
            .setInputData(new Data.Builder().putString("TAG", TAG).putLong("TS", timestamp).build())
            .build();
          WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
        }
      } else {
        // Assyncronoys job
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationJob.class)
            .setInputData(new Data.Builder().putString("TAG", TAG).putLong("TS", timestamp).build())
            .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
      }
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      MyLog.d_always(LogTAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

  }


  @Override
  public void onNewToken(String token) {
    MyLog.d_always(LogTAG, "Refreshed token: " + token);

    // Il token viene passato a un worker che lo controlla e lo registra
    OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CheckAndRegisterTokenWorker.class)
        .setInputData(new Data.Builder().putString("token", token).build())
        .build();
    WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
  }
}
