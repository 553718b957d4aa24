/*
 * Receives the parsed login reply, or null, together with the request's timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TLoginData;

public interface LoginCallback {
	/**
	 * 
	 * 
	 *
	 * @param tLoginData
	 * @param isTimeOut
	 */
	public void loginResponse(TLoginData tLoginData, boolean isTimeOut);
}
