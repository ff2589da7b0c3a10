/*
 * Shows the reading history as the only page of a ViewPager, reusing the single-feed layout with
 * pull-to-refresh turned off. Each instantiateItem builds a new HistoryAdapter and registers a
 * data observer on it. Whenever the adapter reports a change, the observer switches between the
 * list and an empty-state label and icon, and hides the progress bar. removingFromView unregisters
 * the most recently built adapter from ReadItemManager.
 */
package it.lannorio.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.interfaces.InterfaceElement;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

public class HistoryPagerAdapter extends PagerAdapter implements InterfaceElement {

  private final LannorioRssReaderActivity mActivity;

  private HistoryAdapter adapter;

  private ProgressBar pb;
  private RecyclerView  list;

  public HistoryPagerAdapter(LannorioRssReaderActivity act) {
    mActivity = act;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mActivity.getString(R.string.navigation_history);
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ViewGroup rootView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.single_feed, container, false);

    SwipeRefreshLayout ptr = rootView.findViewById(R.id.swipe_up_refresh_layout);
    ptr.setEnabled(false);
    // pb and list are kept in fields so the observer and scroll listener below can reach them;
    // each new page overwrites them.
    pb = rootView.findViewById(R.id.progressBar);
    final TextView  tv = rootView.findViewById(R.id.textLabel);
    final ImageView iv = rootView.findViewById(R.id.iconLabel);
    list = rootView.findViewById(R.id.list);

    list.setLayoutManager(new LinearLayoutManager(mActivity));

    if (MobileServices.isAmplitudeEnabled()) {
      list.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int dx) {
          // Same depth tracking as the feed pages, but stored under the fixed key
          // "history_screen": only a larger last fully visible position replaces the stored one.
          if (dx == RecyclerView.SCROLL_STATE_IDLE && list != null && list.getLayoutManager() != null) {
            Integer maxSeenIdx = mActivity.maxDepths.get("history_screen");
            if ( maxSeenIdx == null ||  maxSeenIdx < ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition()) {
              mActivity.maxDepths.put("history_screen", ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
            }
          }
        }
      });
    }

    adapter = new HistoryAdapter(mActivity);
    // The progress bar stays up until the first onChanged, which comes from the adapter's
    // notifyDataSetChanged once its query returns.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        // Zero rows, for example before anything has been read, shows the empty label and history
        // icon in place of the list.
        if (adapter.getItemCount() == 0) {
          tv.setText(R.string.No_Articles_ReadYet);
          tv.setVisibility(View.VISIBLE);
          iv.setImageResource(R.drawable.ic_baseline_history_24);
          iv.setVisibility(View.VISIBLE);
          list.setVisibility(View.GONE);
        } else {
          list.setVisibility(View.VISIBLE);
          tv.setVisibility(View.GONE);
          iv.setVisibility((View.GONE));
        }
        pb.setVisibility(View.GONE);
      }
    });
    list.setAdapter(adapter);

    container.addView(rootView);
    return rootView;
  }

  @Override
  public void removingFromView() {
    if (adapter != null) {
      // Stops ReadItemManager from sending read events to the adapter, undoing the registration
      // made in its constructor.
      ReadItemManager db = ReadItemManager.getInstance();
      db.delReadItemListeners(adapter);
    }
  }

  @Override
  public String getScreenName() {
    return "history";
  }
}
