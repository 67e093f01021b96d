package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetAttdsCCs;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.task.GetMeetMsgListTask;
import com.cyvonia.cam.android.meeting.task.MeetDeleteTask;
import com.cyvonia.cam.android.meeting.util.CalendarEventUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.activity.MRFinishActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.view.ScrollLoadMoreView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListViewFooter;
import java.util.ArrayList;

/**
 * 会议-会议详情
 */
public class NewMeetingDetailActivity extends BaseWatcherActivity {
    private TextView attdsTv; // 参加人
    private TextView ccsTv; // 抄送人
    private TextView memberAttdsTv; // 参会人员

    private RelativeLayout bottomBtnLay; // 底部按钮布局
    private TextView bottomAttdTv; // 参加 等按钮
    private TextView bottomNoAttdTv;// 不参加 按钮
    private TextView bottomCheckTv;// 签到 按钮

    private CAMApp app;
    private MRBookBean meetingBean; // 详情数据
    private ArrayList<Staff> attdsChoiced; // 选中的参加人list
    private ArrayList<Staff> ccsChoiced; // 选中的抄送人list
    private ArrayList<MeetMember> oldNoReplyList; // 处理前未回复人员数据
    private ArrayList<MeetMember> oldReplyNoAttdList; // 处理前不参加人员数据
    private ArrayList<MeetMember> oldReplyAttdList; // 处理前确定参会人员数据
    private ArrayList<MeetMember> oldCheckList;// 处理前已签到人员数据
    private String scheduleId; // 会议任务ID
    private ArrayList<CommentBean> msgList; // 留言list
    private boolean hasMsgMore;// 留言是否还有更多
    private boolean isRunMsgMore;// 留言正在加载
    private boolean isRefresh;// 是否为刷新（否则为加载更多）
    public RelativeLayout baffleLayout; // 挡板布局
    private Handler meetMsgHandler; //留言回调

    private RelativeLayout bottomReplayParentLay; // 回复布局外面的框

    // 参会人员-点击
    private class MeetAttdsListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(
                    NewMeetingDetailActivity.this,
                    MeetAttdsActivity.class);
            // Only non-empty groups are put into the intent; the attendee page sees a missing
            // extra for an empty or null group.
            if (oldReplyAttdList != null && oldReplyAttdList.size() > 0) {
                intent.putExtra("extra_reply_attds", oldReplyAttdList);
            }
            if (oldReplyNoAttdList != null && oldReplyNoAttdList.size() > 0) {
                intent.putExtra("extra_reply_noattds",
                        oldReplyNoAttdList);
            }
            if (oldNoReplyList != null && oldNoReplyList.size() > 0) {
                intent.putExtra("extra_noreplys", oldNoReplyList);
            }
            if (oldCheckList != null && oldCheckList.size() > 0) {
                intent.putExtra("extra_check", oldCheckList);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    // 回复操作结果回调
    private class AddReplyHandler extends Handler {
        /**
         * Selects the success branch: 0 and 1 only refresh messages, 2 marks self as not attending
         * (replytype 1), 3 as attending (replytype 2), 4 as checked in (replytype 3).
         */
        private int replyType;

        public AddReplyHandler(int type) {
            replyType = type;
        }

        @Override
        public void handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            // Any nonzero what is a failure, and obj is expected to carry the message text; a null
            // obj would throw here.
            if (msg.what != 0) {
                T.showShort(CAMApp.getInstance(),
                        msg.obj.toString());
            } else {
                // Default page size for a refresh; it grows only when more than 20 messages are
                // already on screen.
                int msgSize = 20;
                switch (replyType) {
                    case 0:
                    case 1:
                        T.showShort(CAMApp.getInstance(),
                                "提交成功");
                        // 刷新，获取留言集合
                        isRefresh = true;
                        // A refresh reloads from offset 0, so once more than one page (20) is
                        // shown the request asks for everything already loaded plus one new entry;
                        // e.g. 35 shown messages gives a page size of 36. Otherwise only the first
                        // 20 would come back and the rest of the list would be lost.
                        if (msgList.size() > 20) {
                            msgSize = msgList.size() + 1;
                        }
                        new GetMeetMsgListTask(NewMeetingDetailActivity.this,
                                meetMsgHandler, null)
                                .exe(meetingBean.getBookid(), 0, msgSize);
                        break;
                    case 2: {
                        // 更新自己的回复状态，不在成员中则新增
                        boolean isExist = false;
                        // Every member entry matching the own id is updated, not only the first,
                        // so duplicate entries stay consistent.
                        for (int i = 0; i < meetingBean.members.size(); i++) {
                            if (meetingBean.members.get(i).getStaff()
                                    .equals(app.getSelfId())) {
                                meetingBean.members.get(i)
                                        .setReplytype(1);
                                isExist = true;
                            }
                        }
                        // The result is set to RESULT_OK only when a new member entry is appended,
                        // so the caller learns the member list grew.
                        if (!isExist) {
                            MeetMember m = new MeetMember();
                            m.setStaff(app.getSelfId());
                            m.setReplytype(1);
                            m.staffname = app.getStaffName();
                            meetingBean.members.add(m);
                            setResult(RESULT_OK);
                        }
                        // 重组数据源
                        MeetAttdsCCs mdcc = GetAttdsCCsUtil
                                .getAttdsCCs(meetingBean.members);
                        oldNoReplyList = mdcc.noReplys;
                        oldReplyNoAttdList = mdcc.replyNoAttds;
                        oldReplyAttdList = mdcc.replyAttds;
                        oldCheckList = mdcc.checkAttds;
                        memberAttdsTv.setText(GetAttdsCCsUtil
                                .getMeetAttdMembers(mdcc.counts));
                        T.showShort(CAMApp.getInstance(),
                                "操作成功");

                        // Declining the meeting removes its local calendar reminder.
                        CalendarEventUtil.delRemind(CAMApp.getInstance(),
                                meetingBean.getBookid());
                        // 刷新，获取留言集合
                        isRefresh = true;
                        // Same sizing as the reply case: from offset 0, a list of 35 messages
                        // requests 36 so nothing already shown is dropped.
                        if (msgList.size() > 20) {
                            msgSize = msgList.size() + 1;
                        }
                        new GetMeetMsgListTask(NewMeetingDetailActivity.this,
                                meetMsgHandler, null)
                                .exe(meetingBean.getBookid(), 0, msgSize);
                        break;
                    }
                    // 参加会议
                    case 3: {
                        // 更新自己的回复状态，不在成员中则新增
                        boolean isExist = false;
                        for (int i = 0; i < meetingBean.members.size(); i++) {
                            if (meetingBean.members.get(i).getStaff()
                                    .equals(app.getSelfId())) {
                                meetingBean.members.get(i).setReplytype(
                                        2);
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            MeetMember m = new MeetMember();
                            m.setStaff(app.getSelfId());
                            m.setReplytype(2);
                            m.staffname = app.getStaffName();
                            meetingBean.members.add(m);
                            setResult(RESULT_OK);
                        }
                        // 参会人字符串更改

                        if (attdsChoiced == null) {
                            attdsChoiced = new ArrayList<Staff>();
                            attdsChoiced.add(app.getSelfStaff());
                            attdsTv.setText(GetAttdsCCsUtil
                                    .getNameStringByArray(attdsChoiced));

                            changeMembers(attdsChoiced, ccsChoiced);

                            if (ccsChoiced != null && ccsChoiced.size() > 0) {
                                ccsTv.setText(GetAttdsCCsUtil
                                        .getNameStringByArray(ccsChoiced));
                            } else {
                                ccsTv.setText("");
                            }
                        } else {
                            // 排除重复
                            boolean isRe = false;
                            // Self is added only if no attendee already has the own id, so
                            // attending twice never duplicates the name.
                            for (int i = 0; i < attdsChoiced.size(); i++) {
                                if (attdsChoiced.get(i).getId()
                                        .equals(app.getSelfId())) {
                                    isRe = true;
                                    break;
                                }
                            }
                            if (!isRe) {
                                attdsChoiced.add(app.getSelfStaff());
                                attdsTv.setText(GetAttdsCCsUtil
                                        .getNameStringByArray(attdsChoiced));
                                
                                changeMembers(attdsChoiced, ccsChoiced);
                                
                                if (ccsChoiced != null && ccsChoiced.size() > 0) {
                                    ccsTv.setText(GetAttdsCCsUtil
                                            .getNameStringByArray(ccsChoiced));
                                } else {
                                    ccsTv.setText("");
                                }
                            }
                        }
                        // 重组数据源
                        MeetAttdsCCs mdcc = GetAttdsCCsUtil
                                .getAttdsCCs(meetingBean.members);
                        oldNoReplyList = mdcc.noReplys;
                        oldReplyNoAttdList = mdcc.replyNoAttds;
                        oldReplyAttdList = mdcc.replyAttds;
                        oldCheckList = mdcc.checkAttds;
                        memberAttdsTv.setText(GetAttdsCCsUtil
                                .getMeetAttdMembers(mdcc.counts));
                        T.showShort(CAMApp.getInstance(),
                                "参加会议成功");
                        break;
                    }
                    // 签到
                    case 4: {
                        T.showShort(CAMApp.getInstance(),
                                "签到成功");
                        // 更新自己的回复状态，不在成员中则新增
                        boolean isExist = false;
                        for (int i = 0; i < meetingBean.members.size(); i++) {
                            if (meetingBean.members.get(i).getStaff()
                                    .equals(app.getSelfId())) {
                                meetingBean.members.get(i)
                                        .setReplytype(3);
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            MeetMember m = new MeetMember();
                            m.setStaff(app.getSelfId());
                            m.setReplytype(3);
                            m.staffname = app.getStaffName();
                            meetingBean.members.add(m);
                            setResult(RESULT_OK);
                        }
                        // 重组数据源
                        MeetAttdsCCs mdcc = GetAttdsCCsUtil
                                .getAttdsCCs(meetingBean.members);
                        oldNoReplyList = mdcc.noReplys;
                        oldReplyNoAttdList = mdcc.replyNoAttds;
                        oldReplyAttdList = mdcc.replyAttds;
                        oldCheckList = mdcc.checkAttds;
                        memberAttdsTv.setText(GetAttdsCCsUtil
                                .getMeetAttdMembers(mdcc.counts));

                        // After check-in, attend and decline are hidden and the check button turns
                        // grey.
                        bottomAttdTv.setVisibility(View.GONE);
                        bottomNoAttdTv.setVisibility(View.GONE);
                        bottomCheckTv
                                .setText("已签到");
                        bottomCheckTv.setTextColor(Color
                                .parseColor("#A3A3A3"));
                        // 已签到后点击不再响应
                        bottomCheckTv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    break;
                }
                // Reached for every successful reply type: the reply box closes and the bottom
                // buttons come back, whatever the type did above.
                bottomReplayParentLay.setVisibility(View.GONE);
                bottomBtnLay.setVisibility(View.VISIBLE);
                Helper.waitingOff(baffleLayout);
            }
            super.handleMessage(msg);
        }
    }

    // 展示人员资料点击（参加人、抄送人、留言回复人、参会人员等）
    private class ShowProfileListener implements OnClickListener {
        private Staff s;

        public ShowProfileListener(Staff s) {
            this.s = s;
        }

        @Override
        public void onClick(View v) {
            // A listener built with no staff, or a staff without an id, ignores the tap.
            if (s == null) {
                return;
            }
            String staffId = s.getId();
            // 如果为空，不前往个人资料
            if (StringUtil.isEmpty(staffId)) {
                return;
            }
            // The profile opens only for oneself or when the phonebook is open; otherwise the tap
            // does nothing.
            if (staffId.equals(CAMApp.selfId)
                    || CAMApp.isPhonebookOpen) {
                Intent intent = new Intent(NewMeetingDetailActivity.this,
                        ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id", staffId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    private RepeatBean repeatBean;

    // 重复设置-点击
    private class RepeatOnClickListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(NewMeetingDetailActivity.this,
                    NewMissionActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory("com.moon.android.intent.category.WEEX");
            // 页面标识，4为选择重复页
            intent.putExtra("page", 4);
            // 传值
            intent.putExtra("map", MRUtil.swichRepeatMap(repeatBean));
            intent.putExtra("url", "file://assest/mission/RepetitionView.js");

            // 1009 is the request code the repeat result comes back under.
            startActivityForResult(intent, 1009);
        }
    }

    // 重复结束设置-点击
    private class RepeatFinishOnClickListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(NewMeetingDetailActivity.this,
                    MRFinishActivity.class);
            intent.putExtra("repeatbean", repeatBean);
            // 1010 is the request code for the repeat end result.
            startActivityForResult(intent, 1010);
        }
    }

    private ArrayList<FileBean> fileList; // 文件list

    // 附加-点击
    private class FileOnclick implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // At most 5 files in total; the picker is limited to the remaining slots, e.g. 3
            // attached files allow 2 more.
            if (fileList.size() < 5) {
                // 还可选的文件数
                int maxLength = 5 - fileList.size();

                Intent intent = new Intent();
                // fileSizeLimit is in megabytes; 1048576 converts it to bytes, and the long
                // literal keeps the product from overflowing int.
                intent.putExtra("limit_size", app.fileSizeLimit
                        * 1048576L);
                intent.putExtra("is_need_change_fileid", false);
                intent.putExtra("max_num", maxLength);
                intent.putExtra("limit_msg", "最多只能上传5个文件");
                intent.putExtra("btn_str", "完成");
                intent.setClass(NewMeetingDetailActivity.this,
                        FileActivity.class);
                // 1012 is the request code for picked files.
                startActivityForResult(intent,
                        1012);
            } else {
                T.showLong(NewMeetingDetailActivity.this,
                        "最多只能上传5个文件");
            }
        }
    }

    private XListViewFooter mFooterView; // 滚动添加更多

    // 留言-滚动加载更多
    private class ScrollLoadMore implements ScrollLoadMoreView.OnScrollToBottomListener {
        @Override
        public void onScrollBottomListener(boolean isBottom) {
            // Loads the next page only at the bottom, when the server said more exist, and when no
            // load is running; isRunMsgMore blocks duplicate requests while scrolling.
            if (isBottom && hasMsgMore && !isRunMsgMore) {
                isRunMsgMore = true;
                // isRefresh false tells the message handler to append this page instead of
                // replacing the list.
                isRefresh = false;
                // The offset is the count already shown, so the next 20 follow directly after.
                new GetMeetMsgListTask(NewMeetingDetailActivity.this,
                        meetMsgHandler, null).exe(
                        meetingBean.getBookid(), msgList.size(), 20);
                mFooterView.setState(2);
            }

        }
    }

    // 删除listener
    private class DeleteListener implements OnClickListener {
        /**
         * Holds the bean given at construction, which shadows the activity's field of the same
         * name.
         */
        private MRBookBean meetingBean;

        public DeleteListener(MRBookBean b) {
            meetingBean = b;
        }

        @Override
        public void onClick(View v) {
            final CustomDialog mDialog = new CustomDialog(
                    NewMeetingDetailActivity.this);
            mDialog.setTitle("提示");
            mDialog.setCancelable(true);
            mDialog.setMessage("是否删除该会议？");
            mDialog.setNegativeButton("否", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.setPositiveButton("是", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // The baffle covers the screen during the delete request and is hidden again
                    // in DelHandler.
                    baffleLayout.setVisibility(View.VISIBLE);
                    new MeetDeleteTask(NewMeetingDetailActivity.this,
                            new DelHandler(meetingBean.getBookid()), null).exe(meetingBean
                            .getBookid());
                }
            });
            mDialog.showDialog();
        }
    }

    // 删除后回传数据结果
    private class DelHandler extends Handler {
        private String id;

        public DelHandler(String id) {
            this.id = id;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The baffle is hidden before the result check, so it goes away on failure as well as
            // success.
            if (baffleLayout != null) {
                baffleLayout.setVisibility(View.GONE);
            }
            if (msg.what != 0) {
                String errMsg = msg.obj.toString();
                // An empty server message falls back to a generic delete-failed text.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "删除失败，请稍后再试";
                }
                T.showShort(CAMApp.getInstance(), errMsg);
            } else {
                // Broadcasts type 1 with the schedule id so list screens can drop this meeting,
                // then returns RESULT_OK and closes.
                Intent intent = new Intent("refresh_list_filter");
                intent.putExtra("type",
                        1);
                intent.putExtra("id",
                        scheduleId);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
