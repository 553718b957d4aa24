/*
 * Downloads one audio file at a time over HTTP into a save directory, resuming from a given byte
 * offset and appending to what is already on disk. load() builds a DownLoadFile and DownLoadTask
 * under the lock and runs the task on a new thread. The task reads chunks, writes them and posts
 * progress, finish, pause, error or close messages to InnerHandler, which forwards them to the
 * callback with the position passed to load(). The Status field is shared by callers, the worker
 * thread and the handler, and decides which load() requests are accepted. pause(), remove() and
 * close() only set flags that the read loop checks between chunks.
 */
package com.ts365.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ts365.database.TUtility;
import com.ts365.net.protocol.AudioDownLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 循环模式下下载单元
 */
public class AudioDownLoader {
	private static final String Tag = AudioDownLoader.class.getSimpleName();
	//下载状态 状态
	public static enum Status{
		PREPARE,//准备完毕，点击确定下载或者暂停下载
		CONNECTING,//正在连接初始化
		LOADING,//正在下载
		PAUSE,//暂停
		FINISH //下载完成
	};
	
	private static final int LOAD_OK = 1;
	private static final int PUBLISH_PROGRESS = 2;
	private static final int PAUSE_LOAD = 3;
	private static final int ERROR = 4;
	private static final int CLOSE = 5; //下载关闭消息，只可关闭整个下载器
	
	private int loadPosition;//使用这个下载器所处的位置
	private Status state = Status.PREPARE;
	
	/**
	 * Guards state changes in load(), pause(), close() and the worker's CONNECTING to LOADING
	 * step.
	 */
	private Object lock = new Object();
	
	private AudioDownLoadCallback downlLoadCallback;
	private String audioSavePath;
	private DownLoadTask downLoadTask;
	
	private DownLoadFile downLoadFile;
	private InnerHandler handler;
	
	private AudioDownLoader(String audioSavePath,AudioDownLoadCallback downlLoadCallback){	
		this.audioSavePath = audioSavePath;
		this.downlLoadCallback = downlLoadCallback;
		// A Handler built with no arguments binds to the Looper of the creating thread, so the
		// factory must be called on a thread with a Looper, and every callback runs there.
		handler = new InnerHandler();
		invalidateDir(audioSavePath);//音乐保存路径不存在，就新建
	}
	
	public static AudioDownLoader  getLoopingModeLoader(String audioSavePath,AudioDownLoadCallback downlLoadCallback){
		return new AudioDownLoader(audioSavePath , downlLoadCallback);
	}
	
	
	/**
	 * 查看音乐保存路径是否存在，不存在则新建
	 * @param audioSavePath
	 */
	private void invalidateDir(String audioSavePath){
		// Reads the field, which the constructor assigns before calling this; mkdir creates only
		// the last directory level.
		File dir = new File(this.audioSavePath);
		if (!dir.exists()){
			dir.mkdir();
		}
	}
	public Status getState() {
		return state;
	}
	/**
	 * 开始下载任务
	 */
	public void load(int position ,String fildId, String url,double loadedSize) {
		synchronized (lock) {
			//下载器在运行 或者 下载器在状态是正在连接，正在下载，完成，都忽略请求
			Log.i(Tag,"调用load(),downLoadTask.isRunning():"+(downLoadTask==null ? "null" : downLoadTask.isRunning())+"  状态:"+state);
			// A request is accepted only when no task loop is running and the state is PREPARE or
			// PAUSE.
			if ((downLoadTask == null || !downLoadTask.isRunning())
					&& !state.equals(Status.LOADING) && !state.equals(Status.CONNECTING)
					&& !state.equals(Status.FINISH)) {
				
				Log.i(Tag,"AudioDownLoader开始下载:"+position);
				// The old task is not running, but it is flagged removed so a thread still winding
				// down leaves its loop.
				if (downLoadTask != null){
					downLoadTask.removeLoad();
				}
				loadPosition = position;
				downLoadFile = new DownLoadFile();
				downLoadFile.url = TUtility.encodeUrl(url);
				downLoadFile.fileId = fildId;
				// The resume offset in bytes; it becomes the start of the Range header.
				downLoadFile.loadedSize = loadedSize;

				downLoadTask = new DownLoadTask(downLoadFile);
				startLoad(downLoadTask);
			}
		}
	}
	
	private void startLoad(Runnable downLoadTask){
		// Set inside load()'s lock before the thread starts, so a second load() is refused even
		// before the task marks itself running.
		state = Status.CONNECTING; //正在初始化连接
		new Thread(downLoadTask).start();
	}
	/**
	 * 暂停下载任务
	 */
	public void pause(){
		synchronized (lock){
			// A pause during CONNECTING is dropped; only a running read loop can be paused.
			if (state.equals(Status.LOADING)){
				if (downLoadTask != null && downLoadTask.isRunning()){
					//如果下载线程在运行
					downLoadTask.pauseLoad();
					state = Status.PAUSE;
				}
			}
		}
	}

	/***
	 * 直接移除该下载器和放弃任务
	 */
	public void remove() {
		// Takes effect at the worker's next loop check; state returns to PREPARE at once.
		if (downLoadTask != null) {
			downLoadTask.removeLoad();
			this.downLoadTask = null;
			this.downLoadFile = null;
			state = Status.PREPARE;
		}
	}
	public void close() {
		synchronized (lock) {
			if (downLoadTask != null) {
				state = Status.FINISH; //标记该下载器为完成状态，以便区分手动暂停操作
				downLoadTask.removeLoad();
				this.downLoadTask = null;
				this.downLoadFile = null;
			}
		}
	}
	/******************************
	 * 信息
	 ***************************/
	public class DownLoadFile{
		String url;
		String fileId; //代表 ：音乐id，文件id，进度id
		double loadedSize; //下载了多少byte
		double fileSize; //文件大小 byte
	}
	/* 下载任务线程 **/
	private class DownLoadTask implements Runnable{
		DownLoadFile downLoadFile;
		/**
		 * Each read takes at most 10240 bytes.
		 */
		byte[] buffer = new byte[10240];
		HttpURLConnection connection; 
		InputStream is;
		FileOutputStream fos;
		
		boolean pause = false; //标记用户是否点击暂停下载
		boolean remove = false; //移除任务并结束线程
		boolean running = false; //是否在运行
		
		DownLoadTask(DownLoadFile downLoadFile){
			this.downLoadFile = downLoadFile;
		}
		private boolean openHttpConnection(){
			boolean isInitOK = false;
			try{
				Log.i(Tag, "downLoadFile.url:"+downLoadFile.url);
				URL url = new URL(downLoadFile.url);
				connection = (HttpURLConnection)(url.openConnection());
				//跳过前面的数据
				String requestRangeStr = "bytes="+(long)(downLoadFile.loadedSize)+"-";
				connection.setRequestProperty("Range", requestRangeStr);
				connection.connect();
			     is = connection.getInputStream();
			     // For example, resuming at 2048 with a reply length of 8192 gives a fileSize of
			     // 10240.
			     downLoadFile.fileSize = connection.getContentLength()+downLoadFile.loadedSize;//文件大小 由本次下载部分+已下载部分组成
			     File file=new File(audioSavePath, downLoadFile.fileId);//路径和文件名
			     if (!file.exists()) {
			         file.createNewFile();
			     }
			     // Append mode puts the new bytes after the part already on disk.
			     fos = new FileOutputStream(file,true);//创建一个可写的FileOutputStream追加模式
			     isInitOK = true;
			}catch (IOException e){
				// On failure, run() skips the loop and its finally block, so the handler's ERROR
				// case resets the state.
				handler.obtainMessage(ERROR).sendToTarget();
				Log.e(Tag, "音乐文件 "+downLoadFile.fileId+" 下载初始化出错  !");
				e.printStackTrace();
			}
		return isInitOK;
		}
		
		public void pauseLoad(){
			pause = true;
		}
		public void removeLoad(){
			remove = true;
		}
		public void reset(){
			pause = false;
		}
		public boolean isRunning(){
			return running;
		}
		@Override
		public void run() {
			boolean isInitOK = openHttpConnection();
			// Only a task still connecting starts loading: a failed connection leaves its state to
			// the ERROR message, and a close() meanwhile keeps FINISH for the CLOSE message below.
			synchronized (lock) {
				if (isInitOK && state.equals(Status.CONNECTING)) {
					state = Status.LOADING;
				}
			}
			if (isInitOK) {
				try {
					if (is != null){
						//读取下载数据直到遇到中断消息 
						while (!pause && !remove) {
							running = true;
							try {
								Thread.sleep(100); //100ms
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							int count = is.read(buffer); //返回写入的数据
							if (count > 0){
								downLoadFile.loadedSize = downLoadFile.loadedSize + count;//存储下载的进度
								fos.write(buffer, 0,count);
								// Percent of the whole file; for example, 5120 of 10240 bytes
								// gives 50.
								int progre = (int) (downLoadFile.loadedSize/downLoadFile.fileSize*100);
								handler.obtainMessage(PUBLISH_PROGRESS, progre, -1, null).sendToTarget();
							} else {
								// A read of zero or less ends the loop through the remove flag,
								// and LOAD_OK carries the total bytes as an int.
								removeLoad();
								Log.i(Tag,"fileId= "+downLoadFile.fileId+"下载完成");
								double loadSize = downLoadFile.loadedSize;
								handler.obtainMessage(LOAD_OK, (int)loadSize, -1, null).sendToTarget();
							}
						}
					}else {
						handler.obtainMessage(ERROR).sendToTarget();
					}
					
				} catch (IOException e) {
					handler.obtainMessage(ERROR).sendToTarget();
					Log.e(Tag,"下载fileId为  "+downLoadFile.fileId+" 线程出错!");
					e.printStackTrace();
				} finally {
					// Streams and the connection are released on every exit path of the loop.
					running = false;
					if (is != null){
						try {
							is.close();
							is = null;
						} catch (IOException e) {
						}
					}
					if (fos != null){
						try {
							fos.close();
							fos = null;
						} catch (IOException e) {
						}
					}
					if (connection != null){
						connection.disconnect();
						connection = null;
					}
					// The byte count sent with PAUSE_LOAD can be passed back to load() as
					// loadedSize to resume; the return keeps the PAUSE state.
					if (pause){
						state = Status.PAUSE;
						int loadSize = (int) downLoadFile.loadedSize;
						Message msg = handler.obtainMessage(PAUSE_LOAD,loadSize,-1,null);
						msg.sendToTarget();
						return;
					}else if (state.equals(Status.FINISH)){
						int loadSize = (int) downLoadFile.loadedSize;
						handler.obtainMessage(CLOSE, loadSize, -1, null).sendToTarget();
					}
					// Finish, remove and error all leave the worker at PREPARE before the
					// handler's message is processed.
					state = Status.PREPARE;
				}
			}
		}
		
	}
	/*******************************************************
	 * 刷新更新数据UI变化
	 *******************************************************/
	private class InnerHandler extends Handler{
		/**
		 * Runs on the handler's Looper thread; it locks the handler itself, not the loader's lock,
		 * and each case forwards to the callback and then sets the state.
		 */
		@Override
		public void handleMessage(Message msg) {
			synchronized (this){
				switch (msg.what){
				case LOAD_OK:
					int loadSize = msg.arg1;
					Log.e(Tag, "InnerHandler :  LOAD_OK loadSize = "+loadSize);
					downlLoadCallback.audioDownLoadFinish(loadPosition,loadSize);
					state = Status.PREPARE;
					break;
				case PUBLISH_PROGRESS:
					int percent = msg.arg1;
					downlLoadCallback.audioProgressUpdate(loadPosition,percent);
					break;
				case PAUSE_LOAD:
					int loadSizePause = msg.arg1;
					downlLoadCallback.audioDownLoadOnPause(loadPosition,loadSizePause);
					state = Status.PAUSE;
					break;
				case ERROR:
					Log.e(Tag, "下载器出错");
					downlLoadCallback.audioDownLoadOnError(loadPosition);
					state = Status.PREPARE;
					break;
				case CLOSE:
					int loadSizeClose = msg.arg1;
					downlLoadCallback.audioDownLoadOnClose(loadPosition,loadSizeClose);
					state = Status.FINISH;
					break;
				}
			}
		}
	}
}
