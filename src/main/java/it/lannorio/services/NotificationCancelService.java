package it.lannorio.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.work.b;

import it.lannorio.jobs.NotificationCancelWorker;

import unnamed.o31;
import unnamed.ra0;

public class NotificationCancelService extends IntentService {


    public NotificationCancelService(String name) {
        super(name);
    }

    public NotificationCancelService() {
        super("NotificationCancelService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Each extra is copied under a new key: link to item_id, newsfeed to item_brand, title to
        // item_name. A missing extra leaves its key out.
        b.a builder = new b.a();
        if (intent != null) {
            if (intent.hasExtra("link")) {
                builder.f("item_id", intent.getStringExtra("link"));
            }
            if (intent.hasExtra("newsfeed")) {
                builder.f("item_brand", intent.getStringExtra("newsfeed"));
            }
            if (intent.hasExtra("title")) {
                builder.f("item_name", intent.getStringExtra("title"));
            }
        }

        // Built and handed off even for a null intent, in that case with no keys set.
        ra0 countWork = new ra0.a(NotificationCancelWorker.class)
                .f(builder.a())
                .b();

        o31.d(getApplicationContext()).b(countWork);
    }
}
