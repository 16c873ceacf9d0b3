/*
 * Shows the outcome of a mock exam from intent extras: time used, number of correct answers and
 * score. It offers three ways out: the wrong-answer list, a retry, or a return to
 * NetStudyActivity. A retry restarts the exam screen named in the activityName extra. The back key
 * behaves like the back button, and every exit finishes this screen.
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dg.jspxcx.util.SysApplication;
import com.privafen.dg.R;

public class KaoshiResultActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_retry, btn_seeError;
	private TextView tx_result, tx_useTime, tx_rightcount;
	/**
	 * These defaults of 0 are shown whenever the matching extra is missing.
	 */
	private int useMin = 0, useSec = 0, rightCount = 0;
	private double score = 0;
	private String enterActivityName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		SysApplication.getInstance().addActivity(this); // 将该类添加到SysApplication
														// 前台显示的activity
		Intent intent = getIntent();
		if (intent != null) {
			useMin = intent.getIntExtra("useMin", 0);
			useSec = intent.getIntExtra("useSec", 0);
			rightCount = intent.getIntExtra("rightCount", 0);
			score = intent.getDoubleExtra("score", 0.0);
			// This may be null when the extra is absent. The retry checks call equals on the
			// literals, so a null value simply matches nothing.
			enterActivityName = intent.getStringExtra("activityName");
		}
		init();
	}

	private void init() {
		tx_result = (TextView) findViewById(R.id.showresult);
		tx_useTime = (TextView) findViewById(R.id.useTime);
		tx_rightcount = (TextView) findViewById(R.id.tx_rightcount);
		btn_retry = (Button) findViewById(R.id.retry);
		btn_seeError = (Button) findViewById(R.id.seeerror);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_retry.setOnClickListener(this);
		btn_seeError.setOnClickListener(this);
		// For useMin 12 and useSec 5, the text is the yongshi string, then "12", then the min
		// string, then "5", then the sce string.
		String useTime = getResources().getString(R.string.yongshi) + useMin
				+ getResources().getString(R.string.min) + useSec
				+ getResources().getString(R.string.sce);
		tx_useTime.setText(useTime);
		// score is a double, so a whole score such as 92 is shown as "92.0 分".
		String result = getResources().getString(R.string.msg_result_content2)
				+ score + " 分";
		tx_result.setText(result);
		String resultCount = getResources().getString(
				R.string.msg_result_content1)
				+ rightCount + " 题";
		tx_rightcount.setText(resultCount);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.seeerror) {
			Intent intent = new Intent(KaoshiResultActivity.this,
					CuotiListActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.retry) {
			// The comparison is against exact class-name strings. A name that matches none of the
			// three leaves the button with no effect, and the screen stays open.
			if ("MNKS1Activity".equals(enterActivityName)) {
				Intent intents = new Intent(KaoshiResultActivity.this,
						MNKS1Activity.class);
				startActivity(intents);
				finish();
			} else if ("MNKSActivity".equals(enterActivityName)) {
				Intent intents = new Intent(KaoshiResultActivity.this,
						MNKSActivity.class);
				startActivity(intents);
				finish();
			} else if ("MNKS3Activity".equals(enterActivityName)) {
				Intent intents = new Intent(KaoshiResultActivity.this,
						MNKS3Activity.class);
				startActivity(intents);
				finish();
			}
		} else if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(KaoshiResultActivity.this,
					NetStudyActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Handled the same way as btn_back: NetStudyActivity is opened and true is returned, so
		// the default back behaviour does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(KaoshiResultActivity.this,
					NetStudyActivity.class);
			startActivity(intent);
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
}
