/*
 * Singleton front end that records which kind of playback was last started and forwards calls to
 * the StreamMediaPlayer singleton. Streaming sets MEDIA_AUDIO and hands over the URL. Local
 * playback stores the file name in TData, sets MEDIA_LOCAL and plays from disk. The stored type
 * gates play(), seekTo and stop.
 */
package com.ts365.media;

import android.content.Context;
import android.util.Log;

import com.ts365.data.TData;

public class HxzMediaPlayer {
	private static HxzMediaPlayer instance = null;
	public static final int MEDIA_AUDIO = 2;

	public static final int MEDIA_LOCAL = 3;
	private int m_nMediaType;

	private HxzMediaPlayer() {
		m_nMediaType = 0;
	}

	public static HxzMediaPlayer getInstance() {
		if (instance == null)
			instance = new HxzMediaPlayer();
		return instance;
	}

	public int getM_nMediaType() {
		return m_nMediaType;
	}

	public void setM_nMediaType(int m_nMediaType) {
		this.m_nMediaType = m_nMediaType;
	}


	/**
	 * True only after a play overload has set a type; the constructor's 0 gives false.
	 */
	public boolean play() {
		if (m_nMediaType == MEDIA_AUDIO || m_nMediaType == MEDIA_LOCAL) {
			return true;
		}
		return false;
	}

	public void play(Context context, String mediaUrl, long pos, boolean isWifi) {
		Log.i("", "pos:" + pos);
		m_nMediaType = MEDIA_AUDIO;
		StreamMediaPlayer.getInstance().playMedia(context, mediaUrl, pos, isWifi);
	}

	public void play(String filePath, String fileName, long pos) {
		System.out.println("本地音频播放");
		//离线播放音频时应该向tdata中插入数据
		TData.getInstance().setCurrentPlayAudioID(fileName);
		m_nMediaType = MEDIA_LOCAL;
		// The position narrows to int, and playDownloadFile reads it as seconds.
		StreamMediaPlayer.getInstance().playDownloadFile(filePath, fileName, (int) pos);
	}

	/**
	 * Seeking is passed on only for local files; during streaming the call does nothing.
	 */
	public void seekTo(int pos) {
		if (m_nMediaType == MEDIA_LOCAL) {
			StreamMediaPlayer.getInstance().seekTo(pos);
		}
	}

	/**
	 * Only MEDIA_AUDIO closes the stream player; any other type leaves it running.
	 */
	public void stop(int type) {
		if (type == MEDIA_AUDIO) {
			StreamMediaPlayer.getInstance().close();
		}
	}

	public boolean isPlaying(int type) {
		return StreamMediaPlayer.getInstance().isPlaying();
	}

	public int getCurrentPosition() {
		return StreamMediaPlayer.getInstance().getCurrentPosition();
	}

	public int getBufferPercent() {
		return StreamMediaPlayer.getInstance().getBufferPercent();
	}

	public void pause() {
		StreamMediaPlayer.getInstance().pause();
	}

	public void start() {
		StreamMediaPlayer.getInstance().start();
	}
}
