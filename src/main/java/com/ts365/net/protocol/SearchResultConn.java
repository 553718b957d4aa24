/*
 * Fetches one page of search results by sending the key, NP and PC values to CONN_SEARCH with the
 * inherited asyncConnect. It then parses the XML reply into a TSearchResultData for a
 * SearchResultCallback. getSearchResultList builds the parameters. getSearchResult stores the
 * callback and clears the previous result. taskexecute parses the reply and calls back. SearchConn
 * and SecondClassKeyConn use the same command, so only the parameters set the request apart. One
 * shared instance from getInstance holds the callback of the latest request.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TSearchResultData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchResultConn extends HttpConnectionUtil {
	private static SearchResultConn searchResultListConn = null;
	private SearchResultCallback mainCallback = null;
	private TSearchResultData tSearchResultListData = null;

	public SearchResultConn() {
	}

	public static SearchResultConn getInstance() {
		if (searchResultListConn == null)
			searchResultListConn = new SearchResultConn();
		return searchResultListConn;
	}

	// 再查询一页
	public void getSearchResultList(String key, String np, String pc,
			SearchResultCallback mainCallback, boolean isWifi) {
		// Search carries the key. NP and PC are passed through unchanged as strings.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Search", key);
		params.put("NP", np);
		params.put("PC", pc);
		getSearchResult(CONN_SEARCH, params, mainCallback,
				isWifi);
	}

	public void getSearchResult(String cmd, Map<String, String> params,
			SearchResultCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared for each request, so a reply without a Books tag delivers null.
		tSearchResultListData = null;
		super.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A null, empty or timed-out reply reports null. A parse exception is printed, and the
		// object built so far is still delivered.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.searchResultResponse(tSearchResultListData, isTimeOut);
		} else {
			mainCallback.searchResultResponse(null, isTimeOut);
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
				} else if (parser.getName().equals("Books")) {
					if (tSearchResultListData == null) {
						tSearchResultListData = new TSearchResultData();
					}
					Log.e("myError", " count =" + parser.getAttributeValue(0)
							+ "tSearchResultListData = "
							+ tSearchResultListData);
					// Attributes are read by position. Index 0 is the result count, which is
					// passed to init and stored. Indexes 1 to 4 are read as nowPage, sumPage,
					// sumCount and isResult only when the count is nonzero. A count of 0 leaves
					// those fields as the new object holds them.
					tSearchResultListData.init(Integer.parseInt(parser
							.getAttributeValue(0)));
					tSearchResultListData.count = Integer.parseInt(parser
							.getAttributeValue(0));
					if (tSearchResultListData.count != 0) {
						tSearchResultListData.nowPage = Integer
								.parseInt(parser.getAttributeValue(1));
						tSearchResultListData.sumPage = Integer
								.parseInt(parser.getAttributeValue(2));
						tSearchResultListData.sumCount = Integer
								.parseInt(parser.getAttributeValue(3));
						// Boolean(String) gives true only for "true" in any letter case.
						tSearchResultListData.isResult = new Boolean(parser
								.getAttributeValue(4));
					}
				} else if (parser.getName().equals("I")) {
					i++;
				} else if (parser.getName().equals("ID")) {
					tSearchResultListData.bookInfos[i].id = parser.nextText();
					Log.e("myError",
							"tSearchResultListData.bookInfos[" + i + "].id"
									+ tSearchResultListData.bookInfos[i].id);
				} else if (parser.getName().equals("FM")) {
					tSearchResultListData.bookInfos[i].cover = parser
							.nextText();
					Log.e("myError",
							"tSearchResultListData.bookInfos[" + i + "].cover"
									+ tSearchResultListData.bookInfos[i].cover);

				} else if (parser.getName().equals("SM")) {
					tSearchResultListData.bookInfos[i].title = parser
							.nextText();
					Log.e("myError",
							"tSearchResultListData.bookInfos[" + i + "].title"
									+ tSearchResultListData.bookInfos[i].title);
				} else if (parser.getName().equals("ZZ")) {
					tSearchResultListData.bookInfos[i].author = parser
							.nextText();
					Log.e("myError",
							"tSearchResultListData.bookInfos[" + i + "].author"
									+ tSearchResultListData.bookInfos[i].author);
				} else if (parser.getName().equals("BY")) {
					tSearchResultListData.bookInfos[i].announcer = parser
							.nextText();
					Log.e("myError",
							"tSearchResultListData.bookInfos[" + i
									+ "].announcer"
									+ tSearchResultListData.bookInfos[i].announcer);
				} else if (parser.getName().equals("ZT")) {
					tSearchResultListData.bookInfos[i].state = parser
							.nextText();
					Log.e("myError",
							"tSearchResultListData.bookInfos[" + i + "].state"
									+ tSearchResultListData.bookInfos[i].state);
				} else if (parser.getName().equals("JJ")) {
					tSearchResultListData.bookInfos[i].brief = parser
							.nextText();
					Log.e("myError",
							"tSearchResultListData.bookInfos[" + i + "].brief"
									+ tSearchResultListData.bookInfos[i].brief);
				}
				break;
			}
			eventType = parser.next();
		}
		if (in != null)
			in.close();
	}

}
