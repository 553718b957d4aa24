/*
 * Receives the parsed registration result, or null, and the timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TRegisterData;

public interface RegisterCallback {
	void userRegisterResponse(TRegisterData tUserRegisterData, boolean timeOut);
}
