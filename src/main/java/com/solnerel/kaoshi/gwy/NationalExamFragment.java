/*
 * Shows a list of question categories read from the local SQLite database, filtered by an area the
 * user picks, with a search box in the list header and an area drop-down above it. onCreateView
 * fills the items list through loadItems, attaches the adapter and wires the search, row and area
 * handlers. Picking an area in showAreaPopup stores it in static fields, reruns loadItems into the
 * same list and notifies the adapter. Because the area fields and showTint are static, they carry
 * over to every instance of this fragment and to re-created views. A tip popup is scheduled one
 * second after the view is built while the preference keyed by the app's versionCode is unset or
 * true.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.data.ExamClassItem;

import java.util.ArrayList;
import java.util.List;

import analytics.PageTracker;

public class NationalExamFragment extends Fragment {
   
	private View rootView;
	String pageTitle;
	int pageIndex;
	String pageKey;
	ListView listView;
    List<ExamClassItem> items; 
    Button areaButton;
    /**
     * -1 means no area filter, so loadItems takes its first branch and does not filter on area.
     */
    static int selectedAreaId=-1;
    /**
     * Being static, this label is restored on the area button each time a view is built.
     */
    static String selectedAreaName="全国";
    SharedPreferences prefs;
    /**
     * Static flag that the delayed tip task reads when it runs. Any dismissal or onDestroyView()
     * clears it, and once it is false the task shows nothing.
     */
    static boolean showTint=true;
    /**
     * Created only while null, so a re-created view reuses the same adapter instance.
     */
    ItemListAdapter adapter=null;
    /**
     * Refreshed from AppDatabase.currentFatherClassId on each onCreateView and spliced into every
     * loadItems query.
     */
    int fatherClassId=1;
    /**
     * Suffix of the tip preference key; stays 0 if the package lookup fails.
     */
    int versionCode=0;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {   
    	rootView =  inflater.inflate(R.layout.page_ke3, null);
        
        // Must be set before loadItems, which builds its SQL from this value.
        fatherClassId=AppDatabase.currentFatherClassId;
       
    	//数据加载
        // The adapter below outlives this view and keeps this list, so a re-created view refills it.
        if(items==null)
            items=new ArrayList<ExamClassItem>();
        loadItems(selectedAreaId);
        
    	//界面布局
        listView=(ListView)rootView.findViewById(R.id.itemlist);
        // A transparent selector, so rows show no press highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //添加Header
        final View header = getActivity().getLayoutInflater().inflate(R.layout.header_ke3, null);
        // The header takes list position 0, which is why the row click handler subtracts one.
        listView.addHeaderView(header);
        ImageButton searchButton=(ImageButton)header.findViewById(R.id.Button_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
 	     		public void onClick(View v) {
 	     			EditText searchText=(EditText)header.findViewById(R.id.text);
 	     			String key=searchText.getText().toString();
 	     			// Keys under two characters are only echoed back in a toast; an empty key
 	     			// gives an empty toast and no search.
 	     			if(key.length()<2){
 	     				Toast.makeText(getActivity(), key, Toast.LENGTH_LONG).show();
 	     				return;
 	     			}
 	     			Intent intent=new Intent();
					intent.setClass(getActivity(), Page_Search.class);
					Bundle bundle=new Bundle();
			     	bundle.putString("key", key);
			     	// A fixed 2 is sent here and on row clicks, not the current fatherClassId.
			     	bundle.putInt("fatherclass", 2);
			     	intent.putExtras(bundle);
			     	startActivity(intent);
	     			getActivity().overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
 	     		}});
        
        
       //设置适配器
        if(adapter== null)
        {
	          try
	          {
	        	  adapter = new ItemListAdapter(getActivity(), items);
		          
	          }
	          catch(Exception e){e.printStackTrace();}
        }
        listView.setAdapter(adapter);
      
       
        //事件设置
        listView.setOnItemClickListener(new OnItemClickListener ()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				// The header shifts positions by one: tapping the first data row gives position 1,
				// which maps to items index 0.
				int index=position-1;
	 			Intent intent=new Intent();
				intent.setClass(getActivity(), Page_Topic.class);
				Bundle bundle=new Bundle();
				bundle.putInt("mode", 5);
				bundle.putInt("fatherclass", 2);	
				bundle.putInt("chapterid", items.get(index).getId());
				bundle.putString("name", items.get(index).getName());
			
				// Name and id are joined with no separator, e.g. name "A" and id 12 give "A12".
				bundle.putString("savetag",items.get(index).getName()+ items.get(index).getId());	
			    
				intent.putExtras(bundle);
		     	startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
        
		//地区选择布局
        areaButton=(Button)rootView.findViewById(R.id.areas);
        areaButton.setText(selectedAreaName);
        areaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The area list drops down below the toparea view, not below the button itself.
				showAreaPopup(getActivity(),rootView.findViewById(R.id.toparea));
			}});
        
        //获取版本号
        try
		{
			// On any failure the catch leaves versionCode at 0, so the preference key becomes
			// "opentint0".
			versionCode=getActivity().getPackageManager().getPackageInfo( 
								getActivity().getPackageName(), 0 ).versionCode;
		}catch(Exception e){}
        
      //检测是否需要显示提示
        prefs=getActivity().getSharedPreferences("myflag",Context.MODE_PRIVATE);
        
        // Defaults to true, so the tip is scheduled on every view until the second popup button
        // writes false for this versionCode; with versionCode 7 the key read is "opentint7".
        boolean opentint=prefs.getBoolean("opentint"+versionCode, true);
        
        if(opentint)
        {
	        // The tip waits one second and checks showTint only then, so a dismissal or the end of this
	        // view (onDestroyView) within that second cancels it.
	        new Handler().postDelayed(new Runnable(){ 
				   public void run() {
					   
					   if(showTint)
					   showTintPopup(getActivity(),rootView.findViewById(R.id.itemlist));
					  
				   } 
				}, 1000);
        }
        return rootView;
        
    }
   

	
	/**
	 * Builds a full-screen focusable popup with the tip text. Touching the content, the first
	 * button and the second button all dismiss it and clear showTint, so no later delayed task in
	 * this process shows it again; only the second button also stores false in the preference.
	 */
	public void showTintPopup(final Context context, View parent) { 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		final View popview = inflater.inflate(R.layout.popup_tint,null, false ); 
		   
		final PopupWindow popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);  
		popupWindow.setAnimationStyle(R.style.PopupAnimation_alpha);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);  
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
        // Returning false leaves the touch unconsumed after dismissing.
        popview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				popupWindow.dismiss();
				showTint=false;
				return false;
			}
        }); 
        
		TextView tintText=(TextView)popview.findViewById(R.id.tint);
		String tint="公务员国考及省考均没有官方教材，但是有固定的必考题型。晨星学堂准备了几乎最细最全的章节分类及历年真题，总共接近10万试题。"
				+"由于题目太多，在这里不建议考生顺序练习题目，我们推荐的复习步骤为：" +"<br><strong><font color=#BB2323>1、先看近年真题了解考试题型；<br>"+
				"2、针对各个小节先做少量练习题；<br>3、针对自身不足的小节多练题；<br>4、每天随机刷题50道；<br>5、使用模拟考试功能自我检测。</font></strong><br>"
				+"<font color=#222222>祝您本次考试取得一个好成绩！</font>";
		// Html.fromHtml renders the br, strong and font color tags embedded in the string.
		tintText.setText(Html.fromHtml(tint));
	        
		//注册确定按钮事件
		Button okButton=(Button)popview.findViewById(R.id.btnOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		     		popupWindow.dismiss();
		     		showTint=false;
		     		
		     		
		     	}});
		//注册不再显示事件
		Button allokButton=(Button)popview.findViewById(R.id.btnAllOk);
		allokButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		     		popupWindow.dismiss();
		     		showTint=false;
		     		// The key carries versionCode, so this opt-out covers only the current app
		     		// version.
		     		Editor editor=prefs.edit();
		     		editor.putBoolean("opentint"+versionCode, false);
		     		editor.commit();
		     	}});
	}
    
	/**
	 * Loads every row of the area table ordered by id, shows the names in a drop-down below
	 * parent, and on a pick updates the static area fields, the button text and the category list.
	 * The database is opened and closed within this call.
	 */
	public void showAreaPopup(final Context context, View parent) { 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		final View popview = inflater.inflate(R.layout.popup_arealist,null, false ); 
		   
		final PopupWindow popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);  
		popupWindow.setAnimationStyle(R.style.PopupAnimation_alpha);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());        
        popupWindow.showAsDropDown(parent,0,0);
        
        popview.setOnKeyListener(new OnKeyListener(){ 
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back dismisses; returning true consumes every key event, including keys other
				// than Back.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					popupWindow.dismiss();
				}
				return true;
			}});
        
    	ListView arealistView=(ListView)popview.findViewById(R.id.arealist);
    	final List<ExamClassItem> list; 
    	  	
    	SQLiteDatabase m_db=AppDatabase.openDatabase(getActivity());
        if (m_db==null)
        {
        	 Toast.makeText(getActivity(),"数据出现故障，请尝试进入左侧菜单，点击“初始设置”进行数据恢复！",
     			       Toast.LENGTH_LONG).show();
        	 return;
        }
        else
        {
	        //数据加载
	        list=new ArrayList<ExamClassItem>();
	        try
	        { 
	        	
	        	Cursor cursor=m_db.rawQuery("select * from area order by id asc", null);
	        	if(cursor.moveToFirst())
		          {
			          do{
				          ExamClassItem itemInfo=new ExamClassItem();
				          itemInfo.setName(cursor.getString(cursor.getColumnIndex("areaname")));
				          // The stored id is the areacode column, which loadItems compares with
				          // the area column; the id column only sets the order.
				          itemInfo.setId(cursor.getInt(cursor.getColumnIndex("areacode")));
				          list.add(itemInfo);
			            }while(cursor.moveToNext());
		          }
	        
			       if (cursor != null) 
			            {
			              cursor.close();
			             }  
		     }
	         catch(Exception e){}
        }
        
        // The list holds plain items, so the database can be closed before the adapter reads them.
        if (m_db!=null) m_db.close();
       
        
        arealistView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉按下时黑色
       	
        AreaAdapter areaAdapter = new AreaAdapter(getActivity(),list);
        arealistView.setAdapter(areaAdapter);
        arealistView.setOnItemClickListener(new OnItemClickListener ()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				// The area list has no header, so position indexes list directly.
				selectedAreaId=list.get(position).getId();
				selectedAreaName=list.get(position).getName();
				
				areaButton.setText(selectedAreaName);
				// Refills the same items list the category adapter was given; the notify call
				// below redraws it.
				loadItems(selectedAreaId);
				adapter.notifyDataSetChanged();
			    
				popupWindow.dismiss();
			}});
        
	 }
	 
	/**
	 * Clears items and refills them from zhenticlass rows with mode=1 for fatherClassId, ordered
	 * by sortid. areaId -1 adds no area filter, a code accepted by isSpecialArea also matches area
	 * 99, any other code matches only itself. A null database shows a toast and leaves items
	 * untouched; an exception is swallowed and leaves whatever rows were added before it.
	 */
	void loadItems(int areaId)
    {
    	SQLiteDatabase m_db=AppDatabase.openDatabase(getActivity());
        if (m_db==null)
        {
        	 Toast.makeText(getActivity(),"数据出现故障，请尝试进入左侧菜单，点击“初始设置”进行数据恢复！",
     			       Toast.LENGTH_LONG).show();
        }
        else
        {
        	 final Cursor icursor;
	         //数据加载
	         items.clear();
	         try
	         {
	    	  	if(areaId==-1){
	    	  		icursor=m_db.rawQuery("select * from zhenticlass where fatherclassid="+fatherClassId+" and mode=1 order by sortid asc", null);
	    	  	}
	    	  	else
	    	  	{
	    	  		//这些地区同时查询area=99的分类
	    	  		if(isSpecialArea(areaId)){
	    	  			// For example areaId 4 yields "area in(4,99)", while areaId 6 fails
	    	  			// isSpecialArea and uses the plain "area=6" query below.
	    	  			icursor=m_db.rawQuery("select * from zhenticlass where fatherclassid="+fatherClassId+" and mode=1 and area in("+areaId+",99)" + " order by sortid asc", null);      
	    	  		}
	    	  		else
	    	  		icursor=m_db.rawQuery("select * from zhenticlass where fatherclassid="+fatherClassId+" and mode=1 and area="+areaId+" order by sortid asc", null);      
	    	  	}
	     
		          if(icursor.moveToFirst())
		          {
			          do{
				          ExamClassItem itemInfo=new ExamClassItem();
				          itemInfo.setName(icursor.getString(icursor.getColumnIndex("title")));
				          itemInfo.setId(icursor.getInt(icursor.getColumnIndex("classid")));
				          itemInfo.setNum(icursor.getInt(icursor.getColumnIndex("num")));
			              items.add(itemInfo);
			            }while(icursor.moveToNext());
		          }
	          
		          if (icursor != null) 
		            {
		              icursor.close();
		             }  
	    	  		
	     }
        catch(Exception e){}
	  }
        if (m_db!=null) m_db.close();
	}
	
	/**
	 * Linear scan of a fixed set of 26 codes, returning true on the first match; e.g. 19 is
	 * absent, so it returns false.
	 */
	private  boolean isSpecialArea(int areaId)
	{
		int array[]={4,5,7,8,9,10,11,12,13,14,15,16,17,18,20,21,22,23,24,25,26,27,28,29,30,31};
		boolean result=false;
		
		for(int i=0;i<array.length;i++)
		{
			if(areaId==array[i])
			{
				result=true;
				break;
			}
		}
		
		return result;
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Paired with onPageStart("ke2") in onResume.
    	PageTracker.onPageEnd("ke2");
    	
    }

    /**
     * Clears showTint so a pending delayed tip will not show once this view is gone.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	showTint=false;
    }

	
	/**
	 * Renders each area's name into an item_area row, reusing recycled rows through the ViewHolder
	 * stored in the view tag.
	 */
	public  class AreaAdapter extends ArrayAdapter<ExamClassItem> {
		   Activity activity;

		   public AreaAdapter(Activity activity,List<ExamClassItem> areas) {
		    	
		    	super(activity, 0, areas);
		    	this.activity=activity;
		    	
	   	  }
		  
		  

		//此方法返回的是某个位置上的列表项View（每有一个列表项要显示时会调用此方法，position 表示的是行号）
		 public View getView(int position, View view, ViewGroup parent) 
		{
			 ViewHolder holder=null;
			 if(view == null) 
		      {
				 
				 	// The constructor passed an Activity to super, so getContext() returns it and
				 	// this cast holds.
				 	view =  ((Activity) getContext()).getLayoutInflater().inflate( R.layout.item_area, null);
				 	holder = new ViewHolder();
		            holder.titleView = (TextView) view.findViewById(R.id.title);	              
					view.setTag(holder);  
		      } 
		     else
		     {    
		    	 holder = (ViewHolder) view.getTag();
		     }
	        
		     ExamClassItem item=getItem(position);
		     holder.titleView.setText(item.getName());
		     return view;
			
		}

			
			   
	}
	
    /**
     * Reports page "ke2" and refreshes the rows when the adapter exists.
     */
    @Override
	public void onResume() {
	
    	super.onResume();
    	PageTracker.onPageStart("ke2");
    	if(adapter != null)
    	   adapter.notifyDataSetChanged();
	}
	 
	 /**
	  * Caches the title view so a recycled row skips findViewById.
	  */
	 static class ViewHolder {
		  
	        TextView titleView;
	       
	}
	
	
}
