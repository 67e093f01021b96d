/*
 * Turns a flat department list into a tree by setting each Dept's sub-departments, staff and
 * superior in place. Roots are moved to the front first. Depending on the variant, a root is a
 * department with an empty super id, or one whose superior is missing from the tenant's department
 * map in CAMApp. The setDeptTree variant with staff also puts the roots under a synthetic top
 * department. getDeptTree(depts) is the only variant that assigns nested levels and reorders the
 * list.
 */
package com.cyvonia.cam.android.communication.organization.utils;

import android.util.Log;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DeptTree {

	/**
	 * This is the id of the synthetic top department. setDeptTree writes it into each root's super
	 * id, and hasTwoBas counts a department pointing at it as a root.
	 */
	public static final String baseDeptId = "123456";
	
	public void getDeptTree(ArrayList<Dept> depts, ArrayList<Staff> allStaffs) {

		if (depts == null || allStaffs == null) {
			return;
		}
		// The map is looked up by super id. A department whose superior is absent from it counts
		// as a root, and when the map is null only an empty super id does.
		HashMap<String, Dept> map = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false);
		for (int i = 0; i < depts.size(); i++) {
			Dept dept = depts.get(i);
			if (StringUtil.isEmpty(dept.getSuperId()) || (map != null && map.get(dept.getSuperId()) == null)) {
				// remove the root department
				depts.remove(i);
				// add the root department to the first of this departments
				// list
				depts.add(0, dept);
			}
		}

		for (int i = 0; i < depts.size(); i++) {
			Dept temp = depts.get(i);
			String tempId = temp.getId();
			ArrayList<Dept> subDepts = new ArrayList<Dept>();
			ArrayList<Staff> subStaffs = new ArrayList<Staff>();

			// Starts at 1, so the first entry is never collected as anyone's child. An entry with
			// a null super id is skipped.
			for (int j = 1; j < depts.size(); j++) {
				Dept subDept = depts.get(j);
				if (subDept.getSuperId() != null && subDept.getSuperId().equals(tempId)) {

					subDepts.add(subDept);

				}
			}
			// get sub staffs
			for (int j = 0; j < allStaffs.size(); j++) {
				Staff staff = allStaffs.get(j);
				// Precondition: every staff needs a non-null dept id. A staff whose dept id
				// matches no department is attached to none.
				if (staff.getDeptid().equals(tempId)) {
					subStaffs.add(staff);
				}
			}

			temp.setSubDept(subDepts);
			temp.setSubStaffs(subStaffs);
		}
	}

	public void getDeptTree(ArrayList<Dept> depts) {
		if (null == depts) {
			return;
		}

		// find root
		for (int i = 0; i < depts.size(); i++) {
			Dept dept = depts.get(i);
			// Here a root is only a department with a null or empty super id. The map is not
			// checked, and each root gets level 0.
			if (dept.getSuperId() == null || dept.getSuperId().length() == 0) {
				dept.setLevel(0);
				depts.remove(i);
				depts.add(0, dept);
			}
		}

		for (int i = 0; i < depts.size(); i++) {
			Dept temp = depts.get(i);
			String tempId = temp.getId();

			ArrayList<Dept> subList = new ArrayList<Dept>();
			for (int j = 1; j < depts.size(); j++) {
				Dept subDept = depts.get(j);
				if (subDept.getSuperId() != null && subDept.getSuperId().equals(tempId)) {

					// A child's level is its parent's level plus one at the moment the parent is
					// scanned. Example: a root at index 0 with level 0 gives its child level 1,
					// and that child, scanned later, gives its own child level 2.
					depts.get(j).setLevel(temp.getLevel() + 1);
					subDept.setSuperior(temp);
					subList.add(subDept);
				}
			}
			temp.setSubDept(subList);
		}
		// After linking, the list is reordered so that each department's children sit directly
		// after it.
		sort(depts);
		System.out.println(depts);

	}

	/**
	 * For each department at i, each child j is removed and reinserted at i+1+j, and i is shifted
	 * back when the removed entry lay before it. Example: [A, C, B] with A's children [B, C]
	 * becomes [A, B, C] after B and then C are placed.
	 */
	private static void sort(ArrayList<Dept> gong) {
		for (int i = 0; i < gong.size(); i++) {
			Dept temp = gong.get(i);
			if (temp != null) {
				ArrayList<Dept> sub = temp.getSubDept();
				if (sub != null && sub.size() > 0) {
					for (int j = 0; j < sub.size(); j++) {
						Dept subTemp = sub.get(j);
						for (int k = 0; k < gong.size(); k++) {
							if (subTemp.getId().equals(gong.get(k).getId())) {
								gong.remove(k);
								if (k < i) {
									i--;
								}
								// When the target is past the last position, the child is appended
								// instead of inserted.
								if (i + 1 + j > gong.size() - 1) {
									gong.add(subTemp);
								} else {
									gong.add(i + 1 + j, subTemp);
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * @param orgList
	 *            all departments
	 * @param mStaffsSet
	 *            all staffs
	 */
	public void setDeptTree(ArrayList<Dept> orgList,ArrayList<Staff> mStaffsSet) {

		Log.e("getDepartmentTree", "---------");
		if (null == orgList || orgList.size() <= 0) {
			return;
		}
		HashMap<String, Dept> map = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false);
		for (int i = 0; i < orgList.size(); i++) {
			Dept dept = orgList.get(i);
			// Each root gets level 0, and its super id is replaced by baseDeptId, which makes it a
			// child of the synthetic department added next.
			if (StringUtil.isEmpty(dept.getSuperId()) || (map != null && map.get(dept.getSuperId()) == null)) {
				orgList.remove(i);
				dept.setLevel(0);
				dept.setSuperId(baseDeptId);
				orgList.add(0, dept);
			}
		}
		
		/** 加上顶级部门 **/
		CreateBaseDept(orgList);
		
		for (int i = 0; i < orgList.size(); i++) {
			Dept tempTree = orgList.get(i);
			int level = tempTree.getLevel();
			String id = tempTree.getId();

			ArrayList<Dept> subDeptList = new ArrayList<Dept>();
			ArrayList<Staff> subStaffList = new ArrayList<Staff>();

			for (int j = 1; j < orgList.size(); j++) {
				Dept subDept = orgList.get(j);
				if (subDept.getSuperId().equals(id)) {
					int templevel = subDept.getLevel();
					subDeptList.add(subDept);
					subDept.setSuperior(tempTree);
					 Log.e("tag",tempTree.getName()+"--"+ subDept.getName());
				}
			}
			// If the staff list is null or empty, each department still gets an empty staff list.
			if (null != mStaffsSet && mStaffsSet.size() > 0) {
				for (int j = 0; j < mStaffsSet.size(); j++) {
					Staff staff = mStaffsSet.get(j);
					if (staff.getDeptid().equals(id)) {
						subStaffList.add(staff);
					}
				}
			}
			tempTree.setSubDept(subDeptList);
			tempTree.setSubStaffs(subStaffList);
		}
	}
	
	/**
	 * This variant sets only superior links: no sub lists, no levels and no reordering. The inner
	 * loop starts at 0, so any entry, the first included, can receive a superior.
	 */
	public void setDeptTree(ArrayList<Dept> orgList) {

		Log.e("getDepartmentTree", "---------");
		if (null == orgList || orgList.size() <= 0) {
			return;
		}
		for (int i = 0; i < orgList.size(); i++) {
			Dept tempTree = orgList.get(i);
			for (int j = 0; j < orgList.size(); j++) {
				Dept subDept = orgList.get(j);
				if (subDept.getSuperId() != null && subDept.getSuperId().equals(tempTree.getId())) {
					subDept.setSuperior(tempTree);
				}
			}
		}
	}

	/**
	 * 加上顶级部门
	 * **/
	public void CreateBaseDept(ArrayList<Dept> deptList){
		// The synthetic department has id baseDeptId and the label "全部", and it is inserted at the
		// front of the list.
		Dept baseDept = new Dept(baseDeptId, "全部", "");
		deptList.add(0, baseDept);
	}
	
	/**
	 * 判断部门是否有两个以上根部门
	 * **/
	public boolean hasTwoBas(ArrayList<Dept> deptList) {
		// Counts departments treated as roots: an empty super id, a super id equal to baseDeptId,
		// or a superior missing from the tenant map. It returns true for two or more, for example
		// two departments both pointing at baseDeptId.
		int count = 0;
		for (int i = 0; i < deptList.size(); i++) {
			Dept dept = deptList.get(i);
			HashMap<String, Dept> map = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false);
			if (StringUtil.isEmpty(dept.getSuperId()) || dept.getSuperId().equals(baseDeptId)
					|| (map != null && map.get(dept.getSuperId()) == null)) {
				count++;
			}
		}
		return (count>1);
	}

}
