/*
 * Lets a student activate a study card by entering its number and password and accepting the
 * service terms. The click handler validates the input, starts a worker thread and shows the
 * shared wait dialog. The worker posts the card details with the student number and hands the
 * server reply to a main-thread Handler. That Handler closes the dialog and maps the returned code
 * either to navigation onward or to an explanatory toast. The student record and number it sends
 * are static fields inherited from BaseActivity.
 */
package com.dg.jspxcx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.bean.Xyxx;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.util.HashMap;
import java.util.Map;

public class ActivateActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_activate, btn_cancel;
	private CheckBox accept_cb;
	private TextView accept_tv;
	private EditText et_kh, et_password;

	private static final int ACTIVATE_FAIL = 0;
	private static final int ACTIVATE_SUCC = 1;
	/**
	 * Decides where a successful activation leads: 0 (also the default when the extra is absent)
	 * opens MyGuideViewActivity, and any other value opens MainActivity.
	 */
	private int newpoint_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activate);

		// 获取传递过来的值
		Intent intent = getIntent();
		// xyxx and xybh are static fields of BaseActivity, so assigning them here also changes
		// what every other screen extending it sees.
		if (intent != null) {
			xyxx = (Xyxx) intent.getSerializableExtra("xyxx");
			xybh = xyxx.getXybh();
			newpoint_count = intent.getIntExtra("newpoint_count", 0);
		}
		init();

	}

	private void init() {
		btn_activate = (Button) findViewById(R.id.btn_activate);
		btn_cancel = (Button) findViewById(R.id.btn_back);
		accept_tv = (TextView) findViewById(R.id.accept_tv);
		accept_cb = (CheckBox) findViewById(R.id.accept_cb);
		et_kh = (EditText) findViewById(R.id.kh);
		et_password = (EditText) findViewById(R.id.password);
		btn_activate.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		accept_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_activate) {
			// Both inputs are trimmed first, so whitespace-only input such as "   " becomes "" and
			// is rejected like an empty field.
			if ((et_kh.getText().toString().trim() == null || ""
					.equals(et_kh.getText().toString().trim()))
					|| (et_password.getText().toString().trim() == null || ""
							.equals(et_password.getText().toString().trim()))) {
				Toast.makeText(ActivateActivity.this, "卡号和密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				if (accept_cb.isChecked()) {
					// The request runs off the UI thread. The wait dialog opened next is closed by
					// the Handler in both the success and the failure branch.
					new Thread(activateRun).start();
					showDialog(
							true,
							getResources().getString(R.string.msg_activate),
							ActivateActivity.this);
				} else {
					Toast.makeText(ActivateActivity.this, "未接受服务条款",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.accept_tv) {
			show_article_info();
		}
	}

	private void show_article_info() {
		LayoutInflater inflater = LayoutInflater.from(ActivateActivity.this);
		View textEntryView = inflater.inflate(R.layout.article, null);
		AlertDialog.Builder adlg = new AlertDialog.Builder(this);
		adlg.setView(textEntryView);
		adlg.setPositiveButton(R.string.dialog_btn_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		adlg.show();
	}

	/**
	 * Reads the two input fields and sends them as form values. The result string, or a failure
	 * signal, goes back to the UI thread through handler.
	 */
	Runnable activateRun = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread its own Looper so that code run here can create a Handler
			// or Toast; no message loop is started.
			Looper.prepare();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("stuId", xybh);
			map.put("cardNo", et_kh.getText().toString().trim());
			map.put("cardPwd", et_password.getText().toString().trim());
			map.put("random", URLTools.RAMDOM);
			map.put("type", 1);
			String returnResult = HttpRequest.getInstance().httpPost(
					"http://" + URLTools.IP + URLTools.ACTIVATION, map, ActivateActivity.this);
			// Both a null and an empty reply are treated as a network failure. "".equals(null) is
			// false, so a null reply reaches the second test without throwing.
			if ("".equals(returnResult) || returnResult == null) {
				handler.sendEmptyMessage(ACTIVATE_FAIL);
			} else {
				Message msg = new Message();
				msg.what = ACTIVATE_SUCC;
				msg.obj = returnResult;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * safely touch views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVATE_SUCC:
				String retCode = msg.obj.toString();
				showDialog(false, "", ActivateActivity.this);
				// "1" is the only success code. The record and flag "login" are passed on, and
				// this screen finishes so the back key does not return to it.
				if (retCode.equals("1")) {
					Intent intent;
					if (newpoint_count == 0) {
						intent = new Intent(ActivateActivity.this,
								MyGuideViewActivity.class);
					} else {
						intent = new Intent(ActivateActivity.this,
								MainActivity.class);
					}
					intent.putExtra("xyxx", xyxx);
					intent.putExtra("flag", "login");
					startActivity(intent);
					finish();
				} else if (retCode.equals("-1")) {
					Toast.makeText(ActivateActivity.this, "激活失败，请检查卡号是否正确",
							Toast.LENGTH_SHORT).show();
				} else if (retCode.equals("-2")) {
					Toast.makeText(ActivateActivity.this, "激活失败，请检查密码是否正确",
							Toast.LENGTH_SHORT).show();
				} else if (retCode.equals("-3")) {
					Toast.makeText(ActivateActivity.this, "激活失败，卡号未分配",
							Toast.LENGTH_SHORT).show();
				} else if (retCode.equals("-4")) {
					Toast.makeText(ActivateActivity.this, "激活失败，卡号未分配驾校",
							Toast.LENGTH_SHORT).show();
				} else if (retCode.equals("-5")) {
					Toast.makeText(ActivateActivity.this,
							"激活失败，卡号所属驾校与学员驾校不一致", Toast.LENGTH_SHORT)
							.show();
				} else if (retCode.equals("-6")) {
					Toast.makeText(ActivateActivity.this, "激活失败，这卡曾经激活过，请勿重复激活",
							Toast.LENGTH_SHORT).show();
				} else if (retCode.equals("-7")) {
					Toast.makeText(ActivateActivity.this,
							"激活失败，您曾经激活成功，请勿重复激活", Toast.LENGTH_SHORT)
							.show();
				} else if (retCode.equals("-999")) {
					// For -999 only a toast is shown and the user stays on this screen. Any code
					// not listed falls to the final branch, which asks the user to contact
					// support.
					Toast.makeText(ActivateActivity.this, "长时间未操作，请重新登录",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ActivateActivity.this, "激活失败，如有疑问，请联系客服",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case ACTIVATE_FAIL:
				showDialog(false, "", ActivateActivity.this);
				Toast.makeText(ActivateActivity.this, "激活失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
