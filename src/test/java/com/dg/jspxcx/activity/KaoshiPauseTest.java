/*
 * Tests the idle pause of the mock exam. Raising the idle counter past its limit and sending the
 * clock broadcast makes the exam show a pause dialog, and while it shows, further ticks leave the
 * displayed time alone. Pressing continue checks the session with the server: it either restarts
 * the clock or, after a sign-in elsewhere, returns to the sign-in screen.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.privafen.dg.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class KaoshiPauseTest extends AppTestBase {

	@Test
	public void idleExamPausesAndContinuesOnceTheSessionIsChecked() throws Exception {
		final MNKS1Activity exam = openExam();
		AlertDialog pause = pause(exam);
		// Gives the exam's clock thread time to send any tick already under way; the always-true
		// wait below then lets the main looper deliver it before the paused time is captured.
		Thread.sleep(100);
		waitFor("a tick the clock thread sent as the exam paused", () -> true);
		final String paused = exam.tx_showTime.getText().toString();
		exam.sendBroadcast(new Intent(KaoshiActivity.ACTION_UPDATEUI));
		waitFor("the broadcast", () -> true);
		// A clock broadcast during the pause must not change the shown time.
		assertEquals(paused, exam.tx_showTime.getText().toString());

		pause.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Keeps broadcasting until the receiver is registered again and the shown time has moved
		// on from the paused value.
		waitFor("the clock to run again", () -> {
			exam.sendBroadcast(new Intent(KaoshiActivity.ACTION_UPDATEUI));
			return KaoshiActivity.isRegistBroad && !paused.equals(exam.tx_showTime.getText().toString());
		});
		assertFalse(exam.isFinishing());
	}

	@Test
	public void sessionLostElsewhereReturnsToSignInOnContinue() throws Exception {
		MNKS1Activity exam = openExam();
		AlertDialog pause = pause(exam);
		HttpURLConnection other = (HttpURLConnection) new URL("http://" + server.getHost() + "/Account/Login").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write(("userName=" + ID_CARD + "&password=" + PASSWORD + "&random=ZZZZ").getBytes("UTF-8"));
		assertEquals(200, other.getResponseCode());
		pause.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("账号在其他地方登录");
		assertEquals(LoginActivity.class.getName(), nextStarted(exam).getComponent().getClassName());
	}

	/** The 科目一 mock exam as the app reaches it: main screen, 网上学习, 科目一. */
	private MNKS1Activity openExam() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		main.findViewById(R.id.learn).performClick();
		NetStudyActivity study = launch(NetStudyActivity.class, nextStarted(main));
		study.findViewById(R.id.subject1).performClick();
		final MNKS1Activity exam = launch(MNKS1Activity.class, nextStarted(study));
		// The next button is enabled only once the questions have loaded from the server.
		waitFor("the questions", () -> exam.btn_next.isEnabled());
		return exam;
	}

	/** 15 idle minutes, then the clock's tick. */
	private static AlertDialog pause(MNKS1Activity exam) throws Exception {
		// The latest dialog is remembered first so that waitForDialog returns only a newly shown
		// one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// 901 just exceeds 15 minutes counted in seconds (15 × 60 = 900), so the next tick treats
		// the exam as idle.
		KaoshiActivity.touchtime = 901;
		exam.sendBroadcast(new Intent(KaoshiActivity.ACTION_UPDATEUI));
		AlertDialog pause = waitForDialog(before);
		assertEquals("长时间未操作，暂停", ((TextView) pause.findViewById(R.id.submit_kaoti)).getText().toString());
		return pause;
	}
}
