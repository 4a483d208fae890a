/*
 * Drives MainActivity's chapter page and the practice screens it opens, checking results against
 * the real bank file and the "myflag" preferences. It covers expanding and collapsing the chapter
 * tree, the practice mode each kind of row opens, and per-chapter progress kept under donenum_
 * keys. It also covers wrong-answer, random and intensive practice, the search box, repair of a
 * damaged bank, and QuestionFragment's encoding of multiple-choice answers. Each test starts the
 * app afresh, and moves between screens with next, which consumes the intent the last click
 * recorded.
 */
package com.solnerel.kaoshi.gwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.solnerel.pay.PayActivityV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ChapterTreeTest extends AppTestBase {

	static ExpandableListView tree(MainActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.itemlist);
	}

	/**
	 * Builds group g's row view through the adapter, without it being on screen, and reads its
	 * chapternums label.
	 */
	static String groupCount(ExpandableListView tree, int group) {
		return text(tree.getExpandableListAdapter().getGroupView(group, false, null, tree), R.id.chapternums);
	}

	/** The nested list of top chapter g's sub-chapter c, as the tree builds it. */
	static ExpandableListView subChapter(ExpandableListView tree, int g, int c) {
		// Each child of the outer tree is itself an ExpandableListView, so the child view is cast
		// and used as a second tree.
		return (ExpandableListView) tree.getExpandableListAdapter().getChildView(g, c, false, null, tree);
	}

	/**
	 * The app keeps its flags, its progress counts and its paid state in this preferences file,
	 * opened in private mode (0).
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myflag", 0);
	}

	@Test
	public void treeExpandsAndPracticeProgressShowsOnReturn() {
		MainActivity activity = startApp();
		ExpandableListView tree = tree(activity);
		// Flat position 1 expands group 0, so one row comes before the groups in the flat list.
		View group = tree.getChildAt(1);
		tree.performItemClick(group, 1, 0);
		assertTrue(tree.isGroupExpanded(0));
		assertEquals(2, tree.getExpandableListAdapter().getChildrenCount(0));
		// A second click on the same row collapses the group again.
		tree.performItemClick(tree.getChildAt(1), 1, 0);
		assertTrue(!tree.isGroupExpanded(0));

		// A sub-chapter with leaf chapters opens mode 8: its own and its children's questions.
		ExpandableListView sub = subChapter(tree, 0, 0);
		// The row view comes straight from the adapter, so the click runs only the doques button's
		// own listener.
		sub.getExpandableListAdapter().getGroupView(0, false, null, sub).findViewById(R.id.doques).performClick();
		Page_Topic topic = next(activity, Page_Topic.class);
		assertEquals(8, topic.getIntent().getIntExtra("mode", 0));
		assertEquals("1/4", text(topic, R.id.pages));
		assertEquals("逻辑填空", text(topic, R.id.title));

		// Answering page 2, then page 1: progress is the furthest page and never lowered.
		topic.viewPager.setCurrentItem(1);
		click(page(topic, 1), R.id.qa);
		click(page(topic, 0), R.id.qa);
		assertEquals(2, prefs().getInt("donenum_逻辑填空206403", 0));

		returnToApp();
		// Resuming makes the tree recompute the group's label, which now reads 2/6. Spaces in the
		// label are dropped before comparing.
		assertEquals("2/6", groupCount(tree, 0).replace(" ", ""));
	}

	@Test
	public void leafChapterOpensItsQuestionsAndAWrongAnswerFeedsWrongPractice() {
		MainActivity activity = startApp();
		ExpandableListView sub = subChapter(tree(activity), 0, 0);
		sub.expandGroup(0);
		// Once group 0 of the sub-list is expanded, flat position 2 is the leaf chapter, which
		// opens mode 2.
		sub.performItemClick(new View(activity), 2, 0);
		Page_Topic topic = next(activity, Page_Topic.class);
		assertEquals(2, topic.getIntent().getIntExtra("mode", 0));
		assertEquals("成语辨析", text(topic, R.id.title));
		assertEquals("1/2", text(topic, R.id.pages));
		View question = page(topic, 0);
		// Option A is tapped while the correct answer is B, so the result reads wrong and the
		// explanation becomes visible.
		click(question, R.id.qa);
		assertEquals(View.VISIBLE, question.findViewById(R.id.explan).getVisibility());
		assertTrue(text(question, R.id.result).startsWith("回答错误！正确答案：B"));

		// That wrong answer is now the only one recorded, so the wrong-answer practice holds
		// exactly that question.
		activity.findViewById(R.id.btn_mywrong).performClick();
		Page_Topic wrong = next(activity, Page_Topic.class);
		assertEquals("1/1", text(wrong, R.id.pages));
		assertEquals(topic.questions.get(0).getId(), wrong.questions.get(0).getId());
	}

	@Test
	public void randomPracticeDrawsFromTheCurrentBank() {
		MainActivity activity = startApp();
		activity.findViewById(R.id.btn_suiji).performClick();
		Page_Topic topic = next(activity, Page_Topic.class);
		assertEquals(3, topic.getIntent().getIntExtra("mode", 0));
		// Random practice takes every question of bank 1, the bank of the subject selected in
		// resetStatics. Only the number of questions is compared, not their order.
		assertEquals(count("select count(*) from exam where bankid=1"), topic.questions.size());
	}

	@Test
	public void intensivePracticeListsTheLeastPractisedChaptersFirst() {
		// Two chapters get progress before start. Sorting by progress ascending puts the ten
		// untouched chapters first, then the chapter with 1 at n-2 and the chapter with 2 at n-1.
		prefs().edit().putInt("donenum_实词辨析206404", 2).putInt("donenum_片段阅读206410", 1).commit();
		MainActivity activity = startApp();
		activity.findViewById(R.id.btn_qianghua).performClick();
		Page_Qianghua3 page = next(activity, Page_Qianghua3.class);
		ListView list = (ListView) page.findViewById(R.id.itemlist);
		int n = list.getAdapter().getCount();
		assertEquals(12, n);
		assertEquals("实词辨析", text(list.getAdapter().getView(n - 1, null, list), R.id.title));
		assertEquals("片段阅读", text(list.getAdapter().getView(n - 2, null, list), R.id.title));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("mode", 0));
		// savetag is the chapter's name followed by its chapterid, so progress is saved per
		// chapter.
		assertEquals(intent.getStringExtra("name") + intent.getIntExtra("chapterid", 0), intent.getStringExtra("savetag"));
	}

	/**
	 * Types the key into the main page's search box, presses search, and lets the resulting toast
	 * or activity start settle.
	 */
	static void search(MainActivity activity, String key) {
		((EditText) activity.findViewById(R.id.text)).setText(key);
		activity.findViewById(R.id.Button_search).performClick();
		idle(100);
	}

	@Test
	public void searchChecksTheKeyLooksUpIdsAndKeepsTheVipCheck() {
		MainActivity activity = startApp();
		search(activity, "宪");
		// A single character is refused with a toast, and nothing starts.
		assertEquals("关键词长度要求两个字以上！", ShadowToast.getTextOfLatestToast());

		// An all-digit key is looked up as a question id. 19001 opens that one question, and 99999
		// opens a pager that shows a not-found message.
		search(activity, "19001");
		Page_Topic byId = next(activity, Page_Topic.class);
		assertEquals("1/1", text(byId, R.id.pages));
		assertEquals(View.VISIBLE, byId.findViewById(R.id.item).getVisibility());
		search(activity, "99999");
		assertEquals("没有找到题目！", text(next(activity, Page_Topic.class), R.id.material));

		// A word search is gated by the payapp flag. While the flag is false a popup appears, its
		// btnBack opens the payment screen, and the flag stays false.
		search(activity, "根本");
		assertTrue(popup().isShowing());
		click(popup().getContentView(), R.id.btnBack);
		PayActivityV2 pay = next(activity, PayActivityV2.class);
		assertTrue(prefs().getBoolean("payapp", false) == false);

		// With payapp set, the same key opens the results list, which reports two matches.
		prefs().edit().putBoolean("payapp", true).commit();
		search(activity, "根本");
		Page_Search found = next(activity, Page_Search.class);
		assertEquals("共找到2道题目", text(found, R.id.content));
		search(activity, "没有这个词");
		assertEquals("没有找到包含“没有这个词”的题目", text(next(activity, Page_Search.class), R.id.content));
	}

	@Test
	public void aDamagedBankIsRepairedAndInstalledAgain() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Junk is written over the bank file before start, so opening it fails and the app offers
		// to repair it.
		FileOutputStream out = new FileOutputStream(new File(dir, "gwy20180804.db"));
		out.write("not a database".getBytes());
		out.close();
		MainActivity activity = startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The repair needs real time as well as looper time, so the loop alternates sleeps and
		// idles. It gives up after 100 rounds, about 2 s, if no restart intent has appeared.
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle(20);
		}
		idle(100);
		assertEquals("修复题库成功！正在重启应用...", ShadowToast.getTextOfLatestToast());
		// After repairing, the app finishes and starts a new MainActivity, whose tree shows the
		// five groups of a fresh bank.
		assertTrue(activity.isFinishing());
		MainActivity restarted = next(activity, MainActivity.class);
		ExpandableListAdapter chapters = tree(restarted).getExpandableListAdapter();
		assertEquals(5, chapters.getGroupCount());
	}

	@Test
	public void multipleChoiceAnswersAreAscendingDigits() {
		// toggle(answer, option) treats -1 as nothing chosen and keeps the chosen options as
		// ascending digits. Adding 1 to 3 gives 13, removing 1 from 13 gives 3, and removing the
		// last one gives -1. letters turns each digit into its letter, so 13 becomes AC.
		assertEquals(1, QuestionFragment.toggle(-1, 1));
		assertEquals(13, QuestionFragment.toggle(3, 1));
		assertEquals(3, QuestionFragment.toggle(13, 1));
		assertEquals(-1, QuestionFragment.toggle(3, 3));
		assertEquals("AC", QuestionFragment.letters(13));
	}
}
