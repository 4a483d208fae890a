/*
 * Gives every Robolectric test class the same start: a @Before step puts the app's static settings
 * back to their defaults, and startApp builds MainActivity and keeps its controller in the shared
 * app field. The open and next helpers then build whatever activity the last click asked for, from
 * the intent Robolectric recorded. After each step that can post work, the helpers advance the
 * main looper by 100 ms of simulated time, so views and posted tasks are settled before a test
 * reads them. The view helpers read what a screen shows, and count reads what the bank file holds.
 */
package com.solnerel.kaoshi.gwy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Shared steps of the tests: a fresh start of the app, the clock, popups and the bank. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Statics outlive a single test in the same JVM, so each one is reset before every test.
	 * Without this, a subject picked or night mode turned on in one test would carry into the
	 * next.
	 */
	@Before
	public void resetStatics() {
		AppDatabase.selectSubject(0);
		AppDatabase.nightMode = false;
		AppDatabase.fontSize = 16;
		NationalExamFragment.showTint = false;
		NationalExamFragment.selectedAreaId = -1;
		ProvincialExamFragment.selectedAreaId = -1;
	}

	/**
	 * Controller of the last app started. returnToApp works on it, so startApp must have run
	 * first.
	 */
	static ActivityController<MainActivity> app;

	static MainActivity startApp() {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		// Gives work posted during start-up 100 ms of looper time to run before the activity is
		// handed out.
		idle(100);
		return app.get();
	}

	/** Leaving the app's page for another screen and coming back. */
	static void returnToApp() {
		// Running pause and then resume drives onPause and onResume as a trip to another screen
		// would, so code that refreshes on resume, such as chapter progress, runs again.
		app.pause().resume();
		idle(100);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds the activity that the last click asked for, from its intent. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Robolectric records started intents instead of launching them. This takes the next one
		// off that queue, so each click's intent is consumed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent, or one for another class, fails at once and reports what was found,
		// rather than building the wrong screen.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(100);
		return controller;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return open(from, type).get();
	}

	/** The view of question page p of a pager screen (Page_Topic or Page_Exam3). */
	static View page(FragmentActivity activity, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds a page without reaching into the adapter. For a page the pager has not built
		// yet the lookup is null and getView throws.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position).getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle(100);
	}

	/**
	 * Runs a one-value query, such as a count(*), on its own connection and closes it afterwards.
	 * The answer is the first column of the first row, so the query must return at least one row.
	 */
	static int count(String sql, String... args) {
		SQLiteDatabase db = AppDatabase.openDatabase(RuntimeEnvironment.getApplication());
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
