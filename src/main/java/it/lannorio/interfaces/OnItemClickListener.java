/*
 * Open and share each come in two forms, with and without the tapped view; star and read-later
 * pass the new on or off state.
 */
package it.lannorio.interfaces;

import android.view.View;

/**
 * Row actions of the feed lists: open, share, star and read later.
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);

    void onItemClick(int position);

    void onItemShare(View v, int position);

    void onItemShare(int position);

    void onItemStarred(int position, boolean starred);

    void onItemReadLater(int position, boolean readLater);
}
