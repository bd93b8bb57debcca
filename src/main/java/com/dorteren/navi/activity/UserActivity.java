/*
 * Shows the device's registration details and lets the user register or re-register by texting a
 * RegCoc to a randomly chosen service center. refreshUI sets the button's label, enabled state and
 * click action from whether CjtFactory.mgrCoc reports a registration and from the static REG_FLAG,
 * which stays true while a request is pending. Each click starts a UserThread countdown, also
 * stored in CjtFactory.ut. If no success is recorded through setResult before the timeout, the
 * thread posts TIME_OUT to m_handler. Every message m_handler handles clears REG_FLAG and redraws
 * the screen.
 */
package com.dorteren.navi.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.coc.data.TermType;
import com.dorteren.coc.data.User;
import com.dorteren.coc.data.coc.Coc;
import com.dorteren.coc.data.coc.RegCoc;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.utils.UIUtil;


public class UserActivity extends BaseActivity 
{
	private Button m_btnOk;
	private EditText m_etUid;
	private EditText m_etMobile;
	private EditText m_etMid;
	private EditText m_etVer;
	/**
	 * Static, so a pending request keeps the button disabled in any new instance of this activity
	 * until a message reaches m_handler.
	 */
	public static boolean REG_FLAG = false;
	public UserThread ut;
	public static final int REG_SUCCESS = 2;
	public static final int REG_FAILED = 3;
	public static final int UPDATE_SUCCESS = 4;
	public static final int UPDATE_FAILED = 5;
	public static final int TIME_OUT = 100;
	/**
	 * Also published as CjtFactory.userHandler so other code can post registration results here.
	 */
	Handler m_handler = CjtFactory.userHandler = new Handler() {
		@Override
		public void handleMessage(Message mMsg) {
			// Only TIME_OUT has its own action: arg1 is a string resource id that is both toasted
			// and spoken.
			switch (mMsg.what)
			{
			case TIME_OUT:{
				UIUtil.showToast(UserActivity.this, getString(mMsg.arg1));
				String content = getString(mMsg.arg1);
				CjtFactory.jni.composeAudioStream(content);
				break;
				}
			}
			// Any message, including REG_FAILED from UserThread.refresh and codes with no case
			// here, ends the pending state and redraws the button.
			REG_FLAG = false;
			refreshUI();
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		
		m_btnOk = (Button) findViewById(R.id.btnUpdate);
		m_etUid = (EditText) findViewById(R.id.etUid);
		m_etMobile = (EditText) findViewById(R.id.etMobile);
		m_etMid = (EditText) findViewById(R.id.etMid);
		m_etVer = (EditText) findViewById(R.id.etVer);
		
		// setWidth takes pixels, so the button is 180 px wide at any screen density.
		m_btnOk.setWidth(180);
		
		refreshUI();
	}
	
	protected boolean init(int dpiMode) 
	{
		return true;
	}
	
	/**
	 * nextInt picks a center index from 0 to count-1; with a count of 3 the index is 0, 1 or 2. A
	 * non-positive count shows errorCode28 and a null center shows errorCode13, and in both cases
	 * no SMS is sent. tip is a string id shown after sending, and a value of 0 or less skips it.
	 */
	private void sendSms(Coc coc, Resources res, int tip)
	{
		if (CocFactory.curServiceCenterCount <= 0)
			UIUtil.showToast(this, getString(R.string.errorCode28));
		else
		{
			int iRandomNumber = CjtFactory.randomSeed.nextInt(CocFactory.curServiceCenterCount);
			String receiver = CjtFactory.mgrCoc.getCocCenter(iRandomNumber);
			String content = coc.toCocString();	
			if (receiver == null)
			{
				UIUtil.showToast(this, res.getString(R.string.errorCode13));
			}
			else
			{
				CjtFactory.sms.sendSMS(receiver, content);
				
				if (tip > 0)
				{
					UIUtil.showToast(this, res.getString(tip));
				}
			}
		}
	}
	
	void refreshUI()
    {
        if (CjtFactory.mgrCoc.isRegister())//注册了，显示用户信息，可以随时更新
        {
        	User user = CocFactory.user;
        	// While a request is pending the button shows upTip and stays disabled; otherwise it
        	// offers an update.
        	if (REG_FLAG)
        	{
        		m_btnOk.setText(R.string.upTip);
        		m_btnOk.setEnabled(false);
        	}
        	else
        	{
        		m_btnOk.setText(R.string.regUpdate);
        		m_btnOk.setEnabled(true);
        	}
        	//显示用户信息
        	m_etUid.setText(user.uid);
        	m_etMobile.setText(user.mobile);
        	m_etMid.setText(user.mid);
        	m_etVer.setText(user.ver);
        	
        	m_btnOk.setOnClickListener(new View.OnClickListener() 
        	{
			public void onClick(View v) 
			{

				// Nothing happens unless getTeleSimStat returns true. The button is disabled
				// before the SMS goes out, so a second tap cannot start another request.
				if(UIUtil.getTeleSimStat()){
					REG_FLAG = true;
					m_btnOk.setText(R.string.upTip);
					m_btnOk.setEnabled(false);
					
					//重新注册
					Resources res = UserActivity.this.getResources();
					String mid = CocFactory.mid;
					RegCoc coc = new RegCoc();
					coc.registerCode = CjtFactory.jni.getSerialoCodeByIMEI(mid);
					coc.type = TermType.valueOf(UserActivity.this.getString(R.string.termType));
					coc.version = CocFactory.version;
					// regTimeout is used as milliseconds, because UserThread compares it with
					// differences of System.currentTimeMillis.
					int timeout = Integer.parseInt(UserActivity.this.getString(R.string.regTimeout));
					// false selects errorCode23 as the timeout message for an update; the register
					// path passes true for errorCode22.
					CjtFactory.ut = ut = new UserThread(timeout, false);
					sendSms(coc, res, R.string.errorCode30);
					//倒计时
					ut.start();
					//语音提示窗
					CjtFactory.jni.composeAudioStream(getString(R.string.upTip));
				}
			}
        	});
        }
        else//没注册过
        {
        	if (REG_FLAG)
        	{
        		m_btnOk.setText(R.string.regTip);
        		m_btnOk.setEnabled(false);
        	}
        	else
        	{
        		m_btnOk.setText(R.string.reg);
        		m_btnOk.setEnabled(true);
        	}
        	
        	// Unregistered devices only show the mid and version known to CocFactory; uid and
        	// mobile keep whatever the layout gives them.
        	m_etMid.setText(CocFactory.mid);
        	m_etVer.setText(CocFactory.version);

        	m_btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(UIUtil.getTeleSimStat()){
						REG_FLAG = true;
						m_btnOk.setText(R.string.regTip);
						m_btnOk.setEnabled(false);
						
						//注册
						Resources res = UserActivity.this.getResources();
						String mid = CocFactory.mid;
						RegCoc coc = new RegCoc();
						coc.registerCode = CjtFactory.jni.getSerialoCodeByIMEI(mid);
						coc.type = TermType.valueOf(UserActivity.this.getString(R.string.termType));
						coc.version = CocFactory.version;
						int timeout = Integer.parseInt(UserActivity.this.getString(R.string.regTimeout));
						CjtFactory.ut = ut = new UserThread(timeout, true);
						sendSms(coc, res, R.string.errorCode29);
						//倒计时
						ut.start();
						//语音提示窗
						CjtFactory.jni.composeAudioStream(getString(R.string.regTip));
					}
				}	
        	});
        }
    }
	
	public class UserThread extends Thread
	{
		public static final int CHECKING_INTERVAL = 10000;
		private long m_lTimeout;
		private boolean m_bRun, m_bReg, m_bSuccess;
		public UserThread(long timeout, boolean bReg)
		{
			this.m_lTimeout = timeout;
			m_bReg = bReg;
		}
		/**
		 * The timeout is checked only after each sleep, so the message comes at the first check
		 * past the limit: with a 25000 ms timeout, checks fall near 10, 20 and 30 seconds, and
		 * TIME_OUT is posted at about 30 seconds. An interrupted sleep is ignored and the loop
		 * carries on.
		 */
		public void run() 
		{
			m_bRun = true;
			long startTime = System.currentTimeMillis();
			while(m_bRun) 
			{
				try {Thread.sleep(CHECKING_INTERVAL);} catch(InterruptedException ex) {}
				
				//超时
				if (System.currentTimeMillis() - startTime > m_lTimeout)
				{
					Message mMsg = m_handler.obtainMessage();
					mMsg.what = TIME_OUT;
					if (m_bReg)
					{
						// A success recorded through setResult(true) suppresses the message, but
						// the loop still stops.
						if (!m_bSuccess)
						{
							mMsg.arg1 = R.string.errorCode22;
							m_handler.sendMessage(mMsg);
						}
					}
					else
					{
						if (!m_bSuccess)
						{
							mMsg.arg1 = R.string.errorCode23;
							m_handler.sendMessage(mMsg);
						}
					}
					m_bRun = false;
				}
			}
		}
		
		/**
		 * Stops the loop at its next wake-up, up to 10 seconds later, without posting any message.
		 */
		public void finish()
		{
			m_bRun = false;
		}
		
		public void setResult(boolean result)
		{
			m_bSuccess = result;
		}
		
		/**
		 * Posts REG_FAILED; the handler has no case for it, so its only effect is to clear
		 * REG_FLAG and refresh the screen.
		 */
		public void refresh() 
		{
			Message mMsg = m_handler.obtainMessage();
			mMsg.what = REG_FAILED;
			m_handler.sendMessage(mMsg);
		}
	}
}
