/*
 * Shows one sub-form field of a custom form: a title bar, an item count, an add button and a
 * collapsible list of sub-form rows. The constructor inflates the layout, builds style maps from
 * the field definition, wires the click handlers, registers its edit collections in shared maps on
 * the app, and creates the adapter. setData then loads the rows and builds display rows through
 * getListData. Later edits arrive through addSubForm, modifySubForm, delSubForm and handler
 * message 1026, which keep list, showlists, addList, alterMap and delMap in step. getSubmitJSON
 * and getOldSubmitJSON turn that state into JSON, and navigation goes through
 * startActivityForResult on the hosting CustomFormDetailActivity.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.activity.CustomSubsidiaryFormListActivity;
import com.cyvonia.cam.android.customform.adapter.CustomSubsidiaryAdapter;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfListData;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.bean.PositionBean;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.customform.util.CustfJsonUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormSubView extends RelativeLayout{
	/**
	 * Rows currently held. A row's type is 0 when loaded unchanged, 1 when added here and 2 when
	 * modified. setData replaces this reference with data.subFormList, so later edits change that
	 * list directly.
	 */
	public ArrayList<CustfSubForm> list = new ArrayList<CustfSubForm>();
	/**列表中单个条目的数据*/
	private CustfFormRowData data;
	/**
	 * Display rows, one per held row at the same index. The adapter keeps this same instance, so
	 * it is cleared and refilled and never reassigned.
	 */
	private ArrayList<CustfListData> showlists = new ArrayList<CustfListData>();
	/**数据类型*/
	private CustfPluginItem param;
	/**
	 * Field definitions of the sub-form keyed by itemId, taken from param.relatedForm. getListData
	 * takes field names and date formats from here.
	 */
	private HashMap<String, CustfPluginItem> subformStyle = new HashMap<String, CustfPluginItem>();
	/**
	 * Column definitions from param.quotedOrSublistItem, handed to the adapter.
	 */
	private ArrayList<CustfPluginListItem> listStyle = new ArrayList<CustfPluginListItem>();
	/**控件类型*/
	private HashMap<String, CustfPluginListItem> allStyleMap;

	private Context mContext;
	private String id;
	private CAMApp app;
	private ForScrollListView listView;
	private String typeId;
	private Button enter;
	/**
	 * Copied from param.state, then from data.state. In setData, 0 shows the add button, 1 hides
	 * it and 2 hides the whole view.
	 */
	public int state;
	private RelativeLayout item, topLay, bottomLay, addLay,countLay;
	/**添加的子表单*/
	private ArrayList<CustfSubForm> addList;
	private CustomSubsidiaryAdapter adapter;
	/**
	 * Chooses between the two submit and navigation modes. gotoSubList does nothing while this is
	 * false. It is refreshed from the host in setData and setNewEip.
	 */
	public boolean isNewEip;
	/**
	 * Modified rows keyed by id. The same instance is registered in app.alterSubMap.
	 */
	private HashMap<String, CustfSubForm> alterMap;
	/**
	 * Ids of deleted rows that were loaded (type 0), with the id as both key and value. It is
	 * registered in app.delSubMap, and getSubmitJSON sends its values as deletelist.
	 */
	private HashMap<String, String> delMap;
	private ImageView addImg,arrowImg;
	private TextView tv_title, tv_count;
	private LayoutProportion lp;
	private String itemId;
	
	/**是否浮空*/
	private boolean isFloat;
	
	public HashMap<String, CustfPluginItem> pluginItemMap;

	/**
	 * The call order matters. initView needs lp and param. getStytle must fill listStyle before
	 * initAdapter hands it to the adapter. initMap must create the edit collections before any
	 * add, modify or delete.
	 */
	public FormSubView(Context context, CAMApp app, CustfPluginItem param) {
		super(context);
		mContext = context;
		this.app = app;
		this.param = param;
		this.itemId = param.itemId;
		this.state = param.state;
		lp = app.getProportion();
		initView();
		getStytle();
		initEvent();
		
		initMap();
		initAdapter();

	}
	/**
	 * Creates fresh edit collections and puts them into the app-level maps under itemId, replacing
	 * any earlier entry for the same field. The app therefore sees the very objects this view
	 * mutates.
	 */
	private void initMap(){
		addList = new ArrayList<CustfSubForm>();
		alterMap = new HashMap<String, CustfSubForm>();
		delMap = new HashMap<String, String>();
		app.addSubMap.put(param.itemId, addList);
		app.alterSubMap.put(param.itemId, alterMap);
		app.delSubMap.put(param.itemId, delMap);
	}
	/**
	 * Builds a new adapter on each call, and setData calls it again. The state passed is
	 * data.state once data is set, or param.state before that. FormListHandler receives the
	 * adapter's delete messages.
	 */
	private void initAdapter(){
		listView.setDividerHeight(0);
		if(data != null){
			adapter = new CustomSubsidiaryAdapter(mContext, new FormListHandler(), listStyle,
					showlists, listView,data.state);
		}else{
			adapter = new CustomSubsidiaryAdapter(mContext, new FormListHandler(), listStyle,
					showlists, listView,param.state);
		}
		listView.setAdapter(adapter);
	}
	/**
	 * Each call rebuilds allStyleMap but only appends to listStyle and subformStyle. If the
	 * definition lists are null or empty, both stay empty and getListData then produces no
	 * entries.
	 */
	private void getStytle() {
		if (param != null) {
			ArrayList<CustfPluginListItem> lists =  param.quotedOrSublistItem;
			allStyleMap = new HashMap<String, CustfPluginListItem>();
			if (lists != null && lists.size() > 0) {
				for (int i = 0; i < lists.size(); i++) {
					CustfPluginListItem item = lists.get(i);
					allStyleMap.put(item.itemId, item);
					listStyle.add(item);
				}
			}
			ArrayList<CustfPluginItem> subs = param.relatedForm;
			if (subs != null && subs.size() > 0) {
				for (int i = 0; i < subs.size(); i++) {
					CustfPluginItem item = subs.get(i);
					subformStyle.put(item.itemId, item);
				}
			}
		}
	}

	/**
	 * The top and bottom bars both open the full list screen. The count bar toggles the inline
	 * list, and the add bar opens an empty detail screen.
	 */
	private void initEvent() {
		topLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSubList();
			}

		});
		bottomLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSubList();
			}
		});
		countLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				countLayClick();
			}
			
		});
		addLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addSubClick();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads id and typeId from the host again before building the intent, so the
				// latest master id is passed on.
				if(mContext instanceof CustomFormDetailActivity){
					FormSubView.this.id = ((CustomFormDetailActivity)mContext).id;
					app.masterId = FormSubView.this.id;
					typeId = ((CustomFormDetailActivity)mContext).typeId;
				}
				// position indexes list directly, which relies on the adapter rows matching list
				// order.
				CustfSubForm formItem = list.get(position);
				Intent it = new Intent();
				it.putExtra("pluginItem", param);
				it.putExtra("id", formItem.id);
				it.putExtra("parentId", FormSubView.this.id);
				it.putExtra("state", data.state);
				it.putExtra("typeid", typeId);
				it.putExtra("title", param.name);
				it.putExtra("itemid", param.itemId);
				// 从subform进入
				it.putExtra("from", 1);
				it.setClass(mContext, CustomFormDetailActivity.class);
				it.putExtra("value", formItem);
				// The result returns to the host with request code 1027.
				if(mContext instanceof CustomFormDetailActivity){
					((CustomFormDetailActivity)mContext).startActivityForResult(
							it, 1027);
				}
			}
		});
	}
	/**
	 * Opens the full sub-form list screen, but only in new mode. The state comes from the loaded
	 * row data if present, otherwise from the field definition.
	 */
	public void gotoSubList(){

		if(!isNewEip)return;
		Intent intent = new Intent();
		if(mContext instanceof CustomFormDetailActivity){
			id = ((CustomFormDetailActivity)mContext).id;
			app.masterId = id;
			typeId = ((CustomFormDetailActivity)mContext).typeId;
		}
		intent.putExtra("itemid", param.itemId);
		intent.putExtra("typeid", typeId);
		intent.putExtra("title", param.name);
		intent.putExtra("id", id);
		if(data != null){
			intent.putExtra("state", data.state);
		}else{
			if(param != null){
				intent.putExtra("state", param.state);
			}
		}
		intent.setClass(mContext, CustomSubsidiaryFormListActivity.class);
		// Only a CustomFormDetailActivity host starts the screen, using request code 108 and a
		// slide-left animation.
		if(mContext instanceof CustomFormDetailActivity){
			intent.putExtra("isadd", ((CustomFormDetailActivity)mContext).isAdd);
			intent.putExtra("detailtype", ((CustomFormDetailActivity)mContext).detailType);
			((CustomFormDetailActivity)mContext).startActivityForResult(intent, 108);
			((CustomFormDetailActivity)mContext).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	public void setNewEip(){
		if(mContext instanceof CustomFormDetailActivity){
			isNewEip = ((CustomFormDetailActivity)mContext).isNewEip;
		}
	}
	/**
	 * Toggles the inline list. When collapsing, it first asks the host to scroll to this view's
	 * top. The arrow points up while the list is expanded and down while it is collapsed.
	 */
	public void countLayClick(){
		if(listView.getVisibility() == View.VISIBLE){
			if(mContext instanceof CustomFormDetailActivity){
				((CustomFormDetailActivity)mContext).scrollY(getTop());
			}
			listView.setVisibility(View.GONE);
			arrowImg.setBackgroundResource(R.drawable.arrow_down);
		}else{
			listView.setVisibility(View.VISIBLE);
			arrowImg.setBackgroundResource(R.drawable.arrow_up);
		}
	}
	/**
	 * Opens an empty detail screen with isadd true and from 1. The host receives the result with
	 * request code 1024.
	 */
	public void addSubClick() {

		if(mContext instanceof CustomFormDetailActivity){
			id = ((CustomFormDetailActivity)mContext).id;
			app.masterId = id;
			typeId = ((CustomFormDetailActivity)mContext).typeId;
		}
		Intent intent = new Intent();
		intent.putExtra("pluginItem", param);
		intent.putExtra("parentId", id);
		intent.putExtra("typeid", typeId);
		intent.putExtra("title", param.name);
		intent.putExtra("isadd", true);
		intent.putExtra("from", 1);
		intent.putExtra("itemid", param.itemId);
		if(mContext instanceof CustomFormDetailActivity){
			intent.putExtra("detailtype", ((CustomFormDetailActivity)mContext).detailType);
			intent.setClass(mContext, CustomFormDetailActivity.class);
			((CustomFormDetailActivity)mContext).startActivityForResult(intent,
					1024);
		}
	}
	/**
	 * Rebuilds the adapter and replaces list with data.subFormList, keeping the type marks of rows
	 * added or modified earlier. It then recomputes the count and display rows and applies the
	 * state. For example, if the old list held id "a" with type 2 and the new list also contains
	 * "a", the new "a" gets type 2.
	 */
	public void setData(CustfFormRowData data,String id){
		this.data = data;
		this.id = id;
		initAdapter();
		if(data.subFormList != null ){
			// Maps id to type for every held row with type above 0.
			HashMap<String, Integer> oldSubs = new HashMap<String, Integer>();
			if(list.size()>0){
				for(CustfSubForm subForm : list){
					if(subForm.type > 0){//新增或修改的
						oldSubs.put(subForm.id, subForm.type);
					}
				}
			}
			list = data.subFormList;
			showlists.clear();
			if(oldSubs.size()>0){
				int count = 0;
				for(CustfSubForm subForm : list){
					if(oldSubs.containsKey(subForm.id)){
						subForm.type = oldSubs.get(subForm.id);
						count++;
						// Stops once as many rows have matched as there are saved marks.
						if(count >= oldSubs.size()){
							break;
						}
					}
				}
			}
			if(mContext instanceof CustomFormDetailActivity){
				isNewEip = ((CustomFormDetailActivity)mContext).isNewEip;
			}
			if(!isNewEip){//老的eip条数要和子表单条数相等
				enter.setVisibility(View.GONE);
				// In old mode the count is forced to the number of rows held. In new mode the
				// count stays as given and may be larger than the rows held.
				data.count = list.size();
			}
			// When the count is above 0, param.isSpread decides whether the list starts expanded.
			// A zero count always collapses it.
			if(data.count > 0){
				tv_count.setText("共" + data.count + "条");
				if(param.isSpread){
					arrowImg.setBackgroundResource(R.drawable.arrow_up);
					listView.setVisibility(View.VISIBLE);
				}else{
					arrowImg.setBackgroundResource(R.drawable.arrow_down);
					listView.setVisibility(View.GONE);
				}
			}else{
				listView.setVisibility(View.GONE);
				arrowImg.setBackgroundResource(R.drawable.arrow_down);
			}
			// getShowList returns null for an empty list, and showlists then stays empty.
			ArrayList<CustfListData> showlist = getShowList(list);
			if(showlist != null && showlist.size() > 0){
				showlists.addAll(showlist);
				adapter.notifyDataSetChanged();
			}
		}else{
			list.clear();
			showlists.clear();
		}
		this.state = data.state;
		// States other than 0, 1 and 2 leave visibility unchanged.
		switch(data.state){
			case 0:
				addLay.setVisibility(View.VISIBLE);
				break;
			case 1:
				addLay.setVisibility(View.GONE);
				break;
			case 2:
				this.setVisibility(View.GONE);
				break;
		}
	}
	/**获取列表显示数据*/
	private ArrayList<CustfListData> getShowList(ArrayList<CustfSubForm> list){
		// Converts the rows in order, so display row i belongs to list row i. Each row is first
		// stamped with data.state. Returns null for a null or empty list.
		if(list != null && list.size() > 0){
			ArrayList<CustfListData> lists = new ArrayList<CustfListData>();
			for(int i = 0;i<list.size();i++){
				CustfSubForm formItem = list.get(i);
				formItem.state = data.state;
				CustfListData item= getListData(formItem);
				lists.add(item);
			}
			return lists;
		}
		return null;
	}
	/**获取单个子表单数据*/
	private CustfListData getListData(CustfSubForm item){

		// The local data shadows the field of the same name. Only fields that also appear in
		// allStyleMap (the list columns) become entries keyed by itemId. A row without fields
		// yields null.
		CustfListData data = new CustfListData();
		data.id = item.id;
		data.subForm = item;
		HashMap<String, CustfListFormData> lists = new HashMap<String, CustfListFormData>();
		ArrayList<CustfFormRowData> formList = item.formList;
		if(formList != null && formList.size() > 0){
			for(int i = 0; i < formList.size(); i++){
				CustfFormRowData formItem = formList.get(i);
				// plugin may be null. Field names and dates are then left out.
				CustfPluginItem plugin = subformStyle.get(formItem.itemId);
				if(allStyleMap.containsKey(formItem.itemId)){
					CustfPluginListItem listItem = allStyleMap.get(formItem.itemId);
					CustfListFormData formData = new CustfListFormData();
					formData.itemId = formItem.itemId;
					String text = "";					
					// Codes handled: 1 text, 2 number, 0 single or multiple choice, 4 date, 7
					// images or files, 9 location. Any other code adds nothing.
					switch(formItem.itemType){
						//文本
						case 1:
						// showvalue controls the value and showname adds a "name：" prefix. An
						// entry is stored only when the resulting text is non-empty. So with
						// showvalue false, showname true and name "Title", the stored text is
						// "Title：".
						formData.dataType = 0;
						if(listItem.showvalue){
							text = formItem.text;
						}
						formData.text = formItem.text;
						if(listItem.showname && plugin != null){
							text = plugin.name + "：" + text;
						}
						if(!StringUtil.isEmpty(text)){
							formData.text = text;
							lists.put(formData.itemId, formData);
						}
						break;
						//数字
						case 2:
							formData.dataType = 0;//数字
							if(listItem.showvalue){
								// Formats the number to two decimals. A result of "-1" is treated
								// as no value.
								text = CustfHelper.formatDouble(formItem.number,2);
								if(text.equals("-1")){
									text = "";
								}
							}
							if(listItem.showname && plugin != null){
								text = plugin.name + "：" + text;
							}
							if(!StringUtil.isEmpty(text)){
								formData.text = text;
								lists.put(formData.itemId, formData);
							}
						break;
						//单选
						//多选
						case 0:
							// Joins the values with "、". Values A, B and C give "A、B、C", and a
							// single value A gives "A".
							if(listItem.showvalue){
								if(formItem.baseValues != null && formItem.baseValues.size()>0){
									if(formItem.baseValues.size() == 1){
										text = formItem.baseValues.get(0).value+"";
									}else{
										for(int j = 0; j < formItem.baseValues.size(); j++){
											CustfBaseValue baseValue = formItem.baseValues.get(j);
											if(j == formItem.baseValues.size()-1){
												text += baseValue.value;
											}else{
												text += baseValue.value+"、";
											}
										}
									}
								}
							}
							if(listItem.showname && plugin != null){
								text = plugin.name + "：" + text;
							}
							formData.dataType = 0;//纯文字
							if(!StringUtil.isEmpty(text)){
								formData.text = text;
								lists.put(formData.itemId, formData);
							}
						break;
						//日期
						case 4:
							formData.dataType = 0;
							if(listItem.showvalue){
								// Only a time above 0 is formatted.
								if(formItem.time > 0 && plugin != null){
									// The date format comes from the field's definition, so no
									// date is shown when there is none.
									String dateFormat = CustfHelper.getDateFormatByType(plugin.dateFormat);
									text = CustfHelper.formatTime(formItem.time, dateFormat);
								}
							}
							formData.text= text;
							if(listItem.showname && plugin != null){
								text = plugin.name + "：" + text;
							}
							if(!StringUtil.isEmpty(text)){
								formData.text = text;
								lists.put(formData.itemId,formData);
							}
						break;
						//图片
						//附件
						case 7:
								// Stored only when files exist. Each FileInfo carries just the
								// url, and showname and showvalue are not consulted.
								formData.dataType = 1;
								if(formItem.fileBeans != null && formItem.fileBeans.size()>0){
									ArrayList<FileInfo> files = new ArrayList<FileInfo>();
									for(int j = 0; j < formItem.fileBeans.size(); j++){
										FileBean bean = formItem.fileBeans.get(j);
										FileInfo info = new FileInfo();
										info.setUrl(bean.getUrl());
										files.add(info);
									}
									formData.files = files;
									lists.put(formData.itemId, formData);
								}
							break;
						// 地点//经纬度
						case 9:
							// Latitude and longitude are copied whenever a location exists, but
							// the entry is stored only when its text is non-empty.
							formData.dataType = 2;
							CustfLocation locations = formItem.location;
							if(listItem.showvalue){
								if(locations != null){
									text = locations.address;
								}
							}
							
							if(listItem.showname && plugin != null){
								text = plugin.name + "：" + text;
							}
							if(locations != null){
								formData.lat = locations.lat;
								formData.lng = locations.lng;
							}
							if(!StringUtil.isEmpty(text)){
								formData.text = text;
								lists.put(formData.itemId, formData);
							}
							break;
					}
				}
			}
			data.formDatas = lists;
			return data;
		}
		return null;
	}
	/**
	 * New-mode submission. deletelist holds the deleted ids, and modifylist holds a {subid, value}
	 * object for each added or modified row. With rows present, the object is returned even when
	 * modifylist is empty. With no rows, a required field sets the host's error text and returns
	 * null. A field that is not required returns the object only when deletions exist, otherwise
	 * null.
	 */
	public JSONObject getSubmitJSON(){
		JSONObject object = new JSONObject();
		JSONArray arrayMidfy = new JSONArray();// 所有修改过的(新增的、修改的)对象集合
		JSONArray arrayDel = new JSONArray();// 删除的
		try {
			if(delMap.size()>0){
				Set<Map.Entry<String, String>> set = delMap.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
					arrayDel.put(entry.getValue());
				}
				object.put("deletelist", arrayDel);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(list!=null&&list.size()>0){
			try {
				CustfSubForm tempFormData;
				for (int i = 0; i < list.size(); i++) {
					tempFormData = list.get(i);
					// Rows of type 0 are unchanged and are not sent.
					if (tempFormData.type > 0) {
						JSONObject tempJson = new JSONObject();
						tempJson.put("subid",tempFormData.id);
						if (tempFormData.formList != null&& tempFormData.formList.size() > 0) {
							tempJson.put("value", DefinitionFileHelper
									.parseFormDetails(tempFormData.formList));
						}
						arrayMidfy.put(tempJson);
					}
				}
				object.put("modifylist", arrayMidfy);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			// The error text is set only when the host has none yet, so the first error is kept.
			if(param.notNull){
				if(mContext instanceof CustomFormDetailActivity){
					if(StringUtil.isEmpty(((CustomFormDetailActivity)mContext).hasError)){
						((CustomFormDetailActivity)mContext).hasError = "请添加"+ param.name;
					}
				}
			}else{
				if(arrayDel.length() > 0){
					return object;
				}
			}
			try {
				object.put("empty", true);
			} catch (Exception e) {
			}
			return null;
		}
		return object;
	}

	/**老的eip提交数据方式*/
	public JSONArray getOldSubmitJSON(){
		// A row state above 0 returns null. Otherwise every row is sent whatever its type, and a
		// required field with no rows sets the host's error text but still returns an empty array.
		if(data != null && data.state > 0){
			return null;
		}
		JSONArray arrayMidfy = new JSONArray();
		if(list != null && list.size() > 0){
			try {
				CustfSubForm tempFormData;
				for (int i = 0; i < list.size(); i++) {
					tempFormData = list.get(i);
						JSONObject tempJson = new JSONObject();
						tempJson.put("subid",tempFormData.id);
						if (tempFormData.formList != null&& tempFormData.formList.size() > 0) {
							tempJson.put("value", DefinitionFileHelper
									.parseFormDetails(tempFormData.formList));
						}
						arrayMidfy.put(tempJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(param.notNull){
				if(mContext instanceof CustomFormDetailActivity){
					if(StringUtil.isEmpty(((CustomFormDetailActivity)mContext).hasError)){
						((CustomFormDetailActivity)mContext).hasError = "请添加"+ param.name;
					}
				}
			}
			
		}
		return arrayMidfy;
	}

	/**
	 * Message 1026 carries the display row the adapter deleted. The handler removes the matching
	 * held row, records a loaded row (type 0) in delMap or removes an added or modified row from
	 * addList and alterMap, and lowers the count.
	 */
	private class FormListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1026:
				CustfListData listData = (CustfListData) msg.obj;
				int length = list.size();
				for(int i = 0;i<length;i++){
					CustfSubForm formbean = list.get(i);
					if(listData.id.equals(formbean.id)){
						// The loop breaks right after the removal, so the shifted indexes are
						// never read.
						list.remove(i);
						if(formbean.type == 0){//直接删除
							delMap.put(formbean.id, formbean.id);
						}else{
							CustfHelper.removeSubForm(addList, formbean.id);
							if(alterMap.containsKey(formbean.id)){
								alterMap.remove(formbean.id);
							}
						}
						data.count = data.count - 1;
						tv_count.setText("共" + data.count + "条");
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Removes a sub form by id. An empty id does nothing. The row is dropped from list, and from
	 * showlists at the same index when that index is shown.
	 */
	public void delSubForm(String cardid) {
		if (StringUtil.isEmpty(cardid)) {
			return;
		}
		// Removing from list and from showlists at the same index keeps the two aligned.
		int length = list.size();
		boolean found = false;
		for (int i = 0; i < length; i++) {
			CustfSubForm formItem = list.get(i);
			if (cardid.equals(formItem.id)) {
				found = true;
				CustfSubForm tempformData = list.get(i);
				if(tempformData.type == 0){//直接删除
					delMap.put(tempformData.id, tempformData.id);
				}else{
					CustfHelper.removeSubForm(addList, tempformData.id);
					if(alterMap.containsKey(cardid)){
						alterMap.remove(cardid);
					}
				}
				list.remove(tempformData);
				data.count = data.count - 1;
				tv_count.setText("共" + data.count + "条");
				if(i < showlists.size()){
					showlists.remove(i);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
		// An id not held in list still lowers the count by one, since in new mode the count can
		// exceed the rows held.
		if (!found) {
			data.count = data.count - 1;
			tv_count.setText("共" + data.count + "条");
		}
		// The list is hidden once no rows remain.
		if(list.size() <= 0){
			listView.setVisibility(View.GONE);
		}
		//联动字段
		if(param.isDrive && mContext instanceof  CustomFormDetailActivity){
			((CustomFormDetailActivity) mContext).querDrive(param);
		}
	}
	/**
	 * Matches by id and merges the new field values into the held row through
	 * CustfJsonUtil.alterForm. An added row (type 1) stays 1 and its addList entry is updated. Any
	 * other row becomes 2 and goes into alterMap. The display row is then rebuilt at the same
	 * index.
	 */
	public void modifySubForm(CustfSubForm formData){
		if(formData == null){
			return;
		}
		int length = list.size();
		boolean found = false;
		for(int i = 0;i<length;i++){
			CustfSubForm currentFormData = list.get(i);
			if(formData.id.equals(currentFormData.id)){
				
				found = true;
				CustfJsonUtil.alterForm(currentFormData.formList, formData.formList);
				if(currentFormData.type != 1){
					currentFormData.type = 2;
					alterMap.put(currentFormData.id, currentFormData);
				}else{
					CustfHelper.alterSubForm(addList, currentFormData);
				}
				CustfListData item = getListData(currentFormData);
				if(i < showlists.size()){
					showlists.remove(i);
					showlists.add(i, item);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
		if(!found){
			// An unknown id is put at the front of list, without a display row or a count change.
			list.add(0, formData);
		}
		//联动字段
		if(param.isDrive && mContext instanceof  CustomFormDetailActivity){
			((CustomFormDetailActivity) mContext).querDrive(param);
		}
	}
	
	/**
	 * Marks the row as added (type 1) and puts it at the front of both list and showlists. When
	 * isLocal is true, addList is skipped, so the row is not reported through app.addSubMap. The
	 * count goes up by one, and the list is expanded.
	 */
	public void addSubForm(CustfSubForm formData, boolean isLocal) {
		if (data == null) {
			data = new CustfFormRowData();
		}
		if (formData != null) {
			formData.type = 1;
			list.add(0, formData);
			CustfListData item = getListData(formData);
			showlists.add(0, item);
			if(!isLocal){
				addList.add(0,formData);
			}
			// Caps the visible rows at showCount. For example, with showCount 3 and four display
			// rows after the insert, the last one is dropped.
			if(data != null && data.showCount > 0 && showlists.size() > data.showCount){
				showlists.remove(showlists.size()-1);//删除最后一个显示
			}	
			data.count = data.count +1;		
			tv_count.setText("共" + data.count + "条");
		}
		if(isFloat){
			isFloat = false;
			if(mContext instanceof CustomFormDetailActivity){
				((CustomFormDetailActivity)mContext).scrollY(getTop());
			}
		}
		arrowImg.setBackgroundResource(R.drawable.arrow_up);
		listView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		//联动字段
		if(param.isDrive && mContext instanceof  CustomFormDetailActivity){
			((CustomFormDetailActivity) mContext).querDrive(param);
		}
	}

	/**
	 * Receives the host's scroll offset t while the list is visible. It records this view's top
	 * and top plus list height in the host's possionMap. For example, with top 400 and list height
	 * 300, t = 500 floats the header through showTopSubView, while t = 700 does not because both
	 * bounds are strict.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(listView.getVisibility() == View.VISIBLE){
			int topY = getTop();
			int bottomY = getTop() + listView.getHeight();
			if(mContext instanceof CustomFormDetailActivity){
				PositionBean bean = new PositionBean();
				bean.topY = topY;
				bean.bottomY = bottomY;
				((CustomFormDetailActivity)mContext).possionMap.put(param.itemId, bean);
			}
			if(t > topY && t < bottomY){
				isFloat = true;
				if(mContext instanceof CustomFormDetailActivity){
					((CustomFormDetailActivity)mContext).showTopSubView(true, data, param,this);
				}
			}else{
				isFloat = false;
				if(mContext instanceof CustomFormDetailActivity){
					((CustomFormDetailActivity)mContext).checkAllSubPossion(t);
				}
			}
		}
	}
	private void initView() {
		// Inflating with this view as root attaches the layout to it, so item refers to this view.
		item = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_sub, this);
		topLay = (RelativeLayout) item.findViewById(R.id.sub_top_lay);
		bottomLay = (RelativeLayout) item.findViewById(R.id.sub_bottom_lay);
		addLay = (RelativeLayout) item.findViewById(R.id.add_subform_lay);
		countLay = (RelativeLayout) item.findViewById(R.id.subform_list_count_lay);
		listView = (ForScrollListView) item.findViewById(R.id.sub_listview);
		tv_title = (TextView) item.findViewById(R.id.sub_title_tv);
		tv_count = (TextView) item.findViewById(R.id.subform_count_tv);
		arrowImg = (ImageView) item.findViewById(R.id.subform_count_arow);
		addImg = (ImageView) item.findViewById(R.id.add_subform_img);
		tv_title.setText(param.name);
		enter = (Button) item.findViewById(R.id.sub_enter);
		topLay.getLayoutParams().height = lp.tableRowH;
		enter.getLayoutParams().height = lp.item_enter;
		enter.getLayoutParams().width = lp.item_enter;
		Helper.setHeightAndWidth(addImg, lp.titleH*1/2, lp.titleH*1/2);
		// Pads the bottom bar to centre the title. For example, tableRowH 90 and a 36px text size
		// give (90 - 50.998) / 2, truncated to 19.
		int bottm = (int) ((lp.tableRowH - tv_title.getTextSize()*1.4166f)/2);
		bottomLay.setPadding(0, 0, 0, bottm);
		// Keeps focus from moving into the list.
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		if(param != null && param.state == 1){
			addLay.setVisibility(View.GONE);
		}
	}

}
