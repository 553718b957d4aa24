/*
 * Holds a count and class entries; init replaces the entries with count empty ones but leaves the
 * count field unchanged.
 */
package com.ts365.data;

public class TMainClassData {
	public class Type
	{
		public String id = "";
		public String className = "";
		public String cover = "";
	}
	public int count = 0;
	public Type[] types = new Type[0];

	public void init(int count)
	{
		types = new Type[count];
		for (int i = 0; i < count; i++)
			types[i] = new Type();
	}

}
