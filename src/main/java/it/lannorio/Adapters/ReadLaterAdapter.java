/*
 * Backs a RecyclerView with the articles marked to read later, loaded asynchronously from Realm,
 * limited to those marked within the last two hours and ordered newest publication first. The
 * constructor starts the query and attaches a change listener that swaps in each delivered result
 * set and refreshes the whole list; until the first delivery, items is null and the list reports
 * no rows. Taps and the star and read-later actions look up the model at a position, update
 * ReadItemManager, inform the activity and, when Amplitude is enabled, send an analytics event.
 * The adapter registers itself with ReadItemManager so that newItemRead can refresh rows whose URL
 * was read.
 */
package it.lannorio.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.globals.ThemeVariables;
import it.lannorio.interfaces.OnItemClickListener;
import it.lannorio.models.NewsItem;
import it.lannorio.newsengine.R;
import it.lannorio.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;
import it.lannorio.globals.RoundCorners;
import io.realm.Sort;

/**
 * Adapter for the "Read Later" articles to be shown
 */
public class ReadLaterAdapter extends FeedBaseAdapter implements OnItemClickListener {
    /**
     * Null until the first async query result arrives; every method that reads a position first
     * checks for null and for position >= size.
     */
    private RealmResults<ReadItemModel> items; // read later articles from Realm
    // Held here so the async query's results, and so its listener, stay alive.
    private RealmResults<ReadItemModel> readLaterItems;
    private float fontsize = -1;

    private RoundCorners roundCorners;
    private int idx;
    private String appTheme;
    private String imgPosition;

    /**
     * Pixel width read once from the list_item_image_width dimension resource.
     */
    private final int imageWidth;
    private final ThemeVariables themeVariables;

    public ReadLaterAdapter(Activity activity) {
        // The cast throws ClassCastException unless the activity is a LannorioRssReaderActivity,
        // whose callbacks the rest of the adapter uses.
        this.activity = (it.lannorio.newsengine.LannorioRssReaderActivity) activity;
        themeVariables = new ThemeVariables(activity);
        MobileServices.getInstance(activity).AnalyticsLogEvent(activity, "readlater_screen", null);

        // Load the readed articles for Read Later Use
        Realm realm = ReadItemModel.getReadItemRealm();
        // Without a Realm no query runs, so items stays null and the list stays empty.
        if (realm != null) {
            // only show read later articles for last two hours
            Date earliest = new Date((new Date()).getTime() - 7200000L);
            // Matches rows with readLater true and lastReadLater after the cutoff; the group holds
            // only one condition, so it acts as a plain AND. findAllAsync returns at once and its
            // results fill in from a background query.
            readLaterItems = realm.where(ReadItemModel.class).equalTo("readLater", true).beginGroup()
                    .greaterThan("lastReadLater", earliest).endGroup()
                    .sort("PubDate", Sort.DESCENDING).findAllAsync();
            readLaterItems.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<ReadItemModel>>() {
                        @Override
                        public void onChange(RealmResults<ReadItemModel> element, OrderedCollectionChangeSet changeSet) {
                            // The change set is ignored: the whole list is replaced and rebound,
                            // so rows update without per-item animations.
                            items = element;
                            notifyDataSetChanged();
                        }
                    });
        }
        imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.list_item_image_width);
        // Makes ReadItemManager call newItemRead; the pager undoes this in removingFromView.
        ReadItemManager.getInstance().addReadItemListeners(this);
        // Clicks reported by view holders come back to this adapter unless setOnItemClickListener
        // installs another listener.
        onItemClickListener = this;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the result set changes order or
        // size.
        return position;
    }

    /**
     * Scans every row and notifies each one whose url equals the given one, skipping null rows and
     * null urls; with no data loaded yet it asks for a full refresh instead.
     */
    public void newItemRead(String url) {
        // Reload the ListView if any items has been readed
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null) {
                    if ((items.get(i).url != null) && (items.get(i).url.equals(url))) {
                        notifyItemChanged(i);
                    }
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        onItemClick(position);
    }

    public void onItemReadLater(int position, boolean isReadLater) {
        // A position beyond the loaded rows, or no data yet, leaves everything unchanged.
        if (items == null || items.size() <= position) {
        } else {
            ReadItemManager rm = ReadItemManager.getInstance();
            NewsItem art = Utils.newsItemFromReadItemModel(items.get(position));
            boolean success;
            // The flag returned by ReadItemManager is handed to the activity together with the
            // requested state.
            if (isReadLater) {
                success = rm.readLater(art, true);
            } else {
                success = rm.readLater(art, false);
            }
            activity.notifyItemReadLater(isReadLater, success);
            if (MobileServices.isAmplitudeEnabled()) {
                // The event sets unmark to the opposite of isReadLater and records the row
                // position as browse_depth; a JSONException or a NullPointerException, for example
                // from a null converted article, is printed and swallowed so the action above
                // still stands.
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("article_title", art.title)
                            .put("sponsored", false)
                            .put("browsed_from", "read_later")
                            .put("source", art.newsfeed)
                            .put("unmark", !isReadLater);
                    if (position > -1) {
                        eventProperties.put("browse_depth", position);
                    }
                    MobileServices.sendAmplitudeEvent("article:saved_to_read_later", eventProperties);
                } catch (JSONException | java.lang.NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemShare(View view, int position) {
        onItemShare(position);
    }

    @Override
    public void onItemStarred(int position, boolean isStarred) {
        if (items == null || items.size() <= position) {
        } else {
            ReadItemManager rm = ReadItemManager.getInstance();
            NewsItem item = Utils.newsItemFromReadItemModel(items.get(position));
            // When conversion gives null, nothing is starred and no event is sent, yet the
            // activity is still told the request succeeded.
            if (item != null) {
                boolean success;
                if (isStarred) {
                    success = rm.star(item, true);
                } else {
                    success = rm.star(item, false);
                }
                activity.notifyItemStarred(isStarred, success);
                if (MobileServices.isAmplitudeEnabled()) {
                    JSONObject eventProperties = new JSONObject();
                    try {
                        eventProperties.put("article_title", item.title)
                                .put("sponsored", false)
                                .put("browsed_from", "read_later")
                                .put("source", item.newsfeed)
                                .put("from_menu", false)
                                .put("unmark", !isStarred);
                        if (position > -1) {
                            eventProperties.put("browse_depth", position);
                        }
                        MobileServices.sendAmplitudeEvent("article:saved_to_favorites", eventProperties);
                    } catch (JSONException | java.lang.NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                activity.notifyItemStarred(isStarred, true);
            }
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(FeedBaseViewHolder holder, final int position) {
        // --------------- Replace inflated view with populated data -------------
        if (items == null || items.size() <= position) {
            return; // don't do anything if the list is still empty or the item is not found
        }
        final ReadItemModel item = items.get(position);
        if (item == null) {
            return;
        }
        // ThemeVariables fills the row's views from the model.
        themeVariables.bindViewHolderThemed(activity, themeVariables, holder, item, false);

        // --------------- Populate Data for this particular sub view ----------------------------
        if (item.url != null) {
            holder.row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Gray out the title if the item has been readed
                    holder.tv1.setTextColor(Color.LTGRAY);
                    holder.tvCat.setTextColor(Color.LTGRAY);
                    holder.tvDate.setTextColor(Color.LTGRAY);

                    // Builds the NewsItem field by field from the model rather than through Utils,
                    // copying title, url, feed, date and murl.
                    NewsItem item1 = new NewsItem();
                    item1.title = item.Title;
                    item1.link = item.url;
                    item1.newsfeed = item.Feed;
                    item1.date = item.PubDate;
                    item1.mlink = item.murl;

                    ReadItemManager rim = ReadItemManager.getInstance();
                    // Opening an article clears its read-later mark, which the event below records
                    // with unmark true.
                    rim.readLater(item1, false);

                    // Passes the source screen name and the row position along with the article.
                    activity.showNewsItem(item1, "read_later", position);

                    if (MobileServices.isAmplitudeEnabled()) {
                        JSONObject eventProperties = new JSONObject();
                        try {
                            eventProperties.put("article_title", item1.title)
                                    .put("sponsored", false)
                                    .put("browsed_from", "read_later")
                                    .put("source", item1.newsfeed)
                                    .put("unmark", true);
                            if (position > -1) {
                                eventProperties.put("browse_depth", position);
                            }
                            MobileServices.sendAmplitudeEvent("article:saved_to_read_later", eventProperties);
                        } catch (JSONException | java.lang.NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // ---------------------------------------------------------------------------------------
    }

    @Override
    public it.lannorio.globals.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // --------------- Create a new inflated view based on preferences data -----------------
        View itemView = themeVariables.inflater.inflate(themeVariables.rowLayout, parent, false);
        return new it.lannorio.globals.ListViewHolder(this, itemView);
    }

    /**
     * Follows the same unmark-then-open flow as the row click listener, but converts the model
     * through Utils twice, using one copy for the mark and one to show, and opens it without a
     * source or a position.
     */
    @Override
    public void onItemClick(int position) {
        if (items == null || items.size() <= position) {
            return;
        }
        NewsItem art = Utils.newsItemFromReadItemModel(items.get(position));

        ReadItemManager rm = ReadItemManager.getInstance();
        NewsItem item = Utils.newsItemFromReadItemModel(items.get(position));
        rm.readLater(item, false);
        if (MobileServices.isAmplitudeEnabled()) {
            JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("article_title", item.title)
                        .put("sponsored", false)
                        .put("browsed_from", "read_later")
                        .put("source", item.newsfeed)
                        .put("unmark", true);
                if (position > -1) {
                    eventProperties.put("browse_depth", position);
                }
                MobileServices.sendAmplitudeEvent("article:saved_to_read_later", eventProperties);
            } catch (JSONException | java.lang.NullPointerException e) {
                e.printStackTrace();
            }
        }
        activity.showNewsItem(art);
    }

    @Override
    public void onItemShare(int position) {
        if (items == null || items.size() <= position)
            return;
        ReadItemModel item = items.get(position);
        // Shares the title and url, tagging the share with the read_later screen and the row
        // position.
        activity.share(item.Title, item.url, "read_later", position, false);
    }

}
