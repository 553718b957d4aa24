/*
 * Receives parsed product details, or null, together with the request's timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TProductInfoData;

public interface ProductInfoCallback {
	public void productInfoResponse(TProductInfoData tProductInfoData, boolean isTimeOut);
}
