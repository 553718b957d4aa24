/*
 * Callback through which ShareMsgConn delivers share message data and a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TShareMsgData;

public interface ShareMsgCallback {

	void shareMsgResponse(TShareMsgData data, boolean isTimeOut) ;
}
