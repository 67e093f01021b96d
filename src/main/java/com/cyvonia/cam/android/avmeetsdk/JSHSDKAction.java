/*
 * Joins or starts video meetings through the Zoom SDK's MeetingService, using the same set of
 * meeting options for both. joinMeeting runs straight through. creatStartMeeting first sends
 * SHOW_BAFFLE to the caller's handler and asks GetAvailableAccountTask for an account.
 * AccountHandler, running on the context's main looper, passes the returned parameters to
 * startMeeting. startMeeting reports success to JSHStartMeetListener, while startMeeting's failure
 * paths and AccountHandler's failure cases send HIDE_BAFFLE so the caller can remove its cover.
 * The caller's handler is the only link between these steps and must understand both codes.
 */
package com.cyvonia.cam.android.avmeetsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.videomeeting.bean.CreateMeetParameter;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.task.GetAvailableAccountTask;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

public class JSHSDKAction {

    /**
     * Codes sent as message what values to the caller's handler: 0 shows the cover and 1 hides it.
     */
    public static final int HIDE_BAFFLE = 1;
    public static final int SHOW_BAFFLE = 0;

    /**
     * 加入会议
     * 
     * @param hasvideo 是否开启视频
     * @param hasaudio 是否开启语音
     * @param no_invite 是否隐藏邀请按钮
     */
    public static void joinMeeting(final Context context, String number, String topic,
                                   boolean hasvideo, boolean hasaudio, boolean autoleaveall, boolean no_invite){
        //check Init
        if(!isZoomInit()){
            T.show(context, "初始化中，稍等片刻，马上就好");
            return;
        }
        if(StringUtil.isEmpty(number)){
            T.show(context, "房间号为空");
            return;
        }
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if(meetingService == null){
            return;
        }
        //判断是否正在一场会议中，如果回到会议
        if(meetingService.getMeetingStatus() != MeetingStatus.MEETING_STATUS_IDLE){
            meetingService.returnToMeeting(context);
            return;
        }
        // Every join disables driving mode, phone dial-in and dial-out, and audio disconnect, and
        // uses the same view option. The audio and video flags are the inverse of hasaudio and
        // hasvideo.
        JoinMeetingOptions options = new JoinMeetingOptions();
        options.no_driving_mode = true;
        options.no_invite = no_invite;
        options.no_dial_in_via_phone = true;
        options.no_dial_out_to_phone = true;
        options.no_disconnect_audio = true;
        options.meeting_views_options = 16;

        options.no_audio = !hasaudio;
        options.no_video = !hasvideo;
        //上报员工ID
        options.participant_id = CAMApp.getInstance().getSelfId();
        //自定义会议ID
        String customMeetID = "";
        // Example: topic "Weekly" with number "123" gives "Weekly", a newline, the meeting-number
        // label and "123". An empty topic gives the label and "123" only. The second check works
        // because customMeetID is non-empty only when a topic was given.
        if(!StringUtil.isEmpty(topic)){
            customMeetID = customMeetID + topic;
        }
        if(!StringUtil.isEmpty(customMeetID)){
            customMeetID = customMeetID + "\n会议号：" + number;
        }else{
            customMeetID = "会议号：" + number;
        }
        options.custom_meeting_id = customMeetID;

        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = VideoMeetUtil.getSelfScreenName(context);
        params.meetingNo = number;
        //加入会议密码
        params.password = "";
        //加入会议
        meetingService.joinMeetingWithParams(context, params, options);
    }

    public static void creatStartMeeting(final Context context,final JSHStartMeetListener listener,
                                         final String topic,
            final boolean hasvideo,final boolean hasaudio,final boolean isrecord
            ,ArrayList<InviteBean> beans , final Handler showbaffleHandler){
        // The cover is shown before the account request so the user cannot act while it is
        // pending.
        showHideBaffle(true, showbaffleHandler);
        int ccnum = 0;
        if(beans != null){
            // The invite count is 0 when beans is null; it goes to the account lookup along with
            // the topic.
            ccnum = beans.size();
        }
        // The handler uses the context's main looper, so the account result and the startMeeting
        // it triggers run on the main thread. This method returns before the meeting starts.
        GetAvailableAccountTask getAccountTask = new GetAvailableAccountTask(
                context,
                new AccountHandler(context.getMainLooper(),
                        context, listener, topic, hasvideo, hasaudio,
                        isrecord, showbaffleHandler), null);
        getAccountTask.getAvailableAccout(ccnum , topic);
    }

    private static void showHideBaffle(boolean isShow , Handler showbaffleHandler){
        // With a null handler, the show and hide requests are dropped.
        if(showbaffleHandler != null){
            if(isShow){
                //显示遮挡
                showbaffleHandler.sendEmptyMessage(SHOW_BAFFLE);
            }else{
                //隐藏遮挡
                showbaffleHandler.sendEmptyMessage(HIDE_BAFFLE);
            }
        }
    }

    /**
     * 创建者或HOST开始会议
     * @param context
     * @param listener
     * @param capacity
     * @param userid
     * @param token
     * @param zoomaccessToken
     * @param meetid
     * @param topic
     * @param hasvideo
     * @param hasaudio
     * @param no_invite
     * @param uuid
     * @param showbaffleHandler
     */
    public static void startMeeting(final Context context, final JSHStartMeetListener listener , final int capacity ,
            final String userid , final String token , final String zoomaccessToken ,
            final String meetid,final String topic ,final boolean hasvideo,
            final boolean hasaudio,final boolean no_invite,
            final String uuid , final Handler showbaffleHandler) {
        // The early exits hide the cover because creatStartMeeting showed it before calling here.
        if(!isZoomInit()){
            T.showShort(CAMApp.getInstance(), "初始化中，稍等片刻，马上就好");
            //不显示遮挡
            showHideBaffle(false , showbaffleHandler);
            return;
        }
        if(StringUtil.isEmpty(meetid)){
            T.show(CAMApp.getInstance(), "房间号为空");
            //不显示遮挡
            showHideBaffle(false , showbaffleHandler);
            return;
        }
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();

        StartMeetingOptions opts = new StartMeetingOptions();
        //关闭行车模式
        opts.no_driving_mode = true;
        opts.no_invite = no_invite;

        opts.no_dial_in_via_phone = true;
        opts.no_dial_out_to_phone = true;
        opts.no_disconnect_audio = true;
        opts.meeting_views_options = 16;
        //默认音视频设置
        opts.no_audio = !hasaudio;
        opts.no_video = !hasvideo;
        //上报员工ID
        opts.participant_id = CAMApp.getInstance().getSelfId();
        //自定义会议ID
        String customMeetID = "";
        if(!StringUtil.isEmpty(topic)){
            customMeetID = customMeetID + topic;
        }
        if(!StringUtil.isEmpty(customMeetID)){
            customMeetID = customMeetID + "\n会议号：" + meetid;
        }else{
            customMeetID = "会议号：" + meetid;
        }
        opts.custom_meeting_id = customMeetID;

        StartMeetingParamsWithoutLogin params = new StartMeetingParamsWithoutLogin();
        //user_id
        params.userId = userid;
        //zoomtoken
        params.zoomToken = token;
        //msid
        params.meetingNo = meetid;
        //账户类型
        params.userType = 99;
        //显示名
        params.displayName = CAMApp.uname;
        //zoomaccesstoken
        params.zoomAccessToken = zoomaccessToken;
        //开始会议
        int ret = meetingService.startMeetingWithParams(context, params, opts);
        // A return value of 0 means the start was accepted. The listener then receives the
        // capacity and uuid from the account lookup, and the cover is not hidden here. Any other
        // value hides the cover and shows a message containing that value.
        if(ret == 0){
            if(listener != null){
                listener.onStartMeetSuccess(meetid,capacity , uuid, userid);
            }
        }else{
            //不显示遮挡
            showHideBaffle(false , showbaffleHandler);
            T.showShort(CAMApp.getInstance(), "启动会议失败，请稍候再试。错误码(" + ret + ")");
        }
    }

    /**
     * Any status other than idle counts as in a meeting; no meeting service counts as not in one.
     */
    public static boolean isInAVMeeting(){
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if(meetingService == null){
            return false;
        }
        return meetingService.getMeetingStatus() != MeetingStatus.MEETING_STATUS_IDLE;
    }

    private static boolean isZoomInit(){
        return ZoomSDK.getInstance().isInitialized();
    }

    /**
     * Holds the creatStartMeeting arguments until the account result arrives. capacity is filled
     * from the result message's arg1.
     */
    private static class AccountHandler extends Handler{
        private Context context;
        private JSHStartMeetListener listener;
        private String topic;
        private boolean hasvideo;
        private boolean hasaudio;
        private boolean isrecord;
        private int capacity;
        private Handler showbaffleHandler;

        public AccountHandler(Looper looper,Context context, JSHStartMeetListener listener ,
                              String topic, boolean hasvideo, boolean hasaudio, boolean isrecord , Handler handler) {
            super(looper);
            this.context = context;
            this.listener = listener;
            this.topic = topic;
            this.hasvideo = hasvideo;
            this.hasaudio = hasaudio;
            this.isrecord = isrecord;
            this.showbaffleHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A result message with what 0 carries a CreateMeetParameter in obj. A null
                // parameter hides the cover and shows a retry message instead of starting.
                // Meetings started here always show the invite button.
                case 0:
                    CreateMeetParameter parameter = (CreateMeetParameter)msg.obj;
                    capacity = msg.arg1;
                    if(parameter != null){
                        startMeeting(context, listener, capacity, parameter.userid, parameter.token, parameter.zak, parameter.number, topic, hasvideo, hasaudio, false, parameter.uuid , showbaffleHandler);
                    }else{
                        //隐藏遮挡
                        showHideBaffle(false , showbaffleHandler);
                        T.showShort(CAMApp.getInstance(), "请稍候再试");
                    }
                    break;
                // A result message with what 2 carries error text in obj. Empty text only hides
                // the cover; other codes are ignored.
                case 2:
                    //隐藏遮挡
                    showHideBaffle(false , showbaffleHandler);
                    String showmsg = (String)msg.obj;
                    if(!StringUtil.isEmpty(showmsg)){
                        T.showShort(CAMApp.getInstance(), showmsg);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
