/*
 * Sets up app-wide state when the process starts, and can cache a downloaded blacklist file.
 * onCreate runs a fixed order of steps: dark-mode theme, mobile services, time formatting, server
 * list, Realm, remote config, crash reporting, blacklist loading through Globals, GDPR logging and
 * finally font injection through ViewPump. checkAndLoadBlacklist reads remote config, so it must
 * run after initRemoteConfig. The nested AsyncTask keeps a downloaded blacklist in the "blist"
 * file and stores its source URL under "LastBlackListUrl" in default SharedPreferences, then reads
 * the file line by line.
 */
package it.lannorio.newsengine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import it.lannorio.ApiUtils;
import it.lannorio.MobileServices;
import it.lannorio.globals.Globals;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.Okio;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import io.github.inflationx.viewpump.ViewPump;

public class CrashWrapperApp extends Application {

    /**
     * Takes the blacklist URL as its first argument. The constructor is private, so only code
     * inside CrashWrapperApp can create the task.
     */
    public class loadBlackList extends AsyncTask<String, Void, Void> {
        private loadBlackList() {}

        @Override
        public Void doInBackground(String... urls) {
            // Only urls[0] is read. Calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            final String url = urls[0];
            File file = new File(getFilesDir(), "blist");
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            try {
                // The download runs when the file is missing or the stored URL differs. For
                // example, stored "a" and passed "b" leads to a refetch, while the same URL with
                // the file present skips the network and only reads the local copy.
                if (!file.exists() || !mSharedPreferences.getString("LastBlackListUrl", "").equals(url))
                {
                    MyLog.i("BLIST", "Fetching blacklist: " + url);
                    Request request = new Request.Builder().url(url).build();
                    Response response = FirebasePerfOkHttpClient.execute(
                            Globals.getInstance().getHttpclient(getApplicationContext()).newCall(request));

                    ResponseBody body = response.body();
                    // An error status keeps the file and URL as they were, so it is fetched again.
                    if (response.isSuccessful() && body != null) {
                        // Okio.sink overwrites the file. The URL is committed only after the write
                        // finishes, so an IOException part-way through leaves the old URL in place
                        // and a later run downloads again.
                        final BufferedSink sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(body.source());
                        sink.close();
                        mSharedPreferences.edit().putString("LastBlackListUrl", url).commit();
                        body.close();
                    }
                    response.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            MyLog.i("BLIST", "Loading blacklist " + mSharedPreferences.getString("LastBlackListUrl", "Not downloaded yet"));
            try {
                // If nothing was ever downloaded, FileReader throws FileNotFoundException, which
                // the catch below logs.
                BufferedReader br = new BufferedReader(new FileReader(file));
                String str = null;
                ArrayList<String> ls = new ArrayList<>();
                while ((str = br.readLine()) != null) {
                    ls.add(str);
                }
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

	@Override
	public void attachBaseContext(Context base) {
		// Runs ahead of super.attachBaseContext, so the install happens before any other setup in
		// this class.
		ApiUtils.multiDexInstall(base);
		super.attachBaseContext(base);
	}

	/**
	 * Hands the raw "urls_blacklist" string from remote config to Globals.loadBList. If it is
	 * called before initRemoteConfig, the value read may not come from the remote source.
	 */
	public void checkAndLoadBlacklist() {

		MyLog.d("RemoteConfig Blist", "check and load blist");
		String remoteConfigBUrls = Utils.RemoteConfig_GetString(this, "urls_blacklist");
		MyLog.d_always("RemoteConfig Blist", "check and load blist " + remoteConfigBUrls);
		Globals.getInstance().loadBList(this, remoteConfigBUrls);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Context c = getApplicationContext();
		Globals gl = Globals.getInstance();
		gl.loadDarkModeSetting(c);
		gl.setThemeAccordingToDarkMode(this, null);
		// Forces AsyncTask to initialize on the main thread during startup. Any Throwable is
		// swallowed so that startup continues.
		try {
			// load the AsyncTask class early
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}


		MobileServices ms = MobileServices.getInstance(this);

		ms.initializeApp(c);

		String fontLevel;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);

		gl.initPrettyTime();
		gl.initSERVERS_ARRAY(c);
		gl.initRealm(c);
		// Must come before checkAndLoadBlacklist below, because that call reads a remote config
		// key.
		ms.initRemoteConfig(this);

		ms.initCrashlytics(c);
		checkAndLoadBlacklist();

		// inizializzo GDPR
		com.michaelflisar.gdprdialog.GDPR.getInstance().init(this).initLogger(new com.michaelflisar.gdprdialog.GDPR.ILogger() {
			@Override
			public void debug(String tag, String message) {
				MyLog.d(String.format("GDPR [%s]", tag), message);
			}

			@Override
			public void error(String tag, String message, Throwable throwable) {
				MyLog.e(String.format("GDPR [%s]", tag), message, throwable);
			}
		});

		// "D" skips ViewPump entirely, leaving system fonts. "B" selects bold, and any other
		// value, including the default "L", selects regular.
		fontLevel = pref.getString("fontText", "L");
		if (!"D".equals(fontLevel)) {
			CalligraphyConfig.Builder b = new CalligraphyConfig.Builder();
			if ("B".equals(fontLevel))
				b.setDefaultFontPath("fonts/NotoSansUI-Bold.ttf");
			else
				b.setDefaultFontPath("fonts/NotoSansUI-Regular.ttf");
			// Calligraphy reads a per-view font from R.attr.fontPath and otherwise falls back to
			// the default path chosen above.
			ViewPump.init(ViewPump
					.builder()
					.addInterceptor(new CalligraphyInterceptor(
							b.setFontAttrId(R.attr.fontPath)
									.build()))
					.build());
		}
	}
}
