package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TTopicListData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopicListConn extends HttpConnectionUtil {
	/**
	 * Simple class name used as the log tag for the request parameters.
	 */
	private static String Tag = TopicListConn.class.getSimpleName();
	private static TopicListConn topicListConn = null;

	private TopicListCallback mainCallback = null;

	private TTopicListData tTopicListData = null;

	public static TopicListConn getInstanct() {
		if (topicListConn == null) {
			topicListConn = new TopicListConn();
		}
		return topicListConn;
	}

	/**
	 * Uses the product list command constant, sending TID rather than CID; each value is logged
	 * before the request.
	 */
	public void getTopicListData(int tID, int PC, int NP,
			TopicListCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TID", "" + tID);
		map.put("PC", "" + PC);
		map.put("NP", "" + NP);
		Log.e(Tag, "TID = " + tID);
		Log.e(Tag, "PC = " + PC);
		Log.e(Tag, "NP = " + NP);
		String cmd = CONN_PRODUCTLIST;
		getTopicList(cmd, map, mainCallback, isWifi);
	}

	private void getTopicList(String cmd, Map<String, String> params,
			TopicListCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tTopicListData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	/**
	 * Null, empty or timed-out replies skip parsing; a parse exception resets the result to null
	 * so no partly filled list reaches the callback.
	 */
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || "".equals(response) || isTimeOut) {
			this.mainCallback.topicListResponse(null, isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
				tTopicListData = null;
			}
			this.mainCallback.topicListResponse(tTopicListData, isTimeOut);

		}

	}

	/**
	 * Accepts the parsed count only in 0..max; out-of-range values throw XmlPullParserException,
	 * which taskexecute turns into a null result.
	 */
	private static int parseCount(String value, int max) throws XmlPullParserException {
		int count = Integer.parseInt(value);
		if (count < 0 || count > max) {
			throw new XmlPullParserException("count out of range: " + count);
		}
		return count;
	}

	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory;
		XmlPullParser parser = null;

		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(is, "utf-8");

		int eventType = parser.getEventType();
		int bookindex = -1;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if (!(parser.getName().equals("root"))) {
					if (parser.getName().equals("Books")) {
						if (tTopicListData == null) {
							tTopicListData = new TTopicListData();
						}
						Log.e("myError", " count =" + parser.getAttributeValue(0) + "tProductListData = " + tTopicListData);

						// Bounded by the reply length; for a 300-character reply a count of 400 is
						// rejected before init is called.
						int count = parseCount(parser.getAttributeValue(0), response.length());
						tTopicListData.init(count);
						tTopicListData.count = count;
						// Attributes 1 to 3 are read by position, and only when the count is
						// non-zero.
						if (tTopicListData.count != 0) {
							tTopicListData.nP = Integer.parseInt(parser.getAttributeValue(1));
							tTopicListData.sP = Integer.parseInt(parser.getAttributeValue(2));
							tTopicListData.cId = Integer.parseInt(parser.getAttributeValue(3));
						}
					} else if (parser.getName().equals("I")) {
						bookindex++;
					} else if (parser.getName().equals("ID")) {
						tTopicListData.books[bookindex].id = parser
								.nextText();
						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].id"
								+ tTopicListData.books[bookindex].id);

					} else if (parser.getName().equals("FM")) {
						tTopicListData.books[bookindex].cover = parser
								.nextText();
						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].cover"
								+ tTopicListData.books[bookindex].cover);
					} else if (parser.getName().equals("SM")) {
						tTopicListData.books[bookindex].title = parser
								.nextText();

						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].title"
								+ tTopicListData.books[bookindex].title);
					} else if (parser.getName().equals("ZZ")) {
						tTopicListData.books[bookindex].author = parser
								.nextText();

						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].author"
								+ tTopicListData.books[bookindex].author);

					} else if (parser.getName().equals("BY")) {
						tTopicListData.books[bookindex].announcer = parser
								.nextText();

						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].announcer"
								+ tTopicListData.books[bookindex].announcer);
					} else if (parser.getName().equals("ZT")) {
						tTopicListData.books[bookindex].state = parser
								.nextText();

						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].state"
								+ tTopicListData.books[bookindex].state);
					} else if (parser.getName().equals("AC")) {
						tTopicListData.books[bookindex].count = parser
								.nextText();

						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].count"
								+ tTopicListData.books[bookindex].count);
					} else if (parser.getName().equals("DBL")) {
						tTopicListData.books[bookindex].demand = parser
								.nextText();

						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].demand"
								+ tTopicListData.books[bookindex].demand);
					} else if (parser.getName().equals("isu")) {
						tTopicListData.books[bookindex].update = parser
								.nextText();

						Log.e("myError", "tTopicListData.books["
								+ bookindex + "].update"
								+ tTopicListData.books[bookindex].update);
					}

				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}

			// Moving on here also steps over the end tag on which nextText leaves the parser.
			eventType = parser.next();

		}
		if (is != null) {
			is.close();
		}
	}
}
