package com.ts365.data;

/**
 * Message list. The parser never writes count, so init(count) sets it.
 */
public class TMsgData {
	public class Msg
	{
		public String id = "";
		public String content = "";
	}
	public int count = 0;
	public Msg[] msgs = new Msg[0];

	public void init(int count)
	{
		this.count = count;
		msgs = new Msg[count];
		for (int i = 0; i < count; i++)
			msgs[i] = new Msg();
	}

}
