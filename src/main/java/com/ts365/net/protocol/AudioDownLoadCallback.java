/*
 * Receives download events for one audio item, namely finish, progress, close, error and pause,
 * each keyed by its audio id.
 */
package com.ts365.net.protocol;

public interface AudioDownLoadCallback {
	public void audioDownLoadFinish(int audioId,int categoryID);
	public void audioProgressUpdate(int progress,int audioID);
	public void audioDownLoadOnClose(int audioId,int categoryID);
	public void audioDownLoadOnError(int audioId);
	public void audioDownLoadOnPause(int audioId,int categoryID);
}
