package com.dg.jspxcx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dg.jspxcx.activity.BaseActivity;
import com.dg.jspxcx.activity.LoginActivity;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.URLTools;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import trainingserver.TrainingServer;

/**
 * Runs each test against a fresh training-server stand-in on 127.0.0.1, as the app is pointed at it
 * by its setting (URLTools.IP).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String ID_CARD = "440300199508150026";
	protected static final String PASSWORD = "150026";
	protected TrainingServer server;

	@Before
	public void startServer() throws Exception {
		server = TrainingServer.start(0);
		URLTools.IP = server.getHost();
		URLTools.VIDEOPATH = server.getVideoPath();
		URLTools.RAMDOM = "";
		BaseActivity.xybh = null;
		BaseActivity.xyxx = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app at a port nothing listens on, as when the server can't be reached. */
	protected static void loseServer() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		URLTools.IP = "127.0.0.1:" + closed.getLocalPort();
		closed.close();
	}

	/** Runs the main looper, while background threads work, until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** The next screen the activity starts, once it does. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("a screen to start", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** A toast with the given text, once it shows. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The newest alert dialog, once one shows that is not the one given. */
	protected static AlertDialog waitForDialog(final AlertDialog before) throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog != before && dialog.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Signs in on the sign-in screen as a user does, and gives the screen it opens. */
	protected static Intent signIn(String idCard, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		((EditText) login.findViewById(com.privafen.dg.R.id.idCard)).setText(idCard);
		((EditText) login.findViewById(com.privafen.dg.R.id.password)).setText(password);
		login.findViewById(com.privafen.dg.R.id.btn_login).performClick();
		Intent next = nextStarted(login);
		assertNotNull(next);
		return next;
	}

	/** Signs in a paid student and opens the screen the sign-in leads to, with its extras. */
	protected <T extends Activity> T signInPaidTo(Class<T> screen) throws Exception {
		server.markPaid(ID_CARD);
		Intent next = signIn(ID_CARD, PASSWORD);
		return launch(screen, next.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen));
	}

	/** Presses a dialog's button and lets its listener run. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A call to the server in the signed-in student's session, as the app's screens make it. */
	protected static JSONObject post(String path, Object... args) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("stuId", BaseActivity.xybh);
		params.put("random", URLTools.RAMDOM);
		for (int i = 0; i < args.length; i += 2) {
			params.put((String) args[i], args[i + 1]);
		}
		return new JSONObject(HttpRequest.getInstance().httpPost("http://" + URLTools.IP + path, params, null));
	}
}
