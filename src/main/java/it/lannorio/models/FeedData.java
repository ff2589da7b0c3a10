/*
 * The constructor sets only the return code and message; every other public field starts at its
 * default (null, false or 0) and is filled in afterwards.
 */
package it.lannorio.models;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;

/**
 * The parsed result of one feed download: the server's return code and message, the items, and
 * what the activity needs to finish the load (feed index, oldest date, refresh widget).
 */
public class FeedData {
    public int returnCode;
    public String returnMessage;
    public ArrayList<FeedItem> feed;
    public boolean multisite;
    public int idx;
    public Date oldestDate;
    public SwipeRefreshLayout rl;

    public FeedData(int returnCode, String returnMessage) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }
}
