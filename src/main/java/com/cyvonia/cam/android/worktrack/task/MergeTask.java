/*
 * Turns a day's location check records and work records into an ordered list of TrackBean segments
 * on a background thread, then hands the result to a Handler. The caller sets the lists, distance,
 * interval and merge flag through the setters and then executes the task. With merging on,
 * doInBackground runs mergeCheckList and then mergeWorkList, which places work entries by the
 * times of the segments the first pass built. With merging off, sortList only converts and sorts.
 * Every merge step reads and appends to the shared tracklist field, deciding what to add from the
 * type and last check of the segment at its end. onPostExecute packs the segments and the checks
 * into a map and sends it as message 0.
 */
package com.cyvonia.cam.android.worktrack.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.worktrack.bean.CheckModul;
import com.cyvonia.cam.android.worktrack.bean.TrackBean;
import com.cyvonia.cam.android.worktrack.bean.WorkModul;
import com.cyvonia.cam.android.worktrack.commom.WorkTrackConstants;
import com.cyvonia.cam.android.worktrack.utils.TraceComparator;
import com.cyvonia.cam.android.worktrack.utils.WorkComparator;
import com.cyvonia.cam.android.worktrack.utils.WorkTrackUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class MergeTask extends AsyncTask<String, Integer, String>{
	
	private ArrayList<CheckModul> checklist;
	private ArrayList<WorkModul> workList;
	private ArrayList<TrackBean> tracklist;
	private ArrayList<Long> timeIntervalList;
	private Context mContext;
	private Handler mHandler;
	private HashMap<String, Object> map;
	/**
	 * Threshold handed to WorkTrackUtils.exceed when a new check is compared with the last check
	 * of the current segment.
	 */
	private int distance;
	/**
	 * Maximum gap between consecutive checks. When it is positive, a gap that
	 * WorkTrackUtils.timeout flags splits the track with a LOST segment.
	 */
	private long curInterval;
	/**
	 * Set by setMerge: true runs the two merge passes, false only converts and sorts.
	 */
	private boolean merge;
	
	public MergeTask(Context context, Handler handler) {
		super();
		mContext = context;
		mHandler = handler;
		// Starts empty; every step appends to or inserts into this list, and onPostExecute then
		// hands it over as the result.
		tracklist = new ArrayList<TrackBean>();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground. The checks entry is what
		// WorkTrackUtils.HasAddrCheck derives from the raw check list, not from the merged
		// segments.
		map = new HashMap<String, Object>();
		map.put("checks", WorkTrackUtils.HasAddrCheck(checklist));
		map.put("track", tracklist);
		Message message = new Message();
		message.what = 0;
		message.obj = map;
		mHandler.sendMessage(message);
	}

	@Override
	protected String doInBackground(String... params) {
		// The work pass must come second because it places each work entry by the start and end
		// times of the segments built from the checks.
		if (merge) {
			mergeCheckList();
			mergeWorkList();
		} else {
			sortList();
		}
		return null;
	}
	
	private void mergeCheckList(){
		boolean isFirst = true;
		TrackBean trackBean = null;
		// Checks are taken in list order, so the gap and distance comparisons against the previous
		// check only make sense if the list is already in time order.
		for (int i = 0; checklist != null && i < checklist.size(); i++) {
			CheckModul check = checklist.get(i);
			Date date = new Date(check.getTime());
			String strTime = com.cyvonia.cam.android.phone.util.DateFormatUtil.LEAVE_TIME_FORMATE
					.format(date);
			if (!isFirst) {
				// Each later check is merged against the segment currently at the end of the list,
				// which the previous step may just have added; any type other than STAY, MOVE or
				// NO_ADDRESS goes to mergeLost.
				trackBean = tracklist.get(tracklist.size() - 1);
				if (trackBean.getType() == WorkTrackConstants.STAY) {
					mergeStay(trackBean, check);
				} else if (trackBean.getType() == WorkTrackConstants.MOVE) {
					mergeMove(trackBean, check);
				} else if (trackBean.getType() == WorkTrackConstants.NO_ADDRESS) {
					mergeNoAddress(trackBean, check);
				} else {
					mergeLost(trackBean, check);
				}
			} else {
				// The first check only opens the initial segment, since there is nothing earlier
				// to compare it with.
				getFirstDate(check);
				isFirst = false;
				continue;
			}
		}
	}
	
	private void mergeWorkList(){
		TrackBean bean = null;
		WorkModul workModul = null;
		if (tracklist != null && tracklist.size() > 0) {
			if (workList != null && workList.size() > 0) {
				// Each work entry scans the segments from the start. The list size is re-read
				// every step because insertions made for earlier entries grow it.
				for (int i = 0; i < workList.size(); i++) {
					workModul = workList.get(i);
					for (int j = 0; j < tracklist.size(); j++) {
						bean = tracklist.get(j);
						long startTime = bean.getStartTime();
						long endTime = bean.getEndTime();
						String time1 = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
								.format(new Date(workModul.getTime()));
						String time0 = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
								.format(new Date(startTime));
						String time2 = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
								.format(new Date(endTime));
						// For the first segment, a work time at or before its start goes in front.
						// Later segments use a strict comparison, so a work time equal to a later
						// segment's start splits that segment instead.
						if (j == 0) {
							if (workModul.getTime() <= startTime) {
								TrackBean trackBean = new TrackBean();
								trackBean.setStartTime(workModul.getTime());
								ArrayList<WorkModul> listTemp = new ArrayList<WorkModul>();
								listTemp.add(workModul);
								trackBean.setWorkList(listTemp);
								trackBean.setType(WorkTrackConstants.WORK);
								tracklist.add(0, trackBean);
								break;
							}else if (workModul.getTime() < endTime) {
								dealFirstWork(workModul, bean, j);
								break;
							} else if (j == tracklist.size() - 1) {
								if (workModul.getTime() >= endTime) {
									TrackBean trackBean = new TrackBean();
									ArrayList<WorkModul> listTemp = new ArrayList<WorkModul>();
									listTemp.add(workModul);
									trackBean.setStartTime(workModul
											.getTime());
									trackBean.setWorkList(listTemp);
									trackBean
											.setType(WorkTrackConstants.WORK);
									tracklist.add(trackBean);
								}
								break;
							}
						}else {
							// Reaching here means the work time was not before or inside any
							// earlier segment. A time before this start lies in the gap, so it
							// becomes a zero-length WORK segment inserted ahead of this one.
							if (workModul.getTime() < startTime) {
								TrackBean trackBean = new TrackBean();
								ArrayList<WorkModul> listTemp = new ArrayList<WorkModul>();
								listTemp.add(workModul);
								trackBean.setStartTime(workModul.getTime());
								trackBean.setEndTime(workModul.getTime());
								trackBean.setWorkList(listTemp);
								trackBean.setType(WorkTrackConstants.WORK);
								tracklist.add(j, trackBean);
								break;
							}
							else if (workModul.getTime() < endTime) {
								dealFirstWork(workModul, bean, j);
								break;
							} else if (j == tracklist.size() - 1) {
								if (workModul.getTime() >= endTime) {
									TrackBean trackBean = new TrackBean();
									ArrayList<WorkModul> listTemp = new ArrayList<WorkModul>();
									listTemp.add(workModul);
									trackBean.setStartTime(workModul.getTime());
									trackBean.setWorkList(listTemp);
									trackBean.setType(WorkTrackConstants.WORK);
									tracklist.add(trackBean);
								}
								break;
							}
						}
					}
				}
			}
		} else {
			if (workList != null && workList.size() > 0) {
				// With no check segments at all, the work entries are converted on their own by
				// WorkTrackUtils.getTrackByWrok.
				tracklist.addAll(WorkTrackUtils.getTrackByWrok(workList));
			}
		}
	}
	
	private void dealFirstWork(WorkModul workModul, TrackBean track, int j){
		// A stay absorbs the work entry into its own work list, re-sorted with WorkComparator,
		// without being split.
		if (track.getType() == WorkTrackConstants.STAY){
			ArrayList<WorkModul> arrayList2 = track.getWorkList();
			if (arrayList2 == null) {
				arrayList2 = new ArrayList<WorkModul>();
			}
			arrayList2.add(workModul);
			Collections.sort(arrayList2, new WorkComparator());
			track.setWorkList(arrayList2);
		}else {
			ArrayList<WorkModul> arrayList2 ;
			long endTime0 = track.getEndTime();
			// The distances are taken from the original end before it is cut at the work time.
			long distance0 = endTime0
					- track.getStartTime();
			long distance1 = endTime0
					- workModul.getTime();
			// Any other segment is cut at the work time, and a zero-length WORK segment follows it
			// at j+1. MOVE, NO_ADDRESS and LOST segments also get their remainder back as a new
			// segment at j+2, ending at the original end.
			track.setEndTime(workModul.getTime());
			//需要新增一条轨迹
			TrackBean trackBean2 = new TrackBean();
			trackBean2.setStartTime(workModul.getTime());
			trackBean2.setEndTime(workModul.getTime());
			arrayList2 = new ArrayList<WorkModul>();
			arrayList2.add(workModul);
			trackBean2.setWorkList(arrayList2);
			trackBean2.setType(WorkTrackConstants.WORK);
			tracklist.add(j + 1, trackBean2);
			// The distance is split by time share. A 10:00–11:00 move of 6000 cut by work at 10:15
			// gives distance0 of 60 minutes, distance1 of 45 minutes and a ratio of 0.75, so 4500
			// goes to the remainder and 1500 stays on the cut segment.
			if (track.getType() == WorkTrackConstants.MOVE) {
				double mileage = track.getMoveDistance()
				* WorkTrackUtils.div((double) distance1, (double) distance0, 2);
				track.setMoveDistance(track.getMoveDistance()
				- mileage);
				TrackBean trackBean = new TrackBean();
				trackBean.setStartTime(workModul.getTime());
				trackBean.setEndTime(endTime0);
				trackBean.setMoveDistance(mileage);
				trackBean.setType(WorkTrackConstants.MOVE);
				tracklist.add(j + 2, trackBean);
			}else if(track.getType() == WorkTrackConstants.NO_ADDRESS) {
				TrackBean trackBean = new TrackBean();
				trackBean.setStartTime(workModul.getTime());
				trackBean.setEndTime(endTime0);
				trackBean.setType(WorkTrackConstants.NO_ADDRESS);
				tracklist.add(j + 2, trackBean);
			}else if(track.getType() == WorkTrackConstants.LOST) {
				TrackBean trackBean = new TrackBean();
				trackBean.setStartTime(workModul.getTime());
				trackBean.setEndTime(endTime0);
				trackBean.setType(WorkTrackConstants.LOST);
				tracklist.add(j + 2, trackBean);
			}
		}
	}

	private void mergeLost(TrackBean trackBean, CheckModul check) {
		// Reads the last check of the previous segment, relying on every segment built by the
		// check merge carrying a check list.
		ArrayList<CheckModul> arrayList = trackBean.getCheckList();
		CheckModul check2 = arrayList.get(arrayList.size() - 1);
		// A check with a zero latitude or longitude has no usable position, so it is folded into
		// the previous segment and extends its end.
		if (Helper.isZero(check.getLat()) || Helper.isZero(check.getLng())) {
			arrayList.add(check);
			trackBean.setEndTime(check.getTime());
		} else {
			TrackBean trackBean2 = new TrackBean();
			arrayList = new ArrayList<CheckModul>();
			arrayList.add(check);
			trackBean2.setCheckList(arrayList);
			// The check becomes a work entry unless its type equals NO_ADDRESS (2); the same rule
			// is repeated wherever a segment is built from a check.
			if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
				ArrayList<WorkModul> arrayList2 = new ArrayList<WorkModul>();
				WorkModul workModul = WorkTrackUtils.transformCheck(check);
				arrayList2.add(workModul);
				trackBean2.setWorkList(arrayList2);
			}
			// 时间间隔限制
			if (curInterval > 0
					&& WorkTrackUtils.timeout(check2.getTime(),
							check.getTime(), curInterval)) {
				// When the gap since the previous check times out, the new segment collapses to
				// the previous check's time; otherwise it spans from that check to this one.
				trackBean2.setStartTime(check2.getTime());
				trackBean2.setEndTime(check2.getTime());
			}else {
				trackBean2.setStartTime(check2.getTime());
				trackBean2.setEndTime(check.getTime());
			}
			trackBean2.setTitle(getStayTitle(trackBean2.getStartTime(), trackBean2.getEndTime()));
			trackBean2.setAddress(check.getAddress());
			tracklist.add(trackBean2);
		}

	}

	private void mergeNoAddress(TrackBean trackBean, CheckModul check) {
		CheckModul check2 = null;
		ArrayList<CheckModul> arrayList = trackBean.getCheckList();
		check2 = arrayList.get(arrayList.size() - 1);
		// A check without a position extends the current no-address segment instead of starting a
		// new one.
		if (Helper.isZero(check.getLat()) || Helper.isZero(check.getLng())) {
			arrayList.add(check);
			trackBean.setEndTime(check.getTime());
		} else {
			// 时间间隔限制
			if (curInterval > 0
					&& WorkTrackUtils.timeout(check2.getTime(),
							check.getTime(), curInterval)) {
				// A timed-out gap first records a LOST segment from the previous check to this
				// one, then opens a zero-length STAY at this check.
				createNoAddress(check, check2, 3);

				// 创建新的停留
				TrackBean trackBean2 = new TrackBean();
				arrayList = new ArrayList<CheckModul>();
				arrayList.add(check);
				trackBean2.setCheckList(arrayList);
				if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
					ArrayList<WorkModul> arrayList2 = new ArrayList<WorkModul>();
					WorkModul workModul = WorkTrackUtils.transformCheck(check);
					arrayList2.add(workModul);
					trackBean2.setWorkList(arrayList2);
				}
				trackBean2.setStartTime(check.getTime());
				trackBean2.setEndTime(check.getTime());
				trackBean2.setType(WorkTrackConstants.STAY);
				trackBean2.setTitle(getStayTitle(trackBean2.getStartTime(),
						trackBean2.getEndTime()));
				trackBean2.setAddress(check.getAddress());
				tracklist.add(trackBean2);
			} else {
				// 创建新的停留
				TrackBean trackBean2 = new TrackBean();
				arrayList = new ArrayList<CheckModul>();
				arrayList.add(check);
				trackBean2.setCheckList(arrayList);
				if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
					ArrayList<WorkModul> arrayList2 = new ArrayList<WorkModul>();
					WorkModul workModul = WorkTrackUtils.transformCheck(check);
					arrayList2.add(workModul);
					trackBean2.setWorkList(arrayList2);
				}
				// Without a timed-out gap the new stay gets only a start time, leaving it open for
				// later checks to extend in mergeStay.
				trackBean2.setStartTime(check.getTime());
				trackBean2.setTitle(getStayTitle(trackBean2.getStartTime(),
						trackBean2.getEndTime()));
				trackBean2.setAddress(check.getAddress());
				trackBean2.setType(WorkTrackConstants.STAY);
				tracklist.add(trackBean2);
			}
		}

	}

	private void mergeMove(TrackBean trackBean, CheckModul check) {
		CheckModul check2 = null;
		ArrayList<CheckModul> arrayList = trackBean.getCheckList();
		check2 = arrayList.get(arrayList.size() - 1);
		if (Helper.isZero(check.getLat()) || Helper.isZero(check.getLng())) {
			// A check without a position does not extend the move; it opens a NO_ADDRESS segment,
			// and that case of createNoAddress never reads check2, so null is passed.
			createNoAddress(check, null, 2);
		} else {
			// 时间间隔限制
			if (curInterval > 0
					&& WorkTrackUtils.timeout(check2.getTime(),
							check.getTime(), curInterval)) {
				createNoAddress(check, check2, 3);

				// 创建新的停留
				TrackBean trackBean2 = new TrackBean();
				arrayList = new ArrayList<CheckModul>();
				arrayList.add(check);
				trackBean2.setCheckList(arrayList);
				if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
					ArrayList<WorkModul> arrayList2 = new ArrayList<WorkModul>();
					WorkModul workModul = WorkTrackUtils.transformCheck(check);
					arrayList2.add(workModul);
					trackBean2.setWorkList(arrayList2);
				}
				trackBean2.setStartTime(check.getTime());
				trackBean2.setEndTime(check.getTime());
				trackBean2.setType(WorkTrackConstants.STAY);
				trackBean2.setTitle(getStayTitle(trackBean2.getStartTime(),
						trackBean2.getEndTime()));
				trackBean2.setAddress(check.getAddress());
				tracklist.add(trackBean2);
			} else {
				// 增加轨迹距离
				if (WorkTrackUtils.exceed(new LatLng(check.getLat(),
						check.getLng()), new LatLng(check2.getLat(), check2
						.getLng()), distance)) {
					// 无地址
					if (check.getType() == WorkTrackConstants.NO_ADDRESS) {
						arrayList.add(check);
						trackBean.setMoveDistance(trackBean.getMoveDistance()
								+ WorkTrackUtils.getDistance(check, check2));
						trackBean.setEndTime(check.getTime());
					} else {
						arrayList.add(check);
						trackBean.setMoveDistance(trackBean.getMoveDistance()
								+ WorkTrackUtils.getDistance(check, check2));
						trackBean.setEndTime(check.getTime());
						// 停留
						TrackBean trackBean2 = new TrackBean();
						ArrayList<WorkModul> workmoduls = new ArrayList<WorkModul>();
						ArrayList<CheckModul> checkmoduls = new ArrayList<CheckModul>();
						WorkModul workModul = WorkTrackUtils
								.transformCheck(check);
						workmoduls.add(workModul);
						checkmoduls.add(check);
						trackBean2.setWorkList(workmoduls);
						trackBean2.setCheckList(checkmoduls);
						trackBean2.setStartTime(check.getTime());
						trackBean2.setType(WorkTrackConstants.STAY);
						tracklist.add(trackBean2);
					}
				} else {
					// When exceed returns false the move stops, and a STAY segment from the
					// previous check's time to this check is appended.
					createNoAddress(check, check2, 0);
				}

			}
		}

	}

	private void mergeStay(TrackBean trackBean, CheckModul check) {
		CheckModul check2 = null;
		ArrayList<CheckModul> arrayList = trackBean.getCheckList();
		check2 = arrayList.get(arrayList.size() - 1);
		if (Helper.isZero(check.getLat()) || Helper.isZero(check.getLng())) {
			// A stay followed by a check without a position records a LOST segment for the gap,
			// then a NO_ADDRESS segment starting at this check.
			createNoAddress(check, check2, 3);
			createNoAddress(check, null, 2);
		} else {
			// 时间间隔限制
			if (curInterval > 0
					&& WorkTrackUtils.timeout(check2.getTime(),
							check.getTime(), curInterval)) {
				createNoAddress(check, check2, 3);

				// 创建新的停留
				TrackBean trackBean2 = new TrackBean();
				arrayList = new ArrayList<CheckModul>();
				arrayList.add(check);
				trackBean2.setCheckList(arrayList);
				if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
					ArrayList<WorkModul> arrayList2 = new ArrayList<WorkModul>();
					WorkModul workModul = WorkTrackUtils.transformCheck(check);
					arrayList2.add(workModul);
					trackBean2.setWorkList(arrayList2);
				}
				trackBean2.setStartTime(check.getTime());
				trackBean2.setEndTime(check.getTime());
				trackBean2.setType(WorkTrackConstants.STAY);
				trackBean2.setTitle(getStayTitle(trackBean2.getStartTime(),
						trackBean2.getEndTime()));
				trackBean2.setAddress(check.getAddress());
				tracklist.add(trackBean2);
			} else {
				// 增加轨迹距离
				if (WorkTrackUtils.exceed(new LatLng(check.getLat(),
						check.getLng()), new LatLng(check2.getLat(), check2
						.getLng()), distance)) {
					// Moving away adds a MOVE segment from the previous check to this one,
					// carrying the distance between them. Unless the check's type is NO_ADDRESS, a
					// new open stay then starts at this check.
					createNoAddress(check, check2, 1);
					// 创建新的停留
					if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
						TrackBean trackBean2 = new TrackBean();
						ArrayList<WorkModul> workmoduls = new ArrayList<WorkModul>();
						ArrayList<CheckModul> checkmoduls = new ArrayList<CheckModul>();
						WorkModul workModul = WorkTrackUtils
								.transformCheck(check);
						workmoduls.add(workModul);
						checkmoduls.add(check);
						trackBean2.setWorkList(workmoduls);
						trackBean2.setCheckList(checkmoduls);
						trackBean2.setStartTime(check.getTime());
						trackBean2.setType(WorkTrackConstants.STAY);
						tracklist.add(trackBean2);
					}
				} else {
					// Staying put absorbs the check: the stay's end time and title are updated,
					// and the check is added to its work list.
					arrayList.add(check);
					trackBean.setEndTime(check.getTime());
					trackBean.setTitle(getStayTitle(trackBean.getStartTime(),
							check.getTime()));
					if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
						ArrayList<WorkModul> arrayList2 = trackBean
								.getWorkList();
						if (arrayList2 == null) {
							arrayList2 = new ArrayList<WorkModul>();
						}
						arrayList2.add(WorkTrackUtils.transformCheck(check));
						trackBean.setWorkList(arrayList2);
					}
				}

			}
		}
	}

	/**
	 * Builds a segment of the given type from one check. Types STAY, MOVE and LOST read check2's
	 * time, so check2 must not be null for them; a type outside 0–3 gets only the check list and
	 * the type.
	 */
	private void createNoAddress(CheckModul check, CheckModul check2, int type) {
		TrackBean trackBean2 = new TrackBean();
		ArrayList<CheckModul> arrayList;
		ArrayList<WorkModul> arrorkModuls;
		WorkModul workModul;
		arrayList = new ArrayList<CheckModul>();
		arrayList.add(check);
		trackBean2.setCheckList(arrayList);
		if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
			arrorkModuls = new ArrayList<WorkModul>();
			workModul = WorkTrackUtils.transformCheck(check);
			arrorkModuls.add(workModul);
			trackBean2.setWorkList(arrorkModuls);
		}
		switch (type) {
		case WorkTrackConstants.STAY:
			trackBean2.setStartTime(check2.getTime());
			trackBean2.setEndTime(check.getTime());
			trackBean2.setTitle(getStayTitle(trackBean2.getStartTime(),
					trackBean2.getEndTime()));
			trackBean2.setAddress(check.getAddress());
			break;
		case WorkTrackConstants.MOVE:
			trackBean2.setStartTime(check2.getTime());
			trackBean2.setEndTime(check.getTime());
			trackBean2.setMoveDistance(trackBean2.getMoveDistance()
					+ WorkTrackUtils.getDistance(check, check2));
			break;
		case WorkTrackConstants.NO_ADDRESS:
			trackBean2.setStartTime(check.getTime());
			break;
		case WorkTrackConstants.LOST:
			trackBean2.setStartTime(check2.getTime());
			trackBean2.setEndTime(check.getTime());
			break;
		}
		trackBean2.setType(type);
		tracklist.add(trackBean2);
	}

	/**
	 * 停留标题，按时长显示小时和分钟
	 * @param stime 开始时间
	 * @param etime 结束时间
	 * @return 标题
	 */
	private String getStayTitle(long stime, long etime) {
		String title = "停留";
		// Returns only the base title when the end is not positive or equals the start.
		if (etime > 0 && stime != etime) {
			long interval = (etime - stime) / 1000;
			// The modulo drops whole days, and seconds under a minute are ignored. Example: 5400 s
			// gives 1 hour 30 minutes, while 90061 s leaves 3661 s, shown as 1 hour 1 minute.
			long day = interval % 86400;
			long hours = day / 3600;
			long mins = day % 3600 / 60;
			if (hours > 0) {
				title += hours + "小时";
			}
			if (mins > 0) {
				title += mins + "分钟";
			}
		}
		return title;
	}

	private void getFirstDate(CheckModul check) {
		// Opens the first segment with only a start time. A zero latitude or longitude makes it
		// NO_ADDRESS; otherwise it is a STAY with the check's address.
		TrackBean trackbBean = new TrackBean();
		ArrayList<CheckModul> arrayList = new ArrayList<CheckModul>();
		arrayList.add(check);
		trackbBean.setStartTime(check.getTime());
		trackbBean.setCheckList(arrayList);
		if (check.getType() != WorkTrackConstants.NO_ADDRESS) {
			ArrayList<WorkModul> arrayList2 = new ArrayList<WorkModul>();
			WorkModul workModul = WorkTrackUtils.transformCheck(check);
			arrayList2.add(workModul);
			trackbBean.setWorkList(arrayList2);
		}
		if (Helper.isZero(check.getLat()) || Helper.isZero(check.getLng())) {
			trackbBean.setType(WorkTrackConstants.NO_ADDRESS);
		} else {
			trackbBean.setType(WorkTrackConstants.STAY);
			trackbBean.setAddress(check.getAddress());
		}
		tracklist.add(trackbBean);
	}

	private void sortList() {
		// Without merging, each list is converted as it is. The combined list is sorted with
		// TraceComparator only when both lists are present; a single converted list keeps its own
		// order.
		if (checklist != null && checklist.size() > 0) {
			if (workList != null && workList.size() > 0) {
				tracklist.addAll(WorkTrackUtils.getTrackByWrok(workList));
				tracklist.addAll(WorkTrackUtils.getTrackByCheck(checklist));
				Collections.sort(tracklist, new TraceComparator());
			}else {
				tracklist.addAll(WorkTrackUtils.getTrackByCheck(checklist));
			}
		}else {
			if (workList != null && workList.size() > 0) {
				tracklist.addAll(WorkTrackUtils.getTrackByWrok(workList));
			}
		}
	}

	/**
	 * The setters configure the task before execute, since doInBackground reads these fields on
	 * the worker thread.
	 */
	public void setChecklist(ArrayList<CheckModul> checklist) {
		this.checklist = checklist;
	}

	public void setWorkList(ArrayList<WorkModul> workList) {
		this.workList = workList;
	}

	public void setTimeIntervalList(ArrayList<Long> timeIntervalList) {
		this.timeIntervalList = timeIntervalList;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Zero or less disables the gap check in all four merge steps.
	 */
	public void setCurInterval(long curInterval) {
		this.curInterval = curInterval;
	}

	public void setMerge(int merge) {
		// Zero turns merging off; any other value, negative included, turns it on.
		if (merge == 0) {
			this.merge = false;
		}else {
			this.merge = true;
		}
	}
}
