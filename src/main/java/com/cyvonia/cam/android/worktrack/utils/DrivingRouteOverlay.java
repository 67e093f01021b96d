package com.cyvonia.cam.android.worktrack.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.cyvonia.cam.android.worktrack.bean.MapPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹首末两点间的驾车路线：起点、终点标记和路线折线。起终点标记带着对应的 MapPoint
 * （extraInfo 的 "track"），点击标记交给子类的 onMarkerClick。
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	protected Context mContext;
	protected BaiduMap mBaiduMap;
	private MapPoint start;
	private MapPoint end;
	private DrivingRouteLine mRouteLine;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	public DrivingRouteOverlay(Context context, BaiduMap baiduMap, MapPoint start, MapPoint end) {
		mContext = context;
		mBaiduMap = baiduMap;
		this.start = start;
		this.end = end;
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	/** 起点标记图标，null 时不画起点 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点标记图标，null 时不画终点 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	private List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		addMarker(options, start, getStartMarker());
		addMarker(options, end, getTerminalMarker());
		if (mRouteLine != null && mRouteLine.getPoints() != null && mRouteLine.getPoints().size() >= 2) {
			options.add(new PolylineOptions().points(mRouteLine.getPoints()).width(10)
					.color(Color.argb(178, 0, 78, 255)).zIndex(0));
		}
		return options;
	}

	private void addMarker(List<OverlayOptions> options, MapPoint point, BitmapDescriptor icon) {
		if (point == null || icon == null) {
			return;
		}
		Bundle b = new Bundle();
		b.putSerializable("track", point);
		options.add(new MarkerOptions().position(new LatLng(point.getLat(), point.getLng()))
				.icon(icon).extraInfo(b).zIndex(10));
	}

	public void addToMap() {
		removeFromMap();
		mOverlays.addAll(mBaiduMap.addOverlays(getOverlayOptions()));
	}

	public void removeFromMap() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
	}

	/** 把地图缩放到能看到整条路线 */
	public void zoomToSpan() {
		if (mRouteLine == null || mRouteLine.getPoints() == null || mRouteLine.getPoints().isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : mRouteLine.getPoints()) {
			builder.include(p);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
