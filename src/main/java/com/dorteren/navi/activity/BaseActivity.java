package com.dorteren.navi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.Navi.R;
import com.dorteren.coc.exception.UnsupportedDeviceException;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.control.PhoneCallListener;
import com.dorteren.navi.utils.TelephonyUtils;
import com.dorteren.navi.utils.UIUtil;

/**
 * Base for app activities. It keeps CjtFactory's current context, the screen size and the
 * call-state listener up to date.
 */
public abstract class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public static boolean m_tellFlag = false;
	public int m_iFormMain;

	public static ProgressDialog progressSMSDialog;
	protected DisplayMetrics m_dmScreen;
	protected int m_iWidth, m_iHeight, m_iOrient;
	public BroadcastReceiver sentReceiver = null;
	private PhoneCallListener myPhoneLister;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that dialogs raised through CjtFactory during creation
		// attach to this activity.
		CjtFactory.setCurContext(this);     //最先执行
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//以上就是保持屏幕常亮
		m_dmScreen = this.getResources().getDisplayMetrics();
		resetDimension();
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A new listener is registered on every onCreate and removed in onDestroy. It gets the
		// AudioManager so it can act on call-state changes.
		myPhoneLister = new PhoneCallListener();
		myPhoneLister.m_Audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(myPhoneLister, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(myPhoneLister, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Setup happens once per process because initilized stays true afterwards. Returns true even
	 * when reinit failed.
	 */
	protected boolean init(int dpiMode) {
		if (CjtFactory.initilized==false) {
			this.reinit();                //执行CjtFactory.init()操作       
		}
		return true;
	}

	protected void resetDimension() {
		Display disp = getWindow().getWindowManager().getDefaultDisplay(); 
		m_iHeight = disp.getHeight();      
		m_iWidth = disp.getWidth();           
		// A square screen counts as portrait.
		if (m_iHeight >= m_iWidth) {
			m_iOrient = Configuration.ORIENTATION_PORTRAIT;                // 1
		} else {
			m_iOrient = Configuration.ORIENTATION_LANDSCAPE;               // 2
		}
	}

    /**
     * Only stores the size; m_iOrient is not recomputed.
     */
    protected boolean adjustContentView(int width, int height) {
		 m_iWidth = width;
         m_iHeight = height;
		 return true;
	}

	/**
	 * Shows a toast on the current context rather than a dialog.
	 */
	public void showDialog(Resources res, String msg) {
		UIUtil.showToast(CjtFactory.getCurContext(),msg);
	}

	protected void showDialog(Resources res, String msg,
			DialogInterface.OnClickListener cfmListener,
			DialogInterface.OnClickListener cancelListener) {

		if (cfmListener == null) {
			cfmListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}
		if (cancelListener == null) {
			cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}

		UIUtil.showDialog(this, res
				.getString(R.string.dialogTitle),
				msg, R.drawable.icon, true,
				true, false,
				R.string.dialogCfmBtn,
				R.string.dialogRetBtn, 0, cfmListener,
				cancelListener, null);
	}



	@Override
	protected void onPause() {
		super.onPause();
		CjtFactory.setCurContext(this);
	}

	@Override
	protected void onResume() {       //产生消息提示
		super.onResume();
		if (CjtFactory.initilized) {
			CjtFactory.setCurContext(this);
			// The tip file acts as a one-shot flag. It is deleted after the notice so the next
			// resume does not repeat it.
			if (CjtFactory.fileTip.exists()) {        //产生接收短信通知
				Resources res = getResources();
				showDialog(res, res.getString(R.string.recSmsTip));
				CjtFactory.fileTip.delete();
			}
		}  
	}

	/**
	 * Shows a progress dialog, then sets up CjtFactory, then the native core. On an unsupported
	 * device it dismisses the progress dialog and returns early, and the error dialog's button
	 * finishes the activity.
	 */
	public void reinit() {
		Resources res = getResources();
		Dialog dialog = UIUtil.showProgressDialog(this, R.drawable.icon,
				res.getString(R.string.dialogTitle),                   //弹出层的标题
				res.getString(R.string.queryTip), true, true,
				new UIUtil.BaseKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {               //监听是否按下的是back键
							super.onKey(dialog, keyCode, event);
						}
						// Returning true consumes every key, so only back reaches the base
						// listener.
						return true;
					}
				});
		TelephonyUtils.initCocFactory(this);
		try {
			CjtFactory.init(this); 
		} catch (UnsupportedDeviceException udex) {
			dialog.dismiss();
			UIUtil.showDialog(this, res.getString(R.string.dialogTitle), res
					.getString(R.string.errorCode25), R.drawable.icon, true,
					false, false, R.string.dialogCfmBtn, 0, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							BaseActivity.this.finish();           	                          
						}
					},
					null, null);
			Log.e(TAG, udex.getMessage(), udex);
			return;   
		}
		// Uses the size from resetDimension, so onCreate must have run first.
		CjtFactory.jni.init(m_iWidth, m_iHeight);
		dialog.dismiss();
	}
}
