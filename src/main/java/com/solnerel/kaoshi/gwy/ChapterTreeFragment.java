/*
 * Builds a three-level chapter tree for the current subject from the local SQLite "class" table
 * and shows it in an animated expandable list, under a header of practice, mistake, exam and
 * search shortcuts that launch the question screens. onCreateView loads the whole tree once into
 * chapters, which the top adapter and the click handlers both index by group position. Each
 * top-level child row is itself a nested ExpandableListView backed by a one-group
 * SubChapterAdapter, and its height is set by hand on expand and collapse. Progress counts come
 * from the "myflag" SharedPreferences under "donenum_" plus title plus class id, and while rows
 * draw a parent's stored count is raised to the sum of its children's counts. If the database
 * cannot be opened or yields no chapters, a dialog offers to delete the data files and relaunch
 * the app.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.pay.PayActivityV2;
import com.solnerel.pay.PayConfig;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import analytics.PageTracker;

public class ChapterTreeFragment extends Fragment {
	private  View rootView;

	/**
	 * Top-level list, assigned in onCreateView; the group click handler uses it to drive the
	 * animated expand and collapse.
	 */
	AnimatedExpandableListView listView; 
	TopChapterAdapter adapter = null;
	/**
	 * Overwritten with AppDatabase.subjectId in every onCreateView before the first query, so the
	 * initial 1 is only seen before the view exists.
	 */
	int fatherClassId = 1;
	/**
	 * Row height in pixels. onCreate replaces the default from a dimension resource, and
	 * createListView, SubChapterAdapter rows and the nested-list height formula all use it, so
	 * they stay consistent.
	 */
	private int itemHeight=200;
	/**
	 * Left padding applied to every nested list in getRealChildView; nothing in this class changes
	 * it from 0.
	 */
	private int indent=0;
	
	/**
	 * Top-level chapters, each holding its second-level children, which hold their third-level
	 * children. Group position g in the list maps directly to chapters.get(g).
	 */
	List<com.solnerel.data.ChapterItem> chapters;
	int selectedIndex;
	String chapterName;
	String chapterTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDimension returns the dimension already scaled to pixels for the screen density; the
		// cast truncates any fraction.
		itemHeight = (int) getResources().getDimension(R.dimen.dimen_42_dip);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.page_ke1, null);		
		
		// The subject is read from shared static state each time the view is created, so the tree
		// reflects whichever subject is current at that moment.
		fatherClassId=AppDatabase.subjectId;
		chapters = new ArrayList<com.solnerel.data.ChapterItem>();
		
		// openDatabase can return null, and that case is handled right below.
		SQLiteDatabase mydb = AppDatabase.openDatabase(getActivity());
		
		// With no database the fragment shows the repair dialog and returns the bare root view. No
		// list, header or listeners are wired, and listView and adapter stay null.
		if(mydb==null){
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("检测到您最近使用第三方软件进行了手机清理操作，本软件的缓存数据已被清空，题库数据遭到破坏，需要修复题库后才能继续使用。")
			.setPositiveButton(
					"修复题库",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// The repair runs on a worker thread. repairDatabase deletes the
							// files, schedules the toast through restartHandler and restarts the
							// app.
							new Thread(new Runnable() {	
								public void run() {
									repairDatabase();
								}
							}).start();
						}
					}).setNegativeButton("取消", null).create().show();
			return rootView;
		}else{ 
		   try {
			 com.solnerel.data.ChapterItem item;
			 // Loads the direct children of the subject with a nonzero num, ordered by ID.
			 // Excluding num = 0 keeps the later size*100/getNum() progress division from dividing
			 // by zero for every item loaded here and below.
			 Cursor curForum=mydb.rawQuery("select * from class where fatherclassid="+fatherClassId+" and num<>0 order by ID asc", null);
			    // moveToFirst returns false on an empty result, so chapters stays empty and the
			    // repair dialog below is shown.
			    if(curForum.moveToFirst()) {
			       do {
			    	 item = new com.solnerel.data.ChapterItem();
			         item.setTitle(curForum.getString(curForum.getColumnIndex("title")));
			         item.setClassId(curForum.getInt(curForum.getColumnIndex("classid")));
			         item.setNum(curForum.getInt(curForum.getColumnIndex("num")));
			         
			         List<com.solnerel.data.ChapterItem> children = new ArrayList<com.solnerel.data.ChapterItem>();  
			         // A haschild value of 1 triggers a second query that uses this row's classid
			         // as fatherclassid; any other value leaves the children list empty.
			         if(curForum.getInt(curForum.getColumnIndex("haschild"))==1){
			        	 item.setHasChildren(true);
			        	 
					         // Second level: the same filter and order, applied to the children of
					         // this top chapter.
					         Cursor curForum2=mydb.rawQuery("select * from class where fatherclassid="+item.getClassId()+"  and num<>0 order by ID asc", null);
						    if(curForum2.moveToFirst()) {
						       do {
						    	 com.solnerel.data.ChapterItem item2 = new com.solnerel.data.ChapterItem();
						    	 item2.setTitle(curForum2.getString(curForum2.getColumnIndex("title")));
						    	 item2.setClassId(curForum2.getInt(curForum2.getColumnIndex("classid")));
						    	 item2.setNum(curForum2.getInt(curForum2.getColumnIndex("num")));
						    	 
						    	 List<com.solnerel.data.ChapterItem> children2 = new ArrayList<com.solnerel.data.ChapterItem>();
						    	 if(curForum2.getInt(curForum.getColumnIndex("haschild"))==1){
						    		 item2.setHasChildren(true);
							    	 // Third level. Nesting stops here, so the tree is at most
							    	 // three levels deep.
							    	 Cursor curForum3=mydb.rawQuery("select * from class where fatherclassid="+item2.getClassId()+" and num<>0 order by ID asc", null);
									    if(curForum3.moveToFirst()) {
									       do {
									    	 com.solnerel.data.ChapterItem item3 = new com.solnerel.data.ChapterItem();
									    	 item3.setTitle(curForum3.getString(curForum3.getColumnIndex("title")));
									    	 item3.setClassId(curForum3.getInt(curForum3.getColumnIndex("classid")));
									    	 item3.setNum(curForum3.getInt(curForum3.getColumnIndex("num")));
									    	 
									    	 item2.setHasChildren(false);
									         children2.add(item3);
									       } while (curForum3.moveToNext()); 
									    }   
									    curForum3.close();
						    	 }else{
						    		 item2.setHasChildren(false);
						    	 }
						    	 
						    	 // Every second-level item gets a non-null list, empty when it has
						    	 // no children, so the adapters can call getChildren().size()
						    	 // without a check.
						    	 item2.setChildren(children2);
						    	 item2.setExpanded(false);

						         children.add(item2);
						       } while (curForum2.moveToNext()); 
						    }   
						    curForum2.close();
			        		 
			        	}else{
			        		item.setHasChildren(false);
			        	}
			         
			         // Top-level items likewise always get a list. getRealChildrenCount relies on
			         // this.
			         item.setChildren(children);
			         item.setExpanded(false);

			         chapters.add(item);
			       } while (curForum.moveToNext()); 
			    }
			    if (curForum != null)
					curForum.close();
			} catch (Exception e) {
			}
		}
		
		// Reached with an open database that produced no chapters, either from an empty result or
		// from an exception before the first add.
		if(chapters.size()==0){
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("检测到您最近使用第三方软件进行了手机清理操作，本软件的缓存数据已被清空，题库数据遭到破坏，需要修复题库后才能继续使用。")
			.setPositiveButton(
					"修复题库",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							new Thread(new Runnable() {	
								public void run() {
									repairDatabase();
								}
							}).start();
						}
					}).setNegativeButton("取消", null).create().show();
		}
	    // The whole tree is now in memory, and nothing later in this class queries the database,
	    // so it is closed here.
	    if (mydb != null)
	    	mydb.close();
		
		listView=(AnimatedExpandableListView) rootView.findViewById(R.id.itemlist);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The default indicator is removed because each group row draws its own expand icon
		// (img_expand), which the click handler swaps.
		listView.setGroupIndicator(null);
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_ke1, null);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView after an adapter is set. Group positions passed to the listeners are still
		// plain indices into chapters.
		listView.addHeaderView(headerView);
		
		TextView allnum = (TextView)headerView.findViewById(R.id.allnum);
		// The header shows the subject title at the index where subjectIds matches the current
		// subject. If nothing matches, the text keeps its layout default.
		for(int i=0;i<AppDatabase.subjectIds.length;i++){
			if(AppDatabase.subjectId==AppDatabase.subjectIds[i]){
				allnum.setText(AppDatabase.subjectTitles[i]);
				break;
			}
		}
		
		//Set adapter
		adapter = new TopChapterAdapter(getActivity());
		adapter.setChapters(chapters);
		listView.setAdapter(adapter);
		
		// In order to show animations, we need to use a custom click handler
		// for our ExpandableListView.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ImageView img = (ImageView)v.findViewById(R.id.img_expand);
				// We call collapseGroupWithAnimation(int) and
				// expandGroupWithAnimation(int) to animate group
				// expansion/collapse.
				if (listView.isGroupExpanded(groupPosition)) {
					// The expanded state is stored in the ChapterItem so that getGroupView draws
					// the matching icon when rows are recycled or redrawn.
					chapters.get(groupPosition).setExpanded(false);
					listView.collapseGroupWithAnimation(groupPosition);
					img.setImageResource(R.drawable.ico_expand_open);
				} else {
					chapters.get(groupPosition).setExpanded(true);
					listView.expandGroupWithAnimation(groupPosition);
					img.setImageResource(R.drawable.ico_expand_close);
				}
				// Returning true consumes the click, so the list's default expand or collapse does
				// not run on top of the animated one.
				return true;
			}

		});
		
		listView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int g, int c, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_Topic.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 2);
				bundle.putInt("fatherclass", 1);
				// g indexes chapters and c indexes that chapter's second-level children, so this
				// opens the tapped second-level chapter.
				bundle.putInt("chapterid", chapters.get(g).getChildren().get(c).getClassId());
				bundle.putString("name", chapters.get(g).getChildren().get(c).getTitle());
				// The save tag is title followed by class id, for example "Ch" and 12 give "Ch12".
				// This is the same suffix used in the "donenum_" progress keys.
				bundle.putString("savetag", chapters.get(g).getChildren().get(c).getTitle()+chapters.get(g).getChildren().get(c).getClassId());
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return true;
			}
		});
		
		LinearLayout btn_qianghua =(LinearLayout)headerView.findViewById(R.id.btn_qianghua);
		LinearLayout btn_mywrong=(LinearLayout)headerView.findViewById(R.id.btn_mywrong);
		LinearLayout btn_suiji =(LinearLayout)headerView.findViewById(R.id.btn_suiji);
		LinearLayout btn_exam =(LinearLayout)headerView.findViewById(R.id.exam);

		// scaleTouchListener returns false, so these views still receive their click events after
		// the press animation starts.
		btn_mywrong.setOnTouchListener(scaleTouchListener);
		btn_suiji.setOnTouchListener(scaleTouchListener);
		btn_qianghua.setOnTouchListener(scaleTouchListener);
		btn_exam.setOnTouchListener(scaleTouchListener);
		

        btn_mywrong.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_Topic.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", -1);
				bundle.putInt("chapterid", 21);
				bundle.putString("name", "错题练习");
				intent.putExtras(bundle);
				startActivity(intent);		
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
        
        btn_suiji.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_Topic.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 3);
				bundle.putInt("fatherclass", 1);
				bundle.putString("name", "随机练习");
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
        
        btn_qianghua.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_Qianghua3.class);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}	
		});

        btn_exam.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String title ="";
				String content="";
				// Only the subjects at index 0 and index 3 of subjectIds have a mock exam; any
				// other subject gets a toast and the popup is not shown. The content strings are
				// HTML, rendered with Html.fromHtml in showExamDialog.
				if(AppDatabase.subjectId==AppDatabase.subjectIds[0]){
					title =AppDatabase.examTitles[0];
					content="<font color=#009946>考试总分：</font>100分<br><font color=#009946>题目数量：</font>135题<br><font color=#009946>考试时间：</font>120分钟";
				}else if(AppDatabase.subjectId==AppDatabase.subjectIds[3]){
					title =AppDatabase.examTitles[3];
					content="<font color=#009946>考试总分：</font>100分<br><font color=#009946>题目数量：</font>100题<br><font color=#009946>考试时间：</font>120分钟";
				}else{
					Toast.makeText(getActivity(),
							"该科目不支持模拟考试功能！",
							Toast.LENGTH_LONG).show();
					return;
				}
                // The popup is anchored to the list view found through the activity and centered
                // on screen.
                showExamDialog(getActivity(),getActivity().findViewById(R.id.itemlist),title,content);
			}	
		});
		
		ImageButton Button_search = (ImageButton) headerView.findViewById(R.id.Button_search);
		Button_search.setOnClickListener(new OnClickListener(){
		
			public void onClick(View v) {
				EditText editor= (EditText)rootView.findViewById(R.id.text);
				final String keyword=editor.getText().toString();
				
				// Keywords shorter than two characters are rejected, which also guarantees the
				// substring(0, 2) below cannot go out of range.
				if(keyword.length()<2){
					Toast.makeText(getActivity(),
							"关键词长度要求两个字以上！",
							Toast.LENGTH_LONG).show();
				}else{
					
					// A keyword starting with digits is treated as a question ID lookup
					if(AppDatabase.idSearchEnabled&&isNumeric(keyword.substring(0, 2))){

						  Intent intent = new Intent();
							intent.setClass(getActivity(), Page_Topic.class);
							Bundle bundle = new Bundle();
							bundle.putInt("mode", 9);
							bundle.putString("key", keyword);
							bundle.putString("name","查找ID");
							bundle.putInt("page", 0);
							intent.putExtras(bundle);
							startActivity(intent);
							getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}else{
			
					// The paid flag lives in the same "myflag" preferences file that holds the
					// progress counts.
					SharedPreferences prefs = getActivity().getSharedPreferences("myflag", Context.MODE_PRIVATE); 						
					boolean isPayed = prefs.getBoolean("payapp", false);
					
					// Search is gated only when unlockFlag is not a multiple of ten and nothing
					// has been paid. For example, unlockFlag 20 allows search outright, while 21
					// requires payapp to be true.
					if(AppDatabase.unlockFlag % 10 != 0 &&!isPayed){
						showVipDialog(getActivity(),rootView.findViewById(R.id.itemlist),"需要开启VIP权限后才能使用搜索题库功能。<br>VIP开启后可以使用本app所有功能！<br><br><font color=#cb3725>"+PayConfig.tip+"</font>");
					}else{
				         Intent intent = new Intent();
						intent.setClass(getActivity(), Page_Search.class);
						Bundle bundle = new Bundle();
						bundle.putString("key", keyword);
						bundle.putInt("fatherclass", 1);
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
					}
				}
			}
		});
		return rootView;
	}
	
	/**
	 * Top adapter: each group is a top-level chapter, and each child row is a separate nested list
	 * for one second-level chapter. The animated base class calls getRealChildrenCount and
	 * getRealChildView in place of the usual methods.
	 */
	private class TopChapterAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private List<com.solnerel.data.ChapterItem> chapters;
		private LayoutInflater inflater;
		private Context context;
		private SharedPreferences prefs;

		public TopChapterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			prefs = context.getSharedPreferences(
					"myflag", Activity.MODE_PRIVATE);
		}

		public void setChapters(List<com.solnerel.data.ChapterItem> chapters) {
			this.chapters = chapters;
		}

		public com.solnerel.data.ChapterItem getChapter(int groupPosition, int childPosition) {
			return chapters.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Never null, because onCreateView sets a list on every top-level item.
			return chapters.get(groupPosition).getChildren().size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChapter(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// Each child row is a nested list holding one sub-chapter and its own children.
		@Override
		public View getRealChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new nested list and adapter are built on every call, and convertView is ignored.
			// Expanded state and height are therefore restored from the ChapterItem each time.
			final ExpandableListView listView = createListView();

	    	// Passing 0 as the iteration sets the sub adapter's indent field to 0.
	    	SubChapterAdapter adapter=new SubChapterAdapter(getActivity(),0);			
	    	// getChapters returns the adapter's own list, so adding to it fills the adapter;
	    	// setChapters then assigns that same list back. The nested adapter always holds
	    	// exactly one group.
	    	List<com.solnerel.data.ChapterItem> children = adapter.getChapters();
		
			final com.solnerel.data.ChapterItem ch = getChapter(groupPosition, childPosition);
			// The last second-level chapter of a group is flagged so that SubChapterAdapter draws
			// end-of-branch line images for it and for its last child. The flag is only ever set
			// to true.
			if(childPosition==getRealChildrenCount(groupPosition)-1){
		        ch.setLast(true);
			}
			children.add(ch);
			adapter.setChapters(children);
			listView.setAdapter(adapter);
			// Expansion is restored before the listeners below are attached, so onGroupExpand does
			// not fire here and cannot launch Page_Topic. That is also why the height has to be
			// set in this branch.
			if (ch.isExpanded()) {
				listView.expandGroup(0);
				// The height covers one row for the sub-chapter plus one per child, each with its 1 px
				// divider but the last, as on expanding. For example, 3 children at itemHeight 42
				// give 4 * 43 - 1 = 171 px. The nested list's height is set explicitly rather than
				// measured from its content.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, (ch.getChildren().size() + 1)
								* (itemHeight+1)-1);
				listView.setLayoutParams(params);
			}
			
			listView.setOnGroupExpandListener(new OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// A chapter with children grows to fit them and is marked expanded. A chapter
					// with none is opened directly in Page_Topic; its expanded flag stays false,
					// so the next rebuild shows it collapsed.
					if(ch.getChildren().size()>0){
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT, (ch.getChildren().size() + 1)
									* (itemHeight+1)-1);
					listView.setLayoutParams(params);
					ch.setExpanded(true);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), Page_Topic.class);
						Bundle bundle = new Bundle();
						bundle.putInt("mode", 2);
						bundle.putInt("fatherclass", 1);
						bundle.putInt("chapterid",ch.getClassId());
						bundle.putString("name", ch.getTitle());
						bundle.putString("savetag", ch.getTitle()+ch.getClassId());
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
					
				}
			});

			listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

				@Override
				public void onGroupCollapse(int groupPosition) {
					// Collapsing shrinks the nested list back to a single row and clears the
					// stored flag, so rebuilds keep it closed.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT, itemHeight);
					listView.setLayoutParams(params);
					ch.setExpanded(false);
				}

			});

			listView.setOnChildClickListener(new OnChildClickListener()
			{
				public boolean onChildClick(ExpandableListView parent, View v,
						int g, int c, long id) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), Page_Topic.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mode", 2);
					bundle.putInt("fatherclass", 1);
					// The nested adapter has one group, so g is always 0 and c indexes ch's
					// third-level children.
					bundle.putInt("chapterid", ch.getChildren().get(c).getClassId());
					bundle.putString("name", ch.getChildren().get(c).getTitle());
					bundle.putString("savetag", ch.getChildren().get(c).getTitle()+ch.getChildren().get(c).getClassId());
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					return true;
				}
			});

			listView.setPadding(indent, 0, 0, 0);

			return listView;
		}

		/**
		 * Creates a nested list one row high with 1 px dividers, which matches the +1 per row in
		 * the expanded-height formula. The transparent selector and missing indicator mirror the
		 * top list.
		 */
		public ExpandableListView createListView() {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, itemHeight);
			ExpandableListView listView = new ExpandableListView(getActivity());
			listView.setLayoutParams(params);
			listView.setGroupIndicator(null);
			listView.setFooterDividersEnabled(false);
			listView.setDividerHeight(1);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			return listView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		public com.solnerel.data.ChapterItem getGroupItem(int groupPosition) {
			return chapters.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return chapters.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final com.solnerel.data.ChapterItem item = getGroupItem(groupPosition);
			final ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater
						.inflate(R.layout.item_tree_top, parent, false);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.chapterNumsView = (TextView) convertView
						.findViewById(R.id.chapternums);
				holder.lineView = (ImageView) convertView
						.findViewById(R.id.img_expand);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.my_progress);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			holder.titleView.setText(item.getTitle());

			// Sums the stored counts of all second-level children. Each child's own count may
			// already have been raised from its third-level children when its row was drawn.
			int donenum=0;
			for(int i=0;i<item.getChildren().size();i++)
				donenum+=prefs.getInt("donenum_"+item.getChildren().get(i).getTitle()+item.getChildren().get(i).getClassId(), 0);
			int size=prefs.getInt("donenum_"+item.getTitle()+item.getClassId(), 0);
			
			// The stored count is only ever raised, never lowered. For example, children at 5 and
			// 7 with a stored 10 write 12; with a stored 15 it stays 15.
			if(size<donenum)
			{
				Editor localEditor = prefs.edit();
				localEditor.putInt("donenum_"+item.getTitle()+item.getClassId(),donenum);
				localEditor.commit();
				size=donenum;
			}
			
			String hint="<font color=#00a1e0>"+size+"</font>/"+item.getNum();
			holder.chapterNumsView.setText(Html.fromHtml(hint));
			// Integer percentage, with num nonzero guaranteed by the query. For example, 12 done
			// of 40 gives 30. A count above num gives more than 100, which ProgressBar clamps to
			// its maximum.
			holder.progressBar.setProgress(size*100/item.getNum());

			// The icon follows the stored flag that the group click handler updates, so recycled
			// rows show the right state.
			if (item.isExpanded()) {
				holder.lineView.setImageResource(R.drawable.ico_expand_close);
			} else {
				holder.lineView.setImageResource(R.drawable.ico_expand_open);
			}
			return convertView;
		}
		

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Shared by the top, sub and third-level row layouts. container is only filled for sub and
	 * third-level rows, and doButton only for sub rows.
	 */
	static class ItemViewHolder {
		TextView titleView;
		TextView chapterNumsView;
		ImageView lineView;
		ProgressBar progressBar;
		LinearLayout container;
		ImageButton doButton;
	}
	
	/**
	 * On press, scales the view to 90% around its center over 200 ms and reverses once, about 400
	 * ms in all. Returning false lets the touch continue to the view's click handling.
	 */
	OnTouchListener scaleTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:

				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 0.9f,
						1.f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(200);
				scaleAnimation.setRepeatMode(Animation.REVERSE);
				scaleAnimation.setRepeatCount(1);
				animationSet.addAnimation(scaleAnimation);
				v.startAnimation(animationSet);
			}
			return false;
		}
	};

	/**
	 * Adapter for a nested list. Here it always holds one group, a second-level chapter, whose
	 * children are its third-level chapters.
	 */
	public class SubChapterAdapter extends BaseExpandableListAdapter {
		private int indent = 50;
		List<com.solnerel.data.ChapterItem> chapters = new ArrayList<com.solnerel.data.ChapterItem>();
		Context context;
		private SharedPreferences prefs;
		private LayoutInflater inflater;

		public SubChapterAdapter(Context context, int iteration) {
			this.context = context;
			indent = iteration;
			inflater = LayoutInflater.from(context);
			prefs = context.getSharedPreferences(
					"myflag", Activity.MODE_PRIVATE);
		}

		public List<com.solnerel.data.ChapterItem> getChapters() {
			return chapters;
		}

		public void setChapters(List<com.solnerel.data.ChapterItem> chapters) {
			this.chapters = chapters;
		}

		/**
		 * Empties whichever list is current, which after setChapters may be a list the caller also
		 * holds.
		 */
		public void clear() {
			chapters.clear();
		}

		public com.solnerel.data.ChapterItem getChapter(int groupPosition, int childPosition) {
			return chapters.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChapter(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return chapters.get(groupPosition).getChildren().size();
		}

		public TextView createTextView(Context context) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, itemHeight);
			TextView textView = new TextView(context);
			textView.setLayoutParams(params);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final ItemViewHolder holder;

			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater
						.inflate(R.layout.item_tree_third, parent, false);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.chapterNumsView = (TextView) convertView
						.findViewById(R.id.chapternums);
				holder.lineView = (ImageView) convertView
						.findViewById(R.id.line);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.my_progress);
				holder.container= (LinearLayout) convertView
						.findViewById(R.id.kuang);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			// The row container is forced to itemHeight so each row matches the height assumed
			// when the nested list is sized.
			ViewGroup.LayoutParams params= holder.container.getLayoutParams();
			params.height=itemHeight;
			holder.container.setLayoutParams(params);

			final com.solnerel.data.ChapterItem item = getChapter(groupPosition, childPosition);
			holder.titleView.setText(item.getTitle());

			// The end-of-branch line is drawn only for the last child of the last second-level
			// chapter in a top group; every other child gets the normal line.
			if(getGroupItem(groupPosition).isLast()&&(childPosition==getGroupItem(groupPosition).getChildren().size()-1))
			{
				holder.lineView.setImageResource(R.drawable.line_end);
			}else{
				holder.lineView.setImageResource(R.drawable.line_normal);
			}
			
			// Third-level counts are read as stored, with no aggregation, since these items have
			// no children loaded.
			int size=prefs.getInt("donenum_"+item.getTitle()+item.getClassId(), 0);
			String hint="<font color=#00a1e0>"+size+"</font>/"+item.getNum();
			holder.chapterNumsView.setText(Html.fromHtml(hint));
			holder.progressBar.setProgress(size*100/item.getNum());

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		public com.solnerel.data.ChapterItem getGroupItem(int groupPosition) {
			return chapters.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return chapters.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final com.solnerel.data.ChapterItem item = getGroupItem(groupPosition);
			final ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater
						.inflate(R.layout.item_tree_sub, parent, false);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.chapterNumsView = (TextView) convertView
						.findViewById(R.id.chapternums);
				holder.lineView = (ImageView) convertView
						.findViewById(R.id.line);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.my_progress);
				holder.doButton = (ImageButton) convertView
						.findViewById(R.id.doques);
				holder.container= (LinearLayout) convertView
						.findViewById(R.id.kuang);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			ViewGroup.LayoutParams params= holder.container.getLayoutParams();
			params.height=itemHeight;
			holder.container.setLayoutParams(params);

			holder.titleView.setText(item.getTitle());

			// Line image choice: a leaf gets the plain or end connector depending on isLast; an
			// expanded parent always gets the open image; a collapsed parent gets the closed or
			// closed-end image.
			if (item.getChildren().size()==0) {
				if(item.isLast())
				{
					holder.lineView.setImageResource(R.drawable.line_nochild_end);
				}
				else
				{
					holder.lineView.setImageResource(R.drawable.line_nochild);	
				}
			} else {
				if (item.isExpanded()) {
					holder.lineView.setImageResource(R.drawable.line_haschild_open);
				} else {
					if(item.isLast())
					{
						holder.lineView.setImageResource(R.drawable.line_haschild_close_end);
					}
					else
					{
						holder.lineView.setImageResource(R.drawable.line_haschild_close);
					}
				}
			}

			// The stored count of a chapter is raised to the sum of its children's counts.
			int donenum=0;
			// Same raise-only aggregation as the top adapter, one level down. The result is
			// written back, so the top row's later sum sees it.
			for(int j=0;j<item.getChildren().size();j++)
			{       		
			   int v=prefs.getInt("donenum_"+item.getChildren().get(j).getTitle()+item.getChildren().get(j).getClassId(), 0);
			   donenum+=v;
			}

			int size=prefs.getInt("donenum_"+item.getTitle()+item.getClassId(), 0);
			if(size<donenum)
			{
				Editor localEditor = prefs.edit();
				localEditor.putInt("donenum_"+item.getTitle()+item.getClassId(), donenum);
				localEditor.commit();
				size=donenum;
			}
			
			String hint="<font color=#00a1e0>"+size+"</font>/"+item.getNum();
			holder.chapterNumsView.setText(Html.fromHtml(hint));
			holder.progressBar.setProgress(size*100/item.getNum());

			// The listener is set on every bind so it captures the item currently shown in this
			// row.
			holder.doButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A leaf chapter is opened in mode 2 by its own id; a chapter with children is
					// opened as a whole in mode 8.
					if (item.getChildren().size()==0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), Page_Topic.class);
						Bundle bundle = new Bundle();
						bundle.putInt("mode", 2);
						bundle.putInt("fatherclass", 1);
						bundle.putInt("chapterid", item.getClassId());
						bundle.putString("name",item.getTitle());
						bundle.putString("savetag", item.getTitle()+item.getClassId());
				         intent.putExtras(bundle);
				         startActivity(intent);
						getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else {
						  Intent intent = new Intent();
						 intent.setClass(context, Page_Topic.class);
						Bundle bundle = new Bundle();
						bundle.putInt("mode", 8);
						bundle.putInt("fatherclass", 1);
						bundle.putInt("chapterid", item.getClassId());
						bundle.putString("name", item.getTitle());
						bundle.putString("savetag", item.getTitle()+item.getClassId());
				         intent.putExtras(bundle);
				         startActivity(intent);
						getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
     /**
      * Matches an optional sign followed by zero or more digits. "12" and "-1" match, "1a" does
      * not, and the empty string also matches.
      */
     public static boolean isNumeric(String str){  
     Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");  
          return pattern.matcher(str).matches();             
     }
     
     /**
      * Shows a full-screen focusable popup holding the HTML tip and a choice between cancelling
      * and opening PayActivityV2. A touch that reaches the popup's root view dismisses it.
      */
     public void showVipDialog(Context context, View layout,String tip) {
 		LayoutInflater mLayoutInflater = (LayoutInflater) context
 				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		final View pview = mLayoutInflater.inflate(R.layout.popup_pay, null,
 				false);
 		final PopupWindow window = new PopupWindow(pview, LayoutParams.FILL_PARENT,
 				LayoutParams.FILL_PARENT, true);
 		
 		pview.setOnTouchListener(new OnTouchListener() {

 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				window.dismiss();
 				return false;
 			}
 		});
 		window.setAnimationStyle(R.style.PopupAnimation_alpha);
 		// A background drawable is set so the focusable popup can be dismissed by outside touches
 		// and the back key on older platform versions.
 		window.setBackgroundDrawable(new BitmapDrawable());
 		window.showAtLocation(layout, Gravity.CENTER, 0, 0);

 		// The view with id btnOk is relabeled and used as the cancel action, and btnBack as the
 		// unlock action.
 		Button cancelButton = (Button)pview.findViewById(R.id.btnOk);
 		cancelButton.setText("取消");
 		cancelButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				window.dismiss();
 			}
 		});
 		Button buyButton = (Button)pview.findViewById(R.id.btnBack);
 		buyButton.setText("开启权限");
 		buyButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				Intent intent = new Intent();
 				intent.setClass(getActivity(), PayActivityV2.class);
 				startActivity(intent);
 				window.dismiss();
 			}
 		});
 		
 		ImageView close=(ImageView)pview.findViewById(R.id.ivCancel);
 		close.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 	 				window.dismiss();
 			}
 		});
 		
 		TextView contentView = (TextView) pview.findViewById(R.id.content);
 		contentView.setText(Html.fromHtml(tip));
 	}
     
     /**
      * Shows a centered wrap-content popup with the exam title, details and picture. The exam
      * button starts Page_Exam3 and closes the popup; the record button opens the record page and
      * leaves the popup open.
      */
     public void showExamDialog(Context context, View layout,String dtitle,String content) {
 		LayoutInflater mLayoutInflater = (LayoutInflater) context
 				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		final View pview = mLayoutInflater.inflate(R.layout.popup_examselect, null,
 				false);
 		final PopupWindow window = new PopupWindow(pview, LayoutParams.WRAP_CONTENT,
 				LayoutParams.WRAP_CONTENT, true);
 		
 		
 		window.setAnimationStyle(R.style.PopupAnimation_menu);
 		window.setBackgroundDrawable(new BitmapDrawable());
 		window.showAtLocation(layout, Gravity.CENTER, 0, 0);

 		Button btnexam = (Button)pview.findViewById(R.id.exam);
 		btnexam.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				Intent intent = new Intent();
 				intent.setClass(getActivity(), Page_Exam3.class);
 				Bundle bundle = new Bundle();
 				bundle.putInt("mode", 1);
 				intent.putExtras(bundle);
 				startActivity(intent);
 				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
 				window.dismiss();
 			}
 		});
 		
 		Button btnrecord = (Button)pview.findViewById(R.id.record);
 		btnrecord.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 			     Intent intent = new Intent();
				 intent.setClass(getActivity(), Page_ExamRecord3.class);
		         startActivity(intent);
				 getActivity().overridePendingTransition(R.anim.popup_enter_right,
						 R.anim.popup_exit_left);
 			}
 		});
 		
 		ImageView close=(ImageView)pview.findViewById(R.id.ivCancel);
 		close.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 	 				window.dismiss();
 			}
 		});
 		
 		TextView contentView = (TextView) pview.findViewById(R.id.content);
 		contentView.setText(Html.fromHtml(content));
 		
 		TextView titleView = (TextView)pview.findViewById(R.id.title);
 		titleView.setText(Html.fromHtml(dtitle));
 		
 		ImageView image=(ImageView)pview.findViewById(R.id.imgs);
 		// The picture is chosen for the same two subjects the exam click handler allows; no other
 		// subject reaches this method from there.
 		if(AppDatabase.subjectId==AppDatabase.subjectIds[0]){
 		image.setImageResource(R.drawable.kjj);
 		}else if(AppDatabase.subjectId==AppDatabase.subjectIds[3]){
 			image.setImageResource(R.drawable.kjj2);
 		}
 	}
     
 	/**
 	 * Called on a worker thread. It deletes the database and archive files under dataDir, ignoring
 	 * whether the deletes succeed, then restarts the app. Any exception is swallowed.
 	 */
 	public void repairDatabase() {
		try {

			String strFile = AppDatabase.dataDir+"/gwy20180804.db";
			String strFile2 = AppDatabase.dataDir+"/abc.zip";
			(new File(strFile)).delete();
			(new File(strFile2)).delete();
			
			Message message = new Message();
			message.what = 1;
			// The toast goes through restartHandler because a Toast needs a looper thread. The 50
			// ms delay queues it behind the current work.
			restartHandler.sendMessageDelayed(message, 50);
			restartApp();

		} catch (Exception e) {

		}
	}
	
	/**
	 * Handler() with no argument binds to the looper of the thread that constructs the fragment.
	 * Message 1 shows the restart toast; any other value is ignored.
	 */
	private Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getActivity(),
						"修复题库成功！正在重启应用...",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Finishes the current activity, then starts the package's launch intent with
	 * FLAG_ACTIVITY_CLEAR_TOP so the app reopens from its entry screen.
	 */
	private void restartApp() {
			getActivity().finish();
			Intent intent = getActivity().getPackageManager()
					.getLaunchIntentForPackage(
							getActivity().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name "ke1", so time on this page
		// is tracked per visit.
		PageTracker.onPageEnd("ke1");
	}

	@Override
	public void onResume() {
		super.onResume();		
		PageTracker.onPageStart("ke1");
		// adapter is null when the database failed to open. Otherwise a refresh redraws the rows
		// so progress counts reflect questions done in the screens launched from here.
		if(adapter!=null)
		 adapter.notifyDataSetChanged();
	}
}
