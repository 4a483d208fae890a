/*
 * Runs a timed mock exam on one screen. A background thread fills the question list from the
 * SQLite bank, choosing questions by the mode extra and the current category. It then posts
 * msgDataLoaded to the main-thread handler, which starts the countdown thread and builds a
 * ViewPager with one page per question. After that the handler drives everything: a tick each
 * second updates the clock, msgSubmitted scores the list, stores a result row and opens the result
 * screen, and msgReload refreshes the WebView that shows shared material above grouped questions.
 * The loader, the timer loop, the pager adapter and onResume all read the submitted flag, and
 * setting it stops the timer.
 */
package com.solnerel.kaoshi.gwy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.data.Question;
import analytics.PageTracker;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps all the state of one sitting. The loader thread fills the question list and questionCount
 * before it posts msgDataLoaded. TimerThread reads submitted and remainingTime, while the main
 * thread writes them.
 */
@SuppressLint("InflateParams") public class Page_Exam3 extends FragmentActivity {
	/**
	 * Comes from the "mode" extra and defaults to 1. The value 999 rebuilds a finished paper from
	 * the data extra instead of drawing new questions, and the mode is also passed on to the
	 * result screen.
	 */
	int mode;
	/**
	 * Questions in display order: pager position i shows questions.get(i). Once loading ends, the
	 * list is published through MainApplication.setQuestions.
	 */
	List<Question> questions;
	Handler handler;
	WebView topQuestionView;
	private LinearLayout progressLayout;
	private AnimationDrawable adProgress;
	TextView categoryName, pageCounter, unusedView;
	ExamPagerAdapter pagerAdapter;
	RelativeLayout topPanel;
	ImageButton scaleButton;
	/**
	 * The pager position last selected, set by PageChangeListener. nextQuestion and
	 * previousQuestion use it to keep moves within 0..questionCount-1.
	 */
	int unusedInt, currentIndex;
	/**
	 * Page count that ExamPagerAdapter reports. Each loader branch sets it after building its
	 * lists, so it stays 0 while loading is under way.
	 */
	private int questionCount;
	/**
	 * startTime is set when msgDataLoaded arrives, so time spent loading is not counted.
	 * remainingTime is recomputed on each tick, and the constructor seeds it with a positive
	 * value.
	 */
	long startTime, remainingTime;
	/**
	 * Set on manual submission, on time-up, on the fail message, on leaving through the exit
	 * dialog, and for mode 999. It ends the TimerThread loop and is passed to each fragment the
	 * adapter creates.
	 */
	boolean submitted, unusedFlag;
	/**
	 * Message codes handled by handler. Code 1, posted by sendDelayedNext, also advances to the
	 * next question.
	 */
	final int msgDataLoaded = 262, msgReload = 264, msgSubmitted = 1928, msgTimeUp = 1927, msgNoPass = 1926;
	final int msgTick = 1929;
	private SQLiteDatabase database;
	private ViewPager viewPager;
	/**
	 * Exam length: 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
	 */
	long examDuration = 2 * 60 * 60 * 1000;
	/**
	 * Record string in the form id,answer|id,answer…, the same format msgSubmitted builds. It is
	 * read only in mode 999.
	 */
	String dataString = null;
	/**
	 * Material HTML last shown in the top panel. applyNightMode keeps it so it can redraw it with
	 * the other background. It stays empty until a grouped question is shown.
	 */
	private String currentHtml = "" ;
	/**
	 * The linkid whose material topQuestionView currently holds, with -1 meaning none. When the
	 * next question shares this linkid, showQuestion skips both the query and the reload.
	 */
	private int currentQuesId = -1;

	/**
	 * remainingTime must start above zero. TimerThread checks it before the first tick has been
	 * handled, so a starting value of 0 would end the loop after one pass and post msgTimeUp at
	 * once.
	 */
	public Page_Exam3() {
		unusedFlag = false;
		questionCount = 0;
		currentIndex = 0;
		unusedInt = 3;
		startTime = 0;
		remainingTime = 10000;
		submitted = false;
	}

	@Override
	@SuppressLint({ "HandlerLeak", "NewApi" }) public void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.page_exam3);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This runs before topQuestionView is assigned, so the early return in applyNightMode
		// skips the WebView and only the icon and page background change here.
		applyNightMode(AppDatabase.nightMode);
		database = AppDatabase.openDatabase(this);
		// With no database nothing can be loaded, so the screen shows a recovery hint and closes.
		// The return keeps the rest of onCreate from using the null database.
		if (database == null) {
			Toast.makeText(Page_Exam3.this,
					"数据出现故障，请尝试进入左侧菜单，点击“初始设置”进行数据恢复！",
					Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		topPanel = (RelativeLayout) findViewById(R.id.item);
		topQuestionView = (WebView) findViewById(R.id.topquestion);
		WebSettings webSettings = topQuestionView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		// The TEXT_AUTOSIZING layout algorithm exists from API 19 on. Older versions use NORMAL.
		if (Build.VERSION.SDK_INT >= 19) {
			topQuestionView
					.getSettings()
					.setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING); 
		} else {
			topQuestionView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
		}
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		View pbView = findViewById(R.id.pb);
		pbView.setVisibility(View.VISIBLE);
		// The pb view's background has to be an AnimationDrawable or this cast fails. The
		// animation runs until msgDataLoaded stops it.
		adProgress = (AnimationDrawable) pbView.getBackground();
		adProgress.start();
		Bundle extras = getIntent().getExtras();
		// A missing "mode" extra gives 1. A missing "data" extra leaves dataString null, which
		// only mode 999 reads.
		this.mode = extras.getInt("mode", 1);
		this.dataString = extras.getString("data");
		questions = new ArrayList<Question>();
		// A rebuilt paper has no submit button.
		if (mode == 999) {
			Button jiaoquanBtn = (Button) findViewById(R.id.jiaoquan);
			jiaoquanBtn.setVisibility(View.GONE);			
		}
		// 处理消息
		handler = new Handler() {
			@SuppressLint("SimpleDateFormat") public void handleMessage(Message msg) {
				switch (msg.what) {
				// Loading is done. The spinner goes away, the clock starts now so the countdown
				// covers answering time only, and the pager is built at position 0.
				case msgDataLoaded:
					adProgress.stop();
					progressLayout.setVisibility(View.GONE);
					// The fenlei_name text view serves as the clock display that msgTick writes
					// to.
					categoryName = (TextView) findViewById(R.id.fenlei_name);
					startTime = System.currentTimeMillis();
					(new TimerThread()).start();
					pageCounter = (TextView) findViewById(R.id.pages);
					setupPager(0);
					break;
				case msgTick:
					long currentTime = System.currentTimeMillis();
					// With 3,723,000 ms left, there are 3723 s: hour 1, minute 2 and second 3,
					// shown as "1:02:03". The %(24*3600) step only matters beyond a day. Once time
					// runs out the text is no longer updated.
					remainingTime = examDuration - (currentTime - startTime);
					if (remainingTime > 0) {
						long hours = (remainingTime/1000)%(24*3600)/3600;
						long minutes = (remainingTime/1000)%(24*3600)%3600/60;
						long seconds = (remainingTime/1000)%(24*3600)%3600%60;
						String minuteStr = padTwo(String.valueOf(minutes));
						String secondStr = padTwo(String.valueOf(seconds));
						categoryName.setText(hours + ":" + minuteStr + ":" + secondStr);
					}
					break;
				case msgSubmitted:
					// Setting the flag first stops TimerThread at its next loop check.
					submitted = true;
					// Used time is derived the same way as the countdown. For example, 125 s gives
					// 0 hours, 2 minutes and 5 seconds, shown as "0:02:05".
					long usedTime = (System.currentTimeMillis() - startTime) / 1000;
					long usedhours = usedTime%(24*3600)/3600; 
					long usedminutes = usedTime%(24*3600)%3600/60;
					long usedseconds = usedTime%(24*3600)%3600%60;
					String timeText = usedhours + ":" + padTwo(String.valueOf(usedminutes)) + ":" + padTwo(String.valueOf(usedseconds));
					// A question scores only when its stored answer equals the user's answer, and
					// unanswered ones hold -1. When every draw slot in category 0 is filled, the
					// weights add up to 100: 40×0.8 + 15×0.8 + 10×0.6 + 10×0.7 + 10×0.5 + 10×0.8 +
					// 20×0.5 + 20×1.0.
					float score = 0;
					// 用data记录
					String data = "";
					// Builds the record string that mode 999 parses, in list order. For example,
					// ids 5 and 9, with 5 answered as 2 and 9 unanswered, give "5,2|9,-1".
					for (int i = 0; i < questions.size(); i++) {
						if (questions.get(i).getAnswer() == questions.get(i).getUserAnswer()) {
							score += questions.get(i).getScore();
						}
						if (i==0){
							data = data + questions.get(i).getId() + "," + questions.get(i).getUserAnswer() ;
						}else{
							data = data + "|" + questions.get(i).getId() + ","
									+ questions.get(i).getUserAnswer();	
						}
												
					}
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy年MM月dd日 HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					String datetime = formatter.format(curDate);
					// 保存考试成绩
					saveResult("" + AppDatabase.currentCategory, "" + score,
							"" + timeText, datetime, data);
					// Opens the result screen on top of this one. This activity is not finished,
					// and because submitted is now true, onResume switches it to review state when
					// the user returns.
					Intent intent = new Intent();
					intent.setClass(Page_Exam3.this, Page_ExamResult.class);
					Bundle extras = new Bundle();
					extras.putFloat("score", score);
					extras.putInt("mode", mode);
					extras.putCharSequence("times", timeText);
					intent.putExtras(extras);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
				case msgTimeUp:
					// Time-up and failing both force submission. The flag-2 dialog offers only OK,
					// and OK posts msgSubmitted.
					submitted = true;
					showConfirmDialog(Page_Exam3.this,findViewById(R.id.btn_pages),"您已经用完了考试时间，请交卷！", 2);
					break;
				case msgNoPass:
					submitted = true;
					showConfirmDialog(Page_Exam3.this, findViewById(R.id.btn_pages), "你已经错了6道题，考试不及格！！！", 2) ;
					break ;
				case 1:
					nextQuestion();
					break;
				case msgReload:
					// Reached 200 ms after reloadWebView, which runs after each loadData call on
					// the material view.
					topQuestionView.reload();
					break;
				}
			}
		};
	
		// 加载题库数据
		new Thread(new Runnable() {
			// Runs off the main thread: it only reads the database and fills the questions. All UI
			// work waits for msgDataLoaded.
			public void run() {
				if (mode == 999) {
					submitted = true;
					// 取得做题情况
					String[] quizRecord = dataString.split("\\|");
					String[] quizIds = new String[quizRecord.length];
					String[] quizAnswers = new String[quizRecord.length];
					String idLinks = "";
					for (int i = 0; i < quizRecord.length; i++) {
						// 取出questionID
						quizIds[i] = quizRecord[i].split(",")[0];
						quizAnswers[i] = quizRecord[i].split(",")[1];
						if (i == 0) {
							idLinks = idLinks + quizIds[i];
						} else {
							idLinks = idLinks + "," + quizIds[i];
						}
					}
					List<Question> qList = new ArrayList<Question>();
					// Fetches all recorded ids in one IN query. The database returns rows in its
					// own order, and the loop further down puts them back in record order.
					String sql = "select * from " + "exam" + " where "
							+ "id" + " in(" + idLinks + ")";
					Cursor c = null;
					try {
						c = database.rawQuery(sql, null);
						// Here questionCount is the number of rows returned. It bounds the lookup
						// loop below.
						questionCount = c.getCount();
						if (c.moveToFirst()) {
							for (int i = 0; i < questionCount; i++) {
								Question qs = new Question();
								qs.setId(c.getInt(c.getColumnIndex("id")));
								qs.setQuesId(c.getInt(c
										.getColumnIndex("quesid")));
								qs.setMode(c.getInt(c.getColumnIndex("mode")));
								qs.setModeName(c.getString(c.getColumnIndex("modename")));
								qs.setTopQuestion(c.getString(c
										.getColumnIndex("topquestion")));
								qs.setQuestion(c.getString(c
										.getColumnIndex("question")));
								qs.setAnswer((c.getInt(c.getColumnIndex("answer"))));
								qs.setChapter(c.getInt(c.getColumnIndex("zhangjie")));
								qs.setExplan(c.getString(c.getColumnIndex("explan")));
								qs.setQuesId(c.getInt(c.getColumnIndex("quesid")));
								// A null option column becomes an empty string before the tag
								// rewrite, so replaceAll never runs on null.
								String ax = (c.getString(c.getColumnIndex("qa")) == null ) ? "" : c.getString(c.getColumnIndex("qa"));
								String bx = (c.getString(c.getColumnIndex("qb")) == null ) ? "" : c.getString(c.getColumnIndex("qb"));
								String cx = (c.getString(c.getColumnIndex("qc")) == null ) ? "" : c.getString(c.getColumnIndex("qc"));
								String dx = (c.getString(c.getColumnIndex("qd")) == null ) ? "" : c.getString(c.getColumnIndex("qd"));
								String ex = (c.getString(c.getColumnIndex("qe")) == null ) ? "" : c.getString(c.getColumnIndex("qe"));
								// Turns each opening or closing p tag into a line break, so
								// "<p>A</p>" becomes "<br>A<br>". The sections of category 0 below
								// differ in whether they apply this rewrite.
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								// Each question of a rebuilt paper counts 1 point.
								qs.setScore((float) 1.0);
								// -1 marks a question as unanswered until the recorded answer is
								// applied below.
								qs.setUserAnswer(-1);
								qs.setLinkId((c.getInt(c.getColumnIndex("linkid"))));
								// A stored answer above 10 on a mode 1 or mode 2 row is treated as
								// multiple choice. For example, answer 12 with mode 1 ends up as
								// mode 3 with the multiple-choice name. The same rule is applied
								// in every section below.
								if ((c.getInt(c.getColumnIndex("answer"))) > 10
										&& (c.getInt(c.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList.add(qs);
								c.moveToNext();
							}
						}
					} catch (Exception e) {
					} finally {
						if (c != null) {
							try {
								c.close();
							} catch (Exception e) {
							}
						}
					}
					// 将已有的做题情况对应添加进去
					for (int j = 0; j < quizIds.length; j++) {
						for(int i = 0; i < questionCount; i++){
							if (qList.get(i).getId() == Integer.valueOf(quizIds[j])){
								qList.get(i).setUserAnswer(Integer.valueOf(quizAnswers[j]));
								questions.add(qList.get(i));
							}
						}
					}
				}
				else if (AppDatabase.currentCategory == AppDatabase.categories[0]) {
					// 随机加载数据
					try {
						// 取出言语理解的所有子分类
						String sqlQues = "select * from class where "
								+ "fatherclassid=206402"
								+ " order by " + "ID" + " asc";
						Cursor ac = database.rawQuery(sqlQues,
								null);
						// Builds a filter over a parent class and all its child classes. For
						// example, children 11 and 12 give "fatherid in(206402,11,12) ". If there
						// are no child rows, the filter stays "1=1" and the draw is not limited by
						// class.
						String coureString = "1=1";
						if (ac.moveToFirst()) {
							coureString = "fatherid in(206402";
							do {
								coureString = coureString + ","
										+ ac.getInt(ac.getColumnIndex("classid"));
							} while (ac.moveToNext());
							coureString = coureString + ") ";
						}
						// 取出言语理解40题
						List<Question> qList1 = new ArrayList<Question>();
						// linkid=-1 keeps questions that have shared material out of the draw.
						// ORDER BY RANDOM() with LIMIT 40 returns at most 40 rows, or fewer when
						// the pool is smaller.
						sqlQues = "select * from " + "exam"
								+ " where " + coureString
								+ " and "
								+ "mode"
								+ " = 1 and linkid=-1  order BY RANDOM() LIMIT 40";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								// The section name is fixed here instead of being read from the
								// modename column. The options in this section are kept as stored,
								// without the p-to-br rewrite.
								qs.setModeName("言语理解");
								qs.setTopQuestion(ac.getString(ac
										.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								// Each question in this section is worth 0.8, so 40 filled slots
								// give 32 points.
								qs.setScore((float) 0.8);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList1.add(qs);
								ac.moveToNext();
							}
						}
						// 取出数量关系15题
						sqlQues = "select * from class where "
								+ "fatherclassid=206455"
								+ " order by " + "ID" + " asc";
						ac = database.rawQuery(sqlQues,
								null);
						// Same parent-plus-children filter as above, for the section drawn 15 at a
						// time. With 0.8 per question, 15 slots give 12 points.
						coureString = "1=1";
						if (ac.moveToFirst()) {
							coureString = "fatherid in(206455";
							do {
								coureString = coureString + ","
										+ ac.getInt(ac.getColumnIndex("classid"));
							} while (ac.moveToNext());
							coureString = coureString + ") ";
						}						
						
						List<Question> qList2 = new ArrayList<Question>();
						sqlQues = "select * from " + "exam" + " where "
								+ coureString
								+ " and "
								+ "mode"
								+ " = 1 and linkid=-1 order BY RANDOM() LIMIT 15";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("数量关系");
								qs.setTopQuestion(ac.getString(ac
										.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 0.8);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList2.add(qs);
								ac.moveToNext();
							}
						}

						// 取出图形推理 10题
						List<Question> qList3 = new ArrayList<Question>();
						// The parent id is written as a sum, here 206401 + 329 = 206730. The three
						// sections that follow use single-parent filters in the same way.
						sqlQues = "select * from " + "exam" + " where "
								+ "fatherid" + "=" + (206401 + 329)
								+ " and "
								+ "mode"
								+ " = 1 and linkid=-1  order BY RANDOM() LIMIT 10";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("判断推理-图形推理");
								qs.setTopQuestion(ac.getString(ac
										.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								// Worth 0.6 each, so 10 questions give 6 points.
								qs.setScore((float) 0.6);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList3.add(qs);
								ac.moveToNext();
							}
						}
						// 取出定义判断 10题
						List<Question> qList4 = new ArrayList<Question>();
						// Parent id 206401 + 419 = 206820. Its 10 questions are worth 0.7 each.
						sqlQues = "select * from " + "exam" + " where "
								+ "fatherid" + "=" + (206401 + 419)
								+ " and "
								+ "mode"
								+ " = 1 and linkid=-1  order BY RANDOM() LIMIT 10";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("判断推理-定义判断");
								qs.setTopQuestion(ac.getString(ac
										.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 0.7);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList4.add(qs);
								ac.moveToNext();
							}
						}
						// 取出类比推理 10题
						List<Question> qList5 = new ArrayList<Question>();
						// Parent id 206401 + 427 = 206828. Its 10 questions are worth 0.5 each.
						sqlQues = "select * from " + "exam" + " where "
								+ "fatherid" + "=" + (206401 + 427)
								+ " and "
								+ "mode"
								+ " = 1 and linkid=-1  order BY RANDOM() LIMIT 10";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("判断推理-类比推理");
								qs.setTopQuestion(ac.getString(ac
										.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 0.5);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList5.add(qs);
								ac.moveToNext();
							}
						}
						// 取出逻辑判断 10题
						List<Question> qList6 = new ArrayList<Question>();
						// 206401 + 437 = 206838.
						sqlQues = "select * from " + "exam" + " where "
								+ "fatherid" + "=" + (206401 + 437)
								+ " and "
								+ "mode"
								+ " = 1 and linkid=-1  order BY RANDOM() LIMIT 10";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("判断推理-逻辑判断");
								qs.setTopQuestion(ac.getString(ac
										.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 0.8);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList6.add(qs);
								ac.moveToNext();
							}
						}						
						sqlQues = "select * from class where "
								+ "fatherclassid=203926"
								+ " order by " + "ID" + " asc";
						ac = database.rawQuery(sqlQues,
								null);
						// Parent-plus-children filter for the 20-question section. Its options get
						// the p-to-br rewrite, and each question is worth 0.5.
						coureString = "1=1";
						if (ac.moveToFirst()) {
							coureString = "fatherid in(203926";
							do {
								coureString = coureString + ","
										+ ac.getInt(ac.getColumnIndex("classid"));
							} while (ac.moveToNext());
							coureString = coureString + ") ";
						}
						// 取出常识判断 20题
						List<Question> qList7 = new ArrayList<Question>();
						sqlQues = "select * from " + "exam"
								+ " where " + coureString
								+ " and "
								+ "mode"
								+ " = 1 and linkid=-1 order BY RANDOM() LIMIT 20";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("常识判断");
								qs.setTopQuestion(ac.getString(ac
										.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 0.5);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList7.add(qs);
								ac.moveToNext();
							}
						}
						// 取出资料分析 20题
						String linkids = "1=1";
						// 取出所有适用的linkid
						sqlQues = "select quesid from " + "exam" + " where "
								+ "linkid" + "<>-1 and " + " linkid"
								+ "=quesid" + " and bankid=1" + " order BY RANDOM()";
						Cursor mycursor = null;
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							// The leading 0 keeps the IN list valid even if no group qualifies,
							// and qualifying quesids are appended after it. If no head row exists
							// at all, the filter stays "1=1".
							linkids = "linkid in(0";
							int number = 0;
							do {
								int quesid = ac.getInt(ac
										.getColumnIndex("quesid"));
								// Counts the rows that share this linkid, the head row included. A
								// group qualifies only with exactly 5 rows.
								sqlQues = "select count(id) from " + "exam"
										+ " where " + "linkid" + "=" + quesid
										+ " order BY quesid asc";
								mycursor = database.rawQuery(sqlQues,
										null);
								// 只取恰好有5道小题的材料，最多4组
								if (mycursor.moveToFirst() && mycursor.getInt(0) == 5) {
									linkids = linkids + "," + quesid;
									number++;
								}
								mycursor.close();
							} while (ac.moveToNext() && number < 4);
							linkids = linkids + ") ";
						}
						if (ac != null) {
							ac.close();
						}
						List<Question> qList8 = new ArrayList<Question>();
						// Loads every row of the chosen groups, head rows included, sorted by
						// quesid rather than in the order the groups were drawn.
						sqlQues = "select * from " + "exam" + " where "
								+ linkids + " order BY " + "quesid" + " asc";
						ac = database.rawQuery(sqlQues,
								null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("资料分析");
								qs.setTopQuestion(ac.getString(ac.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								// Each grouped question is worth 1.0, so 20 questions give 20
								// points.
								qs.setScore((float) 1.0);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList8.add(qs);
								ac.moveToNext();
							}
						}
						// 合并list
						questions.addAll(qList1);
						questions.addAll(qList2);
						questions.addAll(qList3);
						questions.addAll(qList4);
						questions.addAll(qList5);
						questions.addAll(qList6);
						questions.addAll(qList7);
						questions.addAll(qList8);
						questionCount = questions.size();
						if (ac != null) {
							ac.close();
						}
					} catch (Exception e) {
					}
				}else if ( AppDatabase.currentCategory == AppDatabase.categories[3] ){					 
					// 随机加载数据
					try {
						// 取出 mode=1 的 40 题
						List<Question> qList1 = new ArrayList<Question>();
						String sqlQues = "select * from exam where bankid=4 and linkid=-1 and mode=1 order BY RANDOM() LIMIT 40";
						Cursor ac = database.rawQuery(sqlQues, null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName((ac.getString(ac.getColumnIndex("modename"))));
								qs.setTopQuestion(ac.getString(ac.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 1);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								// A mode-1 row with an answer above 10 is relabelled as mode 3
								// here, even though it was drawn into the mode-1 section.
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList1.add(qs);
								ac.moveToNext();
							}
						}
						// 取出 mode=3 的 30 题
						List<Question> qList2 = new ArrayList<Question>();
						sqlQues = "select * from exam where bankid=4 and linkid=-1 and mode=3 order BY RANDOM() LIMIT 30";
						ac = database.rawQuery(sqlQues, null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName((ac.getString(ac.getColumnIndex("modename"))));
								qs.setTopQuestion(ac.getString(ac.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 1);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList2.add(qs);
								ac.moveToNext();
							}
						}
						// 取出 mode=2 的 10 题
						List<Question> qList3 = new ArrayList<Question>();
						sqlQues = "select * from exam where bankid=4 and linkid=-1 and mode=2 order BY RANDOM() LIMIT 10"; 
						ac = database.rawQuery(sqlQues, null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName((ac.getString(ac.getColumnIndex("modename"))));
								qs.setTopQuestion(ac.getString(ac.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 1);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList3.add(qs);
								ac.moveToNext();
							}
						}
						// 取出资料分析 20题
						String linkids = "1=1";
						// 取出所有适用的linkid
						sqlQues = "select quesid from exam where linkid<>-1 and  linkid=quesid and bankid=4 order BY RANDOM()";
						Cursor mycursor = null;
						ac = database.rawQuery(sqlQues, null);
						if (ac.moveToFirst()) {
							linkids = "linkid in(0";
							int number = 0;
							do {
								int quesid = ac.getInt(ac.getColumnIndex("quesid"));
								sqlQues = "select count(id) from exam where linkid="+ quesid + " order BY quesid asc";
								mycursor = database.rawQuery(sqlQues,null);
								// 只取恰好有5道小题的材料，最多4组
								if (mycursor.moveToFirst() && mycursor.getInt(0) == 5) {
									linkids = linkids + "," + quesid;
									number++;
								}
								mycursor.close();
							} while (ac.moveToNext() && number < 4);
							linkids = linkids + ") ";
						}
						if (ac != null) {
							ac.close();
						}
						List<Question> qList4 = new ArrayList<Question>();
						sqlQues = "select * from exam where " + linkids + " order BY quesid asc";
						ac = database.rawQuery(sqlQues,null);
						if (ac.moveToFirst()) {
							for (int i = 0; i < ac.getCount(); i++) {
								Question qs = new Question();
								qs.setId(ac.getInt(ac.getColumnIndex("id")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								qs.setMode(ac.getInt(ac.getColumnIndex("mode")));
								qs.setModeName("资料分析");
								qs.setTopQuestion(ac.getString(ac.getColumnIndex("topquestion")));
								qs.setQuestion(ac.getString(ac.getColumnIndex("question")));
								qs.setAnswer((ac.getInt(ac.getColumnIndex("answer"))));
								qs.setChapter(ac.getInt(ac.getColumnIndex("zhangjie")));
								qs.setExplan(ac.getString(ac.getColumnIndex("explan")));
								qs.setQuesId(ac.getInt(ac.getColumnIndex("quesid")));
								String ax = (ac.getString(ac.getColumnIndex("qa")) == null ) ? "" : ac.getString(ac.getColumnIndex("qa"));
								String bx = (ac.getString(ac.getColumnIndex("qb")) == null ) ? "" : ac.getString(ac.getColumnIndex("qb"));
								String cx = (ac.getString(ac.getColumnIndex("qc")) == null ) ? "" : ac.getString(ac.getColumnIndex("qc"));
								String dx = (ac.getString(ac.getColumnIndex("qd")) == null ) ? "" : ac.getString(ac.getColumnIndex("qd"));
								String ex = (ac.getString(ac.getColumnIndex("qe")) == null ) ? "" : ac.getString(ac.getColumnIndex("qe"));
								ax = ax.replaceAll("</?p[^>]*>", "<br>");
								bx = bx.replaceAll("</?p[^>]*>", "<br>");
								cx = cx.replaceAll("</?p[^>]*>", "<br>");
								dx = dx.replaceAll("</?p[^>]*>", "<br>");
								ex = ex.replaceAll("</?p[^>]*>", "<br>");
								qs.setOptionA(ax);
								qs.setOptionB(bx);
								qs.setOptionC(cx);
								qs.setOptionD(dx);
								qs.setOptionE(ex);
								qs.setScore((float) 1);
								qs.setUserAnswer(-1);
								qs.setLinkId((ac.getInt(ac.getColumnIndex("linkid"))));
								if ((ac.getInt(ac.getColumnIndex("answer"))) > 10
										&& (ac.getInt(ac.getColumnIndex("mode")) < 3)) {
									qs.setMode(3);
									qs.setModeName("多项选择题");
								}
								qList4.add(qs);
								ac.moveToNext();
							}
						}
						//合并所有的list
						questions.addAll(qList1);
						questions.addAll(qList2);
						questions.addAll(qList3);
						questions.addAll(qList4);					
						// questionCount now equals the length of the merged list, which becomes
						// the pager's page count.
						questionCount = questions.size();						
						if (ac != null) {
							ac.close();
						}
					} catch (Exception e) {
					}
				}//end of AppDatabase.currentCategory == AppDatabase.categories[3]
				((MainApplication) Page_Exam3.this.getApplication())
				.setQuestions(questions);
				Message msg = new Message();
				msg.what = msgDataLoaded;
				handler.sendMessageDelayed(msg, 50L);
			}
		}).start();
		LinearLayout previousBtn = (LinearLayout) findViewById(R.id.btn_pre);
		LinearLayout nextBtn = (LinearLayout) findViewById(R.id.btn_next);
		LinearLayout answerBtn = (LinearLayout) findViewById(R.id.btn_pages);
		previousBtn.setClickable(true);
		nextBtn.setClickable(true);
		answerBtn.setClickable(true);
		// 设置前一题和下一题点击事件
		previousBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				previousQuestion();
			}
		});
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});
		// 设置答题卡点击事件
		answerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping does nothing until loading has filled the list.
				if (questions == null || questions.size() == 0)
					return;
				showAnswerSheet(Page_Exam3.this, findViewById(R.id.btn_pages));
			}
		});
		// 设置交卷按钮事件
		Button jiaoquanBtn = (Button) findViewById(R.id.jiaoquan);
		jiaoquanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查是否都做完了
				int undoneCount = 0;
				// Counts questions still at -1. For example, 3 unanswered gives "您还有3道题未做，是否交卷？",
				// and 0 gives the plain confirmation. Both dialogs use flag 1, so they can be
				// dismissed.
				for (Question question : questions) {
					if (question.getUserAnswer() == -1)
						undoneCount += 1;
				}
				if (undoneCount == 0) {
					showConfirmDialog(
							Page_Exam3.this,
							findViewById(R.id.btn_pages),
							"时间尚未结束，是否交卷？", 1);
				} else {
					showConfirmDialog(
							Page_Exam3.this,
							findViewById(R.id.btn_pages),
							"您还有" + undoneCount + "道题未做，是否交卷？",
							1);
				}
			}
		});
		// 夜间模式
		ImageButton nightmodeBtn = (ImageButton) findViewById(R.id.nightmode);
		nightmodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (questions == null || questions.size() == 0)
					return;
				// The choice is stored under "nightmode" in the "myflag" preferences.
				// AppDatabase.nightMode also changes, so later pages and materials use the new
				// setting. commit writes synchronously.
				SharedPreferences sp = getSharedPreferences("myflag", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (AppDatabase.nightMode == true) {
					applyNightMode(false);
					editor.putBoolean("nightmode", false);
					AppDatabase.nightMode = false;
					((ImageButton) v).setImageResource(R.drawable.ico_day_moon);
				} else {
					applyNightMode(true);
					editor.putBoolean("nightmode", true);
					AppDatabase.nightMode = true;
					((ImageButton) v).setImageResource(R.drawable.ico_day_sun);
				}
				editor.commit();
				// The adapter reports every page as changed (see getItemPosition), so the pages
				// pick up the new mode.
				pagerAdapter.notifyDataSetChanged();
			}
		});
		// 设置字号
		ImageButton fontmodeBtn = (ImageButton) findViewById(R.id.fontmode);
		fontmodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (questions == null || questions.size() == 0)
					return;
				showFontPopup(Page_Exam3.this, findViewById(R.id.fontmode));
			}
		});
		scaleButton = (ImageButton) findViewById(R.id.btn_scale);
		scaleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 改变顶部面板的高度
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
				// Toggles the material panel between a strip 60 dp high and four sevenths of the
				// screen. For example, density 2 gives a threshold of 120 px, and a 1920 px screen
				// expands to 1920/7*4 = 274*4 = 1096 px with integer division.
				if (p.height > (int) (60 * AppDatabase.density)) {
					p.height = (int) (60 * AppDatabase.density);
					((ImageButton) v)
							.setImageResource(R.drawable.ico_dropbig);
				} else {
					p.height = AppDatabase.screenHeight / 7 * 4;
					((ImageButton) v)
							.setImageResource(R.drawable.ico_dropsmall);
				}
				topPanel.setLayoutParams(p);
			}
		});
	}
	// 应用夜间模式
	private void applyNightMode(boolean isNightMode) {
		// The icon shown is the one for switching back: a sun in night mode, a moon in day mode.
		if (isNightMode) {
			((ImageButton) findViewById(R.id.nightmode))
					.setImageResource(R.drawable.ico_day_sun);
			((RelativeLayout) findViewById(R.id.page))
					.setBackgroundColor(this.getResources().getColor(
							R.color.bg_page_night));
		} else {
			((ImageButton) findViewById(R.id.nightmode))
					.setImageResource(R.drawable.ico_day_moon);
			((RelativeLayout) findViewById(R.id.page))
					.setBackgroundColor(this.getResources().getColor(
							R.color.bg_page_sunny));
		}
		// If no material has been shown yet, only the page colours change.
		if (topQuestionView == null || currentHtml.equals(""))
			return;
		if (isNightMode) {
			// From API 13 the HTML is passed raw; below that it is URL-encoded first, and the "+"
			// to space replacement turns URLEncoder's encoded spaces back into spaces.
			if (Build.VERSION.SDK_INT >= 13) {
				topQuestionView.loadData(
						buildHtml(currentHtml, "#0076a9"), "text/html; charset=utf-8", "utf-8");
			} else {
				topQuestionView.loadData(URLEncoder
						.encode(buildHtml(currentHtml, "#0076a9"))
						.replaceAll("\\+", " "), "text/html; charset=utf-8",
						"utf-8");
			}
		} else {
			if (Build.VERSION.SDK_INT >= 13) {
				topQuestionView.loadData(
						buildHtml(currentHtml, "#ffffff"), "text/html; charset=utf-8", "utf-8");
			} else {
				topQuestionView.loadData(URLEncoder
						.encode(buildHtml(currentHtml, "#ffffff"))
						.replaceAll("\\+", " "), "text/html; charset=utf-8",
						"utf-8");
			}
		}
		// 强制刷新
		reloadWebView();
	}

	// 增加两位长度的字符串
	private String padTwo(String sTime) {
		// Pads only single characters, so "7" becomes "07" and "12" stays as it is. Callers pass
		// minutes and seconds in 0..59.
		return sTime.length() == 1 ? ("0" + sTime) : sTime;
	}

	/**
	 * Called once, from msgDataLoaded. Setting the page that is already current does not fire
	 * onPageSelected, so page 0 has to be shown directly.
	 */
	private void setupPager(int startIndex) {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(startIndex);
		if (startIndex == 0){
			showQuestion(startIndex);
		}
	}

	/**
	 * Posts a tick every second until time runs out or the exam is submitted or left. msgTimeUp is
	 * sent only if the loop ended without either. An interrupt is logged and the loop continues.
	 */
	public class TimerThread extends Thread {
		@Override public void run() {
			do {
				try {
					// The thread sleeps before each tick, so the first tick arrives one second
					// after loading ends.
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = msgTick;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (remainingTime > 0 && !submitted);
			if (!submitted) {
				Message msg = new Message();
				msg.what = msgTimeUp;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Serves one QuestionFragment per position. Each fragment gets the submitted value current at
	 * the time it is created.
	 */
	public class ExamPagerAdapter extends FragmentPagerAdapter {
		public ExamPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			// Stays 0 until a loader has set questionCount.
			return questionCount;
		}

		public Fragment getItem(int position) {
			// Passes the position and submitted to the new fragment, so fragments created after
			// submission receive true.
			return QuestionFragment.newInstance(position, submitted);
		}

		@Override public int getItemPosition(Object object) {
			int position;
			if (object.getClass().getName()
					.equals(QuestionFragment.class.getName())) {
				// POSITION_NONE for every QuestionFragment makes notifyDataSetChanged refresh each
				// page instead of keeping it as is. The font, night-mode and onResume changes rely
				// on this.
				position = POSITION_NONE;
			} else {
				position = super.getItemPosition(object);
			}
			return position;
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageSelected(int arg0) {
			// Every page change goes through here: swipes, next/previous and answer-sheet jumps.
			currentIndex = arg0;
			showQuestion(currentIndex);
		}
	}

	private void showQuestion(int position) {
		// Position 4 in a 135-question paper shows "5/135".
		pageCounter.setText((position + 1) + "/" + questionCount);
		// Only questions with a linkid other than -1 have shared material. All others hide the top
		// panel.
		if (questions.get(position).getLinkId() != -1) {
			topPanel.setVisibility(View.VISIBLE);
			// Questions in the same group share a linkid, so moving inside a group keeps the
			// loaded material without querying again.
			if(currentQuesId != questions.get(position).getLinkId()){
				currentQuesId = questions.get(position).getLinkId();
				String topQuestion = "";
				Cursor c = null;
				try {
					// The material comes from the row whose quesid equals the linkid, which is the
					// group's head row. If no row matches, topQuestion stays empty.
					c = database.rawQuery("select topquestion from  exam  where quesid ="
							+ currentQuesId, null);
					if (c.moveToFirst()) {
						topQuestion = c.getString(c.getColumnIndex("topquestion"));
					}
				} catch (Exception e) {
				} finally {
					if (c != null) {
						try {
							c.close();
						} catch (Exception e) {
						}
					}
				}
				// Removes one fixed numbering span, replaces one image host prefix with another,
				// and appends three line breaks at the end.
				currentHtml = topQuestion.replace("<span style=\"color:#000000; \"> 1、</span>", "")
						.replace("http://quizsite.example", "http://img.quizsite.example")
						+ "<br><br><br>";
				String color;
				// Uses the same background colours as applyNightMode: #0076a9 at night and #ffffff
				// by day.
				if (AppDatabase.nightMode)
					color = "#0076a9";
				else {
					color = "#ffffff";
				}
				if(Build.VERSION.SDK_INT >= 13){
					topQuestionView.loadData(buildHtml(currentHtml, color), "text/html; charset=utf-8", "utf-8");
				}else{
					// Below API 13, the HTML is URL-encoded with "+" turned back into spaces, the
					// same way as in applyNightMode.
					topQuestionView.loadData(URLEncoder.encode(buildHtml(currentHtml,color)).replaceAll("\\+", " "),"text/html; charset=utf-8", "utf-8");
				}
				// 强制刷新
				reloadWebView();
			}
		} else {
			topPanel.setVisibility(View.GONE);
		}
	}

	public void reloadWebView() {
		Message msg = new Message();
		msg.what = msgReload;
		// The reload is posted instead of called directly, so it runs on the handler after the
		// loadData call above.
		handler.sendMessageDelayed(msg, 200L);
	}

	private String buildHtml(String html, String color) {
		// The page head sets a device-width viewport with zoom turned off, and caps images at the
		// view's width. The body class gives line height 1.5 and the chosen background colour.
		String s = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}"
				+ ".bak{line-height:1.5; background-color:" + color + "}" + "</style></head>";
		return "<html>" + s + "<body class=\"bak\">" + html + "</body></html>";
	}

	@SuppressLint("NewApi") public void nextQuestion() {
		// At the last index the pager does not move and a toast says this is the last question.
		if(currentIndex < questionCount - 1){
			viewPager.setCurrentItem(currentIndex + 1);
		}else{
			showToast("这是最后一题！");
		}
	}

	public void previousQuestion() {
		// At index 0 the pager does not move and a toast says this is the first question.
		if(currentIndex > 0){
			viewPager.setCurrentItem(currentIndex - 1);
		}else{
			showToast("这是第一题！");
		}
	}

	public void sendDelayedNext() {
		Message msg = new Message();
		msg.what = 1;
		// The 500 ms delay lets the current page stay visible for a moment before the handler
		// moves forward.
		handler.sendMessageDelayed(msg, 500L);
	}

	/**
	 * Takes the height before the width. For example, a 400×200 bitmap with newHeight 100 and
	 * newWidth 200 scales by 0.5 on both axes. createBitmap is called with filtering on, and the
	 * original bitmap is returned if the result is null.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleW = (float) newWidth / width;
		float scaleH = (float) newHeight / height;
		matrix.postScale(scaleW, scaleH);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		if (newbmp != null) {
			return newbmp;
		}
		return bitmap;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a full-screen popup with a 7-column grid of questions from ExamGridAdapter. Tapping
	 * cell n moves the pager to n, which fires onPageSelected and updates currentIndex.
	 */
	public void showAnswerSheet(Context context, View v) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_exam, null, false);
		final PopupWindow popup = new PopupWindow(layout,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

		popup.setAnimationStyle(R.style.PopupAnimation_alpha);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		GridView examGrid = (GridView) layout.findViewById(R.id.examitem);
		examGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		examGrid.setNumColumns(7);
		examGrid.setAdapter(new ExamGridAdapter(this, questions));
		examGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				popup.dismiss();
				viewPager.setCurrentItem(arg2);
			}
		});

		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's root view closes it. Returning false leaves the event
				// unconsumed.
				popup.dismiss();
				return false;
			}
		});
		layout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key closes the sheet. Returning true consumes every key while the
				// sheet's view has focus.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					popup.dismiss();
				}
				return true;
			}
		});

	}

	/**
	 * Flag 1 shows the back button, and flag 2 hides it and the cancel icon so only submitting
	 * remains. OK posts msgSubmitted. With flag 1 any touch on the dialog's root view closes it.
	 */
	public void showConfirmDialog(Context context, View v, String msg,final int flag) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_dialog, null, false);
		final PopupWindow popup = new PopupWindow(layout,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				popup.dismiss();
				return false;
			}
		});
		popup.setAnimationStyle(R.style.PopupAnimation_alpha);
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		Button btn1 = (Button) layout.findViewById(R.id.btnOk);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK posts msgSubmitted and then closes the popup. Scoring runs when the handler
				// picks up the message.
				Message msg = new Message();
				msg.what = msgSubmitted;
				handler.sendMessage(msg);
				popup.dismiss();
			}
		});
		Button btn2 = (Button) layout.findViewById(R.id.btnBack);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		ImageView btn3 = (ImageView) layout.findViewById(R.id.ivCancel);
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		final TextView content = (TextView) layout.findViewById(R.id.content);
		content.setText(msg);
		if(flag == 1)
			btn2.setVisibility(View.VISIBLE);
		else if (flag == 2) {
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			// With flag 2, removing the touch listener means a tap outside cannot close the
			// dialog, so only OK can.
			layout.setOnTouchListener(null);
		}

	}

	// 字号设置
	public void showFontPopup(Context context, View v) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_fontmode, null, false);
		final PopupWindow popup = new PopupWindow(layout,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

		popup.setAnimationStyle(R.style.PopupAnimation_alpha);
		popup.setBackgroundDrawable(new BitmapDrawable());
		// Shows four buttons that set text sizes 14, 16, 18 and 22. Each one saves the size and
		// closes the popup.
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		layout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key closes the popup. Every key is consumed while the popup's view has
				// focus.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					popup.dismiss();
				}
				return true;
			}
		});
		Button smallbtn = (Button) layout.findViewById(R.id.btn_small);
		Button middlebtn = (Button) layout.findViewById(R.id.btn_middle);
		Button bigbtn = (Button) layout.findViewById(R.id.btn_big);
		Button hugebtn = (Button) layout.findViewById(R.id.btn_huge);
		smallbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFontSize(14);
				popup.dismiss();
			}
		});
		middlebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFontSize(16);
				popup.dismiss();
			}
		});
		bigbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFontSize(18);
				popup.dismiss();
			}
		});
		hugebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFontSize(22);
				popup.dismiss();
			}
		});
	}

	/**
	 * Inserts one row into examresult3 with the category, score, time used, date and answer
	 * record. It returns SQLiteDatabase.insert's result: the new row id, or -1 on failure.
	 */
	public long saveResult(String category, String score, String time,
			String date, String data) {
		ContentValues values = new ContentValues();
		values.put("class", category);
		values.put("score", score);
		values.put("time", time);
		values.put("datetime", date);
		values.put("data", data);
		return database.insert("examresult3", null, values);
	}

	private void setFontSize(float size) {
		// AppDatabase.fontSize is shared state, and the value is also stored under "fontsize" in
		// "myflag". The adapter refresh then applies it to the pages.
		AppDatabase.fontSize = size;
		SharedPreferences sp = getSharedPreferences("myflag", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("fontsize", size);
		editor.commit();
		pagerAdapter.notifyDataSetChanged();
	}

	// 返回键响应代码
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key press opens the exit dialog. Repeated key events from holding
		// the key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
		}
		return false;
	}

	// 确认退出
	public void confirmExit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定要退出考试吗？");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Leaving stops TimerThread, closes the database and clears the question
						// list before finishing.
						submitted = true;
						if (database != null) {
							database.close();
							database = null;
						}
						if (questions != null) {
							questions.clear();
							questions = null;
						}
						Page_Exam3.this.finish();
					}
				});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	public void onPause() {
		super.onPause();
		// Ends the page's analytics session under "Page_Exam3". onResume starts it again.
		PageTracker.onPageEnd("Page_Exam3");
		PageTracker.onPause(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Back from the result screen after a real submission, the pager jumps to the first
		// question and the submit button is hidden. The pages are refreshed so they show the
		// submitted state. On the first resume submitted is false, and mode 999 is excluded, so
		// viewPager is not used before setupPager has created it.
		if(submitted && mode != 999){
			viewPager.setCurrentItem(0);
			Button jiaoquanBtn = (Button) findViewById(R.id.jiaoquan);
			jiaoquanBtn.setVisibility(View.GONE);	
			pagerAdapter.notifyDataSetChanged();
		}
		PageTracker.onPageStart("Page_Exam3");
		PageTracker.onResume(this);
	}
}
