/*
 * Lists the articles recorded in the Realm read-item store, newest "ts" first, for the history
 * screen. The constructor starts an asynchronous query whose change listener swaps in the result
 * set and calls notifyDataSetChanged; until the first result arrives, items is null and the list
 * reports no rows. Row clicks open the article through the activity. The star, read-later and
 * share actions convert a ReadItemModel to a NewsItem and pass it to ReadItemManager or the
 * activity, logging Amplitude events when that service is on. The adapter registers itself with
 * ReadItemManager on creation and acts as its own click listener.
 */
package it.lannorio.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.globals.ListViewHolder;
import it.lannorio.globals.ThemeVariables;
import it.lannorio.interfaces.OnItemClickListener;
import it.lannorio.models.NewsItem;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;
import it.lannorio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import it.lannorio.globals.RoundCorners;

public class HistoryAdapter extends FeedBaseAdapter implements OnItemClickListener {
  private       RealmResults<ReadItemModel> items;
  // Held here so the async query's results, and so its listener, stay alive.
  private       RealmResults<ReadItemModel> allItems;
  private       int                         shownCount;
  private final int                         imageWidth;
  private       float                       fontsize = -1;
  private final ThemeVariables              themeVariables;
  private       RoundCorners                roundCorners;
  private       String                      appTheme;
  private       int                         idx;
  private       String                      imgPosition;


  public HistoryAdapter(Activity activity) {
    // Store a reference to the activity this adapter runs in.
    this.activity  = (LannorioRssReaderActivity) activity;
    // ThemeVariables supplies the inflater, the row layout and the themed binding used for every
    // row.
    themeVariables = new ThemeVariables(activity);

    // Logs a history_screen analytics event each time an adapter is built.
    MobileServices.getInstance(activity).AnalyticsLogEvent(activity, "history_screen", null);
    Realm realm = ReadItemModel.getReadItemRealm();
    // If the store is not available no query runs, items stays null and the list stays empty.
    if (realm != null) {
      allItems = realm.where(ReadItemModel.class).sort("ts", Sort.DESCENDING).findAllAsync();
      allItems.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<ReadItemModel>>() {
        @Override
        public void onChange(@NonNull RealmResults<ReadItemModel> readItemModels, @NonNull OrderedCollectionChangeSet changeSet) {
          // Replace and redraw on the first result or when the row count differs from the one
          // last drawn; changes that keep the count cause no redraw here.
          if (items == null || shownCount != readItemModels.size()) {
            items = readItemModels;
            shownCount = items.size();
            notifyDataSetChanged();
          }
        }
      });
    }

    imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.list_item_image_width);
    ReadItemManager.getInstance().addReadItemListeners(this);
    // Starts as its own click listener; setOnItemClickListener can replace it.
    onItemClickListener = this;
  }

  @NonNull
  @Override
  public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = themeVariables.inflater.inflate(themeVariables.rowLayout, parent, false);
    return new ListViewHolder(this, itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull final FeedBaseViewHolder holder, int position) {
    // Guards against binding before the first query result arrives or after the results have
    // shrunk below this position.
    if (items == null || items.size() <= position)
      return;
    final ReadItemModel item = items.get(position);
    if (item == null)
      return;

    // Captures the row position at bind time; it is passed to showNewsItem along with the
    // "history" tag.
    final int depth = position;
    themeVariables.bindViewHolderThemed(activity, themeVariables, holder, item, false);

    // Rows without a url get no click handler, and lose the one of a row bound before.
    if (item.url != null) {
      holder.row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Builds a fresh NewsItem from the stored fields, copying title, link, feed, date and
          // mlink.
          NewsItem n = new NewsItem();
          n.title     = item.Title;
          n.link      = item.url;
          n.newsfeed  = item.Feed;
          n.date      = item.PubDate;
          n.mlink     = item.murl;
          activity.showNewsItem(n, "history", depth);
        }
      });
    } else {
      holder.row.setOnClickListener(null);
    }
  }

  @Override
  public int getItemCount() {
    return (items != null) ? items.size() : 0;
  }

  @Override
  public void newItemRead(String url) {
    // Before the query has returned there is nothing to match, so the whole list is redrawn.
    if (items == null) {
      notifyDataSetChanged();
    } else {
      for (int i = 0; i < items.size(); i++) {
        ReadItemModel item = items.get(i);
        if (item == null || item.url == null)
          continue;
        if (item.url.equals(url)) {
        }
      }
    }
  }

  @Override
  public void onItemClick(View m, int index) {
    onItemClick(index);
  }

  @Override
  public void onItemClick(int index) {
    // Indexes at or past the end are ignored; the row is converted through Utils before being
    // shown.
    if (items != null && items.size() > index)
      activity.showNewsItem(Utils.newsItemFromReadItemModel(items.get(index)));
  }

  @Override
  public void onItemReadLater(int index, boolean done) {
    if (items != null && items.size() > index) {
      ReadItemManager db          = ReadItemManager.getInstance();

      NewsItem item = Utils.newsItemFromReadItemModel(items.get(index));
      boolean  ret;
      // done is passed straight through to readLater, and readLater's boolean result is handed
      // with done to notifyItemReadLater.
      if(done) {
        ret = db.readLater(item, true);
      } else {
        ret = db.readLater(item, false);
      }
      activity.notifyItemReadLater(done, ret);
      if (MobileServices.isAmplitudeEnabled()) {
        // The event records the title, source and "history" origin, with unmark set to the inverse
        // of done; for example, done false logs unmark true.
        final JSONObject eventProp = new JSONObject();
        try {
          eventProp
              .put("article_title", item.title)
              .put("sponsored", false)
              .put("browsed_from", "history")
              .put("source", item.newsfeed)
              .put("unmark", !done)
          ;
          // browse_depth is added only for non-negative indexes.
          if (index > -1) eventProp.put("browse_depth", index);
          MobileServices.sendAmplitudeEvent("article:saved_to_read_later", eventProp);
        } catch (JSONException | NullPointerException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onItemShare(View m, int index) {
    onItemShare(index);
  }

  @Override
  public void onItemShare(int index) {
    if (items != null && items.size() > index) {
      // A null row is skipped; share receives the title, url, the "history" origin, the row index
      // and false.
      ReadItemModel item = items.get(index);
      if (item != null)
        activity.share(item.Title, item.url, "history", index, false);

    }
  }

  @Override
  public void onItemStarred(int index, boolean done) {
    if (items != null && items.size() > index) {
      ReadItemManager db          = ReadItemManager.getInstance();

      NewsItem item = Utils.newsItemFromReadItemModel(items.get(index));
      // Only a non-null converted item reaches the store and the analytics event; a null one skips
      // both and calls notifyItemStarred with true.
      if (item != null) {
        boolean ret;
        if (done) {
          ret = db.star(item, true);
        } else {
          ret = db.star(item, false);
        }
        activity.notifyItemStarred(done, ret);
        if (MobileServices.isAmplitudeEnabled()) {
          final JSONObject eventProp = new JSONObject();
          try {
            eventProp.put("article_title", item.title)
                .put("sponsored", false)
                .put("browsed_from", "history")
                .put("source", item.newsfeed)
                .put("from_menu", false)
                .put("unmark", !done)
            ;
            if (index > -1)
              eventProp.put("browse_depth", index);
            MobileServices.sendAmplitudeEvent("article:saved_to_favorites", eventProp);
          } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
          }
        }
      } else
        activity.notifyItemStarred(done, true);
    }
  }

  @Override
  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  @Override
  public long getItemId(int position) {
    // Ids are row positions, so they do not stay with an article when the result set changes.
    return position;
  }
}
