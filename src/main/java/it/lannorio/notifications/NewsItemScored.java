/*
 * compareTo compares the other score with this one, so sorting 40 and 90 puts 90 first;
 * Integer.compare avoids the overflow that subtraction could cause.
 */
package it.lannorio.notifications;

import org.json.JSONObject;

/**
 * An article from the stats server with its score; the natural order puts the highest score first.
 */
public class NewsItemScored implements Comparable<NewsItemScored> {
    public int score;
    public JSONObject nij;

    public NewsItemScored(String feedlist, int score, JSONObject nij) {
        this.score = score;
        this.nij = nij;
    }

    @Override
    public int compareTo(NewsItemScored other) {
        return Integer.compare(other.score, score);
    }
}
