/*
 * Plays a list of voice recordings shown in an adapter, one item at a time, when a row is clicked.
 * playNext picks the item at position and stops the other items. It then looks for the item's
 * audio file in the local voice directory and then the waiting-upload directory, and starts a
 * download if neither has it. playVoice sends output to the speaker, and startPlay streams the
 * file on a background thread into an AudioTrack that AVMeetRecordActivity keeps keyed by file
 * path. Completion, write errors and exceptions all end in stopPlay on the main thread, and the
 * adapter redraws from each item's isPlay and isRead flags.
 */
package com.cyvonia.cam.android.videomeeting.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.inf.ReadInterface;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.videomeeting.activity.AVMeetRecordActivity;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;
import com.cyvonia.cam.android.videomeeting.task.RequestAVMeetVoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AVRecordPlayClickListener implements View.OnClickListener,
		ReadInterface {

	private static final String TAG = "respone voice click";
	private AVMeetRecord voiceBody;
	private BaseAdapter adapter;
	private Context mContext;
	private ArrayList<AVMeetRecord> voiceList;
	private int position = 0;
	public static AVRecordPlayClickListener currentPlayListener = null;
	/**
	 * Every thread this instance starts uses this one stream field, so when stopPlayVoice closes
	 * it, the read in whichever startPlay thread is using it fails and goes to that thread's
	 * exception path.
	 */
	private FileInputStream fis = null;
	private RequestURL res;
	public static ReadInterface readListener;

	private AVMeetRecordActivity avActivity;

	private String recordid;

	public AVRecordPlayClickListener(Context context, String recordId,
			ArrayList<AVMeetRecord> voiceList, BaseAdapter adapter, int position) {
		this.mContext = context;
		this.voiceList = voiceList;
		this.adapter = adapter;
		this.position = position;
		this.recordid = recordId;
		res = CAMApp.getInstance().getRequestUrl();
		// avActivity is set only for an AVMeetRecordActivity context, and startPlay needs it to
		// get a track.
		if (mContext instanceof AVMeetRecordActivity) {
			avActivity = (AVMeetRecordActivity) mContext;
		}
		// The static readListener points to the most recently constructed listener, so
		// ReadInterface callbacks reach only that instance.
		readListener = this;
	}

	public void stopPlayVoice(String fileName) {
		if ((mContext instanceof AVMeetRecordActivity)) {
			try {
				// An empty name skips the lookup; the track is stopped only if it is initialised
				// and not already stopped, and it is released whenever it exists.
				AudioTrack audioTrack = StringUtil.isEmpty(fileName) ? null :avActivity.getAudioTrack(fileName);
				if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
					if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
						try {
							audioTrack.stop();
							CAMLog.e(TAG, "audiotrack stop " + audioTrack + ";" + fileName);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
					audioTrack.release();
				}
				// The entry for this name is set to null even when no track was found, so the
				// released track is no longer stored under that name.
				avActivity.setAudioTrack(fileName, null);
				if (fis != null) {
					fis.close();
				}
			} catch (Throwable e) {

			}
		}
	}

	public void playVoice(final File file) {

		if (!file.exists()) {
			return;
		}
		AudioManager audioManager = null;
		if (mContext instanceof AVMeetRecordActivity) {
			audioManager = (AudioManager) ((AVMeetRecordActivity) mContext)
					.getSystemService(Context.AUDIO_SERVICE);
		}
		// Normal mode with the speakerphone on sends playback to the loudspeaker rather than the
		// earpiece.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		try {
			startPlay(file, new PlayCompleteListener() {

				@Override
				public void onPlayCompleted() {

					// onPlayCompleted runs on the playback thread, so the stop is posted to the
					// main looper, 500 ms after the last chunk was written.
					new Handler(mContext.getMainLooper())
							.postDelayed(new Runnable() {

								@Override
								public void run() {
									CAMLog.e(TAG,
											"audiotrack end then stop self");
									stopPlay(file.getAbsolutePath());
								}
							}, 500);
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * With onlyUnread, position 2 in a five-item list where items 2 and 3 are read advances by
	 * recursion to 4, and item 4 plays. If every remaining item is read, position ends at 5 and
	 * only the adapter is refreshed. The advanced position is kept afterwards.
	 */
	public void playNext(boolean onlyUnread) {
		if (position < voiceList.size()) {
			voiceBody = voiceList.get(position);
			if (onlyUnread && voiceBody.isRead) {// 跳过已读信息
				position++;
				playNext(true);
			} else {

				// A second click on the playing item acts as a toggle and stops it.
				if (voiceBody.isPlay) {
					voiceBody.isPlay = false;
					adapter.notifyDataSetChanged();
					CAMLog.e(TAG, "audiotrack stop self");
					stopPlayVoice(voiceBody.filepath);
				} else {
					// Every other item with a non-null fid is marked not playing and its track is
					// stopped before the chosen item starts.
					for (int i = 0; i < voiceList.size(); i++) {
						if (position != i&& voiceList.get(i).fid != null
								) {// 如果不是正在播放的那一个
							voiceList.get(i).isPlay = false;
							adapter.notifyDataSetChanged();
							stopPlayVoice(voiceList.get(i).filepath);
							CAMLog.e(TAG, "audiotrack stop other" + i + ";"
									+ position+ voiceList.get(i).filepath);
						}
					}
					// Checks the meeting voice directory first, using the name built from fid;
					// only this branch marks the item read.
					File file = new File(FileUtils
							.getAVMeetVoicePathDir()
							+ File.separator + VideoMeetUtil.buildVoiceFileName(voiceBody.fid));
					if (file.exists() && file.isFile()) {
						voiceBody.isPlay = true;
						if (!voiceBody.isRead) {
							voiceBody.isRead = true;

						}
						adapter.notifyDataSetChanged();
						playVoice(file);
						if (StringUtil.isEmpty(recordid)) {
							boolean isRead = voiceBody.isRead;
						}
					} else {
						// Falls back to the waiting-upload directory for the same name. If neither
						// file exists, a toast is shown, RequestAVMeetVoice downloads the voice,
						// and nothing plays on this click.
						file = new File(FileUtils.getWaitUpImagePathDir(FileUtils.waitAVMeetVoicePathDir)+ 
								File.separator + VideoMeetUtil.buildVoiceFileName(voiceBody.fid));
						if (file.exists() && file.isFile()) {
							voiceBody.isPlay = true;
							adapter.notifyDataSetChanged();
							
							playVoice(file);
						} else {
							// 需要下载声音
							T.showShort(CAMApp.getInstance(), "正在下载，请稍候...");
							RequestAVMeetVoice avMeetVoice = new RequestAVMeetVoice();
							avMeetVoice.download(mContext, voiceBody);
						}
					}
				}
			}
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {

		// A click never skips read items, so it simply starts or stops the item at this listener's
		// position.
		playNext(false);

	}

	@Override
	public void onRead(String s, String id, ArrayList<WorkLogVoice> list) {
		for (int i = 0; i < list.size(); i++) {
			WorkLogVoice it = list.get(i);
			if (it.getFileId().equals(id)) {
				it.setRead(true);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void startPlay(final File file,
			final PlayCompleteListener completeListener) {
		// The absolute path is stored on the item so that stopPlayVoice later uses the same key
		// that getAudioTrack is given here.
		voiceBody.filepath = file.getAbsolutePath();
		voiceList.get(position).filepath = file.getAbsolutePath();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Chunks are the minimum AudioTrack buffer size for 16 kHz mono 16-bit PCM,
					// and file bytes are written unchanged, so the file is played as raw PCM in
					// that format.
					int recBufSize = AudioTrack.getMinBufferSize(16000,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					fis = new FileInputStream(file);
					int len = 0;
					final byte[] data = new byte[recBufSize];
					AudioTrack track = avActivity.getAudioTrack(file
							.getAbsolutePath());
					// play starts before any data is written; the loop then feeds one chunk per
					// read until read returns 0 or -1 at end of file.
					track.play();
					CAMLog.e(TAG, "audiotrack play " + track + ";"
							+ file.getAbsolutePath());
					while ((len = fis.read(data)) > 0) {

						boolean writeSuccess = true;
						// write reports failure as a negative error code; any other result,
						// including a short count, counts as success.
						switch (track.write(data, 0, len)) {
						case AudioTrack.ERROR_BAD_VALUE:
						case AudioTrack.ERROR_INVALID_OPERATION:
						case AudioTrack.ERROR:
							writeSuccess = false;
						}
						if (!writeSuccess) {
							new Handler(mContext.getMainLooper())
									.post(new Runnable() {

										@Override
										public void run() {
											CAMLog.e(TAG,
													"audiotrack stop read error");
											stopPlay(file.getAbsolutePath());
										}
									});

							return;
						}
					}
					// The completion callback runs before the stream is closed, and the finally
					// block closes it again on every path.
					completeListener.onPlayCompleted();
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
					CAMLog.e(TAG, e.toString());
					// Any exception, including an IOException raised when stopPlayVoice closes the
					// shared stream mid-read, leads to stopPlay on the main thread.
					new Handler(mContext.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							CAMLog.e(TAG, "audiotrack stop exception");
							stopPlay(file.getAbsolutePath());
						}
					});

					return;
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

	private void stopPlay(String fileName) {
		stopPlayVoice(fileName);
		// isPlay is cleared on voiceBody, the item most recently chosen by playNext, not on an
		// item found from fileName.
		voiceBody.isPlay = false;
		adapter.notifyDataSetChanged();
	}

	public interface PlayCompleteListener {
		public void onPlayCompleted();
	}

}
