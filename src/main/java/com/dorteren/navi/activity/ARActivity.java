/*
 * Shows a full-screen driving guidance screen: a camera preview with a turn arrow, distance to the
 * next crossing, remaining distance and time, road name, GPS state, compass heading and a battery
 * icon drawn over it. onCreate creates the file named in tempFile and calls init, which runs
 * AsyncLoader: its onPreExecute builds the overlay views on the main thread, doInBackground
 * constructs the Cameraview on a worker thread, and onPostExecute arranges them in a
 * RelativeLayout and makes it the content view. While the activity is resumed, a Timer runs
 * MapTask every 200 ms; MapTask calls the native drawFrame and then posts an empty message so that
 * m_handler reads CjtFactory.jni.getCarInfo() and refreshes the views on the main thread. Battery
 * broadcasts update the cell icon, and onPause stops both the timer and the receiver.
 */
package com.dorteren.navi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdView;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.utils.ArRemoteImageView;
import com.dorteren.navi.utils.ImageCache;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ARActivity extends BaseActivity {	
	
	private Cameraview mCameraview;		
	
	private RelativeLayout roadNameLayout;
	private ArRemoteImageView direction;
	private ArRemoteImageView info;
	private ArRemoteImageView sDirection;
	private ArRemoteImageView cell;
	private TextView gpsStaus;
	private TextView roadName;
	private TextView crossingDistance;
	private TextView cdUnit;
	private TextView mdirect;
	private TableLayout tLayout;
	private TextView remainingTime;
	private TextView remainingTimeUnit;
	private TextView distance;
	private TextView disUnit;
	private RelativeLayout layout;
	/**
	 * Latest car snapshot from CjtFactory.jni.getCarInfo(), replaced on every refresh; it stays
	 * null until the first one, and pointNorth checks for that.
	 */
	private PoiInfo  m_poiInfo;
    private RelativeLayout.LayoutParams infoParam;
    private RelativeLayout.LayoutParams directionParam;
    private RelativeLayout.LayoutParams roadNameParam;
    private RelativeLayout.LayoutParams gpsStausParam;
    private RelativeLayout.LayoutParams tabrowParam;
    private RelativeLayout.LayoutParams cellParam;
    private RelativeLayout.LayoutParams sDirectionParam;
    private RelativeLayout.LayoutParams crossingLayoutParam;
    private RelativeLayout.LayoutParams roadNameLayoutParam;
    private RelativeLayout.LayoutParams mdirectParam;
    private DomobAdView adView;
    private RelativeLayout.LayoutParams adViewParam;
    /*Tools*/
    private ImageCache m_imageCache ;	
	Matrix parkMatrix = new Matrix();
	Matrix oilstatMatrix = new Matrix();
	Matrix waringMatrix = new Matrix();
	boolean isrecording = false;
	boolean lock = false;		

	
	/**
	 * Direction and distance band drawn on the last refresh; handleMessage swaps the arrow images
	 * only when either changes. Both start at 0, which matches the is_1 and i_1 images set in
	 * onPreExecute, since direction 0 at band 0 selects those same images.
	 */
	int oldDirection = 0;
	int curDirection;
	int  oldRank= 0;
	int curRank;
	/**
	 * Distance to the next crossing in metres, copied on each refresh; it decides rank.
	 */
	int cd = 0;
	// distance band to the next crossing: 0 (<=500m), 1 (<=1km), 2 (<=2km), 3 (>2km)
	int rank = 0;
	/**
	 * Path of the file created in onCreate; being static, it is reachable without an instance and
	 * holds the value from the most recent onCreate.
	 */
	static public String tempFile;

	public static void launch(Context context )
	{	
	
	}
	
	@Override 
	  protected void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);   
	        
	        // Hides the status bar so the camera preview and overlay fill the screen.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		              WindowManager.LayoutParams.FLAG_FULLSCREEN);  

			// Built from ReliefActivity.res plus a fixed file name; createNewFile creates the file
			// only when it is absent and leaves an existing one untouched.
			tempFile = new StringBuffer().append(ReliefActivity.res).append("cityexpress").append("_picture1.jpg").
			toString();
			try{
				File mSampleFile = new File(tempFile) ;
				mSampleFile.createNewFile() ;
			}
			catch(Exception e) {
				// init below still builds the views when the file cannot be made.
				Log.e("Error", e.getMessage(), e) ;
			}

	        init(-1);
	  } 

	/**
	 * Runs the base initialisation, then starts AsyncLoader. execute returns only after
	 * onPreExecute has built the views on this thread, so fields such as roadName are set before
	 * onResume can start the timer, while the layout itself appears only when onPostExecute runs.
	 * Always returns true.
	 */
	@Override
	protected boolean init(int dpiMode) {
		super.init(dpiMode);
		new AsyncLoader().execute((Void) null);
		return true;
	}


    /**
     * Recreated in each onResume, because a cancelled java.util.Timer cannot schedule again.
     */
    Timer m_timer;
    /**
     * Runs on the Timer's own thread: the native frame is drawn there, and the UI refresh is
     * handed to m_handler because views may only be changed on the main thread.
     */
    class MapTask extends TimerTask
    {
        @Override
        public void run()
        {

        	CjtFactory.jni.drawFrame();

            // The message carries no data; handleMessage fetches its own snapshot of the car
            // state.
            Message msg;
            msg = m_handler.obtainMessage();
            m_handler.sendMessage(msg);
        }
    }

    
    /**
     * Created as an activity field, so the no-argument Handler binds to the main thread's Looper
     * and handleMessage runs there. Each message fetches a fresh PoiInfo into m_poiInfo, which
     * pointNorth also reads, and redraws every text view. The arrow images change only when the
     * direction or distance band differs from the last ones drawn.
     */
    Handler m_handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg)
        {  
        
        	m_poiInfo = CjtFactory.jni.getCarInfo();
        
            roadName.setText(m_poiInfo.poiRoadName);
            cd = m_poiInfo.poiCrossingDistance;
            
            // The four ifs cover disjoint ranges, so exactly one of them sets rank: cd 1500 gives
            // 2, cd 2000 still gives 2, and cd 2001 gives 3.
            rank = 0;
            if(cd>2000)
            {
            	rank = 3;
            }
            
            if((cd>1000)&&(cd<=2000))
            {
            	rank = 2;
            }
            
            
            if(cd>500&&cd<=1000)
            {
            	rank = 1;
            }
            
            
            if(cd<=500)
            {
            	rank = 0;
            }
            
            
            // Distances of 1000 m and above show as kilometres with one decimal and the unit 公里,
            // so 1500 becomes "1.5". Smaller values show whole metres with 米, so 800 stays "800".
            if(m_poiInfo.poiCrossingDistance>=1000)
            {
            	  crossingDistance.setText(new DecimalFormat("##0.0")
              		.format(m_poiInfo.poiCrossingDistance / 1000.0));
            	  cdUnit.setText("公里");
            }else
            {
                crossingDistance.setText( String.valueOf(m_poiInfo.poiCrossingDistance));
                cdUnit.setText("米");
            }
            
            // The remaining route distance uses the same split: 999 shows as "999" 米 and 1000 as
            // "1.0" 公里.
            if(m_poiInfo.poiDistance>=1000)
            {
            	distance.setText(new DecimalFormat("##0.0")
                		.format(m_poiInfo.poiDistance / 1000.0));
            	disUnit.setText("公里");
            }else
            {
            	distance.setText( String.valueOf(m_poiInfo.poiDistance));
            	disUnit.setText("米");
            }
        	
            
            // Treats poiLeaveTime as seconds and shows hours and minutes, dropping the seconds:
            // 5430 gives 5430/3600 = 1 hour and (5430 % 3600)/60 = 30 minutes, so "01:30". Hours
            // above 99 print with more than two digits.
            remainingTime.setText(String.format("%02d:%02d", m_poiInfo.poiLeaveTime/3600,
        			(m_poiInfo.poiLeaveTime%3600)/60));	
            
            remainingTimeUnit.setText("小时");
            
            
            
          
            // With no GPS state yet, the init text shows in red. Only a state equal to the
            // gpsNormal string turns green; any other state is red.
            if(CjtFactory.gpsState==null)
    		{
    			gpsStaus.setText("GPS"+getString(R.string.gpsInit));
    			gpsStaus.setTextColor(Color.RED);
    		}else
    		{
    	
    			gpsStaus.setText("GPS"+CjtFactory.gpsState);
    			
    			if(CjtFactory.gpsState.equals(getString(R.string.gpsNormal)))
    			{
    				gpsStaus.setTextColor(Color.GREEN);
    			}else
    			{
    				gpsStaus.setTextColor(Color.RED);
    			}
    		}		
          
            // Runs after m_poiInfo has been replaced, so the heading label matches this frame.
            pointNorth();
            
            curDirection = m_poiInfo.poiDirection;
            curRank = rank;
            
            // Skipping unchanged frames avoids reloading the same two images five times a second.
            if((oldDirection!=curDirection)||(curRank!=oldRank))
            {
            	 oldDirection = curDirection;
            	 oldRank = curRank;
            
            
	            // Each direction code picks its small is_ icon and a large arrow for the current
	            // band. Codes -1 and 0 select the same images, and band 3 shows i_1_2k for every
	            // code. A code outside -1..9 changes no image, although it is still stored as
	            // oldDirection.
	            switch(curDirection)
	            {
	            
		            case -1:
		            	
		            	sDirection.setImageResource(R.drawable.is_1);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_1); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_1_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_1_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            	
		            case 0:
		            	sDirection.setImageResource(R.drawable.is_1);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_1); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_1_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_1_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	break;
		            	
		            case 1:
		            	
		            	sDirection.setImageResource(R.drawable.is_2);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_2); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_2_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_2_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            case 2:
		            	
		            	sDirection.setImageResource(R.drawable.is_3);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_3); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_3_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_3_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            case 3:
		            	
		            	sDirection.setImageResource(R.drawable.is_4);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_4); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_4_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_4_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            case 4:
		            	
		            	sDirection.setImageResource(R.drawable.is_5);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_5); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_5_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_5_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            	
		            case 5:
		            	sDirection.setImageResource(R.drawable.is_6);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_6); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_6_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_6_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            case 6:
		            	sDirection.setImageResource(R.drawable.is_7);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_7); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_7_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_7_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            case 7:
		            	
		            	sDirection.setImageResource(R.drawable.is_8);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_8); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_8_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_8_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            
		            	
		            	break;
		            case 8:
		            	
		            	sDirection.setImageResource(R.drawable.is_9);
		            	
		            	if(rank==0)
		            	{
		            		direction.setImageUrl(R.drawable.i_9); 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_9_500); }
		            if(rank==2){direction.setImageUrl(R.drawable.i_9_1k); }
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k); }
		            	
		            	break;
		            case 9:
		            	
		            	sDirection.setImageResource(R.drawable.is_10);
		            	
		            	if(rank==0)
		            	{
		            			direction.setImageUrl(R.drawable.i_10);	 
		            	}
		            	
		            
		            if(rank==1){direction.setImageUrl(R.drawable.i_10_500);}
		            if(rank==2){direction.setImageUrl(R.drawable.i_10_1k);}
		            if(rank==3){direction.setImageUrl(R.drawable.i_1_2k);}
		            
		            	
		            	break;
	            }
          
            }
            
        }
     };
    
    /**
     * Builds the screen in three steps: views and layout params in onPreExecute on the main
     * thread, the Cameraview in doInBackground on a worker thread, and the final layout in
     * onPostExecute back on the main thread, which is the only place setContentView is called.
     */
    class AsyncLoader extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			
			// Every param starts as WRAP_CONTENT; onPostExecute adds the rules, margins and any
			// fixed sizes.
			crossingLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);		
			infoParam = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 directionParam = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			 gpsStausParam = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 
		     cellParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT);
		     sDirectionParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		 RelativeLayout.LayoutParams.WRAP_CONTENT);
		     tabrowParam= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		 RelativeLayout.LayoutParams.WRAP_CONTENT);	 
		     
		     roadNameParam= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		 RelativeLayout.LayoutParams.WRAP_CONTENT);	  
		     
		     roadNameLayoutParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		 RelativeLayout.LayoutParams.WRAP_CONTENT);	  
		     
		     mdirectParam =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		 RelativeLayout.LayoutParams.WRAP_CONTENT);   

	        /*Tools*/
	        m_imageCache = new ImageCache();	
	        // All four ArRemoteImageView instances share this one m_imageCache, which onDestroy
	        // empties.
	        info = new ArRemoteImageView(getApplicationContext(),m_imageCache);
	        info.setId(5);
	        info.setBackgroundColor(Color.WHITE);
			direction = new ArRemoteImageView(getApplicationContext(),m_imageCache);
			direction.setImageUrl(R.drawable.i_1);
			
			
			// The MATRIX scale type draws the arrow through the view's image matrix from its
			// top-left corner, instead of fitting it to the view bounds.
			direction.setScaleType(ImageView.ScaleType.MATRIX);
			
			sDirection = new ArRemoteImageView(getApplicationContext(),m_imageCache);
			sDirection.setImageResource(R.drawable.is_1);
			
		
			 
			 roadName =  new TextView(getApplicationContext());
			 roadName.setTextSize(24);
			 roadName.setTextColor(Color.BLACK);
			 roadName.setText("");
			 roadName.getPaint().setFakeBoldText(true);
			 
			 crossingDistance = new TextView(getApplicationContext());
			 crossingDistance.setTextSize(30);
			 crossingDistance.setTextColor(Color.BLACK);
			 crossingDistance.setText("0");
			 crossingDistance.setGravity(Gravity.CENTER_HORIZONTAL);
			 crossingDistance.getPaint().setFakeBoldText(true);
			 
			 cdUnit = new TextView(getApplicationContext());
			 cdUnit.setTextSize(18);
			 cdUnit.setTextColor(Color.BLACK);
			 cdUnit.setText("米");
			 cdUnit.setGravity(Gravity.CENTER_HORIZONTAL);
			 
			 distance = new TextView(getApplicationContext());
			 distance.setTextColor(Color.BLACK);
			 distance.setTextSize(25);
			 distance.setText("0");
			 distance.setGravity(Gravity.RIGHT);
			 distance.getPaint().setFakeBoldText(true);
					 
			 disUnit = new TextView(getApplicationContext());
			 disUnit.setTextSize(15);
			 disUnit.setText("米");
			 disUnit.setTextColor(Color.BLACK);
			 disUnit.setGravity(Gravity.LEFT);
			 
			 
			 remainingTime = new TextView(getApplicationContext());
			 remainingTime.setTextColor(Color.BLACK);
			 remainingTime.setTextSize(25);
			 remainingTime.setText("00:00");
			 remainingTime.setGravity(Gravity.RIGHT);
			 remainingTime.getPaint().setFakeBoldText(true);
					 
			 remainingTimeUnit = new TextView(getApplicationContext());
			 remainingTimeUnit.setTextSize(15);
			 remainingTimeUnit.setText("小时");
			 remainingTimeUnit.setTextColor(Color.BLACK);
			 remainingTimeUnit.setGravity(Gravity.LEFT);
			 
			 
			 gpsStaus  = new TextView(getApplicationContext());
			 gpsStaus .setTextSize(15);
			 gpsStaus .setText("GPS"+getString(R.string.gpsInit));
			 gpsStaus .setTextColor(Color.RED);
			 gpsStaus .setGravity(Gravity.RIGHT);
			 
			 cell = new ArRemoteImageView(getApplicationContext(),m_imageCache);
			 mdirect =  new TextView(getApplicationContext());
			 mdirect .setTextSize(25);	
			 // Called before any car info exists; with m_poiInfo still null, the heading label
			 // starts empty.
			 pointNorth();		
			 mdirect .setTextColor(Color.GREEN);
			 mdirect.getPaint().setFakeBoldText(true);
			 
		 		 
		
		}
		/**
		 * An AsyncTask worker thread has no Looper by default. One is prepared only when absent,
		 * because Looper.prepare throws if a reused pool thread already has one, so Cameraview is
		 * always constructed on a thread that has a Looper.
		 */
		@Override
			protected Void doInBackground(Void... params) {
			
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			
			// Built with the activity as its Context, then added as the first child in
			// onPostExecute.
			mCameraview = new Cameraview(ARActivity.this);
	
			

			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			layout = new RelativeLayout(getApplicationContext());
			roadNameLayout	= new RelativeLayout(getApplicationContext());
			tLayout = new TableLayout(getApplicationContext());
			
			
			 if(layout!=null)
			 {
			 	layout.removeAllViews();
			 }
	
			// Added first, so every view added after it draws on top of the camera preview.
			layout.addView(mCameraview);			
			// A screen width of exactly 480 selects the smaller sizes and margins here and in the
			// steps below; every other width uses the larger ones.
			if(m_iWidth==480){infoParam.height=70;}else{infoParam.height=110;}
			infoParam.width=m_iWidth;
			infoParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Replaces the id 5 set in onPreExecute. RelativeLayout rules below refer to views by
			// these numeric ids (1 sDirection, 2 crossingLayout, 3 tLayout, 4 cell, 7 info), so
			// changing an id means updating every addRule that names it.
			info.setId(7);
			 
			layout.addView(info,infoParam);
			
			sDirectionParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			sDirectionParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			sDirectionParam.bottomMargin=20;
			
			if(m_iWidth==480){sDirectionParam.leftMargin=15;}else{sDirectionParam.leftMargin=30;}
			sDirection.setId(1);
			layout.addView(sDirection,sDirectionParam);
			
			LinearLayout crossingLayout = new LinearLayout(getApplicationContext());
			crossingLayout.setOrientation(LinearLayout.VERTICAL);
			crossingLayout.addView(crossingDistance);
			crossingLayout.addView(cdUnit);
			crossingLayout.setId(2);
			
			crossingLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Places the crossing-distance column just right of the small direction icon, along
			// the bottom edge.
			crossingLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
			if(m_iWidth==480){crossingLayoutParam.leftMargin=10;}else{crossingLayoutParam.leftMargin=20;}
			
			layout.addView(crossingLayout,crossingLayoutParam);
			
			TableRow r;
			
			// Two rows: the remaining distance with its unit, then the remaining time with its
			// unit.
			r = new TableRow(getApplicationContext());
			r.addView(distance);
			r.addView(disUnit);
			tLayout.addView(r,new TableLayout.LayoutParams());
			
			r = new TableRow(getApplicationContext());
			r.addView(remainingTime);
			r.addView(remainingTimeUnit);
			tLayout.addView(r,new TableLayout.LayoutParams());
			
			tLayout.setId(3);
			// Sits left of the battery icon (id 4), which is only added later. RelativeLayout
			// resolves rules by id when it lays out, so the order of the addView calls does not
			// matter for these rules.
			tabrowParam.addRule(RelativeLayout.LEFT_OF,4);
			tabrowParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if(m_iWidth==480){tabrowParam.rightMargin=20;}else{tabrowParam.rightMargin=65;}
		
			layout.addView(tLayout,tabrowParam);
			
			roadNameParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			roadNameLayout.addView(roadName,roadNameParam);
			// The road-name box follows the crossing column, and the name is centred inside its
			// fixed-size area.
			roadNameLayoutParam.addRule(RelativeLayout.RIGHT_OF,2);
			roadNameLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			if(m_iWidth==480){roadNameLayoutParam.leftMargin=10;roadNameLayoutParam.height=80;roadNameLayoutParam.width=200;}else{roadNameLayoutParam.leftMargin=40;roadNameLayoutParam.height=110;roadNameLayoutParam.width=350;}
			layout.addView(roadNameLayout,roadNameLayoutParam);
			cellParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cellParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			if(m_iWidth==480){cellParam.rightMargin=10;cellParam.bottomMargin=10;}else{cellParam.rightMargin=20;cellParam.bottomMargin=15;}
			cell.setId(4);
			layout.addView(cell,cellParam);
		
			directionParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The large turn arrow is centred on the screen over the camera image.
			layout.addView(direction,directionParam);
			
			// Puts the GPS text right-aligned just above the bottom info bar (id 7).
			gpsStausParam.addRule(RelativeLayout.ABOVE, 7);
			gpsStausParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			layout.addView(gpsStaus,gpsStausParam);
			
			mdirectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			mdirectParam.addRule(RelativeLayout.BELOW, 5);
			mdirectParam.topMargin=5;
			
			layout.addView(mdirect,mdirectParam);
			
			// The screen content appears only here; the timer may already have been updating these
			// views while they were built but not yet attached.
			setContentView(layout);
	       
		}
	}

    /**
     * Back finishes the activity. false is returned for every key and super is not called, so no
     * key is reported as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }  
        return false;  
    }  
    
    /**
     * Writes a compass label into mdirect from m_poiInfo.poiRotateDirection, but only when GPS is
     * in the gpsNormal state and CjtFactory.speed is non-zero; otherwise the label is cleared. If
     * there is no car info yet, the label is left as it is.
     */
    private void pointNorth(){
    	if(CjtFactory.gpsState==null)
		{
			mdirect.setText("");
		}else
		{
			if((!CjtFactory.gpsState.equals(getString(R.string.gpsNormal)))||
					(CjtFactory.speed==0.0)){
				mdirect.setText("");
			}else
			{
				if(m_poiInfo != null) {
			    	// Inverts the rotation into a heading: a rotation of 90 gives 270 and the
			    	// label 正东, and a rotation of 0 gives 360 and the label 正北.
			    	double fDirection = 360 - (m_poiInfo.poiRotateDirection  % 360);
			    	// These ifs are not exclusive and run in order. The wide first range is
			    	// overwritten by later checks for 157..337 and stays 正北 only for 0..22 and
			    	// 337..360; for example, 200 first sets 正北 and then 正南. A value above 360
			    	// matches no range and keeps the previous text.
			    	if (((fDirection>=0) && (fDirection<22)) || ((fDirection>=157) && (fDirection<=360)) )
			        {
			        	mdirect.setText("正北");
			        }
			        if ((fDirection>=22) && (fDirection<67))
			        {
			            mdirect.setText("西北");
			        }
			        if ((fDirection>=67) && (fDirection<112))
			        {
			            mdirect.setText("正西");
			        }
			        if ((fDirection>=112) && (fDirection<157))
			        {
			            mdirect.setText("西南");
			        }
			        if ((fDirection>=157) && (fDirection<202))
			        {
			            mdirect.setText("正南");
			        }
			        if ((fDirection>=202) && (fDirection<247))
			        {
			            mdirect.setText("东南");
			        }
			        if ((fDirection>=247) && (fDirection<292))
			        {
			            mdirect.setText("正东");
			        }
			        if ((fDirection>=292) && (fDirection<337))
			        {
			            mdirect.setText("东北");
			        }
			        
		
		        }
				
			}
		
		}
    }
    
    /**
     * Receives ACTION_BATTERY_CHANGED while registered between onResume and onPause. That
     * broadcast is sticky, so registering delivers the current level at once and the icon is set
     * on every resume.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
              
            if(action.equals(Intent.ACTION_BATTERY_CHANGED)){ 
            	int level = intent.getIntExtra("level", 0);  
            	int scale = intent.getIntExtra("scale", 100);  
            	// Integer division turns the percentage into a 20% step: level 57 of 100 gives
            	// 57/20 = 2 and cell_40, while 100% gives 5 and cell_100. A missing level counts
            	// as 0 and a missing scale as 100.
            	int curPower = level*100/scale /20; 
            		switch(curPower) {  
            		case 5:// Full  
            			cell.setImageResource(R.drawable.cell_100);
            			break;  
            		case 4:// High  
            			cell.setImageResource(R.drawable.cell_80);
            			break;  
            		case 3:// Medium  
            			cell.setImageResource(R.drawable.cell_60);
            			break; 
            		case 2:// Low  
            			cell.setImageResource(R.drawable.cell_40);
            			break;
            		case 1:// Critical  
            			cell.setImageResource(R.drawable.cell_20);  
            			break;  
            		case 0:// Below 20%
                    	// Step 0 covers 0..19%; only exactly 0% shows cell_00, so 7% still shows
                    	// cell_20.
                    	if(level* 100/scale==0)
                    	{
                    		cell.setImageResource(R.drawable.cell_00);
                    	}else
                    	{
                    		cell.setImageResource(R.drawable.cell_20);
                    	}
            			
            			break;
            		}  
  
            	}  
            }  
	}; 
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer is made each time, since onPause cancels the old one. The first frame runs
        // at once, then one every 200 ms.
        m_timer = new Timer();
        m_timer.schedule(new MapTask(), 0, 200);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops MapTask, so no new drawFrame or refresh is scheduled while paused; messages
        // already posted to m_handler may still be handled.
        m_timer.cancel();
        unregisterReceiver(batteryReceiver); 
    }

    

	/**
	 * Releases each image view's cache, then recycles every bitmap still held in the shared
	 * m_imageCache and clears it. An empty cache returns early, and null or already recycled
	 * bitmaps are skipped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		direction.releaseCache();
		sDirection.releaseCache();
		info.releaseCache();
		cell.releaseCache();
		if (m_imageCache.isEmpty()) {
			return;
		}
		for (Bitmap bitmap : m_imageCache.values()) {
			if ((bitmap != null) && (!bitmap.isRecycled())) {
				bitmap.recycle();
			}
		}
		m_imageCache.clear();

	}
}
