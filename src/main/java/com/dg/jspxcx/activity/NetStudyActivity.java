/*
 * Shows a menu of online-training buttons and routes each click to another screen. Most buttons
 * start an activity directly; the theory-study and scene buttons instead call showDialog, then
 * post stuId and a random value to a server URL on a new thread. The thread hands the reply to
 * myHandler, which closes the dialog and opens TreeViewActivity or KaoshiSceen with the reply as
 * the "data" extra, or shows a failure toast. The back button and the back key both return to
 * MainActivity with flag "notlogin".
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.util.HashMap;
import java.util.Map;

/** 
 * 网上培训类（课件学习、专业理论考试、场景考试、智能错题集、模拟考试等）
*/
public class NetStudyActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_study,btn_sub1,btn_sub3,btn_scene,btn_cuoti,btn_back,btn_pxxq;
	private Button btn_sxlx1,btn_sxlx3,btn_jkwy;
	/**
	 * Codes sent from the two worker runnables to myHandler, one success and one failure code per
	 * request. They must stay distinct because handleMessage picks its branch by comparing
	 * msg.what.
	 */
	private static final int TREESUCCESS = 0;
	private static final int TREEFAIL = 1;
	private static final int SCEENSUCCESS = 2;
	private static final int SCEENFAIL = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.learn);
		
		init();
	}
	/**
	 * Must run after setContentView, since findViewById returns null before the layout is
	 * inflated.
	 */
	private void init(){
		btn_study = (Button) findViewById(R.id.lilunstudy);
		btn_sub1 = (Button) findViewById(R.id.subject1);
		btn_sub3 = (Button) findViewById(R.id.subject3);
		btn_scene = (Button) findViewById(R.id.scene);
		btn_cuoti = (Button) findViewById(R.id.cuotilist);
		btn_back = (Button)findViewById(R.id.btn_net_back);
		btn_pxxq = (Button)findViewById(R.id.pxxq);
		btn_sxlx1 = (Button)findViewById(R.id.kmysxlx);
		btn_sxlx3 = (Button)findViewById(R.id.kmssxlx);
		btn_jkwy = (Button)findViewById(R.id.jkwy_btn);
		
		btn_jkwy.setOnClickListener(this);
		btn_sxlx1.setOnClickListener(this);
		btn_sxlx3.setOnClickListener(this);
		btn_study.setOnClickListener(this);
		btn_sub1.setOnClickListener(this);
		btn_sub3.setOnClickListener(this);
		btn_scene.setOnClickListener(this);
		btn_cuoti.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_pxxq.setOnClickListener(this);
	}
	private static final String TAG="NetStudyActivity";
	
	@Override
	public void onClick(View v) {
		// The back, subject, mistake-list and training-detail branches call finish(), so this menu
		// leaves the stack. The two sequence-practice buttons and jkwy_btn keep it, so returning
		// from those screens lands here again.
		switch (v.getId()) {
		case R.id.btn_net_back:
			Intent backintent = new Intent(this,MainActivity.class);
			backintent.putExtra("flag", "notlogin");
			startActivity(backintent);
			finish();
			break;
		case R.id.lilunstudy:
			// The request runs on its own thread so the UI thread is not blocked. The dialog stays
			// up until myHandler receives TREESUCCESS or TREEFAIL.
			showDialog(true,getResources().getString(R.string.msg_get_netstudyvideo),this);
			new Thread(treeRun).start();
			break;
		case R.id.subject1:
			Intent intent = new Intent(this,MNKS1Activity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.subject3:
			Intent intents = new Intent(this,MNKS3Activity.class);
			startActivity(intents);
			finish();
			break;
		case R.id.cuotilist:
			Intent myCuotiIntent = new Intent(this,MyCuoTiActivity.class);
			startActivity(myCuotiIntent);
			finish();
			break;
		case R.id.scene:
			showDialog(true,getResources().getString(R.string.msg_get_sceenvideo),this);
			new Thread(sceenRun).start();
			break;
		case R.id.pxxq:
			Intent xqIntent = new Intent(this,PxxqActivity.class);
			startActivity(xqIntent);
			finish();
			break;
		case R.id.kmysxlx:
			Intent sxIntent = new Intent(this,Sxlx1Activity.class);
			// Both sequence-practice buttons open Sxlx1Activity; only the "subject" extra, "1"
			// here and "3" below, tells them apart.
			sxIntent.putExtra("subject", "1");
			startActivity(sxIntent);			
			break;
		case R.id.kmssxlx:
			Intent sx3Intent = new Intent(this,Sxlx1Activity.class);
			sx3Intent.putExtra("subject", "3");
			startActivity(sx3Intent);
			break;
		case R.id.jkwy_btn:
			Intent intentjk = new Intent(this,JkwyActivity.class);
			startActivity(intentjk);
			break;
		
		default:
			break;
		}
	}

	Runnable treeRun = new Runnable() {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("stuId", xybh);
			Log.d(TAG, "学员编号："+xybh);
			params.put("random", URLTools.RAMDOM);
			String REQURL = "http://"+URLTools.IP+URLTools.WSXX;
			String returnResult = HttpRequest.getInstance().httpPost(REQURL,params,NetStudyActivity.this);
			Log.d(TAG, "获取树形结构："+returnResult);
			// A null reply and an empty string both count as failure. Any other text is passed on
			// as success, with the raw reply in msg.obj.
			if(null!=returnResult&&!"".equals(returnResult)){
				Message msg = new Message();
				msg.what = TREESUCCESS;
				msg.obj = returnResult;
				myHandler.sendMessage(msg);
			}else{//请求失败
				myHandler.sendEmptyMessage(TREEFAIL);
			} 
		}
	};
	/**
	 * Same flow as treeRun, but against URLTools.SCEEN, reporting SCEENSUCCESS or SCEENFAIL.
	 */
	Runnable sceenRun = new Runnable() {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("stuId", xybh);
			params.put("random", URLTools.RAMDOM);
			String REQURL = "http://"+URLTools.IP+URLTools.SCEEN;
			String returnResult = HttpRequest.getInstance().httpPost(REQURL, params,NetStudyActivity.this);
			Log.d(TAG, "获取场景考试讲解数据："+returnResult);
			if(null!=returnResult&&!"".equals(returnResult)){
				Message msg = new Message();
				msg.what = SCEENSUCCESS;
				msg.obj = returnResult;
				myHandler.sendMessage(msg);
			}else{
				myHandler.sendEmptyMessage(SCEENFAIL);
			}
			
		}
	};
	
	/**
	 * Built while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may show toasts and start activities. Every branch first calls showDialog(false, ...).
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==TREESUCCESS){
				showDialog(false,"", NetStudyActivity.this);
				String returnResult = msg.obj.toString();
				Intent intents = new Intent(NetStudyActivity.this,TreeViewActivity.class);
				intents.putExtra("data", returnResult);
				startActivity(intents);
				finish();
			}else if(msg.what==TREEFAIL){
				showDialog(false,"", NetStudyActivity.this);
				Toast.makeText(NetStudyActivity.this, R.string.msg_netstudy_fail, Toast.LENGTH_SHORT).show();
			}else if(msg.what==SCEENSUCCESS){
				showDialog(false,"", NetStudyActivity.this);
				String returnResult = msg.obj.toString();
				Intent sceenIntent = new Intent(NetStudyActivity.this,KaoshiSceen.class);
				sceenIntent.putExtra("data", returnResult);
				startActivity(sceenIntent);
				finish();
			}else if(msg.what==SCEENFAIL){
				showDialog(false,"", NetStudyActivity.this);
				Toast.makeText(NetStudyActivity.this, R.string.msg_sceen_fail, Toast.LENGTH_SHORT).show();
			}
		};
	};
	private void writexml(String data){
		
		// Stores the string under key "data" in the private preferences file "treenView"; commit()
		// writes synchronously.
		SharedPreferences.Editor shareEditor = getSharedPreferences("treenView", MODE_PRIVATE).edit();
		shareEditor.putString("data", data);
		shareEditor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back key, returning true so default back handling does not also run.
		// Other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(NetStudyActivity.this,MainActivity.class);
			intent.putExtra("flag", "notlogin");
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
