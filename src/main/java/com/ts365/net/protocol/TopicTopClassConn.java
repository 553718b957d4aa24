/*
 * Requests top topic data over HTTP GET and parses a reply with two sections, a TP topic list and
 * an XW broadcast list, into a TTopicTopClasData for a TopicTopClassCallback. getTopicTop adds the
 * Top value plus V, UID, TEL and PNO read from the TData singleton, getTopicTopClass stores the
 * callback and clears the old result, and taskexecute parses the reply and reports it. Parsing
 * keeps a current section name and one running index that selects the array slot each child tag
 * writes to.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TData;
import com.ts365.data.TTopicTopClasData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopicTopClassConn extends HttpConnectionUtil {
	private static TopicTopClassConn topicTopClassConn = null;

	private TopicTopClassCallback mainCallback = null;

	private TTopicTopClasData tTopicTopClassData = null;

	public static TopicTopClassConn getInstanct() {
		if (topicTopClassConn == null) {
			topicTopClassConn = new TopicTopClassConn();
		}
		return topicTopClassConn;
	}

	/**
	 * Reads the TData values at call time, so the request carries whatever they hold at that
	 * moment.
	 */
	public void getTopicTop(String top,
			TopicTopClassCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Top", top);
		map.put("V", TData.getInstance().V);
		map.put("UID", TData.getInstance().UID);
		map.put("TEL", TData.getInstance().TEL);
		map.put("PNO", TData.getInstance().PNO);
		String cmd = CONN_TOPIC;
		getTopicTopClass(cmd, map, mainCallback, isWifi);
	}

	private void getTopicTopClass(String cmd, Map<String, String> params,
			TopicTopClassCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tTopicTopClassData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	/**
	 * A parse failure is only logged; the callback then receives whatever was filled before the
	 * error, or null if root was never reached.
	 */
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || "".equals(response) || isTimeOut) {
			this.mainCallback.topicTopResponse(null,isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.mainCallback.topicTopResponse(tTopicTopClassData,isTimeOut);

		}
	}

	/**
	 * Accepts a count only in 0..max, where xmlParser passes the reply length; anything else
	 * throws XmlPullParserException and ends the parse.
	 */
	private static int parseCount(String value, int max) throws XmlPullParserException {
		int count = Integer.parseInt(value);
		if (count < 0 || count > max) {
			throw new XmlPullParserException("count out of range: " + count);
		}
		return count;
	}

	/**
	 * Tag checks are separate if statements, not an else chain, so each start tag is tested
	 * against every name; root must come first because only it creates the result object.
	 */
	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory;
		XmlPullParser parser = null;

		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(is, "utf-8");

		int eventType = parser.getEventType();
		// Section marker: empty until TP, then TP, then XW; it decides whether an ID goes to
		// topicInfos or broadCasts.
		String type = "";
		// shared by the topic list and, after the XW tag resets it, the broadcast list
		int index = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if ((parser.getName().equals("root"))) {
					if (tTopicTopClassData == null) {
						tTopicTopClassData = new TTopicTopClasData();
					}

				}

				// Starts the topic section and passes attribute 0, checked against the reply
				// length, to initTopicInfo.
				if ((parser.getName().equals("TP"))) {
					type = "TP";
					Log.e("myError", "topicInfo count =" + parser.getAttributeValue(0) + "tTopicTopData = " + tTopicTopClassData);
					
					int topicCount = parseCount(parser.getAttributeValue(0), response.length());
					tTopicTopClassData.initTopicInfo(topicCount);
					tTopicTopClassData.topicInfoCount = topicCount;
				}
				if ((parser.getName().equals("I"))) {
					index++;
				}
				if ((parser.getName().equals("ID"))) {
					if (type.equals("TP")) {
						tTopicTopClassData.topicInfos[index].id = parser
								.nextText();
						Log.e("myError", "tTopicTopClassData.topicInfos["
								+ index + "].id"
								+ tTopicTopClassData.topicInfos[index].id);
					}else if(type.equals("XW")){
						tTopicTopClassData.broadCasts[index].id = parser
								.nextText();
						Log.e("myError", "tTopicTopClassData.broadCasts["
								+ index + "].id"
								+ tTopicTopClassData.broadCasts[index].id);
					}

				}
				// PID, TN, FM, NX, HU and TJY always write to topicInfos at the current index,
				// whatever the section.
				if ((parser.getName().equals("PID"))) {
					tTopicTopClassData.topicInfos[index].productID = parser
							.nextText();
					Log.e("myError", "tTopicTopClassData.topicInfos["
							+ index + "].productID"
							+ tTopicTopClassData.topicInfos[index].productID);
				}
				if ((parser.getName().equals("TN"))) {
					tTopicTopClassData.topicInfos[index].topicName = parser
							.nextText();
					Log.e("myError", "tTopicTopClassData.topicInfos["
							+ index + "].topicName"
							+ tTopicTopClassData.topicInfos[index].topicName);
				}
				if ((parser.getName().equals("FM"))) {
					tTopicTopClassData.topicInfos[index].cover = parser
							.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos[" + index
									+ "].cover"
									+ tTopicTopClassData.topicInfos[index].cover);
				}
				if ((parser.getName().equals("NX"))) {
					tTopicTopClassData.topicInfos[index].type = parser
							.nextText();
					Log.e("myError",
							"tTopicTopClassData.topicInfos[" + index
									+ "].type"
									+ tTopicTopClassData.topicInfos[index].type);
				}
				if ((parser.getName().equals("HU"))) {
					tTopicTopClassData.topicInfos[index].httpUrl = parser
							.nextText();
					Log.e("myError", "tTopicTopClassData.topicInfos["
							+ index + "].httpUrl"
							+ tTopicTopClassData.topicInfos[index].httpUrl);
				}
				if ((parser.getName().equals("TJY"))) {
					tTopicTopClassData.topicInfos[index].brief = parser
							.nextText();
					Log.e("myError", "tTopicTopClassData.topicInfos["
							+ index + "].brief"
							+ tTopicTopClassData.topicInfos[index].brief);
				}
				// Resetting the index to -1 makes the first AI after XW select broadCasts[0];
				// after two topics the index is 1, XW sets it to -1 and the next AI brings it to
				// 0.
				if ((parser.getName().equals("XW"))) {
					type = "XW";
					index = -1;
					Log.e("myError", "topicInfo XW count =" + parser.getAttributeValue(0) + " tTopicTopClassData = " + tTopicTopClassData);

					int broadCastCount = parseCount(parser.getAttributeValue(0), response.length());
					tTopicTopClassData.initBroadCast(broadCastCount);
					tTopicTopClassData.broadCastCount = broadCastCount;
				}
				if ((parser.getName().equals("AI"))) {
					index++;
				}
				// BT text always goes to broadCasts at the current index.
				if ((parser.getName().equals("BT"))) {
					tTopicTopClassData.broadCasts[index].titile = parser
							.nextText();
					Log.e("myError", "tTopicTopClassData.broadCasts["
							+ index + "].titile"
							+ tTopicTopClassData.broadCasts[index].titile);
				}

				break;
			case XmlPullParser.END_TAG:

				break;
			}

			// Also steps past the end tag on which nextText leaves the parser.
			eventType = parser.next();

		}
		if (is != null) {
			is.close();
		}
	}
}
