/*
 * Handles SMS messages that carry the "coc:" text format and sends plain SMS. filterCocSms walks
 * the inbox and initializes CjtFactory if needed. For each recognized message it normalizes the
 * sender number, reads the command number, picks a callback and hands the message to
 * CocManager.dealSms with a target file in CocFactory.fileInbox, then deletes the message.
 * deleteCocSms collects recognized messages and removes them through deleteSms. sendSMS sends a
 * text and asks for an "SMS_SENT" broadcast with the result.
 */
package com.dorteren.navi.control;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.coc.CocManager;
import com.dorteren.coc.IConveyResult;
import com.dorteren.coc.data.coc.PoiCoc;
import com.dorteren.coc.data.coc.TermPosSendCoc;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.callback.BaseCallback;
import com.dorteren.navi.callback.CallbackMgr;
import com.dorteren.navi.common.Consts;
import com.dorteren.navi.utils.TelephonyUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * COC 消息处理类
 */
public class SmsHandler {

	private static final String TAG = "SmsHandler";

	private Context mContext;

	public BroadcastReceiver sentReceiver;

	public SmsHandler(Context context) {
		mContext = context;
	}

	/**
	 * Only bodies that contain "coc:" and pass isCocSms are handled and deleted, and other
	 * messages stay in the inbox. An exception on one message is logged and the scan moves on.
	 */
	public void filterCocSms() {
		Uri uriSms = Uri.parse("content://sms/inbox");
		String strCocSplit = "coc:";
		Cursor cursor = mContext.getContentResolver().query(uriSms, null, null, null, null);

		while (cursor.moveToNext()) {
			try {
				String strMessageText = cursor.getString(cursor.getColumnIndex("body")); // 短信内容
				String strId = cursor.getString(cursor.getColumnIndex("_id")); // 短信id
				// 检查是否包含关键字
				if (null != strMessageText && strMessageText.length() > 0 && strMessageText.contains(strCocSplit)) {
					// 如果是COC短信
					String strPhoneNum = cursor.getString(cursor.getColumnIndex("address")); // 手机号
					long lTime = cursor.getLong(cursor.getColumnIndex("date")); // 短信时间
					// "+8613812345678" becomes "13812345678". A number that is too short makes
					// substring throw, and the outer catch skips that message.
					if (strPhoneNum.charAt(0) == '+') {
						strPhoneNum = strPhoneNum.substring(1);
						if (strPhoneNum.substring(0, 2).equals("86")) {
							strPhoneNum = strPhoneNum.substring(2, 13);
						}
					}

					// 初始化车机通
					if (!CjtFactory.initilized) {
						TelephonyUtils.initCocFactory(mContext);
						// Initialization errors are ignored, so handling continues either way.
						try {
							CjtFactory.init(mContext);
						} catch (Exception e) {
						}
					}
					// 处理传入的文本
					CocManager mgr = CocManager.getInstance(CocFactory.version);
					if (mgr.isCocSms(strMessageText)) {
						int cmd = -1;
						try {
							// "coc:12:..." gives 12. If the field can't be parsed, cmd stays -1
							// and is still used for the callback lookup.
							cmd = Integer.parseInt(strMessageText.split(":")[1]);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
						try {
							// 取得回调处理器，没有时使用默认处理器
							IConveyResult callback = CallbackMgr.getCallback(CjtFactory.getCurContext(), cmd);
							Context acitvity = CjtFactory.getCurContext();
							if (acitvity != null) {
								if (callback == null) {
									callback = new BaseCallback(acitvity);
								}
							} else {
								if (cmd == PoiCoc.CMD || cmd == TermPosSendCoc.CMD) {
									// 没有当前界面时，创建标识文件
									if (!CjtFactory.fileTip.exists()) {
										try {
											CjtFactory.fileTip.createNewFile();
										} catch (IOException e) {
											Log.e(TAG, mContext.getResources().getString(R.string.errorCode15), e);
										}
									}
								}
							}
							// For the two position commands, the third field starts the name,
							// followed by a space and the formatted message time. getName keeps
							// only the text after the last separator, so the file always lands
							// directly in fileInbox.
							StringBuffer sbNick = new StringBuffer();
							switch(cmd) {
							case PoiCoc.CMD: {
								sbNick.append(strMessageText.split(":")[2]);
								break;
							}
							case TermPosSendCoc.CMD: {
								sbNick.append(strMessageText.split(":")[2]);
								break;
							}
							}
							sbNick.append(" ").append(Consts.yy_MM_dd_HH_mm_ss.format(new Date(lTime)));
							mgr.dealSms(strPhoneNum, strMessageText, callback,CjtFactory.saveCocs, new File(CocFactory.fileInbox, new File(sbNick.toString()).getName()));
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}

						// 删除原短信
						mContext.getContentResolver().delete(Uri.parse("content://sms/conversations/" + cursor.getInt(1)),
								"_id = ?", new String[] { strId });
					} else {
						Log.i(TAG, "Not coc message, passed.");
						continue;
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		cursor.close();
	}

	public void deleteCocSms() {
		// 取得收件箱短信
		Uri uriSms = Uri.parse("content://sms/inbox");
		// Needs CjtFactory.mgrCoc to be set already. Ids and thread ids are added together, so
		// index i in both lists refers to the same message.
		CocManager mgr = CjtFactory.mgrCoc;

		List<String> listTid = new ArrayList<String>();
		List<String> listId = new ArrayList<String>();

		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(uriSms, null, null, null, null);

		while (cur.moveToNext()) {
			try {
				String msg = cur.getString(cur.getColumnIndex("body")); // 短信内容
				if (mgr.isCocSms(msg)) {
					listId.add(cur.getString(cur.getColumnIndex("_id"))); // 短信id
					listTid.add(cur.getString(cur.getColumnIndex("thread_id")));
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}

		cur.close();

		// The empty template makes toArray allocate arrays of the list's size.
		String[] template = {};
		String[] asId = listId.toArray(template);
		String[] asTid = listTid.toArray(template);
		deleteSms(cr, asTid, asId);
	}

	/**
	 * 删除短信
	 * 
	 * @param cr
	 *            内容解析器
	 * @param threadId
	 *            会话Id
	 * @param ids
	 *            短信Id
	 * 
	 * @return 删除的短信条数
	 */
	public int deleteSms(ContentResolver cr, String[] threadId, String[] ids) {
		int count = 0;
		if (cr == null || threadId == null || threadId.equals("") || ids == null || ids.length <= 0) {
			return count;
		}

		// threadId must hold an entry for every index of ids. The one-element argument array is
		// reused for each delete.
		int len = ids.length;
		String[] asParam = new String[1];
		for (int i = 0; i < len; i++) {
			asParam[0] = ids[i];
			count += cr.delete(Uri.parse("content://sms/conversations/" + threadId[i]), "_id = ?", asParam);
		}

		return count;
	}

	/**
	 * 直接调用短信接口发短信
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param message
	 *            短信内容
	 */
	public void sendSMS(String phoneNumber, String message) {
		// 发送结果以 SMS_SENT 广播通知
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SENT"), 0);

		// The broadcast uses request code 0 and flags 0. No delivery intent is passed, so only the
		// send result is reported.
		SmsManager sms = SmsManager.getDefault();

		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
		Log.e(TAG, "mobile = " + phoneNumber + ", message = " + message);
	}
}
