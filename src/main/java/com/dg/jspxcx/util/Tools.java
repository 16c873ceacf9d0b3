/*
 * Shared helpers reached through a lazily created singleton. They convert arrays and JSON arrays
 * into string lists, strip brackets from answer text and fetch an image from a URL. They also turn
 * server return codes into toasts, some of which jump to the login screen, and launch a downloaded
 * APK for install.
 */
package com.dg.jspxcx.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.dg.jspxcx.activity.LoginActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Tools{
	private static Tools tool = null;
	  /**
	   * Synchronized so two threads making the first call cannot each create an instance; later
	   * calls return the same object.
	   */
	  public static synchronized Tools getInstance() {
	    if (tool == null)
	    	tool = new Tools();
	    return tool;
	  }
	  
	  /**
	   * Copies elements in order; a null or empty array yields an empty list, so callers never
	   * receive null.
	   */
	  public ArrayList<String> arrayToList(String[] str){
		  ArrayList<String> list = new ArrayList<String>();
		  if(str != null && str.length>0){
			  for(int i = 0;i<str.length;i++){

				  list.add(str[i]);
			  }
			  return list;
		  }else{
			  return list;
		  }
		  
	  }
	  
	  /**
	   * Same contract as the array version, but each element is cast to String, and a
	   * JSONException from get propagates to the caller.
	   */
	  public List<String> arrayToList(JSONArray array) throws JSONException{
		  List<String> list = new ArrayList<String>();
		  if(array != null && array.length()>0){
			  for(int i = 0;i<array.length();i++){
				  list.add((String) array.get(i));
			  }
			  return list;
		  }else{
			  return list;
		  }
		  
	  }
	  /**
	   * 去错题答案中的[]
	   */
	  public String replaceChar(String str){
	  		String temp = str;
	  		// Both bracket kinds are removed everywhere, so "[A][C]" becomes "AC"; an empty string
	  		// is returned unchanged.
	  		if(!"".equals(str)){
	  			if(temp.indexOf("[") != -1){
	  				temp = temp.replace("[", "");
	  			}
	  			if(-1 != temp.indexOf("]")){
	  				temp = temp.replace("]", "");
	  			}
	  		}
	  		
	  		return temp; 
	  }
	  
	  /**
	   * Blocking download and decode. Any failure, such as a bad URL, a network error or an
	   * undecodable stream, is logged and yields null, and the finally block closes the stream
	   * even if decoding throws.
	   */
	  public Bitmap getBitmap(String str) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(str);
				InputStream in = url.openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	  
	  /**
	   * Codes -3, -4, -5 and -99, and any unrecognised non-empty code, open LoginActivity after
	   * the toast; the other listed codes only show a toast. A null or empty code gets the same
	   * retry message as -1.
	   */
	  public void requestError(Context context,String str ){
		  Intent intents = new Intent(context, LoginActivity.class);
		  if(null != str && !"".equals(str)){
			  if(str.equals("-1")){
				  Toast.makeText(context, "请求失败,请重试", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-2")){
				  Toast.makeText(context, "登录失败，终端无权限", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-3")){
				  Toast.makeText(context, "长时间未操作，信息过期,请重新登录", Toast.LENGTH_LONG).show();
				  context.startActivity(intents);
			  }else if(str.equals("-4")){
				  Toast.makeText(context, "身份不明，访客,请重新登录", Toast.LENGTH_LONG).show();
				  context.startActivity(intents);
			  }else if(str.equals("-5")){
				  Toast.makeText(context, "账号在其他地方登录", Toast.LENGTH_LONG).show();
				  context.startActivity(intents);
			  }else if(str.equals("-6")){
				  Toast.makeText(context, "卡片已使用", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-7")){
				  Toast.makeText(context, "非本校卡", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-8")){
				  Toast.makeText(context, "卡号或密码错误", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-9")){
				  Toast.makeText(context, "学员已激活", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-10")){
				  Toast.makeText(context, "已完成今日规定的学时", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-11")){
				  Toast.makeText(context, "已完成所有规定的学时", Toast.LENGTH_LONG).show();
			  }else if(str.equals("-99")){
				  Toast.makeText(context, "访问不合法或系统错误", Toast.LENGTH_LONG).show();
				  context.startActivity(intents);
			  }else{
				  Toast.makeText(context, "未知异常,请重新登录,返回码："+str, Toast.LENGTH_LONG).show();
				  context.startActivity(intents);
			  }
		  }else{
			  Toast.makeText(context, "请求失败,请重试", Toast.LENGTH_LONG).show();
		  }
	  }
	  
	  /**
	   * Does nothing unless appcenter.apk exists in the given directory. NEW_TASK lets a
	   * non-activity context start the installer, and the app's own process is killed right after
	   * the file URI is handed off.
	   */
	  public void installAPK(String path,Context context) {
		  File apkfile = new File(path, "appcenter.apk");
			if (apkfile.exists()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				context.startActivity(i);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
}
