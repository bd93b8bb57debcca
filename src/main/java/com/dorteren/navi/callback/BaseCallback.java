/*
 * Turns a parsed COC message into feedback: conveyResult hands it to the main looper, where
 * onResult closes a pending send dialog and shows a toast picked by command. Subclasses such as
 * CallbackMgr's registration handler override onResult and call it first.
 */
package com.dorteren.navi.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.Navi.R;
import com.dorteren.coc.IConveyResult;
import com.dorteren.coc.data.coc.Coc;
import com.dorteren.coc.data.coc.PoiCoc;
import com.dorteren.coc.data.coc.RegRetCoc;
import com.dorteren.coc.data.coc.ReportRetCoc;
import com.dorteren.coc.data.coc.TermPosReqCoc;
import com.dorteren.coc.data.coc.TermPosSendCoc;
import com.dorteren.navi.activity.BaseActivity;
import com.dorteren.navi.utils.UIUtil;

/**
 * Default handling of a received COC message: ends a pending "sending" dialog and tells the user
 * on the given screen what arrived.
 */
public class BaseCallback implements IConveyResult {
    protected Context m_ctx;
    /**
     * Bound to the main looper, not the creating thread, so onResult always runs on the UI thread.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper());

    public BaseCallback(Context ctx) {
        m_ctx = ctx;
    }

    /**
     * Called on the SMS polling thread; the screen work runs on the main thread.
     */
    public void conveyResult(final Coc coc) {
        m_handler.post(new Runnable() {
            public void run() {
                onResult(coc);
            }
        });
    }

    protected void onResult(Coc coc) {
        // The flag is cleared before dismissing, so only the first reply after a send closes the
        // dialog.
        if (BaseActivity.m_tellFlag) {
            BaseActivity.m_tellFlag = false;
            if (BaseActivity.progressSMSDialog != null) {
                BaseActivity.progressSMSDialog.dismiss();
            }
        }
        String tip = null;
        switch (coc.getCocCmd()) {
        case PoiCoc.CMD:
        case TermPosSendCoc.CMD:
            tip = m_ctx.getString(R.string.recSmsTip);
            break;
        case TermPosReqCoc.CMD:
            tip = m_ctx.getString(R.string.posReqTip, ((TermPosReqCoc) coc).nick);
            break;
        case ReportRetCoc.CMD:
            tip = m_ctx.getString(R.string.reportOk);
            break;
        case RegRetCoc.CMD:
            // A ret of 0 puts the new uid in the success tip; any other value gives the failure
            // tip.
            tip = ((RegRetCoc) coc).ret == 0 ? m_ctx.getString(R.string.regOk, ((RegRetCoc) coc).uid)
                    : m_ctx.getString(R.string.regFail);
            break;
        }
        // Other commands, such as RegCoc and ReportPosCoc, leave tip null and show nothing.
        if (tip != null) {
            UIUtil.showToast(m_ctx, tip);
        }
    }
}
