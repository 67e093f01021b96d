/*
 * Static helpers for a custom-form screen: they format numbers and timestamps, hide soft
 * keyboards, show and dismiss progress dialogs, store a value in a form row's field chosen by a
 * type code, and update or remove sub-forms by id. No instance state exists; only constants and
 * one shared date format are static. showProgress dismisses any previous dialog through
 * hideProgress, hideAllKeyboard calls hideKeyboard for each text-input item, and
 * getDateFormatByType returns patterns suited to formatTime.
 */
package com.cyvonia.cam.android.customform.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.phone.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CustfHelper
{
    public static final String noneAddress = "无法获取地址";// 自定义表单中上传照片不带位置
    public static final String gettingAddress = "正在获取位置····";// 自定义表单中正在获取中
    public static final String showAddress = "显示所在位置";// 自定义表单中定位成功后tv
    public static SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault());
    
    /**
     * 数值保留小数点的方法
     */
    public static String formatDouble(double num, int decimalNum)
    {
        NumberFormat nf = NumberFormat.getInstance();
        // Grouping is off, so 12345.6 comes out as "12345.6" rather than "12345,6" or "12,345.6".
        nf.setGroupingUsed(false);
        // 非数值(NaN)时返回0
        if (Double.isNaN(num))
        {
            // NaN gives "0" instead of the locale's NaN symbol.
            return Integer.toString(0);
        }
        // 小数部分
        double x = Math.abs(num) % 1;
        // 防止1.00001丢失精度
        if (x < ((10 - decimalNum) ^ 10) * 9.9e-11)
        {
            return nf.format(num);
        }
        if (decimalNum != 0)
        {
            // 只处理需要保留小数点的String型数值
            String pound = "#.";
            // Builds a pattern of "#." plus one '#' per wanted decimal, e.g. decimalNum 2 gives
            // "#.##".
            for (int i = 0; i < decimalNum; i++)
            {
                pound += "#";
            }
            // US symbols make the decimal separator '.', so Double.valueOf can parse the result in
            // any locale; 3.14159 becomes "3.14", then 3.14, then the default-locale form.
            DecimalFormat dfbij = new DecimalFormat(pound, DecimalFormatSymbols.getInstance(Locale.US));
            return nf.format(Double.valueOf(dfbij.format(num)));
        }
        else
        {
        	// Double.toString of a whole value ends in ".0", e.g. 5.0 gives "5.0", which is cut to
        	// "5" before reparsing.
        	String decimal = Double.toString(num);
        	return nf.format(Double.valueOf(decimal.endsWith(".0") ? decimal.substring(0, decimal.length() - 2) : decimal));
        }
    }
    
    public static String formatTime(long time, String timeFormat)
    {
        // Zero or negative times give an empty string rather than a formatted epoch date.
        if (time > 0)
        {
            Date date = new Date(time);
            return new SimpleDateFormat(timeFormat, Locale.getDefault()).format(date);
        }
        return "";
    }
    
    public static void hideKeyboard(Context context, EditText edt_text)
    {
        try
        {
            // A null context or view, or any other failure, is logged and not thrown.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edt_text.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void hideAllKeyboard(Context context, HashMap<String, View> views, ArrayList<CustfPluginItem> itemList)
    {
        if (views == null || itemList == null)
            return;
        EditText edt_text;
        for (CustfPluginItem Item : itemList)
        {
            // Only item types 1 and 2 are cast to EditText through R.id.edt_text; their views,
            // keyed by itemId, must contain that widget.
            if ((Item.itemType == 1 || Item.itemType == 2)
                    && views.containsKey(Item.itemId))
            {
                edt_text = (EditText) views.get(Item.itemId).findViewById(
                        R.id.edt_text);
                hideKeyboard(context, edt_text);
            }
        }
    }
    
    public static void setItemValue(String itemId, CustfFormRowData rowData,
            int valueType, Object value)
    {
        if (null == rowData)
        {
            return;
        }
        // The code picks which single field of rowData receives the value, and value must be that
        // field's type, e.g. a Double for code 2. A mismatched object throws ClassCastException,
        // and an unknown code leaves rowData unchanged.
        switch (valueType)
        {
            case 0:
                rowData.baseValues = (ArrayList) value;
                break;
            case 1:
                rowData.text = (String) value;
                break;
            case 2:
                rowData.number= (Double) value;
                break;
            case 3:
                rowData.on= (Boolean) value;
                break;
            case 4:
                rowData.time= (Long) value;
                break;
            case 5:
                rowData.quotedFormList= (ArrayList) value;
                break;
            case 6:
            // Codes 6, 7 and 8 all share the fileBeans list.
            case 7:
            case 8:
                rowData.fileBeans= (ArrayList) value;
                break;
            case 9:
                rowData.location= (CustfLocation) value;
            	break;
            case 10:
    			rowData.subFormList = (ArrayList) value;
    			break;
        }
    }
    
    /**
     * 显示进度条
     */
    public static ProgressDialog showProgress(Context context,
            ProgressDialog progress, String message, boolean cancelable,
            boolean needBind)
    {
        if (progress != null)
        {
            // The old dialog is dismissed first, so at most one dialog from this helper is
            // showing; callers must keep the returned reference.
            hideProgress(progress, context);
        }
        if (context != null)
        {
            try
            {
                progress = new ProgressDialog(context);
                progress.setMessage(message);
                progress.setCancelable(cancelable);
                // needBind only controls whether a touch outside the dialog cancels it.
                progress.setCanceledOnTouchOutside(needBind);
                progress.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Returns the new dialog, or the dismissed old reference when context is null.
        return progress;
    }

    /**
     * 隐藏进度条
     */
    public static void hideProgress(ProgressDialog progressDialog,
            Context context)
    {
        // A null context skips dismissal even for a live dialog.
        if (context != null && progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 去除子表单
     * @param subList 子表单
     * @param id 子表单ID
     */
    public static void removeSubForm(ArrayList<CustfSubForm> subList, String id){
		if (null == subList || subList.size() <= 0) {
			return ;
		}
		for (CustfSubForm subform : subList) {
			if (subform.id.equals(id)) {
				subList.remove(subform);
				// Stopping right after remove avoids the ConcurrentModificationException the
				// for-each iterator would throw on its next step; only the first matching id is
				// removed.
				break;
			}
		}
    }
    
    /**
     * 修改子表单
     * @param subList 存放子表单的list
     * @param subform 新的子表单数据
     */
    public static void alterSubForm(ArrayList<CustfSubForm> subList, CustfSubForm subform){
		if (null != subList && subList.size() > 0) {
			for (CustfSubForm custfSubForm : subList) {
				if (custfSubForm.id.equals(subform.id)) {
					// Only formList is replaced, and other fields of the stored entry are kept; if
					// no id matches, nothing is added.
					custfSubForm.formList = subform.formList;
					break;
				}
			}
		}
    }
    
    /**
     * 根据日期类型得到日期格式
     * @param dateType 日期类型
     * @return 日期格式
     */
    public static String getDateFormatByType(int dateType) {
    	switch (dateType) {
		case 0:
			//日
			return "yyyy-MM-dd";
		case 1:
			//时间
			return "HH:mm";
		case 2:
			//精确
			return "yyyy-MM-dd HH:mm";
		// Unknown types fall back to the same full date-time pattern as type 2.
		default:
			return "yyyy-MM-dd HH:mm";
		}
	}
    
}
