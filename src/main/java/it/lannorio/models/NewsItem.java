/*
 * News entry that can be filled either by Gson, through the SerializedName keys, or by fromJson
 * from an org.json object. The isRead flag is transient, so Gson neither writes nor reads it.
 */
package it.lannorio.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class NewsItem {
    @SerializedName("title")
    public CharSequence title;
    @SerializedName("link")
    public String link;
    @SerializedName("mlink")
    public String mlink;
    @SerializedName("newsfeed")
    public String newsfeed;
    @SerializedName("nfname")
    public String nfname;
    @SerializedName("date")
    public Date date;
    @SerializedName("content")
    public String content;
    @SerializedName("img")
    public String img;
    public transient boolean isRead = false;

    /**
     * Each field is set only when its key is present, so missing keys leave null. The date is read
     * as epoch milliseconds, and a present key with a value of the wrong type throws
     * JSONException.
     */
    public static NewsItem fromJson(JSONObject json) throws JSONException {
        NewsItem item = new NewsItem();
        if (json.has("title"))
            item.title = json.getString("title");
        if (json.has("link"))
            item.link = json.getString("link");
        if (json.has("newsfeed"))
            item.newsfeed = json.getString("newsfeed");
        if (json.has("nfname"))
            item.nfname = json.getString("nfname");
        if (json.has("mlink"))
            item.mlink = json.getString("mlink");
        if (json.has("content"))
            item.content = json.getString("content");
        if (json.has("img"))
            item.img = json.getString("img");
        if (json.has("date"))
            item.date = new Date(json.getLong("date"));
        return item;
    }
}
