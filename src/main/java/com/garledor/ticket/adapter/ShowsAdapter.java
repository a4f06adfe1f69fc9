/*
 * Supplies list rows for a show collection. The constructor and updateShowCollection take a
 * snapshot of the collection's items, and the list refreshes only after updateShowCollection
 * followed by notifyDataSetChanged. getView inflates a row once and caches its child views in a
 * ViewHolder tag. On reuse it only rebinds the texts and starts the image load for the new item.
 */
package com.garledor.ticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garledor.ticket.R;
import com.garledor.ticket.bean.ShowCollection;
import com.garledor.ticket.tool.Options;

import java.util.ArrayList;

/**
 * Adapter for the show list: image, title, date and time, venue and price of each show.
 */
public class ShowsAdapter extends BaseAdapter {

	// shared image loader singleton; MainActivity configures it
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once from Options.getListOptions: a placeholder while loading, for an empty URI and on
	 * failure, with memory and disk caching.
	 */
	DisplayImageOptions options;

	LayoutInflater inflater = null;
	Activity activity;
	// a copy taken on the main thread: the fragment's loads change the collection's list on
	// their own threads, and the list view must see it change only with notifyDataSetChanged
	ArrayList<ShowCollection.ShowItem> showItems;

	public ShowsAdapter(Activity activity, ShowCollection showCollection) {
		this.activity = activity;
		updateShowCollection(showCollection);
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
	}

	//定义一个更新函数
	public void updateShowCollection(ShowCollection showCollection) {
		// Must be called on the main thread and followed by notifyDataSetChanged for the rows to
		// show the new items.
		this.showItems = new ArrayList<ShowCollection.ShowItem>(showCollection.getShowItemList());
	}

	@Override
	public int getCount() {
		return showItems.size();
	}

	@Override
	public ShowCollection.ShowItem getItem(int position) {
		return showItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when the list has no recycled view to offer.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_show, null);
			holder.showImageView = (ImageView) convertView.findViewById(R.id.show_item_image);
			holder.showTitleTextView = (TextView) convertView.findViewById(R.id.show_item_title);
			holder.showTimeTextView = (TextView) convertView.findViewById(R.id.show_item_time);
			holder.showSiteTextView = (TextView) convertView.findViewById(R.id.show_item_site);
			holder.showPriceTextView = (TextView) convertView.findViewById(R.id.show_item_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShowCollection.ShowItem showItem = getItem(position);
		// Runs on every bind, recycled or not, since the row may now show a different item.
		imageLoader.displayImage(showItem.getPicURL(), holder.showImageView, options);
		holder.showTitleTextView.setText(showItem.getTitle());
		// e.g. " 2015.6.18 19:30-21:30"
		holder.showTimeTextView.setText(" " + showItem.getYear() + "." + showItem.getMonth() + "."
				+ showItem.getDay() + " " + showItem.getTimeSpan());
		holder.showSiteTextView.setText(" " + showItem.getLocation());
		// The price is shown as given after a yen sign, e.g. 180 gives "￥180".
		holder.showPriceTextView.setText("￥" + showItem.getPrice());
		return convertView;
	}

	/**
	 * Holds one row's child views, stored as the row's tag so findViewById runs only once per
	 * inflated row.
	 */
	public final class ViewHolder {
		ImageView showImageView;
		TextView showTitleTextView;
		TextView showTimeTextView;
		TextView showSiteTextView;
		TextView showPriceTextView;
	};
}
