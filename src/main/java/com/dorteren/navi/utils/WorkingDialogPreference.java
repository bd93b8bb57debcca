/*
 * Resets the navigation app to its default settings from a one-button preference dialog. A click
 * runs the whole reset in order: a native config resume call, removal of the stored user file,
 * default values written to the shared preferences and mirrored into the on-screen list
 * preferences, then message registration is turned off and both mailbox folders are emptied before
 * a success toast.
 */
package com.dorteren.navi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;
import com.dorteren.navi.CjtFactory;

import java.io.File;

 public class WorkingDialogPreference extends DialogPreference{

	public WorkingDialogPreference(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder){
		// Passing null text removes the cancel button, so the dialog offers only the confirming
		// action.
		builder.setNegativeButton(null,null);
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Whatever button was pressed, the superclass is told it was positive, and the reset below
		// runs on every call of this method.
		super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			CjtFactory.jni.onCfgResume();
			//删除大众路径
			File user = new File("/data/data/com.dorteren.navi/files/user");
			if(user.exists()){
				user.delete();
			}
			//恢复系统参数
			SharedPreferences cfg = CjtFactory.getCurContext().getSharedPreferences("com.dorteren.navi_preferences", Context.MODE_PRIVATE);
			// commit writes synchronously, so the defaults are stored before the list preferences
			// below are updated.
			cfg.edit().putString("mapMode", "0")
						.putString("daynight", "2")
						.putString("extremeTip", "1")
						.putString("monitorTip", "1")
						.putString("simDrive", "30")
						.putString("playMode", "1")
			            .putString("scope", "0")
			            .putString("planMode", "1").commit();
			
			// Each key must name a ListPreference in this screen's manager or the cast or call
			// fails; setValue refreshes the shown entry and persists the same value again.
			ListPreference pref =(ListPreference) getPreferenceManager().findPreference("mapMode");
			pref.setValue("0");
			pref =(ListPreference) getPreferenceManager().findPreference("daynight");
			pref.setValue("2");
			pref =(ListPreference) getPreferenceManager().findPreference("extremeTip");
			pref.setValue("1");
			pref =(ListPreference) getPreferenceManager().findPreference("monitorTip");
			pref.setValue("1");
			pref =(ListPreference) getPreferenceManager().findPreference("simDrive");
			pref.setValue("30");
			pref =(ListPreference) getPreferenceManager().findPreference("playMode");
			pref.setValue("1");
			pref =(ListPreference) getPreferenceManager().findPreference("scope");
			pref.setValue("0");
			pref =(ListPreference) getPreferenceManager().findPreference("planMode");
			pref.setValue("1");
			
			CocFactory.register(false);
			File fileInbox = CocFactory.fileInbox;
			File fileSentBox = CocFactory.fileSentBox;
	
			// listFiles gives null for a missing or unreadable folder, which the checks below
			// skip; only direct children are deleted, and File.delete leaves a non-empty subfolder
			// in place.
			File []inboxFiles = fileInbox.listFiles();
			File []sentBoxFiles = fileSentBox.listFiles();

			if (inboxFiles != null && inboxFiles.length>0 )
			{
				for (File file : inboxFiles) {
					file.delete();
				}
			}
			if (sentBoxFiles != null && sentBoxFiles.length>0 )
			{
				for (File file : sentBoxFiles) {
					file.delete();
				}
			}
			UIUtil.showToast(CjtFactory.getCurContext(), CjtFactory.getCurContext().getString(R.string.originSuccess));
	}
	
}
