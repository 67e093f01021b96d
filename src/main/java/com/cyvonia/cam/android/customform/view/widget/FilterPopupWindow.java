/*
 * A full-screen popup that turns each CustFilter into a CustfPluginItem, has PluginProvider build
 * input views for those items inside the body layout, and pre-fills the views from the filters'
 * stored values. Submit and reset both dismiss the window and send empty message 0 to the handler,
 * so the message alone does not tell them apart. Reset clears the views first, and getValue
 * serializes whatever the views then hold.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvonia.cam.android.customform.bean.CustFilter;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.plugin.PluginProvider;
import com.cyvonia.cam.android.customform.util.CustfJsonUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class FilterPopupWindow extends PopupWindow {
	private CAMApp app;
	private LayoutProportion lp;
	private LinearLayout body;
	private LinearLayout resetBtn;
	private LinearLayout btnLay;
	private LinearLayout submitBtn;
	private Button bg;
	private ArrayList<CustfPluginItem> pluginList = new ArrayList<CustfPluginItem>();
	private ArrayList<CustFilter> filtes;
	private Context mContext;
	private Handler mHandler;
	private HashMap<String, View> viewMap;
	private PluginProvider pluginProvider;
	
	/**
	 * The order of the init calls matters: pluginList must be filled before initCondition builds
	 * views from it, and initView must run before initCondition and initEvent, which use body and
	 * the buttons.
	 */
	public FilterPopupWindow(Context mContext, ArrayList<CustFilter> filtes, Handler mHandler) {
		super(mContext);
		this.filtes = filtes;
		this.mContext = mContext;
		this.mHandler = mHandler;
		app = CAMApp.getInstance();
		lp = app.getProportion();
		pluginProvider = new PluginProvider(mContext, null, null);
		initPlugin();
		initPopup();
		initView();
		initCondition();
		initEvent();
	}
	
	/**
	 * viewMap is still null here if no filters were given, because initCondition only assigns it
	 * for a non-empty pluginList.
	 */
	public JSONArray getValue() {
		return CustfJsonUtil.getSubmitJson(viewMap, pluginList, 0);
	}
	
	/**
	 * Adds one item per filter, in list order; a filter with an unlisted type is still added and
	 * keeps the item's default type fields.
	 */
	private void initPlugin() {
		for (int i = 0; i < filtes.size(); i++) {
			CustFilter filter = filtes.get(i);
			CustfPluginItem item = new CustfPluginItem();
			item.id = filter.id;
			item.itemId = filter.itemid;
			item.name = filter.title;
			item.multiple = filter.multiple;
			item.functionId = filter.functionId;
			// filter type -> plugin item type
			switch (filter.type) {
			// Besides the item type, type 0 also sets baseType 3, type 2 limits input to 2
			// decimals, and type 4 sets dateFormat 0.
			case 0:
				item.baseType = 3;
				item.itemType = 0;
				break;
			case 1:
				item.itemType = 1;
				break;
			case 2:
				item.maxDecimal = 2;
				item.itemType = 2;
				break;
			case 3:
				item.itemType = 3;
				break;
			case 4:
				item.dateFormat = 0;
				item.itemType = 4;
				break;
			default:
				break;
			}
			pluginList.add(item);
		}
	}
	
	public HashMap<String,View> getViewMap(){
		return viewMap;
	}
	
	private void initEvent() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The window is dismissed before the handler is notified.
				dismiss();
				mHandler.sendEmptyMessage(0);
			}
		});
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Views are cleared before the message is sent, so the handler sees the reset
				// state through getValue.
				CustfJsonUtil.reset(viewMap, pluginList);
				mHandler.sendEmptyMessage(0);
			}
		});
		
		// Tapping the background only dismisses: no message is sent, and any edits stay in the
		// views.
		bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initPopup() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// PluginProvider-independent: PopupWindow needs a background drawable for outside touches
		// to dismiss it; colour 0 is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setOutsideTouchable(true);
	}
	
	private void initCondition() {
		if (pluginList != null && pluginList.size() > 0) {
			viewMap = pluginProvider.getInputViews(pluginList, body);
		}
		for (CustFilter filter : filtes) {
			CustfFormRowData data = new CustfFormRowData();
			data.state = 0;
			switch (filter.type) {
			case 1:
				if (!StringUtil.isEmpty(filter.text)) {
					data.text = filter.text;
					// Views are looked up by itemid, and each cast expects the view class that
					// matches the filter type; a missing view is skipped.
					FormTextView v = (FormTextView) viewMap.get(filter.itemid);
					if (v != null) {
						v.setData(data);;
					}
				}
				break;
			case 2:
				if (!StringUtil.isEmpty(filter.text)) {
					// The text must parse as a double, for example "12.5"; otherwise parseDouble
					// throws and construction fails.
					data.number = Double.parseDouble(filter.text);;
					FormNumView v = (FormNumView) viewMap.get(filter.itemid);
					if (v != null) {
						v.setData(data);;
					}
				}
				break;
			case 3:
				// Unlike the other types, the switch state is applied whenever the view exists,
				// with no emptiness check.
				FormSwitchView vv = (FormSwitchView) viewMap.get(filter.itemid);
				if (vv != null) {
					data.on = filter.on;
					vv.setData(data);
				}
				break;
			case 4:
				// A time of 0 or less counts as unset and leaves the view's default.
				if (filter.time > 0) {
					data.time = filter.time;
					FormDateTimeView v = (FormDateTimeView) viewMap.get(filter.itemid);
					if (v != null) {
						v.setData(data);;
					}
				}
				break;
			case 0:
				if (filter.baseValues != null) {
					data.baseValues = new ArrayList<>();
					// The view receives the filter's own list instance.
					data.baseValues = filter.baseValues;
					FormBaseDataRowView v = (FormBaseDataRowView) viewMap.get(filter.itemid);
					if (v != null) {
						v.setData(data);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.filter_popup_view, null);
		setContentView(view);
		
		body = (LinearLayout) view.findViewById(R.id.filter_body_lay);
		btnLay = (LinearLayout) view.findViewById(R.id.filter_button_layout);
		submitBtn = (LinearLayout) view.findViewById(R.id.filter_submit_btn);
		resetBtn = (LinearLayout) view.findViewById(R.id.filter_reset_btn);
		bg = (Button) view.findViewById(R.id.filter_bg_btn);
		
		// Body and button bar are 90% of layoutW; for example, a layoutW of 720 gives 648 px.
		body.getLayoutParams().width = (int)(lp.layoutW*0.9);
		btnLay.getLayoutParams().height = lp.bottomH;
		btnLay.getLayoutParams().width = (int)(lp.layoutW*0.9);
	}
}
