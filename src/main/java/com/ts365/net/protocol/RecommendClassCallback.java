/*
 * Receives parsed recommended-class data, or null, plus whether the request timed out.
 */
package com.ts365.net.protocol;

import com.ts365.data.TRecommendClassData;

public interface RecommendClassCallback {
	void recommendResponse(TRecommendClassData tRecommendData, boolean timeOut);
	
}
