/*
 * Callback that delivers a TReportData together with a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TReportData;

public interface ReportCallback {
	void reportResponse(TReportData reportData, boolean isTimeOut);
	
}
