/*
 * Shows one list of places: a stored list read from the native layer (collected addresses, query
 * history, target history, common routes), keyword results passed in the launching extras, or
 * online results that load more rows as the user scrolls. onCreate and onNewIntent pick a search
 * type from the intent action or the "SearchType" extra and fill either the parallel name,
 * description, lat and lng arrays or the items list. initViewData then turns these into the
 * adapter. Tapping a row builds a PoiInfo for it plus a dialog listener that opens the map
 * container, route planning or the detail screen, or deletes or renames the entry. The row tap,
 * the dialog choice and both adapters share items, the parallel arrays and m_iPosition, so each
 * dialog choice acts on the row stored by the most recent tap.
 */
package com.dorteren.navi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.control.EndlessAdapter;
import com.dorteren.navi.control.Search;
import com.dorteren.navi.data.District;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.data.SearchResult;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 公共搜索列表
 * 
 * Search types: 1 keyword search, 10 query history, 11 collected addresses,
 * 101 target history, 121 online search, 131 common routes.
 */
public class RecordsListActivity extends ComplexListActivity {

	protected String m_sRoadName; 
	
	protected Resources m_res;
	
	protected Context m_ctx;
	
	private RelativeLayout invisiable;
    
    /**
     * Values 0 to 3 equal the item index the row dialog hands to its listener; RENAME is reached
     * only when index 2 is remapped for common routes.
     */
    public static final int SELECT_VIEW = 0;
    
    public static final int SELECT_PLANNING = 1;
    
    public static final int SELECT_DETAIL = 2;
    
    public static final int SELECT_REMOVE = 3;
    
    public static final int RENAME = 4;
	
	protected String sQueryResult;
	
    protected int m_iPosition;
    
    public static final String ROAD_NAME = "roadName"; 
    
    HashSet<Integer>hHistroy = new HashSet<Integer>();
    
    /**
     * Runs the repeat search started by the find-more button; online paging uses the adapter's own
     * Search instance.
     */
    private Search m_seSearch;
    
    /**
     * Written by cacheInBackground and read by appendCachedData, so when paging stops, the
     * following append adds nothing.
     */
    private boolean m_bSearch;
    
    /**
     * Rows shown by MyListAdapter: for type 121 the list comes from the extras, for every other
     * type initViewData builds it from the parallel arrays.
     */
    private  ArrayList<PoiInfo> items = null;
    /**
     * Holds only the most recently parsed online page; a page shorter than 8 rows ends paging.
     */
    private  ArrayList<PoiInfo> lastPage = null;
    private  PoiInfo  poi = null;
    /**
     * Centre of a nearby online search, kept as integers scaled by 100000, since cacheInBackground
     * multiplies them by 0.00001.
     */
    private int m_lat;
    private int m_lng;
    /**
     * Parallel to m_asResult by index. m_lats is filled from point y and m_lngs from point x,
     * matching the Point(lon, lat) built when a row is tapped.
     */
    private int[] m_lats;
    private int[] m_lngs;
    /**
     * Raw response of the last online page request, parsed into lastPage by appendCachedData.
     */
    private String content;
    private String keyword;
    /**
     * For online paging, "8" selects gSearch and "9" selects gNeighborSearch. For type 1, "5"
     * selects the nearby-search header.
     */
    private String gsearch_type;
    private String m_disName;
    /**
     * Decides find-more button visibility in onResume. It is true for stored and keyword lists and
     * false for online results or after the button has been used.
     */
    private boolean isShow = false;
    private Bundle bundle;
    private Button findmoreButton;
    /**
     * Row count of non-online lists, shown in the header as the number of results.
     */
    private int len;
    private TextView m_district;
    private TextView m_num;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		m_res = getResources();
		m_ctx = this;
		m_seSearch = new Search(m_ctx);
		SearchResult newRes =null;
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// An action means a stored list is opened and read fresh from the native layer; without
		// one, the rows arrive in the extras.
		if(intent.getAction()!=null){
			if("QUERY_COLLECTOR_ACTION".equals(intent.getAction())){
				m_iSearchType = 11;
                try {
					newRes = CjtFactory.jni.addrsearch();
				} catch (Exception e) {
					e.printStackTrace();
				}
              
			}else if("TARGET_HISTORY_ACTION".equals(intent.getAction())){
				m_iSearchType = 101;
                newRes = CjtFactory.jni.targetHisSearch();
                 
			} else if("QUERY_HISTORY_ACTION".equals(intent.getAction())){
				   m_iSearchType= 10;
				   newRes = CjtFactory.jni.queryHisSearch();
				
			} else if("COMM_COLLECTOR_ACTION".equals(intent.getAction())){
				  m_iSearchType = 131;
				  newRes = CjtFactory.jni.getCommonRoute();
			}
			// A null native result shows an error toast and leaves an empty m_asResult, so
			// initViewData builds zero rows.
			if (newRes == null) {
                 Toast.makeText(this, R.string.errorCode9,
                 Toast.LENGTH_LONG).show();
                 m_asResult = new String[0];
			} else {
				  // Each array is sized by mNum and filled by index from the native result,
				  // keeping name, description and position aligned per row.
				  String[] asResult = new String[newRes.mNum];
                  String[] asPntDesc = new String[newRes.mNum];
					
				  int[] asPoiPosX = new int[newRes.mNum];
                  int[] asPoiPosY = new int[newRes.mNum];
					
				  m_asPntDesc = asPntDesc;
                  m_asResult = asResult;
                  m_lats = asPoiPosY;
                  m_lngs = asPoiPosX;
                  for (int i = 0; i < newRes.mNum; i++) {
	                 asResult[i] = newRes.mPoiName[i];
	                 asPntDesc[i] = newRes.mPoiDesc[i];
	                 asPoiPosX[i] = newRes.mPoiPos[i].x;
	                 asPoiPosY[i] = newRes.mPoiPos[i].y;
                   }
			}
		}else{
			// Types 11, 10, 101 and 1 arrive as parallel arrays under "N", "D", "lats" and "lngs".
			// Type 121 arrives as a PoiInfo list with its keyword, and for nearby searches also a
			// centre and district name.
			m_iSearchType = bundle.getInt("SearchType");
			if( m_iSearchType == 11 ||  m_iSearchType == 10 ||  m_iSearchType == 101 || m_iSearchType == 1){
				isShow = true;
				m_asPntDesc = bundle.getStringArray("D");
                m_asResult =  bundle.getStringArray("N");
                 
                m_lats = bundle.getIntArray("lats");
                m_lngs = bundle.getIntArray("lngs");
                
                if(m_iSearchType == 1){
                	 gsearch_type = bundle.getString("gseach_type"); 
                }
			}else if(m_iSearchType == 121){
				    isShow = false;
                    items = bundle.getParcelableArrayList("data");
                    keyword = bundle.getString("keyword");
                    gsearch_type = bundle.getString("gseach_type"); 
               if(gsearch_type.equals("9")){
            	   m_lat = bundle.getInt("lat");
            	   m_lng = bundle.getInt("lng");
              	   m_disName = bundle.getString("districtName");
               }
		    }
			
		}
		// The adapter and items are built before super.onCreate runs, so they already exist by the
		// time control passes to the base class.
		initViewData(m_iSearchType);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean init(int dpiMode) {
		  setContentView(R.layout.poi_list);
		  findmoreButton = (Button) findViewById(R.id.findmoreButton); 
		       // Online results never show the find-more button, because more of their rows load
		       // through the endless adapter instead.
		       if(m_iSearchType == 121 && isShow == false){
		    	   findmoreButton.setVisibility(View.GONE);
		    	 
		       }else{
		    	     findmoreButton.setVisibility(View.VISIBLE);
		       }
		       findmoreButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						  // For online results the click does nothing. Otherwise it repeats the
						  // search saved in the "tempSearch" preferences, with type "9" when the
						  // saved type is "5" and "8" otherwise, then clears isShow so onResume
						  // hides the button. With nothing saved, it searches an empty keyword at
						  // 0, 0.
						  if(m_iSearchType == 121){
							   
						  }else {
							    SharedPreferences mySharedPreferences= m_ctx.getSharedPreferences("tempSearch", Context.MODE_PRIVATE);
						         String tempkeyword = mySharedPreferences.getString("tempkeyword","");
						         int templat = mySharedPreferences.getInt("templat",0);
						         int templng = mySharedPreferences.getInt("templng",0);
						         int temptype = mySharedPreferences.getInt("temptype",0);
						         String tempdisname = mySharedPreferences.getString("tempdisname","");
						         String tempsearchtype = mySharedPreferences.getString("tempsearchtype","");
							   if(tempsearchtype.equalsIgnoreCase("5") || tempsearchtype.equalsIgnoreCase("5")){
								   m_seSearch.query(tempkeyword,templat,templng,temptype,tempdisname,"9");
								   isShow = false;   
							   } else{
								   m_seSearch.query(tempkeyword,templat,templng,temptype,tempdisname,"8");
								   isShow = false;
							   }
							  
						  }
						  
					}
					
				});
		       
		     // The list view is assigned before super.init, and a false result from super.init
		     // stops setup before any listeners or headers are attached.
		     m_lvList = (ListView)findViewById(R.id.list);  
		     boolean flag = super.init(dpiMode); 
		     if (!flag){
			      return false;
		     }
		     m_lvList.setOnItemClickListener(new ItemClickListener() {
			    @Override
		    	public void internsectAction(AdapterView<?> lsAdpv,View view,
		    			          int position, long id) {
		    		// Stores the tapped position and builds poi. Online rows reuse their list
		    		// entry, keyword and collected rows ask the native layer for details by
		    		// position, and history and common-route rows are assembled from the parallel
		    		// arrays with a district id looked up from the point.
		    		m_iPosition = position;
		    		if(m_iSearchType == 121){
                           asItem = res.getStringArray(R.array.detail_query);
                           poi = items.get(m_iPosition);
		    		}else if(m_iSearchType == 1){
		    			   asItem = res.getStringArray(R.array.detail_query);
		    			   poi = CjtFactory.jni.keySearchDetail(position);
		    		 }else if(m_iSearchType == 11){
		    			   asItem = res.getStringArray(R.array.collector);
		    			   poi = CjtFactory.jni.addrDetail(position);
		    		}else if(m_iSearchType == 101){
		    			   asItem = res.getStringArray(R.array.detail_his);
		    			   poi = new PoiInfo();
		 			       poi.poiName = m_asResult[m_iPosition];
		 			       poi.poiAddress = m_asPntDesc[m_iPosition];
		 			       poi.poiLat = m_lats[m_iPosition];
		 			       poi.poiLon = m_lngs[m_iPosition];
		 			       poi.poiDistrictId = CjtFactory.jni.getDistrictId(new Point(poi.poiLon,poi.poiLat));
		 			       
		 		    }else if(m_iSearchType == 10){
		 		    	   asItem = res.getStringArray(R.array.detail_his);
		 		    	   poi = new PoiInfo();
		 			       poi.poiName = m_asResult[m_iPosition];
		 			       poi.poiAddress = m_asPntDesc[m_iPosition];
		 			       poi.poiLat = m_lats[m_iPosition];
		 			       poi.poiLon = m_lngs[m_iPosition];
		 			       poi.poiDistrictId = CjtFactory.jni.getDistrictId(new Point(poi.poiLon,poi.poiLat));
		    	    }else if(m_iSearchType == 131){
		 		    	   asItem = res.getStringArray(R.array.detail_comm);
		 		    	   poi = new PoiInfo();
		 			       poi.poiName = m_asResult[m_iPosition];
		 			       poi.poiAddress = m_asPntDesc[m_iPosition];
		 			       poi.poiLat = m_lats[m_iPosition];
		 			       poi.poiLon = m_lngs[m_iPosition];
		 			       poi.poiDistrictId = CjtFactory.jni.getDistrictId(new Point(poi.poiLon,poi.poiLat));
		    	   }
		    		
		    		
		              
		              // A new listener is made on each tap, so it acts on the poi and m_iPosition
		              // of that tap.
		              listener =new DialogInterface.OnClickListener() {

		    			public void onClick(DialogInterface dialog,int which) {
		    				
		    				// common routes offer rename in place of remove
		    				if(m_iSearchType == 131 && which ==2){
		    	    			   which = RENAME;
		    	    		}
		    				// history lists have no detail entry, so the third item removes
		    				if(m_iSearchType == 101 || m_iSearchType == 10){
		    	    			if(which == 2){
		    	    				which = SELECT_REMOVE;
		    	    			}
		    	    		}  
		    				Intent intent = new Intent();
		    				Bundle parambundle = new Bundle();
		    				switch(which){
		    				 case SELECT_VIEW:
		    					 // Viewing an online or keyword row records it in query history;
		    					 // online rows pass 0 as the poi id.
		    					 if (m_iSearchType == 121){
		    						   Point point = new Point (items.get(m_iPosition).poiLon,items.get(m_iPosition).poiLat)  ; 
			    					   CjtFactory.jni.saveHisQuery(0,CjtFactory.jni.getDistrictId(point),point,items.get(m_iPosition).poiName);
			    		   
		    					 }else if(m_iSearchType == 1){
		    						   Point point = new Point(poi.poiLon,poi.poiLat);
		    						   CjtFactory.jni.saveHisQuery(poi.poiId, poi.poiDistrictId,point,poi.poiName);
		    					 }
		    					
		    					 // Using a collected address calls addrSort with its position,
		    					 // both when viewing and when planning.
		    					 if(m_iSearchType == 11)
			    				        CjtFactory.jni.addrSort(m_iPosition);
			    				 // operate_type 1 marks viewing and 2 marks planning for
			    				 // ContainerActivity; only viewing also sends qType, the PoiInfo
			    				 // and a display name.
			    				 parambundle.putBoolean("queryType", true);
			    				 parambundle.putInt("position", m_iPosition);
			    				 parambundle.putInt("qType", m_iSearchType);
			    				 parambundle.putInt("operate_type", 1);
			                     
			    				 
		    					 // Online rows take coordinates and name from items, while every
		    					 // other type takes them from the parallel arrays at the same
		    					 // index.
		    					 if(m_iSearchType == 121){
		    						 parambundle.putParcelable("data", poi);
			    		    		 parambundle.putInt("lat", items.get(m_iPosition).poiLat);
				                     parambundle.putInt("lng", items.get(m_iPosition).poiLon);
				                     parambundle.putString("showName", items.get(m_iPosition).poiName);
			    					    
			    				 }else if(m_iSearchType == 1 || m_iSearchType == 11 || m_iSearchType == 10 || m_iSearchType == 101 ||m_iSearchType == 131 ){
			    					   parambundle.putParcelable("data", poi);
			    		    		   parambundle.putInt("lat", m_lats[m_iPosition]);
				                       parambundle.putInt("lng", m_lngs[m_iPosition]);
				                       parambundle.putString("showName", m_asResult[m_iPosition]);
			    				 }
		    				     intent.putExtras(parambundle);
				                 intent.setClass(m_ctx,ContainerActivity.class);
				    			 m_ctx.startActivity(intent);
		    				   break;
		    				 case SELECT_PLANNING:
		    					 // Planning to an online or keyword row records it as a target in
		    					 // history before the container is opened.
		    					 if (m_iSearchType == 121){
		    						   Point point = new Point (items.get(m_iPosition).poiLon,items.get(m_iPosition).poiLat)  ; 
			    					   CjtFactory.jni.saveHisTarget(0,CjtFactory.jni.getDistrictId(point),point,items.get(m_iPosition).poiName);
		    					 }else if(m_iSearchType == 1 ){
		    						   Point point = new Point(poi.poiLon,poi.poiLat);
		    						   CjtFactory.jni.saveHisTarget(poi.poiId, poi.poiDistrictId,point,poi.poiName); 
		    					 }
		    					
		    					 if(m_iSearchType == 11)
			    				        CjtFactory.jni.addrSort(m_iPosition);
			    				 parambundle.putBoolean("queryType", true);
			    				 parambundle.putInt("position", m_iPosition);
			    				 parambundle.putInt("operate_type", 2);
			    				 if(m_iSearchType == 121){
			    		    		 parambundle.putInt("lat", items.get(m_iPosition).poiLat);
				                     parambundle.putInt("lng", items.get(m_iPosition).poiLon);
			    				 }else{
			    					 parambundle.putInt("lat", m_lats[m_iPosition]);
			                         parambundle.putInt("lng", m_lngs[m_iPosition]);
			    				 }
			                     intent.putExtras(parambundle);
			                     intent.setClass(m_ctx,ContainerActivity.class);
			    			     m_ctx.startActivity(intent); 
		    					 
		    				    break;
		    				 case SELECT_DETAIL:
		    					 // The detail screen gets the built PoiInfo, the search type and
		    					 // the row position, with showSave set to true.
		    					 Bundle bundlePoi = new  Bundle();
		                         bundlePoi.putParcelable("poi",poi);
		                         bundlePoi.putInt("SearchType",m_iSearchType);
		                         bundlePoi.putBoolean("showSave",true);
		                         bundlePoi.putInt("position",m_iPosition);
		                       
		    					 intent.setClass(m_ctx,POIDetailActivity.class);
		    					 intent.putExtras(bundlePoi);
		    					 m_ctx.startActivity(intent);
		    					 break;
		    				 case SELECT_REMOVE:
		    					 // The native entry is deleted by position for the matching type
		    					 // before the local copies are trimmed.
		    					 if(m_iSearchType == 101 ){
		    						   CjtFactory.jni.deleteTargetHis(m_iPosition);
		    					 }
		    					 if(m_iSearchType == 10){
		    						  CjtFactory.jni.deleteQueryHis(m_iPosition);
		    					 }
		    				   if(m_iSearchType == 11 )
		    				       CjtFactory.jni.deleteAddr(m_iPosition);
		    				   if(m_iSearchType == 131 )
		    					   CjtFactory.jni.deleteCommonRoute(m_iPosition);
		    					   items.remove(m_iPosition);
		    					   // The rows below move up one in the parallel arrays too.
		    					   System.arraycopy(m_asResult, m_iPosition + 1, m_asResult, m_iPosition, m_asResult.length - m_iPosition - 1);
		    					   System.arraycopy(m_asPntDesc, m_iPosition + 1, m_asPntDesc, m_iPosition, m_asPntDesc.length - m_iPosition - 1);
		    					   // For example, with arrays of length 5 and position 1, indexes
		    					   // 2 to 4 move to 1 to 3. The arrays keep length 5 and the last
		    					   // slot keeps its old value, while items shrinks to 4 rows and
		    					   // drives the list count.
		    					   System.arraycopy(m_lats, m_iPosition + 1, m_lats, m_iPosition, m_lats.length - m_iPosition - 1);
		    					   System.arraycopy(m_lngs, m_iPosition + 1, m_lngs, m_iPosition, m_lngs.length - m_iPosition - 1);
			    				   m_adapter.notifyDataSetChanged();
		    				   break;
		    				 case RENAME:
		    					 // Rename asks for a new name in a dialog built from the
		    					 // commcollector layout, whose text view shows the rename prompt.
		    					 LayoutInflater factory = LayoutInflater.from(RecordsListActivity.this);
		    					 final View textEntryView = factory.inflate(R.layout.commcollector, null);
		    					 TextView textview = (TextView) textEntryView.findViewById(R.id.commcollector_textview);
		    					 textview.setText(getString(R.string.commcollector_rename));
		    					 AlertDialog renameDialog  = new AlertDialog.Builder(RecordsListActivity.this)
		    		             .setIcon(R.drawable.icon)
		    		             .setTitle(R.string.dialogTitle)
		    		             .setView(textEntryView)
		    		             .setPositiveButton(R.string.dialogCfmBtn,
		    		           new DialogInterface.OnClickListener() {
		    		         
		    		        @Override
		    		        public void onClick(DialogInterface dialog, int whichButton) {
		    		        	EditText editText =  (EditText)textEntryView.findViewById(R.id.commcollector_edittext);
		    		    		String name_address = editText.getText().toString();
		    		    		// An empty name only shows a toast and leaves the route unchanged.
		    		    		if(null == name_address || "".equals(name_address)){
		    		    			Toast.makeText(RecordsListActivity.this,
		    		    					getString(R.string.commcollector),
		    		    					Toast.LENGTH_LONG).show();
		    		    			return;
				            	}
		    		    		else{
		    		    			// The native route is renamed first, then both local copies,
		    		    			// so the list row and later dialog actions show the new name.
		    		    			CjtFactory.jni.renameCommonRoute(m_iPosition,name_address);
		    		    			items.get(m_iPosition).poiName = name_address;
		    		    			m_asResult[m_iPosition] = name_address;
		    		    			Toast.makeText(getApplicationContext(),
				            					getString(R.string.renamecollet), Toast.LENGTH_LONG)
				            				 .show();
				            			dialog.dismiss();
				            			m_adapter.notifyDataSetChanged();
		    		    		}
		    		        }
		    		        }  
		    		            )
		    		         .setNegativeButton(R.string.dialogCancelBtn,
		    		        new DialogInterface.OnClickListener() {
		    		         
		    		        @Override
		    		        public void onClick(DialogInterface dialog, int whichButton) {
		    		            dialog.dismiss();
		    		        }
		    		   }).create();
		    		 	renameDialog.show();
		    			m_adapter.notifyDataSetChanged();
		    			break;
		    		   default:
		    			break;
		    		    }
		    			}
		              }; 
		    		  
			    	}
			       });
		       
	     // Only online and keyword lists show the source and count header; every other type hides
	     // it.
	     if(m_iSearchType == 121 ||   m_iSearchType == 1){
	    	    m_district = (TextView) findViewById(R.id.poi_list_district);
	  		    m_num = (TextView) findViewById(R.id.poi_list_num);
	  		    
	  		    if(m_iSearchType == 121){
	  		    	 if(gsearch_type.equals("9")){
	  		    		  m_num.setText("来自google");
	    		    	  m_district.setText("周边搜索");
	  		    	 }else {
	  		    		  m_num.setText("来自google");
		    		    	  m_district.setText("关键字:"+keyword);
	  		    	 }
	  		    	
	  		    }else  if(gsearch_type.equals("5")){
	  		    	      // For keyword results, type "5" labels the header as a nearby search,
	  		    	      // while other types show the current district from reloadDistrictTip.
	  		    	      m_num.setText("搜索结果:"+len);
    		    	      m_district.setText("周边搜索");
	    		}else{	   
	    		              m_num.setText("搜索结果:"+len);
	                          reloadDistrictTip();
	    	    }} else {
	    		                 invisiable = (RelativeLayout) findViewById(R.id.poi_list_relative);
	                              invisiable.setVisibility(View.GONE);
	    	  }
	    	 
		  return true;
	}
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // The delete-all menu item exists only for the four stored lists, since keyword and
         // online results have nothing to delete natively.
         if(m_iSearchType == 11 || m_iSearchType == 101 ||  m_iSearchType ==10 || m_iSearchType == 131 ){
            menu.add(0, 0, 0, R.string.delAll).setIcon(android.R.drawable.ic_menu_delete);
	   } 
       return true;
	 } 
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     // Passes -1 as the position for the delete-all entry of the current list type.
	     if(m_iSearchType == 11  )
          CjtFactory.jni.deleteAddr(-1);
          if(m_iSearchType == 101 )
          CjtFactory.jni.deleteTargetHis(-1);
          if(m_iSearchType == 10)
          CjtFactory.jni.deleteQueryHis(-1);
	      if(m_iSearchType == 131 )
          CjtFactory.jni.deleteCommonRoute(-1);
          // Only items is cleared, and that is enough to empty the list because the adapter counts
          // rows from items.
          items.clear();
	      m_adapter.notifyDataSetChanged();
	      return true;
	 }
	 
	 /**
	  * Wraps MyListAdapter over items for online results, showing a spinning pending row while the
	  * next page loads in the background.
	  */
	 class MyAdapter extends EndlessAdapter {

			private RotateAnimation rotate = null; 
			
			private Search m_search;

				MyAdapter(ArrayList<PoiInfo> list) {
					super(new MyListAdapter(RecordsListActivity.this));
		              m_search = new Search(RecordsListActivity.this);
		              // Spins the throbber a full turn around its centre every 600 ms, repeating
		              // until the pending row is replaced.
		              rotate = new RotateAnimation(0, 360,
					   Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
							   0.5f);
					   rotate.setDuration(600);
					   rotate.setRepeatMode(Animation.RESTART);
					   rotate.setRepeatCount(Animation.INFINITE);
			}

			@Override
			protected View getPendingView(ViewGroup parent) {
				 // The pending row reuses the normal row layout, with icon, title and description
				 // hidden so that only the throbber shows.
				 View row = getLayoutInflater().inflate(R.layout.img_title_desc_rb_list_item, null);
				 View child = row.findViewById(R.id.ibIcon); 
				 child.setVisibility(View.GONE);
				 child = row.findViewById(R.id.tvTitle); 
				 child.setVisibility(View.GONE);
				 child = row.findViewById(R.id.tvDesc); 
				 child.setVisibility(View.GONE);
				 child = row.findViewById(R.id.throbber); 
				 child.setVisibility(View.VISIBLE);
				 child.startAnimation(rotate);
				 return(row);
			}

		    @Override
			 protected boolean cacheInBackground() {
		    	// Paging stops when the first results held fewer than 8 rows or the last page did.
		    	// For example, 8 rows and then a page of 5 stop after that page.
		    	if(items.size() < 8){
		    		m_bSearch = false;
		    		return m_bSearch;
		    	}else if(lastPage!=null &&lastPage.size()<8){
		    		m_bSearch = false;
		    		return m_bSearch;
		    	}else{
		    		    // Search.pageIndex "0", "1" and "2" pass 8, 16 and 24 to the request, and
		    		    // "3" ends paging.
		    		    if(gsearch_type.equals("8")){
			    		  if(Search.pageIndex.equals("0"))  content = m_search.gSearch(keyword,8);
			    		  if(Search.pageIndex.equals("1")) content = m_search.gSearch(keyword,16);
			    		  if(Search.pageIndex.equals("2")) content = m_search.gSearch(keyword,24);
			    		  if(Search.pageIndex.equals("3")){
			    			 m_bSearch = false;
				    		 return m_bSearch;
			    		  }
		    		   }else if(gsearch_type.equals("9")){
		    			  // Restores the decimal centre, for example 3990000 × 0.00001 = 39.9.
		    			  double lat = m_lat*0.00001;
		 		          double lng = m_lng*0.00001;
		    			  if(Search.pageIndex.equals("0")) content =  m_search.gNeighborSearch(keyword,lat,lng,m_disName,8);
		    			  if(Search.pageIndex.equals("1")) content =  m_search.gNeighborSearch(keyword,lat,lng,m_disName,16);
		    			  if(Search.pageIndex.equals("2")) content =  m_search.gNeighborSearch(keyword,lat,lng,m_disName,24);
		    			  if(Search.pageIndex.equals("3")){
				    		  m_bSearch = false;
				    		  return m_bSearch;
		    			  }
		    		  }
			    	   m_bSearch = true;
			    	   return m_bSearch; 
		        }
		      } 
		    
		    @Override
	        protected void appendCachedData() {
		    	 // Parses only when a request was made and returned content, then appends the new
		    	 // page to items.
		    	 if (m_bSearch) {
		    		 if(content!=null){
		    			  // lastPage keeps only the latest page so the next cacheInBackground can
		    			  // test its size.
		    			  lastPage = m_search.parseData(content);
	    	    	      items.addAll(lastPage);
	    	    	     
		    		 }
	    			}
	        }
		 

	}
	 	
	 /**
	  * Shows items directly, with the place name as title and the address as description.
	  */
	 class  MyListAdapter extends BaseAdapter {
	    	    private LayoutInflater inflater = null;
	      	    public MyListAdapter(Context c){			
			        inflater = LayoutInflater.from(c);
		        }

				@Override
		     public int getCount() {
			           return items.size();
		    }

		       @Override
		     public Object getItem(int position) {
			        return items.get(position);		
		       }

		      @Override
		     public long getItemId(int position) {
			         return position;		
		    }

		
               @Override
		     public View getView(int position, View view, ViewGroup parent) {
                     View v = view;		
	                 if (v == null) { 
		             v = inflater.inflate(R.layout.img_title_desc_rb_list_item, null); }

	                 TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
	                 TextView tvDesc = (TextView)v.findViewById(R.id.tvDesc);
	                 // The ibIcon view is used as a text view and holds the 1-based row number, so
	                 // position 0 shows "1".
	                 TextView tvNumber = (TextView)v.findViewById(R.id.ibIcon); 
	                 tvTitle.setText(items.get(position).poiName);
	                 tvDesc.setText(items.get(position).poiAddress);
	                 tvNumber.setText(String.valueOf(position + 1));
	                 return v;		
	            }
	 }	
	 	
	/**
	 * 重新填充行政区划选择提示
	 */
	private void reloadDistrictTip(){		
		// Joins province, city and county with no separator, skipping null parts, and shows an
		// empty tip when no district is set.
		District dist = CjtFactory.district;		
		StringBuffer sbDist = new StringBuffer();
		if (dist != null){
			sbDist.append(dist.prov == null?"":dist.prov)
			.append(dist.city == null?"":dist.city)
			.append(dist.county == null?"":dist.county);
			m_district.setText(sbDist.toString());			
		} else {
			m_district.setText("");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after onNewIntent and after returning from a search, so the button follows
		// the latest isShow.
		if(isShow){
		    findmoreButton.setVisibility(View.VISIBLE);
		}else{
			findmoreButton.setVisibility(View.GONE);
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * For types other than 121, builds one PoiInfo per result name, using the default description
	 * tip where a description is null; len records the count for the header.
	 */
	private void initViewData(int searchType){
		if(m_iSearchType == 121){
			  m_adapter = new MyAdapter(items);
		}  else{
			 items = new ArrayList<PoiInfo>();
		     len = m_asResult.length;
		     String defDesc = getResources()
		    	.getString(R.string.defPoiDescTip);
		        for(int i= 0;i <len; i++){
			         PoiInfo p = new PoiInfo();
			         p.poiName = m_asResult[i];
			         p.poiAddress = (m_asPntDesc[i]!=null)?m_asPntDesc[i]:defDesc;
			         items.add(p);
		        }
		        m_adapter = new MyListAdapter(this); 
		}
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ContainerActivity with CLEAR_TOP and queryType false, and sets
		// CjtFactory.isAlive to false before the key also goes to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle =new Bundle();
      		bundle.putBoolean("queryType", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intent.putExtras(bundle);
			intent.setClass(this, ContainerActivity.class);
			startActivity(intent);
			CjtFactory.isAlive = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		SearchResult newRes  = null;
		if (intent.getAction() != null) {
			if ("QUERY_COLLECTOR_ACTION".equals(intent.getAction())) {
				m_iSearchType = 11;
				newRes = CjtFactory.jni.addrsearch();
			} else if ("TARGET_HISTORY_ACTION".equals(intent.getAction())) {
				m_iSearchType = 101;
				newRes = CjtFactory.jni.targetHisSearch();
			}  else if("QUERY_HISTORY_ACTION".equals(intent.getAction())){
					m_iSearchType= 10;
					newRes = CjtFactory.jni.queryHisSearch();
			}else if("COMM_COLLECTOR_ACTION".equals(intent.getAction())){
					m_iSearchType = 131;
					newRes = CjtFactory.jni.getCommonRoute();
			}
			if (newRes == null) {
				Toast.makeText(this, R.string.errorCode9,
						Toast.LENGTH_LONG).show();
				m_asResult = new String[0];
			} else {
				String[] asResult = new String[newRes.mNum];
				String[] asPntDesc = new String[newRes.mNum];

				int[] asPoiPosX = new int[newRes.mNum];
				int[] asPoiPosY = new int[newRes.mNum];

				m_asPntDesc = asPntDesc;
				m_asResult = asResult;
				m_lats = asPoiPosY;
				m_lngs = asPoiPosX;
				for (int i = 0; i < newRes.mNum; i++) {
					asResult[i] = newRes.mPoiName[i];
					asPntDesc[i] = newRes.mPoiDesc[i];
					asPoiPosX[i] = newRes.mPoiPos[i].x;
					asPoiPosY[i] = newRes.mPoiPos[i].y;
				}
			}
			
		}else{
			m_iSearchType = bundle.getInt("SearchType");
			if( m_iSearchType == 11 ||  m_iSearchType == 10 ||  m_iSearchType == 101 || m_iSearchType == 1){
				isShow = true;
				m_asPntDesc = bundle.getStringArray("D");
                m_asResult =  bundle.getStringArray("N");
                m_lats = bundle.getIntArray("lats");
                m_lngs = bundle.getIntArray("lngs");
                if(m_iSearchType == 1){
                	 gsearch_type = bundle.getString("gseach_type"); 
                }
			}else if(m_iSearchType == 121){
                    isShow = false;
                    items = bundle.getParcelableArrayList("data");
                    keyword = bundle.getString("keyword");
                    gsearch_type = bundle.getString("gseach_type"); 
                     if(gsearch_type.equals("9")){
                          m_lat = bundle.getInt("lat");
                          m_lng = bundle.getInt("lng");
                          m_disName =  bundle.getString("districtName");
                     }
		    }
		}
		initViewData(m_iSearchType);
		// The list gets the newly built adapter at once, because init is not run again for a new
		// intent.
		m_lvList.setAdapter(m_adapter);
	      // Rebuilds the header as init does, since the search type may have changed with the new
	      // intent.
	      if(m_iSearchType == 121 ||   m_iSearchType == 1){
	    	    m_district = (TextView) findViewById(R.id.poi_list_district);
	  		    m_num = (TextView) findViewById(R.id.poi_list_num);
	  		    
	  		    if(m_iSearchType == 121){
	  		    	 if(gsearch_type.equals("9")){
	  		    		  m_num.setText("来自google");
	    		    	  m_district.setText("周边搜索");
	  		    	 }else {
	  		    		  m_num.setText("来自google");
		    		    	  m_district.setText("关键字:"+keyword);
	  		    	 }
	  		    	
	  		    }else  if(gsearch_type.equals("5")){
	  		    	      m_num.setText("搜索结果:"+len);
  		    	      m_district.setText("周边搜索");
	    		}else{	   
	    		              m_num.setText("搜索结果:"+len);
	                          reloadDistrictTip();
	    	    }} else {
	    		                 invisiable = (RelativeLayout) findViewById(R.id.poi_list_relative);
	                              invisiable.setVisibility(View.GONE);
	    	  }
	    	 
	}
}
