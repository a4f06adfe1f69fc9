/*
 * Lists coupons on the booking screen, one row per CouponItem, each phrased as an offer to use
 * that coupon with its validity date, and reuses rows through a ViewHolder tag. A null list shows
 * no rows.
 */
package com.garledor.ticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garledor.ticket.R;
import com.garledor.ticket.bean.Coupons;

import java.util.ArrayList;

public class CouponsInBookAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	Activity activity;
	ArrayList<Coupons.CouponItem> couponItemsList;
	public CouponsInBookAdapter(Activity activity,ArrayList<Coupons.CouponItem> couponItemsList){
		this.activity = activity;
		this.couponItemsList = couponItemsList;
		inflater = LayoutInflater.from(activity);
	}
	
	//定义一个更新函数
	public void updateShowCollection(ArrayList<Coupons.CouponItem> couponItemsList){  
        // Replaces the reference only; call notifyDataSetChanged afterwards so the list redraws.
        this.couponItemsList = couponItemsList;  
    } 
	
	@Override
	public int getCount() {
		return (couponItemsList==null) ? 0 : couponItemsList.size();
	}

	@Override
	public Coupons.CouponItem getItem(int position) {
		// Null when the list is null or empty, which getView does not hit because getCount is 0
		// then.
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
				// Uses its own row layout and ids, separate from those of the coupon list screen.
				convertView = inflater.inflate(R.layout.list_item_coupons_in_book,null);
				holder.priceTextView = (TextView) convertView.findViewById(R.id.coupon_in_book_list_item_price);
				holder.deadlineTextView = (TextView) convertView.findViewById(R.id.coupon_in_book_list_item_deadline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			Coupons.CouponItem couponItem = getItem(position);
			// A price of 10 reads 使用10元优惠券.
			holder.priceTextView.setText("使用"+couponItem.getPrice()+"元优惠券");
			holder.deadlineTextView.setText("有效期至："+couponItem.getDeadline());

		return convertView;

	}

	public final class ViewHolder {
		TextView priceTextView;
		TextView deadlineTextView;
	};
}
