/*
 * Logs each extra of an incoming broadcast as one key: value line through MyLog; a null intent, or
 * one without extras, produces only the entry log line.
 */
package it.lannorio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d("myApplication","InstallReceiver called");
        if (intent == null) return;


        String referrer = intent.getStringExtra("referrer");


    Bundle extra = intent.getExtras();
    if (extra != null) {
        // log every extra of the install broadcast
        for (String k : extra.keySet()) {
            MyLog.d("myApplication", k + ": " + extra.get(k));
        }

    }
	}
}
