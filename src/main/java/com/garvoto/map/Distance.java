/*
 * Tracks the device position through the AMap location service and computes bus-route distances
 * between two points. The constructor starts location updates, which store the latest fix in the
 * static Myposition, and schedules run to stop them after 12 seconds if no fix has come.
 * search_distance starts an asynchronous bus route query and polls until onBusRouteSearched stores
 * the first path's distance and raises flag. routeSearch is static and set only by the
 * constructor, so an instance must exist before search_distance is called.
 */
package com.garvoto.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

public class Distance implements AMapLocationListener,Runnable,RouteSearch.OnRouteSearchListener{
	private AMapLocation aMapLocation;//定位讯息
	private LocationManagerProxy aMapLocManager = null;
	private TextView myLocation;
	public static LatLonPoint Myposition=null; // 我的当前位置
	private Handler handler = new Handler();
	private Context context ;
	private  static RouteSearch routeSearch=null;
	public static Double distance=0.0;
	private static int busMode = 0;// 公交默认模式
	/**
	 * Volatile so the polling thread sees the write made in onBusRouteSearched on the main thread.
	 */
	private static volatile boolean flag=false;   // 线程同步锁

	// 等待路线查询结果
	Thread t = new Thread() {
		@Override
		public void run() {
			super.run();
			while (!flag) {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public Distance(Context context) {
		super();
		this.context = context;
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);
		aMapLocManager=LocationManagerProxy.getInstance(context);
		// Asks the "lbs" provider for fixes with a 2000 ms minimum interval and a 10 m minimum
		// distance, with this object as listener.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);//设置超过12秒还没有定位到就停止定位
 	}

	/**
	 * 停止定位
	 */
	private void stopLocation(){
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			this.aMapLocation=location;
			Myposition=new LatLonPoint(location.getLatitude(), location.getLongitude());
		}
	}


	@Override
	public void run() {
		// Stops updates only when no fix arrived in time; once a fix exists, updates keep running.
		if (aMapLocation == null) {
			ToastUtil.show(context, "12秒内还没有定位成功，停止定位");
			if (myLocation != null) {
				myLocation.setText("12秒内还没有定位成功，停止定位");
			}
			stopLocation();
		}
	}
	
	
	/**
	 * Waits for the answer, which the route search gives on the main thread: call it from another thread.
	 */
	public static synchronized Double search_distance(LatLonPoint p1,LatLonPoint p2){
		// The method is synchronized so one query at a time owns the shared flag and distance;
		// clearing flag first keeps an earlier answer from ending this wait.
		flag=false;
		RouteSearch.FromAndTo fromAndTo=new RouteSearch.FromAndTo(p1, p2);
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, "上海", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
		routeSearch.calculateBusRouteAsyn(query);
		// Polls every 100 ms until onBusRouteSearched has stored this query's distance.
		while (!flag) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return Distance.distance;
	}


	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		Double dis=null;
		// Takes the first candidate path, the one the search ranks first. Example: paths of 3000 and
		// 4500 give 3000. A failed search (no result or no path) gives null.
		if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			dis=(double) result.getPaths().get(0).getDistance();
		}
		// Written before flag is set, so the polling thread reads this query's value once it sees
		// flag true.
		Distance.distance=dis;
		flag=true;
	}


	@Override
	public void onDriveRouteSearched(DriveRouteResult result,
			int errorCode) {}


	@Override
	public void onWalkRouteSearched(WalkRouteResult result,
			int errorCode) {}
}
