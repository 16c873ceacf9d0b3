/*
 * Fetches a URL with an HTTP GET and parses the reply as a JSON object. getJSON calls getRequest,
 * which runs the request on a fresh client, and retrieveInputStream reads the body as UTF-8 text.
 * Failures do not throw: a failed request yields the text "error", which is not valid JSON, so
 * getJSON then returns null.
 */
package com.dg.jspxcx.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    private static final String TAG = "JSONUtil";
	public static JSONObject getJSON(String url,Context context) {
        try {
                return new JSONObject(getRequest(url,context));
        } catch (JSONException e) {
                e.printStackTrace();
        }
        return null;
    }
 
  
    protected static String getRequest(String url,Context context) {
        return getRequest(url, new DefaultHttpClient(new BasicHttpParams()),context);
    }
 
    protected static String getRequest(String url,DefaultHttpClient client,Context context) {
        HttpGet getMethod = new HttpGet(url);
        // Both values are milliseconds, giving 30-second connect and read timeouts.
        client.getParams().setParameter("http.connection.timeout", 30000);
        client.getParams().setParameter("http.socket.timeout", 30000);

        try {
            HttpResponse httpResponse = client.execute(getMethod);
            // The status code is only logged; an error page's body is still returned as the
            // result.
            int statuscode = httpResponse.getStatusLine().getStatusCode();
            Log.d(TAG, "statuscode = " + statuscode);
            // The body is read before the finally block aborts the request, because the return
            // expression is evaluated first.
            return retrieveInputStream(httpResponse.getEntity());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            getMethod.abort();
        }
        return "error";
    }
 
    protected static String retrieveInputStream(HttpEntity httpEntity) {
        int length = (int) httpEntity.getContentLength();
        // getContentLength is negative when the length is unknown, so a 10000-char buffer is used
        // instead.
        length = length < 0 ? 10000 : length;
        StringBuffer stringBuffer = new StringBuffer(length);
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
            char buffer[] = new char[length];
            int count;
            // Each read asks for at most length - 1 chars, e.g. 499 for a 500-char buffer; the
            // loop ends when read returns -1 at end of stream.
            while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0) {
                stringBuffer.append(buffer, 0, count);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        // After a caught error this returns whatever text was read before it.
        return stringBuffer.toString();
    }
}
