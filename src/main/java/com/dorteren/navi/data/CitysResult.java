package com.dorteren.navi.data;

/**
 * cityCode[i] and cityName[i] describe the same city. mNum is stored as given.
 */
public class CitysResult {
	public int mNum;
	public int[] cityCode;
	public String[] cityName;
	public CitysResult( int num, int[] code, String[] name ) {
		mNum = num;
		cityCode = code;
		cityName = name;
	}
}
