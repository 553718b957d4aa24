package com.ts365.data;

/**
 * The episode to play with its previous and next one; they exist once init() has run.
 */
public class TPlayAudioInfoData {
	public class PlayAudio
	{
		public String paID = "";
		public String audioName = "";
		public String author = "";
		public String playUrl = "";
		public String time = "";
		public String size = "";
		public boolean isFee = false;
	}
	public PlayAudio nowPlay = null;
	public PlayAudio oldPlay = null;
	public PlayAudio nextPlay = null;

	public void init()
	{
		nowPlay = new PlayAudio();
		oldPlay = new PlayAudio();
		nextPlay = new PlayAudio();
	}

}
