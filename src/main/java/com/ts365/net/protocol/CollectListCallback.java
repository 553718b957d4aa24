/*
 * Receives the parsed collection page, or null after a time-out or empty reply.
 */
package com.ts365.net.protocol;

import com.ts365.data.TCollectListData;

public interface CollectListCallback {
	public void collectListResponse(TCollectListData tCollectListData,boolean isTimeOut);
}
