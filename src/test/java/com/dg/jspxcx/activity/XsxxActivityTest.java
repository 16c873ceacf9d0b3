/*
 * Checks the study-hours screen. After the test server records video time and an exam submission,
 * the list shows one row per hour type with hours held, hours needed and pass state. The second
 * test sees the network-failure toast while the server is unreachable, then a changed session
 * value gives the lost-session toast and a return to sign-in.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.net.ServerSocket;

import org.junit.Test;

public class XsxxActivityTest extends AppTestBase {

	@Test
	public void hoursShowWhatWasRecorded() throws Exception {
		// With 2 seconds counting as one hour and 2 hours needed for subject one, the 6-second
		// video gives 3 hours, which is enough to pass.
		server.setSetting("secondsPerHour", "2");
		server.setSetting("needHours.1", "2");
		MainActivity main = signInPaidTo(MainActivity.class);
		post("/Exam/EditStudyTime", "videoId", "102");// a 6 s video of 科目一: 3 hours
		post("/Exam/SubmitExam", "subjectId", "3", "studyTime", "1", "score", "80", "examError", "");
		main.findViewById(R.id.xscx).performClick();
		XsxxActivity hours = launch(XsxxActivity.class, nextStarted(main));
		final ListView list = (ListView) hours.findViewById(R.id.jdlist);
		waitFor("the hour types", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertRow(list, 0, "科目一理论学时", "3", "2", "通过");
		// The second row holds 0.5 hours against 10 needed, so it shows as not passed.
		assertRow(list, 1, "科目四理论学时", "0.5", "10", "未通过");
	}

	@Test
	public void failedQueryAndLostSessionAreReported() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		String host = URLTools.IP;
		// Binding and then closing a socket leaves a local port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		URLTools.IP = "127.0.0.1:" + closed.getLocalPort();
		launch(XsxxActivity.class, null);
		waitForToast("学时信息查询失败，请检查网络");

		URLTools.IP = host;
		URLTools.RAMDOM = "zzzz";// the student has signed in elsewhere since
		XsxxActivity hours = launch(XsxxActivity.class, null);
		waitForToast("账号在其他地方登录");
		assertEquals(LoginActivity.class.getName(), nextStarted(hours).getComponent().getClassName());
	}

	private static void assertRow(ListView list, int position, String type, String have, String need, String state) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(type, ((TextView) row.findViewById(R.id.tx_typeName)).getText().toString());
		assertEquals(have, ((TextView) row.findViewById(R.id.tx_haveTime)).getText().toString());
		assertEquals(need, ((TextView) row.findViewById(R.id.tx_needTime)).getText().toString());
		assertEquals(state, ((TextView) row.findViewById(R.id.tx_isornot)).getText().toString());
	}
}
