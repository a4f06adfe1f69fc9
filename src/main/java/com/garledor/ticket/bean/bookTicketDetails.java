/*
 * Turns a JSON reply describing one bookable show into a bookTicketDetails with nested TicketItem
 * and coupon objects. The reply holds ids, title, place, date parts, picture link and support
 * phone, plus ticket options, tip lines and coupons. fromString fills the object it is called on:
 * only the top-level status is required, and every other key is optional, so an absent key leaves
 * that field at its constructor default. parse runs fromString on a fresh instance and turns a -1
 * result into null.
 */
package com.garledor.ticket.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bookTicketDetails {
	private final String TAG = "TTPW-bookTicketDetails";
	
	/**
	 * One purchasable ticket option. Int fields absent from the reply stay 0, while the
	 * description becomes "" when "desc" is missing.
	 */
	public static class TicketItem{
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
		
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getOriginalPrice() {
			return originalPrice;
		}

		public void setOriginalPrice(int originalPrice) {
			this.originalPrice = originalPrice;
		}

		public int getSavedMoney() {
			return savedMoney;
		}

		public void setSavedMoney(int savedMoney) {
			this.savedMoney = savedMoney;
		}
		
		public int getRemained() {
			return remained;
		}

		public void setRemained(int remained) {
			this.remained = remained;
		}

		private int id;
		private int price;
		private String description;
		private int originalPrice;
		private int savedMoney;
		private int remained;		
		private int ticketTag;
		
		public int getTicketTag() {
			return ticketTag;
		}

		public void setTicketTag(int ticketTag) {
			this.ticketTag = ticketTag;
		}
	}
	
	int status;
	private int id;
	private int shopId;
	private String title;
	private String location;
	private String time;
	private String csPhone;
	private String weekday;
	private String year;
	private String month;
	private String day;
	private String picUrl;
	private String timeSpan;
	private ArrayList<TicketItem> ticketItemList;
	private ArrayList<Coupons.CouponItem> couponItemList;
	private ArrayList<String> ticketTipsItemList;
	
	/**
	 * The -1 ids and empty strings are what callers see for any key the reply omits, since
	 * fromString leaves a field untouched when its key is missing. The three lists start empty so
	 * dump and toString can iterate them without a null check.
	 */
	public bookTicketDetails() {
		id = -1;
		shopId = -1;
		title = new String("");
		location = new String("");
		time = new String("");
		csPhone = new String("");
		weekday = new String("");
		year = new String("");
		month = new String("");
		day = new String("");
		picUrl = new String("");
		timeSpan = new String("");
		
		ticketItemList = new ArrayList<TicketItem>();
		couponItemList = new ArrayList<Coupons.CouponItem>();
		ticketTipsItemList = new ArrayList<String>();
	}
	
	/**
	 * Returns -1 only for null or empty input, text that is not a JSON object, a missing or
	 * non-integer "status", or a negative status. Everything after the status check is caught per
	 * key or per list, so the result is 0 even when "ticket_list", "ticket_tips" or "coupons" is
	 * absent. Status is written before its sign is checked, so a rejected reply still changes it.
	 */
	@SuppressLint("NewApi") public int fromString(String jsonData) {
		int result = -1;	
		
		if (jsonData == null){
			Log.e(TAG, "NULL string!");
		} else if(jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				try {
					status = jsonObject.getInt("status");
				} catch (JSONException e) {
					result = -1;
					e.printStackTrace();
					return result;
				}
				
				if (status < 0) {
					Log.e(TAG, "Status error!!!");
					result = -1;
					return result;
				}
				
				// Each header key has its own try, so one missing or mistyped key such as
				// "shop_id" keeps its default of -1 while the rest are still read.
				try {
					setId(jsonObject.getInt("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setShopId(jsonObject.getInt("shop_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setTitle(jsonObject.getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
				try {
					setLocation(jsonObject.getString("location"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setTime(jsonObject.getString("time"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setCsPhone(jsonObject.getString("cs_phone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setWeekday(jsonObject.getString("weekday"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setYear(jsonObject.getString("year"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setMonth(jsonObject.getString("month"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setDay(jsonObject.getString("day"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setPicUrl(jsonObject.getString("pic_url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					setTimeSpan(jsonObject.getString("time_span"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A missing "ticket_list" keeps the previous list. Within the list each ticket key
				// is read separately, so an entry like {"id":3,"price":80} becomes a ticket with
				// id 3 and price 80, description "", and 0 for original price, saved money,
				// remainder and tag.
				try {
					
					JSONArray tiJsonArray = jsonObject.getJSONArray("ticket_list");
					ArrayList<TicketItem> tiList = new ArrayList<TicketItem>();
					
					int i = 0;
					
					for (i = 0; i < tiJsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) tiJsonArray.opt(i);
						TicketItem ticketItem = new TicketItem();
						
						try{
							ticketItem.setId(jsonObject2.getInt("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try{
							ticketItem.setPrice(jsonObject2.getInt("price"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try{
							ticketItem.setDescription(jsonObject2.getString("desc"));
						} catch (JSONException e) {
							ticketItem.setDescription("");
							e.printStackTrace();
						}
						
						try{
							ticketItem.setOriginalPrice(jsonObject2.getInt("original_price"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try{
							ticketItem.setSavedMoney(jsonObject2.getInt("save_money"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try{
							ticketItem.setRemained(jsonObject2.getInt("remainder"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try{
							ticketItem.setTicketTag(jsonObject2.getInt("ticket_tag"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
																
						tiList.add(ticketItem);
					}
					
					setTicketItemList(tiList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Load ticket tips
				try {
					
					// Tips are gathered into a local list and stored only if every element reads,
					// so one element that getString rejects discards all tips and leaves the
					// earlier list.
					JSONArray ticketTipsJsonArray = jsonObject.getJSONArray("ticket_tips");
					ArrayList<String> ticketTipsList = new ArrayList<String>();
					
					int i = 0;
					
					for (i = 0; i < ticketTipsJsonArray.length(); i++) {
						ticketTipsList.add(ticketTipsJsonArray.getString(i));
					}
					
					setTicketTipsItemList(ticketTipsList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// End ticket tips loading
				
				// 多张优惠券信息
				try {
					
					// "denomination" is stored as the coupon price and "due" as its deadline. A
					// missing "coupons" array leaves the previous coupon list untouched.
					JSONArray tiCouponArray = jsonObject.getJSONArray("coupons");
					ArrayList<Coupons.CouponItem> tiCouponList = new ArrayList<Coupons.CouponItem>();
					
					int i = 0;
					
					for (i = 0; i < tiCouponArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) tiCouponArray.opt(i);
						Coupons.CouponItem couponItem = new Coupons.CouponItem();
						
						// a coupon missing a field is dropped, the others are kept
						try {
							couponItem.setId(jsonObject2.getInt("id"));
							couponItem.setPrice(jsonObject2.getInt("denomination"));
							couponItem.setDeadline(jsonObject2.getString("due"));
							tiCouponList.add(couponItem);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					setCouponItemList(tiCouponList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				return result;
			}
			
			// Reached once the reply parsed as an object with a non-negative status, however many
			// optional keys were missing.
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Does not read or change the receiver. Callers get either a newly filled object or null,
	 * never an object altered by a rejected reply.
	 */
	public bookTicketDetails parse(String jsonData) {
		bookTicketDetails s = new bookTicketDetails();
		
		int result = s.fromString(jsonData);
		
		if(result < 0) 
			s = null;
		
		return s;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCsPhone() {
		return csPhone;
	}

	public void setCsPhone(String csPhone) {
		this.csPhone = csPhone;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getPicUrl() {
		return picUrl;
	}
	
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
	public String getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}

	public ArrayList<TicketItem> getTicketItemList() {
		return ticketItemList;
	}
	
	public void setTicketTipsItemList(ArrayList<String> ticketTipsItemList) {
		this.ticketTipsItemList = ticketTipsItemList;
	}
	
	public ArrayList<String> getTicketTipsItemList() {
		return ticketTipsItemList;
	}
	
	public void setTicketItemList(ArrayList<TicketItem> ticketItemList) {
		this.ticketItemList = ticketItemList;
	}
	
	// 获取优惠券信息
	public ArrayList<Coupons.CouponItem> getCouponItemList() {
		return couponItemList;
	}

	public void setCouponItemList(ArrayList<Coupons.CouponItem> couponItemList) {
		this.couponItemList = couponItemList;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Logs at verbose level the status, id, title, location, time, phone, each ticket's core
	 * values and the tips. Coupons, shop id, date parts, picture link, time span and ticket tags
	 * are not written.
	 */
	public void dump() {
		Log.v(TAG, "Status: " + status);
		Log.v(TAG, "ID: " + id);
		Log.v(TAG, "Title: " + title);
		Log.v(TAG, "Location: " + location);
		Log.v(TAG, "Time: " + time.toString());
		Log.v(TAG, "Phone: " + csPhone);
		Log.v(TAG, "Total items: " + ticketItemList.size());
		
		for(TicketItem ticketItem :ticketItemList) {
			Log.v(TAG, "ID: " + ticketItem.getId());
			Log.v(TAG, "Price: " + ticketItem.getPrice());
			Log.v(TAG, "Desc: " + ticketItem.getDescription());
			Log.v(TAG, "Original Price: " + ticketItem.getOriginalPrice());
			Log.v(TAG, "Save Moeny: " + ticketItem.getSavedMoney());
			Log.v(TAG, "Remained: " + ticketItem.getRemained());
		}
		
		for(String ticketTipsString :ticketTipsItemList) {
			Log.v(TAG, ticketTipsString);			
		}
	}
	
	/**
	 * Builds the same content as dump as one newline-separated string, growing it by repeated
	 * concatenation, so its cost rises with the number of tickets and tips.
	 */
	@Override
	public String toString() {
		String output = new String("");
		
		output += "Status: " + status + "\n";
		output += "ID: " + id + "\n";
		output += "Title: " + title + "\n";
		output += "Location: " + location + "\n";
		output += "Time: " + time.toString() + "\n";
		output += "Phone: " + csPhone + "\n";
		output += "Total items: " + ticketItemList.size() + "\n";
		
		for(TicketItem ticketItem :ticketItemList) {
			output += "ID: " + ticketItem.getId() + "\n";
			output += "Price: " + ticketItem.getPrice() + "\n";
			output += "Desc: " + ticketItem.getDescription() + "\n";
			output += "Original Price: " + ticketItem.getOriginalPrice() + "\n";
			output += "Save Moeny: " + ticketItem.getSavedMoney() + "\n";	
			output += "Remained: " + ticketItem.getRemained() + "\n";
		}
		
		for(String ticketTipsString :ticketTipsItemList) {
			output += ticketTipsString + "\n";			
		}
		
		return output;
	}
}
