/*
 * Lists coupons, one row per CouponItem showing its price in yuan and its deadline, and reuses
 * rows through a ViewHolder tag. A null list shows no rows.
 */
package com.garledor.ticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garledor.ticket.R;
import com.garledor.ticket.bean.Coupons;

import java.util.ArrayList;

public class CouponsAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	Activity activity;
	ArrayList<Coupons.CouponItem> couponItemsList;
	public CouponsAdapter(Activity activity,ArrayList<Coupons.CouponItem> couponItemsList){
		this.activity = activity;
		this.couponItemsList = couponItemsList;
		inflater = LayoutInflater.from(activity);
	}
	
	//定义一个更新函数
	public void updateShowCollection(ArrayList<Coupons.CouponItem> couponItemsList){  
        // Only swaps the reference; the caller must call notifyDataSetChanged for the list to
        // redraw.
        this.couponItemsList = couponItemsList;  
    } 
	
	@Override
	public int getCount() {
		return (couponItemsList==null) ? 0 : couponItemsList.size();
	}

	@Override
	public Coupons.CouponItem getItem(int position) {
		// Null when the list is null or empty; getView is only called for positions below
		// getCount, where an item exists.
		return (couponItemsList != null && couponItemsList.size() != 0) ? couponItemsList.get(position) : null;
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
				// Row views are looked up once and cached in the tag; a recycled row reuses them
				// and only its text is replaced.
				convertView = inflater.inflate(R.layout.list_item_coupons,null);
				holder.priceTextView = (TextView) convertView.findViewById(R.id.coupon_list_item_price);
				holder.deadlineTextView = (TextView) convertView.findViewById(R.id.coupon_list_item_deadline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			Coupons.CouponItem couponItem = getItem(position);
			// A price of 5 shows as 5元.
			holder.priceTextView.setText(couponItem.getPrice()+"元");
			holder.deadlineTextView.setText(" 到期时间："+couponItem.getDeadline());

		return convertView;

	}

	public final class ViewHolder {
		ImageView couponImageView;
		TextView priceTextView;
		TextView deadlineTextView;
	};
}
