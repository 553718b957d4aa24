/*
 * Receives the parsed rank data, or null, with the timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TRankData;

public interface RankCallback {
	void rankResponse(TRankData rankData, boolean isTimeOut);
}
