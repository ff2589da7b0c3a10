/*
 * Decides when to ask the user to rate the app and shows that prompt. app_launched counts launches
 * in the apprater preferences and records the time of the first launch. Once there have been at
 * least ten launches and seven days have passed, it calls showRateDialog; a dontshowagain flag
 * stops all of this. The dialog's three buttons write the choice back to the same preferences, try
 * to open a store page for Yes, and report the choice to analytics when analytics are enabled.
 */
package it.lannorio.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import it.lannorio.MobileServices;
import it.lannorio.newsengine.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 7;
    private final static int LAUNCHES_UNTIL_PROMPT = 10;
    private final static int LAUNCHES_AFTER_LATER_CHOOSEN = 3;
    /**
     * Cached by app_launched for the Yes button; it is set only when app_launched gets past the
     * dontshowagain check, so until then it is null.
     */
    private static String APP_PNAME;

    public static void app_launched(Context mContext, String app_title) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Returns before the counter is touched, so launches after a final answer are not counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        APP_PNAME = mContext.getPackageName();

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // Staged in the editor and written by the commit at the end, together with any new
        // first-launch date.
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded, so this launch becomes the reference
        // date.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Seven days is 604,800,000 ms, which fits in an int. Example: on the tenth launch,
            // nine days after the first, both tests pass and the dialog opens; a tenth launch
            // after three days does not open it, and each later launch tests again.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // show() does not wait for a button, so this commit happens right after the dialog appears
        // and before any choice.
        editor.commit();
    }

    /**
     * Each button opens its own editor on the apprater preferences instead of using the one passed
     * in.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        Resources res = mContext.getResources();
        // Not cancelable, so the back key or a tap outside cannot close it without one of the
        // three answers.
        builder.setTitle(res.getString(R.string.RateAppTitle,res.getString(R.string.app_name)))
                .setMessage(res.getString(R.string.RateAppText,res.getString(R.string.app_name)))
                .setCancelable(false)
                .setNegativeButton(R.string.RateAppNever,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();

                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();

                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject jObj = new JSONObject();
                            try {
                                jObj.put("choice","no");
                                MobileServices.sendAmplitudeEvent("pop_up:rate:responded", jObj);
                            } catch (NullPointerException|JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNeutralButton(R.string.RateAppLater,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();

                        if (editor != null) {
                            // Example: launch_count becomes 7, and the next launches raise it to
                            // 8, 9 and 10; since the first-launch date is already old enough, the
                            // prompt returns on the third launch.
                            editor.putLong("launch_count", DAYS_UNTIL_PROMPT); // change to prompt soon
                            editor.commit();
                        }
                        dialog.dismiss();

                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject jObj = new JSONObject();
                            try {
                                jObj.put("choice","later");
                                MobileServices.sendAmplitudeEvent("pop_up:rate:responded", jObj);
                            } catch (NullPointerException|JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setPositiveButton(R.string.RateAppNow,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();

                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        try {
                            // Tries the market scheme first. Without a handler it falls back to
                            // the configured link, and only if that link is non-empty and also has
                            // no handler does it try the Play Store web page.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        } catch (ActivityNotFoundException ee) {
                            final String market_url = res.getString(R.string.config_app_market_link);
                            if (market_url != null && !"".equals(market_url)) {
                                try {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market_url)));
                                } catch (ActivityNotFoundException e) {
                                    try {
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
                                    } catch (ActivityNotFoundException eee)
                                    {//really really no market!
                                    }
                                }
                            }
                        }

                        // The dialog is dismissed and the choice reported even when no store page
                        // could be opened.
                        dialog.dismiss();
                        if (MobileServices.isAmplitudeEnabled()) {
                            JSONObject jObj = new JSONObject();
                            try {
                                jObj.put("choice","yes");
                                MobileServices.sendAmplitudeEvent("pop_up:rate:responded", jObj);
                            } catch (NullPointerException|JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        builder.create().show();
        // The shown event is sent right after show, separately from any later response event.
        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject jObj = new JSONObject();
            try {
                MobileServices.sendAmplitudeEvent("pop_up:rate:shown", jObj);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }
}
