/*
 * Callback that takes an isLoadedAll int, a TProductListData and a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TProductListData;

public interface SecondClassListCallBack {
	void productListResponse(int isLoadedAll, TProductListData tSearchData,
			boolean isTimeOut);
}
