/*
 * Lets the user sign in to Weibo through OAuth2 and hands the access token and user name back to
 * the calling activity as its result. Pressing the login button speaks a prompt, shows a progress
 * dialog and starts ShareThread. ShareThread reuses a token stored by AppData when there is one,
 * and otherwise logs in with the typed name and password. A fresh login reply goes through
 * insertData, which looks up the user, stores the account in AppData and, through shareData, in
 * shared preferences. Outcomes reach the UI thread as messages to mHandler: 0 shows the failure
 * toast and 1 the success toast.
 */
package com.dorteren.navi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.data.AppData;
import com.dorteren.navi.utils.UIUtil;
import com.weibo.net.AsyncImageLoader;
import com.weibo.net.BitmapUtil;
import com.weibo.net.OAuth2;
import com.weibo.net.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToActivity extends BaseActivity {
	private ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter adapter;
	private GridView m_grid;
	private Resources m_res;
	private TextView m_text;
	private EditText edit_name;
	private EditText edit_password;
	private Button m_login;
	private String content;
	private String mAccessToken = "";
	private String mUserName;
	private String app_key = "YOUR_APP_KEY";
	private String app_secret = "YOUR_APP_SECRET";
	private OAuth2 oauth2 = null;
	private AsyncImageLoader asyncImageLoader;
	private int which1;
	// 0: 登录失败, 1: 登录成功
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ShareToActivity.this, m_res.getString(R.string.toastloginfail), Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ShareToActivity.this, m_res.getString(R.string.toastloginsucc), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to);
		m_res = this.getResources();
		init();
		oauth2 = new OAuth2();
		edit_name = (EditText) findViewById(R.id.shareto_edit_name);
		edit_password = (EditText) findViewById(R.id.shareto_edit_password);
		m_text = (TextView) findViewById(R.id.shareto_text);
		m_login = (Button) findViewById(R.id.shareto_login);
		m_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CjtFactory.jni.composeAudioStream(getString(R.string.weibologin));
				Dialog dialog = UIUtil.showProgressDialog(ShareToActivity.this, R.drawable.icon, getString(R.string.dialogTitle), getString(R.string.weibologin),
						true, true, new UIUtil.BaseKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// 仅允许返回键取消
								if (keyCode == KeyEvent.KEYCODE_BACK)
									super.onKey(dialog, keyCode, event);
								// Returning true consumes every key, so the dialog ignores all
								// input; Back is still passed to the base listener first, so Back
								// can cancel it.
								return true;
							}
						});

				// The whole login sequence runs on ShareThread, not the UI thread, and the thread
				// dismisses the dialog itself on each path that returns normally.
				new ShareThread(dialog).start();
			}
		});
	}

	/**
	 * Builds one map per provider, pairing a drawable id under "image" with its label under
	 * "text"; the adapter binds those two keys to the image and text views of share_to_list,
	 * keeping the order of the two arrays.
	 */
	private void init() {
		String[] text_name = { m_res.getString(R.string.sina), m_res.getString(R.string.tenc), m_res.getString(R.string.renren) };
		final int[] icon = { R.drawable.sns_sina_able, R.drawable.sns_qq_able, R.drawable.sns_renren_able };

		listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < text_name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", text_name[i]);
			listItem.add(map);
		}

		adapter = new SimpleAdapter(this, listItem, R.layout.share_to_list, new String[] { "image", "text" }, new int[] { R.id.shareto_list_image,
				R.id.shareto_list_text });
	}

	/**
	 * Expects a JSON reply holding access_token and uid. A missing key or malformed text raises
	 * JSONException, which is printed and becomes a null return, and the caller treats null as a
	 * failed login. On success it fetches the user's icon only when the user info gives one,
	 * stores uid, token, bitmap and name in AppData, then saves and announces the token through
	 * shareData before returning it.
	 */
	private String insertData(String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			if (json != null) {
				String token = json.getString("access_token");
				String uid = json.getString("uid");

				UserInfo userInfo = oauth2.getUserName(token, uid);
				mUserName = userInfo.getUserName();

				Bitmap bitmap = null;
				if (userInfo.getUserIcon() != null) {
					bitmap = BitmapUtil.getImageFromUrl(userInfo.getUserIcon());
				}

				AppData dataEngine = AppData.getDataEngine(this);
				dataEngine.insertRecords(uid, token, bitmap, mUserName);
				shareData(token, userInfo.getUserName());
				return token;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the token and user name to the com.dorteren.navi_preferences file with commit, which
	 * saves before returning, then posts what = 1 so mHandler shows the success toast.
	 */
	private void shareData(String token, String userName) {
		SharedPreferences preferences = getSharedPreferences("com.dorteren.navi_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("access_token", token);
		editor.putString("user_name", userName);
		editor.commit();
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	private class ShareThread extends Thread {
		private Dialog m_dialog;

		private ShareThread(Dialog dialog) {
			m_dialog = dialog;
		}

		@Override
		public void run() {

			// Looper.prepare gives this worker thread a message queue, which Android requires
			// before any Handler is created on the thread.
			if (Looper.myLooper() == null)
				Looper.prepare();
			Cursor result = null;
			try {
				AppData dataEngine = AppData.getDataEngine(ShareToActivity.this);
				result = dataEngine.fetchRecords();
				// An empty AppData result means no saved account, and only then are the typed
				// credentials sent; the token URL can be overridden through the
				// navi.weibo.token.url system property.
				if (result.getCount() == 0) {
					content = oauth2.login(app_key, app_secret, edit_name.getText().toString(), edit_password.getText().toString(),
							System.getProperty("navi.weibo.token.url", "https://api.weibo.com/oauth2/access_token"));

					// A null reply counts as a failed login: the dialog closes, the failure toast
					// shows and the activity stays open for another try.
					if (content == null) {
						m_dialog.dismiss();
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
						return;
					}
					mAccessToken = insertData(content);
				} else {
					result.moveToFirst();

					// With several stored rows, the last row's token and user name win.
					while (!result.isAfterLast()) {
						mAccessToken = result.getString(result.getColumnIndex("token"));
						mUserName = result.getString(result.getColumnIndex("name"));
						result.moveToNext();
					}
				}
			} finally {
				// The cursor is closed even when login or parsing throws.
				result.close();
			}

			// mAccessToken starts as "" and becomes null only when insertData fails, so the
			// reused-token path always returns RESULT_OK; a failed insertData shows the failure
			// toast.
			if (mAccessToken != null) {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("access_token", mAccessToken);
				bundle.putString("user_name", mUserName);
				in.putExtras(bundle);
				// The caller receives access_token and user_name extras, and finish() then closes
				// this screen.
				setResult(RESULT_OK, in);
				finish();
			} else {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
			m_dialog.dismiss();
		}
	}

}
