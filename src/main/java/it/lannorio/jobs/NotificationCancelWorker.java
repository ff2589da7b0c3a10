/*
 * Background task that records a notification being dismissed. It reads item id, brand and name
 * from its input data and reports them to three sinks in turn: Utils.sendStats, a
 * "My_Notif_Cancel" analytics event built from a Bundle, and a "notification:cancel" Amplitude
 * event, which is sent only when Amplitude is enabled. It then writes the bundle to the debug log
 * and always returns success.
 */
package it.lannorio.jobs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import it.lannorio.MobileServices;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCancelWorker extends Worker {
    public NotificationCancelWorker(@NonNull Context ctx, @NonNull WorkerParameters params){
        super(ctx, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        androidx.work.Data inData = getInputData();
        String item_id = inData.getString("item_id");
        String brand = inData.getString("item_brand");
        String name = inData.getString("item_name");

        // Only non-null values go into the bundle, so the analytics event carries just the keys
        // that were supplied.
        Bundle bundle = new Bundle();
        if (item_id != null) {
            bundle.putString("item_id", item_id);
        }
        if (brand != null) {
            bundle.putString("item_brand", brand);
        }
        if (name != null) {
            bundle.putString("item_name", name);
        }
        // sendStats receives the raw values, which may be null, in its id, brand and name slots.
        Utils.sendStats(getApplicationContext(), "ncancel", item_id,null, null, brand,null, name,null);

        MobileServices.getInstance(getApplicationContext()).AnalyticsLogEvent(getApplicationContext(), "My_Notif_Cancel", bundle);

        if (MobileServices.isAmplitudeEnabled()) {
            // The Amplitude payload renames the fields: item_id is sent as "link" and name as
            // "notificaiton", and brand is not sent at all.
            JSONObject json_params = new JSONObject(); // Invio i param via JSON
            try {
                if (item_id != null) {
                    json_params.put("link", item_id);
                }

                if (name != null) {
                    json_params.put("notificaiton", name);
                }

                MobileServices.sendAmplitudeEvent("notification:cancel", json_params, true);
            } catch (NullPointerException | JSONException ex) {
                ex.printStackTrace();
            }
        }
        MyLog.d_always("LANNORIO", "Notif cancel" + bundle.toString());


        return ListenableWorker.Result.success();
    }
}
