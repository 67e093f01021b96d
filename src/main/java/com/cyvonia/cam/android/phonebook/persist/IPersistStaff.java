package com.cyvonia.cam.android.phonebook.persist;

import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.model.StaffSet;

/**
 * PersistStaffs returns null from getByName and getByPhonetic when the index is absent or nothing
 * matches, but always returns a set from getByPhone.
 */
public interface IPersistStaff {
	/**
	 * 根据索引，获取员工信息
	 * 
	 * @param i
	 * @return
	 */
	public Staff get(int i);
	/**
	 * 获取所有员工信息
	 * 
	 * @return
	 */
	public StaffSet getAll();
	/**
	 * 获取员工数量
	 * 
	 * @return
	 */
	public int size();
	/**
	 * 按名称查找员工
	 * 
	 * @param name
	 * @return
	 */
	public StaffSet getByName(String name);
	/**
	 * 查询某部门下所有员工
	 * 
	 * @param dept
	 * @return
	 */
	public StaffSet getByDept(Department dept, int type);
	/**
	 * 按电话号码查询员工
	 * 
	 * @param phone
	 * @return
	 */
	public StaffSet getByPhone(String phone);
	
	/**
	 * 按拼音查询员工
	 * @param phoneinic
	 * @return
	 */
	public StaffSet getByPhonetic(String phoneinic);
}
