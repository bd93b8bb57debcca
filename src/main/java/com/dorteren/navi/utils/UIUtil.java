/*
 * Static helpers that build Android dialogs and toasts, most taking their icon from
 * CjtFactory.iconView and adding a button only when its flag or text and its listener are both
 * present. Most helpers show the dialog at once, while the message-only showTextDialog and the
 * four-argument showProgressDialog only create it and leave showing to the caller. The class also
 * keeps static state: the seek bar of the last volume dialog, which that dialog's key listener
 * reads, and one cached value per type for cacheObj change detection.
 */
package com.dorteren.navi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;

public class UIUtil {
	private static final String TAG="UIUtil";
	/**
	 * Last values seen by cacheObj, one slot per type shared by all callers; the starting values
	 * 0, empty string and false count as already cached.
	 */
	private static int lastInt = 0;
	private static String lastString = "";
	private static boolean lastBoolean = false;
	/**
	 * Replaced on each showSeekbarDialog call; the volume-key listener reads this field, so it
	 * moves the seek bar of the most recently built dialog.
	 */
	private static SeekBar seekbar;
	

	public static final void showDialog(Context context, String title,
			String msg, int iconId, boolean confirm, boolean cancel, boolean neutral,int cfmText,
			int cancelText, int neutralText,
			DialogInterface.OnClickListener cfmClickListener,
			DialogInterface.OnClickListener cancelClickListener,
			DialogInterface.OnClickListener neutralClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title or message becomes an empty string.
		if (title == null) {
			builder.setTitle("");
		} else {
			builder.setTitle(title);
		}
		if (msg == null) {
			builder.setMessage("");
		} else {
			builder.setMessage(msg);
		}
		builder.setIcon(CjtFactory.iconView);

		// A button appears only when its flag is set and a listener is given, so a caller wanting
		// a button that just closes the dialog must pass a no-op listener. Here the cancel
		// listener fills the neutral slot and the neutral listener the negative slot.
		if (confirm && cfmClickListener != null) {
			builder.setPositiveButton(cfmText, cfmClickListener);
		}
		if (cancel && cancelClickListener != null) {
			builder.setNeutralButton(cancelText, cancelClickListener);
		}
		if (neutral && neutralClickListener != null) {
			builder.setNegativeButton(neutralText, neutralClickListener);
		}

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Nothing is shown when selfView is null.
	 */
	public static final void showCustomDialog(Context context, View selfView,
			int iconId, String title, boolean confirm, boolean cancel, boolean neutral,int cfmText,
			int cancelText, int neutralText,
			OnClickListener cfmClickListener,
			OnClickListener cancelClickListener, OnClickListener neutralClickListener) {

		if (selfView != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(selfView);

			if (title == null) {
				builder.setTitle("");
			} else {
				builder.setTitle(title);
			}

			builder.setIcon(CjtFactory.iconView);

			if (confirm && cfmClickListener != null) {
				builder.setPositiveButton(cfmText, cfmClickListener);
			}

			// Here, unlike showDialog, the cancel listener fills the negative slot and the neutral
			// listener the neutral slot.
			if (cancel && cancelClickListener != null) {
				builder.setNegativeButton(cancelText, cancelClickListener);
			}

			if (neutral && neutralClickListener != null) {
				builder.setNeutralButton(neutralText, neutralClickListener);
			}

			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	public static void showListDialog(Context context, String title,
			CharSequence[] items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// A null title leaves the dialog untitled, and a null or empty item array leaves it with
		// no list, so the listener then never fires.
		if (title != null)
			builder.setTitle(title);
		if (items != null && items.length > 0)
			builder.setItems(items, listener);

		Dialog dialog = builder.create();
		dialog.show();
	}

	public static void showTextDialog(Context context, View selfView, int icon,
			String title, boolean confirm, boolean cancel, boolean neutral,int cfmText,
			int cancelText, int neutralText, OnClickListener cfmClickListener,
			OnClickListener cancelClickListener, OnClickListener neutralClickListener) {
		// Title and view are passed through unchecked, null included.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(CjtFactory.iconView).setTitle(title).setView(selfView);
		if (confirm && cfmClickListener != null) {
			builder.setPositiveButton(cfmText, cfmClickListener);
		}
		if (cancel && cancelClickListener != null) {
			builder.setNegativeButton(cancelText, cancelClickListener);
		}

		if (neutral && neutralClickListener != null) {
			builder.setNeutralButton(neutralText,
					neutralClickListener);
		}
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 描述：创建Dialog（不显示）.
	 * @param context 上下文
	 * @param iconId 图标的ID
	 * @param title 标题
	 * @param msg 显示文本
	 * @return 返回创建的Dialog
	 */
	public static Dialog showTextDialog(Context context, int iconId,
			String title, String msg) {
		// Unlike the other helpers, this one sets the icon from the given iconId.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(iconId).setTitle(title).setMessage(msg);
		return builder.create();
	}

	/**
	*　显示进度条Dialog
	*@param icon　标题上的icon
	*@param title　Dialog标题
	*@param msg　Dialog上的文字
	*@param indeterminable　是否显示为不定进度条
	*@param cancelable　是否可取消
	*@param listener　Dialog监听器
	*@return
	**/
	public static Dialog showProgressDialog(Context context, int icon,
			String title, String msg, boolean indeterminable,
			boolean cancelable, OnKeyListener listener) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// Null or empty title and message are skipped; the icon is set only for a positive id, and
		// the image then always comes from CjtFactory.iconView.
		if ((title != null) && !(title.equals(""))) {
			progressDialog.setTitle(title);
		}
		if ((msg != null) && !(msg.equals(""))) {
			progressDialog.setMessage(msg);
		}
		if (icon > 0) {
			progressDialog.setIcon(CjtFactory.iconView);
		}
		progressDialog.setIndeterminate(indeterminable);
		progressDialog.setCancelable(cancelable);
		// The default listener consumes every key, back included, so the dialog cannot be closed
		// from the keyboard even when cancelable is true; the caller must dismiss the returned
		// dialog.
		if (listener == null) {
			// consume all keys by default
			listener = new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			};
		}
		progressDialog.setOnKeyListener(listener);
		progressDialog.show();

		return progressDialog;
	}

	/**
	* 显示单选框
	*/
	public static Dialog showSingleChoiceDialog(Context context, String title,
			int icon, int items, int checkedItem, String cfmTxt,
			String cancelTxt, OnClickListener itemListener,
			OnClickListener cfmListener, OnClickListener cancelListener) {
		Dialog dialog = null;
		Builder builder = new Builder(context).setIcon(CjtFactory.iconView);
		
		// A null or empty title is skipped; items names an array resource and checkedItem the
		// preselected index, where -1 selects none.
		if ((title != null) && !(title.equals(""))) {
			builder.setTitle(title);
		}
		if (itemListener != null) {
			builder.setSingleChoiceItems(items, checkedItem, itemListener);
		}
		// A button is added only when it has non-empty text and a listener.
		if ((cfmTxt != null) && !(cfmTxt.equals(""))
				&& (cfmListener != null)) {
			builder.setPositiveButton(cfmTxt, cfmListener);
		}
		if ((cancelTxt != null) && !(cancelTxt.equals(""))
				&& (cancelListener != null)) {
			builder.setNegativeButton(cancelTxt, cancelListener);
		}

		builder.setSingleChoiceItems(items, checkedItem, itemListener);

		dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 显示音量条Dialog
	 */
	public static Dialog showSeekbarDialog(Activity context,String title, int icon,int progress,int maxProgress,
			String cfmTxt, String cancelTxt,OnSeekBarChangeListener seekbarChangeListener,
			OnClickListener cfmListener, OnClickListener cancelListener) {
		Dialog dialog = null;
		Builder builder = new Builder(context).setIcon(CjtFactory.iconView);
		
		if ((title != null) && !(title.equals(""))) {
			builder.setTitle(title);
		}
		
		if ((cfmTxt != null) && !(cfmTxt.equals(""))&& (cfmListener != null)) {
			builder.setPositiveButton(cfmTxt, cfmListener);
		}
		if ((cancelTxt != null) && !(cancelTxt.equals(""))&& (cancelListener != null)) {
			builder.setNegativeButton(cancelTxt, cancelListener);
		}

		// The layout must contain a SeekBar with id seekbar; it is kept in the static field so the
		// key listener below can reach it.
		View view = LayoutInflater.from(context).inflate(R.layout.seekbar, null);
		seekbar = (SeekBar)view.findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(seekbarChangeListener);
		// A negative maximum is clamped to 0, and the SeekBar then limits progress to 0..max, so
		// max 15 with progress 20 shows 15.
		if(maxProgress<0)
			maxProgress = 0;
		seekbar.setMax(maxProgress);
		seekbar.setProgress(progress);
		Log.i(TAG, "progress = "+progress);
		if (seekbarChangeListener != null) {
			seekbar.setOnSeekBarChangeListener(seekbarChangeListener);
		}
		builder.setView(view);
		dialog = builder.create();
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){  
			  public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) { 
			   boolean value;  
			   // On key down, volume down moves the bar by -1 and volume up by +1; the matching
			   // key-up events are consumed too, so those keys go no further, while every other
			   // key returns false and passes through.
			   if (event.getAction() == KeyEvent.ACTION_DOWN) {  
			    switch (keyCode) {  
			    case KeyEvent.KEYCODE_VOLUME_DOWN:  
			     seekbar.incrementProgressBy(-1);
			     value = true;  
			     break;  
			    case KeyEvent.KEYCODE_VOLUME_UP:  
			     seekbar.incrementProgressBy(1);
			     value = true;  
			     break;  
			    default:  
			     value = false;  
			     break;  
			    }  
			   } else if(event.getAction() == KeyEvent.ACTION_UP){  
			    switch (keyCode) {  
			    case KeyEvent.KEYCODE_VOLUME_DOWN:  
			    case KeyEvent.KEYCODE_VOLUME_UP:  
			     value = true;  
			     break;  
			    default:  
			     value = false;  
			     break;  
			    }  
			   }else{  
			    value = false;  
			   }  
			   return value;   			  
			  }  
			 });  

		dialog.show();
		return dialog;
	}
	
	/**
	 * 显示一个toast消息
	 * @param context　上下文
	 * @param text　要显示的文字
	 */
	public static void showToast(Context context, String text) {
		// The toast layout must hold a TextView with id toastContent; the text shows for the long
		// duration.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastRoot = inflater.inflate(R.layout.toast, null);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toastContent);
		tv.setText(text);
		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	*　创建进度提示框
	*/
	public static ProgressDialog showProgressDialog(Context context, String title, String message, int icon) {
		// Created but not shown, so the caller decides when to display it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIcon(CjtFactory.iconView);
		return progressDialog;
	}
	
	/**
	 *  判断SIM卡是否就绪
	 */
	public static boolean getTeleSimStat() {
		boolean flag = false;
		// Uses the context held by CjtFactory, which must be set before this is called.
		TelephonyManager m_Tm = (TelephonyManager) CjtFactory.getCurContext().getSystemService(Context.TELEPHONY_SERVICE);
		// 获取SIM卡状态
		int simState = m_Tm.getSimState();
		// Any state other than ready, such as absent or locked, counts as not ready: an error
		// dialog is shown and false is returned.
		if (simState != TelephonyManager.SIM_STATE_READY) {
			UIUtil.showDialog(CjtFactory.getCurContext(), CjtFactory.getCurContext().getResources().getString(R.string.dialogTitle),
					CjtFactory.getCurContext().getString(R.string.errorCode36), R.drawable.icon,
					true, false, false, R.string.dialogCfmBtn, 0, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}, null, null);

		} else {
			flag = true;
		}
		return flag;
	}
	
	public static boolean cacheObj(Object obj) {
		boolean changed = false;
		// Returns true only when obj differs from the last value of its own type, and then stores
		// it. Example: with nothing cached, cacheObj(0) is false, cacheObj(5) is true, and
		// cacheObj(5) again is false. Null and other types return false and change nothing.
		if (obj instanceof Integer) {
			int i = ((Integer) obj).intValue();
			if (lastInt != i) {
				lastInt = i;
				changed = true;
			}
		} else if (obj instanceof String) {
			String s = (String) obj;
			if (lastString.equals(s) == false) {
				lastString = s;
				changed = true;
			}
		} else if (obj instanceof Boolean) {
			boolean b = ((Boolean) obj).booleanValue();
			if (lastBoolean != b) {
				lastBoolean = b;
				changed = true;
			}
		} 

		return changed;

	}
	
	/**
	 * 自定义的按键监听器,用于处理Dialog中的按键事件
	 *
	 */
	public static class BaseKeyListener implements OnKeyListener {

	        public boolean onKey(DialogInterface dialog, int keyCode,
	                        KeyEvent event) {
	                // Back dismisses the dialog; every key returns true, so no key reaches the
	                // dialog's default handling.
	                switch (keyCode) {

	                case KeyEvent.KEYCODE_BACK:
	                        // 根据具体的情况，可以通过dismiss或是cancel来操作
	                        dialog.dismiss();
	                        break;

	                default:
	                        break;
	                }
	                return true;
	        }

	}
}
