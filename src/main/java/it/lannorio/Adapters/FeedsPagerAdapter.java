/*
 * Supplies a ViewPager with one page per feed in the activity's state list, each page a
 * swipe-to-refresh RecyclerView of that feed's items. If the feed's cached adapter already holds
 * items, building a page reuses it. Otherwise it submits a FeedRunnable to the shared thread
 * executor and shows a progress bar. The page position is what ties clicks, refreshes and
 * scroll-depth tracking back to the feed in activity.state.feeds. removingFromView passes the
 * signal on to every feed adapter that accepts it.
 */
package it.lannorio.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import it.lannorio.MobileServices;
import it.lannorio.globals.Globals;
import it.lannorio.interfaces.InterfaceElement;
import it.lannorio.interfaces.OnItemClickListener;
import it.lannorio.models.FeedInfo;
import it.lannorio.newsengine.FeedRunnable;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.PreCachingLayoutManager;
import it.lannorio.newsengine.R;
import it.lannorio.utils.Utils;

public class FeedsPagerAdapter extends PagerAdapter implements InterfaceElement {

  private LayoutInflater mInflater;

  public FeedsPagerAdapter(LannorioRssReaderActivity activity) {
    this.activity = activity;
    mInflater     = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Titles come straight from the feed list, so position must lie between 0 and getCount() - 1.
    return activity.state.feeds.get(position).FeedTitle;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    // Inflated with no parent; the view is attached later by container.addView.
    View view = mInflater.inflate(R.layout.single_feed, null);
    final RecyclerView lv = view.findViewById(R.id.list);
    lv.setLayoutManager(new PreCachingLayoutManager(activity));

    if (MobileServices.isAmplitudeEnabled()) {
      // Track the deepest fully visible item per feed
      lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int dx) {
          // dx here carries the new scroll state, so depth is sampled only when scrolling stops.
          // Only the largest last fully visible position per feed title is kept: a stored 7 is
          // replaced by 12 but left alone by 4.
          if (dx == RecyclerView.SCROLL_STATE_IDLE && lv != null && lv.getLayoutManager() != null) {
            Integer maxSeenIdx = activity.maxDepths.get(activity.state.feeds.get(position).FeedTitle);
            if (maxSeenIdx == null || maxSeenIdx < ((LinearLayoutManager) lv.getLayoutManager()).findLastCompletelyVisibleItemPosition()) {
              activity.maxDepths.put(activity.state.feeds.get(position).FeedTitle, ((LinearLayoutManager) lv.getLayoutManager()).findLastCompletelyVisibleItemPosition());
            }
          }
        }
      });
    }
    ProgressBar pb = view.findViewById(R.id.progressBar);
    TextView    tv = view.findViewById(R.id.textLabel);

    // With no network the page shows only the error label; no fetch is started and no adapter is
    // set.
    if (Utils.isNetworkUnavailable(activity)) {
      tv.setText(R.string.network_error);
      tv.setVisibility(View.VISIBLE);
      pb.setVisibility(View.GONE);
      lv.setVisibility(View.GONE);
    } else {
      tv.setVisibility(View.GONE);
      lv.setVisibility(View.VISIBLE);

      final FeedInfo        info      = activity.state.feeds.get(position);
      final FeedBaseAdapter lvfrommap = info.singleFeedAdapter;

      // The cached adapter is reused only when the feed already has at least one item; otherwise
      // the feed is fetched again.
      if (lvfrommap != null && info.feedData != null && info.feedData.feed != null && info.feedData.feed.size() > 0) {
        lv.setAdapter(lvfrommap);
        ((FeedBaseAdapter) lv.getAdapter()).setOnItemClickListener(new OnItemClickListener() {
          @Override
          public void onItemClick(View v, int index) {
            activity.showNewsItem(position, index);
          }

          @Override
          public void onItemReadLater(int index, boolean done) {
            activity.readLaterNewsItem(position, index, done);
          }

          @Override
          public void onItemShare(View v, int index) {
            activity.shareNewsItem(position, index);
          }

          @Override
          public void onItemStarred(int index, boolean done) {
            activity.starNewsItem(position, index, done);
          }

          @Override
          public void onItemClick(int index) {
            activity.showNewsItem(position, index);
          }

          @Override
          public void onItemShare(int index) {
            activity.shareNewsItem(position, index);
          }
        });
        pb.setVisibility(View.GONE);
      } else {
        // Starts a fetch for this feed with no refresh layout; the list is left without an adapter
        // and the progress bar stays up.
        Globals.getInstance().getThreadExecutor().submit(new FeedRunnable(activity.state.feeds.get(position).FeedURL,
            activity, position, activity.getString(R.string.FeedError), null, activity.threadHandler));
        lv.setAdapter(null);
        pb.setVisibility(View.VISIBLE);
      }
    }

    final SwipeRefreshLayout ptr = view.findViewById(R.id.swipe_up_refresh_layout);
    ptr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        FeedInfo info     = activity.state.feeds.get(position);
        // Unlike the first-load fetch, the refresh passes the SwipeRefreshLayout to the
        // FeedRunnable.
        Globals.getInstance().getThreadExecutor().submit(new FeedRunnable(activity.state.feeds.get(position).FeedURL, activity,
            position, activity.getString(R.string.FeedError), ptr, activity.threadHandler));
      }
    });

    view.setTag(position);
    container.addView(view);
    return view;
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    // instantiateItem returns the page view itself, so an identity comparison is enough.
    return arg0 == arg1;
  }

  @Override
  public int getCount() {
    return activity.state.feeds.size();
  }

  @Override
  public void removingFromView() {
    for (FeedInfo i : activity.state.feeds) {
      // Only feed adapters that also implement InterfaceElement are told; null adapters fail the
      // instanceof check and are skipped.
      if (i.singleFeedAdapter instanceof InterfaceElement)
        ((InterfaceElement) i.singleFeedAdapter).removingFromView();
    }
  }

  @Override
  public String getScreenName() {
    return "main_screen";
  }

  private LannorioRssReaderActivity activity;
}
