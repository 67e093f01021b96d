/*
 * Shows a form field that holds a list of quoted forms chosen on another screen, with a count
 * label, a collapsible list and an entry arrow. The constructor inflates the layout, prepares the
 * list, loads every column style defined for this field, and then wires the clicks. setData passes
 * the row's quotedFormList to setList, which fills the shared qflist, builds the adapter once and
 * refreshes the count. The adapter, the delete handler, the chooser intent and getSubmitJSON all
 * read that same qflist. getSubmitJSON turns it into an array of ids for submission.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.ChooseQuotedFormActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.adapter.ChooseQFormAdapter;
import com.cyvonia.cam.android.customform.bean.Attribute;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.bean.QuotedFormBean;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * initView must run before initList and initEvent, because both use views that initView looks up.
 */
public class FormQuoteView extends RelativeLayout {

	private Context mContext;
	private CAMApp app;
	private CustfPluginItem param;
	private String itemId;
	private LayoutProportion lp;
	private RelativeLayout itemLay, body;
	private ImageView enter, downArrowImg;
	private TextView tv_title, countTv;
	private CustfFormRowData data;
	private NestListView listView;
	/**
	 * Holds only the columns the list shows, keyed by attribute item id; setList fills it once.
	 */
	private HashMap<String, CustfPluginListItem> listStyleMap = new HashMap<>();
	private ChooseQFormAdapter adapter;
	private CustfPluginItem cpi;
	private HashMap<String, CustfPluginItem> pluginMap;
	private HashMap<String, CustfPluginListItem> allStyleMap;
	
	public FormQuoteView(Context context, CAMApp app, CustfPluginItem param) {
		super(context);
		this.mContext = context;
		this.app = app;
		this.param = param;
		this.itemId = param.itemId;
		lp = app.getProportion();
		initView();
		initList();
		getAllStyle();
		initEvent();
	}

	/**
	 * Reads the plugin definitions for the form and keys the quoted-list columns of this field by
	 * their itemId; allStyleMap stays null if the field has no definition.
	 */
	private void getAllStyle() {
		pluginMap=DefinitionFileHelper.getCPMap(mContext, param.id);
		cpi = pluginMap.get(itemId);
		if(cpi!=null){
			ArrayList<CustfPluginListItem> quotedOrSublistItem = cpi.quotedOrSublistItem;
			allStyleMap=new HashMap<String, CustfPluginListItem>();
			if (quotedOrSublistItem != null && quotedOrSublistItem.size() > 0) {
				for (int i = 0; i < quotedOrSublistItem.size(); i++) {
					CustfPluginListItem pItem=quotedOrSublistItem.get(i);
					allStyleMap.put(pItem.itemId, pItem);
				}
			}
		}
	}

	/**
	 * Keeps only the styles that show a value or a name, and copies the attribute's itemtype onto
	 * each kept style object, which is the same instance stored in allStyleMap.
	 */
	private void getListStyle(ArrayList<Attribute> list) {
		if (list != null && list.size() > 0 && allStyleMap != null) {
			for (int i = 0; i < list.size(); i++) {
				Attribute attribute=list.get(i);
				CustfPluginListItem item=allStyleMap.get(attribute.itemid);
					if(item!=null&&(item.showvalue||item.showname)){
						item.itemType=attribute.itemtype;
						listStyleMap.put(attribute.itemid, item);
				}
			}
		}
	}

	private void initList() {
		qflist = new ArrayList<QuotedFormBean>();
		listView.setDividerHeight(0);
		listView.setDivider(null);
	}

	private void initEvent() {
		// The selection screen gets the current qflist and answers through request code 101;
		// nothing opens unless the host is CustomFormDetailActivity.
		itemLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, ChooseQuotedFormActivity.class);
				intent.putExtra("id", param.id);
				intent.putExtra("itemid", param.itemId);
				intent.putExtra("list", qflist);
				if(mContext instanceof CustomFormDetailActivity){
					((CustomFormDetailActivity) mContext).startActivityForResult(intent, 101);
					((CustomFormDetailActivity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		// Toggles only the list's visibility; the arrow drawable is left as it is.
		countTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listView.getVisibility()==View.VISIBLE){
					listView.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		downArrowImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listView.getVisibility()==View.VISIBLE){
					listView.setVisibility(View.GONE);
					downArrowImg.setBackgroundResource(R.drawable.arrow_down);
				}else{
					downArrowImg.setBackgroundResource(R.drawable.arrow_up);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * State 0 is editable, 1 is read-only with the entry arrow hidden, and 2 hides the whole
	 * field; other values change nothing.
	 */
	public void setData(CustfFormRowData data) {
		this.data = data;
		setList(data.quotedFormList);
		switch (data.state) {
		case 0:
			itemLay.setEnabled(true);
			if (adapter != null)
				adapter.enable=true;
			enter.setVisibility(View.VISIBLE);
			break;
		case 1:
			itemLay.setEnabled(false);
			enter.setVisibility(View.GONE);
			if (adapter != null)
				adapter.enable=false;
			break;
		case 2:
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void setCountText(){
		// With three selected forms, the label shows the count 3.
		countTv.setText("共"+qflist.size()+"条");
	}
	
	/**
	 * Appends to qflist rather than replacing it, and reads the column styles from the first
	 * bean's attributes only while none are cached.
	 */
	public void setList(ArrayList<QuotedFormBean> list) {
		if (list != null && list.size() > 0) {
			QuotedFormBean bean = list.get(0);
			if (listStyleMap.size() <= 0) {
				getListStyle(bean.attributes);
			}
			qflist.addAll(list);
			if(adapter==null){
				// The adapter holds qflist itself, so later changes to qflist show up after
				// notifyDataSetChanged. It starts enabled only if setData already set state 0.
				adapter=new ChooseQFormAdapter(mContext, qflist, new LinkedHashMap<>(), delHandler, listStyleMap);
				listView.setAdapter(adapter);
				adapter.isAtBill=true;
				adapter.enable=data!=null&&data.state==0;
			}
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		}
		// Runs even for a null or empty list, so the count label then shows the current qflist
		// size.
		setCountText();
		
		// Fields marked isDrive ask the detail activity to re-query the fields that depend on
		// them.
		if(param.isDrive
				&&mContext instanceof CustomFormDetailActivity){
			((CustomFormDetailActivity) mContext).querDrive(param);
		}
	}
	
	public ArrayList<QuotedFormBean> qflist;//选择列表

	/**
	 * Message code 0 carries a QuotedFormBean and removes the first entry in qflist with the same
	 * id; other codes are ignored.
	 */
	private Handler delHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				QuotedFormBean bean = (QuotedFormBean) msg.obj;
				for (int j = 0; j < qflist.size(); j++) {
					QuotedFormBean p = qflist.get(j);
					if (bean.id == p.id) {
						qflist.remove(j);
						break;
					}
				}
				break;
			

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Returns null for a hidden or read-only field unless the value is driver-supplied, the
	 * selected ids in list order otherwise, and an empty array when nothing is selected.
	 */
	public JSONArray getSubmitJSON() {
		if (data != null && data.state > 0
				&& !data.isDriverValue) {// 隐藏或禁用
			return null;
		}
		if (qflist != null && qflist.size() > 0) {
			JSONArray oldArray = new JSONArray();
			for (int i = 0; i < qflist.size(); i++) {
				oldArray.put(qflist.get(i).id);
			}
			return oldArray;
		}else{
			// Records a missing-value error for a required field only when the activity has no
			// error yet, so the first error stays.
			if(param.notNull&&mContext instanceof CustomFormDetailActivity){
				if(StringUtil.isEmpty(((CustomFormDetailActivity) mContext).hasError))
					((CustomFormDetailActivity) mContext).hasError = "请选择"+param.name;
			}
			return new JSONArray();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		itemLay = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_quote, this);
		body = (RelativeLayout) itemLay.findViewById(R.id.quote_body_lay);
		tv_title = (TextView) itemLay.findViewById(R.id.quote_title_tv);
		countTv = (TextView) itemLay.findViewById(R.id.quote_count_tv);
		listView = (NestListView) itemLay.findViewById(R.id.quote_list_view);
		downArrowImg = (ImageView) itemLay.findViewById(R.id.quote_arow);
		enter = (ImageView) itemLay.findViewById(R.id.quote_enter);

		// The adapter does not exist yet when the constructor calls this, so only the layout and
		// the entry icon react to state 1 here.
		if (param != null) {
			if (param.state == 1) {
				itemLay.setEnabled(false);
				enter.setVisibility(View.GONE);
				if (adapter != null)
					adapter.enable=false;
			}
			tv_title.setText(param.name);
		}
		// Row height and icon size come from the app's layout proportions rather than from the
		// XML.
		body.getLayoutParams().height = lp.tableRowH;
		enter.getLayoutParams().height = lp.item_enter;
		enter.getLayoutParams().width = lp.item_enter;
	}
	
}
