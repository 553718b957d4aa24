/*
 * Receives the comment submission result from DiscussResultConn, or null when the request timed
 * out or returned nothing.
 */
package com.ts365.net.protocol;

import com.ts365.data.TDiscussResultData;

public interface DiscussResultCallback {
	/**
	 * 加入评论
	 * @param tDiscussResultData
	 * @param isTimeOut
	 */
	public void discussResultResponse(TDiscussResultData tDiscussResultData, boolean isTimeOut);
}
