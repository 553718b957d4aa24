/*
 * Receives the add-or-remove collection result, or null when the reply was empty or timed out.
 */
package com.ts365.net.protocol;

import com.ts365.data.TCollectResultData;

public interface CollectResultCallback {
	public void collectResultResponse(TCollectResultData tCollectResultData,boolean isTimeOut);
}
