/*
 * Tests the theory tree (TreeViewActivity) and the VideoPlayer it starts, under the test server's
 * playConfig, hour and cap settings. openTree builds the tree through a controller and waits for
 * the play config to arrive. play then runs a VideoPlayer by hand and passes its result back to
 * the tree. answer ticks options in the question dialog, and locus reads the study time recorded
 * on the server.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dg.jspxcx.AppTestBase;
import com.privafen.dg.R;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class TreeViewActivityTest extends AppTestBase {
	private ActivityController<TreeViewActivity> tree;
	private ListView list;

	@Test
	public void watchedVideoIsRecordedAndTurnsGreen() throws Exception {
		openTree();
		// Clicking an expandable row toggles it: two top rows grow to seven, then collapsing row 1
		// leaves four and reopening it gives seven again.
		assertEquals(2, list.getCount());
		click(0);
		click(1);
		assertEquals(7, list.getCount());
		assertEquals("机动车驾驶证申领和使用", row(2).getText().toString());
		click(1);
		assertEquals(4, list.getCount());
		click(1);
		assertEquals(7, list.getCount());
		// An unwatched video's row is black.
		assertEquals(colour(R.color.black), row(2).getCurrentTextColor());

		click(2);
		Intent started = nextStarted(tree.get());
		// Video 101 is played from the server's video path under km1.
		assertEquals(server.getVideoPath() + "/km1/0101.mp4", started.getStringExtra("path"));
		assertEquals(101, started.getIntExtra("videoId", 0));
		play(started, 5);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// At the default config, no question dialog follows this video.
		assertTrue(question == null || !question.isShowing());
		assertEquals(colour(R.color.green), row(2).getCurrentTextColor());
		waitFor("the time recorded", () -> locus().getInt("Count") == 1);
		JSONObject record = locus().getJSONArray("Items").getJSONObject(0);
		assertEquals(101, record.getInt("VideoId"));
		// All five seconds played are recorded as valid time.
		assertEquals(5, record.getInt("ValidStuTime"));
	}

	@Test
	public void playConfig3GoesOnOnlyAfterRightAnswerAndRules2And3CountTime() throws Exception {
		// Under config 3 the next video starts only after a right answer.
		server.setSetting("playConfig", "3");
		openTree();
		click(0);
		click(1);
		click(3);
		play(nextStarted(tree.get()), 6);
		// After six seconds of row 3's video a question appears. Option 0 answers it, and video
		// 103 is started next.
		assertEquals("在同方向划有2条以上机动车道的道路上，左侧车道是什么车道？", answer(0));
		Intent next = nextStarted(tree.get());
		assertEquals(103, next.getIntExtra("videoId", 0));
		waitFor("rule 2's right answer recorded", () -> locus().getInt("Count") == 1);

		play(next, 5);
		// A wrong answer on video 103 toasts and starts nothing. Count still reaches 2 with 103
		// newest, so that video's time is recorded.
		answer(1);
		waitForToast("没有回答正确，不连续播放");
		assertEquals(2, locus().getInt("Count"));
		assertEquals(103, locus().getJSONArray("Items").getJSONObject(0).getInt("VideoId"));
		assertNull(shadowOf(tree.get()).getNextStartedActivity());
	}

	@Test
	public void playConfig2GoesOnAfterAnyAnswerAndWrongRule2AnswerIsNotCounted() throws Exception {
		// Under config 2 the next video follows even a wrong answer, but the wrong answer records
		// no time.
		server.setSetting("playConfig", "2");
		openTree();
		click(0);
		click(1);
		click(3);
		play(nextStarted(tree.get()), 6);
		answer(1);
		waitForToast("回答错误，不录入学时");
		assertEquals(103, nextStarted(tree.get()).getIntExtra("videoId", 0));
		assertEquals(0, locus().getInt("Count"));
	}

	@Test
	public void multipleChoiceWithAWrongOptionTickedIsNotRight() throws Exception {
		server.setSetting("playConfig", "3");
		openTree();
		click(1);
		click(3);
		click(4);// 交通事故现场处置: rule 3, a question with right options A, B and C
		play(nextStarted(tree.get()), 6);
		// Ticking all four options includes the wrong D, so the answer fails.
		answer(0, 1, 2, 3);
		waitForToast("没有回答正确，不连续播放");
		assertNull(shadowOf(tree.get()).getNextStartedActivity());
	}

	@Test
	public void dailyAndTotalCapsStopRecording() throws Exception {
		// One second counts as an hour, so a few seconds reach the day's four-hour limit.
		server.setSetting("secondsPerHour", "1");
		openTree();
		post("/Exam/EditStudyTime", "videoId", "101");// 4 of its 5 seconds count: today's 4 hours are done
		click(0);
		click(1);
		click(2);
		Intent started = nextStarted(tree.get());
		// A toast reports the daily limit as soon as the video starts. A second toast after
		// playing reports that no time is recorded, and Count stays at 1.
		waitForToast("已完成今日规定学时:4小时,不再计入学时");
		play(started, 5);
		waitForToast("学时已满，不录入学时");
		assertEquals(1, locus().getInt("Count"));

		// Setting the needed hours to four for subject 1 and zero for subject 3 makes the total
		// already met, so starting row 3 toasts the total limit instead.
		server.setSetting("needHours.1", "4");
		server.setSetting("needHours.3", "0");
		click(3);
		waitForToast("已完成所有规定的学时:4小时,不再计入学时");
	}

	@Test
	public void lostServerIsReportedWhenAVideoStartsAndEnds() throws Exception {
		openTree();
		click(0);
		click(1);
		loseServer();
		click(2);
		Intent started = nextStarted(tree.get());
		// Losing the server is reported once when the video starts and again when its time is
		// saved.
		waitForToast("请求失败,请重试");
		// Clearing the toasts keeps the first failure from satisfying the second wait.
		ShadowToast.reset();
		play(started, 5);
		waitForToast("请求失败,请重试");// the save, after its retries
	}

	/** Signs in and opens the theory tree from the study screen, as the app does. */
	private void openTree() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		main.findViewById(R.id.learn).performClick();
		NetStudyActivity net = launch(NetStudyActivity.class, nextStarted(main));
		net.findViewById(R.id.lilunstudy).performClick();
		// The controller is kept so that play() can pause and resume the tree around the player.
		tree = Robolectric.buildActivity(TreeViewActivity.class, nextStarted(net)).setup();
		list = (ListView) tree.get().findViewById(R.id.treelist);
		// The play config is fetched by an AsyncTask on the serial executor: wait until it has run.
		final CountDownLatch fetched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		assertTrue(fetched.await(15, TimeUnit.SECONDS));
	}

	private void click(int position) {
		list.performItemClick(null, position, position);
	}

	private TextView row(int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text);
	}

	private int colour(int id) {
		return tree.get().getResources().getColor(id);
	}

	/**
	 * Plays the started video until the player's clock has counted the given seconds; hands its result back once
	 * the player has closed and its clock has stopped.
	 */
	private void play(Intent started, int seconds) throws Exception {
		// The tree is paused as it would be while the player covers it.
		tree.pause();
		ActivityController<VideoPlayer> closing = Robolectric.buildActivity(VideoPlayer.class, started).setup();
		VideoPlayer player = closing.get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
		// Threads alive now are recorded, so that only the player's own new ClockThread is waited
		// on.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		video.getOnPreparedListener().onPrepared(null);
		// playTime is read by reflection and rises only while the player's clock runs.
		waitFor("the player's clock", () -> ReflectionHelpers.<Integer>getField(player, "playTime") >= seconds);
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		closing.pause().stop().destroy();
		// The result is handed back only once the clock thread has ended, so no late tick changes
		// the recorded time.
		waitFor("the player's clock to stop", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getClass().getName().equals(VideoPlayer.class.getName() + "$ClockThread")));
		// The player's result code and intent go to the tree, as if the player had returned them.
		shadowOf(tree.get()).receiveResult(started, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		tree.resume();
	}

	/** Picks options of the question shown and confirms; gives the question. */
	private String answer(int... options) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		for (int option : options) {
			((ListView) dialog.findViewById(R.id.optionList)).performItemClick(null, option, option);
		}
		// The negative button confirms the answer.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return ((TextView) dialog.findViewById(R.id.kaoti_title)).getText().toString();
	}

	private JSONObject locus() throws Exception {
		// Data holds Count, the number of study-time records, and Items, newest first, each with
		// VideoId and ValidStuTime.
		return post("/Student/VideoLocus", "pageSize", "10", "page", "1").getJSONObject("Data");
	}
}
