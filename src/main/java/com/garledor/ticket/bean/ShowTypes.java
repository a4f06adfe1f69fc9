/*
 * Parses a JSON reply holding a status code, an optional message and a list of id/title entries
 * into ShowTypes and TypeItem objects. fromString fills the fields of the object it is called on
 * and returns 0 on success or -1 on failure. parse wraps it by building a fresh instance and
 * returning null on failure. dump and toString render the stored status, message and items for
 * logging.
 */
package com.garledor.ticket.bean;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowTypes {
	private final String TAG = "TTPW-ShowTypes";
	
	public static class TypeItem{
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
		
		private int id;
		private String title;
		
	}
	
	private int status;
	private ArrayList<TypeItem> typeItemList;
	private String message;
	
	public ShowTypes() {
		typeItemList = new ArrayList<TypeItem>();
		status = 0;
		message = new String("");
	}
	
	/**
	 * Returns -1 in these cases: null or empty input, text that is not a JSON object, a missing or
	 * non-integer "status", a negative status, a missing "type_list", or any entry lacking "id" or
	 * "title". A missing "message" is only logged. Status is assigned before its sign is checked,
	 * so a rejected reply with status -2 still leaves status at -2 on this object.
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
				
				JSONArray tiJsonArray = jsonObject.getJSONArray("type_list");
				
				try {
					setMessage(jsonObject.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					
					// Items are collected in a local list and stored only after every entry
					// parses, so a failure midway leaves the previous list in place.
					ArrayList<TypeItem> tiList = new ArrayList<TypeItem>();
					
					int i = 0;
					
					for (i = 0; i < tiJsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) tiJsonArray.opt(i);
						TypeItem typeItem = new TypeItem();
						
						typeItem.setId(jsonObject2.getInt("id"));
						typeItem.setTitle(jsonObject2.getString("title"));				
						tiList.add(typeItem);
					}
					
					setTypeItemList(tiList);
				} catch (JSONException e) {
					e.printStackTrace();
					return result;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return result;
			}
			
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Ignores the receiver's own fields. For "{\"status\":0,\"type_list\":[]}" it returns a new
	 * object with an empty list; for "" it returns null.
	 */
	public ShowTypes parse(String jsonData) {
		ShowTypes s = new ShowTypes();
		
		int result = s.fromString(jsonData);
		
		if(result < 0) 
			s = null;
		
		return s;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public ArrayList<TypeItem> getTypeItemList() {
		return typeItemList;
	}
	
	public void setTypeItemList(ArrayList<TypeItem> typeItemList) {
		this.typeItemList = typeItemList;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void dump() {
		Log.v(TAG, "Status: " + status);
		Log.v(TAG, "Message: " + message);
		Log.v(TAG, "Total items: " + typeItemList.size());
		
		for(TypeItem typeItem :typeItemList) {
			Log.v(TAG, "ID: " + typeItem.getId());
			Log.v(TAG, "Title: " + typeItem.getTitle());			
		}
	}
	
	@Override
	public String toString() {
		String output = new String("");
		
		output += "Status: " + status + "\n";
		output += "Message: " + message  + "\n";
		output += "Total items: " + typeItemList.size()  + "\n";
		
		for(TypeItem typeItem :typeItemList) {
			output += "ID: " + typeItem.getId() + "\n";
			output += "Title: " + typeItem.getTitle() + "\n";
		}
		
		return output;
	}
}
