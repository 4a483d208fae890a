/*
 * Loads one set of questions by the mode extra and publishes it as the shared list in
 * MainApplication. It shows the set through a pager whose QuestionFragment pages read that list by
 * position. One connection stays open for the activity's lifetime: showQuestion uses it for
 * material on each page change, onAnswered uses it to record wrong answers, and onDestroy closes
 * it.
 */
package com.solnerel.kaoshi.gwy;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.data.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Practice, one question a page (QuestionFragment). The extra "mode" picks the questions: 2 a
 * chapter, 8 a chapter with its child classes, 5 a past paper, 3 fifty random questions of the
 * current bank, -1 the questions answered wrongly before, 9 the question whose quesid is "key".
 * Answering page p stores donenum_&lt;savetag&gt; = max(stored, p + 1).
 */
public class Page_Topic extends FragmentActivity {
	List<Question> questions = new ArrayList<Question>();
	/**
	 * Null when the caller passed no savetag, which turns off progress saving in onAnswered.
	 */
	String saveTag;
	ViewPager viewPager;
	TextView pageCounter;
	/**
	 * Open from onCreate until onDestroy. It is null only when opening failed, and then the
	 * activity finishes at once.
	 */
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_topic);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.title)).setText(extras.getString("name"));
		saveTag = extras.getString("savetag");
		pageCounter = (TextView) findViewById(R.id.pages);
		database = AppDatabase.openDatabase(this);
		if (database == null) {
			Toast.makeText(this, "数据出现故障，请尝试进入左侧菜单，点击“初始设置”进行数据恢复！",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		String chapter = String.valueOf(extras.getInt("chapterid"));
		String bank = String.valueOf(AppDatabase.currentCategory);
		// Modes 2 and 5, and any value without its own case, fall to the default, which takes the
		// questions directly under chapterid.
		switch (extras.getInt("mode")) {
		case 8:
			questions = readQuestions(database, "fatherid=? or fatherid in(select classid from class where fatherclassid=?) order by quesid asc",
					chapter, chapter);
			break;
		case 3:
			// This set is random, so reopening gives a different fifty, or fewer when the bank
			// holds less.
			questions = readQuestions(database, "bankid=? order by random() limit 50", bank);
			break;
		case -1:
			questions = readQuestions(database, "id in(select id from wrong) and bankid=? order by quesid asc", bank);
			break;
		case 9:
			questions = readQuestions(database, "quesid=?", extras.getString("key"));
			break;
		default:
			questions = readQuestions(database, "fatherid=? order by quesid asc", chapter);
		}
		// Must come before the adapter is set, since each QuestionFragment looks its question up
		// in this shared list by position.
		MainApplication.getInstance().setQuestions(questions);
		// With no questions, the pager is never set up and the navigation buttons get no
		// listeners; only the notice is shown.
		if (questions.size() == 0) {
			pageCounter.setText("0/0");
			((TextView) findViewById(R.id.material)).setText("没有找到题目！");
			findViewById(R.id.item).setVisibility(View.VISIBLE);
			return;
		}

		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			public int getCount() {
				return questions.size();
			}

			public Fragment getItem(int position) {
				return QuestionFragment.newInstance(position, false);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showQuestion(position);
			}
		});
		// Clamps a saved page to the last question: page 7 with 5 questions opens page 4.
		int page = Math.min(extras.getInt("page", 0), questions.size() - 1);
		viewPager.setCurrentItem(page);
		// Called directly because setCurrentItem(0) on a new pager is no page change and fires no
		// onPageSelected.
		showQuestion(page);
		findViewById(R.id.btn_pre).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (viewPager.getCurrentItem() > 0)
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				else
					Toast.makeText(Page_Topic.this, "这是第一题！", Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (viewPager.getCurrentItem() < questions.size() - 1)
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				else
					Toast.makeText(Page_Topic.this, "这是最后一题！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The counter, and the material above the question when it belongs to one. */
	void showQuestion(int position) {
		pageCounter.setText((position + 1) + "/" + questions.size());
		int linkId = questions.get(position).getLinkId();
		// A linkId of -1 hides the material box. Any other value is the quesid of the row whose
		// topquestion fills the box as HTML.
		findViewById(R.id.item).setVisibility(linkId == -1 ? View.GONE : View.VISIBLE);
		if (linkId == -1)
			return;
		Cursor c = database.rawQuery("select topquestion from exam where quesid=?",
				new String[] { String.valueOf(linkId) });
		if (c.moveToFirst())
			((TextView) findViewById(R.id.material)).setText(Html.fromHtml(c.getString(0)));
		c.close();
	}

	/** Called by QuestionFragment once question p is answered. */
	void onAnswered(int position) {
		Question q = questions.get(position);
		// Multiple choices are compared as whole numbers, so 13 against 1 counts as wrong. insert
		// or ignore skips the insert instead of raising an error when it hits a constraint
		// conflict.
		if (q.getAnswer() != q.getUserAnswer())
			database.execSQL("insert or ignore into wrong(id) values(?)", new Object[] { q.getId() });
		if (saveTag == null)
			return;
		SharedPreferences prefs = getSharedPreferences("myflag", MODE_PRIVATE);
		String key = "donenum_" + saveTag;
		// Keeps the furthest page reached, not a count of answers: answering page 4 and then page
		// 1 leaves 5.
		if (prefs.getInt(key, 0) < position + 1)
			prefs.edit().putInt(key, position + 1).commit();
	}

	/** The exam rows that match where (with its values), as Questions not yet answered. */
	static List<Question> readQuestions(SQLiteDatabase db, String where, String... args) {
		List<Question> list = new ArrayList<Question>();
		// where is spliced after the select and must carry as many ? placeholders as args
		// supplies.
		Cursor c = db.rawQuery("select * from exam where " + where, args);
		while (c.moveToNext()) {
			Question q = new Question();
			q.setId(c.getInt(c.getColumnIndex("id")));
			q.setQuesId(c.getInt(c.getColumnIndex("quesid")));
			q.setMode(c.getInt(c.getColumnIndex("mode")));
			q.setModeName(c.getString(c.getColumnIndex("modename")));
			q.setQuestion(c.getString(c.getColumnIndex("question")));
			q.setAnswer(c.getInt(c.getColumnIndex("answer")));
			q.setExplan(c.getString(c.getColumnIndex("explan")));
			q.setOptionA(c.getString(c.getColumnIndex("qa")));
			q.setOptionB(c.getString(c.getColumnIndex("qb")));
			q.setOptionC(c.getString(c.getColumnIndex("qc")));
			q.setOptionD(c.getString(c.getColumnIndex("qd")));
			q.setOptionE(c.getString(c.getColumnIndex("qe")));
			// -1 marks the question unanswered for the answer sheet and for QuestionFragment.
			q.setUserAnswer(-1);
			q.setLinkId(c.getInt(c.getColumnIndex("linkid")));
			list.add(q);
		}
		c.close();
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (database != null)
			database.close();
	}
}
