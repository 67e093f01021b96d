/*
 * Static helpers for the approval screens. Parsers copy JSON records from the server into
 * AuditListbean and OverTimeBean lists, appending to a caller-owned list. Each element is parsed
 * inside its own try, so one bad record is left out while the rest still load. Other helpers drop
 * or merge staff entries by id, format numbers and states, and check for Wi-Fi. Two TextWatcher
 * installers rewrite an EditText as the user types to cap decimal places, leading zeros and,
 * through getLimtNumListener, the size of the integer part.
 */
package com.cyvonia.cam.android.application.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyUtil {
    /**
     * Grouped with two forced decimals, e.g. 1234.5 formats as "1,234.50".
     */
    public static final DecimalFormat Money_Format = new DecimalFormat("#,##0.00");
    /**
     * No grouping and two forced decimals, e.g. 0.5 formats as "0.50".
     */
    public static final DecimalFormat Double_Format = new DecimalFormat("#0.00");
    public static final int APPROVER_REQUESTCODE = 3027;// 审批人回调标识
    public static final int CCS_REQUESTCODE = 3028;// 抄送人回调标识
    public static final int MULTIPLE_CHOICE = 0;//多选
    public static final int RADIO = 1; //单选

    /**
     * Converts a '-'-separated year-month-day string to epoch milliseconds at local midnight. It
     * expects at least three parts, and month and day must parse as integers. Parsing them as ints
     * drops leading zeros before the string is rebuilt with '/' and " 00:00:00" for the
     * SimpleDateFormat pattern. If that parse fails, the stack trace is logged and 0 is returned.
     */
    public static long getLongDate(String strDate) {
        String[] strs = strDate.split("-");
        String year = strs[0];
        int month = Integer.parseInt(strs[1]);
        int day = Integer.parseInt(strs[2]);
        String strLeaveDate = year + "/" + month + "/" + day + " 00:00:00";
        long endTimeLong = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        try {
            Date data = formatter.parse(strLeaveDate);
            endTimeLong = data.getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return endTimeLong;
    }

    /**
     * Appends one AuditListbean per element of jsonArray to auditList; a null array adds nothing.
     * Any exception inside an element, such as a non-object element or a non-string picture id,
     * skips only that element.
     */
    public static void changeAuditorList(JSONArray jsonArray,
            ArrayList<AuditListbean> auditList) {
        if (jsonArray != null) {
            JSONObject auditObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    auditObject = (JSONObject) jsonArray.get(i);
                    AuditListbean mainBean = new AuditListbean();
                    mainBean.setType(auditObject.optInt("applytype"));
                    mainBean.setId(auditObject.optString("applyid"));
                    mainBean.setState(auditObject.optInt("state"));
                    mainBean.setStaffid(auditObject.optString("staffid"));
                    mainBean.setCreatetime(auditObject.optLong("createtime"));
                    mainBean.setPresentauditor(auditObject
                            .optString("presentauditor"));
                    // A record without "hasread" counts as read.
                    mainBean.setRead(auditObject.optBoolean("hasread", true));
                    JSONArray pictures = auditObject.optJSONArray("picturids");
                    mainBean.setBusinessId(auditObject
                            .optString("businesstravelid"));
                    JSONArray auditorslist = auditObject
                            .optJSONArray("auditors");
                    JSONArray ccsArry = auditObject.optJSONArray("ccs");
                    ArrayList<Auditor> auditors = new ArrayList<Auditor>();
                    // Picture ids, documents and auditors are only set on the bean when their
                    // arrays are present and non-empty; otherwise the bean keeps whatever its own
                    // defaults are.
                    if (pictures != null && pictures.length() > 0) {
                        ArrayList<String> picturidList = new ArrayList<String>();
                        for (int j = 0; j < pictures.length(); j++) {
                            picturidList.add((String) pictures.get(j));
                        }
                        mainBean.setPicturids(picturidList);
                    }
                    JSONArray documents = auditObject
                            .optJSONArray("documents");
                    if (documents != null && documents.length() > 0) {
                        ArrayList<FileBean> fileList = new ArrayList<FileBean>();
                        for (int j = 0; j < documents.length(); j++) {
                            JSONObject obj = documents.optJSONObject(j);
                            FileBean fb = new FileBean();
                            // Each file is tagged with the id of the record it belongs to.
                            fb.setRecordId(mainBean.getId());
                            fb.setId(obj.optString("fileid"));
                            fb.setName(obj.optString("name"));
                            fb.setSize(obj.optLong("size"));
                            fb.setOssid(obj.optString("ossid"));
                            fileList.add(fb);
                        }
                        mainBean.fileList = fileList;
                    }

                    if (auditorslist != null && auditorslist.length() > 0) {

                        JSONObject auditor;
                        for (int j = 0; j < auditorslist.length(); j++) {
                            auditor = (JSONObject) auditorslist.get(j);
                            Auditor auditorBean = new Auditor();
                            auditorBean.setAuditorid(auditor
                                    .optString("auditorid"));
                            auditorBean.setOrder(auditor.optInt("order"));
                            auditorBean.setOpinion(auditor.optString("opinion"));
                            auditorBean.setResult(auditor.optInt("result"));
                            auditorBean.setAudittime(auditor
                                    .optLong("audittime"));
                            auditors.add(auditorBean);
                        }
                        mainBean.setAuditors(auditors);
                    }

                    // Unlike the lists above, ccs is set whenever the array exists, so an empty
                    // JSON array yields an empty list rather than none.
                    if (ccsArry != null) {
                        ArrayList<String> ccList = new ArrayList<String>();
                        for (int j = 0; j < ccsArry.length(); j++) {
                            ccList.add(ccsArry.getString(j));
                        }
                        mainBean.setCcs(ccList);
                    }

                    // Record-wide fields such as purpose, sum and times come from the nested
                    // "detail" object. The business travel id comes from the outer record.
                    JSONObject detail = auditObject.optJSONObject("detail");
                    ApplyBean applyBean = new ApplyBean();
                    applyBean.setPurpose(detail.optString("purpose"));
                    applyBean.setPaytype(detail.optString("paytype"));
                    applyBean.setSum(detail.optString("sum"));
                    applyBean.setBusinessId(auditObject
                            .optString("businesstravelid"));
                    applyBean.setPayDate(detail.optLong("date"));
                    applyBean.setTheme(detail.optString("theme"));
                    applyBean.setDetail(detail.optString("detail"));
                    applyBean.setGoods(detail.optString("goods"));
                    applyBean.setAmount(detail.optDouble("amount"));
                    applyBean.setSum(detail.optString("sum"));
                    applyBean.setMeasure(detail.optString("measure"));
                    applyBean.setUnitprice(detail.optString("unitprice"));
                    applyBean.setGoodstype(detail.optString("goodstype"));
                    applyBean.setGoods(detail.optString("goods"));
                    applyBean.setTheme(detail.optString("theme"));
                    applyBean.setStarttime(detail.optLong("starttime"));
                    applyBean.setEndtime(detail.optLong("endtime"));
                    applyBean.setGoodsid(detail.optString("goodsid"));
                    applyBean.setShop(detail.optString("shop"));
                    applyBean.setMemo(detail.optString("memo"));
                    mainBean.applystate = auditObject.optInt("applystate");
                    mainBean.iscanback = auditObject.optBoolean("iscanback");
                    mainBean.isaddccs = auditObject.optBoolean("isaddccs");
                    mainBean.isspreadtrack = auditObject
                            .optBoolean("isspreadtrack");
                    mainBean.nextAuditors = GetAttdsCCsUtil
                            .getCCList(auditObject.optJSONArray("nextauditors"));
                    mainBean.approveds = ConvertJsonUtil.getApproveds(auditObject
                            .optJSONArray("approved"));
                    // When "approved" yields nothing, the approval history is rebuilt from the
                    // "auditors" array of the same record instead.
                    if ((mainBean.approveds == null)
                            || (mainBean.approveds.size() == 0)) {
                        mainBean.approveds = ConvertJsonUtil
                                .getApproveds(auditObject
                                        .optJSONArray("auditors"));
                    }
                    mainBean.actionBeans = ConvertJsonUtil.getActions(auditObject
                            .optJSONArray("actionlist"));

                    // The bean is added only after every field has parsed, so a record that throws
                    // part-way never reaches auditList.
                    mainBean.setApplyBean(applyBean);
                    auditList.add(mainBean);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析加班数据
     *
     * @param dataArry
     * @param list
     */
    public static void changeOverTimeJSON(JSONArray dataArry, ArrayList<OverTimeBean> list) {

        OverTimeBean bean;
        if (dataArry != null) {
            JSONObject obj;
            for (int i = 0; i < dataArry.length(); i++) {
                try {
                    obj = (JSONObject) dataArry.get(i);
                    bean = new OverTimeBean();
                    bean.setId(obj.optString("id"));
                    bean.setApplyId(obj.optString("applicant"));
                    bean.setApplyName(obj.optString("applyname"));
                    // -1 marks a record without a "type" field, since 0 is a possible real value.
                    bean.setType(obj.optInt("type", -1));
                    bean.setReason(obj.optString("reason"));
                    bean.setStartTime(obj.optLong("starttime"));
                    // The end time is read from the "finishtime" key.
                    bean.setEndTime(obj.optLong("finishtime"));
                    bean.setHours(obj.optDouble("hours"));
                    bean.setCheckinTime(obj.optLong("checkintime"));
                    bean.setCheckoutTime(obj.optLong("checkouttime"));
                    bean.setState(obj.optInt("state"));
                    bean.setReject(obj.optString("reject"));
                    bean.setAuditor(obj.optString("auditor"));
                    bean.setRead(obj.optBoolean("hasread", true));
                    bean.setCheckExplain(obj.optString("explain"));

                    JSONArray dataArray = obj.optJSONArray("staffs");
                    JSONArray ccArray = obj.optJSONArray("ccs");
                    // Staff ids are cast directly to String, so a non-string entry throws and
                    // drops the whole record. The list is only set when non-empty.
                    if (dataArray != null && dataArray.length() > 0) {

                        ArrayList<String> staffs = new ArrayList<String>();
                        for (int j = 0; j < dataArray.length(); j++) {
                            staffs.add((String) dataArray.get(j));

                        }
                        bean.setStaffs(staffs);
                    }

                    // As in changeAuditorList, an empty ccs array still produces an empty list.
                    if (ccArray != null) {
                        ArrayList<String> ccList = new ArrayList<String>();
                        for (int j = 0; j < ccArray.length(); j++) {
                            ccList.add((ccArray.getString(j)));
                        }
                        bean.setCcs(ccList);
                    }

                    bean.hourEditenable = obj.optBoolean("houreditenable");

                    bean.applystate = obj.optInt("applystate");
                    bean.iscanback = obj.optBoolean("iscanback");
                    bean.isaddccs = obj.optBoolean("isaddccs");
                    bean.isspreadtrack = obj.optBoolean("isspreadtrack");
                    bean.nextAuditors = GetAttdsCCsUtil.getCCList(obj
                            .optJSONArray("nextauditors"));
                    bean.approveds = ConvertJsonUtil.getApproveds(obj
                            .optJSONArray("approved"));
                    bean.actionBeans = ConvertJsonUtil.getActions(obj
                            .optJSONArray("actionlist"));

                    list.add(bean);

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *
     * removerStaff:(去除选择人员的重复数据). <br/>
     *
     * @param checks
     * @param targets
     */
    public static void removerStaff(ArrayList<Staff> checks, ArrayList<Staff> targets) {

        for (int i = 0; i < checks.size(); i++) {
            Staff s1 = checks.get(i);

            for (int j = 0; j < targets.size(); j++) {
                Staff s2 = targets.get(j);
                if (s2.getId().equals(s1.getId())) {
                    targets.remove(s2);
                    // The break is needed: removing shifts later elements down by one, so
                    // continuing the loop would skip the next element.
                    break;
                }
            }

        }
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, e.g. 12.50 gives "12.5" and 3.0
     * gives "3", with no grouping separators.
     */
    public static String getSum(Double money) {
        DecimalFormat df = new DecimalFormat("#.##");
        String str = df.format(money);
        return str;
    }

    /**
     * @return 加班状态
     */
    public static String getOvertimeState(int state) {
        String stateString = "";
        switch (state) {
        case 0:
            stateString = "待审批";
            break;
        case 1:
            stateString = "通过";
            break;
        case 2:
            stateString = "驳回";
            break;
        }
        return stateString;
    }

    /**
     * 金额千分化
     * */
    public static String fmtMicrometer(String value) {
        DecimalFormat df = null;

        if (value.indexOf(".") > 0) {
            if (value.length() - value.indexOf(".") - 1 == 0) {
                df = new DecimalFormat("###,##0.00");
            }
            else if (value.length() - value.indexOf(".") - 1 == 1) {
                df = new DecimalFormat("###,##0.00");
            }
            else {
                df = new DecimalFormat("###,##0.00");
            }
        }
        else {
            df = new DecimalFormat("###,##0.00");
        }
        // Text that Double cannot parse is returned unchanged instead of being formatted.
        try {

            Double.parseDouble(value);
        }
        catch (Exception e) {
            return value;
        }

        // Formatting through BigDecimal keeps the decimal digits of the input string, not those of
        // its nearest double.
        return df.format(new BigDecimal(value));

    }

    /**
     * Merges the ids of both lists into one list, approvers first and then CCs. Null staff and
     * empty ids are skipped. The HashSet keeps only the first occurrence of each id while the list
     * preserves order. For example, staffs [a, b] and CCs [b, c] give [a, b, c].
     */
    public static ArrayList<String> getStaffIds(ArrayList<Staff> selectedStaffs,
            ArrayList<Staff> selectedCCs) {
        Set<String> set = new HashSet<String>();
        ArrayList<String> idList = new ArrayList<String>();
        Staff staff;
        if (selectedStaffs != null && selectedStaffs.size() > 0) {
            for (int i = 0; i < selectedStaffs.size(); i++) {
                staff = selectedStaffs.get(i);
                if (staff != null) {
                    if (!StringUtil.isEmpty(staff.getId())) {
                        if (set.add(staff.getId())) {
                            idList.add(staff.getId());
                        }
                    }
                }
            }
        }
        if (selectedCCs != null && selectedCCs.size() > 0) {
            for (int i = 0; i < selectedCCs.size(); i++) {
                staff = selectedCCs.get(i);
                if (staff != null) {
                    if (!StringUtil.isEmpty(staff.getId())) {
                        if (set.add(staff.getId())) {
                            idList.add(staff.getId());
                        }
                    }
                }
            }
        }
        return idList;
    }

    /***判断网络是不是wifi状态***/
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
    *用来限制小数点的输入
    * @param num 几位小数
    * */
    public static void setListener(final EditText editText, final int num) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > num) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + num + 1);
                        // setText fires onTextChanged again for the new text, and the caret is
                        // then moved to the end so typing continues after it.
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // trim() means a "." surrounded only by spaces is also treated as a lone dot and
                // prefixed with "0".
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(s.length());
                }

                // This check uses the local s, which may already hold the truncated or
                // "0."-prefixed text from the steps above. "0." and "0.5" pass through, while "05"
                // is cut back to "0".
                if (s.toString().startsWith("0") &&
                        s.toString().trim().length() > 1 &&
                        !s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                    return;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
    *用来限制小数点的输入,限制最大数字
    * @param limitFigure 整数位数
    * @param num 几位小数
    * */
    public static void setLeaveDayListener(final EditText editText, final int limitFigure, final int num) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > num) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + num + 1);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                else {

                    // When the cap rewrote the field, the remaining rules are skipped for this
                    // call; the setText inside it has already triggered a new onTextChanged.
                    boolean isInput = ApplyUtil.getLimtNumListener(editText, s, limitFigure);
                    if (isInput) {
                        return;
                    }
                }

                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(s.length());
                }

                if (s.toString().startsWith("0") &&
                        s.toString().trim().length() > 1 &&
                        !s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                    return;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
    *限制输入大小的数字
     * @param limitFigure 多少数
    * */
    private static boolean getLimtNumListener(final EditText editText, CharSequence s, int limitFigure) {
        switch (limitFigure) {
        case 2:

            if (StringUtil.isEmpty(s.toString())) {
                return false;
            }
            // Reaching the cap drops the last typed character. With limitFigure 2, "100" becomes
            // "10" with the caret at 2, and true is returned to show the text was rewritten.
            if (Double.parseDouble(s.toString()) >= 100) {
                editText.setText(s.subSequence(0, s.toString().length() - 1));
                // The old length minus one equals the length of the shortened text, so the caret
                // lands at its end.
                editText.setSelection(s.toString().length() - 1);
                return true;
            }

            break;
        case 3:
            if (StringUtil.isEmpty(s.toString())) {
                return false;
            }
            // Same rule with a three-digit cap: "1000" becomes "100".
            if (Double.parseDouble(s.toString()) >= 1000) {
                editText.setText(s.subSequence(0, s.toString().length() - 1));
                editText.setSelection(s.toString().length() - 1);
                return true;
            }
            break;
        }
        return false;
    }
}
