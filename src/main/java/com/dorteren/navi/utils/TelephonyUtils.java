/*
 * Telephony helpers: one places a phone call, the other starts CocFactory with the device's line
 * number, a padded device id and a data directory read from resources.
 */
package com.dorteren.navi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.Navi.R;
import com.dorteren.coc.CocFactory;

import java.io.OutputStreamWriter;

public class TelephonyUtils {
	
	public static void call(Context ctx,String recipient) {  
		  String uri = "tel:"+recipient;  
		  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		  // Lets the call start from a context that is not an activity.
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		  ctx.startActivity(intent);
	}
	
	public static void initCocFactory(Context context) {
		if(context != null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tel = tm.getLine1Number();
			String deviceId = tm.getDeviceId();
			
			// pad the device id with zeros to 15 characters
			if(deviceId != null) {
				int idLength = deviceId.length();
				while(idLength < 15) {
					deviceId = deviceId + "0";
					idLength = deviceId.length();
				}
			}
			
			String dataHome = context.getResources().getString(R.string.dataDir);
			CocFactory.init(deviceId, tel, dataHome);
			// Output is sent to standard out with debug mode on, both set only after init.
			CocFactory.out = new OutputStreamWriter(System.out);
			CocFactory.debugMode = true;
		}
}
}
