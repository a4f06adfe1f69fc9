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

/**
 * Adapter for the show list: image, title, date and time, venue and price of each show.
 */
public class ShowsAdapter extends BaseAdapter {

	// shared image loader singleton; MainActivity configures it
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	LayoutInflater inflater = null;
	Activity activity;
	ShowCollection showCollection;

	public ShowsAdapter(Activity activity, ShowCollection showCollection) {
		this.activity = activity;
		this.showCollection = showCollection;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
	}

	//定义一个更新函数
	public void updateShowCollection(ShowCollection showCollection) {
		this.showCollection = showCollection;
	}

	@Override
	public int getCount() {
		return (showCollection == null) ? 0 : showCollection.getShowItemList().size();
	}

	@Override
	public ShowCollection.ShowItem getItem(int position) {
		return showCollection.getShowItemList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		imageLoader.displayImage(showItem.getPicURL(), holder.showImageView, options);
		holder.showTitleTextView.setText(showItem.getTitle());
		// e.g. " 2015.6.18 19:30-21:30"
		holder.showTimeTextView.setText(" " + showItem.getYear() + "." + showItem.getMonth() + "."
				+ showItem.getDay() + " " + showItem.getTimeSpan());
		holder.showSiteTextView.setText(" " + showItem.getLocation());
		holder.showPriceTextView.setText("￥" + showItem.getPrice());
		return convertView;
	}

	public final class ViewHolder {
		ImageView showImageView;
		TextView showTitleTextView;
		TextView showTimeTextView;
		TextView showSiteTextView;
		TextView showPriceTextView;
	};
}
