package com.cyvonia.cam.android.staffmanage;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.customeraudit.CustomerAuditTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.staffmanage.activity.AddDeptActivity;
import com.cyvonia.cam.android.staffmanage.activity.AddStaffActivity;
import com.cyvonia.cam.android.staffmanage.activity.DeptDetailEditActivity;
import com.cyvonia.cam.android.staffmanage.activity.DeptListActivity;
import com.cyvonia.cam.android.staffmanage.activity.LocationActivity;
import com.cyvonia.cam.android.staffmanage.activity.LocationListActivity;
import com.cyvonia.cam.android.staffmanage.activity.RuleListActivity;
import com.cyvonia.cam.android.staffmanage.activity.StaffDetailEditActivity;
import com.cyvonia.cam.android.staffmanage.activity.StaffManagementActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Staff management (workbench tile 30, a manager): a staff added from its menu reaches the
 * stand-in with the department picked; a phone number already in use is refused with the server's
 * reason; the attendance rules of the stand-in offered for the new staff; a department added under
 * another; a place for the new staff's 考勤地点 found by its address and saved with its name.
 */
public class StaffManageTest extends AppTestBase {

    private StaffManagementActivity open() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, StaffManagementActivity.class);
        intent.putExtra("back", "工作");
        return Robolectric.buildActivity(StaffManagementActivity.class, intent).setup().get();
    }

    /** The add-staff screen as the menu's "add staff" starts it, filled in, its department picked, saved. */
    private AddStaffActivity addStaff(StaffManagementActivity manage, String name, String phone) {
        Intent intent = new Intent(manage, AddStaffActivity.class);
        AddStaffActivity add = Robolectric.buildActivity(AddStaffActivity.class, intent).setup().get();
        type(add, R.id.staff_code, "010");
        type(add, R.id.staff_name, name);
        type(add, R.id.phone_editing, phone);
        click(add, R.id.belong_dept_layout);
        ShadowActivity shadow = shadowOf(add);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        Dept dept = new Dept();
        dept.setId("d1");
        dept.setName("综合管理部");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("dept_select", dept));
        click(add, R.id.submit_modify);
        return add;
    }

    @Test
    public void staffAddedReachesServer() {
        AddStaffActivity add = addStaff(open(), "赵敏", "13800000009");

        waitFor(() -> server().store().find("staffs", "cellphone", "13800000009") != null);
        JSONObject staff = server().store().find("staffs", "cellphone", "13800000009");
        assertEquals("赵敏", staff.optString("name"));
        assertEquals("d1", staff.optString("deptid"));
        assertEquals("010", staff.optString("workno"));
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /**
     * On a phone's screen 员工管理's + → 添加员工, then 所属部门's picker: 综合管理部's arrow, then 销售部 (listed
     * once), each tapped where drawn; the staff saved joins 销售部.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void staffAddedToASubDepartmentThroughThePicker() {
        StaffManagementActivity manage = openManagement();
        tapAt(manage, manage.findViewById(R.id.creator_img));
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        tapIn(menu.getRootView(), find(menu, "添加员工"));
        AddStaffActivity add = next(manage);
        type(add, R.id.staff_code, "011");
        type(add, R.id.staff_name, "孙悦");
        type(add, R.id.phone_editing, "13800000011");
        tapAt(add, add.findViewById(R.id.belong_dept_layout));
        DeptListActivity depts = next(add);
        waitFor(() -> textView(depts, "综合管理部") != null);
        View row = textView(depts, "综合管理部");
        while (row.getId() != R.id.rela_dept_item) {
            row = (View) row.getParent();
        }
        tapAt(depts, row.findViewById(R.id.iv_department_arrow));
        waitFor(() -> textView(depts, "销售部") != null);
        assertEquals(1, views(depts.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.isShown() && "销售部".equals(t.getText().toString())).count());
        tapAt(depts, textView(depts, "销售部"));
        returnResult(add, depts);
        tapAt(add, add.findViewById(R.id.submit_modify));
        waitFor(() -> server().store().find("staffs", "cellphone", "13800000011") != null);
        assertEquals(server().store().find("depts", "name", "销售部").optString("id"),
                server().store().find("staffs", "cellphone", "13800000011").optString("deptid"));
    }

    /** On a phone's screen 员工管理 → 销售部's row opens its screen, where a new code is 提交ed, each tapped where drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void departmentsCodeChangedOnItsScreen() {
        StaffManagementActivity manage = openManagement();
        tapAt(manage, textView(manage, "销售部"));
        DeptDetailEditActivity dept = next(manage);
        waitFor(() -> ((EditText) dept.findViewById(R.id.dept_name)).getText().length() > 0);
        type(dept, R.id.dept_code, "A01");
        tapAt(dept, dept.findViewById(R.id.submit_modify));
        waitFor(() -> "A01".equals(server().store().find("depts", "name", "销售部").optString("code")));
    }

    /** On a phone's screen 员工管理 → 张华 opens his screen, where a new number is 修改ed, each tapped where drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void staffsNumberChangedOnHisScreen() {
        StaffManagementActivity manage = openManagement();
        tapAt(manage, textView(manage, "张华"));
        StaffDetailEditActivity staff = next(manage);
        waitFor(() -> ((EditText) staff.findViewById(R.id.staff_name)).getText().length() > 0);
        type(staff, R.id.staff_code, "Z03");
        tapAt(staff, staff.findViewById(R.id.submit_modify));
        waitFor(() -> "Z03".equals(server().store().find("staffs", "name", "张华").optString("workno")));
    }

    /** 员工管理 from the workbench of a manager whose base data has come, his department's rows listed. */
    private StaffManagementActivity openManagement() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        StaffManagementActivity manage = openTile(main, "员工管理");
        waitFor(() -> textView(manage, "张华") != null && textView(manage, "销售部") != null);
        return manage;
    }

    @Test
    public void phoneInUseRefused() {
        AddStaffActivity add = addStaff(open(), "李明二", STAFF);

        waitFor(() -> "该手机号已被李明使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server().store().find("staffs", "name", "李明二"));
        assertTrue(!add.isFinishing());
    }

    @Test
    public void rulesListedForTheNewStaff() {
        StaffManagementActivity manage = open();
        AddStaffActivity add = Robolectric.buildActivity(AddStaffActivity.class,
                new Intent(manage, AddStaffActivity.class)).setup().get();
        click(add, R.id.kaoqin_rule_layout);
        RuleListActivity rules = Robolectric.buildActivity(RuleListActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();

        ListView list = (ListView) rules.findViewById(R.id.rule_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(holdsText(list.getAdapter().getView(0, null, list), "标准班"));
    }

    @Test
    public void deptAddedUnderAnother() {
        StaffManagementActivity manage = open();
        AddDeptActivity add = Robolectric.buildActivity(AddDeptActivity.class,
                new Intent(manage, AddDeptActivity.class)).setup().get();
        type(add, R.id.dept_name, "市场部");
        type(add, R.id.dept_code, "M01");
        click(add, R.id.sup_dept_layout);
        ShadowActivity shadow = shadowOf(add);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        Dept dept = new Dept();
        dept.setId("d1");
        dept.setName("综合管理部");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("dept_select", dept));
        click(add, R.id.add_dept_save);

        waitFor(() -> server().store().find("depts", "name", "市场部") != null);
        JSONObject row = server().store().find("depts", "name", "市场部");
        assertEquals("d1", row.optString("parentid"));
        assertEquals("M01", row.optString("code"));
    }

    /** 考勤地点 → add, then 保存 before any place is found: the name dialog opens. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void placeSavedBeforeAnyFixAsksForItsName() {
        AddStaffActivity add = Robolectric.buildActivity(AddStaffActivity.class,
                new Intent(open(), AddStaffActivity.class)).setup().get();
        tapAt(add, add.findViewById(R.id.kaoqin_location_layout));
        LocationListActivity places = next(add);
        tapAt(places, places.findViewById(R.id.add_location));
        LocationActivity picker = next(places);
        tapAt(picker, picker.findViewById(R.id.location_submit));
        Dialog named = ShadowDialog.getLatestDialog();
        assertTrue(named.isShowing() && named.findViewById(R.id.location_name) != null);
    }

    /** 考勤地点 → add: the picker's 搜索 finds part of an address, its row is picked, and 保存 sends the place with the name given. */
    @Test
    public void placeSearchedAndSavedWithItsName() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.2304,121.4737,上海市黄浦区人民大道200号");
        try {
            AddStaffActivity add = Robolectric.buildActivity(AddStaffActivity.class,
                    new Intent(open(), AddStaffActivity.class)).setup().get();
            tapAt(add, add.findViewById(R.id.kaoqin_location_layout));
            LocationListActivity places = next(add);
            tapAt(places, places.findViewById(R.id.add_location));
            LocationActivity picker = next(places);
            waitFor(() -> picker.findViewById(R.id.mapcheck_dingwei_progress).getVisibility() == View.GONE);
            type(picker, R.id.search_box_edt, "人民大道200号");
            tapAt(picker, picker.findViewById(R.id.search_btn));
            ListView list = views(picker.findViewById(R.id.address_dialog_body), ListView.class).get(0);
            waitFor(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0);
            CustomerAuditTest.shown(list);
            assertTrue(holdsText(list.getChildAt(0), "人民大道200号"));
            tapAt(picker, list.getChildAt(0).findViewById(R.id.address_item_tv));
            tapAt(picker, picker.findViewById(R.id.location_submit));
            Dialog named = ShadowDialog.getLatestDialog();
            ((EditText) named.findViewById(R.id.location_name)).setText("人民广场");
            ((EditText) named.findViewById(R.id.location_accuracy)).setText("300");
            tapIn(named.getWindow().getDecorView(), named.findViewById(R.id.positiveButton));

            waitFor(() -> server().store().find("locations", "title", "人民广场") != null);
            assertEquals(31.2304, server().store().find("locations", "title", "人民广场").optDouble("latitude"), 1e-6);
        } finally {
            System.clearProperty("cam.location");
        }
    }
}
