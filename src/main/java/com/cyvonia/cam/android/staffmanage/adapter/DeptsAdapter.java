/*
 * Shows one level of a department tree in a DeptListActivity and returns the department the user
 * picks. The constructor sorts the flat department list, gathers the top-level entries under a new
 * root with id "123456", and starts the breadcrumb deptLine with that root. A tap on a row's arrow
 * (DeptOnclick) moves down to that department's getSubDept list, tells the handler and appends the
 * department to deptLine. goToLevel instead rebuilds the rows from the flat list by parent id. A
 * tap on the row itself (DeptDetailClick) puts the tapped department into the activity result and
 * finishes the activity. currDeptment, currDeptList and deptLine are the shared state these paths
 * update.
 */
package com.cyvonia.cam.android.staffmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.DeptSet;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.staffmanage.activity.DeptListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 部门列表adapter
 */
public class DeptsAdapter extends BaseAdapter {
    private Context context;
    private CallMsgDlgUtil callMsgDlgUtil;
    private DeptListActivity deptListActivity;
    private LayoutProportion proportion;
    /**
     * Flat list of every department as passed in. The constructor sorts it in place with
     * DeptSet.sort, and getCurrDepts scans it to find children by parent id.
     */
    private ArrayList<Dept> deptList;
    /**
     * Rows shown now. getCount and initDept index into it, so it must be non-null whenever the
     * list is drawn.
     */
    private ArrayList<Dept> currDeptList = null;
    /**
     * Department whose children are listed now: the new "123456" root, a drilled-into department,
     * or the first department of the list.
     */
    private Dept currDeptment;
    /**
     * Path of levels opened so far, starting with the level chosen in the constructor. DeptOnclick
     * appends to it and removeTopDept removes from it.
     */
    private ArrayList<Dept> deptLine = null;
    private int stop_position;
    private boolean jumpFlag = false;
    /**
     * Receives a message with what 257 each time an arrow tap moves one level down.
     */
    private Handler mHandler;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    /**
     * Copied from DeptListActivity.TYPE at construction, and read by DeptDetailClick when a row is
     * tapped.
     */
    int type;

    public ArrayList<Dept> getDeptLine() {
        return deptLine;
    }

    public Dept getCurrDeptment() {
        return currDeptment;
    }

    /**
     * Resets the view to the first element's sub-departments, so the list must be non-empty. The
     * new list is not re-sorted, and deptLine is left as it was.
     */
    public void setDeptList(ArrayList<Dept> deptList) {
        this.deptList = deptList;
        currDeptment = this.deptList.get(0);
        currDeptList = currDeptment.getSubDept();
        notifyDataSetChanged();
    }

    public void setDeptLine(ArrayList<Dept> deptLine) {
        this.deptLine = deptLine;
    }

    public void setCurrDeptList(ArrayList<Dept> currDeptList) {
        this.currDeptList = currDeptList;
    }

    public void setCurrDeptment(Dept currDeptment) {
        this.currDeptment = currDeptment;
    }

    /**
     * The context must be a DeptListActivity, because it is cast here and again in the click
     * handler. callMsgMap, actionMsg and selectType are not read.
     */
    public DeptsAdapter(Context context, ArrayList<Dept> deptList,
            LayoutProportion deptProportion, HashMap<String, String> callMsgMap, String actionMsg, Handler mHandler, int selectType) {
        super();
        this.context = context;
        this.deptList = deptList;
        this.mHandler = mHandler;
        deptListActivity = ((DeptListActivity) context);
        this.proportion = deptProportion;

        type = deptListActivity.TYPE;

        // The list is sorted before the scan, so topDepts keeps the sorted order.
        DeptSet.sort((ArrayList<Dept>) this.deptList);
        ArrayList<Dept> topDepts = new ArrayList<Dept>();

        for (int i = 0; i < deptList.size(); i++) {
            // An entry is top level when its parent id is null, empty or "123456" and its own id
            // is not "123456". For example, A (parent null), B (parent "A") and C (parent "") give
            // [A, C].
            if ((deptList.get(i).getSuperId() == null
                    || deptList.get(i).getSuperId().equals("123456")
                    || deptList.get(i).getSuperId().equals(""))
                    && !deptList.get(i).getId().equals("123456")) {
                topDepts.add(deptList.get(i));
            }
        }
        // If any top-level entries exist, a new root wraps them. Otherwise the first sorted
        // department becomes the current level, and an empty deptList makes get(0) throw.
        if (topDepts.size() >= 1) {
            currDeptment = new Dept("123456", "全部", "");
            currDeptment.setSubDept(topDepts);
            currDeptList = topDepts;
        } else {
            currDeptment = this.deptList.get(0);
            currDeptList = currDeptment.getSubDept();
        }
        // The breadcrumb starts with exactly one entry, the level chosen above.
        deptLine = new ArrayList<Dept>();
        deptLine.add(currDeptment);
    }

    @Override
    public int getCount() {
        return currDeptList.size();
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    class DeptView {
        TextView tv_name;
        ImageView iv_arrow;
        RelativeLayout rela_item;
        RelativeLayout orga_lay;
    }

    /**
     * Returns null for every position. Callers work with the position and currDeptList instead.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptView orgaView;
        // Inflates the row and looks up its views only once. Recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            orgaView = new DeptView();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_department, parent, false);

            orgaView.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_department_name);
            orgaView.iv_arrow = (ImageView) convertView
                    .findViewById(R.id.iv_department_arrow);
            orgaView.rela_item = (RelativeLayout) convertView
                    .findViewById(R.id.rela_dept_item);
            orgaView.orga_lay = (RelativeLayout) convertView
                    .findViewById(R.id.orga_lay);

            // Row height comes from the proportion only when the row is inflated. Recycled rows
            // keep the height they already have.
            orgaView.rela_item.getLayoutParams().height = proportion.itemH;
            convertView.setTag(orgaView);
        } else {
            orgaView = (DeptView) convertView.getTag();
        }

        initDept(position, orgaView);
        return convertView;
    }

    /**
     * Binds one row. Both click listeners are replaced on every bind, so a recycled row acts on
     * its new department.
     */
    public void initDept(int position, DeptView orgaView) {

        final Dept dept = currDeptList.get(position);
        Log.e("current dep", dept.getName());
        orgaView.tv_name.setText(dept.getName().toString());

        // Sets the arrow to 25dp square, converted to pixels for this screen.
        Helper.setHeightAndWidth(orgaView.iv_arrow, DensityUtil.dip2px(context, 25.0F),
                DensityUtil.dip2px(context, 25.0F));

        // The arrow shows only when there are sub-departments. INVISIBLE keeps its space, so names
        // stay aligned.
        if (dept.getSubDept() != null && dept.getSubDept().size() != 0) {
            orgaView.iv_arrow.setVisibility(View.VISIBLE);
        } else {
            orgaView.iv_arrow.setVisibility(View.INVISIBLE);
        }

        orgaView.iv_arrow.setOnClickListener(new DeptOnclick(dept));

        orgaView.rela_item.setOnClickListener(new DeptDetailClick(position));
    }

    /**
     * Row tap. Keeps only the position and looks it up in currDeptList at tap time.
     */
    class DeptDetailClick implements View.OnClickListener {
        int position;

        public DeptDetailClick(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Every type value does the same thing: it puts currDeptList.get(position) under
            // "dept_select", sets RESULT_OK and finishes the activity.
            if (type == 2) {
                Intent intent = new Intent();
                intent.putExtra("dept_select", (Serializable) currDeptList
                        .get(position));

                ((DeptListActivity) context).setResult(Activity.RESULT_OK,
                        intent);

                ((DeptListActivity) context).finish();
            } else if (type == 3) {
                Intent intent = new Intent();
                intent.putExtra("dept_select", (Serializable) currDeptList
                        .get(position));

                ((DeptListActivity) context).setResult(Activity.RESULT_OK,
                        intent);
                ((DeptListActivity) context).finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("dept_select", (Serializable) currDeptList
                        .get(position));

                ((DeptListActivity) context).setResult(Activity.RESULT_OK,
                        intent);
                ((DeptListActivity) context).finish();
            }
        }

    }

    /**
     * Jumps straight to a given level and rebuilds its rows from the flat list, not from
     * getSubDept. deptLine is not touched here.
     */
    public void goToLevel(Dept dept) {
        currDeptment = dept;
        currDeptList = (ArrayList<Dept>) getCurrDepts(currDeptment);
        notifyDataSetChanged();
    }

    /**
     * removeAll drops every breadcrumb entry equal to any entry in the argument.
     */
    public void removeTopDept(List<Dept> topDeptList) {
        deptLine.removeAll(topDeptList);
    }

    /**
     * Linear scan over the sorted flat list. Under a department with id "X" it keeps only entries
     * whose parent id is "X". A null parent id never matches a normal department.
     */
    private List<Dept> getCurrDepts(Dept currDept) {
        List<Dept> list = new ArrayList<Dept>();
        for (int i = 0; i < deptList.size(); i++) {
            // Under the "123456" root the same top-level rule as the constructor applies, so null
            // and empty parent ids count as top level.
            String superId = deptList.get(i).getSuperId();
            // Under the "123456" root, the constructor's top-level test is used.
            if (currDept.getId().equals("123456")) {
                if ((superId == null || superId.equals("123456") || superId.equals(""))
                        && !deptList.get(i).getId().equals("123456")) {
                    list.add(deptList.get(i));
                }
            } else if (superId != null && superId.equals(currDept.getId())) {
                list.add(deptList.get(i));
            }
        }
        return list;
    }

    public void removeMemberByBottomGrid(Staff mem) {
        mem.setChecked(false);
        notifyDataSetChanged();
    }

    public boolean isJumpFlag() {
        return jumpFlag;
    }

    public void setJumpFlag(boolean jumpFlag) {
        this.jumpFlag = jumpFlag;
    }

    /**
     * Arrow tap. Moves one level down into the department given at bind time.
     */
    class DeptOnclick implements View.OnClickListener {
        Dept dept;

        public DeptOnclick(Dept dept) {
            super();
            this.dept = dept;
        }

        @Override
        public void onClick(View arg0) {
            currDeptment = dept;
            Message msg = Message.obtain();
            msg.what = 257;
            // arg1 is the breadcrumb size before the add, which is the index the new level will
            // take. From the root, size 1 gives arg1 1, and deptLine then grows to 2.
            msg.arg1 = deptLine.size();
            msg.obj = currDeptment;
            mHandler.sendMessage(msg);
            // Children come from getSubDept here, not from the flat-list scan that goToLevel uses.
            currDeptList = currDeptment.getSubDept();
            deptLine.add(currDeptment);
            notifyDataSetChanged();
        }
    }
}
