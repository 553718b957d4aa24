/*
 * Receives the parsed play-report result, or null, plus the timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TPlayReportData;

public interface PlayReportCallback {
	public void playReportResponse(TPlayReportData playReportData, boolean isTimeOut);
}
