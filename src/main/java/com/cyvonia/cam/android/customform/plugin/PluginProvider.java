/*
 * Builds the on-screen input view for each form item in list order, appends it to a caller's
 * LinearLayout and indexes it by item id. getInputViews picks the view class from the item's
 * numeric type. It skips items whose state is STATE_NO_SHOW, except for type 13, and records both
 * the list and the resulting map in fields. makeMapByItemList builds the matching id-to-item index
 * for a list.
 */
package com.cyvonia.cam.android.customform.plugin;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.common.CustomFormConsts;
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
import com.cyvonia.cam.android.customform.view.widget.FormWebView;
import com.cyvonia.cam.android.phone.CAMApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 插件生产工厂
 * 
 */
public class PluginProvider {
	private Context context;
	private CAMApp app;
	/**
	 * Views from the last getInputViews call, keyed by item id. This is null after a call with a
	 * null argument.
	 */
	private HashMap<String, View> allInputViewMap;
	private Handler retHandler;
	private HashMap<String, CustfFormRowData> submitData;
	private ArrayList<CustfPluginItem> allDetailItemList;

	/**
	 * The context is used to create views. The handler and row-data map are kept as the references
	 * given, not copied.
	 */
	public PluginProvider(Context context, Handler customRetHandler,
			HashMap<String, CustfFormRowData> data) {
		this.context = context;
		app = CAMApp.getInstance();
		this.retHandler = customRetHandler;
		submitData = data;
	}

	/**
	 * Returns null when either argument is null, and otherwise a new map from item id to created
	 * view. The layout is never cleared, so calling twice on one layout adds a second set of
	 * views.
	 */
	public HashMap<String, View> getInputViews(
			ArrayList<CustfPluginItem> allDetailItemList,
			LinearLayout layout_enter) {
		// Even on this early exit the list is recorded, so a non-null list with a null layout is
		// saved while the view map is cleared.
		if (null == allDetailItemList || null == layout_enter) {
			this.allDetailItemList = allDetailItemList;
			allInputViewMap = null;
			return null;
		}
		HashMap<String, View> allViewMap = new HashMap<String, View>();
		int itemType = -1;
		// Every child added below shares this one LayoutParams object, with full width and content
		// height.
		ViewGroup.LayoutParams parm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 按组件类型创建对应的输入视图
		for (CustfPluginItem currentItem : allDetailItemList) {
			itemType = currentItem.itemType;
			// Types 0 through 13 are handled, and any other type, such as 20, gets no view and no
			// map entry. Example: items of type 1 with state 0, type 3 with state 2, and type 13
			// with state 2 give a text view and a reject view, so the map has two entries.
			switch (itemType) {
			case 0:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormBaseDataRowView baseView = new FormBaseDataRowView(
							context, currentItem);
					layout_enter.addView(baseView, parm);
					// A later item with the same itemId replaces this map entry, while both views
					// stay in the layout.
					allViewMap.put(currentItem.itemId, baseView);
				}
				break;
			case 1:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormTextView textLayout = new FormTextView(context, app,
							currentItem);
					layout_enter.addView(textLayout, parm);
					allViewMap.put(currentItem.itemId, textLayout);
				}
				break;
			case 2:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormNumView numView = new FormNumView(context, app,
							currentItem);
					layout_enter.addView(numView, parm);
					allViewMap.put(currentItem.itemId, numView);
				}
				break;
			case 3:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormSwitchView switchView = new FormSwitchView(context,
							app, currentItem);
					layout_enter.addView(switchView, parm);
					allViewMap.put(currentItem.itemId, switchView);
				}
				break;
			case 4:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormDateTimeView dateView = new FormDateTimeView(context,
							app, currentItem);
					layout_enter.addView(dateView, parm);
					allViewMap.put(currentItem.itemId, dateView);
				}
				break;
			case 5:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormQuoteView quoteView = new FormQuoteView(context, app,
							currentItem);
					layout_enter.addView(quoteView, parm);
					allViewMap.put(currentItem.itemId, quoteView);
				}
				break;
			case 6:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					// Unlike the other views, RecordLayout is passed no CAMApp, a null second
					// argument and a false flag.
					RecordLayout recordLayout = new RecordLayout(context, null,
							currentItem, false);
					layout_enter.addView(recordLayout, parm);
					allViewMap.put(currentItem.itemId, recordLayout);
				}
				break;
			case 7:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormPicVideoView picVideoView = new FormPicVideoView(context, app, currentItem);
					layout_enter.addView(picVideoView, parm);
					allViewMap.put(currentItem.itemId, picVideoView);
				}
				break;
			case 8:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FileView fileLayout = new FileView(context, app, currentItem);
					layout_enter.addView(fileLayout, parm);
					allViewMap.put(currentItem.itemId, fileLayout);
				}
				break;
			case 9:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormLocationView locateView = new FormLocationView(context,
							app, currentItem);
					layout_enter.addView(locateView, parm);
					allViewMap.put(currentItem.itemId, locateView);
				}
				break;
			case 10:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormSubView subView = new FormSubView(context, app, currentItem);
					layout_enter.addView(subView, parm);
					allViewMap.put(currentItem.itemId, subView);
				}
				break;
			case 11:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormCopyView copyView = new FormCopyView(context, app, currentItem);
					layout_enter.addView(copyView, parm);
					allViewMap.put(currentItem.itemId, copyView);
				}
				break;
			case 12:
				if (currentItem.state != CustomFormConsts.STATE_NO_SHOW) {
					FormWebView webView = new FormWebView(context, app, currentItem);
					layout_enter.addView(webView, parm);
					allViewMap.put(currentItem.itemId, webView);
				}
				break;
			case 13:
				// No state check is made, so type 13 is built even when its state is
				// STATE_NO_SHOW.
				FormRejectEditView rejectView = new FormRejectEditView(context, currentItem);
				layout_enter.addView(rejectView, parm);
				allViewMap.put(currentItem.itemId, rejectView);
				break;
			}
		}
		// These fields are set only after every view is built, so they describe the list that was
		// just laid out.
		this.allDetailItemList = allDetailItemList;
		allInputViewMap = allViewMap;
		return allViewMap;
	}

	/**
	 * Returns null for a null list and an empty map for an empty list.
	 */
	public HashMap<String, CustfPluginItem> makeMapByItemList(
			ArrayList<CustfPluginItem> list) {
		if (list != null) {
			HashMap<String, CustfPluginItem> map = new HashMap<String, CustfPluginItem>();
			for (CustfPluginItem item : list) {
				// With duplicate ids the last item in list order wins, and a null element throws
				// here.
				map.put(item.itemId, item);
			}
			return map;
		}
		return null;
	}
}
