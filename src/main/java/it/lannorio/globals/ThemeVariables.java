/*
 * Reads the user's list appearance settings once and turns them into ready values: an image
 * position code, a theme code, a font size, a corner-rounding transformation, row and native-ad
 * layout ids, an image width and two text colors. Callers then call bindViewHolderThemed for each
 * row, which fills title, date, category, read coloring and star/read-later icon state, then calls
 * applyTheme for font sizing and image loading. One bind overload serves live FeedItem entries and
 * the other stored ReadItemModel records. Both bind paths take the theme as a parameter rather
 * than reading this instance's fields.
 */
package it.lannorio.globals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import it.lannorio.Adapters.FeedBaseViewHolder;
import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.models.FeedItem;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;
import it.lannorio.utils.MyLog;
import it.lannorio.utils.Utils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import androidx.core.content.ContextCompat;

public class ThemeVariables {
    /**
     * Single-letter codes: image position L, T, or anything else for the default layout; theme R,
     * MC, C, or anything else for the default variant.
     */
    public String defaultImgPos, imgPosition;
    public String defaultAppTheme, appTheme;
    /**
     * Text size in sp for the title; -1, or any value not above zero, means the layouts keep their
     * own sizes.
     */
    public int fontsize =-1;
    public int primaryColor, secondaryColor;

    public RoundedCornersTransformation roundCorners;
    public int rowLayout, nativeAdLayout;
    public int imageWidth;
    public LayoutInflater inflater;

    public ThemeVariables(Activity act) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);

        // An empty resource string falls back to R, which the layout choice below treats as
        // neither L nor T, giving the plain layout.
        defaultImgPos = act.getString(R.string.defaultImagePosition);
        if ("".equals(defaultImgPos)) {
            defaultImgPos = "R";
        }
        imgPosition = prefs.getString("imgPosition", defaultImgPos);

        defaultAppTheme = act.getString(R.string.defaultAppTheme);
        if ("".equals(defaultAppTheme)) {
            defaultAppTheme = "M";
        }
        appTheme = prefs.getString("appTheme", defaultAppTheme);

        // The preference is stored as a string; a missing key, "-1", or text that Integer.parseInt
        // rejects all leave the size at -1. For example "18" yields 18.
        String fontsizeString = prefs.getString("fontSize",  "-1");
        // This local shadows the field and is copied into it once parsing is done.
        int fontsize = -1;
        if (fontsizeString != null && !"-1".equals(fontsizeString)) {
            try {
                fontsize = Integer.parseInt(fontsizeString);
            } catch (Exception e) {}
        }
        this.fontsize = fontsize;


        // Only theme C loads images without rounding; R uses its own radius resource and every
        // other code, including MC and M, uses the standard radius. The second constructor
        // argument is a margin of 0.
        if ("C".equals(appTheme)) {
            roundCorners = null;
        } else if ("R".equals(appTheme)) {
            roundCorners = new RoundedCornersTransformation(act.getResources().getDimensionPixelSize(R.dimen.list_item_round_corner_radius_rounded_theme),0);
        } else {
            roundCorners = new RoundedCornersTransformation(act.getResources().getDimensionPixelSize(R.dimen.list_item_round_corner_radius),0);
        }


        imageWidth = act.getResources().getDimensionPixelSize(R.dimen.list_item_image_width);
        inflater = act.getLayoutInflater();

        // Layouts are chosen by theme first, then by image position. For example theme MC with
        // position T picks list_item_img_top_three_dot and admob_native_ad_top_three_dot; an
        // unknown theme with position R falls through to list_item and admob_native_ad.
        if ("R".equals(appTheme)) {
            if ("L".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_left_rounded;
                nativeAdLayout = R.layout.admob_native_ad_left_rounded;
            } else if ("T".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_top_rounded;
                nativeAdLayout = R.layout.admob_native_ad_top_rounded;
            } else {
                rowLayout = R.layout.list_item_rounded;
                nativeAdLayout = R.layout.admob_native_ad_rounded;
            }
        } else if ("MC".equals(appTheme)) {
            if ("L".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_left_three_dot;
                nativeAdLayout = R.layout.admob_native_ad_left_three_dot;
            } else if ("T".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_top_three_dot;
                nativeAdLayout = R.layout.admob_native_ad_top_three_dot;
            } else {
                rowLayout = R.layout.list_item_three_dot;
                nativeAdLayout = R.layout.admob_native_ad_three_dot;
            }
        } else if ("C".equals(appTheme)) {
            if ("L".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_left_condensed;
                nativeAdLayout = R.layout.admob_native_ad_left_condensed;
            } else if ("T".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_top_condensed;
                nativeAdLayout = R.layout.admob_native_ad_top_condensed;
            } else {
                rowLayout = R.layout.list_item_condensed;
                nativeAdLayout = R.layout.admob_native_ad_condensed;
            }
        } else {
            if ("L".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_left;
                nativeAdLayout = R.layout.admob_native_ad_left;
            } else if ("T".equals(imgPosition)) {
                rowLayout = R.layout.list_item_img_top;
                nativeAdLayout = R.layout.admob_native_ad_top;
            } else {
                rowLayout = R.layout.list_item;
                nativeAdLayout = R.layout.admob_native_ad;
            }
        }

        // Utils.getResIdFromAttribute maps each theme attribute to a color resource id, so the
        // colors follow the activity's current theme; binding uses primary for unread rows and
        // secondary for rows already read.
        primaryColor = ContextCompat.getColor(act, Utils.getResIdFromAttribute(act, R.attr.mytheme_textColor));
        secondaryColor = ContextCompat.getColor(act, Utils.getResIdFromAttribute(act, R.attr.mytheme_textColorSecondary));
    }

    /**
     * Works on the theme argument, not on this instance's fields. With fontsize 18 the title
     * becomes 18sp and the category and date 14sp.
     */
    public void applyTheme(final LannorioRssReaderActivity activity, final ThemeVariables theme, final FeedBaseViewHolder viewHolder, String imgUrl) {
        if (theme.fontsize > 0) {
            viewHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.fontsize);
            viewHolder.tvCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.fontsize-4);
            viewHolder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.fontsize-4);
        }

        // With no URL the view is hidden and its bitmap and padding cleared, so a recycled row
        // does not show the previous item's image.
        if (imgUrl == null || imgUrl.isEmpty()) {
            viewHolder.iv.setVisibility(View.GONE);
            viewHolder.iv.setImageBitmap(null);
            viewHolder.iv.setPadding(0, 0, 0, 0);
        } else if (LannorioRssReaderActivity.automaticImageLoading(activity.imagesLoad, activity)) {
            final ImageView iv = viewHolder.iv;
            // Made visible before loading so the placeholder shows; onError hides it again if the
            // download or decode fails.
            iv.setVisibility(View.VISIBLE);
            try{
                if (theme.roundCorners != null) {
                    // RGB_565 uses 2 bytes per pixel instead of 4 by dropping alpha. resize with
                    // height 0 scales to imageWidth while keeping the aspect ratio, and the
                    // rounding transformation runs after the crop.
                    Picasso.get().load(Utils.getImageUrl(imgUrl, activity.state.maxImageSize))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.ic_launcher)
                            .resize(theme.imageWidth, 0)
                            .centerCrop()
                            .transform(theme.roundCorners)
                            .into(viewHolder.iv, new Callback() {
                                @Override
                                public void onSuccess() {
                                    MyLog.d("Picasso","Image onSuccess");
                                }

                                @Override
                                public void onError(Exception e) {
                                    iv.setVisibility(View.GONE);
                                    MyLog.d("Picasso","Image onError");
                                }
                            });
                } else {
                    // Same request without the rounding transformation, used when roundCorners is
                    // null, which is theme C.
                    Picasso.get().load(Utils.getImageUrl(imgUrl, activity.state.maxImageSize))
                            .config(Bitmap.Config.RGB_565)
                            .placeholder(R.mipmap.ic_launcher)
                            .resize(theme.imageWidth, 0)
                            .centerCrop()
                            .into(viewHolder.iv, new Callback() {
                                @Override
                                public void onSuccess() {
                                    MyLog.d("Picasso","Image onSuccess");
                                }

                                @Override
                                public void onError(Exception e) {
                                    iv.setVisibility(View.GONE);
                                    MyLog.d("Picasso","Image onError");
                                }
                            });
                }
            } catch(Exception e){
                // Exceptions thrown while building or starting the request, as opposed to load
                // failures reported through onError, also hide the image.
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a live feed item. With checkIfRead false the read lookup is skipped, so the row always
     * gets the primary color.
     */
    public void bindViewHolderThemed(LannorioRssReaderActivity act, ThemeVariables theme, FeedBaseViewHolder viewHolder, FeedItem feedItem, boolean checkIfRead){

        // The flag-taking fromHtml exists from API 24 (N); older devices use the single-argument
        // form. Both render tags in the title as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.tv1.setText(Html.fromHtml(feedItem.Title.toString(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            viewHolder.tv1.setText(Html.fromHtml(feedItem.Title.toString()));
        }

        ReadItemManager readItemManager = ReadItemManager.getInstance();

        // Both branches set all three colors because holders are reused and would otherwise keep
        // the previous row's color.
        if(checkIfRead && readItemManager.isRead(feedItem.Link)){
            viewHolder.tv1.setTextColor(theme.secondaryColor);
            viewHolder.tvCat.setTextColor(theme.secondaryColor);
            viewHolder.tvDate.setTextColor(theme.secondaryColor);
        }
        else{
            viewHolder.tv1.setTextColor(theme.primaryColor);
            viewHolder.tvCat.setTextColor(theme.primaryColor);
            viewHolder.tvDate.setTextColor(theme.primaryColor);
        }

        // PubDate only decides whether a date exists; the shown text is the preformatted
        // PrettyPubDate.
        if (feedItem.PubDate != null) {
            viewHolder.tvDate.setText(feedItem.PrettyPubDate);
        } else {
            viewHolder.tvDate.setText("");
        }

        if (feedItem.Category != null) {
            viewHolder.tvCat.setText(feedItem.Category);
        } else {
            viewHolder.tvCat.setText("");
        }

        // applyTheme sets these same sizes again, so a change to the size rule has to be made in
        // both places to take effect.
        if (theme.fontsize > 0) {
            viewHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.fontsize);
            viewHolder.tvCat.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.fontsize-4);
            viewHolder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.fontsize-4);
        }

        applyTheme(act, theme, viewHolder, feedItem.Img);


        // Icons are set only when the layout has both of the pair, and exactly one of the two ends
        // up visible, matching the swap ListViewHolder does on tap. Star and read-later state are
        // looked up by link and publication date.
        if(viewHolder.starButtonEmpty!=null && viewHolder.starButtonFull!=null) {
            if (readItemManager.isStarred(feedItem.Link, feedItem.PubDate)) {
                viewHolder.starButtonEmpty.setVisibility(View.GONE);
                viewHolder.starButtonFull.setVisibility(View.VISIBLE);
            } else {
                viewHolder.starButtonEmpty.setVisibility(View.VISIBLE);
                viewHolder.starButtonFull.setVisibility(View.GONE);
            }
        }


        if(viewHolder.readLaterButtonEmpty!=null && viewHolder.readLaterButtonFull!=null) {
            if (readItemManager.isReadLater(feedItem.Link, feedItem.PubDate)) {
                viewHolder.readLaterButtonEmpty.setVisibility(View.GONE);
                viewHolder.readLaterButtonFull.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readLaterButtonEmpty.setVisibility(View.VISIBLE);
                viewHolder.readLaterButtonFull.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds a stored record: read state is keyed by its url field, and star and read-later state
     * come from the record's own nullable flags rather than from ReadItemManager.
     */
    public void bindViewHolderThemed(LannorioRssReaderActivity act, ThemeVariables theme, FeedBaseViewHolder viewHolder, ReadItemModel feedItem, boolean checkIfRead){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.tv1.setText(Html.fromHtml(feedItem.Title.toString(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            viewHolder.tv1.setText(Html.fromHtml(feedItem.Title.toString()));
        }

        ReadItemManager readItemManager = ReadItemManager.getInstance();

        if(checkIfRead && readItemManager.isRead(feedItem.url)){
            viewHolder.tv1.setTextColor(theme.secondaryColor);
            viewHolder.tvCat.setTextColor(theme.secondaryColor);
            viewHolder.tvDate.setTextColor(theme.secondaryColor);
        }
        else{
            viewHolder.tv1.setTextColor(theme.primaryColor);
            viewHolder.tvCat.setTextColor(theme.primaryColor);
            viewHolder.tvDate.setTextColor(theme.primaryColor);
        }

        // The date is formatted here with the activity's pt formatter; a null PubDate leaves the
        // date text as it was.
        if (feedItem.PubDate != null) {
            viewHolder.tvDate.setText(act.pt.format(feedItem.PubDate));
        }

        // The feed name takes precedence over the category; a record with both shows the feed
        // name.
        if(feedItem.Feed!=null){
            viewHolder.tvCat.setText(feedItem.Feed);
        }
        else if (feedItem.Category != null) {
            viewHolder.tvCat.setText(feedItem.Category);
        }
        else {
            viewHolder.tvCat.setText("");
        }

        applyTheme(act, theme, viewHolder, feedItem.Img);


        if(viewHolder.starButtonFull!=null && viewHolder.starButtonEmpty!=null) {
            // A null flag counts as false, so the empty icon is shown.
            if (feedItem.isStarred != null && feedItem.isStarred) {
                viewHolder.starButtonEmpty.setVisibility(View.GONE);
                viewHolder.starButtonFull.setVisibility(View.VISIBLE);
            } else {
                viewHolder.starButtonEmpty.setVisibility(View.VISIBLE);
                viewHolder.starButtonFull.setVisibility(View.GONE);
            }
        }


        if(viewHolder.readLaterButtonFull!=null && viewHolder.readLaterButtonEmpty!=null) {
            if (feedItem.readLater != null && feedItem.readLater) {
                viewHolder.readLaterButtonEmpty.setVisibility(View.GONE);
                viewHolder.readLaterButtonFull.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readLaterButtonEmpty.setVisibility(View.VISIBLE);
                viewHolder.readLaterButtonFull.setVisibility(View.GONE);
            }
        }
    }

}
