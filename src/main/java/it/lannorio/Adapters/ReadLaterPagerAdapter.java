/*
 * Supplies a single ViewPager page that shows the read-later list. instantiateItem inflates the
 * single_feed layout, disables pull-to-refresh, attaches a new ReadLaterAdapter and observes its
 * full refreshes to switch between an empty-state label and icon and the list, hiding the progress
 * bar once the first refresh arrives. When Amplitude is enabled, each scroll stop records the
 * deepest fully visible row under readlater_screen in the activity's maxDepths. removingFromView
 * unregisters the adapter from ReadItemManager, undoing the registration made in its constructor.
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

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.interfaces.InterfaceElement;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

import androidx.viewpager.widget.PagerAdapter;

public class ReadLaterPagerAdapter extends PagerAdapter implements InterfaceElement {

    /**
     * All three are set in instantiateItem; each call overwrites them, so only the most recent
     * page's views and adapter are kept.
     */
    private ProgressBar pb;
    private ReadLaterAdapter adapter;
    private RecyclerView list;
    private final LannorioRssReaderActivity mActivity;

    public ReadLaterPagerAdapter(LannorioRssReaderActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // There is always exactly one page.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mActivity.getString(R.string.navigation_read_later);
    }

    @Override
    public String getScreenName() {
        return "read_later";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.single_feed, container, false);

        SwipeRefreshLayout mSwipeRefreshLayout = layout.findViewById(R.id.swipe_up_refresh_layout);
        // Pull-to-refresh is switched off; the list updates through its adapter instead.
        mSwipeRefreshLayout.setEnabled(false);
        pb = layout.findViewById(R.id.progressBar);
        final TextView tv = layout.findViewById(R.id.textLabel);
        final ImageView iv = layout.findViewById(R.id.iconLabel);
        list = layout.findViewById(R.id.list);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        list.setLayoutManager(mLayoutManager);
        if (MobileServices.isAmplitudeEnabled()) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            // Keeps the deepest fully visible position seen: with a stored 7 and a
                            // last visible 12 it stores 12, and scrolling back up keeps 12; with
                            // nothing fully visible the call gives -1.
                            if (list != null && list.getLayoutManager() != null) {
                                Integer val = mActivity.maxDepths.get("readlater_screen");
                                if (val == null || val < ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition()) {
                                    mActivity.maxDepths.put("readlater_screen", ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
                                }
                            }
                            break;
                    }
                }
            });
        }
        adapter = new ReadLaterAdapter(mActivity);
        // Only onChanged is overridden, so only full refreshes (notifyDataSetChanged) toggle the
        // empty state; single-item notifications from newItemRead do not. Until the first full
        // refresh, the progress bar keeps the visibility its layout gives it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemCount() == 0) {
                    tv.setText(R.string.No_Articles_ReadLater);
                    tv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.ic_icon_notebook_full);
                    iv.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    list.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                }
                pb.setVisibility(View.GONE);
            }
        });
        list.setAdapter(adapter);
        container.addView(layout);
        return layout;
    }

    @Override
    public void removingFromView() {
        // The adapter is null if no page was ever instantiated.
        if(adapter != null)
            ReadItemManager.getInstance().delReadItemListeners(adapter);
    }
}
