/*
 * Requests search keys by sending an empty parameter map to CONN_SEARCH with the inherited
 * asyncConnect, and parses the XML reply into a TSearchData for a SearchCallback. getSearchData is
 * the only public entry point. The private getSearch stores the callback and clears the old
 * result. taskexecute parses the reply and calls back. The singleton from getInstance keeps one
 * callback at a time.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TSearchData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchConn extends HttpConnectionUtil {
	private static SearchConn searchConn = null;
	private SearchCallback mainCallback = null;
	private TSearchData tSearchData = null;

	public SearchConn() {
	}

	public static SearchConn getInstance() {
		if (searchConn == null)
			searchConn = new SearchConn();
		return searchConn;
	}

	public void getSearchData(SearchCallback mainCallback, boolean isWifi) {
		Map<String, String> params = new HashMap<String, String>();
		getSearch(CONN_SEARCH, params, mainCallback, isWifi);
	}

	private void getSearch(String cmd, Map<String, String> params,
			SearchCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tSearchData = null;
		super.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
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
			mainCallback.searchResponse(tSearchData, isTimeOut);
		} else {
			mainCallback.searchResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String result) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();
		// Index of the last K element filled. It starts at -1 so that the first K writes keys[0].
		int i = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root")) {
				} else if (parser.getName().equals("KS")) {
					if (tSearchData == null) {
						tSearchData = new TSearchData();
					}
					Log.e("myError", " count =" + parser.getAttributeValue(0)
							+ "tSearchKeyData = " + tSearchData);
					// Attributes are read by position: index 0 is the count, which is passed to
					// init and stored in count, and index 1 is cid. For example, KS with count 3
					// followed by three K tags fills keys[0] to keys[2]. A non-numeric count
					// throws after the object is created, so the callback receives an unfilled
					// object.
					tSearchData.init(Integer.parseInt(parser.getAttributeValue(
							0)));
					tSearchData.count = Integer.parseInt(parser
							.getAttributeValue(0));
					tSearchData.cid = parser.getAttributeValue(1);
				} else if (parser.getName().equals("K")) {
					i++;
					tSearchData.keys[i] = parser.nextText();
					Log.e("myError",
							"tSearchKeyData.keys[" + i + "]"
									+ tSearchData.keys[i]);
				}
				break;
			}
			eventType = parser.next();
		}
		if (in != null)
			in.close();
	}
}
