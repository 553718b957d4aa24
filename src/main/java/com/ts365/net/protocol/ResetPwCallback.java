/*
 * Callback that ResetPwConn invokes with the parsed TResetPwData, or null, and a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TResetPwData;

public interface ResetPwCallback {
	void resetPwResponse(TResetPwData tResetPwData, boolean isTimeOut);
}
