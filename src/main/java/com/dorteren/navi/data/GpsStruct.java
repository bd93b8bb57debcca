package com.dorteren.navi.data;

/**
 * One position fix as LocationHandler fills it: status, altitude, longitude and latitude in
 * degrees, bearing in degrees, speed in km/h, and the fix time.
 */
public class GpsStruct {
	public int iGpsStatus;
	public float fAltitude;
	public float fLogitude;
	public float fLatitude;
	public float fDirection;
	public float fSpeed;
	public int iYear;
	public int iMonth;
	public int iDay;
	public int iHour;
	public int iMinute;
	public int iSecond;
}
