/*
 * Tests the training-records screen (PxxqActivity), whose one list shows video records through
 * LLXqAdapter and exam records through MNXqAdapter, switched by btn_llxq and btn_mnxq. Records are
 * posted to the server before the screen opens. showsPage polls until the page label, the adapter
 * class and the row count all match, because the list loads in the background. open sets the
 * records and list fields that the other helpers read.
 */
package com.dg.jspxcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dg.jspxcx.AppTestBase;
import com.dg.jspxcx.adapter.LLXqAdapter;
import com.dg.jspxcx.adapter.MNXqAdapter;
import com.privafen.dg.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PxxqActivityTest extends AppTestBase {
	private PxxqActivity records;
	private ListView list;

	@Test
	public void videoAndExamRecordsAreShownAndSwitched() throws Exception {
		MainActivity main = signInPaidTo(MainActivity.class);
		// One video record and one exam scored 95 give a single row on each tab.
		post("/Exam/EditStudyTime", "videoId", "102");
		post("/Exam/SubmitExam", "subjectId", "1", "studyTime", "600", "score", "95", "examError", "");
		main.findViewById(R.id.learn).performClick();
		NetStudyActivity net = launch(NetStudyActivity.class, nextStarted(main));
		net.findViewById(R.id.pxxq).performClick();
		open(nextStarted(net));
		showsPage("(1/1)", 1, LLXqAdapter.class);
		assertEquals("道路通行规定", text(0, R.id.tx_pxnr));

		records.findViewById(R.id.btn_mnxq).performClick();
		showsPage("(1/1)", 1, MNXqAdapter.class);
		assertEquals("95分", text(0, R.id.tx_score));
		records.findViewById(R.id.btn_llxq).performClick();
		showsPage("(1/1)", 1, LLXqAdapter.class);
		assertEquals("道路通行规定", text(0, R.id.tx_pxnr));
	}

	@Test
	public void pagesMoveWithinTheirBounds() throws Exception {
		signInPaidTo(MainActivity.class);
		// Twenty-three records: twenty-two for video 101, then one for video 105. At ten a page
		// they split into 10, 10 and 3 rows, labelled "(1/3)" to "(3/3)".
		for (int i = 0; i < 23; i++) {
			post("/Exam/EditStudyTime", "videoId", i < 22 ? "101" : "105");
		}
		open(null);
		showsPage("(1/3)", 10, LLXqAdapter.class);
		assertEquals("交通标志", text(0, R.id.tx_pxnr));// newest first
		// btn_last steps back one page, so on page one it only toasts.
		click(R.id.btn_last);
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_next);
		showsPage("(2/3)", 10, LLXqAdapter.class);
		// btn_weiye jumps straight to the last page.
		click(R.id.btn_weiye);
		showsPage("(3/3)", 3, LLXqAdapter.class);
		click(R.id.btn_next);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_last);
		showsPage("(2/3)", 10, LLXqAdapter.class);
		click(R.id.btn_llxq);// the tab on show: the page stays
		click(R.id.btn_next);
		showsPage("(3/3)", 3, LLXqAdapter.class);
		click(R.id.btn_shouye);
		showsPage("(1/3)", 10, LLXqAdapter.class);

		// With no exam records, the exam tab shows an empty label and no rows, and its next button
		// is not clickable.
		click(R.id.btn_mnxq);// no exams yet
		showsPage("", 0, MNXqAdapter.class);
		assertFalse(records.findViewById(R.id.btn_next).isClickable());
	}

	private void open(Intent intent) {
		records = launch(PxxqActivity.class, intent);
		list = (ListView) records.findViewById(R.id.xqList);
	}

	private void click(int button) {
		records.findViewById(button).performClick();
	}

	private void showsPage(final String label, final int rows, final Class<?> adapter) throws Exception {
		final TextView index = (TextView) records.findViewById(R.id.pages_index);
		// All three must hold at once. A stale label, adapter or row count from the earlier tab
		// would otherwise pass.
		waitFor("page " + label, () -> index.getText().toString().equals(label)
				&& adapter.isInstance(list.getAdapter()) && list.getAdapter().getCount() == rows);
	}

	private String text(int row, int view) {
		// Each call builds a fresh row for the given position.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(view)).getText().toString();
	}
}
