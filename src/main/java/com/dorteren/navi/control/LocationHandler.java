/*
 * Tracks the device position from the platform GPS provider and, as a fallback, from a coarse
 * provider picked through LocationManagerProxy, and pushes each fix into CjtFactory fields and the
 * native layer. init must run first: it creates the location manager, the main-looper message
 * handler, the listeners and the UTC calendar that later callbacks use, offers once to open
 * location settings when GPS is off, and starts both GPS and coarse updates. GPS fixes go through
 * GpsLocListener.getGPSInfo and coarse fixes through getCellIDInfo; both fill the shared gpsInfo
 * and hand it to GpsRecorder, which forwards it to CjtFactory.jni. Status callbacks update
 * gpsStaus and the CjtFactory.gpsState text, and UI work such as toasts is posted as message codes
 * to EHandler. The first GPS fix removes the coarse updates, and a GPS stop requests them again.
 */
package com.dorteren.navi.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.amap.mapapi.location.LocationManagerProxy;
import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.data.GpsStruct;
import com.dorteren.navi.utils.UIUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class LocationHandler {
	private static final String GPS_TAG = "LocationHandler";
	/**
	 * Shared record filled by both the GPS and coarse paths and passed to gpsHandler after each
	 * update; a TEMPORARILY_UNAVAILABLE status replaces it with a new instance.
	 */
	private GpsStruct gpsInfo;
	private GpsHandler gpsHandler;
	private GpsStatusListener gpsStatusListener;
	private GpsLocListener gpsLocListener;
	/**
	 * Current status, one of GPS_INIT, GPS_VALID, GPS_INVALID or GPS_CELL, written by the
	 * listeners and copied into gpsInfo.iGpsStatus before forwarding.
	 */
	private int gpsStaus;
	private LocationManager locManager;
	/**
	 * Reused for every fix to split its time into the date and time fields of gpsInfo.
	 */
	private Calendar calTime;

	private Context ctx;
	private EHandler m_handler;
	private GpsStatus mGpsStatus;
	/**
	 * Satellite list refreshed on each satellite-status event.
	 */
	private Iterable<GpsSatellite> gpsStatellites;

	public String gps_provider;
	public String network_provider;

	/**
	 * Minimum time in milliseconds between GPS updates; with INTERVAl_DIS at 0 there is no
	 * distance filter.
	 */
	public static final long INTERVAl_TIME = 1000L;
	public static final float INTERVAl_DIS = 0;
	public Location nowLocation;
	public long lastTime;
	
	public static final int GPS_INVALID = 2;																	// GPS状态不可用
	public static final int GPS_INIT = 0;
	public static final int GPS_VALID = 1;
	/**
	 * Also used as message code 3 on the first coarse fix, which EHandler shows as the cellNormal
	 * toast.
	 */
	public static final int GPS_CELL = 3;	
	public static final int MAX_SATELLITE = 12;															//最大卫星


	private int mcc;
	private int mnc;
	private int lac;
	private int cid;

	/**
	 * Only stores the context; init must be called before getLocation or any listener can run.
	 */
	public LocationHandler(Context c) {
		ctx = c;
	}

	public void init() {
		Log.i(GPS_TAG, " Initializing location handler.");
		locManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		gps_provider = LocationManager.GPS_PROVIDER;
		network_provider = LocationManager.NETWORK_PROVIDER;
		
		// Bound to the main looper so the toasts and image changes it performs run on the main
		// thread.
		m_handler = new EHandler(ctx.getMainLooper());
		// 如果GPS未打开
		if (!locManager.isProviderEnabled(gps_provider)) {
			// gpsFirstCheck limits the settings prompt to the first init; it is cleared right
			// after the dialog is shown, whichever button is later pressed.
			if (CjtFactory.gpsFirstCheck) {
				UIUtil.showDialog(
						CjtFactory.getCurContext(),
						ctx.getString(R.string.dialogTitle),
						ctx.getString(R.string.errorCode16),
						R.drawable.icon,
						true,
						true,
						false,
						R.string.dialogCfmBtn,
						R.string.dialogCancelBtn,
						0,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirm opens the system location settings; cancel does nothing.
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								ctx.startActivity(intent);
								return;
							}
						}, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}, null);
				CjtFactory.gpsFirstCheck = false;
			}
		}

		// gpsHandler, gpsInfo and calTime are created before the listeners are registered because
		// an early callback uses all three.
		gpsHandler = new GpsRecorder();
		gpsInfo = new GpsStruct();
		// UTC, as the "Z" of gpsKMLTime says.
		calTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		gpsStatusListener = new LocationHandler.GpsStatusListener();
		gpsLocListener = new LocationHandler.GpsLocListener();
		locManager.requestLocationUpdates(gps_provider, INTERVAl_TIME,
				INTERVAl_DIS, gpsLocListener);
		locManager.addGpsStatusListener(gpsStatusListener);
		Log.i(GPS_TAG, " Starting locating.");
		// Coarse updates start together with GPS so a position can arrive while GPS has no fix;
		// the first GPS fix removes them again.
		cellLocation();
		CjtFactory.locationInitFlag = true;
	}

/**
 * Created by cellLocation and null until then, which removeGpsLocListener checks.
 */
private LocationManagerProxy locationManager = null;	
/**
 * Asks the proxy for the best enabled provider meeting a coarse, no-altitude, no-bearing, no-cost
 * criteria and requests updates from it every 2000 ms or 10 m. Called again on each GPS stop with
 * the same listener.
 */
private void cellLocation() {
		locationManager = LocationManagerProxy.getInstance(ctx);

		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);
		String providerStr = locationManager.getBestProvider(cri, true);
		// A null or empty name means no enabled provider fits, so nothing is registered.
		if (providerStr != null && !"".equals(providerStr)) {
			locationManager.requestLocationUpdates(providerStr, 2000, 10,
					listener);
		}
	}

/**
 * Receives coarse fixes; only onLocationChanged acts, the provider callbacks are empty.
 */
LocationListener listener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
			if (location != null) {
				// sendMsgFlag is never reset here, so the GPS_CELL toast appears once per
				// LocationHandler, even after GPS stops and coarse updates restart.
				if (!sendMsgFlag) {
					sendMsg(GPS_CELL);
					sendMsgFlag = true;
				}
				
				getCellIDInfo(location);
			}
		}
	};
	
   /**
    * 发送消息到主线程
    * @param msg
    */
    private void sendMsg(int msg)
    {
    	// The code is read by EHandler.handleMessage on the main looper; codes it does not list
    	// fall to default and do nothing.
    	Message m = new Message();
    	m.what = msg;
    	m_handler.sendMessage(m);
    }


   /**
    * 取本机位置
    * @return
    */
   	public float[] getLocation() {
   		// Returns the last known position as {longitude, latitude} in degrees, or null when none
   		// is cached. The network provider is read only when GPS is disabled; an enabled GPS with
   		// no cached fix still yields null.
   		Location location;
   		if (!locManager.isProviderEnabled(gps_provider)) {
   			location = locManager.getLastKnownLocation(network_provider);
   		} else {
   			location = locManager.getLastKnownLocation(gps_provider);
   		}
   		float[] lonLat = null;
   		if (location != null) {
   			lonLat = new float[2];
   			lonLat[0] = (float) location.getLongitude();
   			lonLat[1] = (float) (location.getLatitude());
   	
   		}
   		return lonLat;
   	}

	public void removeGpsStatusListener() {
		// The null check covers calls made before init.
		if (locManager != null)
			locManager.removeGpsStatusListener(gpsStatusListener);
	}

	public void removeGpsLocListener() {
		// Stops both GPS and coarse position updates; each manager is checked on its own because
		// either may not exist yet.
		if (locManager != null)
			locManager.removeUpdates(gpsLocListener);
		if (locationManager != null)
			locationManager.removeUpdates(listener);
	}

	private static final int ONE_SECOND = 1000 * 1;

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		// Without a current fix the new one always wins. Example: a fix 500 ms newer and 30 m less
		// accurate is neither significantly newer nor more accurate, so the last branch decides:
		// true from the same provider since 30 is not over 200, false from another provider.
		boolean flag = true;
		if (currentBestLocation != null) {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > ONE_SECOND;
			boolean isSignificantlyOlder = timeDelta < -ONE_SECOND;
			boolean isNewer = timeDelta > 0;

			// If the new location is newer than the threshold, use it
			if (isSignificantlyNewer) {
				flag = true;
			}
			// If the new location is older than the threshold, it must be
			// worse
			else {
				if (isSignificantlyOlder) {
					flag = false;
				}
				else {
					// Check whether the new location fix is more or less
					// accurate
					int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
							.getAccuracy());
					boolean isLessAccurate = accuracyDelta > 0;
					boolean isMoreAccurate = accuracyDelta < 0;
					boolean isSignificantlyLessAccurate = accuracyDelta > 200;

					// Check if the old and new location are from the same
					// provider
					boolean isFromSameProvider = isSameProvider(
							location.getProvider(),
							currentBestLocation.getProvider());

					// Determine location quality using a combination of
					// timeliness and accuracy
					if (isMoreAccurate) {
						flag = true;
					} else {
						if (isNewer && !isLessAccurate) {
							flag = true;
						} else {
							flag = isNewer && !isSignificantlyLessAccurate
									&& isFromSameProvider;
						}
					}
				}
			}
		}
		return flag;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		boolean flag = true;
		// Two null providers count as the same.
		if (provider1 == null) {
			flag = provider2 == null;
		} else {
			flag = provider1.equals(provider2);
		}

		return flag;
	}

	/**
	 * Turns a coarse fix into a GPS_CELL record: only position and time come from the fix, while
	 * altitude, direction and speed are set to 0, matching the criteria in cellLocation that do
	 * not ask for altitude or bearing.
	 */
	private void getCellIDInfo(Location location){
		if (location != null) {
			CjtFactory.gpsState = ctx.getString(R.string.gpsNormal);
			if (ContainerActivity.gpsState!=null) {
				// Code 2 sets the valid GPS image; it is sent only when the view exists because
				// case 2 in EHandler uses ContainerActivity.gpsState directly.
				sendMsg(2);
			}
			gpsStaus = GPS_CELL;
			gpsInfo.iGpsStatus = gpsStaus;
			gpsInfo.fAltitude = 0;
			gpsInfo.fLogitude = (float)(location.getLongitude());
			gpsInfo.fLatitude = (float)(location.getLatitude());
			gpsInfo.fDirection = 0;
			gpsInfo.fSpeed =0;
			CjtFactory.speed = gpsInfo.fSpeed;
			CjtFactory.latitude = gpsInfo.fLatitude;
			CjtFactory.longitude = gpsInfo.fLogitude;
			// A time of 0 or less keeps the previous date fields. Fields are not zero-padded, so 9
			// minutes 5 seconds appears as :9:5 in gpsKMLTime.
			if (location.getTime() > 0) {
				calTime.setTimeInMillis(location.getTime());
				gpsInfo.iYear = calTime.get(Calendar.YEAR);
				// Calendar months start at 0, hence the +1.
				gpsInfo.iMonth = calTime.get(Calendar.MONTH) + 1;
				gpsInfo.iDay = calTime.get(Calendar.DAY_OF_MONTH);
				gpsInfo.iHour = calTime.get(Calendar.HOUR_OF_DAY);
				gpsInfo.iMinute = calTime.get(Calendar.MINUTE);
				gpsInfo.iSecond = calTime.get(Calendar.SECOND);
				CjtFactory.gpsKMLTime = gpsInfo.iYear + "-" + gpsInfo.iMonth
				+ "-" + gpsInfo.iDay + "T" + gpsInfo.iHour + ":"
				+ gpsInfo.iMinute + ":" + gpsInfo.iSecond + "Z";
			}
			gpsHandler.setGpsInfo(gpsInfo);
		}
	}
	
	//获取UTC时间
        public long GetUTCTime() {
                // Returns the current epoch milliseconds minus the default zone's raw and daylight
                // offsets; with a +8 h offset and no DST the result is 28800000 ms less than the
                // current time. The locale does not change the time zone used.
                Calendar cal = Calendar.getInstance(Locale.CHINA);
                int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
                int dstOffset = cal.get(Calendar.DST_OFFSET);
                cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
                return cal.getTimeInMillis();
        }
        
	/**
	 * Set once the first coarse fix has posted its toast.
	 */
	private boolean sendMsgFlag = false;

	/**
	 * old holds the last image resource posted; it starts at 0 and cur is always gpsvalid, so
	 * getGPSInfo posts code 2 only on the first GPS fix that finds the view present.
	 */
	int old = 0;
	int cur;
	
	/**
	 * Returns 1 when the GPS provider is enabled, otherwise 0; it looks up its own
	 * LocationManager, so it does not need init.
	 */
	public int getGPSState(){
		int flag = 0;
		LocationManager locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		if(locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				flag = 1;
		}
		return flag;
	}
	
	/**
	 * Forwards gpsInfo to the native layer and then calls onNavi. Coordinates become integers in
	 * units of 1e-5 degree, so longitude 120.5 becomes 12050000; direction is truncated and speed
	 * rounded, so 12.6 becomes 13. Status stays 0 unless fLogitude exceeds 1 and the status is
	 * GPS_VALID or GPS_CELL, so GPS_INIT and GPS_INVALID always go out as 0.
	 */
	private class GpsRecorder implements GpsHandler {
		public void setGpsInfo(GpsStruct gpsInfo) {
			Point point = new Point();
			point.x = (int) (gpsInfo.fLogitude * 100000.0);
			point.y = (int) (gpsInfo.fLatitude * 100000.0);
			int status = 0;
			if (gpsInfo.fLogitude > 1) {
				if (gpsInfo.iGpsStatus == LocationHandler.GPS_VALID) {
					status = LocationHandler.GPS_VALID;
				} else if (gpsInfo.iGpsStatus == LocationHandler.GPS_CELL) {
					status = LocationHandler.GPS_CELL;
				}
			}
			CjtFactory.jni.setGpsInfo(status, point, (int) gpsInfo.fDirection,
					(int) (gpsInfo.fSpeed+0.5), gpsInfo.iYear, gpsInfo.iMonth,
					gpsInfo.iDay, gpsInfo.iHour, gpsInfo.iMinute,
					gpsInfo.iSecond);
			CjtFactory.jni.onNavi();
		}
	}

	/**
	 * Maps GPS engine events to gpsStaus, the status text and the state image.
	 */
	private class GpsStatusListener implements GpsStatus.Listener {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:// 第一次定位
				Log.i(GPS_TAG, " Gps first fix.");
				gpsStaus = GPS_VALID;		
				CjtFactory.gpsState = ctx.getString(R.string.gpsNormal);
				// Code 4 shows the gpsNormal2 toast.
				sendMsg(4);
				// Once GPS has a fix the coarse listener is removed so its fixes stop overwriting
				// gpsInfo.
				locationManager.removeUpdates(listener);
				if (ContainerActivity.gpsState!=null) {
					ContainerActivity.gpsState.setImageUrl(R.drawable.gpsvalid);
				}
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:// 周期的报告卫星状态
				// Passing null makes the manager return a new GpsStatus; the reference is dropped
				// right after the satellites are read.
				mGpsStatus = locManager.getGpsStatus(null);
				gpsStatellites = mGpsStatus.getSatellites();
				mGpsStatus = null;
				break;
			case GpsStatus.GPS_EVENT_STARTED:// 定位启动
				Log.i(GPS_TAG, " Gps starting.");
				gpsStaus = GPS_INIT;
				CjtFactory.gpsState = ctx.getString(R.string.gpsInit);
				if (ContainerActivity.gpsState!=null) {
					ContainerActivity.gpsState.setImageUrl(R.drawable.gpsinit);
				}
				break;
			case GpsStatus.GPS_EVENT_STOPPED:// 定位结束
				Log.i(GPS_TAG, " Gps stopped.");
				gpsStaus = GPS_INVALID;
				// The invalid status is forwarded first so the native side gets status 0, then
				// coarse updates are requested again as a fallback.
				gpsInfo.iGpsStatus = gpsStaus;
				gpsHandler.setGpsInfo(gpsInfo);
				cellLocation();
				CjtFactory.gpsState = ctx.getString(R.string.gpsClose);
				if (ContainerActivity.gpsState!=null) {
					ContainerActivity.gpsState.setImageUrl(R.drawable.gpsinit);
				}
				break;
			}
		}
	}
	
	/**
	 * Receives GPS-provider fixes and provider state changes.
	 */
	private class GpsLocListener implements LocationListener {
		public void onLocationChanged(Location location) {
			if (location != null) {
				getGPSInfo(location);
			}
		}

		public void onProviderDisabled(String provider) {
			gpsStaus = GPS_INVALID;
			Log.i(GPS_TAG, " Gps provider disabled.");
		}

		public void onProviderEnabled(String provider) {
			gpsStaus = GPS_VALID;
			CjtFactory.gpsState = ctx.getString(R.string.gpsNormal);
			if (ContainerActivity.gpsState!=null) {
				ContainerActivity.gpsState.setImageUrl(R.drawable.gpsvalid);
			}
			Log.i(GPS_TAG, " Gps provider enabled.");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.AVAILABLE:// GPS在服务区
				gpsStaus = GPS_VALID;
				CjtFactory.gpsState = ctx.getString(R.string.gpsNormal);
				if (ContainerActivity.gpsState!=null) {
					ContainerActivity.gpsState.setImageUrl(R.drawable.gpsvalid);
				}
				Log.i(GPS_TAG, " Gps available.");
				break;
			case LocationProvider.OUT_OF_SERVICE:// 超出服务区
				gpsStaus = GPS_INIT;
				CjtFactory.gpsState = ctx.getString(R.string.gpsWeek);
				if (ContainerActivity.gpsState!=null) {
					ContainerActivity.gpsState.setImageUrl(R.drawable.gpsinit);
				}
				Log.i(GPS_TAG, " Gps out of service.");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:// GPS暂停服务
				gpsStaus = GPS_INVALID;
				// A new GpsStruct discards the last position and time before the invalid status is
				// forwarded.
				gpsInfo = new GpsStruct();
				gpsInfo.iGpsStatus = gpsStaus;
				gpsHandler.setGpsInfo(gpsInfo);
				Log.i(GPS_TAG, " Gps temporarily unavailable.");
				break;
			}

		}

		/**
		 * Copies a GPS fix into gpsInfo as GPS_VALID and forwards it; time fields are filled the
		 * same way as in getCellIDInfo.
		 */
		private void getGPSInfo(Location location) {
			CjtFactory.gpsState = ctx.getString(R.string.gpsNormal);
			cur = R.drawable.gpsvalid;
			if (ContainerActivity.gpsState!=null) {
				if (old!=cur) {
					old = cur;
					sendMsg(2);
				}
			}
			
			gpsStaus = GPS_VALID;
			gpsInfo.iGpsStatus = gpsStaus;
			gpsInfo.fAltitude = (float)(location.getAltitude());
			gpsInfo.fLogitude = (float)(location.getLongitude());
			gpsInfo.fLatitude = (float)(location.getLatitude());
			gpsInfo.fDirection = location.getBearing();
			// Converts m/s to km/h: 10 m/s gives 36.
			gpsInfo.fSpeed = (float)(3.6 * location.getSpeed());
			CjtFactory.speed = gpsInfo.fSpeed;
			CjtFactory.latitude = gpsInfo.fLatitude;
			CjtFactory.longitude = gpsInfo.fLogitude;
			if (location.getTime() > 0) {
				calTime.setTimeInMillis(location.getTime());
				gpsInfo.iYear = calTime.get(Calendar.YEAR);
				gpsInfo.iMonth = calTime.get(Calendar.MONTH) + 1;
				gpsInfo.iDay = calTime.get(Calendar.DAY_OF_MONTH);
				gpsInfo.iHour = calTime.get(Calendar.HOUR_OF_DAY);
				gpsInfo.iMinute = calTime.get(Calendar.MINUTE);
				gpsInfo.iSecond = calTime.get(Calendar.SECOND);
				CjtFactory.gpsKMLTime = gpsInfo.iYear + "-" + gpsInfo.iMonth
						+ "-" + gpsInfo.iDay + "T" + gpsInfo.iHour + ":"
						+ gpsInfo.iMinute + ":" + gpsInfo.iSecond + "Z";
			
			}
			
			gpsHandler.setGpsInfo(gpsInfo);
		}
	}
		
		/**
		 * Runs on the looper passed in init and turns sendMsg codes into status text, state images
		 * and toasts.
		 */
		class EHandler extends Handler
		{
			@Override
	        public void handleMessage(Message msg){
	            switch(msg.what)
	            {
	            case 1:
	                CjtFactory.gpsState = ctx.getString(R.string.gpsWeek);
	                if (ContainerActivity.gpsState !=null) {
	                	ContainerActivity.gpsState.setImageUrl(R.drawable.gpsinit);	
					} 
	                break;
	            case 2:
	            	ContainerActivity.gpsState.setImageUrl(R.drawable.gpsvalid);
	                break;
	            case 3:
	            	Toast.makeText(ctx, ctx.getString(R.string.cellNormal), Toast.LENGTH_LONG).show();
	                break;
	            case 4:
	            	Toast.makeText(ctx, ctx.getString(R.string.gpsNormal2), Toast.LENGTH_LONG).show();
	                break;
	            case 5:
	            	Toast.makeText(ctx, "信号不正常", Toast.LENGTH_LONG).show();
	                break;
	            case 6:
	            	Toast.makeText(ctx, "信号正常", Toast.LENGTH_LONG).show();
	                break;
	            default:
					break;
	            }
	            
			    super.handleMessage(msg);
			}
			
			public EHandler(Looper mainLooper) {
				super(mainLooper);
			}
		}
	}
