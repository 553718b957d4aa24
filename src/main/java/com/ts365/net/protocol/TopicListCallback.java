/*
 * Callback through which TopicListConn delivers parsed topic list data and a timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TTopicListData;

public interface TopicListCallback {

	void topicListResponse(TTopicListData data, boolean isTimeOut);
}
