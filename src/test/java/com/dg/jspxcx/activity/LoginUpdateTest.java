/*
 * Drives the sign-in screen through the version check that runs when the login button is pressed,
 * with the training server's versionCode setting raised to 2 so that an update is offered. Each
 * test fills the form with clickLogin, then waits with updateDialog for the dialog titled 软件更新 and
 * presses one of its buttons, or cuts the server off first. The outcomes checked are: the process
 * is killed on cancel, the downloaded package is saved but refused, nothing is downloaded when
 * storage is removed, and a toast appears when the version can't be fetched.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.widget.EditText;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class LoginUpdateTest extends AppTestBase {

	@Test
	public void newerVersionOffersUpdateAndCancelClosesTheApp() throws Exception {
		// The tests rely on this setting for sign-in to stop at the update dialog instead of
		// opening the next screen.
		server.setSetting("versionCode", "2");
		LoginActivity login = clickLogin();
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// ShadowProcess only records the kill instead of ending the test JVM, and the kill may
		// come after further looper work, so it is polled through waitFor.
		waitFor("the app to close", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void updateDownloadsThePackageAndRefusesOneNotSignedLikeTheApp() throws Exception {
		// Storage is reported as mounted so the download goes on to the save path;
		// updateWithoutStorageIsNotDownloaded reports it removed for the opposite case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.setSetting("versionCode", "2");
		LoginActivity login = clickLogin();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("安装包校验失败");
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));// sign-in can be tried again
		File saved = new File(URLTools.DEFAULT_SAVE_PATH + "download/appcenter.apk");
		// A byte-for-byte match with the classpath resource shows the whole package reached disk
		// before the check refused it.
		assertArrayEquals(resource("/trainingserver/app.apk"), Files.readAllBytes(saved.toPath()));
		// The refused package neither kills the app nor moves past sign-in.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void updateWithoutStorageIsNotDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		server.setSetting("versionCode", "2");
		// The previous default handler is kept and restored in the finally block, so the recording
		// handler set here does not stay active for later tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] crash = new Throwable[1];
		// A crash on a background thread would never reach the test's own thread; recording it
		// here lets the assertNull below report it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			clickLogin();
			updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForToast("没有检测到sd卡");
			CountDownLatch ran = new CountDownLatch(1);
			// The serial executor runs one task at a time in queue order, so this task counts down
			// only after the download task has finished, and the await below is the wait for that
			// end.
			AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);// after the download task
			assertTrue(ran.await(15, TimeUnit.SECONDS));
			// The pause and the single idle pass of waitFor let anything the finished task posted
			// to the main looper run before the checks.
			Thread.sleep(200);
			waitFor("the download task's end", () -> true);
			assertNull(crash[0]);
			assertFalse(ShadowToast.showedToast("下载完成"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void unreachableServerStopsSignInAtTheVersionCheck() throws Exception {
		// loseServer points URLTools.IP at a port that was just closed, so the version request
		// cannot connect.
		loseServer();
		LoginActivity login = clickLogin();
		waitForToast("版本信息获取失败，请检查网络");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Unlike AppTestBase.signIn, this does not wait for a next screen, because these tests stop at
	 * the version check.
	 */
	private static LoginActivity clickLogin() {
		LoginActivity login = launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.idCard)).setText(ID_CARD);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/**
	 * Matching the title keeps another alert dialog that is still showing from being taken; the
	 * latest dialog is read again once the wait ends.
	 */
	private static AlertDialog updateDialog() throws Exception {
		waitFor("the update dialog", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && "软件更新".equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Copies the stream through a 1 KB buffer until read stops returning bytes; a missing resource
	 * gives a null stream, and the test then fails with a NullPointerException.
	 */
	private static byte[] resource(String name) throws Exception {
		InputStream in = LoginUpdateTest.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
