/*
 * Sends the device's push token to the push server's "/token" endpoint as JSON POSTs on OkHttp's
 * asynchronous queue. Two requests are sent from here: notifyToken sends a short "REC" message
 * with the token, app and source, and registerToken sends a full registration with notification
 * setting, language, enabled feeds and device fields. Only registerToken's response callback
 * writes back to shared preferences. Those stored values are what
 * Notifications.checkAndRegisterToken compares against to decide whether to register again. Both
 * methods do nothing when no push URL is configured.
 */
package it.lannorio.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import it.lannorio.globals.Globals;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Tokens
{
    public static void notifyToken(final Context context, final String src) {
        notifyToken(context,src,null);
    }
    
    /**
     * Uses the given token, or the last registered one from preferences when myToken is null. If
     * neither exists, no request is sent. The response is only logged, and nothing is stored.
     */
    public static void notifyToken(final Context context, final String src, final String myToken) {
            Globals g = Globals.getInstance();
            final String bu = g.getPushUrl();

            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
           
            String tok = myToken;
            if (tok == null) {
                tok = prefs.getString(PUSH_TOKEN, null);
            }
            if (tok == null) {
                return;
            }


            MyLog.d_always(src, "Tokens notify Token "+ tok);
            if (bu != null) {
                
                // prepare the Request
                JSONObject jO = new JSONObject();
                try {
                    jO.put("token", tok);
                    jO.put("app", context.getPackageName());
                    jO.put("src", src);
                    jO.put("action", "REC");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                FirebasePerfOkHttpClient.enqueue(g.getHttpclient(context).newCall(new Request.Builder()
                                .url(bu + "/token")
                                .post(RequestBody.create(Utils.JSON, jO.toString()))
                                .build()),
                        new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            MyLog.e("NotifyToken", "Failed", e);
                        }
                        
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            MyLog.e("NotifyToken", "Success:"+response.isSuccessful());
                        }
                    });
                }
    }
    /**
     * Preference key for the last token the server answered for;
     * Notifications.checkAndRegisterToken reads it as the old token.
     */
    final public static String PUSH_TOKEN 		= "PUSH_token";
    
    /**
     * The prefs passed in must be the same store that checkAndRegisterToken reads, since the
     * response callback writes the token, setting and time of day back into it.
     */
    static public void registerToken(final Context context, final String src, final String token, final int not, final String oldToken, final int myTimeOfDay, final SharedPreferences prefs) {
        Globals g = Globals.getInstance();
        final String bu = g.getPushUrl();
        
        MyLog.d_always(src, "Register Token " + token);
        if (bu != null) {
            // prepare the Request
            JSONObject jokey = new JSONObject();
            try {
                jokey.put("token",token);
                jokey.put("not",not);
                jokey.put("app",context.getPackageName());
                jokey.put("src", src);
                jokey.put("lang", Locale.getDefault().getLanguage());
                // Enabled feeds are sent as a JSON array split on commas. A missing or empty
                // preference yields [""], because splitting an empty string gives one empty
                // element.
                jokey.put("feeds", new JSONArray(Arrays.asList(prefs.getString("EnabledFEEDS","").split(","))));
                jokey.put("manu",Build.MANUFACTURER);
                jokey.put("model",Build.MODEL);
                jokey.put("prod",Build.PRODUCT);
                // oldtoken is included only when a previous registration exists, so the server can
                // connect the new token to the old one.
                if (oldToken != null)
                    jokey.put("oldtoken",oldToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            FirebasePerfOkHttpClient.enqueue(Globals.getInstance().getHttpclient(context).newCall(new Request.Builder()
                            .url(bu + "/token")
                            .post(RequestBody.create(Utils.JSON, jokey.toString()))
                            .build()),
                    new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        MyLog.e("RegisterToken", "Failed",e);
                    }
                    
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The state is saved on any HTTP response, including unsuccessful ones, so
                        // only a network failure leaves it unchanged and causes a retry on the
                        // next check.
                        MyLog.e("RegisterToken", "Success:"+response.isSuccessful());
                        prefs.edit().putString(Tokens.PUSH_TOKEN, token)
                                .putInt("PUSH_not",not)
                                .putInt("PUSH_time_of_day",myTimeOfDay)
                                .apply();
                    }
                });
        }
    }
}
