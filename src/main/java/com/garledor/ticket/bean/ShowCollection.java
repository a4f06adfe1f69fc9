/*
 * Holds a list of show entries parsed from JSON that carries an "item_list" array beside a
 * "status" and a "message". There are two parse paths: parse() reads the text stored by
 * setJsonData and writes status, message and items into this object, while parse(String) returns a
 * fresh list and leaves the fields alone. The add and replace overloads build on parse(String) and
 * the shared showItemList, so every add appends and every replace clears first. dump and toString
 * render the same subset of item fields.
 */
package com.garledor.ticket.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCollection {

	/**
	 * Log tag used by every Log call in this class.
	 */
	private final String TAG = "TTPW-ShowCollection";
	
	/**
	 * Input for parse(); it must be set with setJsonData before parse() is called, or parse() only
	 * logs.
	 */
	private String jsonData;
	/**
	 * Filled only by parse() or setStatus; parse(String), add and replace never change it.
	 */
	private int status = 0;
	private String message = "";
	/**
	 * Accumulates items: parse() and every add append, and only replace or setShowItemList discard
	 * earlier entries.
	 */
	private ArrayList<ShowItem> showItemList = new ArrayList<ShowItem>();
	
	/**
	 * One entry of "item_list". The JSON keys lowest_price, shop_id and pic_url feed the
	 * LowestPrice, ShopID and PicURL accessors, and time, year, month, day and time_span stay null
	 * until set.
	 */
	public static class ShowItem {
		private int id = 0;
		private String title = "";
		private String location = "";
		private String time;
		private String year;
		private String month;
		private String day;
		private String time_span;
		private int price = 0;
		private int lowest_price = 0;
		private int shop_id = 0;
		private String picURL = "";
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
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
		public int getPrice() {
			return price;
		}
		public void setPrice(int price) {
			this.price = price;
		}
		public int getLowestPrice() {
			return lowest_price;
		}
		public void setLowestPrice(int lowestPrice) {
			this.lowest_price = lowestPrice;
		}
		public int getShopID() {
			return shop_id;
		}
		public void setShopID(int shopID) {
			this.shop_id = shopID;
		}
		public String getPicURL() {
			return picURL;
		}
		public void setPicURL(String picURL) {
			this.picURL = picURL;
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
		public String getTimeSpan() {
			return time_span;
		}
		public void setTimeSpan(String time_span) {
			this.time_span = time_span;
		}
	}
	
	public ShowCollection() {
		
	}
	
	@SuppressLint("NewApi")
	public void parse() {
		if (jsonData == null) {
			Log.e(TAG, "NULL string!");
			return;
		}
		if (jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
			return;
		}
		
		JSONObject jObj;
		try {
			jObj = new JSONObject(jsonData);
			status = jObj.getInt("status");
			// Own try so a missing "message" keeps the previous message while the items are still
			// read.
			try {
				message = jObj.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray jsonArray = jObj.getJSONArray("item_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Per-item try: an item with any missing or mistyped key is skipped and the rest
				// are still added, since an item is added only after all twelve keys have been
				// read.
				try {
		            JSONObject j = (JSONObject) jsonArray.opt(i);
		            ShowItem showItem = new ShowItem();
		            showItem.setId(j.getInt("id"));
		            showItem.setTitle(j.getString("title"));
		            showItem.setLocation(j.getString("location"));
		            showItem.setTime(j.getString("time"));
		            showItem.setPrice(j.getInt("price"));
		            showItem.setLowestPrice(j.getInt("lowest_price"));
		            showItem.setShopID(j.getInt("shop_id"));
		            showItem.setPicURL(j.getString("pic_url"));
		            showItem.setYear(j.getString("year"));
		            showItem.setMonth(j.getString("month"));
		            showItem.setDay(j.getString("day"));
		            showItem.setTimeSpan(j.getString("time_span"));
		            showItemList.add(showItem);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public ArrayList<ShowItem> parse(String jsonData) {
		ArrayList<ShowItem> siList = null;

		if (jsonData == null) {
			Log.e(TAG, "NULL string!");
			return siList;
		}
		if (jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
			return siList;
		}
		
		JSONObject jObj;
		try {
			JSONArray jsonArray;
			jObj = new JSONObject(jsonData);
			jsonArray = jObj.getJSONArray("item_list");
			int status = jObj.getInt("status");
			// "message" is required here, but its value is not used
			jObj.getString("message");
			if (status < 0) {
				Log.e(TAG, "Status error in JSON data!");
				return siList;
			}
			siList = new ArrayList<ShowItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
	            JSONObject j = (JSONObject) jsonArray.opt(i);
	            ShowItem sItem = new ShowItem();
	            sItem.setId(j.getInt("id"));
	            sItem.setTitle(j.getString("title"));
	            sItem.setLocation(j.getString("location"));
	            sItem.setTime(j.getString("time"));
	            sItem.setPrice(j.getInt("price"));
	            sItem.setLowestPrice(j.getInt("lowest_price"));
	            sItem.setShopID(j.getInt("shop_id"));
	            sItem.setPicURL(j.getString("pic_url"));
	            sItem.setYear(j.getString("year"));
	            sItem.setMonth(j.getString("month"));
	            sItem.setDay(j.getString("day"));
	            sItem.setTimeSpan(j.getString("time_span"));
	            siList.add(sItem);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
			siList = null;
		}
		return siList;
	}
	
	/**
	 * The item, list and collection overloads always return 0; only add(String) can report -1.
	 */
	public int add(ShowItem sItem) {
		showItemList.add(sItem);
		return 0;
	}
	
	public int add(ArrayList<ShowItem> siList) {
		showItemList.addAll(siList);
		return 0;
	}
	
	public int add(ShowCollection sCollection) {
		// Copies references, so both collections then share the same ShowItem objects.
		showItemList.addAll(sCollection.getShowItemList());
		return 0;
	}
	
	/**
	 * Returns -1 and leaves the list unchanged when parse(String) returns null; otherwise appends
	 * every parsed item and returns 0.
	 */
	public int add(String jsonData) {
		ArrayList<ShowItem> siList = parse(jsonData);
		if (siList == null) {
			return -1;
		}
		return add(siList);
	}
	
	/**
	 * Clearing happens first, so passing the list from getShowItemList here, or this collection
	 * itself to replace(ShowCollection), leaves the list empty.
	 */
	public int replace(ArrayList<ShowItem> siList) {
		showItemList.clear();
		return add(siList);
	}
	
	public int replace(ShowCollection sCollection) {
		showItemList.clear();
		return add(sCollection);
	}
	
	/**
	 * The list is cleared even when parsing fails, so a -1 result means the collection is now
	 * empty.
	 */
	public int replace(String jsonData) {
		showItemList.clear();
		return add(jsonData);
	}


	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getmessage() {
		return message;
	}

	public void setmessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this collection.
	 */
	public ArrayList<ShowItem> getShowItemList() {
		return showItemList;
	}

	public void setShowItemList(ArrayList<ShowItem> showItemList) {
		this.showItemList = showItemList;
	}
	
	/**
	 * Logs id, title, location, time, price and picture per item; lowest price, shop id and the
	 * date fields are left out, as they are in toString.
	 */
	public void dump() {
		Log.v(TAG, "Status: " + status);
		Log.v(TAG, "message: " + message);
		Log.v(TAG, "Total items: " + showItemList.size());
		for (ShowItem showItem : showItemList) {
			Log.v(TAG, "ID: " + showItem.getId());
			Log.v(TAG, "Title: " + showItem.getTitle());
			Log.v(TAG, "Location: " + showItem.getLocation());
			Log.v(TAG, "Time: " + showItem.getTime());
			Log.v(TAG, "Price: " + showItem.getPrice());
			Log.v(TAG, "Picture: " + showItem.getPicURL());
		}
	}
	
	public String toString() {
		String output = new String("");
		output += "Status: " + status + "\n";
		output += "Message: " + message + "\n";
		output += "Total items: " + showItemList.size() + "\n";
		for (ShowItem showItem : showItemList) {
			output += "ID: " + showItem.getId() + "\n";
			output += "Title: " + showItem.getTitle() + "\n";
			output += "Location: " + showItem.getLocation() + "\n";
			output += "Time: " + showItem.getTime() + "\n";
			output += "Price: " + showItem.getPrice() + "\n";
			output += "Picture: " + showItem.getPicURL() + "\n";
		}
		return output;
	}
}
