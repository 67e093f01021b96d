/*
 * Backs a recipient-picker list that shows one department level at a time, with sub-departments
 * first and then staff, each row bound through a view holder. The constructor takes the first
 * entry of the given list as the starting level, sorts its departments and its staff, and sets up
 * an avatar image loader. Tapping a department row's body posts its SelectDept to the supplied
 * Handler. Tapping that row's check icon, or a staff row, flips the item's checked flag, refreshes
 * the list and adds or removes the item on the hosting SelectRecipientsActivity. Callers change
 * the level with setCurrDeptment and then call notifyData.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.SelectRecipientsActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDeptAdapter extends BaseAdapter {
    /**
     * Two row layouts are used, so a recycled view is only handed back for a row of the same type.
     * This count must match the number of distinct values getItemViewType returns.
     */
    final int VIEW_TYPE = 2;
    
    /**
     * Department row type, returned by getItemViewType for positions below currDeptList.size().
     */
    final int TYPE_1 = 0;
    
    /**
     * Staff row type, used for every position at or beyond the department count, and for all rows
     * when currDeptList is null.
     */
    final int TYPE_2 = 1;
    
    private Context context;
    
    /**
     * Department whose level is on screen; the three-argument setCurrDeptment sets it together
     * with both lists.
     */
    private Dept currDeptment;
    
    /**
     * Sub-departments of the level on screen. They fill positions 0 to size-1, so staff positions
     * are offset by this list's size.
     */
    private ArrayList<SelectDept> currDeptList = null;
    
    /**
     * Staff of the level on screen, shown after the departments; a null entry is bound as a hidden
     * row.
     */
    private ArrayList<Staff> currStaffList = null;
    
    /**
     * List passed to the constructor; its first element supplies the starting level.
     */
    private ArrayList<SelectDept> deptList = null;
    
    /**
     * Staff lookup map; the constructor replaces a null argument with an empty map, so this field
     * is not null after construction.
     */
    private HashMap<String, Staff> staffMap = null;
    
    /**
     * Department lookup map, defaulted to an empty map in the same way as staffMap.
     */
    private HashMap<String, SelectDept> deptMap = null;
    
    private LayoutProportion proportion;
    
    private boolean jumpFlag = false;
    
    private int contextType = 0;
    
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    
    private CallMsgDlgUtil dialogUtil;
    
    private XListView mListView = null;
    
    private ArrayList<Staff> selectedStaffs;
    
    /**
     * Receives the messages DeptOnclick sends, so it must be non-null before a department row is
     * tapped.
     */
    private Handler handler;
    
    public ArrayList<SelectDept> getDeptList() {
        return deptList;
    }
    
    public void setDeptList(ArrayList<SelectDept> deptList) {
        this.deptList = deptList;
    }
    
    public ArrayList<Staff> getSelectedStaffs() {
        return selectedStaffs;
    }
    
    public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
        this.selectedStaffs = selectedStaffs;
    }
    
    public int getContextType() {
        return contextType;
    }
    
    public void setContextType(int contextType) {
        this.contextType = contextType;
    }
    
    /**
     * Scroll positions, one pushed each time a department row body is tapped; kept index for index
     * with stopTop.
     */
    private ArrayList<Integer> stopPos = null;
    
    /**
     * Top offsets pushed at the same moment as the matching stopPos entry.
     */
    private ArrayList<Integer> stopTop = null;
    
    /**
     * Last value given to setStop_position; DeptOnclick copies it into stopPos, so it should be
     * current before that tap.
     */
    private int stop_position;
    
    private int stop_top;
    
    /**
     * Avatar loader shared by all staff rows, configured once in the constructor.
     */
    private ImageWorker mImageWorker;
    
    public Dept getCurrDeptment() {
        return currDeptment;
    }
    
    public void setCurrDeptment(Dept currDeptment) {
        this.currDeptment = currDeptment;
    }
    
    public ArrayList<SelectDept> getCurrDeptList() {
        return currDeptList;
    }
    
    public void setCurrDeptList(ArrayList<SelectDept> currDeptList) {
        this.currDeptList = currDeptList;
    }

    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }
    
    /**
     * Replaces the displayed level in one call. The adapter does not refresh here, so call
     * notifyData afterwards. Unlike the constructor's starting level, the lists passed in are not
     * sorted.
     */
    public void setCurrDeptment(Dept currDeptment,
            ArrayList<SelectDept> currDeptList, ArrayList<Staff> currStaffList) {
        this.currDeptment = currDeptment;
        this.currDeptList = currDeptList;
        this.currStaffList = currStaffList;
    }
    
    public void setStop_position(int stop_position) {
        this.stop_position = stop_position;
    }
    
    public void setStop_top(int stop_top) {
        this.stop_top = stop_top;
    }
    
    /**
     * deptList2 must hold at least one element, because its first entry is read unconditionally to
     * build the starting level.
     */
    public SelectDeptAdapter(Context context,
            ArrayList<SelectDept> deptList2, LayoutProportion myProportion,
            HashMap<String, SelectDept> deptMap,
            HashMap<String, Staff> staffMap, XListView listView, Handler handler) {
        
        this.context = context;
        deptList = deptList2;
        this.proportion = myProportion;
        this.handler = handler;
        if (deptMap != null) {
            this.deptMap = deptMap;
        }
        else {
            this.deptMap = new HashMap<String, SelectDept>();
        }
        if (staffMap != null) {
            this.staffMap = staffMap;
        }
        else {
            this.staffMap = new HashMap<String, Staff>();
        }
        this.mListView = listView;
        stopPos = new ArrayList<Integer>();
        stopTop = new ArrayList<Integer>();
        
        // A missing child list becomes an empty list, so getItemViewType and initDept can take its
        // size. An existing list is sorted before it is shown.
        if (deptList2.get(0).getDept() == null) {
            currDeptList = new ArrayList<SelectDept>();
        }
        else {
            currDeptList = deptList2.get(0).getDept();
            SelectDept.sort(currDeptList);
        }
        // The starting level's staff get the same handling and are ordered through
        // StaffSet.sortByOrdinal.
        if (deptList2.get(0).getStaff() == null) {
            currStaffList = new ArrayList<Staff>();
        }
        else {
            currStaffList = deptList2.get(0).getStaff();
            StaffSet.sortByOrdinal(currStaffList);
        }
        
        // Reuses the application-wide avatar loader when one exists, calling restore on it first;
        // otherwise it falls back to ImageWorker.getInstance. The loader is then set for
        // thumbnails, no fade-in, and face18 as the placeholder while an image loads.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker != null)
            mImageWorker.restore();
        if (mImageWorker == null)
            mImageWorker = ImageWorker.getInstance(context);
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        
        dialogUtil = new CallMsgDlgUtil(context);
    }
    
    @Override
    public int getCount() {
        // Row count is departments plus staff, so 3 sub-departments and 4 staff give 7 rows. When
        // one list is null, only the other is counted.
        if (currDeptList != null && currStaffList != null)
            return currDeptList.size() + currStaffList.size();
        else if (currDeptList == null) {
            return currStaffList.size();
        }
        else {
            return currDeptList.size();
        }
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }
    
    @Override
    public int getItemViewType(int position) {
        // With 3 departments, positions 0 to 2 are department rows and positions 3 onward are
        // staff rows; initDept maps position 5 to staff index 2.
        if (currDeptList != null) {
            if (position < currDeptList.size()) {
                return TYPE_1;
            }
            else {
                return TYPE_2;
            }
        }
        else {
            return TYPE_2;
        }
    }
    
    /**
     * Public hook that redraws the rows after the displayed level or checked flags have changed.
     */
    public void notifyData() {
        this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        StaffView staffView = null;
        
        DeptView deptView = null;
        
        int type = getItemViewType(position);
        
        // A row is inflated and its holder built only when no recycled view is offered. The holder
        // is stored as the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            
            switch (type) {
                case TYPE_1:
                    convertView = inflater
                            .inflate(R.layout.listview_department,
                                    parent, false);
                    deptView = new DeptView();
                    
                    // Every department row hides its group icon and uses iv_arrow as a fixed 25 dp
                    // check icon.
                    deptView.iv_icon = (ImageView) convertView
                            .findViewById(R.id.group_icon);
                    deptView.iv_icon.setVisibility(View.GONE);
                    deptView.tv_name = (TextView) convertView
                            .findViewById(R.id.tv_department_name);
                    deptView.iv_arrow = (ImageView) convertView
                            .findViewById(R.id.iv_department_arrow);
                    deptView.rela_item = (RelativeLayout) convertView
                            .findViewById(R.id.rela_dept_item);
                    deptView.orga_lay = (RelativeLayout) convertView
                            .findViewById(R.id.orga_lay);
                    deptView.orgaLine = (View) convertView
                            .findViewById(R.id.orga_line);
                    // Row height comes from the shared LayoutProportion, so department and staff
                    // rows match.
                    deptView.rela_item.getLayoutParams().height = proportion.itemH;
                    deptView.iv_arrow.getLayoutParams().height = DensityUtil
                            .dip2px(context, 25);
                    deptView.iv_arrow.getLayoutParams().width = DensityUtil
                            .dip2px(context, 25);
                    deptView.dept_member_count = (TextView) convertView
                            .findViewById(R.id.dept_member_count);
                    convertView.setTag(deptView);
                    break;
                case TYPE_2:
                    convertView = inflater
                            .inflate(R.layout.listview_staff, parent,
                                    false);
                    staffView = new StaffView();
                    staffView.iv_face = (CircleTextImageView) convertView
                            .findViewById(R.id.iv_staff_face);
                    staffView.tv_name = (TextView) convertView
                            .findViewById(R.id.tv_staff_name);
                    staffView.tv_jobnumber = (TextView) convertView
                            .findViewById(R.id.tv_job_number);
                    staffView.tv_department = (TextView) convertView
                            .findViewById(R.id.tv_staff_department);
                    // The department name view is hidden on staff rows, although initDept still
                    // fills in its text and width.
                    staffView.tv_department.setVisibility(View.GONE);
                    staffView.rela_item = (RelativeLayout) convertView
                            .findViewById(R.id.rela_staff_item);
                    staffView.right_lay = (LinearLayout) convertView
                            .findViewById(R.id.commu_staff_item_right_layout);
                    staffView.checkedImg = (ImageView) convertView
                            .findViewById(R.id.org_check_box);
                    staffView.partingLine = (View) convertView
                            .findViewById(R.id.orga_parting_line);
                    // The avatar is a proportion.face square. The check box gets new LinearLayout
                    // params with a 10 dp right margin before it is sized to 25 dp; the size is
                    // set after setLayoutParams because setting it earlier would be replaced.
                    staffView.iv_face.getLayoutParams().height = proportion.face;
                    staffView.iv_face.getLayoutParams().width = proportion.face;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, DensityUtil.dip2px(context, 10),
                            0);
                    staffView.checkedImg.setLayoutParams(params);
                    staffView.checkedImg.getLayoutParams().height = DensityUtil
                            .dip2px(context, 25);
                    staffView.checkedImg.getLayoutParams().width = DensityUtil
                            .dip2px(context, 25);
                    staffView.rela_item.getLayoutParams().height = proportion.itemH;
                    // The right-hand block holding the check box is pinned to the parent's right
                    // edge and centred vertically.
                    RelativeLayout.LayoutParams laparam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    laparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    laparam.addRule(RelativeLayout.CENTER_VERTICAL);
                    staffView.right_lay.setLayoutParams(laparam);
                    convertView.setTag(staffView);
                    break;
            }
            
        }
        else {
            // A recycled view only arrives for the same view type, so casting its tag to the
            // matching holder holds. The other holder stays null, and initDept reads only the one
            // for this type.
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
    
    /**
       * 计算子部门下员工的数量
       **/
    private int calculateSubStaffNum(Dept dept) {
        int num = 0;
        if (dept.getSubStaffs().size() > 0) {
            num += getNoStopStaff(dept.getSubStaffs());
        }
        if (dept.getSubDept().size() > 0) {
            for (int i = 0; i < dept.getSubDept().size(); i++) {
                if (((Dept) dept.getSubDept().get(i)).getSubDept().size() >= 0) {
                    num += calculateSubStaffNum((Dept) dept.getSubDept().get(i));
                }
            }
        }
        return num;
    }
    
    /** 获取非停用员工数量 **/
    private int getNoStopStaff(ArrayList<Staff> staffs) {
        int peopleCount = 0;
        for (int i = 0; i < staffs.size(); i++) {
            if (staffs.get(i).isDelete() == false) {
                peopleCount += 1;
            }
        }
        return peopleCount;
    }
    
    /**
     * Binds one row. position is the list position, so staff rows shift it back by the department
     * count. Both holders are passed, but only the one matching type is non-null.
     */
    public void initDept(int type, int position, DeptView deptView,
            StaffView staffView) {
        
        switch (type) {
            case TYPE_1:
                final SelectDept dept = currDeptList.get(position);
                CAMLog.d("current dep", dept.getName());
                // The member count stays hidden. The icon is redrawn from the bean's checked flag
                // on every bind, so a recycled view never keeps another department's state.
                deptView.dept_member_count.setVisibility(View.GONE);
                deptView.tv_name.setText(dept.getName().toString());
                // The row body opens the department, while the icon gets a separate listener that
                // toggles its selection.
                deptView.rela_item.setOnClickListener(new DeptOnclick(dept));
                
                deptView.iv_arrow.setVisibility(View.VISIBLE);
                
                if (dept.isChecked()) {
                    deptView.iv_arrow
                    .setBackgroundDrawable(context
                            .getResources().getDrawable(
                                    R.drawable.item_selected));
                }
                else {
                    deptView.iv_arrow
                    .setBackgroundDrawable(context
                            .getResources().getDrawable(
                                    R.drawable.item_unselect));
                }
                
                deptView.iv_arrow.setOnClickListener(new DeptSelectOnClick(
                        deptView, currDeptList.get(position), context));
                break;
            case TYPE_2:
                
                // Staff index is position minus the department count; for example, position 5 with
                // 3 departments reads staff index 2.
                final Staff staff = currStaffList.get(position
                        - currDeptList.size());
                // A null entry hides the recycled row and ends binding for it.
                if (staff == null) {
                    staffView.rela_item.setVisibility(View.GONE);
                    break;
                }
                else {
                    staffView.iv_face.setTag(position);
                    staffView.checkedImg.setVisibility(View.VISIBLE);
                    
                    if (staff.isChecked()) {
                        staffView.checkedImg
                        .setBackgroundDrawable(context
                                .getResources()
                                .getDrawable(
                                        R.drawable.item_selected));
                    }
                    else {
                        staffView.checkedImg
                        .setBackgroundDrawable(context
                                .getResources()
                                .getDrawable(
                                        R.drawable.item_unselect));
                    }
                    // A new listener is attached on each bind so it points at the staff member now
                    // shown in this recycled row.
                    staffView.rela_item
                    .setOnClickListener(new CheckOnclick(context,
                            staff, staffView));
                }
                staffView.tv_name.setText(staff.getName());
                // The staff member's department name is looked up by dept id in the application's
                // department map for the current tenant.
                Dept dept2 = (Dept) CAMApp
                        .getInstance()
                        .getDeptMap(
                                CAMApp.getInstance().getTenant(), false)
                        .get(staff.getDeptid());
                staffView.tv_department.setText(dept2.getName());
                
                
                AvatarImage iconCustom = staff.getIconCustom();
                //取姓名的最后两个字符作为头像文字
                String name2 = null;
                // For a five-character name, substring(3) keeps characters 3 and 4. A name of two
                // characters or fewer is used whole.
                if (staff.getName().length() > 2)
                    name2 = staff.getName().substring(staff.getName().length() - 2);
                else
                    name2 = staff.getName();
                // The job number is shown only when the staff member has a code and staff codes
                // are enabled app-wide.
                if (StringUtil.isEmpty(staff.getCode())
                        || !CAMApp.isStaffCodeEnable) {
                    staffView.tv_jobnumber.setVisibility(View.GONE);
                }
                else {
                    staffView.tv_jobnumber
                    .setVisibility(View.VISIBLE);
                    staffView.tv_jobnumber.setText(staff.getCode());
                }
                staffView.iv_face.setTag(position);
                if (iconCustom != null) {
                    // Type 0 draws the name text on the first preset colour. Type 1 draws it on
                    // the preset chosen by the icon name read as a 1-based index, so a name of "3"
                    // picks osFaceImg[2]. Type 2 loads a picture through setHeadImage, and any
                    // other type leaves the face view untouched by this switch.
                    switch (iconCustom.getType()) {
                        case 0:
                            staffView.iv_face
                            .setFillColorResource(CAMApp.osFaceImg[0]);
                            staffView.iv_face
                            .setText(name2);
                            break;
                        case 1:
                            staffView.iv_face
                            .setText(name2);
                            staffView.iv_face
                            .setFillColorResource(CAMApp.osFaceImg[Integer
                                    .valueOf(
                                            iconCustom.getName())
                                    - 1]);
                            staffView.iv_face
                            .setImageDrawable(null);
                            break;
                        case 2:
                            setHeadImage(staffView.iv_face,
                                    iconCustom, position, staff.getId());
                            break;
                    }
                }
                else {
                    // With no avatar data, the default head image is shown.
                    staffView.iv_face
                    .setImageResource(R.drawable.chat_default_head);
                }
                
                // If the department text measures wider than 40% of the screen, its width is
                // capped at 30%. On a 1080 px screen the threshold is 432 px and the capped width
                // is 324 px.
                if ((int) staffView.tv_department.getPaint().measureText(
                        staffView.tv_department.getText().toString()) > (int) (proportion.screenW * 0.4)) {
                    staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
                }
                // Visibility is set both ways, so a recycled row hidden for one staff member shows
                // again for the next.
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
     * Shows a staff picture, or a text avatar of the last two name characters when there is no
     * usable picture. The upload time is parsed from the text after the first underscore in the
     * picture name, up to the first dot if there is one; both "a_1700.png" and "a_1700" give 1700.
     * A parse failure is caught and ignored. An upload time of zero selects the text avatar; any
     * other value makes the loader fetch the small picture for this staff id.
     */
    private void setHeadImage(CircleTextImageView imageView,
            AvatarImage avatarImage, int position, String id) {
        String picName = avatarImage.getName();
        // position is the list position, so it is offset by the department count as in initDept.
        Staff member = currStaffList.get(position
                - currDeptList.size());
        String name2;
        if (member.getName().length() > 2)
            name2 = member.getName().substring(
                    member.getName().length() - 2);
        else
            name2 = member.getName();
        if (!StringUtil.isEmpty(picName)) {
            int index2 = picName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            // Without a file id the view first gets a text avatar on the header6 colour. The
            // upload-time check below still decides what is finally shown.
            if (!StringUtil.isEmpty(avatarImage.getFileId()))
                picInfo.setFileId(avatarImage.getFileId());
            else {
                imageView.setFillColorResource(R.color.header6);
                imageView.setText(name2);
                imageView.setImageDrawable(null);
            }
            try {
                if (index2==-1) {
                    picInfo.setUploadTime(Long.valueOf(picName.substring(
                            picName.indexOf("_") + 1,
                            picName.length())));
                }else{
                    picInfo.setUploadTime(Long.valueOf(picName.substring(
                            picName.indexOf("_") + 1,
                            index2)));
                }
            }
            catch (Exception e) {
            }
            
            if (picInfo.getUploadTime() == 0) {
                imageView.setFillColorResource(CAMApp.osFaceImg[0]);
                imageView.setText(name2);
                imageView.setImageDrawable(null);
            }
            else {
                // Text is cleared so it does not overlay the loaded picture.
                imageView.setText("");
                picInfo.setStaffID(id);
                mImageWorker.loadImage(position, picInfo,
                        imageView, null, "small",
                        new PhotoTransfer.DownloadPicCallBack() {
                    
                    @Override
                    public void onPreExecute() {
                        
                    }
                    
                    @Override
                    public void onPostExecute(int resultCode) {
                        // On result code 0 the list is refreshed 200 ms later on the main looper,
                        // so the row is bound again and shows the downloaded picture.
                        if (resultCode == 0) {
                            new Handler(context.getMainLooper())
                            .postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 200);
                        }
                    }
                }, 5);
            }
            
        }
        else {
            // An empty picture name falls back to a text avatar with no image drawable.
            imageView
            .setBackgroundColor(CAMApp.osFaceImg[0]);
            imageView.setText(name2);
            imageView.setImageDrawable(null);
        }

    }
    
    /**
     * Holder for a staff row's views, stored as the row's tag and reused when the row is recycled.
     */
    class StaffView {
        ImageView checkedImg;
        
        CircleTextImageView iv_face;
        
        TextView tv_jobnumber;
        
        TextView tv_name;
        
        TextView tv_department;
        
        RelativeLayout rela_item;
        
        LinearLayout right_lay;
        
        RelativeLayout groupAndNavigation;
        
        View partingLine;
        
    }
    
    /**
     * Holder for a department row's views; iv_arrow serves as its selection icon.
     */
    class DeptView {
        ImageView iv_icon;
        
        TextView tv_name;
        
        ImageView iv_arrow;
        
        RelativeLayout rela_item;
        
        TextView dept_member_count;
        
        RelativeLayout orga_lay;
        
        View orgaLine;
    }
    
    /**
     * Row-body click on a department. It hands the SelectDept to the host Handler as message
     * 0x101, then pushes the last reported scroll position and top offset onto stopPos and
     * stopTop.
     */
    class DeptOnclick implements View.OnClickListener {
        SelectDept dept;
        
        public DeptOnclick(SelectDept dept) {
            this.dept = dept;
        }
        
        @Override
        public void onClick(View v) {
            
            // Message.obtain takes a pooled message; the host Handler receives the department in
            // obj.
            Message message = Message.obtain();
            message.what = 0x101;
            message.obj = dept;
            handler.sendMessage(message);
            
            stopPos.add(Integer.valueOf(stop_position));
            stopTop.add(Integer.valueOf(stop_top));
            CAMLog.i("position",
                    " on click stopPos=" + stop_position);
            CAMLog.i("position", "on click size=" + stopPos.size());
            notifyDataSetChanged();
        }
    }
    
    /**
     * Toggles one staff member's selection. It updates the icon at once, flips the bean's flag,
     * refreshes the list, then reports the change to the activity.
     */
    class CheckOnclick implements View.OnClickListener {
        
        Staff staff;
        
        StaffView staffView;
        
        SelectRecipientsActivity mActivity;
        
        public CheckOnclick(Context context, Staff staff,
                StaffView staffView) {
            this.staff = staff;
            this.staffView = staffView;
            // The adapter's context must be a SelectRecipientsActivity, or this cast throws when a
            // staff row is bound.
            mActivity = (SelectRecipientsActivity) context;
            
        }
        
        @Override
        public void onClick(View v) {
            // The flag changes before notifyDataSetChanged, so the rebind in initDept draws the
            // matching icon.
            if (staff.isChecked()) {
                staffView.checkedImg
                .setBackgroundDrawable(context
                        .getResources().getDrawable(
                                R.drawable.item_unselect));
                staff.setChecked(false);
                notifyDataSetChanged();
                mActivity.removeMember(staff);
            }
            
            else {
                staffView.checkedImg
                .setBackgroundDrawable(context
                        .getResources().getDrawable(
                                R.drawable.item_selected));
                staff.setChecked(true);
                notifyDataSetChanged();
                mActivity.addMember(staff);
            }
            
        }
        
    }
    
    /**
     * Clears a staff member's check and refreshes the rows; unlike CheckOnclick, it makes no call
     * into the activity.
     */
    public void removeMemberByBottomGrid(Staff staffs) {
        staffs.setChecked(false);
        notifyDataSetChanged();
    }
    
    /**
     * Toggles a whole department's selection from its icon in the same order as CheckOnclick: the
     * icon, then the SelectDept flag, then a refresh, then addMember or removeMember on the
     * activity with the department.
     */
    private class DeptSelectOnClick implements View.OnClickListener {
        private SelectDept selectDept;
        
        private DeptView deptView;
        
        private SelectRecipientsActivity mActivity;
        
        public DeptSelectOnClick(DeptView deptView, SelectDept selectDept,
                Context context) {
            super();
            this.deptView = deptView;
            this.selectDept = selectDept;
            // Same cast rule as CheckOnclick: the context must be a SelectRecipientsActivity.
            this.mActivity = (SelectRecipientsActivity) context;
        }
        
        @Override
        public void onClick(View v) {
            
            if (selectDept.isChecked()) {
                deptView.iv_arrow
                .setBackgroundDrawable(context
                        .getResources().getDrawable(
                                R.drawable.item_unselect));
                selectDept.setChecked(false);
                notifyDataSetChanged();
                mActivity.removeMember(selectDept);
            }
            else {
                deptView.iv_arrow
                .setBackgroundDrawable(context
                        .getResources().getDrawable(
                                R.drawable.item_selected));
                selectDept.setChecked(true);
                notifyDataSetChanged();
                mActivity.addMember(selectDept);
            }
        }
        
    }
}
