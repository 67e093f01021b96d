/*
 * A list adapter that shows one level of a department tree, with sub-departments first and then
 * the staff of the current department, inside SelectStaff4TransmitActivity. Tapping a department
 * row does several things: it pushes the department onto deptLine, saves the current scroll spot
 * onto stopPos and stopTop, sends message 257 to the host handler and redraws. gobackPreLeve and
 * choiceLeve pop back to an earlier level and restore the matching saved scroll spot, so on these
 * paths stopPos stays one entry shorter than deptLine. Staff rows either toggle a checkbox through
 * the host's addMember and removeMember, or, when selectType is nonzero, return the picked staff
 * as the activity result and finish it.
 */
package com.cyvonia.cam.android.communication.adapter;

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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.activity.SelectStaff4TransmitActivity;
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
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.view.ProjectListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Department4TransmitAdapter extends BaseAdapter {
    /**
     * Screen-derived sizes from the app: row height, avatar size, screen width for the
     * department-label limit, and layout height for dialog buttons.
     */
    private LayoutProportion proportion;
    private Context context;
    /**
     * Sub-departments of the department on screen; its size is the boundary between department
     * rows and staff rows.
     */
    private ArrayList<Dept> currDeptList = null;
    /**
     * Staff of the department on screen, shown after all department rows.
     */
    private ArrayList<Staff> currStaffList = null;
    /**
     * Path from the root to the department on screen; index 0 is the root added by the constructor
     * and the last entry is the current level.
     */
    private ArrayList<Dept> deptLine = null;
    /**
     * Flat list of all staff, scanned by getCurrStaffs when goToLevel rebuilds a level.
     */
    private ArrayList<Staff> StaffList = null;
    /**
     * Flat list of all departments; the constructor takes element 0 as the root, and getCurrDepts
     * scans it by parent id.
     */
    private ArrayList<Dept> deptList = null;
    private Dept currDeptment;
    /**
     * Maps a department id to the text shown under each staff name.
     */
    private HashMap<String, String> deptMap = null;
    private XListView mListView;
    /**
     * True while the view is below the root level: set when a department is opened, cleared when
     * navigation returns to the first level.
     */
    private boolean jumpFlag = false;
    /**
     * Scroll spot the host keeps current through the setters; DeptOnclick copies it onto the
     * stacks when leaving a level.
     */
    private int stop_position ;
    private int stop_top ;
    private ImageWorker mImageWorker;
    /**
     * Saved scroll positions, one per opened level, popped by moveToLastPosition and trimmed by
     * moveToRandomPosition; stopTop is kept index-aligned with it.
     */
    private ArrayList<Integer> stopPos = null;
    private ArrayList<Integer> stopTop = null;
    private String toastTip;
    /**
     * Receives message 257 each time a department row is opened.
     */
    private Handler handler;
    private SelectStaff4TransmitActivity mActivity;
    /**
     * Text appended to a staff name in the dialog shown when that staff is already selected.
     */
    private String message;
    /**
     * getItemViewType returns only TYPE_1 or TYPE_2, both below this count, as BaseAdapter
     * requires view types from 0 to count minus 1.
     */
    final int VIEW_TYPE = 2;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    /**
     * Only the value 2 is assigned here, which makes staff rows use the checkbox path in initDept.
     */
    private int contextType = 2;
    /**
     * 0 means multi-select with checkboxes; any other value picks one staff and finishes the
     * activity, and 1 also hides the checkbox.
     */
    private int selectType = 0;
    private ArrayList<Staff> selectedStaffs;
    /**
     * Each completed single pick records the staff id here through replace.
     */
    private ChooseDB recentlyDB;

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

    public Dept getCurrDeptment() {
        return currDeptment;
    }

    /**
     * Builds a new list and copies the elements into it, so later pushes and pops on deptLine
     * leave the caller's list unchanged; the Dept objects themselves are shared.
     */
    public void setDeptLine(ArrayList<Dept> list){
        this.deptLine = new ArrayList<Dept>() ;
        for(int i=0;i<list.size();i++){
            deptLine.add(list.get(i));
        }
    }

    /**
     * Stores the reference as given; getCount reads it directly, so the caller must trigger a
     * redraw itself.
     */
    public void setCurrDeptList(ArrayList<Dept> list){
        this.currDeptList = list;
    }

    public ArrayList<Dept> getCurrDeptList(){
    	return currDeptList;
    }



    public void setCurrDeptment(Dept currDeptment) {
        this.currDeptment = currDeptment;
    }

    /**
     * Replaces the level shown without touching deptLine, the scroll stacks or notifying the list.
     */
    public void setCurrDeptment(Dept currDeptment,ArrayList<Dept> deptList,ArrayList<Staff> staffList) {
        this.currDeptment = currDeptment;
        this.currDeptList = deptList;
        this.currStaffList = staffList;
    }

    public void setStop_position(int stop_position) {
        this.stop_position = stop_position;
    }

    public void setStop_top(int stop_top) {
        this.stop_top = stop_top;
    }

    /**
     * The cast of context throws ClassCastException unless the adapter lives in
     * SelectStaff4TransmitActivity. If deptList is null or empty, both current lists stay empty
     * and getCount returns 0.
     */
    public Department4TransmitAdapter(Context context, ArrayList<Staff> list,
    		ArrayList<Dept> deptList,
            CAMApp app,
    		HashMap<String,String> deptMap,
            XListView mListView,
    		Handler handler) {
        this.context = context;
        this.handler = handler;
        mActivity = (SelectStaff4TransmitActivity)context;
        currDeptList = new ArrayList<Dept>();
        currStaffList = new ArrayList<Staff>();
        deptLine = new ArrayList<Dept>();
        StaffList = list;
        this.deptList = deptList;
        proportion = app.getProportion();
        this.deptMap = deptMap;
        this.mListView = mListView;
        // callMsgList is a field initializer, which runs before the constructor body, so the list
        // already exists when it is filled here.
        initCallMsgDialogList();

        stopPos = new ArrayList<Integer>();
        stopTop = new ArrayList<Integer>();
        // The first department is the root: its own sub-lists become the first screen, and it is
        // the only entry in deptLine.
        if(deptList != null && deptList.size()>0){
            currDeptment = deptList.get(0);
            currDeptList = currDeptment.getSubDept();
            currStaffList = currDeptment.getSubStaffs();
            deptLine.add(currDeptment);
        }

        // Reuses the app-wide avatar worker after restore when one exists, otherwise takes the
        // shared instance; in both cases it is set for thumbnails, no fade-in and the face18
        // placeholder.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        // The recent-choices store is opened per tenant.
        recentlyDB = new ChooseDB(context, app.getTenant());
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCantClickable(String toastTip){
        this.toastTip = toastTip;
    }

	@Override
	public int getCount() {
		// Departments and staff share one position range: with 3 departments and 5 staff there are
		// 8 rows, 0–2 for departments and 3–7 for staff.
		return currDeptList.size() + currStaffList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are looked up by position in initDept, not through this method.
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
            // Same boundary as getCount: any position below the department count is a department
            // row.
            if (position < currDeptList.size()) {
                return TYPE_1;
            } else {
                return TYPE_2;
            }
        }




	/**
	 * Redraws after a caller has replaced the current lists.
	 */
	public void notifyData() { // 刷新数据
		notifyDataSetChanged();
	}

	@SuppressWarnings("ResourceAsColor")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position) ;
        DeptView deptView = null;
        StaffView staffView = null ;
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            switch (itemViewType) {
                case TYPE_1:
                    convertView = factory.inflate(
                            R.layout.listview_department, parent, false);
                    deptView = new DeptView();
                    deptView.tv_name = (TextView) convertView
                            .findViewById(R.id.tv_department_name);
                    deptView.iv_arrow = (ImageView) convertView
                            .findViewById(R.id.iv_department_arrow);
                    deptView.rela_item = (RelativeLayout) convertView
                            .findViewById(R.id.rela_dept_item);
                    deptView.orga_lay = (RelativeLayout) convertView
                            .findViewById(R.id.orga_lay);

                    deptView.member_count = (TextView) convertView
                            .findViewById(R.id.dept_member_count);
                    deptView.orgaLine = (View) convertView.findViewById(R.id.orga_line);
                    deptView.iv_icon = (ImageView) convertView.findViewById(R.id.group_icon);
                    deptView.iv_icon.setVisibility(View.GONE);

                    // Row height comes from proportion rather than the layout, so all rows match
                    // the screen scale.
                    deptView.rela_item.getLayoutParams().height = proportion.itemH;
                    convertView.setTag(deptView);
                    break;
                case TYPE_2:
                    convertView = factory.inflate(
                            R.layout.listview_staff, parent, false);
                    staffView = new StaffView() ;
                    staffView.iv_face = (CircleTextImageView) convertView
                            .findViewById(R.id.iv_staff_face);
                    staffView.tv_name = (TextView) convertView
                            .findViewById(R.id.tv_staff_name);
                    staffView.tv_code = (TextView) convertView.findViewById(R.id.tv_job_number);
                    staffView.tv_department =(TextView) convertView.findViewById(R.id.tv_staff_department);
                    staffView.rela_item = (RelativeLayout) convertView
                            .findViewById(R.id.rela_staff_item);


                    staffView.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);
                    staffView.partingLine = (View) convertView.findViewById(R.id.orga_parting_line);
                    // The avatar is forced square at proportion.face pixels.
                    staffView.iv_face.getLayoutParams().height = proportion.face;
                    staffView.iv_face.getLayoutParams().width = proportion.face;
                    staffView.rela_item.getLayoutParams().height = proportion.itemH;
                    convertView.setTag(staffView);
                    break;
            }
        }else{
            switch (itemViewType) {
                case TYPE_1:
                    deptView = (DeptView) convertView.getTag() ;
                    break;
                case TYPE_2:
                    staffView = (StaffView) convertView.getTag() ;
                    break;
            }
        }
        // Binding runs on every call, for new and recycled rows alike, because listeners and text
        // must be reset for the row's current item.
        initDept(itemViewType ,position,deptView ,staffView);
		return convertView;
	}
	/**
	 * Counts staff in the whole subtree recursively; a department with 2 staff and one child
	 * holding 3 staff, which in turn has a child with 1, yields 6. The recursion depth equals the
	 * tree depth.
	 */
	private int calculateSubStaffNum(Dept dept){
    	int result = 0;
    	if(dept.getSubDept().size() > 0){
    		for (int i = 0; i < dept.getSubDept().size(); i++) {
    			result += calculateSubStaffNum(dept.getSubDept().get(i));
    		}
    	}
    	result += dept.getSubStaffs().size();
    	return result;
    }
	/**
	 * Fills one row from the current lists; the holder matching TYPE must be non-null.
	 */
	public void initDept(int TYPE,int position ,DeptView deptView , StaffView staffView){
        switch (TYPE) {
            case TYPE_1:
                // Departments come first, so the position indexes currDeptList directly.
                final Dept dept = currDeptList.get(position);
                Log.e("current dep",dept.getName());
                deptView.tv_name.setText(dept.getName()
                        .toString());
                int SubStaffNum = calculateSubStaffNum(dept);
                deptView.member_count.setText(SubStaffNum + "");
                // A new listener is bound on every bind, because a recycled row may have shown
                // another department.
                deptView.rela_item.setOnClickListener(new DeptOnclick(dept));
                break;
            case TYPE_2:
                // Staff index is the position minus the department count: position 4 with 3
                // departments reads currStaffList[1].
                final Staff staff = currStaffList.get(position - currDeptList.size());
                staffView.iv_face.setTag(position);
                if(contextType == 2){
                    // 是否被勾选
                    if (staff.isChecked()) {
                        staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                    }else {
                        staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
                    }
                    // 是否被选择
                    if(staff.isSelected()){
                        staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                        staffView.rela_item.setOnClickListener(null);
                    }else {
                        staffView.rela_item.setOnClickListener(new CheckOnclick(context,staff,staffView));
                    }
                    // 是否可选择
                    if(selectType == 1){
                        staffView.checkedImg.setVisibility(View.GONE);
                    }else{
                        staffView.checkedImg.setVisibility(View.VISIBLE);
                    }
                }else{
                    // This path opens the staff's profile, or a chat with them when
                    // CAMApp.isChatOpen is set; the parent-tag check requires that the tapped view
                    // sits in a staff row.
                    staffView.rela_item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(((View)v.getParent()).getTag() instanceof StaffView){
                                if (!CAMApp.isChatOpen) {
                                    Intent intent = new Intent(context, ProfileEditingActivity.class);
                                    intent.putExtra("back_type",2);
                                    intent.putExtra("extra_staff_id", staff.getId());
                                    context.startActivity(intent);
                                    if (context instanceof Activity) {
                                        ((Activity) context).overridePendingTransition(
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                } else {

                                    Intent intent = new Intent(context, ChatActivity.class);
                                    intent.putExtra("back_type",2);

                                    intent.putExtra("user", staff.getId());
                                    intent.putExtra("receive_type", 1);
                                    intent.putExtra("user_name", staff.getName());

                                    context.startActivity(intent);
                                    if (context instanceof Activity) {
                                        ((Activity) context).overridePendingTransition(
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }

                            }
                        }
                    });

                    // Tapping the avatar always opens the profile, regardless of chat state, with
                    // a short alpha animation.
                    staffView.iv_face.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grid_item_alpha_anim));
                            Intent intent = new Intent(context, ProfileEditingActivity.class);
                            intent.putExtra("back_type",2);
                            intent.putExtra("extra_staff_id", staff.getId());
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    });
                    // No call or text menu is offered for a staff with no id or for the signed-in
                    // user.
                    if(StringUtil.isEmpty(staff.getId())||staff.getId().equals(CAMApp.getInstance().getSelfId())){
                        staffView.iv_face.setOnLongClickListener(null);
                        staffView.rela_item.setOnLongClickListener(null);
                    }else{
                        staffView.iv_face.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                String phone = staff.getDefaultMobile();
                                showCallAndMsgDialog(phone,staff);
                                // Returning true consumes the long press.
                                return true;
                            }
                        });

                        staffView.rela_item.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                String phone = staff.getDefaultMobile();
                                showCallAndMsgDialog(phone,staff);
                                return true;
                            }
                        });

                    }
                }
                // name
                staffView.tv_name.setText(staff.getName());
                // The job number is shown only when it is non-empty and the global staff-code flag
                // is on.
                if (StringUtil.isEmpty(staff.getCode())||!CAMApp.isStaffCodeEnable) {
                    staffView.tv_code.setVisibility(View.GONE);
                }else {
                    staffView.tv_code.setVisibility(View.VISIBLE);
                    staffView.tv_code.setText(staff.getCode());
                }
                // Department text comes from deptMap by the staff's department id.
                staffView.tv_department.setText(deptMap.get(staff.getDeptid()));
                AvatarImage mIcon = staff.getIconCustom();
                // Text avatars use at most the last two characters of the name: "Alexander" gives
                // "er", and names of up to two characters are kept whole.
                String lastTwoName = staff.getName();
                if(lastTwoName.length() > 2){
                    lastTwoName = lastTwoName.substring(lastTwoName.length() - 2);
                }
                if (mIcon != null) {
                    // Types 0 and 1 draw a text avatar whose fill colour is CAMApp.osFaceImg at
                    // the icon name minus 1, so name "3" picks osFaceImg[2]; the name must parse
                    // as an integer of 1 or more. Type 2 clears the text and loads a picture.
                    switch (mIcon.getType()) {
                        case 0://no picture
                            staffView.iv_face.setText(lastTwoName);
                            staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
                            staffView.iv_face.setImageDrawable(null);
                            staffView.iv_face.setText(lastTwoName);
                            staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(mIcon.getName()) -
                                    1]);
                            staffView.iv_face.setImageDrawable(null);
                            break;
                        case 1://cam picture
                            staffView.iv_face.setText(lastTwoName);
                            staffView.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(mIcon.getName()) - 1]);
                            staffView.iv_face.setImageDrawable(null);
                            break;
                        case 2://custom picture
                            staffView.iv_face.setText("");
                            setHeadImage(staffView.iv_face, mIcon, position ,staff);
                            break;
                        default:
                            break;
                    }
                } else {
                    // 如果该用户没有设置头像，则设置默认的头像。
                    staffView.iv_face.setImageResource(R.drawable.chat_default_head);
                }
                // Measures the department label in pixels; with screenW 1080 a label wider than
                // 432 pixels is narrowed to 324.
                int textWidth = (int)staffView.tv_department.getPaint().measureText(
                        staffView.tv_department.getText().toString());
                if (textWidth > (int)((double)proportion.screenW * 0.4)) {
                    android.view.ViewGroup.LayoutParams params = staffView.tv_department.getLayoutParams();
                    params.width = (int)((double)proportion.screenW * 0.3);
                }
                // Hidden staff still take a position, but their row content is collapsed.
                if(staff.isHide()){
                    staffView.rela_item.setVisibility(View.GONE);
                }else{
                    staffView.rela_item.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Rebuilds the level from the flat lists by id matching, instead of the tree's own sub-lists,
	 * and leaves deptLine and the scroll stacks unchanged.
	 */
	public void goToLevel(Dept dept) {
    	currDeptment = dept;
    	this.currDeptList = (ArrayList<Dept>) getCurrDepts(currDeptment);
    	this.currStaffList = (ArrayList<Staff>) getCurrStaffs(currDeptment);
    	notifyDataSetChanged();
	}

	/**
	 * Linear scan that keeps staff whose department id equals the given department's id,
	 * preserving StaffList order.
	 */
	private List<Staff> getCurrStaffs(Dept dept) {
		List<Staff> staffs = new ArrayList<Staff>();
		for ( int i=0; i<StaffList.size(); i++) {
			if ( StaffList.get(i).getDeptid().equals(dept.getId()) ) {
				staffs.add(StaffList.get(i));
			}
		}
		return staffs;
	}

	/**
	 * Linear scan that keeps departments whose parent id equals the given id, preserving deptList
	 * order.
	 */
	private List<Dept> getCurrDepts(Dept dept) {
		List<Dept> currDepts = new ArrayList<Dept>();
		for ( int i=0; i<deptList.size(); i++) {
			if ( deptList.get(i).getSuperId().equals(dept.getId()) ) {
				currDepts.add(deptList.get(i));
			}
		}
		return currDepts;
	}

    /**
     * Removes by equals from deptLine only; the scroll stacks and the shown level are left as they
     * are.
     */
    public void removeTopDept(List<Dept> removeDeptLineList) {
        deptLine.removeAll(removeDeptLineList);
    }

    /**
     * Needs at least two levels in deptLine: with [root, A, B] it drops B and shows A. It then
     * restores the scroll spot saved when B was opened.
     */
    public void gobackPreLeve() {
        int size = deptLine.size();
        deptLine.remove(size-1);
        currDeptment = deptLine.get(size-2);
        currDeptList = currDeptment.getSubDept();
        currStaffList = currDeptment.getSubStaffs();
        // Back at one level means the root is on screen again.
        if(deptLine.size() == 1){
            jumpFlag = false;
        }else{
            jumpFlag = true;
        }
        notifyDataSetChanged();
        // The scroll is restored after notifyDataSetChanged so it applies to the new rows.
        moveToLastPosition();
    }

    /**
     * Lists every level above the current one; with deptLine [root, A, B] the items are root and
     * A.
     */
    public void choiceLeve() {
        int size = deptLine.size()-1;
        final String superArray[] = new String[size];
        for(int i=0;i<size;i++){
            superArray[i] = deptLine.get(i).getName();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(superArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // Choosing the root clears the below-root flag; other choices leave it set.
                if(i == 0 ){
                    jumpFlag = false;
                }
                // Builds a slash-joined path of the chosen levels, for example "root/A" for index
                // 1.
                String superName = superArray[0];
                if(i != 0){
                    for(int j=1;j<=i;j++){
                        superName += "/"+superArray[j];
                    }
                }
                currDeptment = deptLine.get(i);
                currDeptList = currDeptment.getSubDept();
                currStaffList = currDeptment.getSubStaffs();
                // Trims from the end down to index i+1, so choosing A in [root, A, B] leaves
                // [root, A].
                for(int removeCount = deptLine.size() - 1; removeCount > i ; removeCount--){
                    deptLine.remove(removeCount);
                }

                notifyDataSetChanged();
                // Index i in stopPos is the spot saved inside level i when its child was opened,
                // so it restores the scroll of the chosen level.
                moveToRandomPosition(i);

            }
        });

        final AlertDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * View holder for department rows, stored as the row view's tag.
     */
    class DeptView {
		TextView tv_name;
		ImageView iv_arrow;
		RelativeLayout rela_item;
		RelativeLayout orga_lay;
		TextView member_count;
		View orgaLine;
		ImageView iv_icon;
	}

	/**
	 * Opens one department level, keeping deptLine and the scroll stacks in step.
	 */
	class DeptOnclick implements View.OnClickListener {
		Dept dept;

		public DeptOnclick(Dept dept) {
			this.dept = dept;
		}

		@Override
		public void onClick(View v) {
		    // Acts only when the clicked view's parent is tagged as a department row.
		    if(((View)v.getParent()).getTag() instanceof DeptView){
		        if(deptLine.size() >= 1){
		            jumpFlag = true;
		        }
		        currDeptment = dept ;
		        Message msg = Message.obtain();
		        msg.what = 257;
		        // arg1 is the depth before the push, and obj is the department being opened; the
		        // handler runs later from the message queue, after the rest of this method.
		        msg.arg1 = deptLine.size();
		        msg.obj = currDeptment;
		        handler.sendMessage(msg);
		        currDeptList = currDeptment.getSubDept();
		        currStaffList = currDeptment.getSubStaffs();
		        deptLine.add(currDeptment);
		        // Saves where the list was on the level being left, so going back can restore it.
		        stopPos.add(stop_position);
		        stopTop.add(stop_top);
		        notifyDataSetChanged();
                if (mListView != null) {// 容错处理
                    // The new level starts scrolled to the top; the null check covers an adapter
                    // built without a list view.
                    mListView.setSelectionFromTop(0, 0);
                }
		    }
		}
	}

	/**
	 * Click handler for staff rows on the checkbox path; it keeps its own cast reference to the
	 * host activity.
	 */
	class CheckOnclick implements View.OnClickListener {
	    Staff staff;
	    StaffView staffView;
        SelectStaff4TransmitActivity mActivity;
	    public CheckOnclick(Context context,Staff staff,StaffView staffView) {
	        this.staff = staff;
	        this.staffView = staffView;
	        this.mActivity = (SelectStaff4TransmitActivity) context;
	    }
	    @Override
	    public void onClick(View v) {
	        // Single-pick mode: any nonzero selectType ends the activity with the chosen staff
	        // instead of toggling a checkbox.
	        if (selectType != 0) { // 单人选择逻辑
	            // Already-selected staff get a confirm dialog: the button set through
	            // setNegativeButton returns the result and finishes, while the one set through
	            // setPositiveButton only closes.
	            if (mActivity.checkedSelect(staff)) {
	                final BlueDialog mDialog = new BlueDialog(mActivity);
	                mDialog.setCanceledOnTouchOutside(true);
	                mDialog.setTitle("提示");
	                mDialog.setMessage(this.staff.getName() + message);
	                mDialog.setCancelable(false);
	                mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
	                mDialog.setPositiveButtonHeigth((int) ((double) proportion.layoutH * 0.07));
	                mDialog.setNegativeButtonHeigth((int) ((double) proportion.layoutH * 0.07));
	                mDialog.setNegativeButton(R.string.dialog_positive, new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        mDialog.dismiss();
	                        Intent intent = new Intent();
	                        intent.putExtra("staff", staff);
	                        intent.putExtra("type", selectType);
	                        mActivity.setResult(Activity.RESULT_OK, intent);
	                        mActivity.finish();
	                        recentlyDB.replace(staff.getId());
	                    }
	                });
	                mDialog.setPositiveButton(R.string.dialog_negative, new View.OnClickListener() {
	
	                    @Override
	                    public void onClick(View v) {
	                        mDialog.dismiss();
	                    }
	                });
	                mDialog.showDialog();
	            } else if (mActivity.isChooseProject) {// 选择项目
                    ArrayList<ProjectFaces> paList = CAMApp.getInstance().getProjectFaces();
                    if (paList != null) {
                        if(paList.size() > 1){
                            final ProjectListDialog proDialog = new ProjectListDialog(mActivity,
                                    staff.getName(),paList);
                            proDialog.setProDialogListener(new ProjectListDialog.ProjectDialogListener() {
                                @Override
                                public void onSubmit(ArrayList<String> projectIds) {
                                    recentlyDB.replace(staff.getId());
                                    proDialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("staff", staff);
                                    intent.putExtra("type", selectType);
                                    intent.putExtra("projectids", projectIds);
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                    mActivity.finish();
                                    mActivity.overridePendingTransition(
                                            R.anim.push_right_in,
                                            R.anim.push_right_out);
                                }
                            });
                            proDialog.show();
                        }else	if(paList.size() ==1 ){
                            recentlyDB.replace(staff.getId());
                            Intent intent = new Intent();
                            intent.putExtra("staff", staff);
                            intent.putExtra("type", selectType);
                            ArrayList<String> proIds = new ArrayList<String>();
                            // With a single project its id is sent as a one-item list, the same
                            // shape the picker returns.
                            proIds.add(paList.get(0).projectid);
                            intent.putExtra("projectids", proIds);
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                            mActivity.overridePendingTransition(
                                    R.anim.push_right_in,
                                    R.anim.push_right_out);
                        }else {
                            T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
                        }
                    } else {
                        T.showShort(CAMApp.getInstance(), "没有查询到所管的项目");
                    }
                }else {
	                // Plain pick: the result carries the staff, the host's itemId and selectType,
	                // and the staff is recorded as a recent choice.
	                mActivity.hideInputMethod();
	                Intent intent = new Intent();
	                intent.putExtra("staff", staff);
	                intent.putExtra("itemid", mActivity.itemId);
	                intent.putExtra("type", selectType);
	                mActivity.setResult(Activity.RESULT_OK, intent);
	                recentlyDB.replace(staff.getId());
	                mActivity.finish();
	                mActivity.overridePendingTransition(
	                        R.anim.push_right_in,
	                        R.anim.push_right_out);
	            }
	        } else {
	            // Multi-select toggle off: clears the flag, redraws and tells the host to drop the
	            // member by id.
	            if (staff.isChecked()) {
	                staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
	                staff.setChecked(false);
	                notifyDataSetChanged();
	                mActivity.removeMember(staff.getId());
	            } else {
	                // Limit check on the host list size minus one: with maxCount 5, a list of 6
	                // blocks the pick and a list of 5 allows it; maxCount 0 or less means no
	                // limit.
	                if (mActivity.maxCount > 0 && mActivity.maxCount <= mActivity.addMemberList.size() - 1) {
	                    T.show(mActivity, "最多只能选择" + mActivity.maxCount + "人");
	                    return;
	                }
	                // A staff already selected elsewhere is added only after the user confirms in
	                // a dialog.
	                if (mActivity.checkedSelect(staff)) { // 已选人员重复
	                    final BlueDialog mDialog = new BlueDialog(mActivity);
	                    mDialog.setCanceledOnTouchOutside(true);
	                    mDialog.setTitle("提示");
	                    mDialog.setMessage(this.staff.getName() + message);
	                    mDialog.setCancelable(false);
	                    mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
	                    mDialog.setPositiveButtonHeigth((int) ((double) proportion.layoutH * 0.07));
	                    mDialog.setNegativeButtonHeigth((int) ((double) proportion.layoutH * 0.07));
	                    mDialog.setNegativeButton(R.string.dialog_positive, new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            // The box is ticked only when the host accepts the member; if
	                            // addMember returns false, the dialog stays open.
	                            if (mActivity.addMember(staff)) {
	                                staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
	                                staff.setChecked(true);
	                                notifyDataSetChanged();
	                                mDialog.dismiss();
	                            }
	                        }
	                    });
	                    mDialog.setPositiveButton(R.string.dialog_negative, new View.OnClickListener() {
	
	                        @Override
	                        public void onClick(View v) {
	                            mDialog.dismiss();
	                        }
	                    });
	                    mDialog.showDialog();
	                } else if (mActivity.isJudgeSameName && mActivity.checkedSameName(staff)) {
	                    final BlueDialog mDialog = new BlueDialog(mActivity);
	                    mDialog.setCanceledOnTouchOutside(true);
	                    mDialog.setTitle("提示");
	                    mDialog.setMessage("与已选人员姓名重复，请输入备注姓名方便区分");
	                    mDialog.setEditText(staff.getName());
	                    mDialog.setCancelable(false);
	                    mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
	                    mDialog.setPositiveButtonHeigth((int) ((double) proportion.layoutH * 0.07));
	                    mDialog.setNegativeButtonHeigth((int) ((double) proportion.layoutH * 0.07));
	                    mDialog.setNegativeButton(R.string.dialog_positive, new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            // The edited name must be non-empty and differ from the real name;
	                            // the accepted text is stored in meetnickname.
	                            if (StringUtil.isEmpty(mDialog.getEditText())) {
	                                T.showShort(CAMApp.getInstance(), "姓名为空，请修改");
	                            } else if (staff.getName().equals(mDialog.getEditText())) {
	                                T.showShort(CAMApp.getInstance(), "姓名重复，请修改");
	                            } else {
	                                if (mActivity.addMember(staff)) {
	                                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
	                                    staff.setChecked(true);
	                                    staff.meetnickname = mDialog.getEditText();
	                                    notifyDataSetChanged();
	                                    mDialog.dismiss();
	                                }
	                            }
	                        }
	                    });
	                    mDialog.setPositiveButton(R.string.dialog_negative, new View.OnClickListener() {
	
	                        @Override
	                        public void onClick(View v) {
	                            mDialog.dismiss();
	                        }
	                    });
	                    mDialog.showDialog();
	                } else {
	                    // Normal case: the box is ticked only if the host's addMember returns
	                    // true.
	                    if (mActivity.addMember(staff)) {
	                        staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
	                        staff.setChecked(true);
	                        notifyDataSetChanged();
	                    }
	
	                }
	
	            }
	        }
	    }
	}

	/**
	 * View holder for staff rows, stored as the row view's tag.
	 */
	class StaffView {
		CircleTextImageView iv_face;
		TextView tv_name;
		TextView tv_code;
		TextView tv_department;
		RelativeLayout rela_item;
		ImageView checkedImg;
		View partingLine;
	}

    /**
     * Unticks a staff removed from outside this list and redraws; the host's member list is not
     * touched here.
     */
    public void removeMemberByBottomGrid(Staff staff){
        staff.setChecked(false);
        notifyDataSetChanged();
    }
    /**
     * Reads the upload time from the icon name between the first "_" and the first "." (or the
     * end), so "x_1234.jpg" gives 1234. A parse failure or an empty file id changes what is shown:
     * a zero time shows osFaceImg[17], and an empty id shows a text avatar. Otherwise the image
     * loads from the small cached file if it exists, or else through mImageWorker.
     */
    private void  setHeadImage(final CircleTextImageView clkImg, AvatarImage mIcon,
            final int index,Staff staff) {
        String nameCode = mIcon.getName();
        if (!StringUtil.isEmpty(nameCode)) {
            int start = nameCode.indexOf(".");
            PicInfo publicPic = null;
            long uploadTime = 0;
            publicPic = new PicInfo();
            publicPic.setPicName(nameCode);
            String headId = mIcon.getFileId();
            if (!StringUtil.isEmpty(headId)) {
                publicPic.setFileId(headId);
                try {
                    if (start == -1) {
                        uploadTime = Long.valueOf(nameCode.substring(
                                nameCode.indexOf("_") + 1, nameCode.length()));
                    } else {
                        uploadTime = Long.valueOf(nameCode.substring(
                                nameCode.indexOf("_") + 1, start));
                    }

                } catch (Exception e) {
                    uploadTime = 0;
                }
                publicPic.setUploadTime(uploadTime);
                // A time of 0, from a parse failure, shows the fixed fallback background.
                if (uploadTime == 0) {
                       clkImg.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    publicPic.setStaffID(staff.getId());
                    // Cache file name: "small_" followed by the name ImageUtils derives from the
                    // picture info, in the avatar directory.
                    String cachePath = FileUtils.getAvatarImagePathDir()
                            + "/small_"
                            + ImageUtils.getCamSuffixPicName(publicPic);
                    if (new File(cachePath).exists()) {
                        ImageLoader.getInstance().loadImage(cachePath, clkImg);
                    } else {

                        // The row position is passed as the load index; it matches the tag set on
                        // the avatar in initDept.
                        mImageWorker.loadImage(index,
                                publicPic, clkImg, null, "small",
                                null, 5);
                    }
                }
            } else {
                // 有头像但文件 ID 为空，显示姓名后两个字
                String mName = staff.getName();
                if (mName.length() > 2) {
                    mName = mName.substring(mName.length() - 2);
                }
                clkImg.setFillColorResource(R.color.header6);
                clkImg.setText(mName);
                clkImg.setImageDrawable(null);
            }
        } else {
            clkImg.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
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
     * Menu entries for the long-press dialog; their order matches the positions handled in
     * showCallAndMsgDialog, 0 for call and 1 for text.
     */
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String,Object>>();
    private void initCallMsgDialogList() {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("pic", R.drawable.commu_call);
        map.put("title", "打电话");
        HashMap<String,Object> map1 = new HashMap<String,Object>();
        map1.put("pic", R.drawable.commu_msg);
        map1.put("title", "发短信");
        callMsgList.add(map);
        callMsgList.add(map1);
    }
    /**
     * Does nothing when the staff has no default mobile number; otherwise it shows a dialog to
     * call or text that number.
     */
    private void showCallAndMsgDialog(final String phone,Staff staff) {
        if(!StringUtil.isEmpty(phone)){
            final BlueDialog callMsgDialog = new BlueDialog(context);
            callMsgDialog.setCanceledOnTouchOutside(true);
            callMsgDialog.setTitle(staff.getName());
            callMsgDialog.
            setItems(callMsgList, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    switch (position) {
                    case 0:
                        callMsgDialog.dismiss();
                        CellPhoneApplication.takeCall(context,phone);
                        break;
                    case 1:
                        callMsgDialog.dismiss();
                        CellPhoneApplication.takeMessage(context,phone);
                        break;

                    default:
                        break;
                    }
                }
            });
            callMsgDialog.showDialog();
        }
    }
	/**
	 * Posted with zero delay on the calling thread's looper, so it runs after the current work and
	 * the pending layout. Requires a non-empty stopPos; it restores the last saved spot and pops
	 * it from both stacks.
	 */
	private void moveToLastPosition(){
		new Handler().postDelayed(new Runnable() {

		    @Override
		    public void run() {
		    	mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1),stopTop.get(stopTop.size() - 1));
		    	stopPos.remove(stopPos.size() - 1);
		    	stopTop.remove(stopTop.size() - 1);
		    }
		}, 0);

	}

	/**
	 * Restores the spot at index level, then removes indexes from level to the end: stops [10, 25]
	 * with level 1 scroll to 25 and leave [10].
	 */
	private void moveToRandomPosition(final int level){
		new Handler().postDelayed(new Runnable() {

		    @Override
		    public void run() {
		    	mListView.setSelectionFromTop(stopPos.get(level), stopTop.get(level));
		    	for (int i = stopPos.size() - 1; i >= level; i--) {
		    		stopPos.remove(i);
		    		stopTop.remove(i);
		    	}
		    }
		}, 0);

	}
}
