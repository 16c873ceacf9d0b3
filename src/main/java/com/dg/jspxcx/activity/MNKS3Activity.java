/*
 * Runs the timed mock exam for subject 3. onCreate shows a loading dialog, clears the question
 * collections inherited from KaoshiActivity and starts a task whose background thread posts to the
 * server in queryMN3Kaoti. The reply reaches the UI thread through myHandler. On a success state
 * it is parsed into kaotiMap, kaotinrMap and kaotibhList, then shown by fillAdapter and
 * updateView, and the navigation buttons are enabled. Horizontal swipes on the question area or
 * its scroll view go through one GestureDetector and call turn, and every gesture callback resets
 * touchtime.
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

public class MNKS3Activity extends KaoshiActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private static final String TAG = "Main";
	/**
	 * The activity itself is the listener, so the gesture callbacks below receive what this
	 * detector recognises.
	 */
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * Only vertical drift is limited; horizontal travel has no minimum, so any leftward or
	 * rightward fling counts.
	 */
	private int FLING_MIN_DISTANCE = 50;
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext=MNKS3Activity.this;
		isRegistBroad=false;
		setContentView(R.layout.kaoti);
		activityName="MNKS3Activity";
		SysApplication.getInstance().addActivity(this); 
		init();
		// The loading dialog stays up until myHandler gets CX_MN3_SUCCESS or CX_MN3_FAIL and closes it.
		showDialog(true, getResources().getString(R.string.msg_query_ing), this);
		
		btn_end.setText(getResources().getString(R.string.msg_submit));
		
		// These collections are cleared before the task starts, so entries from an earlier load
		// are not mixed with the new questions.
		kaotiMap.clear();
		kaotinrMap.clear();
		kaotibhList.clear();
		// The HTTP post in queryMN3Kaoti blocks, so it runs on the task's background thread rather
		// than the UI thread.
		new GetMN3kaoTiTask().execute();
		// The question area and its scroll view both feed the same detector, so a swipe over
		// either one turns the question.
		line_kaoti.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return detector.onTouchEvent(event);
			}

		});

		line_kaoti.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			
			}
		});
		// onDown returns false, so the detector alone would not claim the touch; being clickable
		// makes the view keep receiving the moves and the up that make a fling.
		line_kaoti.setClickable(true);
		myScroll.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				return detector.onTouchEvent(event);
			}

		});

		myScroll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
		myScroll.setClickable(true);

	}
	/**
	 * The task returns null and reports nothing itself; the result travels to the UI thread only
	 * through the messages that queryMN3Kaoti sends to myHandler.
	 */
	private class GetMN3kaoTiTask extends
	AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			queryMN3Kaoti();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}
	protected void onDestroy() {
		super.onDestroy();
		stopService();
	}

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage can touch views
	 * and dialogs that the background task cannot.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CX_MN3_SUCCESS:
				String jsonStr = msg.obj.toString();
				showDialog(false, "", MNKS3Activity.this);

				String returnCode = PaseJsonUtil.getInstence().parseState(jsonStr);

				// Only state "1" loads the questions; any other code goes to requestError, and the
				// buttons are left as they were, which decides the back-key path in onKeyDown.
				if (returnCode.equals("1")) {

					enterTime = System.currentTimeMillis();
					isReloadOk = true;
					startService();
					// Parsing must finish before fillAdapter and updateView, because both read the
					// collections that it fills.
					paseJsonMN3(jsonStr);

					fillAdapter();//加载数据
					updateView();//刷新当前界面状况
					// 打开上一题，下一题功能按钮
					btn_last.setEnabled(true);
					btn_next.setEnabled(true);

					btn_end.setEnabled(true);
					btn_turn.setEnabled(true);

				}else{
					Tools.getInstance().requestError(MNKS3Activity.this,returnCode);
				}
				
				break;
			case CX_MN3_FAIL:
				showDialog(false, "", MNKS3Activity.this);
				Toast.makeText(MNKS3Activity.this, R.string.msg_mn3_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private void queryMN3Kaoti(){
		Map<String, Object> params = new HashMap<String, Object>();
		// The student id comes from xybh, and the subject is fixed at "3" for this screen.
		params.put("stuId", xybh);
		params.put("subjectId", "3");
		params.put("random", URLTools.RAMDOM);
		String allurl = "http://" + URLTools.IP + URLTools.MN;
		String returnResult = HttpRequest.getInstance().httpPost(allurl, params, this);
		Log.d("MNKS3Activity", "获取模拟考试3数据：" + returnResult);
		// A null or empty reply is sent as CX_MN3_FAIL, so handleMessage never gets a null obj under
		// CX_MN3_SUCCESS.
		if (returnResult != null && !"".equals(returnResult)) {
			Message msg = new Message();
			msg.what = CX_MN3_SUCCESS;
			msg.obj = returnResult;
			myHandler.sendMessage(msg);
		} else {
			myHandler.sendEmptyMessage(CX_MN3_FAIL);
		}
	}
	@SuppressWarnings("unchecked")
	private void paseJsonMN3(String jsonStr) {
		JSONTokener jsonTokener = new JSONTokener(jsonStr);
		JSONObject jsonObj = null;
		// The catch sits outside the loop, so a question missing any key read with getString ends
		// parsing, and questions added before it stay in the collections.
		try {
			jsonObj = (JSONObject) jsonTokener.nextValue();
			jsScore=PaseJsonUtil.getInstence().parseScore(jsonStr);
			JSONArray jsonArray = jsonObj.getJSONArray("Data");
			// count is the number of questions in Data, whether or not each one is later parsed in
			// full.
			count = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				String ktbh = obj.getString("ExamId").trim();
				String kttitle = obj.getString("Question").trim();
				String ktlx = obj.getString("ExamType").trim();//考试类别
				
				String answerA = obj.getString("A").trim();
				String answerB = obj.getString("B").trim();
				String answerC = obj.getString("C").trim();
				String answerD = obj.getString("D").trim();
				
				String answer = obj.getString("Answer").trim();//答案
				// For each option, the second argument is its position ("0" to "3") and the fifth
				// is "1" when it is a correct answer and "0" otherwise.
				List<OptionContentbean> optionContentList = new ArrayList<OptionContentbean>();
				
				// Type "1" has two options. Any Answer other than "A" marks B as correct; for
				// example, "B" gives A "0" and B "1".
				if (ktlx.equals("1")) {
					
					//1为判断题
					OptionContentbean opcA;
					OptionContentbean opcB;
					if (answer.equals("A")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "1",false,answerA,null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "0",false,answerB,null);
					} else {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "0",false,answerA,null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "1",false,answerB,null);
					}
					optionContentList.add(opcA);
					optionContentList.add(opcB);
				} else if (ktlx.equals("2")) {
					//2为单选
					OptionContentbean opcA;
					OptionContentbean opcB;
					OptionContentbean opcC;
					OptionContentbean opcD;
					// Any Answer not equal to A, B or C falls to the last branch and marks D as
					// correct.
					if (answer.equals("A")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "1",false,answerA,null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "0",false,answerB,null);
						opcC = new OptionContentbean("", "2", ktbh, answerC, "0",false,answerC,null);
						opcD = new OptionContentbean("", "3", ktbh, answerD, "0",false,answerD,null);
					} else if (answer.equals("B")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "0",false,answerA,null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "1",false,answerB,null);
						opcC = new OptionContentbean("", "2", ktbh, answerC, "0",false,answerC,null);
						opcD = new OptionContentbean("", "3", ktbh, answerD, "0",false,answerD,null);
					} else if (answer.equals("C")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "0",false,answerA,null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "0",false,answerB,null);
						opcC = new OptionContentbean("", "2", ktbh, answerC, "1",false,answerC,null);
						opcD = new OptionContentbean("", "3", ktbh, answerD, "0",false,answerD,null);
					} else {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "0",false,answerA,null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "0",false,answerB,null);
						opcC = new OptionContentbean("", "2", ktbh, answerC, "0",false,answerC,null);
						opcD = new OptionContentbean("", "3", ktbh, answerD, "1",false,answerD,null);
						
					}
					optionContentList.add(opcA);
					optionContentList.add(opcB);
					optionContentList.add(opcC);
					optionContentList.add(opcD);
					
				}else if(ktlx.equals("3")){
					//3为多选
					OptionContentbean opcA;
					OptionContentbean opcB;
					OptionContentbean opcC;
					OptionContentbean opcD;
					
					// Each letter is tested on its own with indexOf, so Answer "ACD" marks A, C
					// and D as "1" and B as "0".
					if(answer.indexOf("A")!=-1){
						opcA = new OptionContentbean("", "0", ktbh, answerA, "1",false,answerA,null);
					}else{
						opcA = new OptionContentbean("", "0", ktbh, answerA, "0",false,answerA,null);
					}
					if(answer.indexOf("B")!=-1){
						opcB = new OptionContentbean("", "1", ktbh, answerB, "1",false,answerB,null);
					}else{
						opcB = new OptionContentbean("", "1", ktbh, answerB, "0",false,answerB,null);
					}
					if(answer.indexOf("C")!=-1){
						opcC = new OptionContentbean("", "2", ktbh, answerC, "1",false,answerC,null);
					}else{
						opcC = new OptionContentbean("", "2", ktbh, answerC, "0",false,answerC,null);
					}
					if(answer.indexOf("D")!=-1){
						opcD = new OptionContentbean("", "3", ktbh, answerD, "1",false,answerD,null);
					}else{
						opcD = new OptionContentbean("", "3", ktbh, answerD, "0",false,answerD,null);
					}
					optionContentList.add(opcA);
					optionContentList.add(opcB);
					optionContentList.add(opcC);
					optionContentList.add(opcD);
				}
				

				// The count is 2 for type "1" and 4 for types "2" and "3"; any other ExamType
				// leaves the list empty and gives "0".
				Optionbean option = new Optionbean(optionContentList.size()
						+ "", optionContentList);
				boolean isSWF=false;
				boolean isGIF=false;
				String imgPath="";
				if(!obj.getString("ImagePath").trim().equals("")){
					imgPath=obj.getString("ImagePath").trim();
					
					// The image type is found by substring, so a path holding both ".swf" and
					// ".gif" sets both flags.
					if(imgPath.indexOf(".swf")!=-1){
						isSWF=true;
					}
					if(imgPath.indexOf(".gif")!=-1){
						isGIF=true;
					}
				}
				// Each question starts with an unanswered status text and with its flags set to
				// false.
				Kaotinrbean nr = new Kaotinrbean(ktbh, kttitle, ktlx, "2.0", imgPath,
						option, "\n未做", null,false,false,isSWF,"",isGIF,null);

				// Every key is the id wrapped in double quotes, so ExamId 12 becomes "\"12\"" in
				// all three collections. A repeated id overwrites the map entries but is added to
				// the list twice.
				kaotiMap.put("\"" + ktbh + "\"", optionContentList);
				kaotibhList.add("\"" + ktbh + "\"");
				kaotinrMap.put("\"" + ktbh + "\"", nr);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is always consumed here. With questions loaded it asks through showBack; otherwise
		// it opens NetStudyActivity and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(btn_next.isEnabled()){
				showBack();
			}else{
				Intent intent = new Intent(MNKS3Activity.this,
						NetStudyActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * A fling goes to the next question when it moves left and to the previous one when it moves
	 * right, if the vertical drift is under FLING_MIN_DISTANCE (50 px). Returning false
	 * leaves the event to other handlers.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// touchtime is set to 0 by every gesture callback and by onTouch, so any touch on the
		// screen resets it.
		touchtime=0;
		// left and right are negatives of each other, so at most one branch can match, and a fling
		// with no horizontal travel does nothing.
		float left = e1.getX() - e2.getX();
		float right = e2.getX() - e1.getX();
		float up_down = Math.abs(e1.getY() - e2.getY());
		Log.d("HD", left + "---" + up_down + "-----" + right + "----" + up_down);
		if (left > 0 && up_down < FLING_MIN_DISTANCE) {
			turn(R.id.next, index);
		}else if (right > 0 && up_down < FLING_MIN_DISTANCE) {
			turn(R.id.last, index);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		touchtime=0;
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
		// It always reports the touch as consumed, after the detector has seen it.
		return true;
	}

}
