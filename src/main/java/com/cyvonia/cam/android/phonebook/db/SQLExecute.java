/*
 * Stores each tenant's staff and department records in its own pair of tables, named by the
 * constant prefixes followed by the tenant string, and reads them back as StaffSet and DeptSet
 * objects. The constructor creates any missing table; the replace methods insert or overwrite rows
 * by their unique id, the delete methods remove them, and updateVersion and queryVersion keep a
 * per-tenant number in the helper's version table. Handles are opened lazily by initRead and
 * initWrite and stay open until close(). getAllStaff takes a DeptSet, such as getAllDepartment
 * returns, to link each staff row to its department.
 */
package com.cyvonia.cam.android.phonebook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.DeptSet;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.model.StaffSet;

import java.util.ArrayList;

public class SQLExecute {

    public final static String TABLE_STAFF = "staff";
    public final static String F_STAFF_ID = "staffid";
    public final static String F_STAFF_NAME = "staffname";
    public final static String F_STAFF_PHONE = "phone";
    public final static String F_STAFF_DEPT = "deptid";
    /**
     * getAllStaff looks each column up by name, so reordering this array does not change its
     * results.
     */
    public final static String[] STAFF_ALL_FIELDS = new String[] { F_STAFF_ID,
            F_STAFF_NAME, F_STAFF_DEPT, F_STAFF_PHONE };

    public final static String TABLE_DEPT = "dept";
    /**
     * Same string as F_STAFF_DEPT: a staff row's deptid holds the id of a department row, which
     * getAllStaff resolves through DeptSet.findById.
     */
    public final static String F_DEPT_ID = "deptid";
    public final static String F_DEPT_NAME = "deptname";
    public final static String F_DEPT_SUPER = "superid";
    public final static String[] DEPT_ALL_FIELDS = new String[] { F_DEPT_ID,
            F_DEPT_NAME, F_DEPT_SUPER };

    // 实际编辑的表，为两个常量表名和租户名的组合
    private String mTable_staff;
    private String mTable_dept;

    /**
     * Both handles are static, so every SQLExecute instance shares them; close() on any instance
     * closes them for all, and the next call on any instance reopens them through its own helper.
     */
    static SQLiteDatabase write = null;
    static SQLiteDatabase read = null;
    private DBPhoneBookHelper helper = null;
    // 租户名
    private String tenant;

    /**
     * 构造方法，传入数据库帮助类和租户名
     * 
     * @param helper
     * @param tenant
     */
    public SQLExecute(DBPhoneBookHelper helper, String tenant) {
        this.helper = helper;
        this.tenant = tenant;
        // For tenant "a1" the tables are "depta1" and "staffa1"; a null tenant yields "deptnull"
        // and "staffnull" by string concatenation.
        mTable_dept = TABLE_DEPT + tenant;
        mTable_staff = TABLE_STAFF + tenant;

        initWrite();
        int staffTableCount = 0;

        // 这里是判断员工信息、机构信息的表是否存在，如果不存在需要新建
        String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
        // A count(*) query always yields exactly one row, so moveToNext lands on it without a
        // check and getInt(0) is 0 when the table is absent.
        Cursor staffCursor = write.rawQuery(sql, new String[] { mTable_staff });
        staffCursor.moveToNext();
        staffTableCount = staffCursor.getInt(0);
        if (staffTableCount == 0) {
            CAMLog.v("table", "staff");
            // The unique constraint on staffid is what makes replace overwrite an existing staff
            // record instead of adding a duplicate.
            write.execSQL("create table " + mTable_staff
                    + "(" + F_STAFF_ID + " varchar(1) unique,"
                    + F_STAFF_NAME + " varchar(1),"
                    + F_STAFF_DEPT + " varchar(1),"
                    + F_STAFF_PHONE + " varchar(1))");
        }
        staffCursor.close();

        staffTableCount = 0;
        Cursor deptCursor = write.rawQuery(sql, new String[] { mTable_dept });
        deptCursor.moveToNext();
        staffTableCount = deptCursor.getInt(0);
        if (staffTableCount == 0) {
            CAMLog.v("table", "dept");
            write.execSQL("create table " + mTable_dept
                    + "(" + F_DEPT_ID + " varchar(1) unique,"
                    + F_DEPT_NAME + " varchar(1) ,"
                    + F_DEPT_SUPER + " varchar(1))");
        }
        deptCursor.close();

        // The constructor leaves the write handle closed; the first write afterwards reopens it
        // through initWrite.
        closeWrite();
    }

    /**
     * 取出员工表中所有记录，生成StaffSet对象
     * 
     * @return
     */
    public StaffSet getAllStaff(DeptSet depts) {
        // Reads every staff row and turns its deptid into a Department via depts.findById; the
        // read handle stays open after the cursor is closed.
        initRead();
        Cursor cursor = read.query(mTable_staff, STAFF_ALL_FIELDS, null, null,
                null, null, null);
        int idindex = cursor.getColumnIndex(F_STAFF_ID);
        int nameindex = cursor.getColumnIndex(F_STAFF_NAME);
        int deptindex = cursor.getColumnIndex(F_STAFF_DEPT);
        int phoneindex = cursor.getColumnIndex(F_STAFF_PHONE);
        StaffSet staffs = new StaffSet();
        while (cursor.moveToNext()) {
            String staffid = cursor.getString(idindex);
            String staffname = cursor.getString(nameindex);
            String deptid = cursor.getString(deptindex);
            String phone = cursor.getString(phoneindex);

            // The Department object comes only from depts; the department table is not read here.
            Department dept = depts.findById(deptid);
            Staff staff = new Staff();
            staff.setName(staffname);
            staff.setDept(dept);
            staff.setId(staffid);
            staff.setPhone(phone);
            staffs.add(staff);
        }
        cursor.close();

        return staffs;
    }

    /**
     * 取出机构表中所有记录，生成DepartmentSet对象
     * 
     * @return
     */
    public DeptSet getAllDepartment() {
        // No ORDER BY is given, so departments are added in whatever order SQLite returns the
        // rows, each built from its stored id, name and superior id strings.
        initRead();
        Cursor cursor = read.query(mTable_dept, DEPT_ALL_FIELDS, null, null,
                null, null, null);
        DeptSet depts = new DeptSet();
        int idindex = cursor.getColumnIndex(F_DEPT_ID);
        int nameindex = cursor.getColumnIndex(F_DEPT_NAME);
        int superidindex = cursor.getColumnIndex(F_DEPT_SUPER);
        while (cursor.moveToNext()) {
            String deptid = cursor.getString(idindex);
            String deptname = cursor.getString(nameindex);
            String superid = cursor.getString(superidindex);
            Department dept = new Department(deptid, deptname, superid);
            depts.add(dept);
        }
        cursor.close();
        return depts;
    }

    /**
     * 新增、更新员工信息
     * 
     * @param staffid
     *            员工Id
     * @param staffname
     *            员工姓名
     * @param phone
     *            员工电话
     * @param deptid
     *            机构Id
     */
    public void replaceStaff(String staffid, String staffname, String phone,
            String deptid) {
        initWrite();
        ContentValues values = new ContentValues();
        values.put(F_STAFF_ID, staffid);
        values.put(F_STAFF_NAME, staffname);
        values.put(F_STAFF_PHONE, phone);
        values.put(F_STAFF_DEPT, deptid);

        // replace is SQLite INSERT OR REPLACE: a row with the same staffid is deleted and a new
        // one inserted, so every column is overwritten, e.g. a null phone clears the stored phone.
        write.replace(mTable_staff, null, values);
    }

    /**
     * 新增、更新员工信息
     * 
     * @param staff
     */
    public void replaceStaff(Staff staff) {
        Department sDept = staff.getDept();
        // A staff with no department is stored with a null deptid.
        String deptid = null;
        if (null != sDept) {
            deptid = sDept.getId();
        }
        replaceStaff(staff.getId(), staff.getName(), staff.getPhone(), deptid);
    }

    /**
     * 添加数组的员工记录
     * 
     * @param staffs
     *            记录集
     */
    public void replaceStaffs(ArrayList<Staff> staffs) {
        // A null or empty list returns before any handle is opened or transaction begun.
        if (staffs == null || staffs.size() <= 0) {
            return;
        }
        initWrite();
        write.beginTransaction();
        try {
            for (int i = 0; i < staffs.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(F_STAFF_ID, staffs.get(i).getId());
                values.put(F_STAFF_NAME, staffs.get(i).getName());
                values.put(F_STAFF_PHONE, staffs.get(i).getPhone());
                // The batch takes the department id from getDeptid(), whereas replaceStaff(Staff)
                // derives it from getDept().
                values.put(F_STAFF_DEPT, staffs.get(i).getDeptid());
                write.replace(mTable_staff, null, values);
            }
            // Any exception inside the loop leaves the transaction unmarked, so the whole batch
            // rolls back and the exception is passed on to the caller.
            write.setTransactionSuccessful();
        } catch (Throwable e) {
            // Checked exceptions and errors alike reach the caller as an unchecked
            // RuntimeException carrying the original as its cause.
            throw new RuntimeException(e);
        } finally {
            write.endTransaction();
        }
    }

    /**
     * 添加机构记录
     * 
     * @param deptid
     *            机构Id
     * @param deptname
     *            机构名称
     * @param superid
     *            上级机构Id
     */
    public void repalceDept(String deptid, String deptname, String superid) {
        initWrite();
        ContentValues values = new ContentValues();
        values.put(F_DEPT_ID, deptid);
        values.put(F_DEPT_NAME, deptname);
        values.put(F_DEPT_SUPER, superid);

        write.replace(mTable_dept, null, values);
    }

    /**
     * 添加机构记录
     * 
     * @param dept
     */
    public void repalceDept(Department dept) {
        initWrite();
        ContentValues values = new ContentValues();
        values.put(F_DEPT_ID, dept.getId());
        values.put(F_DEPT_NAME, dept.getName());
        Department superdept = dept.getSuperior();
        // A linked superior Department takes precedence over the stored superior id: with superior
        // id "10" and getSuperId() "20", "10" is written.
        if (null != superdept) {
            values.put(F_DEPT_SUPER, superdept.getId());
        } else {
            values.put(F_DEPT_SUPER, dept.getSuperId());
        }
        write.replace(mTable_dept, null, values);
    }

    /**
     * 添加数组的机构记录
     * 
     * @param depts
     *            记录集
     */
    public void replaceDepts(ArrayList<Department> depts) {
        // Null or empty input returns at once; otherwise all departments are written in one
        // transaction, with the same superior-id rule as repalceDept(Department).
        if (depts == null || depts.size() <= 0) {
            return;
        }
        initWrite();
        write.beginTransaction();
        try {
            for (int i = 0; i < depts.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(F_DEPT_ID, depts.get(i).getId());
                values.put(F_DEPT_NAME, depts.get(i).getName());
                Department superdept = depts.get(i).getSuperior();
                if (null != superdept) {
                    values.put(F_DEPT_SUPER, superdept.getId());
                } else {
                    values.put(F_DEPT_SUPER, depts.get(i).getSuperId());
                }
                write.replace(mTable_dept, null, values);
            }
            write.setTransactionSuccessful();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            write.endTransaction();
        }
    }

    /**
     * 删除员工记录
     * 
     * @param staffid
     *            员工Id
     * @return 删除的记录数
     */
    public int deleteStaff(String staffid) {
        initWrite();
        // Returns 0 when no row has this id; since staffid is unique, a match removes one row.
        return write.delete(mTable_staff, F_STAFF_ID + "=?",
                new String[] { staffid });
    }

    /**
     * 删除机构记录
     * 
     * @param deptid
     *            机构Id
     * @return 删除的记录数
     */
    public int deleteDept(String deptid) {
        initWrite();
        // Only the department row is removed; staff rows with this deptid stay as they are.
        return write.delete(mTable_dept, F_DEPT_ID + "=?",
                new String[] { deptid });
    }

    private void closeWrite() {
        if (null != write) {
            write.close();
            write = null;
        }
    }

    private void closeRead() {
        if (null != read) {
            read.close();
            read = null;
        }
    }

    /**
     * Closes both shared handles; later calls on this or any other instance reopen them on demand.
     */
    public synchronized void close() {
        closeRead();
        closeWrite();
    }

    private void initWrite() {
        if (null == write) {
            write = helper.getWritableDatabase();
        }
    }

    /**
     * Reopens when the handle is null or has been closed through another reference, so a closed
     * handle left in the field is not used.
     */
    private void initRead() {
        if (null == read) {
            read = helper.getReadableDatabase();
        } else if (!read.isOpen()) {
            read = helper.getReadableDatabase();
        }
    }

    /**
     * Writes one row per tenant; the unique key means a later call replaces the earlier number.
     */
    public void updateVersion(long version) {
        initWrite();
        ContentValues values = new ContentValues();
        values.put(DBPhoneBookHelper.F_VERSION_KEY, tenant);
        values.put(DBPhoneBookHelper.F_VERSION_NUMBER, version);
        write.replace(DBPhoneBookHelper.TABLE_VERSION, null, values);
    }

    public long queryVersion() {
        // When no row exists for this tenant it writes 0 and returns 0, so the first call for a
        // new tenant creates its row.
        initRead();
        long version = 0;
        try {
            Cursor versionCursor = read.query(DBPhoneBookHelper.TABLE_VERSION,
                    new String[] { DBPhoneBookHelper.F_VERSION_NUMBER },
                    DBPhoneBookHelper.F_VERSION_KEY + "=?",
                    new String[] { tenant }, null, null, null);
            // The unique key allows at most one row per tenant, so a count other than 1 means the
            // row is missing.
            if (versionCursor.getCount() == 1) {
                versionCursor.moveToNext();
                version = versionCursor
                        .getLong(versionCursor
                                .getColumnIndex(DBPhoneBookHelper.F_VERSION_NUMBER));
                versionCursor.close();
            } else {
                versionCursor.close();
                updateVersion(0);
            }
        } catch (Throwable e) {
        }
        // Any exception in the query or the fallback write is discarded, and the value read so
        // far, 0 unless getLong had succeeded, is returned.
        return version;
    }

}
