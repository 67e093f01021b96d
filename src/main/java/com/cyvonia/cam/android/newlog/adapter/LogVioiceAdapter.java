/*
 * Shows each voice clip of a work log as one list row: a length label, a bubble whose width grows
 * with the clip length, an unread dot, a delete button and a play icon. getView reuses row views
 * through a Holder kept in the view tag, then setView fills the row from voiceList at that
 * position. The adapter shares voiceList with each row's LogVoicePlayClickListener and with
 * DelOnclick, which removes entries and refreshes the list. When inAddView is false, each bind
 * also starts a background check that downloads the clip if no local copy and no recorded task
 * exist.
 */
package com.cyvonia.cam.android.newlog.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.event.LogVoicePlayClickListener;
import com.cyvonia.cam.android.newlog.utils.RequestPost;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 工作日志
 */
public class LogVioiceAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<WorkLogVoice> voiceList;
    private CAMApp app;
    private LayoutProportion proportion;
    private String staffId;
    /**
     * Only created here; the play listener receives this adapter and can reach the player through
     * this public field.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True in edit mode: rows show a delete button and skip downloading. False hides the button
     * and checks for missing audio on each bind.
     */
    public boolean inAddView;
    public WorkLog log;
    private RequestPost post;

    public LogVioiceAdapter(Context context, WorkLog log, ArrayList<WorkLogVoice> voiceLs, String id, boolean addView) {
        mContext = context;
        voiceList = voiceLs;
        app = CAMApp.getInstance();
        proportion = app.getProportion();
        staffId = id;
        inAddView = addView;
        this.log = log;
        mediaPlayer = new MediaPlayer();
        post = new RequestPost();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        if (voiceList != null && voiceList.size() > 0) {
            return voiceList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; a position outside a non-empty list still
        // throws from ArrayList.get.
        if (voiceList != null && voiceList.size() > 0) {
            return voiceList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // New rows get a Holder stored in the view tag, and recycled rows read it back below,
            // so the findViewById lookups run once per row view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.log_voice_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();

        }
        setView(holder, position);
        return convertView;
    }

    private void setView(Holder holder, int position) {
        WorkLogVoice voiceBody = voiceList.get(position);
        // A length of 12 is shown as 12".
        holder.voiceLength.setText(voiceBody.getLength() + "\"");

        ViewGroup.LayoutParams params = holder.voiceImgLay.getLayoutParams();
        int width = getVoiceViewWidth(voiceBody.getLength());
        params.width = width;

        // Listeners are replaced on every bind so a recycled row never acts on the voice it showed
        // before.
        holder.delBtn.setOnClickListener(new DelOnclick(voiceBody));
        holder.voiceImgLay.setOnClickListener(new LogVoicePlayClickListener(mContext, log, voiceList, this, position));
        // Rows of the current user's own log never show the unread dot; for other staff the dot
        // follows isRead. staffId must be non-null here.
        if (staffId.equals(app.getSelfId())) {
            holder.redDot.setVisibility(View.GONE);
        } else {
            if (voiceBody.isRead()) {
                holder.redDot.setVisibility(View.GONE);
            } else {
                holder.redDot.setVisibility(View.VISIBLE);
            }
        }
        if (inAddView) {
            holder.delBtn.setVisibility(View.VISIBLE);
        } else {
            holder.delBtn.setVisibility(View.GONE);
            downloadVoice(voiceBody);
        }
        // isPlay decides between the animated and the static icon; the else branch also resets a
        // recycled row that was animating.
        if (voiceBody.isPlay()) {
            holder.voiceBtn.setImageResource(R.anim.voice_from_icon);
            // The cast holds because voice_from_icon is loaded as a frame animation, which start
            // then runs.
            AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceBtn.getDrawable();
            voiceAnimation.start();
        } else {
            holder.voiceBtn.clearAnimation();
            holder.voiceBtn.setImageResource(R.drawable.chatfrom_voice_playing);
        }
    }

    /**
     * Checks two places for the clip, the log voice directory and the waiting-upload directory,
     * both named by getVoice. Only when both files are missing and the app's task map has no entry
     * for the file id does it call RequestPost.download. The file checks run off the UI thread.
     */
    private void downloadVoice(final WorkLogVoice voiceBody) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                File voiceFile = new File(FileUtils.getLogVoicePathDir() + File.separator + voiceBody.getVoice());
                File waitFile = new File(FileUtils.getWaitUpImagePathDir(FileUtils.waitLogVoicePathDir) + File.separator
                        + voiceBody.getVoice());
                if (!voiceFile.exists() && !waitFile.exists()) {
                    if (!CAMApp.getInstance().getAsyncTaskMap().containsKey(voiceBody.getFileId())) {
                        post.download(mContext, voiceBody);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Example on a 1080 px wide screen at 3 px per dip: oriSpace 450, maxWidth 630, minWidth 120,
     * targetWidth 510. A 30 s clip gives 120 + 510*30/60 = 375; lengths of 60 or more give 630. If
     * targetWidth is not positive, minWidth is returned.
     */
    private int getVoiceViewWidth(int length) {
        int oriSpace = DensityUtil.dip2px(mContext, 150);
        int maxWidth = DensityUtil.getScreenWidth(mContext) - oriSpace;
        int minWidth = DensityUtil.dip2px(mContext, 40);
        int targetWidth = maxWidth - minWidth;
        if (targetWidth > 0) {
            if (length > 60) {
                return maxWidth;
            }
            int width = minWidth + (targetWidth * length / 60);

            return width;
        }
        return minWidth;
    }

    /**
     * Row height is set to 70% of tableRowH, and the delete button becomes a square of 80% of
     * deleteImgH, e.g. 100 gives 80 by 80.
     */
    class Holder {
        LinearLayout body;
        RelativeLayout voiceImgLay;
        ImageView redDot;
        ImageView voiceBtn;
        ImageView voiceBgLeft;
        ImageView delBtn;
        TextView voiceLength;

        public Holder(View convertView) {
            body = convertView.findViewById(R.id.log_voice_item_layout);
            voiceImgLay = convertView.findViewById(R.id.log_voice_img_layout);
            redDot = convertView.findViewById(R.id.voice_red_dot);
            voiceBtn = convertView.findViewById(R.id.voice_btn);
            delBtn = convertView.findViewById(R.id.voice_delete_btn);
            voiceLength = convertView.findViewById(R.id.voice_time);
            // 设置高度
            ViewGroup.LayoutParams params = body.getLayoutParams();
            params.height = (int) (proportion.tableRowH * 0.7d);

            ViewGroup.LayoutParams camp = delBtn.getLayoutParams();
            camp.height = (int) (proportion.deleteImgH * 0.8d);

            ViewGroup.LayoutParams camp2 = delBtn.getLayoutParams();
            camp2.width = (int) (proportion.deleteImgH * 0.8d);

            // New rows start on the static icon; setView replaces it on every bind.
            voiceBtn.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            body.setOnClickListener(null);
        }
    }

    /**
     * Removes its voice from the shared list by equality, so it still finds the right entry after
     * positions shift.
     */
    class DelOnclick implements View.OnClickListener {
        WorkLogVoice voice;

        public DelOnclick(WorkLogVoice voice) {
            this.voice = voice;
        }

        @Override
        public void onClick(View v) {
            // Only when hosted by AddWorkLogActivity: the voice icon is shown again, and voices
            // flagged old are collected in the activity's delete list.
            if (mContext instanceof AddWorkLogActivity) {
                ((AddWorkLogActivity) mContext).voiceIconVisible(true);
                if (voice.isOld()) {
                    ((AddWorkLogActivity) mContext).getDelVoiceList().add(voice);
                }

            }
            voiceList.remove(voice);
            // voiceList is the same list the adapter reads, so the refresh drops the removed row
            // at once.
            notifyDataSetChanged();
        }
    }
}
