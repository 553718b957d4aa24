/*
 * Plays audio either from a local file or by streaming an HTTP resource into two cache files,
 * MediaFile0.dat and MediaFile1.dat, which one MediaPlayer plays in turn. playMedia starts a
 * polling thread and posts message 3, so the handler resets the flags. The thread then opens a
 * ranged connection from m_nPos and appends reads to the current cache file. Once enough seconds
 * are buffered, it starts or switches playback. onCompletion marks the end of each file so the
 * next tick can switch, and reports the end of the last one through the callback.
 */
package com.ts365.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ts365.database.TUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class StreamMediaPlayer implements Runnable, MediaPlayer.OnCompletionListener {
	private static StreamMediaPlayer instance = null;
	private Context m_Context;
	private String m_strMediaUrl;
	/**
	 * Byte offset into the remote resource where the next ranged request starts; each closed
	 * segment adds its byte count.
	 */
	private long m_nPos;
	/**
	 * Milliseconds of audio before the file now playing; getCurrentPosition and getPos add it to
	 * the player's own position.
	 */
	private long m_nPlayPos;
	private int m_nIncrementalBytesRead;

	private int m_nTotalSecRead; // 当前已缓存音频总时长(秒)

	private HttpURLConnection m_httpcn = null;

	private InputStream m_inStream = null;

	private File m_donwloadFile = null;

	private FileOutputStream m_fileops = null;

	private MediaPlayer mediaPlayer = null;

	/**
	 * One read per tick fills at most this many bytes, so the 10 starting seconds (20000 bytes by
	 * the bytes*8/16000 rule) take at least two ticks.
	 */
	private byte[] buf = new byte[10240];

	Object lock = new Object();

	private boolean m_bPlayer;// 是否开始播放

	private boolean m_bConnect;// 是否联网

	/**
	 * Index of the cache file to write or play next, alternating 0 and 1; -1 marks that the last
	 * segment is playing.
	 */
	private int m_nFileId; // 每次播放的临时文件Id

	private boolean m_bFristPlayer;// 是否第一次播放;

	/**
	 * Set when the download into the next cache file has stopped, so that file is ready to play.
	 */
	private boolean m_bInitMedia;// 启动网络下载,网络下载完成;

	private boolean m_bFilpPlayerEnd;// 翻版播放完成;

	private int m_nConnectRetry = 0;

	private int defaultFirstSecond = 10;//第一次播放的数据量
	private int defaultSecond = 300;//定义第二次播放的数据量

	private boolean m_bLastPlayer; // 最后一次播放;

	private boolean m_bDownload;// 是否下载完成;

	private boolean m_bLoop;// 是否开始线程;

	private volatile Thread m_loopThread; // the loop thread of the latest playMedia; older ones end

	private int m_nType;//播放服务器音频，还是显示本地音频

	private boolean isWifi; //当前是否是wifi网络

	/**
	 * 本地播放文件地址
	 */
	private String m_iFilePath = null;// 文件路径;

	private String m_iFile = null;// 文件名;

	private boolean m_bLocal; // 是否在本地播放

	private Status state;

	public Status getState() {
		return state;
	}

	private boolean m_handlerSliding; // 拖动进度条;

	/**
	 * @return the m_bLocal
	 */
	public boolean isM_bLocal() {
		return m_bLocal;
	}

	public enum Status {

		PLAYING, PAUSE
	}

	public void setHandlerSliding(boolean m_handlerSliding) {
		this.m_handlerSliding = m_handlerSliding;
	}

	/**
	 * @return the m_handlerSliding，是否正在拖动
	 */
	public boolean isHandlerSliding() {
		return m_handlerSliding;
	}

	private ResultPlay callback;

	/**
	 * Built by the no-argument constructor, it runs on the looper of the thread that first called
	 * getInstance; code 3 resets streaming state there and codes 1 and 2 go to the callback.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:

				if (callback != null) {
					callback.resultPlayType(1);
				}
				break;
			case 2:

				if (callback != null) {
					callback.resultPlayType(2);
				}
				// 播放结束;
				break;
			case 3:

				m_nMediaPlayer = true;
				m_nIncrementalBytesRead = 0;
				m_bConnect = true;
				// Setting m_bPlayer is what lets the loop thread started by playMedia leave its
				// idle wait.
				m_bPlayer = true;
				m_bDownload = false;
				m_bFristPlayer = true;

				m_bInitMedia = false;
				m_bFilpPlayerEnd = false;
				m_bLastPlayer = false;
				m_nPlayPos = 0;
				m_nFileId = 0;
				m_nTotalSecRead = 0;
				// A resumed start turns the byte offset into milliseconds: m_nPos 160000 gives
				// 160000*8/16000 = 80 s, so m_nPlayPos is 80000.
				if (m_nPos != 0) {
					m_nPlayPos = ((m_nPos * 8) / 16000) * 1000;
				}
				break;
			case 4:

				if (!mediaPlayer.isPlaying()) {
				}
				break;
			}
		}
	};

	private boolean m_nMediaPlayer = false; // 是否正在播放

	private StreamMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}

	public static StreamMediaPlayer getInstance() {
		if (instance == null) {
			instance = new StreamMediaPlayer();
		}
		return instance;
	}

	public void playMedia(Context context, String mediaUrl, long pos, boolean isWifi) {
		state = Status.PLAYING;
		this.isWifi = isWifi;

		m_bLocal = false;
		m_bLoop = true;
		m_bPlayer = false;
		// The thread starts before the URL and offset are stored, but it idles until message 3
		// sets m_bPlayer; an older loop thread sees m_loopThread replaced and exits.
		m_loopThread = new Thread(this);
		m_loopThread.start();

		m_nIncrementalBytesRead = 0;
		m_Context = context;
		m_strMediaUrl = TUtility.encodeUrl(mediaUrl);
		m_nPos = pos;

		closeConnect();

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		m_Context.getCacheDir().delete();
		// 判断缓存文件是否已经存在,如果已经存在则删除
		File cacheFile = new File(m_Context.getCacheDir(), "MediaFile" + 0 + ".dat");
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		cacheFile = new File(m_Context.getCacheDir(), "MediaFile" + 1 + ".dat");
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		Message message = new Message();
		message.what = 3;
		mHandler.sendMessage(message);
	}

	public void close() {
		closeConnect();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}

		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		// Clearing m_bLoop ends the loop thread at its next check; the analytics call ends the
		// play-time event.
		m_bLoop = false;
		m_bPlayer = false;
		MobclickAgent.onKVEventEnd(m_Context, "event_play_time", "audio_play_time");
	}

	public void stop() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
	}

	/**
	 * Ticks every 100 ms while m_bLoop is set and this is the thread of the latest playMedia. Each
	 * tick connects and reads without lock, then holds it for the rest, so onCompletion and
	 * startMediaPlayer never see flags in the middle of a change and never wait on the network.
	 */
	public void run() {
		while (m_bLoop && m_loopThread == Thread.currentThread()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (!m_bPlayer)
				continue;
			// The else pairs with if (initConnect()): when connecting fails after initConnect set
			// m_bDownload, the current segment is closed and marked ready.
			if (m_bConnect)
				if (initConnect())
					m_bConnect = false;
				else if (m_bDownload && !m_bInitMedia) {
					closeConnect();
					m_bInitMedia = true;
				}

			// 该处阻塞;
			if (!m_bDownload)
				try {
					// Blocks on one read and sets m_bDownload when the stream ends.
					downloadFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			synchronized (lock) {
				// The first segment has at least 10 s: play it, move m_nPos past its bytes so the
				// next Range request continues there, and ask for a connection into the other
				// file. startMediaPlayer takes lock again, which reentrant monitors allow.
				if (m_bFristPlayer && m_nTotalSecRead >= defaultFirstSecond) { // 开始第一次播放;
					m_bFristPlayer = false;
					try {
						startMediaPlayer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					m_nPos += m_nIncrementalBytesRead;
					m_nIncrementalBytesRead = 0;

					m_nTotalSecRead = 0;
					m_bFilpPlayerEnd = false;
					closeConnect();
					m_bConnect = true;
				} else if (m_bFristPlayer && !m_bFilpPlayerEnd && m_bDownload
						&& m_nTotalSecRead < defaultFirstSecond) {
					// The whole resource ended before 10 s were buffered: play what exists and set
					// the index to -1 so onCompletion reports the end.
					m_bFristPlayer = false;
					try {
						startMediaPlayer(); // 启动播放
					} catch (Exception e) {
						e.printStackTrace();
					}
					m_nPos += m_nIncrementalBytesRead; // 这个是下载完成时的位置，好计算时间;
					m_nIncrementalBytesRead = 0;

					m_nTotalSecRead = 0;
					m_bFilpPlayerEnd = false;
					m_nFileId = -1;
					closeConnect();

				} else if (!m_bInitMedia && !m_bDownload && !m_bFristPlayer
						&& m_nTotalSecRead >= defaultSecond) {
					// 当前缓存文件已满，停止本段下载;
					m_nPos += m_nIncrementalBytesRead;
					// With the stream closed, downloadFile reads nothing until the playing file
					// ends and startPlayer reconnects; 300 s is 600000 bytes.
					m_nIncrementalBytesRead = 0;
					m_nTotalSecRead = 0;
					closeConnect();
					m_bInitMedia = true;
				} else if (m_bDownload && !m_bInitMedia) {
					// 下载完成;
					m_nPos += m_nIncrementalBytesRead;
					m_nIncrementalBytesRead = 0;
					m_nTotalSecRead = 0;
					closeConnect();
					m_bInitMedia = true;
				} else if (m_bFilpPlayerEnd && m_bInitMedia) {
					// The playing file ended and the next is complete: switch to it and, unless
					// the download is finished, reconnect to refill the freed file.
					m_bFilpPlayerEnd = false;
					try {
						startPlayer();
						if (!m_bDownload) {
							m_bConnect = true;
							m_bInitMedia = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (m_bFilpPlayerEnd && !m_bInitMedia && m_nTotalSecRead > defaultFirstSecond) {
					// The playing file ended before the next segment stopped, but more than 10 s
					// exist: play that partial file, then resume the download after its bytes.
					m_bFilpPlayerEnd = false;
					try {
						startPlayer2();

						m_bConnect = true;
						m_bInitMedia = false;
						m_nPos += m_nIncrementalBytesRead;
						m_nIncrementalBytesRead = 0;
						m_nTotalSecRead = 0;
						closeConnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void closeConnect() {
		if (m_fileops != null) {
			try {
				m_fileops.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_fileops = null;
		}
		if (m_inStream != null) {
			try {
				m_inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_inStream = null;
		}
		if (m_httpcn != null) {
			m_httpcn.disconnect();
			m_httpcn = null;
		}
	}

	private void startPlayer() {
		state = Status.PLAYING;
		File playFile = new File(m_Context.getCacheDir(), "MediaFile" + m_nFileId + ".dat");
		// getDuration is read before reset, which discards the finished file's length, so
		// m_nPlayPos keeps the total played so far.
		m_nPlayPos += mediaPlayer.getDuration();

		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
		FileInputStream f = null;
		try {
			f = new FileInputStream(playFile);
			mediaPlayer.setDataSource(f.getFD());
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 两个缓存文件交替使用，下载完成后置为-1
		if (m_bDownload)
			m_nFileId = -1;
		else if (++m_nFileId > 1)
			m_nFileId = 0;
	}

	private void startPlayer2() {
		state = Status.PLAYING;
		File playFile = new File(m_Context.getCacheDir(), "MediaFile" + m_nFileId + ".dat");
		m_nPlayPos += mediaPlayer.getDuration();

		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
		FileInputStream f;
		try {
			f = new FileInputStream(playFile);
			mediaPlayer.setDataSource(f.getFD());
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Unlike startPlayer, the index always alternates, since the caller resumes the download
		// into the file just played.
		if (++m_nFileId > 1)
			m_nFileId = 0;
	}

	private void startMediaPlayer() throws Exception {
		synchronized (lock) {
			File playFile = new File(m_Context.getCacheDir(), "MediaFile" + m_nFileId + ".dat");
			mediaPlayer.reset();
			mediaPlayer.setOnCompletionListener(this);

			// Exceptions from opening or preparing reach run, which logs them; the index advances
			// only when playback started.
			FileInputStream f = new FileInputStream(playFile);
			mediaPlayer.setDataSource(f.getFD());
			mediaPlayer.prepare();
			mediaPlayer.start();

			if (++m_nFileId > 1)
				m_nFileId = 0;
		}
	}

	private boolean downloadFile() throws Exception {
		if (m_inStream == null)
			return false;

		// 每秒音频文件约16000byte
		int numread = m_inStream.read(buf);
		// read returns -1 at end of stream, which marks the whole download complete.
		if (numread <= 0) {
			m_bDownload = true;
			return true;
		}
		if (m_fileops == null)
			Log.e(getClass().getSimpleName(), "m_fileops==null");
		if (buf == null)
			Log.e(getClass().getSimpleName(), "buf==null");
		m_fileops.write(buf, 0, numread);
		m_nIncrementalBytesRead += numread;
		// Counted as seconds by the bytes*8/16000 rule: 40000 bytes give 20, enough for the first
		// play.
		m_nTotalSecRead = m_nIncrementalBytesRead * 8 / 16000;

		return false;
	}

	private boolean initConnect() {
		try {
			// On Wi-Fi the connection is direct; otherwise the system default HTTP proxy is used
			// when one is set.
			if (isWifi) {
				m_httpcn = (HttpURLConnection) new URL(m_strMediaUrl).openConnection();
			} else {
				String proxyHost = Proxy.getDefaultHost();
				if (proxyHost != null) {
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
							Proxy.getDefaultHost(), Proxy.getDefaultPort()));
					m_httpcn = (HttpURLConnection) new URL(m_strMediaUrl).openConnection(p);
				} else
					m_httpcn = (HttpURLConnection) new URL(m_strMediaUrl).openConnection();
			}


			// setRequestProperty可以设置HTTP请求
			m_httpcn.setRequestProperty("Range", "bytes=" + m_nPos + "-");

			// The Range header makes the server resume from m_nPos, so each segment continues
			// where the last stopped.
			m_httpcn.connect();
			Log.e("BD", getClass().getName() + " : initConnect : mediaUrl = " + m_strMediaUrl);
			m_inStream = m_httpcn.getInputStream();

			if (m_inStream == null) {
				if (m_nConnectRetry++ < 5) {
					initConnect();
				} else {
					m_nConnectRetry = 0;
				}
			}
			m_donwloadFile = null;

			m_donwloadFile = new File(m_Context.getCacheDir(), "MediaFile" + m_nFileId + ".dat");
			synchronized (lock) {
				if (m_donwloadFile.exists()) {
					if (!m_donwloadFile.delete()) {
						m_donwloadFile.delete();
					}
				}
			}
			m_fileops = new FileOutputStream(m_donwloadFile);

		} catch (FileNotFoundException e) {
			// HttpURLConnection throws this for a not-found response, FileOutputStream for a file
			// it can't create; either way the download counts as finished.
			Log.e("myError", "StreamMediaPlayer initConnect FileNotFoundException");
			m_bDownload = true;
			Message message = new Message();
			message.what = 4;
			mHandler.sendMessage(message);
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			Log.e("myError", "StreamMediaPlayer initConnect Exception");
			// Other failures retry up to five times. The retry counter is shared with the
			// null-stream retry above.
			if (m_nConnectRetry++ < 5) {
				return initConnect();
			} else {
				m_nConnectRetry = 0;
			}
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		synchronized (lock) {
			// The flag lets the next tick switch files; local playback reports the end on every
			// completion, streaming only when the file at index -1 ends.
			m_bFilpPlayerEnd = true;
			if (m_bLocal) {
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			} else if (m_bDownload && m_nFileId == -1) {
				m_bPlayer = false;
				// 音频文件播放完毕;
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		}
	}

	public void pause() {
		try {
			mediaPlayer.pause();
			state = Status.PAUSE;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		try {
			mediaPlayer.start();
			state = Status.PLAYING;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the m_nMediaPlayer
	 */
	public boolean isMediaPlayer() {
		return m_nMediaPlayer;
	}

	public boolean isPlaying() {
		boolean bFlag = false;
		try {
			bFlag = mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bFlag;
	}

	public int getBufferPercent() {
		// Downloaded length in seconds by the bytes*8/16000 rule: m_nPos 32000 plus 16000 new
		// bytes gives 16 + 8 = 24; local playback returns 1.
		if (m_bLocal) {
			return 1;
		} else {
			return (int) ((m_nPos * 8) / 16000 + (m_nIncrementalBytesRead * 8) / 16000);
		}
	}

	public int getCurrentPosition() {
		if (m_bLocal) {
			return mediaPlayer.getCurrentPosition() / 1000;
		} else {
			// Streaming reports 0 until the first segment plays; then 80000 ms of earlier segments
			// plus 5000 ms into this file give 80 + 5 = 85 s.
			if (m_bPlayer && !m_bFristPlayer) {
				return (int) ((mediaPlayer.getCurrentPosition() / 1000 + m_nPlayPos / 1000));
			} else {
				return 0;
			}

		}
	}

	/**
	 * @return 在线播放时当前的播放位置
	 */
	public long getPos() {
		// Turns played seconds back into a byte offset: 24 s gives 24 / 8.0 * 16000 = 48000.
		long playTime = mediaPlayer.getCurrentPosition() / 1000 + m_nPlayPos / 1000;
		return (long) ((playTime / 8.0) * 16000);
	}

	/**
	 * 注册播放结果回调
	 * @param callback
	 */
	public void regCall(ResultPlay callback) {
		this.callback = callback;
	}

	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos * 1000);
	}

	/**
	 * 播放本地语音文件;
	 * 
	 * @param mFilePath
	 * @param mFileName
	 * @param pos
	 */
	public void playDownloadFile(String mFilePath, String mFileName, int pos) {
		state = Status.PLAYING;
		m_bLocal = true;
		m_iFilePath = mFilePath;
		m_iFile = mFileName;
		// Clearing m_bLoop ends any streaming loop thread at its next check, so it stops driving
		// the player.
		m_bLoop = false;
		m_nType = 2;
		try {
			File playFile = new File(m_iFilePath, m_iFile);
			mediaPlayer.reset();
			mediaPlayer.setOnCompletionListener(this);

			FileInputStream f = new FileInputStream(playFile);
			mediaPlayer.setDataSource(f.getFD());
			mediaPlayer.prepare();

			if (pos != 0) {
				mediaPlayer.seekTo(pos * 1000);
			}
			mediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
