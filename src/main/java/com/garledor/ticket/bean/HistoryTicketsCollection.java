/*
 * Parses a JSON reply of orders, with "status", "message" and "order_list", into three lists:
 * every order, orders whose own status is 1, and all other orders. The entry points fill these
 * lists in different ways. parse() reads the text stored by setJsonData and appends to all three
 * lists. parse(String) clears them and skips bad orders. parseOrderList appends only to the two
 * split lists and returns a new list, which add(String) then puts into the full list. Each parse
 * also overwrites the shared status and message fields.
 */
package com.garledor.ticket.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTicketsCollection {
	
	/**
	 * Log tag shared by every log call in this class.
	 */
	private final String TAG= "TTPW-HistoryTicketsCollection";

	/**
	 * Read only by parse() with no arguments, so setJsonData must come first.
	 */
	private String jsonData;
	private int status;
	/**
	 * orderItemList holds every order, orderNotPaidItemList the orders with status 1, and
	 * orderPaidItemList those with any other status, 0 included.
	 */
	private ArrayList<orderItem> orderItemList;
	private ArrayList<orderItem> orderNotPaidItemList;
	private ArrayList<orderItem> orderPaidItemList;
	private String message;
			
	public HistoryTicketsCollection() {
		status = 0;	
		message = "";
		orderItemList = new ArrayList<orderItem>();
		orderNotPaidItemList = new ArrayList<orderItem>(); 
		orderPaidItemList	 = new ArrayList<orderItem>();
	}
	
	/**
	 * Appends without clearing, so calling it twice doubles every list. order_list is read before
	 * status, so a reply without it leaves status and message unchanged. A missing field in any
	 * order ends the loop: earlier orders stay, later ones are lost. Status is never checked here.
	 */
	@SuppressLint("NewApi")
	public void parse() {
		if (null == jsonData) {
			Log.e(TAG, "NULL string!");
		} else if (jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
		} else {

			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("order_list");
				this.status = jsonObject.getInt("status");
				message = jsonObject.getString("message");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
					orderItem orderItem = new orderItem();
					orderItem.setCode(jsonObject2.getString("code"));
					orderItem.setId(jsonObject2.getInt("id"));
					orderItem.setPicURL(jsonObject2.getString("pic_url"));
					orderItem.setTitle(jsonObject2.getString("title"));
					orderItem.setPrice(jsonObject2.getInt("price"));
					orderItem.setCount(jsonObject2.getInt("count"));
					orderItem.setTime(jsonObject2.getString("time_str"));
					orderItem.setDealTime(jsonObject2.getString("deal_time"));
					orderItem.setSite(jsonObject2.getString("site"));
					orderItem.setAddress(jsonObject2.getString("address"));
					orderItem.setCsPhone(jsonObject2.getString("cs_phone"));
					orderItem.setShowId(jsonObject2.getInt("show_id"));
					orderItem.setTicketId(jsonObject2.getInt("ticket_id"));
					orderItem.setStatus(jsonObject2.getInt("status"));
	
					orderItemList.add(orderItem);
					// Example: orders with status 1, 2, 1 put three in the full list, two in the
					// not-paid list and one in the paid list.
					if(1==orderItem.getStatus()){
					  orderNotPaidItemList.add(orderItem);
					}else{
				      orderPaidItemList.add(orderItem);	
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for null or empty text, a negative status, or a JSON error before the list is
	 * made, such as a missing message. An error inside the loop returns the orders read so far.
	 * Those orders were also appended to the split lists but not to orderItemList.
	 */
	@SuppressLint("NewApi")
	public ArrayList<orderItem> parseOrderList(String jsonData) {
		ArrayList<orderItem> siList = null;
		
		if (null == jsonData) {
			Log.e(TAG, "NULL string!");
		} else if (jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
		} else {
			try {
			
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("order_list");
				this.status = jsonObject.getInt("status");
				message = jsonObject.getString("message");
				
				if (status < 0) {
					Log.e(TAG, "Status error in JSON data!");
					return null;
				}
				
				siList= new ArrayList<orderItem>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
					orderItem orderItem = new orderItem();
					orderItem.setCode(jsonObject2.getString("code"));
					orderItem.setId(jsonObject2.getInt("id"));
					orderItem.setPicURL(jsonObject2.getString("pic_url"));
					orderItem.setTitle(jsonObject2.getString("title"));
					orderItem.setPrice(jsonObject2.getInt("price"));
					orderItem.setCount(jsonObject2.getInt("count"));
					orderItem.setTime(jsonObject2.getString("time_str"));
					orderItem.setDealTime(jsonObject2.getString("deal_time"));
					orderItem.setSite(jsonObject2.getString("site"));
					orderItem.setAddress(jsonObject2.getString("address"));
					orderItem.setCsPhone(jsonObject2.getString("cs_phone"));
					orderItem.setShowId(jsonObject2.getInt("show_id"));
					orderItem.setTicketId(jsonObject2.getInt("ticket_id"));
					orderItem.setStatus(jsonObject2.getInt("status"));
					
					siList.add(orderItem);
					if(1==orderItem.getStatus()){
					  orderNotPaidItemList.add(orderItem);
					}else{
				      orderPaidItemList.add(orderItem);	
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return siList;
	}

	/**
	 * Returns true once status is zero or above and order_list is read. The lists are cleared only
	 * after both checks pass, so a negative status or a missing order_list keeps the previous
	 * orders. Status itself is already overwritten by then.
	 */
	@SuppressLint("NewApi") 
	public boolean parse(String jsonData) {	
		boolean res = false;
		if (null == jsonData) {
			Log.e(TAG, "NULL string!");
		} else if (jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				
				this.status = jsonObject.getInt("status");
				
				if (status < 0) {
					Log.e(TAG, "Status error in JSON data!");
					return false;
				}

				try{
				   message = jsonObject.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				JSONArray jsonArray = jsonObject.getJSONArray("order_list");
			
				orderItemList.clear();
				orderNotPaidItemList.clear();
			    orderPaidItemList.clear();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
					orderItem orderItem = new orderItem();
					
					// Each order is tried alone. For example, four orders where one lacks pic_url
					// leave three in the lists.
					try{
					   orderItem.setCode(jsonObject2.getString("code"));
					   orderItem.setId(jsonObject2.getInt("id"));
					   orderItem.setPicURL(jsonObject2.getString("pic_url"));
					   orderItem.setTitle(jsonObject2.getString("title"));
					   orderItem.setPrice(jsonObject2.getInt("price"));
					   orderItem.setCount(jsonObject2.getInt("count"));
					   orderItem.setTime(jsonObject2.getString("time_str"));
					   orderItem.setDealTime(jsonObject2.getString("deal_time"));
					   orderItem.setSite(jsonObject2.getString("site"));
					   orderItem.setAddress(jsonObject2.getString("address"));
					   orderItem.setCsPhone(jsonObject2.getString("cs_phone"));
					   orderItem.setShowId(jsonObject2.getInt("show_id"));
					   orderItem.setTicketId(jsonObject2.getInt("ticket_id"));
					   orderItem.setStatus(jsonObject2.getInt("status"));
					   
					   orderItemList.add(orderItem);
					   if(1==orderItem.getStatus()){
						  orderNotPaidItemList.add(orderItem);
					   }else{
					      orderPaidItemList.add(orderItem);
					   }
				    }catch (JSONException e) { // single data error
						e.printStackTrace();
					}
				}
			} catch (JSONException e) { // jsonArray string error
				e.printStackTrace();
				return false;
			}
			// Set once the reply parsed; a bad order alone is skipped above.
			res = true;
		}
		return res;
	}

	/**
	 * The add and replace methods that take items or collections touch only the full list, leaving
	 * the paid and not-paid lists out of step with it.
	 */
	public int add(orderItem sItem) {
		orderItemList.add(sItem);
		return 0;
	}

	public int add(ArrayList<orderItem> siList) {
		orderItemList.addAll(siList);
		return 0;
	}

	/**
	 * Appends the same item objects as the other collection holds, not copies.
	 */
	public int add(HistoryTicketsCollection sCollection) {
		orderItemList.addAll(sCollection.getOrderItemList());
		return 0;
	}

	/**
	 * Returns -1 when parseOrderList yields null; parseOrderList files the orders as paid or not
	 * paid and this add puts them in the full list.
	 */
	public int add(String jsonData) {
		int res = 0;
		
		ArrayList<orderItem> siList = parseOrderList(jsonData);
		
		if (siList == null) {
			res = -1;
		} else {
			// This call resolves to the ArrayList overload, so the items enter orderItemList once.
			// The split lists were already filled inside parseOrderList.
			this.add(siList);
		}
		
		return res;
	}

	/**
	 * If siList is orderItemList itself, clear empties it before addAll, and the list ends up
	 * empty.
	 */
	public int replace(ArrayList<orderItem> siList) {
		orderItemList.clear();
		orderItemList.addAll(siList);
		return 0;
	}

	/**
	 * Passing this same collection empties the full list, since clear runs before its contents are
	 * read.
	 */
	public int replace(HistoryTicketsCollection sCollection) {
		orderItemList.clear();
		orderItemList.addAll(sCollection.getOrderItemList());
		return 0;
	}

	public int replace(String jsonData) {
		// The lists are emptied before parsing, so a failed parse leaves them empty.
		orderItemList.clear();
		orderNotPaidItemList.clear();
		orderPaidItemList.clear();
		
		// Returns add's result, which is -1 only when parseOrderList gives null. A parse that
		// stopped partway returns 0 with the orders read so far.
		return this.add(jsonData);
	}

	public String getJsonData() {
		return jsonData;
	}

	/**
	 * parse() reads only this field, so set it before that call.
	 */
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Holds the message from the latest parse that read one; it is empty until then.
	 */
	public String getmessage() {
		return message;
	}

	public void setmessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the live list; changes made by the caller change this collection.
	 */
	public ArrayList<orderItem> getOrderItemList() {
		return orderItemList;
	}

	/**
	 * Later parses and adds go into the list passed here; the split lists are not touched.
	 */
	public void setOrderItemList(ArrayList<orderItem> orderItemList) {
		this.orderItemList = orderItemList;
	}
	/**
	 * Live list of orders whose status is exactly 1.
	 */
	public ArrayList<orderItem> getNotPaidOrderItemList() {
		return orderNotPaidItemList;
	}
	
	/**
	 * Live list of orders whose status is anything but 1.
	 */
	public ArrayList<orderItem> getPaidOrderItemList() {
		return orderPaidItemList;
	}

	/**
	 * Logs id, title and site for the full list only.
	 */
	public void dump() {
		Log.v(TAG, "Status: " + status);
		Log.v(TAG, "message: " + message);
		Log.v(TAG, "Total items: " + orderItemList.size());
		for (orderItem orderItem : orderItemList) {
			Log.v(TAG, "ID: " + orderItem.getId());
			Log.v(TAG, "Title: " + orderItem.getTitle());
			Log.v(TAG, "Location: " + orderItem.getSite());
		}
	}

	/**
	 * Single order item bean class
	 * 
	 */
	public static class orderItem {

		/**
		 * picURL, csPhone, show_id and ticket_id take the reply keys pic_url, cs_phone, show_id
		 * and ticket_id. time_str and deal_time take keys of the same names.
		 */
		private String code;
		private int id;
		private String picURL;
		private String title;
		private int price;
		private int count;
		private String time_str;
		private String deal_time;
		private String site;
		private String address;
		private String csPhone;
		private int show_id;
		private int ticket_id;
		private int status;
		
		/**
		 * time_str and deal_time are not set here, so they stay null until a parse fills them.
		 */
		public orderItem() {
			code = "";
			id = 0;
			picURL = "";
			title = "";
			price = 0;
			count = 0;
			site = "";
			address = "";
			csPhone = "";
			show_id = 0;
			ticket_id = 0;
			status=0;
		}

		public String getCode() {
			return code;
		}
		
		public void setCode(String code) {
			this.code = code;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
		public String getPicURL() {
			return picURL;
		}

		public void setPicURL(String picURL) {
			this.picURL = picURL;
		}
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}
		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
		/**
		 * Returns the time_str field filled from the reply.
		 */
		public String getTime() {
			return time_str;
		}

		public void setTime(String time) {
			this.time_str = time;
		}
		public String getDealTime() {
			return deal_time;
		}

		public void setDealTime(String deal_time) {
			this.deal_time = deal_time;
		}
		public String getSite() {
			return site;
		}

		public void setSite(String site) {
			this.site = site;
		}
		
		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
		public String getCsPhone() {
			return csPhone;
		}

		public void setCsPhone(String csPhone) {
			this.csPhone = csPhone;
		}
		
		public int getShowId() {
			return show_id;
		}

		public void setShowId(int show_id) {
			this.show_id = show_id;
		}
		public int getTicketId() {
			return ticket_id;
		}

		public void setTicketId(int ticket_id) {
			this.ticket_id = ticket_id;
		}
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
