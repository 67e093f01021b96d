/*
 * Represents a department in an organization tree: each node holds its child departments, its
 * staff and a link to its parent. setSuperior both stores the parent and appends this node to the
 * parent's child list, the same list that getSubDept and getDirectSubDepts return. getSubDept and
 * getSubStaffs sort their lists in place on every call, while getDirectSubDepts returns the list
 * without sorting it. The depth is derived by walking the parent links up to the root.
 */
package com.cyvonia.cam.android.communication.bean;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.DeptSet;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;
import com.cyvonia.cam.android.staffmanage.bean.Rule;

import java.io.Serializable;
import java.util.ArrayList;

public class Dept extends BaseBean implements Serializable {

	public final static int SELF = 1;
	public final static int SUB = 0;

	private static final long serialVersionUID = -6021945968104333024L;

	private ArrayList<Dept> subDept = new ArrayList<Dept>();
	private ArrayList<Staff> subStaffs = new ArrayList<Staff>();
	private String superId;
	private long order;
	private String code;
	private boolean isDelete = false;
	private String memo;
	private boolean clickable = true;// 部门是否可点击
	private int level = -1;
	private String phoneic;
	private String wholeSpell;
	private String simpleSpell;
	private Rule rule;// 用来标识显示规则

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	public ArrayList<Dept> getSubDept() {
		// Sorts the stored list itself, so callers that hold the list from getDirectSubDepts also
		// see the new order.
		if (subDept != null && subDept.size() != 0) {
			DeptSet.sort(subDept);
		}
		return subDept;
	}

	public Dept() {

	}

	public void setSubDept(ArrayList<Dept> subDept) {
		this.subDept = subDept;
	}

	public Dept(String id, String name, String superId) {
		this.id = id;
		this.name = name;
		this.superId = superId;
		// phonetic is derived from the name here; the no-arg constructor leaves it unset.
		this.phonetic = PinYin.transform(name);
	}

	public Dept(String id, String name, String superId, long order) {
		this.id = id;
		this.name = name;
		this.superId = superId;
		this.phonetic = PinYin.transform(name);
		this.order = order;
	}

	public Dept(String id, String name, String superId, long order, String code) {
		this.id = id;
		this.name = name;
		this.superId = superId;
		this.phonetic = PinYin.transform(name);
		this.order = order;
		this.code = code;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public int getLevel() {
		// Only the root's stored level counts. With setLevel(0) on the root, a child reports 1 and
		// a grandchild 2; a root left at -1 gives its child 0.
		if (superior == null)
			return level;
		else {
			return superior.getLevel() + 1;
		}
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getSimpleSpell() {
		// Recomputed from name on every call, so the result follows the current name.
		phoneic = PinYin.transform(name);
		simpleSpell = SearchUtil.getSimpleSpell(phoneic);
		return simpleSpell;
	}

	public String getWholeSpell() {
		phoneic = PinYin.transform(name);
		wholeSpell = SearchUtil.getWholeSpell(phoneic);
		return wholeSpell;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public ArrayList<Staff> getSubStaffs() {
		// Sorted by ordinal, in place, on each call.
		if (subStaffs != null && subStaffs.size() != 0) {
			StaffSet.sortByOrdinal(subStaffs);
		}
		return subStaffs;
	}

	public void setSubStaffs(ArrayList<Staff> subStaffs) {
		this.subStaffs = subStaffs;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSuperId() {
		return superId;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	private Dept superior;

	// 该项为判断是不是点击查看下一层所有人
	private boolean checked = false;

	public void setSuperior(Dept superior) {
		this.superior = superior;
		// The parent must be non-null. Each call appends again, so a second call adds a duplicate
		// entry, and a new parent does not remove this node from the old parent's list.
		this.superior.addSubDept(this);
	}

	private void addSubDept(Dept subDept) {
		this.subDept.add(subDept);
	}

	public Dept getSuperior() {
		return superior;
	}

	public ArrayList<Dept> getDirectSubDepts() {
		return subDept;
	}

	public void reset(String id, String name, String superId) {
		this.id = null;
		this.name = null;
		this.superId = null;
		this.id = id;
		this.name = name;
		// phonetic is not recomputed here, so it still reflects the earlier name.
		this.superId = superId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
