/*
 * Plays mock exams end to end through Page_Exam3. It opens the exam from the main page's popup,
 * waits for the questions to arrive, answers single and multiple choices, and uses the answer
 * sheet. It then submits, checks the stored examresult3 row and the result screen, and replays the
 * exam from the record list. Other tests cover the night-mode and font tools, the material panel,
 * leaving with the back key, the time-up dialog, the bank each subject draws from, and a subject
 * without mock exams.
 */
package com.solnerel.kaoshi.gwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnerel.data.Question;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class ExamTest extends AppTestBase {

	/** 模拟考试, then 开始考试 in its dialog, until the questions are on the pages. */
	static ActivityController<Page_Exam3> startExam(MainActivity activity) throws InterruptedException {
		// The main page's exam button opens a popup, and the popup's own exam button starts
		// Page_Exam3.
		activity.findViewById(R.id.exam).performClick();
		idle(100);
		click(popup().getContentView(), R.id.exam);
		return waitForPages(open(activity, Page_Exam3.class));
	}

	static ActivityController<Page_Exam3> waitForPages(ActivityController<Page_Exam3> exam) throws InterruptedException {
		// pagerAdapter stays null until the questions arrive, which takes real time as well as
		// looper time. After 200 rounds of 10 ms the loop stops waiting, and any later step that
		// needs the pages fails instead.
		for (int i = 0; i < 200 && exam.get().pagerAdapter == null; i++) {
			Thread.sleep(10);
			idle(10);
		}
		idle(100);
		return exam;
	}

	static ViewPager pager(Page_Exam3 exam) {
		return (ViewPager) exam.findViewById(R.id.vPager);
	}

	static String[] storedResult() {
		SQLiteDatabase db = AppDatabase.openDatabase(RuntimeEnvironment.getApplication());
		// Ordering by rowid descending makes the first row the result stored most recently. Its
		// class, score and data are read back as strings.
		Cursor c = db.rawQuery("select class, score, data from examresult3 order by rowid desc", null);
		c.moveToFirst();
		String[] row = { c.getString(0), c.getString(1), c.getString(2) };
		c.close();
		db.close();
		return row;
	}

	@Test
	public void mockExamIsScoredStoredAndReviewed() throws Exception {
		MainActivity activity = startApp();
		ActivityController<Page_Exam3> controller = startExam(activity);
		Page_Exam3 exam = controller.get();
		// Subject 0's exam holds 23 questions, and the counter starts at 1/23.
		assertEquals(23, exam.questions.size());
		assertEquals("1/23", text(exam, R.id.pages));
		// Each section draws from its own class, so no question comes twice.
		Set<Integer> ids = new HashSet<Integer>();
		for (Question q : exam.questions)
			assertTrue(ids.add(q.getId()));

		// A single choice is taken and the exam moves on by itself.
		Question first = exam.questions.get(0);
		// OPTION_IDS is indexed from 0 while answers count from 1, so an answer of 2 clicks
		// OPTION_IDS[1].
		click(page(exam, 0), QuestionFragment.OPTION_IDS[first.getAnswer() - 1]);
		// The move to the next page comes after a delay, so 500 ms is idled before the page is
		// checked.
		idle(500);
		assertEquals(1, pager(exam).getCurrentItem());

		// A multiple choice takes its letters as ascending digits and scores only in full.
		int m = 0;
		// Finds the first question whose answer is A and B together (12). The loop assumes such a
		// question exists.
		while (exam.questions.get(m).getAnswer() != 12)
			m++;
		pager(exam).setCurrentItem(m);
		// Clicking B before A still stores 12, because toggle keeps the digits ascending.
		click(page(exam, m), R.id.qb);
		click(page(exam, m), R.id.qa);
		assertEquals(12, exam.questions.get(m).getUserAnswer());
		click(exam.getWindow().getDecorView(), R.id.btn_pages);
		GridView sheet = (GridView) popup().getContentView().findViewById(R.id.examitem);
		assertEquals(23, sheet.getAdapter().getCount());
		assertEquals("1", ((TextView) sheet.getAdapter().getView(0, null, sheet)).getText().toString());
		// Answered and unanswered cells differ only in background colour: cell 0 was answered,
		// cell 2 was not.
		int answered = ((ColorDrawable) sheet.getAdapter().getView(0, null, sheet).getBackground()).getColor();
		int open = ((ColorDrawable) sheet.getAdapter().getView(2, null, sheet).getBackground()).getColor();
		assertTrue(answered != open);
		// Tapping a sheet cell moves the pager to that question.
		sheet.performItemClick(null, 2, 0);
		assertEquals(2, pager(exam).getCurrentItem());

		click(exam.getWindow().getDecorView(), R.id.jiaoquan);
		// Two of the 23 questions are answered, which leaves 21.
		assertEquals("您还有21道题未做，是否交卷？", text(popup().getContentView(), R.id.content));
		click(popup().getContentView(), R.id.btnOk);
		Page_ExamResult result = next(exam, Page_ExamResult.class);
		// Both answers given are correct, and together they score 1.3.
		assertEquals("1.3分", text(result, R.id.score));

		String[] row = storedResult();
		// The stored class is 1. The data column lists id,answer pairs joined by "|", starting
		// with the first question, and the multiple choice is kept as 12.
		assertEquals("1", row[0]);
		assertEquals(1.3f, Float.parseFloat(row[1]), 1e-4);
		assertTrue(row[2].startsWith(first.getId() + "," + first.getAnswer() + "|"));
		assertTrue(row[2].contains("|" + exam.questions.get(m).getId() + ",12"));

		// Back in the exam, the pages show the answers.
		controller.pause().resume();
		idle(100);
		assertEquals(View.GONE, exam.findViewById(R.id.jiaoquan).getVisibility());
		assertEquals(View.VISIBLE, page(exam, 0).findViewById(R.id.explan).getVisibility());

		// The record list replays the stored answers, read-only; a question gone from the bank
		// since is left out and the rest stay.
		SQLiteDatabase db = AppDatabase.openDatabase(activity);
		// Question 1 is deleted from the bank, so the replay finds no row for its stored id and
		// shows 22 questions.
		db.execSQL("delete from exam where id=?", new Object[] { exam.questions.get(1).getId() });
		db.close();
		activity.findViewById(R.id.exam).performClick();
		idle(100);
		click(popup().getContentView(), R.id.record);
		Page_ExamRecord3 records = next(activity, Page_ExamRecord3.class);
		ListView list = (ListView) records.findViewById(R.id.itemlist);
		list.performItemClick(null, 0, 0);
		Page_Exam3 replay = waitForPages(open(records, Page_Exam3.class)).get();
		assertEquals(22, replay.questions.size());
		assertEquals(first.getId(), replay.questions.get(0).getId());
		assertEquals(first.getAnswer(), replay.questions.get(0).getUserAnswer());
		assertEquals(View.GONE, replay.findViewById(R.id.jiaoquan).getVisibility());
		assertEquals(View.VISIBLE, page(replay, 0).findViewById(R.id.result).getVisibility());
	}

	@Test
	public void examToolsNightModeFontSizeMaterialAndLeaving() throws Exception {
		Page_Exam3 exam = startExam(startApp()).get();
		click(exam.getWindow().getDecorView(), R.id.nightmode);
		assertTrue(AppDatabase.nightMode);
		assertTrue(exam.getSharedPreferences("myflag", 0).getBoolean("nightmode", false));
		click(exam.getWindow().getDecorView(), R.id.fontmode);
		click(popup().getContentView(), R.id.btn_big);
		assertEquals(18f, exam.getSharedPreferences("myflag", 0).getFloat("fontsize", 0), 0);
		assertEquals(18f, ((TextView) page(exam, 0).findViewById(R.id.question)).getTextSize(), 0.01);

		// The material panel shows a material's "+" as written.
		int first = exam.questions.size() - 5;
		pager(exam).setCurrentItem(first);
		assertEquals(View.VISIBLE, exam.findViewById(R.id.item).getVisibility());
		WebView material = (WebView) exam.findViewById(R.id.topquestion);
		assertTrue(shadowOf(material).getLastLoadData().data.contains("同比增长+5.2%"));

		// The back key asks for confirmation, and the dialog's positive button finishes the exam.
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(exam.isFinishing());

		// Once left, the exam's time running out shows nothing.
		PopupWindow last = popup();
		// Moving startTime back by the whole duration makes the timer see time up. The 3 s of
		// waiting gives it room to fire, and the latest popup must stay the same one.
		exam.startTime -= exam.examDuration;
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			idle(100);
		}
		assertSame(last, popup());
	}

	@Test
	public void subjectThreesExamDrawsFromBankFour() throws Exception {
		// Subject 3 draws 15 questions, and a single IN query counts how many of their ids are in
		// bank 4. The leading 0 lets every real id be appended after a comma.
		AppDatabase.selectSubject(3);
		Page_Exam3 exam = startExam(startApp()).get();
		StringBuilder ids = new StringBuilder("0");
		for (Question q : exam.questions)
			ids.append(',').append(q.getId());
		assertEquals(15, exam.questions.size());
		assertEquals(15, count("select count(*) from exam where bankid=4 and id in(" + ids + ")"));
	}

	@Test
	public void aSubjectWithoutMockExamsSaysSo() {
		AppDatabase.selectSubject(1);
		MainActivity activity = startApp();
		activity.findViewById(R.id.exam).performClick();
		// Subject 1 is refused with a toast.
		assertEquals("该科目不支持模拟考试功能！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeUpLeavesOnlySubmitting() throws Exception {
		Page_Exam3 exam = startExam(startApp()).get();
		// Sending msgTimeUp straight to the handler skips the wait. The resulting dialog hides
		// btnBack, so submitting is the only way on.
		exam.handler.sendEmptyMessage(exam.msgTimeUp);
		idle(100);
		View dialog = popup().getContentView();
		assertEquals("您已经用完了考试时间，请交卷！", text(dialog, R.id.content));
		assertEquals(View.GONE, dialog.findViewById(R.id.btnBack).getVisibility());
	}
}
