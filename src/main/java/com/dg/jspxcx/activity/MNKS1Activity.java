/*
 * Loads a simulated exam (subject "1") for the student from a server and lets the user page
 * through its questions by swiping. onCreate clears the question collections inherited from
 * KaoshiActivity, shows a progress dialog and starts GetMN1kaoTiTask. The task's background thread
 * posts the HTTP result to myHandler. On return code "1", myHandler parses the JSON into kaotiMap,
 * kaotinrMap and kaotibhList, then calls fillAdapter and updateView and enables the navigation
 * buttons. Horizontal flings call turn to move between questions, and every gesture callback
 * resets touchtime.
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dg.jspxcx.bean.Kaotinrbean;
import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.bean.Optionbean;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 模拟考试1
 */
public class MNKS1Activity extends KaoshiActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private static final String TAG = "Main";
	/**
	 * Built with this activity as the listener, so the gesture callbacks below receive the events
	 * forwarded by the touch listeners.
	 */
	private GestureDetector detector = new  GestureDetector(this);
	/**
	 * Used in onFling as the largest vertical drift a swipe may have, not as a minimum horizontal
	 * length.
	 */
	private int FLING_MIN_DISTANCE = 50;
	
	/**
	 * 初始化界面
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;
		setContentView(R.layout.kaoti);
		activityName = "MNKS1Activity";
		isRegistBroad=false;
		// 将此页面添加到任务页面，用于关闭所有界面
		SysApplication.getInstance().addActivity(this);
		init();
		// 获取题目数据
		showDialog(true,this.getResources().getString(R.string.msg_query_ing), this);
		btn_end.setText(this.getResources().getString(R.string.msg_submit));
		// Clearing before the task starts means paseJsonMN1 fills empty collections, so questions
		// from an earlier load cannot mix with the new set.
		kaotiMap.clear();
		kaotinrMap.clear();
		kaotibhList.clear();
		new GetMN1kaoTiTask().execute();
		// The listener returns the detector's result, and onDown here returns false, so the view's
		// own touch handling still runs.
		line_kaoti.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			    return detector.onTouchEvent(event);
			}});
		line_kaoti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}	
		});
		// The empty click listener and setClickable(true) make the view consume ACTION_DOWN, so
		// later move and up events keep reaching it and the detector can recognise a fling.
		line_kaoti.setClickable(true);
		myScroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			    return detector.onTouchEvent(event);
			}});
		myScroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}	
		});
		myScroll.setClickable(true);
	}
	
	/**
	 * activity关闭
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with startService, which myHandler calls only after a successful load.
		stopService();
	}
	
	/**
	 * 获取模拟考试1数据
	 */
	private void queryMN1Kaoti() {
		// Runs on the AsyncTask worker thread, so it only posts messages and leaves all view
		// changes to myHandler. A null or empty response becomes CX_MN1_FAIL; any other body is
		// passed on unparsed as CX_MN1_SUCCESS.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("stuId", xybh);
		map.put("subjectId", "1");
		map.put("random", URLTools.RAMDOM);
		String url = "http://" + URLTools.IP + URLTools.MN;
		String str = HttpRequest.getInstance().httpPost(url, map, this);
		Log.d("NetStudyActivity","获取模拟考试1数据：" + str);
		if (str != null && !"".equals(str)) {
			Message msg = new Message();
			msg.what = CX_MN1_SUCCESS;
			msg.obj = str;
			myHandler.sendMessage(msg);
		}else{
			myHandler.sendEmptyMessage(CX_MN1_FAIL);
		}
	}

	/**
	 * doInBackground returns null and onPostExecute adds nothing, so all results travel through
	 * myHandler rather than the task's result.
	 */
	private class GetMN1kaoTiTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... entry) {
			queryMN1Kaoti();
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
	
	/**
	 * 数据处理后更新界面的Handler
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CX_MN1_SUCCESS:
				String str = msg.obj.toString();
				showDialog(false, "", MNKS1Activity.this);
				// Only code "1" loads the questions. Any other code goes to Tools.requestError,
				// and the navigation buttons are not enabled here.
				String returnCode = PaseJsonUtil.getInstence().parseState(str);
				if (returnCode.equals("1")) {
					startService();
					// enterTime and isReloadOk are set only once the data has arrived, not when
					// the screen opens.
					enterTime=System.currentTimeMillis();
					isReloadOk=true;
					jsScore = PaseJsonUtil.getInstence().parseScore(str);
					paseJsonMN1(str);
					// Parsing must come before fillAdapter and updateView, because both read the
					// collections that paseJsonMN1 fills.
					fillAdapter();
					updateView();
					btn_last.setEnabled(true);
					btn_next.setEnabled(true);
					btn_end.setEnabled(true);
					btn_turn.setEnabled(true);
				} else {
					Tools.getInstance().requestError(MNKS1Activity.this, returnCode);
				}					
				break;
			case CX_MN1_FAIL:
				showDialog(false, "", MNKS1Activity.this);
				Toast.makeText(MNKS1Activity.this,R.string.msg_mn1_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 解析JSON
	 * @param str
	 */
	private void paseJsonMN1(String str) {
		// Reads the "Data" array and builds one option list and one Kaotinrbean per element. If a
		// JSONException occurs, parsing stops with the questions added so far kept, while count
		// already holds the full array length.
		JSONTokener jsonParser = new JSONTokener(str);
		try {
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray array = jsonObj.getJSONArray("Data");
			count = array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				String ktbh = obj.getString("ExamId").trim();
				String kttitle = obj.getString("Question").trim();
				String ktlx = obj.getString("ExamType").trim();
				String answerA = obj.getString("A").trim();
				String answerB = obj.getString("B").trim();
				String answerC = obj.getString("C").trim();
				String answerD = obj.getString("D").trim();
				String answer = obj.getString("Answer").trim();
				List<OptionContentbean> optionContentList = new ArrayList<OptionContentbean>();
				// ExamType "1" produces two options. Any Answer other than "A" marks B as correct,
				// so "A" gives A="1" and B="0".
				if (ktlx.equals("1")) {
					OptionContentbean opc1;
					OptionContentbean opc2;
					if (answer.equals("A")) {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "1", false, answerA, null);
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB, null);
					} else {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA, null);
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "1", false, answerB, null);
					}
					optionContentList.add(opc1);
					optionContentList.add(opc2);
					
				} else if (ktlx.equals("2")) {
					OptionContentbean opc1;
					OptionContentbean opc2;
					OptionContentbean opc3;
					OptionContentbean opc4;
					if (answer.equals("A")) {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "1", false, answerA, null);
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB, null);
						opc3 = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC, null);
						opc4 = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD, null);
					} else if (answer.equals("B")) {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA, null);
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "1", false, answerB, null);
						opc3 = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC, null);
						opc4 = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD, null);
					} else if (answer.equals("C")) {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA, null);
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB, null);
						opc3 = new OptionContentbean("", "2", ktbh, answerC, "1", false, answerC, null);
						opc4 = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD, null);
					} else {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA, null);
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB, null);
						opc3 = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC, null);
						opc4 = new OptionContentbean("", "3", ktbh, answerD, "1", false, answerD, null);
					}
					optionContentList.add(opc1);
					optionContentList.add(opc2);
					optionContentList.add(opc3);
					optionContentList.add(opc4);
					
				} else if (ktlx.equals("3")) {
					OptionContentbean opc1;
					OptionContentbean opc2;
					OptionContentbean opc3;
					OptionContentbean opc4;
					if (answer.indexOf("A") != -1) {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "1", false, answerA, null);
					} else {
						opc1 = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA, null);
					}
					if (answer.indexOf("B") != -1) {
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "1", false, answerB, null);
					} else {
						opc2 = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB, null);
					}
					if (answer.indexOf("C") != -1) {
						opc3 = new OptionContentbean("", "2", ktbh, answerC, "1", false, answerC, null);
					} else {
						opc3 = new OptionContentbean("", "2", ktbh, answerC, "0", false, answerC, null);
					}
					if (answer.indexOf("D") != -1) {
						opc4 = new OptionContentbean("", "3", ktbh, answerD, "1", false, answerD, null);
					} else {
						opc4 = new OptionContentbean("", "3", ktbh, answerD, "0", false, answerD, null);
					}
					
					optionContentList.add(opc1);
					optionContentList.add(opc2);
					optionContentList.add(opc3);
					optionContentList.add(opc4);
				}
				Optionbean option = new Optionbean(String.valueOf(optionContentList.size()),optionContentList);
				String imgPath = "";
				boolean isFlash = false;
				boolean isGif=false;
				// The flags are set by substring match, so a path such as "x.gif" sets isGif, and
				// one containing ".swf" sets isFlash.
				if (!obj.getString("ImagePath").trim().equals("")) {
					imgPath = obj.getString("ImagePath").trim();
					if(imgPath.indexOf(".swf")!=-1){
						isFlash=true;
					}
					if(imgPath.indexOf(".gif")!=-1){
						isGif=true;
					}
				}
				Kaotinrbean nr = new Kaotinrbean(ktbh, kttitle, ktlx, "1.0",imgPath,option,
						"\n未做",null, false, false, isFlash,"", isGif,null);
				// Keys are the ExamId wrapped in double quotes, so 105 becomes "\"105\"". A
				// repeated ExamId overwrites both map entries but adds a second entry to
				// kaotibhList.
				kaotiMap.put("\"" + ktbh + "\"", optionContentList);
				kaotibhList.add("\"" + ktbh + "\"");
				kaotinrMap.put("\"" + ktbh + "\"", nr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// btn_next is enabled in this class only by a successful load, so a loaded exam asks
			// through showBack. Otherwise the activity returns straight to NetStudyActivity and
			// finishes.
			if(btn_next.isEnabled()){
				showBack();
			}else{
				Intent intent = new Intent(this, NetStudyActivity.class);
				startActivity(intent);
				finish();
			}
			handled=true;
		} else {
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		touchtime=0;
		// A positive left value means the finger moved right to left, which goes to the next
		// question. For example, a 120px leftward fling with 30px vertical drift turns forward,
		// while 60px of drift is ignored as not horizontal.
		float left=e1.getX() - e2.getX();
		float right = e2.getX() - e1.getX();
		float up_down = Math.abs(e1.getY() - e2.getY());
		if (left > 0 && up_down < FLING_MIN_DISTANCE) {
			turn(R.id.next,index);
         } else if (right > 0 && up_down < FLING_MIN_DISTANCE) {
        	 turn(R.id.last,index);
         }
		// Returning false reports the fling as unconsumed, but the turn has already been made.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		touchtime=0;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		touchtime=0;
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		touchtime=0;
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		touchtime=0;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		touchtime=0;
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchtime=0;
		detector.onTouchEvent(event);
		return true;
	}	
}
