/*
 * Lets the user walk a department tree in a ListView. currentDept starts at the virtualRoot
 * sentinel; setCurrentDept loads the department's sub-departments, direct staff and per-department
 * staff counts from MemoryQueryManager into DeptListAdapter, then rebuilds the header's path text.
 * The header's back button climbs one level, and its list button and path text open a dialog of
 * ancestors to jump to. Touches hide the soft keyboard of the search field, and selection is left
 * to the adapter through clearSelectState and refreshBottom.
 */
package com.cyvonia.cam.android.phonebook.view.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phonebook.model.BaseModel;
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.query.MemoryQueryManager;

import java.util.ArrayList;

public class DeptListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Separator setDeptPath places between department names.
     */
    public static final String PATH_SPLIT = "/";

    /**
     * Sentinel above the real roots, always compared by identity; it has no superior, so the
     * header is removed when it is current.
     */
    public static final Department virtualRoot = new Department("-1", "", null);

    private DeptListAdapter adapter;

    private View header;// 根部第一层为虚拟目录，重写header

    private Button headerList;

    private Button headerBack;

    private TextView headerPath;

    /* 当前视图列表展示的部门 */
    private Department currentDept = virtualRoot;

    private MemoryQueryManager queryMng;

    private EditText searchEditText;

    private Context mContext;

    private InputMethodManager imm;

    public DeptListView(Context context, MemoryQueryManager queryMng,
            RelativeLayout bottom, EditText search) {
        super(context);
        setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        setFadingEdgeLength(0);
        setCacheColorHint(0);
        this.queryMng = queryMng;
        mContext = context;
        searchEditText = search;
        setFastScrollEnabled(true);
        imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The adapter attaches the bottom bar while it is constructed, before the list has an
        // adapter.
        adapter = new DeptListAdapter(this, mContext, bottom,
                queryMng);

        header = LayoutInflater.from(context).inflate(
                R.layout.phonebook_dept_header, null);

        headerList = (Button) header.findViewById(R.id.dept_header_list_img);
        headerBack = (Button) header.findViewById(R.id.dept_header_back_img);
        headerPath = (TextView) header.findViewById(R.id.phonebook_dept_path);

        // The header is added before setAdapter because older Android releases reject
        // addHeaderView on a list that already has an adapter.
        addHeaderView(header);
        headerList.setOnClickListener(new DeptListOnClickListener());
        headerPath.setOnClickListener(new DeptListOnClickListener());
        headerBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                returnParentDeptLayer();

            }
        });

        setAdapter(adapter);
    }

    public BaseModel getData(int i) {
        return adapter.getData(i);
    }

    public Department getCurrentDept() {
        return currentDept;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 
     * 通知新的部门数据到来
     * 
     * @param data
     *            已排序的部门数据
     */
    @Deprecated
    public void notifyQueriedDept(ArrayList<Department> data) {
        // Shows departments only, without the header.
        removeHeaderView(header);
        adapter.setDepts(data);
        adapter.setStaffs(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * 通知新的人员数据到来
     */
    public void notifyQueriedStaff(ArrayList<Staff> data) {
        // Shows a staff-only list (no department rows, no header); staffCounts is not read without
        // department rows, so it is left as it was.
        removeHeaderView(header);
        adapter.setDepts(null);
        adapter.setStaffs(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * count must line up with depts index for index, since the adapter reads both at the same
     * position.
     */
    public void notifyNewData(ArrayList<Department> depts,
            ArrayList<Staff> staffs, ArrayList<Integer> count) {
        adapter.setDepts(depts);
        adapter.setStaffs(staffs);
        adapter.setStaffCounts(count);
        adapter.notifyDataSetChanged();
    }

    public void refreshBottom() {
        adapter.refreshBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Hides the keyboard on any touch but still defers to ListView, so scrolling and clicks
        // behave as usual.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    searchEditText.getWindowToken(), 0);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 刷新页面+bar status 状态参数
     * 
     * @param dept
     *            当前使用dept
     */
    public void setCurrentDept(Department dept) {
        // dept must not be null. A root (no superior) drops the header; otherwise the header is
        // re-added with the adapter detached first, for the same reason as in the constructor.
        currentDept = dept;
        if (dept.getSuperior() == null) { // 是根节点的话去除虚拟部门
            removeHeaderView(header);
        } else
            if (getHeaderViewsCount() == 0) {
                setAdapter(null);
                addHeaderView(header);
            }

        // 虚拟目录存在时
        if (currentDept == virtualRoot) {
            // 判断是否多根部门
            if (queryMng.isMultiRoots()) {
                // Several roots are listed as departments with their counts and no staff.
                ArrayList<Department> multiRootDepts = queryMng.getDeptRoots();
                notifyNewData(multiRootDepts, null, queryMng.getDeptlistStaffCount(multiRootDepts));
            } else {
                // With a single root the virtual level is skipped: currentDept becomes that root
                // and its children are shown; if there is no root, the adapter's data is left
                // unchanged.
                Department singleRoot = queryMng.getSingleRoot();
                if (singleRoot != null) {
                    currentDept = singleRoot;
                    ArrayList<Department> singleSubDepts = currentDept
                            .getDirectSubDepts();
                    notifyNewData(singleSubDepts,
                            queryMng.getDirectSubStaff(currentDept),
                            queryMng.getDeptlistStaffCount(singleSubDepts));
                }
            }
        } else {
            // An ordinary department shows its direct sub-departments followed by its direct
            // staff.
            ArrayList<Department> subDepts = currentDept.getDirectSubDepts();
            notifyNewData(subDepts,
                    queryMng.getDirectSubStaff(currentDept),
                    queryMng.getDeptlistStaffCount(subDepts));
        }
        // Re-attaching the adapter rebuilds the list with the header state chosen above.
        setAdapter(adapter);
        setDeptPath();
    }

    /**
     * 设置headers 显示路径
     */
    private void setDeptPath() {
        // Builds the path by prepending each ancestor, e.g. root A, child B and current C give
        // "A/B/C"; at virtualRoot the header is hidden.
        if (currentDept != virtualRoot) {
            StringBuffer sb = new StringBuffer(currentDept.getName());
            Department tmp = currentDept;
            while (tmp.getSuperior() != null) {
                tmp = tmp.getSuperior();
                sb.insert(0, PATH_SPLIT);
                sb.insert(0, tmp.getName());
            }
            headerPath.setText(sb.toString());
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * 任意条件触发符合预期，需要清理所有选择结果
     */
    public void clearSelectState() {
        adapter.clearSelectStateListAndMap();
    }

    /** 返回上一级部门表现层 */
    public boolean returnParentDeptLayer() {
        // Returns true when the current department had no superior and virtualRoot is loaded. With
        // a single root R, going back from R loads virtualRoot, which setCurrentDept turns back
        // into R.
        Department dept = currentDept.getSuperior();
        boolean isVirtualRoot;
        if (dept == null) {
            setCurrentDept(virtualRoot);
            isVirtualRoot = true;
        } else {
            setCurrentDept(dept);
            isVirtualRoot = false;
        }
        return isVirtualRoot;
    }

    private class DeptListOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // superList runs from the nearest parent up to the root; with nothing above the
            // current department, no dialog is shown.
            ArrayList<Department> superList = new ArrayList<Department>();
            Department tmp = currentDept;
            if (tmp != null) {
                while (tmp.getSuperior() != null) {
                    tmp = tmp.getSuperior();
                    superList.add(tmp);
                }
                if (superList.size() != 0) {
                    AlertDialog.Builder selectSuper = new AlertDialog.Builder(
                            mContext);
                    int size = superList.size();
                    String[] superItems = new String[superList.size()];
                    for (int i = 0; i < size; i++) {
                        // The dialog lists ancestors root first: for C under B under A, superList
                        // is [B, A] and the items are "A", "B".
                        superItems[i] = superList.get(size - 1 - i)
                                .getName();
                    }
                    selectSuper.setItems(superItems,
                            new SuperDeptsSelectListener(superList));
                    AlertDialog superListDialog = selectSuper.create();

                    superListDialog.setCanceledOnTouchOutside(true);
                    superListDialog.show();
                }
            }
        }
    }

    public class SuperDeptsSelectListener implements DialogInterface.OnClickListener {

        ArrayList<Department> superList;

        public SuperDeptsSelectListener(ArrayList<Department> superList) {
            super();
            this.superList = superList;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Maps the dialog index back to superList's order, so which 0 selects the root, e.g.
            // index 1 of [B, A], which is A.
            int selected = superList.size() - 1 - which;
            setCurrentDept(superList.get(selected));
            dialog.dismiss();
        }
    }
}
