package com.cyvonia.cam.android.customform;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.newTodo;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormListActivity;
import com.cyvonia.cam.android.customform.activity.FilterListActivity;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.util.IndieCompressor;
import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
import com.cyvonia.cam.android.customform.task.GetFormListTask;
import com.cyvonia.cam.android.customform.view.photoview.instance.MediaGalleryActivity;
import com.cyvonia.cam.android.customform.view.widget.FormButton;
import com.cyvonia.cam.android.customform.view.widget.FormDateTimeView;
import com.cyvonia.cam.android.customform.view.widget.FormNumView;
import com.cyvonia.cam.android.customform.view.widget.FormPicVideoView;
import com.cyvonia.cam.android.customform.view.widget.FormSwitchView;
import com.cyvonia.cam.android.customform.view.widget.FormTextView;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.needdealt.NeedDealtTest;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Custom forms (workbench type 1000): the form functions come from the stand-in, a staff fills the
 * "用车申请" form and submits it (a required field left empty is refused), and the department
 * manager agrees to it from the list that the form's workbench tile opens; an entry without a form
 * lists the staff's flows; the manager's workbench counts the forms waiting for him.
 */
public class CustomFormTest extends AppTestBase {

    /** The form function of this name, as the app loads the form functions at start. */
    private static FunctionBean formFunction(CAMActivity main, String name) {
        new GetFormListTask(main, null, null, 0).query();
        waitFor(() -> named(name) != null);
        return named(name);
    }

    private static FunctionBean named(String name) {
        for (FunctionBean f : CAMApp.getInstance().getFormUtil().getFunctionByType(FormToFunctionUtil.OA)) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /** The form's list, started as its workbench tile starts it (a function with a form id). */
    private CustomFormListActivity openForms(String phone) {
        CAMActivity main = signIn(phone, PASSWORD);
        FunctionBean bean = formFunction(main, "用车申请");
        Intent intent = new Intent(main, CustomFormListActivity.class);
        intent.putExtra("function", bean);
        intent.putExtra("back", "工作");
        return Robolectric.buildActivity(CustomFormListActivity.class, intent).setup().get();
    }

    /** The new form that the list's add button opens, once its submit button is there. */
    private CustomFormDetailActivity newForm() {
        CustomFormListActivity list = openForms(STAFF);
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "提交") != null);
        return form;
    }

    @Test
    public void staffSubmitsAForm() {
        CustomFormDetailActivity form = newForm();
        field(form, "用车事由").setText("去机场接客户");
        field(form, "目的地").setText("浦东机场");
        button(root(form), "提交").performClick();

        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> rows = server().store().where("customformdatas",
                r -> r.optJSONArray("datas").toString().contains("去机场接客户"));
        assertEquals(1, rows.size());
        assertEquals("s2", rows.get(0).optString("staffid"));
        assertEquals("s1", rows.get(0).optString("auditorid"));
    }

    /**
     * 李明 submits a 用车申请 from its tile; among 王经理's 待办 its row reads the form's texts, and no
     * "false" of its 需要返程 switch.
     */
    @Test
    public void waitingFormsTodoReadsItsTexts() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("用车申请") != null);
        CustomFormListActivity list = openTile(main, "用车申请");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "提交") != null);
        field(form, "用车事由").setText("接送参会嘉宾");
        field(form, "目的地").setText("虹桥站");
        button(root(form), "提交").performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        main = switchUser(main, MANAGER, PASSWORD);
        NeedDealtActivity todos = NeedDealtTest.openFromHomeCard(main);
        waitFor(() -> FlowCenterTest.scrollTo(todos, "接送参会嘉宾") != null);
        assertEquals("接送参会嘉宾 虹桥站", ((TextView) FlowCenterTest.scrollTo(todos, "接送参会嘉宾")).getText().toString());
    }

    @Test
    public void requiredFieldLeftEmptyIsRefused() {
        int before = server().store().all("customformdatas").size();
        CustomFormDetailActivity form = newForm();
        field(form, "目的地").setText("浦东机场");
        button(root(form), "提交").performClick();

        waitFor(() -> "请填写用车事由".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("customformdatas").size());
    }

    @Test
    public void managerAgreesFromTheFormsTile() throws JSONException {
        JSONObject row = server().store().insert("customformdatas", new JSONObject().put("typeid", "cf1")
                .put("staffid", "s3").put("auditorid", "s1").put("state", 1).put("createtime", System.currentTimeMillis())
                .put("datas", new JSONArray().put(new JSONObject().put("itemid", "reason").put("itemtype", 1)
                        .put("value", "送样品到城东仓库"))));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        // the forms the app loads at sign-in (new-EIP switch) are the workbench's tiles
        waitFor(() -> named("用车申请") != null);
        CustomFormListActivity list = openTile(main, "用车申请");
        waitFor(() -> find(root(list), "送样品到城东仓库") != null);
        View item = find(root(list), "送样品到城东仓库");
        while (item.getId() != R.id.form_list_item_body) {
            item = (View) item.getParent();
        }
        item.performClick();
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "同意") != null);
        button(root(form), "同意").performClick();

        waitFor(() -> row.optInt("state") == 2);
        waitFor(() -> "同意成功".equals(ShadowToast.getTextOfLatestToast()));
        // back on the list, which reloads its page
        returnResult(list, form);
        waitFor(() -> find(root(list), "送样品到城东仓库") != null);
    }

    /** The form of the list that shows this text, opened as its row is tapped. */
    private static CustomFormDetailActivity openRow(CustomFormListActivity list, String text) {
        waitFor(() -> find(root(list), text) != null);
        View item = find(root(list), text);
        while (item.getId() != R.id.form_list_item_body) {
            item = (View) item.getParent();
        }
        item.performClick();
        return next(list);
    }

    /**
     * A form whose list shows a 图片 field (written into the store: no app path makes forms): on a phone's
     * screen its row holds the picture's cell, and a tap where the cell is drawn opens the picture.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsAPictureField() throws JSONException {
        server().store().insert("customforms", new JSONObject().put("id", "cf9").put("functionid", "cf9")
                .put("name", "设备报修").put("type", 3).put("iconurl", "")
                .put("definitions", new JSONArray().put(new JSONObject().put("itemid", "fault").put("name", "故障描述")
                        .put("itemtype", 1)))
                .put("listdefinitions", new JSONArray().put(new JSONObject().put("itemid", "fault").put("itemtype", 0)
                        .put("showtitle", true)).put(new JSONObject().put("itemid", "photo").put("itemtype", 1))));
        server().store().insert("customformdatas", new JSONObject().put("typeid", "cf9").put("staffid", "s2")
                .put("state", 2).put("createtime", System.currentTimeMillis())
                .put("datas", new JSONArray().put(new JSONObject().put("itemid", "fault").put("value", "打印机卡纸"))
                        .put(new JSONObject().put("itemid", "photo").put("value", new JSONArray().put(new JSONObject()
                                .put("type", 1).put("name", "卡纸.jpg").put("size", 1024).put("url", ""))))));
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("设备报修") != null);
        CustomFormListActivity list = openTile(main, "设备报修");
        waitFor(() -> find(root(list), "打印机卡纸") != null);
        NoScrollGrid pictures = views(root(list), NoScrollGrid.class).get(0);
        waitFor(() -> pictures.getChildCount() > 0);

        tapAt(list, pictures.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid's click follows the press
        assertEquals(MediaGalleryActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedFormShowsItsOpinion() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("用车申请") != null);
        CustomFormListActivity list = openTile(main, "用车申请");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "提交") != null);
        field(form, "用车事由").setText("去城西仓库取货");
        button(root(form), "提交").performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        main = switchUser(main, MANAGER, PASSWORD);
        waitFor(() -> named("用车申请") != null);
        CustomFormDetailActivity toAudit = openRow(openTile(main, "用车申请"), "去城西仓库取货");
        waitFor(() -> button(root(toAudit), "驳回") != null);
        button(root(toAudit), "驳回").performClick();
        CustomFormAuditActivity audit = next(toAudit);
        views(root(audit), EditText.class).get(0).setText("请改乘公司班车");
        views(root(audit), FormButton.class).get(0).performClick();
        waitFor(() -> "驳回成功".equals(ShadowToast.getTextOfLatestToast()));

        main = switchUser(main, STAFF, PASSWORD);
        waitFor(() -> named("用车申请") != null);
        CustomFormDetailActivity mine = openRow(openTile(main, "用车申请"), "去城西仓库取货");
        waitFor(() -> views(root(mine), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().contains("请改乘公司班车")));
    }

    /**
     * On a phone-sized screen: the manager's 驳回 screen shows its opinion field and, below it, its
     * 提交, which, tapped where it shows, rejects the member's form.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rejectSubmittedByATap() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("用车申请") != null);
        CustomFormListActivity list = openTile(main, "用车申请");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "提交") != null);
        field(form, "用车事由").setText("去城南仓库盘点");
        button(root(form), "提交").performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = server().store().where("customformdatas",
                r -> r.optJSONArray("datas").toString().contains("去城南仓库盘点")).get(0);

        main = switchUser(main, MANAGER, PASSWORD);
        waitFor(() -> named("用车申请") != null);
        CustomFormDetailActivity toAudit = openRow(openTile(main, "用车申请"), "去城南仓库盘点");
        waitFor(() -> button(root(toAudit), "驳回") != null);
        button(root(toAudit), "驳回").performClick();
        CustomFormAuditActivity audit = next(toAudit);
        views(root(audit), EditText.class).get(0).setText("盘点改到月底");

        tapAt(audit, views(root(audit), FormButton.class).get(0));

        waitFor(() -> "驳回成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> row.optInt("state") == 3 && row.toString().contains("盘点改到月底"));
    }

    /**
     * A new form's switch (需要返程) shows its off picture on a phone-sized screen: a tap where it is
     * drawn turns it on, and the form sends it so.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newFormsSwitchTurnsOnByATap() throws JSONException {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("用车申请") != null);
        CustomFormListActivity list = openTile(main, "用车申请");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "提交") != null);
        field(form, "用车事由").setText("去码头接货");
        FormSwitchView back = (FormSwitchView) ancestor(find(root(form), "需要返程"), FormSwitchView.class);

        tapAt(form, back.findViewById(R.id.slip_btn));
        assertTrue(back.getAuditResult());

        button(root(form), "提交").performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray datas = server().store().where("customformdatas",
                r -> r.optJSONArray("datas").toString().contains("去码头接货")).get(0).getJSONArray("datas");
        boolean on = false;
        for (int i = 0; i < datas.length(); i++) {
            on |= "back".equals(datas.getJSONObject(i).optString("itemid")) && datas.getJSONObject(i).optBoolean("value");
        }
        assertTrue(datas.toString(), on);
    }

    @Test
    public void myApplicationsEntryListsTheStaffsFlows() {
        newTodo("李明的采购申请（我的申请）");
        CAMActivity main = signIn(STAFF, PASSWORD);
        FunctionBean bean = formFunction(main, "我的申请");
        assertTrue(TextUtils.isEmpty(bean.getId()));
        // a function without a form id: the tile opens the filter list
        Intent intent = new Intent(main, FilterListActivity.class);
        intent.putExtra("function", bean);
        intent.putExtra("back", "工作");
        FilterListActivity list = Robolectric.buildActivity(FilterListActivity.class, intent).setup().get();
        waitFor(() -> find(root(list), "李明的采购申请（我的申请）") != null);
    }

    /**
     * 我的申请's row opened on a phone-sized screen: each field's title lies beside its value
     * (customform_plugin_text), not on it ("物品" over "办公用品").
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void formFieldTitleLiesBesideItsValue() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, FilterListActivity.class);
        intent.putExtra("function", formFunction(main, "我的申请"));
        intent.putExtra("back", "工作");
        FilterListActivity list = Robolectric.buildActivity(FilterListActivity.class, intent).setup().get();
        press(list, "李明的采购申请");
        Activity form = next(list);
        waitFor(() -> find(root(form), "办公用品") != null);

        View decor = root(form);
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
        Rect title = new Rect(), value = new Rect();
        find(decor, "物品").getGlobalVisibleRect(title);
        find(decor, "办公用品").getGlobalVisibleRect(value);
        assertFalse(title + " " + value, Rect.intersects(title, value));
    }

    /**
     * A form's number field with one decimal (inserted into the store: no app path makes forms): a
     * staff types ".5" into it, which reads "0.5", and the form sends 0.5.
     */
    @Test
    public void pointTypedFirstInANumberFieldKeepsTheDigitsAfterIt() throws JSONException {
        server().store().insert("customforms", new JSONObject().put("id", "cf7").put("functionid", "cf7")
                .put("name", "里程登记").put("type", 3).put("iconurl", "")
                .put("definitions", new JSONArray().put(new JSONObject().put("itemid", "trip").put("name", "出车事由")
                        .put("itemtype", 1)).put(new JSONObject().put("itemid", "km").put("name", "里程")
                        .put("itemtype", 2).put("maxdecimal", 1)))
                .put("listdefinitions", new JSONArray().put(new JSONObject().put("itemid", "trip").put("itemtype", 0)
                        .put("showtitle", true))));
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("里程登记") != null);
        CustomFormListActivity list = openTile(main, "里程登记");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "提交") != null);
        field(form, "出车事由").setText("送货到城北");
        EditText km = first(ancestor(find(root(form), "里程"), FormNumView.class), EditText.class);
        km.requestFocus();
        for (String key : new String[] {".", "5"}) {
            km.getText().insert(Math.max(0, km.getSelectionStart()), key);
        }
        assertEquals("0.5", km.getText().toString());

        button(root(form), "提交").performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray datas = server().store().where("customformdatas",
                r -> r.optJSONArray("datas").toString().contains("送货到城北")).get(0).getJSONArray("datas");
        double sent = -1;
        for (int i = 0; i < datas.length(); i++) {
            if ("km".equals(datas.getJSONObject(i).optString("itemid"))) {
                sent = datas.getJSONObject(i).optDouble("value");
            }
        }
        assertEquals(datas.toString(), 0.5, sent, 0.0001);
    }

    /**
     * A form whose date field has a lower bound (minvalue; inserted into the store): its new form
     * opens from the list's add button, the date field among its fields.
     */
    @Test
    public void newFormWithABoundedDateFieldOpens() throws JSONException {
        server().store().insert("customforms", new JSONObject().put("id", "cf6").put("functionid", "cf6")
                .put("name", "会议室预订").put("type", 3).put("iconurl", "")
                .put("definitions", new JSONArray().put(new JSONObject().put("itemid", "topic").put("name", "会议主题")
                        .put("itemtype", 1)).put(new JSONObject().put("itemid", "start").put("name", "开始时间")
                        .put("itemtype", 4).put("dateformat", 2).put("minvalue", 1)))
                .put("listdefinitions", new JSONArray().put(new JSONObject().put("itemid", "topic").put("itemtype", 0)
                        .put("showtitle", true))));
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("会议室预订") != null);
        CustomFormListActivity list = openTile(main, "会议室预订");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> button(root(form), "提交") != null);
        assertTrue(ancestor(find(root(form), "开始时间"), FormDateTimeView.class) != null);
    }

    /** A new form with a 图片 field (inserted into the store), closed by its back, lets go of the field's upload receiver. */
    @Test
    public void formWithAPictureFieldClosedLetsGoOfItsReceiver() throws JSONException {
        server().store().insert("customforms", new JSONObject().put("id", "cf8").put("functionid", "cf8")
                .put("name", "现场拍照").put("type", 3).put("iconurl", "")
                .put("definitions", new JSONArray().put(new JSONObject().put("itemid", "photo").put("name", "照片")
                        .put("itemtype", 7))));
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("现场拍照") != null);
        CustomFormListActivity list = openTile(main, "现场拍照");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        waitFor(() -> !views(root(form), FormPicVideoView.class).isEmpty());
        click(form, R.id.rl_back);
        assertTrue(form.isFinishing());
        controller(form).pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == IndieCompressor.class));
    }

    /**
     * A new form's 配件 sub-table (inserted into the store): a part with a 规格 is added, then one
     * without; the new row takes the first row's view and shows none of the other part's values.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void subRowAddedAfterAnotherShowsOnlyItsOwnValues() throws JSONException {
        server().store().insert("customforms", new JSONObject().put("id", "cf5").put("functionid", "cf5")
                .put("name", "设备领用").put("type", 3).put("iconurl", "")
                .put("definitions", new JSONArray().put(new JSONObject().put("itemid", "parts").put("name", "配件")
                        .put("itemtype", 10).put("relatedform", new JSONArray()
                                .put(new JSONObject().put("itemid", "pname").put("name", "名称").put("itemtype", 1))
                                .put(new JSONObject().put("itemid", "spec").put("name", "规格").put("itemtype", 1)))
                        .put("relatedlistdefinitions", new JSONArray().put(new JSONObject().put("itemid", "pname")
                                .put("itemtype", 0)).put(new JSONObject().put("itemid", "spec").put("itemtype", 0))))));
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> named("设备领用") != null);
        CustomFormListActivity list = openTile(main, "设备领用");
        waitFor(() -> list.findViewById(R.id.form_top_add).getVisibility() == View.VISIBLE);
        click(list, R.id.form_top_add);
        CustomFormDetailActivity form = next(list);
        for (String[] part : new String[][] {{"电源线", "两米"}, {"鼠标", ""}}) {
            waitFor(() -> form.findViewById(R.id.add_subform_lay) != null);
            tapAt(form, form.findViewById(R.id.add_subform_lay));
            CustomFormDetailActivity sub = next(form);
            waitFor(() -> button(root(sub), "提交") != null);
            field(sub, "名称").setText(part[0]);
            field(sub, "规格").setText(part[1]);
            button(root(sub), "提交").performClick();
            waitFor(sub::isFinishing);
            returnResult(form, sub);
        }
        layOut(form);
        assertEquals(1, views(root(form), TextView.class).stream()
                .filter(t -> t.isShown() && t.getText().toString().contains("两米")).count());
    }

    /** The text box of the form field with this title. */
    private static EditText field(Activity form, String title) {
        FormTextView view = (FormTextView) ancestor(find(root(form), title), FormTextView.class);
        return first(view, EditText.class);
    }

    private static FormButton button(View root, String name) {
        View text = find(root, name);
        return text == null ? null : (FormButton) ancestor(text, FormButton.class);
    }

    private static View ancestor(View v, Class<?> type) {
        while (v != null && !type.isInstance(v)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void workbenchCountsWaitingForms() throws JSONException {
        server().store().insert("customformdatas", new JSONObject().put("typeid", "cf1").put("staffid", "s2")
                .put("auditorid", "s1").put("state", 1).put("datas", new JSONArray()));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        formFunction(main, "用车申请");

        main.switchTabs(1);

        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        waitFor(() -> CAMApp.formRedDotMap.get("cf1") != null && CAMApp.formRedDotMap.get("cf1").count == 1);
    }
}
