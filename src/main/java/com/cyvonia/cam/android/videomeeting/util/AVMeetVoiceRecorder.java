/*
 * Records meeting-minutes audio with MediaRecorder into AMR-WB files and splits it into segments
 * handed to VideoMeetUtil for upload. startRecording configures the recorder, stores segment
 * metadata through VideoMeetUtil.saveTempVoice and starts a background thread. That thread polls
 * the peak amplitude once per second. It closes the segment after a run of silent polls or after
 * 60 seconds, uploading it if speech came first, and then starts a new instance for the next
 * segment.
 */
package com.cyvonia.cam.android.videomeeting.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AVMeetVoiceRecorder {

	private MediaRecorder recorder;
	// 录音文件名
	private String voiceFileName = null;
	public final static String EXTENSION = ".amr";
	public final static String TAG = "respone avmeetvoicerecorder";
	// 录音开始时间，单位毫秒
	private long startTime;
	private File file;
	private Handler handler;

	private boolean isRecording = false;
	// 录音最小音量
	public static final int MIN_VOLUME = 1;
	private String voiceFilePath = null;
	private String meetid;
	// 静默时间
	public static final int SILENT_OUTTIME = 5;
	private Context mContext;

	public AVMeetVoiceRecorder(Context mContext, String meetid) {
		this.meetid = meetid;
		this.mContext = mContext;
	}

	public String startRecording() {
		file = null;

		try {
			// 开始录音，同时记录开始时间
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(16000);
			recorder.setAudioEncodingBitRate(64);
			// Order matters here: getVoiceFileName stores the name in voiceFileName, and
			// getVoiceFilePath appends that field to the directory.
			voiceFileName = getVoiceFileName();
			voiceFilePath = getVoiceFilePath();
			file = new File(voiceFilePath);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			isRecording = true;
			recorder.start();

		} catch (IOException ex) {
			T.showShort(CAMApp.getInstance(), "录音初始化失败，请确认内存空间是否正常");
		} catch (Exception e) {
			stopRecoding();
			T.showShort(CAMApp.getInstance(), "该手机机型不支持多路录音，无法记录会议纪要");
			CAMLog.e("respone meet voice recorder", e.toString());
		}
		// Runs even if setup failed, so metadata is saved for every attempt. The thread started
		// below exits at once when isRecording was never set.
		startTime = new Date().getTime();
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", meetid);
			jo.put("starttime", startTime);
			jo.put("fid", VideoMeetUtil.getVoiceTempFileid(voiceFileName));
			VideoMeetUtil.saveTempVoice(mContext, jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new Thread(new VoiceSecondsRunnable()).start();
		// Null only if setup threw before file was assigned. After a prepare IOException, the path
		// is still returned.
		return file != null ? file.getAbsolutePath() : null;
	}

	private class VoiceSecondsRunnable implements Runnable {
		@Override
		public void run() {
			if (AVMeetVoiceRecorder.this != null) {
				int silentSec = 0; // 记录静默的秒数
				boolean isAfterSpeak = false; // 静默前是否说过话
				while (true) {
					if (!isRecording()) {
						break;
					}
					// 录音时间在设定的最大录音时间内的正常时间进行音量监测
					if (System.currentTimeMillis() - getStartTime() < 60000) {
						// 每次检测最大音量，如果仍不大于最小音量，静默秒数累加
						if ((recorder.getMaxAmplitude() * 7 / 32767) <= MIN_VOLUME) {
							// Reached when the peak amplitude since the last poll, scaled to 0..7
							// by *7/32767, is at most MIN_VOLUME. For example, 9000 gives
							// 63000/32767 = 1 (silent) and 10000 gives 2 (speech).
							silentSec++;
							CAMLog.e(TAG, "silentsec" + silentSec);
							// 如果静默累加到达设定的多少秒
							if (silentSec > SILENT_OUTTIME) {
								// The check is "greater than", so the sixth consecutive silent
								// poll ends the segment, about six seconds at one poll per second.
								if (isAfterSpeak) {
									int seconds = stopRecoding();
									if (seconds >= 0) {

										VideoMeetUtil.startUpload(
												mContext,
												meetid,
												VideoMeetUtil
														.getVoiceTempFileid(voiceFileName),
												seconds, startTime);
									}
									VideoMeetUtil.saveTempVoice(mContext, "");
								} else {
									discardRecording();
								}
								AVMeetVoiceRecorder myVoiceRecorder = new AVMeetVoiceRecorder(
										mContext, meetid);
								setVoiceRecorder(myVoiceRecorder);
								myVoiceRecorder.startRecording();
								CAMLog.e(TAG, "超过" + SILENT_OUTTIME + "秒重新录音");
								silentSec = 0;
								isAfterSpeak = false;
							}
						} else {
							silentSec = 0;
							isAfterSpeak = true;
						}
					} else {
						// 超过最大录音时间，停止录音
						int seconds = stopRecoding();
						// Zero-second segments are also uploaded. Only -1 (an empty file or no
						// recorder) is skipped, while the saved metadata is cleared either way.
						if (seconds >= 0) {
							VideoMeetUtil.startUpload(mContext, meetid,
									VideoMeetUtil
											.getVoiceTempFileid(voiceFileName),
									seconds, startTime);
						}
						VideoMeetUtil.saveTempVoice(mContext, "");
						AVMeetVoiceRecorder myVoiceRecorder = new AVMeetVoiceRecorder(
								mContext, meetid);
						setVoiceRecorder(myVoiceRecorder);
						myVoiceRecorder.startRecording();
						CAMLog.e(TAG, "超过超时秒重新录音");
						silentSec = 0;
					}
					try {
						// Sets the polling rate, so each silentSec step is about one second.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	public void discardRecording() {
		try {
			if (recorder == null)
				return;
			recorder.stop();
			recorder.release();
			recorder = null;
			if (file != null)
				if (file.exists())
					if (!file.isDirectory())
						file.delete();
		} catch (Exception e) {

		}
		isRecording = false;
	}

	/**
	 * Returns -1 when no recorder is open or the file is empty and deleted. Otherwise it returns
	 * elapsed whole seconds rounded up, so 4,200 ms gives 5 and anything under 1,000 ms gives 0.
	 */
	public int stopRecoding() {
		int seconds = 0;
		if (recorder != null) {
			isRecording = false;
			try {
				recorder.stop();
				recorder.release();
			} catch (Throwable e) {
			}
			recorder = null;
			if (file != null && file.exists() && file.isFile())
				if (file.length() == 0) {
					file.delete();
					return -1;
				}
			boolean unFull = (new Date().getTime() - startTime) % 1000 == 0 ? false
					: true;
			int fullSeconds = (int) (new Date().getTime() - startTime) / 1000;
			if (fullSeconds != 0) {
				seconds = fullSeconds + ((unFull) ? 1 : 0);
			}
			CAMLog.d(TAG, "voice recording finished. seconds:" + seconds
					+ " file length:" + (file != null ? file.length() : 0));
			return seconds;
		}
		return -1;
	}

	public void setVoiceRecorder(AVMeetVoiceRecorder recorder) {
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (recorder == null)
			return;

		recorder.release();
	}

	public String getVoiceFileName() {
		// Also assigns the field as a side effect, which getVoiceFilePath relies on.
		voiceFileName = MD5.encode(UUID.randomUUID().toString()) + EXTENSION;

		return voiceFileName;
	}

	public boolean isRecording() {

		return isRecording;
	}

	private String getVoiceFilePath() {
		String waitupdir = FileUtils.getWaitUpImagePathDir(FileUtils.waitAVMeetVoicePathDir);
		return waitupdir + File.separator + voiceFileName;
	}

	public long getStartTime() {

		return startTime;
	}
}
