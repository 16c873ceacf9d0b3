/*
 * Checks the student details screen reached by signing in a paid student: the fields filled from
 * the sign-in, the editors for phone, email and password, and that accepted edits still show after
 * a later sign-in. An editor opens through edit, which clicks a field and takes the latest dialog,
 * and is filled and confirmed by submit. Messages produced by local validation are read from the
 * latest toast right after submit, while results that depend on the server are awaited with
 * waitForToast.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void mainScreenShowsTheSignedInStudentsDetails() throws Exception {
		// The expected values are the ones the training server holds for ID_CARD.
		MainActivity main = signInPaidTo(MainActivity.class);
		assertEquals("李明", text(main, R.id.tx_xyName));
		assertEquals(ID_CARD, text(main, R.id.tx_xyIDcard));
		assertEquals("C1", text(main, R.id.tx_xyType));
		assertEquals("示例驾校", text(main, R.id.tx_xyJx));
		assertEquals("13800000001", text(main, R.id.tx_xyPhone));
		assertEquals("liming@example.com", text(main, R.id.tx_xyEmail));
	}

	@Test
	public void editedPhoneAndEmailAreShownAndSavedOnTheServer() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		// Either a detail's text or its update control opens the editor; the tests alternate
		// between them so both are exercised.
		submit(edit(main, R.id.update_phone), "13912345678", null, null);
		waitForToast("修改成功");
		assertEquals("13912345678", text(main, R.id.tx_xyPhone));
		// Clearing the recorded toasts keeps the second wait for 修改成功 from being satisfied by the
		// first toast.
		ShadowToast.reset();
		submit(edit(main, R.id.tx_xyEmail), "li.ming@example.org", null, null);
		waitForToast("修改成功");
		assertEquals("li.ming@example.org", text(main, R.id.tx_xyEmail));

		// A fresh sign-in and a new MainActivity show the values fetched again, so the edits were
		// saved on the server and not only in the old screen's views.
		Intent later = signIn(ID_CARD, PASSWORD);
		MainActivity again = launch(MainActivity.class, later.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertEquals("13912345678", text(again, R.id.tx_xyPhone));
		assertEquals("li.ming@example.org", text(again, R.id.tx_xyEmail));
	}

	@Test
	public void phoneAndEmailEditorsRefuseEmptyWrongLengthAndMalformedInput() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		AlertDialog phone = edit(main, R.id.tx_xyPhone);
		// No server call is needed for these checks, so the toast submit produced while idling the
		// looper can be read at once.
		submit(phone, "", null, null);
		assertEquals("请输入修改信息", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of an eleven-digit mobile number.
		submit(phone, "1391234567", null, null);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// A refused entry leaves the editor open, which lets the same dialog be submitted again.
		assertTrue(phone.isShowing());
		// The positive button closes the phone editor without a save, as the unchanged phone at
		// the end confirms; submit itself confirms with the negative button.
		phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The address has nothing after a dot following the @, so it is refused.
		submit(edit(main, R.id.update_email), "li.ming@example", null, null);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", text(main, R.id.tx_xyPhone));
		assertEquals("liming@example.com", text(main, R.id.tx_xyEmail));
	}

	@Test
	public void changedPasswordSignsInNextTime() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		// With the server lost, the phone edit fails with the network toast; the live host is then
		// restored before the password change.
		loseServer();
		submit(edit(main, R.id.tx_xyPhone), "13912345678", null, null);
		waitForToast("修改失败，请检查网络");
		URLTools.IP = server.getHost();
		submit(edit(main, R.id.update_pwd), PASSWORD, "abc123", "abc123");
		waitForToast("修改成功");
		assertEquals("13800000001", text(main, R.id.tx_xyPhone));// the phone that failed to save stays unsaved
		// signIn asserts that a next screen starts, so succeeding with abc123 proves the new
		// password works; the old one is then refused on a new sign-in screen.
		signIn(ID_CARD, "abc123");
		LoginActivity login = launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码错误，请检查");
	}

	@Test
	public void passwordChangeRefusesBadInputAndAWrongOldPassword() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		AlertDialog dialog = edit(main, R.id.update_pwd);
		// Each row is old password, new password, repeat, and expected toast: all empty, no new
		// password, no repeat, five characters, mismatched repeat, and an underscore.
		String[][] cases = { { "", "", "", "请输入修改信息" }, { PASSWORD, "", "", "请输入不少于6位的新密码" },
				{ PASSWORD, "abc12", "", "请再次输入新密码" }, { PASSWORD, "abc12", "abc12", "密码长度必须大于6位" },
				{ PASSWORD, "abc123", "abc124", "两次输入密码不一致" }, { PASSWORD, "abc_123", "abc_123", "密码只能是数字和字母" } };
		for (String[] c : cases) {
			submit(dialog, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// Every refusal keeps the dialog showing, so the next row reuses it.
			assertTrue(dialog.isShowing());
		}
		// 000000 passes every local check, so the refusal 原密码不正确 comes back from the server.
		submit(dialog, "000000", "abc123", "abc123");
		waitForToast("原密码不正确");
		// Signing in with the original password still works, so the refused change left the
		// password as it was.
		signIn(ID_CARD, PASSWORD);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Relies on the click showing its dialog synchronously, so the latest dialog is the editor
	 * just opened.
	 */
	private static AlertDialog edit(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Fills the editor dialog (new passwords only when given) and presses 确定. */
	private static void submit(AlertDialog dialog, String info, String pwd, String again) {
		((EditText) dialog.findViewById(R.id.update_info)).setText(info);
		// A null pwd leaves the two new-password fields alone, since only the password editor has
		// them.
		if (pwd != null) {
			((EditText) dialog.findViewById(R.id.update_new)).setText(pwd);
			((EditText) dialog.findViewById(R.id.update_newagain)).setText(again);
		}
		// Idling the looper afterwards runs validation and any posted toast before the caller
		// reads it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
