package com.ts365.data;

/**
 * An album's details. audiocount (AC) and audioCount (AFS) are two different fields.
 */
public class TProductInfoData {
	public String id = "";
	public String title = "";
	public String cover = "";
	public String brief = "";
	public String className = "";
	public String classID = "";
	public String author = "";
	public String announcer = "";
	public String state = "";
	public String totlePrice = "";
	public String isFee = "";
	public String audioCount = "";
	public int audiocount = 0;
	public int clickCount = 0;
	public int playCount = 0;
	public boolean isQX = false;

}
