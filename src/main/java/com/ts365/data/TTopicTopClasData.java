/*
 * Holds parsed topic entries and broadcast entries in two arrays, each with a count kept next to
 * it. Each init method sizes its array and fills every slot with an object whose fields are empty
 * strings, so callers can set fields by index without null checks.
 */
package com.ts365.data;

public class TTopicTopClasData {
	public class TopicInfo
	{
		public String id = "";
		public String topicName = "";
		public String cover = "";
		public String type = "";
		public String httpUrl = "";
		public String brief = "";
		public String productID = "";
	}
	public class BroadCast
	{
		public String id = "";
		public String titile = "";
	}
	/**
	 * Stays null until initTopicInfo runs. TopicInfo and BroadCast are inner, non-static classes,
	 * so they are created through an outer instance, as the init methods do.
	 */
	public TopicInfo[] topicInfos = null;
	public int topicInfoCount = 0;
	public BroadCast [] broadCasts = null;
	public int broadCastCount = 0;
	
	public void initTopicInfo(int count)
	{
		topicInfoCount = count;
		topicInfos = new TopicInfo[count];
		for (int i = 0; i < count; i++)
			topicInfos[i] = new TopicInfo();
	}
	
	public void initBroadCast(int count)
	{
		broadCastCount = count;
		broadCasts = new BroadCast[broadCastCount];
		for (int i = 0; i < broadCastCount; i++)
			broadCasts[i] = new BroadCast();
	}

}
