/*
 * Chart list data: init(count) replaces ranks with count new Rank entries, each field an empty
 * string, so no entry is null.
 */
package com.ts365.data;

public class TRankData {
	public class Rank
	{
		public String id = "";
		public String title = "";
		public String cover = "";
		public String program1 = "";
		public String program2 = "";
		public String program3 = "";
	}
	public int count = 0;
	public Rank[] ranks = new Rank[0];

	public void init(int count)
	{
		ranks = new Rank[count];
		for (int i = 0; i < count; i++)
			ranks[i] = new Rank();
	}

}
