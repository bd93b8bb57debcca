/*
 * Carries search hits as a count plus parallel arrays, where index i in each array describes the
 * same hit.
 */
package com.dorteren.navi.data;

import android.graphics.Point;

public class SearchResult {
	public int mNum;
	public String[] mPoiName;
	public Point[] mPoiPos;
	public int[] mDistance;
	public String[] mPoiDesc;
	public SearchResult(int num, String[] names, Point[] pos, int[] distance, String[] desc) {
		mNum = num;
		mPoiName = names;
		mPoiPos = pos;
		mDistance = distance;
		mPoiDesc = desc;
	}

}
