/*
 * Matches the key against the exam table's question column with LIKE, through
 * Page_Topic.readQuestions. It searches either the current bank or the past papers of one kind,
 * and lists each hit's plain text with its answer letters.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnerel.data.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The questions whose text holds "key", each with its right answer. "fatherclass" says where to
 * look: 1 the current bank, 2 the national papers, 3 the provincial papers of the current subject.
 */
public class Page_Search extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		String key = getIntent().getStringExtra("key");
		int fatherclass = getIntent().getIntExtra("fatherclass", 1);
		((TextView) findViewById(R.id.title)).setText("搜索：" + key);
		SQLiteDatabase db = AppDatabase.openDatabase(this);
		if (db == null) {
			((TextView) findViewById(R.id.content)).setText("数据出现故障，请修复题库！");
			return;
		}
		// Wrapping the key in % matches it anywhere in the text; the pattern is bound as a
		// parameter, not spliced into the SQL.
		String like = "%" + key + "%";
		List<Question> found;
		// Any fatherclass other than 1 searches the past papers: zhenticlass mode 1 is used for 2,
		// and mode 0 for 3 or any other value.
		if (fatherclass == 1)
			found = Page_Topic.readQuestions(db, "bankid=? and question like ? order by quesid asc",
					String.valueOf(AppDatabase.currentCategory), like);
		else
			found = Page_Topic.readQuestions(db,
					"fatherid in(select classid from zhenticlass where fatherclassid=? and mode=?) and question like ? order by quesid asc",
					String.valueOf(AppDatabase.currentFatherClassId), fatherclass == 2 ? "1" : "0", like);
		// Closed before the rows are built, since the Questions already hold every value the list
		// needs.
		db.close();

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Question q : found) {
			Map<String, String> row = new HashMap<String, String>();
			// fromHtml drops the markup, so the row shows plain question text.
			row.put("title", Html.fromHtml(q.getQuestion()).toString().trim());
			row.put("content", "答案：" + QuestionFragment.letters(q.getAnswer()));
			rows.add(row);
		}
		((TextView) findViewById(R.id.content)).setText(
				found.size() == 0 ? "没有找到包含“" + key + "”的题目" : "共找到" + found.size() + "道题目");
		((ListView) findViewById(R.id.itemlist)).setAdapter(new SimpleAdapter(this, rows, R.layout.item_list,
				new String[] { "title", "content" }, new int[] { R.id.title, R.id.content }));
	}
}
