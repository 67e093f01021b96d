/*
 * Shows the rows of one sub-form belonging to a parent form record. It merges rows fetched page by
 * page from the server with rows the user added, changed or deleted locally. Those local edits are
 * held in per-item collections on the application object, keyed by itemid, and this screen updates
 * them in place. onCreate reads the intent extras, loads the plugin definitions, builds the views,
 * style maps and adapter, and seeds the list from pending additions. Unless the parent is new, it
 * then queries the server. Each raw CustfSubForm in listDatas is turned by getListData into a
 * display row in showlists. Adds and edits go through CustomFormDetailActivity, and every change
 * is broadcast with action 0 for add, 1 for modify or 2 for delete.
 */
package com.cyvonia.cam.android.customform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.adapter.CustomSubsidiaryAdapter;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfListData;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfListHolder;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.customform.task.GetSubListDataTask;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.customform.util.CustfJsonUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomSubsidiaryFormListActivity extends Activity {
	private RelativeLayout rl_title,rl_back;
	private RelativeLayout bafferlaty,noDataLay;
	private ImageView img_back,noDataImg;
	private XListView lv_formlist;
	private RelativeLayout rl_add;
	private TextView tv_title;
	/** 标题 */
	private String titleStr;
	private HashMap<String , CustfListFormData> itemMap=new HashMap <String , CustfListFormData>();
	private HashMap<String , CustfFormRowData> dataMap=new HashMap <String , CustfFormRowData>();
	private ArrayList<CustfListHolder> listHolder=new ArrayList<CustfListHolder> ();
	/** 子表单id */
	private String itemid;
	/** 数据源 */
	private ArrayList<CustfSubForm> listDatas=new ArrayList<CustfSubForm> ();
	/**
	 * Built in initAdapter around listStyle and showlists, so both must be filled in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private CustomSubsidiaryAdapter adapter;
	private int subState = 0;
	private ImageView img_add;
	private CAMApp app;
	private LayoutProportion proportion;
	/** 属性集 */
	private ArrayList<CustfPluginListItem> listStyle=new ArrayList<CustfPluginListItem> ();
	private HashMap<String,CustfPluginListItem> pluginItemMap;
	private HashMap<String, View> viewMap;
	/**
	 * Plugin definition for this sub-form item, looked up by itemid in getStytle; it is passed to
	 * the detail screen as "pluginItem".
	 */
	private CustfPluginItem cpi;
	private CustfImageLoader imageLoader;
	private HashMap<String, CustfPluginItem> subformStyle=new HashMap<String, CustfPluginItem> ();//子单属性（表单中嵌套表单）
	/**
	 * List display settings keyed by field itemId; getListData shows only fields present here. It
	 * is created only when cpi is found.
	 */
	private HashMap<String, CustfPluginListItem> allStyleMap;
	//单据id
	private String id,formid;
	/**
	 * Taken from the "detailtype" extra, defaulting to 1, and passed on when adding a row.
	 */
	private int detailType = 1;
	//添加
	private boolean isAdd;
	private HashMap<String, CustfPluginItem> pluginMap;
	public static final String EXTRA_SUBFORMLIST = "subformlist";
	public static final String EXTRA_SUBFORMDETAIL = "subformdetail";
	public static final String EXTRA_SUBFORMNEWDATA = "subformnewdata";
	/**添加*/
	public static final int SUBFORMLIST_ADD = 1024;
	/**无操作*/
	public static final int SUBFORMLIST_NOTHING = 1025;
	/**删除*/
	public static final int SUBFORMLIST_DEL = 1026;
	/**修改*/
	public static final int SUBFORMLIST_MODIFY = 1027;
	//分页
	private int limit=20;
	/**
	 * Number of server rows already consumed, sent with each query; it is reset to 0 on refresh
	 * and recomputed in onLoadMore.
	 */
	private int offset=0;
	private boolean isRefresh=true;//下拉刷新
	private boolean isLoadMore;//加载更多
	/** 子单的数据集合-添加*/
	private ArrayList<CustfSubForm> addList;
	/** 子单的数据集合-修改*/
	private HashMap<String, CustfSubForm> alterMap;
	/** 子单的数据集合-删除*/
	private HashMap<String, String> delMap;
	/** 大于0时隐藏添加按钮 */
	public int state;
	private String relatedTag;
	/**
	 * The same list instance is handed to the adapter, so every change here is what the list view
	 * draws.
	 */
	private ArrayList<CustfListData> showlists =new ArrayList<CustfListData> ();;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		// Layout must be set before initViews looks up its views.
		setContentView(R.layout.activity_customsubsidiaryformlist);
		
		app = (CAMApp) getApplication();
		proportion=app.getProportion();
		imageLoader=app.getImageLoader();
		
		// "id" is the parent record, "typeid" the form definition and "itemid" the sub-form field
		// whose rows are listed.
		id=getIntent().getStringExtra("id");
		titleStr=getIntent().getStringExtra("title");
		formid=getIntent().getStringExtra("typeid");
		itemid=getIntent().getStringExtra("itemid");
		
		detailType=getIntent().getIntExtra("detailtype", 1);
		// isadd true means the parent record is new, so there are no server rows and no query or
		// refresh happens.
		isAdd=getIntent().getBooleanExtra("isadd", false);
		state = getIntent().getIntExtra("state",0);
		// Plugin definitions for the whole form, needed by getStytle to find this sub-form's
		// settings.
		pluginMap = DefinitionFileHelper.getCPMap(this, formid);
		// Order matters: views must exist before the list is configured, styles must be collected
		// before the adapter is built, and initData calls notifyDataSetChanged on the adapter.
		initViews();
		initListView();
		getStytle();
		initEvent();
		initAdapter();
		initData();
		if (!isAdd) {
			query();
		}
	}
	
	private void initData() {
		// The collection objects stored in the app maps are used directly, so additions, edits and
		// deletions made here stay recorded after this screen closes.
		addList = app.addSubMap.get(itemid);
		alterMap = app.alterSubMap.get(itemid);
		delMap = app.delSubMap.get(itemid);
		if (addList.size() > 0) {
			for (CustfSubForm item:addList) {
				listDatas.add(item);
			}
			ArrayList<CustfListData> constructList = getShowList(listDatas);
			showlists.addAll(constructList);
			adapter.notifyDataSetChanged();
		} else {
			noDataLay.setVisibility(View.VISIBLE);
		}
	}

	private void query() {
		// The loading overlay stays visible until queryHandler handles the result, whether it
		// succeeds or fails.
		bafferlaty.setVisibility(View.VISIBLE);
		// Results come back to queryHandler as what 0 with the rows, or what 101 with an error
		// message.
		GetSubListDataTask task = new GetSubListDataTask(this, queryHandler,null);
		task.query(id, formid, itemid,limit,offset);
	}
	
	private void initListView() {
		lv_formlist.setDividerHeight(0);
		// Loading more stays off until a server response reports "hasmore".
		lv_formlist.setPullLoadEnable(false);
		lv_formlist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if (isAdd) {
					lv_formlist.stopRefresh();
				} else {
					isRefresh = true;
					isLoadMore = false;
					offset = 0;
					query();
				}
			}
			
			@Override
			public void onLoadMore() {
				if (!isAdd) {
					isRefresh = false;
					isLoadMore = true;
					// Counts server rows already loaded. Local additions are subtracted, and
					// locally deleted server rows, which were dropped from listDatas, are added
					// back. For example, 25 rows with 3 local additions and 2 deletions gives an
					// offset of 24.
					offset = listDatas.size()-addList.size()+delMap.size();
					query();
				}
			}
		});
	}


	/**
	 * Collects the display fields from quotedOrSublistItem into allStyleMap and listStyle, and the
	 * field definitions from relatedForm into subformStyle. Nothing is collected when no
	 * definition exists for itemid.
	 */
	private void getStytle() {
		cpi = pluginMap.get(itemid);
		if (cpi != null) {
			ArrayList<CustfPluginListItem> listStyles = cpi.quotedOrSublistItem;
			allStyleMap=new HashMap<String, CustfPluginListItem>();
			if (listStyles!=null&&listStyles.size()>0) {
				for (int i = 0; i < listStyles.size(); i++) {
					CustfPluginListItem item = listStyles.get(i);
					allStyleMap.put(item.itemId, item);
					listStyle.add(item);
				}
			}
			ArrayList<CustfPluginItem> subListItem = cpi.relatedForm;
			if (subListItem !=null && subListItem.size() > 0) {
				for (int i = 0; i < subListItem.size(); i++) {
					CustfPluginItem item = subListItem.get(i);
					subformStyle.put(item.itemId, item);
				}
			}
		}
	}
	
	/**
	 * Returns null instead of an empty list for null or empty input, so callers check before
	 * adding. Each row is stamped with this screen's state before conversion.
	 */
	private ArrayList<CustfListData> getShowList(ArrayList<CustfSubForm> list) {
		if (list != null && list.size() > 0) {
			ArrayList<CustfListData> showlists = new ArrayList<CustfListData>();
			for (int k = 0; k < list.size(); k++) {
				CustfSubForm data = list.get(k);
				data.state = state;
				CustfListData listData = getListData(data);
				showlists.add(listData);
			}
			return showlists;
		} else {
			return null;
		}
	}

	/** 显示部分 */
	private CustfListData getListData(CustfSubForm data) {
		CustfListData custfListData = new CustfListData();
		custfListData.id = data.id;
		custfListData.subForm = data;
		HashMap<String, CustfListFormData> formDatas = new HashMap<String, CustfListFormData>();
		ArrayList<CustfFormRowData> datas = data.formList;
		if (datas != null && datas.size() > 0) {
			for (int m = 0; m < datas.size(); m++) {
				CustfFormRowData rowData = datas.get(m);//子表单中每一行的数据
				//子单属性（表单中嵌套表单）
				CustfPluginItem subItem = subformStyle.get(rowData.itemId);
				if (allStyleMap.containsKey(rowData.itemId)) {
					CustfPluginListItem plugItem = allStyleMap.get(rowData.itemId);
					CustfListFormData listData = new CustfListFormData();
					listData.itemId = rowData.itemId;
					if (rowData.state != 2) {
						//每个属性的值
						int type = rowData.itemType;
						String str = "";
						// 1 uses the raw text, 4 a formatted time, 2 a formatted number, 9 an
						// address with coordinates, 7 file URLs and 0 joined base values; any
						// other type adds nothing.
						switch (type) {
						case 1:
							// dataType is 0 for plain text, 2 for an entry carrying coordinates
							// and 1 for a file list.
							listData.dataType = 0;
							if (plugItem.showvalue) {
								str = rowData.text;
							}
							listData.text = rowData.text;
							if (plugItem.showname && subItem != null) {
								// With showvalue off and showname on, str becomes just the name
								// plus "：", which is non-empty, so the label alone is still shown.
								str = subItem.name + "："+str;
							}
							if (!StringUtil.isEmpty(str)) {
								listData.text = str;
								formDatas.put(listData.itemId, listData);
							}
							break;
						case 4:
							listData.dataType = 0;
							if (plugItem.showvalue) {
								// A time of zero or less leaves the value empty.
								if (rowData.time > 0) {
									String formart = CustfHelper.getDateFormatByType(subItem.dateFormat);
									str = CustfHelper.formatTime(rowData.time, formart);
								}
							}
							listData.text = str;
							if (plugItem.showname && subItem != null) {
								str = subItem.name + "："+str;
							}
							if (!StringUtil.isEmpty(str)) {
								listData.text = str;
								formDatas.put(listData.itemId, listData);
							}
							break;
						case 2:
							listData.dataType = 0;
							if (plugItem.showvalue) {
								str = CustfHelper.formatDouble(rowData.number, subItem.maxDecimal);
								// A result of "-1" from formatDouble is treated as no value.
								if (str.equals("-1")) {
									str="";
								}
							}
							if (plugItem.showname && subItem != null) {
								str = subItem.name + "："+str;
							}
							if (!StringUtil.isEmpty(str)) {
								listData.text = str;
								formDatas.put(listData.itemId, listData);
							}
							break;
						case 9:
							listData.dataType = 2;
							CustfLocation location = rowData.location;
							if (plugItem.showvalue) {
								if (location != null) {
									str = location.address;
								}
							}
							if (plugItem.showname && subItem != null) {
								str = subItem.name + "："+str;
							}
							// Coordinates are kept even when the address text is hidden by
							// showvalue.
							if (location != null) {
								listData.lat = location.lat;
								listData.lng = location.lng;
							}
							if (!StringUtil.isEmpty(str)) {
								listData.text = str;
								formDatas.put(listData.itemId, listData);
							}
							break;
						case 7:
							listData.dataType = 1;
							// File entries ignore showvalue and showname and are added whenever at
							// least one file exists.
							if (rowData.fileBeans != null) {
								if (rowData.fileBeans.size() > 0) {
									ArrayList<FileInfo> images = new ArrayList<FileInfo>();
									for (int i = 0; i < rowData.fileBeans.size(); i++) {
										FileBean bean = rowData.fileBeans.get(i);
										FileInfo info = new FileInfo();
										info.setUrl(bean.getUrl());
										images.add(info);
									}
									listData.files = images;
									formDatas.put(listData.itemId, listData);
								}
							}
							break;
						case 0:
							listData.dataType = 0;
							ArrayList<CustfBaseValue> values = rowData.baseValues;
							if (plugItem.showvalue) {
								if (values != null && values.size() > 0) {
									if (values.size() == 1) {
										str = "" + values.get(0).value;
									} else {
										str="";
										// Multiple values are joined with "、". For example, values
										// A, B and C give "A、B、C", with no separator after the
										// last one.
										for (int i = 0; i < values.size(); i++) {
											CustfBaseValue value = values.get(i);
											if (i == values.size()-1) {
												str+= (value.value);
											} else {
												str+= (value.value + "、");
											}
										}
									}
								}
							}
							if (plugItem.showname && subItem != null) {
								str = subItem.name + "："+str;
							}
							if (!StringUtil.isEmpty(str)) {
								listData.text = str;
								formDatas.put(listData.itemId, listData);
							}
							break;
						}
					}
				}
			}
			custfListData.formDatas = formDatas;
			return custfListData;
		}
		return null;
	}
	/**
	 * Sizes are computed from the screen proportions held by the application rather than fixed in
	 * the layout.
	 */
	private void initViews() {
		rl_title=(RelativeLayout) findViewById(R.id.sub_list_title);
		rl_back=(RelativeLayout) findViewById(R.id.rl_back);
		rl_add=(RelativeLayout) findViewById(R.id.rl_subformlist_add);
		noDataLay = (RelativeLayout) findViewById(R.id.sub_list_none_layout);
		bafferlaty=(RelativeLayout) findViewById(R.id.sub_list_baffer_lay);
		lv_formlist=(XListView) findViewById(R.id.lv_formlist);
	
		img_back=(ImageView) findViewById(R.id.img_back);
		noDataImg=(ImageView) findViewById(R.id.none_img);
		img_add = (ImageView) findViewById(R.id.iv_subformlist_add);
		tv_title=(TextView) findViewById(R.id.tv_title);
		
		rl_title.getLayoutParams().height=proportion.titleH;
		Helper.setHeightAndWidth(img_add,
				(int) (proportion.screenH * 0.028387096f),
				(int) (proportion.screenH * 0.028387096f));
		Helper.setHeightAndWidth(img_back,
				proportion.title_backH, proportion.title_backW);
		Helper.setHeightAndWidth(noDataImg,
				(int) (proportion.titleH * 5 / 2), (int) (proportion.titleH * 5 / 2));
		tv_title.setMaxWidth((int) (proportion.layoutW*0.65));
		
		// The loading spinner is inflated into bafferlaty, which query shows and queryHandler
		// hides.
		View view = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		bafferlaty.addView(view);
		if (state > 0) {
			rl_add.setVisibility(View.GONE);
		}
		
		if(!StringUtil.isEmpty(titleStr)){
			tv_title.setText(titleStr);
		}
	}
	
	/**
	 * Adding opens the detail screen with isadd true under SUBFORMLIST_ADD. Tapping a row passes
	 * that row as "value" under SUBFORMLIST_MODIFY, and onActivityResult handles both.
	 */
	private void initEvent() {
		rl_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("pluginItem",
						cpi);
				intent.putExtra("parentId", id);
				intent.putExtra("typeid", formid);
				intent.putExtra("title",
						titleStr);
				intent.putExtra("from",
						1);
				intent.putExtra("detailtype",
						detailType);
				intent.putExtra("isadd", true);
				intent.putExtra("itemid",itemid);
				intent.setClass(CustomSubsidiaryFormListActivity.this,
						CustomFormDetailActivity.class);
				startActivityForResult(intent, SUBFORMLIST_ADD);
			}
		});
		
		lv_formlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position,
					long id) {
				// One is subtracted because the list's header view takes position 0.
				CustfSubForm data = listDatas.get(position-1);
				Intent intent = new Intent();
				intent.putExtra("pluginItem", cpi);
				intent.putExtra("id", data.id);
				// Qualified because the listener's id parameter hides the field holding the parent
				// record id.
				intent.putExtra("parentId", CustomSubsidiaryFormListActivity.this.id);
				intent.putExtra("state",state);
				intent.putExtra("typeid", formid);
				intent.putExtra("title", titleStr);
				intent.putExtra("itemid", itemid);
				intent.putExtra("from", 1);
				intent.setClass(CustomSubsidiaryFormListActivity.this,CustomFormDetailActivity.class);
				intent.putExtra("value", data);
				startActivityForResult(intent, SUBFORMLIST_MODIFY);
			}
		});
		
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initAdapter() {
		// The adapter gets a FormListHandler so deletions it starts come back here as
		// SUBFORMLIST_DEL messages.
		adapter = new CustomSubsidiaryAdapter(this, new FormListHandler(), listStyle,showlists ,lv_formlist,state);
		lv_formlist.setAdapter(adapter);
	}
	
	/**
	 * Handles deletions requested by the adapter by matching the row id in listDatas, recording
	 * the deletion and broadcasting action 2.
	 */
	private class FormListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SUBFORMLIST_DEL) {
				CustfListData datas =(CustfListData) msg.obj;
				int length = listDatas.size();
				for(int i = 0;i < length;i++) {
					CustfSubForm data = listDatas.get(i);
					//获取满足条件的对象
					if (datas.id.equals(data.id)) {
						// The loop breaks right after the removal, so the shifted indices are
						// never read.
						listDatas.remove(i);
						// Server rows (types 0 and 2) are recorded for deletion on the server; local rows
						// are simply dropped from the pending add and alter collections.
						if (data.type != 1) {//1新添加的，其余在网络上获取的
							delMap.put(data.id, data.id);
						} else {
							CustfHelper.removeSubForm(addList, data.id);
							if (alterMap.containsKey(data.id)) {
								alterMap.remove(data.id);
							}
						}
						sendBroad(data,2);
						break;
					}
				}
				return;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the detail screen are ignored.
		if (resultCode != RESULT_OK) return;
		CustfSubForm form;
		switch (requestCode) {
			case SUBFORMLIST_ADD:
				form = (CustfSubForm) data.getSerializableExtra("datas");
				if (form != null) {
					// Type 1 marks a locally added row, and deletion and editing branch on it.
					form.type = 1;
					// The new row goes to the front of listDatas, addList and showlists at the
					// same time.
					listDatas.add(0, form);
					addList.add(0, form);
					CustfListData showData = getListData(form);
					noDataLay.setVisibility(View.GONE);
					showlists.add(0, showData);
					sendBroad(form,0);
				}
				adapter.notifyDataSetChanged();
				break;
			case SUBFORMLIST_MODIFY:
				// Action 1 means the detail screen deleted the row; any other value means it
				// returns edited data in "datas".
				int action = data.getIntExtra("action", 0);
				if (action == 1) {//删除
					String sub_id = data.getStringExtra("id");
					if(!StringUtil.isEmpty(sub_id)){
						int length = listDatas.size();
						for(int i = 0;i < length;i++) {
							CustfSubForm datas = listDatas.get(i);
							if (sub_id.equals(datas.id)) {//获取满足条件的对象
								if (datas.type != 1) {//1新添加的，其余在网络上获取的
									delMap.put(datas.id, datas.id);
								} else {
									CustfHelper.removeSubForm(addList, datas.id);
									if (alterMap.containsKey(datas.id)) {
										alterMap.remove(datas.id);
									}
								}
								sendBroad(datas,2);
								// The row is removed from listDatas and showlists at the same
								// index, which relies on the two lists holding matching positions.
								listDatas.remove(i);
								showlists.remove(i);
								adapter.notifyDataSetChanged();
								return;
							}
						}
					}
				} else {
					form = (CustfSubForm) data.getSerializableExtra("datas");
					if (form != null) {
						int length = listDatas.size();
						for (int i = 0; i < length; i++) {
							CustfSubForm old_datas = listDatas.get(i);
							if (form.id.equals(old_datas.id)) {//获取满足条件的对象
								// The edited field values are merged into the existing object, so
								// addList, which holds the same locally added objects, sees them
								// too.
								CustfJsonUtil.alterForm(old_datas.formList, form.formList);
								if (old_datas.type != 1) {//1新添加的，其余在网络上获取的
									// An edited server row becomes type 2 and is kept in alterMap;
									// later queries replace that row's fields with the stored
									// copy.
									old_datas.type = 2;
									alterMap.put(old_datas.id, old_datas);
								} else {
									CustfHelper.alterSubForm(addList, old_datas);
								}
								sendBroad(old_datas,1);
								
								CustfListData showData = getListData(old_datas);
								// The display row is rebuilt and put back at the same position.
								showlists.remove(i);
								showlists.add(i, showData);
								adapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Notifies listeners of "sub_form_intent_filter" about a change to this sub-form, with action
	 * 0 for add, 1 for modify and 2 for delete.
	 */
	private void sendBroad(CustfSubForm data ,int action) {
		Intent intent = new Intent("sub_form_intent_filter");
		intent.putExtra("itemid", itemid);
		intent.putExtra("datas", data);
		intent.putExtra("action", action);
		sendBroadcast(intent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * What 0 carries the page of rows in obj and "hasmore" in the data bundle; what 101 carries an
	 * error text in obj.
	 */
	private Handler queryHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					ArrayList<CustfSubForm> list = (ArrayList<CustfSubForm>) msg.obj;
					if (isRefresh) {
						lv_formlist.stopRefresh();
						// A refresh rebuilds both lists, putting pending local additions first;
						// they reach showlists through getShowList(listDatas) below.
						listDatas.clear();
						showlists.clear();
						if (addList.size()>0) {
							for(CustfSubForm dada:addList) {
								listDatas.add(dada);
							}
						}
						//刷新的时候，要初始化。
					}
					if (isLoadMore) {
						lv_formlist.stopLoadMore();
						isLoadMore = false;
					}
					Bundle bld = msg.getData();
					boolean hasMore = bld.getBoolean("hasmore");
					lv_formlist.setPullLoadEnable(hasMore);
					ArrayList<CustfSubForm> newList = new ArrayList<CustfSubForm>();
					if (list != null && list.size() > 0) {
						int length = list.size();
						for(int k =0;k < length;k++) {
							CustfSubForm data = list.get(k);
							// Rows deleted locally are dropped, and rows edited locally take their
							// stored field list, so server data never overwrites pending changes.
							if (!delMap.containsKey(data.id)) {
								if (alterMap.containsKey(data.id)) {
									CustfSubForm seData = alterMap.get(data.id);
									data.formList = seData.formList;
								}
								newList.add(data);
								listDatas.add(data);
							}
						}
					}
					ArrayList<CustfListData> dataLists;
					// A refresh converts all of listDatas, including local additions, while
					// loading more converts only the new page and appends it.
					if (isRefresh) {
						dataLists = getShowList(listDatas);
					} else {
						dataLists = getShowList(newList);
					}
					if(dataLists!=null && dataLists.size()>0){
						showlists.addAll(dataLists);
					}
					adapter.notifyDataSetChanged();
					if (isRefresh) {
						// Clearing the flag makes later pages append instead of replace until the
						// next pull to refresh.
						isRefresh = false;//结束下拉刷新
					}
					break;
				case 101:
					T.show(CustomSubsidiaryFormListActivity.this, (String)msg.obj);
					if (isRefresh) {
						lv_formlist.stopRefresh();
						isRefresh = false;
					}
					if (isLoadMore) {
						lv_formlist.stopLoadMore();
						isLoadMore = false;
					}
					break;
			}
			// The empty view and the loading overlay are updated after both success and failure.
			if(listDatas.size() <= 0){
				noDataLay.setVisibility(View.VISIBLE);
			}else {
				noDataLay.setVisibility(View.GONE);
			}
			bafferlaty.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
}
