/*
 * Checks MainActivity's first start and its subject menu. Saved night mode and font size are read
 * into AppDatabase's statics, the bank file is created, and the chapter list shows the five top
 * chapters of the default subject. A menu pick starts a new MainActivity on the chosen subject,
 * with its own category and father class.
 */
package com.solnerel.kaoshi.gwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class MainActivityTest extends AppTestBase {

	@Test
	public void freshInstallCreatesTheBankAndListsSubjectZerosChapters() {
		// The preferences are written before start, so start-up itself must read them into the
		// statics.
		RuntimeEnvironment.getApplication().getSharedPreferences("myflag", 0).edit()
				.putBoolean("nightmode", true).putFloat("fontsize", 22).commit();
		MainActivity activity = startApp();
		assertTrue(AppDatabase.nightMode);
		assertEquals(22f, AppDatabase.fontSize, 0);
		assertTrue(new File(activity.getFilesDir(), "gwy20180804.db").exists());
		assertEquals(5, count("select count(*) from class where fatherclassid=206401"));
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.itemlist);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		TextView first = (TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)
				.findViewById(R.id.title);
		assertEquals("言语理解与表达", first.getText().toString());
		assertEquals("行政职业能力测验", ((TextView) activity.findViewById(R.id.allnum)).getText().toString());
	}

	@Test
	public void theMenuPicksASubjectAndRebuildsThePages() {
		MainActivity activity = startApp();
		// Picking menu item 3 starts a new MainActivity, so the test takes the new one from the
		// intent that was recorded.
		shadowOf(activity).clickMenuItem(3);
		activity = next(activity, MainActivity.class);
		assertEquals("公共基础知识", ((TextView) activity.findViewById(R.id.allnum)).getText().toString());
		assertEquals(AppDatabase.subjectIds[3], AppDatabase.subjectId);
		assertEquals(4, AppDatabase.currentCategory);
		assertEquals(4, AppDatabase.currentFatherClassId);
	}
}
