/*
 * Plays a list of BillVoice recordings one after another through a single MediaPlayer shared by
 * every instance, and keeps each entry's play flag in step with the adapter. A click stops
 * whatever is playing and calls playNext(false) from this listener's position. playNext finds the
 * audio file under FileUtils.getCustomForm() and hands it to playVoice. The completion callback of
 * playVoice calls playNext(true) to move on, skipping entries already marked read. onRead marks an
 * entry read when its file id matches, and the inner receiver stops the shared player on a
 * stop_play_voice broadcast.
 */
package com.cyvonia.cam.android.customform.plugin.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;

import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.inf.ReadInterface;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;

/**
 * 播放声音
 */
public class VoicePlayClickListener implements OnClickListener,
        ReadInterface {

    private static final String TAG = "respone voice click";

    /**
     * Static, so every instance drives the same player; null means no player exists yet and
     * getMediaPlayer will create one.
     */
    private static MediaPlayer mediaPlayer = null;

    private AnimationDrawable voiceAnimation = null;
    private Context mContext;
    BillVoice voiceBody;
    private BaseAdapter adapter;
    public static VoicePlayClickListener currentPlayListener;
    private CAMApp camApp;
    private ArrayList<BillVoice> voiceList;
    /**
     * Index into voiceList of the next entry to consider; playNext advances it before starting
     * playback, so afterwards it points past the entry now playing.
     */
    private int position = 0;

    public VoicePlayClickListener(Context context,
            ArrayList<BillVoice> voiceList, BaseAdapter adapter, int position) {
        this.mContext = context;
        this.voiceList = voiceList;
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Works even when nothing is playing, because getMediaPlayer creates a player if none exists;
     * clearing the reference makes the next playback build a fresh player.
     */
    private void stopPlayVoice() {
        getMediaPlayer().stop();
        getMediaPlayer().release();
        setMediaPlayer(null);
    }

    private void playVoice(final String filePath) {
        File file = new File(filePath);
        // A missing file starts nothing and leaves the entry's play flag as the caller set it.
        if (!file.exists()) {
            return;
        }
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = getMediaPlayer();
        // Routes output through the loudspeaker on the ring stream.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() blocks until the file is ready; any exception here or in start() is
            // swallowed, so playback simply does not begin.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // The 500 ms delay leaves a short pause before the flag is cleared, the player
                    // is freed and playNext(true) continues past read entries.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            voiceBody.setPlay(false);
                            adapter.notifyDataSetChanged();
                            stopPlayVoice();
                            playNext(true);
                        }
                    }, 500);
                }
            });
            // Publishes this instance as the one currently driving the shared player.
            currentPlayListener = this;
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * isPlayNext is true for automatic continuation after a clip ends and false for a user click;
     * past the end of the list only the adapter is refreshed.
     */
    public void playNext(final boolean isPlayNext) {
        if (position < voiceList.size()) {
            voiceBody = voiceList.get(position);
            // During auto-advance, read entries are skipped by recursion: from position 2, with
            // entries 2 and 3 read, it lands on entry 4.
            if (isPlayNext && voiceBody.isRead()) {
                position++;
                playNext(true);
            } else {
                // An entry already flagged as playing makes the call a toggle that stops playback
                // and leaves position unchanged.
                if (voiceBody.isPlay()) {
                    voiceBody.setPlay(false);
                    adapter.notifyDataSetChanged();
                    stopPlayVoice();
                    return;
                }

                // Clears the play flag on every other entry so only one row shows as playing, and
                // the shared player is stopped and released before the new clip starts.
                for (int i = 0; i < voiceList.size(); i++) {
                    if (position != i) {
                        voiceList.get(i).setPlay(false);
                        adapter.notifyDataSetChanged();
                        stopPlayVoice();
                    }
                }

                // The entry's voice name is resolved against the custom-form folder; if that file
                // is not present yet, a short toast is shown and position stays where it is.
                File file = new File(FileUtils.getCustomForm()
                        + File.separator + voiceBody.getVoice());
                if (file.exists() && file.isFile()) {
                    position++;
                    voiceBody.setPlay(true);
                    adapter.notifyDataSetChanged();
                    playVoice(file.getPath());
                } else
                    T.showShort(mContext, "语音正在下载！");

            }
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Stops current audio first, then plays from this listener's position without skipping
        // read entries.
        stopPlayVoice();
        playNext(false);
    }

    /**
     * Marks only the first entry whose file id equals voiceId as read; gid and weixinvLst are not
     * used.
     */
    @Override
    public void onRead(String gid, String voiceId,
            ArrayList<WorkLogVoice> weixinvLst) {
        for (int i = 0; i < voiceList.size(); i++) {
            BillVoice voiceBody = voiceList.get(i);
            if (voiceBody.getFileId().equals(voiceId)) {
                voiceBody.setRead(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Lazily creates the shared player, so it never returns null.
     */
    private static MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    private void setMediaPlayer(MediaPlayer mediaPlayer) {
        VoicePlayClickListener.mediaPlayer = mediaPlayer;
    }

    /**
     * Inner class, so it needs an enclosing listener instance; it acts on the static player and
     * therefore stops playback started by any instance, without clearing entry play flags.
     */
    public class StopPlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("stop_play_voice")) {
                getMediaPlayer().stop();
                getMediaPlayer().release();
                mediaPlayer = null;
            }
        }
    }
}
