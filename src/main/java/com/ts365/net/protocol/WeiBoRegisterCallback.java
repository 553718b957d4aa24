/*
 * Receives parsed Weibo registration data, or null, together with the request's timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TWeiBoRegisterData;

public interface WeiBoRegisterCallback {
	public void weiBoRegisterResponse(TWeiBoRegisterData tWeiBoRegisterData,
			boolean isTimeOut);
}
