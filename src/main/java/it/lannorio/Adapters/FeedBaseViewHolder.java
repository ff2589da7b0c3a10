/*
 * Holds the views of one feed row, each looked up once by id when the holder is built so binding
 * code can reach it through a public field.
 */
package it.lannorio.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.lannorio.newsengine.R;

public class FeedBaseViewHolder extends RecyclerView.ViewHolder {
  public TextView     tv1;                   //title text
  public TextView     tvDate;                //date text
  public TextView     tvCat;                 //category text
  public ImageView    iv;                    //the image
  public LinearLayout ads_card;
  public ImageView    dotsButton;
  public ImageView    starButtonEmpty;
  public ImageView    starButtonFull;
  public ImageView    readLaterButtonEmpty;
  public ImageView    readLaterButtonFull;
  public ImageView    shareButton;
  public View         row;
  public LinearLayout rootView;

  public FeedBaseViewHolder(View v) {
    super(v);
    // findViewById returns null for any id the inflated row layout lacks, so code using these
    // fields with a layout that has no ad card or star buttons has to check for null.
    tv1                  = v.findViewById(R.id.itemTitle);
    tvDate               = v.findViewById(R.id.itemDate);
    tvCat                = v.findViewById(R.id.itemCategory);
    iv                   = v.findViewById(R.id.itemImage);
    ads_card             = v.findViewById(R.id.native_ad_layout);
    dotsButton           = v.findViewById(R.id.dotsButton);
    starButtonEmpty      = v.findViewById(R.id.starButtonEmpty);
    starButtonFull       = v.findViewById(R.id.starButtonFull);
    readLaterButtonEmpty = v.findViewById(R.id.readLaterButtonEmpty);
    readLaterButtonFull  = v.findViewById(R.id.readLaterButtonFull);
    shareButton          = v.findViewById(R.id.shareButton);
    row                  = v.findViewById(R.id.card_view);
    // The row view itself must be a LinearLayout, or this cast throws ClassCastException when the
    // holder is created.
    rootView             = (LinearLayout) v;
  }
}
