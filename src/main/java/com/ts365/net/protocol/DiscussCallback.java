/*
 * Receives one parsed comment page, or null after a time-out or empty reply.
 */
package com.ts365.net.protocol;

import com.ts365.data.TDiscussData;

public interface DiscussCallback {
	public void discussListResponse(TDiscussData tDiscussData,boolean isTimeOut);
}
