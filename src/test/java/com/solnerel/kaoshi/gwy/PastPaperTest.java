/*
 * Covers the two past-paper pages of MainActivity's pager, the national page at position 1 and the
 * provincial page at 2. The tests list papers, narrow them by area through the areas popup, open a
 * paper's questions, search within one page's papers, and show the one-time tip. The helpers reach
 * a page through its tab button and read rows straight from its list adapter, so they see what the
 * adapter holds whether or not the rows are on screen.
 */
package com.solnerel.kaoshi.gwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PastPaperTest extends AppTestBase {

	/** Opens a page with its tab button. */
	static Fragment page(MainActivity activity, int position) {
		// Only positions 1 and 2 are meant here: any position other than 1 presses tab3.
		activity.findViewById(position == 1 ? R.id.tab2 : R.id.tab3).performClick();
		idle(100);
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position);
	}

	/** The paper rows of a past-paper page, header left out. */
	static String papers(Fragment page) {
		ListView list = (ListView) page.getView().findViewById(R.id.itemlist);
		StringBuilder rows = new StringBuilder();
		// Reading starts after the header views, and each title is followed by "|", so a page with
		// no papers gives an empty string.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			rows.append(text(list.getAdapter().getView(i, null, list), R.id.title)).append('|');
		return rows.toString();
	}

	static void pickArea(Fragment page, int position) {
		click(page.getView(), R.id.areas);
		((ListView) popup().getContentView().findViewById(R.id.arealist)).performItemClick(null, position, 0);
		idle(100);
	}

	static void search(Fragment page, String key) {
		((EditText) page.getView().findViewById(R.id.text)).setText(key);
		click(page.getView(), R.id.Button_search);
	}

	@Test
	public void nationalPapersFilterByAreaAndOpenTheirQuestions() {
		MainActivity activity = startApp();
		Fragment national = page(activity, 1);
		assertEquals("2019年国家公务员考试行测真题（副省级）|2019年国家公务员考试行测真题（地市级）|", papers(national));
		pickArea(national, 1);
		// Area 1 has no national papers, and the areas button then shows that area's name.
		assertEquals("", papers(national));
		assertEquals("北京", text(national.getView(), R.id.areas));
		pickArea(national, 0);

		ListView list = (ListView) national.getView().findViewById(R.id.itemlist);
		// Position 1 is the first paper, after the header. Its label counts 2 questions, and
		// opening it starts mode 5 with those 2.
		assertEquals("共2题", text(list.getAdapter().getView(1, null, list), R.id.content));
		list.performItemClick(null, 1, 0);
		Page_Topic topic = next(activity, Page_Topic.class);
		assertEquals(5, topic.getIntent().getIntExtra("mode", 0));
		assertEquals("1/2", text(topic, R.id.pages));
	}

	@Test
	public void provincialPapersAddSharedPapersForSpecialAreas() {
		MainActivity activity = startApp();
		Fragment provincial = page(activity, 2);
		// With no area picked, three papers are listed. The trailing empty piece after the last
		// "|" is dropped by split.
		assertEquals(3, papers(provincial).split("\\|").length);
		pickArea(provincial, 2);
		// Area 2 lists its own paper plus the shared multi-province paper, while area 1 lists only
		// its own.
		assertEquals("2019年江苏省公务员考试行测真题|2019年多省公务员联考行测真题|", papers(provincial));
		pickArea(provincial, 1);
		assertEquals("2019年北京市公务员考试行测真题|", papers(provincial));
		assertEquals(View.VISIBLE, provincial.getView().findViewById(R.id.areas).getVisibility());

		// Away to the chapter page and back: the page's view is built anew and still filters.
		activity.findViewById(R.id.tab1).performClick();
		pickArea(page(activity, 2), 2);
		assertEquals("2019年江苏省公务员考试行测真题|2019年多省公务员联考行测真题|", papers(provincial));
	}

	@Test
	public void provincialAreaButtonIsHiddenForTheThirdPaperClass() {
		// For subject 2 the provincial page shows a paper class that has no areas, so the areas
		// button is hidden.
		AppDatabase.selectSubject(2);
		MainActivity activity = startApp();
		assertEquals(View.GONE, page(activity, 2).getView().findViewById(R.id.areas).getVisibility());
		assertEquals("2019年北京市公务员考试面试真题|", papers(page(activity, 2)));
	}

	@Test
	public void headerSearchLooksInThatPagesPapers() {
		MainActivity activity = startApp();
		// A one-character key is not searched, and the toast shows the key back.
		search(page(activity, 1), "长");
		assertEquals("长", ShadowToast.getTextOfLatestToast());
		search(page(activity, 1), "长江");
		Page_Search national = next(activity, Page_Search.class);
		// fatherclass 2 limits the search to the national page's papers. "长江" found there is
		// absent from the provincial papers, where "省会" finds one question.
		assertEquals(2, national.getIntent().getIntExtra("fatherclass", 0));
		assertEquals("共找到1道题目", text(national, R.id.content));
		search(page(activity, 2), "长江");
		assertEquals("没有找到包含“长江”的题目", text(next(activity, Page_Search.class), R.id.content));
		search(page(activity, 2), "省会");
		assertEquals("共找到1道题目", text(next(activity, Page_Search.class), R.id.content));
	}

	@Test
	public void tipShowsASecondAfterOpeningUntilNotShownAgain() {
		// The tip pops up a second after resume. Dismissing it with btnAllOk stores opentint1 as
		// false, which keeps it hidden on the next start even with showTint set again.
		NationalExamFragment.showTint = true;
		MainActivity activity = startApp();
		returnToApp();
		idle(1000);
		assertTrue(popup().isShowing());
		assertTrue(text(popup().getContentView(), R.id.tint).startsWith("公务员国考及省考"));
		click(popup().getContentView(), R.id.btnAllOk);
		assertFalse(popup().isShowing());
		assertFalse(activity.getSharedPreferences("myflag", 0).getBoolean("opentint1", true));

		NationalExamFragment.showTint = true;
		startApp();
		idle(1000);
		assertFalse(popup().isShowing());
	}
}
