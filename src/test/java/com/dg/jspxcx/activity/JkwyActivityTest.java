/*
 * Checks the insurance page opened from the online-study screen: its button fires an ACTION_VIEW
 * intent for the policy URL, and both its back button and the Back key finish it.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.dg.jspxcx.AppTestBase;
import com.privafen.dg.R;

import org.junit.Test;

public class JkwyActivityTest extends AppTestBase {

	@Test
	public void insurancePageOpensInBrowserAndBackFinishes() throws Exception {
		NetStudyActivity net = launch(NetStudyActivity.class, null);
		net.findViewById(R.id.jkwy_btn).performClick();
		JkwyActivity page = launch(JkwyActivity.class, nextStarted(net));
		page.findViewById(R.id.btn_mstb).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://policy.example/insurance/wap", browser.getDataString());

		page.findViewById(R.id.btn_jkwy_back).performClick();
		assertTrue(page.isFinishing());
		// A fresh launch with no intent shows the Back key works without the extras the study
		// screen passes.
		JkwyActivity again = launch(JkwyActivity.class, null);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}
}
