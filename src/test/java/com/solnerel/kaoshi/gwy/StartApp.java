/*
 * Starts MainActivity under Robolectric and prints its three tab labels, its subject label, and
 * each top chapter row with its title and count. It asserts nothing. It does not extend
 * AppTestBase, so no statics are reset before it runs.
 */
package com.solnerel.kaoshi.gwy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start: launches the app in Robolectric and prints what its first screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("Pages: " + ((Button) activity.findViewById(R.id.tab1)).getText() + " | "
				+ ((Button) activity.findViewById(R.id.tab2)).getText() + " | "
				+ ((Button) activity.findViewById(R.id.tab3)).getText());
		System.out.println("Subject: " + ((TextView) activity.findViewById(R.id.allnum)).getText());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.itemlist);
		ListAdapter rows = list.getAdapter();
		// Header rows are skipped. With no group expanded, the remaining flat rows are the group
		// rows, which carry title and chapternums.
		for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
			android.view.View row = rows.getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.chapternums)).getText());
		}
	}
}
