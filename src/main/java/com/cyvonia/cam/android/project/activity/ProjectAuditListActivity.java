/*
 * Shows a paged list of project work entries fetched from the server for one work time and status
 * filter, and lets the user select entries and approve or reject them in bulk. onCreate builds the
 * bottom bar, list, drop-down and title, then calls queryList. handler merges each page into
 * workList, which AuditListAdapter shares and displays. The adapter reports selections into
 * selectWork, which switches the title bar into selection mode and shows the approve/reject bar.
 * Approve or reject posts the selected ids to the audit endpoint, and auditHandler then updates or
 * removes those rows locally. initBottom must run before initListView, and initCombobox before
 * initTitle, because each later step uses views the earlier one creates.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.TransBaffleView;
import com.cyvonia.cam.android.project.adapter.AuditListAdapter;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.project.task.QueryProjectWorkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectAuditListActivity extends NavigationBaseActivity {

	private LayoutProportion proportion;
	private CAMApp app;
	
	private XListView listView;
	private ArrayList<ProjectWork> workList;
	private AuditListAdapter adapter;
	/**
	 * limit is the page size sent with every query; offset is how many rows are already loaded and
	 * is sent as the start of the next page.
	 */
	private int limit = 20,offset;
	private RequestURL res;
	/**
	 * These flags mark which pull gesture started the query in flight, so handler knows whether to
	 * clear the list first and which XListView indicator to stop.
	 */
	private boolean refresh,loadmore;
	/**
	 * filter picks the status subset the server returns and is sent as is; 0 is the unfiltered
	 * list. It defaults to 1 when the intent carries no extra.
	 */
	private int filter = 1;
	private long worktime;
	private ProjectWork pWork;
	/**
	 * Maps entry id to entry for the current selection, so selecting the same id twice keeps one
	 * entry; it stays null until the adapter first reports or select-all is pressed.
	 */
	private HashMap<String,ProjectWork> selectWork;
	/**
	 * ids holds the batch last sent for audit, so auditHandler can apply the result to exactly
	 * those rows; agressFlag is true for an approval and false for a rejection.
	 */
	private JSONArray ids;
	private boolean agressFlag;
	private EditText reason;
	
	private RelativeLayout tab4Combobox = null;
	private Button boxButton1 = null;
	private Button boxButton2 = null;
	private Button boxButton3 = null;
	private Button boxButton4 = null;
	private TransBaffleView transBaffleView;
	
	private LinearLayout bottom = null;
	private Button passBtn;
	private Button rejectBtn;
	
	/**
	 * When set, queryList shows the blocking baffleLayer; only the first load and a filter change
	 * set it, not pull-refresh or load-more.
	 */
	private boolean first = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workList = new ArrayList<ProjectWork>();
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		first = true;
		worktime = getIntent().getLongExtra("worktime", 0);
		filter = getIntent().getIntExtra("filter", 1);
		pWork = (ProjectWork) getIntent().getSerializableExtra("projectWork");
		
		// initBottom gives the bottom bar its id, which initListView needs to place the list above
		// it.
		initBottom();
		initListView();
		initView();
		initCombobox();
		initTitle();
		initEvent();
		
		// offset is still 0 here, so the first page is requested.
		queryList(offset);
		setPush(getIntent());
	}

	private int pushType = 0;
	/**
	 * When launched with a projectWork extra, opens its detail screen straight away with request
	 * code 101. pWork is then cleared so the detail screen is not opened a second time.
	 */
	private void setPush(Intent data) {
		pushType = data.getIntExtra("pushType",0);
		if(pWork != null){
			Intent startintent = new Intent();
			startintent.setClass(this, ProjectWorkDetailActivity.class);
			startintent.putExtra("projectWork", pWork);
			startintent.putExtra("from", 2);
			startActivityForResult(startintent, 101);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			pWork = null;
			
		}
	}

	private void initCombobox() {
		// Builds the status drop-down plus a full-area transparent baffle; tapping the baffle
		// closes both and resets the title arrow.
		tab4Combobox = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab4_leaveaudit, null);
		RelativeLayout.LayoutParams comboboxprams = new RelativeLayout.LayoutParams(
				proportion.comboboxW, proportion.comboboxH4);
		comboboxprams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		transBaffleView = new TransBaffleView(this);
		transBaffleView.setVisibility(View.GONE);
		Button translucentBaffle = (Button) transBaffleView.findViewById(R.id.trans_baffle_button);
		translucentBaffle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transBaffleView.setVisibility(View.GONE);
				tab4Combobox.setVisibility(View.GONE);
				titleImage.setBackgroundResource(R.drawable.top_arrowd_a);
			}
		});
		// The baffle is added before the drop-down, so RelativeLayout draws the drop-down above it
		// and taps outside the drop-down land on the baffle.
		body.addView(transBaffleView);
		body.addView(tab4Combobox, comboboxprams);
		
		RelativeLayout totalR = (RelativeLayout) tab4Combobox
				.findViewById(R.id.tab4_total_r);
		RelativeLayout abolishR = (RelativeLayout) tab4Combobox
				.findViewById(R.id.tab4_abolish_r);
		RelativeLayout auditedR = (RelativeLayout) tab4Combobox
				.findViewById(R.id.tab4_audited_r);
		RelativeLayout unauditR = (RelativeLayout) tab4Combobox
				.findViewById(R.id.tab4_unaudit_r);

		// Each of the four rows gets a quarter of the drop-down height; for example, comboboxH4 =
		// 402 gives 100 per row, and integer division drops the remainder.
		totalR.getLayoutParams().height = proportion.comboboxH4 / 4;
		abolishR.getLayoutParams().height = proportion.comboboxH4 / 4;
		auditedR.getLayoutParams().height = proportion.comboboxH4 / 4;
		unauditR.getLayoutParams().height = proportion.comboboxH4 / 4;

		boxButton4 = (Button) tab4Combobox.findViewById(R.id.tab4_unaudit);
		boxButton3 = (Button) tab4Combobox.findViewById(R.id.tab4_audited);
		boxButton2 = (Button) tab4Combobox.findViewById(R.id.tab4_abolish);
		boxButton1 = (Button) tab4Combobox.findViewById(R.id.tab4_total);
		boxButton1.setText("全部");
		boxButton2.setText("已确认");
		boxButton3.setText("已驳回");
		boxButton4.setText("未确认");
		// Each button's index becomes the new filter value: boxButton4 gives 1, boxButton3 gives
		// 3, boxButton2 gives 2 and boxButton1 gives 0.
		boxButton4.setOnClickListener(new BoxButtonOnClick(1));
		boxButton3.setOnClickListener(new BoxButtonOnClick(3));
		boxButton2.setOnClickListener(new BoxButtonOnClick(2));
		boxButton1.setOnClickListener(new BoxButtonOnClick(0));

		// Tapping the title toggles the drop-down and baffle together and flips the arrow image to
		// match.
		generalTitleLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tab4Combobox.getVisibility() == View.GONE) {
					tab4Combobox.setVisibility(View.VISIBLE);
					transBaffleView.setVisibility(View.VISIBLE);
					titleImage.setBackgroundResource(R.drawable.top_arrowd_up_n);
				} else {
					tab4Combobox.setVisibility(View.GONE);
					transBaffleView.setVisibility(View.GONE);
					titleImage.setBackgroundResource(R.drawable.top_arrowd_a);
				}
			}
		});

	}
	
	private void initBottom(){
		bottom = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_btn_view, null);
		// The layout resource id doubles as the view id, which gives initListView a stable anchor
		// for its ABOVE rule.
		bottom.setId(R.layout.bottom_btn_view);
		passBtn = (Button)bottom.findViewById(R.id.project_audit_pass);
		rejectBtn = (Button)bottom.findViewById(R.id.project_audit_reject);
		
		passBtn.setText("确认");

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				proportion.bottomH);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		body.addView(bottom, bottomParams);
	}
	

	private void initListView() {
		listView = new XListView(this);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.ABOVE,bottom.getId());
		body.addView(listView, params);
		
		adapter = new AuditListAdapter(this, app, workList);
		adapter.setSelectCallBack(new AuditListAdapter.SelectCallBack() {
			
			@Override
			public void onListenSeleFiles(HashMap<String,ProjectWork> workes) {
				selectWork = workes;
				if(workes != null && workes.size() > 0 ){
					setSelectTitle();					
				}else{
					setGeneralTitle();
				}
			}

			@Override
			public void onListenSeleFiles(String path) {
				
			}
		});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setDivider(getResources().getDrawable(
				R.drawable.shepi_divider));
		// Load-more stays off until a response reports hasmore.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-refresh restarts at offset 0; handler replaces the rows only when the
				// response arrives.
				offset = 0;
				refresh = true;
				loadmore = false;
				queryList(offset);
			}

			@Override
			public void onLoadMore() {
				loadmore = true;
				refresh = false;
				// Continues from the rows already held; for example, 20 loaded rows request offset
				// 20 with limit 20.
				offset = workList.size();
				refresh = false;
				queryList(offset);
			}

		});
		
	}
	
	/**
	 * Selection mode: the back button becomes cancel, the right button selects all, and the
	 * approve/reject bar appears. Cancel clears the selected flag on every loaded entry and
	 * returns to the normal title.
	 */
	public void setSelectTitle(){
		backIcon.setVisibility(View.GONE);
		backText.setText("取消");
		topRigthBtnLay.setVisibility(View.VISIBLE);
		topRigthBtnText.setText("全选");
		bottom.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setGeneralTitle();
				for(int i=0;i<workList.size();i++){
					workList.get(i).setSelected(false);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * Normal mode hides the bottom bar and the select-all button, and back closes the activity
	 * with a slide-out animation.
	 */
	public void setGeneralTitle(){
		backIcon.setVisibility(View.VISIBLE);
		backText.setText("返回");
		topRigthBtnLay.setVisibility(View.INVISIBLE);
		bottom.setVisibility(View.GONE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * Posts worktime, filter, limit and offset as a UTF-8 JSON body; handler then reads what 0 as
	 * a map with projectworks and hasmore, and what 1 as an error string.
	 */
	private void queryList(int offset) {
		if(first){
			baffleLayer.setVisibility(View.VISIBLE);
			first = false;
		}
		QueryProjectWorkTask task = new QueryProjectWorkTask(this,handler,null);
		HttpPost post = new HttpPost(res.req(RequestURL.Path.auditProjectWork));
		JSONObject object = new JSONObject();
		try {
			
			object.put("worktime",worktime);
			object.put("filter",filter);
			object.put("limit", limit);
			object.put("offset", offset);
			
			post.setEntity(new StringEntity(object.toString(),"utf-8"));
			task.execute(new HttpJson(post)); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				ArrayList<ProjectWork> list = (ArrayList<ProjectWork>) map.get("projectworks");
				boolean hasmore = (Boolean) map.get("hasmore");
				listView.setPullLoadEnable(hasmore);
				// On refresh the old rows are cleared only now, so they stay visible while the
				// request is pending, and selection mode is left.
				if(refresh){
					workList.clear();
					listView.stopRefresh();
					refresh = false;
					setGeneralTitle();
				}
				if(loadmore){
					listView.stopLoadMore();
					loadmore = false;
				}
				// An empty page shows the no-data layer; rows already in workList are kept.
				boolean hasData = (list != null) & (list.size()>0);
				if(hasData){
					workList.addAll(list);
					nodataLay.setVisibility(View.GONE);
				}else{
					nodataLay.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				baffleLayer.setVisibility(View.GONE);
				break;
			// On failure the message is shown as a toast, the pull indicators stop and the baffle
			// is hidden; the list itself is left unchanged.
			case 1:
				Toast.makeText(ProjectAuditListActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				if(refresh){
					listView.stopRefresh();
					refresh = false;
				}
				if(loadmore){
					listView.stopLoadMore();
					loadmore = false;
				}
				baffleLayer.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initEvent(){
		// Select-all replaces selectWork with a fresh map and fills both it and the adapter's own
		// map, so the two selections agree.
		topRigthBtnLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectWork = new HashMap<String, ProjectWork>();
				for(int i=0;i<workList.size();i++){
					workList.get(i).setSelected(true);
					selectWork.put(workList.get(i).getId(), workList.get(i));
					adapter.getSeleWork().put(workList.get(i).getId(), workList.get(i));
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		passBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// selectWork is null until something has been selected, so the button does nothing
				// before then.
				if(selectWork == null){
					return;
				}
				ids = new JSONArray();
				for(Map.Entry<String, ProjectWork> tean:selectWork.entrySet()){
					ids.put(tean.getKey());
				}
				agressFlag = true;
				ProjectAutitTask autitTask = new ProjectAutitTask(ProjectAuditListActivity.this, auditHandler,null);
				HttpPost post = new HttpPost(res.req(RequestURL.Path.ProjectAudit));
				JSONObject object = new JSONObject();
				try {
					// Action 1 approves every id in the batch.
					object.put("action", 1);
					object.put("ids", ids);
					post.setEntity(new StringEntity(object.toString(),"utf-8"));
					autitTask.execute(new HttpJson(post));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		rejectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectWork == null){
					return;
				}
				// A rejection needs a reason, which the dialog collects before any request is
				// made.
				showReasonDialog();
			}
		});
	}
	
	private void showReasonDialog() {
		
		final CustomDialog mDialog = new CustomDialog(this);
		RelativeLayout dialogview = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_face_audit_reason, null);
		reason = (EditText)dialogview.findViewById(R.id.face_audit_reason);
		reason.getLayoutParams().height = proportion.tableRowH;
		mDialog.setTitle("驳回原因");
		mDialog.setView(dialogview);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("驳回", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reasontext = reason.getText().toString().trim();
				// A blank or whitespace-only reason shows a toast and leaves the dialog open.
				if (reasontext == null || reasontext.equals("")) {
					Toast.makeText(ProjectAuditListActivity.this, "必须填写驳回原因",
							Toast.LENGTH_LONG).show();
				} else {
					mDialog.dismiss();
					ids = new JSONArray();
					for(Map.Entry<String, ProjectWork> tean:selectWork.entrySet()){
						ids.put(tean.getKey());
					}
					agressFlag = false;
					ProjectAutitTask autitTask = new ProjectAutitTask(ProjectAuditListActivity.this, auditHandler,null);
					HttpPost post = new HttpPost(res.req(RequestURL.Path.ProjectAudit));
					JSONObject object = new JSONObject();
					try {
						// Action 2 rejects the batch and sends the reason text with it.
						object.put("action", 2);
						object.put("ids", ids);
						object.put("reason", reason.getText());
						post.setEntity(new StringEntity(object.toString(),"utf-8"));
						autitTask.execute(new HttpJson(post));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		mDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
	
	/**
	 * On success with filter 0, each matched row stays and gets state 1 for an approval, or state
	 * 2 plus the trimmed reason as its remark for a rejection. Under any other filter, matched
	 * rows are removed. Each id affects only the first row with an equal id.
	 */
	Handler auditHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(filter == 0){
					for(int i=0;i<ids.length();i++){
						String id = (String) ids.opt(i);
						for(int j=0;j<workList.size();j++){
							ProjectWork temp = workList.get(j);
							if(id.equals(temp.getId())){
								if(agressFlag){
									temp.setState(1);
								}else{
									temp.setRemark(reason.getText().toString().trim());
									temp.setState(2);
								}
								break;
							}
						}
					}
				}else{
					for(int i=0;i<ids.length();i++){
						String id = (String) ids.opt(i);
						for(int j=0;j<workList.size();j++){
							ProjectWork temp = workList.get(j);
							if(id.equals(temp.getId())){
								workList.remove(temp);
								break;
							}
						}
					}
				}
				// After a successful audit the selection is emptied and the normal title is
				// restored.
				selectWork.clear();
				adapter.notifyDataSetChanged();
				if(workList.size() <= 0){
					nodataLay.setVisibility(View.VISIBLE);
				}
				setGeneralTitle();
				Toast.makeText(ProjectAuditListActivity.this, "审批成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ProjectAuditListActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	private void initView() {
		titleImage.setVisibility(View.VISIBLE);
		// Sizes the arrow icon as a square of 4/11 of the title height; for example, titleH = 110
		// gives 40.
		Helper.setHeightAndWidth(titleImage, 4 * proportion.titleH / 11, 4 * proportion.titleH / 11);
		
	}

	/**
	 * Sets the title label for the current filter and highlights the matching drop-down button.
	 * Filter 0 leaves the button backgrounds as the layout defines them. It needs the buttons that
	 * initCombobox creates.
	 */
	private void initTitle() {
		backText.setText("返回");
		switch (filter) {
		case 0:
			title.setText("全部");
			titleImage.setVisibility(View.VISIBLE);
			break;
		case 1:
			title.setText("未确认");
			titleImage.setVisibility(View.VISIBLE);
			boxButton1.setBackgroundResource(R.color.transparent);
			boxButton2.setBackgroundResource(R.color.transparent);
			boxButton3.setBackgroundResource(R.color.transparent);
			boxButton4.setBackgroundResource(R.drawable.combobox_light_blue_bg);
			break;
		case 2:
			title.setText("已确认");
			titleImage.setVisibility(View.VISIBLE);
			boxButton1.setBackgroundResource(R.color.transparent);
			boxButton2.setBackgroundResource(R.drawable.combobox_light_blue_bg);
			boxButton3.setBackgroundResource(R.color.transparent);
			boxButton4.setBackgroundResource(R.color.transparent);
			break;
		case 3:
			title.setText("已驳回");
			titleImage.setVisibility(View.VISIBLE);
			boxButton1.setBackgroundResource(R.color.transparent);
			boxButton2.setBackgroundResource(R.color.transparent);
			boxButton3.setBackgroundResource(R.drawable.combobox_light_blue_bg);
			boxButton4.setBackgroundResource(R.color.transparent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * index is both the filter value to apply and the position in txt of the new title label.
	 */
	class BoxButtonOnClick implements View.OnClickListener {
		int index;
		String[] txt = { "全部", "未确认", "已确认", "已驳回" };

		BoxButtonOnClick(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				boxButton1.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				boxButton2.setBackgroundResource(R.color.transparent);
				boxButton3.setBackgroundResource(R.color.transparent);
				boxButton4.setBackgroundResource(R.color.transparent);
				filter = 0;
				break;
			case 1:
				boxButton1.setBackgroundResource(R.color.transparent);
				boxButton2.setBackgroundResource(R.color.transparent);
				boxButton3.setBackgroundResource(R.color.transparent);
				boxButton4.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				filter = 1;
				break;
			case 2:
				boxButton1.setBackgroundResource(R.color.transparent);
				boxButton2.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				boxButton3.setBackgroundResource(R.color.transparent);
				boxButton4.setBackgroundResource(R.color.transparent);
				filter = 2;
				break;
			case 3:
				boxButton1.setBackgroundResource(R.color.transparent);
				boxButton2.setBackgroundResource(R.color.transparent);
				boxButton3.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				boxButton4.setBackgroundResource(R.color.transparent);
				filter = 3;
				break;
			default:
				break;
			}
			
			// A filter change acts as a refresh from offset 0: refresh makes handler clear the old
			// rows, and first brings back the blocking baffle.
			offset = 0;
			refresh = true;
			first = true;
			transBaffleView.setVisibility(View.GONE);
			tab4Combobox.setVisibility(View.GONE);
			titleImage.setBackgroundResource(R.drawable.top_arrowd_a);
			setGeneralTitle();
			queryList(offset);
			title.setText(txt[index]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK){
			return;
		}
		ProjectWork temp = (ProjectWork) data.getSerializableExtra("projectWork");
		if(requestCode == 100){
			if(filter == 0){
				for(int i=0;i<workList.size();i++){
					ProjectWork work = workList.get(i);
					if(work.getId().equals(temp.getId())){
						work.setHours(temp.getHours());
						work.setRemark(temp.getRemark());
						work.setOnsite(temp.getOnsite());
						work.setState(temp.getState());
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}else{
				for(int i=0;i<workList.size();i++){
					ProjectWork work = workList.get(i);
					if(work.getId().equals(temp.getId())){
						workList.remove(work);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			// The returned entry leaves the selection, and the title mode then follows how many
			// entries remain selected.
			if(selectWork != null && selectWork.size() > 0){
				selectWork.remove(temp.getId());
				if(selectWork.size() > 0 ){
					setSelectTitle();
				}else{
					setGeneralTitle();
				}
			}
			if(workList.size() <= 0){
				nodataLay.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
