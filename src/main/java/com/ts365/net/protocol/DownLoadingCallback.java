/*
 * Receives parsed audio details from DownLoadingConn, or null on an empty or timed-out reply.
 */
package com.ts365.net.protocol;

import com.ts365.data.TDownLoadAudioData;

public interface DownLoadingCallback {
	public void getDownLoadAudioResponse(TDownLoadAudioData tDownLoadData, boolean isTimeOut);
}
