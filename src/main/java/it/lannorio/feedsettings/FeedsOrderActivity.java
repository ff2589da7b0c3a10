/*
 * createContent builds the list, its adapter and an ItemTouchHelper whose TouchCallback forwards
 * drags and swipes to the adapter. A row's long press calls the activity's onStartDrag, which
 * hands the row to that same helper. The adapter keeps its own list of the feeds that are on,
 * loaded once from the default preferences. After every move or removal it rewrites the stored
 * comma-joined set.
 */
package it.lannorio.feedsettings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.lannorio.interfaces.ItemTouchHelperAdapter;
import it.lannorio.interfaces.OnStartDragListener;
import it.lannorio.newsengine.R;

/**
 * The enabled feeds in tab order: a long press drags a feed to another place, a swipe removes it
 * from the tabs. Each change is written to EnabledFEEDS at once.
 */
public class FeedsOrderActivity extends FeedScreenActivity implements OnStartDragListener {

    /**
     * Set in createContent; onStartDrag and onStartSwipe use it, and rows can only call them once
     * the list is shown.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected int getScreenTitle() {
        return R.string.settings_change_feed_order;
    }

    @Override
    protected View createContent() {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        FeedOrderAdapter adapter = new FeedOrderAdapter();
        list.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new TouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(list);
        return list;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStartSwipe(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startSwipe(viewHolder);
    }

    /**
     * An inner class rather than a static one, so rows can call the activity's onStartDrag.
     */
    private class FeedOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FeedsOrderActivity.this);
        private final FeedSettings feedSettings = new FeedSettings(FeedsOrderActivity.this);
        /**
         * Holds only the feeds that are on, in set order; the position in this list is the tab
         * position shown.
         */
        private final List<String> feeds = new ArrayList<>();

        FeedOrderAdapter() {
            String enabledFeeds = prefs.getString(FeedSettings.EnabledFeedSetKey, "");
            // Feeds in the set whose own key is false are left out of the list but stay in the
            // stored string.
            for (String feed : enabledFeeds.split(",")) {
                if (!feed.isEmpty() && prefs.getBoolean(feed, true)) {
                    feeds.add(feed);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            String feed = feeds.get(position);
            // data is null for a name with no FeedSettings entry; that row shows only the name.
            String[] data = feedSettings.feedData.get(feed);
            ((TextView) holder.itemView).setText(data != null ? feed + " - " + data[0] : feed);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click follows it.
                    onStartDrag(holder);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }

        @Override
        public void onItemDismiss(int position) {
            // The feed leaves both the shown list and the stored set, and notifyItemRemoved
            // animates just that one row.
            FeedSettings.removeFromFeedKey(FeedsOrderActivity.this, feeds.remove(position));
            notifyItemRemoved(position);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // ItemTouchHelper calls onMove each time the row passes a neighbour, so every call
            // swaps two adjacent rows: dragging row 0 to row 2 arrives as swap (0,1), then swap
            // (1,2).
            Collections.swap(feeds, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // Feeds kept in the set but switched off stay behind the reordered ones.
            List<String> order = new ArrayList<>(feeds);
            for (String feed : prefs.getString(FeedSettings.EnabledFeedSetKey, "").split(",")) {
                if (!feed.isEmpty() && !order.contains(feed)) {
                    order.add(feed);
                }
            }
            // commit runs on every step of a drag, so the stored order always matches the screen.
            prefs.edit().putString(FeedSettings.EnabledFeedSetKey, TextUtils.join(",", order)).commit();
        }

        /**
         * Nothing is left to do here, because onItemMove has already swapped and saved.
         */
        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolderA, int from_position,
                            @NonNull RecyclerView.ViewHolder viewHolderB, int target_position, int x, int y) {
        }
    }

    /**
     * Static; it reaches the adapter only through the ItemTouchHelperAdapter interface.
     */
    private static class TouchCallback extends ItemTouchHelper.Callback {
        private final ItemTouchHelperAdapter adapter;

        TouchCallback(ItemTouchHelperAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Rows drag up and down and swipe in either horizontal direction.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper that the move happened, so it continues the
            // drag from the target position.
            adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos,
                            @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            adapter.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Both swipe directions remove the feed; the direction is not looked at.
            adapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }
}
