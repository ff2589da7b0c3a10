/*
 * Shows the user's starred articles, plus any starred in the last two hours, as a RecyclerView
 * list backed by an asynchronous Realm query. The query's change listener swaps in each new result
 * set and refreshes the whole list, so the list stays empty until the first results arrive. Row
 * taps, share, star and read-later actions work on positions in those results. Star and read-later
 * changes go through ReadItemManager, and their outcome is reported to the activity. When
 * Amplitude is enabled, an analytics event with the article's details is also sent.
 */
package it.lannorio.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import it.lannorio.DataBase.ReadItemManager;
import it.lannorio.MobileServices;
import it.lannorio.RealmModels.ReadItemModel;
import it.lannorio.globals.ListViewHolder;
import it.lannorio.globals.RoundCorners;
import it.lannorio.globals.ThemeVariables;
import it.lannorio.interfaces.OnItemClickListener;
import it.lannorio.models.NewsItem;
import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;
import it.lannorio.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StarredAdapter extends FeedBaseAdapter implements OnItemClickListener {

	/**
	 * Null until the async query first delivers. Every method checks it before indexing, and while
	 * it is null the list reports zero rows.
	 */
	private RealmResults<ReadItemModel> items;
	// Held here so the async query's results, and so its listener, stay alive.
	private RealmResults<ReadItemModel> star;


	private String appTheme;

	/**
	 * Starts at -1, and no code here changes it.
	 */
	private float fontsize = -1;
	private String imgPosition;
	private RoundCorners roundCorners;
	private final ThemeVariables themeVariables;
	private final int imageWidth;
	private int idx;

	public StarredAdapter(Activity activity) {
		this.activity = (LannorioRssReaderActivity) activity;

		themeVariables = new ThemeVariables(activity);

		MobileServices.getInstance(activity).AnalyticsLogEvent(activity, "favorite_screen", null);


		ReadItemManager mReadItemManager = ReadItemManager.getInstance();
		Realm myRealm = ReadItemModel.getReadItemRealm();

		// Without a Realm no query is made, so items stays null and the list stays empty.
		if (myRealm != null) {
			// Starred items, plus items starred within the last two hours
			Date timeBoundaryFiltered = new Date(new Date().getTime() - (1000 * 60 * 60 * 2));
			// The results are newest first by PubDate. The two-hour offset is 1000*60*60*2 =
			// 7,200,000 ms, which fits in an int.
			star = myRealm.where(ReadItemModel.class).equalTo("isStarred", true).or().greaterThan("lastStarred", timeBoundaryFiltered).sort("PubDate", Sort.DESCENDING).findAllAsync();
			star.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<ReadItemModel>>() {
				@Override
				public void onChange(RealmResults<ReadItemModel> results, OrderedCollectionChangeSet changeSet) {
					// Takes the whole new result set and redraws everything, so the change set's
					// finer detail goes unused.
					items = results;
					notifyDataSetChanged();
				}
			});

		}
		imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.list_item_image_width);
		// The pager's removingFromView later removes this registration through
		// delReadItemListeners.
		ReadItemManager.getInstance().addReadItemListeners(this);
		// The inherited click listener points at this adapter until setOnItemClickListener
		// replaces it.
		onItemClickListener = this;
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Matches link against each row's url and refreshes every match, so a link that appears twice
	 * refreshes both rows. Before results exist, it falls back to a full refresh.
	 */
	public void newItemRead(String link) {
		if (items == null) {
			notifyDataSetChanged();
		} else {

			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) != null && items.get(i).url != null && items.get(i).url.equals(link)) {
					notifyItemChanged(i);
				}
			}
		}
	}


	@Override
	public void onItemClick(View view, int position) {
		onItemClick(position);
	}

	@Override
	public void onItemReadLater(int position, boolean readLater) {
		// Checks the upper bound only, so a position at or past the current size does nothing.
		if (items != null && items.size() > position) {
			ReadItemManager mReadItemManager = ReadItemManager.getInstance();
			NewsItem ni = Utils.newsItemFromReadItemModel(items.get(position));
			boolean result;
			if (readLater)
				result = mReadItemManager.readLater(ni, true);
			else
				result = mReadItemManager.readLater(ni, false);
			// The activity gets both the requested state and whether ReadItemManager reported
			// success.
			activity.notifyItemReadLater(readLater, result);

			if (MobileServices.isAmplitudeEnabled()) {
				JSONObject amplitudeAttributes = new JSONObject();
				try {
					amplitudeAttributes.put("article_title", ni.title)
									.put("sponsored", false)
									.put("browsed_from", "starred_items")
									.put("source", ni.newsfeed)
									.put("unmark", !readLater);
					// browse_depth is left out for negative positions. The other attributes are
					// always set.
					if (position > -1) amplitudeAttributes.put("browse_depth", position);
					MobileServices.sendAmplitudeEvent("article:saved_to_read_later", amplitudeAttributes);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemShare(View view, int position) {
		onItemShare(position);
	}

	@Override
	public void onItemStarred(int position, boolean starred) {
		if (items != null && items.size() > position) {
			ReadItemManager mReadItemManager = ReadItemManager.getInstance();
			NewsItem ni = Utils.newsItemFromReadItemModel(items.get(position));
			// If the row can't be converted, no star change is attempted, yet the activity is
			// still told it succeeded.
			if (ni != null) {
				boolean result;
				if (starred)
					result = mReadItemManager.star(ni, true);
				else
					result = mReadItemManager.star(ni, false);
				activity.notifyItemStarred(starred, result);

				if (MobileServices.isAmplitudeEnabled()) {
					JSONObject amplitudeAttributes = new JSONObject();
					try {
						amplitudeAttributes.put("article_title", ni.title)
										.put("sponsored", false)
										.put("browsed_from", "starred_items")
										.put("source", ni.newsfeed)
										.put("from_menu", false)
										.put("unmark", !starred);
						if (position > -1) amplitudeAttributes.put("browse_depth", position);
						MobileServices.sendAmplitudeEvent("article:saved_to_favorites", amplitudeAttributes);
					} catch (JSONException | NullPointerException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Reports success for the requested state without calling the manager.
				activity.notifyItemStarred(starred, true);
			}
		}
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onBindViewHolder(final FeedBaseViewHolder holder, int position) {
		// Rows past the end of the current results are left unbound.
		if (items != null && items.size() > position) {
			final ReadItemModel item = items.get(position);
			if (item != null) {
				themeVariables.bindViewHolderThemed(activity, themeVariables, holder, item, false);
				// Only rows with a url get a tap handler.
				if (item.url != null) {
					holder.row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Greys the row's title, category and date at once as feedback, before
							// the article opens.
							holder.tv1.setTextColor(Color.LTGRAY);
							holder.tvCat.setTextColor(Color.LTGRAY);
							holder.tvDate.setTextColor(Color.LTGRAY);
							// The article is built field by field from the stored model, not
							// through Utils.newsItemFromReadItemModel as in onItemClick.
							NewsItem clickedItem = new NewsItem();
							clickedItem.title = item.Title;
							clickedItem.link = item.url;
							clickedItem.newsfeed = item.Feed;
							clickedItem.date = item.PubDate;
							clickedItem.mlink = item.murl;
							activity.showNewsItem(clickedItem);
						}
					});
				}

			}
		}
	}


	@Override
	public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = themeVariables.inflater.inflate(themeVariables.rowLayout, parent, false);
		return new ListViewHolder(this, view);
	}

	public void onItemClick(int position) {
		if (items != null && items.size() > position) {
			// The screen tag "starred_item" and the position go with the article for the
			// activity's own use.
			activity.showNewsItem(Utils.newsItemFromReadItemModel(items.get(position)), "starred_item", position);
		}
	}

	public void onItemShare(int position) {
		if (items != null && items.size() > position) {
			ReadItemModel item = items.get(position);
			if (item != null) {
				// Rows whose model is null are skipped.
				activity.share(item.Title, item.url, "starred_item", position, false);
			}

		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so a row's id changes whenever the results reorder.
		return position;
	}


}
