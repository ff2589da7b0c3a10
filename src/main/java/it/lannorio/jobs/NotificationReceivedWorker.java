/*
 * Background task that marks a notification as received. It passes the "TAG" input string to
 * Tokens.notifyToken and, when Amplitude is enabled, logs a "notification:received" Amplitude
 * event with an empty JSON payload. It always reports success.
 */
package it.lannorio.jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import it.lannorio.MobileServices;
import it.lannorio.notifications.Tokens;

import org.json.JSONObject;

public class NotificationReceivedWorker extends Worker {
    public NotificationReceivedWorker(@NonNull Context ctx, @NonNull WorkerParameters params){
        super(ctx, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        androidx.work.Data inData = getInputData();
        // The TAG value is passed as is, so it is null when the input lacks that key.
        Tokens.notifyToken(getApplicationContext(), inData.getString("TAG"));
        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject json_params = new JSONObject(); // Invio i param via JSON
            try {
                // The payload is empty, so only the event name carries information.
                MobileServices.sendAmplitudeEvent("notification:received", json_params, true);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return ListenableWorker.Result.success();
    }
}
