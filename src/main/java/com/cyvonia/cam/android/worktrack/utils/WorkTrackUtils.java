/*
 * Converts task and check-in records into TrackBean entries and groups tracks into map markers.
 * getTrackByWrok and getTrackByCheck each produce one TrackBean per record, with check-ins turned
 * into WorkModul entries of type 100 or 101. getMapPoint then walks an ordered track list and
 * folds each track into existing markers within 50 by DistanceUtil, or creates a new marker. The
 * remaining methods are distance, timeout, division and coordinate-filter helpers.
 */
package com.cyvonia.cam.android.worktrack.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.worktrack.bean.CheckModul;
import com.cyvonia.cam.android.worktrack.bean.MapPoint;
import com.cyvonia.cam.android.worktrack.bean.TrackBean;
import com.cyvonia.cam.android.worktrack.bean.WorkModul;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * 此处对工作轨迹的数据进行转写
 */
public class WorkTrackUtils {

	/**
	 * 由任务转向轨迹，一个任务转为一个轨迹
	 */
	public static ArrayList<TrackBean> getTrackByWrok(
			ArrayList<WorkModul> workList) {
		ArrayList<TrackBean> traceList = new ArrayList<TrackBean>();
		// An empty list gives an empty result; each trace gets type 4 and a fresh one-element work
		// list.
		for (int i = 0; i < workList.size(); i++) {
			ArrayList<WorkModul> works = new ArrayList<WorkModul>();
			WorkModul work = workList.get(i);
			TrackBean trace = new TrackBean();
			works.add(work);
			trace.setStartTime(work.getTime());
			trace.setLat(work.getLat());
			trace.setLng(work.getLng());
			trace.setAddress(work.getAddress());
			trace.setWorkList(works);
			trace.setType(4);
			traceList.add(trace);
		}
		return traceList;
	}

	/**
	 * 由签到任务转为轨迹，一个签到任务转为一个轨迹
	 */
	public static ArrayList<TrackBean> getTrackByCheck(
			ArrayList<CheckModul> checkList) {
		ArrayList<TrackBean> traceList = new ArrayList<TrackBean>();
		for (int i = 0; i < checkList.size(); i++) {
			ArrayList<WorkModul> works = new ArrayList<WorkModul>();
			ArrayList<CheckModul> checks = new ArrayList<CheckModul>();
			CheckModul check = checkList.get(i);
			DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(check
					.getTime()));
			WorkModul work = new WorkModul();
			TrackBean trace = new TrackBean();
			trace.setType(4);
			// 类型2的签到不转为轨迹
			if (check.getType() != 2) {
				// Type 0 becomes work type 100, and any other type except 2 (for example 1 or 3)
				// becomes 101.
				if (check.getType() == 0) {
					work.setType(100);
				} else {
					work.setType(101);
				}
				work.setLat(check.getLat());
				work.setLng(check.getLng());
				work.setAddress(check.getAddress());
				work.setMark(check.getMark());
				work.setTime(check.getTime());
				works.add(work);
				// The trace keeps both the synthetic work entry and the original check, so
				// getMapPoint can take a type-0 trace's position from its first check.
				checks.add(check);
				
				trace.setLat(check.getLat());
				trace.setLng(check.getLng());
				trace.setAddress(work.getAddress());
				trace.setWorkList(works);
				trace.setCheckList(checks);
				// 根据签到时间的先后排序
				trace.setStartTime(check.getTime());
				traceList.add(trace);
			}
		}
		return traceList;
	}

	/**
	 * 将签到数据转为任务数据进行处理
	 */
	public static WorkModul transformCheck(CheckModul check) {
		WorkModul work = new WorkModul();
		// For type 2 this returns an empty WorkModul with no fields set, not null.
		if (check.getType() != 2) {
			if (check.getType() == 0) {
				work.setType(100);
			} else {
				work.setType(101);
			}
			work.setLat(check.getLat());
			work.setLng(check.getLng());
			work.setAddress(check.getAddress());
			work.setMark(check.getMark());
			work.setTime(check.getTime());
		}
		return work;
	}

	/**
	 * 判断两个点之间的距离是否超出给定范围
	 */
	public static Boolean exceed(LatLng mapPoint, LatLng mapPoint2, int exceed) {
		double distance = DistanceUtil.getDistance(mapPoint, mapPoint2);
		// A distance exactly equal to the limit does not count as exceeding; for a limit of 50, a
		// distance of 50 returns false.
		if (exceed < distance) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否暂停状态 在curTime - startTime > interval + 15分钟的情况下，我们认为
	 * 在该时间段中已经暂停
	 */
	public static Boolean timeout(long startTime, long curTime, long Interval) {
		// Example: with startTime 0 and Interval 600000, curTime 1500000 gives false, because
		// 1500000 is not greater than 1500000; curTime 1500001 gives true.
		if ((curTime - startTime) > Interval + 900000) {
			return true;
		}
		return false;
	}

	/**
	 * 获取两个点之间的距离
	 */
	public static double getDistance(CheckModul traceBean,
			CheckModul traceBean2) {
		return DistanceUtil.getDistance(new LatLng(traceBean.getLat(),
				traceBean.getLng()), new LatLng(traceBean2.getLat(),
				traceBean2.getLng()));
	}

	/**
	 * 处理double数据相除的公共方法
	 */
	public static Double div(Double v1, Double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Building from toString keeps the decimal text, so 0.1 stays exact instead of its binary
		// expansion; div(1.0, 3.0, 2) gives 0.33 and div(2.0, 3.0, 2) gives 0.67, and a zero v2
		// makes BigDecimal.divide throw ArithmeticException.
		BigDecimal b1 = new BigDecimal(v1.toString());

		BigDecimal b2 = new BigDecimal(v2.toString());

		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 根据轨迹团计算地图上的点
	 */
	public static ArrayList<MapPoint> getMapPoint(ArrayList<TrackBean> tracks){
		ArrayList<MapPoint> mapPoints = new ArrayList<MapPoint>();
		for(int i = 0;i<tracks.size();i++){
			TrackBean trace = tracks.get(i);
			// Index 0 always opens a new marker flagged first, so the input order decides which
			// track is first and which is last.
			if(i != 0){
				Boolean hasPoint = false;
				ArrayList<CheckModul> check = trace.getCheckList();
				// The loop never breaks, so a track within 50 of several markers adds its works to
				// each of them.
				for(int j=0;j<mapPoints.size();j++){
					MapPoint mapPoint = mapPoints.get(j);
					// Type 0 tracks are placed by their first check's coordinates rather than the
					// track's own lat and lng.
					if(trace.getType() == 0){
						LatLng latLng = null;
						if(check != null && check.size() > 0){
							latLng = new LatLng(check.get(0).getLat(),check.get(0).getLng());
						}
						//判断是否是同一个点
						if(!exceed(latLng, new LatLng(mapPoint.getLat(),mapPoint.getLng()), 50)){
							// A new list is built on each merge, with the marker's existing works
							// first and then the track's, which keeps the order in which they
							// arrived.
							ArrayList<WorkModul> works = new ArrayList<WorkModul>();
							if(mapPoint.getWorkList() != null && mapPoint.getWorkList().size() > 0){
								works.addAll(mapPoint.getWorkList());
							}
							if(trace.getWorkList() != null && trace.getWorkList().size() > 0){
								works.addAll(trace.getWorkList());
							}
							mapPoint.setWorkList(works);
							hasPoint = true;
							
							// The last track flags end on every marker it merges into, or on the
							// new marker it creates below.
							if(i == tracks.size() - 1){
								mapPoint.setEnd(true);
							}
						}
					}else{
						//其他类型使用轨迹自身的位置
						LatLng latLng = new LatLng(trace.getLat(), trace.getLng());
						
						if(!exceed(latLng, new LatLng(mapPoint.getLat(),mapPoint.getLng()), 50)){
							ArrayList<WorkModul> works = new ArrayList<WorkModul>();
							if(mapPoint.getWorkList() != null && mapPoint.getWorkList().size() > 0){
								works.addAll(mapPoint.getWorkList());
							}
							if(trace.getWorkList() != null && trace.getWorkList().size() > 0){
								works.addAll(trace.getWorkList());
							}
							mapPoint.setWorkList(works);
							
							hasPoint = true;
							if(i == tracks.size() - 1){
								mapPoint.setEnd(true);
								
							}
						}
					}
					
				}
				
				// No marker lay within 50, so a new one is created using the same position rule as
				// the matching step.
				if(!hasPoint){
					MapPoint point = new MapPoint();
					point.setType(trace.getType());
					if(trace.getType() == 0){
						ArrayList<CheckModul> checks = trace.getCheckList();
						if(checks != null && checks.size() > 0){
							point.setLat(checks.get(0).getLat());
							point.setLng(checks.get(0).getLng());
							point.setAddress(checks.get(0).getAddress());
						}
						
						ArrayList<WorkModul> works = new ArrayList<WorkModul>();
						if(trace.getWorkList() != null && trace.getWorkList().size() > 0){
							works.addAll(trace.getWorkList());
						}
						point.setWorkList(works);
						if(i == tracks.size() - 1){
							point.setEnd(true);
						}
					}else{
						point.setLat(trace.getLat());
						point.setLng(trace.getLng());
						point.setAddress(trace.getAddress());
						
						ArrayList<WorkModul> works = new ArrayList<WorkModul>();
						if(trace.getWorkList() != null && trace.getWorkList().size() > 0){
							works.addAll(trace.getWorkList());
						}
						point.setWorkList(works);
						if(i == tracks.size() - 1){
							point.setEnd(true);
						}
					}
					mapPoints.add(point);
				}
				
			}else{
				//第一个点
				MapPoint point = new MapPoint();
				point.setType(trace.getType());;
				// The first marker never receives the end flag, so a single-track list yields one
				// point marked only as first.
				point.setFirst(true);
				if(trace.getType() == 0){
					//显示签到位置
					ArrayList<CheckModul> checks = trace.getCheckList();
					ArrayList<WorkModul> works = new ArrayList<WorkModul>();
					if(checks != null && checks.size() > 0){
						point.setLat(checks.get(0).getLat());
						point.setLng(checks.get(0).getLng());
						point.setAddress(checks.get(0).getAddress());
					}
					if(trace.getWorkList() != null && trace.getWorkList().size() > 0){
						works.addAll(trace.getWorkList());
					}
					point.setWorkList(works);
				}else{
					point.setLat(trace.getLat());
					point.setLng(trace.getLng());
					point.setAddress(trace.getAddress());
					
					ArrayList<WorkModul> works = new ArrayList<WorkModul>();
					if(trace.getWorkList() != null && trace.getWorkList().size() > 0){
						works.addAll(trace.getWorkList());
					}
					point.setWorkList(works);
				}
				mapPoints.add(point);
			}
		}
		return mapPoints;
	}
	
	/**
	 * 获取带地址信息的签到数据
	 */
	public static ArrayList<CheckModul> HasAddrCheck(ArrayList<CheckModul> checks){
		ArrayList<CheckModul> checkList = new ArrayList<CheckModul>();
		if(checks != null && checks.size() > 0){
			for(int i=0;i<checks.size();i++){
				CheckModul check = checks.get(i);
				// Keeps a check only when both lat and lng are non-zero by Helper.isZero; for
				// example, (0, 116.4) is dropped, and null or empty input returns an empty list.
				if(!Helper.isZero(check.getLat()) && !Helper.isZero(check.getLng())){
					checkList.add(check);
				}
			}
		}
		return checkList;
	}
}
