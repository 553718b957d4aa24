/*
 * Holds parsed favourites: init sizes books with empty entries for the parser to fill, and addList
 * grows that array page by page.
 */
package com.ts365.data;

/**
 * One page of favourites; addList appends a later page and takes over its page numbers.
 */
public class TCollectListData {
	/**
	 * Inner and not static, so each Book is made through an outer instance, as init does.
	 */
	public class Book
	{
		public String id = "";
		public String cover = "";
		public String title = "";
		public String author = "";
		public String audio = "";
		public String state = "";
		public String num = "";
		public String click = "";
		public String isUpdate = "";
		public String cid = "";
	}
	public int count = 0;
	public int nowPage = 0;
	public int sumPage = 0;
	public Book[] books = new Book[0];

	public void init(int count)
	{
		books = new Book[count];
		for (int i = 0; i < count; i++)
			books[i] = new Book();
	}

	/**
	 * Builds a new array each time; for example, 10 books plus a page of 10 gives 20, and nowPage
	 * and sumPage become the later page's values.
	 */
	public void addList(TCollectListData other)
	{
		Book[] all = new Book[books.length + other.books.length];
		System.arraycopy(books, 0, all, 0, books.length);
		System.arraycopy(other.books, 0, all, books.length, other.books.length);
		books = all;
		count += other.count;
		nowPage = other.nowPage;
		sumPage = other.sumPage;
	}

}
