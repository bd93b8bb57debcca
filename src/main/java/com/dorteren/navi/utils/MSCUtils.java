/*
 * Wraps a speech recognizer dialog and a keyword upload dialog around one grammar id kept in
 * private shared preferences. The constructor loads the saved id, showUploadDialog uploads a fixed
 * keyword list and stores the id returned for it, and showIsrDialog hands the current id to the
 * recognizer engine. An upload must therefore complete before recognition can use the keywords.
 */
package com.dorteren.navi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.UploadDialog;
import com.iflytek.ui.UploadDialogListener;

import java.io.UnsupportedEncodingException;

public class MSCUtils {

	private Context m_ctx = null;
	private static final String KEY_GRAMMAR_ID = "isr_grammar_id";
	private SharedPreferences mSharedPreferences;
	private String mGrammarId;
	
	public MSCUtils(Context context) {
		this.m_ctx = context;
		mSharedPreferences = m_ctx.getSharedPreferences("com.dorteren.navi_preferences", Context.MODE_PRIVATE);
		// Null when no upload has ever been saved.
		mGrammarId = mSharedPreferences.getString(KEY_GRAMMAR_ID, null);
	}
	
	/**
	 * show mic dialog for isr
	 * @param listener
	 */
	public void showIsrDialog(RecognizerDialogListener listener) {
		RecognizerDialog isrDialog = new RecognizerDialog(m_ctx, "appid=YOUR_APP_ID");
		isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		isrDialog.setListener(listener);
		// Only the third argument, the stored grammar id, is set; it is null until an upload has
		// completed.
		isrDialog.setEngine(null, null, mGrammarId);
		isrDialog.show();
	}
	
	
	public void showUploadDialog() {
		UploadDialog uploadDialog = new UploadDialog(m_ctx, "appid=YOUR_APP_ID");
		// 训练内容
		StringBuffer sb_keyword = new StringBuffer("开始导航,回车位,结束导航,结束模拟,开始模拟");
		try {
			// The keyword list is sent as UTF-8 bytes, declared as a key list, under the name
			// given as the last argument.
			uploadDialog.setContent(sb_keyword.toString().getBytes("utf-8"),
					// 设置参数
					"dtt=keylist",
					// 设置子串
					"contact");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		uploadDialog.setListener(new UploadDialogListener() {

			public void onEnd(SpeechError error) {
			}

			public void onDataUploaded(String contentID, String extendID) {
				// Updating both the field and the preferences makes the new id apply to this
				// instance at once and to later instances through the constructor.
				mGrammarId = extendID;
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(KEY_GRAMMAR_ID, mGrammarId);
				editor.commit();
			}

		});
		Log.i("---------", "上传完毕");
		uploadDialog.show();
	}
	
}
