/*
 * Describes one RSS feed: its URL, title, description, last update time, parsed data, adapter and
 * a bit set of per-feed options. The options are powers of two combined with bitwise OR into
 * flags. They are read back through hasFlag or the two dedicated getters. startTask launches a
 * FeedTask for the URL at most once per instance.
 */
package it.lannorio.models;

import android.app.Activity;

import it.lannorio.Adapters.FeedBaseAdapter;
import it.lannorio.newsengine.FeedTask;
import it.lannorio.newsengine.LannorioRssReaderActivity;

import java.util.Date;

public class FeedInfo {
    /**
     * Each flag is a distinct bit, so any combination fits in one int; for example FLAG_FAKE_AGENT
     * | FLAG_HW_ACCEL = 5.
     */
    public static final int FLAG_FAKE_AGENT = 1;
    public static final int FLAG_IGNORE_CONTENT = 2;
    public static final int FLAG_HW_ACCEL = 4;
    public static final int FLAG_OVERVIEW_MODE = 8;
    public static final int FLAG_ADS_NOT_ALLOWED = 16;
    public String FeedURL;
    public String FeedTitle;
    public String FeedDesc;
    public FeedTask feedTask;
    public Date LastUpdated;
    public FeedData feedData;
    public int flags;
    public FeedBaseAdapter singleFeedAdapter;
    public Activity activity;

    /**
     * The activity argument is not stored, so the activity field stays null until assigned. From
     * the arguments, only the fake-agent bit is set in flags.
     */
    public FeedInfo(LannorioRssReaderActivity ma, String title,String desc, String url, boolean fakeAgent)
    {
        FeedTitle = title;
        FeedURL = url;
        feedTask = null;
        FeedDesc = desc;
        LastUpdated = null;
        feedData = null;

        setFakeAgent(fakeAgent);
    }
    
    public void addFlag(int flag)
    {
        flags |= flag;
    }
    
    public String getFeedDesc()
    {
        return FeedDesc;
    }
    
    public String getFeedTitle()
    {
        return FeedTitle;
    }
    
    public String getFeedURL()
    {
        return FeedURL;
    }
    
    public int getFlags()
    {
        return flags;
    }
    
    public Date getLastUpdated()
    {
        return LastUpdated;
    }
    
    /**
     * hasFlag needs every bit of the mask to be set: with flags = 1, hasFlag(1) is true but
     * hasFlag(1 | 2) is false.
     */
    public boolean hasFlag(int flag)
    {
        return ((flags & flag) == flag ? true : false);
    }
    
    public boolean isFakeAgent()
    {
        return ((flags & FLAG_FAKE_AGENT)>0);
    }
    
    public boolean isIgnoreContent()
    {
        return ((flags & FLAG_IGNORE_CONTENT)>0);
    }
    
    public void setFakeAgent(boolean fake)
    {
        if(fake)
            flags |= FLAG_FAKE_AGENT;
        else
            flags &= ~FLAG_FAKE_AGENT;
    }
    
    public void setFeedDesc(String desc)
    {
        FeedDesc = desc;
    }
    
    public void setFeedTitle(String title)
    {
        FeedTitle = title;
    }
    
    public void setFeedURL(String url)
    {
        FeedURL = url;
    }
    
    /**
     * setFlags replaces the whole bit set, dropping any fake-agent or ignore-content bit set
     * earlier.
     */
    public void setFlags(int f)
    {
        flags = f;
    }
    
    public void setIgnoreContent(boolean ignore)
    {
        if(ignore)
            flags |= FLAG_IGNORE_CONTENT;
        else
            flags &= ~FLAG_IGNORE_CONTENT;
    }
    
    public void setLastUpdated(Date lastUpd)
    {
        LastUpdated = lastUpd;
    }
    
    /**
     * feedTask stays non-null after the first call, so later calls do nothing. The activity field
     * must be assigned beforehand, since it is passed to FeedTask.
     */
    public void startTask(int timeout)
    {
        if(feedTask == null)
        {
            feedTask = new FeedTask(activity, timeout);
            feedTask.execute(FeedURL);
        }
    }

}
