/*
 * Backs a list that shows one department's sub-departments followed by its staff, as one run of
 * positions where indexes below deptList.size() are departments and the rest index into staffList.
 * Selection is held in two places: each Staff's selected flag, and the phone set returned by
 * MemoryQueryManager.getSelectPhone(). The click listeners update both, redraw the tapped row, and
 * keep the bottom bar's count current. The bar (PhoneBottomLayout inside mBottom) is shown while
 * any phone is selected, and its send, select-all and select-none actions arrive through
 * bottomHandler. Department taps go to DeptListView.setCurrentDept, which reloads this adapter
 * through setDepts, setStaffs and setStaffCounts.
 */
package com.cyvonia.cam.android.phonebook.view.listview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phonebook.activity.PhoneBookMainActivity;
import com.cyvonia.cam.android.phonebook.model.BaseModel;
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.query.MemoryQueryManager;
import com.cyvonia.cam.android.phonebook.util.MsgUtil;
import com.cyvonia.cam.android.phonebook.view.PhoneBottomLayout;

import java.util.ArrayList;
import java.util.Set;

public class DeptListAdapter extends BaseAdapter {
    
    /**
     * Shared empty list that setDepts falls back to on null, so size checks and position
     * arithmetic never meet a null list.
     */
    public static final ArrayList<Department> NULL_DEPT_LIST = new ArrayList<Department>(0);

    private ArrayList<Department> deptList = NULL_DEPT_LIST;

    private ArrayList<Staff> staffList = StaffListAdapter.NULL_LIST;

    private DeptClickListener deptClickListener = new DeptClickListener();

    private StaffHeadClickListener headClickListener =
            new StaffHeadClickListener();

    private StaffClickListener staffClickListener = new StaffClickListener();

    private StaffLongClickListener staffLongClickListener =
            new StaffLongClickListener();

    private Context mContext;

    private DeptListView listView;

    private LayoutInflater inflater;

    private MemoryQueryManager memoryManager;

    private PhoneBookMainActivity pActivity;

    private PhoneBottomLayout bottomTabs;

    private RelativeLayout mBottom;

    /**
     * One staff count per department, read at the same index as deptList in getView; it has no
     * null fallback, so it must hold at least deptList.size() entries before any department row is
     * bound.
     */
    private ArrayList<Integer> staffCounts;

    /**
     * The two view type ids must stay 0 and 1, because Android expects getItemViewType to return
     * values below getViewTypeCount(), which is 2.
     */
    private final int DEPT_LIST_STYLE = 0;

    private final int STAFF_LIST_STYLE = 1;
    
    /**
     * Receives the bottom bar's actions; msg.obj must be a Bundle, and a missing "type" key is
     * treated as 2, the send action.
     */
    Handler bottomHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = (Bundle) msg.obj;
            int type = data.getInt("type", 2);
            switch (type) {
                case 2:
                    Set<String> phoneSet = getSelectSet();
                    // With an empty selection nothing is sent; otherwise ClearSelectListener lets
                    // MsgUtil call back to clear every selection afterwards.
                    if (phoneSet.size() != 0) {
                        MsgUtil.sendMsg(mContext, phoneSet, null,
                                new ClearSelectListener());
                    }
                    break;
                case 3:// 全选
                    setSelAllOrCancel(true);
                    break;
                case 4:// 全不选
                    setSelAllOrCancel(false);
                    break;
            }
        };
    };

    /**
     * The application context must be a CAMApp or the cast throws; pActivity stays null for other
     * contexts, and DeptClickListener then skips clearing the search text.
     */
    public DeptListAdapter(DeptListView listView, Context context,
            RelativeLayout bottom, MemoryQueryManager queryMng) {
        mBottom = bottom;
        mContext = context;
        this.listView = listView;
        this.memoryManager = queryMng;
        inflater = LayoutInflater.from(mContext);
        if (context instanceof PhoneBookMainActivity) {
            pActivity = (PhoneBookMainActivity) mContext;
        }
        bottomTabs = new PhoneBottomLayout(mContext, bottomHandler);
        LayoutProportion proportion =
                ((CAMApp) context.getApplicationContext()).getProportion();
        // Builds three tabs scaled by the app's layout rate, seeds the count from any selection
        // already held by the manager, and attaches the bar to the bottom container.
        bottomTabs.initTabs(3, proportion.rate);
        bottomTabs.setMsgCount(queryMng.getSelectPhone().size());
        mBottom.addView(bottomTabs);
    }

    /**
     * Shows the bar with the current count while at least one phone is selected and hides it at
     * zero; the count is left unchanged when hiding.
     */
    public void refreshBottom() {
        int selectPhoneCount = memoryManager.getSelectPhone().size();
        if (selectPhoneCount > 0) {
            mBottom.setVisibility(View.VISIBLE);
            bottomTabs.setMsgCount(selectPhoneCount);
        } else {
            mBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Departments come first, then staff: 3 departments and 5 staff give 8 rows, rows 0-2
        // departments and rows 3-7 staff.
        return deptList.size() + staffList.size();
    }

    /**
     * Returns no item and id 0; position lookups go through getData, getDept and getStaff instead.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // With 3 departments, position 2 is a department row and position 3 the first staff row.
        return (position < deptList.size()) ? DEPT_LIST_STYLE : STAFF_LIST_STYLE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Inflates a row and its holder only when no view is recycled; ListView recycles views only
     * within the same type, so a reused view's tag is always the holder for that type.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        
        DeptHolder deptHolder = null;
        StaffHolder staffHolder = null;
        int type = getItemViewType(i);
        if (view == null) {
            switch (type) {
                case DEPT_LIST_STYLE:
                    view = inflater.inflate(R.layout.phonebook_deptlist_item, null);
                    deptHolder = new DeptHolder();
                    deptHolder.item_bg =
                            (RelativeLayout) view.findViewById(R.id.phone_book_deptlist_item_bg);
                    deptHolder.tv_deptName =
                            (TextView) view.findViewById(R.id.phone_book_item_dept_name);
                    view.setTag(deptHolder);
                    break;
                case STAFF_LIST_STYLE:
                    staffHolder = new StaffHolder();
                    view = inflater.inflate(R.layout.phonebook_list_item, null);
                    staffHolder.item_bg =
                            (RelativeLayout) view.findViewById(R.id.phone_book_item_bg);
                    staffHolder.iv_staffhead =
                            (ImageView) view.findViewById(R.id.phone_book_head);
                    staffHolder.tv_staffName =
                            (TextView) view.findViewById(R.id.phone_book_item_name);
                    staffHolder.tv_staffPhone =
                            (TextView) view.findViewById(R.id.phone_book_item_sub_phonenum);
                    staffHolder.tv_staffDept =
                            (TextView) view.findViewById(R.id.phone_book_item_dept);
                    staffHolder.iv_selected =
                            (ImageView) view.findViewById(R.id.phone_book_item_selected);
                    view.setTag(staffHolder);
                    break;
            }
        }else {
            switch (type) {
                case DEPT_LIST_STYLE:
                    deptHolder = (DeptHolder) view.getTag();
                    break;
                case STAFF_LIST_STYLE:
                    staffHolder = (StaffHolder) view.getTag();
                    break;
            }
        }

        switch (type) {
            case DEPT_LIST_STYLE:
                deptHolder.tv_staffCount = (TextView) view.findViewById(R.id.phone_book_item_staff_count);
                view.setTag(deptHolder);
                // Department rows use position i directly for both deptList and staffCounts.
                Department department = deptList.get(i);
                deptHolder.tv_deptName.setText(department.getName());
                deptHolder.tv_staffCount.setText(Helper.formatStaffCounts(staffCounts.get(i)));
                deptHolder.data = department;
                deptHolder.item_bg.setOnClickListener(deptClickListener);
                break;
            case STAFF_LIST_STYLE:
                // Staff index is the row position minus the department count, e.g. 3 departments
                // and row 4 give staff 1.
                int j = i - deptList.size();
                Staff mStaffData = staffList.get(j);
                staffHolder.tv_staffPhone.setText(mStaffData.getPhone());
                staffHolder.tv_staffName.setText(mStaffData.getName());
                // Each staff must have a non-null department here, or binding throws.
                staffHolder.tv_staffDept.setText(mStaffData.getDept()
                        .getName());
                // Resets the head and background to their plain drawables so a recycled row
                // doesn't keep an earlier look; displayStaffSelectState then applies this staff's
                // real state.
                staffHolder.iv_staffhead
                        .setBackgroundResource(R.drawable.phonebook_item_head_x);
                staffHolder.item_bg.setBackgroundResource(R.drawable.list_item_x);
                // One listener instance serves every row; each finds its staff through the holder
                // stored in the view's tag.
                staffHolder.item_bg.setOnClickListener(staffClickListener);
                staffHolder.item_bg.setOnLongClickListener(staffLongClickListener);
                staffHolder.iv_staffhead.setOnClickListener(headClickListener);
                staffHolder.data = mStaffData;
                displayStaffSelectState(staffHolder.data.isSelected(), view);
                break;
        }
        return view;
    }

    public boolean isDept(int i) {
        return i < deptList.size();
    }

    public Department getDept(int i) {
        return isDept(i) ? deptList.get(i) : null;
    }

    /**
     * Returns null for department positions and for positions past the last staff.
     */
    public Staff getStaff(int i) {
        if (!isDept(i)) {
            int index = i - deptList.size();
            if (index < staffList.size()) {
                return staffList.get(index);
            }
        }
        return null;
    }

    public BaseModel getData(int i) {
        BaseModel model;
        if (i < deptList.size()) {
            model = deptList.get(i);
        } else {
            int index = i - deptList.size();
            // Positions past the end yield null instead of throwing.
            model = index < staffList.size() ? staffList.get(index) : null;
        }
        return model;
    }

    /**
     * 设置当前的部门列表
     */
    public void setDepts(ArrayList<Department> data) {
        // The given list is kept by reference, so later changes to it show up after
        // notifyDataSetChanged.
        if (data != null) {
            deptList = data;
        } else {
            deptList = NULL_DEPT_LIST;
        }
    }

    /**
     * 设置当前的人员列表
     */
    public void setStaffs(ArrayList<Staff> data) {
        if (data != null) {
            staffList = data;
        } else {
            staffList = StaffListAdapter.NULL_LIST;
        }
    }

    /**
     * Stored as given, null included.
     */
    public void setStaffCounts(ArrayList<Integer> staffCounts) {
        this.staffCounts = staffCounts;
    }

    /**
     * 点击人员条目，打电话事件
     */
    class StaffHeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Climbs three parents from the head image to the row view that carries the holder, so
            // this depends on how deeply the image sits in phonebook_list_item.
            View item = (View) v.getParent().getParent().getParent();
            Object tag = item.getTag();
            if (tag instanceof StaffHolder) {
                Staff staff = ((StaffHolder) tag).data;
                // A visible bar means multi-select mode, where a head tap toggles selection like a
                // row tap; with the bar hidden it places a call to the staff's phone.
                if (mBottom.getVisibility() == View.VISIBLE) { // 多选状态
                    staff.setSelected(!staff.isSelected());
                    if (staff.isSelected()) {
                        memoryManager.getSelectPhone().add(staff.getPhone());
                    } else {
                        memoryManager.getSelectPhone().remove(staff.getPhone());
                    }
                    // When the last phone is deselected, clearSelectStateListAndMap hides the bar
                    // and redraws the list, so the row isn't redrawn here.
                    if (memoryManager.getSelectPhone().size() > 0) {
                        bottomTabs.setMsgCount(memoryManager.getSelectPhone()
                                .size());
                        displayStaffSelectState(staff.isSelected(), item);
                    } else {
                        clearSelectStateListAndMap();
                    }
                } else { // 单选状态下点击打电话
                    String number = staff.getPhone();
                    if (number != null)
                        CellPhoneApplication.takeCall(mContext, number);
                }
            }
        }
    }

    /**
     * 点击人员条目，选择事件
     */
    class StaffClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The clicked view is item_bg; the tap does anything only when its tag is a
            // StaffHolder, which holds when item_bg is the row view tagged in getView.
            Object tag = view.getTag();
            if (tag instanceof StaffHolder) {
                Staff staff = ((StaffHolder) tag).data;
                // The first selection enters multi-select mode: the bar is shown and re-attached
                // fresh before the count is set.
                if (mBottom.getVisibility() == View.GONE) {
                    mBottom.setVisibility(View.VISIBLE);
                    mBottom.removeAllViews();
                    mBottom.addView(bottomTabs);
                    bottomTabs.setIsSelectAll();
                }
                // Phones are kept in a set, so two staff sharing one number count once, and
                // deselecting either one drops that number.
                staff.setSelected(!staff.isSelected());
                if (staff.isSelected()) {
                    memoryManager.getSelectPhone().add(staff.getPhone());
                } else {
                    memoryManager.getSelectPhone().remove(staff.getPhone());
                }
                if (memoryManager.getSelectPhone().size() > 0) {
                    bottomTabs.setMsgCount(memoryManager.getSelectPhone()
                            .size());
                    displayStaffSelectState(staff.isSelected(), view);
                } else {
                    clearSelectStateListAndMap();
                }
            }
        }

    }

    class StaffLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so it does nothing and no click follows it.
            return (true);
        }

    }

    /*
     * 设置部门列表条目点击事件
     */
    class DeptClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Casts the tapped view's tag to DeptHolder without a type check, then has the list
            // view load the department's children; the search text is cleared only when hosted in
            // PhoneBookMainActivity.
            DeptHolder holder = (DeptHolder) v.getTag();
            listView.setCurrentDept(holder.data);
            if (pActivity != null)
                pActivity.clearSearchText();
        }

    }

    /**
     * Caches a department row's views; data is the department bound last, which the click listener
     * reads.
     */
    class DeptHolder {

        RelativeLayout item_bg;

        TextView tv_deptName;

        TextView tv_staffCount;

        Department data;

    }

    /**
     * Caches a staff row's views; data is the staff bound last, which the click listeners toggle.
     */
    class StaffHolder {

        RelativeLayout item_bg;

        ImageView iv_selected;

        ImageView iv_staffhead;

        TextView tv_staffName;

        TextView tv_staffPhone;

        TextView tv_staffDept;

        Staff data;

    }

    /**
     * 选中的时候改变背景图片显示
     */
    private void displayStaffSelectState(boolean select, View v) {
        // v must be the view whose tag is the StaffHolder; the check mark, head and background
        // each get a selected or unselected drawable.
        StaffHolder holder = (StaffHolder) v.getTag();
        if (select) {// 选中
            holder.iv_selected
                    .setBackgroundResource(R.drawable.phonebook_item_selected_image);
            holder.iv_staffhead
                    .setBackgroundResource(R.drawable.phonebook_head_sel);
            holder.item_bg
                    .setBackgroundResource(R.drawable.list_item_bg_pressed);
        } else {
            holder.iv_selected
                    .setBackgroundResource(R.drawable.phonebook_unselect);
            holder.iv_staffhead
                    .setBackgroundResource(R.drawable.phonebook_head_unsel);
            holder.item_bg.setBackgroundResource(R.drawable.list_item_x);
        }
    }

    private Set<String> getSelectSet() {
        return memoryManager.getSelectPhone();
    }

    /**
     * 完成短信发送工作后清理选择列表
     */
    public void clearSelectStateListAndMap() {
        
        mBottom.setVisibility(View.GONE);
        bottomTabs.setMsgCount(0);
        
        memoryManager.setStaffsAllCancel();
        memoryManager.getSelectPhone().clear();
        notifyDataSetChanged();
    }

    private class ClearSelectListener implements
            MsgUtil.ClearSelectStatusListener {

        @Override
        public void onClearStatus() {
            clearSelectStateListAndMap();
        }
    }

    class MsgDialogPostiveListener implements DialogInterface.OnClickListener {

        private EditText msgText;

        private Set<String> phoneSet;

        private MsgDialogPostiveListener(EditText et, Set<String> phones) {
            msgText = et;
            phoneSet = phones;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // keepDialog runs before the text is checked; empty text only shows a toast and
            // returns, while other text clears the staff flags, calls distoryDialog and sends to
            // phoneSet.
            DialogReflect.keepDialog(dialog);
            String msg = msgText.getText().toString();
            if (msg == null || msg.equals("")) {
                Toast.makeText(mContext, "发送内容为空", Toast.LENGTH_LONG).show();
            } else {
                memoryManager.setStaffsAllCancel();
                DialogReflect.distoryDialog(dialog);
                MsgUtil.sendMsg(mContext, phoneSet, msg, 2, true);
            }
        }
    }

    /**
     * Select-all adds only the staff now listed, but the count comes from the whole set, e.g. 2
     * phones already picked elsewhere plus 5 here show 7. Select-none clears every selection and
     * hides the bar; both end with notifyDataSetChanged to redraw the rows.
     */
    private void setSelAllOrCancel(boolean isSelectAll) {
        if (isSelectAll) {// 全选
            for (int i = 0; i < staffList.size(); i++) {
                staffList.get(i).setSelected(isSelectAll);
                memoryManager.getSelectPhone().add(staffList.get(i).getPhone());
            }
            bottomTabs.setMsgCount(memoryManager.getSelectPhone().size());
        } else {// 全不选
            memoryManager.getSelectPhone().clear();
            memoryManager.setStaffsAllCancel();
            bottomTabs.setMsgCount(0);
            mBottom.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
}
