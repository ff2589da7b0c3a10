/*
 * Callbacks an adapter implements to react when a list item is swiped away or dragged to a new
 * position. onMoved also receives the RecyclerView, both view holders and x, y coordinates.
 */
package it.lannorio.interfaces;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);
    void onItemMove(int fromPosition, int toPosition);
    void onMoved(@NonNull RecyclerView recyclerView,
                 @NonNull RecyclerView.ViewHolder viewHolderA, int from_position,
                 @NonNull RecyclerView.ViewHolder viewHolderB, int target_position,
                 int x, int y);

}
