/*
 * Describes one entry of the side menu: a title, an optional rotator number, flags for faucet
 * rotator, editable rotator and divider rows, a news value and a menu value. The constructors set
 * all of them, and setters can change each one.
 */
package com.daltefen.freebitcoin1.free.dto;

public class LeftMenu {
	
	private String title;
	/**
	 * Boxed, so it may hold null. The constructors pass it through unchanged.
	 */
	private Integer rotator;
	private boolean faucetRotator;
	//if it is editable
	private boolean faucetRotatorEditable;
	private Integer news;
	/**
	 * Both constructors take a primitive int here, so only setMenu can make it null.
	 */
	private Integer menu;
	
	private boolean divider;
	
	public LeftMenu(String title, Integer rotator, boolean faucetRotator, boolean faucetRotatorEditable, boolean divider, int  menu) {
		// Delegates to the full constructor with news set to 0.
		this(title, rotator, faucetRotator, faucetRotatorEditable, divider, 0, menu);
	}
	/**
	 * The int menu is boxed into the Integer field.
	 */
	public LeftMenu(String title, Integer rotator, boolean faucetRotator, boolean faucetRotatorEditable, boolean divider,Integer news , int menu) {
		super();
		this.title = title;
		this.rotator = rotator;
		this.faucetRotator = faucetRotator;
		this.faucetRotatorEditable = faucetRotatorEditable;
		this.divider = divider;
		this.news = news;
		this.menu = menu;
	}
	public Integer getNews() {
		return news;
	}
	public void setNews(Integer news) {
		this.news = news;
	}
	public Integer getRotator() {
		return rotator;
	}
	public void setRotator(Integer rotator) {
		this.rotator = rotator;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isFaucetRotatorEditable() {
		return faucetRotatorEditable;
	}
	public void setFaucetRotatorEditable(boolean faucetRotatorEditable) {
		this.faucetRotatorEditable = faucetRotatorEditable;
	}
	public boolean isFaucetRotator() {
		return faucetRotator;
	}
	public void setFaucetRotator(boolean faucetRotator) {
		this.faucetRotator = faucetRotator;
	}
	public boolean isDivider() {
		return divider;
	}
	public void setDivider(boolean divider) {
		this.divider = divider;
	}
	public Integer getMenu() {
		return menu;
	}
	public void setMenu(Integer menu) {
		this.menu = menu;
	}
	
	
}
