/*
 * Hosts four tabs, three of them record lists chosen by RecordsListActivity actions and one
 * opening CommActivity. A horizontal fling moves to the next or previous tab, wrapping around at
 * both ends. Every touch passes through a gesture detector in dispatchTouchEvent before normal
 * dispatch. CjtFactory.isAlive2 stays true from onCreate until onDestroy or the Back key, and Back
 * goes to ContainerActivity instead of simply closing.
 */
package com.dorteren.navi.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;

public class InboxTabHostActivity extends TabActivity {
	private GestureDetector gestureDetector = null;
	View.OnTouchListener gestureListener;
	/**
	 * Fling limits in pixels and pixels per second: at least 120 px horizontally, more than 200
	 * px/s horizontal speed, and no more than 250 px of vertical drift.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static int maxTabIndex;
	/**
	 * The tab a swipe starts from; the swipe handler reads it from the tab host, so a tab selected
	 * by tapping counts too.
	 */
	int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		CjtFactory.isAlive2=true;
		// The tabhost layout must provide an AnimationTabHost, or this cast throws
		// ClassCastException.
		AnimationTabHost tabHost = (AnimationTabHost) getTabHost();

		// Index of the last tab: with the four tabs added below it is 3, and it must change if
		// tabs are added or removed.
		maxTabIndex = 3;

		tabHost.
// 第一个Tab
				addTab(tabHost.newTabSpec("tab1")
						.setIndicator(getResources().getString(R.string.collect),
								getResources().getDrawable(
										R.drawable.ic_menu_inbox))
						.setContent(
								new Intent(this, RecordsListActivity.class)
										.setAction("QUERY_COLLECTOR_ACTION")));
// 第二个Tab		
		tabHost.
				addTab(tabHost.newTabSpec("tab2")
						.setIndicator(getResources().getString(R.string.navihistory),
								getResources().getDrawable(
										R.drawable.nav_history))
						.setContent(
								new Intent(this, RecordsListActivity.class)
										.setAction("TARGET_HISTORY_ACTION")));
// 第三个Tab
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getResources().getString(R.string.searchRecored),
						getResources().getDrawable(R.drawable.ic_menu_search))
				.setContent(
						new Intent(this, RecordsListActivity.class)
								.setAction("QUERY_HISTORY_ACTION")));
// 第四个Tab
		tabHost
				.addTab(tabHost.newTabSpec("tab4")
						.setIndicator(getResources().getString(R.string.gohome),
								getResources().getDrawable(
										R.drawable.ic_menu_home)).setContent(
								new Intent(this, CommActivity.class).setAction(
										"COMM_COLLECTOR_ACTION")));

		tabHost.setCurrentTab(0);

		
		 // Gesture detection 
		    gestureDetector = new GestureDetector(new MyGestureDetector());  
		    gestureListener = new View.OnTouchListener() {  
		        public boolean onTouch(View v, MotionEvent event) {  
		            return gestureDetector.onTouchEvent(event);  
		        }  
		    };
		tabHost.setOpenAnimation(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CjtFactory.isAlive2=false;
	}
	
	/*滑动tab*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
    {    
    // When the detector reports the gesture as handled, the event is turned into ACTION_CANCEL
    // before normal dispatch, so views under the finger drop the touch instead of treating it as a
    // tap.
    if (gestureDetector.onTouchEvent(ev)) 
    {
        ev.setAction(MotionEvent.ACTION_CANCEL);    
    }    
    return super.dispatchTouchEvent(ev); 
    }
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			final TabHost myTabhost = getTabHost();
			currentTab = myTabhost.getCurrentTab();
			// Vertical drift over 250 px rules the fling out; a leftward fling goes to the next
			// tab and a rightward one to the previous. Any exception here is swallowed.
			try {
				// 水平方向滑动
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {

				} // 向左划动
				else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// Wraps at the end: on tab 3 a left fling selects tab 0, otherwise tab n
					// becomes n + 1.
					if (currentTab == maxTabIndex)
						currentTab = 0;
					else
						currentTab++;
					myTabhost.setCurrentTab(currentTab);

				} // 向右划动
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// Wraps at the start: on tab 0 a right fling selects tab 3.
					if (currentTab == 0)
						currentTab = maxTabIndex;
					else
						currentTab--;
					myTabhost.setCurrentTab(currentTab);

				}
			} catch (Exception e) {
			}

			return false;
		}
	}
/*
 * 重写这个函数，使得能监控返回键
 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean handled = true;
		// Only the first key-down of Back is handled here, so holding the key does not repeat the
		// action; key-up events and all other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// queryType mirrors CjtFactory.isAlive: false when it is not set, true otherwise.
			if (!CjtFactory.isAlive) {
				 bundle.putBoolean("queryType", false);
			}
			else{
				bundle.putBoolean("queryType", true);
			}
			intent.putExtras(bundle);
			intent.setClass(this, ContainerActivity.class);
			// CLEAR_TOP closes the activities above an existing ContainerActivity in the task
			// rather than stacking another one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CjtFactory.isAlive2=false;
			startActivity(intent);
			finish();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
