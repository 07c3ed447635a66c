/*
 * Network helpers with no shared state: getHttpRespByPost is the blocking form POST that
 * UpdateManager.checkUpdate runs on a worker thread, isNetworkConnected serves
 * ConnectionChangeReceiver, and getProviderKey reads the SIM operator through AppUtil.telephony.
 */
package com.jalnedex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtil {

	// POSTs the params as a UTF-8 form and returns the reply body; throws on any failure
	public static String getHttpRespByPost(String url, List<NameValuePair> params) throws IOException {
		// Pairs are joined in list order, e.g. (a,"x y") and (b,"中") give a=x+y&b=%E4%B8%AD; an
		// empty list gives an empty body, and a null name or value throws NullPointerException.
		StringBuilder body = new StringBuilder();
		for (NameValuePair param : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// setDoOutput(true) makes HttpURLConnection send a POST; connecting and reading each give
		// up after 10 seconds.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Any status but 200, even another 2xx, throws without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			reply.write(buf, 0, n);
		}
		in.close();
		return reply.toString("UTF-8");
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// 运营商: 1 移动, 2 联通, 3 电信, 0 未知 (from the SIM's MCC+MNC)
	public static int getProviderKey(Context context) {
		// String.valueOf turns a null operator into "null", which falls to 0 instead of making the
		// switch throw; e.g. "46011" gives 3 and "31026" gives 0.
		switch (String.valueOf(AppUtil.telephony(context).getSimOperator())) {
		case "46000": case "46002": case "46004": case "46007": case "46008":
			return 1;
		case "46001": case "46006": case "46009":
			return 2;
		case "46003": case "46005": case "46011":
			return 3;
		default:
			return 0;
		}
	}
}
