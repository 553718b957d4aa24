/*
 * Fetches one product's details with an HTTP GET and turns the XML reply into a TProductInfoData
 * for a ProductInfoCallback. The public getProductInfo builds the PID and optional LN parameters.
 * The private overload then stores the callback, clears the last result and starts asyncConnect.
 * taskexecute runs xmlParser to fill tProductInfoData and reports it, or null, to the stored
 * callback. The callback and the result are fields of the single shared instance, so a new request
 * replaces the callback of any request still pending.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TProductInfoData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductInfoConn extends HttpConnectionUtil{
	private static ProductInfoConn productInfoConn = null;
	private ProductInfoCallback mainCallback = null;
	private TProductInfoData tProductInfoData = null;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ProductInfoConn getInstanct() {
		if (productInfoConn == null) {
			productInfoConn = new ProductInfoConn();
		}
		return productInfoConn;
	}

	public void getProductInfo(String pID, String LN, final ProductInfoCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PID", pID);
		// LN is added only when mTData has a non-empty login name, and the value sent is the LN
		// argument, not that login name.
		if (!mTData.getLoginName().equals("")) {
			map.put("LN", LN);
		}
		getProductInfo(CONN_PRODUCTINFO, map, mainCallback, isWifi);
	}

	private void getProductInfo(String cmd, Map<String, String> params, final ProductInfoCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Clearing the result matters because xmlParser creates a new TProductInfoData only when
		// the field is null. Without this, a reply would be merged into the previous product's
		// data.
		this.tProductInfoData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean timeOut) {
		// A null, empty or timed-out response skips parsing and reports null along with the
		// timeout flag.
		if (response != null && !("").equals(response) && !timeOut) {
			try {
				xmlParser(response);
			} catch (Exception e) {

				e.printStackTrace();
				// Any parse failure discards the partly built object, so the callback receives
				// null. One example is Integer.parseInt meeting an AC value of "12a".
				tProductInfoData = null;
			}
			mainCallback.productInfoResponse(tProductInfoData, timeOut);
		} else {

			mainCallback.productInfoResponse(null, timeOut);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException, IOException {

		// getBytes uses the platform default charset while the parser is told UTF-8. Android's
		// default is UTF-8, so the two agree there.
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "utf-8");
		int EventType = xpp.getEventType();

		while (EventType != XmlPullParser.END_DOCUMENT) {
			switch (EventType) {
			case XmlPullParser.START_TAG:

				// Tags are matched by name at any depth, and root and unknown tags are ignored.
				// Every field tag needs a Book tag first, because only Book creates
				// tProductInfoData.
				if (!xpp.getName().equals("root")) {
					if (xpp.getName().equals("Book")) {
						if (tProductInfoData == null) {
							tProductInfoData = new TProductInfoData();
						}
					} else if (xpp.getName().equals("ID")) {

						tProductInfoData.id = xpp.nextText();

						Log.e("myError", "tProductInfoData.id" + tProductInfoData.id);
					} else if (xpp.getName().equals("SM")) {

						tProductInfoData.title = xpp.nextText();

						Log.e("myError", "tProductInfoData.title" + tProductInfoData.title);
					} else if (xpp.getName().equals("FM")) {

						tProductInfoData.cover = xpp.nextText();

						Log.e("myError", "tProductInfoData.cover" + tProductInfoData.cover);

					} else if (xpp.getName().equals("JJ")) {

						tProductInfoData.brief = xpp.nextText();

						Log.e("myError", "tProductInfoData.title" + tProductInfoData.brief);
					} else if (xpp.getName().equals("AC")) {

						String audiocount = xpp.nextText();
						// An empty AC keeps the existing audiocount; otherwise the text is parsed
						// as an int, so "12" gives 12.
						if (!"".equals(audiocount) && audiocount != null) {

							tProductInfoData.audiocount = Integer.parseInt(audiocount);
						}

						Log.e("myError", "tProductInfoData.info" + tProductInfoData.audiocount);

					} else if (xpp.getName().equals("CN")) {

						tProductInfoData.className = xpp.nextText();

						Log.e("myError", "tProductInfoData.className" + tProductInfoData.className);
					} else if (xpp.getName().equals("CNID")) {

						tProductInfoData.classID = xpp.nextText();

						Log.e("myError", "tProductInfoData.classID" + tProductInfoData.classID);
					} else if (xpp.getName().equals("ZZ")) {

						tProductInfoData.author = xpp.nextText();

						Log.e("myError", "tProductInfoData.author" + tProductInfoData.author);
					} else if (xpp.getName().equals("BY")) {

						tProductInfoData.announcer = xpp.nextText();

						Log.e("myError", "tProductInfoData.announcer" + tProductInfoData.announcer);
					} else if (xpp.getName().equals("ZT")) {

						tProductInfoData.state = xpp.nextText();

						Log.e("myError", "tProductInfoData.state" + tProductInfoData.state);
					} else if (xpp.getName().equals("DJL")) {

						String clickCount = xpp.nextText();
						if (!"".equals(clickCount) && clickCount != null) {

							tProductInfoData.clickCount = Integer.parseInt(clickCount);
						}

						Log.e("myError", "tProductInfoData.clickCount" + tProductInfoData.clickCount);
					} else if (xpp.getName().equals("DBL")) {
						System.out.println("DBJ!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						String playCount = xpp.nextText();
						if (!"".equals(playCount) && playCount != null) {

							tProductInfoData.playCount = Integer.parseInt(playCount);
						}

						Log.e("myError", "tProductInfoData.playCount" + tProductInfoData.playCount);
					} else if (xpp.getName().equals("LP")) {
						System.out.println("LP!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						String totlePrice = xpp.nextText();
						// Unlike the neighbouring tags, LP is stored exactly as received, even
						// when it is an empty string.
						tProductInfoData.totlePrice = totlePrice;
						System.out.println("totlePrice === " + totlePrice);
						Log.e("myError", "tProductInfoData.totlePrice" + tProductInfoData.totlePrice);
					} else if (xpp.getName().equals("MF")) {

						String isFree = xpp.nextText();
						// An empty MF, like an empty AFS below, leaves the existing field
						// untouched.
						if (!"".equals(isFree) && isFree != null) {

							tProductInfoData.isFee = isFree;
						}

						Log.e("myError", "tProductInfoData.isFree" + tProductInfoData.isFee);
					} else if (xpp.getName().equals("AFS")) {
						String audioCount = xpp.nextText();
						if (!"".equals(audioCount) && audioCount != null) {

							tProductInfoData.audioCount = audioCount;
						}

						Log.e("myError", "tProductInfoData.audioCount" + tProductInfoData.audioCount);
					} else if (xpp.getName().equals("QX")) {
						String isQX = xpp.nextText();
						if (isQX != null) {
							// Only the exact text "false" clears isQX. Any other text, including
							// "False" or an empty string, sets it to true.
							if (isQX.equals("false")) {
								tProductInfoData.isQX = false;
							} else {
								tProductInfoData.isQX = true;
							}
						}

						Log.e("myError", "tProductInfoData.isQX" + tProductInfoData.isQX);
					}

				}
				break;
			case XmlPullParser.END_TAG:

				break;

			case XmlPullParser.TEXT:
				break;

			case XmlPullParser.END_DOCUMENT:
				break;

			default:
				break;
			}

			// After nextText the parser sits on that element's END_TAG, so next moves on to
			// whatever follows it.
			EventType = xpp.next();
		}

		if (is != null) {
			is.close();
		}

	}

}
