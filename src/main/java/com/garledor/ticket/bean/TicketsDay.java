package com.garledor.ticket.bean;

/**
 * A day tab of the show list: id 0-3 and its title.
 */
public class TicketsDay {
	/**
	 * MainActivity passes id + 1 as the fragment's day, so ids start at 0.
	 */
	private int id;
	private String title;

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
}
