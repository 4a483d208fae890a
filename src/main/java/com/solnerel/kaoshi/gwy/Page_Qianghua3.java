/*
 * Lists the leaf chapters under the current subject with how far each has been practised, lowest
 * share first, and opens a tapped chapter in Page_Topic. Progress comes from the donenum_
 * preferences that Page_Topic writes under the savetag passed from here. The list is rebuilt in
 * onResume, so counts are fresh after returning from a practice.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intensive practice: the current subject's chapters that hold questions themselves (no child
 * classes), least practised first by done/num; a row opens its practice.
 */
public class Page_Qianghua3 extends Activity {
	/**
	 * Shared between onResume, which refills it, and the click listener, which maps a tapped
	 * position back to its chapter.
	 */
	final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		((TextView) findViewById(R.id.title)).setText("强化练习");
		((TextView) findViewById(R.id.content)).setText("针对自身不足的小节多练题");
		ListView list = (ListView) findViewById(R.id.itemlist);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> row = rows.get(position);
				Intent intent = new Intent(Page_Qianghua3.this, Page_Topic.class);
				intent.putExtra("mode", 2);
				intent.putExtra("fatherclass", 1);
				intent.putExtra("chapterid", Integer.parseInt(row.get("classid")));
				intent.putExtra("name", row.get("name"));
				intent.putExtra("savetag", row.get("name") + row.get("classid"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		rows.clear();
		SQLiteDatabase db = AppDatabase.openDatabase(this);
		if (db != null) {
			SharedPreferences prefs = getSharedPreferences("myflag", MODE_PRIVATE);
			String subject = String.valueOf(AppDatabase.subjectId);
			// Takes classes up to three levels below the subject: children, grandchildren and
			// great-grandchildren. haschild=0 keeps only leaves, and num<>0 keeps the division
			// below defined.
			Cursor c = db.rawQuery("select * from class where haschild=0 and num<>0 and (fatherclassid=?"
					+ " or fatherclassid in(select classid from class where fatherclassid=?)"
					+ " or fatherclassid in(select classid from class where fatherclassid in(select classid from class where fatherclassid=?)))"
					+ " order by ID asc", new String[] { subject, subject, subject });
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				String name = c.getString(c.getColumnIndex("title"));
				String classId = c.getString(c.getColumnIndex("classid"));
				int num = c.getInt(c.getColumnIndex("num"));
				// This is the same key that Page_Topic.onAnswered writes, because the savetag
				// passed on click is the name followed by the classid.
				int done = prefs.getInt("donenum_" + name + classId, 0);
				row.put("name", name);
				row.put("classid", classId);
				// Per-mille progress as an integer: 3 done of 40 gives 3000/40 = 75.
				row.put("rate", String.valueOf(done * 1000 / num));
				row.put("title", name);
				row.put("content", "已做 " + done + "/" + num);
				rows.add(row);
			}
			c.close();
			db.close();
		}
		// Ascending rate puts the least practised chapters on top. The sort also runs on an empty
		// list when the bank can't be opened.
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Integer.parseInt(a.get("rate")) - Integer.parseInt(b.get("rate"));
			}
		});
		((ListView) findViewById(R.id.itemlist)).setAdapter(new SimpleAdapter(this, rows, R.layout.item_list,
				new String[] { "title", "content" }, new int[] { R.id.title, R.id.content }));
	}
}
