/*
 * Holds one feed entry for display. Title and category are turned into CharSequence, decoding HTML
 * when the text looks like markup. The publication date is preformatted as a relative PrettyTime
 * string. fromReadItem rebuilds an item from a stored ReadItemModel.
 */
package it.lannorio.models;

import android.text.Html;

import it.lannorio.RealmModels.ReadItemModel;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class FeedItem {

    public CharSequence Title;
    public String Link;
    public String mLink;
    public String Img;
    public String Summary;
    public Date PubDate;
    public CharSequence Category;
    public String PrettyPubDate;
    public String Content;

    /**
     * dateFormat is only used when pubDate is non-null, and a null title or date becomes an empty
     * string. Summary and mLink are left null.
     */
    public FeedItem(String title, String link, Date pubDate, PrettyTime dateFormat)
    {
        if(title == null)
            Title = "";
        else
            Title = getCharSeqFromString(title);
        Link = link;
        PubDate = pubDate;
        if(pubDate != null)
            PrettyPubDate = dateFormat.format(pubDate);
        else
            PrettyPubDate = "";

        Content = null;
        Img = null;
        Category = null;
    }

    /**
     * Any '<' or '&' marks the text as HTML and sends it through Html.fromHtml; otherwise the
     * string itself is returned. For example, "A &amp; B" becomes "A & B", while "Plain title"
     * comes back unchanged. Null gives an empty string.
     */
    public static CharSequence getCharSeqFromString(String source) {
        CharSequence ret = source;
        if (source == null)
            return "";
        int count = source.length();
        boolean isHtml = false;
        for (int i = 0; i < count; i++) {
            if (source.charAt(i) == '<' || source.charAt(i) == '&') {
                isHtml = true;
                break;
            }
        }
        if (isHtml)
            ret = Html.fromHtml(source);
        return ret;
    }

    public static FeedItem fromReadItem(ReadItemModel readItem, PrettyTime dateFormatter) {
        FeedItem ret = new FeedItem(readItem.Title, readItem.url, readItem.PubDate, dateFormatter);
        ret.Category = readItem.Category;
        ret.mLink = readItem.murl;
        ret.Img = readItem.Img;
        return ret;
    }

    public String getContent() {
        return Content;
    }

    public String getImg() {
        return Img;
    }

    public String getSummary() {
        return Summary;
    }

    public void setCategory(String category) {
        Category = getCharSeqFromString(category);
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setImg(String img) {
        Img = img;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }
}
