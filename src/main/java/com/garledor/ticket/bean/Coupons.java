/*
 * Parses a JSON reply into a status code, a message and a list of coupon items. fromString fills
 * the instance it is called on, and parse wraps it to build a new instance or return null on
 * failure. The reply needs an integer "status" that is zero or above and a "coupons" array; each
 * entry gives an item's id, "denomination" and "due". dump and toString report the same fields in
 * two forms, to the log and as text.
 */
package com.garledor.ticket.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupons {
	
	/**
	 * Log tag shared by every log call in this class.
	 */
	private final String TAG = "TTPW-COUPON";

	private int status;
	private ArrayList<CouponItem> couponItemList;
	private String message;
	
	public Coupons() {
		couponItemList = new ArrayList<CouponItem>();
		status = 0;
		message = "";
	}

	/**
	 * Returns 0 on success and -1 for null, empty or unparsable text, a negative status or a
	 * missing coupons array. Status is stored before it is checked, so a -1 result can still leave
	 * status changed.
	 */
	@SuppressLint("NewApi")
	public int fromString(String jsonData) {
		int res = -1;
		
		if (null == jsonData) {
			Log.e(TAG, "NULL string!");
		} else if (jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
		} else {

			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				status = jsonObject.getInt("status");
				if (status >= 0) {	
					JSONArray tiJsonArray = jsonObject.getJSONArray("coupons");
					// A missing message is only logged, and the previous message stays in place.
					try {
						message = jsonObject.getString("message");
						setMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Items collect in a fresh list that replaces the old one only after the loop,
					// so a failed reply leaves the earlier list untouched.
					ArrayList<CouponItem> tiList = new ArrayList<CouponItem>();
					
					for (int j = 0; j < tiJsonArray.length(); j++) {
						JSONObject jsonObject2 = (JSONObject)tiJsonArray.opt(j);
						CouponItem couponItem = new CouponItem();
						// An entry lacking id, denomination or due is skipped. For example, three
						// entries where the second lacks due give a list of two.
						try {
							couponItem.setId(jsonObject2.getInt("id"));
							couponItem.setPrice(jsonObject2.getInt("denomination"));
							couponItem.setDeadline(jsonObject2.getString("due"));
							tiList.add(couponItem);
						} catch (JSONException e) {
							e.printStackTrace();
						}								
					}
					setCouponItemList(tiList);
					res = 0;
				} else {
					Log.e(TAG, "Status error!!!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Works on a new instance and leaves this one unchanged, returning null when fromString gives
	 * -1. It can be called on any instance, as in new Coupons().parse(text).
	 */
	public Coupons parse(String jsonData) {
		Coupons s = new Coupons();
		int res = s.fromString(jsonData);
		if (res < 0) {
			s = null;
		}
		return s;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<CouponItem> getCouponItemList() {
		return couponItemList;
	}

	public void setCouponItemList(ArrayList<CouponItem> couponItemList) {
		this.couponItemList = couponItemList;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Logs id and deadline for each item; price is not logged.
	 */
	public void dump() {
		Log.v(TAG, "Status: " + status);
		Log.v(TAG, "Message: " + message);
		Log.v(TAG, "Total items: " + couponItemList.size());
		for (CouponItem typeItem : couponItemList) {
			Log.v(TAG, "ID: " + typeItem.getId());
			Log.v(TAG, "Deadline: " + typeItem.getDeadline());
		}
	}
	
	/**
	 * Builds the same lines as dump, one field per line, also without price.
	 */
	public String toString() {
		String output = new String("");

		output += "Status: " + status + "\n";
		output += "Message: " + message + "\n";
		output += "Total items: " + couponItemList.size() + "\n";
		for (CouponItem typeItem : couponItemList) {
			output += "ID: " + typeItem.getId()+ "\n";
			output += "Deadline: " + typeItem.getDeadline() + "\n";
			
		}
		return output;
	}
	
	/**
	 * Coupon item bean class
	 * 
	 */
	public static class CouponItem {

		/**
		 * price holds the reply's denomination value and deadline its due text, as fromString maps
		 * them.
		 */
		private int id;
		private int price;
		private String deadline;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public String getDeadline() {
			return deadline;
		}

		public void setDeadline(String deadline) {
			this.deadline = deadline;
		}

		/**
		 * Sets all three fields in one call instead of using the separate setters.
		 */
		public void setCoupon(int id, int price, String deadline) {
			this.id = id;
			this.price = price;
			this.deadline = deadline;
		}
	}
}
