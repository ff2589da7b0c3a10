/*
 * Fetches one feed on a background thread, parses its JSON into a FeedData of FeedItems, and posts
 * the result to a Handler as MESSAGE_FEED_DATA. The feed path is resolved either as an absolute
 * URL or against the server mirrors in Globals. Any failure, whether fetch, empty body or bad
 * JSON, becomes a one-item feed whose title is errorMessage. The position and the
 * SwipeRefreshLayout ride along inside FeedData, and oldestDate is computed before sending, so the
 * receiving thread gets everything in one message.
 */
package it.lannorio.newsengine;

import android.os.Handler;
import android.os.Message;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class FeedRunnable implements Runnable {

    /**
     * Either an absolute URL starting with "http" or a feed path resolved against the mirrors.
     */
    private final String url;
    private final Handler handler;
    /**
     * Copied into data.idx, so the receiver knows which feed slot the result belongs to.
     */
    private final int idx;
    private final String errorMessage;
    private final SwipeRefreshLayout rl;
    private Exception e = null;
    private LannorioRssReaderActivity activity = null;

    public FeedRunnable(String url, LannorioRssReaderActivity a, int position, String errorString, SwipeRefreshLayout sw, Handler handler) {
        activity = a;
        idx = position;
        errorMessage = errorString;
        this.rl = sw;
        this.handler = handler;
        this.url = url;
    }
    
    /**
     * Get the url from servers mirrors
     * */
    public String getURLFromMirrors(String u) throws URISyntaxException, IOException {
    	// Mirrors are tried in array order and the first success is returned. Only the last mirror
    	// gets the longer 15000 ms timeout. If the server array is empty or every attempt fails,
    	// an IOException is thrown.
    	String url;
    	
    	MyLog.d("Get URL Mirrors", u);
    	
    	// This prefix matches both http and https, and such URLs skip the mirrors.
    	if (u.startsWith("http"))
    		return Utils.getURL(activity, u);
    	else {
    		// For example, "news" becomes "/f/news", while "/x/news" is kept as it is.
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
	public void run() {
        String line;
        FeedData data;
		try {
			try {
                line = getURLFromMirrors(url);
            } catch (Exception e1) {
                e1.printStackTrace();
                // errorMessage is inserted raw. If it contains a double quote, the string is not
                // valid JSON and parsing lands in the outer catch, which produces the same single
                // error item.
                line = "{ \"feed\": [{\"link\": \"\", \"title\": \"" + errorMessage
                        + "\"}], \"returnMessage\": \"\", \"returnCode\": 0}";
                this.e = e1;
            } catch (OutOfMemoryError e) {
                System.gc();
                line = "{ \"feed\": [{\"link\": \"\", \"title\": \"" + errorMessage
                        + "\"}], \"returnMessage\": \"" + errorMessage + "\", \"returnCode\": 0}";
            }
            // A null or empty body is treated like a failed fetch.
            if (line == null || line.isEmpty())
            	line = "{ \"feed\": [{\"link\": \"\", \"title\": \"" + errorMessage
                        + "\"}], \"returnMessage\": \"" + errorMessage + "\", \"returnCode\": 0}";

            // A top-level JSON array fails this cast with ClassCastException, which the outer
            // catch handles.
            JSONObject o = (JSONObject) new JSONTokener(line).nextValue();
            // Both keys are required. A missing key throws JSONException, and the whole feed is
            // replaced by the error item.
            data = new FeedData(o.getInt("returnCode"), o.getString("returnMessage"));
            data.idx = idx;

            JSONArray entries = o.getJSONArray("feed");
            data.feed = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                Date pubdate = null;
                // pubdate is in seconds since the epoch. For example, "1700000000" is multiplied
                // by 1000 to give milliseconds. "0" or a missing key gives null, and a non-numeric
                // value throws and discards the whole feed.
                if (entry.has("pubdate") && !entry.getString("pubdate").equals("0"))
                	pubdate = new Date(Long.parseLong(entry.getString("pubdate")) * 1000);
                else
                	pubdate = null;
                
                // Each entry needs "title" and "link", or parsing stops for the entire feed.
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
                // "feedname" wins over "tag", and only "feedname" marks the feed as multisite.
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
        	// returnCode 0 and an empty message, with idx still set so the receiver can place the
        	// error item.
        	data = new FeedData(0, "");
        	data.idx = idx;
        	data.feed = new ArrayList<FeedItem>();
        	FeedItem fi = new FeedItem(errorMessage, "", null, activity.pt);
        	data.feed.add(fi);
		}
		
        // Keeps the earliest PubDate among the items, skipping undated ones after the first. With
        // no dates, it falls back to 24 hours ago
        // (86400000 ms).
        Date dd = null;
        // Example: dates 10:00, null, 08:00 give dd 10:00, then the null is skipped, then 08:00 is
        // earlier, so the result is 08:00. A leading null leaves dd null until the first dated
        // item.
        for (FeedItem i : data.feed) {
      	  if (dd != null) {
      		  if (i.PubDate == null || !dd.after(i.PubDate))
      			  continue;
      	  }
      	  
      	  dd = i.PubDate;
        }
        if (dd == null)
      	  dd = new Date(new Date().getTime() - (1000 * 60 * 60 * 24)); // un giorno fa, se non riesce a trovare doc
        
        data.oldestDate = dd;
        // The refresh layout is carried inside data, so the handler side receives it with the
        // result.
        data.rl = rl;
        
        // one-time message sending.
    	Message msg = new Message();
    	msg.what = LannorioRssReaderActivity.MESSAGE_FEED_DATA;
    	msg.obj = data;
    	// The handler processes the message on its own Looper thread, separate from this
    	// runnable's thread.
    	handler.sendMessage(msg);
		
	}

}
