/*
 * Records microphone audio into an AMR file and reports progress to the Handler given at
 * construction. startRecording prepares a MediaRecorder and starts two threads that loop while
 * isRecording is true. One sends an amplitude level every 100 ms in msg.what; the other checks
 * elapsed time each second and sends arg1 TOWARDS_MAX_SECONDS or REACH_MAX_SECONDS near and at one
 * minute. stopRecoding or discardRecording must follow: both release the recorder and clear
 * isRecording, which ends both threads. stopRecoding returns the length in seconds, while
 * discardRecording deletes the file.
 */
package com.cyvonia.cam.android.newlog.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * 录音工具。
 * 
 */
public class LogVoiceRecorder {
	/**
	 * 最长录音到多少秒时，提示用户还剩多少秒。
	 */
	public static final int TOWARDS_MAX_SECONDS = 1;

	/**
	 * 录音达到上限，提示用户是否发送。
	 */
	public static final int REACH_MAX_SECONDS = 2;

	public static final String TAG = "respone voicerecorder";

	public static final String PREFIX = "voice";
	public static final String EXTENSION = ".amr";

	private MediaRecorder recorder;
	private File file;
	private boolean isRecording = false;
	private Handler handler;
	private long startTime;
	private String voiceFilePath = null;
	/**
	 * The file name is generated once per instance and then reused, so later recordings on the
	 * same instance write to the same path.
	 */
	private String voiceFileName = null;
	private boolean hasTowardsMax = false;
	private boolean prepareStop = false;
	// 距离录音时长上限剩余的秒数。
	private int restSeconds;

	public LogVoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 
	 * @Description: 创建录音文件并且开始进行录音
	 */
	public String startRecording(String context, Context c, int voicetype) {
		// Returns the absolute path of the new file, or null after showing a short message if
		// setup throws IOException.
		file = null;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncodingBitRate(64);
			voiceFileName = getVoiceFileName();
			// The path depends on voiceFileName, so the name must be set first; an unknown
			// voicetype gives an empty path.
			voiceFilePath = getVoiceFilePath(voicetype);
			file = new File(voiceFilePath);
			recorder.setOutputFile(file.getAbsolutePath());

			recorder.prepare();
			// isRecording is set before start so that both threads started below loop from the
			// beginning.
			isRecording = true;
			recorder.start();
		} catch (IOException e) {
			T.showShort(CAMApp.getInstance(),"录音初始化失败，请确认内存空间是否正常");
			recorder.release();
			recorder = null;
			return null;
		}
		// 取出录音振幅，来控制波纹显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs only after prepare succeeded; if the recorder is cleared meanwhile the
					// exception just ends the loop.
					while (isRecording) {
						Message msg = new Message();
						// getMaxAmplitude peaks at 32767, so this scales to a level from 0 to 7.
						// arg1 stays 0, which keeps these messages apart from timing messages,
						// whose arg1 is 1 or 2.
						msg.what = recorder.getMaxAmplitude() * 7 / 32767;
						handler.sendMessage(msg);
						SystemClock.sleep(100);
					}
				} catch (Exception e) {
					CAMLog.e(TAG, e.toString());
				}
			}
		}).start();
		startTime = new Date().getTime();
		new Thread(new VoiceSecondsRunnable()).start();
		// Null when the file object was never created; a failed prepare returns null earlier.
		return file != null ? file.getAbsolutePath() : null;
	}

	/**
	 * 
	 * @Description: 停止录音，并删除文件
	 */
	public void discardRecording() {
		if (recorder == null) {
			return;
		}
		try {
			// stop throws if nothing was recorded; the recorder is still released, the file
			// deleted and the state flags reset.
			recorder.stop();
		} catch (RuntimeException e) {
		}
		recorder.release();
		recorder = null;
		if (file != null && file.exists() && !file.isDirectory()) {
			file.delete();
		}
		isRecording = false;
		hasTowardsMax = false;
		prepareStop = false;
		restSeconds = 0;
	}

	/**
	 * 
	 * @Description: 停止录音
	 */
	public int stopRecoding() {
		// With no active recorder this returns 0. Otherwise the flags are cleared first so both
		// threads stop, and -1011 marks a failed or empty recording.
		if (recorder != null) {
			isRecording = false;
			hasTowardsMax = false;
			prepareStop = false;
			restSeconds = 0;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				CAMLog.e(TAG, e.toString());
				recorder.release();
				recorder = null;
				if (file != null && file.exists() && file.isFile()) {
					file.delete();
				}
				return -1011;
			}
			recorder.release();
			recorder = null;
			if (file != null && file.exists() && file.isFile()) {
				if (file.length() == 0) {
					file.delete();
					return -1011;// 录音文件长度为0，视为录音失败。
				}
			}

			int part = 0;
			// Partial seconds round up except under one second: 2300 ms gives 2 + 1 = 3, exactly
			// 2000 ms gives 2, and 800 ms gives 0.
			if ((new Date().getTime() - startTime) % 1000 == 0) {
				part = 0;
			} else {
				part = 1;
			}
			int seconds = (int) (new Date().getTime() - startTime) / 1000;
			if (seconds != 0) {
				seconds = seconds + part;
			} else {
				seconds = 0;
			}
			CAMLog.d(TAG, "voice recording finished. seconds:" + seconds
					+ " file length:" + file.length());
			return seconds;
		}
		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// A recorder still held when the object is collected is released here.
		if (recorder == null) {
			return;
		}
		recorder.release();
	}

	// 获取录音文件名
	public String getVoiceFileName() {
		if (StringUtil.isEmpty(voiceFileName)) {
			// The name is an MD5 of a random UUID plus ".amr".
			voiceFileName = MD5.encode(UUID.randomUUID().toString()) + EXTENSION;
			return voiceFileName;
		} else {
			return voiceFileName;
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	public boolean hasTowardsMax() {
		return hasTowardsMax;
	}

	// 录音文件路径
	public String getVoiceFilePath(int voicetype) {
		String path = "";
		// 9700 selects the bill voice folder and 18 selects the waiting-log voice folder.
		switch (voicetype) {
		case 9700:
			path = FileUtils.getBillVoicePathDir() + File.separator
					+ voiceFileName;
			break;
		case 18:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitLogVoicePathDir)+ File.separator
					+ voiceFileName;
			break;
		}
		return path;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isPrepareStop() {
		return prepareStop;
	}

	public void setPrepareStop(boolean prepareStop) {
		this.prepareStop = prepareStop;
	}

	public int getRestSeconds() {
		return restSeconds;
	}

	/**
	 * 在录音时进行录音时长的判断，到时长限制进行提示或自动提交。
	 */
	private class VoiceSecondsRunnable implements Runnable {
		@Override
		public void run() {
			if (LogVoiceRecorder.this != null) {// 录音实例
				while (isRecording()) {
					long secondsPassed = System.currentTimeMillis()
							- getStartTime();
					// Prompts start once 50 whole seconds have passed; at 52500 ms restSeconds is
					// 7500 / 1000 = 7. From 60000 ms onward, REACH_MAX_SECONDS is sent every
					// second until the recording stops.
					if ((secondsPassed / 1000) * 1000 >= (60000 - 10000)) {
						hasTowardsMax = true;// 提示用户时间快到了。
						if (secondsPassed >= 60000) {// 最长录音一分钟。
							restSeconds = 0;
							Message msg = new Message();
							msg.arg1 = REACH_MAX_SECONDS;
							handler.sendMessage(msg);// 提示并提交该录音。
						} else {
							restSeconds = (int) ((60000 - secondsPassed)) / 1000;
							Message msg = new Message();
							msg.arg1 = TOWARDS_MAX_SECONDS;
							msg.arg2 = restSeconds;
							handler.sendMessage(msg);// 提示用户最后的10秒钟到了。
						}
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
