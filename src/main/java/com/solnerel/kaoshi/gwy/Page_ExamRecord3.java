/*
 * Reads the stored mock exam rows of the current category into maps and lists each by time, score
 * and duration. A tap starts Page_Exam3 with mode 999 and that row's stored data string. Each map
 * keeps the data column for the tap and the title and content keys for display.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored mock exams (examresult3) of the current category, newest first. A row replays its
 * exam read-only in Page_Exam3 (mode 999).
 */
public class Page_ExamRecord3 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		((TextView) findViewById(R.id.title)).setText("考试记录");
		// Final because the click listener reads this same list later to find the tapped row's
		// data.
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = AppDatabase.openDatabase(this);
		// When the bank can't be opened, the list stays empty and the page shows the no-records
		// text rather than an error.
		if (db != null) {
			// rowid desc puts the most recently inserted result first.
			Cursor c = db.rawQuery("select * from examresult3 where class=? order by rowid desc",
					new String[] { String.valueOf(AppDatabase.currentCategory) });
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("title", c.getString(c.getColumnIndex("datetime")));
				row.put("content", "成绩：" + c.getString(c.getColumnIndex("score")) + "分　用时："
						+ c.getString(c.getColumnIndex("time")));
				row.put("data", c.getString(c.getColumnIndex("data")));
				rows.add(row);
			}
			c.close();
			db.close();
		}
		((TextView) findViewById(R.id.content)).setText(rows.size() == 0 ? "还没有考试记录" : "共" + rows.size() + "次考试");
		ListView list = (ListView) findViewById(R.id.itemlist);
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.item_list,
				new String[] { "title", "content" }, new int[] { R.id.title, R.id.content }));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Page_ExamRecord3.this, Page_Exam3.class);
				intent.putExtra("mode", 999);
				intent.putExtra("data", rows.get(position).get("data"));
				startActivity(intent);
			}
		});
	}
}
