/*
 * Requests the search keys for one class id by sending CID to CONN_SEARCH with the inherited
 * asyncConnect, and parses the XML reply into a TSearchKeyData for a SearchKeyCallback. The public
 * getSecondClassKey builds the parameter. The private overload stores the callback and clears the
 * old result before connecting. taskexecute then parses the reply and calls back. The instance
 * from getInstanct is shared, so its callback is always the one from the latest request.
 */
package com.ts365.net.protocol;

import com.ts365.data.TSearchKeyData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SecondClassKeyConn extends HttpConnectionUtil {
	private static SecondClassKeyConn secondClassKeyConn = null;
	private SearchKeyCallback mainCallback = null;
	private TSearchKeyData tSearchKeyData = null;

	public SecondClassKeyConn() {

	}

	public static SecondClassKeyConn getInstanct() {
		if (secondClassKeyConn == null)
			secondClassKeyConn = new SecondClassKeyConn();
		return secondClassKeyConn;
	}

	public void getSecondClassKey(String cID, SearchKeyCallback callback,
			boolean isWifi) {
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with an empty string turns a null cID into the text "null".
		params.put("CID", cID + "");
		getSecondClassKey(CONN_SEARCH, params, callback, isWifi);
	}

	private void getSecondClassKey(String cmd, Map<String, String> paras,
			SearchKeyCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tSearchKeyData = null;
		super.asyncConnect(cmd, paras, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A null, empty or timed-out reply gives null. Parse exceptions are printed, and the
		// object built so far is delivered.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.searchKeyResponse(tSearchKeyData, isTimeOut);
		} else {
			mainCallback.searchKeyResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String result) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();
		int i = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root")) {
				} else if (parser.getName().equals("KS")) {
					if (tSearchKeyData == null) {
						tSearchKeyData = new TSearchKeyData();
					}
					// Checks that the parser sits on a KS start tag. In this branch it always
					// does, so the check passes; a mismatch would throw.
					parser.require(XmlPullParser.START_TAG, null, "KS");
					// Attribute 0 is the key count, which is passed to init and stored. Attribute
					// 1 is cid.
					tSearchKeyData.init(Integer.parseInt(parser
							.getAttributeValue(0)));
					tSearchKeyData.count = Integer.parseInt(parser
							.getAttributeValue(0));
					tSearchKeyData.cid = parser.getAttributeValue(1);
				} else if (parser.getName().equals("K")) {
					i++;
					// tagName is always K in this branch. nextText leaves the parser on the
					// matching end tag, so the following require passes. i numbers the K tags from
					// 0.
					String tagName = parser.getName();
					if ("K".equals(tagName)) {
						tSearchKeyData.keys[i] = parser.nextText();
					}
					parser.require(XmlPullParser.END_TAG, null, tagName);
				}
				break;
			}
			eventType = parser.next();
		}
		if (in != null)
			in.close();
	}
}
