/*
 * Runs a cache size scan on a worker thread over six categories in a fixed order: chat, work log,
 * visit, cloud, attendance and apply. Each category reads directories or single files through one
 * shared FileUtil. Progress is reported on a 0 to 100 scale where each category owns a slice of
 * meanValue, and several categories add to the progress left by the one before, so they rely on
 * this order. After each category, the utility's running total minus the saved currentSize goes to
 * onSuccess, and the saved value then moves forward; scanMeetting and scanMission are not called
 * from run.
 */
package com.cyvonia.cam.android.phone.cache.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.cache.common.CachePath;
import com.cyvonia.cam.android.phone.cache.inf.ScanListener;

public class ScanFile implements Runnable {

	/**
	 * Total already reported by earlier categories, subtracted from the FileUtil total to get each
	 * category's own size.
	 */
	private long currentSize = 0;
	private volatile boolean scan = true;
	private FileUtil util;
	private Context mContext;
	public ScanListener listener;
	private double max = 100;
	private int functionSzie = 6;
	private double meanValue;
	private double progress;

	public ScanFile(Context context, ScanListener listener, CAMApp app) {
		this.listener = listener;
		// The scan flag is copied into FileUtil here; setScan sets both, so a later setScan also
		// stops the FileUtil calls.
		util = new FileUtil(listener, scan);
		mContext = context;
		// 100 / 6 ≈ 16.67, the progress slice for each category.
		meanValue = max / functionSzie;
	}

	@Override
	public void run() {
		try {
			scanChat(meanValue);
			// A stop is checked only between categories; within one, FileUtil skips its remaining
			// measuring, but that category's progress steps and onSuccess still run.
			if (!scan) return;
			scanWorklog(meanValue);
			if (!scan) return;
			scanVisit(meanValue);
			if (!scan) return;
			scanCloud(meanValue);
			if (!scan) return;
			scanChecked(meanValue);
			if (!scan) return;
			scanApply(meanValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 沟通 2个图片，文件、录音、消息记录（本人+最近联系人）
	 */
	public void scanChat(double meanValue) throws Exception {
		listener.onStart("沟通");
		util.getFileSizes(CachePath.CHAT_IMG_PATH);
		// These first three set rather than add, so progress reads 2.78 after each; the two record
		// files then add 2.78 each to reach 8.33, and the attachments set it to 16.67.
		progress = meanValue / 6 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.CHAT_FILE_PATH);
		progress = meanValue / 6 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.CHAT_VOICES);
		progress = meanValue / 6 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getChatMsgRecentPath(mContext));
		progress = progress + meanValue / 6 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getChatMsgRecordPath(mContext));
		progress = progress + meanValue / 6 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.ATTACHMENT_PATH);
		progress = meanValue  ;
		listener.onProgress(progress);
		// First category, so the whole FileUtil total is reported; this equals its own size only
		// because the utility started from zero.
		listener.onSuccess(util.getCurrentSize(), "沟通", false);
		currentSize = util.getCurrentSize();
	}

	/**
	 * 工作日志
	 */
	public void scanWorklog(double meanValue) throws Exception {
		listener.onStart("工作日志");
		util.getFileSizes(CachePath.WORKLOG_PATH);
		// Starting from 16.67, five steps of 16.67 / 7 ≈ 2.38 reach 28.57, before the sixth step
		// sets 33.33.
		progress = progress + meanValue / 7 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.SUMMARY_PATH);
		progress = progress + meanValue / 7 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.BLANKSTAFF_PATH);
		progress = progress + meanValue / 7 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.STAFF_SUMMARY_PATH);
		progress = progress + meanValue / 7 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.STAFF_BLANKSTAFF_PATH);
		progress = progress + meanValue / 7 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.STAFF_WORKLOG_PATH);
		progress =meanValue * 2;
		listener.onProgress(progress);
		// These images are scanned after the last progress report but still count in the size
		// passed to onSuccess.
		util.getFileSizes(CachePath.WORKLOG_IMG_PATH);
		listener.onSuccess(util.getCurrentSize() - currentSize, "工作日志", false);
		currentSize = util.getCurrentSize();
	}

	/**
	 * 客户拜访
	 */
	public void scanVisit(double meanValue) throws Exception {
		listener.onStart("客户拜访");
		util.getFileSizes(CachePath.VISIT_IMG_PATH);
		progress = meanValue * 3 ;
		listener.onProgress(progress);
		listener.onSuccess(util.getCurrentSize() - currentSize, "客户拜访", false);
		currentSize = util.getCurrentSize();
	}

	/**
	 * 云盘(包括共享文件夹)
	 */
	public void scanCloud(double meanValue) throws Exception {
		listener.onStart("云盘");
		util.getFileSizes(CachePath.CLOUD_FILES_PATH);
		// Starts from the 50 left by scanVisit and goes to 55.56, then 61.11, then 66.67 once the
		// shared documents are read.
		progress = progress + meanValue / 3 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getYunFilePath(mContext));
		progress = progress + meanValue / 3 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getShareDocPath(mContext));
		
		progress = meanValue * 4 ;
		listener.onProgress(progress);
		listener.onSuccess(util.getCurrentSize() - currentSize, "云盘", false);
		currentSize = util.getCurrentSize();
	}

	/**
	 * 考勤
	 */
	public void scanChecked(double meanValue) throws Exception {
		listener.onStart("考勤");
		util.getFileSizes(CachePath.CHECK_PATH);
		// Goes from 66.67 to 72.22 and then 77.78, then sets 83.33 after the leave files.
		progress = progress + meanValue / 3 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.FACE_IMG_PATH);
		progress = progress + meanValue / 3 ;
		listener.onProgress(progress);
		util.getFileSizes(CachePath.LEAVE_PATH);
		
		progress = meanValue * 5 ;
		listener.onProgress(progress);
		listener.onSuccess(util.getCurrentSize() - currentSize, "考勤", false);
		currentSize = util.getCurrentSize();
	}

	/**
	 * 工作申请
	 */
	public void scanApply(double meanValue) throws Exception {
		listener.onStart("工作申请");
		util.getFileSizes(CachePath.APPLY_IMG_PATH);
		
		progress = meanValue * 6 ;
		listener.onProgress(progress);
		// true marks the last category that run reports; progress here is about 100.
		listener.onSuccess(util.getCurrentSize() - currentSize, "工作申请", true);
		currentSize = util.getCurrentSize();
	}

	/**
	 * 会议(会议、会议成员、会议事件、会议事件回复)
	 */
	public void scanMeetting(double meanValue) throws Exception {
		listener.onStart("会议");
		util.scanFile(CachePath.getMeetingPath(mContext));
		// Adds quarters of meanValue to whatever progress currently holds.
		progress = progress + meanValue / 4 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getMeetMemberPath(mContext));
		progress = progress + meanValue / 4 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getMeetingEventPath(mContext));
		progress = progress + meanValue / 4 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getMeetReplyPath(mContext));
		
		progress = meanValue * 7 ;
		listener.onProgress(progress);
		listener.onSuccess(util.getCurrentSize() - currentSize, "会议", false);
		currentSize = util.getCurrentSize();
	}

	/**
	 * 任务(任务、任务日志、任务成员、任务事件回复)
	 */
	public void scanMission(double meanValue) throws Exception {
		listener.onStart("任务");
		util.scanFile(CachePath.getMissionInfpPath(mContext));
		progress = progress + meanValue / 4 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getMissionLogPath(mContext));
		progress = progress + meanValue / 4 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getMissionMemberPath(mContext));
		progress = progress + meanValue / 4 ;
		listener.onProgress(progress);
		util.scanFile(CachePath.getMissionRemindEventPath(mContext));
		// Jumps straight to max and passes true; unlike the other methods, it does not move
		// currentSize forward.
		progress = max ;
		listener.onProgress(progress);
		listener.onSuccess(util.getCurrentSize() - currentSize, "任务", true);
	}

	public boolean isScan() {
		return scan;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
		// Forwards the flag to FileUtil so its per-item loops also stop.
		util.setScan(scan);
	}

}
