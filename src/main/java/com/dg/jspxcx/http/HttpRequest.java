/*
 * Offers two ways to fetch text from a server through one shared instance: httpPost hands the work
 * to ServerAgent._post, and httpRequest performs a plain GET itself and returns the body. Errors
 * in httpRequest are shown as a short toast and yield an empty or partial string instead of an
 * exception.
 */
package com.dg.jspxcx.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {
	
	private static HttpRequest request;
	
	/**
	 * Synchronized so two threads calling it first at the same moment cannot create two instances.
	 */
	public static synchronized HttpRequest getInstance(){
		if(request==null){
			request=new HttpRequest();
		}
		return request;
	}
	
	
	public String httpPost(String urlString,  Map<String, Object> params, Context context){
		return ServerAgent._post(context, urlString, params, null);
	}
	
	public String httpRequest(Context mContext, String urlString){
		String result = "";
		HttpURLConnection urlconnection = null;
		InputStreamReader in = null;
		try{
			
			URL url = new URL(urlString);
			urlconnection = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(urlconnection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			
			String temp="";
            // readLine strips line endings and nothing re-adds them, so a body of "a\nb" comes
            // back as "ab".
            while ((temp = bufferedReader.readLine()) != null) {
                result += temp;
            }
             
			Log.i("result", result);
		}
		catch(Exception e){
			Toast.makeText(mContext, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\ufffd?\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		finally{
			try{
				if(in!=null){
					in.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			// Runs after the reader is closed, so the stream is released before the connection is
			// dropped.
			if(urlconnection!=null){
				urlconnection.disconnect();
			}
		}
		return result;
	}
}
