/*
 * Drives the main screen's popup menu. About shows version 1.0, the FAQ shows its list, and the
 * WeChat entry starts gzhjsActivity. Feedback checks title and content before the server stores
 * them, and a confirmed exit finishes every registered screen and kills the process. Each entry is
 * reached through choose, which opens the popup and clicks the item.
 */
package com.dg.jspxcx.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.activity.MainActivity;
import com.dg.jspxcx.activity.gzhjsActivity;
import com.privafen.dg.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MyMenuTest extends AppTestBase {

	@Test
	public void menuShowsAboutFaqAndTheWeChatIntro() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		AlertDialog about = choose(main, R.id.aboutline);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
		AlertDialog faq = choose(main, R.id.questionsline);
		assertTrue(((TextView) faq.findViewById(R.id.content)).getText().toString().contains("2、忘记密码怎么办"));

		choose(main, R.id.gzhline);
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(gzhjsActivity.class.getName(), intro.getComponent().getClassName());
		gzhjsActivity gzh = launch(gzhjsActivity.class, intro);
		gzh.findViewById(R.id.gzh_back_btn).performClick();
		assertTrue(gzh.isFinishing());
	}

	@Test
	public void feedbackNeedsTitleAndContentAndIsStored() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		AlertDialog feedback = choose(main, R.id.subquestionline);
		send(feedback);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.qst_title)).setText("视频打不开");
		send(feedback);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.qst_content)).setText("第一章的视频加载失败");
		send(feedback);
		waitForToast("问题反馈成功");
		// The server keeps title and content joined by a newline as one complaint under the
		// student's ID.
		assertEquals(Arrays.asList("视频打不开\n第一章的视频加载失败"), server.getComplaints(ID_CARD));
	}

	@Test
	public void confirmedExitClosesEveryScreen() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		choose(main, R.id.gzhline);
		// Launching the intro registers a second screen with SysApplication, so the exit has to
		// finish both.
		gzhjsActivity gzh = launch(gzhjsActivity.class, shadowOf(main).getNextStartedActivity());
		send(choose(main, R.id.exitline));
		// Under Robolectric killProcess is recorded rather than ending the run, which is what lets
		// the test assert the kill.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
		assertTrue(gzh.isFinishing());
	}

	/** Opens the menu from the main screen's menu button and picks an entry; gives the dialog it opens. */
	private static AlertDialog choose(MainActivity main, int entry) {
		main.findViewById(R.id.btn_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
		// Entries that open no dialog still return the latest dialog; callers then ignore it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's confirming button (确定/确认). */
	private static void send(AlertDialog dialog) {
		// In these dialogs the confirming button sits in the negative slot. Idling the main looper
		// afterwards runs its listener and anything that listener posts.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
