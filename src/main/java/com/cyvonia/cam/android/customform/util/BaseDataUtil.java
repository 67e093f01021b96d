/*
 * Static helpers that turn lists of base-data entries into a joined name string, a list of codes
 * and a membership check, and that parse one custom-form row from JSON into a CustfFormRowData.
 * getRowValue switches on the numeric item type to choose which field of the new row it fills from
 * the row's "value" key. Quoted forms, sub-forms and copy lists go to GetQuotedFormsTask. The only
 * shared state is the constant delimiter.
 */
package com.cyvonia.cam.android.customform.util;

import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.task.GetQuotedFormsTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseDataUtil {
    /**
     * Full-width comma that separates joined names; it is a single char, which the one-char trim
     * in convertBaseDataList2Str depends on.
     */
    private final static String seperator = "，";

    public static void buildBaseDataTree(ArrayList<BaseDataBean> selectDatas) {
        if (selectDatas != null) {
            BaseDataBean d1, d2;
            for (int i = 0; i < selectDatas.size(); i++) {
                d1 = selectDatas.get(i);
                for (int j = i + 1; j < selectDatas.size(); j++) {
                    d2 = selectDatas.get(j);
                }
            }
        }
    }

    /**
     * Joins the entries' names with full-width commas, the trailing one dropped; null or empty
     * input gives an empty string.
     */
    public static String convertBaseDataList2Str(ArrayList<BaseDataBean> datas) {
        StringBuilder namesBuilder = new StringBuilder();
        if (datas != null && datas.size() > 0) {
            for (BaseDataBean d : datas) {
                namesBuilder.append(d.name).append(seperator);
            }
        }
        String name = namesBuilder.toString();
        // Example: names "A" and "B" build "A，B，", and cutting the last char leaves "A，B".
        if (name.endsWith(seperator)) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * Collects the baseid of each non-null entry whose baseid StringUtil.isEmpty accepts, in list
     * order; null or empty input gives an empty list rather than null.
     */
    public static ArrayList<String> getBaseDataCodeList(
            ArrayList<BaseDataBean> datas) {
        ArrayList<String> codes = new ArrayList<String>();
        if (datas != null && datas.size() > 0) {
            for (BaseDataBean d : datas) {
                if (d != null && !StringUtil.isEmpty(d.baseid)) {
                    codes.add(d.baseid);
                }
            }
        }
        return codes;
    }

    /**
     * Returns true at the first non-null entry whose baseid equals family; an empty family, or a
     * null or empty list, gives false.
     */
    public static boolean isCoatainFamilyLeader(String family, ArrayList<BaseDataBean> datas) {
        if (!StringUtil.isEmpty(family) && datas != null && datas.size() > 0) {
            for (BaseDataBean d : datas) {
                if (d!=null && !StringUtil.isEmpty(d.baseid) && family.equals(d.baseid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a row whose itemType is the given type and fills only the field that type selects;
     * jRowData must be non-null. Missing keys fall back to org.json's opt defaults instead of
     * throwing.
     */
    public static CustfFormRowData getRowValue(int type, JSONObject jRowData) {
        CustfFormRowData rowData = new CustfFormRowData();
        rowData.itemType = type;
        JSONObject jitem;
        JSONArray stringList;
        switch (type) {
            // Types 1 and 12 both store the value as text; a missing key gives "".
            case 1:
                rowData.text = jRowData.optString("value");
                break;
            case 2:
                // optDouble gives NaN when "value" is missing or not numeric, so number is NaN
                // rather than 0 in that case.
                rowData.number = jRowData.optDouble("value");
                break;
            case 0:
                // baseValue stays unset unless "value" is a JSON object; missing inner keys become
                // "" or 0.
                jitem = jRowData.optJSONObject("value");
                if (jitem!=null) {
                    CustfBaseValue base = new CustfBaseValue();
                    base.baseId = jitem.optString("baseid");
                    base.value = jitem.optString("value");
                    base.type = jitem.optInt("type");
                    rowData.baseValue = base;
                }
                break;
            case 12:
                rowData.text = jRowData.optString("value");
                break;
            case 4:
                // A missing value reads as 0 for time here and as false for on below.
                rowData.time = jRowData.optLong("value");
                break;
            case 3:
                rowData.on = jRowData.optBoolean("value");
                break;
            case 5:
                // Types 5, 10 and 11 pass the raw "value" array, null when absent, to
                // GetQuotedFormsTask's parsers.
                rowData.quotedFormList = GetQuotedFormsTask
                        .getQuotedForm(jRowData.optJSONArray("value"));
                break;
            case 6:
                // A missing or empty array leaves fileBeans unset; elements that are not objects
                // are skipped, so the list can be shorter than the array.
                stringList = jRowData.optJSONArray("value");
                if (stringList!=null && stringList.length() > 0) {
                    ArrayList<FileBean> files = new ArrayList<FileBean>();
                    JSONObject jfileData;
                    for (int j = 0; j < stringList.length(); j++) {
                        jfileData = stringList.optJSONObject(j);
                        if (jfileData!=null) {
                            FileBean file = new FileBean();
                            // Type 6 files carry url, type, name, length, size and ossid.
                            file.setUrl(jfileData.optString("url"));
                            file.setType(jfileData.optInt("type"));
                            file.setName(jfileData.optString("name"));
                            file.length = jfileData.optLong("length");
                            file.setSize(jfileData.optLong("size"));
                            file.setOssid(jfileData.optString("ossid"));
                            files.add(file);
                        }
                    }
                    rowData.fileBeans = files;
                }
                break;
            case 10:
                rowData.subFormList = GetQuotedFormsTask.getSubFormDetails(jRowData.optJSONArray("value"));
                break;
            case 9:
                jitem = jRowData.optJSONObject("value");
                if (jitem!=null) {
                    CustfLocation location = new CustfLocation();
                    // A missing lat or lng reads as NaN.
                    location.lat = jitem.optDouble("lat");
                    location.lng = jitem.optDouble("lng");
                    location.address = jitem.optString("address");
                    rowData.location = location;
                }
                break;
            case 7:
                stringList = jRowData.optJSONArray("value");
                if (stringList!=null && stringList.length() > 0) {
                    ArrayList<FileBean> files = new ArrayList<FileBean>();
                    JSONObject jfileData;
                    for (int j = 0; j < stringList.length(); j++) {
                        jfileData = stringList.optJSONObject(j);
                        if (jfileData!=null) {
                            // Type 7 fills the same fields as type 6 except length.
                            FileBean file = new FileBean();
                            file.setUrl(jfileData.optString("url"));
                            file.setType(jfileData.optInt("type"));
                            file.setName(jfileData.optString("name"));
                            file.setSize(jfileData.optLong("size"));
                            file.setOssid(jfileData.optString("ossid"));
                            files.add(file);
                        }
                    }
                    rowData.fileBeans = files;
                }
                break;
            case 8:
                stringList = jRowData.optJSONArray("value");
                if (stringList!=null && stringList.length() > 0) {
                    ArrayList<FileBean> files = new ArrayList<FileBean>();
                    JSONObject jfileData;
                    for (int j = 0; j < stringList.length(); j++) {
                        jfileData = stringList.optJSONObject(j);
                        if (jfileData!=null) {
                            // Type 8 entries record md5, size, ossid and length, but no url, name
                            // or type.
                            FileBean file = new FileBean();
                            file.setFileMD5(jfileData.optString("md5"));
                            file.setSize(jfileData.optLong("size"));
                            file.setOssid(jfileData.optString("ossid"));
                            file.length = jfileData.optLong("length");
                            files.add(file);
                        }
                    }
                    rowData.fileBeans = files;
                }
                break;
            case 11:
                rowData.copysList = GetQuotedFormsTask.getCopyList(jRowData.optJSONArray("value"));
                break;
            // Any other type returns a row that holds only itemType.
            default:
                break;
        }
        return rowData;
    }
}
