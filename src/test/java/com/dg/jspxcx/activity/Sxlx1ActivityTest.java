/*
 * Tests the sequential practice screen (Sxlx1Activity) for subjects one and four. open() signs in,
 * taps the practice button on the study screen, and waits for the first range to load. Questions
 * are then read through the static BaseActivity maps, keyed by the quoted ids in kaotibhList.
 * Tests choose a right or wrong option from the first option's IsAnswer flag, then check the range
 * spinner, the explanation toggle and the answer dialogs.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.bean.Kaotinrbean;
import com.dg.jspxcx.bean.OptionContentbean;
import com.privafen.dg.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class Sxlx1ActivityTest extends AppTestBase {

	@Test
	public void subject1PracticeLoadsRangesAnswersAndShowsExplanation() throws Exception {
		final Sxlx1Activity practice = open(R.id.kmysxlx, "1001");
		assertEquals("科目一顺序练习", text(practice, R.id.kaoshi_title));
		Spinner ranges = (Spinner) practice.findViewById(R.id.sp_qty);
		// Subject one's questions split into ranges of at most 100: here "1-100" and "101-110".
		assertEquals(2, ranges.getCount());
		assertEquals("1-100", ranges.getItemAtPosition(0));
		assertEquals("101-110", ranges.getItemAtPosition(1));
		assertEquals(100, BaseActivity.kaotibhList.size());
		// The title leads with the question's place in the range, as in "1/100)", then its text.
		assertTrue(text(practice, R.id.kaoti_title).startsWith("1/100)" + question(0).getContent()));

		View tijie = practice.findViewById(R.id.tx_tijie);
		assertEquals(View.GONE, tijie.getVisibility());
		// The explanation button toggles the explanation's visibility and switches its own label
		// between show and cancel.
		practice.findViewById(R.id.btn_tijie).performClick();
		assertEquals(View.VISIBLE, tijie.getVisibility());
		assertEquals("题解：" + question(0).getExplain(), text(practice, R.id.tx_tijie));
		assertEquals("取消题解", text(practice, R.id.btn_tijie));
		practice.findViewById(R.id.btn_tijie).performClick();
		assertEquals(View.GONE, tijie.getVisibility());

		List<OptionContentbean> options = BaseActivity.kaotiMap.get(BaseActivity.kaotibhList.get(0));
		// Two options are taken: if option 0 is flagged "1" it is right, otherwise option 1 is.
		int right = options.get(0).getIsAnswer().equals("1") ? 0 : 1;
		practice.lv_options.performItemClick(null, right, right);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		practice.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A right answer raises no dialog, so the latest dialog is still the one seen before next
		// was pressed.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(text(practice, R.id.kaoti_title).startsWith("2/100)"));

		ranges.setSelection(1);
		// The second range holds ten questions, starting at id 1101, stored with quotes.
		waitFor("the second range", () -> BaseActivity.kaotibhList.size() == 10 && practice.count == 10);
		assertEquals("\"1101\"", BaseActivity.kaotibhList.get(0));
		assertTrue(text(practice, R.id.kaoti_title).startsWith("1/10)" + question(0).getContent()));

		ranges.setSelection(0);
		// onItemSelected is called directly, as the spinner would report the choice.
		practice.onItemSelected(ranges, null, 0, 0);// as the spinner reports it: the range loads in the background
		Thread.sleep(300);
		// 300 ms later the ten old questions are still listed, before the hundred of range one
		// replace them.
		assertEquals(10, BaseActivity.kaotibhList.size());// the questions on screen stay until it arrives
		waitFor("the first range again", () -> BaseActivity.kaotibhList.size() == 100 && practice.count == 100);
		assertEquals("\"1001\"", BaseActivity.kaotibhList.get(0));
	}

	@Test
	public void subject4PracticeHasOneRangeAndExplainsAWrongAnswer() throws Exception {
		Sxlx1Activity practice = open(R.id.kmssxlx, "3001");
		assertEquals("科目四顺序练习", text(practice, R.id.kaoshi_title));
		Spinner ranges = (Spinner) practice.findViewById(R.id.sp_qty);
		// Subject four has 55 questions, so one range covers 3001 to 3055.
		assertEquals(1, ranges.getCount());
		assertEquals("1-55", ranges.getItemAtPosition(0));
		assertEquals(55, BaseActivity.kaotibhList.size());
		assertEquals("\"3055\"", BaseActivity.kaotibhList.get(54));

		List<OptionContentbean> options = BaseActivity.kaotiMap.get(BaseActivity.kaotibhList.get(0));
		// The option not flagged right is picked.
		int wrong = options.get(0).getIsAnswer().equals("1") ? 1 : 0;
		practice.lv_options.performItemClick(null, wrong, wrong);
		practice.findViewById(R.id.next).performClick();
		String shown = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_kaoti)).getText()
				.toString();
		// If wrong is 1 the right option is 0, giving 'A'. If wrong is 0, 'A' + 1 gives 'B'. The
		// dialog adds the explanation after a blank line.
		assertEquals("第1题:\t\t回答错误,正确答案是：" + (char) ('A' + 1 - wrong) + "\n\n题解：" + question(0).getExplain(), shown);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		for (int i = 1; i <= 10; i++) {// eleven wrong in all: practice goes on, no exam is failed
			// Questions 2 to 11 are each answered wrong, and each resulting dialog is dismissed.
			options = BaseActivity.kaotiMap.get(BaseActivity.kaotibhList.get(i));
			wrong = options.get(0).getIsAnswer().equals("1") ? 1 : 0;
			practice.lv_options.performItemClick(null, wrong, wrong);
			practice.findViewById(R.id.next).performClick();
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		}
		// The practice stops on question 12 with no dialog left showing.
		assertTrue(text(practice, R.id.kaoti_title).startsWith("12/55)"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private Sxlx1Activity open(int button, final String firstExamId) throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		main.findViewById(R.id.learn).performClick();
		NetStudyActivity net = launch(NetStudyActivity.class, nextStarted(main));
		net.findViewById(button).performClick();
		final Sxlx1Activity practice = launch(Sxlx1Activity.class, nextStarted(net));
		// Ids in kaotibhList keep their JSON quotes, so the expected id is wrapped in them.
		waitFor("the first range", () -> practice.findViewById(R.id.next).isEnabled()
				&& BaseActivity.kaotibhList.get(0).equals("\"" + firstExamId + "\""));
		return practice;
	}

	private static Kaotinrbean question(int index) {
		return BaseActivity.kaotinrMap.get(BaseActivity.kaotibhList.get(index));
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
