package com.solnerel.kaoshi.gwy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Shared steps of the tests: a fresh start of the app, the clock, popups and the bank. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetStatics() {
		AppDatabase.selectSubject(0);
		AppDatabase.nightMode = false;
		AppDatabase.fontSize = 16;
		NationalExamFragment.showTint = true;
		NationalExamFragment.selectedAreaId = -1;
		ProvincialExamFragment.selectedAreaId = -1;
	}

	static MainActivity startApp() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idle(100);
		return activity;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds the activity that the last click asked for, from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		return activity;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle(100);
	}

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
