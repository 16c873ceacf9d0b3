/*
 * Swipes through the guide twice. After a first sign-in, leaving the guide opens the main screen
 * with the login flag and student record. When the guide is reopened from the main screen's menu,
 * leaving only finishes it, and the main screen stays open. The second sign-in lands straight on
 * the main screen because the first pass through the guide raised the visit count.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.bean.Xyxx;
import com.privafen.dg.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyGuideViewActivityTest extends AppTestBase {

	@Test
	public void guidePagesLeadToTheMainScreenOnceAndTheMenuReopensIt() throws Exception {
		server.markPaid(ID_CARD);
		MyGuideViewActivity guide = launch(MyGuideViewActivity.class, signIn(ID_CARD, PASSWORD));
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guidePages);
		flingLeft(guide);
		flingLeft(guide);
		// Two left flings move from page 0 to page 2, the last one, without leaving yet.
		assertEquals(2, pages.getDisplayedChild());
		assertFalse(guide.isFinishing());
		flingLeft(guide);
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("login", main.getStringExtra("flag"));
		assertEquals("李明", ((Xyxx) main.getSerializableExtra("xyxx")).getXyName());
		assertTrue(guide.isFinishing());

		Intent later = signIn(ID_CARD, PASSWORD);
		assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
		MainActivity home = launch(MainActivity.class, later);
		home.findViewById(R.id.btn_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.newpointline).performClick();
		MyGuideViewActivity again = launch(MyGuideViewActivity.class, shadowOf(home).getNextStartedActivity());
		for (int i = 0; i < 3; i++) {
			flingLeft(again);
		}
		assertTrue(again.isFinishing());
		// The menu's intent carries no flag extra, so leaving starts nothing.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	private static void flingLeft(MyGuideViewActivity guide) {
		// Moves from x 300 to x 100, a 200 px leftward fling, well beyond the 50 px threshold; the
		// velocity values play no part.
		guide.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 200, 0), -1000, 0);
	}
}
