/*
 * Plays mock exams end to end: a paid student signs in, opens the study screen and starts a
 * subject 1 or subject 4 paper, then answers questions, moves between them, submits or fails, and
 * checks the result screen, the mistake grid, the review screen and what the training server
 * records. openExam opens the study screen once per test and keeps it in net, and keeps the latest
 * exam's controller in opened. The question helpers read the paper from BaseActivity's static
 * kaotibhList, kaotiMap and kaotinrMap, so they are valid only after openExam has seen the
 * questions load. query posts in the signed-in session to read back paper records (MNXQ) and
 * mistakes (MYCUOTI).
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.adapter.OptionAdapter;
import com.dg.jspxcx.bean.Kaotinrbean;
import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.util.URLTools;
import com.dg.jspxcx.view.CuotiView;
import com.privafen.dg.R;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MockExamTest extends AppTestBase {

	@Test
	public void subject1ExamIsAnsweredNavigatedAndSubmitted() throws Exception {
		// Tests that set passScore to 0 expect even a score of 1 to be recorded;
		// answersAreCheckedAndSubject4EndsAfterSixWrong leaves it unset and gets the toast about
		// falling short of 90 with no record.
		server.setSetting("passScore", "0");
		long opening = System.currentTimeMillis();
		MNKS1Activity exam = openExam(R.id.subject1, MNKS1Activity.class, 100);
		assertEquals("科目一模拟练习", text(exam, R.id.kaoshi_title));
		int left = secondsLeft(exam);// from 45:00 the clock ticks once a second, in real time, while the exam opens
		// Worked bound: if opening took 3.4 s, the integer division gives 3, so the clock must
		// read between 2700 and 2700 - 1 - 3 = 2696 seconds; the extra 1 allows for a tick landing
		// during the check.
		assertTrue(left + "s left", left <= 45 * 60 && left >= 45 * 60 - 1 - (System.currentTimeMillis() - opening) / 1000);
		// Sending ACTION_UPDATEUI by hand drives a clock update, which idling the looper then
		// delivers.
		exam.sendBroadcast(new Intent(KaoshiActivity.ACTION_UPDATEUI));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(secondsLeft(exam) < left);
		assertShows(exam, 1);

		answer(exam, true);
		click(exam, R.id.next);
		assertShows(exam, 2);
		click(exam, R.id.last);
		assertShows(exam, 1);
		// A move from x 300 to 200 with velocityX -1000 is a leftward swipe and advances one
		// question; the reverse fling goes back one.
		exam.onFling(touch(300), touch(200), -1000, 0);
		assertShows(exam, 2);
		exam.onFling(touch(200), touch(300), 1000, 0);
		assertShows(exam, 1);
		// turnTo takes the 1-based number shown to the user, so question 5 is index 4 in the
		// helpers.
		turnTo(exam, 5);
		assertShows(exam, 5);

		String letter = answer(exam, false);
		click(exam, R.id.next);
		AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
		// Moving on from a wrong single answer raises a dialog that names the right letters, taken
		// here from index 4.
		assertEquals("第5题:\t\t回答错误,正确答案是：" + rightLetters(4), dialogText(wrong));
		press(wrong, AlertDialog.BUTTON_NEGATIVE);
		assertShows(exam, 6);

		click(exam, R.id.end);
		AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
		// With 100 questions and 2 answered, 98 remain unanswered.
		assertEquals("还有98题未做,确认要交卷么？", dialogText(submit));
		press(submit, AlertDialog.BUTTON_NEGATIVE);
		Intent result = nextStarted(exam);
		int seconds = 45 * 60 - secondsLeft(exam);// the clock stopped on submitting
		assertEquals(KaoshiResultActivity.class.getName(), result.getComponent().getClassName());
		// One right answer at one point each gives 1.0; question 5 was wrong and no other question
		// was answered.
		assertEquals(1.0, result.getDoubleExtra("score", -1), 0);
		assertEquals(1, result.getIntExtra("rightCount", -1));
		// Example: if the clock stopped at 44:52, then seconds is 8, and useMin 0 with useSec 8
		// must give the same 8.
		assertEquals(seconds, result.getIntExtra("useMin", -1) * 60 + result.getIntExtra("useSec", -1));

		JSONObject locus = query(URLTools.MNXQ).getJSONObject("Data");
		assertEquals(1, locus.getInt("Count"));
		assertEquals(1, locus.getJSONArray("Items").getJSONObject(0).getInt("Score"));
		assertEquals(seconds, locus.getJSONArray("Items").getJSONObject(0).getInt("ExamTime"), 1);// a tick may land in between
		JSONObject mistake = query(URLTools.MYCUOTI).getJSONObject("Data").getJSONArray("Items").getJSONObject(0);
		// The mistake record names question 5 by its kaotibh and holds the single wrong letter
		// that answer clicked.
		assertEquals(question(4).getKaotibh(), mistake.getString("ExamId"));
		assertEquals(letter, mistake.getString("Erran"));
	}

	@Test
	public void subject4ExamDrawsFiftyAndCountsTwoPointsAQuestion() throws Exception {
		server.setSetting("passScore", "0");
		// The subject3 button opens the 科目四 paper of 50 questions.
		MNKS3Activity exam = openExam(R.id.subject3, MNKS3Activity.class, 50);
		assertEquals("科目四模拟练习", text(exam, R.id.kaoshi_title));
		// firstOfType finds the first question whose exam type is "3", and turnTo needs its
		// 1-based number; answering it right must score 2.0, two points a question on a
		// 50-question paper.
		turnTo(exam, firstOfType("3") + 1);
		answer(exam, true);
		click(exam, R.id.end);
		AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还有49题未做,确认要交卷么？", dialogText(submit));
		press(submit, AlertDialog.BUTTON_NEGATIVE);
		Intent result = nextStarted(exam);
		assertEquals(2.0, result.getDoubleExtra("score", -1), 0);
		JSONObject locus = query(URLTools.MNXQ).getJSONObject("Data").getJSONArray("Items").getJSONObject(0);
		assertEquals(2, locus.getInt("Score"));
		assertEquals("3", locus.getString("SubjectId"));
	}

	@Test
	public void resultShowsScoreAndGridAndReviewShowsVerdictAndRetries() throws Exception {
		server.setSetting("passScore", "0");
		MNKS1Activity exam = openExam(R.id.subject1, MNKS1Activity.class, 100);
		answer(exam, true);
		click(exam, R.id.next);
		// Question 2 is answered wrong, and its verdict dialog is dismissed before the paper is
		// handed in with questions 3 to 100 unanswered.
		answer(exam, false);
		click(exam, R.id.next);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		click(exam, R.id.end);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent toResult = nextStarted(exam);
		KaoshiResultActivity result = launch(KaoshiResultActivity.class, toResult);
		assertEquals("考试成绩：1.0 分", text(result, R.id.showresult));
		assertEquals("答对题数：1 题", text(result, R.id.tx_rightcount));
		assertEquals("用时：" + toResult.getIntExtra("useMin", -1) + "分" + toResult.getIntExtra("useSec", -1) + "秒",
				text(result, R.id.useTime));

		click(result, R.id.seeerror);
		CuotiListActivity grid = launch(CuotiListActivity.class, nextStarted(result));
		List<Button> buttons = ((CuotiView) grid.findViewById(R.id.cuotiView)).getList();
		// The first three grid buttons show the three states: right, wrong and unanswered.
		assertEquals(R.drawable.kaotiright, drawableOf(buttons.get(0)));
		assertEquals(R.drawable.error, drawableOf(buttons.get(1)));
		assertEquals(R.drawable.none, drawableOf(buttons.get(2)));

		buttons.get(1).performClick();
		CuotiActivity review = launch(CuotiActivity.class, nextStarted(grid));
		assertShows(review, 2);
		// Button 1 is question 2, so the review shows question 2's verdict and the right letters
		// at index 1.
		assertEquals("\n回答错误\n\n正确答案是：" + rightLetters(1), text(review, R.id.kaoti_desc));
		assertEquals("重新考试", text(review, R.id.end));
		click(review, R.id.end);
		assertEquals(MNKS1Activity.class.getName(), nextStarted(review).getComponent().getClassName());

		BaseActivity.kaotibhList.subList(98, 100).clear();// a paper of 98: the grid's last row is padded to 5
		CuotiListActivity padded = launch(CuotiListActivity.class, null);
		buttons = ((CuotiView) padded.findViewById(R.id.cuotiView)).getList();
		// 98 questions rounded up to a multiple of 5 gives 100 buttons; index 97, question 98, is
		// visible and index 98 is the first padding button.
		assertEquals(100, buttons.size());
		assertEquals(View.VISIBLE, buttons.get(97).getVisibility());
		assertEquals(View.INVISIBLE, buttons.get(98).getVisibility());
	}

	@Test
	public void answersAreCheckedAndSubject4EndsAfterSixWrong() throws Exception {
		MNKS3Activity exam = openExam(R.id.subject3, MNKS3Activity.class, 50);
		int multi = -1;
		// Looks for a multiple-choice question (type "3") with two or three right options, so that
		// clicking one right option is incomplete and clicking all options adds a wrong one.
		for (int i = 0; i < 50 && multi < 0; i++) {
			int right = rightLetters(i).length();
			multi = question(i).getExamType().equals("3") && right > 1 && right < 4 ? i : -1;
		}
		turnTo(exam, multi + 1);
		List<OptionContentbean> options = BaseActivity.kaotiMap.get(BaseActivity.kaotibhList.get(multi));
		// Only the first right option is clicked, so the partial answer is graded wrong; this
		// dialog text has a line break before the answer, unlike the single-choice one.
		exam.lv_options.performItemClick(null, rightLetters(multi).charAt(0) - 'A', 0);
		click(exam, R.id.next);
		assertEquals("第" + (multi + 1) + "题:\t\t回答错误,\n正确答案是：" + rightLetters(multi),
				dialogText(ShadowAlertDialog.getLatestAlertDialog()));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		click(exam, R.id.last);
		for (int i = 0; i < options.size(); i++) {// every option: the right ones and a wrong one
			if (!options.get(i).isCheck()) {
				exam.lv_options.performItemClick(null, i, i);
			}
		}
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(exam, R.id.next);
		// A new dialog, not the one already seen, proves the revised answer was graded again.
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialogText(ShadowAlertDialog.getLatestAlertDialog()).contains("回答错误"));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

		// The multiple-choice question was wrong number 1; five more bring the count to 6, and
		// only after the sixth does the failing dialog follow the per-question one.
		for (int wrong = 2; wrong <= 6; wrong++) {// the questions after it
			answer(exam, false);
			click(exam, R.id.next);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
			assertEquals(wrong == 6, dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith("您已经做错"));
		}
		AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您已经做错6道题\t\t\n考试不合格，是否继续答题", dialogText(out));
		// Without passScore 0 the toast reports the 90-point requirement, and the MNXQ count of 0
		// at the end confirms nothing was recorded.
		assertEquals("分数没达到要求,90分，不提交学时", ShadowToast.getTextOfLatestToast());
		press(out, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("重新考试", text(exam, R.id.end));
		click(exam, R.id.end);
		assertEquals(MNKS3Activity.class.getName(), nextStarted(exam).getComponent().getClassName());
		assertEquals(0, query(URLTools.MNXQ).getJSONObject("Data").getInt("Count"));
	}

	@Test
	public void subject1EndsAfterElevenWrongAndRecordsThem() throws Exception {
		server.setSetting("passScore", "0");
		MNKS1Activity exam = openExam(R.id.subject1, MNKS1Activity.class, 100);
		// Subject 1 allows ten wrong answers; the eleventh raises the failing dialog.
		for (int i = 1; i <= 11; i++) {
			answer(exam, false);
			click(exam, R.id.next);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
			assertEquals(i == 11, dialogText(ShadowAlertDialog.getLatestAlertDialog()).startsWith("您已经做错"));
		}
		AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您已经做错11道题\t\t\n考试不合格，是否继续答题", dialogText(out));
		// The paper record may arrive after the dialog, so it is polled; all eleven mistakes are
		// stored with it.
		waitFor("the exam recorded", () -> query(URLTools.MNXQ).getJSONObject("Data").getInt("Count") == 1);
		assertEquals(11, query(URLTools.MYCUOTI).getJSONObject("Data").getInt("Count"));
		// The positive button on the failing dialog starts a new exam and finishes this one.
		press(out, AlertDialog.BUTTON_POSITIVE);
		Intent retry = nextStarted(exam);
		assertEquals(MNKS1Activity.class.getName(), retry.getComponent().getClassName());
		assertTrue(exam.isFinishing());

		ActivityController<?> old = opened.pause();// the new exam opens before the old one is destroyed
		ActivityController<MNKS1Activity> again = Robolectric.buildActivity(MNKS1Activity.class, retry).setup();
		// The next button is enabled once the new paper's questions have loaded.
		waitFor("the new exam's questions", () -> again.get().btn_next.isEnabled());
		old.stop().destroy();
		String shown = again.get().tx_showTime.getText().toString();
		// The new exam's clock keeps changing after the old exam has been destroyed.
		waitFor("the new exam's clock", () -> !shown.equals(again.get().tx_showTime.getText().toString()));
		// The clock thread is held in a static field shared by every exam, so read after the old
		// exam is gone it is the thread serving the new one.
		Thread clock = ReflectionHelpers.getStaticField(KaoshiActivity.class, "thread");
		again.pause().stop().destroy();
		// Destroying the last exam must end its clock thread.
		waitFor("the clock to stop with the last exam", () -> !clock.isAlive());
	}

	@Test
	public void reviewingAPaperWithElevenWrongSubmitsNothingMore() throws Exception {
		server.setSetting("passScore", "0");
		MNKS1Activity exam = openExam(R.id.subject1, MNKS1Activity.class, 100);
		for (int i = 1; i <= 10; i++) {
			answer(exam, false);
			click(exam, R.id.next);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		}
		// The eleventh wrong answer is handed in without pressing next, so no failing dialog
		// appears during the exam itself.
		answer(exam, false);// the eleventh, handed in at once
		click(exam, R.id.end);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		KaoshiResultActivity result = launch(KaoshiResultActivity.class, nextStarted(exam));
		click(result, R.id.seeerror);
		CuotiListActivity grid = launch(CuotiListActivity.class, nextStarted(result));
		((CuotiView) grid.findViewById(R.id.cuotiView)).getList().get(10).performClick();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		launch(CuotiActivity.class, nextStarted(grid));
		// Opening its review shows no new dialog, and the count of 1 below shows the paper was not
		// submitted a second time.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, query(URLTools.MNXQ).getJSONObject("Data").getInt("Count"));
	}

	@Test
	public void timeRunningOutGradesTheQuestionOnScreen() throws Exception {
		server.setSetting("passScore", "0");
		MNKS1Activity exam = openExam(R.id.subject1, MNKS1Activity.class, 100);
		answer(exam, true);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// With min and sce at 0, the next clock update reaches the time-up path.
		exam.min = 0;
		exam.sce = 0;
		exam.sendBroadcast(new Intent(KaoshiActivity.ACTION_UPDATEUI));
		// Waiting for a dialog other than the one seen before avoids taking a dialog that was
		// already showing.
		AlertDialog end = waitForDialog(before);
		assertEquals(exam.getString(R.string.msg_time_end), dialogText(end));
		press(end, AlertDialog.BUTTON_NEGATIVE);
		// The answer given on the question still on screen counts, giving 1.0.
		assertEquals(1.0, nextStarted(exam).getDoubleExtra("score", -1), 0);
	}

	@Test
	public void optionsAndPictureStayWithTheirQuestion() throws Exception {
		MNKS1Activity exam = openExam(R.id.subject1, MNKS1Activity.class, 100);
		OptionAdapter first = exam.adapter;
		int other = 1;
		while (question(other).getExamType().equals(question(0).getExamType())) {
			other++;
		}
		// Building an adapter for a question of another exam type must not change the count of the
		// adapter already showing question 0.
		new OptionAdapter(exam, 0, BaseActivity.kaotiMap.get(BaseActivity.kaotibhList.get(other)), false);
		assertEquals(BaseActivity.kaotiMap.get(BaseActivity.kaotibhList.get(0)).size(), first.getCount());

		int sign = 0;
		// sign is the first question with a picture that is not a GIF, and plain is the first with
		// no picture.
		while (question(sign).getPicPath().isEmpty() || question(sign).isGIF()) {
			sign++;
		}
		int plain = 0;
		while (!question(plain).getPicPath().isEmpty()) {
			plain++;
		}
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {// holds the picture's download until the exam has moved on
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		turnTo(exam, sign + 1);
		turnTo(exam, plain + 1);
		// Releasing the gate only after the exam has moved to plain lets the sign's download
		// finish late.
		gate.countDown();
		CountDownLatch downloaded = new CountDownLatch(1);
		// A task queued after the download runs only once the download has finished, and the
		// single idle pass of waitFor then delivers its result.
		AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
		assertTrue(downloaded.await(15, TimeUnit.SECONDS));
		waitFor("the download's result", () -> true);
		// The late picture must appear neither on the plain question's image view nor in its bean.
		assertNull(((BitmapDrawable) exam.img_kaotiimg.getDrawable()).getBitmap());
		assertNull(question(plain).getBitMap());
		turnTo(exam, sign + 1);
		// Turning back to the sign question loads its own picture again.
		waitFor("the sign's own picture", () -> ((BitmapDrawable) exam.img_kaotiimg.getDrawable()).getBitmap() != null);
	}

	@Test
	public void gifQuestionShowsItsPicture() throws Exception {
		MNKS1Activity exam;
		int tries = 0;
		do {// 100 of the bank's 110 are drawn: again until the GIF question is among them
			exam = openExam(R.id.subject1, MNKS1Activity.class, 100);
		} while (!BaseActivity.kaotibhList.contains("\"1018\"") && ++tries < 8);
		turnTo(exam, BaseActivity.kaotibhList.indexOf("\"1018\"") + 1);
		final View gif = exam.findViewById(R.id.network_gifimageview);
		// The GIF view gets a background once its picture has loaded.
		waitFor("the GIF", () -> gif.getBackground() != null);
		assertEquals(View.VISIBLE, gif.getVisibility());
		// Serializing the bean after its GIF has loaded throws if anything it then holds cannot be
		// serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(question(exam.index));// as a serializable extra
	}

	// ---- helpers ----

	private NetStudyActivity net;
	/**
	 * The latest exam's controller, used by subject1EndsAfterElevenWrongAndRecordsThem to pause
	 * the old exam before a new one opens.
	 */
	private ActivityController<? extends Activity> opened;

	/**
	 * JUnit makes a new instance for each test, so net is null at the start of each test and
	 * sign-in happens once per test; later calls, as in gifQuestionShowsItsPicture, reuse the
	 * study screen.
	 */
	private <T extends Activity> T openExam(int button, Class<T> screen, int questions) throws Exception {
		if (net == null) {
			MainActivity main = signInPaidTo(MainActivity.class);
			main.findViewById(R.id.learn).performClick();
			net = launch(NetStudyActivity.class, nextStarted(main));
		}
		net.findViewById(button).performClick();
		ActivityController<T> controller = Robolectric.buildActivity(screen, nextStarted(net)).setup();
		opened = controller;
		final T exam = controller.get();
		waitFor("the questions", () -> exam.findViewById(R.id.next).isEnabled());
		assertEquals(questions, BaseActivity.kaotibhList.size());
		return exam;
	}

	private static Kaotinrbean question(int index) {
		return BaseActivity.kaotinrMap.get(BaseActivity.kaotibhList.get(index));
	}

	/**
	 * Letters come from option positions: options 0 and 2 flagged "1" give "AC".
	 */
	private static String rightLetters(int index) {
		String letters = "";
		List<OptionContentbean> options = BaseActivity.kaotiMap.get(BaseActivity.kaotibhList.get(index));
		for (int i = 0; i < options.size(); i++) {
			letters += options.get(i).getIsAnswer().equals("1") ? (char) ('A' + i) : "";
		}
		return letters;
	}

	private static int firstOfType(String type) {
		int i = 0;
		while (!question(i).getExamType().equals(type)) {
			i++;
		}
		return i;
	}

	/** Clicks the right options of the question on screen, or one wrong one; gives the letters clicked. */
	private static String answer(KaoshiActivity exam, boolean right) {
		// For a right answer every option whose letter is in letters is clicked and letters is
		// returned; for a wrong one the first option whose letter is not in letters is clicked and
		// its letter is returned. Only the first four options are considered.
		String letters = rightLetters(exam.index);
		for (int i = 0; i < 4; i++) {
			if (letters.indexOf('A' + i) >= 0 == right) {
				exam.lv_options.performItemClick(null, i, i);
				if (!right) {
					return String.valueOf((char) ('A' + i));
				}
			}
		}
		return letters;
	}

	/**
	 * number is 1-based, as typed into the jump dialog.
	 */
	private static void turnTo(KaoshiActivity exam, int number) {
		click(exam, R.id.turn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.turn_number)).setText(String.valueOf(number));
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
	}

	private static void assertShows(KaoshiActivity exam, int number) {
		String title = text(exam, R.id.kaoti_title);
		// The title begins with the number, the total and the content, e.g. "5/100)" followed by
		// the content of index 4.
		assertTrue(title, title.startsWith(number + "/" + exam.count + ")" + question(number - 1).getContent()));
	}

	private static MotionEvent touch(float x) {
		// Only x matters to onFling here; y is fixed at 100.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogText(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.submit_kaoti)).getText().toString();
	}

	/** The exam's clock, mm:ss, in seconds */
	private static int secondsLeft(KaoshiActivity exam) {
		// Example: "44:59" gives 44 * 60 + 59 = 2699; the two-digit check requires the seconds to
		// be zero-padded.
		String[] clock = text(exam, R.id.time).split(":");
		assertEquals(2, clock[1].length());
		return Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
	}

	private static int drawableOf(View view) {
		// Gives the resource id the background was created from, for comparison with R.drawable
		// ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** One of the student's paged records, as the stand-in holds them */
	private static JSONObject query(String path) throws Exception {
		// Count can exceed the page size of 10, as with the eleven mistakes in
		// subject1EndsAfterElevenWrongAndRecordsThem, so tests read Count rather than counting
		// Items.
		return post(path, "pageSize", 10, "page", 1);
	}
}
