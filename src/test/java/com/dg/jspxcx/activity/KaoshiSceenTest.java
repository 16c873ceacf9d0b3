/*
 * Drives the scene-explanation screen, reached from sign-in through the study menu. Its two-level
 * tree list opens and closes chapters on click, and a video row starts the video player with a
 * path under the server's video root. A null item in the posted data cuts a chapter's video list
 * short. A second test points the app at a closed port and checks that both video-list buttons
 * report a network failure toast.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;

public class KaoshiSceenTest extends AppTestBase {

	@Test
	public void sceneTreeExpandsCollapsesAndPlays() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		main.findViewById(R.id.learn).performClick();
		NetStudyActivity net = launch(NetStudyActivity.class, nextStarted(main));
		net.findViewById(R.id.scene).performClick();
		KaoshiSceen scene = launch(KaoshiSceen.class, nextStarted(net));
		assertEquals("场景讲解", ((TextView) scene.findViewById(R.id.title_treelist)).getText().toString());
		ListView list = (ListView) scene.findViewById(R.id.treelist);
		// Collapsed, only the two chapter rows show. The first chapter opens with five videos (7
		// rows) and the second with four (6 rows), and clicking an open chapter closes it again.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(7, list.getCount());
		assertEquals("倒车入库", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		assertEquals(6, list.getCount());

		// With only the second chapter open, rows 2 to 5 are its videos, so row 3 is its second
		// video.
		list.performItemClick(null, 3, 3);
		Intent player = nextStarted(scene);
		assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(server.getVideoPath() + "/cj/km3/02.mp4", player.getStringExtra("path"));

		JSONObject withNull = post(URLTools.SCEEN);// a null entry ends its chapter's videos
		// Replacing item 1 of the first chapter with null keeps only item 0 before it, so the
		// opened chapter shows 3 rows: chapter, item 0, chapter.
		withNull.getJSONArray("Data").getJSONObject(0).getJSONArray("Items").put(1, JSONObject.NULL);
		KaoshiSceen shorter = launch(KaoshiSceen.class, new Intent().putExtra("data", withNull.toString()));
		list = (ListView) shorter.findViewById(R.id.treelist);
		list.performItemClick(null, 0, 0);
		assertEquals(3, list.getCount());
		assertEquals("倒车入库", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void videoListsThatFailToLoadAreReported() throws Exception {
		// Binding port 0 and then closing the socket yields a local port with nothing listening,
		// so every request is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		URLTools.IP = "127.0.0.1:" + closed.getLocalPort();
		NetStudyActivity net = launch(NetStudyActivity.class, null);
		net.findViewById(R.id.scene).performClick();
		waitForToast("场景讲解视频获取失败，请检查网络");
		net.findViewById(R.id.lilunstudy).performClick();
		waitForToast("理论培训视频获取失败，请检查网络");
	}
}
