/*
 * Receives a TEditNickNameData with a flag telling whether the request timed out.
 */
package com.ts365.net.protocol;

import com.ts365.data.TEditNickNameData;

public interface EditNickNameCallback {
	public void EditNickNameResponse(TEditNickNameData nickNameData, boolean isTimeOut);
}
