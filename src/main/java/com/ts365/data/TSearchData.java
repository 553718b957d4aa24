/*
 * Search keywords for class cid; init(count) fills keys with count empty strings.
 */
package com.ts365.data;

public class TSearchData {
	public int count = 0;
	public String cid = "";
	public String[] keys = new String[0];

	public void init(int count)
	{
		keys = new String[count];
		for (int i = 0; i < count; i++)
			keys[i] = "";
	}

}
