/*
 * Checks the two GET helpers against the test server. JSONUtil.getJSON returns a parsed object for
 * a JSON reply and null for a plain-number reply or an unreachable host. HttpRequest.httpRequest
 * returns the raw body, or an empty string when it can't connect.
 */
package com.dg.jspxcx.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dg.jspxcx.AppTestBase;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpHelpersTest extends AppTestBase {

	@Test
	public void getJsonGivesJsonOrNull() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String base = "http://" + server.getHost();
		assertEquals("1", JSONUtil.getJSON(base + "/Account/UpdateVersion", context).getString("VersionCode"));
		// This endpoint answers with a bare number, which is not a JSON object, so getJSON gives
		// null.
		assertNull(JSONUtil.getJSON(base + "/Exam/GetOrderExamsQty?subjectId=1", context));
		assertNull(JSONUtil.getJSON(closedAddress() + "/Account/UpdateVersion", context));
	}

	@Test
	public void httpRequestGivesBodyOrEmpty() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("110", HttpRequest.getInstance().httpRequest(context,
				"http://" + server.getHost() + "/Exam/GetOrderExamsQty?subjectId=1"));
		assertEquals("", HttpRequest.getInstance().httpRequest(context, closedAddress() + "/Exam/GetOrderExamsQty"));
	}

	private static String closedAddress() throws Exception {
		// A closed ephemeral port makes any request to it fail to connect.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort();
	}
}
