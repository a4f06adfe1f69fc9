/*
 * Holds the details of one show, filled from a JSON object by fromString: scalar fields, a
 * "ticket_list" of TicketItem entries and an "explanations" list of strings. fromString writes
 * each value straight into this object with its own catch, so one missing key skips only that
 * value, and parse(String) runs the same steps on a fresh instance, turning a -1 result into null.
 * anticipation, csPhone and the ticket-tips list are never read from JSON and change only through
 * their setters. dump and toString print a subset of this state.
 */
package com.garledor.ticket.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetails {
	/**
	 * Log tag used by every Log call in this class.
	 */
	private final String TAG = "TTPW-ShowDetails";
	/**
	 * Package-private and 0 until fromString or setStatus writes it; fromString stores it before
	 * the sign check, so a rejected parse still leaves the negative value here.
	 */
	int status;
	/**
	 * -1 stays when no parse has supplied the key, which is how a fresh instance from
	 * parse(String) shows a missing id or shop_id.
	 */
	private int id = -1;
	private int shopId = -1;
	/**
	 * String fields start empty rather than null, so dump and toString can call time.toString() on
	 * a fresh object.
	 */
	private String title = new String("");
	private String location = new String("");
	private String address = new String("");
	private String time = new String("");
	private String picURL = new String("");
	private String information = new String("");
	private String anticipation = new String("");
	private String csPhone = new String("");
	private String disCount = new String("");
	private String originalPriceSpan = new String("");
	private String priceSpan = new String("");
	private String shareLink = new String("");
	private String weekday = new String("");
	private String year = new String("");
	private String month = new String("");
	private String day = new String("");
	private String timeSpan = new String("");
	/**
	 * Replaced as a whole by fromString only when every ticket entry parses; otherwise the
	 * previous list stays.
	 */
	private ArrayList<TicketItem> ticketItemList = new ArrayList<ShowDetails.TicketItem>();
	private ArrayList<String> explanationsItemList = new ArrayList<String>();
	/**
	 * Never filled by fromString; only setTicketTipsItemList changes it, and dump and toString
	 * print its entries after the explanations.
	 */
	private ArrayList<String> ticketTipsItemList = new ArrayList<String>();


	
	/**
	 * One entry of "ticket_list". The JSON keys desc, save_money and remainder feed description,
	 * savedMoney and remained; the int fields default to 0 and description to null until set.
	 */
	public static class TicketItem {
		private int id;
		private int price;
		private String description;
		private int originalPrice;
		private int savedMoney;
		private int remained;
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
		
	}

	
	public ShowDetails() {

	}
	


	/**
	 * Returns -1 only for null or empty input, text that is not JSON, a missing or non-integer
	 * "status", or a negative status. Every other JSON failure is logged and 0 is still returned,
	 * so a 0 result does not mean every field was filled. Fields are written straight into this
	 * object, so a partial parse leaves values from any earlier parse in place.
	 */
	@SuppressLint("NewApi")
	public int fromString(String jsonData)
	{
		if (jsonData == null) {
			Log.e(TAG, "NULL string!");
			return -1;
		}
		if (jsonData.isEmpty()) {
			Log.e(TAG, "Empty string!");
			return -1;
		}
		
		JSONObject jObj = null;
		try {
			// The constructor throws for text that is not a JSON object, which reaches the outer
			// catch with jObj still null and so gives -1.
			jObj = new JSONObject(jsonData);
			try {
				status = jObj.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
			// A status of 0 or more passes; a negative one stops before any other key is read, so
			// id, title and the lists keep whatever they held.
			if (status  < 0) {
				Log.e(TAG, "Status error!!!");
				return -1;
			}
			
			// Each remaining key has its own try, so a missing or mistyped key logs a stack trace
			// and skips only that setter while later keys are still read.
			try {
				setId(jObj.getInt("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setShopId(jObj.getInt("shop_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setTitle(jObj.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setLocation(jObj.getString("location"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				setAddress(jObj.getString("address"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setTime(jObj.getString("time"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setPicURL(jObj.getString("pic_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setInformation(jObj.getString("information"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setDisCount(jObj.getString("discount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setOriginalPriceSpan(jObj.getString("original_price_span"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setPriceSpan(jObj.getString("price_span"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setShareLink(jObj.getString("share_link"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setWeekday(jObj.getString("weekday"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setYear(jObj.getString("year"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setMonth(jObj.getString("month"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setDay(jObj.getString("day"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setTimeSpan(jObj.getString("time_span"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The new list is built apart and stored only after the loop, so one ticket with a
				// missing key throws before setTicketItemList and discards every ticket from this
				// parse. An empty "ticket_list" replaces the old list with an empty one.
				JSONArray tiJsonArray = jObj.getJSONArray("ticket_list");
				ArrayList<TicketItem> tiList = new ArrayList<ShowDetails.TicketItem>();
				for (int ticketIndex = 0; ticketIndex < tiJsonArray.length(); ticketIndex++)
				{
					JSONObject j = (JSONObject) tiJsonArray.opt(ticketIndex);
					TicketItem ticketItem = new TicketItem();
					ticketItem.setId(j.getInt("id"));
					ticketItem.setPrice(j.getInt("price"));
					ticketItem.setDescription(j.getString("desc"));
					ticketItem.setOriginalPrice(j.getInt("original_price"));
					ticketItem.setSavedMoney(j.getInt("save_money"));
					ticketItem.setRemained(j.getInt("remainder"));
					tiList.add(ticketItem);
				}
				setTicketItemList(tiList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			{
				JSONArray exJsonArray = jObj.getJSONArray("explanations");
				ArrayList<String> exList = new ArrayList<String>();
				for (int explanationIndex = 0; explanationIndex < exJsonArray.length(); explanationIndex++)
				{
					exList.add(exJsonArray.getString(explanationIndex));
				}
				setExplanationsItemList(exList);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// text that is not JSON fills nothing
			if (jObj == null) {
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * Instance method that leaves this object untouched. The new instance keeps its defaults (-1
	 * ids, empty strings, empty lists) for any key the JSON lacks, and null is returned only when
	 * fromString returns -1.
	 */
	public ShowDetails parse(String jsonData) {
		ShowDetails s = new ShowDetails();
		return (s.fromString(jsonData) < 0) ? null : s;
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


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}


	public String getPicURL() {
		return picURL;
	}


	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}


	public String getInformation() {
		return information;
	}


	public void setInformation(String information) {
		this.information = information;
	}


	public String getAnticipation() {
		return anticipation;
	}


	public void setAnticipation(String anticipation) {
		this.anticipation = anticipation;
	}


	public String getCsPhone() {
		return csPhone;
	}


	public void setCsPhone(String csPhone) {
		this.csPhone = csPhone;
	}


	public String getDisCount() {
		return disCount;
	}


	public void setDisCount(String disCount) {
		this.disCount = disCount;
	}


	public String getOriginalPriceSpan() {
		return originalPriceSpan;
	}


	public void setOriginalPriceSpan(String originalPriceSpan) {
		this.originalPriceSpan = originalPriceSpan;
	}


	public String getPriceSpan() {
		return priceSpan;
	}


	public void setPriceSpan(String priceSpan) {
		this.priceSpan = priceSpan;
	}


	public String getShareLink() {
		return shareLink;
	}


	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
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


	public String getTimeSpan() {
		return timeSpan;
	}


	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}


	/**
	 * The list getters return the stored lists themselves, so edits by the caller change this
	 * object.
	 */
	public ArrayList<TicketItem> getTicketItemList() {
		return ticketItemList;
	}


	public void setExplanationsItemList(ArrayList<String> explanationsItemList) {
		this.explanationsItemList = explanationsItemList;
	}


	public ArrayList<String> getExplanationsItemList() {
		return explanationsItemList;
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


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Logs status, id, title, location, address, time, picture, information, anticipation, csPhone
	 * and each ticket; shop id, discount, price spans, share link and the date fields are not
	 * printed. Explanations and ticket tips go out as bare lines with no label.
	 */
	public void dump() {
		Log.v(TAG, "Status: " + status);
		Log.v(TAG, "ID: " + id);
		Log.v(TAG, "Title: " + title);
		Log.v(TAG, "Location: " + location);
		Log.v(TAG, "Address: " + address);
		Log.v(TAG, "Time: " + time.toString());
		Log.v(TAG, "PicURL: " + picURL);
		Log.v(TAG, "Information: " + information);
		Log.v(TAG, "Anticipation: " + anticipation);
		Log.v(TAG, "Phone: " + csPhone);
		Log.v(TAG, "Total items: " + ticketItemList.size());
		for (TicketItem ticketItem : ticketItemList) {
			Log.v(TAG, "ID: " + ticketItem.getId());
			Log.v(TAG, "Price: " + ticketItem.getPrice());
			Log.v(TAG, "Desc: " + ticketItem.getDescription());
			Log.v(TAG, "Original Price: " + ticketItem.getOriginalPrice());
			Log.v(TAG, "Save Moeny: " + ticketItem.getSavedMoney());
			Log.v(TAG, "Remained: " + ticketItem.getRemained());
		}
		for (String explanationString : explanationsItemList) {
			Log.v(TAG, explanationString);
		}
		for (String ticketTipsString : ticketTipsItemList) {
			Log.v(TAG, ticketTipsString);
		}
	}
	
	/**
	 * Builds the same text as dump, one "\n"-terminated line per value, by repeated string
	 * concatenation.
	 */
	public String toString() {
		String output = new String("");
		output += "Status: " + status + "\n";
		output += "ID: " + id + "\n";
		output += "Title: " + title + "\n";
		output += "Location: " + location + "\n";
		output += "Address: " + address + "\n";
		output += "Time: " + time.toString() + "\n";
		output += "PicURL: " + picURL + "\n";
		output += "Information: " + information + "\n";
		output += "Anticipation: " + anticipation + "\n";
		output += "Phone: " + csPhone + "\n";
		output += "Total items: " + ticketItemList.size() + "\n";
		for (TicketItem ticketItem : ticketItemList) {
			output += "ID: " + ticketItem.getId() + "\n";
			output += "Price: " + ticketItem.getPrice() + "\n";
			output += "Desc: " + ticketItem.getDescription() + "\n";
			output += "Original Price: " + ticketItem.getOriginalPrice() + "\n";
			output += "Save Moeny: " + ticketItem.getSavedMoney() + "\n";
			output += "Remained: " + ticketItem.getRemained() + "\n";
		}
		for (String explanationString : explanationsItemList) {
			output += explanationString + "\n";
		}
		for (String ticketTipsString : ticketTipsItemList) {
			output += ticketTipsString + "\n";
		}
		return output;
	}
	
}
