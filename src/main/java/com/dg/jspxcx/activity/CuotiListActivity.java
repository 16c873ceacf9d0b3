/*
 * Shows a grid of buttons, one per exam question, colouring each by the text of its stored result,
 * and sizes the grid from the screen width. Both the back key and the back button leave for
 * NetStudyActivity.
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.view.CuotiView;
import com.privafen.dg.R;

import java.util.List;

public class CuotiListActivity extends BaseActivity implements View.OnClickListener {

	private CuotiView view;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuoti);
		SysApplication.getInstance().addActivity(this); // 将该类添加到SysApplication
														// 前台显示的activity
		init();

	}

	private void init() {
		Log.d("info", screenHeight + "");
		view = (CuotiView) findViewById(R.id.cuotiView);
		back = (Button) findViewById(R.id.btn_cuoti_back);
		back.setOnClickListener(this);
		List<Button> list = view.getList();
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		int screenW;
		// Width is capped at 900 so buttons stay bounded on wide screens.
		if (screenWidth > 900) {
			screenW = 900;
		} else {
			screenW = screenWidth;
		}
		// Five buttons per row with 45 pixels of spacing; e.g. width 1080 caps to 900, giving
		// (900-45)/5 = 171.
		int buttonWidth = (screenW - 45) / 5;
		// Rows are list.size()/5 by integer division, so 20 buttons give 4*171+12 = 696 and 22
		// buttons also give 4 rows.
		l.height = list.size() / 5 * buttonWidth + 12;
		// The layout width uses the uncapped screen width.
		l.width = BaseActivity.screenWidth;
		view.setLayoutParams(l);
		// Button i is matched to the i-th question number, so the view's list must hold at least
		// as many buttons as kaotibhList has entries.
		for (int i = 0; i < kaotibhList.size(); i++) {
			// The correct check comes first, so a result containing both markers is shown as
			// correct.
			if (kaotinrMap.get(kaotibhList.get(i)).getResult().indexOf("回答正确") != -1) {
				list.get(i).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.kaotiright));
			} else {
				if (kaotinrMap.get(kaotibhList.get(i)).getResult().indexOf("未做") != -1) {
					list.get(i).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.none));
				} else {
					// Any other result counts as wrong and gets white text on the error
					// background.
					list.get(i).setTextColor(Color.WHITE);
					list.get(i).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.error));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Back is consumed and opens NetStudyActivity explicitly, matching the back button below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(CuotiListActivity.this,
					NetStudyActivity.class);
			startActivity(intent);
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cuoti_back) {
			Intent intent = new Intent(CuotiListActivity.this,
					NetStudyActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
