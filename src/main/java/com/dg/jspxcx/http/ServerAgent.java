/*
 * Sends a form-encoded POST and returns the whole response body as one string, or an empty string
 * when any step fails. _post builds the body from the map, writes it, reads the reply line by
 * line, and logs any exception instead of throwing it.
 */
package com.dg.jspxcx.http;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单POST请求，失败返回""
 */
public class ServerAgent {

	public static String _post(Context context, String urlString, Map<String, Object> params, String encode) {
		// A null charset falls back to UTF-8, which is then used both for the form encoding and
		// for decoding the response.
		if (encode == null) {
			encode = "UTF-8";
		}
		String result = "";
		try {
			StringBuffer body = new StringBuffer();
			// Each pair becomes key=value with both sides URL-encoded, joined by & in the map's
			// iteration order; {a=1, b="x y"} gives a=1&b=x+y.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(entry.getKey(), encode)).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), encode));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(encode));
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), encode));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so a multi-line reply comes back joined with no
				// separators.
				sb.append(line);
			}
			reader.close();
			conn.disconnect();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("ServerAgent", "请求失败：" + urlString, e);
		}
		return result;
	}
}
