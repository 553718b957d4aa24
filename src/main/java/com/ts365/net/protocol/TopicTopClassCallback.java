/*
 * Callback through which TopicTopClassConn delivers parsed top topic data and a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TTopicTopClasData;

public interface TopicTopClassCallback {

	void topicTopResponse(TTopicTopClasData data, boolean isTimeOut);
}
