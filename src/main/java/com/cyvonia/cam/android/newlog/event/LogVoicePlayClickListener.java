/*
 * Plays a work log's voice clips in order when one is clicked, using the MediaPlayer owned by the
 * hosting AddWorkLogActivity, ManagerLogListActivity or StaffLogListActivity. onClick records the
 * log as the activity's current playback and calls playNext. playNext picks the clip at position,
 * finds its file locally or starts a download, and hands the path to playVoice. The completion
 * callback then stops the player and calls playNext again, skipping clips already read. Playing an
 * unread clip marks it read and posts the ids through VoiceReadTask, whose reply lands in onRead.
 */
package com.cyvonia.cam.android.newlog.event;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.inf.ReadInterface;
import com.cyvonia.cam.android.newlog.task.VoiceReadTask;
import com.cyvonia.cam.android.newlog.utils.RequestPost;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 语音点击播放
 *
 */

public class LogVoicePlayClickListener implements View.OnClickListener, ReadInterface {
    private static final String TAG = "respone voice click";
    /**
     * Assigned in playVoice just before start and shared by all instances through the static
     * field.
     */
    public static LogVoicePlayClickListener currentPlayListener = null;
    /**
     * Overwritten by every constructor, so VoiceReadTask replies go to the most recently built
     * listener, not necessarily the one that played the clip.
     */
    public static ReadInterface readListener = null;

    private ArrayList<WorkLogVoice> voiceList;
    private Context mContext;
    private BaseAdapter adapter;
    private AnimationDrawable voiceAnimation = null;
    private MediaPlayer mediaPlayer;
    /**
     * Clip last chosen by playNext; in AddWorkLogActivity the completion callback clears only this
     * clip's play flag.
     */
    WorkLogVoice voiceBody;
    /**
     * Index of the next clip playNext examines; it moves on when a clip starts playing or is
     * skipped as read.
     */
    private int position = 0;
    private WorkLog log;
    private RequestURL res;
    private AddWorkLogActivity awActivity;
    private ManagerLogListActivity mlActivity;
    private StaffLogListActivity slActivity;

    /**
     * One of the three activity fields is set from the context; a context that is neither
     * AddWorkLogActivity nor ManagerLogListActivity is cast to StaffLogListActivity, so other
     * context types throw ClassCastException.
     */
    public LogVoicePlayClickListener(Context _mContext,WorkLog _log,
            ArrayList<WorkLogVoice> _voiceList, BaseAdapter _adapter, int _position) {
        mContext = _mContext;
        voiceList = _voiceList;
        adapter = _adapter;
        position = _position;
        log = _log;
        res = CAMApp.getInstance().getRequestUrl();
        if(mContext instanceof AddWorkLogActivity) { // XXX:有点多余
            awActivity = (AddWorkLogActivity)mContext;
        } else if(mContext instanceof ManagerLogListActivity){
            mlActivity = (ManagerLogListActivity)mContext;
        } else {
            slActivity = (StaffLogListActivity)mContext;
        }

        readListener = this;
    }

    /**
     * Stops and releases the hosting activity's player, then sets it to null there, so playVoice
     * must fetch the player from the activity again.
     */
    public void stopPlayVoice() {
        if(mContext instanceof AddWorkLogActivity) {
            awActivity.getMediaPlayer().stop();
            awActivity.getMediaPlayer().release();
            awActivity.setMediaPlayer(null);
        } else if(mContext instanceof ManagerLogListActivity){
            mlActivity.getMediaPlayer().stop();
            mlActivity.getMediaPlayer().release();
            mlActivity.setMediaPlayer(null);
        } else {
            slActivity.getMediaPlayer().stop();
            slActivity.getMediaPlayer().release();
            slActivity.setMediaPlayer(null);
        }
    }

    public void playVoice(String filePath) {
        // A missing file returns before the player is touched, leaving any current playback
        // running.
        if (!(new File(filePath).exists())) {
            return;
        }
        AudioManager am;
        if(mContext instanceof AddWorkLogActivity) { // XXX:有点多余
            am = (AudioManager)((AddWorkLogActivity)mContext)
                    .getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = awActivity.getMediaPlayer();
        } else if(mContext instanceof ManagerLogListActivity){
            am = (AudioManager)((ManagerLogListActivity)mContext)
                    .getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = mlActivity.getMediaPlayer();
        } else {
            am = (AudioManager)((StaffLogListActivity)mContext)
                    .getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = slActivity.getMediaPlayer();
        }

        // Output goes to the loudspeaker in normal mode, and the player uses the ring stream.
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(true);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            new Handler().postDelayed(new Runnable(){
                                public void run(){
                                    // 播放结束后重置状态并播放下一条
                                    if(mContext instanceof ManagerLogListActivity){
                                        // List activities reset the log's whole voice list through
                                        // updateVoice with false; AddWorkLogActivity clears only
                                        // the current clip's flag.
                                        mlActivity.updateVoice(mlActivity.getPlayVoiceLog().getLogId(), mlActivity.getVoicelist(), false);
                                    } else if(mContext instanceof StaffLogListActivity) {
                                        slActivity.updateVoice(slActivity.getPlayVoiceLog().getLogId(), slActivity.getVoicelist(), false);
                                    } else {
                                        voiceBody.setPlay(false);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The player is freed before playNext(true), which skips clips
                                    // already read and starts the next one.
                                    stopPlayVoice();
                                    playNext(true);
                                }
                            }, 500);
                        }
                    });
            // Reached only when setDataSource and prepare succeed; if either throws, nothing plays
            // and this field keeps its old value.
            currentPlayListener = this;
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * isCom is true for automatic continuation and false for a click; only the automatic path
     * skips read clips. Example: three clips, clip 1 read, position 0. A click plays clip 0 and
     * position becomes 1. Its completion skips clip 1 (position 2) and plays clip 2 (position 3).
     * The next completion finds 3 ≥ 3 and only refreshes the adapter.
     */
    public void playNext(boolean isCom) {
        if (position < voiceList.size()) {
            voiceBody = (WorkLogVoice) voiceList.get(position);
            if (isCom && voiceBody.isRead()) {
                position++;
                playNext(true);
            } else {
                // Clicking a clip that is already playing toggles it off and stops playback.
                if (voiceBody.isPlay()) {
                    voiceBody.setPlay(false);
                    adapter.notifyDataSetChanged();
                    stopPlayVoice();
                    return;
                }
                WorkLogVoice tempVoiceBody = null;
                // Each other clip's play flag is cleared and the player is stopped once per other
                // clip, so only the chosen clip can show as playing.
                for (int i = 0; i < voiceList.size(); i++) {
                    if (position != i) {
                        tempVoiceBody = (WorkLogVoice) voiceList.get(i);
                        tempVoiceBody.setPlay(false);
                        adapter.notifyDataSetChanged();
                        stopPlayVoice();
                    }
                }

                // The log voice directory is checked first; only a file found here leads to the
                // read report below.
                File file = new File(FileUtils.getLogVoicePathDir() + File.separator + voiceBody.getVoice());
                if (file.exists() && file.isFile()) {
                    // position advances before playback, so the completion callback's playNext
                    // moves to the following clip.
                    position++;
                    voiceBody.setPlay(true);
                    adapter.notifyDataSetChanged();

                    playVoice(file.getPath());

                    // 标记为已读
                    if(log != null && !voiceBody.isRead()){
                        // The flag is set locally before the request goes out, so automatic
                        // continuation already treats this clip as read.
                        voiceBody.setRead(true);
                        VoiceReadTask voiceReadTask = new VoiceReadTask(mContext,null, null,log.getLogId(),voiceBody.getFileId(), voiceList, readListener);
                        // The body is JSON with logid and fileid, sent as UTF-8 to the
                        // QueryVoiceRead path.
                        HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.QueryVoiceRead));
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("logid",log.getLogId());
                            jsonObj.put("fileid",voiceBody.getFileId());
                            httpPost.setEntity(new StringEntity(jsonObj.toString(), "utf-8"));
                            voiceReadTask.execute(new HttpJson(httpPost));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return;
                } else {
                    // Falls back to the waiting-upload voice directory; a clip played from here is
                    // not reported as read.
                    file = new File(
                            FileUtils.getWaitUpImagePathDir(FileUtils.waitLogVoicePathDir)
                            + File.separator + voiceBody.getVoice());
                    if (file.exists() && file.isFile()) {
                        position++;
                        voiceBody.setPlay(true);
                        adapter.notifyDataSetChanged();
                        playVoice(file.getPath());
                    } else {
                        // Neither directory has the file, so a download starts and position stays
                        // put; the next call returns to this clip.
                        T.showShort(CAMApp.getInstance(), "正在下载，请稍候...");
                        new RequestPost().download(mContext, voiceBody);
                    }
                }
            }
        }else {
            // Past the last clip, only the adapter is refreshed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // If another log's voices are current in the list activity, that log's voice state is
        // reset and its playback stopped before this log and its list become current.
        if (mContext instanceof StaffLogListActivity) {
            if (slActivity.getPlayVoiceLog() != null && !slActivity.getPlayVoiceLog().getLogId().equals(log.getLogId())) {
                slActivity.updateVoice(slActivity.getPlayVoiceLog().getLogId(), slActivity.getVoicelist(), false);
                stopPlayVoice();
            }
            slActivity.setPlayVoiceLog(log);
            slActivity.setVoicelist(voiceList);
        } else if (mContext instanceof ManagerLogListActivity) {
            if (mlActivity.getPlayVoiceLog() != null && !mlActivity.getPlayVoiceLog().getLogId().equals(log.getLogId())) {
                mlActivity.updateVoice(mlActivity.getPlayVoiceLog().getLogId(), mlActivity.getVoicelist(), false);
                stopPlayVoice();
            }
            mlActivity.setPlayVoiceLog(log);
            mlActivity.setVoicelist(voiceList);
        }
        // false makes a click play the clip at position even if it was already read.
        playNext(false);
    }

    @Override
    public void onRead(String _logId, String _fileId, ArrayList<WorkLogVoice> voiceList) {
        for (int i = 0; i < voiceList.size(); i++) {
            WorkLogVoice temp = voiceList.get(i);
            if (temp.getFileId().equals(_fileId)) {
                temp.setRead(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        if(mContext instanceof ManagerLogListActivity) {
            mlActivity.updateVoice(_logId, voiceList, true);
        } else if(mContext instanceof StaffLogListActivity) {
            slActivity.updateVoice(_logId, voiceList, true);
        }

    }
}
