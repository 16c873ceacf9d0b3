package com.dg.jspxcx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dg.jspxcx.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void sessionCodesLeadBackToSignInOtherCodesOnlyWarn() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		for (String code : new String[] { "-3", "-4", "-5", "-99", "-42" }) {
			Tools.getInstance().requestError(screen, code);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(code, LoginActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
		}
		assertEquals("未知异常,请重新登录,返回码：-42", ShadowToast.getTextOfLatestToast());
		for (String code : new String[] { "-1", "-2", "-10", "-11", "", null }) {
			Tools.getInstance().requestError(screen, code);
			assertNull(code, shadowOf(screen).getNextStartedActivity());
		}
		assertEquals("请求失败,请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(11, ShadowToast.shownToastCount());
	}
}
