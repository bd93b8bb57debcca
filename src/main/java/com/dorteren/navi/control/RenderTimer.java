/*
 * Redraws a SurfaceView once per second on the timer thread: each tick, unless paused, locks the
 * canvas, clears it to white, draws the bitmap when CjtFactory.jni.drawFrame() returns true, and
 * posts the canvas. startTimer must be called once to begin, and pauseTimer switches drawing off
 * and on without stopping the timer.
 */
package com.dorteren.navi.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.dorteren.navi.CjtFactory;

import java.util.Timer;
import java.util.TimerTask;

public class RenderTimer extends Timer{
	private SurfaceHolder mHolder;
	private Bitmap	mBitMap;
	private RenderTask mMapUpdateTask;
	private volatile boolean mPaused;
	
	/**
	 * Records the looper of the thread that built the latest RenderTimer; null when that thread
	 * has none.
	 */
	public static Looper mLooper = null;
	
	private final int PERIOD = 1000; // 1s 1000ms
	
	public RenderTimer(SurfaceHolder holder, Bitmap bitmap){
		mPaused = false;
		this.mHolder = holder;
		this.mBitMap = bitmap;
		mLooper = Looper.myLooper();
		mMapUpdateTask = new RenderTask();
	}
	
	public void startTimer(){
		this.schedule(mMapUpdateTask, 0, PERIOD);
	}
	
	public void pauseTimer(boolean paused){
		this.mPaused = paused;
	}
    
    private synchronized void doDraw(Canvas canvas){
        canvas.drawColor(Color.WHITE);
        if(CjtFactory.jni.drawFrame()){
        	canvas.drawBitmap(mBitMap,0,0,null);
        } 
    }
    
    private class RenderTask extends TimerTask{
		public void run() {
			if(!mPaused){
				Canvas c = null;
				try {
					c = mHolder.lockCanvas();
					// lockCanvas returns null when the surface is not ready, and the tick is
					// skipped.
					if (c == null)
						return;
					doDraw(c);
				}finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
		
	};
}
