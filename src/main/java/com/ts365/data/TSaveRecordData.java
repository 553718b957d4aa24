package com.ts365.data;

/**
 * One row of favoriteTable; url is the cover.
 */
public class TSaveRecordData {
	public String bookId = "";
	public String bookname = "";
	public String url = "";
	public String status = "";

}
