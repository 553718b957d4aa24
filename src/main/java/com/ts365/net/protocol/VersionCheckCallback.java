/*
 * Callback contract for version check results, carrying TVersionCheckData and a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TVersionCheckData;

public interface VersionCheckCallback {

	void versionCheckResponse(TVersionCheckData data , boolean isTimeOut);
}
