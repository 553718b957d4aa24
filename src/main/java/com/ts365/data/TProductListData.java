package com.ts365.data;

/**
 * One page of albums; addList appends a later page and takes over its page numbers. A book's
 * count is its episode count as text.
 */
public class TProductListData {
	public class Book
	{
		public String id = "";
		public String cover = "";
		public String title = "";
		public String author = "";
		public String announcer = "";
		public String state = "";
		public String count = "";
		public String demand = "";
		public String update = "";
	}
	public int count = 0;
	public int nP = 0;
	public int sP = 0;
	public int cId = 0;
	public Book[] books = new Book[0];

	public void init(int count)
	{
		books = new Book[count];
		for (int i = 0; i < count; i++)
			books[i] = new Book();
	}

	public void addList(TProductListData other)
	{
		Book[] all = new Book[books.length + other.books.length];
		System.arraycopy(books, 0, all, 0, books.length);
		System.arraycopy(other.books, 0, all, books.length, other.books.length);
		books = all;
		count += other.count;
		nP = other.nP;
		sP = other.sP;
	}

}
