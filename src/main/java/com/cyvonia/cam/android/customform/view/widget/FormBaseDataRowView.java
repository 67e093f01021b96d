/*
 * Provides a form row where the user picks staff, departments, staff groups or base-data records
 * (chosen by param.baseType 0–3), shows the chosen names as one joined string, and turns the
 * choice into JSON for submission. The constructor inflates the layout, builds the grid adapter
 * and wires the click handlers, in that order, then applies the item state. Tapping the row builds
 * a chooser intent and starts it through the host activity with a request code that depends on
 * baseType. setStaffs, setDept, setBaseData and both setData overloads write the shared lists
 * staffList, depts, deptids and baseDatas, which getBaseValue, getSubmitJSON and the JSON getters
 * read back. Drive items also ask the host activity to run querDrive after a selection changes.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormBaseDataActivty;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormListActivity;
import com.cyvonia.cam.android.customform.activity.FilterListActivity;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.view.BaseDataChooseDialog;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.customform.view.widget.adapter.BaseDataGridAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础数据类的行
 * 
 * @className: FormBaseDataRowView
 * 
 */
public class FormBaseDataRowView extends RelativeLayout implements BaseDataChooseDialog.ResultListener{

    // 控件
    private View view;

    private TextView tv_title;

    // 布局
    private RelativeLayout rowLay;

    // 控件
    private TextView tv_value;

    private Button gotoBtn;

    /**
     * Re-read from the host activity on every row tap, then sent as "typeid" to the base-data
     * chooser.
     */
    public String typeId;

    /**
     * Re-read from the host on every row tap; sent as "id" to the base-data chooser and compared
     * with pageId in onResult.
     */
    public String formId;

    /**
     * Public, set from outside; added as the "actionid" extra for baseType 3 only when not empty.
     */
    public String actionid;

    public String typeInfoId;

    /**
     * Holds the last single record, from setData(BaseDataBean) or the first item that onResult
     * accepts.
     */
    private BaseDataBean dataBean;
    /**
     * Backing list handed to the grid adapter; it starts empty in initGrid.
     */
    private ArrayList<BaseDataBean> list;
    private BaseDataGridAdapter adapter;
    private NoScrollGrid gridView;

    /**
     * Plugin configuration. initView, the row click handler, getBaseValue and getSubmitJSON read
     * its fields without a null check, so it must be non-null.
     */
    private CustfPluginItem param;

    private Context mContext;

    private CAMApp app;

    private LayoutProportion lp;
    
    private ImageView delIcon;

    /**
     * Set by setData(CustfFormRowData). When present, its state, rather than param.state, decides
     * the delete icon and whether getSubmitJSON submits anything.
     */
    private CustfFormRowData custfData;
    
    /**
     * Selection for baseType 0 and 2. setStaffs may replace it with the caller's own list object,
     * and getStaffs returns it directly, so it can be shared outside this view.
     */
    private ArrayList<Staff> staffList = new ArrayList<Staff>();
    
    /**
     * Passed to the department chooser as the "default" extra, so that chooser can open with the
     * current selection.
     */
    private ArrayList<String> deptids = new ArrayList<String>();
    
    private ArrayList<SelectDept> depts = new ArrayList<SelectDept>();
    
    /**
     * Selection for baseType 3; getBaseDatas returns this same list object.
     */
    private ArrayList<BaseDataBean> baseDatas = new ArrayList<BaseDataBean>();
    
    public FormBaseDataRowView(Context context, CustfPluginItem param) {
        super(context);
        mContext = context;
        app = CAMApp.getInstance();
        lp = app.getProportion();
        this.param = param;
  
        // initView must run first, because initGrid uses gridView and initEvent uses rowLay and
        // delIcon.
        initView();

        initGrid();

        initEvent();
        
        // Applies the state set at construction; setData later applies data.state again.
        if (param != null) {
            setState(param.state);
        }

    }
    

    private void initGrid() {
        list = new ArrayList<BaseDataBean>();
        // The adapter receives this row and the list object itself, so later changes to list
        // appear after notifyDataSetChanged.
        adapter = new BaseDataGridAdapter(mContext, this, list);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initEvent() {
        rowLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Copies typeId and formId from the host on every tap, so the chooser always gets
            	// the host's current values; other host types keep the values already stored.
            	if(mContext instanceof CustomFormDetailActivity){
            		typeId = ((CustomFormDetailActivity)mContext).typeId;
            		formId = ((CustomFormDetailActivity)mContext).id;
	            }else if(mContext instanceof CustomFormAuditActivity){
	            	typeId = ((CustomFormAuditActivity)mContext).typeId;
	            	formId = ((CustomFormAuditActivity)mContext).formId;
	            }else if(mContext instanceof AddScheduleActivity){
	            	typeId = ((AddScheduleActivity)mContext).typeId;
	            	formId = ((AddScheduleActivity)mContext).formId;
	            }
                
                // If baseType is outside 0–3, requestCode stays 0 and the intent has no target
                // class.
                int requestCode = 0;
                Intent intent = new Intent();
                if (param != null) {
                    intent.putExtra("title", param.name);
                    // The audit item id takes priority; for example auditItemId "a" with itemId
                    // "b" sends "a" here.
                    if(!StringUtil.isEmpty(param.auditItemId)){
                    	 intent.putExtra("itemid",param.auditItemId);
                    }else{
                    	 intent.putExtra("itemid", param.itemId);
                    }
                   
                    if(!StringUtil.isEmpty(param.relatedtag)){
                    	intent.putExtra("relatedtag", param.relatedtag);
                    }
                }
                if (param.baseType == 0) {
                    intent.setClass(mContext, SelectStaffActivity.class);
                    // maxCount 1 opens single-pick mode (type 1). Any other value opens multi-pick
                    // mode (type 0) with the current staffList preselected, and maxcount is passed
                    // even when it is zero or negative.
                    if (param.maxCount!=1) {
                    	intent.putExtra("type", 0);
                    	intent.putExtra("newList", staffList);
                    	intent.putExtra("maxcount", param.maxCount);
                    }
                    else {
                    	intent.putExtra("type", 1);
                    }
                    intent.putExtra("hasSelf", true);
                    requestCode = 111;
                }
                else if (param.baseType == 1) {
                    // Department picks come back under request code 1112, with the current deptids
                    // passed as the preselection.
                    intent.setClass(mContext, SelectDeptActivity.class);
                    intent.putExtra("default", deptids);
                    requestCode = 1112;
                }
                else if (param.baseType == 2) {
                    intent.setClass(mContext, SelectStaffActivity.class);
                    if (param.maxCount!=1) {
                    	intent.putExtra("type", 0);
                    	intent.putExtra("newList", staffList);
                    	// Unlike baseType 0, maxcount is sent only when it is positive; for
                    	// example maxCount 0 opens multi-pick with no maxcount extra.
                    	if (param.maxCount > 0)
                    	    intent.putExtra("maxcount", param.maxCount);
                    }
                    else {
                    	intent.putExtra("type", 1);
                    }
                	intent.putExtra("hasSelf", true);
                    requestCode = 111;
                }
                else if (param.baseType == 3) {
                	
                	intent.setClass(mContext,
                			CustomFormBaseDataActivty.class);
                    // Sends the current baseDatas so the chooser can show what is already
                    // selected.
                    intent.putExtra("list", baseDatas);
                    
                    intent.putExtra("id", formId);
                    intent.putExtra("typeid", typeId);
                    
                    intent.putExtra("functionid", param.functionId);
                    
                    if (param.maxCount > 0)
                        intent.putExtra("maxcount", param.maxCount);
                    
                    // putExtra replaces an existing key, so for baseType 3 a non-empty itemId
                    // overrides the audit id set above; "a"/"b" ends up sending "b".
                    if(!StringUtil.isEmpty(param.itemId)){
                    	intent.putExtra("itemid", param.itemId);
                    }
                    if(!StringUtil.isEmpty(actionid)){
                    	intent.putExtra("actionid", actionid);
                    }
                    if(!StringUtil.isEmpty(typeInfoId)){
                    	intent.putExtra("typeinfoid", typeInfoId);
                    }
                    // Single-record mode (request code 100) needs maxCount 1 and multiple false.
                    // For example, maxCount 1 with multiple true still gets selecttype 1 and
                    // request code 110.
                    if (param.maxCount==1 && !param.multiple) {
                    	requestCode = 100;
                    }
                    else {
                    	intent.putExtra("selecttype", 1);
                    	requestCode = 110;
                    }
                }

                // The chooser starts only from these four host types; for any other context the
                // intent is built but never started.
                if (mContext instanceof CustomFormDetailActivity) {
                    ((CustomFormDetailActivity) mContext).startActivityForResult(
                            intent, requestCode);
                }  
                else if (mContext instanceof CustomFormListActivity) {
                    ((CustomFormListActivity) mContext).startActivityForResult(
                            intent, requestCode);
                }  
                else if (mContext instanceof CustomFormAuditActivity) {
                    ((CustomFormAuditActivity) mContext).startActivityForResult(
                            intent, requestCode);
                }
                else if (mContext instanceof FilterListActivity) {
                	((FilterListActivity) mContext).startActivityForResult(
                            intent, requestCode);
                }

            }
        });
        
        delIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears all four lists in place, so any list shared with a caller through
				// setStaffs, setDept or setBaseData is emptied too; querDrive is not called.
				delIcon.setVisibility(View.GONE);
				staffList.clear();
				deptids.clear();
				depts.clear();
				baseDatas.clear();
				tv_value.setText("");
			}
		});
    }

    
    /**
     * 设置人员
     */
    public void setStaffs(ArrayList<Staff> staffs, boolean isLoad) {
        // Joins names with "、": staff A, B, C gives "A、B、C"; null or empty input gives an empty
        // label.
        String staffNames = "";

        if (staffs != null && staffs.size() > 0) {
            // Keeps the caller's list object itself, so later clears of staffList also empty the
            // caller's list.
            staffList = staffs;

            Staff staff;
            for (int i = 0; i < staffList.size(); i++) {
                staff = staffList.get(i);
                if (i != staffList.size() - 1) {
                    staffNames += staff.getName() + "、";
                } else {
                    staffNames += staff.getName();
                }
            }
            tv_value.setText(staffNames);
        }
        else {
        	// Cleared in place, because staffs may be null and the existing object may still be
        	// held elsewhere.
        	staffList.clear();
            tv_value.setText(staffNames);
        }
        
        // The delete icon follows the new label text, so it is updated before any drive query.
        showDelIcon();
        
        // setData passes false, so restoring saved values does not trigger querDrive; only callers
        // that pass true do.
        if (isLoad) {
        	if (param!=null && param.isDrive) {
        		if (mContext instanceof CustomFormDetailActivity) {
                    ((CustomFormDetailActivity)mContext).querDrive(param);
        		}
        		else if (mContext instanceof CustomFormAuditActivity) {
        			((CustomFormAuditActivity)mContext).querDrive(param);
        		}
            }
        }
    }
    
    /**
     * The icon is visible only when the governing state is 0 or less and the label is non-empty.
     * custfData.state takes priority over param.state: a row whose custfData.state is 1 always
     * hides the icon.
     */
    public void showDelIcon(){
    	String text = tv_value.getText().toString();
        if (custfData != null) {
        	if (custfData.state <= 0) {
            	if (!StringUtil.isEmpty(text)) {
            		delIcon.setVisibility(View.VISIBLE);
            	}
            	else {
            		delIcon.setVisibility(View.GONE);
            	}
            }
            else {
            	delIcon.setVisibility(View.GONE);
            }
        }
        else {
        	if (param.state <= 0) {
            	if (!StringUtil.isEmpty(text)) {
            		delIcon.setVisibility(View.VISIBLE);
            	}
            	else {
            		delIcon.setVisibility(View.GONE);
            	}
            }
            else {
            	delIcon.setVisibility(View.GONE);
            }
        }
    }
    
    
    /**
     * 设置部门
     */
    public void setDept(ArrayList selectDepts, ArrayList deptIds, String deptNames) {
    	// deptIds is stored only when selectDepts is non-empty; an empty choice blanks the text
    	// and empties depts and deptids.
    	if (selectDepts!=null && selectDepts.size()>0) {
    		// Stores the caller's lists as they are, without copying them.
    		depts = selectDepts;
    		deptids = deptIds;
    		tv_value.setText(deptNames);
        }
    	else {
    		// Fresh lists, not clear(), so lists the caller passed in earlier stay as they were.
    		depts = new ArrayList<SelectDept>();
    		deptids = new ArrayList<String>();
    		tv_value.setText("");
        }
        
        showDelIcon();
        
		// There is no isLoad flag here, so every call on a drive item asks the host to run
		// querDrive.
		if (param!=null && param.isDrive) {
			if (mContext instanceof CustomFormDetailActivity) {
                ((CustomFormDetailActivity)mContext).querDrive(param);
	        }
	        if (mContext instanceof CustomFormAuditActivity) {
	            ((CustomFormAuditActivity)mContext).querDrive(param);
	        }
		}
    }
    
    /**
     * 设置基础数据
     */
    public void setBaseData(ArrayList<BaseDataBean> selectDatas, boolean isLoad) {
    	// Each label prefers showvalue over name; a bean with name "X" and showvalue "Y" shows
    	// "Y". Labels are joined with "、".
    	String datas = "";
        if (selectDatas!=null && selectDatas.size()>0) {
        	baseDatas = selectDatas;
        	String name = "";
        	BaseDataBean bean;
        	
            for (int i = 0; i < baseDatas.size(); i++) {
                bean = baseDatas.get(i);
            	name = bean.name;
            	if (!TextUtils.isEmpty(bean.showvalue)) {
            		name = bean.showvalue;
            	}
                if (i != baseDatas.size() - 1) {
                	datas += name + "、";
                } else {
                	datas += name;
                }
            }
            tv_value.setText(datas);
        }
        else {
        	// Cleared in place, matching setStaffs; null or empty input leaves an empty label.
        	baseDatas.clear();
            tv_value.setText(datas);
        }
        
        showDelIcon();
        
        if (isLoad) {
        	if (param!=null && param.isDrive) {
        		if (mContext instanceof CustomFormDetailActivity) {
                    ((CustomFormDetailActivity)mContext).querDrive(param);
        		}
                if (mContext instanceof CustomFormAuditActivity) {
                    ((CustomFormAuditActivity)mContext).querDrive(param);
                }
            }
        }
    }

    /**
     * 0 enables the row and shows the arrow button, 1 makes it read-only, 2 hides the whole row.
     * Other values leave the views unchanged, and state 0 does not show the delete icon itself.
     */
    private void setState(int state) {
        switch (state) {
            case 0://  启用
                gotoBtn.setVisibility(View.VISIBLE);
                rowLay.setEnabled(true);
                break;
            case 1://  只读
                gotoBtn.setVisibility(View.GONE);
                delIcon.setVisibility(View.GONE);
                rowLay.setEnabled(false);
                break;
            case 2://  隐藏
                setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the selection from the stored base values according to param.baseType, then applies
     * data.state; data must be non-null.
     */
    public void setData(final CustfFormRowData data) {
    	custfData = data;
        if (data.baseValues != null && data.baseValues.size() > 0) {
        	switch (param.baseType) {// 0:人员 1:部门 2:职员分组 3:基础数据
        	
	        	case 0:
	        		// Refills staffList and passes the same object to setStaffs with isLoad false,
	        		// so loading does not call querDrive.
	        		staffList.clear();
		            for (int i = 0; i < data.baseValues.size(); i++) {
		            	CustfBaseValue baseValue = data.baseValues.get(i);
		            	Staff s = new Staff();
		            	s.setId(baseValue.baseId);
		            	s.setName(baseValue.value);
		            	staffList.add(s);
		            }
		            setStaffs(staffList, false);
	        		break;
	        	case 1:
	        		depts.clear();
		            for (int i = 0; i < data.baseValues.size(); i++) {
		            	CustfBaseValue baseValue = data.baseValues.get(i);
		            	SelectDept m = new SelectDept();
		            	m.setId(baseValue.baseId);
		            	m.setName(baseValue.value);
		            	depts.add(m);
		            }
		            // The label text for departments comes from ChooseUtil built on depts, not
		            // from a joined string as in the other cases.
		            String names = ChooseUtil.toMessageStr("", depts, true);
		            tv_value.setText(names);
	                showDelIcon();
	        		break;
	        	case 2:
	        		staffList.clear();
		            for (int i = 0; i < data.baseValues.size(); i++) {
		            	CustfBaseValue baseValue = data.baseValues.get(i);
		            	Staff s = new Staff();
		            	s.setId(baseValue.baseId);
		            	s.setName(baseValue.value);
		            	staffList.add(s);
		            }
		            setStaffs(staffList, false);
	        		break;
	        	case 3:
	        		baseDatas.clear();
		            for (int i = 0; i < data.baseValues.size(); i++) {
		            	CustfBaseValue baseValue = data.baseValues.get(i);
		            	// Only baseid and name are copied, so showvalue stays empty and
		            	// setBaseData shows name.
		            	BaseDataBean b = new BaseDataBean();
		            	b.baseid = baseValue.baseId;
		            	b.name = baseValue.value;
		            	baseDatas.add(b);
		            }
		            setBaseData(baseDatas, false);
	        		break;
        	}
        }
        else {
        	// With no stored values, the lists and label are cleared and the delete icon is
        	// hidden.
        	staffList.clear();
        	depts.clear();
        	baseDatas.clear();
        	tv_value.setText("");
        	delIcon.setVisibility(View.GONE);
        }
        // Runs last, so state 1 or 2 overrides any button or icon visibility set while the values
        // were loaded.
        setState(data.state);
    }
    
    /**
     * 获取所有选中的值
     */
    public ArrayList<CustfBaseValue> getBaseValue() {
    	// Mirrors setData in reverse: one CustfBaseValue (id plus display name) per selected item.
    	// A baseType outside 0–3 returns an empty list.
    	ArrayList<CustfBaseValue> baseValues = new ArrayList<CustfBaseValue>();
    	switch (param.baseType) {// 0:人员 1:部门 2:职员分组 3:基础数据
        case 0:
        	for (int i = 0; i < staffList.size(); i++) {
        		CustfBaseValue baseValue = new CustfBaseValue();
            	Staff s = staffList.get(i);
            	baseValue.baseId = s.getId();
            	baseValue.value = s.getName();
            	baseValues.add(baseValue);
            }
            break;
        case 1:
            for (int i = 0; i < depts.size(); i++) {
            	CustfBaseValue baseValue = new CustfBaseValue();
            	SelectDept dept = depts.get(i);
            	baseValue.baseId = dept.getId();
            	baseValue.value = dept.getName();
            	baseValues.add(baseValue);
            }
            // The string returned here is not stored.
            ChooseUtil.toMessageStr("", depts, true);
            break;
        case 2:
        	for (int i = 0; i < staffList.size(); i++) {
        		CustfBaseValue baseValue = new CustfBaseValue();
            	Staff s = staffList.get(i);
            	baseValue.baseId = s.getId();
            	baseValue.value = s.getName();
            	baseValues.add(baseValue);
            }
            break;
        case 3:
        	for (int i = 0; i < baseDatas.size(); i++) {
        		CustfBaseValue baseValue = new CustfBaseValue();
            	BaseDataBean b = baseDatas.get(i);
            	baseValue.baseId = b.baseid;
            	baseValue.value = b.name;
            	baseValues.add(baseValue);
            }
            break;
        }
        return baseValues;
    }

   

    /**
     * Replaces the whole base-data selection with one record, labelled by showvalue if present,
     * otherwise by name; data must be non-null.
     */
    public void setData(final BaseDataBean data) {
    	baseDatas.clear();
        dataBean = data;
        baseDatas.add(dataBean);
        if(!TextUtils.isEmpty(data.showvalue)){
        	tv_value.setText(dataBean.showvalue);
        }else{
        	tv_value.setText(dataBean.name);
        }
        
        // Only CustomFormDetailActivity hosts get the drive query on this path.
        if (param!=null && param.isDrive) {
        	if (mContext instanceof CustomFormDetailActivity) {
        		((CustomFormDetailActivity)mContext).querDrive(param);
            }
            
        }
      
        showDelIcon();
    }

    
    /**
     * 获取编号
     */
    public JSONArray getStaffJSONArray() {
        // Serialises staff codes, not ids. Any exception while building the array returns null
        // instead of a partial array.
        if (staffList != null) {
            JSONArray newAry = new JSONArray();
            try {
                for (int i = 0; i < staffList.size(); i++) {
                	newAry.put(staffList.get(i).getCode());
                }
            }
            catch (Exception e) {
            	newAry = null;
            }
            return newAry;
        }
        else {
            return null;
        }
    }
    
    
    public ArrayList<Staff> getStaffs() {
    	// Returns the live list, so changes made by the caller also change this row.
    	return staffList;
    }
    
    public ArrayList<BaseDataBean> getBaseDatas() {
    	return baseDatas;
    }


    /**
     * Serialises only the baseid of each record; an exception returns null.
     */
    public JSONArray getDataJSONArray() {

        if (baseDatas != null) {
        	JSONArray newAry = new JSONArray();
            try {
                for (int i = 0; i < baseDatas.size(); i++) {
                	newAry.put(baseDatas.get(i).baseid);
                }
            }
            catch (Exception e) {
            	newAry = null;
            }
            return newAry;
        }
        else {
            return null;
        }
    }

    public JSONArray getSubmitJSON() {
    	// A row with state above 0 is left out of submission (null), unless its value comes from a
    	// drive item.
    	if (custfData!=null && custfData.state > 0 && !custfData.isDriverValue) {
    		return null;
    	}
    	JSONArray newAry = new JSONArray();
        // Each selection becomes {"baseid", "value", "type"}, where type repeats baseType. For
        // example, one staff member gives one object with type 0.
        try {
            // 0:人员 1:部门 2:职员分组 3:基础数据
            switch (param.baseType) {

                case 0:
                	Staff s;
                    for (int i = 0; i < staffList.size(); i++) {
                    	s = staffList.get(i);
                    	JSONObject js = new JSONObject();
                    	js.put("baseid", s.getId());
                    	js.put("value", s.getName());
                    	js.put("type", param.baseType);
                        newAry.put(js);
                    }
                    break;
                case 1:
                    for (int i = 0; i < depts.size(); i++) {
                    	SelectDept dept = depts.get(i);
                    	JSONObject js = new JSONObject();
                    	js.put("baseid", dept.getId());
                    	js.put("value", dept.getName());
                    	js.put("type", param.baseType);
                        newAry.put(js);
                    }
                    break;
                case 2:
                	Staff member;
                    for (int i = 0; i < staffList.size(); i++) {
                    	member = staffList.get(i);
                    	JSONObject js = new JSONObject();
                    	js.put("baseid", member.getId());
                    	js.put("value", member.getName());
                    	js.put("type", param.baseType);
                        newAry.put(js);
                    }
                    break;
                case 3:
                    for (int i = 0; i < baseDatas.size(); i++) {
                    	BaseDataBean bean = baseDatas.get(i);
                    	JSONObject js = new JSONObject();
                    	js.put("baseid", bean.baseid);
                    	js.put("value", bean.name);
                    	js.put("type", param.baseType);
                        newAry.put(js);
                    }
                    break;
            }
        }
        catch (Exception e) {
        }
        // A required row with nothing selected records "请选择" plus its name as the host's error.
        // The message is set only if no earlier row set one, so the first failing row's message
        // wins, and the empty array is still returned.
        if (param.notNull && newAry.length() <= 0) {
    		if (mContext instanceof CustomFormDetailActivity) {
    			if (StringUtil.isEmpty(((CustomFormDetailActivity)mContext).hasError)) {
    				((CustomFormDetailActivity)mContext).hasError = "请选择" + param.name;
    			}
        	}
    		else if (mContext instanceof CustomFormAuditActivity) {
    			if (StringUtil.isEmpty(((CustomFormAuditActivity)mContext).hasError)) {
    				((CustomFormAuditActivity)mContext).hasError = "请选择" + param.name;
    			}
        	}
    		else if (mContext instanceof AddScheduleActivity) {
    			if (StringUtil.isEmpty(((AddScheduleActivity)mContext).hasError)) {
    				((AddScheduleActivity)mContext).hasError = "请选择" + param.name;
    			}
        	}
    		
    	}
        return newAry;
    }

    private void initView() {
        // With this row as root, View.inflate returns the root, so view and this find the same
        // children.
        view = View.inflate(mContext, R.layout.customform_plugin_basedata, this);
        rowLay = (RelativeLayout)view.findViewById(R.id.rl_bg);
        gotoBtn = (Button)findViewById(R.id.bill_goleavetypelist);
        tv_value = (TextView)findViewById(R.id.bill_leave_type);
        gridView = (NoScrollGrid)view.findViewById(R.id.base_grid);
        delIcon = (ImageView)view.findViewById(R.id.del_icon);

        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_title.setText(param.name);
        
        // Makes the arrow button a square sized by the screen-proportion value item_enter.
        gotoBtn.getLayoutParams().height = lp.item_enter;
        gotoBtn.getLayoutParams().width = lp.item_enter;
        if(param!=null && !StringUtil.isEmpty(param.hint)){
        	tv_value.setHint(param.hint);
        }
        rowLay.setMinimumHeight(lp.tableRowH);
        
    }
    
	@Override
	public void onResult(String pageId, ArrayList<BaseDataBean> baseDatas,
			String id) {
		// Accepts a dialog result only for this form (pageId equal to formId) and keeps only the
		// first record; pageId must be non-null.
		if(pageId.equals(formId)&&baseDatas!=null&&baseDatas.size()>0){
			dataBean = baseDatas.get(0);
		}
		
	}

}
