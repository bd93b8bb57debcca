/*
 * A SurfaceView that paints the map bitmap held by CjtFactory.jni through a transform matrix and
 * turns touch input into panning, pinch zoom, taps and long presses. Single-finger drags pass
 * through mGestureDetector to fingerMove and drawFrame, after which draw copies the bitmap to the
 * surface. Two-finger pinches scale the matrix as a live preview, and lifting a finger hands the
 * level change to Zoom. A tap places the paopao label over the nearest point of interest and keeps
 * that point's world coordinates so later moves can re-anchor the label. A long press opens
 * NaviListActivity for that point. init must run after construction, because it sets the holder
 * that draw locks.
 */
package com.dorteren.navi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.utils.UIUtil;

public class MapView extends SurfaceView implements SurfaceHolder.Callback
{
	public static final int	SEARCH_KEYWORD		= 0;
	public static final int	SEARCH_CAPRON		= 1;
	public static final int	SEARCH_ADDRESS		= 2;
	public static final int	SEARCH_CROSS_ROAD	= 3;
	public static final int	SEARCH_NEIGHBORHOOD	= 4;
	public static final int	SEARCH_CLASS		= 5;

	public static final int	PERSON_MANAGE			= 0x01;
	public static final int	PERSON_MANAGE_INBOX		= 0x00;
	public static final int	PERSON_MANAGE_SENT		= 0x01;
	public static final int	PERSON_MANAGE_FRIEND	= 0x02;

	public static final int	PERSON_MANAGE_REQ_POS		= 0x03;
	public static final int	PERSON_MANAGE_SENT_POS		= 0x04;
	public static final int	PERSON_MANAGE_COLLECTOR		= 0x05;

	public static final int	ONE_KEY_CALL_CENTER	= 0x00;
	public static final int	ONE_KEY_SOS			= 0x01;
	public static final int	ONE_KEY_BOOK_INN	= 0x02;

	public static final int	ONE_KEY	= 0x00;
	public static final int	SEARCH	= 0x02;
	public static final int	SYSTEM	= 0x03;

	public static final int	CROSS_NAV	= 0x04;
	public static final int	INTEL_TRAFFIC	= 0x05;

	public static final int	SYSTEM_USER_INFO	= 0x00;
	public static final int	SYSTEM_SETTING		= 0x01;
	public static final int	SYSTEM_TONE_SETTING	= 0x02;
	public static final int	SYSTEM_GPS			= 0x03;
	public static final int	SYSTEM_SYS_INFO		= 0x04;
	public static final int	SYSTEM_EXIT			= 0x05;

	public static int		m_iSubFunc		= 0;

	/**
	 * Touch position saved on a multi-pointer down; drag translation is measured from it.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second pointer went down; the pinch factor is the current spacing
	 * divided by this, and it is only set when over 10 pixels.
	 */
	float oldDist = 1f;
	/**
	 * Transform applied to the map bitmap in draw; savedMatrix keeps its state at gesture start so
	 * each move rebuilds from that base instead of compounding.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	// Remember some things for zooming
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Gesture state, one of NONE, DRAG or ZOOM, switched by onTouchEvent and onFling.
	 */
	int mode = NONE;
	private float 		scale = 1f;
	public PopupWindow m_popupPaopao;
	public ImageView paopao;
	public int m_tapX;
	public int m_tapY;
	private int bitWidth;
	private int bitHeight;
	public boolean paopaoFlag;
	private Activity m_ctx;
	private Bitmap paopaoBit;
	public int[] loc = new int[2];
	public int[] loc2 = new int[2];
	/**
	 * Map coordinates of the tapped point, shared statically; onSingleTapUp fills it and
	 * single-finger moves convert it back to screen position.
	 */
	public static Point worldPoint = new Point();
	public Point viewPoint = new Point();
	PoiInfo poi = null;
	
	public MapView(Activity ctx) {
		super(ctx);
		m_ctx = ctx;
	}
	
	/**
	 * Sets mSurfaceHolder, which draw locks, registers this view in CjtFactory.mapView and reads
	 * the paopao bitmap's size.
	 */
	public void init(){ 		
		setFocusable(true);		
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		CjtFactory.mapView = this;
		paopaoFlag = false;
		paopaoBit = BitmapFactory.decodeResource(m_ctx.getResources(), R.drawable.paopao);
		bitWidth = paopaoBit.getWidth();
		bitHeight = paopaoBit.getHeight();
	}
	
	private SurfaceHolder	mSurfaceHolder;
	private Rect			mFingerRect	= new Rect();
	private SurfaceHolder	mHolder		= getHolder();
	private boolean			mHasSurface	= false;
	private Bitmap			mBitmap		= null;

	/**
	 * 界面刷新处理
	 */
	public void draw(int x, int y, int r, int b) {
		// The four arguments are not read; each call repaints the whole surface, white first so
		// that areas the shifted or scaled bitmap leaves uncovered show no stale pixels, and a
		// null canvas means the surface is not ready, so it just returns.
		Canvas canvas = null;
		try {
		    canvas = mSurfaceHolder.lockCanvas(null);
		    if (canvas == null) return;

			canvas.drawColor(Color.WHITE); 			

			canvas.drawBitmap(CjtFactory.jni.g_MapBitmap,matrix,null);
		} finally {
			// Unlocking in finally posts the frame even if drawing throws.
			if (canvas != null) mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * Consumes every trackball event; only a cancel reclaims focus.
	 */
	public boolean onTrackballEvent(MotionEvent event)
	{
		super.onTrackballEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			requestFocus();
			return true;
		}
		return true;
	}
	
	/**
	 * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50; needs at least two
	 * pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Stores the average of the first two pointers, used as the pivot for pinch scaling.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Handles pointer and zoom state here, then passes every event to mGestureDetector for pan,
	 * fling, tap and long press; returning true keeps the rest of the gesture coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		int iPosX = (int) event.getX();
		int iPosY = (int) event.getY();
		
		int action = event.getAction();
		int pointNum = event.getPointerCount();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A 20 by 20 pixel box centred on the touch point.
			mFingerRect.left = iPosX - 10;
			mFingerRect.right = iPosX + 10;
			mFingerRect.top = iPosY - 10;
			mFingerRect.bottom = iPosY + 10;
			
			if(pointNum == 1){
			CjtFactory.jni.fingerDown(iPosX, iPosY);	
			
			mode = DRAG;
			}else{
				// With more than one pointer down, snapshot the matrix and start point as the drag
				// base.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());				
			}
			break;
				
		case MotionEvent.ACTION_MOVE:
			if(pointNum == 1){
				// While a label is shown, convert its world point to current screen coordinates
				// and offset the label by 90 left and 136 up so it follows the map.
				if (paopaoFlag) {
					CjtFactory.jni.world2View(worldPoint, viewPoint);
					ContainerActivity.paopaoParam.leftMargin = viewPoint.x - 90;
					ContainerActivity.paopaoParam.topMargin = viewPoint.y - 136;
					ContainerActivity.paopao.setLayoutParams(ContainerActivity.paopaoParam);
				}else{
					ContainerActivity.paopao.setVisibility(View.INVISIBLE);
				}

			} else if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);

			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Spacing of 10 pixels or less is ignored; e.g. a pinch from 100 to 200 gives 2.0,
				// clamped to 1.5, while 100 to 120 gives 1.2.
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					scale = newDist / oldDist;
					if (scale > 1.5)
						scale = 1.5f;
					matrix.postScale(scale, scale, mid.x, mid.y);
					draw(0, 0, 0, 0);
				}
			}		
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
		
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger of a pinch commits it through Zoom.
			Zoom();
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			if (pointNum > 1)
			mode = NONE;
			Zoom();
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (pointNum > 1){
				// The pinch starts only when the fingers are over 10 pixels apart; savedMatrix and
				// mid fix the base transform and pivot for the ZOOM moves.
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
			}
			break;
		default: 
			mode = NONE;			
			break;
		}
        mGestureDetector.onTouchEvent(event);

		return true;      
	}
	
	/**
	 * Drops the preview transform, since the native layer redraws at the new level. `scale` is the
	 * pinch's value: above 1 zooms in, below 1 zooms out, and 1 (no pinch) keeps the level. It is
	 * then back at 1, so a later lift without a pinch does not zoom again.
	 */
	public void Zoom(){
		
		matrix.reset();
		// zoom level images are consecutive drawables starting at this id
		if (scale > 1) {
			// Only which side of 1 the scale falls on matters, not its size: 1.2 and 1.5 both call
			// zoomIn once.
			CjtFactory.jni.zoomIn();
			ContainerActivity.scale.setImageUrl(CjtFactory.jni.zoomLevel() + 2130837720);
			 	 
		} else if (scale < 1) {	
			CjtFactory.jni.zoomOut();
			ContainerActivity.scale.setImageUrl(CjtFactory.jni.zoomLevel() + 2130837720);
			 	 
		}
		scale = 1f;
	}
	
	GestureDetector mGestureDetector = new GestureDetector
	(
		new GestureDetector.OnGestureListener() 
		{
	        // Hides the label, then asks for the nearest point at the tap; if there is one, shows
	        // its name at the tap, offset by the same 90 and 136 used during moves.
	        public boolean onSingleTapUp(MotionEvent e)
	        {
	        	m_tapX = (int) e.getX();
	        	m_tapY = (int) e.getY();
	        	ContainerActivity.paopao.setVisibility(View.GONE);
	        	poi = CjtFactory.jni.nearest(m_tapX, m_tapY);
	        	if(poi != null){
	        		paopaoFlag = true;
	        		ContainerActivity.queryType = 0;
					worldPoint.x = m_tapX;
					worldPoint.y = m_tapY;
					// worldPoint starts as the screen tap and view2World converts it in place.
					CjtFactory.jni.view2World(worldPoint);
	        	    ContainerActivity.paopao.setText(poi.poiName);
					ContainerActivity.paopaoParam.leftMargin = m_tapX - 90;
					ContainerActivity.paopaoParam.topMargin = m_tapY - 136;
					ContainerActivity.paopao.setLayoutParams(ContainerActivity.paopaoParam);	
					ContainerActivity.paopao.setVisibility(View.VISIBLE);

       	}
	            // The detector gets false, but onTouchEvent returns true regardless.
	            return false;
	        }		
	        public boolean onDown(MotionEvent e) { return false; }		
	        public void onShowPress(MotionEvent e) {}
	        
	        // Sends the finger position to CjtFactory.jni, has it render a frame, then copies the
	        // bitmap to the surface.
	        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
	        {
	    	int x = (int) e2.getX();
	    	int y = (int) e2.getY();
	    	
	    	CjtFactory.jni.fingerMove(x,y);
	    	
			CjtFactory.jni.drawFrame();		
			draw(0,0,0,0);
	    	return false;
	    }
	    public boolean onFling( 
	        MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
	    
	    {
	    	// Simulates momentum: velocity divided by 24, then up to nine steps of that amount
	    	// divided by 1 to 9, each rendered; e.g. 480 gives 20, then steps 20, 10, 6, 5, 4, 3,
	    	// 2, 2, 2, stopping early once both steps are 0.
	    	int xSpeed = (int) velocityX;
	    	int ySpeed = (int) velocityY;
	    	
	    	xSpeed /= 24;
	    	ySpeed /= 24;
	    	
	    	int x = (int) e2.getX();
	    	int y = (int) e2.getY();
	    	
	    	mode = DRAG;
	    	for (int i = 1; i < 10; ++i) {
	    		int dx = xSpeed / i;
	    		int dy = ySpeed / i;
	    		if (dx != 0 || dy != 0) {
	    	    	x += dx;
	    	    	y += dy;
	    	    	CjtFactory.jni.fingerMove(x,y);
	    			CjtFactory.jni.drawFrame();
	    			draw(0,0,0,0);
	    		} else break;	    		
	    	}
	    	
	    	mode = NONE;	    	
	    	return false;
	    }
	    
	    // Opens NaviListActivity for the nearest point with qType 3; its result returns to m_ctx
	    // under request code 0.
	    public void onLongPress(MotionEvent e) {
	    	m_tapX = (int) e.getX();
        	m_tapY = (int) e.getY();
        	ContainerActivity.paopao.setVisibility(View.GONE);
        	poi = CjtFactory.jni.nearest(m_tapX, m_tapY);    	
        	if(poi != null){    		
    			Intent i = new Intent(m_ctx, NaviListActivity.class);
    			Bundle b = new Bundle(); 
    			b.putParcelable("poi", poi);
    			b.putInt("qType", 3);   
    			i.putExtras(b);
    			m_ctx.startActivityForResult(i, 0);
        	}
	    }
	});
	 
	/**
	 * Both surface callbacks repaint so the map shows as soon as the surface exists or resizes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		draw(0,0,0,0);
		
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		draw(0,0,0,0);
		
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * If CjtFactory.mgrCoc reports its service off, shows an error dialog whose confirm button
	 * does nothing and stops; otherwise opens a contact picker whose result reaches m_ctx under
	 * request code 2.
	 */
	public void sendPos(){
		if (!CjtFactory.mgrCoc.isServiceEnabled()) {
			Resources res = m_ctx.getResources();
			UIUtil.showDialog(m_ctx, res.getString(R.string.dialogTitle), res.getString(R.string.errorCode10),
					R.drawable.icon, true, false, false, R.string.dialogCfmBtn, 0, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}, null, null);
			return;
		} 
		Intent intent = new Intent();
		intent.setAction("android.intent.action.PICK");
		intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		m_ctx.startActivityForResult(intent, 2);
	}
}
