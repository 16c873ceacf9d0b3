/*
 * Loads a student's wrong-answered questions one page at a time, turns each into a question object
 * with marked options, and shows them in a list with first, previous, next and last page buttons
 * and a delete-all action. Network calls run off the main thread: a task on create, and plain
 * threads for paging and deleting. Each reports to myHandler, which on the main thread clears and
 * refills the shared static maps and list, rebuilds the adapter and updates the page label.
 * Parsing starts one image task per non-SWF item, and each task refreshes the adapter when done.
 * GIF images are downloaded separately into the question object.
 */
package com.dg.jspxcx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.adapter.CuotiAdapter;
import com.dg.jspxcx.bean.Cuotibean;
import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.bean.Optionbean;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.StringUtils;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privafen.dg.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.droidsonroids.gif.GifDrawable;

public class MyCuoTiActivity extends KaoshiActivity {
	/**
	 * These public static collections are shared across instances and cleared on each successful
	 * page load or delete. Keys are the question id wrapped in double quotes, so ExamId 123 is
	 * stored under the key "\"123\"".
	 */
	public static Map<String,List<OptionContentbean>> cuotiMap = new HashMap<String,List<OptionContentbean>>();  
	public static Map<String,Cuotibean> cuotinrMap = new HashMap<String,Cuotibean>();
	public static List<String> cuotibhList = new ArrayList<String>();
	
	/**
	 * Message codes for myHandler; only their distinctness matters, since the handler switches on
	 * them.
	 */
	private final int Query_cuoti_SUCC =1;
	private final int Query_cuoti_FAIL =0;
	private final int DEL_CUOTI_SUCC =3;
	private final int DEL_CUOTI_FAIL =4;
	
	/**
	 * Total item count across all pages, read from the response's Count field; setPageData derives
	 * pages from it.
	 */
	public int count = 0;
	/**
	 * One-based page number, changed on the main thread by onClick before a query thread reads it.
	 */
	private int index = 1; //当前页
	private int pageSize = 10; //每页显示条数
	/**
	 * Starts at 1 so that, before the first load, next and last report that this is already the
	 * last page; it is recomputed after every successful query.
	 */
	private int pages = 1; //总页数
	
	/**
	 * Backs the adapter. The order of entries follows the order of Items in the response.
	 */
	public static ArrayList<Cuotibean>  list = new ArrayList<Cuotibean>();
	
	private ListView mistakesList;
	private CuotiAdapter ctAdapter = null;
	private Button btn_back,btn_shouye,btn_last,btn_next,btn_weiye,btn_del_all;
	public ImageView img_cuotiimg;
	private TextView tx_pages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycuoti);
		myContext = MyCuoTiActivity.this;
		SysApplication.getInstance().addActivity(this);
		init();
		// The dialog shown here is closed inside queryMyCuoti on both the success and failure
		// paths.
		showDialog(true, "正在查询我的错题", MyCuoTiActivity.this);
		new GetCuotiTask().execute();
	}
	@Override
	public void init() {
		mistakesList = (ListView)findViewById(R.id.mistakesList);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_shouye = (Button)findViewById(R.id.btn_shouye);
		btn_last = (Button)findViewById(R.id.btn_last);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_weiye = (Button)findViewById(R.id.btn_weiye);
		tx_pages = (TextView)findViewById(R.id.pages);
		btn_del_all = (Button)findViewById(R.id.btn_del_all);
		
		btn_back.setOnClickListener(this);
		btn_shouye.setOnClickListener(this);
		btn_last.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_weiye.setOnClickListener(this);
		mistakesList.setOnItemClickListener(this);
		btn_del_all.setOnClickListener(this);
	}
	//查询我的错题
	public void queryMyCuoti(int index){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("stuId",xybh);
		params.put("random", URLTools.RAMDOM);
		params.put("pageSize", pageSize);
		params.put("page", index);		
		String returnResult = HttpRequest.getInstance().httpPost("http://"+URLTools.IP+URLTools.MYCUOTI, params,this);
		Log.d("MyCuoTiActivity", "错题集："+returnResult);
		if(returnResult!=null&&!"".equals(returnResult)){
			showDialog(false, "", MyCuoTiActivity.this);
			Message msg = new Message();
			msg.what = Query_cuoti_SUCC;
			msg.obj = returnResult;
			myHandler.sendMessage(msg);
		}else{
			showDialog(false, "", MyCuoTiActivity.this);
			myHandler.sendEmptyMessage(Query_cuoti_FAIL);
		}
		
	}
	/**
	 * Created with no Looper argument while the activity is constructed, so its messages run on
	 * the main thread, where touching views and the adapter is allowed.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case Query_cuoti_SUCC:
				String jsonStr = msg.obj.toString();
				String returnCode = PaseJsonUtil.getInstence().parseState(jsonStr);
				// Only a state of "1" is treated as success; any other code is handed to
				// requestError.
				if(returnCode.equals("1")){
					// Clearing before parsing makes a page replace the previous one instead of
					// appending to it.
					cuotiMap.clear();
					cuotibhList.clear();
					cuotinrMap.clear();
					list.clear();
					paseJsonCuoti(jsonStr);
					fillCuotiAdapter();
					setPageData();
				}else{
					Tools.getInstance().requestError(MyCuoTiActivity.this,returnCode);
				}
				break;
			case Query_cuoti_FAIL:
				showDialog(false, "", MyCuoTiActivity.this);
				Toast.makeText(MyCuoTiActivity.this, "查询我的错题失败", Toast.LENGTH_SHORT).show();
				break;
			// After a delete-all the lists are emptied locally without re-querying, and paging and
			// delete controls are turned off as if the count were zero.
			case DEL_CUOTI_SUCC:
				cuotiMap.clear();
				cuotibhList.clear();
				cuotinrMap.clear();
				list.clear();
				fillCuotiAdapter();
				tx_pages.setText("");
				btn_shouye.setClickable(false);
				btn_weiye.setClickable(false);
				btn_next.setClickable(false);
				btn_last.setClickable(false);
				btn_del_all.setVisibility(View.GONE);
				break;
			case DEL_CUOTI_FAIL:
				Toast.makeText(MyCuoTiActivity.this, "删除错题失败", Toast.LENGTH_SHORT).show();
				// The parsed state code, not the raw response, travels in msg.obj.
				String code =(String) msg.obj;
				Tools.getInstance().requestError(MyCuoTiActivity.this,code);
				break;
			}
		}
	};
	private AsyncHttpClient asyncHttpClient;
	
	/**
	 * Expects an object whose Data holds Count and an Items array. A missing key throws
	 * JSONException, which is caught below, so items parsed before the failure stay in the
	 * collections and the rest are skipped.
	 */
	private void paseJsonCuoti(String jsonStr){
		JSONTokener tokener = new JSONTokener(jsonStr);
		try {
			JSONObject jsonObj = (JSONObject) tokener.nextValue();
			JSONObject jobj = (JSONObject)jsonObj.get("Data");
			String countStr = jobj.getString("Count");
			// Zero is passed as the default for a Count that cannot be converted.
			count = StringUtils.toInt(countStr, 0);
			JSONArray array = jobj.getJSONArray("Items");
			for(int i=0;i<array.length();i++){
				JSONObject obj = (JSONObject)array.get(i);
				String ktbh = obj.getString("ExamId").trim();
				String kttitle = obj.getString("Question").trim();
				String ktlx = obj.getString("ExamType").trim();
				String answerA = obj.getString("A").trim();
				String answerB = obj.getString("B").trim();
				String answerC = obj.getString("C").trim();
				String answerD = obj.getString("D").trim();
				String CarType = obj.getString("StudyTypeId").trim();
				String ErrId = obj.getString("ErrId").trim();
				String Erran = obj.getString("Erran").trim();
				String answer = obj.getString("Answer").trim();
				String Explain = obj.getString("Explain").trim();
				// In each option, the second argument is the position "0" to "3" and the fifth is
				// "1" for the correct option and "0" otherwise.
				List<OptionContentbean> optionContentList = new ArrayList<OptionContentbean>();
				// Type "1" gets two options. Answer "A" marks A correct; any other answer marks B.
				if(ktlx.equals("1")){//判断题
					if(answer.equals("A")){
						OptionContentbean optionContentA = new OptionContentbean("", "0", ktbh, answerA, "1", false, answerA,null);
						OptionContentbean optionContentB = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB,null);
						optionContentList.add(optionContentA);
						optionContentList.add(optionContentB);
					}else{
						OptionContentbean optionContentA = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA,null);
						OptionContentbean optionContentB = new OptionContentbean("", "1", ktbh, answerB, "1", false, answerB,null);
						optionContentList.add(optionContentA);
						optionContentList.add(optionContentB);
					}
				}else if(ktlx.equals("2")){//单选题
					if(answer.equals("A")){
						OptionContentbean optionContentA = new OptionContentbean("", "0", ktbh, answerA, "1", false, answerA,null);
						OptionContentbean optionContentB = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB,null);
						OptionContentbean optionContentC = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC,null);
						OptionContentbean optionContentD = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD,null);
						optionContentList.add(optionContentA);
						optionContentList.add(optionContentB);
						optionContentList.add(optionContentC);
						optionContentList.add(optionContentD);
					}else if(answer.equals("B")){
						OptionContentbean optionContentA = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA,null);
						OptionContentbean optionContentB = new OptionContentbean("", "1", ktbh, answerB, "1", false, answerB,null);
						OptionContentbean optionContentC = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC,null);
						OptionContentbean optionContentD = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD,null);
						optionContentList.add(optionContentA);
						optionContentList.add(optionContentB);
						optionContentList.add(optionContentC);
						optionContentList.add(optionContentD);
					}else if(answer.equals("C")){
						OptionContentbean optionContentA = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA,null);
						OptionContentbean optionContentB = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB,null);
						OptionContentbean optionContentC = new OptionContentbean("", "2", ktbh, answerC, "1", false, answerC,null);
						OptionContentbean optionContentD = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD,null);
						optionContentList.add(optionContentA);
						optionContentList.add(optionContentB);
						optionContentList.add(optionContentC);
						optionContentList.add(optionContentD);
					}else{
						OptionContentbean optionContentA = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA,null);
						OptionContentbean optionContentB = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB,null);
						OptionContentbean optionContentC = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC,null);
						OptionContentbean optionContentD = new OptionContentbean("", "3", ktbh, answerD, "1", false, answerD,null);
						optionContentList.add(optionContentA);
						optionContentList.add(optionContentB);
						optionContentList.add(optionContentC);
						optionContentList.add(optionContentD);
					}
				}else if(ktlx.equals("3")){//多选题
					OptionContentbean optionContentA ;
					if(answer.indexOf("A")!=-1){
						optionContentA = new OptionContentbean("", "0", ktbh, answerA, "1", false, answerA,null);
					}else{
						optionContentA = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA,null);
					}
					OptionContentbean optionContentB;
					if(answer.indexOf("B")!=-1){
						optionContentB = new OptionContentbean("", "1", ktbh, answerB, "1", false, answerB,null);
					}else{
						optionContentB = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB,null);
					}
					OptionContentbean optionContentC;
					if(answer.indexOf("C")!=-1){
						optionContentC = new OptionContentbean("", "2", ktbh, answerC, "1", false, answerC,null);
					}else{
						optionContentC = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC,null);
					}
					OptionContentbean optionContentD;
					if(answer.indexOf("D")!=-1){
						optionContentD = new OptionContentbean("", "3", ktbh, answerD, "1", false, answerD,null);
					}else{
						optionContentD = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD,null);
					}
					optionContentList.add(optionContentA);
					optionContentList.add(optionContentB);
					optionContentList.add(optionContentC);
					optionContentList.add(optionContentD);
				}
				// The first argument is the option count as a string, for example "4" for a
				// single-choice question or "0" for an unknown type.
				Optionbean option = new Optionbean(optionContentList.size()+"",optionContentList);
				// Declared final so the GIF download callback can attach the drawable to this
				// object after parsing has moved on.
				final Cuotibean  nr = new Cuotibean(ktbh,kttitle,ktlx,"1.0","",option,"",null,CarType,ErrId,Erran,answer,false, Explain,false,null);
				String imgPath = "";
				boolean isSWF = false;
				boolean isGIF = false;
				// An empty path leaves picPath as an empty string. A path containing both .swf and
				// .gif sets both flags.
				if(!obj.getString("ImagePath").trim().equals("")){
					imgPath = obj.getString("ImagePath").trim();
					if(-1 != imgPath.indexOf(".swf")){
						isSWF = true;
					}
					if(imgPath.indexOf(".gif")!=-1){
						isGIF = true;
						// A new client is made for each GIF and replaces the one in the field. The
						// downloaded bytes are decoded in onSuccess, and a failure leaves the
						// question without a GIF drawable.
						asyncHttpClient = new AsyncHttpClient();
						asyncHttpClient.get(imgPath, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								try {
									GifDrawable gifDrawable = new GifDrawable(responseBody);
									nr.setGifDrawable(gifDrawable);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
							}
						});
					}
				}
				nr.setPicPath(imgPath);
				nr.setSWF(isSWF);
				nr.setGIF(isGIF);
				cuotiMap.put("\""+ktbh+"\"", optionContentList);
				cuotibhList.add("\""+ktbh+"\"");
				cuotinrMap.put("\""+ktbh+"\"", nr);
				list.add(nr);
				// The task is executed from the handler on the main thread, so its onPreExecute
				// snapshots list right now. The task started for the third item sees the first
				// three, and it loads bitmaps for every item in its snapshot that has a non-empty
				// path, SWF items included.
				if(!isSWF){
					new GetImageTask().execute();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A fresh adapter is built each time, so image tasks that finish later notify whichever
	 * adapter is current at that point.
	 */
	private void fillCuotiAdapter(){
		ctAdapter = new CuotiAdapter(this, R.layout.cuotiitem,list,xybh);
        mistakesList.setAdapter(ctAdapter); 
	}

	/**
	 * Used only for the first load; its result and callbacks carry nothing.
	 */
	private class GetCuotiTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... param) {
			queryMyCuoti(index);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	private class GetImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * The copy is made in onPreExecute on the main thread, so clearing or refilling list while
		 * bitmaps load does not affect the loop in doInBackground.
		 */
		private ArrayList<Cuotibean> items;// 主线程上取的错题，翻页删除不影响后台
		@Override
		protected String doInBackground(String... param) {
			if(items != null){
				for(int i=0;i<items.size();i++){
					Cuotibean cuoti = items.get(i);
					if(cuoti.getPicPath()!=null&&!"".equals(cuoti.getPicPath())){
						Bitmap bitmap = Tools.getInstance().getBitmap(cuoti.getPicPath());
						cuoti.setBitMap(bitmap);
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread once the bitmaps are set, so the list redraws with the
			// images.
			ctAdapter.notifyDataSetChanged();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			items = new ArrayList<Cuotibean>(list);
		}
	}
	
	/**
	 * Paging checks bounds only against 1 and pages, then starts a thread that reads index when it
	 * runs. No progress dialog is shown for these queries.
	 */
	public void onClick(View v){
		if(v.getId() == R.id.btn_shouye){
			if(index == 1){
				Toast.makeText(MyCuoTiActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
			}else{
				index = 1;
				new Thread(queryCuoti).start();
			}
		}else if(v.getId() ==R.id.btn_last){
			if(index == 1){
				Toast.makeText(MyCuoTiActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
			}else{
				index = index-1;
				new Thread(queryCuoti).start();
			}
		}else if(v.getId() ==R.id.btn_next){
			if(index == pages){
				Toast.makeText(MyCuoTiActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			}else{
				index = index+1;
				new Thread(queryCuoti).start();
			}
		}else if(v.getId() ==R.id.btn_weiye){
			if(index == pages){
				Toast.makeText(MyCuoTiActivity.this, "已经是尾页了", Toast.LENGTH_SHORT).show();
			}else{
				index = pages;
				new Thread(queryCuoti).start();
			}
		}else if(v.getId() ==R.id.btn_back){
			Intent intent = new Intent(MyCuoTiActivity.this, NetStudyActivity.class);   
			startActivity(intent);
			finish();
		}else if(v.getId() ==R.id.btn_del_all){
			// The button in the negative slot uses the dialog_btn_sure string and starts the
			// delete thread; the positive-slot button only dismisses.
			View view = LayoutInflater.from(MyCuoTiActivity.this).inflate(R.layout.submitdialog, null);
			 TextView tx_info = (TextView)view.findViewById(R.id.submit_kaoti);
	        AlertDialog.Builder dialog = new AlertDialog.Builder(MyCuoTiActivity.this);
	        dialog.setView(view);
	    	dialog.setNegativeButton(R.string.dialog_btn_sure, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					new Thread(delnable).start();
	    				}
	    			});
	    	 dialog.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int which) {
	 				dialog.cancel();
	 			}
	 		   });
	    	 tx_info.setText("确认删除全部错题？");
	    	 // Not cancellable, so the user must pick one of the two buttons.
	    	 dialog.setCancelable(false);
	    	 dialog.show();
		}
	}
	
	/**
	 * Reads index when run rather than when created, so it picks up the page just chosen in
	 * onClick.
	 */
	Runnable queryCuoti = new Runnable() {
		@Override
		public void run() {
			queryMyCuoti(index);
		}
	};
	
	/**
	 * Rounds up. For a count of 23 and pageSize 10, 23 % 10 = 3 gives 2 + 1 = 3 pages; a count of
	 * 20 gives 2; a count of 0 gives 0 pages and disables the controls.
	 */
	private void setPageData(){
		if(count%pageSize==0){
			pages = count/pageSize;
		}else{
			pages = count/pageSize+1;
		}
		if(count>0){
			tx_pages.setText("("+index+"/"+pages+")");
			btn_shouye.setClickable(true);
			btn_weiye.setClickable(true);
			btn_next.setClickable(true);
			btn_last.setClickable(true);
			btn_del_all.setVisibility(View.VISIBLE);
		}else{
			tx_pages.setText("");
			btn_shouye.setClickable(false);
			btn_weiye.setClickable(false);
			btn_next.setClickable(false);
			btn_last.setClickable(false);
			btn_del_all.setVisibility(View.GONE);
		}
	}

	Runnable delnable = new Runnable() {
		@Override
		public void run() {
			delMistake();
		}
	};
	
	/**
	 * Runs on a background thread. The state is parsed straight from the response, and either
	 * outcome goes to myHandler together with that state code.
	 */
	private void delMistake(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("random",URLTools.RAMDOM);
		params.put("stuId", xybh);
		String returnValue = HttpRequest.getInstance().httpPost("http://"+URLTools.IP+URLTools.DELALLCUOTI, params, MyCuoTiActivity.this);
		
		Log.d("MyCuotiActivity", "删除错题返回的数据："+returnValue);
		String reValue = PaseJsonUtil.getInstence().parseState(returnValue);
		if("1".equals(reValue)){
			Message msg = new Message();
			msg.what = DEL_CUOTI_SUCC;
			msg.obj = reValue;
			myHandler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = DEL_CUOTI_FAIL;
			msg.obj =reValue;
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Back opens NetStudyActivity and finishes this one, then still passes the key on to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(MyCuoTiActivity.this, NetStudyActivity.class);   
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
