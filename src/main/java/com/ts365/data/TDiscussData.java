/*
 * Holds parsed comments: init fills discusses with empty entries for the parser, and addList joins
 * later pages onto them.
 */
package com.ts365.data;

/**
 * One page of comments; addList appends a later page and takes over its page numbers.
 */
public class TDiscussData {
	/**
	 * Inner, not static, so each entry is made through the outer instance.
	 */
	public class Discuss
	{
		public String nickName = "";
		public String content = "";
		public String time = "";
		public String from = "";
	}
	public int count = 0;
	public int nP = 0;
	public int sP = 0;
	public Discuss[] discusses = new Discuss[0];

	public void init(int count)
	{
		discusses = new Discuss[count];
		for (int i = 0; i < count; i++)
			discusses[i] = new Discuss();
	}

	/**
	 * For example, 20 comments plus a page of 5 gives 25, and nP and sP become the later page's
	 * values.
	 */
	public void addList(TDiscussData other)
	{
		Discuss[] all = new Discuss[discusses.length + other.discusses.length];
		System.arraycopy(discusses, 0, all, 0, discusses.length);
		System.arraycopy(other.discusses, 0, all, discusses.length, other.discusses.length);
		discusses = all;
		count += other.count;
		nP = other.nP;
		sP = other.sP;
	}

}
