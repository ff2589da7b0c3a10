/*
 * Binds the articles of one feed, chosen by idx in activity.state.feeds, to a RecyclerView,
 * reading the list live from the activity's state rather than holding a copy. Positions listed in
 * the global native-ad configuration get their own view type: those holders are created with an ad
 * card prepended to the row and NativeAds fills it on bind, while other rows drop any ad card. The
 * adapter registers with ReadItemManager on construction so that newItemRead refreshes rows whose
 * link was read, and removingFromView unregisters it.
 */
package it.lannorio.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.lannorio.Ads.NativeAds;
import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.globals.Globals;
import it.lannorio.globals.ThemeVariables;
import it.lannorio.interfaces.InterfaceElement;
import it.lannorio.interfaces.OnItemClickListener;
import it.lannorio.models.FeedItem;
import it.lannorio.utils.MyLog;

import java.util.ArrayList;

/**
 * Adapter for the "Feed" articles to be shown and for the creation of the viewholderCards
 */
public class SingleFeedAdapter extends FeedBaseAdapter implements InterfaceElement {

    /**
     * NEWS_ITEM_WITH_AD makes onCreateViewHolder prepend an ad card to the row.
     */
    private static final int NEWS_ITEM = 1;
    private static final int NEWS_ITEM_WITH_AD = 2;

    private final ThemeVariables themeVariables;

    /**
     * Index of the feed shown by this adapter
     */
    private int idx;

    /**
     * Create a new adapter for ListViews, which will contain the data about single feed article
     *
     * @param activity the activity that will show the list
     */
    public SingleFeedAdapter(Activity activity, final int idx) {
        // Index into activity.state.feeds; the articles are read from there on every call, not
        // copied.
        this.idx = idx;
        this.activity = (it.lannorio.newsengine.LannorioRssReaderActivity) activity;
        themeVariables = new ThemeVariables(activity);
        // Listen for articles being read
        ReadItemManager.getInstance().addReadItemListeners(this);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the state, the feed entry, its feedData or the article list is missing.
        if ((activity.state == null) || (activity.state.feeds.get(idx) == null) ||
                (activity.state.feeds.get(idx).feedData == null) || (activity.state.feeds.get(idx).feedData.feed == null)) {
            return 0;
        }
        return activity.state.feeds.get(idx).feedData.feed.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With adsConfigNativeAds of [3, 10], positions 3 and 10 return NEWS_ITEM_WITH_AD and all
        // others NEWS_ITEM, so ad rows and plain rows are recycled separately.
        if (positionContainsAds(position)) {
            return NEWS_ITEM_WITH_AD;
        }
        return NEWS_ITEM;
    }

    public void newItemRead(String url) {
        // Unlike getItemCount, this guard also checks feeds for null and checks idx against its
        // size.
        if (activity == null || activity.state == null || activity.state.feeds == null ||
                idx >= activity.state.feeds.size() || activity.state.feeds.get(idx) == null ||
                (activity.state.feeds.get(idx).feedData == null) || (activity.state.feeds.get(idx).feedData.feed == null)) {
            return; // Don't do anything if there is no active adapter or data to update
        }
        // Reload the ListView if any items has been readed
        for (int i = 0; i < activity.state.feeds.get(idx).feedData.feed.size(); i++) {
            // Every article whose Link equals the url is rebound, so duplicates are all refreshed.
            if (activity.state.feeds.get(idx).feedData.feed.get(i).Link.equals(url)) {
                notifyItemChanged(i);
            }
        }
    }

    public boolean positionContainsAds(int position) {
        // One global list of positions applies to every feed; a null or empty list means no ads.
        ArrayList<Integer> adsforFeed = Globals.getInstance().adsConfigNativeAds;

        if (adsforFeed != null && adsforFeed.size() > 0) {
            if (adsforFeed.contains(position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removingFromView() {
        ReadItemManager.getInstance().delReadItemListeners(this);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(FeedBaseViewHolder holder, final int position) {
        if ((activity.state == null) || (activity.state.feeds.get(idx) == null) ||
                (activity.state.feeds.get(idx).feedData == null) || (activity.state.feeds.get(idx).feedData.feed == null)) {
            return;
        }
        final FeedItem item = activity.state.feeds.get(idx).feedData.feed.get(position);
        themeVariables.bindViewHolderThemed(activity, themeVariables, holder, item, true);
        // Ad rows are filled by NativeAds with the feed index, the position and a "Feed <idx>"
        // label; a missing card is only logged before the call.
        if (positionContainsAds(position)) {
            if (holder.ads_card == null)
                MyLog.d_always("LAYOUT", "Error ads card is null");
            NativeAds.getInstance(activity).showNativeAd(activity, idx, position, "Feed " + idx, holder.ads_card);
        } else {
            // A plain row hides any ad card and detaches it from the row's root view.
            if (holder.ads_card != null) {
                holder.ads_card.setVisibility(View.GONE);
                holder.rootView.removeView(holder.ads_card);
            }
        }
    }

    @Override
    public it.lannorio.globals.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = themeVariables.inflater.inflate(themeVariables.rowLayout, parent, false);
        it.lannorio.globals.ListViewHolder holderCards = new it.lannorio.globals.ListViewHolder(this, itemView);
        if (viewType == NEWS_ITEM_WITH_AD) {
            // The ad layout is inflated without a parent and inserted at index 0, so it sits
            // before the article content in rootView.
            LinearLayout ads_card = (LinearLayout) themeVariables.inflater.inflate(themeVariables.nativeAdLayout, null);
            holderCards.ads_card = ads_card;
            holderCards.rootView.addView(ads_card, 0);
        }
        return holderCards;
    }

    @Override
    public String getScreenName() {
        // The name this list reports as its screen.
        return "single_feed";
    }

}
