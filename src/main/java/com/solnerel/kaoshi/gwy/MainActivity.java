/*
 * Sets the shared statics (files folder, screen metrics, night mode and font size) before any page
 * can read them. It builds the question bank from a bundled SQL script if the bank file is
 * missing, then shows three pages in a pager with a tab button for each. Choosing a subject from
 * the menu switches the shared subject state and restarts the activity, so every page reloads for
 * that subject.
 */
package com.solnerel.kaoshi.gwy;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The launcher: installs the question bank on first start, then shows the chapter page and the
 * national and provincial past-paper pages. The options menu picks the subject.
 */
public class MainActivity extends FragmentActivity {
	static final String BANK_ASSET = "gwy.sql";
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any openDatabase call, since openDatabase builds the bank path from
		// dataDir.
		AppDatabase.dataDir = getFilesDir().getAbsolutePath();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppDatabase.density = dm.density;
		AppDatabase.screenHeight = dm.heightPixels;
		SharedPreferences prefs = getSharedPreferences("myflag", MODE_PRIVATE);
		AppDatabase.nightMode = prefs.getBoolean("nightmode", false);
		AppDatabase.fontSize = prefs.getFloat("fontsize", AppDatabase.fontSize);
		File bank = new File(AppDatabase.dataDir, AppDatabase.DB_NAME);
		// Install runs only when the file is absent, so a bank that failed and was deleted is
		// tried again on the next start.
		if (!bank.exists())
			installBank(bank);

		setContentView(R.layout.activity_main);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 1)
					return new NationalExamFragment();
				if (position == 2)
					return new ProvincialExamFragment();
				// Page 0, and any position other than 1 and 2, gives the chapter tree.
				return new ChapterTreeFragment();
			}
		});
		int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3 };
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local because the listener is created now but runs later, after
			// the loop variable has moved on.
			final int page = i;
			findViewById(tabs[i]).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
	}

	/**
	 * Creates the bank from the SQL asset (schema and questions), one statement per ';'. A
	 * failed install leaves no file behind, so the chapter page offers the repair.
	 */
	private void installBank(File bank) {
		SQLiteDatabase db = null;
		try {
			InputStream in = getAssets().open(BANK_ASSET);
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// asset as one string.
			String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			db = SQLiteDatabase.openOrCreateDatabase(bank, null);
			db.beginTransaction();
			for (String statement : sql.split(";")) {
				// Skips empty pieces, such as the text after the final semicolon.
				if (statement.trim().length() > 0)
					db.execSQL(statement);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			if (db != null)
				db.close();
			bank.delete();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < AppDatabase.subjectTitles.length; i++)
			menu.add(0, i, i, AppDatabase.subjectTitles[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids were set to the subject index in onCreateOptionsMenu, so the id indexes the
		// parallel subject arrays directly.
		AppDatabase.selectSubject(item.getItemId());
		finish();
		startActivity(getIntent());
		return true;
	}
}
