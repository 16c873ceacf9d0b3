/*
 * Base class for the app's screens. It keeps state shared across activities in static fields: the
 * student record and number, the question maps and number list, an exam catalogue object and the
 * screen size. Each activity's creation refreshes the screen size. It also supplies one reusable,
 * non-cancellable wait dialog per activity instance, opened and closed through showDialog.
 */
package com.dg.jspxcx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dg.jspxcx.bean.Kaotimlbean;
import com.dg.jspxcx.bean.Kaotinrbean;
import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.bean.Xyxx;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {

	public static Kaotimlbean ml;

	public static Xyxx xyxx;

	public static String xybh;
	/**
	 * 试题列表
	 */
	public static Map<String, List<OptionContentbean>> kaotiMap = new HashMap<String, List<OptionContentbean>>();
	public static Map<String, Kaotinrbean> kaotinrMap = new HashMap<String, Kaotinrbean>();

	/**
	 * 试题列表的试题编号
	 */
	public static ArrayList<String> kaotibhList = new ArrayList<String>();

	public static int screenWidth;

	public static int screenHeight;

	public AlertDialog dlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getheightWidth();
	}

	/**
	 * Runs on every subclass onCreate, so screenWidth and screenHeight hold the display metrics of
	 * the most recently created activity. After a rotation, for example, width and height swap.
	 */
	private void getheightWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * 显示或关闭等待对话框，显示时屏蔽返回键
	 */
	public void showDialog(boolean isShow, String message, Context context) {
		if (isShow) {
			// The dialog is built once per activity and reused. If it already exists it is
			// dismissed and shown again, so a second call refreshes the message.
			if (dlg == null) {
				dlg = new AlertDialog.Builder(context).create();
				dlg.setCanceledOnTouchOutside(false);
			} else {
				dlg.dismiss();
			}
			try {
				dlg.show();
				// A fresh layout is inflated on each call and set on the window after show(), so
				// it replaces the content the dialog puts in place when shown.
				LinearLayout layout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.hold_alert, null);
				// A null message keeps the title text defined in the layout.
				if (message != null) {
					TextView textView = (TextView) layout
							.findViewById(R.id.hold_title);
					textView.setText(message);
				}
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Consuming the back key, together with setCanceledOnTouchOutside(false),
						// means only showDialog(false, ...) can close the dialog.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false;
						}
					}
				});
				dlg.getWindow().setContentView(layout);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			// Closing before any dialog was created does nothing.
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	}

}
