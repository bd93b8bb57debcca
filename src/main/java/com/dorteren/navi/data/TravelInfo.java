package com.dorteren.navi.data;

/**
 * Plain holder. Fields stay 0, false or null until assigned.
 */
public class TravelInfo {
	public int direction;//方向? 

	public int crossingDistance;//距离下步转弯距离 米

	public int distance;//总剩余距离 所有剩余路径的距离之和 如 当前 车在 北京, 目的地为 广州 ，此字段表示 北京到广州 距离之和再减去 当前北京到 当前所在地之间的距离

	public String roadName;//下一个路口的道路名

	public boolean hasMonitor;// 是否有监控    
	public int leaveTime;//约到达时间 （单位为min）  
}
