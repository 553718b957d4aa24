package com.ts365.data;

/**
 * One page of an album's episodes; addList appends a later page and takes over its page numbers.
 */
public class TProductAudioListData {
	public class Audio
	{
		public String id = "";
		public String audioName = "";
		public String size = "";
		public String time = "";
		public String isFee = "";
	}
	public int count = 0;
	public int nP = 0;
	public int sP = 0;
	public boolean isNew = false;
	public Audio[] audios = new Audio[0];

	public void init(int count)
	{
		audios = new Audio[count];
		for (int i = 0; i < count; i++)
			audios[i] = new Audio();
	}

	public void addList(TProductAudioListData other)
	{
		Audio[] all = new Audio[audios.length + other.audios.length];
		System.arraycopy(audios, 0, all, 0, audios.length);
		System.arraycopy(other.audios, 0, all, audios.length, other.audios.length);
		audios = all;
		count += other.count;
		nP = other.nP;
		sP = other.sP;
	}

}
