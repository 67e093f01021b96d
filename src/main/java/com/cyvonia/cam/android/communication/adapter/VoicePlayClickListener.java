/*
 * Plays the voice clip of one chat message when its bubble is tapped, or starts a download when
 * the file is not yet in the voice folder. One listener is made per message. The static isPlaying
 * and currentPlayListener fields, together with the activity's playMsgId, are shared by all of
 * them, so that only one clip is tracked as playing and a second tap on the same message stops it.
 * onClick marks the message read and stops any clip in progress, then calls playVoice, which
 * starts the MediaPlayer and the speaker animation; stopPlayVoice undoes both and refreshes the
 * list.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.task.DownloadVoiceTask;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 点击语音消息条 播放语音
public class VoicePlayClickListener implements View.OnClickListener
{
    ChatMessage message;
    VoiceBody voiceBody;
    /**
     * Shared by every listener; set just before playback starts and cleared by stopPlayVoice.
     */
    public static boolean isPlaying = false;
    ImageView iv_read_status;
    /**
     * The listener whose clip is playing. onClick calls stopPlayVoice on it rather than on this,
     * so a tap on another message stops the right clip.
     */
    public static VoicePlayClickListener currentPlayListener = null;
    /**
     * Assigned only by showAnimation; stopPlayVoice calls stop on it without a null check.
     */
    private AnimationDrawable voiceAnimation = null;
    private BaseAdapter adapter;
    MediaPlayer mediaPlayer = null;
    ImageView voiceIconView;
    Activity activity;
    private int chatType;

    public VoicePlayClickListener(ChatMessage message, ImageView v,
            ImageView iv_read_status, MessageAdapter adapter,
            Activity activity) {
        this.message = message;
        boolean isCome = message.getIsCome() == 1;
        // The uploader id decides how the voice body is parsed: the sender for an incoming message
        // (isCome == 1), or our own id for a message we sent.
        voiceBody = JSONParseHelper.parseVoiceBodyFromArrayString(
                message.getContent(), isCome ? message.getSenderId()
                        : CAMApp.getInstance().getSelfId());
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        this.voiceIconView = v;
        this.activity = activity;
        chatType = message.getReceiveType();
    }

    public void stopPlayVoice() {
        voiceAnimation.stop();
        // 显示喇叭的第一帧图
        if (message.getIsCome() == 1)
            voiceIconView.setImageResource(R.drawable.chat_voice_l0);
        else
            voiceIconView.setImageResource(R.drawable.chat_voice_r0);

        // Skipped when the completion path has already released the player and cleared the field,
        // so the player is not released twice.
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        ((ChatActivity) activity).playMsgId = null;
        // Redraws the list so the rows pick up the cleared playMsgId.
        adapter.notifyDataSetChanged();
    }

    public void playVoice(
            String filePath) {
        // A missing file ends the call silently, before any shared state is changed.
        if (!(new File(filePath).exists()))
        {
            return;
        }
        ((ChatActivity) activity).playMsgId = message.getMsgId();

        AudioManager audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Sends playback to the loudspeaker on the ring stream.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try
        {
            mediaPlayer.setDataSource(filePath);
            // prepare runs synchronously, so start can follow directly. An exception anywhere in
            // this block skips the rest of it, so isPlaying is not set.
            mediaPlayer.prepare();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Waits 500 ms after the clip ends before releasing the player and
                            // resetting the icon.
                            new Handler().postDelayed(new Runnable()
                            {

                                @Override
                                public void run() {
                                    mediaPlayer.release();
                                    // Clearing the field makes stopPlayVoice skip its own stop and
                                    // release.
                                    mediaPlayer = null;
                                    stopPlayVoice(); // stop animation
                                }

                            }, 500);

                        }

                    });
            // Set before start, so a tap that arrives during playback finds this listener.
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();

            // 如果是接收的消息则设置已读
            if (message.getIsCome() == 1)
            {
                if (iv_read_status != null
                        && iv_read_status.getVisibility() == View.VISIBLE)
                {
                    // Hides the read-status marker once an incoming clip starts playing.
                    iv_read_status.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e)
        {
        }
    }

    // show the voice playing animation
    private void showAnimation() {
        // play voice, and start animation
        if (message.getIsCome() == 1)
            voiceIconView.setImageResource(R.anim.voice_from_icon);
        else
            voiceIconView.setImageResource(R.anim.voice_to_icon);
        // The image set from the anim resource is an AnimationDrawable; its frames keep running
        // until stopPlayVoice stops them.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    private static final String TAG = "respone voice click";

    @Override
    public void onClick(View v) {
        // Sends a read request with flag 1 for this single message before anything else, even when
        // the tap only stops playback.
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        list.add(message);
        ((ChatActivity) activity).readReq(
                list,
                1);
        if (isPlaying)
        {
            // A tap on the message that is already playing only stops it, so the bubble acts as a
            // toggle.
            if (((ChatActivity) activity).playMsgId != null
                    && ((ChatActivity) activity).playMsgId.equals(message.getMsgId()))
            {
                currentPlayListener.stopPlayVoice();
                return;
            }
            // A different clip was playing: stop it, then go on to play this one.
            currentPlayListener.stopPlayVoice();
        }
        // 检查语音文件是否存在，存在就直接播放，否则下载文件
        File file = new File(
                FileUtils.getVoicePathDir() + File.separator
                        + voiceBody.getVoice());
        // The file name comes from the voice body parsed in the constructor, inside the shared
        // voice directory.
        if (file.exists() && file.isFile())
        {
            // Sets read state 3 and stores it by user, message and chat type before playback
            // starts.
            message.setIsRead(3);
            CAMApp.getInstance()
                    .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                    .updateMsgVoiceHasRead(
                            message.getUserId(),
                            message.getMsgId(),
                            chatType);
            playVoice(file.getPath());
        } else
        {
            // Without a local file, this tap only starts the download; playback does not begin
            // here.
            T.showShort(CAMApp.getInstance(), "正在下载，请稍候...");
            String uploader;
            // Uses the same uploader choice as the constructor, and the task gets a voice body
            // freshly parsed for that id.
            if (message.getIsCome() == 1)
            {
                uploader = message.getSenderId();
            } else
            {
                uploader = CAMApp.getInstance().getSelfId();
            }
            new DownloadVoiceTask(message, JSONParseHelper
                    .parseVoiceBodyFromArrayString(message.getContent(),
                            uploader), uploader).execute("");
        }
    }
}
