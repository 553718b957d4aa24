package com.ts365.data;

/**
 * The episode to download with its previous and next one; they exist once init() has run.
 */
public class TDownLoadAudioData {
	public class DownLoadAudio
	{
		public String id = "";
		public String audioName = "";
		public String author = "";
		public String url = "";
		public String time = "";
		public String fileSize = "";
		public boolean isFee = false;
	}
	public DownLoadAudio downLoadAudio = null;
	public DownLoadAudio oldAudio = null;
	public DownLoadAudio nextAudio = null;

	public void init()
	{
		downLoadAudio = new DownLoadAudio();
		oldAudio = new DownLoadAudio();
		nextAudio = new DownLoadAudio();
	}

}
