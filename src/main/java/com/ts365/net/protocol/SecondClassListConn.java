/*
 * Requests one page of a product list over HTTP GET and turns the XML reply into a
 * TProductListData for a SecondClassListCallBack. A public getProductList call stores the page
 * index, callback and loading flag, clears any earlier result, then starts asyncConnect. The
 * overridden taskexecute later receives the response text, parses it with xmlParser and hands the
 * page index and the result, or null, to the callback. The instance from getInstanct holds this
 * state, so each new request replaces the callback and page index of the one before. mainParser is
 * a stricter alternative that walks a parser the caller has already positioned.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TProductListData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SecondClassListConn extends HttpConnectionUtil {

	/**
	 * Created on the first getInstanct call and reused afterwards; the null check has no locking.
	 */
	private static SecondClassListConn productListConn = null;

	private SecondClassListCallBack mainCallback = null;

	private TProductListData tProductListData = null;
	
	/**
	 * Page index passed back in productListResponse so the caller can match a reply to the page it
	 * asked for; every request overwrites it.
	 */
	private int responsePageIndex;
	/**
	 * True from the moment a request is sent until taskexecute starts, so it already reads false
	 * while the callback runs.
	 */
	private boolean loading = false;
	public static SecondClassListConn getInstanct() {
		if (productListConn == null) {
			productListConn = new SecondClassListConn();
		}
		return productListConn;
	}
	public boolean isLoading() {
		return loading;
	}
	/**
	 * Sends tag, CID, PC, NP and Sorder as text query values; numbers become their decimal
	 * strings, and a null Sorder becomes the text null through the string concatenation.
	 */
	public void getProductListWithTag(int currentPageIndex,String tag,int cID, int PC, int NP,
			String Sorder,SecondClassListCallBack mainCallback, boolean isWifi) {
		this.responsePageIndex = currentPageIndex;
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", tag);
		map.put("CID", "" + cID);
		map.put("PC", "" + PC);
		map.put("NP", "" + NP);
		map.put("Sorder", "" + Sorder);
		String cmd = CONN_PRODUCTLIST;
		getProductListWithTag(cmd, map, mainCallback, isWifi);
	}

	/**
	 * Clearing tProductListData before the request keeps an earlier result from being delivered if
	 * the new reply has no Books element.
	 */
	private void getProductListWithTag(String cmd, Map<String, String> params,
			SecondClassListCallBack mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tProductListData = null;
		this.loading = true;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}
	/**
	 * Same request as the tagged variant but with only CID, PC and NP, so no tag or sort order is
	 * sent.
	 */
	public void getProductListWithoutTag(int currentPageIndex,int cID, int PC, int NP,
			SecondClassListCallBack mainCallback, boolean isWifi) {
		this.responsePageIndex = currentPageIndex;
		Map<String, String> map = new HashMap<String, String>();
		map.put("CID", "" + cID);
		map.put("PC", "" + PC);
		map.put("NP", "" + NP);
		String cmd = CONN_PRODUCTLIST;
		getProductListWithoutTag(cmd, map, mainCallback, isWifi);
	}

	private void getProductListWithoutTag(String cmd, Map<String, String> params,
			SecondClassListCallBack mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		this.tProductListData = null;
		this.loading = true;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}
	/**
	 * Null, empty or timed-out responses yield a null result without parsing. Otherwise any parse
	 * exception, including NumberFormatException from a non-numeric attribute, is caught and the
	 * result forced to null, so the callback gets either a fully parsed object or null, never a
	 * partly filled one.
	 */
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		loading = false;
		if (response == null || "".equals(response) || isTimeOut) {
			this.mainCallback.productListResponse(responsePageIndex,null, isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
				tProductListData = null;
			}
			this.mainCallback.productListResponse(responsePageIndex,tProductListData, isTimeOut);

		}

	}
	private void xmlParser(String response)throws XmlPullParserException,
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
						if (tProductListData == null) {
							tProductListData = new TProductListData();
						}

						// The count must lie between 0 and the response length; for a
						// 500-character reply a count of 20 is accepted, while -1 or 600 throws an
						// XmlPullParserException before init is called.
						int count = parseCount(parser.getAttributeValue(0), response.length());
						tProductListData.init(count);
						tProductListData.count = count;
						// Attributes are read by position, and 1 to 3 are only parsed when the
						// count is non-zero, so an empty list may leave them out.
						if (tProductListData.count != 0) {
							tProductListData.nP = Integer.parseInt(parser.getAttributeValue(1));
							tProductListData.sP = Integer.parseInt(parser.getAttributeValue(2));
							tProductListData.cId = Integer.parseInt(parser.getAttributeValue(3));
						}
					} else if (parser.getName().equals("I")) {
						bookindex++;
					} else if (parser.getName().equals("ID")) {
						tProductListData.books[bookindex].id = parser
								.nextText();

					} else if (parser.getName().equals("FM")) {
						tProductListData.books[bookindex].cover = parser
								.nextText();
					} else if (parser.getName().equals("SM")) {
						tProductListData.books[bookindex].title = parser
								.nextText();
					} else if (parser.getName().equals("ZZ")) {
						tProductListData.books[bookindex].author = parser
								.nextText();

					} else if (parser.getName().equals("BY")) {
						tProductListData.books[bookindex].announcer = parser
								.nextText();
					} else if (parser.getName().equals("ZT")) {
						tProductListData.books[bookindex].state = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].state"
								+ tProductListData.books[bookindex].state);
					} else if (parser.getName().equals("AC")) {
						tProductListData.books[bookindex].count = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].count"
								+ tProductListData.books[bookindex].count);
					} else if (parser.getName().equals("DBL")) {
						tProductListData.books[bookindex].demand = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].demand"
								+ tProductListData.books[bookindex].demand);
					} else if (parser.getName().equals("isu")) {
						tProductListData.books[bookindex].update = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].update"
								+ tProductListData.books[bookindex].update);
					}

				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}

			// Advancing here also steps past the end tag left by nextText, which positions the
			// parser on the element's END_TAG.
			eventType = parser.next();

		}
		if (is != null) {
			is.close();
		}
	}
	
	/**
	 * Parses a decimal count and accepts it only in 0..max inclusive; a non-numeric value throws
	 * NumberFormatException instead.
	 */
	private static int parseCount(String value, int max) throws XmlPullParserException {
		int count = Integer.parseInt(value);
		if (count < 0 || count > max) {
			throw new XmlPullParserException("count out of range: " + count);
		}
		return count;
	}

	public void mainParser(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		int bookindex = 0;

		while (true) {

			if (parser.nextTag() == XmlPullParser.END_TAG) {
				break;
			}
			parser.require(XmlPullParser.START_TAG, null, "Books");

			if (tProductListData == null) {
				tProductListData = new TProductListData();
			}
			tProductListData.init(Integer.parseInt(parser.getAttributeValue(0)));
			tProductListData.count = Integer.parseInt(parser.getAttributeValue(0));
			if (tProductListData.count != 0) {
				tProductListData.nP = Integer
						.parseInt(parser.getAttributeValue(1));
				tProductListData.sP = Integer
						.parseInt(parser.getAttributeValue(2));
				tProductListData.cId = Integer.parseInt(parser.getAttributeValue(3));
			}
			/* loop the i list */

			while (true) {

				if (parser.nextTag() == XmlPullParser.END_TAG) {
					break;
				}
				parser.require(XmlPullParser.START_TAG, null, "I");

				while (true) {
					if (parser.nextTag() == XmlPullParser.END_TAG) {
						break;
					}
					 String name = parser.getName();
					if ("ID".equals(name)) {
						// bookinfo attribute
						tProductListData.books[bookindex].id = parser
								.nextText();

					} else if ("FM".equals(name)) {
						tProductListData.books[bookindex].cover = parser
								.nextText();
					} else if ("SM".equals(name)) {
						tProductListData.books[bookindex].title = parser
								.nextText();

					} else if ("ZZ".equals(name)) {
						tProductListData.books[bookindex].author = parser
								.nextText();

					} else if ("BY".equals(name)) {
						tProductListData.books[bookindex].announcer = parser
								.nextText();
					} else if ("ZT".equals(name)) {
						tProductListData.books[bookindex].state = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].state"
								+ tProductListData.books[bookindex].state);
					} else if ("AC".equals(name)) {
						tProductListData.books[bookindex].count = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].count"
								+ tProductListData.books[bookindex].count);
					} else if ("DBL".equals(name)) {
						tProductListData.books[bookindex].demand = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].demand"
								+ tProductListData.books[bookindex].demand);
					} else if ("isu".equals(name)) {
						tProductListData.books[bookindex].update = parser
								.nextText();

						Log.e("myError", "tProductListData.books["
								+ bookindex + "].update"
								+ tProductListData.books[bookindex].update);
					}
					// nextText leaves the parser on the child's end tag, and this check confirms
					// that tag closes the same child.
					parser.require(XmlPullParser.END_TAG, null, name);
				}

				bookindex++;
				parser.require(XmlPullParser.END_TAG, null, "I");
			}

			parser.require(XmlPullParser.END_TAG, null, "Books");
		}

	}

}
