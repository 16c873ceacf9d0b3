/*
 * Exercises the sign-in screen against the test server. A paid student's first sign-in opens the
 * guide with the student record attached, and later ones open the main screen with flag login and
 * prefill the ID field. An unpaid student is sent to activation, and empty fields, a wrong
 * password and an unknown ID each get their own toast.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.bean.Xyxx;
import com.privafen.dg.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void paidStudentSeesGuideFirstThenMainScreenAndIsRemembered() throws Exception {
		server.markPaid(ID_CARD);
		Intent first = signIn(ID_CARD, PASSWORD);
		assertEquals(MyGuideViewActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("李明", ((Xyxx) first.getSerializableExtra("xyxx")).getXyName());
		// Setting count to 1 matches what the guide's leave step writes after a first visit, so
		// the next sign-in skips the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("cwinfo", Context.MODE_PRIVATE).edit()
				.putInt("count", 1).commit();

		Intent second = signIn(ID_CARD, PASSWORD);
		assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
		assertEquals("login", second.getStringExtra("flag"));
		LoginActivity again = launch(LoginActivity.class, null);
		// The sign-in screen fills the ID field from the previous successful sign-in.
		assertEquals(ID_CARD, ((EditText) again.findViewById(R.id.idCard)).getText().toString());
	}

	@Test
	public void unpaidStudentIsSentToActivation() throws Exception {
		Intent next = signIn(ID_CARD, PASSWORD);
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void emptyFieldsWrongPasswordAndUnknownIdAreRefused() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名,密码不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.idCard)).setText(ID_CARD);
		((EditText) login.findViewById(R.id.password)).setText("000000");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码错误，请检查");

		((EditText) login.findViewById(R.id.idCard)).setText("440300199001010000");
		login.findViewById(R.id.btn_login).performClick();
		// Only the message prefix is checked; the rest of the text is not pinned down.
		waitFor("unknown-ID toast", () -> ShadowToast.getTextOfLatestToast().startsWith("登陆失败，驾校尚未录入此用户"));
	}
}
