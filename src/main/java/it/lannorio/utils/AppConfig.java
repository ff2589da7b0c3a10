/*
 * Keeps per-install remote settings for the reader activity and checks for newer app versions. The
 * constructor fixes a random bucket from 0 to 99 in shared preferences; fetchConfig downloads a
 * JSON config and parseConfig maps that bucket to an ad strategy name. At most once every two
 * days, updateCheck starts a CheckUpdateThread that compares the published version code with the
 * installed one. If the published one is newer, the thread posts showUpdate through mHandler,
 * which onPause clears and onResume recreates so that no dialog is posted while the activity is
 * paused.
 */
package it.lannorio.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// activity config remote (e check for update!!)
public class AppConfig {

    /**
     * Name of the chosen ad strategy; it stays null until a config parse finds a matching bucket.
     */
    public String adStrategy;
    /**
     * Millis of the last check's start or finish, loaded from the lastUpdateTime preference; 0
     * means it has not been loaded yet.
     */
    private long lastUpdateTime;
    /**
     * Bound to the looper of the thread that created it, so showUpdate runs there rather than on
     * the check thread; null while paused.
     */
    private Handler mHandler;
    public it.lannorio.newsengine.LannorioRssReaderActivity
            mActivity;

    /**
     * Shows the update prompt; Yes opens this package's store page through a market URI, and No
     * just closes it.
     */
    private Runnable showUpdate = new Runnable(){
        public void run(){
            new AlertDialog.Builder(mActivity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(mActivity.getString(R.string.UpdateCheckTitle))
                    .setMessage(mActivity.getString(R.string.UpdateCheckText,mActivity.getString(R.string.app_name)))
                    .setPositiveButton(mActivity.getString(R.string.UpdateCheckYes),new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("market://details?id="+mActivity.getPackageName()));
                            mActivity.startActivity(goToMarket);
                        }

                    })
                    .setNegativeButton(mActivity.getString(R.string.UpdateCheckNo),new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }

                    })
                    .show();
        }
    };

    /**
     * Comes from Random.nextInt(100); a stored -1 means no bucket has been saved yet.
     */
    public int percentage;

    private Thread checkUpdate;

    // the ad strategy bucket is drawn once and kept across launches
    public AppConfig(LannorioRssReaderActivity activity) {
        mActivity = activity;
        mHandler = new Handler();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        percentage = prefs.getInt("AdStrategyPercentage",-1);
        if (percentage < 0 ) {
         percentage = new Random().nextInt(100);
            // commit writes synchronously, so later launches read back this same bucket.
            prefs.edit().putInt("AdStrategyPercentage",percentage).commit();
        }
    }
    private Object parseConfig(String cfgTxt) {
        try {
            Object json = new JSONTokener(cfgTxt).nextValue();
            // Any missing key, including the f array, throws JSONException, and a reply that is no
            // JSON object throws ClassCastException. Either is only logged, so adStrategy keeps
            // its earlier value.
            JSONObject jobj = (JSONObject)json;

            // for _f_eeds: only required to be present
            jobj.getJSONArray("f");

            // for _a_ds: pick the strategy whose cumulative share covers our percentage
            JSONArray ads = jobj.getJSONArray("a");
            // Running total of the p shares. Example: with a = [{p:30,n:A},{p:70,n:B}] and
            // percentage 45, the sums are 30 and then 100, so B is chosen. If the shares add up to
            // no more than percentage, no entry matches and adStrategy keeps its value.
            int sum = 0;
            for (int col = 0; col < ads.length(); col++) {
                JSONObject jobj2 = ads.getJSONObject(col);
                sum += jobj2.getInt("p");
                if (percentage < sum) {
                    adStrategy = jobj2.getString("n");
                    break;
                }
            }

        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        // The return value is always null; the result is stored in the adStrategy field.
        return null;
    }

    public void fetchConfig() {
        try {
            String result;
            // Blocks until Utils.getURL returns; URL and IO errors are only printed, leaving
            // adStrategy unchanged.
            result = Utils.getURL(mActivity.getApplicationContext(),"http://config.example/getconfig/"+mActivity.getPackageName(), 2000L);

            parseConfig(result);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        mHandler = null;

    }

    public void onResume() {
        if (mHandler == null)
            mHandler = new Handler();
    }


    public void updateCheck() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        if (lastUpdateTime==0)
            lastUpdateTime = prefs.getLong("lastUpdateTime", 0);

        // Two days is 172,800,000 ms, which fits in an int; the isAlive test prevents a second
        // thread from starting while one is still fetching.
        if (((lastUpdateTime + 1000*60*60*24*2) < System.currentTimeMillis() ) && ((checkUpdate==null) || (!checkUpdate.isAlive()))) {
            MyLog.d("UPDATE","LAUNCH UPDATE");
            // The timestamp is saved before the thread starts, so a failed check still waits two
            // days before the next try.
            lastUpdateTime = System.currentTimeMillis();
            SharedPreferences.Editor lastUpdateTimeEditor = prefs.edit();
            lastUpdateTimeEditor.putLong("lastUpdateTime", lastUpdateTime);
            lastUpdateTimeEditor.commit();
            checkUpdate = new CheckUpdateThread();
            checkUpdate.start();
        } else {
            MyLog.d("UPDATE","LAUNCH UPDATE non necessario");
        }
    }

    public class CheckUpdateThread extends Thread {
        private CheckUpdateThread() {
        }

        @Override
        public void run() {
            try {
                MyLog.d("UPDATE","LAUNCH UPDATE fetching version");
                String result;
                result = Utils.getURL(mActivity.getApplicationContext(),"http://updates.example/appver?appname="+mActivity.getPackageName()+"&api="+String.valueOf(android.os.Build.VERSION.SDK_INT));
                int currentVersionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
                // A non-numeric reply throws NumberFormatException, which the catch-all swallows,
                // so the timestamp below is not refreshed.
                int lastVersionCode = Integer.valueOf(result);

                if ( lastVersionCode > currentVersionCode) {
                    // new version available
                    if (mHandler != null)
                        mHandler.post(showUpdate);
                }

                lastUpdateTime = System.currentTimeMillis();
                SharedPreferences.Editor lastUpdateTimeEditor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                lastUpdateTimeEditor.putLong("lastUpdateTime", lastUpdateTime);
                lastUpdateTimeEditor.commit();
            } catch (Exception e) {

            }
        }
    }

}
