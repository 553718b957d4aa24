/*
 * Callback that SearchConn invokes with the parsed TSearchData, or null, and a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TSearchData;

public interface SearchCallback {
	void searchResponse(TSearchData tSearchData, boolean isTimeOut);
}
