/*
 * Shows an organization tree one level at a time in a ListView: the current department's
 * sub-departments come first, then its staff. The constructor picks the starting level from the
 * flat department list. Tapping a department's arrow pushes it onto deptLine, saves the scroll
 * position, sends message 257 to the handler and redraws. goToLevel rebuilds a level from the flat
 * lists. Staff rows load avatars through an ImageWorker and redraw the list after each successful
 * download, and the click handlers cast the context to StaffManagementActivity.
 */
package com.cyvonia.cam.android.staffmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.staffmanage.activity.DeptDetailEditActivity;
import com.cyvonia.cam.android.staffmanage.activity.StaffDetailEditActivity;
import com.cyvonia.cam.android.staffmanage.activity.StaffManagementActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every row method indexes into currDeptList and then currStaffList, so both lists must describe
 * the same level whenever notifyDataSetChanged runs.
 */
public class DeptListAdapter extends BaseAdapter {
    private Context context;
    private LayoutProportion proportion;
    /**
     * The department whose children are listed; it is replaced on each drill-down and by
     * goToLevel.
     */
    private Dept currDeptment;
    /**
     * Department rows take positions 0 to size-1, and staff rows follow them.
     */
    private ArrayList<Dept> currDeptList = null;
    private ArrayList<Staff> currStaffList = null;

    /**
     * Path of entered departments: the constructor seeds it with the starting level, DeptOnclick
     * appends to it, and removeTopDept trims it.
     */
    private ArrayList<Dept> deptLine = null;
    /**
     * Only stored and returned in the code here.
     */
    private ArrayList<Staff> selectedStaffs;
    /**
     * Flat list of all staff; getCurrStaffs picks a level's members by matching deptid.
     */
    private ArrayList<Staff> StaffList = null;
    /**
     * Flat list of all departments; the constructor scans it for roots and getCurrDepts scans it
     * for children.
     */
    private ArrayList<Dept> deptList = null;
    /**
     * Maps a department id to the label shown under each staff name.
     */
    private HashMap<String, String> deptMap = null;

    /**
     * BaseAdapter needs each value from getItemViewType to lie in 0 to getViewTypeCount()-1, so
     * TYPE_1 (department) and TYPE_2 (staff) must stay 0 and 1.
     */
    final int VIEW_TYPE = 2;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;

    /**
     * Set to true when a department is entered while deptLine already holds at least one entry;
     * callers read and reset it through the accessors.
     */
    private boolean jumpFlag = false;

    private Handler handler;

    /**
     * Set from outside and copied into stopPos on each drill-down, so the level being left keeps
     * its scroll position.
     */
    private int stop_position;

    private int contextType = 0;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

    private String filePath;

    private int stop_top;

    /**
     * May be null; it is only used to scroll back to the top after a drill-down.
     */
    private XListView mListView = null;

    public ArrayList<Dept> getDeptLine() {
        return deptLine;
    }

    public ArrayList<Staff> getSelectedStaffs() {
        return selectedStaffs;
    }

    public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
        this.selectedStaffs = selectedStaffs;
    }

    private ImageWorker mImageWorker;

    public int getContextType() {
        return contextType;
    }

    public void setContextType(int contextType) {
        this.contextType = contextType;
    }

    public Dept getCurrDeptment() {
        return currDeptment;
    }

    /**
     * DeptOnclick appends to whatever list is set here, so the caller's list grows as well.
     */
    public void setDeptLine(ArrayList<Dept> deptLine) {
        this.deptLine = deptLine;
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

    public void setStop_position(int stop_position) {
        this.stop_position = stop_position;
    }

    public void setStop_top(int stop_top) {
        this.stop_top = stop_top;
    }

    /**
     * Parallel stacks with one entry per drill-down; DeptOnclick always pushes to both together,
     * so equal indexes belong to the same level.
     */
    private ArrayList<Integer> stopPos = null;
    private ArrayList<Integer> stopTop = null;

    /**
     * Collects root departments first, then chooses the first visible level from how many roots
     * there are.
     */
    public DeptListAdapter(Context context, ArrayList<Staff> StaffList,
            ArrayList<Dept> deptList, LayoutProportion proportion,
            HashMap<String, String> deptMap, XListView mListView,
            String filePath, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.StaffList = StaffList;
        this.deptList = deptList;
        this.proportion = proportion;
        this.deptMap = deptMap;
        this.mListView = mListView;
        this.filePath = filePath;
        stopPos = new ArrayList<Integer>();
        stopTop = new ArrayList<Integer>();
        ArrayList<Dept> tempDepts = new ArrayList<Dept>();
        // A department counts as a root when its superId is null, empty or "123456".
        for (int i = 0; i < deptList.size(); i++) {
            if (deptList.get(i).getSuperId() == null
                    || deptList.get(i).getSuperId().equals("")
                    || deptList.get(i).getSuperId().equals("123456")) {
                tempDepts.add(deptList.get(i));
            }
        }

        deptLine = new ArrayList<Dept>();

        // With several roots a synthetic parent with id "123456" wraps them, and currStaffList
        // stays null, so only departments are listed; roots A and B give deptLine [parent] and
        // rows A, B.
        if (tempDepts.size() > 1) {
            Dept dept = new Dept("123456", "全部", "");
            dept.setSubDept(tempDepts);
            currDeptment = dept;
            currDeptList = tempDepts;
            deptLine.add(dept);
        }
        else if (tempDepts.size() == 1) {
            currDeptment = tempDepts.get(0);
            currDeptList = currDeptment.getSubDept();
            currStaffList = currDeptment.getSubStaffs();
            deptLine.add(currDeptment);
        }
        // The field has no initializer, so this branch runs in every constructor call and takes
        // the app-wide avatar worker.
        if (mImageWorker == null) {
            mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
            mImageWorker.restore();
        }
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        // Avatars load as thumbnails without a fade, showing face18 until the image arrives.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }

    @Override
    public int getCount() {
        // Staff rows are counted only when the staff list is non-empty: 3 depts and 5 staff give
        // 8, 3 depts with an empty or null staff list give 3, and a null dept list gives 0.
        if (currStaffList != null && currStaffList.size() != 0
                || currDeptList == null) {
            if (currDeptList == null || currStaffList == null) {
                return 0;
            }
            return currDeptList.size() + currStaffList.size();
        }
        else {
            return currDeptList.size();
        }
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_1;
        // Needs a non-null currDeptList; with 3 departments, positions 0 to 2 are department rows
        // and 3 onward are staff rows.
        if (position < currDeptList.size()) {
            type = TYPE_1;
        }
        else {
            type = TYPE_2;
        }
        return type;
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        DeptView deptView = null;
        StaffView staffView = null;

        // The ListView hands back a convertView only of the same view type, so the tag cast in the
        // else branch always matches the holder created here.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (type) {
                case TYPE_1:
                    view = inflater.inflate(R.layout.listview_department,
                            parent, false);
                    deptView = new DeptView();
                    deptView.tv_name = (TextView) view
                            .findViewById(R.id.tv_department_name);
                    deptView.iv_arrow = (ImageView) view
                            .findViewById(R.id.iv_department_arrow);
                    deptView.rela_item = (RelativeLayout) view
                            .findViewById(R.id.rela_dept_item);
                    deptView.orga_lay = (RelativeLayout) view
                            .findViewById(R.id.orga_lay);
                    deptView.orgaLine = (View) view.findViewById(R.id.orga_line);
                    deptView.staff_count = (TextView) view
                            .findViewById(R.id.dept_member_count);
                    // Row and avatar sizes come from the shared LayoutProportion so that every row
                    // is the same height.
                    deptView.rela_item.getLayoutParams().height = proportion.itemH;
                    view.setTag(deptView);
                    break;
                case TYPE_2:
                    view = inflater.inflate(R.layout.listview_staff, parent,
                            false);
                    staffView = new StaffView();
                    staffView.iv_face = (CircleTextImageView) view
                            .findViewById(R.id.iv_staff_face);
                    staffView.tv_name = (TextView) view
                            .findViewById(R.id.tv_staff_name);
                    staffView.tv_department = (TextView) view
                            .findViewById(R.id.tv_staff_department);
                    staffView.rela_item = (RelativeLayout) view
                            .findViewById(R.id.rela_staff_item);
                    staffView.checkedImg = (ImageView) view
                            .findViewById(R.id.org_check_box);
                    staffView.partingLine = view
                            .findViewById(R.id.orga_parting_line);
                    staffView.iv_face.getLayoutParams().height = proportion.face;
                    staffView.iv_face.getLayoutParams().width = proportion.face;
                    staffView.rela_item.getLayoutParams().height = proportion.itemH;
                    view.setTag(staffView);
                    break;
            }
        }
        else {
            view = convertView;
            switch (type) {
                case TYPE_1:
                    deptView = (DeptView) view.getTag();
                    break;
                case TYPE_2:
                    staffView = (StaffView) view.getTag();
                    break;
            }
        }

        // Binding happens on each call, fresh or recycled, so every field a row shows must be set
        // in initDept.
        initDept(type, position, deptView, staffView);

        return view;
    }

    /**
     * Holder cached in a department row's tag, so that views are looked up once per inflated row.
     */
    class DeptView {
        TextView tv_name;
        ImageView iv_arrow;
        TextView staff_count;
        RelativeLayout rela_item;
        RelativeLayout orga_lay;
        View orgaLine;
    }

    /**
     * Holder cached in a staff row's tag.
     */
    class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name;
        TextView tv_department;
        RelativeLayout rela_item;
        ImageView checkedImg;
        View partingLine;
    }

    /**
     * Fills a recycled row; only the holder matching type is non-null, and staff rows are offset
     * by the department count.
     */
    public void initDept(int type, final int position, DeptView deptView,
            StaffView staffView) {

        switch (type) {
            case TYPE_1:

                final Dept dept = (Dept) currDeptList.get(position);
                Log.e("current dep", dept.getName());
                // A department with the synthetic id "123456" keeps its position but gets a hidden
                // row.
                if (dept.getId().equals("123456"))
                    deptView.rela_item.setVisibility(View.GONE);
                else
                    deptView.rela_item.setVisibility(View.VISIBLE);
                deptView.tv_name.setText(dept.getName().toString());

                // The header area orga_lay is cleared and shown only on the first row; other rows
                // hide it and its line because rows are reused at any position.
                if (position == 0) {
                    deptView.orga_lay.removeAllViews();
                    deptView.orga_lay.setVisibility(View.VISIBLE);
                }
                else {
                    deptView.orga_lay.setVisibility(View.GONE);
                    deptView.orgaLine.setVisibility(View.GONE);
                }
                // Shows the recursive count of non-deleted staff in this department and all its
                // descendants.
                int staffs = calculateSubStaffNum(dept);
                deptView.staff_count.setText("" + staffs);
                Helper.setHeightAndWidth(deptView.iv_arrow, DensityUtil
                        .dip2px(context, 25f), DensityUtil.dip2px(context,
                        25f));
                // The arrow appears when there is something to drill into; INVISIBLE rather than
                // GONE keeps the row layout stable.
                if ((dept.getSubDept() != null && dept.getSubDept().size() != 0)
                        || staffs > 0) {
                    deptView.iv_arrow.setVisibility(View.VISIBLE);
                }
                else {
                    deptView.iv_arrow.setVisibility(View.INVISIBLE);
                }

                // New listeners are attached on each bind because a recycled row may now show a
                // different department.
                deptView.iv_arrow.setOnClickListener(new DeptOnclick(dept));
                deptView.rela_item.setOnClickListener(new DeptDetailClick(dept));
                break;
            case TYPE_2:

                // For example, with 3 departments, position 5 maps to staff index 2.
                final Staff staff = (Staff) currStaffList.get(position
                        - currDeptList.size());

                // A null entry hides the whole row and skips the rest of the binding.
                if (staff == null) {
                    staffView.rela_item.setVisibility(View.GONE);
                    return;
                }
                staffView.iv_face.setTag(position);
                staffView.iv_face.setTextColor(Color.WHITE);
                // Row tap opens the staff editor with request code 2, so the host activity
                // receives the result.
                staffView.rela_item.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,
                                StaffDetailEditActivity.class);
                        intent.putExtra(StaffDetailEditActivity.EXTRA_STAFF_ID,
                                staff.getId());
                        ((StaffManagementActivity) context)
                                .startActivityForResult(intent, 2);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
                // Avatar tap plays a fade animation and opens profile editing with back_type 2 via
                // startActivity, so no result comes back.
                staffView.iv_face.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(context,
                                R.anim.grid_item_alpha_anim));
                        Intent intent = new Intent(context,
                                ProfileEditingActivity.class);
                        intent.putExtra("back_type", 2);
                        intent.putExtra("extra_staff_id", staff.getId());
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
                staffView.tv_name.setText(staff.getName());

                // An id missing from deptMap gives null, which TextView shows as empty text.
                staffView.tv_department
                        .setText(deptMap.get(staff.getDeptid()));

                AvatarImage aImage = staff.getIconCustom();
                // Only the last two characters are kept for text avatars: "ABCD" becomes "CD".
                String name = staff.getName();
                if (name.length() > 2) {
                    name = name.substring(name.length() - 2);
                }
                if (aImage != null) {
                    // Type 0 uses the first fill color; type 1 reads the avatar name as a 1-based
                    // color index, so "3" picks osFaceImg[2]; type 2 loads a photo.
                    switch (aImage.getType()) {
                        case 0:
                            staffView.iv_face.setText(name);
                            staffView.iv_face
                                    .setFillColorResource(CAMApp.osFaceImg[0]);
                            staffView.iv_face.setImageDrawable(null);
                            break;
                        case 1:
                            staffView.iv_face.setText(name);
                            int index = Integer.valueOf(aImage.getName());
                            staffView.iv_face
                                    .setFillColorResource(CAMApp.osFaceImg[index - 1]);
                            staffView.iv_face.setImageDrawable(null);
                            break;
                        case 2:
                            staffView.iv_face.setText("");
                            setHeadImage(staffView.iv_face, aImage, position,
                                    staff);
                            break;
                    }
                }
                else {
                    // A staff member without avatar data gets the default head drawable.
                    staffView.iv_face
                            .setImageResource(R.drawable.chat_default_head);
                }
                // A label wider than 40% of the screen is narrowed to 30%; with screenW 1080, a
                // 500 px label exceeds 432 and its width becomes 324.
                int tw = (int) staffView.tv_department.getPaint().measureText(
                        staffView.tv_department.getText().toString());
                if (tw > (int) (0.4 * proportion.screenW)) {
                    ViewGroup.LayoutParams para = staffView.tv_department
                            .getLayoutParams();
                    para.width = (int) (0.3 * proportion.screenW);
                }
                // Hidden staff still take a position in getCount; only their row is collapsed.
                if (staff.isHide()) {
                    staffView.rela_item.setVisibility(View.GONE);
                }
                else {
                    staffView.rela_item.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Recurses into every sub-department, adding each level's non-deleted direct staff; 2 staff
     * with 1 deleted plus a subdept holding 3 gives 4. Requires non-null subDept and subStaffs
     * lists.
     */
    private int calculateSubStaffNum(Dept dept) {
        int i = 0;
        if (dept.getSubStaffs().size() > 0) {
            i = i + getNoStopStaff(dept.getSubStaffs());
        }
        if (dept.getSubDept().size() > 0) {
            for (int j = 0; j < dept.getSubDept().size(); j++) {
                if (dept.getSubDept().get(j).getSubDept().size() >= 0) {
                    i = i + calculateSubStaffNum(dept.getSubDept().get(j));
                }
            }
        }
        return i;
    }

    /**
     * Counts staff whose isDelete() is false.
     */
    private int getNoStopStaff(ArrayList<Staff> staffs) {
        int i = 0;
        for (int j = 0; j < staffs.size(); j++) {
            if (!staffs.get(j).isDelete())
                i++;
        }
        return i;
    }

    /**
     * Drill-down handler for a department's arrow.
     */
    class DeptOnclick implements OnClickListener {

        Dept dept;

        public DeptOnclick(Dept dept) {
            this.dept = dept;
        }

        @Override
        public void onClick(View v) {
            if (deptLine.size() >= 1) {
                jumpFlag = true;
            }
            // Hides the keyboard using the focused view's window token.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((StaffManagementActivity) context)
                    .getCurrentFocus().getWindowToken(), 0);

            currDeptment = dept;
            // The handler gets code 257, with arg1 set to the path depth before this push (1 at
            // the first level) and obj set to the entered department.
            Message msg = Message.obtain();

            msg.what = 257;
            msg.arg1 = deptLine.size();
            msg.obj = currDeptment;
            handler.sendMessage(msg);

            // The next level comes from the department's own child lists, unlike goToLevel, which
            // rescans the flat lists.
            currDeptList = currDeptment.getSubDept();
            currStaffList = currDeptment.getSubStaffs();
            if (currDeptList.size() <= 0) {
                currStaffList.size();
            }
            // The department is pushed together with the scroll state of the level being left, so
            // entry n of deptLine pairs with stopPos and stopTop entries it produced.
            deptLine.add(currDeptment);
            stopPos.add(stop_position);
            stopTop.add(stop_top);
            CAMLog.i("position", " on click stopPos=" + stop_position);
            CAMLog.i("position", "on click size=" + stopPos.size());
            notifyDataSetChanged();
            // Resets the scroll to the top on API 21 and later, and only when a list view was
            // supplied.
            if (null != mListView && Build.VERSION.SDK_INT >= 21) {
                mListView.setSelectionFromTop(0, 0);
            }
        }
    }

    /**
     * Opens the department editor with request code 1 and a right-push transition.
     */
    class DeptDetailClick implements OnClickListener {

        Dept dept;

        public DeptDetailClick(Dept dept) {
            this.dept = dept;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, DeptDetailEditActivity.class);
            intent.putExtra(DeptDetailEditActivity.EXTRA_GROUP_ID, dept.getId());
            ((StaffManagementActivity) context).startActivityForResult(intent,
                    1);
            ((StaffManagementActivity) context).overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Chooses among a downloaded photo, a colored initials circle and a fixed background, based on
     * the avatar name and file id.
     */
    private void setHeadImage(CircleTextImageView circleTextImageView,
            AvatarImage aImage, int position, Staff staff) {
        String picName = aImage.getName();
        if (!StringUtil.isEmpty(picName)) {
            // The upload time is the digits after the first "_", up to the first "." or the end;
            // "abc_1500.jpg" gives 1500.
            int nameIndex = picName.indexOf(".");
            String fileId;
            PicInfo info = new PicInfo();
            info.setPicName(picName);
            // Last two characters of the staff name, used when no photo can be shown.
            String defaultText = staff.getName();
            if (defaultText.length() > 2) {
                defaultText = defaultText.substring(defaultText.length() - 2);
            }
            if (!StringUtil.isEmpty(aImage.getFileId())) {
                fileId = aImage.getFileId();
                info.setFileId(fileId);
                // A parse failure is swallowed and leaves the time as PicInfo holds it; a time of
                // 0 falls back to initials.
                try {
                    if (nameIndex == -1) {
                        info.setUploadTime(Long.valueOf(picName.substring(
                                picName.indexOf("_") + 1, picName.length())));
                    }
                    else {
                        info.setUploadTime(Long.valueOf(picName.substring(
                                picName.indexOf("_") + 1, nameIndex)));
                    }
                } catch (Exception e) {
                }
                if (info.getUploadTime() == 0) {
                    circleTextImageView
                            .setFillColorResource(CAMApp.osFaceImg[0]);
                    circleTextImageView.setText(defaultText);
                    circleTextImageView.setImageDrawable(null);
                }
                else {
                    circleTextImageView.setText("");
                    info.setStaffID(staff.getId());
                    // Loads the small size for this row position into the avatar view, passing the
                    // callback below.
                    mImageWorker.loadImage(position, info,
                            circleTextImageView, null, "small",
                            new PhotoTransfer.DownloadPicCallBack() {

                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onPostExecute(int errorCode) {
                                    // After a successful download the redraw is posted through a
                                    // main-looper handler 200 ms later, so the list refreshes on
                                    // the UI thread with the fetched image.
                                    if (errorCode == 0) {
                                        Handler handler = new Handler(context
                                                .getMainLooper());
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        };
                                        handler.postDelayed(runnable, 200);
                                    }
                                }
                            },
                            5);
                }
            }
            else {
                // An avatar with a name but no file id gets the header6 color with initials.
                circleTextImageView.setFillColorResource(R.color.header6);
                circleTextImageView.setText(defaultText);
                circleTextImageView.setImageDrawable(null);
            }
        }
        else {
            // An empty avatar name sets a fixed background from osFaceImg[17] and leaves the text
            // and image as they were.
            circleTextImageView.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Clears the member's checked state and redraws so that the row reflects it.
     */
    public void removeMemberByBottomGrid(Staff removeMember) {
        removeMember.setChecked(false);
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
     * Rebuilds the level from the flat lists without touching deptLine, stopPos or stopTop;
     * callers trim the path separately with removeTopDept.
     */
    public void goToLevel(Dept level) {
        currDeptment = level;
        currDeptList = (ArrayList<Dept>) getCurrDepts(currDeptment);
        currStaffList = (ArrayList<Staff>) getCurrStaffs(currDeptment);
        notifyDataSetChanged();
    }

    /**
     * Direct members only: staff whose deptid equals the department id.
     */
    private List<Staff> getCurrStaffs(Dept dept) {
        List<Staff> staffs = new ArrayList<Staff>();
        for (int i = 0; i < StaffList.size(); i++) {
            if (StaffList.get(i).getDeptid().equals(dept.getId())) {
                staffs.add(StaffList.get(i));
            }
        }
        return staffs;
    }

    /**
     * Removes every department in deptStack from the path; removeAll matches by equals, so
     * duplicates are all removed.
     */
    public void removeTopDept(List<Dept> deptStack) {
        deptLine.removeAll(deptStack);
    }

    /**
     * A dept whose superId is null or empty is a root and is matched as a child of "123456",
     * like the roots found by the constructor.
     */
    private List<Dept> getCurrDepts(Dept dept) {

        List<Dept> depts = new ArrayList<Dept>();
        for (int i = 0; i < deptList.size(); i++) {
            String superId = deptList.get(i).getSuperId();
            if (superId == null || superId.equals("")) {
                superId = "123456";
            }
            if (superId.equals(dept.getId())) {
                depts.add(deptList.get(i));
            }
        }
        return depts;
    }

    /**
     * Non-cancelable confirmation showing the prefix and the staff's default mobile; the positive
     * button only dismisses and logs the name, and the negative button only dismisses.
     */
    public void showAddConDialog(String prefix, final Staff staff) {
        final CustomDialog mDialog = new CustomDialog(context);
        mDialog.setTitle("提示");
        mDialog.setMessage("联系人(" + prefix + staff.getDefaultMobile()
                + ")已存在，是否继续保存？");
        mDialog.setCancelable(false);
        mDialog.setPositiveButton("保存", new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                try {
                    CAMLog.i("form", "add name=" + staff.getName());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        mDialog.setNegativeButton("取消", new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }
}
