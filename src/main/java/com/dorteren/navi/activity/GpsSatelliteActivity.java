/*
 * Charts the signal-to-noise ratio of each visible GPS satellite as a bar chart and shows the fix
 * state, satellite count and fix time. onCreate registers a GPS status listener and one-second GPS
 * location updates, and onDestroy removes both. Each satellite-status event rebuilds the renderer,
 * the dataset and the chart view from scratch. Building the dataset also updates satNum, which
 * later location updates reuse for the count text. The first-fix event clears the keep-screen-on
 * window flag.
 */
package com.dorteren.navi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;

import java.util.Calendar;
import java.util.Iterator;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 以柱状图显示GPS卫星信噪比，并显示定位状态和时间
 */
public class GpsSatelliteActivity extends Activity {
	public static final String TYPE = "type";
	private TextView state;
	private TextView satNumber;
	private TextView time;
	private LocationManager lm=null;
	private GraphicalView mChartView;
	private LinearLayout layout;
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	/**
	 * One Calendar reused for every fix time, read in the device's default time zone.
	 */
	private Calendar calTime;
	/**
	 * Count of satellites with a positive SNR from the latest chart rebuild; doUiUpdate shows it
	 * without recounting.
	 */
	private int satNum=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpssatellite);
		state=(TextView)findViewById(R.id.state);
		satNumber=(TextView)findViewById(R.id.satNumber);
		time=(TextView)findViewById(R.id.time);
		layout=(LinearLayout)findViewById(R.id.chart);
		calTime=Calendar.getInstance();

		//获得LocationManager引用
		lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		lm.addGpsStatusListener(gpsListener);
		// 1000 ms minimum interval and 0 m minimum distance, so updates arrive on the time limit
		// alone, whether or not the device moves.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, myLocListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate, so removed here.
		lm.removeGpsStatusListener(gpsListener);
		lm.removeUpdates(myLocListener);
	}

	private XYMultipleSeriesDataset getSatelliteDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries("Demo series");
		// Passing null makes the manager return a fresh GpsStatus filled with the current
		// satellite data.
		GpsStatus gpsStatus=lm.getGpsStatus(null);
		Iterable<GpsSatellite> sats = gpsStatus.getSatellites();
		Iterator<GpsSatellite> it=sats.iterator();
		// Starts at 1 so the first bar label sits at x = 1; each satellite with an SNR above 0
		// takes the next position, in the order its value is added to the series. Example: SNRs 0,
		// 25 and 31 skip the first satellite, label positions 1 and 2, leave count at 3 and satNum
		// at 2.
		int count=1;
		while(it.hasNext())
		{
			GpsSatellite  sat=it.next();
			if (sat.getSnr()>0)
			{
				mRenderer.addXTextLabel(count, String.valueOf(sat.getPrn()));
				count++;
				series.add(sat.getSnr());
			}
		}
		// count 从1开始计数
		satNum=count-1;
		satNumber.setText("卫星："+satNum+" 颗");
		dataset.addSeries(series.toXYSeries());
		return dataset;
	}

	public XYMultipleSeriesRenderer getSatelliteRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		// Margins in the order top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 30, 15, 0 });
		renderer.setZoomButtonsVisible(false);
		renderer.setPointSize(10);
		renderer.setZoomEnabled(false);
		//柱间距
		renderer.setBarSpacing(.5);
		//是否允许点击
		renderer.setClickEnabled(false);
		// Fixed Y range of 0 to 60; the X range of 0.5 to 12.5 below centres bar positions 1
		// through 12 with half a unit to spare on each side.
		renderer.setYAxisMin(0);
        renderer.setYAxisMax(60);
        //X轴最小值
        renderer.setXAxisMin(.5);
        //X轴最大值
        renderer.setXAxisMax(12.5);
        //是否显示图例
        renderer.setShowLegend(false);
        //是否显示标记
        renderer.setShowLabels(true);
        //是否显示平行网格
        renderer.setShowGrid(true);
        //X 轴总标签根据此分为多少列
        renderer.setXLabels(1);
        //显示所有的子矩形区域的数值
        renderer.setDisplayChartValues(true);
		// A single series renderer, matching the one series that getSatelliteDataset adds.
		XYSeriesRenderer r = new XYSeriesRenderer();
		//子矩形区域的颜色
		r.setColor(Color.GREEN);
		renderer.addSeriesRenderer(r);
		return renderer;
	}
	
	private LocationListener myLocListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			doUiUpdate(location);
		}
	};
		 
	 public void doUiUpdate(Location location){
	 	// Null locations are ignored, leaving the previous text in place.
	 	if (location!=null)
	 	{
	 		// While CjtFactory.gpsState is still null, the initialising text is shown instead.
	 		if (CjtFactory.gpsState==null)
	 		state.setText("状态："+getString(R.string.gpsInit));
	 		else state.setText("状态："+CjtFactory.gpsState);
	 		satNumber.setText("卫星："+satNum+" 颗");
	 		calTime.setTimeInMillis(location.getTime());
	 		int iYear=calTime.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so one is added: January gives 0 + 1 = 1.
			int iMonth=calTime.get(Calendar.MONTH)+1;
			int iDay=calTime.get(Calendar.DAY_OF_MONTH);
			int iHour=calTime.get(Calendar.HOUR_OF_DAY);
			int iMinute=calTime.get(Calendar.MINUTE);
			int iSecond=calTime.get(Calendar.SECOND);
	 		// Fields are not zero-padded, so a time of 9:05:03 appears as 9:5:3.
	 		time.setText("时间："+iYear+"年"+iMonth+"月"+iDay+"日 "+iHour+":"+iMinute+":"+iSecond);
			
	 	}
	 };
	 
	 private GpsStatus.Listener gpsListener=new GpsStatus.Listener(){
		@Override
		public void onGpsStatusChanged(int event) {
			switch(event)
			{
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// The old chart view is dropped first, so each event leaves exactly one chart in
				// the layout.
				layout.removeAllViews();
				// The renderer must be replaced before getSatelliteDataset runs, because that
				// method writes the PRN labels into mRenderer. A fresh renderer also drops the
				// previous event's labels.
				mRenderer = getSatelliteRenderer();
				mChartView = ChartFactory.getBarChartView(GpsSatelliteActivity.this,
						getSatelliteDataset(), mRenderer,	BarChart.Type.DEFAULT);
				mChartView.repaint();
				layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				break;
			}
		}
	};
}
