/*
 * Lists question categories from the local SQLite database with an area filter, a header search
 * box and an area drop-down, using the same flow as the national page. onCreateView loads items
 * through loadItems, attaches a reused adapter and wires the handlers; picking an area stores it
 * in static fields, reruns loadItems into the same list and notifies the adapter. It differs in
 * querying rows with mode=0, sending fatherclass 3 to the search and topic pages, showing no tip
 * popup, and hiding the area button when fatherClassId equals AppDatabase.fatherClassIds[2]. Its
 * static area fields belong to this class, so an area picked here does not change the national
 * page's selection.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class ProvincialExamFragment extends Fragment {
   
	private View rootView;
	String pageTitle;
	int pageIndex;
	String pageKey;
	ListView listView;
    List<ExamClassItem> items; 
    Button areaButton;
    /**
     * -1 means no area filter in loadItems; static, so the choice survives view re-creation.
     */
    static int selectedAreaId=-1;
    static String selectedAreaName="全国";
    /**
     * Built only on the first onCreateView; later views attach the same instance.
     */
    ItemListAdapter adapter=null;
    int fatherClassId=1;
    
   
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {   
    	rootView =  inflater.inflate(R.layout.page_ke3, null);
        
        // Read before loadItems, which concatenates it into every query.
        fatherClassId=AppDatabase.currentFatherClassId;
       
    	//数据加载
        // The adapter below outlives this view and keeps this list, so a re-created view refills it.
        if(items==null)
            items=new ArrayList<ExamClassItem>();
        // Runs before the adapter exists on the first pass, so no notify call is needed there.
        loadItems(selectedAreaId);
        
    	//界面布局
        listView=(ListView)rootView.findViewById(R.id.itemlist);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //添加Header
        final View header = getActivity().getLayoutInflater().inflate(R.layout.header_ke3, null);
        // Occupies position 0 in the list, hence index = position - 1 in the row click handler.
        listView.addHeaderView(header);
        ImageButton searchButton=(ImageButton)header.findViewById(R.id.Button_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
 	     		public void onClick(View v) {
 	     			EditText searchText=(EditText)header.findViewById(R.id.text);
 	     			String key=searchText.getText().toString();
 	     			// A key of zero or one character is echoed in a toast and no search starts.
 	     			if(key.length()<2){
 	     				Toast.makeText(getActivity(), key, Toast.LENGTH_LONG).show();
 	     				return;
 	     			}
 	     			Intent intent=new Intent();
					intent.setClass(getActivity(), Page_Search.class);
					Bundle bundle=new Bundle();
			     	bundle.putString("key", key);
			     	// Fixed 3 is sent regardless of fatherClassId; the row click handler does the
			     	// same.
			     	bundle.putInt("fatherclass", 3);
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
				
				// Position 1 is the first data row because the header holds position 0, so it maps
				// to items index 0.
				int index=position-1;
	 			Intent intent=new Intent();
				intent.setClass(getActivity(), Page_Topic.class);
				Bundle bundle=new Bundle();
				bundle.putInt("mode", 5);
				bundle.putInt("fatherclass", 3);	
				bundle.putInt("chapterid", items.get(index).getId());
				bundle.putString("name", items.get(index).getName());
			
				// Concatenates name and id directly, e.g. "B" and 5 give "B5".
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
				showAreaPopup(getActivity(),rootView.findViewById(R.id.toparea));
			}});
        
        // When hidden, the area cannot be changed from this view, but loadItems above has already
        // used the stored static selection.
        if(fatherClassId==AppDatabase.fatherClassIds[2])
          areaButton.setVisibility(View.GONE);
        
    
        return rootView;
        
    }
   

	

    
	/**
	 * Reads every area row ordered by id into a new list, opening and closing the database inside
	 * this call, and shows the names in a drop-down below parent. A pick updates the static area
	 * fields, the button label and the category rows.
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
				// Dismisses on Back; every key, Back or not, is consumed by returning true.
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
				          // The id taken is areacode, the value matched against the area column in
				          // loadItems.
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
        
        if (m_db!=null) m_db.close();
       
        
        arealistView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉按下时黑色
       	
        AreaAdapter areaAdapter = new AreaAdapter(getActivity(),list);
        arealistView.setAdapter(areaAdapter);
        arealistView.setOnItemClickListener(new OnItemClickListener ()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				// No header in this list, so position is the direct index into list.
				selectedAreaId=list.get(position).getId();
				selectedAreaName=list.get(position).getName();
				
				areaButton.setText(selectedAreaName);
				loadItems(selectedAreaId);
				adapter.notifyDataSetChanged();
			    
				popupWindow.dismiss();
			}});
        
	 }
	 
	/**
	 * Empties items, then runs one of three queries over zhenticlass rows with mode=0 for
	 * fatherClassId sorted by sortid: no area filter for -1, the code plus area 99 for codes
	 * isSpecialArea accepts, and the code alone otherwise. If the database is null a toast appears
	 * and items keep their old rows; a swallowed exception leaves only the rows read before it.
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
	    	  		icursor=m_db.rawQuery("select * from zhenticlass where fatherclassid="+fatherClassId+" and mode=0 order by sortid asc", null);
	    	  	}
	    	  	else
	    	  	{
	    	  		//这些地区同时查询area=99的分类
	    	  		if(isSpecialArea(areaId)){
	    	  			// E.g. areaId 31 yields "area in(31,99)"; areaId 3 is not in the set and
	    	  			// takes the single-area query below.
	    	  			icursor=m_db.rawQuery("select * from zhenticlass where fatherclassid="+fatherClassId+" and mode=0 and area in("+areaId+",99)" + " order by sortid asc", null);      
	    	  		}
	    	  		else
	    	  		icursor=m_db.rawQuery("select * from zhenticlass where fatherclassid="+fatherClassId+" and mode=0 and area="+areaId+" order by sortid asc", null);      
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
	 * Scans 26 fixed codes and returns true on the first equal one; 6 and 19 are among the values
	 * absent.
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
    	// Reports the same "ke2" page name as NationalExamFragment.
    	PageTracker.onPageEnd("ke2");
    	
    }

	
	/**
	 * Shows area names in item_area rows, reusing converted rows through a tagged ViewHolder.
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
     * Reports page "ke2" after super.onResume() and refreshes the rows if the adapter was created. Unlike
     * the national page, there is no tip flag to clear here.
     */
    @Override
	public void onResume() {
	
    	super.onResume();
    	PageTracker.onPageStart("ke2");
    	if(adapter != null)
    	   adapter.notifyDataSetChanged();
	}
	 
	 /**
	  * Holds the row's title view so recycled rows avoid another findViewById.
	  */
	 static class ViewHolder {
		  
	        TextView titleView;
	       
	}
	
	
}
