/*
 * Runs on an IntentService worker thread and passes three intent extras to
 * NotificationCancelWorker. The link, newsfeed and title extras are renamed to item_id, item_brand
 * and item_name in the WorkManager input data, and then a one-time request is enqueued.
 */
package it.lannorio.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.work.Data;

import it.lannorio.jobs.NotificationCancelWorker;

import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

public class NotificationCancelService extends IntentService {


    public NotificationCancelService(String name) {
        super(name);
    }

    public NotificationCancelService() {
        super("NotificationCancelService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Missing extras, or a null intent, still enqueue the work, only with fewer or no keys in
        // the input data.
        Data.Builder builder = new Data.Builder();
        if (intent != null) {
            if (intent.hasExtra("link")) {
                builder.putString("item_id", intent.getStringExtra("link"));
            }
            if (intent.hasExtra("newsfeed")) {
                builder.putString("item_brand", intent.getStringExtra("newsfeed"));
            }
            if (intent.hasExtra("title")) {
                builder.putString("item_name", intent.getStringExtra("title"));
            }
        }

        OneTimeWorkRequest countWork = new OneTimeWorkRequest.Builder(NotificationCancelWorker.class)
                .setInputData(builder.build())
                .build();

        WorkManager.getInstance(getApplicationContext()).enqueue(countWork);
    }
}
