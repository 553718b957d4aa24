/*
 * Requests recommended classes, each holding a list of products, and parses the XML reply into a
 * TRecommendClassData for a RecommendClassCallback. getRecommendData fills in Top plus V, UID, TEL
 * and PNO from the TData singleton. getRecommendClass then stores the callback, clears the last
 * result and calls asyncConnect. taskexecute parses the reply and hands the result to the stored
 * callback, or null for an empty or timed-out response. xmlParser walks the XML with two counters
 * and a type marker that decide where each value goes.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TData;
import com.ts365.data.TRecommendClassData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecommendClassConn extends HttpConnectionUtil {
	private static String Tag = RecommendClassConn.class.getSimpleName();
	private static RecommendClassConn recommendConn = null;
	private RecommendClassCallback mainCallback = null;
	private TRecommendClassData tRecommendClassData = null;

	public static RecommendClassConn getInstanct() {
		if (recommendConn == null) {
			recommendConn = new RecommendClassConn();
		}
		return recommendConn;
	}

	public void getRecommendData(String top, final RecommendClassCallback mainCallback, boolean isWifi) {
		Map<String, String> map = new HashMap<String, String>();
		// V, UID, TEL and PNO are read from TData when the request is built, so they reflect its
		// state at that moment.
		map.put("Top", top);
		map.put("V", TData.getInstance().V);
		map.put("UID", TData.getInstance().UID);
		map.put("TEL", TData.getInstance().TEL);
		map.put("PNO", TData.getInstance().PNO);
		
		getRecommendClass(CONN_RECOMMENDCLASSDATA, map, mainCallback, isWifi);
	}

	private void getRecommendClass(String cmd, Map<String, String> params, final RecommendClassCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared so that the root tag creates a fresh TRecommendClassData for this reply instead
		// of reusing the previous one.
		this.tRecommendClassData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean timeOut) {
		if (response != null && !("").equals(response) && !timeOut) {
			try {
				xmlParser(response);
			} catch (Exception e) {

				e.printStackTrace();
			}

			// A parse exception is only printed, and the callback then gets whatever had been
			// filled in before it.
			mainCallback.recommendResponse(tRecommendClassData, timeOut);
		} else {

			mainCallback.recommendResponse(null, timeOut);
		}
	}

	private void xmlParser(String response) throws XmlPullParserException, IOException {

		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "utf-8");
		int EventType = xpp.getEventType();

		int index = -1;
		int productIndex = -1;
		// type records whether the last marker seen was T or ZP, which decides where the next ID
		// goes.
		String type = "";
		while (EventType != XmlPullParser.END_DOCUMENT) {
			switch (EventType) {
			case XmlPullParser.START_TAG:

					// The tags are tested in separate if statements, but each name matches only
					// one of them, so a START_TAG triggers at most one action.
					if (xpp.getName().equals("root")) {
						if (tRecommendClassData == null) {
							tRecommendClassData = new TRecommendClassData();
						}
					}

					if (xpp.getName().equals("TS")) {
						Log.e(Tag, "tRecommendClassData count =" + xpp.getAttributeValue(0) + "tRecommendClassData = " +tRecommendClassData);
						// The first attribute of TS sizes the class array. With "2", infos[0] and
						// infos[1] are prepared and count becomes 2.
						tRecommendClassData.init(Integer.parseInt(xpp.getAttributeValue(0)));
						tRecommendClassData.count = Integer.parseInt(xpp.getAttributeValue(0));
					}

					if (xpp.getName().equals("INFO")) {
						index++;
						productIndex = -1;
						Log.e(Tag, "INFO : index = " + index);
					}

					if (xpp.getName().equals("T")) {

						type = xpp.getName();
						Log.e(Tag, "T : type = " + type);
					}

					if (xpp.getName().equals("ID")) {
						Log.e(Tag, "ID : type = " + type);
						// ID means different things by context. After INFO, T, an ID sets
						// infos[0].classID; after ZP, I, an ID sets infos[0].products[0].id. type
						// stays ZP until the next T.
						if (type.equals("T")) {

							tRecommendClassData.infos[index ].classID = xpp.nextText();
							Log.e(Tag, "ID : tRecommendClassData.infos[index].classID = " + tRecommendClassData.infos[index].classID);
						}else if(type.equals("ZP")){
							
							tRecommendClassData.infos[index ].products[productIndex].id = xpp.nextText();
							Log.e(Tag, "ID : tRecommendClassData.infos[index].products[productIndex].id  = " + tRecommendClassData.infos[index].products[productIndex].id );
						}
					}

					if (xpp.getName().equals("CN")) {

						tRecommendClassData.infos[index ].className = xpp.nextText();
						Log.e(Tag, "CN : tRecommendClassData.infos[index].className = " + tRecommendClassData.infos[index].className);
					}

					if (xpp.getName().equals("ZP")) {

						// The first attribute of ZP sizes this class's product array and sets
						// productCount. Switching type to ZP sends later ID tags to products.
						tRecommendClassData.infos[index ].init(Integer.parseInt(xpp.getAttributeValue(0)));
						tRecommendClassData.infos[index ].productCount = Integer.parseInt(xpp.getAttributeValue(0));
						type = xpp.getName();
						Log.e(Tag, "ZP : tRecommendClassData.infos[index].productCount = " + tRecommendClassData.infos[index].productCount);
					}
					
					if (xpp.getName().equals("I")) {

						productIndex ++;
						Log.e(Tag, "I : productIndex = " + productIndex);
						
					}
					
					if (xpp.getName().equals("FM")) {

						tRecommendClassData.infos[index ].products[productIndex].cover = xpp.nextText();
						
						Log.e(Tag, "FM : tRecommendClassData.infos[index].products[productIndex].cover = " + tRecommendClassData.infos[index].products[productIndex].cover);
					}
					
					if (xpp.getName().equals("SM")) {

						tRecommendClassData.infos[index ].products[productIndex].bookName = xpp.nextText();
						Log.e(Tag, "SM : tRecommendClassData.infos[index].products[productIndex].bookName = " + tRecommendClassData.infos[index].products[productIndex].bookName);
					}
					
					if (xpp.getName().equals("ZZ")) {

						tRecommendClassData.infos[index ].products[productIndex].author = xpp.nextText();
						Log.e(Tag, "ZZ : tRecommendClassData.infos[index].products[productIndex].author = " + tRecommendClassData.infos[index].products[productIndex].author);
					}
					
					if (xpp.getName().equals("BY")) {

						tRecommendClassData.infos[index ].products[productIndex].announcer = xpp.nextText();
						Log.e(Tag, "BY : tRecommendClassData.infos[index].products[productIndex].announcer = " + tRecommendClassData.infos[index].products[productIndex].announcer);
					}
					
					if (xpp.getName().equals("ZT")) {

						tRecommendClassData.infos[index ].products[productIndex].state = xpp.nextText();
						Log.e(Tag, "ZT : tRecommendClassData.infos[index].products[productIndex].state = " + tRecommendClassData.infos[index].products[productIndex].state);
					}
					
					if (xpp.getName().equals("AC")) {

						tRecommendClassData.infos[index ].products[productIndex].audioCount = xpp.nextText();
						Log.e(Tag, "AC : tRecommendClassData.infos[index].products[productIndex].audioCount = " + tRecommendClassData.infos[index].products[productIndex].audioCount);
					}
					
					if (xpp.getName().equals("DBL")) {

						tRecommendClassData.infos[index ].products[productIndex].pointCount = xpp.nextText();
						Log.e(Tag, "DBL : tRecommendClassData.infos[index].products[productIndex].pointCount = " + tRecommendClassData.infos[index].products[productIndex].pointCount);
					}
					
					if (xpp.getName().equals("isu")) {

						// parseBoolean ignores case, so "TRUE" gives true, while any other text,
						// including an empty string, gives false.
						tRecommendClassData.infos[index ].products[productIndex].isRefresh = Boolean.parseBoolean(xpp.nextText());
						Log.e(Tag, "isu : tRecommendClassData.infos[index].products[productIndex].isRefresh = " + tRecommendClassData.infos[index].products[productIndex].isRefresh);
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
			// 进入下一个元素
			EventType = xpp.next();
		}

		if (is != null) {
			is.close();
		}

	}
}
