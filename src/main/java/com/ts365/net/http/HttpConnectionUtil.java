/*
 * Runs one HTTP GET or POST request and hands the response body to a subclass through the abstract
 * taskexecute callback. asyncConnect stores the request settings in fields and starts an
 * AsyncTask. Its background step calls syncConnect, and its post-execute step passes json and
 * isTimeOut to taskexecute. syncConnect builds the request through getRequest, sets 10-second
 * timeouts, and uses the system proxy only when not on Wi-Fi. It keeps the body of a 200 response
 * and adds request and response lengths to counters on TData. Since settings and results live in
 * instance fields, overlapping requests on one instance overwrite each other.
 */
package com.ts365.net.http;

import android.net.Proxy;
import android.os.AsyncTask;
import android.util.Log;

import com.ts365.data.TData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络连接工具类
 * 实现网络连接功能
 */
public abstract class HttpConnectionUtil extends HttpConnCmd {
	/**
	 * Taken from the singleton when the object is built; the methods below call
	 * TData.getInstance() directly instead of using this field.
	 */
	public TData mTData = TData.getInstance();
	public enum HttpMethod {
		GET, POST;
	}

	/**
	 * url, params, method and isWifi are written by getAsyncConnect and read by ConnectTask on its
	 * background thread.
	 */
	private String url;
	private Map<String, String> params;
	private HttpMethod method;
	private boolean isWifi;
	/**
	 * json and isTimeOut hold the outcome of the latest syncConnect attempt. json stays null
	 * unless the status was 200.
	 */
	private String json = null;
	private boolean isTimeOut = false;
	/**
	 * Counts timeout retries across the recursive syncConnect calls. It is reset to 0 only after
	 * the retries run out, not after a success.
	 */
	private int retryCount = 0;

	/**
	 * 
	 * @param url
	 *            服务器地址
	 * @param params
	 *            参数
	 * @param method
	 *            请求方式 get post
	 */
	public void asyncConnect(String url, Map<String, String> params,
			HttpMethod method, boolean isWifi) {
		// Returns at once; the result arrives later through taskexecute.
		Log.e("myError", "asyncConnect");
		getAsyncConnect(url, params, method, isWifi);
	}

	public void asyncConnect1(String url, Map<String, String> params,
			HttpMethod method, boolean isWifi) {
		Log.e("myError", "HttpConnectionUtil asyncConnect1()");
		asyncConnect(url, params, method, isWifi);
	}

	/**
	 * Sends no parameters. For GET, getRequest then appends only "?" and no random suffix.
	 */
	public void syncConnect(String url, HttpMethod method, boolean isWifi) {
		this.syncConnect(url, null, method, isWifi);
	}

	/**
	 * The fields must be set before execute, because the task reads them on another thread.
	 */
	public void getAsyncConnect(String url, Map<String, String> params,
			HttpMethod method, boolean isWifi) {
		this.url = url;
		this.params = params;
		this.method = method;
		this.isWifi = isWifi;
		new ConnectTask().execute();
	}

	private class ConnectTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// The return value is ignored, so onPostExecute always receives null.
			syncConnect(url, HttpConnectionUtil.this.params, method, isWifi);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread once syncConnect, including any retries, has finished.
			taskexecute(json, isTimeOut); // 回调
		}
	}

	public void syncConnect(String url, Map<String, String> params,
			HttpMethod method, boolean isWifi) {
		BufferedReader reader = null;
		// Both are cleared so a failed attempt does not report a previous call's data.
		isTimeOut=false;
		json = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// 设置读取超时
			httpClient.getParams().setIntParameter("http.socket.timeout", 10000);
			// 设置连接超时
			httpClient.getParams().setIntParameter("http.connection.timeout",
					10000);

			// 判断当前网络是否有代理
			String proxy = Proxy.getDefaultHost();
			// The proxy applies only when the platform reports a default proxy host and isWifi is
			// false.
			if (proxy != null && !isWifi) {
				HttpHost p = new HttpHost(Proxy.getDefaultHost(),
						Proxy.getDefaultPort());
				httpClient.getParams().setParameter(
						"http.route.default-proxy", p);
			}
			HttpUriRequest httpUriRequest = this.getRequest(url, params, method);
			Log.e("myError",
					"HttpUriRequest ="
							+ httpUriRequest.toString().length());
			Log.e("myError", "HttpUriRequest =" + httpUriRequest.toString());
			// The upload count uses the length of the request's toString text, not the bytes
			// actually sent.
			TData.getInstance().iUpFlow+=httpUriRequest.toString().length();
			HttpResponse httpResponse = httpClient.execute(httpUriRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// For any other status the body is not read, json stays null and isTimeOut stays
			// false.
			if (200 == statusCode) {
				reader = new BufferedReader(new InputStreamReader(httpResponse
						.getEntity().getContent()));
				StringBuilder strBuilder = new StringBuilder();
				String line = null;
				// readLine drops line breaks, so a multi-line body is joined without newlines.
				while ((line = reader.readLine()) != null) {
					strBuilder.append(line);
				}
				this.json = strBuilder.toString();
				TData.getInstance().iDownFlow+=json.length();
				Log.e("myError", "JSON = " + json);
			}
		} catch (ConnectTimeoutException err) {
			Log.e("myError", "ConnectTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut=true;
			// The post-increment allows retries while the count is 0, 1 or 2. That gives at most
			// four attempts; on the fourth timeout the count reaches 4 and is reset to 0. Each
			// retry clears isTimeOut again, so the final state reflects the last attempt.
			if(retryCount++ < 3){
				syncConnect(url, params, method, isWifi);
			}else{
				retryCount = 0;
			}
		} catch (SocketTimeoutException err) {
			Log.e("myError", "SocketTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut=true;
			if(retryCount++ < 3){
				syncConnect(url, params, method, isWifi);
			}else{
				retryCount = 0;
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O errors are logged only. They cause no retry and leave json null and
			// isTimeOut false.
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Same steps as syncConnect, but it makes a single attempt and calls taskexecute on the
	 * calling thread.
	 */
	public void syncConnectDown(String url, Map<String, String> params,
			HttpMethod method, boolean isWifi) {
		System.out.println("===============syncConnect============");
		BufferedReader reader = null;
		isTimeOut=false;
		json = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// 设置读取超时
			httpClient.getParams().setIntParameter("http.socket.timeout", 10000);
			// 设置连接超时
			httpClient.getParams().setIntParameter("http.connection.timeout",
					10000);

			// 判断当前网络是否有代理
			String proxy = Proxy.getDefaultHost();
			if (proxy != null && !isWifi) {
				HttpHost p = new HttpHost(Proxy.getDefaultHost(),
						Proxy.getDefaultPort());
				httpClient.getParams().setParameter(
						"http.route.default-proxy", p);
			}
			HttpUriRequest httpUriRequest = this.getRequest(url, params, method);
			Log.e("myError",
					"HttpUriRequest ="
							+ httpUriRequest.toString().length());
			TData.getInstance().iUpFlow+=httpUriRequest.toString().length();
			HttpResponse httpResponse = httpClient.execute(httpUriRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (200 == statusCode) {
				reader = new BufferedReader(new InputStreamReader(httpResponse
						.getEntity().getContent()));
				StringBuilder strBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					strBuilder.append(line);
				}
				this.json = strBuilder.toString();
				TData.getInstance().iDownFlow+=json.length();
				Log.e("myError", "JSON = " + json);
			}
		} catch (ConnectTimeoutException err) {
			Log.e("myError", "ConnectTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut=true;
		} catch (SocketTimeoutException err) {
			Log.e("myError", "SocketTimeoutException>>>>>>>>>>>>>>>>");
			isTimeOut=true;
		} catch (ClientProtocolException e) {
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("HttpConnectionUtil", e.getMessage(), e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		taskexecute(json, isTimeOut);
	}

	// 创建http请求对象
	private HttpUriRequest getRequest(String url, Map<String, String> params,
			HttpMethod method) {
		Log.e("myError", "MyPost======");
		HttpUriRequest request = null;

		// POST sends the parameters as a UTF-8 form body. The V, PNO, TEL and UID headers are set
		// only in the GET branch.
		if (method.equals(HttpMethod.POST)) {
			List<NameValuePair> realParams = new ArrayList<NameValuePair>();

			if (params != null) {
				for (String key : params.keySet()) {
					realParams
							.add(new BasicNameValuePair(key, params.get(key)));
				}
			}
			try {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						realParams, "utf-8");
				request = new HttpPost(url);
				((HttpPost) request).setEntity(formEntity);
			} catch (UnsupportedEncodingException e) {
				// The checked encoding exception is rethrown unchecked, so it escapes
				// syncConnect's catch blocks.
				throw new RuntimeException(e.getMessage(), e);
			}
		} else {
			Log.e("myError", "MyGET======");
			// Ensures a "?" exists, so each parameter can be appended after "&".
			if (url.indexOf("?") < 0) {
				url = url + "?";
			}
			if (params != null) {
				for (String key : params.keySet()) {
					try {
						// If encoding fails, for example on a null value, the catch skips that
						// pair and leaves url unchanged.
						url = url + "&" + key + "="
								+ URLEncoder.encode(params.get(key), "utf-8");
					} catch (Exception e) {
					}
				}
				Log.e("myError", "url = " + url);
				Log.e("myError", "replace = " + url.replace("?&", "?"));
				// Example: "h/a.aspx" with {id=5} becomes "h/a.aspx?&id=5" and then
				// "h/a.aspx?id=5". A URL that already has a query, such as "h/a.aspx?x=1", keeps
				// "&id=5".
				url = url.replace("?&", "?");
				Random rand = new Random();
				double n = rand.nextDouble();
				String sr = "" + n;
				// Appends a bare random double such as "&0.42…", so each GET with parameters has a
				// different URL.
				url = url + "&" + sr;
			}

			request = new HttpGet(url);
			Log.e("myError", "url = " + url);
			// The header values are read from the TData singleton at the moment the request is
			// built.
			request.setHeader("V", TData.getInstance().V);
			request.setHeader("PNO", TData.getInstance().PNO);
			request.setHeader("TEL", TData.getInstance().TEL);
			request.setHeader("UID", TData.getInstance().UID);
			System.out.println("UID === "+TData.getInstance().UID);
			Log.e("myError", "V = " + TData.getInstance().V);
			Log.e("myError", "PNO = " + TData.getInstance().PNO);
			Log.e("myError", "TEL = " + TData.getInstance().TEL);
			Log.e("myError", "UID = " + TData.getInstance().UID);
		}
		return request;
	}

	// 子类需要实现的方法（在子类中实现回调）
	public abstract void taskexecute(String result, boolean isTimeOut);

}
