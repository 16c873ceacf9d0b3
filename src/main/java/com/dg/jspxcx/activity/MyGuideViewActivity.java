/*
 * Shows a three-page swipeable guide in a ViewFlipper with one indicator dot per page, and leaves
 * it when the user swipes left past the last page or presses Back. onCreate inflates each layout
 * in PAGES into the flipper and adds a matching ImageView to the indicator row, so child i of both
 * views stands for the same page. Touches go to the GestureDetector, whose onFling moves the
 * flipper and then redraws the dots. leave() counts the visit in preferences, starts MainActivity
 * only when the launching intent carries a flag extra, and finishes.
 */
package com.dg.jspxcx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.dg.jspxcx.util.SysApplication;
import com.privafen.dg.R;

/**
 * 新功能引导页，滑动翻页，滑过最后一页进入主界面
 */
public class MyGuideViewActivity extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * The array order is the page order; the last index is where one more left swipe leaves the
	 * guide.
	 */
	private static final int[] PAGES = { R.layout.item01, R.layout.item02, R.layout.item03 };
	private ViewFlipper guidePages;
	private LinearLayout viewGroup;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.newpoint_main);
		guidePages = (ViewFlipper) findViewById(R.id.guidePages);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < PAGES.length; i++) {
			// Passing the flipper as parent with attachToRoot false gives the page its layout
			// params without attaching it, so addView adds it exactly once.
			guidePages.addView(inflater.inflate(PAGES[i], guidePages, false));
			ImageView indicator = new ImageView(this);
			indicator.setPadding(10, 0, 10, 0);
			viewGroup.addView(indicator);
		}
		// Must exist before any touch arrives, because onTouchEvent hands every event to it.
		detector = new GestureDetector(this, this);
		showIndicator();
	}

	private void showIndicator() {
		// Dot i gets the focused drawable only when i equals the flipper's displayed child; on the
		// second page, for example, dot 1 is focused and dots 0 and 2 are not.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			((ImageView) viewGroup.getChildAt(i)).setImageResource(i == guidePages.getDisplayedChild()
					? R.drawable.page_indicator_focused : R.drawable.page_indicator);
		}
	}

	/**
	 * 离开引导页：记录已看过，登录进入的打开主界面，菜单进入的返回主界面
	 */
	private void leave() {
		SharedPreferences shareSp = getSharedPreferences("cwinfo", Context.MODE_PRIVATE);
		// Adds one to the count key in the cwinfo preferences; commit writes it synchronously
		// before the screen closes.
		shareSp.edit().putInt("count", shareSp.getInt("count", 0) + 1).commit();
		// Only a launch that put a flag extra goes on to MainActivity, carrying the xyxx extra and
		// flag login. Without it, finishing just returns to the screen that opened the guide.
		if (getIntent().getStringExtra("flag") != null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("xyxx", getIntent().getSerializableExtra("xyxx"));
			intent.putExtra("flag", "login");
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling counts as leftward when the start x minus the end x is over 50 px; 300 to 100
		// gives 200, so it moves forward. The velocity arguments are not consulted.
		if (e1.getX() - e2.getX() > 50) {
			// On the last page (index 2 with three pages) a left fling leaves instead of calling
			// showNext, which would wrap round to the first page.
			if (guidePages.getDisplayedChild() == PAGES.length - 1) {
				leave();
				return true;
			}
			guidePages.showNext();
		} else if (e2.getX() - e1.getX() > 50 && guidePages.getDisplayedChild() > 0) {
			guidePages.showPrevious();
		}
		showIndicator();
		// Returns true even for short flings that change nothing, so the gesture is still
		// consumed.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back takes the same exit as swiping off the end: the visit is recorded and the main
			// screen may be opened.
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
