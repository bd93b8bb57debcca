package com.dorteren.navi.callback;

import android.content.Context;

import com.dorteren.coc.IConveyResult;
import com.dorteren.coc.data.coc.Coc;
import com.dorteren.coc.data.coc.RegRetCoc;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.UserActivity;

/**
 * Handlers for the commands that need more than BaseCallback.
 */
public class CallbackMgr {
    /**
     * Returns the handler of cmd on the screen ctx, or null when BaseCallback does (or, without a
     * screen, nothing is to be done).
     */
    public static IConveyResult getCallback(Context ctx, int cmd) {
        if (ctx != null && cmd == RegRetCoc.CMD) {
            return new BaseCallback(ctx) {
                @Override
                protected void onResult(Coc coc) {
                    super.onResult(coc);
                    // Ends the countdown of a pending registration or update on UserActivity.
                    UserActivity.UserThread ut = CjtFactory.ut;
                    if (ut != null) {
                        boolean ok = ((RegRetCoc) coc).ret == 0;
                        ut.setResult(ok);
                        ut.finish();
                        if (ok) {
                            CjtFactory.userHandler.sendEmptyMessage(UserActivity.REG_SUCCESS);
                        } else {
                            ut.refresh();
                        }
                    }
                }
            };
        }
        return null;
    }
}
