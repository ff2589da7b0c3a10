/*
 * Base for the per-feed list adapters: a RecyclerView adapter over FeedBaseViewHolder rows that
 * takes an item click listener, receives read-item events, and keeps a reference to the host
 * activity.
 */
package it.lannorio.Adapters;

import androidx.recyclerview.widget.RecyclerView;

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.interfaces.OnItemClickListener;
import it.lannorio.interfaces.SettableOnItemClickListener;
import it.lannorio.newsengine.LannorioRssReaderActivity;

public abstract class FeedBaseAdapter extends RecyclerView.Adapter<FeedBaseViewHolder> implements SettableOnItemClickListener, ReadItemManager.ReadItemListener {
  public OnItemClickListener     onItemClickListener;
  public LannorioRssReaderActivity activity;
}
