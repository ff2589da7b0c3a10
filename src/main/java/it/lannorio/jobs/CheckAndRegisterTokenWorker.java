/*
 * Background WorkManager task that reads a "token" string from its input data. It hands that token
 * to Notifications.checkAndRegisterToken, together with the application context and the result of
 * Notifications.getNot.
 */
package it.lannorio.jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import it.lannorio.notifications.Notifications;

public class CheckAndRegisterTokenWorker extends Worker {
    public CheckAndRegisterTokenWorker(@NonNull Context ctx, @NonNull WorkerParameters params){
        super(ctx, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        androidx.work.Data inData = getInputData();
        String token = inData.getString("token");
        // A missing token skips registration but still ends in success, so WorkManager will not
        // retry this work.
        if (token != null)
            Notifications.checkAndRegisterToken(getApplicationContext(), token, Notifications.getNot(getApplicationContext()));
        return ListenableWorker.Result.success();
    }
}
