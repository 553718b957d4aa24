package com.ts365.data;

/**
 * One page of search results; nowPage or sumPage 0 means nothing was found. addList appends a
 * later page and takes over its page numbers.
 */
public class TSearchResultData {
	public class BookInfo
	{
		public String id = "";
		public String cover = "";
		public String title = "";
		public String author = "";
		public String announcer = "";
		public String state = "";
		public String brief = "";
	}
	public int count = 0;
	public int nowPage = 0;
	public int sumPage = 0;
	public int sumCount = 0;
	public boolean isResult = false;
	public BookInfo[] bookInfos = new BookInfo[0];

	public void init(int count)
	{
		bookInfos = new BookInfo[count];
		for (int i = 0; i < count; i++)
			bookInfos[i] = new BookInfo();
	}

	public void addList(TSearchResultData other)
	{
		BookInfo[] all = new BookInfo[bookInfos.length + other.bookInfos.length];
		System.arraycopy(bookInfos, 0, all, 0, bookInfos.length);
		System.arraycopy(other.bookInfos, 0, all, bookInfos.length, other.bookInfos.length);
		bookInfos = all;
		count += other.count;
		nowPage = other.nowPage;
		sumPage = other.sumPage;
	}

}
