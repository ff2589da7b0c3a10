/*
 * Turns the broadcast that follows a share chooser into an analytics event. When analytics are
 * enabled and the intent names an event, it copies every extra and the chosen target component
 * into a JSON object and passes that object to MobileServices.sendAmplitudeEvent.
 */
package it.lannorio.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import it.lannorio.MobileServices;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooserReceiver extends BroadcastReceiver {

    public ChooserReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AMPL", "ChooserReceiver called");
        // Intent.EXTRA_CHOSEN_COMPONENT exists only from API 22, so older devices log the call and
        // report nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return;
        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject jObj = new JSONObject();
            try {
                if (intent.hasExtra("eventName")) {
                    String evtName = intent.getStringExtra("eventName");
                    if (intent.hasExtra("source")) {
                        jObj.put("source", intent.getExtras().get("source"));
                    }
                    if (intent.hasExtra("browsed_from")) {
                        jObj.put("browsed_from", intent.getExtras().get("browsed_from"));
                    }

                    ComponentName selected = intent
                            .getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                    if (selected != null) {
                        jObj.put("share_with", selected);
                    }

                    // Copies every extra under its own key, so source and browsed_from are written
                    // again and eventName also ends up in the payload.
                    for (String k : intent.getExtras().keySet()) {
                        jObj.put(k, intent.getExtras().get(k));
                    }
                    MobileServices.sendAmplitudeEvent(evtName, jObj);

                }
            } catch (JSONException|NullPointerException e) {
                // JSON and null-pointer failures are only printed, so the event is dropped and the
                // receiver returns normally.
                e.printStackTrace();
            }
        }

    }
}
