/*
 * Shows one level of a department tree as a list: the current department's subdepartments first,
 * then its staff. Tapping a department row goes down one level. The department is pushed onto
 * deptLine and the list's scroll position onto the stopPos/stopTop stacks. gobackPreLeve and
 * choiceLeve pop levels and restore the saved scroll. In selection mode, staff taps tick, untick
 * or return a staff member through the hosting SelectStaffActivity. Otherwise a tap opens a
 * profile or chat screen, and a long press offers call or SMS. currDeptment, currDeptList,
 * currStaffList, deptLine and the two scroll stacks are shared by every navigation method and must
 * change together.
 */
package com.cyvonia.cam.android.utils.choosemember.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 部门
 */
public class DepartmentAdapter extends BaseAdapter {
    /**
     * Rows shown right now. getCount adds the sizes of these two lists. Positions below
     * currDeptList.size() are department rows, and the rest index into currStaffList after
     * subtracting that size.
     */
    private ArrayList<Dept> currDeptList = null;
    private ArrayList<Staff> currStaffList = null;
    /**
     * Path from the root to the department on screen. Index 0 is the root set in the constructor,
     * and the last element is the current department after a descent.
     */
    private ArrayList<Dept> deptLine = null;
    private Context context;
    /**
     * Full flat lists. The constructor takes deptList's first entry as the root, and goToLevel
     * filters both lists by parent id instead of using the tree links.
     */
    private ArrayList<Staff> StaffList = null;
    private ArrayList<Dept> deptList = null;
    private HashMap<String, String> deptMap = null;
    private LayoutProportion proportion;

    private ArrayList<Staff> selectedStaffs;// 存放已经点击的员工
    /**
     * Set true on every descent. gobackPreLeve sets it false once only the root remains, and
     * choiceLeve sets it false when the root is picked.
     */
    private boolean jumpFlag = false;// 判断点击返回键是跳转一级列表还是不需要跳转

    private ImageWorker mImageWorker;
    private String message;
    private String toastTip;
    private XListView mListView;
    /**
     * Comes from casting the constructor's context, so the adapter can only be built with a
     * SelectStaffActivity; any other context throws ClassCastException.
     */
    private SelectStaffActivity mActivity;

    /**
     * 0 : 多选; 其他值 : 单选并返回结果; 1 时不显示勾选框
     */
    private int selectType;
    /**
     * Keyed by tenant. Every single-selection path that returns a staff member calls replace with
     * that staff id.
     */
    private ChooseDB recentlyDB;

    /**
     * Receives what 0x101 on each department tap, before the visible lists switch to the new
     * level.
     */
    private Handler handler;

    /**
     * Two row layouts. Department rows use type 0 and staff rows type 1, which fits ListView's
     * rule that types run from 0 to getViewTypeCount minus 1.
     */
    final int VIEW_TYPE = 2;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;

    /**
     * Nothing in this class reassigns it, so initDept takes the selection branch unless a subclass
     * or reflection changes it.
     */
    private int contextType = 2;// 判断进入方式 1：普通通讯录进入； 2：人员选择进入

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public ArrayList<Dept> getDeptLine() {
        return deptLine;
    }

    public ArrayList<Staff> getSelectedStaffs() {
        return selectedStaffs;
    }

    public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
        this.selectedStaffs = selectedStaffs;
    }

    private Dept currDeptment;

    public Dept getCurrDeptment() {
        return currDeptment;
    }

    /**
     * Copies the elements into a new list, so later pushes and pops on deptLine leave the caller's
     * list untouched. The Dept objects themselves are shared.
     */
    public void setDeptLine(ArrayList<Dept> deptLine) {
        this.deptLine = new ArrayList<Dept>();
        for (int i = 0; i < deptLine.size(); i++) {
            this.deptLine.add(deptLine.get(i));
        }
    }

    public void setCurrDeptList(ArrayList<Dept> currDeptList) {
        this.currDeptList = currDeptList;
    }

    public ArrayList<Dept> getCurrDeptList() {
        return currDeptList;
    }

    public void setCurrDeptment(Dept currDeptment) {
        this.currDeptment = currDeptment;
    }

    /**
     * Replaces what is shown without touching deptLine, the scroll stacks or the view. The caller
     * must call notifyDataSetChanged to redraw.
     */
    public void setCurrDeptment(Dept currDeptment,
            ArrayList<Dept> deptList, ArrayList<Staff> staffList) {
        this.currDeptment = currDeptment;
        this.currDeptList = deptList;
        this.currStaffList = staffList;
    }

    // 每进入一级部门时保存的列表滚动位置和偏移量
    private ArrayList<Integer> stopPos = null;
    /**
     * Parallel stacks: index i holds the scroll position and top offset that level deptLine[i] had
     * when the user left it. An entry is pushed on every descent, so both stacks hold one entry
     * fewer than deptLine.
     */
    private ArrayList<Integer> stopTop = null;
    /**
     * DeptOnclick pushes whatever these hold at tap time, so the owner must keep them current with
     * the list's scroll state.
     */
    private int stop_position, stop_top;

    public void setStop_position(int stop_position) {
        this.stop_position = stop_position;
    }

    public void setStop_top(int stop_top) {
        this.stop_top = stop_top;
    }

    /**
     * Starts at the root, deptList.get(0), showing its subdepartments and direct staff with
     * deptLine holding only the root. With a null or empty deptList the list starts empty and
     * deptLine stays empty.
     */
    public DepartmentAdapter(Context context, ArrayList<Staff> StaffList,
            ArrayList<Dept> deptList, CAMApp app,
            HashMap<String, String> deptMap, XListView listView, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.mActivity = (SelectStaffActivity) context;
        this.StaffList = StaffList;
        this.deptList = deptList;
        proportion = app.getProportion();
        this.deptMap = deptMap;
        this.mListView = listView;
        // Must run once only, because each call appends two more entries to callMsgList.
        initCallMsgDialogList();// 初始化打电话发短信dialog
        currDeptList = new ArrayList<Dept>();
        currStaffList = new ArrayList<Staff>();
        deptLine = new ArrayList<Dept>();
        stopPos = new ArrayList<Integer>();
        stopTop = new ArrayList<Integer>();
        if (deptList != null && deptList.size() > 0) {
            currDeptment = deptList.get(0);
            currDeptList = currDeptment.getSubDept();
            currStaffList = currDeptment.getSubStaffs();
            deptLine.add(currDeptment);
        }
        // Configures the shared avatar worker for thumbnails with no fade-in and the face18
        // placeholder while loading.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        recentlyDB = new ChooseDB(context, app.getTenant());
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCantClickable(String toastTip) {
        this.toastTip = toastTip;
    }

    @Override
    public int getCount() {
        // Example: a department with 3 subdepartments and 5 staff gives 8 rows. Rows 0 to 2 are
        // departments and rows 3 to 7 are staff.
        return currDeptList.size() + currStaffList.size();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 subdepartments, position 3 returns TYPE_2 and maps to currStaffList index 0 in
        // initDept.
        if (position < currDeptList.size()) {
            return TYPE_1;
        } else
            return TYPE_2;

    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int item) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Builds a holder for the row's type on first use and stores it as the view tag. ListView only
     * hands back a convertView of the same view type, so the tag cast on reuse matches the type.
     * Binding is then done in initDept.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        DeptView deptView = null;
        StaffView staffView = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (type) {
            case TYPE_1:
                convertView = inflater.inflate(R.layout.listview_department, parent, false);
                deptView = new DeptView();
                deptView.tv_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                deptView.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_department_arrow);
                deptView.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_dept_item);
                deptView.orga_lay = (RelativeLayout) convertView.findViewById(R.id.orga_lay);
                deptView.member_count = (TextView) convertView.findViewById(R.id.dept_member_count);
                deptView.orgaLine = convertView.findViewById(R.id.orga_line);
                deptView.iv_icon = (ImageView) convertView.findViewById(R.id.group_icon);
                deptView.iv_icon.setVisibility(View.GONE);
                // Row heights and avatar size come from the app's screen-proportion values, not
                // the layout XML.
                deptView.rela_item.getLayoutParams().height = proportion.itemH;
                convertView.setTag(deptView);
                break;
            case TYPE_2:
                convertView = inflater.inflate(R.layout.listview_staff, parent, false);
                staffView = new StaffView();
                staffView.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
                staffView.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
                staffView.tv_code = (TextView) convertView.findViewById(R.id.tv_job_number);
                staffView.tv_department = (TextView) convertView.findViewById(R.id.tv_staff_department);
                staffView.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_staff_item);
                staffView.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);
                staffView.partingLine = convertView.findViewById(R.id.orga_parting_line);
                staffView.iv_face.getLayoutParams().height = proportion.face;
                staffView.iv_face.getLayoutParams().width = proportion.face;
                staffView.rela_item.getLayoutParams().height = proportion.itemH;
                convertView.setTag(staffView);
                break;
            }
        } else {
            switch (type) {
            case TYPE_1:
                deptView = (DeptView) convertView.getTag();
                break;
            case TYPE_2:
                staffView = (StaffView) convertView.getTag();
                break;
            }
        }
        initDept(type, position, deptView, staffView);
        return convertView;
    }

    class DeptView {
        TextView tv_name;
        ImageView iv_arrow;// 选择或编辑按钮
        RelativeLayout rela_item, orga_lay;
        TextView member_count;
        View orgaLine;
        ImageView iv_icon;
    }

    class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name, tv_code, tv_department;
        RelativeLayout rela_item;
        ImageView checkedImg;
        View partingLine;
    }

    /**
     * Counts staff in the department and, recursively, in every descendant. Example: a department
     * with 2 staff whose one child has 3 staff and a grandchild with 1 gives 2+3+1 = 6. Expects
     * getSubDept and getSubStaffs to return lists, not null.
     */
    private int calculateSubStaffNum(Dept nextDept) {
        int count = 0;

        if (nextDept.getSubDept().size() > 0) {
            for (int i = 0; i < nextDept.getSubDept().size(); i++) {
                Dept sonDept = nextDept.getSubDept().get(i);
                count = count + calculateSubStaffNum(sonDept);
            }

        }

        count = count + nextDept.getSubStaffs().size();
        return count;
    }

    /**
     * Fills a recycled or new holder for one row. Listeners are set again on every bind, so a
     * reused row never keeps a listener pointing at the department or staff member it showed
     * before.
     */
    public void initDept(int type, final int position, DeptView deptView,
            final StaffView staffView) {
        switch (type) {
        case TYPE_1:
            // Department rows come first, so position indexes currDeptList directly.
            Dept nextDept = currDeptList.get(position);
            Log.e("current dep", nextDept.getName());
            deptView.tv_name.setText(nextDept.getName().toString());
            int count = calculateSubStaffNum(nextDept);
            deptView.member_count.setText(count + "");
            deptView.rela_item.setOnClickListener(new DeptOnclick(nextDept));
            break;

        case TYPE_2:
            // Staff rows follow the departments. For example, with 3 departments, position 5 reads
            // currStaffList index 2.
            final Staff staff = currStaffList.get(position - currDeptList.size());
            // Tags the avatar with its row position so the asynchronous image load can match the
            // view it was started for.
            staffView.iv_face.setTag(Integer.valueOf(position));// 设置图片异步加载
            if (contextType == 2) {// 人员选择进入
                // isChecked picks the box image. Afterwards isSelected overrides it: a staff
                // member already selected elsewhere is shown ticked and has its click listener
                // removed, so it cannot be toggled from this list.
                if (staff.isChecked()) {
                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                } else {
                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
                }
                if (staff.isSelected()) {
                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                    staffView.rela_item.setOnClickListener(null);
                } else {
                    staffView.rela_item.setOnClickListener(new CheckOnclick(context, staff, staffView));
                }
                // selectType 1 hides the checkbox; every other value shows it.
                if (selectType == 1) {
                    staffView.checkedImg.setVisibility(View.GONE);
                } else {
                    staffView.checkedImg.setVisibility(View.VISIBLE);
                }

            } else {

                staffView.rela_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener sits on rela_item, whose parent is the row view holding the
                        // holder tag. The action only runs when that tag is a StaffView.
                        Object tag = ((View) v.getParent()).getTag();
                        if ((tag instanceof StaffView)) {
                            // The global isChatOpen flag chooses between opening the profile
                            // screen and opening a one-to-one chat.
                            if (!CAMApp.isChatOpen) {
                                Intent intent = new Intent(context, ProfileEditingActivity.class);
                                intent.putExtra("back_type", 2);
                                intent.putExtra("extra_staff_id", staff.getId());
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            } else {
                                Intent intent = new Intent(context, ChatActivity.class);
                                intent.putExtra("back_type", 2);
                                intent.putExtra("user", staff.getId());
                                intent.putExtra("receive_type", 1);
                                intent.putExtra("user_name", staff.getName());
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }
                        }
                    }
                });

                staffView.iv_face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation anim = AnimationUtils.loadAnimation(context,
                                R.anim.grid_item_alpha_anim);
                        v.startAnimation(anim);

                        Intent intent = new Intent(context, ProfileEditingActivity.class);
                        intent.putExtra("back_type", 2);
                        intent.putExtra("extra_staff_id", staff.getId());
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        }

                    }
                });
                // The call/SMS long press is only set for staff with an id other than the
                // signed-in user's. Both other cases clear the listeners, because a recycled row
                // may still carry one from another staff member.
                if (StringUtil.isEmpty(staff.getId())) {
                    staffView.iv_face.setOnLongClickListener(null);
                    staffView.rela_item.setOnLongClickListener(null);
                } else if ((!staff.getId().equals(CAMApp.getInstance().getSelfId()))) {
                    staffView.iv_face.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            String num = staff.getDefaultMobile();
                            showCallAndMsgDialog(num, staff);
                            // Returning true consumes the long click.
                            return true;
                        }
                    });
                    staffView.rela_item.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            String num = staff.getDefaultMobile();
                            showCallAndMsgDialog(num, staff);
                            return true;
                        }
                    });
                } else {
                    staffView.iv_face.setOnLongClickListener(null);
                    staffView.rela_item.setOnLongClickListener(null);
                }
            }

            staffView.tv_name.setText(staff.getName());
            // The staff code is shown only when it is non-empty and the app-wide staff-code flag
            // is on.
            if (!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable)
            {
                staffView.tv_code.setVisibility(View.VISIBLE);
                staffView.tv_code.setText(staff.getCode());
            } else {
                staffView.tv_code.setVisibility(View.GONE);
            }
            staffView.tv_department.setText(staff.postShow);

            AvatarImage avatarCustom = staff.getIconCustom();
            String staffName = staff.getName();
            // Avatar tiles show the last two characters of the name. For example, a five-character
            // name keeps its fourth and fifth characters, while names of two or fewer characters
            // are used whole.
            if (staffName.length() > 2) {
                staffName = staffName.substring(staffName.length() - 2); // 图片上显示姓名后两个字
            }
            if (avatarCustom != null) {
                // Types 0 and 1 both end as a text tile whose fill colour comes from the avatar
                // name parsed as a 1-based index. A name of "3" selects osFaceImg[2]. Type 2 loads
                // a photo, and any other type leaves the view as it is.
                switch (avatarCustom.getType()) {
                case 0:
                    staffView.iv_face.setText(staffName);
                    staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
                    staffView.iv_face.setImageDrawable(null);
                    staffView.iv_face.setText(staffName);
                    staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(avatarCustom.getName()) - 1]);
                    staffView.iv_face.setImageDrawable(null);
                    break;
                case 1:
                    staffView.iv_face.setText(staffName);
                    staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(avatarCustom.getName()) - 1]);
                    staffView.iv_face.setImageDrawable(null);
                    break;
                case 2:
                    staffView.iv_face.setText("");
                    setHeadImage(staffView.iv_face, avatarCustom, position, staff);
                    break;
                }
            } else {
                // With no custom avatar, a fixed default head image is used.
                staffView.iv_face.setImageResource(R.drawable.chat_default_head);
            }

            // Caps the department text width when it is wide. On a 1080-pixel-wide screen, text
            // measuring over 432 px sets the view width to 324 px.
            int textWith = (int) staffView.tv_department.getPaint().measureText(
                    staffView.tv_department.getText().toString());
            int replaceSum = (int) (proportion.screenW * 0.4);
            if (textWith > replaceSum) {
                staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
            }
            // Hidden staff still take a row position; only their inner layout is set to GONE.
            if (staff.isHide()) {
                staffView.rela_item.setVisibility(View.GONE);
            } else {
                staffView.rela_item.setVisibility(View.VISIBLE);
            }
            break;
        }

    }

    /**
     * 部门正确的跳转
     */
    class DeptOnclick implements View.OnClickListener {
        /**
         * Holds the department a row stood for when it was bound.
         */
        Dept dept;

        public DeptOnclick(Dept dept) {
            this.dept = dept;
        }

        @Override
        public void onClick(View v) {
            // Acts only when the tapped row's parent carries a DeptView tag, the same check the
            // staff row uses.
            Object tag = ((View) v.getParent()).getTag();
            if ((tag instanceof DeptView)) {
                // deptLine holds at least the root once the adapter has data, so a descent
                // normally sets jumpFlag true.
                if (deptLine.size() >= 1) {
                    jumpFlag = true;
                }
                currDeptment = dept;
                // Sent before the push, so arg1 is the depth before descending. A tap at the root
                // sends arg1 = 1 with the tapped department as obj.
                Message msg = Message.obtain();
                msg.what = 0x101;
                msg.arg1 = deptLine.size();
                msg.obj = currDeptment;
                handler.sendMessage(msg);
                currDeptList = currDeptment.getSubDept();
                currStaffList = currDeptment.getSubStaffs();
                deptLine.add(currDeptment);

                // Saves where the list stood on the level being left, so returning to it can
                // restore that scroll.
                stopPos.add(stop_position);// 添加拉回位置
                stopTop.add(stop_top);// 添加拉回偏移量
                notifyDataSetChanged();
                // A newly entered level always starts scrolled to the top.
                if (mListView != null) {
                    mListView.setSelectionFromTop(0, 0);
                }
            }
        }

    }

    /**
     * Handles a tap on a selectable staff row. For selectType 0 it toggles the tick; for any other
     * value it returns the staff member as the activity result and closes the screen.
     */
    class CheckOnclick implements View.OnClickListener {

        Staff staff;
        StaffView staffView;
        SelectStaffActivity mActivity;

        public CheckOnclick(Context ctx, Staff tff, StaffView deptView) {
            staff = tff;
            staffView = deptView;
            // This field shadows the adapter's own mActivity but is cast from the same kind of
            // context.
            mActivity = (SelectStaffActivity) ctx;
        }

        @Override
        public void onClick(View v) {
            if (selectType == 0) {// 多选
                if (staff.isChecked()) {// 点击之前选中
                    // A nonzero id means the staff member is in a video meeting. Unticking then
                    // needs the expel permission and a confirmation; without the permission only a
                    // toast is shown.
                    long meetuserid = mActivity.checkedInAVMeeting(staff);
                    if (meetuserid != 0) {// 视频会议模块，参会人员人员删除提示
                        if (mActivity.isEnableExpel) {
                            final BlueDialog mDialog = new BlueDialog(mActivity);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setTitle("提示");
                            String remind = String.format("确认将%s踢出吗？", staff.getName());
                            mDialog.setMessage(remind);
                            mDialog.setCancelable(false);
                            mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
                            mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
                            mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));

                            // The confirm action is bound to the negative button, which carries
                            // the dialog_positive text. The cancel action is on the positive
                            // button with the dialog_negative text.
                            mDialog.setNegativeButton(R.string.dialog_positive,
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // The meeting user id is copied onto the staff member
                                            // before it is handed to addExpelStaff.
                                            staff.meetuserid = meetuserid;
                                            mActivity.addExpelStaff(staff);

                                            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(
                                                    R.drawable.list_checkbox_n));
                                            staff.setChecked(false);
                                            notifyDataSetChanged();
                                            mActivity.removeMember(staff);
                                            mDialog.dismiss();
                                        }
                                    });

                            mDialog.setPositiveButton(R.string.dialog_negative,
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                        }
                                    });
                            mDialog.showDialog();

                        } else {
                            T.showShort(mActivity, "主持人才能将参会人移出会议");
                        }
                    } else {
                        staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.list_checkbox_n));
                        staff.setChecked(false);
                        notifyDataSetChanged();
                        mActivity.removeMember(staff);
                    }
                } else {// 点击之前未选中
                    // Blocks ticking once addMemberList.size() - 1 reaches maxCount. With maxCount
                    // 5, a list of 6 entries blocks the tap. A maxCount of 0 or less means no
                    // limit.
                    if (mActivity.maxCount > 0
                            && mActivity.maxCount <= mActivity.addMemberList.size() - 1) {
                        T.show(mActivity, "最多只能选择" + mActivity.maxCount + "人");
                        return;
                    }
                    // For someone already selected elsewhere, a confirmation is shown built from
                    // the staff name plus message. Confirming ticks the row only if addMember
                    // accepts.
                    if (mActivity.checkedSelect(staff)) {// 如果点击的人在已选列表中，提示已选
                        final BlueDialog mDialog = new BlueDialog(mActivity);
                        mDialog.setCanceledOnTouchOutside(true);
                        mDialog.setTitle("提示");
                        String remind = staff.getName() + message;
                        mDialog.setMessage(remind);
                        mDialog.setCancelable(false);
                        mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
                        mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
                        mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));

                        mDialog.setNegativeButton(R.string.dialog_positive,
                                new View.OnClickListener() {
                                    public void onClick(View v) {// 点击“好的”按钮，则添加成员
                                        if (mActivity.addMember(staff)) {// 被选中
                                            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(
                                                    R.drawable.list_checkbox_a));
                                            staff.setChecked(true);
                                            notifyDataSetChanged();
                                            mDialog.dismiss();
                                        }
                                    }
                                });

                        mDialog.setPositiveButton(R.string.dialog_negative,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                });
                        mDialog.showDialog();

                    } else if (mActivity.isJudgeSameName
                            && mActivity.checkedSameName(staff)) {
                        // 与已选人员重名时，要求输入备注姓名
                        final BlueDialog mDialog = new BlueDialog(mActivity);
                        // Ticking waits until a note name is entered. An empty entry, or one equal
                        // to the real name, only shows a toast and keeps the dialog open.
                        // Otherwise the entry is stored as meetnickname after addMember accepts.
                        mDialog.setCanceledOnTouchOutside(true);
                        mDialog.setTitle("提示");
                        mDialog.setMessage("与已选人员姓名重复，请输入备注姓名方便区分");
                        mDialog.setEditText(staff.getName());
                        mDialog.setCancelable(false);
                        mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
                        mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
                        mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
                        mDialog.setNegativeButton(R.string.dialog_positive,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        if (StringUtil.isEmpty(mDialog.getEditText())) {
                                            T.showShort(CAMApp.getInstance(), "姓名为空，请修改");
                                        } else {
                                            if (staff.getName().equals(mDialog.getEditText())) {
                                                T.showShort(CAMApp.getInstance(), "姓名重复，请修改");
                                            } else {
                                                if (mActivity.addMember(staff)) {// 被选中
                                                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(
                                                            R.drawable.list_checkbox_a));
                                                    staff.setChecked(true);
                                                    staff.meetnickname = mDialog.getEditText();
                                                    notifyDataSetChanged();
                                                    mDialog.dismiss();
                                                }
                                            }
                                        }
                                    }
                                });

                        mDialog.setPositiveButton(R.string.dialog_negative,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                });
                        mDialog.showDialog();

                    } else {
                        // addMember decides. The row is ticked and redrawn only when it returns
                        // true.
                        if (mActivity.addMember(staff)) {// 被选中
                            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(
                                    R.drawable.list_checkbox_a));
                            staff.setChecked(true);
                            notifyDataSetChanged();
                        }
                    }
                }
            } else {// 单选，选中后返回
                // Single selection: an already-selected staff member needs confirmation before
                // being returned as the result with extras staff and type.
                if (mActivity.checkedSelect(staff)) {// 如果点击的人在已选列表中，提示已选
                    final BlueDialog mDialog = new BlueDialog(mActivity);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setTitle("提示");
                    String remind = staff.getName() + message;
                    mDialog.setMessage(remind);
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
                    mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
                    mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));

                    mDialog.setNegativeButton(R.string.dialog_positive,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    mDialog.dismiss();

                                    Intent intent = new Intent();
                                    intent.putExtra("staff", staff);
                                    intent.putExtra("type", selectType);
                                    mActivity.setResult(mActivity.RESULT_OK,
                                            intent);
                                    mActivity.finish();
                                    // Runs after finish is requested; finish does not stop the
                                    // rest of this handler, so the id is still recorded.
                                    recentlyDB.replace(staff.getId());
                                }
                            });

                    mDialog.setPositiveButton(R.string.dialog_negative,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                    mDialog.showDialog();

                } else if (mActivity.isChooseProject) {
                    // Project selection: with several projects, the user picks them in a dialog.
                    // With exactly one, its id is returned at once as a one-element projectids
                    // list. With none, or a null list, only a toast is shown.
                    ArrayList<ProjectFaces> projectFaces = CAMApp.getInstance().getProjectFaces();
                    if (projectFaces != null) {
                        if (projectFaces.size() > 1) {// 根据项目个数，弹出框
                            final ProjectListDialog proDialog = new ProjectListDialog(mActivity, staff.getName(), projectFaces);
                            proDialog.setProDialogListener(new com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog.ProjectDialogListener() {
                                @Override
                                public void onSubmit(ArrayList<String> selectList) {
                                    recentlyDB.replace(staff.getId());
                                    proDialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("staff", staff);
                                    intent.putExtra("type", selectType);
                                    intent.putExtra("projectids", selectList);
                                    mActivity.setResult(mActivity.RESULT_OK,
                                            intent);
                                    mActivity.finish();
                                    mActivity.overridePendingTransition(
                                            R.anim.push_right_in, R.anim.push_right_out);
                                }
                            });
                            proDialog.show();

                        } else if (projectFaces.size() == 1) {
                            recentlyDB.replace(staff.getId());
                            Intent intent = new Intent();
                            intent.putExtra("staff", staff);
                            intent.putExtra("type", selectType);
                            ArrayList<String> selectList = new ArrayList<String>();
                            selectList.add(projectFaces.get(0).projectid);
                            intent.putExtra("projectids", selectList);
                            mActivity.setResult(mActivity.RESULT_OK,
                                    intent);
                            mActivity.finish();
                            mActivity.overridePendingTransition(
                                    R.anim.push_right_in, R.anim.push_right_out);

                        } else {
                            T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
                        }
                    } else {
                        T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
                    }

                } else {// 不是点击已经选中的条目，或者选择项目进入的，一律发返回
                    // Plain single selection: hides the keyboard and returns staff, itemid and
                    // type. The id is recorded in recentlyDB and the screen closes.
                    mActivity.hideInputMethod();
                    Intent intent = new Intent();
                    intent.putExtra("staff", staff);
                    intent.putExtra("itemid", mActivity.itemId);
                    intent.putExtra("type", selectType);
                    mActivity.setResult(mActivity.RESULT_OK, intent);
                    recentlyDB.replace(staff.getId());
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }
    }

    /**
     * Shows the given department by filtering the flat lists by id. Unlike a row tap, it leaves
     * deptLine, jumpFlag and the scroll stacks unchanged.
     */
    public void goToLevel(Dept dept) {
        currDeptment = dept;
        currDeptList = (ArrayList<Dept>) getCurrDepts(currDeptment);
        currStaffList = (ArrayList<Staff>) getCurrStaffs(currDeptment);
        notifyDataSetChanged();
    }

    /**
     * Keeps, in original order, the staff whose department id equals the given department's id.
     */
    private List<Staff> getCurrStaffs(Dept dept) {
        List<Staff> currStaffList = new ArrayList<Staff>();
        for (int i = 0; i < StaffList.size(); i++) {

            if (StaffList.get(i).getDeptid().equals(dept.getId())) {
                currStaffList.add(StaffList.get(i));
            }
        }
        return currStaffList;
    }

    /**
     * Keeps, in original order, the departments whose parent id equals the given id. Entries with
     * a null parent id, such as a root, are skipped.
     */
    private List<Dept> getCurrDepts(Dept dept) {
        List<Dept> currDeptList = new ArrayList<Dept>();
        for (int i = 0; i < deptList.size(); i++) {

            if (deptList.get(i).getSuperId() != null && deptList.get(i).getSuperId().equals(dept.getId())) {
                currDeptList.add(deptList.get(i));
            }
        }
        return currDeptList;
    }

    /**
     * Removes every deptLine element equal to any element of the argument. The scroll stacks are
     * not trimmed to match.
     */
    public void removeTopDept(List<Dept> deptnames) {
        deptLine.removeAll(deptnames);
    }

    /**
     * Needs at least two levels in deptLine. Example: for [A, B, C], C is removed and B, at old
     * size minus 2, is shown. jumpFlag stays true, and the scroll saved when B was left is
     * restored.
     */
    public void gobackPreLeve() {
        // 跳转上一级
        int lineSize = deptLine.size();
        deptLine.remove(lineSize - 1);
        currDeptment = deptLine.get(lineSize - 2);
        currDeptList = currDeptment.getSubDept();
        currStaffList = currDeptment.getSubStaffs();
        // 如果没有上级，就不允许跳转
        if (deptLine.size() == 1) {
            jumpFlag = false;
        } else {
            jumpFlag = true;
        }
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the restored scroll applies to the new rows.
        moveToLastPosition();
    }

    /**
     * Offers every ancestor of the current level, the current one excluded. Picking index i shows
     * deptLine[i], drops deeper levels and restores the scroll saved for level i. Example: for [A,
     * B, C] the items are A and B; picking B leaves [A, B].
     */
    public void choiceLeve() {
        final String[] superArray = new String[deptLine.size() - 1];
        for (int i = 0; i < deptLine.size() - 1; i++) {
            superArray[i] = deptLine.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(superArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (position == 0) {
                    jumpFlag = false;
                }
                String deptPath = superArray[0];
                if (position != 0) {
                    for (int i = 1; i <= position; i++) {
                        deptPath = deptPath + "/" + superArray[i];
                    }
                }
                // 这一步就改到部门了
                currDeptment = deptLine.get(position);
                currDeptList = currDeptment.getSubDept();
                currStaffList = currDeptment.getSubStaffs();
                // Trims from the end so removals do not shift the indexes still to be visited.
                for (int i = deptLine.size() - 1; i > position; i--) {
                    deptLine.remove(i);
                }
                notifyDataSetChanged();
                // Level i's scroll sits at stopPos index i, which is why the picked position is
                // passed straight through.
                moveToRandomPosition(position);// 恢复该级的滚动位置
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows a staff photo. Without a file id it uses a text tile, and it falls back to a fixed
     * face when the name is empty or no upload time can be read.
     */
    private void setHeadImage(CircleTextImageView iv_group_face,
            AvatarImage avatarImage, int position, Staff staff) {

        String picName = avatarImage.getName();
        if (!StringUtil.isEmpty(picName)) {
            // The upload time is the digits after the first underscore, up to the first dot or to
            // the end. For example, "x_1500.jpg" and "x_1500" both give 1500.
            int picIndex = picName.indexOf(".");// 找出.的位置，或者说返回-1
            PicInfo picinfo = new PicInfo();
            picinfo.setPicName(picName);
            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                picinfo.setFileId(avatarImage.getFileId());

                try {
                    if (picIndex == -1) {
                        picinfo.setUploadTime(Long.valueOf((picName.substring(
                                picName.indexOf("_") + 1, picName.length()))));
                    } else {

                        picinfo.setUploadTime(Long.valueOf((picName.substring(
                                picName.indexOf("_") + 1, picIndex))));
                    }
                } catch (Exception e) {

                }
                if (picinfo.getUploadTime() == 0l) {
                    iv_group_face.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    picinfo.setStaffID(staff.getId());
                    // A cached small copy on disk is loaded directly. Otherwise the avatar worker
                    // fetches the small version for this row position.
                    String curPicPath = FileUtils.getAvatarImagePathDir()
                            + "/small_"
                            + ImageUtils.getCamSuffixPicName(picinfo);
                    File file = new File(curPicPath);
                    if (file.exists()) {
                        ImageLoader.getInstance().loadImage(curPicPath,
                                iv_group_face);
                    } else {
                        mImageWorker.loadImage(position, picinfo,
                                iv_group_face, null, "small", null, 5);
                    }
                }

            } else {
                // Without a file id the avatar becomes a text tile with the header6 colour and the
                // name's last two characters.
                String faceName = staff.getName();
                if (faceName.length() > 2) {
                    faceName = faceName.substring(faceName.length() - 2); // 图片上显示姓名后两个字
                }
                iv_group_face.setFillColorResource(R.color.header6);
                iv_group_face.setText(faceName);
                iv_group_face.setImageDrawable(null);
            }
        } else {
            iv_group_face.setBackgroundResource(CAMApp.osFaceImg[17]);

        }
    }

    /**
     * Only unticks and redraws. The caller handles the activity's own selected list.
     */
    public void removeMemberByBottomGrid(Staff staff) {
        staff.setChecked(false);
        notifyDataSetChanged();
    }

    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }

    public boolean isJumpFlag() {
        return jumpFlag;
    }

    public void setJumpFlag(boolean jumpFlag) {
        this.jumpFlag = jumpFlag;
    }

    /**
     * Entry order must match the positions handled in showCallAndMsgDialog: 0 is call and 1 is
     * SMS.
     */
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

    private void initCallMsgDialogList() {
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("pic", R.drawable.commu_call);
        map1.put("title", "打电话");
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("pic", R.drawable.commu_msg);
        map2.put("title", "发短信");

        callMsgList.add(map1);
        callMsgList.add(map2);
    }

    /**
     * 弹出号码操作dialog
     */
    private void showCallAndMsgDialog(final String number, final Staff staff) {
        if (StringUtil.isEmpty(number)) {
            return;
        }
        final BlueDialog callMsgDialog = new BlueDialog(context);
        callMsgDialog.setCanceledOnTouchOutside(true);
        callMsgDialog.setTitle(staff.getName());
        callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                case 0:// 打电话
                    callMsgDialog.dismiss();
                    CellPhoneApplication.takeCall(context, number);
                    break;
                case 1:// 发短信
                    callMsgDialog.dismiss();
                    CellPhoneApplication.takeMessage(context, number);
                    break;
                }
            }
        });

        callMsgDialog.showDialog();
    }

    /**
     * Posted with no delay so it runs after the layout pass started by notifyDataSetChanged. It
     * restores the top saved scroll and then pops both stacks so they stay in step with deptLine.
     */
    private void moveToLastPosition() {
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            public void run() {
                mListView.setSelectionFromTop(
                        stopPos.get(stopPos.size() - 1),
                        stopTop.get(stopTop.size() - 1));

                stopPos.remove(stopPos.size() - 1);
                stopTop.remove(stopTop.size() - 1);
            }
        }, 0);
    }

    /**
     * Restores the scroll saved for the chosen level, then removes that entry and every deeper
     * one. The stacks then again hold one entry per level left above the one now shown.
     */
    private void moveToRandomPosition(final int level) {
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            public void run() {
                mListView.setSelectionFromTop(stopPos.get(level),
                        stopTop.get(level));// 上次偏离
                for (int i = stopPos.size() - 1; i >= level; i--) {
                    stopPos.remove(i);
                    stopTop.remove(i);
                }
            }
        }, 0);
    }

}
