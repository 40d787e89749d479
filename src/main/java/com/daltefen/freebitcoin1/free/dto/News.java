package com.daltefen.freebitcoin1.free.dto;

/**
 * One news item of the NEWS table. Its message holds the address that AllNews opens.
 */
public class News {
	private String id;
	private String title;
	private String message;
	private String date;
	private boolean read;

	public News(String id, String title, String message, String date, boolean read) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.date = date;
		this.read = read;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public boolean isRead() {
		return read;
	}

	public String getUrl() {
		return message;
	}
}
