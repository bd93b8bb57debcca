/*
 * Runs the navigation map screen: it builds every view in code, lays them out separately for
 * landscape and portrait, and redraws them from the native engine about five times a second.
 * onResume starts a Timer whose MapTask posts an empty message every 200 ms. m_handler then
 * handles it on the UI thread: it advances the car (simulated or real), draws a frame and
 * refreshes the road name, heading, distances, remaining time, speed, scale and bubble. Route
 * searches run on worker threads or as message 750, and report back through messages 748/749,
 * which close the static route dialogs. The popup menu, search bar, voice commands and results
 * from other activities change engine state through CjtFactory.jni. The timer thread, route
 * threads, onClick and the zoom buttons all synchronize on this activity, so no tick is posted
 * while one of them holds the lock.
 */
package com.dorteren.navi.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.coc.data.coc.ReportPosCoc;
import com.dorteren.coc.data.coc.TermPosReqCoc;
import com.dorteren.coc.data.coc.TermPosSendCoc;
import com.dorteren.coc.utils.FileUtil;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.common.Consts;
import com.dorteren.navi.control.PlayThread;
import com.dorteren.navi.control.Search;
import com.dorteren.navi.data.District;
import com.dorteren.navi.data.PathDetailsResult;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.jni.Jni_Cross;
import com.dorteren.navi.utils.RemoteImageView;
import com.dorteren.navi.utils.TelephonyUtils;
import com.dorteren.navi.utils.UIUtil;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ContainerActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Popup menu built by initOptionMenu from the inflated menu layout; onCreateOptionsMenu shows
	 * or hides it, and onPause and onClick dismiss it.
	 */
	private PopupWindow m_menu;
	/**
	 * The public static views are reassigned whenever imageViewInit runs, so the latest activity
	 * instance owns them.
	 */
	public static Button searchbt;
    private Resources m_res;
    View parent;
    View menu;
    public static TextView distance;
    public static TextView speedInfo;
    private Search m_search;
    /**
     * Used both as the Timer period in milliseconds and as the step passed to moveOneJump, so
     * changing it alters the refresh rate and the simulated speed together.
     */
    private static final int TIMER_INTERVAL = 200;
    /**
     * A new Timer is made in each onResume and cancelled in onPause or in the exit dialog.
     */
    private Timer m_timer;
    private Jni_Cross m_jni;
    /**
     * Latest car state. imageViewInit seeds it from getCarInfo, and each handler tick replaces it
     * with moveOneJump or getCarInfo output; the menu, bubble, help and send actions read it.
     */
    private PoiInfo m_poiInfo;
    public static TextView cdistanceText;
    public int m_paopaoWidth;
    public int m_paopaoHeight =0;
    /**
     * Read from the intent key "qType". Values 1, 11, 121, 10, 101 and 131 make the code use the
     * intent coordinates and m_poi; any other value makes it use the map view's POI.
     */
    public static int queryType;
    /**
     * When true, each tick moves the car along the route with moveOneJump instead of reading the
     * real position. It is static, so it is shared across activity instances and survives a
     * rotation rebuild.
     */
    public static boolean m_simulateFlag = false;
    /**
     * From intent key "operate_type": 1 shows the bubble and jumps the map to m_lng/m_lat, 2 sets
     * that point as target and starts a route search; anything else does neither.
     */
    private int operate_type = -1;
    public static RemoteImageView gpsState,curreturn,zoomin,zoomout,

    scale,mode;
    public static Button arbt,mscbt,helpbt,paopao;
public static RemoteImageView searchbar;
public static TextView t_text,n_text,a_text;
public static EditText s_edit;
public static TextView locationText;
/**
 * Intent value that is passed on unchanged to NaviListActivity when the bubble is tapped.
 */
private int position;
/**
 * m_lat and m_lng come from the intent and feed mapJumpToAndRender, grab and fixStartPoint for the
 * listed query types.
 */
private int m_lat;
private int m_lng;
/**
 * Parcelable POI from intent key "data"; it is handed to NaviListActivity for the listed query
 * types.
 */
private PoiInfo m_poi;
/**
 * "0" when the engine's getMapMode is true, which shows the north image; "1" otherwise, which
 * makes each tick call pointNorth to rotate the compass.
 */
public String mapMode;
/**
 * Last moving mode read from the engine. Throughout the class, modes 2, 3 and 4 are treated as "a
 * route is being shown".
 */
private int mapState;
public static Button districtbt;
public static Button nearbybt;
private RelativeLayout.LayoutParams mapViewParam;
private RelativeLayout.LayoutParams modeParam;
private RelativeLayout.LayoutParams gpsStateParam;
private RelativeLayout.LayoutParams zoomoutParam;
private RelativeLayout.LayoutParams zoominParam;
private RelativeLayout.LayoutParams curreturnParam;
private RelativeLayout.LayoutParams scaleParam;
private RelativeLayout.LayoutParams locationTextParam;
private RelativeLayout.LayoutParams cdistanceTextParam;
public static RelativeLayout.LayoutParams paopaoParam;
private RelativeLayout.LayoutParams distanceParam;
private RelativeLayout.LayoutParams adViewParam;
private RelativeLayout.LayoutParams searchbarParam;
private RelativeLayout.LayoutParams s_editParam;
private RelativeLayout.LayoutParams searchbtParam;
private RelativeLayout.LayoutParams districtbtParam;
private RelativeLayout.LayoutParams nearbybtParam;
private RelativeLayout.LayoutParams directionParam;
private RelativeLayout.LayoutParams roadNameParam;
private RelativeLayout.LayoutParams remainingTimeParam;
private RelativeLayout.LayoutParams crossingDistanceParam;
private RelativeLayout.LayoutParams carDirectionParam;
private RelativeLayout.LayoutParams car2DirectionParam;
private RelativeLayout.LayoutParams changeParam;
private RelativeLayout.LayoutParams armenuParam;

private RelativeLayout.LayoutParams naviInfoLayoutParam;
private RelativeLayout.LayoutParams locationLayoutParam;
private RelativeLayout.LayoutParams controlLayoutParam;
private RelativeLayout.LayoutParams crossingLayoutParam;
private RelativeLayout.LayoutParams routeLayoutParam;
private RelativeLayout.LayoutParams roadNameLayoutParam;
private RelativeLayout.LayoutParams directionLayoutParam;
private RelativeLayout.LayoutParams speedParam;
private RelativeLayout.LayoutParams speedLayoutParam;
private RelativeLayout.LayoutParams disLayoutParam;
private RelativeLayout.LayoutParams timeLayoutParam;
private RelativeLayout.LayoutParams districtParam;
private RelativeLayout.LayoutParams mscbuttonParam;
private RelativeLayout.LayoutParams helpbuttonParam;
private RelativeLayout.LayoutParams arbuttonParam;

public static RemoteImageView idirection;
public static TextView crossingDistance,carDirection;
public static TextView remainingTime;
public static TextView roadName,car2Direction;
public static TextView districtText;
private LinearLayout menu_hidelayout;
/**
 * Screen width minus 85, recomputed on every configuration change.
 */
private int rightMargin;
/**
 * Reused each tick as the output point of world2View when placing the bubble.
 */
Point viewPoint = new Point();
private String childCode;

/**
 * Loaded when the layout is built and played when the search bar is toggled.
 */
private Animation slideInAnim,slideOutAnim;

/**
 * All containers are created in imageViewInit; layout is the root passed to setContentView, and
 * the others are nested inside it by initLandScape or initPortrait.
 */
private RelativeLayout layout,searchLayout,naviInfoLayout,locationLayout,controlLayout,crossingLayout,routeLayout,roadNameLayout,directionLayout;
private TextView imitateDriverTextView;
/**
 * Set true in onCreate and false when back finishes the activity.
 */
public static boolean mapFlag = true;
/**
 * From intent key "queryType". When true, or when CjtFactory.isAlive2 is set, back closes the
 * activity without the exit confirmation.
 */
public static boolean m_bQuery;
private RelativeLayout timeLayout,speedLayout,disLayout;
private DomobAdView adView;
private String showName;
/**
 * Passed as the request code to DistrictActivity; onActivityResult compares it with resultCode in
 * its else branch, so a result code of 1 reloads CjtFactory.curDist.
 */
public static final int REQUEST_CODE_DISTRICT=1;//选择行政区域

/**
 * Both route dialogs are static, made in onCreate, shown before a route search and dismissed by
 * handler messages 748 and 749.
 */
public static ProgressDialog m_routeProgressDialog = null;
public static Dialog m_routeDialog = null;
/**
 * The cur/old string pairs cache what is on screen, so a TextView is set only when its text
 * changes.
 */
String curRoadName;
String curLocationText;
String oldRoadName="";
String oldLocationText="";
int curScaleId;
/**
 * Starts at 0 so the first tick sets the scale image.
 */
int oldScaleId =0;
/**
 * Heading in degrees, reduced modulo 360 each tick; both direction labels and their sector tests
 * read it.
 */
int CarAngle=0;
int count = 0;
private String con = null;

/**
 * Message codes: 750 starts a route search on the UI thread and posts 748 or 749 by its outcome,
 * 748 closes the route dialogs after a successful search, and 749 closes them and shows a "no
 * route" toast. Every message, including the what=0 ticks posted by MapTask, then falls through
 * to the per-frame refresh below. So a route message also repaints once.
 */
Handler m_handler = new Handler() {
		// Besides route replies, each tick runs the whole refresh on the UI thread. The visibility
		// code below still reads the previous tick's m_poiInfo, because the new one is fetched
		// further down.
		public void handleMessage(Message msg) {
			if(750 == msg.what)
	    	{
	    		// findRoute runs here on the UI thread and blocks it until done; its outcome is
	    		// posted as a new message, so the dialogs are closed on a later pass.
	    		m_handler.sendEmptyMessage(m_jni.findRoute() ? 748 : 749);
	    	}
			else if(748 == msg.what)
			{
				// isShowing guards make the dismiss harmless when a dialog was never shown, as
				// with m_routeDialog after a route started from onActivityResult.
				if (m_routeProgressDialog.isShowing())
				{				
					m_routeProgressDialog.dismiss();
				}
				if(m_routeDialog.isShowing())
				{
					m_routeDialog.dismiss();
				}
			}else if(749 == msg.what)
			{
				if (m_routeProgressDialog.isShowing())
				{				
					m_routeProgressDialog.dismiss();
				}
				if(m_routeDialog.isShowing())
				{
					m_routeDialog.dismiss();
				}
				// Same dialog cleanup as 748, plus a long toast saying no route was found.
				Toast.makeText(ContainerActivity.this,
						getString(R.string.noRouteData), Toast.LENGTH_LONG).show();
			}
			
			// Moving modes 2, 3 and 4 mean a route is being shown. The route panel routeLayout then
			// replaces the road-name bar locationLayout/directionLayout. Nothing is toggled while the
			// search bar is open, because the search bar owns that screen area.
			mapState = m_jni.getMovingMode();			
			if(mapState == 2 || mapState == 3 || mapState == 4){//showing Route
				if(!isSearch){
					locationLayout.setVisibility(View.GONE );
					directionLayout.setVisibility(View.GONE);
					routeLayout.setVisibility(View.VISIBLE);	
				}
			}else{//not show route
				if(!isSearch){//搜索框不在
					routeLayout.setVisibility(View.GONE);	
					// An empty road name hides the road-name and heading bars outside route modes.
					if(!m_poiInfo.poiRoadName.equals("")){
						locationLayout.setVisibility(View.VISIBLE);
						directionLayout.setVisibility(View.VISIBLE);
					}else{
						locationLayout.setVisibility(View.GONE);
						directionLayout.setVisibility(View.GONE);
					}
				}
			}
			
			// The return-to-car icon is swapped only when UIUtil.cacheObj returns true for the
			// current in-car flag. The greyed icon is used while the map is on the car, the active
			// one when it is not.
			if((CjtFactory.jni.isInCarPos())){
				if(UIUtil.cacheObj(CjtFactory.jni.isInCarPos())){
					curreturn.setImageUrl(R.drawable.curreturn_na);
				}
			}else{
				if(UIUtil.cacheObj(CjtFactory.jni.isInCarPos())){
					curreturn.setImageUrl(R.drawable.curreturn);
				}
			}

			// scale images are consecutive resources starting at this id
				curScaleId = 2130837720 + CjtFactory.jni.zoomLevel();
			// Example: zoom level 3 gives the base id plus 3. The image is set only when that id
			// differs from the one shown last.
			if(oldScaleId != curScaleId){
				scale.setImageUrl(2130837720 + CjtFactory.jni.zoomLevel());
				oldScaleId = curScaleId;
			}
			
	        // Advancing the car and drawing the frame share CjtFactory.engineLock with other users
	        // of the engine. In simulation, each tick moves the car by TIMER_INTERVAL (200), so the
	        // simulated speed is tied to the timer period.
	        synchronized(CjtFactory.engineLock){
	        	if(m_simulateFlag){
	        		m_poiInfo = m_jni.moveOneJump(TIMER_INTERVAL);
	        	}
	        	else{
	        		m_poiInfo =CjtFactory.jni.getCarInfo();
	        	}
	        	m_jni.drawFrame();
	        }
	        // The map view is drawn after the engine lock is released.
	        CjtFactory.mapView.draw(0, 0, 0, 0);
	     
	        // This is re-read each tick, so a mode change made elsewhere shows up within 200 ms.
	        if(CjtFactory.jni.getMapMode())
	        	mapMode = "0";
	        else
	        	mapMode = "1";
	      
	        // pointNorth uses the m_poiInfo fetched just above, so the compass matches this
	        // frame's heading.
	        if(mapMode.equals("1"))
	        	pointNorth();
	        else
	        mode.setImageUrl(R.drawable.north);
	        
	        CarAngle = m_poiInfo.poiRotateDirection%360;
	        curLocationText = m_poiInfo.poiDistrict+" "+m_poiInfo.poiRoadName;
	        // The larger heading label and the location text are updated only when the district or
	        // road text changes; a heading change alone leaves car2Direction unchanged.
	        if(!oldLocationText.equals(curLocationText)){
	        	locationText.setText(curLocationText);
	        	oldLocationText = curLocationText;
	        	
	         	// (CarAngle+15)%180 < 30 selects angles within 15 degrees of 0 or 180. For
	         	// example, 350 gives 365%180 = 5, and 365%360 = 5 < 30, so it reads due north; 170
	         	// gives 185%360 = 185, so it reads due south. Angle 15 gives 30, which fails the
	         	// test and falls into the 15..67 sector. Angles 68..112 match no range and reach
	         	// the final else, which is due east.
	         	if(((CarAngle+15)%180)<30)
	         	{		        		
					if(((CarAngle+15)%360)<30)
					{
						car2Direction.setText("正北");
					} 
					else{
						car2Direction.setText("正南");
					}	         		
	         	}
				else if(CarAngle>=15 && CarAngle<=67)
				{		car2Direction.setText("东北");	}
				else if(CarAngle>=113 && CarAngle<=165)
				{		car2Direction.setText("东南");	}
				else if(CarAngle>=195 && CarAngle<=247)
				{		car2Direction.setText("西南");	}
				else if(CarAngle>=293 && CarAngle<=345)
				{		car2Direction.setText("西北");	}
				else if(CarAngle>247 && CarAngle<293)
				{		car2Direction.setText("正西");	}
				else{
					car2Direction.setText("正东");	
				}
	        } 
	        // This is the same text as curLocationText but has its own cache, so roadName in the
	        // route panel refreshes on its own.
	        curRoadName=m_poiInfo.poiDistrict +" "+m_poiInfo.poiRoadName;
	        
	        if (!oldRoadName.equals(curRoadName)) {
				roadName.setText(curRoadName);
				oldRoadName = curRoadName;
	        }
	        // The turn icon changes only when cacheObj returns true for poiDirection. Codes -1 and
	        // 0 both show id_1, and code n from 1 to 9 shows id_(n+1); any other code leaves the
	        // icon as it was.
	        if(UIUtil.cacheObj(m_poiInfo.poiDirection)){
				switch (m_poiInfo.poiDirection) {
		        case -1:
		        	idirection.setImageUrl(R.drawable.id_1);
		        	break;
		        case 0:
		        	idirection.setImageUrl(R.drawable.id_1);
		        	break;
		        case 1:
		        	idirection.setImageUrl(R.drawable.id_2);
		        	break;
		        case 2:
		        	idirection.setImageUrl(R.drawable.id_3);
		        	break;
		        case 3:
		        	idirection.setImageUrl(R.drawable.id_4);
		        	break;
		        case 4:
		        	idirection.setImageUrl(R.drawable.id_5);
		        	break;
		        case 5:
		        	idirection.setImageUrl(R.drawable.id_6);
		        	break;
		        case 6:
		        	idirection.setImageUrl(R.drawable.id_7);
		        	break;
		        case 7:
		        	idirection.setImageUrl(R.drawable.id_8);
		        	break;
		        case 8:
		        	idirection.setImageUrl(R.drawable.id_9);
		        	break;
		        case 9:
		        	idirection.setImageUrl(R.drawable.id_10);
		        	break;
		      		      
				}
			}
				
         // Unlike car2Direction, the small label in the crossing panel is set on every tick, using
         // the same sector rules.
         if(((CarAngle+15)%180)<30)
         	{		        		
				if(((CarAngle+15)%360)<30)
				{
					carDirection.setText("正北");
				} 
				else{
					carDirection.setText("正南");
				}	         		
         	}
			else if(CarAngle>=15 && CarAngle<=67)
			{		carDirection.setText("东北");	}
			else if(CarAngle>=113 && CarAngle<=165)
			{		carDirection.setText("东南");	}
			else if(CarAngle>=195 && CarAngle<=247)
			{		carDirection.setText("西南");	}
			else if(CarAngle>=293 && CarAngle<=345)
			{		carDirection.setText("西北");	}
			else if(CarAngle>247 && CarAngle<293)
			{		carDirection.setText("正西");	}
			else{
				carDirection.setText("正东");	
			}
				
	        // Metres below 1000 are shown as is, for example 850 becomes "850m". From 1000 up the
	        // value is shown in km with one decimal, for example 1234 becomes "1.2km".
	        crossingDistance.setText((m_poiInfo.poiCrossingDistance >= 1000) ?
	        		(new DecimalFormat("##0.0").format((m_poiInfo.poiCrossingDistance)/1000.0) +"km"):
	        		m_poiInfo.poiCrossingDistance + "m");
	        

	        // The large countdown number appears only within 500 m of the next crossing while a
	        // route mode is active; otherwise it is blank.
	        if(m_poiInfo.poiCrossingDistance <=500 && ((mapState == 2|| mapState ==3 || mapState ==4)) ){
	        	cdistanceText.setText(String.valueOf(m_poiInfo.poiCrossingDistance));
	        }else{
	        	  cdistanceText.setText("");
	        }
	        // The remaining distance uses the same metre/kilometre formatting as the crossing
	        // distance.
	        distance.setText((m_poiInfo.poiDistance >= 1000) ?
	        		(new DecimalFormat("##0.0").format((m_poiInfo.poiDistance)/1000.0) +"km"):
	        		m_poiInfo.poiDistance + "m");           
	        // poiLeaveTime is in seconds and is shown as hours:minutes with seconds dropped; 3725
	        // s gives 01:02.
	        remainingTime.setText(String.format("%02d:%02d", 
	        		m_poiInfo.poiLeaveTime/3600, 
	        		m_poiInfo.poiLeaveTime%3600/60));  

	        
	        speedInfo.setText(m_poiInfo.poiSpeed +"km/h");
	           
	        // While the bubble is shown it follows its world point, so it stays on the spot as the
	        // map moves.
	        if (CjtFactory.mapView.paopaoFlag) {
	        	CjtFactory.jni.world2View(MapView.worldPoint, viewPoint);
	        	// The bubble is 180 x 136, so subtracting 90 and 136 puts its bottom centre on the
	        	// projected point.
	        	paopaoParam.leftMargin = viewPoint.x-90;
	        	paopaoParam.topMargin = viewPoint.y -136;
	        	paopao.setLayoutParams(paopaoParam);
			}
		}
	    };
	    
	    /**
	     * Compass angle worked out in pointNorth as 360 minus the car's rotation.
	     */
	    double fDirection = 0;

	    /**
	     * Recognized text collected across onResults calls and cleared at the end of each session.
	     */
	    private String recognizedText = null;
	    /**
	     * Recognition results arrive in chunks. They are joined, and the whole text is matched in
	     * onEnd against the command strings, each with two accepted spellings. onEnd then clears
	     * recognizedText, so the next session starts with no text.
	     */
	    private RecognizerDialogListener listener = new RecognizerDialogListener() {
	    	@Override
	    	public void onResults(ArrayList<RecognizerResult> results, boolean islast) {
	    		StringBuilder builder = new StringBuilder();
	    		for (RecognizerResult recognizerResult : results) {
	    			builder.append(recognizerResult.text);
	    		}
	    		// Null is treated as empty on the first chunk, so the first result does not start
	    		// with the word "null".
	    		recognizedText = (recognizedText == null ? "" : recognizedText) + builder.toString();
	    	}

	    	@Override
	    	public void onEnd(SpeechError error) {
	    		// Commands must match a resource string exactly, so any extra word or punctuation
	    		// makes none of the blocks below run.
	    		if (recognizedText != null) {
	    			if (recognizedText.equals(getResources().getString(R.string.startNavi))
	    					|| recognizedText.equals(getResources().getString(R.string.startNaviD))) {
	    				// Jumps the map to the coordinates the activity was started with.
	    				CjtFactory.jni.mapJumpToAndRender(m_lng, m_lat);
	    			}
	    			if (recognizedText.equals(getResources().getString(R.string.retCar))
	    					|| recognizedText.equals(getResources().getString(R.string.retCarD))) {
	    				// Does the same as tapping the return-to-car control.
	    				curreturn.setImageResource(R.drawable.curreturn);
	    				paopao.setVisibility(View.GONE);
	    				CjtFactory.jni.backToCar();
	    			}
	    			if (recognizedText.equals(getResources().getString(R.string.endNavi))
	    					|| recognizedText.equals(getResources().getString(R.string.endNaviD))) {
	    				// Ending navigation also ends simulation, so the next tick reads the real
	    				// car position.
	    				m_simulateFlag = false;
	    				m_jni.freeResult();
	    			}
	    			if (recognizedText.equals(getResources().getString(R.string.endSimu))
	    					|| recognizedText.equals(getResources().getString(R.string.endSimuD))) {
	    				// Ending simulation also calls stopNavi on the engine.
	    				m_simulateFlag = false;
	    				m_jni.stopNavi();
	    			}
	    			if (recognizedText.equals(getResources().getString(R.string.startSimu))
	    					|| recognizedText.equals(getResources().getString(R.string.startSimuD))) {
	    				// Only the flag changes here; the next tick starts calling moveOneJump.
	    				m_simulateFlag = true;
	    			}
	    		}
	    		// Runs even when no text arrived, so the next session always starts empty.
	    		recognizedText = null;
	    	}
	    };
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both dialogs must exist before init, because operate_type 2 shows m_routeDialog inside
		// init.
		super.onCreate(savedInstanceState);	
		m_routeDialog = UIUtil.showTextDialog(this, R.drawable.icon, 
				getString(R.string.dialogTitle), getString(R.string.propriety_dialog_textview));
		m_routeProgressDialog = UIUtil.showProgressDialog(this, 
				getString(R.string.dialogTitle), getString(R.string.propriety_dialog_textview), 
				R.drawable.icon);	
		// m_iWidth comes from BaseActivity and is assumed to be set by the time onCreate runs.
		rightMargin= m_iWidth-85;
		// Stored before init, because init picks the landscape or portrait builder from it.
		m_orientation = this.getResources().getConfiguration().orientation;
		initOptionMenu();
    	 m_res = getResources();
		mapFlag = true;

		// The launching intent must carry extras; a missing key reads as false, 0 or null.
		Bundle bundle = getIntent().getExtras();
		m_bQuery = bundle.getBoolean("queryType");
		operate_type = bundle.getInt("operate_type");
		position = bundle.getInt("position");
		queryType  = bundle.getInt("qType");
		childCode = bundle.getString("childCode");
		showName = bundle.getString("showName");
		m_lat = bundle.getInt("lat");
		m_lng = bundle.getInt("lng");
		m_poi = (PoiInfo) bundle.getParcelable("data");
		// The Search helper runs keyword and nearby queries from the search bar.
		m_search = new Search(this);
		// Passes -1 as dpiMode to BaseActivity.init, then builds the whole screen.
		init(-1);
	}	
	private void initOptionMenu()
	{
		// For any orientation other than landscape or portrait, the menu inflated earlier is kept.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
		 menu = this.getLayoutInflater().inflate(R.layout.menu_hor, null);
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			menu = this.getLayoutInflater().inflate(R.layout.menu_ver, null);
		
		// The popup covers the window and is created non-focusable (last argument false).
		m_menu = new PopupWindow(menu, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		menu.findViewById(R.id.home_menu_about).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_birds_eyeView).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_collect).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_endNavigation).setOnClickListener(this);
		// Kept in a field because its label switches between start and end simulation.
		imitateDriverTextView = (TextView) menu.findViewById(R.id.home_menu_imitateDriver);
		imitateDriverTextView.setOnClickListener(this);
		menu.findViewById(R.id.home_menu_inbox).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_rim).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_roadCondition).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_search).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_send).setOnClickListener(this);
		menu.findViewById(R.id.home_menu_view1).setOnClickListener(this);		
		// This part of the menu is shown only in route modes 2, 3 and 4.
		menu_hidelayout = (LinearLayout) menu.findViewById(R.id.home_menu_LinearLayout3);
		// Uses the platform's input-method slide animation when the popup opens or closes.
		m_menu.setAnimationStyle(android.R.style.Animation_InputMethod);
	}
 	
 	
	@Override
	protected boolean init(int dpiMode) {
		super.init(dpiMode);
		// Location init runs only while CjtFactory.locationInitFlag is false.
		if (!CjtFactory.locationInitFlag)
			CjtFactory.loc.init();
		// One PlayThread is shared through CjtFactory: it is created when missing and started when
		// not alive.
		if (CjtFactory.player == null)
			CjtFactory.player = new PlayThread(CjtFactory.jni);
		if (!CjtFactory.player.isAlive())
		    CjtFactory.player.start();
		MapView mv = new MapView(this);
		mv.init();
		// Must run before the layout builders, which add the views it creates and use the params
		// it allocates.
		imageViewInit();
		// Any other orientation gets the portrait layout.
		if(m_orientation ==Configuration.ORIENTATION_LANDSCAPE)
			initLandScape();
		else
			initPortrait();

		// The menu is rebuilt here a second time after onCreate.
		initOptionMenu();
		m_jni = CjtFactory.jni;
		// The native bitmap and map size are matched to the screen before any frame is drawn.
		m_jni.jniCross_AdjustBitmap(m_iWidth, m_iHeight);
	    m_jni.resetMapSize(m_iWidth, m_iHeight, CjtFactory.jni.g_MapBitmap);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);
	    // Shows a bubble titled showName and jumps the map to the intent coordinates.
	    if(operate_type ==1){//地图界面
	    	// The screen centre is converted to world coordinates and back to view coordinates to
	    	// get the bubble anchor.
	    	Point screenCenter = new Point(m_iWidth/2,m_iHeight/2);
	    	Point bubblePoint = new Point();
	    	CjtFactory.jni.view2World(screenCenter);
	    	CjtFactory.jni.world2View(screenCenter, bubblePoint);
	    	paopao.setText(showName);
	    	paopaoParam.leftMargin = bubblePoint.x -90;
	    	paopaoParam.topMargin = bubblePoint.y -136;
	    	paopao.setLayoutParams(paopaoParam);
	    	paopao.setVisibility(View.VISIBLE);
	    	CjtFactory.jni.mapJumpToAndRender(m_lng,m_lat);
		}else if(operate_type ==2){
			m_simulateFlag = false;
	    	m_jni.grab(m_lng, m_lat, 1);
	    	m_routeDialog.show();
	    	// After 100 ms the worker posts 750, so findRoute then runs on the UI thread inside
	    	// m_handler, which posts 748 or 749.
	    	new Thread() {
	    		public void run() {	    			
	    			try {
	    				sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	    			
					m_handler.sendEmptyMessage(750);	    			
	    		}
	    	}.start();	
		}
		return true;
	}
	 /**
	  * True while the search bar is open; the handler then leaves the route and location bars
	  * alone.
	  */
	 private boolean isSearch = false;
	private int menuState = 0;
	/**
	 * Orientation used to choose the layout builder; it is set in onCreate only.
	 */
	private int m_orientation;
	private void initLandScape() {
		// The old children are cleared first, because a view that already has a parent cannot be
		// added again after a rotation.
		initLayoutParam();	
		// Added first so the map is drawn under every control; a RelativeLayout draws its children
		// in the order they were added.
		layout.addView(CjtFactory.mapView, mapViewParam);

		 // Start position and size of the bubble; the handler moves it while paopaoFlag is set.
		 paopaoParam.leftMargin =200;
	     paopaoParam.topMargin = 200;
	     paopaoParam.width = 180;
	     paopaoParam.height = 136;
	     layout.addView(paopao, paopaoParam);
				// The large crossing countdown sits centred, 50 px from the top.
				cdistanceTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				cdistanceTextParam.topMargin = 50;
				layout.addView(cdistanceText, cdistanceTextParam);

				slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
				slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
				
				// The search bar spans the screen width at the top; it is 140 high when the width
				// is 540 and 134 otherwise.
				searchbarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				searchbarParam.width =  m_iWidth;
				if(m_iWidth==540){
					searchbarParam.height =  140;
				}else{
					searchbarParam.height =  134;
				}
			
				//选择区域
				searchLayout.setBackgroundResource(R.drawable.background_search_middle);
				// Hidden until the search key or the search menu item opens it.
				searchLayout.setVisibility(View.GONE);
				districtParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				districtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				districtParam.leftMargin = 5;			
				disLayoutParam.topMargin = 10;
				searchLayout.addView(districtText,districtParam);
		
				nearbybtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				nearbybtParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				nearbybtParam.rightMargin = 5;
				nearbybtParam.bottomMargin =10;
				// Numeric ids let sibling RelativeLayout rules refer to views: 8 is nearbybt, 3
				// is districtbt, 2 is searchbt. districtbt sits above 8, and searchbt and the edit
				// box line up to the left of 8 and 2.
				nearbybt.setId(8);
				searchLayout.addView(nearbybt,nearbybtParam);
					
				districtbtParam.addRule(RelativeLayout.ABOVE,8);
				districtbtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				districtbt.setId(3);
				districtbtParam.height = 42;
				districtbtParam.rightMargin = 5;
				districtbtParam.bottomMargin = 10;
				searchLayout.addView(districtbt, districtbtParam);
				
				searchbtParam.addRule(RelativeLayout.LEFT_OF,8);
				searchbtParam.addRule(RelativeLayout.ALIGN_BOTTOM,8);
				searchbt.setId(2);
				searchLayout.addView(searchbt, searchbtParam);


				s_editParam
				.addRule(RelativeLayout.ALIGN_BOTTOM, 8);
				s_editParam.addRule(RelativeLayout.LEFT_OF, 2);
				s_editParam.rightMargin = 10;
				s_editParam.leftMargin =5;
				searchLayout.addView(s_edit, s_editParam);
				
				layout.addView(searchLayout, searchbarParam);
				
				// Id 10 lets the turn icon be placed below the crossing distance. crossingLayout (id 7),
				// speedLayout (6) and disLayout (9) are chained the same way below.
				crossingDistance.setId(10);
				directionParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				directionParam.addRule(RelativeLayout.BELOW, 10);
				directionParam.topMargin = -7;
				carDirectionParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				carDirectionParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				crossingDistanceParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				crossingDistanceParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				crossingLayout.addView(carDirection, carDirectionParam);
				crossingLayout.addView(idirection, directionParam);
				crossingLayout.addView(crossingDistance, crossingDistanceParam);
				crossingLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				crossingLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Panel sizes scale from an 854 x 480 reference. At 854 x 480 the crossing panel
				// is 114 x 104; at 800 wide it is 114*800/854 = 106 px wide, after integer
				// division.
				crossingLayoutParam.width = m_iWidth*114/854;
				crossingLayoutParam.height = m_iHeight*104/480;
				crossingLayout.setBackgroundResource(R.drawable.ui_carinfo1_hor);
				crossingLayout.setId(7);
				routeLayout.addView(crossingLayout, crossingLayoutParam);
				// The road name is right-aligned in its own panel, which is placed to the right of
				// the crossing panel (id 7). The text is 310/854 of the screen width and the panel
				// 392/854.
				roadNameParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				roadNameParam.addRule(RelativeLayout.CENTER_VERTICAL);
				roadNameParam.rightMargin =10;
				roadName.setGravity(Gravity.CENTER);
				roadNameParam.width = m_iWidth*310/854;
				roadNameLayoutParam.addRule(RelativeLayout.ALIGN_TOP,7);
				roadNameLayoutParam.addRule(RelativeLayout.RIGHT_OF,7);
				roadNameLayoutParam.width = m_iWidth*392/854;
				roadNameLayout.setBackgroundResource(R.drawable.ui_name_hor);
				roadNameLayout.addView(roadName, roadNameParam);					
				routeLayout.addView(roadNameLayout, roadNameLayoutParam);
				speedParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				speedParam.addRule(RelativeLayout.CENTER_VERTICAL);
				// The speed, distance and time panels stack below the crossing panel: speed below
				// 7, distance below 6, time below 9. Each is 114/854 wide and 48/480 high.
				speedLayoutParam.addRule(RelativeLayout.ALIGN_LEFT,7);
				speedLayoutParam.addRule(RelativeLayout.BELOW,7);
				speedLayoutParam.width = m_iWidth*114/854;
				speedLayoutParam.height = m_iHeight*48/480;
				speedLayout.setId(6);			
				speedLayout.setBackgroundResource(R.drawable.ui_carspeed);
				speedLayout.setPadding(0, 0, 3, 0);
				speedLayout.addView(speedInfo, speedParam);
				routeLayout.addView(speedLayout, speedLayoutParam);
				
				
				distanceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				distanceParam.addRule(RelativeLayout.CENTER_VERTICAL);				
				disLayoutParam.addRule(RelativeLayout.BELOW,6);
				disLayoutParam.addRule(RelativeLayout.ALIGN_LEFT,6);
				disLayoutParam.width = m_iWidth*114/854;
				disLayoutParam.height = m_iHeight*48/480;
				disLayout.setId(9);
				disLayout.setBackgroundResource(R.drawable.ui_dis_hor);
				disLayout.setPadding(0, 0, 3, 0);
				disLayout.addView(distance, distanceParam);
				routeLayout.addView(disLayout, disLayoutParam);
				
				remainingTimeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				remainingTimeParam.addRule(RelativeLayout.CENTER_VERTICAL);
				timeLayoutParam.addRule(RelativeLayout.BELOW,9);
				timeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				timeLayoutParam.width = m_iWidth*114/854;
				timeLayoutParam.height = m_iHeight*48/480;
				timeLayout.setBackgroundResource(R.drawable.ui_time_hor);
				timeLayout.setPadding(0, 0, 3, 0);
				timeLayout.addView(remainingTime, remainingTimeParam);
				routeLayout.addView(timeLayout, timeLayoutParam);
				
				// The whole route panel sits at the top-left with a 5 px inset.
				routeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				routeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				routeLayoutParam.leftMargin = 5;
				routeLayoutParam.topMargin = 5;
				layout.addView(routeLayout, routeLayoutParam);
				
				//方向
				locationLayout.setId(11);
				// The location bar is a fixed 458 x 50 at both orientations, centred horizontally.
				locationLayout.setBackgroundResource(R.drawable.ui_naviinfodist);
				locationLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				locationLayoutParam.width = 458;
				locationLayoutParam.height=50;
				locationLayoutParam.topMargin = 10;
				locationTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				locationLayout.addView(locationText, locationTextParam);
				car2DirectionParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				// directionLayout is placed below the view with id 11, locationLayout.
				directionLayoutParam.addRule(RelativeLayout.BELOW,11);
				directionLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				directionLayout.setBackgroundResource(R.drawable.ui_naviinfodist_small);
				directionLayout.addView(car2Direction, car2DirectionParam);
				// directionLayout is added before locationLayout. RelativeLayout resolves BELOW 11
				// by id, so this order does not affect placement.
				layout.addView(directionLayout, directionLayoutParam);
				layout.addView(locationLayout, locationLayoutParam);
			
				// The banner ad sits at the bottom-left with a 99 px left margin.
				adViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				arbuttonParam.bottomMargin = 10;
				adViewParam.leftMargin = 99;
				layout.addView(adView,adViewParam);

				
				//底部控制部分
				curreturnParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				curreturnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				curreturnParam.bottomMargin = 3;
				curreturnParam.rightMargin = 3;
				controlLayout.addView(curreturn, curreturnParam);

				gpsStateParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				gpsStateParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				gpsStateParam.rightMargin = 56;
				controlLayout.addView(gpsState, gpsStateParam);
				
				modeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				modeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				modeParam.bottomMargin = 64;
				controlLayout.addView(mode, modeParam);

				zoomoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				zoomoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				zoomoutParam.bottomMargin = 127;
				controlLayout.addView(zoomout, zoomoutParam);				

				zoominParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				zoominParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				zoominParam.rightMargin = 118;
				controlLayout.addView(zoomin, zoominParam);
				
				scaleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				scaleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				scaleParam.rightMargin = 66;
				scaleParam.bottomMargin = 64;
				controlLayout.addView(scale, scaleParam);
				
				// The control cluster is a fixed 182 x 193 box at the bottom-right. Inside it,
				// return-to-car is in the corner, the GPS icon is 56 px from the right, the mode
				// and scale images are 64 px up, zoom-out is 127 px up and zoom-in is 118 px from
				// the right.
				controlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				controlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				controlLayoutParam.width = 182;
				controlLayoutParam.height = 193;
				layout.addView(controlLayout, controlLayoutParam);	
				
				// The voice and AR buttons use the same left and bottom margins; the help button
				// is set GONE at the end of imageViewInit.
				mscbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mscbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mscbuttonParam.bottomMargin = 10;
				mscbuttonParam.leftMargin = 10;
				layout.addView(mscbt, mscbuttonParam);	
				
				helpbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				helpbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				helpbuttonParam.bottomMargin = 10;
				helpbuttonParam.leftMargin = 89;
				layout.addView(helpbt, helpbuttonParam);	
				
				arbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				arbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				arbuttonParam.bottomMargin = 10;
				arbuttonParam.leftMargin = 10;
				layout.addView(arbt, arbuttonParam);	
			

		// Replaces the window content with the rebuilt tree each time the layout is built.
		setContentView(layout);

	}
	/**
	 * Detaches all children from every container so the same view objects can be added again. It
	 * also makes a new ad view and fresh params for the search bar, location bar, route panel, ad,
	 * distance, speed and remaining time.
	 */
	public  void initLayoutParam() {
		// Each container is null-checked, though imageViewInit creates all of them before the
		// first build.
		if(layout!=null)
			layout.removeAllViews();
		if(searchLayout!=null)
			searchLayout.removeAllViews();
		if(naviInfoLayout!=null)
		naviInfoLayout.removeAllViews();
		if(locationLayout!=null)
		locationLayout.removeAllViews();
		if(controlLayout!=null)
		controlLayout.removeAllViews();
		if(crossingLayout!=null)
			crossingLayout.removeAllViews();
		if(routeLayout!=null)
			routeLayout.removeAllViews();
		if(roadNameLayout!=null)
			roadNameLayout.removeAllViews();
		if(directionLayout!=null)
			directionLayout.removeAllViews();
		if(speedLayout!=null)
			speedLayout.removeAllViews();
	
		if(disLayout!=null)
			disLayout.removeAllViews();
		
		if(timeLayout!=null)
			timeLayout.removeAllViews();
		// The old ad view is emptied before it is replaced by a new one.
		if(adView!=null)
			adView.removeAllViews();

		// A new ad view is made on every layout build; its publisher id comes from a string
		// resource and its request interval is set to 20.
		adView = new DomobAdView(this);
		DomobAdManager.setPublisherId(
				getString(R.string.ad_key));
		adView.setRequestInterval(20);
		adView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		

		// These params are recreated on each build, which drops the rules from the previous
		// orientation. The other params are made once in imageViewInit and reused.
		searchbarParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		locationLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		routeLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		adViewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		distanceParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		speedParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		remainingTimeParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * In portrait the ad sits at the top with id 12, and the search bar, route panel and location
	 * bar are all placed BELOW 12.
	 */
	public  void initPortrait() {
		initLayoutParam();
		// The map is again added first so it stays at the bottom of the drawing order.
		layout.addView(CjtFactory.mapView, mapViewParam);
		adView.setId(12);
		adViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(adView, adViewParam);
		
         paopaoParam.leftMargin =200;
         paopaoParam.topMargin = 200;
         paopaoParam.width = 180;
         paopaoParam.height = 136;
         layout.addView(paopao, paopaoParam);
			// Portrait places the countdown 150 px from the top instead of 50.
			cdistanceTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL );
			cdistanceTextParam.topMargin = 150;
			layout.addView(cdistanceText, cdistanceTextParam);
			
	
			
			slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
			slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
			
			searchbarParam.addRule(RelativeLayout.BELOW,12 );
			searchbarParam.width =  m_iWidth;
			// The width test here is 960 rather than the 540 used in landscape.
			if(m_iWidth==960){
				searchbarParam.height =  140;
			}else{
				searchbarParam.height =  134;
			}
		
			//选择区域
			searchLayout.setBackgroundResource(R.drawable.background_search_middle);
			searchLayout.setVisibility(View.GONE);
			districtParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			districtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			districtParam.leftMargin = 5;
			
			disLayoutParam.topMargin = 10;
			searchLayout.addView(districtText,districtParam);

			nearbybtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			nearbybtParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			nearbybtParam.rightMargin = 5;
			nearbybtParam.bottomMargin =10;
			nearbybt.setId(8);
			searchLayout.addView(nearbybt,nearbybtParam);
				
			districtbtParam.addRule(RelativeLayout.ABOVE,8);
			districtbtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			districtbt.setId(3);
			districtbtParam.height = 42;
			districtbtParam.rightMargin = 5;
			districtbtParam.bottomMargin = 10;
			searchLayout.addView(districtbt, districtbtParam);
			
			searchbtParam.addRule(RelativeLayout.LEFT_OF,8);
			searchbtParam.addRule(RelativeLayout.ALIGN_BOTTOM,8);
			searchbt.setId(2);
			searchLayout.addView(searchbt, searchbtParam);

		
			s_editParam
			.addRule(RelativeLayout.ALIGN_BOTTOM, 8);
			s_editParam.addRule(RelativeLayout.LEFT_OF, 2);
			s_editParam.rightMargin = 10;
			s_editParam.leftMargin =5;
			searchLayout.addView(s_edit, s_editParam);
			
			layout.addView(searchLayout, searchbarParam);
			
			

			// In portrait the road name sits inside naviInfoLayout at a fixed 70/15 px offset, 290
			// px wide.
			roadNameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			roadNameParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			roadNameParam.topMargin = 15;
			roadNameParam.leftMargin = 70;
			roadNameParam.width = 290;
			roadName.setGravity(Gravity.CENTER);
			naviInfoLayout.addView(roadName, roadNameParam);
			
			speedParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			speedParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Speed, distance and time text are placed at fixed left margins that depend on the
			// width being 540: 50/185/307 on 540, 46/168/278 otherwise.
			if(m_iWidth==540){
			speedParam.leftMargin = 50;
			}else{
			speedParam.leftMargin = 46;
			}
			speedParam.bottomMargin = 10;
			// Id 6 lets the distance and time text align their bottoms with the speed text.
			speedInfo.setId(6);
			naviInfoLayout.addView(speedInfo,speedParam);

			distanceParam.addRule(RelativeLayout.ALIGN_BOTTOM,6);
			distanceParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if(m_iWidth==540){
			distanceParam.leftMargin = 185;
			}else{
			distanceParam.leftMargin = 168;
			}
			naviInfoLayout.addView(distance, distanceParam);
			
			remainingTimeParam.addRule(RelativeLayout.ALIGN_BOTTOM,6);
			remainingTimeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if(m_iWidth==540){
			remainingTimeParam.leftMargin = 307;
			}else{
			remainingTimeParam.leftMargin = 278;
			}
			naviInfoLayout.addView(remainingTime, remainingTimeParam);
			
			
			naviInfoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			naviInfoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The info panel is 370/480 of the width and keeps a 370:99 ratio. At width 480 it is
			// 370 x 99; at 540 it is 416 x 111.
			naviInfoLayoutParam.width = m_iWidth*370/480;
			naviInfoLayoutParam.height= (m_iWidth*370/480)*99/370;
			naviInfoLayout.setBackgroundResource(R.drawable.ui_naviinfo);
			
			
			// Id 4 lets the crossing panel be placed to its left and aligned with its top.
			naviInfoLayout.setId(4);
			routeLayout.addView(naviInfoLayout, naviInfoLayoutParam);
			
			
			
			
			crossingDistance.setId(10);
			crossingDistanceParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			crossingDistanceParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			directionParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			directionParam.addRule(RelativeLayout.BELOW, 10);
			directionParam.topMargin = -9;
			carDirectionParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			carDirectionParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			crossingLayout.addView(idirection, directionParam);
			crossingLayout.addView(carDirection, carDirectionParam);
			crossingLayout.addView(crossingDistance, crossingDistanceParam);
			// The crossing panel is 93/480 of the width with a 93:99 ratio, so 93 x 99 at width
			// 480.
			crossingLayoutParam.addRule(RelativeLayout.ALIGN_TOP,4);
			crossingLayoutParam.addRule(RelativeLayout.LEFT_OF,4);
			crossingLayoutParam.width = m_iWidth*93/480;
			crossingLayoutParam.height = (m_iWidth*93/480)*99/93;
			crossingLayout.setBackgroundResource(R.drawable.ui_carinfo1);
			routeLayout.addView(crossingLayout, crossingLayoutParam);
			
			// The route panel is 463/480 of the width, centred, 10 px below the ad.
			routeLayoutParam.addRule(RelativeLayout.BELOW,12);
			routeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			routeLayoutParam.width = m_iWidth*463/480;
			routeLayoutParam.topMargin = 10;
			layout.addView(routeLayout, routeLayoutParam);
					
			

			
			
			
			
			//方向
			locationLayout.setId(11);
			locationLayout.setBackgroundResource(R.drawable.ui_naviinfodist);
			// The location bar is also placed below the ad, so in portrait it shares the route
			// panel's area.
			locationLayoutParam.addRule(RelativeLayout.BELOW,12);
			locationLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			locationLayoutParam.width = 458;
			locationLayoutParam.height=50;
			locationLayoutParam.topMargin = 10;
			locationTextParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			locationLayout.addView(locationText, locationTextParam);
			car2DirectionParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			directionLayoutParam.addRule(RelativeLayout.BELOW,11);
			directionLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			directionLayout.setBackgroundResource(R.drawable.ui_naviinfodist_small);
			directionLayout.addView(car2Direction, car2DirectionParam);
			layout.addView(directionLayout, directionLayoutParam);
			layout.addView(locationLayout, locationLayoutParam);
		
			
			
			
			
			//底部控制部分
			curreturnParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			curreturnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			curreturnParam.bottomMargin = 3;
			curreturnParam.rightMargin = 3;
			controlLayout.addView(curreturn, curreturnParam);

			gpsStateParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gpsStateParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			gpsStateParam.rightMargin = 56;
			controlLayout.addView(gpsState, gpsStateParam);
			
			modeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			modeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			modeParam.bottomMargin = 64;
			controlLayout.addView(mode, modeParam);

			zoomoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			zoomoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			zoomoutParam.bottomMargin = 127;
			controlLayout.addView(zoomout, zoomoutParam);				

			zoominParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			zoominParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			zoominParam.rightMargin = 118;
			controlLayout.addView(zoomin, zoominParam);
			
			scaleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			scaleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scaleParam.rightMargin = 66;
			scaleParam.bottomMargin = 64;
			controlLayout.addView(scale, scaleParam);
			
			// Same control cluster and margins as in landscape.
			controlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			controlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			controlLayoutParam.width = 182;
			controlLayoutParam.height = 193;
			layout.addView(controlLayout, controlLayoutParam);	
			
			mscbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mscbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mscbuttonParam.bottomMargin = 10;
			mscbuttonParam.leftMargin = 10;
			layout.addView(mscbt, mscbuttonParam);	
			
			helpbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			helpbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// In portrait the help button sits 89 px above the bottom edge instead of beside the
			// voice button.
			helpbuttonParam.bottomMargin = 89;
			helpbuttonParam.leftMargin = 8;
			layout.addView(helpbt, helpbuttonParam);
			
			arbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arbuttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			arbuttonParam.bottomMargin = 10;
			arbuttonParam.leftMargin = 10;
			layout.addView(arbt, arbuttonParam);	
		

// Installs the rebuilt portrait tree as the window content.
setContentView(layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The method returns true only when back closed the popup menu; every other path returns
		// false.
		boolean bReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes the popup menu, if it is open.
			if (m_menu.isShowing()) {
				m_menu.dismiss();
			}else {
				// Screens opened for a query close without a prompt; otherwise a confirmation
				// dialog guards app exit.
				if(m_bQuery || CjtFactory.isAlive2){
					finish();
					mapFlag =false;			
				}
				else{
					// On confirm: the refresh timer is stopped, the app is unlocked, the protocol
					// SMS are deleted while the service is enabled, and CjtFactory releases its
					// resources.
					showDialog(m_res, getString(R.string.sureExit), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							m_timer.cancel();
							CjtFactory.unlockApp(ContainerActivity.this);
							if (CjtFactory.mgrCoc.isServiceEnabled())
								CjtFactory.sms.deleteCocSms();
							CjtFactory.release(ContainerActivity.this);						
						}}, null);
				}
				bReturn = false;
			}
		}else {
			// The search key toggles the search bar. Opening it hides only the panel that the
			// current mode shows, and closing it restores that panel.
			if (keyCode == KeyEvent.KEYCODE_SEARCH){	
				mapState = m_jni.getMovingMode();			
				if(!isSearch){
					searchLayout.startAnimation(slideInAnim);
					searchLayout.setVisibility(View.VISIBLE);
					if(mapState == 2 || mapState == 3 || mapState == 4){//showing Route
						routeLayout.setVisibility(View.GONE);
					}else{
						locationLayout.setVisibility(View.GONE);
						directionLayout.setVisibility(View.GONE);
					}
					isSearch = true;
				}
				else{
					searchLayout.startAnimation(slideOutAnim);
					searchLayout.setVisibility(View.GONE);
					
					if(mapState == 2 || mapState == 3 || mapState == 4){
						routeLayout.setVisibility(View.VISIBLE);
					}else{
						// The road-name bars come back only when a road name is known.
						if(!m_poiInfo.poiRoadName.equals("")){
							locationLayout.setVisibility(View.VISIBLE);
							directionLayout.setVisibility(View.VISIBLE);
						}
					}
					isSearch = false;
				}	
			}
			bReturn = false;
		}

		return bReturn;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is a contact pick; every other request is handled by the result code the
		// child activity returned.
		if (requestCode == 2){//选择联系人
			if(data!= null){
				Uri uri = data.getData();
				// The contact id is the last path segment of the returned URI; a null URI or an
				// empty id skips the whole branch.
				String sId=(uri==null?null:uri.getLastPathSegment());
				if(sId!=null&&!sId.equals("")){
					// Phone rows for that contact are looked up, and only the first row is used.
					Cursor cur = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, "contact_id = ?", new String[]{sId}, null);
					if (cur.getCount()>0) {
						cur.moveToFirst();
						String mobile = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						String display_name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						// Hyphens are removed from the number; a null or empty number becomes "",
						// and the SMS is still sent to it.
						if(mobile!=null&&!mobile.equals(""))
							mobile = mobile.replace("-", "");
						else
							mobile = "";
						// m_iSubFunc picks the SMS: PERSON_MANAGE_SENT_POS sends the car position to
						// the contact and stores a record under the contact name (or the number if
						// the name is null) plus a timestamp. PERSON_MANAGE_REQ_POS sends a
						// position request.
						if(MapView.m_iSubFunc==MapView.PERSON_MANAGE_SENT_POS){
							TermPosSendCoc coc=new TermPosSendCoc();
							coc.ps=m_poiInfo.poiDesc;
							coc.cityCode=m_poiInfo.poiCjtCode;
							CjtFactory.sms.sendSMS(mobile, coc.toCocString());							
							// The engine speaks a confirmation string after each SMS is sent.
							CjtFactory.jni.composeAudioStream(getString(R.string.sending));
							if(display_name!=null){
								CjtFactory.mgrCoc.save(coc,MapView.PERSON_MANAGE_SENT,display_name+" "+Consts.yy_MM_dd_HH_mm_ss.format(new Date()));
							}else{
								CjtFactory.mgrCoc.save(coc,MapView.PERSON_MANAGE_SENT,mobile+" "+Consts.yy_MM_dd_HH_mm_ss.format(new Date()));
							}
						}else if(MapView.m_iSubFunc==MapView.PERSON_MANAGE_REQ_POS){
							TermPosReqCoc coc=new TermPosReqCoc();	
							CjtFactory.sms.sendSMS(mobile, coc.toCocString());
							CjtFactory.jni.composeAudioStream(getString(R.string.reqing));
						}
					}
				}
			}
		}else{
			// Result 1 copies the district id chosen in DistrictActivity into CjtFactory.curDist.
			if(resultCode == REQUEST_CODE_DISTRICT)
			{
				CjtFactory.curDist=CjtFactory.district.getDistrict();
			}
			// Result 3 sets a new target and searches a route with simulation off.
			if(resultCode == 3){
				m_simulateFlag = false;
				// The listed query types route to the intent coordinates; any other type saves the
				// map view's POI as a history target and routes to it.
				if(queryType == 1 || queryType == 11 || queryType == 121 || queryType == 10 || queryType == 101 || queryType == 131){
								
				m_jni.grab(m_lng, m_lat, 1);
				}else{
				
					Point point = new Point(CjtFactory.mapView.poi.poiLon, CjtFactory.mapView.poi.poiLat);
					CjtFactory.jni.saveHisTarget(
						 	CjtFactory.mapView.poi.poiId, CjtFactory.mapView.poi.poiDistrictId,
							point, CjtFactory.mapView.poi.poiName);		
					m_jni.grab(CjtFactory.mapView.poi.poiLon, CjtFactory.mapView.poi.poiLat, 1);
				}
                // The worker holds the activity lock, so MapTask blocks and posts no ticks until
                // findRoute returns.
                new Thread() {
                    public void run() {
                    	synchronized(ContainerActivity.this){
                    		if (m_jni.findRoute())
								m_handler.sendEmptyMessage(748);
							else
								m_handler.sendEmptyMessage(749);
                    		return;
                    	}
                    }
                }.start();
                // The dialog is shown on the UI thread before the worker's 748/749 message can be
                // handled there, so the dismiss always comes after the show.
                m_routeProgressDialog.show();
			}

			if(resultCode == 4){    //起点
				 
				 // The same query types as for the target take the intent coordinates; any other
				 // type takes the map's world point.
				 if(queryType == 1 || queryType == 11 || queryType == 121 || queryType == 10 || queryType == 101 || queryType == 131){
					 m_jni.fixStartPoint(m_lng, m_lat);
				 }else{
				     m_jni.fixStartPoint(MapView.worldPoint.x, MapView.worldPoint.y);
				 }
			}

			if(resultCode == 5){    //途经点
				
				// A via point needs an active route (modes 2 to 4) and uses the map's selected
				// world point. If setVia fails, errorCode42 is shown; otherwise the route is
				// recomputed.
				int mapState = m_jni.getMovingMode();
				if(mapState == 2 || mapState == 3 || mapState ==4){				
					boolean flag = m_jni.setVia(MapView.worldPoint.x, MapView.worldPoint.y);
					if (!flag)
						UIUtil.showToast(this, getString(R.string.errorCode42));
					else {
		                new Thread() {
		                    public void run() {
		                    	synchronized(ContainerActivity.this){
		                    		m_handler.sendEmptyMessage(m_jni.findRoute() ? 748 : 749);
		                    		return;
		                    	}
		                    }
		                }.start();
		                m_routeProgressDialog.show();
					}
				}else{
					UIUtil.showToast(this, getString(R.string.errorCode44));
					if (m_routeProgressDialog.isShowing())
						m_routeProgressDialog.dismiss();
				}
			}

			if(resultCode == 6){    //禁行

				int mapState = m_jni.getMovingMode();
				if(mapState == 2 || mapState == 3 || mapState ==4){
					// A forbidden point follows the same pattern as a via point: failure shows
					// errorCode43, and success recomputes the route on a worker under the activity
					// lock.
					boolean flag = m_jni.addForb(MapView.worldPoint.x, MapView.worldPoint.y);
					if (!flag) {
						UIUtil.showToast(this, getString(R.string.errorCode43));
						if (m_routeProgressDialog.isShowing())
							m_routeProgressDialog.dismiss();
					}
					else {
		                new Thread() {
		                    public void run() {
		                    	synchronized(ContainerActivity.this){
		                    		m_handler.sendEmptyMessage(m_jni.findRoute() ? 748 : 749);
		                    		return;
		                    	}
		                    }
		                }.start();
		                m_routeProgressDialog.show();
					}
				}else{
					UIUtil.showToast(this, getString(R.string.errorCode44));
					if (m_routeProgressDialog.isShowing())
						m_routeProgressDialog.dismiss();
				}
			}
			// Result 7 only shows the saved toast.
			if(resultCode==7){//收藏成功
				Toast.makeText(this, m_res.getString(R.string.toastcollet), Toast.LENGTH_LONG).show();
			}
			
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot schedule again, so a new one is made here; the first tick runs
		// at once, then every 200 ms.
		m_timer = new Timer();
		m_timer.schedule(new MapTask(), 0, TIMER_INTERVAL);
		reloadDistrictTip();
		if(m_simulateFlag)
			imitateDriverTextView.setText(getResources().getString(R.string.endSimu));
		else
			imitateDriverTextView.setText(getResources().getString(R.string.simuDrive));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticks, so no refresh runs while the activity is in the background.
		m_timer.cancel();
		m_menu.dismiss();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display size is re-read, because the new orientation swaps the width and height used
		// by every layout formula.
		Display disp = this.getWindow().getWindowManager().getDefaultDisplay();
		m_iHeight = disp.getHeight();
		m_iWidth = disp.getWidth();
		rightMargin= m_iWidth-85;
		// The native bitmap is resized under the activity lock, so no tick is posted halfway
		// through the resize.
		synchronized (this) {
			m_jni.jniCross_AdjustBitmap(m_iWidth, m_iHeight);
		    m_jni.resetMapSize(m_iWidth, m_iHeight, CjtFactory.jni.g_MapBitmap);		
		}		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			initLandScape();
			// The rebuilt search bar starts hidden, so the flag is reset to match.
			isSearch = false;
		    if (m_menu.isShowing())
				m_menu.dismiss();
		    menu = this.getLayoutInflater().inflate(R.layout.menu_hor, null);
			initOptionMenu();	
			if(m_simulateFlag)
				imitateDriverTextView.setText(getResources().getString(R.string.endSimu));
			else
				imitateDriverTextView.setText(getResources().getString(R.string.simuDrive));
			// Uses the mapState stored by the last tick, not a fresh engine read.
			if(mapState ==2 || mapState ==3 || mapState ==4){
				menu_hidelayout.setVisibility(View.VISIBLE);
			}else{
				menu_hidelayout.setVisibility(View.GONE);
			}
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			initPortrait();
			isSearch = false;
		    if (m_menu.isShowing())
				m_menu.dismiss();
		    menu = this.getLayoutInflater().inflate(R.layout.menu_ver, null);
			initOptionMenu();	
			if(m_simulateFlag)
				imitateDriverTextView.setText(getResources().getString(R.string.endSimu));
			else
				imitateDriverTextView.setText(getResources().getString(R.string.simuDrive));
			if(mapState ==2 || mapState ==3 || mapState ==4){
				menu_hidelayout.setVisibility(View.VISIBLE);
			}else{
				menu_hidelayout.setVisibility(View.GONE);
			}
		}
		/**当方向改变时候，重新加载小区域*/
		reloadDistrictTip();
		
		}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Acts as a toggle for the custom popup on the menu key. Returning false keeps the
		// platform from showing its own options menu.
		int mapState = m_jni.getMovingMode();
		if (m_menu.isShowing())
			m_menu.dismiss();
		else{
			parent = layout;	
			if(mapState ==2 || mapState ==3 || mapState ==4){
				menu_hidelayout.setVisibility(View.VISIBLE);
			}else{
				menu_hidelayout.setVisibility(View.GONE);
			}
			m_menu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
		// Always returns false, so only the popup is ever displayed.
		return false;
	}
	@Override
	public void onClick(View v) {
		// Holds the activity lock, the same one MapTask uses, so no tick is posted while a menu
		// action runs.
		synchronized (this) {
			int id = v.getId();
			Intent i = new Intent();
			switch(id){
			case R.id.home_menu_roadCondition:
				// The route details are copied into plain arrays of mNum entries and handed to
				// RoadsListActivity under keys N, D, time, totalDist, totalTime and num.
				PathDetailsResult pathDetails = CjtFactory.jni.getPathDetails();
				if (pathDetails != null && !pathDetails.equals("")) {
					String[] roadNames = new String[pathDetails.mNum];
					int[] roadDists = new int[pathDetails.mNum];
					int[] roadTimes = new int[pathDetails.mNum];
					for(int j = 0; j < pathDetails.mNum; j++){
						roadNames[j] = pathDetails.mRoadName[j];
						roadDists[j] = pathDetails.mDistance[j];
						roadTimes[j] = pathDetails.mRoadTime[j];
					}					
					Bundle bundle = new Bundle();
					bundle.putStringArray("N",roadNames);
					bundle.putIntArray("D",roadDists);
					bundle.putIntArray("time",roadTimes);
					bundle.putInt("totalDist",pathDetails.mTotalDistance);
					bundle.putInt("totalTime",pathDetails.mTotalTime);
					bundle.putInt("num", pathDetails.mNum);
					Intent roadsIntent = new Intent();
					roadsIntent.setClass(this, RoadsListActivity.class);
					roadsIntent.putExtras(bundle);
					startActivity(roadsIntent);			
				}else{
					showDialog(m_res, m_res.getString(R.string.errorCode35));
				}
				break;
			case R.id.home_menu_birds_eyeView:
				// Asks the engine to show the whole route.
				m_jni.overView();
				break;
			case R.id.home_menu_imitateDriver:
				// Switching simulation off also calls stopNavi; switching it on only sets the flag
				// for the next tick.
				if(m_simulateFlag){
					imitateDriverTextView.setText(getResources().getString(R.string.simuDrive));
					m_simulateFlag = false;
					m_jni.stopNavi();
				}
				else{
					m_simulateFlag = true;
					imitateDriverTextView.setText(getResources().getString(R.string.endSimu));
				}

				break;
			case R.id.home_menu_endNavigation:
				m_simulateFlag = false;
				m_jni.freeResult();
				break;
			// Unlike the search key, opening the bar from the menu hides all three panels whatever
			// the mode is.
			case R.id.home_menu_search:				
				mapState = m_jni.getMovingMode();
				if(!isSearch){
					searchLayout.startAnimation(slideInAnim);
					searchLayout.setVisibility(View.VISIBLE);
					routeLayout.setVisibility(View.GONE);
					locationLayout.setVisibility(View.GONE);
					directionLayout.setVisibility(View.GONE);
					isSearch = true;
				}
				else{
					searchLayout.startAnimation(slideOutAnim);
					searchLayout.setVisibility(View.GONE);				
					if(mapState ==2 || mapState ==3 || mapState ==4){
						routeLayout.setVisibility(View.VISIBLE);
					}else{
						if(!m_poiInfo.poiRoadName.equals("")){
							locationLayout.setVisibility(View.VISIBLE);
							directionLayout.setVisibility(View.VISIBLE);	
						}
					}
					isSearch = false;
				}				
				break;
			case R.id.home_menu_inbox:
				i.setClass(this, InboxTabHostActivity.class);
				startActivity(i);
				break;
			case R.id.home_menu_rim:					
				// The nearby screen is centred on the car's current position and district.
				Bundle b = new Bundle();
				b.putInt("lat", m_poiInfo.poiLat);
				b.putInt("lng", m_poiInfo.poiLon);
				b.putString("districtName", m_poiInfo.poiDistrict);
				i.putExtras(b);
				i.setClass(this, NearbyActivity.class);
				startActivity(i);
				break;
			case R.id.home_menu_collect:						
				// Saves the car position as a favourite with id -1 and empty name fields.
				if(CjtFactory.jni.saveAddr(-1, "", "", m_poiInfo.poiLon, m_poiInfo.poiLat)){
					Toast.makeText(this, m_res.getString(R.string.toastcollet), Toast.LENGTH_LONG).show();
				}else{
					// On failure, a count of exactly 100 is reported as the list being full; any
					// other failure is reported as a duplicate.
					if(CjtFactory.jni.getAddrNum()==100){
						Toast.makeText(this, getResources().getString(R.string.toastcollectoverstep), Toast.LENGTH_LONG).show();
						
					}else{
						Toast.makeText(this, getResources().getString(R.string.toastcollectexist), Toast.LENGTH_LONG).show();
					}
				}
					
				break;
			case R.id.home_menu_send:
				// Opens the contact picker screen with the car's address and code.
				i.setClass(this, ContactsActivity.class);
				i.putExtra("address", m_poiInfo.poiAddress);
				i.putExtra("cjtCode", m_poiInfo.poiCjtCode);
				startActivity(i);
				// Marks that the next contact result should send the car position.
				MapView.m_iSubFunc =MapView.PERSON_MANAGE_SENT_POS;
				break;
			case R.id.home_menu_about:
				i.setClass(this, SettingTabHostActivity.class);
				startActivity(i);
				break;
			default:
				break;
			}
			m_menu.dismiss();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void pointNorth()
	{
		// pick one of 36 compass images, one per 10 degrees
		fDirection = 360 -(m_poiInfo.poiRotateDirection%360);
		
		// The compass image is round(fDirection/10) modulo 36: [10k-5, 10k+5) shows point k, and
		// both ends of the circle show point0. For example, a rotation of 100 gives fDirection
		// 260, which shows point26. A rotation of 0 gives 360, which shows point0.
		if((fDirection>=0&&fDirection<5) || (fDirection>=355&&fDirection<=360))
    	{ mode.setImageUrl(R.drawable.point0); } 
    	if(fDirection>=5&&fDirection<15)
    	{ mode.setImageUrl(R.drawable.point1); } 
    	if(fDirection>=15&&fDirection<25)
    	{ mode.setImageUrl(R.drawable.point2); } 
    	if(fDirection>=25&&fDirection<35)
    	{ mode.setImageUrl(R.drawable.point3); } 
    	if(fDirection>=35&&fDirection<45)
    	{ mode.setImageUrl(R.drawable.point4); } 
    	if(fDirection>=45&&fDirection<55)
    	{ mode.setImageUrl(R.drawable.point5); } 
    	if(fDirection>=55&&fDirection<65)
    	{ mode.setImageUrl(R.drawable.point6); } 
    	if(fDirection>=65&&fDirection<75)
    	{ mode.setImageUrl(R.drawable.point7); } 
    	if(fDirection>=75&&fDirection<85)
    	{ mode.setImageUrl(R.drawable.point8); } 
    	if(fDirection>=85&&fDirection<95)
    	{ mode.setImageUrl(R.drawable.point9); } 
    	if(fDirection>=95&&fDirection<105)
    	{ mode.setImageUrl(R.drawable.point10); } 
    	if(fDirection>=105&&fDirection<115)
    	{ mode.setImageUrl(R.drawable.point11); } 
    	if(fDirection>=115&&fDirection<125)
    	{ mode.setImageUrl(R.drawable.point12); } 
    	if(fDirection>=125&&fDirection<135)
    	{ mode.setImageUrl(R.drawable.point13); } 
    	if(fDirection>=135&&fDirection<145)
    	{ mode.setImageUrl(R.drawable.point14); } 
    	if(fDirection>=145&&fDirection<155)
    	{ mode.setImageUrl(R.drawable.point15); } 
    	if(fDirection>=155&&fDirection<165)
    	{ mode.setImageUrl(R.drawable.point16); } 
    	if(fDirection>=165&&fDirection<175)
    	{ mode.setImageUrl(R.drawable.point17); } 
    	if(fDirection>=175&&fDirection<185)
    	{ mode.setImageUrl(R.drawable.point18); } 
    	if(fDirection>=185&&fDirection<195)
    	{ mode.setImageUrl(R.drawable.point19); } 
    	if(fDirection>=195&&fDirection<205)
    	{ mode.setImageUrl(R.drawable.point20); } 
    	if(fDirection>=205&&fDirection<215)
    	{ mode.setImageUrl(R.drawable.point21); } 
    	if(fDirection>=215&&fDirection<225)
    	{ mode.setImageUrl(R.drawable.point22); } 
    	if(fDirection>=225&&fDirection<235)
    	{ mode.setImageUrl(R.drawable.point23); } 
    	if(fDirection>=235&&fDirection<245)
    	{ mode.setImageUrl(R.drawable.point24); } 
    	if(fDirection>=245&&fDirection<255)
    	{ mode.setImageUrl(R.drawable.point25); } 
    	if(fDirection>=255&&fDirection<265)
    	{ mode.setImageUrl(R.drawable.point26); } 
    	if(fDirection>=265&&fDirection<275)
    	{ mode.setImageUrl(R.drawable.point27); } 
    	if(fDirection>=275&&fDirection<285)
    	{ mode.setImageUrl(R.drawable.point28); } 
    	if(fDirection>=285&&fDirection<295)
    	{ mode.setImageUrl(R.drawable.point29); } 
    	if(fDirection>=295&&fDirection<305)
    	{ mode.setImageUrl(R.drawable.point30); } 
    	if(fDirection>=305&&fDirection<315)
    	{ mode.setImageUrl(R.drawable.point31); } 
    	if(fDirection>=315&&fDirection<325)
    	{ mode.setImageUrl(R.drawable.point32); } 
    	if(fDirection>=325&&fDirection<335)
    	{ mode.setImageUrl(R.drawable.point33); } 
    	if(fDirection>=335&&fDirection<345)
    	{ mode.setImageUrl(R.drawable.point34); } 
    	if(fDirection>=345&&fDirection<355)
    	{ mode.setImageUrl(R.drawable.point35); } 		
	}
	public  void imageViewInit() {
		// m_poiInfo is seeded here, before any tick, because the handler and pointNorth read it
		// right away.
		m_poiInfo= CjtFactory.jni.getCarInfo();
		layout = new RelativeLayout(getApplicationContext());
		searchLayout = new RelativeLayout(getApplicationContext());
		naviInfoLayout = new RelativeLayout(getApplicationContext());
		locationLayout = new RelativeLayout(getApplicationContext());
		controlLayout = new RelativeLayout(getApplicationContext());
		crossingLayout = new RelativeLayout(getApplicationContext());
		routeLayout = new RelativeLayout(getApplicationContext());
		roadNameLayout = new RelativeLayout(getApplicationContext());
		directionLayout = new RelativeLayout(getApplicationContext());
		speedLayout = new RelativeLayout(getApplicationContext());
		disLayout = new RelativeLayout(getApplicationContext());
		timeLayout = new RelativeLayout(getApplicationContext());

		// mapMode must be set before the mode icon is made, since the icon's first image depends
		// on it.
		if(CjtFactory.jni.getMapMode())
	        	mapMode = "0";
	        else
	        	mapMode = "1";
		mode = new RemoteImageView(this.getApplicationContext());
		 if(mapMode.equals("0"))
		        mode.setImageUrl(R.drawable.north);
		    else
			pointNorth();
		// Tapping the mode icon switches between north-up and heading-up. Switching to "1" leaves
		// the icon for the next tick's pointNorth to update.
		mode.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mapMode.equals("0"))
				{
					mapMode ="1";
					
					CjtFactory.jni.setMapMode(false);
				}else{
					mode.setImageUrl(R.drawable.north);
					mapMode = "0";
					CjtFactory.jni.setMapMode(true);
				}
			}	        	  
	    });
		
gpsState = new RemoteImageView(this.getApplicationContext());

  	    // A missing GPS state is seeded with the initial-state string; the valid icon appears only
  	    // when the state equals the normal-state string.
  	    if (CjtFactory.gpsState==null)
  	    	CjtFactory.gpsState=getString(R.string.gpsInit);
  		if (CjtFactory.gpsState.equals(getString(R.string.gpsNormal)))
  	    	gpsState.setImageUrl(R.drawable.gpsvalid);
  	    else
  	    	gpsState.setImageUrl(R.drawable.gpsinit);	
gpsState.setOnClickListener(new OnClickListener(){
	@Override
	public void onClick(View v) {
	}	        	  
});

zoomout = new RemoteImageView(this.getApplicationContext());
zoomout.setImageResource(R.drawable.bt_zoomout);
zoomout.setOnClickListener(new OnClickListener(){
	@Override
	public void onClick(View v) {
		// Zooming holds the activity lock, and the scale image is updated at once instead of
		// waiting for the next tick.
		synchronized (ContainerActivity.this) {
			CjtFactory.jni.zoomOut();	
			scale.setImageUrl(2130837720 + CjtFactory.jni.zoomLevel());
		}
	}		        	  
});

zoomin = new RemoteImageView(this.getApplicationContext());
zoomin.setImageResource(R.drawable.bt_zoomin);
zoomin.setOnClickListener(new OnClickListener(){
	@Override
	public void onClick(View v) {
		synchronized (ContainerActivity.this) {
			
				CjtFactory.jni.zoomIn();	
				scale.setImageUrl(2130837720 + CjtFactory.jni.zoomLevel());
			
		}
	}		        	  
});

curreturn = new RemoteImageView(this.getApplicationContext());
		if(CjtFactory.jni.isInCarPos())
			curreturn.setImageResource(R.drawable.curreturn_na);
		else
			curreturn.setImageResource(R.drawable.curreturn);
		// Hides the bubble and recentres on the car; the handler resets the icon once isInCarPos
		// changes.
		curreturn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				curreturn.setImageResource(R.drawable.curreturn);	
				ContainerActivity.paopao.setVisibility(View.GONE);
				CjtFactory.jni.backToCar();
			}	        	  
		});
scale = new RemoteImageView(this.getApplicationContext());
		scale.setImageUrl(R.drawable.scale001);
		// Tapping the scale image calls the engine's setMapTime.
		scale.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				CjtFactory.jni.setMapTime();
			}	        	  
		});
		
		
		
paopao = new Button(this);
paopao.setBackgroundDrawable(m_res.getDrawable(R.drawable.bt_click));
paopao.setFocusable(true);
paopao.setTextColor(Color.BLACK);
// Opens NaviListActivity for the bubble's POI with request code 0, so the result is handled by the
// result-code branch of onActivityResult.
paopao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ContainerActivity.this, NaviListActivity.class) ;
				Bundle b = new Bundle();
				// The listed query types send the POI from the intent; others send the map view's
				// POI.
				if(queryType == 1 || queryType == 11 || queryType == 121 || queryType == 10 || queryType == 101 || queryType == 131){
				b.putParcelable("poi", m_poi);
				
				}else{
					b.putParcelable("poi", CjtFactory.mapView.poi);
				}
				b.putInt("qType", queryType);
				b.putInt("position", position);
				i.putExtras(b);
				startActivityForResult(i, 0);

				paopao.setVisibility(View.GONE);			
			}
		});
paopao.setVisibility(View.GONE);

locationText = new TextView(this.getApplicationContext());
locationText.setTextSize(20);
locationText.setTextColor(Color.BLACK);
locationText.getPaint().setFakeBoldText(true);


districtText = new TextView(this.getApplicationContext());
     districtText.setTextColor(Color.BLACK);
     districtText.setTextSize(16);
     	// curDist 0 means no search district was chosen yet, so the engine's current district is
     	// taken, shown and saved.
     	if (CjtFactory.curDist == 0) {
		CjtFactory.curDist = CjtFactory.jni.getCdtId();
		// 保存搜索地区
		CjtFactory.district.cityDist = String.valueOf(CjtFactory.curDist);
		CjtFactory.district.city = CjtFactory.jni.getCdtNameById(CjtFactory.curDist);
		districtText.setText("搜索区域：\n"+CjtFactory.district.city);
		// saveDistrict resets the in-memory district after writing it.
		saveDistrict();
		
     	}else{
     		reloadDistrictTip();
     	}

     	
s_edit = new EditText(this.getApplicationContext());
     s_edit.setBackgroundResource(R.drawable.search_edit); 
      s_edit.setHint(m_res.getString(R.string.searchhint));
     // Search keywords are limited to 14 characters.
     s_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14)});
searchbt = new Button(this.getApplicationContext());
searchbt.setBackgroundResource(R.drawable.search_bt);
searchbt.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Same default-district step as at startup, so a search always has a district id.
		if (CjtFactory.curDist == 0) {
		CjtFactory.curDist = CjtFactory.jni.getCdtId();
		// 保存搜索地区
		CjtFactory.district.cityDist = String.valueOf(CjtFactory.curDist);
		CjtFactory.district.city = CjtFactory.jni.getCdtNameById(CjtFactory.curDist);
		saveDistrict();
     	}
		// 搜索
		String keyText = s_edit.getText().toString();
		// An empty keyword shows an error on the field; otherwise Search.query runs with zero
		// coordinates and type "1".
		if (keyText.equals("")) {
			s_edit.setError(getString(R.string.errorCode6));
		} else {
			CjtFactory.isAlive=true;
			m_search.query(s_edit.getText().toString().trim(), 0,
					0, -1, "", "1");
		}
	}
});
districtbt = new Button(this.getApplicationContext());
districtbt.setBackgroundResource(R.drawable.changedis_bt);
districtbt.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// The district chooser returns through onActivityResult.
		Intent intent=new Intent();
		intent.setClass(ContainerActivity.this, DistrictActivity.class);
		startActivityForResult(intent, REQUEST_CODE_DISTRICT);
	}
});
nearbybt = new Button(this.getApplicationContext());
nearbybt.setBackgroundResource(R.drawable.neighbor_bt);
nearbybt.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		int centerLat = 0, centerLng = 0;
		String centerDistrict = null;
		// A nearby search centres on the bubble's POI while the bubble is shown, and on the car
		// otherwise; it uses query type "5".
		if (CjtFactory.mapView.paopaoFlag) {
			centerLat = CjtFactory.mapView.poi.poiLat;
			centerLng = CjtFactory.mapView.poi.poiLon;
			centerDistrict = CjtFactory.mapView.poi.poiDistrict;
		} else {
			centerLat = m_poiInfo.poiLat;
			centerLng = m_poiInfo.poiLon;
			centerDistrict = m_poiInfo.poiDistrict;
		}

		String keyword = s_edit.getText().toString().trim();
		// A blank keyword after trimming shows an error instead of searching.
		if (!"".equals(keyword) && keyword != null) {
			CjtFactory.isAlive=true;
			m_search.query(keyword, centerLat, centerLng, -1, centerDistrict, "5");
		} else {
			s_edit.setError(getString(R.string.errorCode6));
		}
	}
});
mscbt = new Button(this.getApplicationContext());
mscbt.setBackgroundResource(R.drawable.button_record_pressed);
mscbt.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// Opens the speech dialog; its results go to the listener field.
		new com.dorteren.navi.utils.MSCUtils(ContainerActivity.this).showIsrDialog(listener);
	}
});

helpbt = new Button(this.getApplicationContext());
helpbt.setBackgroundResource(R.drawable.button_help_unicom_pressed);
helpbt.setVisibility(View.VISIBLE);
helpbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing unless UIUtil.getTeleSimStat returns true. Registered users get a
				// send/call/cancel dialog, and others are offered a login screen.
				if (UIUtil.getTeleSimStat()) {
					if (CjtFactory.mgrCoc.isRegister()) {
						UIUtil.showDialog(
								ContainerActivity.this,
								ContainerActivity.this.getResources()
										.getString(R.string.dialogTitle),
								getString(R.string.sendLocation),
								R.drawable.icon, true, true, true,
								R.string.dialogYesBtn, R.string.dialogNoBtn,
								R.string.dialogCancelBtn,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										ReportPosCoc coc = new ReportPosCoc();
										coc.cityCode = m_poiInfo.poiCjtCode;
										coc.gps = CjtFactory.loc
												.getGPSState();
										coc.uid = CocFactory.user.uid;
										String content = CjtFactory
												.getCurContext().getString(
														R.string.sending);
										CjtFactory.jni
												.composeAudioStream(content);
										// nextInt picks a service centre index from 0 to
										// curServiceCenterCount-1; a count of 0 or less makes
										// nextInt throw.
										String mobile = CjtFactory.mgrCoc.getCocCenter(CjtFactory.randomSeed
                                                        .nextInt(CocFactory.curServiceCenterCount));
										CjtFactory.sms
                                                        .sendSMS(mobile,
																coc.toCocString());
										// Sets shared BaseActivity state and shows a progress
										// dialog while the report SMS is sent.
										BaseActivity.m_tellFlag = true;
										BaseActivity.progressSMSDialog = UIUtil
												.showProgressDialog(
														ContainerActivity.this,
														ContainerActivity.this
																.getResources()
																.getString(
																		R.string.dialogTitle),
														CjtFactory
                                                                .getCurContext()
                                                                .getString(
                                                                        R.string.sending),
                                                        R.drawable.icon);
										BaseActivity.progressSMSDialog.show();
									}
								},
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The "no" button dials the number stored in the onekey_no
										// string.
										TelephonyUtils.call(
												ContainerActivity.this,
												getResources()
														.getString(
																R.string.onekey_no));
									}
								},
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								});
					} else {
						// An unregistered user is offered the UserActivity screen; cancel does
						// nothing.
						UIUtil.showDialog(ContainerActivity.this,
								ContainerActivity.this.getResources()
										.getString(R.string.dialogTitle),
								getString(R.string.login),
								R.drawable.icon, true, true, true,
								R.string.dialogCfmBtn, R.string.dialogCancelBtn,
								0, new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent();
										intent.setClass(ContainerActivity.this, UserActivity.class);
										startActivity(intent);
									}
								},
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}, null);
					}
				}
			}
		});
// The help button and its handlers are built, but the button is set GONE.
helpbt.setVisibility(View.GONE);

arbt = new Button(this.getApplicationContext());
arbt.setBackgroundResource(R.drawable.ar);
arbt.setVisibility(View.VISIBLE);
arbt.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		Intent i = new Intent();
		i.setClass(ContainerActivity.this, ARActivity.class);
		startActivity(i);
	}
});

idirection= new RemoteImageView(this.getApplicationContext());

idirection.setImageUrl(R.drawable.id_1);

crossingDistance = new TextView(this.getApplicationContext());
crossingDistance.setTextColor(Color.BLACK);
crossingDistance.setTextSize(12);
crossingDistance.getPaint().setFakeBoldText(true);
crossingDistance.setText("0m");

carDirection = new TextView(this.getApplicationContext());
carDirection.setTextColor(Color.BLACK);
carDirection.setTextSize(12);
carDirection.getPaint().setFakeBoldText(true);
carDirection.setText("北");

distance = new TextView(this.getApplicationContext());
distance.setTextColor(Color.BLACK);
distance.setTextSize(12);
distance.getPaint().setFakeBoldText(true);
distance.setText("0km");

remainingTime = new TextView(this.getApplicationContext());
remainingTime.setTextColor(Color.BLACK);
remainingTime.setTextSize(12);
remainingTime.getPaint().setFakeBoldText(true);
remainingTime.setText("00:00");

// MyTextView always reports itself focused, so the marquee scrolls even when the view has no
// focus.
roadName = new MyTextView(this.getApplicationContext());
roadName.setTextColor(Color.BLACK);
roadName.setTextSize(18);
roadName.setSingleLine(true);
roadName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
roadName.setFocusableInTouchMode(true);
roadName.setFocusable(true);
roadName.setHorizontallyScrolling(true);
// A repeat limit of -1 makes the marquee scroll forever.
roadName.setMarqueeRepeatLimit(-1);
roadName.requestFocus();
roadName.getPaint().setFakeBoldText(true);


	car2Direction = new TextView(this.getApplicationContext());
	car2Direction.setTextColor(Color.BLACK);
	car2Direction.setText("正北");
	car2Direction.setTextSize(18);
	car2Direction.getPaint().setFakeBoldText(true);

speedInfo = new TextView(this.getApplicationContext());
speedInfo.setTextColor(Color.BLACK);
speedInfo.setTextSize(12);
speedInfo.getPaint().setFakeBoldText(true);
speedInfo.setText("0km/h");

// The large crossing countdown label; the handler fills it only near a crossing while a route mode
// is active.
cdistanceText = new TextView(this.getApplicationContext());
cdistanceText.setTextColor(0xFFFF8A00);
cdistanceText.getPaint().setFakeBoldText(true);
cdistanceText.setTextSize(100);	


// The params below are made once per activity; the layout builders add rules to them.
mapViewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);

modeParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

gpsStateParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

zoomoutParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

zoominParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

curreturnParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

scaleParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

locationTextParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

// Static because the handler moves the bubble through these margins on each tick.
paopaoParam = new RelativeLayout.LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	


			searchbarParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);	
		    
			naviInfoLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			s_editParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			searchbtParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			districtbtParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			nearbybtParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			/**以下是底部显示框**/			
			directionParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			carDirectionParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			car2DirectionParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			crossingDistanceParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		
			roadNameParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			cdistanceTextParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			locationLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			controlLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			crossingLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			routeLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			roadNameLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			directionLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			speedLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			disLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			timeLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			mscbuttonParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			
			helpbuttonParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	
			arbuttonParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	

			districtParam= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);	

}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag set by Search is cleared before the dialog is shown, so each empty result shows
		// the dialog only once.
		if(hasFocus&&Search.m_bEmpResult){
			Search.m_bEmpResult=false;
			UIUtil.showDialog(this, getString(R.string.dialogTitle), getString(R.string.errorCode39),
					R.drawable.icon, true, true, false, R.string.dialogCfmBtn,
					R.string.dialogCancelBtn, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts the same help flow as the help button, with
							// sendMyLoc as the progress text.
							if (UIUtil.getTeleSimStat()) {
								// 检测是否注册
								if (CjtFactory.mgrCoc.isRegister()) {
									UIUtil.showDialog(
											ContainerActivity.this,
											getString(R.string.dialogTitle),
											getString(R.string.sendLocation),
											R.drawable.icon, true, true, true,
											R.string.dialogYesBtn, R.string.dialogNoBtn,
											R.string.dialogCancelBtn,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													ReportPosCoc coc = new ReportPosCoc();
													coc.cityCode = m_poiInfo.poiCjtCode;
													coc.gps = CjtFactory.loc.getGPSState();
													coc.uid = CocFactory.user.uid;
													String content = getString(R.string.sending);
													CjtFactory.jni.composeAudioStream(content);
													// Picks a random service centre, as the help button
													// does; curServiceCenterCount must be positive.
													String mobile = CjtFactory.mgrCoc
													.getCocCenter(CjtFactory.randomSeed
															.nextInt(CocFactory.curServiceCenterCount));
													CjtFactory.sms.sendSMS(mobile,coc.toCocString());
													m_tellFlag = true;
													progressSMSDialog = UIUtil
															.showProgressDialog(ContainerActivity.this,
																	getString(R.string.dialogTitle),
																	getString(R.string.sendMyLoc),
																	R.drawable.icon);
													progressSMSDialog.show();
												}
											},
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													TelephonyUtils.call(
															ContainerActivity.this,
															getString(R.string.onekey_no));
												}
											},
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
												}
											});
								} else {
									// Unregistered users are offered the login screen, with an
									// empty bundle attached.
									UIUtil.showDialog(ContainerActivity.this,
											getString(R.string.dialogTitle),
											getString(R.string.login),
											R.drawable.icon, true, true, true,
											R.string.dialogCfmBtn, R.string.dialogCancelBtn,
											0, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													intent.putExtras(bundle);
													intent.setClass(ContainerActivity.this, UserActivity.class);
													startActivity(intent);
												}
											},
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
												}
											}, null);
								}
							}

						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}, null);
		}
	}
	/**
	 * Text view that always reports itself focused, which keeps the road-name marquee running.
	 */
	class MyTextView extends TextView {
	public MyTextView(Context context) {
	super(context);
	}
	/**
	 * Returns true whatever the real focus state is.
	 */
	public boolean isFocused(){
	return true;
	}
	}

	/**
	 * 保存搜索区域
	 */
	private void saveDistrict(){
		//保存到文件
		FileUtil.saveObject(CjtFactory.fileDistrict, CjtFactory.district);
		// reset runs after the save, so the file keeps the chosen values while the shared object
		// is cleared.
		CjtFactory.district.reset();
	}
	 
	/**
	 * ToolBar的显示当前选择区域
	 */
	private void reloadDistrictTip(){
		// Shows the search-district label followed by province, city and county; a null part is
		// treated as empty.
		District dist = CjtFactory.district;
		StringBuilder sbDist = new StringBuilder();
		// With no district object, the label is cleared.
		if(dist!=null)
		{
			sbDist.append("搜索区域：\n");
			// The parts are joined with no separator, for example a province and city with no
			// county.
			sbDist.append(dist.prov==null?"":dist.prov).append(dist.city==null?"":dist.city).append(dist.county==null?"":dist.county);
			districtText.setText(sbDist.toString());
		}
		else
		{
			districtText.setText("");
		}
	}
	
	
	
	/**
	 * Runs on the Timer thread and only posts a message; all drawing happens on the UI thread in
	 * m_handler.
	 */
	class MapTask extends TimerTask {
	    @Override
	    public void run() {
	        // Takes the activity lock, so a tick waits while a route worker, onClick or a zoom
	        // button holds it.
	        synchronized(ContainerActivity.this){
	            // A refresh is posted only when the native surface is not being resized and the
	            // map view is in mode NONE. All view updates happen later, on the UI thread, in
	            // m_handler.
	            if ((!m_jni.bSurfaceChanging) && (CjtFactory.mapView.mode == MapView.NONE)){
	                Message msg = m_handler.obtainMessage();					
	                m_handler.sendMessage(msg);
	            }
	    	    return;
	        }
	    }
	}
	
}
