/*
 * Overrides only the extra layout space, which it reads afresh from the display height on every
 * call.
 */
package it.lannorio.newsengine;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that lays out one extra screen of rows ahead, so that rows and their
 * images are ready before they scroll in.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {
    private final Context context;

    public PreCachingLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // On a display 1920 pixels high, rows reaching 1920 pixels past the visible area are laid
        // out as well.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
