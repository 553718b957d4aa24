package com.ts365.data;

/**
 * One row of playRecordTable; url is the cover and playtime the position in seconds, as text.
 */
public class TPlayRecordData {
	public int id = 0;
	public String bookId = "";
	public String bookname = "";
	public String author = "";
	public String fileId = "";
	public String filename = "";
	public String playtime = "";
	public String alltime = "";
	public String volumenum = "";
	public String url = "";

}
