/*
 * Callback that SecondClassKeyConn invokes with the parsed TSearchKeyData, or null, and a timeout
 * flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TSearchKeyData;

public interface SearchKeyCallback {
	void searchKeyResponse(TSearchKeyData tSearchKeyData, boolean isTimeOut);
}
