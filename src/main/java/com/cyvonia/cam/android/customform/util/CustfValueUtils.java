/*
 * Pushes saved form values into form widgets that have already been built, and builds the fixed
 * action-button lists used by the form screens. The caller supplies a map from item id to widget
 * view, the plugin item list that gives each item's widget type, and the form id and type id.
 * setBillValue and setSubFormValue match each item to its widget, cast the view to the class
 * chosen by a numeric type code from 0 to 12, and call that widget's setData; codes outside this
 * range are ignored. The two setters read the type code from different places: setBillValue takes
 * it from the plugin list, while setSubFormValue takes it from the row data itself. The static
 * button builders share no state with the rest of the class and return new objects on each call.
 */
package com.cyvonia.cam.android.customform.util;

import android.graphics.Color;
import android.view.View;

import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.customform.bean.CustfForm;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.plugin.voice.RecordLayout;
import com.cyvonia.cam.android.customform.view.widget.FileView;
import com.cyvonia.cam.android.customform.view.widget.FormBaseDataRowView;
import com.cyvonia.cam.android.customform.view.widget.FormCopyView;
import com.cyvonia.cam.android.customform.view.widget.FormDateTimeView;
import com.cyvonia.cam.android.customform.view.widget.FormLocationView;
import com.cyvonia.cam.android.customform.view.widget.FormNumView;
import com.cyvonia.cam.android.customform.view.widget.FormPicVideoView;
import com.cyvonia.cam.android.customform.view.widget.FormQuoteView;
import com.cyvonia.cam.android.customform.view.widget.FormSubView;
import com.cyvonia.cam.android.customform.view.widget.FormSwitchView;
import com.cyvonia.cam.android.customform.view.widget.FormTextView;
import com.cyvonia.cam.android.customform.view.widget.FormWebView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustfValueUtils
{
    /**
     * Widgets keyed by item id. Both setters cast these views by type code, so each entry must be
     * an instance of the class its code selects, or a ClassCastException is thrown.
     */
    HashMap<String, View> viewMap;
    
    /**
     * Gives each item's widget type to setBillValue. Only the first entry whose itemId equals a
     * view key is used.
     */
    ArrayList<CustfPluginItem> pluginItemList;
    
    /**
     * In both setters, id is copied onto base-data widgets (type 0). setBillValue also passes it
     * to sub-form widgets (type 10), while typeId goes only to base-data widgets.
     */
    private String id,typeId;

    /**
     * The map and list references are stored as given, so changes the caller later makes to them
     * are seen by the setters.
     */
    public CustfValueUtils(HashMap<String, View> viewMap,
            ArrayList<CustfPluginItem> pluginItemList, String id,
            String typeId)
    {
        super();
        this.viewMap = viewMap;
        this.pluginItemList = pluginItemList;
        this.id = id;
        this.typeId = typeId;
    }

    /**
     * Fills every widget in viewMap from custForm.rowData, looked up by the widget's item id. A
     * null form, null rowData or empty rowData returns without touching any widget. When isDriver
     * is true, the voice, picture/video and file widgets (types 6, 7 and 8) are skipped and keep
     * whatever they showed before. A view key with no plugin item of the same id is left alone.
     * With n views and m plugin items, matching is a linear scan of at most n times m comparisons.
     */
    public void setBillValue(CustfForm custForm, boolean isDriver)
    {
        if (custForm == null || custForm.rowData == null
                || custForm.rowData.size() <= 0)
        {
            return;
        }
        for (String itemId : viewMap.keySet())
        {
            // A null row means the form holds no value for this widget. The driver flag is set
            // only on rows that exist, and most cases below then skip setData.
            CustfFormRowData itemData = custForm.rowData.get(itemId);
            if (itemData != null)
            {
                itemData.isDriverValue = isDriver;
            }
            
            for (CustfPluginItem item : pluginItemList)
            {
                if (item.itemId.equals(itemId))
                {
                    switch (item.itemType)
                    {
                    case 0:
                        FormBaseDataRowView vBaseView = (FormBaseDataRowView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            // The form and type ids are assigned before setData, so they are
                            // already in place while setData runs.
                            vBaseView.formId = id;
                            vBaseView.typeId = typeId;
                            vBaseView.setData(itemData);
                        }
                        break;
                    case 1:
                        FormTextView vTextView = (FormTextView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            vTextView.setData(itemData);
                        }
                        break;
                    case 2:
                        FormNumView vNumView = (FormNumView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            vNumView.setData(itemData);
                        }
                        break;
                    case 3:
                        FormSwitchView vSwitchView = (FormSwitchView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            vSwitchView.setData(itemData);
                        }
                        break;
                    case 4:
                        FormDateTimeView vDateTimeView = (FormDateTimeView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            vDateTimeView.setData(itemData);
                        }
                        break;
                    case 5:
                        FormQuoteView vQuoteView = (FormQuoteView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            vQuoteView.setData(itemData);
                        }
                        break;
                    case 6:
                        // Voice, picture/video and file widgets are filled only when isDriver is
                        // false.
                        if (!isDriver)
                        {
                            RecordLayout vVoiceView = (RecordLayout) viewMap.get(itemId);
                            if (itemData != null)
                            {
                                vVoiceView.setData(itemData);
                            }
                        }
                        break;
                    case 7:
                        if (!isDriver)
                        {
                            FormPicVideoView vPicVideoView = (FormPicVideoView) viewMap.get(itemId);
                            if (itemData != null)
                            {
                                vPicVideoView.setData(itemData);
                            }
                        }
                        break;
                    case 8:
                        if (!isDriver)
                        {
                            FileView vFileView = (FileView) viewMap.get(itemId);
                            if (itemData != null)
                            {
                                vFileView.setData(itemData);
                            }
                        }
                        break;
                    case 9:
                        FormLocationView vLocationView = (FormLocationView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            vLocationView.setData(itemData);
                        }
                        break;
                    case 10:
                        FormSubView vSubView = (FormSubView) viewMap.get(itemId);
                        if (itemData != null)
                        {
                            // This widget receives the id held by this object; setSubFormValue
                            // passes the sub-form's own id here instead.
                            vSubView.setData(itemData,id);
                        }
                        break;
                    case 11:
                        FormCopyView vCopyView = (FormCopyView) viewMap.get(itemId);
                        // Copy widgets are filled only when there are copies. A copy item missing
                        // from rowData leaves the widget untouched.
                        if (vCopyView != null && itemData != null && itemData.copysList != null && itemData.copysList.size() > 0)
                        {
                        	vCopyView.setData(itemData);
                        }
                        break;
                        
                    case 12:
                    	// Unlike the other cases, the type-12 widget is checked only for a null
                    	// view, so setData runs here even when rowData has no entry for the item.
                    	FormWebView vEmptyView = (FormWebView)viewMap.get(itemId);
						if(vEmptyView!=null){
							vEmptyView.setData(itemData);
						}
						break;
                    default:
                        break;
                    }//end switch
                    // only the first matching plugin item is applied
                    break;
                }//end if 
            }//end additem for
        }//end for
    }

    /**
     * Fills widgets from a sub-form's row list in list order, using the type code carried by each
     * row rather than the plugin list. A null or empty list changes nothing, and rows whose item
     * id has no widget in viewMap are skipped. There is no driver flag here, so voice,
     * picture/video and file widgets are always filled. If two rows share an item id, the later
     * row's setData runs last.
     */
    public void setSubFormValue(CustfSubForm subForm)
    {
        if (subForm == null || subForm.formList == null
                || subForm.formList.size() <= 0)
        {
            return;
        }
        for (int i = 0; i < subForm.formList.size(); i++)
        {
            CustfFormRowData itemData = subForm.formList.get(i);
            // Rows are matched by itemId against the map keys, so a row for an item that has no
            // view is passed over instead of reaching the cast below.
            if (!viewMap.containsKey(itemData.itemId))
            {
                continue;
            }
            switch (itemData.itemType)
            {
            case 0:
                FormBaseDataRowView vBaseView = (FormBaseDataRowView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vBaseView.formId = id;
                    vBaseView.typeId = typeId;
                    vBaseView.setData(itemData);
                }
                break;
            case 1:
                FormTextView vTextView = (FormTextView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vTextView.setData(itemData);
                }
                break;
            case 2:
                FormNumView vNumView = (FormNumView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vNumView.setData(itemData);
                }
                break;
            case 3:
                FormSwitchView vSwitchView = (FormSwitchView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vSwitchView.setData(itemData);
                }
                break;
            case 4:
                FormDateTimeView vDateTimeView = (FormDateTimeView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vDateTimeView.setData(itemData);
                }
                break;
            case 5:
                FormQuoteView vQuoteView = (FormQuoteView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vQuoteView.setData(itemData);
                }
                break;
            case 6:
                RecordLayout vVoiceView = (RecordLayout) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vVoiceView.setData(itemData);
                }
                break;
            case 7:
                FormPicVideoView vPicVideoView = (FormPicVideoView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vPicVideoView.setData(itemData);
                }
                break;
            case 8:
                FileView vFileView = (FileView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vFileView.setData(itemData);
                }
                break;
            case 9:
                FormLocationView vLocationView = (FormLocationView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    vLocationView.setData(itemData);
                }
                break;
            case 10:
                FormSubView vSubView = (FormSubView) viewMap.get(itemData.itemId);
                if (itemData != null)
                {
                    // Widgets nested in a sub-form get the sub-form's id, not the id held by this
                    // object.
                    vSubView.setData(itemData,subForm.id);
                }
                break;
            case 11:
                FormCopyView vCopyView = (FormCopyView) viewMap.get(itemData.itemId);
                // A copy widget is filled only when the row has at least one copy; a null or empty
                // copy list leaves the widget as it was.
                if (vCopyView!=null && itemData.copysList != null && itemData.copysList.size() > 0)
                {
                	vCopyView.setData(itemData);
                }
                break;
                
            case 12:
            	FormWebView vEmptyView = (FormWebView)viewMap.get(itemData.itemId);
				// In sub-forms, the type-12 widget follows the same non-empty copy-list rule as
				// type 11, whereas setBillValue checks only the view.
				if(vEmptyView!=null && itemData.copysList != null && itemData.copysList.size() > 0){
					vEmptyView.setData(itemData);
				}
				break;
			
            default:
                break;
            }//end switch
        }
    }
    
    /**
     * Builds a one-element list holding a white action labelled 提交, with id "submit0" and a single
     * action type 100. The loop body runs exactly once, with i equal to 0. A fresh list and new
     * objects are made on each call, so a caller may change them without affecting other callers.
     */
    public static ArrayList<CustAction> getSubmitBtn()
    {
        ArrayList<CustAction> btnList = new ArrayList<CustAction>();
        
        for (int i = 0; i < 1; i++)
        {
            CustAction btn = new CustAction();
            
            btn.id = "submit" + i;
            btn.name = "提交";
            
            btn.setColor(Color.WHITE);
            
            CustActionType btnType = new CustActionType();
            btnType.type = 100;
            
            ArrayList<CustActionType> types = new ArrayList<CustActionType>();
            types.add(btnType);
            
            btn.types = types;
            
            btnList.add(btn);
        }
        
        return btnList;
    }
    
    /**
     * Builds a one-element list holding a white action labelled 保存, with id "submit1" and action
     * type 100. Its id and type are the same as the first button from getSubmitAndDelBtn, and its
     * type equals getSubmitBtn's, so code telling it apart from the submit button can rely only on
     * the id and label.
     */
    public static ArrayList<CustAction> getSaveBtn()
    {
        ArrayList<CustAction> btnList = new ArrayList<CustAction>();
        
        CustAction btn = new CustAction();
        
        btn.id = "submit" + 1;
        btn.name = "保存";
        
        btn.setColor(Color.WHITE);
        
        CustActionType btnType = new CustActionType();
        btnType.type = 100;
        
        ArrayList<CustActionType> types = new ArrayList<CustActionType>();
        types.add(btnType);
        
        btn.types = types;
        
        btnList.add(btn);
        
        return btnList;
    }
    
    
    /**
     * Returns a single white action rather than a list, with id "more1" and action type 102.
     */
    public static CustAction getMoreBtn()
    {
        CustAction btn = new CustAction();
        
        btn.id = "more" + 1;
        btn.name = "更多";
        
        btn.setColor(Color.WHITE);
        
        CustActionType btnType = new CustActionType();
        btnType.type = 102;
        
        ArrayList<CustActionType> types = new ArrayList<CustActionType>();
        types.add(btnType);
        
        btn.types = types;
        
        return btn;
    }
    
    
    /**
     * Builds two white actions in order: index 0 is 保存 with id "submit1" and type 100, and index 1
     * is 删除 with id "submit2" and type 101. Each button gets its own CustActionType and type list,
     * so changing one button's types leaves the other's unchanged.
     */
    public static ArrayList<CustAction> getSubmitAndDelBtn()
    {
        ArrayList<CustAction> btnList = new ArrayList<CustAction>();
        
        for (int i = 0; i < 2; i++)
        {
            CustAction btn = new CustAction();
            
            CustActionType btnType = new CustActionType();
            
            // i picks which of the two fixed buttons is built; no third case is needed because the
            // loop stops before 2.
            if (i == 0)
            {
                btn.id = "submit" + 1;
                btn.name = "保存";
                
                btnType.type = 100;
            }
            else
            {
                btn.id = "submit" + 2;
                btn.name = "删除";
                
                btnType.type = 101;
            }
            
            btn.setColor(Color.WHITE);
            
            ArrayList<CustActionType> types = new ArrayList<CustActionType>();
            types.add(btnType);
            
            btn.types = types;
            
            btnList.add(btn);
        }
        
        return btnList;
    }
    
    
}
