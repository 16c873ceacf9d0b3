/*
 * Drives the mistakes screen (MyCuoTiActivity) against the test server. open() records mistakes by
 * posting a submitted exam, then opens the list from the study screen. Tests read rows through the
 * adapter's getView, tap the per-row delete, delete-all and paging buttons, and check the server's
 * total with mistakeCount. The @After method drains the serial AsyncTask executor, so picture
 * downloads end in the test that started them.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCuoTiActivityTest extends AppTestBase {

	/** 12 mistakes, the newest first: 1018 (the GIF question), then 1011 down to 1001 */
	private static final String MISTAKES = "1001_B,1002_A,1003_A,1004_A,1005_A,1006_A,1007_A,1008_A,1009_A,1010_A,1011_A,1018_B";

	@Test
	public void mistakesShowAnswersAndExplanationAndAreDeleted() throws Exception {
		final MyCuoTiActivity screen = open(MISTAKES, "(1/2)");
		// The first page holds ten of the twelve mistakes.
		assertEquals(10, list(screen).getAdapter().getCount());
		View row = row(screen, 0);
		// Row 0 is question 1018, recorded with answer B. So it shows the right answer A beside
		// the given B, with the explanation below.
		assertEquals("1)如图所示，路口信号灯亮起红灯时，直行车辆应当怎样做？", text(row, R.id.title_cuoti));
		assertEquals("正确答案：A", text(row, R.id.answer_error_cuoti));
		assertEquals("我的答案：B", text(row, R.id.answer_error_cuoti2));
		assertEquals("题解：红灯亮时，禁止车辆通行，直行车辆应当在停止线以外停车等待。", text(row, R.id.explain));
		// The GIF arrives in the background, so each poll builds a fresh row until one has a
		// background set.
		waitFor("the GIF", () -> row(screen, 0).findViewById(R.id.network_gifimageview).getBackground() != null);
		net.findViewById(R.id.subject1).performClick();// an exam's questions are loaded, then a mistake is tapped
		final MNKS1Activity exam = launch(MNKS1Activity.class, nextStarted(net));
		// The mistake is tapped only once the exam's next button is enabled, that is, after its
		// questions have loaded.
		waitFor("the exam's questions", () -> exam.btn_next.isEnabled());
		list(screen).performItemClick(row, 0, 0);

		ViewGroup item = (ViewGroup) row;// the delete button's id is the mistake's ErrId
		// The delete button is the row's last child.
		item.getChildAt(item.getChildCount() - 1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除错题？", text(confirm.findViewById(R.id.submit_kaoti)));
		// Deletion follows the negative button, so this dialog's confirm action sits in that slot.
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		// After a deletion the screen starts a fresh copy of itself, and the server's total drops
		// from 12 to 11.
		Intent again = nextStarted(screen);
		assertEquals(11, mistakeCount());
		final MyCuoTiActivity after = launch(MyCuoTiActivity.class, again);
		waitFor("the mistakes", () -> text(after.findViewById(R.id.pages)).equals("(1/2)"));
		// Eleven mistakes still fill two pages, but with 1018 gone a different question now leads
		// page one.
		assertTrue(text(row(after, 0), R.id.title_cuoti).startsWith("1)机动车在高速公路上行驶"));

		// With the server unreachable, delete-all reports failure in a toast. Restoring
		// URLTools.IP afterwards lets the second attempt reach the server.
		loseServer();
		after.findViewById(R.id.btn_del_all).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		waitForToast("删除错题失败");
		URLTools.IP = server.getHost();
		after.findViewById(R.id.btn_del_all).performClick();
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除全部错题？", text(all.findViewById(R.id.submit_kaoti)));
		press(all, AlertDialog.BUTTON_NEGATIVE);
		// An emptied list also clears the page label and hides delete-all.
		waitFor("the list emptied", () -> list(after).getAdapter().getCount() == 0);
		assertEquals("", text(after.findViewById(R.id.pages)));
		assertEquals(View.GONE, after.findViewById(R.id.btn_del_all).getVisibility());
		assertEquals(0, mistakeCount());
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnQuestionsPicture() throws Exception {
		final MyCuoTiActivity screen = open("1015_B,1018_B", "(1/1)");// the GIF question, then a sign's picture
		final ListView list = list(screen);
		waitFor("the picture", () -> picture(row(screen, 1)) != null);
		// Row 1's view is handed back as the recycled view for position 0. The rebuilt row must
		// show the GIF view and none of row 1's bitmap.
		View reused = list.getAdapter().getView(0, row(screen, 1), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.network_gifimageview).getVisibility());
		assertNull(picture(reused));
	}

	@Test
	public void pagingStopsAtFirstAndLastPage() throws Exception {
		// With no mistakes the page label is empty and delete-all stays hidden.
		final MyCuoTiActivity none = open("", "");
		assertEquals(View.GONE, none.findViewById(R.id.btn_del_all).getVisibility());

		final MyCuoTiActivity screen = open(MISTAKES, "(1/2)");
		// Each boundary press below only toasts. The other presses move the page, which page()
		// waits for.
		screen.findViewById(R.id.btn_shouye).performClick();
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
		page(screen, R.id.btn_next, "(2/2)");
		assertEquals(2, list(screen).getAdapter().getCount());
		assertTrue(text(row(screen, 1), R.id.title_cuoti).startsWith("2)驾驶机动车在道路上行驶"));
		screen.findViewById(R.id.btn_next).performClick();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_weiye).performClick();
		assertEquals("已经是尾页了", ShadowToast.getTextOfLatestToast());
		page(screen, R.id.btn_last, "(1/2)");
		screen.findViewById(R.id.btn_last).performClick();
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
		page(screen, R.id.btn_weiye, "(2/2)");
		page(screen, R.id.btn_shouye, "(1/2)");
	}

	/** Lets the pictures' downloads end in this test, so that none redraws its list in the next. */
	@After
	public void letPicturesLoad() throws Exception {
		// A task queued on the serial executor runs only after every task queued before it. So its
		// countdown shows that earlier downloads have finished, and idling the main looper then
		// runs their callbacks. The wait is bounded at 15 seconds.
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(15, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records the mistakes as a submitted exam does, then opens My mistakes from the study screen. */
	private MyCuoTiActivity open(String mistakes, final String pages) throws Exception {
		// Signing in happens only while BaseActivity.xybh is null. A second call in the same test
		// therefore reuses net.
		if (BaseActivity.xybh == null) {
			MainActivity main = signInPaidTo(MainActivity.class);
			main.findViewById(R.id.learn).performClick();
			net = launch(NetStudyActivity.class, nextStarted(main));
		}
		// The mistakes go in as the exam's examError for subject 1, the way a finished exam
		// reports them.
		post(URLTools.SUBMITMONN, "studyTime", 60, "score", 0, "examError", mistakes, "subjectId", 1);
		net.findViewById(R.id.cuotilist).performClick();
		final MyCuoTiActivity screen = launch(MyCuoTiActivity.class, nextStarted(net));
		// The list fills in the background, so the test waits for both the adapter and the
		// expected page label.
		waitFor("the mistakes", () -> list(screen).getAdapter() != null && text(screen.findViewById(R.id.pages)).equals(pages));
		return screen;
	}

	private NetStudyActivity net;

	private void page(final MyCuoTiActivity screen, int button, final String pages) throws Exception {
		screen.findViewById(button).performClick();
		waitFor(pages, () -> text(screen.findViewById(R.id.pages)).equals(pages));
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.mistakesList);
	}

	/** A row of the list as the list draws it */
	private static View row(Activity screen, int position) {
		ListView list = list(screen);
		return list.getAdapter().getView(position, null, list);
	}

	/** The picture a row shows, if any */
	private static Bitmap picture(View row) {
		Drawable shown = ((ImageView) row.findViewById(R.id.cuoti_image)).getDrawable();
		// Any drawable shown is taken to be a BitmapDrawable.
		return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	/**
	 * Count is the total number of mistakes on the server, not the number of rows on the first
	 * page.
	 */
	private static int mistakeCount() throws Exception {
		return post(URLTools.MYCUOTI, "pageSize", 10, "page", 1).getJSONObject("Data").getInt("Count");
	}
}
