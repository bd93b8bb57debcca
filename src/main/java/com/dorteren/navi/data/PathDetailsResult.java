package com.dorteren.navi.data;

/**
 * The roads of a route in driving order: name, length in metres and driving time in seconds,
 * read by the same index, with the route's totals.
 */
public class PathDetailsResult {
	public int mNum;
	public int mTotalDistance;
	public int mTotalTime;
	public String[] mRoadName;
	public int[] mDistance;
	public int[] mRoadTime;
	public PathDetailsResult(int num, int totalDistance, int totalTime, String[] roadName, int[] distance, int[] roadTime) {
		mNum = num;
		mTotalDistance = totalDistance;
		mTotalTime = totalTime;
		mRoadName = roadName;
		mDistance = distance;
		mRoadTime = roadTime;
	}
}
