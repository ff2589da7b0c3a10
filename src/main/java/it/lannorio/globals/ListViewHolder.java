/*
 * Binds click handling for one feed row and turns each tap into a call on the adapter's item
 * listener. The constructor registers this holder as click listener on the row itself and on each
 * optional action view that the inflated layout contains, so a layout lacking a button simply
 * skips it. onClick sorts taps by view id: the three-dot button opens a popup whose choices land
 * in onMenuItemClick, while share, star and read-later views report with the row's adapter
 * position. Star and read-later icon taps also swap their empty/full icons locally, so the row
 * reflects the change straight away.
 */
package it.lannorio.globals;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import it.lannorio.Adapters.FeedBaseAdapter;
import it.lannorio.Adapters.FeedBaseViewHolder;
import it.lannorio.newsengine.R;

public class ListViewHolder extends FeedBaseViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public TextView shareTextView;
    public TextView starTextView;
    public TextView readLaterTextView;
    public int position;
    public int feedIdx;

    private final FeedBaseAdapter feedBaseAdapter;

    public ListViewHolder(FeedBaseAdapter feedBaseAdapter, View itemView) {
        super(itemView);
        this.feedBaseAdapter = feedBaseAdapter;
        // findViewById returns null when the layout picked for the current theme lacks that view;
        // the null checks below depend on this.
        this.shareTextView = itemView.findViewById(R.id.shareView);
        this.starTextView = itemView.findViewById(R.id.starView);
        this.readLaterTextView = itemView.findViewById(R.id.readLaterView);

        // These buttons come from the base holder and may be absent in some layouts; only the
        // present ones get this holder as listener.
        if(starButtonEmpty!=null)
            starButtonEmpty.setOnClickListener(this);
        if(starButtonFull!=null)
            starButtonFull.setOnClickListener(this);
        if(readLaterButtonEmpty!=null)
            readLaterButtonEmpty.setOnClickListener(this);
        if(readLaterButtonFull!=null)
            readLaterButtonFull.setOnClickListener(this);
        if(shareButton!=null)
            shareButton.setOnClickListener(this);
        // The row itself has no null check; taps on it, and on any view whose id matches none of
        // the branches in onClick, fall to the final else branch.
        itemView.setOnClickListener(this);

        if(shareTextView!=null)
            shareTextView.setOnClickListener(this);
        if(starTextView!=null)
            starTextView.setOnClickListener(this);
        if(readLaterTextView!=null)
            readLaterTextView.setOnClickListener(this);
        if(dotsButton!=null)
            dotsButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // getAdapterPosition, used by the branches below, returns RecyclerView.NO_POSITION (-1)
        // when the row is not currently bound, and that value is passed on unchanged.
        if(v.getId()==R.id.dotsButton){
            // The popup is anchored to the tapped button and uses the adapter's activity as
            // context; menu picks are routed to onMenuItemClick.
            PopupMenu popup = new PopupMenu(feedBaseAdapter.activity, v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.itemactions);
            popup.show();
        }
        else if(v.getId()==R.id.shareView || v.getId()==R.id.shareButton){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemShare(v, getAdapterPosition());
            }
        }
        else if(v.getId()==R.id.starView){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemStarred(getAdapterPosition(),true);
            }
        }
        else if(v.getId()==R.id.readLaterView){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemReadLater(getAdapterPosition(), true);
            }
        }
        else if(v.getId()==R.id.starButtonEmpty){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemStarred(getAdapterPosition(),true);
                // The icon swap sits inside the listener check, so with no listener neither the
                // callback nor the swap happens.
                starButtonEmpty.setVisibility(View.GONE);
                starButtonFull.setVisibility(View.VISIBLE);
            }
        }
        else if(v.getId()==R.id.starButtonFull){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemStarred(getAdapterPosition(),false);
                starButtonFull.setVisibility(View.GONE);
                starButtonEmpty.setVisibility(View.VISIBLE);
            }
        }
        else if(v.getId()==R.id.readLaterButtonEmpty){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemReadLater(getAdapterPosition(), true);
                readLaterButtonEmpty.setVisibility(View.GONE);
                readLaterButtonFull.setVisibility(View.VISIBLE);
            }
        }
        else if(v.getId()==R.id.readLaterButtonFull){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemReadLater(getAdapterPosition(), false);
                readLaterButtonFull.setVisibility(View.GONE);
                readLaterButtonEmpty.setVisibility(View.VISIBLE);
            }
        }
        else{
            // notifyItemChanged asks the adapter to rebind this row, which RecyclerView does on a
            // later layout pass, after the listener call below has run.
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.notifyItemChanged(getAdapterPosition());
                feedBaseAdapter.onItemClickListener.onItemClick(v,getAdapterPosition());
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each recognised menu item returns true to mark the click consumed even when no listener
        // is set; an unknown id returns false so other handlers may process it.
        if(item.getItemId()== R.id.item_news_action_read){
            if(feedBaseAdapter.onItemClickListener!=null){
                // Same order as a row tap: the rebind request comes first, then the position-only
                // onItemClick overload.
                feedBaseAdapter.notifyItemChanged(getAdapterPosition());
                feedBaseAdapter.onItemClickListener.onItemClick(getAdapterPosition());
            }
            return true;
        }
        else if(item.getItemId()== R.id.item_news_action_share){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemShare(getAdapterPosition());
            }
            return true;
        }
        else if(item.getItemId()== R.id.item_news_action_star){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemStarred(getAdapterPosition(), true);
            }
            return true;
        }
        else if(item.getItemId()== R.id.item_news_action_read_later){
            if(feedBaseAdapter.onItemClickListener!=null){
                feedBaseAdapter.onItemClickListener.onItemReadLater(getAdapterPosition(), true);
            }
            return true;
        }

        return false;
    }
}
