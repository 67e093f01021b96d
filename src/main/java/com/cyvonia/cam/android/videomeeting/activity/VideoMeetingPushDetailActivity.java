/*
 * Handles a tap on a video meeting push notification: on API 21 and above it reads the meeting id
 * from CAMApp, requests the tenant's maximum meeting capacity, then the meeting details, and saves
 * the meeting parameters. Control moves from maxCapacityHandler to videoMeetHandler to
 * CheckSDKInit to JoinmeetHandler to prepareJoinMeet, and each step is started by the previous
 * step's message. The fields capacity and videoMeetBean carry results between steps. An empty
 * result or an error shows a message and finishes.
 */
package com.cyvonia.cam.android.videomeeting.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.bean.VideoMeetBean;
import com.cyvonia.cam.android.videomeeting.task.GetMaxCapacityTask;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetListTask;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;

/**
 * 视频会议推送通知时的点击处理
 */
public class VideoMeetingPushDetailActivity extends BaseWatcherActivity {
    private RelativeLayout baffleLayout;
    /**
     * Starts at 100; maxCapacityHandler replaces it before the details are requested.
     */
    private int capacity = 100;
    /**
     * Read from CAMApp rather than from the intent.
     */
    private String avmeetid;
    private VideoMeetBean videoMeetBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomeetpush);
        initView();
        
        // Below API 21 the screen finishes without making any request.
        if (Build.VERSION.SDK_INT < 21){
            T.showLong(CAMApp.getInstance(), "5.0以下系统不支持音视频会议");
            finish();
        }else{
            Helper.waitingOn(baffleLayout);
            avmeetid = CAMApp.getInstance().getAvmeetId();
            // An empty id closes the screen without a message.
            if (StringUtil.isEmpty(avmeetid)) {
                finish();
            }
            else {
                getMaxCapacity();
            }
        }
    }

    private void initView() {
        View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progress);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffleLayout.addView(v);
    }

    /**
     * 获取单位最大支持人数
     */
    private void getMaxCapacity() {
        new GetMaxCapacityTask(this, maxCapacityHandler,
                null).getMaxCapacity();
    }

    /**
     * Created during field initialisation on the thread that constructs the activity. Code 0 sets
     * capacity from arg1 and code 2 sets it to 100; any other code keeps the previous value, which
     * starts at 100. The meeting details are then requested in every case.
     */
    private Handler maxCapacityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    capacity = msg.arg1;
                    break;
                }
                case 2: {
                    capacity = 100;
                    break;
                }
                default:
                    break;
            }
            new VideoMeetListTask(VideoMeetingPushDetailActivity.this,
                    videoMeetHandler,
                    null).getPushVMeet(
                    avmeetid);
        }
    };

    private Handler videoMeetHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Only the first entry is used; an empty list means the meeting is not in the
                    // current tenant.
                    ArrayList<VideoMeetBean> vmList = (ArrayList<VideoMeetBean>) msg.obj;
                    if (vmList != null && vmList.size() > 0) {
                        videoMeetBean = vmList.get(0);
                        Helper.waitingOff(baffleLayout);
                        // run() is called directly rather than posted; it sends a message, so
                        // prepareJoinMeet runs on a later pass of the main looper.
                        new CheckSDKInit().run();
                    }
                    else {
                        T.showLong(CAMApp.getInstance(), "该会议不在当前单位中，请切换单位");
                        finish();
                    }
                    break;
                }
                case 2: {
                    // Code 2 carries error text in obj; it is shown only when non-empty, and the
                    // screen closes either way.
                    String result = (String) msg.obj;
                    if (!StringUtil.isEmpty(result)) {
                        T.showShort(CAMApp.getInstance(),
                                result);
                    }
                    finish();
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * vmBean must be non-null; this is reached only after videoMeetBean was set from a non-empty
     * list.
     */
    private void prepareJoinMeet(VideoMeetBean vmBean) {
        String avmeetingNumber = vmBean.number;
        String topic = vmBean.topic;
        boolean openvideo = vmBean.video;
        boolean using_Audio = vmBean.voice;
        boolean autorecord = vmBean.record;
        ArrayList<InviteBean> list = vmBean.attds;
        long hourTime = CAMApp.getServerTimeLong();// 服务器时间
        // 保存会议参数
        VideoMeetUtil.saveMeetParam(this,
                capacity,
                avmeetingNumber,
                topic,
                openvideo,
                using_Audio,
                autorecord,
                hourTime,
                list, true);
        VideoMeetUtil.saveMeetParam(this, vmBean.id);
    }

    /**
     * Bound to the main looper passed in by CheckSDKInit; any message triggers prepareJoinMeet
     * with the stored bean.
     */
    private class JoinmeetHandler extends Handler {

        public JoinmeetHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            prepareJoinMeet(videoMeetBean);
        }
    }

    private class CheckSDKInit implements Runnable {

        @Override
        public void run() {
            // The isFinishing check keeps a screen that is already closing from saving meeting
            // parameters.
            if (VideoMeetingPushDetailActivity.this != null
                    && !VideoMeetingPushDetailActivity.this.isFinishing()) {
                new JoinmeetHandler(VideoMeetingPushDetailActivity.this.getMainLooper()).sendEmptyMessage(0);
            }
        }
    }
}
