/*
 * Builds the chat details panel inside DiscussionGroupActivity, either for a group or for a
 * one-to-one chat with one staff member, and the constructor used decides which rows appear.
 * Members kept in memberList are handed with gridViewList to utils.gerPartMember, and
 * GridViewAdapter shows gridViewList in a grid whose taps open profiles, the member list or a
 * staff picker started for a result. The do-not-disturb and pin switches post a ChatOperation
 * request through MuteGroupNotifyTask, remembering the target in reqBtnId, reqSbtnType and isGroup
 * so muteGroupHandler can store or undo the switch state. Leaving a group posts a removal request
 * through AlterGroup, whose replies reach handler. addMember, deleteMember, setGroupName and
 * setNotEdit are public so the panel can be changed after it is built.
 */
package com.cyvonia.cam.android.communication.group.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.SearchChatHisActivity;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.activity.DeleteMemberActivity;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.communication.group.activity.MemberListActivity;
import com.cyvonia.cam.android.communication.group.activity.StaffListActivity;
import com.cyvonia.cam.android.communication.group.adapter.GridViewAdapter;
import com.cyvonia.cam.android.communication.group.task.AlterGroup;
import com.cyvonia.cam.android.communication.group.task.MuteGroupNotifyTask;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讨论组详情页面
 */
public class DiscussionGroupBody extends RelativeLayout {
    private Context context;
    private DiscussionGroupActivity mActivity;
    private LayoutInflater inflater;
    private Staff staff;
    private Group group;
    private GridView groupMember;
    private GridViewAdapter adapter;
    /**
     * List the grid adapter reads; it is passed to utils.gerPartMember alongside memberList, and
     * every change must be followed by adapter.notifyDataSetChanged to show up.
     */
    private ArrayList<Staff> gridViewList;
    /**
     * Full member list; grid positions are used as indexes into it when opening a profile, and its
     * size drives the count label.
     */
    private ArrayList<Staff> memberList;
    private Utils utils;
    private RelativeLayout discussionGroupLay;
    private LinearLayout groupMemberLay, centerLay;
    private RelativeLayout deleteMemberLay;
    private RelativeLayout footerLay;
    private Button exitGroupBtn;
    private TextView groupName;
    private TextView memberCount;
    private RelativeLayout muteGroupNotifyLay, chatTopLay;
    private SlipButton muteGroupNotifyBtn, chatTopBtn;
    private LayoutProportion proportion;
    private ImageView rigthImg, rigthIcon;
    private RelativeLayout numberLay;
    /**
     * Suffix appended to the member count, so 12 members display as 12 followed by this string.
     */
    private static final String REN = "人";
    private CAMApp app;
    /**
     * Mode of the pending switch request, written by requestMuteGroupNotify and read by
     * muteGroupHandler; setView has its own parameter of the same name and does not touch this
     * field.
     */
    private boolean isGroup;
    private String reqBtnId; // 开关请求对应的群组或员工id
    /**
     * Which switch the pending request belongs to, TYPE_TOP or TYPE_NODISTURB; only the latest
     * request is remembered, so a reply acts on whichever switch was toggled last.
     */
    private int reqSbtnType;
    private RequestURL res;
    /**
     * These values are the type codes the switch listeners pass, and they also pick the message
     * kind in requestMuteGroupNotify.
     */
    private final int TYPE_TOP = 0;
    private final int TYPE_NODISTURB = 1;
    private RelativeLayout body;
    /**
     * Receives AlterGroup replies for leaving the group; each handled case first drops the wait
     * indicator, and codes 101 and 9702 re-enable the exit button that the click disabled.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    if(mActivity!=null){
                        mActivity.waitOff();
                    }
                    if(exitGroupBtn!=null){
                        exitGroupBtn.setClickable(true);
                    }
                    // msg.obj must be a String for this case, otherwise the cast throws.
                    String message = (String) msg.obj;
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    break;
               // Finishes the activity with RESULT_OK and an Intent carrying type 1 and the group
               // id, so the caller can tell how the screen was closed.
               case 3:  
                    if(mActivity!=null){
                        mActivity.waitOff();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type", 1); // 用于之后区分返回键退出时的操作
                    intent.putExtra("group_id", group.getId());
                    mActivity.setResult(mActivity.RESULT_OK,intent);
                    mActivity.finish();
                    break;
                case 9702:                
                    if(mActivity!=null){
                        mActivity.waitOff();
                    }
                    if(exitGroupBtn!=null){
                        exitGroupBtn.setClickable(true);
                    }
                    break;
            }
        }

    };

    /**
     * Group variant: members come sorted from utils.getSubStaffsSort(group), the grid list is
     * built with the group's read-only flag, then setView(true) wires the group rows; the context
     * must be a DiscussionGroupActivity because it is cast for results and the wait indicator.
     */
    public DiscussionGroupBody(Context context, CAMApp app, LayoutProportion proportion,
            Group group) {
        super(context);
        this.context = context;
        this.proportion = proportion;
        this.group = group;
        this.app = app;
        res = app.getRequestUrl();
        utils = new Utils();
        mActivity = ((DiscussionGroupActivity) context);
        inflater = LayoutInflater.from(context);
        // Inflated without a parent and added to this view at the end of the constructor, after
        // setView has looked up and sized its children.
        body = (RelativeLayout) inflater.inflate(R.layout.discussion_group, null);
        memberList = new ArrayList<Staff>();
        gridViewList = new ArrayList<Staff>();
        ArrayList<Staff> memSet = utils.getSubStaffsSort(group);
        memberList.addAll(memSet);
        utils.gerPartMember(group.isReadOnly(), gridViewList, memberList);
        if (group != null) {
            setView(true);
        }
        this.addView(body);
    }

    /**
     * One-to-one variant: memberList holds only this staff, the grid list is built with the flag
     * false, and setView(false) hides the group-only rows.
     */
    public DiscussionGroupBody(Context context, CAMApp app, LayoutProportion proportion,
            Staff staff) {
        super(context);
        this.context = context;
        this.proportion = proportion;
        this.staff = staff;
        this.app = app;
        res = app.getRequestUrl();
        utils = new Utils();
        mActivity = ((DiscussionGroupActivity) context);
        inflater = LayoutInflater.from(context);
        body = (RelativeLayout) inflater.inflate(R.layout.discussion_group, null);
        memberList = new ArrayList<Staff>();
        gridViewList = new ArrayList<Staff>();
        memberList.add(staff);
        utils.gerPartMember(false, gridViewList, memberList);
        setView(false);
        this.addView(body);
    }

    /**
     * @param isGroup true: 群组, false: 单个员工
     */
    private void setView(boolean isGroup) {
        // Looks up the rows, sizes them from proportion, then attaches listeners for either group
        // or single-staff mode; the chat history row is wired the same way in both modes.
        inflater = LayoutInflater.from(context);
        discussionGroupLay = (RelativeLayout) body.findViewById(R.id.discussion_group_lay);
        footerLay = (RelativeLayout) body.findViewById(R.id.group_detail_footer);
        groupMemberLay = (LinearLayout) body.findViewById(R.id.group_member_lay);
        groupMember = (GridView) body.findViewById(R.id.group_member);
        centerLay = (LinearLayout) body.findViewById(R.id.center_lay);  
        numberLay = (RelativeLayout) body.findViewById(R.id.number_lay);
        memberCount = (TextView) body.findViewById(R.id.member_num);

        // A transparent selector keeps the grid from drawing a highlight behind tapped cells.
        groupMember.setSelector(new ColorDrawable(0));
        exitGroupBtn = (Button) body.findViewById(R.id.exit_group_btn);
        rigthImg = (ImageView) body.findViewById(R.id.right_img);
        rigthIcon = (ImageView) body.findViewById(R.id.arrows_right_img);
        deleteMemberLay = (RelativeLayout) body.findViewById(R.id.delete_member_lay);
        groupName = (TextView) body.findViewById(R.id.discussion_group_name);
        // The name width leaves room for 70dp of margins plus the arrow width titleH*15/44; with
        // groupBodyW 720, titleH 88 and 70dp converting to 140 px, the limit is 720 - 140 - 30 =
        // 550 px.
        groupName.setMaxWidth(proportion.groupBodyW
                - DensityUtil.dip2px(context, 10 + 30 + 15 + 15) - proportion.titleH * 15 / 44);
        ImageView delIcon = (ImageView) body.findViewById(R.id.delete_member_right);
        ImageView chatHisIcon = (ImageView)body.findViewById(R.id.chatHisImg);
        muteGroupNotifyLay = (RelativeLayout) body.findViewById(R.id.mute_notify_lay);        
        chatTopLay = (RelativeLayout) body.findViewById(R.id.chatTopLay);            
        RelativeLayout chatHisLay = (RelativeLayout)body.findViewById(R.id.chatHisLay);
        muteGroupNotifyBtn = (SlipButton) body.findViewById(R.id.slipbutton_mute_group_notify);        
        chatTopBtn = (SlipButton) body.findViewById(R.id.chatTopBtn);
        // Switch sizes depend on screen density and are set before the rows are sized.
        suitSlipBtn();
        discussionGroupLay.getLayoutParams().width = proportion.groupBodyW;
        discussionGroupLay.getLayoutParams().height = proportion.tableRowH;
        // Arrow icons are titleH*7/11 high by titleH*15/44 wide with integer division; titleH 88
        // gives 56 by 30 px, titleH 50 gives 31 by 17.
        Helper.setHeightAndWidth(rigthImg, proportion.titleH * 7 / 11, proportion.titleH * 15 / 44);
        Helper.setHeightAndWidth(delIcon, proportion.titleH * 7 / 11, proportion.titleH * 15 / 44);
        Helper.setHeightAndWidth(chatHisIcon, proportion.titleH * 7 / 11, proportion.titleH * 15 / 44);
        Helper.setHeightAndWidth(rigthIcon, proportion.titleH * 7 / 11, proportion.titleH * 15 / 44);
        groupMemberLay.getLayoutParams().width = proportion.groupBodyW;
        groupMember.getLayoutParams().width = proportion.groupBodyW;

        centerLay.getLayoutParams().width = proportion.groupBodyW;

        exitGroupBtn.getLayoutParams().width = proportion.groupBodyW;
        deleteMemberLay.getLayoutParams().width = proportion.groupBodyW;
        deleteMemberLay.getLayoutParams().height = proportion.tableRowH;
        // The count row is seven tenths of a table row, rounded down: tableRowH 96 gives 67.
        numberLay.getLayoutParams().height = proportion.tableRowH * 7 / 10;
        memberCount.setText(memberList.size() + REN);
        Helper.setHeightAndWidth(muteGroupNotifyLay, proportion.tableRowH, proportion.groupBodyW);
        Helper.setHeightAndWidth(chatTopLay, proportion.tableRowH, proportion.groupBodyW);
        Helper.setHeightAndWidth(chatHisLay, proportion.tableRowH, proportion.groupBodyW);
        // 查看成员
        centerLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Also reached from grid taps; in single-staff mode gotoMemberList does nothing
                // because group is null.
                gotoMemberList();
            }
        });

        if (isGroup) {
            // Initial switch states come from the id sets kept in the app, which muteGroupHandler
            // updates after a reply with code 0.
            muteGroupNotifyBtn.setStatus(app.getNotdisturbGroupSet().contains(group.getId()));
            // 消息免打扰
            muteGroupNotifyBtn.SetOnChangedListener(new MuteSlipeListener(group.getId(), true,
                    TYPE_NODISTURB));
            chatTopBtn.setStatus(app.getTopGroupSet().contains(group.getId()));
            // 聊天置顶
            chatTopBtn.SetOnChangedListener(new MuteSlipeListener(group.getId(), true, TYPE_TOP));
            
            // A group whose name equals the literal default label is shown with the unnamed label
            // instead; addMember applies the same rule when it refreshes the title.
            if ("讨论组".equals(group.getName())) {
                groupName.setText("未命名");
            } else {
                groupName.setText(group.getGroupName4Show());
            }
            adapter = new GridViewAdapter(context, groupMember, gridViewList, proportion,
                    group.isReadOnly());
            groupMember.setAdapter(adapter);
            // 判断是否该群创建者，是就显示删除成员的布局
            if (group.getCreatorId().equals(app.getSelfId())) {
                deleteMemberLay.setVisibility(View.VISIBLE);
            } else {
                deleteMemberLay.setVisibility(View.GONE);
            }
            groupMember.setBackgroundResource(R.drawable.left_bottom_right_bg);
            // 只读群组隐藏编辑入口
            if (group.isReadOnly()) {
                exitGroupBtn.setVisibility(View.GONE);
                discussionGroupLay.setEnabled(false);
                rigthImg.setVisibility(View.GONE);
            } else {
                exitGroupBtn.setVisibility(View.VISIBLE);
                discussionGroupLay.setEnabled(true);
                rigthImg.setVisibility(View.VISIBLE);
            }

            // 修改“讨论组名字”
            discussionGroupLay.setOnClickListener(new OnClickListener() {

                @Override                
                public void onClick(View v) {
                    // For a group still carrying the default name, the rename screen gets an empty
                    // string instead of the displayed label.
                    String content = groupName.getText().toString();
                    if("讨论组".equals(group.getName())){
                        content = "";
                    }
                    mActivity.gotoAlterGroup(content);
                }
            });

            // 成员面板监听事件
            groupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override             
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.grid_item_alpha_anim));
                    
                    // When getExtraSize reports extra cells, taps at or past gridViewList.size()
                    // do nothing, the last real cell adds members unless the group or adapter is
                    // read-only, and any other cell opens the profile at the same position in
                    // memberList; with 5 items, position 4 opens StaffListActivity and position 2
                    // opens memberList.get(2).
                    if (GridViewAdapter.getExtraSize(gridViewList.size()) != 0) {
                        if (position < gridViewList.size()) {
                            if (position == gridViewList.size() - 1 && !group.isReadOnly()
                                    && !adapter.isReadOnlyGroup) {
                                // 添加群成员
                                Intent intent_staff = new Intent();
                                intent_staff.setClass(context, StaffListActivity.class);
                                intent_staff.putExtra("back_type", 10);
                                intent_staff.putExtra("group", group);
                                intent_staff.putExtra("type", 2);
                                // Request code 2 with type 2 and back_type 10 separates this
                                // add-to-group pick from the single-staff pick, which uses request
                                // code 1, type 1 and back_type 11.
                                mActivity.startActivityForResult(intent_staff, 2);
                            } else {
                                // 进入员工信息
                                Intent intent = new Intent(context, ProfileEditingActivity.class);
                                intent.putExtra("extra_staff_id", memberList.get(position).getId());
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(
                                            R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }
                        }
                    } else {
                        // Without extra cells the last cell still adds members, but every other
                        // cell opens the whole member list rather than a single profile.
                        if (position == gridViewList.size() - 1 && !group.isReadOnly()
                                && !adapter.isReadOnlyGroup) {
                            Intent intent = new Intent();
                            intent.setClass(context, StaffListActivity.class);
                            intent.putExtra("back_type", 10);
                            intent.putExtra("group", group);
                            intent.putExtra("type", 2);
                            mActivity.startActivityForResult(intent, 2);
                        } else {
                            gotoMemberList();
                        }
                    }
                }
            });

            // 删除成员
            deleteMemberLay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Started without a result, unlike the add flow; the whole group object is
                    // passed as the extra.
                    Intent intent = new Intent();
                    intent.setClass(context, DeleteMemberActivity.class);
                    intent.putExtra("group", group);
                    context.startActivity(intent);
                }
            });

            exitGroupBtn.setOnClickListener(new exitGroupOnclick());
        } else {
            // Single mode keys both switches by the staff id and reads the staff sets instead of
            // the group sets.
            muteGroupNotifyBtn.setStatus(app.getNotdisturbStaffSet().contains(staff.getId()));
            muteGroupNotifyBtn.SetOnChangedListener(new MuteSlipeListener(staff.getId(), false,
                    TYPE_NODISTURB));
            chatTopBtn.setStatus(app.getTopStaffSet().contains(staff.getId()));
            chatTopBtn.SetOnChangedListener(new MuteSlipeListener(staff.getId(), false,
                    TYPE_TOP));
            // Rename, delete, exit and count rows only apply to groups, so they are hidden here.
            discussionGroupLay.setVisibility(View.GONE);
            deleteMemberLay.setVisibility(View.GONE);
            exitGroupBtn.setVisibility(View.GONE);
            numberLay.setVisibility(View.GONE);

            adapter = new GridViewAdapter(context, groupMember, gridViewList, isGroup, proportion);
            groupMember.setAdapter(adapter);
            groupMember.setBackgroundResource(R.drawable.gridview_background);
            groupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.grid_item_alpha_anim));
                    if (GridViewAdapter.getExtraSize(gridViewList.size()) != 0) {
                        if (position < gridViewList.size()) {
                            // Here the last cell starts a new group chat seeded with this staff,
                            // using request code 1.
                            if (position == gridViewList.size() - 1) {
                                // 新建群聊
                                Intent intent_staff = new Intent(context, StaffListActivity.class);
                                intent_staff.putExtra("back_type", 11);
                                intent_staff.putExtra("staff", staff);
                                intent_staff.putExtra("type", 1);
                                mActivity.startActivityForResult(intent_staff, 1);
                            } else {
                                // 进入员工信息
                                Intent intent = new Intent(context, ProfileEditingActivity.class);
                                // Profile screens opened from single mode also get back_type 9,
                                // which the group flow does not send.
                                intent.putExtra("back_type", 9);
                                intent.putExtra("extra_staff_id", memberList.get(position).getId());
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(
                                            R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }
                        }
                    } else {
                        if (position == gridViewList.size() - 1) {
                            Intent intent_staff = new Intent(context, StaffListActivity.class);
                            intent_staff.putExtra("back_type", 11);
                            intent_staff.putExtra("staff", staff);
                            intent_staff.putExtra("type", 1);
                            mActivity.startActivityForResult(intent_staff, 1);
                        } else {
                            Intent intent = new Intent(context, ProfileEditingActivity.class);
                            intent.putExtra("back_type", 9);
                            intent.putExtra("extra_staff_id", memberList.get(position).getId());
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        }
                    }
                }
            });
        }
        
        // Staff is checked first, so single mode sends receive type 1 with the staff's name and id
        // and group mode sends type 2 with the group's; the full memberList goes along as
        // extra_list.
        body.findViewById(R.id.chatHisLay).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, SearchChatHisActivity.class);
                ChatMessage data = new ChatMessage();
                if (staff != null) {
                    data.setReceiveType(1);
                    data.setUserName(staff.getName());
                    data.setUserId(staff.getId()); 
                } else if (group != null) {
                    data.setReceiveType(2);
                    data.setUserName(group.getName());
                    data.setUserId(group.getId());
                }
                intent.putExtra("extra_data", data);
                intent.putExtra("extra_list", memberList);
                mActivity.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });
    }

    public void sendscroll(ScrollView papa) {
        // Asks the ScrollView to scroll so that the rename row is in view.
        papa.requestChildFocus(discussionGroupLay, null);
    }

    public void setGroupName(String text) {
        // Changes only the label, not the group object, so a later addMember call resets the text
        // from group.getGroupName4Show.
        groupName.setText(text);
    }

    public void deleteMember(String staffId) {
        // Removes members whose id equals staffId, then rebuilds the grid list with the group's
        // read-only flag, refreshes the adapter and updates the count; group must be set because
        // its read-only flag is read.
        for (int i = 0; i < memberList.size(); i++) {
            Staff s = memberList.get(i);
            if (staffId.equals(s.getId())) {
                memberList.remove(s);
                utils.gerPartMember(group.isReadOnly(), gridViewList, memberList);
                adapter.notifyDataSetChanged();
                memberCount.setText(memberList.size() + REN);
            }
        }
    }

    public void addMember(ArrayList<Staff> selectedStaffs) {
        // In group mode subStaff is the group's own list; in single mode it is a new list holding
        // the original staff, and new members are appended to it as well as to memberList.
        ArrayList<Staff> subStaff = null;

        if (group != null) {
            subStaff = group.getSubStaff();
        } else if (staff != null) {
            subStaff = new ArrayList<Staff>();
            subStaff.add(staff);
        }
        int originSize = memberList.size();
        // Duplicates are skipped by id, so selecting A and B when B is already a member adds only
        // A and raises the count by one.
        for (int i = 0; i < selectedStaffs.size(); i++) {
            Staff s = selectedStaffs.get(i);
            if (!isExistStaff(s, memberList)) {
                memberList.add(s);
                subStaff.add(s);
                memberCount.setText(memberList.size() + REN);
            }
        }
        // The grid list is rebuilt once after all additions, followed by a single adapter refresh.
        if (group != null) {
            utils.gerPartMember(group.isReadOnly(), gridViewList, memberList);
            if ("讨论组".equals(group.getName())) {
                groupName.setText("未命名");
            } else {
                groupName.setText(group.getGroupName4Show());
            }
        } else {
            utils.gerPartMember(true, gridViewList, memberList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断邀请的成员是否已经存在于该群 (通过staffid)
     * 
     * @return true:该成员已经存在
     */
    private boolean isExistStaff(Staff staff, ArrayList<Staff> members) {
        // Matches by id only: a null staff or one with an empty id never matches and so counts as
        // new, and an empty member list returns false.
        boolean isExist = false;
        for (int i = 0; i < members.size(); i++) {
            Staff itemStaff = members.get(i);
            if (staff != null && !StringUtil.isEmpty(staff.getId())
                    && staff.getId().equals(itemStaff.getId())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 根据屏幕密度动态调整开关的大小
     */
    private void suitSlipBtn() {
        // Each density bucket gets a fixed height by width in dp, such as 30 by 55 for
        // DENSITY_HIGH; any other density leaves the sizes from the layout, and nothing changes
        // without a context.
        if (context != null) {
            int density = Helper.getScreenDensityInInt(context);
            if (density == DisplayMetrics.DENSITY_LOW) {
                Helper.setHeightAndWidth(muteGroupNotifyBtn,
                        DensityUtil.dip2px(context, 26),
                        DensityUtil.dip2px(context, 45));
                Helper.setHeightAndWidth(chatTopBtn, DensityUtil.dip2px(context, 26),
                        DensityUtil.dip2px(context, 45));
            } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
                Helper.setHeightAndWidth(muteGroupNotifyBtn,
                        DensityUtil.dip2px(context, 28),
                        DensityUtil.dip2px(context, 50));
                Helper.setHeightAndWidth(chatTopBtn, DensityUtil.dip2px(context, 28),
                        DensityUtil.dip2px(context, 50));
            } else if (density == DisplayMetrics.DENSITY_HIGH) {
                Helper.setHeightAndWidth(muteGroupNotifyBtn,
                        DensityUtil.dip2px(context, 30),
                        DensityUtil.dip2px(context, 55));
                Helper.setHeightAndWidth(chatTopBtn, DensityUtil.dip2px(context, 30),
                        DensityUtil.dip2px(context, 55));
            } else if (density == DisplayMetrics.DENSITY_XHIGH) {
                Helper.setHeightAndWidth(muteGroupNotifyBtn,
                        DensityUtil.dip2px(context, 31),
                        DensityUtil.dip2px(context, 59));
                Helper.setHeightAndWidth(chatTopBtn, DensityUtil.dip2px(context, 31),
                        DensityUtil.dip2px(context, 59));
            } else if (density == DisplayMetrics.DENSITY_XXHIGH) {
                Helper.setHeightAndWidth(muteGroupNotifyBtn,
                        DensityUtil.dip2px(context, 37),
                        DensityUtil.dip2px(context, 63));
                Helper.setHeightAndWidth(chatTopBtn, DensityUtil.dip2px(context, 37),
                        DensityUtil.dip2px(context, 63));
            }
        }
    }

    /**
     * 消息免打扰和聊天置顶监听
     */
    private class MuteSlipeListener implements SlipButton.OnChangedListener {
        /**
         * Each switch gets its own listener holding its id, mode and type, so the request always
         * targets the switch that fired.
         */
        private String id;
        private boolean isGroup;
        private int type;
        public MuteSlipeListener(String id, boolean isGroup, int type) {
            this.id = id;
            this.isGroup = isGroup;
            this.type = type;
        }

        @Override
        public void OnChanged(boolean CheckState) {
            requestMuteGroupNotify(isGroup, id, type);
        }
    }

    /***
     * 请求消息免打扰或聊天置顶设置
     * 
     * @param isGroup true: 群组, false: 单聊
     * @param id 群组或员工id
     * @param type 类型 0: 置顶设置 1:免打扰设置
     */
    private void requestMuteGroupNotify(boolean isGroup, String id, int type) {
        // The target is stored in fields first because the reply reaches muteGroupHandler without
        // it; a second toggle before the reply overwrites these fields.
        reqSbtnType = type;
        this.isGroup = isGroup;
        this.reqBtnId = id; 
        if(mActivity!=null){
            mActivity.waitOn();
        }
        HttpPost request = new HttpPost(res.req(RequestURL.Path.ChatOperation));
        MuteGroupNotifyTask muteGroupTask = new MuteGroupNotifyTask(context,
                muteGroupHandler, null);
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject messageJson = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            JSONArray groupids = new JSONArray();
            // The single id is wrapped in an array and sent under groupids in group mode or
            // staffids in single mode, inside a message whose kind is 14 for do-not-disturb or 13
            // for pinning.
            groupids.put(id);
            if (reqSbtnType == TYPE_NODISTURB) {                
                messageJson.put("kind", 14); // 免打扰
            }else{
                messageJson.put("kind", 13); // 聊天置顶
            }
            if(isGroup){
                bodyJson.put("groupids", groupids);
            }else{
                bodyJson.put("staffids", groupids);
            }
            messageJson.put("body", bodyJson);
            jsonObject.put("message", messageJson);
            CAMLog.v("ChatOperation", jsonObject.toString());
            // The JSON text is sent as a UTF-8 body to the ChatOperation path.
            request.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            muteGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new HttpJson[] {new HttpJson(request)});
        } catch (Exception e) {
            // If building the request fails, the trace is printed and no task is started.
            e.printStackTrace();
        }
    }

    /**
     * Handles switch replies: the wait indicator is dropped first, code 0 stores the switch's
     * current status in the app's sets for the remembered id, and code 101 flips the switch back
     * to undo the toggle.
     */
    Handler muteGroupHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(mActivity!=null){
                mActivity.waitOff();
            }
            switch (msg.what) {
                case 0:
                    // The switch already shows the user's new state, so its status is the value
                    // saved.
                    if (reqSbtnType == TYPE_TOP) {
                        app.topSetChange(reqBtnId,isGroup, chatTopBtn.getStatus());
                    } else {
                        app.notdisturbSetChange(reqBtnId,isGroup, muteGroupNotifyBtn.getStatus());
                    }                    
                    break;
                case 101:
                    // 请求失败，开关恢复原状态
                    if (reqSbtnType == TYPE_TOP) {
                        chatTopBtn.setStatus(!(chatTopBtn.getStatus()));
                    } else {
                        muteGroupNotifyBtn.setStatus(!(muteGroupNotifyBtn.getStatus()));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
    public void gotoMemberList(){
        // Opens the member list only in group mode, passing the group id as recid and the creator
        // id as createId.
        if(group!=null){
            Intent intent = new Intent();
            intent.setClass(context, MemberListActivity.class);
            intent.putExtra("recid", group.getId());
            intent.putExtra("createId", group.getCreatorId());
            mActivity.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    }

    /**
     * Disables the exit button and shows the wait indicator before sending, so repeated taps
     * cannot send again until handler re-enables it on code 101 or 9702 or closes the screen on
     * code 3.
     */
    class exitGroupOnclick implements OnClickListener{

        @Override
        public void onClick(View v) {
            exitGroupBtn.setClickable(false);
            if(mActivity!=null){
                mActivity.waitOn();
            }
            AlterGroup alterGroup = new AlterGroup(context, handler, null, app);
            HttpPost request = new HttpPost(
                    res.req(RequestURL.Path.ChatOperation));
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject messageJson = new JSONObject();
                JSONObject bodyJson = new JSONObject();
                JSONArray memberids = new JSONArray();
                // The request asks to remove only the current user's own id from the group, with
                // kind 2 and type 4 on the message.
                memberids.put(app.getSelfId());
                bodyJson.put("group_id", group.getId());
                bodyJson.put("remove_members", memberids);

                messageJson.put("body", bodyJson);
                messageJson.put("kind", 2);
                messageJson.put("type", 4);
                jsonObject.put("message", messageJson);
                CAMLog.v("respone discussiongroup", jsonObject.toString());
                request.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
                alterGroup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new HttpJson[] {new HttpJson(request)});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
      
    }
    /**
     * Adds only a cancellation check after the base class has processed the result.
     */
    class exitGroupTask extends BaseAsyncTask{

        public exitGroupTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
            super(context, handler, tasks);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
        }        
    }
    
    public void setNotEdit(){
        // Turns a group panel read-only after construction: it hides the exit and delete rows and
        // rename arrow, disables the rename row, rebuilds the grid list with the flag true, and
        // sets adapter.isReadOnlyGroup, which the grid click listener checks so the last cell
        // stops opening the add-member screen.
        exitGroupBtn.setVisibility(View.GONE);
        discussionGroupLay.setEnabled(false);
        rigthImg.setVisibility(View.GONE);
        utils.gerPartMember(true, gridViewList, memberList);
        adapter.isReadOnlyGroup = true;
        adapter.notifyDataSetChanged();
        deleteMemberLay.setVisibility(View.GONE);
    }
}
