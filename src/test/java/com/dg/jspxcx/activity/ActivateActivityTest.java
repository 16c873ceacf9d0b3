/*
 * Drives the activation screen that an unpaid sign-in leads to, using the test server from
 * AppTestBase. The first test walks the form's checks in order (empty fields, missing password,
 * terms not accepted), opens the terms dialog, sees the server refuse the card, and leaves with
 * the back button. The second test replaces the session by signing in again with a different
 * random value before activating, and expects the re-sign-in toast.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.privafen.dg.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivateActivityTest extends AppTestBase {

	@Test
	public void activationChecksItsFormShowsTheTermsIsRefusedAndGoesBack() throws Exception {
		ActivateActivity activate = launch(ActivateActivity.class, signIn(ID_CARD, PASSWORD));
		activate.findViewById(R.id.btn_activate).performClick();
		assertEquals("卡号和密码不能为空", ShadowToast.getTextOfLatestToast());
		fill(activate, "C00001", "");
		activate.findViewById(R.id.btn_activate).performClick();
		// Only the toast count is checked here: the empty-password case adds a second toast,
		// whatever its text.
		assertEquals(2, ShadowToast.shownToastCount());
		fill(activate, "C00001", "123456");
		activate.findViewById(R.id.btn_activate).performClick();
		assertEquals("未接受服务条款", ShadowToast.getTextOfLatestToast());

		activate.findViewById(R.id.accept_tv).performClick();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(terms.isShowing());
		// The terms text is read as the first child of the dialog's custom view.
		TextView text = (TextView) ((ViewGroup) shadowOf(terms).getView()).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("服务条款"));
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		((CheckBox) activate.findViewById(R.id.accept_cb)).setChecked(true);
		activate.findViewById(R.id.btn_activate).performClick();
		// The refusal comes back from the server, so the test waits for its toast instead of
		// reading it at once.
		waitForToast("激活失败，请检查卡号是否正确");
		// A refused card must start no new screen.
		assertNull(shadowOf(activate).getNextStartedActivity());

		activate.findViewById(R.id.btn_back).performClick();
		// The back button opens the sign-in screen and finishes this one.
		assertEquals(LoginActivity.class.getName(), shadowOf(activate).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activate.isFinishing());
	}

	@Test
	public void activationAfterASignInElsewhereAsksToSignInAgain() throws Exception {
		ActivateActivity activate = launch(ActivateActivity.class, signIn(ID_CARD, PASSWORD));
		// Signs in directly with the same credentials but random ZZZZ, as a sign-in on another
		// device would, so the session the app holds is no longer the current one.
		HttpURLConnection other = (HttpURLConnection) new URL("http://" + server.getHost() + "/Account/Login").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write(("userName=" + ID_CARD + "&password=" + PASSWORD + "&random=ZZZZ").getBytes("UTF-8"));
		assertEquals(200, other.getResponseCode());
		fill(activate, "C00001", "123456");
		((CheckBox) activate.findViewById(R.id.accept_cb)).setChecked(true);
		activate.findViewById(R.id.btn_activate).performClick();
		waitForToast("长时间未操作，请重新登录");
	}

	private static void fill(ActivateActivity activate, String card, String password) {
		((EditText) activate.findViewById(R.id.kh)).setText(card);
		((EditText) activate.findViewById(R.id.password)).setText(password);
	}
}
