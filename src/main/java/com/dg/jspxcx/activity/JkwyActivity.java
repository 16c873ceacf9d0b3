/*
 * Shows an information page with two buttons. One closes the page. The other sends an ACTION_VIEW
 * intent for a fixed web address, so whatever app handles web links opens it.
 */
package com.dg.jspxcx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.privafen.dg.R;

public class JkwyActivity extends Activity {

	private Button btn_back, btn_tb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkwyindex);

		btn_tb = (Button) findViewById(R.id.btn_mstb);
		btn_back = (Button) findViewById(R.id.btn_jkwy_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JkwyActivity.this.finish();
			}
		});

		btn_tb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://policy.example/insurance/wap");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				JkwyActivity.this.startActivity(it);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// The back key simply finishes this page and returns true to consume the event. Other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}
