/*
 * Lists past ticket orders, one row per orderItem with a picture, title, price, time, site and a
 * status badge. Pictures are fetched by the shared ImageLoader with the list options from Options,
 * while the text fields are filled straight from the item. The badge's text, size and background
 * come from the order status, and rows are reused through a ViewHolder tag.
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
import com.garledor.ticket.bean.HistoryTicketsCollection;
import com.garledor.ticket.tool.Options;

import java.util.ArrayList;

public class HistoryTicketsAdapter extends BaseAdapter {

	/**
	 * The singleton must have been configured with init before displayImage is first called, or it
	 * throws.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	LayoutInflater inflater = null;
	Activity activity;
	ArrayList<HistoryTicketsCollection.orderItem> orderItemsList;
	public HistoryTicketsAdapter(Activity activity,ArrayList<HistoryTicketsCollection.orderItem> orderItemsList){
		this.activity = activity;
		this.orderItemsList = orderItemsList;
		inflater = LayoutInflater.from(activity);
		// Options are read once per adapter and used for every row.
		options = Options.getListOptions();
	}
	
	//定义一个更新函数
	public void updateShowCollection(ArrayList<HistoryTicketsCollection.orderItem> orderItemsList){  
        // Only swaps the reference; call notifyDataSetChanged for the list to redraw.
        this.orderItemsList = orderItemsList;  
    } 
	
	@Override
	public int getCount() {
		// A null list shows no rows.
		return (orderItemsList==null) ? 0 : orderItemsList.size();
	}

	@Override
	public HistoryTicketsCollection.orderItem getItem(int position) {
		return (orderItemsList != null && orderItemsList.size() != 0) ? orderItemsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Child views are looked up once per new row and cached in the tag; a recycled row
			// reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_history_tickets_order,null);
				holder.historyTicketImageView = (ImageView) convertView.findViewById(R.id.history_ticket_image);
				holder.historyTicketTitleTextView = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.historyTicketPriceTextView = (TextView) convertView.findViewById(R.id.list_item_price);
				holder.historyTicketTimeTextView = (TextView) convertView.findViewById(R.id.list_item_time);
				holder.historyTicketSiteTextView = (TextView) convertView.findViewById(R.id.list_item_site);
				holder.historyTicketButtonTextView = (TextView) convertView.findViewById(R.id.list_item_button);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			HistoryTicketsCollection.orderItem orderItem = getItem(position);
			// Loading is asynchronous, so the image can appear after the row is already on screen.
			imageLoader.displayImage(orderItem.getPicURL(),holder.historyTicketImageView, options);
			holder.historyTicketTitleTextView.setText(orderItem.getTitle());
			// A price of 80 reads ￥80; the time and site below get a leading space.
			holder.historyTicketPriceTextView.setText("￥"+orderItem.getPrice());
			
			holder.historyTicketTimeTextView.setText(" "+orderItem.getTime());
			holder.historyTicketSiteTextView.setText(" "+orderItem.getSite());
			// Status 1 is the pay action at 14 sp; statuses 2 and 3 are smaller 12 sp labels, each
			// with its own background. Only these three values set the badge.
			if (1 == orderItem.getStatus()){
				holder.historyTicketButtonTextView.setText("付款");
				holder.historyTicketButtonTextView.setTextSize(14);
				holder.historyTicketButtonTextView.setBackgroundResource(R.drawable.bg_history_tickets_list_item_pay_button);				
			}else if (2 == orderItem.getStatus()){
				holder.historyTicketButtonTextView.setText("已支付");
				holder.historyTicketButtonTextView.setTextSize(12);
				holder.historyTicketButtonTextView.setBackgroundResource(R.drawable.bg_history_tickets_list_item_not_used_button);
				
			}else if (3 == orderItem.getStatus()){
				holder.historyTicketButtonTextView.setText("已出票");
				holder.historyTicketButtonTextView.setTextSize(12);
				holder.historyTicketButtonTextView.setBackgroundResource(R.drawable.bg_history_tickets_list_item_used_button);
			}
		return convertView;

	}

	public final class ViewHolder {
		ImageView historyTicketImageView;
		TextView historyTicketTitleTextView;
		TextView historyTicketPriceTextView;

		TextView historyTicketTimeTextView;
		TextView historyTicketSiteTextView;
		TextView historyTicketButtonTextView;
	};
}
