package com.cyvonia.cam.android.customform.util;

import android.view.View;

import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.plugin.voice.RecordLayout;
import com.cyvonia.cam.android.customform.view.widget.FileView;
import com.cyvonia.cam.android.customform.view.widget.FormBaseDataRowView;
import com.cyvonia.cam.android.customform.view.widget.FormCopyView;
import com.cyvonia.cam.android.customform.view.widget.FormDateTimeView;
import com.cyvonia.cam.android.customform.view.widget.FormLocationView;
import com.cyvonia.cam.android.customform.view.widget.FormNumView;
import com.cyvonia.cam.android.customform.view.widget.FormPicVideoView;
import com.cyvonia.cam.android.customform.view.widget.FormQuoteView;
import com.cyvonia.cam.android.customform.view.widget.FormRejectEditView;
import com.cyvonia.cam.android.customform.view.widget.FormSubView;
import com.cyvonia.cam.android.customform.view.widget.FormSwitchView;
import com.cyvonia.cam.android.customform.view.widget.FormTextView;
import com.cyvonia.cam.android.phone.CAMApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表单控件与提交数据之间的转换：从 viewMap 中各控件读出值，组成服务器读取的行
 * {"itemid","itemtype","value"}（与 DefinitionFileHelper.getFormDetails 读回的格式相同）。
 * 必填项为空等校验由各控件自己写入宿主页面的 hasError。
 */
public class CustfJsonUtil
{

    /**
     * 各控件的提交值。控件返回 null（隐藏、只读且非驱动值）或未填的项不提交；
     * 子表按 CAMApp.isNewEip 取新格式（修改、删除列表）或老格式。
     */
    public static JSONArray getSubmitJson(HashMap<String, View> viewMap,
            ArrayList<CustfPluginItem> pluginList, int detailType)
    {
        JSONArray result = new JSONArray();
        for (CustfPluginItem item : pluginList)
        {
            View view = viewMap.get(item.itemId);
            if (view == null)
            {
                continue;
            }
            Object value = null;
            switch (item.itemType)
            {
                case CustfPluginItem.TYPE_BASEDATA:
                    value = ((FormBaseDataRowView) view).getSubmitJSON();
                    break;
                case CustfPluginItem.TYPE_TEXT:
                    value = ((FormTextView) view).getSubmitResult();
                    break;
                case CustfPluginItem.TYPE_NUM:
                    Double number = ((FormNumView) view).getSubmitResult();
                    // -1 只读，-2 未填
                    if (number != null && number != -1.0 && number != -2.0)
                    {
                        value = number;
                    }
                    break;
                case CustfPluginItem.TYPE_SWITCH:
                    value = ((FormSwitchView) view).getAuditResult();
                    break;
                case CustfPluginItem.TYPE_DATETIME:
                    long time = ((FormDateTimeView) view).getTime();
                    if (time > 0)
                    {
                        value = time;
                    }
                    break;
                case CustfPluginItem.TYPE_REF_FORM:
                    value = ((FormQuoteView) view).getSubmitJSON();
                    break;
                case CustfPluginItem.TYPE_AUDIO:
                    value = ((RecordLayout) view).getSubmitJSONArray();
                    break;
                case CustfPluginItem.TYPE_PIC_VIDEO:
                    value = ((FormPicVideoView) view).getSubmitJSONArray();
                    break;
                case CustfPluginItem.TYPE_ATTACHMENT:
                    value = ((FileView) view).getSubmitJSONArray();
                    break;
                case CustfPluginItem.TYPE_LOCATION:
                    JSONObject location = ((FormLocationView) view).getSubmitJSON();
                    if (location != null && location.length() > 0)
                    {
                        value = location;
                    }
                    break;
                case CustfPluginItem.TYPE_SUB_FORM:
                    FormSubView subView = (FormSubView) view;
                    value = CAMApp.isNewEip ? subView.getSubmitJSON() : subView.getOldSubmitJSON();
                    break;
                case CustfPluginItem.TYPE_SUB_COPY:
                    value = ((FormCopyView) view).getSubmitStaffJson();
                    break;
                case CustfPluginItem.TYPE_REJECT_EDT:
                    value = ((FormRejectEditView) view).getSubmitResult();
                    break;
                default:
                    break;
            }
            if (value == null || "".equals(value))
            {
                continue;
            }
            try
            {
                JSONObject row = new JSONObject();
                row.put("itemid", item.itemId);
                row.put("itemtype", item.itemType);
                row.put("value", value);
                result.put(row);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 子表一行的数据：各控件的提交值按表单详情的格式读回为行数据。
     */
    public static ArrayList<CustfFormRowData> getRowData(HashMap<String, View> viewMap,
            ArrayList<CustfPluginItem> pluginList)
    {
        return DefinitionFileHelper.getFormDetails(getSubmitJson(viewMap, pluginList, 1));
    }

    /**
     * 用修改后的行替换原表中同一 itemid 的行，原表没有的行加在后面。
     */
    public static void alterForm(ArrayList<CustfFormRowData> oldList,
            ArrayList<CustfFormRowData> newList)
    {
        if (oldList == null || newList == null)
        {
            return;
        }
        for (CustfFormRowData newRow : newList)
        {
            boolean found = false;
            for (int i = 0; i < oldList.size(); i++)
            {
                if (oldList.get(i).itemId != null && oldList.get(i).itemId.equals(newRow.itemId))
                {
                    oldList.set(i, newRow);
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                oldList.add(newRow);
            }
        }
    }

    /**
     * 清空筛选条件：文本、数字、开关、时间和基础数据控件重新设为空行。
     */
    public static void reset(HashMap<String, View> viewMap, ArrayList<CustfPluginItem> pluginList)
    {
        for (CustfPluginItem item : pluginList)
        {
            View view = viewMap.get(item.itemId);
            if (view == null)
            {
                continue;
            }
            CustfFormRowData empty = new CustfFormRowData();
            empty.itemId = item.itemId;
            empty.itemType = item.itemType;
            // 数字 -1 表示无值
            empty.number = -1;
            switch (item.itemType)
            {
                case CustfPluginItem.TYPE_BASEDATA:
                    ((FormBaseDataRowView) view).setData(empty);
                    break;
                case CustfPluginItem.TYPE_TEXT:
                    ((FormTextView) view).setData(empty);
                    break;
                case CustfPluginItem.TYPE_NUM:
                    ((FormNumView) view).setData(empty);
                    break;
                case CustfPluginItem.TYPE_SWITCH:
                    ((FormSwitchView) view).setData(empty);
                    break;
                case CustfPluginItem.TYPE_DATETIME:
                    ((FormDateTimeView) view).setData(empty);
                    break;
                default:
                    break;
            }
        }
    }
}
