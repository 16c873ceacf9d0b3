/*
 * Shows one question of a finished exam in review mode, reusing the exam screen and fields
 * inherited from KaoshiActivity: the end button reads as retry, the timer is hidden and the
 * description is shown. Touches on the question area and on its scroll view both go to one
 * GestureDetector, whose callbacks are this class's OnGestureListener methods. A mostly horizontal
 * fling turns to the next or previous question through turn(), and every gesture callback resets
 * touchtime. Back returns to CuotiListActivity.
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dg.jspxcx.util.SysApplication;
import com.privafen.dg.R;

public class CuotiActivity extends KaoshiActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private static final String TAG = "Main";
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * Largest vertical drift, in pixels, a fling may have and still turn the page; e.g. a fling
	 * from (300,100) to (200,130) drifts 30 < 50, so it goes to the next question.
	 */
	private int FLING_MIN_DISTANCE = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaoti);
		myContext = CuotiActivity.this;
		SysApplication.getInstance().addActivity(this); // 将该类添加到SysApplication
														// 前台显示的activity
		isCuoti = true;
		init();

		Intent intent = getIntent();
		if (intent != null) {
			// Question to open first, sent by the list screen; without the extra it stays 0.
			index = intent.getIntExtra("cuotiIndex", 0);
		}

		btn_end.setText(getResources().getString(R.string.btn_retry));
		tx_showTime.setVisibility(View.GONE);
		tx_kaotiDesc.setVisibility(View.VISIBLE);
		fillAdapter();
		updateView();

		line_kaoti.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		// An empty click listener with setClickable(true) lets the view keep the touch stream
		// after ACTION_DOWN even though onDown returns false, so the move and up events a fling
		// needs still reach the detector.
		line_kaoti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		line_kaoti.setClickable(true);

		// 在屏幕空白处触摸实现滑动，修改题号，在ScrollView中监听TouchEvent事件
		myScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		myScroll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		myScroll.setClickable(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed (true) and opens the list screen explicitly instead of relying on
			// the back stack.
			Intent intent = new Intent(CuotiActivity.this,
					CuotiListActivity.class);
			startActivity(intent);
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Every gesture callback clears touchtime, so any touch counts as activity.
		touchtime = 0;
		float left = e1.getX() - e2.getX();
		float right = e2.getX() - e1.getX();
		float up_down = Math.abs(e1.getY() - e2.getY());
		// Finger moved left means next question; moved right means previous.
		if (left > 0 && up_down < FLING_MIN_DISTANCE) { // 左滑
			turn(R.id.next, index);
		} else if (right > 0 && up_down < FLING_MIN_DISTANCE) { // 右滑
			turn(R.id.last, index);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		touchtime = 0;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		touchtime = 0;
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		touchtime = 0;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		touchtime = 0;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		touchtime = 0;
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Clears touchtime, feeds the detector and consumes every event.
		touchtime = 0;
		detector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs the inherited stopService() after the superclass teardown.
		stopService();
	}

}
