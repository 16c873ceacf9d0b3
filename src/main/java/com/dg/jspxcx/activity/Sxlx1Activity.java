/*
 * Runs sequential practice for one subject. It first asks the server for the total question count,
 * then splits that count into 100-question ranges and offers them in a spinner. Each spinner
 * selection fetches that range's questions on a background thread. Network calls never run on the
 * main thread: the count uses GetkaoTiQtyTask and the questions use kaotiRun. Replies come back as
 * messages to myHandler, which on the main thread rebuilds the shared question maps and list and
 * refreshes the view. A horizontal fling on the question area or the scroll view turns to the next
 * or previous question.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.dg.jspxcx.bean.Kaotinrbean;
import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.bean.Optionbean;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.StringUtils;
import com.dg.jspxcx.util.SysApplication;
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
 * 顺序练习第一种类型
 *
 */
public class Sxlx1Activity extends KaoshiActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static final String TAG = "Main";

	private Spinner sp_qty;

	/**
	 * Total question count from the server, parsed with a default of 0; fenduan reads it after
	 * QTY_SUCCESS to build the range labels.
	 */
	private int qty = 0;

	/**
	 * Uses this activity as its listener, so the touch listeners set up in onCreate route gestures
	 * into onFling and the other callbacks below.
	 */
	private GestureDetector detector = new GestureDetector(this);

	private String sxsubject = "1";// 科目编号：1为科目一，3为科目四

	/**
	 * Used in onFling as the largest vertical drift in pixels that still counts as a horizontal
	 * page turn, not as a minimum horizontal distance.
	 */
	private int FLING_MIN_DISTANCE = 50;

	/**
	 * Range labels of the form "start-stop", built by fenduan and backing the spinner adapter;
	 * queryKaoti parses the selected label back into numbers.
	 */
	private List<String> spinnerValue = new ArrayList<String>();
	private ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxkaoti);
		myContext = this;

		activityName = "Sxlx1Activity";

		SysApplication.getInstance().addActivity(this);// 添加当前activity

		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the default "1" with the caller's subject code, which is sent with both
			// server requests.
			sxsubject = intent.getStringExtra("subject");
		}

		init();

		if (sxsubject.equals("1")) {
			kaoshi_title.setText("科目一顺序练习");
		} else if (sxsubject.equals("3")) {
			kaoshi_title.setText("科目四顺序练习");
		} else {
			kaoshi_title.setText("顺序练习");
		}
		sp_qty = (Spinner) findViewById(R.id.sp_qty);
		sp_qty.setOnItemSelectedListener(this);

		// This progress dialog stays up until the QTY_SUCCESS or QTY_FAIL case in myHandler hides
		// it.
		showDialog(true, getResources().getString(R.string.msg_query_ing), this);

		btn_end.setText(getResources().getString(R.string.msg_submit));

		kaotiMap.clear();
		kaotinrMap.clear();
		kaotibhList.clear();

		// Only the question count is fetched here; the questions themselves are loaded when the
		// spinner reports a selection, which happens once the adapter built in the QTY_SUCCESS case is set.
		new GetkaoTiQtyTask().execute();

		// The gesture detector gets every touch on the question area, and its result decides
		// whether the event is consumed here.
		line_kaoti.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		// The empty click listener and setClickable(true) make the view clickable, so it keeps
		// receiving the move and up events of a gesture, which the detector needs to see a fling.
		line_kaoti.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});
		line_kaoti.setClickable(true);
		// 滚动视图同样需要把触摸事件交给手势检测
		myScroll.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		myScroll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});
		myScroll.setClickable(true);

	}

	/**
	 * Created on the main thread, so handleMessage runs there; 6 carries the question JSON, 7
	 * means the question request failed, and QTY_SUCCESS/QTY_FAIL come from queryQty.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				String jsonStr = msg.obj.toString();
				showDialog(false, "", Sxlx1Activity.this);
				// The collections are cleared only when a new reply arrives, so a failed request
				// (case 7) leaves the previous range loaded.
				kaotiMap.clear();// 在主线程上换成这一段的题
				kaotinrMap.clear();
				kaotibhList.clear();
				// Resetting the index before updateView makes the first question of the new range
				// the one shown.
				index = 0; // 题号索引
				paseJsonSxlx(jsonStr);
				fillAdapter();
				updateView();
				// The buttons are enabled only once a range has loaded; onKeyDown checks btn_next
				// to choose what the back key does.
				btn_last.setEnabled(true);
				btn_next.setEnabled(true);
				btn_end.setEnabled(true);
				btn_turn.setEnabled(true);
				break;
			case 7:
				showDialog(false, "", Sxlx1Activity.this);
				Toast.makeText(Sxlx1Activity.this, R.string.msg_mn1_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			case QTY_SUCCESS:
				showDialog(false, "", Sxlx1Activity.this);
				// The labels must exist before the adapter is built from spinnerValue, because
				// setting the adapter leads to a selection and so to a question fetch.
				fenduan();
				adapter = new ArrayAdapter<String>(Sxlx1Activity.this,
						R.layout.spinner_item, spinnerValue);
				sp_qty.setAdapter(adapter);
				break;
			// On failure the spinner gets no adapter, so no selection occurs and no questions are
			// requested.
			case QTY_FAIL:
				showDialog(false, "", Sxlx1Activity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService();
	}

	/**
	 * 根据选择的序号获取考题
	 */
	Runnable kaotiRun = new Runnable() {
		public void run() {
			queryKaoti();
		}
	};

	/**
	 * 根据选择的序号获取考题
	 */
	private void queryKaoti() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Runs on a background thread started from onItemSelected. For a label such as "101-200",
		// start becomes "101" and qtys is 200 - 101 + 1 = 100. A label without "-" keeps start "1"
		// and qtys 0.
		String sp_value = sp_qty.getSelectedItem().toString();
		String start = "1";
		int qtys = 0;
		if (sp_value.contains("-")) {
			String[] start_stop = sp_value.split("-");
			start = start_stop[0];
			String stop = start_stop[1];
			qtys = StringUtils.toInt(stop, 0) - StringUtils.toInt(start, 0) + 1;// 练习数就是获取的数量
		}
		params.put("start", start);
		params.put("qty", qtys);
		params.put("subjectId", sxsubject);
		// httpPost returns the response body, so this call blocks, which is why queryKaoti runs
		// only off the main thread.
		String returnResult = HttpRequest.getInstance().httpPost("http://"
		+ URLTools.IP + URLTools.GetOrderExams, params,this);
		Log.d("NetStudyActivity",
				"获取模拟考试1数据：" + returnResult);
		// A null or empty reply is reported as message 7, which shows a failure toast.
		if (returnResult != null && !"".equals(returnResult)) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = returnResult;
			myHandler.sendMessage(msg);
		} else {
			myHandler.sendEmptyMessage(7);
		}

	}

	/**
	 * 
	 * 获取试卷的数量，成功后按每100题分段
	 */
	private void queryQty() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subjectId", sxsubject);
		String returnResult = HttpRequest.getInstance().httpPost("http://"
				+ URLTools.IP + URLTools.ExamsQty, params,this);
		if (returnResult != null && !"".equals(returnResult)) {
			// qty is written before the message is sent, so fenduan in the handler sees the new
			// value.
			qty = StringUtils.toInt(returnResult, 0);
			myHandler.sendEmptyMessage(QTY_SUCCESS);
		} else {
			myHandler.sendEmptyMessage(QTY_FAIL);
		}
	}

	/**
	 * 将试卷数量按每100题分段
	 */
	private void fenduan() {
		int start;
		int stop;
		int duanshu = 0;
		// This is ceiling division: 250 gives 3 ranges and 200 gives 2. A count of 0 gives no
		// ranges and an empty spinner.
		if (qty % 100 == 0) {
			duanshu = qty / 100;
		} else {
			duanshu = qty / 100 + 1;
		}
		for (int i = 0; i < duanshu; i++) {
			// Both branches give the same result, since 0 * 100 + 1 is 1; i = 2 starts at 201.
			if (i == 0) {
				start = 1;
			} else {
				start = i * 100 + 1;
			}
			stop = (i + 1) * 100;
			// Only the last range is clipped to qty, so 250 yields "1-100", "101-200", "201-250".
			if (i == duanshu - 1 && stop > qty) {
				stop = qty;
			}
			spinnerValue.add(start + "-" + stop);// 添加spinner内容
		}
	}

	/**
	 * 将json转换为对应数据结构
	 */
	private void paseJsonSxlx(String jsonStr) {
		// Expects an object whose "Data" array lists questions in order. A JSONException stops the
		// loop but keeps the questions already added.
		JSONTokener tokener = new JSONTokener(jsonStr);
		try {
			JSONObject jsonObj = (JSONObject) tokener.nextValue();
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
				String explain = obj.getString("Explain").trim();
				List<OptionContentbean> optionContentList = new ArrayList<OptionContentbean>();
				OptionContentbean opcA, opcB, opcC, opcD;
				// ExamType "1" gets two options: A is flagged "1" when Answer is "A", otherwise B
				// is flagged.
				if (ktlx.equals("1")) {
					if (answer.equals("A")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "1", false, answerA, null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "0", false, answerB, null);
					} else {
						opcA = new OptionContentbean("", "0", ktbh, answerA, "0", false, answerA, null);
						opcB = new OptionContentbean("", "1", ktbh, answerB, "1", false, answerB, null);
					}
					optionContentList.add(opcA);
					optionContentList.add(opcB);
				} else if (ktlx.equals("2")) {
					if (answer.equals("A")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA,"1", false, answerA, null);
						opcB = new OptionContentbean("", "1", ktbh, answerB,"0", false, answerB, null);
						opcC = new OptionContentbean("", "2", ktbh, answerC,"0", false, answerC, null);
						opcD = new OptionContentbean("", "3", ktbh, answerD,"0", false, answerD, null);
					} else if (answer.equals("B")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA,"0", false, answerA, null);
						opcB = new OptionContentbean("", "1", ktbh, answerB,"1", false, answerB, null);
						opcC = new OptionContentbean("", "2", ktbh, answerC,"0", false, answerC, null);
						opcD = new OptionContentbean("", "3", ktbh, answerD,"0", false, answerD, null);
					} else if (answer.equals("C")) {
						opcA = new OptionContentbean("", "0", ktbh, answerA,"0", false, answerA, null);
						opcB = new OptionContentbean("", "1", ktbh, answerB,"0", false, answerB, null);
						opcC = new OptionContentbean("", "2", ktbh, answerC,"1", false, answerC, null);
						opcD = new OptionContentbean("", "3", ktbh, answerD,"0", false, answerD, null);
					} else {
						opcA = new OptionContentbean("", "0", ktbh, answerA,"0", false, answerA, null);
						opcB = new OptionContentbean("", "1", ktbh, answerB,"0", false, answerB, null);
						opcC = new OptionContentbean("", "2", ktbh, answerC,"0", false, answerC, null);
						opcD = new OptionContentbean("", "3", ktbh, answerD,"1", false, answerD, null);
					}
					optionContentList.add(opcA);
					optionContentList.add(opcB);
					optionContentList.add(opcC);
					optionContentList.add(opcD);
				} else if (ktlx.equals("3")) {
					if (answer.indexOf("A") != -1) {
						opcA = new OptionContentbean("", "0", ktbh, answerA,"1", false, answerA, null);
					} else {
						opcA = new OptionContentbean("", "0", ktbh, answerA,"0", false, answerA, null);
					}
					if (answer.indexOf("B") != -1) {
						opcB = new OptionContentbean("", "1", ktbh, answerB,"1", false, answerB, null);
					} else {
						opcB = new OptionContentbean("", "1", ktbh, answerB,"0", false, answerB, null);
					}
					if (answer.indexOf("C") != -1) {
						opcC = new OptionContentbean("", "2", ktbh, answerC,"1", false, answerC, null);
					} else {
						opcC = new OptionContentbean("", "2", ktbh, answerC,"0", false, answerC, null);
					}
					if (answer.indexOf("D") != -1) {
						opcD = new OptionContentbean("", "3", ktbh, answerD,"1", false, answerD, null);
					} else {
						opcD = new OptionContentbean("", "3", ktbh, answerD,"0", false, answerD, null);
					}
					optionContentList.add(opcA);
					optionContentList.add(opcB);
					optionContentList.add(opcC);
					optionContentList.add(opcD);
				}
				// The option count is passed as a string, for example "4" for types 2 and 3.
				Optionbean option = new Optionbean(
						optionContentList.size() + "", optionContentList);
				String imgPath = "";
				boolean isSWF = false;
				boolean isGIF = false;
				// A non-empty ImagePath is kept, and isSWF or isGIF is set when it contains ".swf"
				// or ".gif".
				if (!obj.getString("ImagePath").trim().equals("")) {
					imgPath = obj.getString("ImagePath").trim();
					if (imgPath.indexOf(".swf") != -1) {
						isSWF = true;
					}
					if (imgPath.indexOf(".gif") != -1) {
						isGIF = true;
					}
				}

				Kaotinrbean nr = new Kaotinrbean(ktbh, kttitle, ktlx, "1.0",
						imgPath, option, "\n未做", null, false, false, isSWF,
						explain, isGIF, null);
				// The same quoted key, for example "\"123\"" for ExamId 123, indexes both maps.
				// kaotibhList keeps the server order used for navigation.
				kaotiMap.put("\"" + ktbh + "\"", optionContentList);
				kaotibhList.add("\"" + ktbh + "\"");
				kaotinrMap.put("\"" + ktbh + "\"", nr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 屏蔽按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once a range is loaded the back key goes to showBack; before that it opens
		// NetStudyActivity and closes this screen. Either way the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btn_next.isEnabled()) {
				showBack();
			} else {
				Intent intent = new Intent(this, NetStudyActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 手势
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Every gesture callback resets touchtime to 0.
		touchtime = 0;
		// A leftward swipe (left > 0) turns to the next question and a rightward one to the
		// previous; any horizontal distance counts. For example, x going from 300 to 120 with 20
		// px of vertical drift turns to the next question.
		float left = e1.getX() - e2.getX();
		float right = e2.getX() - e1.getX();

		float up_down = Math.abs(e1.getY() - e2.getY());
		if (left > 0.0f && up_down < FLING_MIN_DISTANCE) {
			turn(R.id.next, index);

		} else if (right > 0.0f && up_down < FLING_MIN_DISTANCE) {
			turn(R.id.last, index);
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
		touchtime = 0;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		touchtime = 0;
		return false;
	}

	public boolean onDown(MotionEvent e) {
		touchtime = 0;
		return false;
	}

	public void onShowPress(MotionEvent e) {
		touchtime = 0;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		touchtime = 0;
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every event after passing it to the detector.
		touchtime = 0;
		detector.onTouchEvent(event);
		return true;
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		showDialog(true, getResources().getString(R.string.msg_query_ing), this);
		// Every selection, including the first one made automatically when the adapter is set,
		// fetches the chosen range again; its reply replaces the loaded questions.
		new Thread(kaotiRun).start();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 开启异步获取试卷数量
	 */
	private class GetkaoTiQtyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {
			// Any result reaches the UI through myHandler, not through onPostExecute, which only
			// calls the superclass.
			queryQty();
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
	 * 开启异步获取考题
	 */
	private class GetkaoTiTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {
			// Performs the same fetch as kaotiRun, with its reply handled by myHandler as well.
			queryKaoti();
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

}
