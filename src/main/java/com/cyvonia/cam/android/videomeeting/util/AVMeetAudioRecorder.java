/*
 * Records meeting-minutes audio from the microphone as raw 16 kHz mono 16-bit PCM and splits it
 * into segments, each saved as a WAV file and handed to VideoMeetUtil for upload. startRecording
 * opens an AudioRecord and a raw output file, stores segment metadata through
 * VideoMeetUtil.saveTempVoice, and starts a background thread. That thread copies samples to disk
 * and measures loudness every 200 ms. It ends the segment after about five seconds of silence or
 * about 59 seconds of recording, then starts a new instance for the next segment. Static failure
 * counters are shared by every instance.
 */
package com.cyvonia.cam.android.videomeeting.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AVMeetAudioRecorder
 * @Description: 会议纪要录音类
 */
public class AVMeetAudioRecorder {
	private Context mContext;
	private FileOutputStream mFileOutPutStream;
	public final static String EXTENSION = ".pcm";
	public final static String TAG = "respone avmeetvoicerecorder";
	// 录音开始时间，单位毫秒
	private long startTime;
	private Handler handler;
	private AudioRecord recorder;
	/**
	 * Shared between the caller's thread and the monitoring thread; stopRecoding and
	 * discardRecording clear it, and the monitoring loop ends on its next pass.
	 */
	private boolean isRecording = false;
	private int minBufferSize;
	private byte[] mBuffer;
	/**
	 * Both names are random and distinct: the raw PCM goes to the first, and pcm2Wav writes the
	 * header plus data to the second.
	 */
	private String oringVoiceFileName = null;// 没有加头的文件名
	private String finalVoiceFileName = null;// 加上头的文件名

	// 录音最小音量
	public static final int MIN_VOLUME = 40;
	private String voiceFilePath = null;
	private File originFile;// 没头的文件
	private String meetid;
	// 静默时间
	public static final int SILENT_OUTTIME = 5;

	public AVMeetAudioRecorder(Context mContext, String meetid) {
		this.meetid = meetid;
		this.mContext = mContext;
		// Runs on the main looper so the toast can be shown from the monitoring thread. Each
		// String message counts one failure in the static counter, and only the third one shows
		// the toast and sets hasFailed.
		handler = new Handler(this.mContext.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null && msg.obj instanceof String) {
					recordFailCount++;
					if (recordFailCount >= 3) {
						try {
							hasFailed = true;
							T.showShort(CAMApp.getInstance(),
									(String) msg.obj);
						} catch (Throwable e) {
						}
					}
				}
			}
		};
	}

	public void startRecording() {
		// 开始录音，同时记录开始时间
		originFile = null;
		try {
			// The literals 16 and 2 are the values of CHANNEL_IN_MONO and ENCODING_PCM_16BIT, so
			// the size matches the recorder built below.
			minBufferSize = AudioRecord
					.getMinBufferSize(16000, 16, 2);
			recorder = new AudioRecord(
					MediaRecorder.AudioSource.MIC, 16000,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufferSize);
			oringVoiceFileName = getVoiceFileName();
			finalVoiceFileName = getVoiceFileName();
			voiceFilePath = getVoiceFilePath();
			originFile = new File(voiceFilePath + oringVoiceFileName);
			CAMLog.e(TAG,
					"startrecord orignpath " + originFile.getAbsolutePath());
			// Each read fills half the minimum buffer. At 16-bit mono that is minBufferSize / 4
			// samples.
			mBuffer = new byte[minBufferSize / 2];
			mFileOutPutStream = new FileOutputStream(originFile);
			isRecording = true;
			recorder.startRecording();

		} catch (IOException ex) {
			T.showShort(CAMApp.getInstance(), "录音初始化失败，请确认内存空间是否正常");
		} catch (Exception e) {
			stopRecoding();
			T.showShort(CAMApp.getInstance(), "该手机机型不支持多路录音，无法记录会议纪要");
			CAMLog.e("respone meet voice recorder", e.toString());
		}
		// Runs even when setup threw, so metadata is always saved. After a failed setup
		// isRecording is false, so the thread started below ends on its first check.
		startTime = new Date().getTime();
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", meetid);
			jo.put("starttime", startTime);
			jo.put("fid", VideoMeetUtil.getVoiceTempFileid(finalVoiceFileName));
			VideoMeetUtil.saveTempVoice(mContext, jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new VoiceSecondsRunnable()).start();
	}

	private class VoiceSecondsRunnable implements Runnable {
		@Override
		public void run() {
			if (AVMeetAudioRecorder.this != null) {
				float silentSec = 0; // 记录静默的秒数
				long presentTime = System.currentTimeMillis(); // 上次检查音量的时间
				boolean isAfterSpeak = false; // 静默前是否说过话
				while (true) {

					if (!isRecording()) {
						break;
					}
					if (recorder == null) {
						continue;
					}
					// A result of zero or less is treated as a device that cannot record and goes
					// to the else branch below.
					int length = recorder.read(mBuffer, 0, minBufferSize / 2);
					if (length > 0) {
						try {
							mFileOutPutStream.write(mBuffer, 0, length);
						} catch (IOException e) {
							e.printStackTrace();
							CAMLog.e("respone audiorecorder", e.toString());
						}
						long nowtime = System.currentTimeMillis();
						// 每隔200毫秒检测一次音量
						if (nowtime - presentTime > 200) {
							// Root-mean-square of the samples: powerSum is divided by the sample
							// count (length >> 1). For example, 1,600 bytes give 800 samples, and
							// a steady sample value of 50 gives a volume of 50, which is above
							// MIN_VOLUME and counts as speech.
							int volume = 0;
							if (length > 0) {
								short[] data = toShortArray(mBuffer,
										length);
								double powerSum = 0;
								for (int i = 0; i < data.length; i++) {
									powerSum += data[i] * data[i];
								}
								volume = (int) Math
										.sqrt(powerSum / (length >> 1));
								CAMLog.e(TAG, "volume" + volume);
							}
							presentTime = nowtime;// 记录检查音量时的时间
							// Caps a segment at 59 seconds from startTime. Past that, the else
							// branch closes the segment whatever the volume.
							if (nowtime - getStartTime() <= 59000) {
								// 音量不大于最小音量则静默时间累加
								if (volume <= MIN_VOLUME) {
									// Each quiet check adds 0.2, so roughly 25 consecutive quiet
									// checks reach SILENT_OUTTIME. Any loud check resets it to
									// zero.
									silentSec = (float) (silentSec + 0.2); // 以200毫秒做累加时间
									CAMLog.e(TAG, "silentsec" + silentSec);
									if (silentSec >= SILENT_OUTTIME) {
										// A segment is uploaded only if someone spoke before the
										// silence. Otherwise the file is deleted and nothing is
										// uploaded.
										if (isAfterSpeak) {
											int seconds = stopRecoding();
											if (seconds != -1) {
												pcm2Wav();
												VideoMeetUtil.startUpload(
														mContext, meetid,
														VideoMeetUtil
																.getVoiceTempFileid(finalVoiceFileName),
														seconds, startTime);
												VideoMeetUtil
														.saveTempVoice(
																mContext, "");
											}
										} else {
											discardRecording();
										}

										// The next segment gets a fresh instance with its own
										// thread and file names. This loop then stops, because
										// stopRecoding or discardRecording has already cleared
										// isRecording.
										AVMeetAudioRecorder myVoiceRecorder = new AVMeetAudioRecorder(
												mContext, meetid);
										setAudioRecorder(myVoiceRecorder);
										myVoiceRecorder.startRecording();
										CAMLog.e(TAG, "超过" + SILENT_OUTTIME
												+ "秒重新录音");
										silentSec = 0;
										isAfterSpeak = false;
									}
								} else {
									silentSec = 0;
									isAfterSpeak = true;
								}
							} else {
								int seconds = stopRecoding();
								if (seconds != -1) {
									pcm2Wav();
									VideoMeetUtil.startUpload(
											mContext,
											meetid,
											VideoMeetUtil
													.getVoiceTempFileid(finalVoiceFileName),
											seconds, startTime);
									VideoMeetUtil.saveTempVoice(mContext, "");
								}
								AVMeetAudioRecorder myVoiceRecorder = new AVMeetAudioRecorder(
										mContext, meetid);
								setAudioRecorder(myVoiceRecorder);
								myVoiceRecorder.startRecording();
								CAMLog.e(TAG, "超过超时秒重新录音");
								silentSec = 0;
							}
						}
					} else {
						// A failed read deletes the segment and reports through the handler, which
						// is skipped once hasFailed is set.
						discardRecording();
						if (handler != null && !hasFailed) {
							Message msg = new Message();
							msg.obj = "该手机机型不支持多路录音，无法记录会议纪要";
							handler.sendMessage(msg);
							// A new attempt is started only while the static counter is below 2.
							// The counter is raised later on the main thread when the message is
							// handled.
							if (recordFailCount < 2) { // 最多记录3次不支持录音
								AVMeetAudioRecorder myVoiceRecorder = new AVMeetAudioRecorder(
										mContext, meetid);
								setAudioRecorder(myVoiceRecorder);
								myVoiceRecorder.startRecording();
							}
						}
						break;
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
			mFileOutPutStream.close();
			recorder = null;
			if (originFile != null)
				if (originFile.exists())
					if (!originFile.isDirectory())
						originFile.delete();
		} catch (Exception e) {
		}
		isRecording = false;
	}

	/**
	 * Returns -1 if the raw file is empty and is deleted, 0 if no recorder was open or less than a
	 * second passed, and otherwise the elapsed whole seconds rounded up.
	 */
	public int stopRecoding() {
		int seconds = 0;
		if (recorder != null) {
			isRecording = false;
			try {
				recorder.stop();
				recorder.release();
				mFileOutPutStream.close();
			} catch (Throwable e) {
			}
			recorder = null;
			if (originFile != null && originFile.exists() && originFile.isFile())
				if (originFile.length() == 0) {
					originFile.delete();
					return -1;
				}
			// Any leftover milliseconds round up. For example, 12,345 ms gives 12 full seconds
			// plus 1, so 13.
			boolean unFull = (new Date().getTime() - startTime) % 1000 == 0 ? false
					: true;
			int fullSeconds = (int) (new Date().getTime() - startTime) / 1000;
			if (fullSeconds != 0) {
				seconds = fullSeconds + ((unFull) ? 1 : 0);
			}
		}
		return seconds;
	}

	public void setAudioRecorder(AVMeetAudioRecorder myVoiceRecorder) {
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (recorder == null)
			return;

		recorder.release();
	}

	public String getVoiceFileName() {

		// A random UUID hashed with MD5 gives a new name on each call, which is why the two name
		// fields differ.
		return MD5.encode(UUID.randomUUID().toString()) + EXTENSION;
	}

	public boolean isRecording() {

		return isRecording;
	}

	private String getVoiceFilePath() {
		String waitupdir = FileUtils.getWaitUpImagePathDir(FileUtils.waitAVMeetVoicePathDir);
		return waitupdir + File.separator;
	}

	public long getStartTime() {

		return startTime;
	}

	/**
	 * Reads little-endian pairs: bytes 0x10 and 0x02 give the sample 0x0210.
	 */
	private short[] toShortArray(byte[] b, int length) {
		// 将 byte 数组转化成 short 数组
		short[] s = new short[length >> 1];
		for (int i = 0; i < s.length; i++) {
			s[i] = (short) (((b[2 * i] & 0xff) | (b[2 * i + 1] & 0xff) << 8));
		}
		return s;
	}

	/**
	 * Writes the high byte first, the reverse of the order toShortArray reads.
	 */
	private byte[] toByteArray(short[] src, int count) {
		// 将 short 数组转化成 byte 数组
		byte[] dest = new byte[count << 1];
		for (int i = 0; i < count; i++) {
			dest[i * 2] = (byte) (src[i] >> 8);
			dest[i * 2 + 1] = (byte) (src[i] >> 0);
		}
		return dest;
	}

	public void pcm2Wav() {
		int FILE_HEAD_LENGTH = 44;
		if (originFile == null) {
			originFile = new File(voiceFilePath + oringVoiceFileName);
		}
		if (originFile != null && originFile.exists() && originFile.length() > 0) {
			long copyLen = originFile.length();
			WaveHeader mWaveHeader = new WaveHeader();
			// Header values for 16 kHz mono 16-bit. For 32,000 bytes of PCM (one second),
			// fileLength is 32,036, BlockAlign is 2 and AvgBytesPerSec is 32,000.
			mWaveHeader.fileLength = copyLen + 36;
			mWaveHeader.FmtHdrLeth = 16;
			mWaveHeader.BitsPerSample = 16;
			mWaveHeader.Channels = 1;
			mWaveHeader.FormatTag = 0x0001;
			mWaveHeader.SamplesPerSec = 16000;
			mWaveHeader.BlockAlign = (short) (mWaveHeader.Channels
					* mWaveHeader.BitsPerSample / 8);
			mWaveHeader.AvgBytesPerSec = mWaveHeader.BlockAlign
					* mWaveHeader.SamplesPerSec;
			mWaveHeader.DataHdrLeth = copyLen;

			byte[] h = null;
			try {
				h = mWaveHeader.getHeader();
			} catch (IOException e2) {
				CAMLog.e(TAG, e2.getMessage());
				return;
			}

			// Only a 44-byte header is accepted, since the header fields above assume a canonical
			// WAV header of that size.
			if (h.length != FILE_HEAD_LENGTH) {
				CAMLog.e(TAG, "header is illegal");
				return;
			}
			byte[] buffer = new byte[4096];
			String finalpath = voiceFilePath + finalVoiceFileName;
			CAMLog.e(TAG, "finalpath" + finalpath);
			CAMLog.e(TAG, "orignpath" + originFile.getAbsolutePath());
			try {
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(finalpath));
				os.write(h, 0, h.length);
				InputStream is = new BufferedInputStream(new FileInputStream(
						originFile));
				int len = is.read(buffer);
				while (len != -1) {
					os.write(buffer, 0, len);
					len = is.read(buffer);
				}
				is.close();
				os.close();
			} catch (FileNotFoundException e1) {
				CAMLog.e(TAG, e1.getMessage());
				return;
			} catch (IOException e1) {
				CAMLog.e(TAG, e1.getMessage());
				return;
			}
			// The raw file is deleted only after a full copy. Any I/O error returns early and
			// leaves it in place.
			originFile.delete();
		}
	}

	// 录音失败异常次数
	public static int recordFailCount = 0;
	/**
	 * Static, so failure state persists across the chain of instances. Once hasFailed is true,
	 * read failures no longer send messages or start retries.
	 */
	public static boolean hasFailed = false;

}
