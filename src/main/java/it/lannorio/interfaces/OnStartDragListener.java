package it.lannorio.interfaces;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for the start of a drag or a swipe, with the row's view holder.
 */
public interface OnStartDragListener {

    /**
     * Notified when a drag has occurred
     *
     * @param viewHolder
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    /**
     * Notified when a swipe has occurred
     *
     * @param viewHolder
     */
    void onStartSwipe(RecyclerView.ViewHolder viewHolder);

}
