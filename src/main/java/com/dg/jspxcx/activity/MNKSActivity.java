/*
 * Shows a general exam that takes its questions ready-parsed from a message. onCreate sets up the
 * layout, shows a loading dialog, clears the shared collections and starts a task. On
 * CX_KAOTI_SUCCESS, myHandler builds ml with getKaotidg, takes its id list, fills and refreshes
 * the view and enables the buttons. The back key behaves as it does on the subject-3 screen,
 * except that it returns to MainActivity.
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.SysApplication;
import com.privafen.dg.R;

/**
 * General exam screen. It loads questions from the CX_KAOTI_SUCCESS message through PaseJsonUtil.getKaotidg rather
 * than parsing them here.
 */
public class MNKSActivity extends KaoshiActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kaoti);
		activityName = "MNKSActivity";
		SysApplication.getInstance().addActivity(this);
		
		init();
		showDialog(true, getResources().getString(R.string.msg_query_ing), MNKSActivity.this);
		
		btn_end.setText(getResources().getString(R.string.msg_submit));
		
		kaotiMap.clear();
		kaotinrMap.clear();
		kaotibhList.clear();
		new GetkaoTiTask().execute();
	}

	private class GetkaoTiTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			// The task does no work and sends nothing, so myHandler only gets CX_KAOTI_SUCCESS or CX_KAOTI_FAIL if
			// something else posts to it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CX_KAOTI_SUCCESS:
				// The service starts before the JSON is parsed, so it runs even if parsing throws.
				startService();
				showDialog(false, "", MNKSActivity.this);
				String json = msg.obj.toString();
				ml = PaseJsonUtil.getInstence().getKaotidg(json);
				// The list is replaced by ml's own list rather than filled, so the clear in
				// onCreate no longer affects what is shown.
				kaotibhList = ml.getIdList();

				fillAdapter();//加载数据
				updateView();//刷新当前界面状况
				// 打开上一题，下一题功能按钮
				btn_last.setEnabled(true);
				btn_next.setEnabled(true);

				btn_end.setEnabled(true);
				btn_turn.setEnabled(true);

				break;
			case CX_KAOTI_FAIL:
				Toast.makeText(MNKSActivity.this, "获取考题失败，请重试",
						Toast.LENGTH_SHORT).show();
				showDialog(false, "", MNKSActivity.this);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(btn_next.isEnabled()){
				showBack();
			}else{
				Intent intent = new Intent(MNKSActivity.this, MainActivity.class);
				// The "notlogin" flag is passed to MainActivity as an extra.
				intent.putExtra("flag", "notlogin");
				startActivity(intent);
				finish();
			}
		}
		// Unlike the subject-3 screen, back is always passed on to super.onKeyDown, even after
		// showBack or finish.
		return super.onKeyDown(keyCode, event);
	}

}
