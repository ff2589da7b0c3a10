/*
 * Loads one feed as an AsyncTask. doInBackground fetches and parses the JSON into FeedData, and
 * onPostExecute writes it into activity.state.feeds at idx on the main thread. The activity
 * reference is taken at construction and cleared as the last step of onPostExecute. The fetch runs
 * through getURLFromMirrors, and any error yields a one-item feed titled with the FeedError
 * string. On success, onPostExecute also timestamps the feed, pushes the oldest item date to
 * ReadItemManager, may rebuild the adapter, and calls setFeed. The refresh spinner is stopped
 * whether or not the update was applied.
 */
package it.lannorio.newsengine;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.lannorio.Adapters.SingleFeedAdapter;
import it.lannorio.Ads.AdsManager;
import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.globals.Globals;
import it.lannorio.models.FeedData;
import it.lannorio.models.FeedItem;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.Utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A fetch failure is recorded in e and stops onPostExecute from storing the result.
 */
public class FeedTask extends AsyncTask<String, Void, FeedData> {
    private int idx;
    private Exception e = null;
    private LannorioRssReaderActivity activity = null;
    private String errorMessage;
    private SwipeRefreshLayout rl;

    /**
     * With rl set to null, there is no refresh indicator to stop after loading.
     */
    public FeedTask(Activity a, int idx) {
        attach(a);
        this.idx = idx;
        this.errorMessage = a.getString(R.string.FeedError);
        this.rl = null;
    }

    public FeedTask(Activity a, int idx, SwipeRefreshLayout rl) {
        attach(a);
        this.idx = idx;
        this.errorMessage = a.getString(R.string.FeedError);
        this.rl = rl;
    }

    /**
     * The cast throws unless a is a LannorioRssReaderActivity.
     */
    private void attach(Activity a) {
        this.activity = (LannorioRssReaderActivity) a;
    }

    /**
     * Runs last in onPostExecute, so the finished task no longer holds the activity.
     */
    private void detach() { this.activity = null; }
    
    /**
     * Get the url from servers mirrors, always under /f/
     * */
    private String getURLFromMirrorsNew(String u) throws IOException {
    	String url, uRet;

		String[] SERVERS_ARRAY = Globals.getInstance().getSERVERS_ARRAY();
		for (int i = 0; i < SERVERS_ARRAY.length; i++) {
			try {
				url = SERVERS_ARRAY[i] + "/f/" + u;
				MyLog.d("Get URL Mirrors", "trying : " + url);
		    	
				// if is the last try of mirrors
				if (i == (SERVERS_ARRAY.length - 1))
					uRet = Utils.getURL(activity, url, 15000L); // timeout bigger
				else
					uRet = Utils.getURL(activity, url);
				
				return uRet;
			} catch (Exception e) {
				MyLog.d("Get URL Mirrors", e.getMessage());
			}
		}
    	throw new IOException();
    }
    
    /**
     * Get the url from servers mirrors
     * */
    public String getURLFromMirrors(String u) throws URISyntaxException, IOException {
    	String url;
    	
    	MyLog.d("Get URL Mirrors", u);
    	
    	if (u.startsWith("http"))
    		return Utils.getURL(activity, u);
    	else {
    		if (!u.startsWith("/"))
    			u = "/f/" + u;
    		
			String[] SERVERS_ARRAY = Globals.getInstance().getSERVERS_ARRAY();
			for (int i = 0; i < SERVERS_ARRAY.length; i++) {
				try {
					url = SERVERS_ARRAY[i] + u;
					MyLog.d("Get URL Mirrors", "site " + i + " trying : " + url);
					
					// if is the last try of mirrors
					if (i == (SERVERS_ARRAY.length - 1))
						url = Utils.getURL(activity, url, 15000L); // timeout bigger
					else
						url = Utils.getURL(activity, url);
					
					return url;
				} catch (Exception e) {
					MyLog.d("Get URL Mirrors", e.getMessage());
				}
			}
			
			throw new IOException();
    	}
    }
    
    @Override
	public FeedData doInBackground(String... arg0) {
        String url, line;
        FeedData data;
		try {
            // Executing with no arguments throws here, and the outer catch turns that into the
            // error feed.
            url = arg0[0];
			try {
                line = getURLFromMirrors(url);
            } catch (Exception e1) {
                e1.printStackTrace();
                line = "{ \"feed\": [{\"link\": \"\", \"title\": \"" + errorMessage
                        + "\"}], \"returnMessage\": \"\", \"returnCode\": 0}";
                this.e = e1;
            } catch (OutOfMemoryError e) {
                System.gc();
                line = "{ \"feed\": [{\"link\": \"\", \"title\": \"" + errorMessage
                        + "\"}], \"returnMessage\": \"" + errorMessage + "\", \"returnCode\": 0}";
            }
            if (line == null || line.isEmpty())
            	line = "{ \"feed\": [{\"link\": \"\", \"title\": \"" + errorMessage
                        + "\"}], \"returnMessage\": \"" + errorMessage + "\", \"returnCode\": 0}";

            JSONObject o = (JSONObject) new JSONTokener(line).nextValue();
            // Missing keys, a non-array "feed", or entries without title or link all throw and
            // fall into the outer catch.
            data = new FeedData(o.getInt("returnCode"), o.getString("returnMessage"));

            JSONArray entries = o.getJSONArray("feed");
            data.feed = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                Date pubdate = null;
                if (entry.has("pubdate") && !entry.getString("pubdate").equals("0"))
                	pubdate = new Date(Long.valueOf(entry.getString("pubdate")) * 1000);
                else
                	pubdate = null;
                
                FeedItem fi = new FeedItem(entry.getString("title"), entry.getString("link"), pubdate, activity.pt);
                if (entry.has("img")) {
                    fi.setImg(entry.getString("img"));
                }
                if (entry.has("content")) {
                    fi.setContent(entry.getString("content"));
                }
                if (entry.has("summary")) {
                    fi.setSummary(entry.getString("summary"));
                }
                // "feedname" takes precedence over "tag" and marks the data as multisite.
                if (entry.has("feedname"))
                {
                    fi.setCategory(entry.getString("feedname"));
                    data.multisite = true;
                }
                else if (entry.has("tag"))
                {
                    fi.setCategory(entry.getString("tag"));
                }
                if (entry.has("mlink")) {
                    fi.mLink = entry.getString("mlink");
                }

                data.feed.add(fi);
            }
            
            this.e = null;

        } catch (Exception e1) {
        	// Unlike FeedRunnable, data.idx is not set here, because onPostExecute places the data
        	// using the task's own idx.
        	data = new FeedData(0, "");
        	data.feed = new ArrayList<FeedItem>();
        	FeedItem fi = new FeedItem(errorMessage, "", null, activity.pt);
        	data.feed.add(fi);
		}
        
		return data;
	}

    @Override
    public void onPostExecute(FeedData data) {
    	// An idx at or beyond the current feeds size skips the whole update. The spinner below is
    	// still stopped.
    	if (e == null && idx < activity.state.feeds.size()) {
	    	activity.state.feeds.get(idx).feedData = data;
	    	activity.state.feeds.get(idx).setLastUpdated(new Date());
            
	    	// Earliest non-null PubDate, where undated items after the first are skipped. With no
	    	// dates, it falls back to 24 hours before now.
	    	Date dd = null;
            for (FeedItem i : activity.state.feeds.get(idx).feedData.feed) {
          	  if (dd != null) {
          		  if (i.PubDate == null || !dd.after(i.PubDate))
          			  continue;
          	  }
          	  
          	  dd = i.PubDate;
            }
            if (dd == null)
          	  dd = new Date(new Date().getTime() - (1000 * 60 * 60 * 24)); // un giorno fa, se non riesce a trovare doc
            
            ReadItemManager.getInstance().updateOldestTime(dd);
            
            AdsManager mAdsImpl = activity.mAdsImpl;
            // A new SingleFeedAdapter is built only when there is no ads manager or native ads are
            // off. Otherwise the existing adapter is kept.
            if (mAdsImpl == null || !mAdsImpl.isNativeEnabled()) {
                activity.state.feeds.get(idx).singleFeedAdapter = new SingleFeedAdapter(activity, idx);
            }
            // Clears the slot's task reference before setFeed runs.
            activity.state.feeds.get(idx).feedTask = null;
            
            activity.setFeed(idx);
    	}
    	
        // Runs even when the update above was skipped, so the spinner never stays on.
        if (rl != null && rl.isRefreshing())
            rl.setRefreshing(false);
        
        detach();
    }

}
