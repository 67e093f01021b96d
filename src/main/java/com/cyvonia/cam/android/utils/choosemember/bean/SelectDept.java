package com.cyvonia.cam.android.utils.choosemember.bean;

import com.cyvonia.cam.android.communication.bean.Staff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 选择部门/人员时的部门节点：下级部门、部门人员、层级和是否选中。
 */
public class SelectDept implements Serializable {

	private static final long serialVersionUID = 7384910256018345220L;

	private String id;
	private String name;
	private String superId;
	private int level;
	private boolean checked;
	private String wholeSpell;
	private String simpleSpell;
	private ArrayList<SelectDept> dept;
	private ArrayList<Staff> staff;
	// 排序号
	public long order;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSuperId() {
		return superId;
	}

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	public ArrayList<SelectDept> getDept() {
		return dept;
	}

	public void setDept(ArrayList<SelectDept> dept) {
		this.dept = dept;
	}

	public ArrayList<Staff> getStaff() {
		return staff;
	}

	public void setStaff(ArrayList<Staff> staff) {
		this.staff = staff;
	}

	/**
	 * 按排序号排，排序号相同再按名称的全拼排。
	 */
	public static void sort(ArrayList<SelectDept> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<SelectDept>() {
			@Override
			public int compare(SelectDept d1, SelectDept d2) {
				if (d1 == null && d2 == null) {
					return 0;
				} else if (d1 == null) {
					return 1;
				} else if (d2 == null) {
					return -1;
				}
				int cp = Long.compare(d1.order, d2.order);
				if (cp != 0) {
					return cp;
				}
				String s1 = d1.wholeSpell != null ? d1.wholeSpell : d1.name;
				String s2 = d2.wholeSpell != null ? d2.wholeSpell : d2.name;
				if (s1 == null && s2 == null) {
					return 0;
				} else if (s1 == null) {
					return 1;
				} else if (s2 == null) {
					return -1;
				}
				return s1.compareTo(s2);
			}
		});
	}
}
