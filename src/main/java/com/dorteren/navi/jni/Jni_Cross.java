/*
 * Bridges the Java side of the navigation app and the native map engine loaded from the NaviCore
 * and Ar libraries. Most methods are native declarations for search, history, routing, map
 * control, GPS input and light or pedestrian detection. The few Java methods manage the drawing
 * bitmap or pass work on to the map view, speech player and dialogs held elsewhere. init picks the
 * bitmap for the current orientation and hands that same object to initNaviCore, so the engine
 * renders into what the Java side keeps in g_MapBitmap. State is shared through public fields
 * rather than accessors.
 */
package com.dorteren.navi.jni;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;

import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.ReliefActivity;
import com.dorteren.navi.data.CitysResult;
import com.dorteren.navi.data.GpsStruct;
import com.dorteren.navi.data.MapStruct;
import com.dorteren.navi.data.PathDetailsResult;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.data.ProvsResult;
import com.dorteren.navi.data.SearchResult;
import com.dorteren.navi.data.TravelInfo;

public class Jni_Cross {
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	public static final int BUFFER_SIZE = 2*1024*1024;//2M

	/**
	 * 0x80000000 stored in an int is Integer.MIN_VALUE, -2147483648.
	 */
	public final static int INVALID_VALUE = 0X80000000;

	public static boolean bRotate;
	public static String sStorePath;
	
	public boolean bSurfaceChanging;//同步jniView 中 绘图区域 的


	public int g_iWidth;						// 屏幕宽度
	public int g_iHeight;						// 屏幕高度

	
	/*
	 * 创建显示缓存位图 
	 */
	public Bitmap g_cacheHor = null;
	public Bitmap g_cacheVer = null;
	/**
	 * Within this class it is only ever set to g_cacheHor or g_cacheVer, never to a separate
	 * allocation, and it is what init passes to the engine.
	 */
	public Bitmap g_MapBitmap = null;

	public GpsStruct g_gpsStruct;

	public int[] g_iType; 
	public int[] g_iSize1;
	public int[] g_iSize2;
	public int[] g_iSize3;
	public char[] g_data1;
	public char[] g_data2;
	public byte[] g_data3;

	Handler handler;

	/*
	 * 导航 一些主要的状态值
	 */
	public TravelInfo travelInfo;
	public MapStruct mapStruct;
	
	/*
	 *	对话框的返回值，用于同步 dialog 的返回结果,根据不同的返回值 取值 0：确定或是开始导航 1:取消 9:无选择
	 */
	public int iDialogResult = 9;
	
	public int m_ButtonOk = 0;
	public int m_ButtonCancel = 0;
	
	/**
	 * Order matters: the bitmap is chosen before initNaviCore, so the engine gets a non-null
	 * target sized w by h. The resource argument is read from ReliefActivity.res at call time.
	 */
	public void init(int w,int h)
	{
		jniCross_AdjustBitmap(w, h);
		initNaviCore(w, h, g_MapBitmap, ReliefActivity.res);
	}
	
	public void jniCross_AdjustBitmap(int width,int height)
	{
		g_iWidth = width;
		g_iHeight = height;
		// Only strictly wider than tall counts as landscape; a square size such as 600 x 600 takes
		// the portrait branch.
		if( g_iWidth > g_iHeight)//横向
		{
			// Each orientation's bitmap is allocated once in RGB_565, at 2 bytes per pixel, so 800
			// x 480 takes 768,000 bytes. After that it is reused as is, without comparing its size
			// to the new width and height.
			if (null == g_cacheHor) 
			{
				g_cacheHor = Bitmap.createBitmap(g_iWidth, g_iHeight,
						Bitmap.Config.RGB_565);
				g_MapBitmap = g_cacheHor;
			} else {
				g_MapBitmap = g_cacheHor;
			}
		}
		else//竖向
		{
			if (null == g_cacheVer) 
			{
				g_cacheVer = Bitmap.createBitmap(g_iWidth, g_iHeight,
						Bitmap.Config.RGB_565);
				g_MapBitmap = g_cacheVer;
			} else {
				g_MapBitmap = g_cacheVer;
			}
		}
	}

	/**
	 * Does nothing while CjtFactory.mapView is null, so a draw request made before the view exists
	 * is dropped.
	 */
	public void JniCross_doDraw(int iWidth, int iHeight, int iType, int iStyle) {

		if(CjtFactory.mapView != null)
			CjtFactory.mapView.draw(iWidth, iHeight, iType, iStyle);

	}

	public void JniCross_TTSPlayer(byte[] data, int iLength) {
		// Hands the buffer and length straight to CjtFactory.player with the flag set to true. The
		// player must be set before this runs, unlike mapView in JniCross_doDraw, which is
		// checked.
		CjtFactory.player.setPlay(data, iLength, true);
	}

	public void JniCross_RouteProgress(int iType) {
		// Only type 1 acts: it closes the route progress dialog and then the route dialog, each
		// only if showing. Any other type is ignored. Both ContainerActivity dialogs must already
		// exist, since isShowing is called on them directly.
		if (1 == iType)	{
			if(ContainerActivity.m_routeProgressDialog.isShowing()) {
				ContainerActivity.m_routeProgressDialog.dismiss();
			}
			
			if(ContainerActivity.m_routeDialog.isShowing()) {
				ContainerActivity.m_routeDialog.dismiss();
			}
		}
	}
	
	
	/*
	 * 获取用户在导航中修改的配置信息
	 */
	public native int getConfigInfor(int index);
	
	/*
	 * 设置用户在导航中修改的配置信息
	 */
	public native void setConfigInfor(int index, int value);
	
	/*
	 * 门址查询
	 */
	public native SearchResult addrsearch(); 
	
	/*
	 * 字符查询
	 */
	public native SearchResult ksearch(String cKey, int iType, int cdtId,
			int areaType);

	/**
	 * Native; takes an order and a point and returns hits in the shared SearchResult shape.
	 */
	public native SearchResult asearch(int order, int x, int y);

	/*
	 * 查询历史 查询
	 */
	public native SearchResult queryHisSearch();
	
	/*
	 * 添加查询历史
	 */
	public native boolean saveHisQuery(int cdtId, int poiId, Point center, String poiName);

	/*
	 * 删除查询历史
	 */
	public native boolean deleteQueryHis(int hisId);
	
	/*
	 * 目的地 查询
	 */
	public native SearchResult targetHisSearch();
	
	/*
	 * 添加目的地历史
	 */
	public native boolean saveHisTarget(int cdtId, int poiId, Point center, String poiName);

	/*
	 * 删除目的地历史
	 */
	public native boolean deleteTargetHis(int hisId);
	
	/*
	 * 初始化NaviCore
	 * Param：
	 * 	int width:	屏幕宽度
	 * 	int height:	屏幕高度
	 * 	Bitmap map:	bitmap对象
	 * 	String res:	资源
	 * */
	public native boolean initNaviCore(int width, int height, Bitmap map, String res);

	/*
	 * 窗口尺寸重置函数
	 */
	public native void resetMapSize(int width, int height, Bitmap map);
	
	/*
	 * 资源释放函数
	 * 调用后会释放底层占用的内存资源
	 */
	public native void freeNaviCore();

	/*
	 * 点击事件处理函数, 鼠标左键按下刚按下调用
	 */
	public native void fingerDown(int x, int y);
	
	/*
	 * 点击事件处理函数,鼠标左键按下移动时候调用
	 */
	public native void fingerMove(int x, int y);
	
	/*
	 * 点击事件处理函数, 鼠标左键按下松开时候调用
	 */
	public native void fingerUp(int x, int y);

	/*
	 *	地图是否需要渲染
	 */
	public native boolean drawFrame();

	/*
	 * 设置指南针开关
	 */
	public native void setMapMode(boolean bVisible);

	/*
	 * 获取指南针开关状态
	 */
	public native boolean getMapMode();

	/*
	 * 世界坐标转屏幕坐标
	 */
	public native void world2View(Point src, Point dst);

	/*
	 * 屏幕坐标转世界坐标
	 */
	public native void view2World(Point center);

	/*
	 * 搜索多个点的最近岔路口
	 */
	public native PoiInfo nearest(int type, int roadId);

	/*
	 * 检索一个更远的路口
	 */
	public native PoiInfo moveOneJump(int routid);

	/*
	 * 地图截图
	 */
	public native boolean grab(int x, int y, int image_wide);
	
	/*
	 * 开始导航功能函数
	 */
	public native void onNavi();

	/*
	 * 停止导航功能函数
	 */
	public native void stopNavi();
	
	/*
	 * 静态/动态
	 */
	public native int getMovingMode();

	/*
	 * 路线查询功能函数
	 * */
	public native boolean findRoute();

	/*
	 * 地图平移车显示
	 */
	public native void backToCar();

	/*
	 * 地图平移固定 比例尺1：1000
	 */
	public native void mapJumpTo(int x, int y);
	
	public native void mapJumpToAndRender(int viewx, int viewy);
	
	/*
	 * 固定起点
	 */
	public native void fixStartPoint(int x, int y);

	/*
	 * 尝试中去一个点时候调用
	 */
	public native boolean setVia(int lat, int lng);
	
	/*
	 * 隐藏立体地图
	 */
	public native void overView();
	
	/*
	 * 保持路线
	 */
	public native void onCfgResume();

	/*
	 * 向底层传入GPS数据
	 */
	public native void setGpsInfo(int record_time, Point coords, int speed, int direction, int altitude, int sat_used_count, int pdop, int mobile_signal, int gps_signal, int sensor_status);
	
	/*
	 * 门址关联
	 */
	public native int getDistrictId(Point coord);
	
	/*
	 * 获取当前车的位置信息
	 */
	public native PoiInfo getCarInfo();

	/*
	 *	是否车指出
	 */
	public native boolean isInCarPos();
	
	/*
	 *  获取当前路线详细信息 
	 */
	public native PathDetailsResult getPathDetails();
	
	/*
	 * 获取组装后的 路线语音数据
	 */
	public native void composeAudioStream(String outPath);

	/*
	 *	保存门址
	 */
	public native boolean saveAddr(int cdtId, String cityName, String addrName, int lat, int lng);
	
	/*
	 *	关键字 搜索结果的详情
	 */
	public native PoiInfo keySearchDetail(int index);

	/*
	 *	获取关联搜索的结果数
	 */
	public native int getAddrNum();
	
	/*
	 *	获取关联搜索结果详情
	 */
	public native PoiInfo addrDetail(int index);
	
	/*
	 *	清除 关联搜索结果缓存
	 */
	public native void freeResult( );
	
	/*
	 *  删除门址
	 */
	public native boolean deleteAddr(int index);
	
	/*
	 *	关联搜索 根据类型排序 内置 只保存
	 *  0:无操作分类
	 *  1:取消分类
	 *  2:城市分类
	 *  3:区域分类
	 */
	public native void addrSort(int iType);
	
	/*
	 *  获取提供信息结果
	 */
	public native CitysResult getCitys(int iType);

	/*
	 *  切换位置信息
	 */
	public native int getCdtId();
	
	/**
	 * Pairs with getCdtId, while getCdtNameById maps an id back to a name.
	 */
	public native void setCdtId(int cdtId);
	
	public native String getCdtNameById(int id);
	
	/*
	 *  重载 DPI 函数
	 */
	public native void reSetDpi(int wide);
	
	/*
	 *  路线禁止
	 */
	public native boolean addForb(int Lng,int Lat);
	
	/*
	 *	设置时间  午夜时间控制
	 */
	public native void setMapTime();
	
	/*
	 *  常用线路查询
	 */
	public native SearchResult getCommonRoute();
	
	/*
	 *	保存常用线路
	 */
	public native boolean saveCommonRoute(String cAlias, String cDesc, Point pos);
	
	/*
	 * 删除常用线路
	 */

	public native void deleteCommonRoute(int index);
	/*
	 * 重命名
	 */
	public native void renameCommonRoute(int index, String cAlias);
	
	/*
	 * 省列表
	 */
	public native ProvsResult getProvs();
	
	/*
	 * cjtCode 转世界坐标
	 */
	public native void cjtCode2World(String cjtCode, Point lonLat);
	
	/*
	 * 类mac 查询串号
	 */
	public native String getSerialoCodeByIMEI(String mac);
	
	/*
	 * 地图放大
	 */
	public native boolean zoomIn();
	
	/*
	 * 地图缩小
	 */
	public native boolean zoomOut();
	
	/*
	 * 当前缩放级别
	 */
	public native int zoomLevel();
	
	/*
	 * 红绿灯识别红灯
	 */
	public native void Navi_detectRedLight(int iOldLength, int iNowLength, int oldSatelliteCount, int nowSatelliteCount, double dOldX, double dOldY, byte[] data);
	
	/**
	 * Takes the same parameters as Navi_detectRedLight, in the same order.
	 */
	public native void Navi_detectGreenLight(int iOldLength, int iNowLength, int oldSatelliteCount, int nowSatelliteCount,double dOldX, double dOldY, byte[] data);
	
	public native void Navi_detectPedestrian(int sight_distance, int frame_number, byte[] data);
	
	/**
	 * Public result fields that start at (-1, -1) or -1 and are not changed by the Java methods of
	 * this class.
	 */
	public Point redCenter = new Point(-1, -1);
	
	public Point greenCenter = new Point(-1, -1);
	
	public int trafficLight = -1;
	
	public Point pedestrian = new Point(-1, -1);
	
	static {
		
		// Runs once when the class is initialized, before any native method can be called.
		// NaviCore loads before Ar. A missing library throws UnsatisfiedLinkError and the class
		// cannot be used.
		System.loadLibrary("NaviCore");
		System.loadLibrary("Ar");
	}

}
