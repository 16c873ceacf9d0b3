/*
 * Shows the WeChat official-account intro and registers itself with SysApplication so a full exit
 * closes it; its back button is the only click source and finishes the screen.
 */
package com.dg.jspxcx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dg.jspxcx.util.SysApplication;
import com.privafen.dg.R;

/**
 * 微信公众号介绍
 */
public class gzhjsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.gzh_main);
		findViewById(R.id.gzh_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
