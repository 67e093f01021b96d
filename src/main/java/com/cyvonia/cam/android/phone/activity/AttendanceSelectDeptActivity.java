/*
 * Lists the departments stored under "deptlist" in DataHolder, together with their ancestors, down
 * to the shallowest selected level. The tenant's full department list is loaded and passed to
 * DeptTree. The selected list is then reordered to match it, the smallest level among the
 * selections is found, and each entry's ancestors are appended. A second sort puts the added
 * ancestors in order too. Ancestors that were not selected are marked non-clickable before the
 * list goes to SelectDeptAdapter.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.SelectDeptAdapter;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.DataHolder;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class AttendanceSelectDeptActivity extends BaseWatcherActivity {
    private ListView dept_lv ;
    private SelectDeptAdapter adapter;
    private RelativeLayout title_layout,goback_layout;
    private ImageView goback_iv;
    private ArrayList<Dept> deptIds = new ArrayList<Dept>();
    private ArrayList<Dept> allDepts = new ArrayList<Dept>();
    private ArrayList<Dept> ds = new ArrayList<Dept>();
    /**
     * Scratch list shared with getTopDept; it is cleared after each selected department.
     */
    private ArrayList<Dept> parents = new ArrayList<Dept>();
    /**
     * Smallest level number among the selected departments; ancestors above it are not added.
     */
    private int lowestLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendanceselectdept);
        //部门树的方法
        Utils u = new Utils();
        CAMApp myApp = (CAMApp) this.getApplication();
        allDepts.addAll(u.getDeptList(myApp.getDeptMap(CAMApp.getInstance().getTenant(), false)));
        DeptTree deptTree=new DeptTree();
        deptTree.setDeptTree(allDepts);
        deptTree.getDeptTree(allDepts);
        // DataHolder must hold a non-null ArrayList of Dept under "deptlist", since sort and
        // getLowestLevel read it at once.
        deptIds = (ArrayList<Dept>)DataHolder.getInstance().getData("deptlist");
        sort(allDepts);
        lowestLevel = getLowestLevel(deptIds);
        // size() is re-read on each pass, so appended ancestors are visited too; their own
        // ancestors are already present, so nothing is added twice.
        for(int i = 0;i<deptIds.size();i++){
            parents = getTopDept(deptIds.get(i));
            for(int j = 0; j < parents.size();j++){
                if(!deptIds.contains(parents.get(j))){
                    deptIds.add(parents.get(j));
                }
            }
            parents.clear();
        }
        sort(allDepts);
        adapter = new SelectDeptAdapter(this,deptIds);
        initView();
    }

    //递归寻找顶级部门
    private ArrayList<Dept> getTopDept(Dept deptId){
        if(deptId.getSuperior() != null) {
            if (deptId.getSuperior().getLevel() < lowestLevel) {
                return parents;
            } else {
                if(!deptIds.contains(deptId.getSuperior())){
                    deptId.getSuperior().setClickable(false);
                }
                if(!parents.contains(deptId.getSuperior())){
                    parents.add(deptId.getSuperior());
                }
                getTopDept(deptId.getSuperior());
            }
        }
        return parents;
    }

    //递归寻找所有上级部门
    private ArrayList<Dept> getAllParentDept(Dept deptId){
        if(deptId.getSuperior() != null) {
            if (deptId.getSuperior().getLevel() < lowestLevel) {
                return ds;
            } else {
                if(!ds.contains(deptId.getSuperior())){
                    deptId.getSuperior().setClickable(false);
                    ds.add(deptId.getSuperior());
                    getAllParentDept(deptId.getSuperior());
                }
            }
        }
        return ds;
    }

    //将deptIds和allDepts中部门id相同的按照allDepts排序
    private void sort(ArrayList<Dept> dept1){
        int j = 0;
        for(int i = 0; i<dept1.size();i++){
            Dept tempAllDept = dept1.get(i);
            for(int k = 0; k < deptIds.size();k++){
                Dept tempDeptId = deptIds.get(k);
                if(tempAllDept.getId().equals(tempDeptId.getId())){
                    deptIds.remove(k);
                    deptIds.add(j,tempAllDept);
                    j++;
                }
            }
        }
    }

    //获取选中部门中级别最小的部门的level
    private int getLowestLevel(ArrayList<Dept> deptIds){
        // Starts at 100, so an empty list returns 100; levels [3, 2, 5] give 2.
        int lowestLevel = 100;
        for (int i = 0;i<deptIds.size();i++){
            int level = deptIds.get(i).getLevel();
            if(level<lowestLevel){
                lowestLevel = deptIds.get(i).getLevel();
            }
        }
        return lowestLevel;
    }

    private void initView(){
        LayoutProportion pro = CAMApp.getInstance().getProportion();
        title_layout = (RelativeLayout)findViewById(R.id.attendanceselectdept_title);
        goback_layout = (RelativeLayout)findViewById(R.id.attendanceselectdept_goback_more_list);
        dept_lv = (ListView)findViewById(R.id.attendanceselectdept_list);
        goback_iv = (ImageView)findViewById(R.id.attendanceselectdept_goback_list_img) ;
        Helper.setHeightAndWidth(goback_iv, pro.title_backH,pro.title_backW);
        dept_lv.setAdapter(adapter);
        goback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row does the default back handling, then sets result code 1 and
                // finishes.
                onBackPressed();
                setResult(1);
                finish();
            }
        });
    }
}
