/*
 * Runs a timed practice exam and a wrong-answer review screen over the question data in
 * kaotibhList, kaotinrMap and kaotiMap. Each question is graded as the user leaves it, and at the
 * end the study time, score and wrong answers are posted to a server. A static ClockThread
 * broadcasts a tick every second while a receiver is registered, and MsgReceiver turns each tick
 * into a countdown step, an idle timeout or a periodic server check, all handled through
 * fatherHandler on the UI thread. Navigation calls turn, which grades the question left behind
 * with getResult, which then redraws through updateView or an error dialog. startService and
 * stopService are paired with onResume and onPause, so the countdown halts while the screen is
 * hidden.
 */
package com.dg.jspxcx.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.adapter.OptionAdapter;
import com.dg.jspxcx.bean.Kaotinrbean;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Exam mode and review mode (isCuoti) share this class; the flags below decide which listeners and
 * buttons are live.
 */
public class KaoshiActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Action of the per-second tick broadcast; ClockThread sends it and registBroadcast filters on
	 * it.
	 */
	public static final String ACTION_UPDATEUI = "action.updateUI";
	/**
	 * Static, so every instance reads the same value; it is compared against MNKS1Activity,
	 * MNKS3Activity, MNKSActivity and Sxlx1Activity to pick the subject, title, back target and
	 * restart target.
	 */
	public static String activityName = "";// 类别
	public ListView lv_options;

	public TextView tx_kaotiDesc;
	public TextView tx_kaotiTitle;
	public TextView tx_showTime;
	public Button btn_last;
	public Button btn_next;
	public Button btn_end;
	public Button btn_turn;
	public Button btn_back;
	public OptionAdapter adapter = null;
	/**
	 * Zero-based position of the shown question in kaotibhList; turn moves it before grading the
	 * question that was left.
	 */
	public int index = 0;
	public List<OptionContentbean> adapterList = new ArrayList<OptionContentbean>();
	// 时间
	public int min = 45;
	/**
	 * Seconds part of the countdown; with min at 45 the exam starts at 45:00.
	 */
	public int sce = 0;
	private int doNumber = 0;// 做的题数，多选只要做过一个选项，就算做
	private double score = 0;
	private int rightCount = 0;
	/**
	 * Zero-padded copies of the last shown minutes and seconds; turnResult and submitXS subtract
	 * them from the start values to get the time used.
	 */
	public String lastMin = "45";
	public String lastSce = "0";
	/**
	 * Captured when the instance is built, after the min and sce initializers run, so later
	 * changes to min do not reach these start values.
	 */
	public int gloabMin = min;
	public int gloabSce = sce;

	public ImageView img_kaotiimg;
	public boolean isCuoti = false;
	private boolean isContinue = false;// 是否继续答题
	public TextView tx_tijie;
	public Context myContext = null;

	/**
	 * Question count, set by fillAdapter from the size of kaotibhList; turn uses it as the upper
	 * bound.
	 */
	public int count = 0;
	/**
	 * Stays 1 unless activityName is MNKS3Activity; it selects the wrong-answer limit in isOut and
	 * the total in showResult, and it is sent by submitXS.
	 */
	private int subjectId = 1;
	/**
	 * Comma-terminated entries made of the question id, an underscore and the wrong letters, such
	 * as "<id>_B,"; an entry is appended only if that exact text is not already present.
	 */
	private StringBuffer cuotibuffer = new StringBuffer("");
	/**
	 * While true, ClockThread sends no ticks and touchtime stops growing.
	 */
	private boolean pauseDialogShow = false;// 是否超时对话框是否显示
	private WebView mWebView;

	private GifImageView network_gifimageview;
	private boolean hasAdobePlayer = false;

	/**
	 * A nonzero value lets submitXS post only when score is at least this value.
	 */
	public int jsScore = 0;// 提交学时要求的分数；默认0，不校验分数
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Reset on each successful server check; MsgReceiver starts the next check once more than ten
	 * whole minutes have passed since it.
	 */
	public long enterTime = 0;// 进入考试得时间
	public long currentTime = 0;// 计时器当前的时间
	/**
	 * Static count of ticks since the last reset; onClick, startService, stopService and the
	 * timeout dialog set it to 0, and a count above 900 raises TIME_OUT.
	 */
	public static long touchtime = 0;
	/**
	 * Static guard shared by all instances; ClockThread broadcasts only while it is true, and
	 * onDestroy stops the thread only when it is false.
	 */
	public static boolean isRegistBroad = false;// 是否注册广播
	/**
	 * Static so that one clock thread serves every instance; startService creates it only when it
	 * is null.
	 */
	private static ClockThread thread = null;
	private MsgReceiver broadcastReceiver;
	private AlarmManager am;
	private PendingIntent pendIntent;
	public boolean isReloadOk = false;// 进入考试是否请求成功，用于重新绑定服务
	/**
	 * Message codes for fatherHandler; the handler acts on UPDATE_TIME, TIME_OUT, the three
	 * SUBMIT_ codes and REQUEST_FAIL.
	 */
	public static final int UPDATE_TIME = 5;
	public static final int CX_KAOTI_SUCCESS = 3;
	public static final int CX_KAOTI_FAIL = 4;
	public static final int CX_MN1_SUCCESS = 6;
	public static final int CX_MN1_FAIL = 7;
	public static final int CX_MN3_SUCCESS = 8;
	public static final int CX_MN3_FAIL = 9;
	public static final int QTY_SUCCESS = 14;
	public static final int QTY_FAIL = 15;
	public static final int SX_SUCCESS = 16;
	public static final int SX_FAIL = 17;
	private static final int SUBMIT_SUCCESS = 10;
	private static final int SUBMIT_ALL_DONE = -11;
	private static final int SUBMIT_FAIL = 11;
	private static final int REQUEST_FAIL = 13;
	private static final int TIME_OUT = 99;
	/**
	 * Copied from the argument of showResult and passed on to KaoshiResultActivity.
	 */
	private boolean isTimeEnd = false;// 时间到了
	/**
	 * Cleared by showOut so that a successful submit there does not open the result screen;
	 * turnResult sets it back to true.
	 */
	private boolean isTurn = true;// 是否跳转
	private boolean isStop = false;
	public RelativeLayout line_kaoti;
	public ScrollView myScroll;
	public LinearLayout buttonLine;
	public ProgressBar hold_bar;
	public TextView hold_tx;
	public TextView kaoshi_title;

	/**
	 * Built on the UI thread with the no-argument constructor, so it runs on that thread's Looper
	 * and lets worker threads and the receiver update views.
	 */
	private Handler fatherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				// Borrows a minute when the seconds reach zero: at 45:00 the tick sets 60 and 44,
				// and the decrement below then shows 44:59.
				if (sce == 0) {
					if (min > 0) {
						sce = 60;
						min--;
					} else {
						// Time is up at 00:00: stop ticking, grade the shown question without an
						// error dialog, tally the results and show the time-end dialog.
						stopService();
						getResult(index, true);// 对当前题进行判断
						getEndResult();
						showResult(true);
					}
				}
				if (sce > 0) {
					sce--;
				}
				// Pads to two digits, so 5 minutes 7 seconds shows as 05:07; the padded strings
				// are kept for the time-used math.
				String minStr = min + "";
				String sceStr = sce + "";
				if (min < 10) {
					minStr = "0" + minStr;
				}
				if (sce < 10) {
					sceStr = "0" + sceStr;
				}
				lastMin = minStr;
				lastSce = sceStr;
				tx_showTime.setText(minStr + ":" + sceStr);
				break;
			case TIME_OUT:
				// The pause dialog is skipped while the screen is stopped.
				if (!isStop) {
					showtimeout();
					stopService();
				}
				break;
			case SUBMIT_SUCCESS:
				Toast.makeText(myContext, "学时提交成功", Toast.LENGTH_LONG).show();
				// Opens the result screen unless showOut cleared isTurn.
				turnResult(isTurn);
				break;
			case SUBMIT_ALL_DONE:
				Toast.makeText(myContext, "已完成所有规定学时", Toast.LENGTH_SHORT)
						.show();
				turnResult(isTurn);
				break;
			case SUBMIT_FAIL:
				// The raw response is parsed here on the UI thread for its state code.
				String jsonStr = (String) msg.obj;
				String returnCode = PaseJsonUtil.getInstence()
						.parseState(jsonStr);
				Toast.makeText(myContext, "学时提交失败，code=" + returnCode,
						Toast.LENGTH_LONG).show();
				Tools.getInstance().requestError(KaoshiActivity.this,
						returnCode);
				break;
			case REQUEST_FAIL:// 服务器请求失败
				String code = (String) msg.obj;
				Tools.getInstance().requestError(KaoshiActivity.this, code);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on a worker thread; it asks the server whether the session has timed out and restarts
	 * the clock when it has not.
	 */
	Runnable requestFu = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("stuId", xybh);
			params.put("random", URLTools.RAMDOM);
			String returnResult = HttpRequest.getInstance().httpPost(
					"http://" + URLTools.IP + URLTools.VALIDATEOUT, params,
					KaoshiActivity.this);
			String code = PaseJsonUtil.getInstence().parseState(returnResult);
			Log.e("KaoshiActivity", "请求是否超时返回结果：" + returnResult);
			// State "1" means not timed out. Any other code, or a reply with no state (reported as
			// "1000"), goes to REQUEST_FAIL for the handler to report.
			if (code != null) {
				if (code.equals("1")) {// 未超时
					// Starts a new ten-minute window for the next check.
					enterTime = System.currentTimeMillis();
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isStop) {// 已停止的在onResume里再开启
								startService();
							}
						}
					});
				} else {
					Message msg = new Message();
					msg.what = REQUEST_FAIL;
					msg.obj = code;
					fatherHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = REQUEST_FAIL;
				msg.obj = "1000";
				fatherHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Set once showResult shows its dialog and cleared by either of its buttons, so a second call
	 * does nothing while the dialog is open.
	 */
	private boolean submitDialogShow = false;// 是否弹出提交对话框

	/**
	 * Clears the alarm handles so that stopService skips the alarm cancel; touchtime is reset only
	 * when isCuoti is false at this point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = KaoshiActivity.this;
		SysApplication.getInstance().addActivity(KaoshiActivity.this);
		am = null;
		pendIntent = null;
		if (!isCuoti) {
			touchtime = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStop = false;
		Log.d("Kaoshi", "------onResume-------");
		if (isReloadOk) {
			startService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Kaoshi", "-----onPause-----");
		stopService();
	}

	@Override
	protected void onStop() {
		// Marks the screen as stopped; the TIME_OUT case and requestFu skip their UI work while
		// this is set, and onResume clears it.
		isStop = true;
		super.onStop();
	}

	/**
	 * Looks up the exam views with findViewById, so it must run after a content view holding these
	 * ids has been set.
	 */
	public void init() {
		// The explanation text and its toggle button are bound only for Sxlx1Activity; updateView
		// and onClick use them only in that mode.
		if (activityName.equals("Sxlx1Activity")) {
			tx_tijie = (TextView) findViewById(R.id.tx_tijie);
			btn_tijie = (Button) findViewById(R.id.btn_tijie);
			btn_tijie.setText("显示题解");
			btn_tijie.setOnClickListener(this);
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		line_kaoti = (RelativeLayout) findViewById(R.id.line_kaoti);
		kaoshi_title = (TextView) findViewById(R.id.kaoshi_title);
		// 时间
		tx_showTime = (TextView) findViewById(R.id.time);
		myScroll = (ScrollView) findViewById(R.id.scroll);
		// Shows the starting time, such as 45:00, before the first tick.
		String minStr = min + "";
		String sceStr = sce + "";
		if (min < 10) {
			minStr = "0" + min;
		}
		if (sce < 10) {
			sceStr = "0" + sce;
		}
		tx_showTime.setText(minStr + ":" + sceStr);
		tx_kaotiTitle = (TextView) findViewById(R.id.kaoti_title);
		img_kaotiimg = (ImageView) findViewById(R.id.kaoti_image);
		tx_kaotiDesc = (TextView) findViewById(R.id.kaoti_desc);
		hold_bar = (ProgressBar) findViewById(R.id.pBar);
		hold_tx = (TextView) findViewById(R.id.hold_title);
		// 加载swf
		mWebView = (WebView) findViewById(R.id.webview);
		// 加载网络gif
		network_gifimageview = (GifImageView) findViewById(R.id.network_gifimageview);

		lv_options = (ListView) findViewById(R.id.optionList);
		btn_last = (Button) findViewById(R.id.last);
		btn_next = (Button) findViewById(R.id.next);
		btn_end = (Button) findViewById(R.id.end);
		btn_turn = (Button) findViewById(R.id.turn);
		buttonLine = (LinearLayout) findViewById(R.id.buttonline);
		img_kaotiimg.setOnClickListener(KaoshiActivity.this);
		btn_turn.setOnClickListener(KaoshiActivity.this);
		btn_back.setOnClickListener(KaoshiActivity.this);
		btn_last.setOnClickListener(KaoshiActivity.this);
		btn_next.setOnClickListener(KaoshiActivity.this);
		btn_end.setOnClickListener(KaoshiActivity.this);
		// In review mode the options are read-only and navigation stays enabled; in exam mode
		// option taps are handled and the four buttons start disabled.
		if (isCuoti) {
			lv_options.setEnabled(false);

		} else {
			lv_options.setOnItemClickListener(KaoshiActivity.this);
			btn_last.setEnabled(false);
			btn_next.setEnabled(false);
			btn_end.setEnabled(false);
			btn_turn.setEnabled(false);
		}
		// subjectId stays 1 for every name other than MNKS3Activity.
		if (activityName.equals("MNKS1Activity")) {
			subjectId = 1;
			kaoshi_title.setText(getResources().getString(R.string.btn_sub1));
		} else if (activityName.equals("MNKS3Activity")) {
			subjectId = 3;
			kaoshi_title.setText(getResources().getString(R.string.btn_sub3));
		} else {
			kaoshi_title.setText(getResources()
					.getString(R.string.title_monikaoshi));
		}
	}

	public Button btn_tijie;

	/**
	 * Every click on a handled view resets the idle tick counter, which keeps the pause dialog
	 * away.
	 */
	@Override
	public void onClick(View v) {
		// 点击屏幕
		touchtime = 0;
		switch (v.getId()) {
		case R.id.btn_back:
			// Review mode returns to the wrong-answer list. Otherwise a disabled next button leads
			// straight out, and an enabled one asks for confirmation first.
			if (isCuoti) {
				Intent intent = new Intent(this, CuotiListActivity.class);
				startActivity(intent);
				finish();
			} else if (!btn_next.isEnabled()) {// 完成考试
				back();
			} else {// 未完成考试
				showBack();
			}
			break;
		case R.id.last:
			turn(R.id.last, index);
			break;
		case R.id.turn:
			showTurn();
			break;
		case R.id.next:
			turn(R.id.next, index);
			break;
		case R.id.end:
			String text = btn_end.getText().toString();
			// Once its label equals the retry string, the end button works as a restart; the start
			// screen opens without this one finishing.
			if (text.equals(getResources().getString(R.string.btn_retry))) {// 重新开始考试
				if (activityName.equals("MNKS1Activity")) {
					Intent intents = new Intent(this, MNKS1Activity.class);
					startActivity(intents);
				} else if (activityName.equals("MNKSActivity")) {
					Intent intents = new Intent(this, MNKSActivity.class);
					startActivity(intents);
				} else if (activityName.equals("MNKS3Activity")) {
					Intent intents = new Intent(this, MNKS3Activity.class);
					startActivity(intents);
				}
			} else {
				// isEnd is true here, so no error dialog appears in front of the submit dialog.
				getResult(index, true);// 对最后一题进行判断
				getEndResult();
				showResult(false);
			}
			break;
		case R.id.kaoti_image:
			showImageDialog();
			break;
		case R.id.btn_tijie:
			// Toggles the explanation text and swaps the button label to match.
			if (tx_tijie.getVisibility() == View.VISIBLE) {
				tx_tijie.setVisibility(View.GONE);
				btn_tijie.setText("显示题解");
			} else {
				tx_tijie.setVisibility(View.VISIBLE);
				btn_tijie.setText("取消题解");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The three named modes return to NetStudyActivity, and any other name returns to MainActivity
	 * with the flag notlogin; finish removes this screen.
	 */
	private void back() {
		Intent intent = null;
		if (activityName.equals("MNKS1Activity")) {
			intent = new Intent(KaoshiActivity.this, NetStudyActivity.class);
		} else if (activityName.equals("MNKS3Activity")) {
			intent = new Intent(KaoshiActivity.this, NetStudyActivity.class);
		} else if (activityName.equals("Sxlx1Activity")) {
			intent = new Intent(KaoshiActivity.this, NetStudyActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("flag", "notlogin");
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 显示大图
	 */
	public void showImageDialog() {
		// Shows the current question's cached bitmap at twice its size in a dialog that closes on
		// tap; nothing appears if the bitmap was never stored in the bean's map.
		View view = LayoutInflater.from(this).inflate(R.layout.image_dialog,
				null);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.image_dialog);
		imageView.setImageBitmap(null);
		if (index <= kaotibhList.size() - 1) {
			String ktbh = kaotibhList.get(index);
			final Kaotinrbean bean = kaotinrMap.get(ktbh);
			// 放大图片
			double scale = 2;
			float scaleWidth = (float) (1 * scale);
			float scaleHeight = (float) (1 * scale);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Map<String, Bitmap> map = bean.getBitMap();
			if (map != null) {
				Bitmap oldBitMap = map.get(bean.getPicPath());
				if (oldBitMap != null) {
					// 原图宽
					int bmpWidth = oldBitMap.getWidth();
					// 原图高
					int bmpHeight = oldBitMap.getHeight();
					Bitmap resizeBmp = Bitmap.createBitmap(oldBitMap, 0, 0,
							bmpWidth, bmpHeight, matrix, true);
					imageView.setImageBitmap(resizeBmp);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setView(view);
					final Dialog dialog = builder.show();
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * For last and next, temp is the current index; for turn it is a one-based question number.
	 * Outside review mode the question being left is graded, and getResult redraws for the new
	 * index. For example, next from index 4 sets index 5, grades index 4 and then shows question
	 * 6.
	 */
	public void turn(int btnId, int temp) {
		if (btnId == R.id.last) {// 回去上一题
			// The toast and the move are separate checks, so at index 0 only the toast appears.
			if (temp == 0) {
				Toast.makeText(KaoshiActivity.this,
						getResources().getString(R.string.msg_first_ti),
						Toast.LENGTH_SHORT).show();
			}
			if (temp > 0) {
				index = temp - 1;
				if (isCuoti) {
					updateView();
				} else {
					// index + 1 is the question just left.
					getResult(index + 1, false);
				}
			}
		} else if (btnId == R.id.next) {// 下一题
			if (temp < count - 1) {
				index = temp + 1;
				if (isCuoti) {
					updateView();
				} else {
					getResult(index - 1, false);
				}
			}
			// Checked against temp, so on the last question only the toast appears and nothing
			// moves.
			if (temp == count - 1) {
				Toast.makeText(KaoshiActivity.this,
						getResources().getString(R.string.msg_last_ti),
						Toast.LENGTH_SHORT).show();
			}
		} else if (btnId == R.id.turn) {// 中间某一题
			int turnBefore = index;
			// A number equal to count is accepted and shows the last question.
			if (temp > count) {
				Toast.makeText(
						KaoshiActivity.this,
						getResources().getString(R.string.msg_not_big) + count,
						Toast.LENGTH_SHORT).show();
			} else {
				// Zero and negative numbers are rejected with a toast.
				if (temp < 0 || temp == 0) {
					Toast.makeText(KaoshiActivity.this,
							getResources().getString(R.string.msg_info),
							Toast.LENGTH_SHORT).show();
				} else {
					index = temp - 1;

					if (isCuoti) {
						updateView();
					} else {
						// Grades the question shown before the jump, saved in turnBefore.
						getResult(turnBefore, false);
					}
				}
			}
		}
	}

	/**
	 * 填充选项列表
	 */
	public void fillAdapter() {
		// Sets count and refills adapterList with the current question's options. The first call
		// creates the adapter over that list, and later calls only notify it.
		if (index <= kaotibhList.size() - 1) {
			count = kaotibhList.size();
			String ktbh = kaotibhList.get(index);
			adapterList.clear();
			for (int i = 0; i < kaotiMap.get(ktbh).size(); i++) {
				adapterList.add(kaotiMap.get(ktbh).get(i));
			}
			if (adapter == null) {
				// 初始化其他选项
				adapter = new OptionAdapter(KaoshiActivity.this, 0,
						adapterList, false);
				lv_options.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 更新试图
	 */
	public void updateView() {
		// Redraws the current question: option state, title, explanation, then one kind of media,
		// then the failure-limit check. The adapter must already exist, since it is notified at
		// the end.
		if (index <= kaotibhList.size() - 1) {
			String ktbh = kaotibhList.get(index);
			Kaotinrbean bean = kaotinrMap.get(ktbh);
			// A graded question is locked, so its recorded answer cannot change afterwards.
			if (bean.isDo()) {// 做过了
				lv_options.setEnabled(false);
			} else {
				lv_options.setEnabled(true);
			}
			adapterList.clear();
			for (int i = 0; i < kaotiMap.get(ktbh).size(); i++) {
				adapterList.add(kaotiMap.get(ktbh).get(i));
			}
			String isDan = "";
			// Type "3" is multiple choice and gets the multi-select tag; other types get none.
			if (bean.getExamType().equals("2")) {
				isDan = "";
			} else if (bean.getExamType().equals("3")) {
				isDan = "(多选)";
			}
			// Review mode shows the verdict text that getResult stored.
			if (isCuoti) {
				tx_kaotiDesc.setText("");
				tx_kaotiDesc.setText(bean.getResult());
			}
			// The title reads like "3/100)" followed by the question text.
			tx_kaotiTitle.setText((index + 1) + "/" + count + ")"
					+ bean.getContent() + isDan);
			if (activityName.equals("Sxlx1Activity")) {
				btn_tijie.setText("显示题解");
				tx_tijie.setVisibility(View.GONE);
				tx_tijie.setText("题解：" + bean.getExplain());
			}
			// Every media view and spinner is cleared first, so nothing from the previous question
			// stays visible.
			img_kaotiimg.setImageBitmap(null);
			mWebView.loadData(null, "html/text", "GBK");

			network_gifimageview.setBackgroundDrawable(null);
			network_gifimageview.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
			hold_bar.setVisibility(View.GONE);
			hold_tx.setVisibility(View.GONE);
			Log.d("KaoshiActivity", "图片路径：" + bean.getPicPath());
			// 显示swf
			if (bean.isSWF()) {
				// SWF content is embedded in generated HTML, which needs JavaScript, plugins and
				// file access; without an installed Flash player package only a toast is shown.
				mWebView.setVisibility(View.VISIBLE);
				String swfHtml = "<html><head><meta charset=\"utf-8\" />"
						+ "<title>swf</title></head><body>" + "<embed src="
						+ "\"" + bean.getPicPath() + "\""
						+ "  bgcolor=\"#000000\" "
						+ " width=\"80%\" height=\"80%\" align=\"middle\" "
						+ "allowScriptAccess=\"always\" allowFullScreen=\"true\" "
						+ "wmode=\"transparent\" " + "type=\"application/"
						+ "x-shockwave-flash\"> </embed></body></html>";
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setPluginsEnabled(true);
				mWebView.getSettings().setAllowFileAccess(true);
				mWebView.getSettings().setPluginState(
						WebSettings.PluginState.ON);
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setDefaultTextEncodingName("GBK");
				if (hasFlashPlayer()) {// 是否支持adobe flash player
					mWebView.loadDataWithBaseURL(null, swfHtml, "text/html", "GBK", null);
				} else {
					Toast.makeText(KaoshiActivity.this,
							"ADOBE FLASH PLAYER插件未安装或版本过低，不能显示动画",
							Toast.LENGTH_SHORT).show();
				}
			} else if (bean.isGIF()) {// gif图片
				network_gifimageview.setVisibility(View.VISIBLE);

				// A drawable already cached on the bean is reused; otherwise it is fetched while a
				// spinner shows.
				if (bean.getGifDrawable() != null) {
					network_gifimageview.setBackgroundDrawable(bean
							.getGifDrawable());
				} else {
					hold_bar.setVisibility(View.VISIBLE);
					hold_tx.setVisibility(View.VISIBLE);
					asyncHttpClient = new AsyncHttpClient();
					asyncHttpClient.get(bean.getPicPath(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										// The downloaded bytes are decoded once. The drawable is
										// shown only if this bean, compared by identity, is still
										// the current question, but it is cached on the bean
										// either way, so coming back needs no download.
										GifDrawable drawable = new GifDrawable(
												responseBody);
										if (bean == kaotinrMap.get(kaotibhList.get(index))) {// 还在这道题
											network_gifimageview
													.setBackgroundDrawable(drawable);
										}
										bean.setGifDrawable(drawable);
									} catch (IOException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(),
												"加载网络图片出错", Toast.LENGTH_SHORT)
												.show();
									}

									// The spinner is hidden after both a successful decode and a
									// decode error.
									hold_bar.setVisibility(View.GONE);
									hold_tx.setVisibility(View.GONE);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// 加载失败
									Toast.makeText(getApplicationContext(),
											"加载网络图片出错", Toast.LENGTH_SHORT)
											.show();
									hold_bar.setVisibility(View.GONE);
									hold_tx.setVisibility(View.GONE);
								}
							});
				}
			} else {
				// Static image: the bean's cached bitmap is used when present; otherwise a
				// DownloadImageTask is started, which shows and caches the image.
				if (bean.getBitMap() != null && bean.getPicPath() != null
						&& !"".equals(bean.getPicPath())) {
					img_kaotiimg
							.setImageBitmap(bean.getBitMap().get(
									bean.getPicPath()));
				} else {
					if (bean.getPicPath() != null
							&& !"".equals(bean.getPicPath())) {
						new DownloadImageTask().execute(bean.getPicPath());
						hold_bar.setVisibility(View.VISIBLE);
						hold_tx.setVisibility(View.VISIBLE);
					}
				}
			}
			// Runs after adapterList is refilled, so the list shows the current question's
			// options.
			adapter.notifyDataSetChanged();
			// isOut also recomputes the tallies; isContinue, set from the showOut dialog, keeps
			// that dialog from reappearing.
			if (!isCuoti && !activityName.equals("Sxlx1Activity") && isOut() && !isContinue) {// 模拟考试超出错误个数，考试不合格
				showOut();
			}
		}
	}

	/**
	 * 获得结果
	 */
	public void getEndResult() {
		// Recounts answered questions, correct answers and score from the flags that getResult
		// stored, and a score string that cannot be parsed counts as 1. For example, three
		// questions worth 1, 1 and 2 with the first and third right give rightCount 2 and score 3.
		int doNumberTemp = 0;
		double scoreTemp = 0;
		int rightCountTemp = 0;
		for (int i = 0; i < kaotinrMap.size(); i++) {
			Kaotinrbean nr = kaotinrMap.get(kaotibhList.get(i));
			double danScore = StringUtils.toDouble(nr.getScore(), 1);
			if (nr.isDo()) {
				doNumberTemp++;
			}
			if (nr.isDoRight()) {
				rightCountTemp++;
				scoreTemp += danScore;
			}
		}
		doNumber = doNumberTemp;
		rightCount = rightCountTemp;
		score = scoreTemp;
	}

	/**
	 * Grades the question at the given position (this parameter hides the field index) from the
	 * options' check flags, records wrong picks in cuotibuffer, and stores the verdict text and
	 * the done and right flags on the bean. It then redraws through updateView, or, when isEnd is
	 * false and the answer is wrong, shows showError, whose continue button redraws.
	 */
	public void getResult(int index, boolean isEnd) {
		String kaotibh = kaotibhList.get(index);
		Kaotinrbean nr = kaotinrMap.get(kaotibh);
		String answer = "";
		boolean isDoboolean = false;
		boolean doRightboolean = false;
		Optionbean bean = nr.getOptionBean();
		List<OptionContentbean> optionList = bean.getOptionContentList();
		// Every type other than "3" is graded as single choice.
		if (!nr.getExamType().equals("3")) {
			// 单选
			int isDo = 0;
			String right = "";
			boolean isTrue = false;
			for (int j = 0; j < optionList.size(); j++) {
				OptionContentbean contentBean = optionList.get(j);
				if (contentBean.isCheck()) {
					isDo++;

					// Each checked wrong option is recorded once; if the answer is C and B was
					// picked, "<id>_B," is added.
					if (!contentBean.getIsAnswer().equals("1")) {
						// 当前选中的不是答案，添加错题
						if (!cuotibuffer.toString().contains(
								nr.getKaotibh() + "_" + returnXuhao(j) + ",")) {
							// 包含错题就不添加
							cuotibuffer.append(nr.getKaotibh() + "_"
									+ returnXuhao(j) + ",");
						}
					}
				}

				// Stops at the first answer option that is checked; an unchecked answer option
				// leaves its letter as the correct answer for the error message.
				if (contentBean.getIsAnswer().equals("1")) {// 是答案
					if (contentBean.isCheck()) {
						isTrue = true;
						doRightboolean = true;
						answer = "\n回答正确\n";
						break;
					} else {
						if (contentBean.getIsAnswer().equals("1")) {
							answer = "\n回答错误\n\n正确答案是："
									+ returnXuhao(j);
							right = "\n\n正确答案是：" + returnXuhao(j);
						}
					}
				}
			}
			// Nothing checked counts as not done rather than wrong, and the view is redrawn
			// directly.
			if (isDo == 0) {
				answer = "\n未做";
				updateView();
			} else {
				isDoboolean = true;
				if (isTrue) {
					updateView();
				} else {
					// When grading at the end, the dialog is skipped so that only the submit
					// dialog appears.
					if (!isEnd) {
						String errorString = "第" + (index + 1) + "题:\t\t回答错误,"
								+ right.replace("\n", "");
						if (activityName.equals("Sxlx1Activity")) {
							errorString += "\n\n" + "题解：" + nr.getExplain();
						}
						showError(errorString);
					}
				}
			}
		} else {
			// 多选
			StringBuffer xuhao = new StringBuffer("\n正确答案是：");
			int isDo = 0;
			StringBuffer myErroroption = new StringBuffer("");
			boolean bdo = false;
			int xuanxianggeshu = 0;// 选项个数
			int daduigeshu = 0;// 打对个数
			// Collects every answer letter in xuhao. myErroroption gets answer letters left
			// unchecked plus non-answer letters checked; answers A and C with A and B checked give
			// "BC" and a wrong verdict.
			for (int j = 0; j < optionList.size(); j++) {
				OptionContentbean contentBean = optionList.get(j);
				if (contentBean.getIsAnswer().equals("1")) {// 该选项是答案
					xuanxianggeshu++;
					xuhao.append(returnXuhao(j));
					if (contentBean.isCheck()) {// 是答案，并且做了
						daduigeshu++;// 打对个数+1
					} else {
						myErroroption.append(returnXuhao(j));
					}
				} else {// 该选项不是答案
					if (contentBean.isCheck()) {// 不是答案，做了
						myErroroption.append(returnXuhao(j));
					}
				}
				// bdo caps isDo at 1, however many options are checked.
				if (contentBean.isCheck()) {
					if (!bdo) {
						bdo = true;
						isDo++;
					}
				}
			}
			// The answer is correct only when every answer option is checked and nothing else is.
			if (xuanxianggeshu == daduigeshu && myErroroption.length() == 0) {// 答案全选中，且没选错项
				answer = "\n回答正确";
				doRightboolean = true;
				updateView();
			} else {
				answer = "\n回答错误\n" + xuhao;
				if (isDo > 0) {
					if (!isEnd) {
						String errorString = "第" + (index + 1) + "题:\t\t回答错误,"
								+ xuhao;
						if (activityName.equals("Sxlx1Activity")) {
							errorString += "\n\n" + "题解：" + nr.getExplain();
						}
						showError(errorString);
					}
					// Recorded only when something was checked, as the question id, an underscore,
					// the wrong letters and a comma.
					if (!cuotibuffer.toString().contains(
							nr.getKaotibh() + "_" + myErroroption + ",")) {
						// 包含错题就不添加
						cuotibuffer.append(nr.getKaotibh() + "_"
								+ myErroroption + ",");
					}
				} else {
					updateView();// 未做就不显示提示
				}
			}
			// When nothing was checked, the wrong-answer text is replaced with not done.
			if (isDo == 0) {
				answer = "\n未做";
			} else {
				isDoboolean = true;
			}
		}
		// These flags feed getEndResult and lock the options in updateView.
		nr.setResult(answer);
		nr.setDo(isDoboolean);
		nr.setDoRight(doRightboolean);
	}

	/**
	 * 是否超出错题数量，是否完成考试
	 * 
	 * @return
	 */
	private boolean isOut() {
		// Refreshes the tallies, then compares wrong answers (done minus right) with the limit of
		// 10, or 5 for subjectId 3. The test is strict, so for subject 3 the sixth wrong answer
		// trips it.
		getEndResult();
		int maxWrong = 10;
		if (subjectId == 3) {
			maxWrong = 5;
		}
		return doNumber - rightCount > maxWrong;

	}

	/**
	 * 返回
	 */
	public void showBack() {
		// Confirms leaving mid-exam: the sure button calls back and the exit button only closes
		// the dialog; the dialog cannot be cancelled, so one of them must be pressed.
		View view = LayoutInflater.from(this).inflate(R.layout.submitdialog,
				null);
		final TextView tx_info = (TextView) view
				.findViewById(R.id.submit_kaoti);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setNegativeButton(R.string.dialog_btn_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back();
					}
				});
		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		tx_info.setText(getResources().getString(R.string.msg_kaoshiing));
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Shows a wrong-answer message. The view moves to the new question only when continue is
	 * pressed, because getResult did not call updateView in this case.
	 */
	public void showError(String errorString) {
		View view = LayoutInflater.from(this).inflate(R.layout.submitdialog,
				null);
		final TextView tx_info = (TextView) view
				.findViewById(R.id.submit_kaoti);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setNegativeButton(R.string.dlg_btn_continue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateView();
					}
				});
		tx_info.setText(errorString);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 超时
	 */
	public void showtimeout() {
		// Pauses the exam after long inactivity. pauseDialogShow halts the ticks, and continue
		// resets the idle count and reruns requestFu, which restarts the receiver if the server
		// reports no timeout.
		if (myContext != null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.submitdialog, null);
			final TextView tx_info = (TextView) view
					.findViewById(R.id.submit_kaoti);
			AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
			builder.setView(view);
			pauseDialogShow = true;
			builder.setNegativeButton(R.string.dlg_btn_continue,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pauseDialogShow = false;
							touchtime = 0;
							new Thread(requestFu).start();
						}
					});
			tx_info.setText("长时间未操作，暂停");
			builder.setCancelable(false);
			builder.show();
		}
	}

	/**
	 * 错题超出，考试不合格
	 */
	public void showOut() {
		// Failure limit reached: stops the clock and submits with isTurn false, so the result
		// screen does not open. Continue sets isContinue, which stops updateView from showing this
		// dialog again, and relabels the end button; the other button opens the matching start
		// screen and finishes this one.
		isTurn = false;
		stopService();
		submitXS();// 提交学时
		View view = LayoutInflater.from(this).inflate(R.layout.submitdialog,
				null);
		final TextView tx_info = (TextView) view
				.findViewById(R.id.submit_kaoti);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setNegativeButton(R.string.dlg_btn_continue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isContinue = true;
						btn_end.setText("重新考试");
					}
				});
		builder.setPositiveButton("重新考试",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (activityName.equals("MNKS1Activity")) {
							Intent intents = new Intent(KaoshiActivity.this,
									MNKS1Activity.class);
							startActivity(intents);
							finish();
						} else if (activityName.equals("MNKSActivity")) {
							Intent intents = new Intent(KaoshiActivity.this,
									MNKSActivity.class);
							startActivity(intents);
							finish();
						} else if (activityName.equals("MNKS3Activity")) {
							Intent intents = new Intent(KaoshiActivity.this,
									MNKS3Activity.class);
							startActivity(intents);
							finish();
						}

					}
				});
		// The counts are current because isOut ran getEndResult just before this dialog.
		tx_info.setText("您已经做错" + (doNumber - rightCount) + "道题\t\t\n考试不合格，是否继续答题");
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 弹出提交对话框
	 */
	public void showResult(boolean myIsTimeEnd) {
		// In time-end mode only the confirm button is offered. Otherwise the text counts
		// unanswered questions against 100 for subject 1 and 50 for any other subject, so subject
		// 1 with 80 done shows 20 left. Confirm stops the clock and submits.
		if (!submitDialogShow) {
			isTimeEnd = myIsTimeEnd;
			View view = LayoutInflater.from(this).inflate(
					R.layout.submitdialog, null);
			final TextView tx_info = (TextView) view
					.findViewById(R.id.submit_kaoti);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setNegativeButton(R.string.dialog_btn_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopService();
							submitXS();// 提交学时
							submitDialogShow = false;
						}
					});
			if (!isTimeEnd) {
				builder.setPositiveButton(R.string.btn_exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								submitDialogShow = false;
							}
						});
				// The plain prompt appears only when doNumber equals the total exactly.
				if ((doNumber == 100 && subjectId == 1)
						|| (doNumber == 50 && subjectId == 3)) {// 题目做完了
					tx_info.setText("确认要交卷么？");
				} else {
					if (subjectId == 1) {// 还有题目未做
						tx_info.setText("还有" + (100 - doNumber) + "题未做,确认要交卷么？");
					} else {
						tx_info.setText("还有" + (50 - doNumber) + "题未做,确认要交卷么？");
					}
				}

			} else {
				tx_info.setText(getResources().getString(R.string.msg_time_end));
			}
			builder.setCancelable(false);
			builder.show();
			submitDialogShow = true;
		}
	}

	/**
	 * 是否结束考试跳转考试成绩
	 * 
	 * @param toResult
	 */
	private void turnResult(boolean toResult) {
		// Time used is the start time minus the last shown time, borrowing a minute when the
		// seconds go negative: a start of 45:00 and a last time of 30:15 give 15 minutes and -15
		// seconds, so 14 minutes 45 seconds. When lastMin is "00", a minute is borrowed up front
		// and gloabSce is set to 60, and a result of 60 seconds rolls back into a whole minute.
		if (toResult) {
			Intent intent = new Intent(KaoshiActivity.this,
					KaoshiResultActivity.class);
			// 计算用了多长时间考试完成
			int useMin = gloabMin - Integer.parseInt(lastMin);
			if (lastMin.equals("00")) {
				useMin--;
				gloabSce = 60;
			}
			int useSec = gloabSce - Integer.parseInt(lastSce);
			if (useSec == 60) {
				useMin++;
				useSec = 0;
			}
			if (useSec < 0) {
				useMin--;
				useSec = useSec + 60;
			}
			intent.putExtra("activityName", activityName);
			intent.putExtra("useMin", useMin);
			intent.putExtra("useSec", useSec);
			intent.putExtra("rightCount", rightCount);
			intent.putExtra("score", score);
			intent.putExtra("isTimeEnd", isTimeEnd);
			startActivity(intent);
			finish();
		}
		// Reset so that later submits open the result screen again.
		isTurn = true;
	}

	/**
	 * 提交学时信息
	 */
	private void submitXS() {
		// With jsScore at 0 every call posts; otherwise only a score at or above jsScore posts,
		// and a toast reports any shortfall. The three subject branches apply the same test.
		boolean isJiaTi = false;
		if (jsScore != 0) {
			if (subjectId == 1) {
				if ((score > jsScore) || (score == jsScore)) {
					isJiaTi = true;
				} else {
					Toast.makeText(KaoshiActivity.this,
							"分数没达到要求," + jsScore + "分，不提交学时", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (subjectId == 3) {
				if (score > jsScore || score == jsScore) {
					isJiaTi = true;
				} else {
					Toast.makeText(KaoshiActivity.this,
							"分数没达到要求," + jsScore + "分，不提交学时", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if ((score > jsScore) || score == jsScore) {
					isJiaTi = true;
				} else {
					Toast.makeText(KaoshiActivity.this,
							"分数没达到要求," + jsScore + "分，不提交学时", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		if (isJiaTi || jsScore == 0) {// 添加分数
			// Same time-used calculation as in turnResult, then converted to seconds: 14 minutes
			// 45 seconds becomes 885.
			int useMin = gloabMin - StringUtils.toInt(lastMin, 0);
			if (lastMin.equals("00")) {
				useMin--;
				gloabSce = 60;
			}
			int useSec = gloabSce - Integer.parseInt(lastSce);
			if (useSec == 60) {
				useMin++;
				useSec = 0;
			}
			if (useSec < 0) {
				useMin--;
				useSec = useSec + 60;
			}
			final int time = useMin * 60 + useSec;
			// Runs off the UI thread and reports back through fatherHandler: state "1" is success,
			// "-11" means all required hours are done, and anything else passes the raw reply to
			// SUBMIT_FAIL.
			Runnable submitRunnable = new Runnable() {
				@Override
				public void run() {
					Log.d("devuser", "开始提交学时=========" + "时间：" + time + "===分数："
							+ score);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("studyTime", time);
					// The score is truncated to an int for the request.
					params.put("score", (int) score);
					String examError = cuotibuffer.toString();
					// Drops the trailing comma, so "<id>_B,<id>_AC," is sent as "<id>_B,<id>_AC".
					int length = examError.length();
					if (length > 0) {
						examError = examError.substring(0, length - 1);
					}
					params.put("examError", examError);
					params.put("subjectId", subjectId);
					params.put("stuId", xybh);
					params.put("random", URLTools.RAMDOM);
					String returnResult = HttpRequest.getInstance().httpPost(
							"http://" + URLTools.IP + URLTools.SUBMITMONN, params,
							KaoshiActivity.this);
					Log.d("devuser", "提交完成=========" + "返回结果：" + returnResult);
					if (!returnResult.equals("")
							&& PaseJsonUtil.getInstence().parseState(
									returnResult).equals("1")) {
						fatherHandler.sendEmptyMessage(SUBMIT_SUCCESS);
					} else if (!returnResult.equals("")
							&& PaseJsonUtil.getInstence().parseState(
									returnResult).equals("-11")) {
						fatherHandler.sendEmptyMessage(SUBMIT_ALL_DONE);
					} else {
						Message msg = new Message();
						msg.obj = returnResult;
						msg.what = SUBMIT_FAIL;
						fatherHandler.sendMessage(msg);
					}
				}
			};

			new Thread(submitRunnable).start();
		}
	}

	/**
	 * 转到指定题目
	 */
	public void showTurn() {
		// Asks for a one-based question number; input that is not an integer gets a toast, and
		// turn checks the range.
		View view = LayoutInflater.from(this).inflate(R.layout.turn, null);
		final EditText ed_turn = (EditText) view.findViewById(R.id.turn_number);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setNegativeButton(R.string.dialog_btn_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String indexStr = ed_turn.getText().toString().trim();
						if (StringUtils.isInt(indexStr)) {
							turn(R.id.turn, StringUtils.toInt(indexStr, index));
						} else {
							Toast.makeText(
									KaoshiActivity.this,
									"请输入大于0 ~ " + count + "之间的整数",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Only changes check flags; grading waits until the user moves on or ends. Multiple choice
	 * toggles the tapped option, while single choice toggles it and unchecks all others, so at
	 * most one stays checked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == lv_options && index <= kaotibhList.size() - 1) {// 只对选项列表
			String ktbh = kaotibhList.get(index);
			Kaotinrbean nrbean = kaotinrMap.get(ktbh);
			if (nrbean.getExamType().equals("3")) {// 多选
				OptionContentbean bean = adapterList.get(position);
				if (bean.isCheck()) {// 已经被选中
					bean.setCheck(false);
				} else {// 还没被选中
					bean.setCheck(true);
				}
			} else {// 单选
				for (int i = 0; i < adapterList.size(); i++) {
					OptionContentbean bean = adapterList.get(i);
					if (position == i) {// 是点击项
						if (bean.isCheck()) {// 已经被选中
							bean.setCheck(false);
						} else {// 还没被选中
							bean.setCheck(true);
						}
					} else {
						bean.setCheck(false);// 非点击项,都设置未选中
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 返回序号
	 * 
	 * @param index
	 * @return
	 */
	private String returnXuhao(int index) {
		// Maps option positions 0 to 3 to the letters A to D; any other position also gives A.
		String s;
		switch (index) {
		case 0:
			s = "A";
			break;
		case 1:
			s = "B";
			break;
		case 2:
			s = "C";
			break;
		case 3:
			s = "D";
			break;
		default:
			s = "A";
			break;

		}
		return s;

	}

	/**
	 * Scans installed packages for a name containing the Flash player package id. The result is
	 * kept in hasAdobePlayer, so once it is found, later calls return true without a match.
	 */
	public boolean hasFlashPlayer() {
		PackageManager pm = getPackageManager();
		List<PackageInfo> lsPackageInfo = pm.getInstalledPackages(0);
		Iterator<PackageInfo> iterator = lsPackageInfo.iterator();
		while (iterator.hasNext()) {
			PackageInfo pi = iterator.next();
			if (pi.packageName.contains("com.adobe.flashplayer")) {
				hasAdobePlayer = true;
				break;
			}
		}
		return hasAdobePlayer;
	}

	/**
	 * 网络请求设置为非阻塞
	 */
	public class DownloadImageTask extends AsyncTask<String, Bitmap, Bitmap> {
		/**
		 * Kept so that onPostExecute can compare it with the current question's picture path.
		 */
		private String path;// 下载的图片，只给还在显示的这道题

		/**
		 * Fetches the bitmap off the UI thread. onPostExecute scales it 1.5 times and shows and
		 * caches it only if the current question still uses the same path, so a slow download is
		 * not shown on a later question; a null bitmap leaves the spinner showing.
		 */
		@Override
		protected Bitmap doInBackground(String... urls) {
			path = urls[0];
			return Tools.getInstance().getBitmap(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// 原图宽
				int bmpWidth = result.getWidth();
				// 原图高
				int bmpHeight = result.getHeight();
				// 放大图片
				double scale = 1.5;
				float scaleWidth = (float) (1 * scale);
				float scaleHeight = (float) (1 * scale);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizeBmp = Bitmap.createBitmap(result, 0, 0, bmpWidth,
						bmpHeight, matrix, true);
				if (index <= kaotibhList.size() - 1) {
					String ktbh = kaotibhList.get(index);
					Kaotinrbean bean = kaotinrMap.get(ktbh);
					if (path.equals(bean.getPicPath())) {
						img_kaotiimg.setImageBitmap(resizeBmp);
						if (!bean.isSWF()) {
							Map<String, Bitmap> map = new HashMap<String, Bitmap>();
							map.put(bean.getPicPath(), resizeBmp);
							bean.setBitMap(map);
						}
						hold_bar.setVisibility(View.GONE);
						hold_tx.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	/**
	 * 开启服务
	 */
	public void startService() {
		// Registers the tick receiver and resets the idle count; the shared clock thread is
		// started only once and keeps running across stops and restarts.
		registBroadcast();
		touchtime = 0;
		if (thread == null) {
			Log.d("Kaoshi", "启动线程");
			thread = new ClockThread();
			thread.start();
		}
	}

	/**
	 * 注册广播
	 */
	private void registBroadcast() {
		// The static flag prevents a second registration while one is active.
		if (!isRegistBroad) {
			Log.d("Kaoshi", "注册广播");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_UPDATEUI);
			broadcastReceiver = new MsgReceiver();
			// 注册广播
			registerReceiver(broadcastReceiver, filter);
			isRegistBroad = true;
		}
	}

	/**
	 * 暂停服务
	 */
	public void stopService() {
		// Cancels the alarm when both handles are set, then unregisters this instance's receiver
		// and clears the static flag, which makes ClockThread stop broadcasting.
		touchtime = 0;
		if (am != null && pendIntent != null) {
			am.cancel(pendIntent);
		}

		if (broadcastReceiver != null) {
			// 注销广播
			unregisterReceiver(broadcastReceiver);
			Log.d("Kaoshi", "注销广播--------");
			isRegistBroad = false;
			broadcastReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases this instance's receiver, then interrupts the shared clock thread only if no
		// receiver is registered anywhere, since another exam instance may already be using it.
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
			isRegistBroad = false;// 只清自己的；重新考试时新考试可能已注册
		}
		stopService();
		if (!isRegistBroad && thread != null) {// 没有考试在用时钟，停掉
			thread.interrupt();
			thread = null;
		}

	}

	private class ClockThread extends Thread {
		@Override
		public void run() {
			// Each pass sends one tick and adds one to touchtime, then sleeps for a second; an
			// interrupt from onDestroy ends the loop.
			while (true) {
				try {
					if (isRegistBroad && !pauseDialogShow) {// 已经注册广播，并且未弹出暂停对话框
						Intent intents = new Intent();
						touchtime++;
						intents.setAction(ACTION_UPDATEUI);
						sendBroadcast(intents);
					}
					sleep(1000);// 间隔1秒
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// While the user is active (fewer than 600 idle ticks) and more than ten whole minutes
			// have passed since enterTime, a server check starts and the window resets. Above 900
			// idle ticks, TIME_OUT is sent in place of a countdown tick, so tick 901 pauses the
			// exam.
			currentTime = System.currentTimeMillis();
			if (touchtime < 600
					&& (currentTime - enterTime) / (60 * 1000) > 10) {// 正常考试，并且超过10分钟
				Log.d("Kaoshi", "正常考试，时间超过10分钟，进行服务器请求");
				enterTime = System.currentTimeMillis();
				new Thread(requestFu).start();
			}
			if (touchtime > 900) {
				fatherHandler.sendEmptyMessage(TIME_OUT);
			} else {
				fatherHandler.sendEmptyMessage(UPDATE_TIME);
			}
		}

	}

}
