/*
 * Callback that SearchResultConn invokes with the parsed TSearchResultData, or null, and a timeout
 * flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TSearchResultData;

public interface SearchResultCallback {
	void searchResultResponse(TSearchResultData tSearchResultListData,
			boolean isTimeOut);
}
