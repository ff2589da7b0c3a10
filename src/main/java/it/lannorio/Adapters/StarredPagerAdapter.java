/*
 * Hosts the starred-articles screen as a pager with exactly one page. instantiateItem inflates the
 * page and turns off its swipe refresh. It then creates a StarredAdapter and watches it, switching
 * between an empty-state label and icon and the list, and hiding the progress bar. When Amplitude
 * is enabled, a scroll listener records the deepest fully visible row in the activity's maxDepths.
 * The adapter, list and progress bar fields are overwritten on each instantiation.
 * removingFromView unregisters the adapter from ReadItemManager.
 */
package it.lannorio.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.interfaces.InterfaceElement;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

public class StarredPagerAdapter extends PagerAdapter implements InterfaceElement {

	private final LannorioRssReaderActivity mActivity;
	private StarredAdapter adapter;
	private ProgressBar pb;
	private RecyclerView list;

	public StarredPagerAdapter(LannorioRssReaderActivity activity) {
		mActivity = activity;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mActivity.getString(R.string.navigation_starred);
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup collection, int position) {
		ViewGroup layout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.single_feed, collection, false);

		SwipeRefreshLayout swipeUpLayout = layout.findViewById(R.id.swipe_up_refresh_layout);
		swipeUpLayout.setEnabled(false);
		pb = layout.findViewById(R.id.progressBar);
		final TextView tv = layout.findViewById(R.id.textLabel);
		final ImageView iv = layout.findViewById(R.id.iconLabel);
		list = layout.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(mActivity));

		if (MobileServices.isAmplitudeEnabled()) {
			list.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					// Depth is only checked once scrolling stops. For example, if the stored value
					// is 4 and rows up to 7 are fully visible, 7 is stored, and scrolling back to
					// row 2 leaves it at 7. With no stored value, even -1 (no fully visible row)
					// is saved.
					if (newState == RecyclerView.SCROLL_STATE_IDLE && list != null && list.getLayoutManager() != null) {
						Integer prevMaxDepth = mActivity.maxDepths.get("favorite_screen");
						if (prevMaxDepth == null || prevMaxDepth < ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition()) {
							mActivity.maxDepths.put("favorite_screen", ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
						}
					}
				}
			});
		}

		adapter = new StarredAdapter(mActivity);
		// Only onChanged is overridden, so only full refreshes update the empty state.
		// StarredAdapter's query listener sends those, while newItemRead's per-row notifications
		// do not.
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				if (adapter.getItemCount() == 0) {
					tv.setText(R.string.No_Articles_Starred);
					tv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.ic_baseline_star_full_24);
					iv.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.VISIBLE);
					tv.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}
				// The progress bar hides on the first full refresh, whether or not there are
				// results.
				pb.setVisibility(View.GONE);
			}
		});
		list.setAdapter(adapter);
		collection.addView(layout);
		return layout;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// instantiateItem returns the page layout itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void removingFromView() {
		// Adapter is null if no page was ever instantiated, and then there is nothing to
		// unregister.
		if (adapter != null) {
			ReadItemManager mReadItemManager = ReadItemManager.getInstance();
			mReadItemManager.delReadItemListeners(adapter);
		}
	}

	@Override
	public String getScreenName() {
		return "starred_items";
	}
}
