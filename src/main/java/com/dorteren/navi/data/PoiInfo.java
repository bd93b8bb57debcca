/*
 * Holds one point of interest (name, address, position and district) plus navigation fields for
 * direction, distances, road and speed, and lets it travel as an Android Parcelable. writeToParcel
 * and CREATOR form a pair: a parcel carries no field names, so they must write and read the same
 * fields in the same order. Only the ten identity and location fields travel. A copy rebuilt from
 * a parcel has its navigation fields at their defaults, 0 or false.
 */
package com.dorteren.navi.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiInfo implements Parcelable {
	public int poiId;
	public String poiName;
	public String poiAddress;
	public String poiDesc;
	public String poiMobile;
	public String poiCjtCode;
	public int poiLat;
	public int poiLon;
	public String poiDistrict;
	public int poiDistrictId;
	
	public int poiDirection;
	public int poiCrossingDistance;
	public int poiDistance;
	public String poiRoadName;
	public boolean poiHasMonitor;
	public int  poiLeaveTime;
	public int  poiMapMode;
	public int  poiRotateDirection;
	public int  poiSpeed;

	
	/**
	 * Takes longitude before latitude, the reverse of the parcel order. Both are int, so swapping
	 * the two arguments still compiles but gives a wrong position.
	 */
	public PoiInfo(int id, String name, String cjtCode, int lng, int lat, String desc, String mobile, String address,int direction,int crossingDistance,int distance,String roadname,boolean hasMonitor, int leaveTime,int mapmode,int rotateDirection,int speed, String district, int districtId) {
		poiId = id;
		poiName = name;
		poiCjtCode = cjtCode;
		poiLon = lng;
		poiLat = lat;
		poiDesc = desc;
		poiMobile = mobile;
		poiAddress = address;
		
		poiDirection = direction;
		poiCrossingDistance = crossingDistance;
		poiDistance = distance;
		poiRoadName = roadname;
		poiHasMonitor = hasMonitor;
		poiLeaveTime = leaveTime;
		poiMapMode = mapmode;
		poiRotateDirection = rotateDirection;
		poiSpeed = speed;
		
		poiDistrict = district;
		poiDistrictId = districtId;
	}

	public PoiInfo() {
	}

	public static final String POIID       = "id";
	public static final String POINAME     = "name";
	public static final String POICODE     = "cjtCode";
	public static final String POILNG      = "lng";
	public static final String POILAT      = "lat";
	public static final String POIDESC     = "desc";
	public static final String POIPHONE    = "phone";
	public static final String POIADDRESS  = "address";
	public static final String POIDISTRICTNAME  = "districtName";
	public static final String POIDISTRICTID    = "districtId";

	@Override
	public int describeContents() {
		return 0;
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format: id, name, address, desc, mobile, code, lat, lon,
		// district, district id. createFromParcel must mirror it exactly.
		dest.writeInt(poiId);
		dest.writeString(poiName);
		dest.writeString(poiAddress);
		dest.writeString(poiDesc);
		dest.writeString(poiMobile);
		dest.writeString(poiCjtCode);
		dest.writeInt(poiLat);
		dest.writeInt(poiLon);
		dest.writeString(poiDistrict);
		dest.writeInt(poiDistrictId);
	}
	
	public static final Parcelable.Creator<PoiInfo> CREATOR = new Creator<PoiInfo>(){

		@Override
		public PoiInfo[] newArray(int size) {
			return new PoiInfo[size];
		}

		@Override
		public PoiInfo createFromParcel(Parcel source) {
			// Fills the fields one by one in write order, so one mismatched read would shift every
			// later value.
			PoiInfo poi = new PoiInfo();
			poi.poiId = source.readInt();
			poi.poiName = source.readString();
			poi.poiAddress = source.readString();
			poi.poiDesc = source.readString();
			poi.poiMobile = source.readString();
			poi.poiCjtCode = source.readString();
			poi.poiLat = source.readInt();
			poi.poiLon = source.readInt();
			poi.poiDistrict = source.readString();
			poi.poiDistrictId = source.readInt();
		
			return poi;
		}
		
	};

}
