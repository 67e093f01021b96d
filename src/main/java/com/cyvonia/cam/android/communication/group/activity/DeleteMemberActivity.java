/*
 * Shows the members of a group, passed in the intent as "group", and lets the user remove them and
 * filter them by text. onCreate builds the member list and the XListView, then calls initView,
 * which needs both: it wires the views, builds name and phonetic indexes through CreMemberpIndex
 * and attaches a DeleteMemberListAdapter. The inner searchMonitor swaps in a fresh adapter on each
 * text change, over memberList or the shared searchList. DelMemberlist is registered on every
 * adapter; it removes a member from memberList and rebuilds the indexes.
 */
package com.cyvonia.cam.android.communication.group.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.group.adapter.DeleteMemberListAdapter;
import com.cyvonia.cam.android.communication.group.utils.CreMemberpIndex;
import com.cyvonia.cam.android.communication.group.utils.GroupUtil;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class DeleteMemberActivity extends BaseWatcherActivity {
	public CAMApp app;
	private RelativeLayout title_lay;
	private ImageView gobackBtn, deleteBtn;
	private EditText searchBox;
	private ImageView searchImg;

	public RelativeLayout plate;
	private LayoutProportion proportion;
	private RelativeLayout list_body;

	private XListView listView;

	/**
	 * Full member list; it is passed to the full-list adapters and edited in place by
	 * DelMemberlist.
	 */
	private ArrayList<GroupMember>memberList;
	private Index4Str index4name;
	private Index4phonetic index4phonetic;
	private Utils util;
	private RelativeLayout search_lay, search_box_lay;
	private DeleteMemberListAdapter listAdapter;
	/**
	 * Reused for every non-empty query: it is cleared and refilled with the latest matches instead
	 * of being replaced.
	 */
	private ArrayList<GroupMember> searchList;
	private Group group;
	private RelativeLayout gobackLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_member);
		app = (CAMApp) getApplication();
		util= new Utils();
		
		group = (Group) getIntent().getSerializableExtra("group");
		// Member list derived from the group by Utils; the indexes, the adapters and the search
		// all draw on it.
		memberList = util.getMemberList(group);

		proportion = app.getProportion();
		searchList= new ArrayList<GroupMember>();

		// The list view is built in code instead of from the layout. initView adds it to the list
		// body, so it must exist before initView runs.
		listView = new XListView(this);
		listView.setDivider(getResources().getDrawable(
				R.drawable.list_item_bottom));
		// Pull-to-refresh finishes at once without reloading, and load-more does nothing.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {

			}
		});

		initView();
		// Load-more is switched off only after initView has attached the adapter.
		listView.setPullLoadEnable(false);
	}

	/*
	 * 监听列表删除事件
	 */
	public class DelMemberlist implements DeleteMemberListAdapter.DelMember {

		@Override
		public void delMember(String staffCode) {
			// Nothing to remove when the list is missing or empty.
			if(memberList == null || memberList.size() <= 0)
				return;
			
			//遍历列表删除此人
			for(int i=0; i<memberList.size(); i++){
				GroupMember groupMember = memberList.get(i);
				
				// Entries without a staff ID cannot match, so they are skipped.
				if(groupMember == null || StringUtil.isEmpty(groupMember.getStaffId()))
					continue;
				
				String staffId = groupMember.getStaffId();
				if(!staffId.equals(staffCode))
					continue;
				
				// Removes only the first match and returns right away, so the index shift caused
				// by remove(i) never reaches the loop.
				memberList.remove(i);
				// The indexes are created here if they are still null, then rebuilt over the
				// shortened list.
				if(index4name == null)
					index4name= new Index4Str();
				if(index4phonetic == null)
					index4phonetic= new Index4phonetic();
				// Only the construction matters here; the CreMemberpIndex instance itself is not
				// kept.
				new CreMemberpIndex(memberList, 
						   index4phonetic,
						   index4name, 
						   app.getStaffMap(CAMApp.getInstance().getTenant(), false));
				return;
			}
		}

	}

	/**
	 * Relies on proportion, listView and memberList, which onCreate has already set. It also wires
	 * the back button, the clear button and the search watcher.
	 */
	private void initView(){
		title_lay = (RelativeLayout) findViewById(R.id.delete_member_title);
		list_body = (RelativeLayout) findViewById(R.id.delete_body);
		search_lay = (RelativeLayout) findViewById(R.id.search_member_lay);
		search_box_lay = (RelativeLayout) findViewById(R.id.search_member_box_lay);
		gobackLay = (RelativeLayout) findViewById(R.id.goback_delete_lay);

		plate = (RelativeLayout) findViewById(R.id.baffle_plate);

		searchBox = (EditText) findViewById(R.id.search_member_box);
		searchImg = (ImageView) findViewById(R.id.search_member_img);
		gobackBtn = (ImageView) findViewById(R.id.goout_delete_view);
		deleteBtn = (ImageView) findViewById(R.id.delete_member_img);
		
		// Row heights come from the app's LayoutProportion rather than from the layout XML.
		title_lay.getLayoutParams().height = proportion.titleH;
		search_lay.getLayoutParams().height = proportion.phonebookSearchRowH;
		search_box_lay.getLayoutParams().height = proportion.searchH;

		list_body.addView(listView);
		
		LayoutInflater inflater= LayoutInflater.from(this);
		// Overlay with a progress bar, inflated and added to plate.
		bafflePlate= (RelativeLayout) inflater.inflate(R.layout.baffle_plate, 
				null);
		ProgressBar progress=(ProgressBar)bafflePlate
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress);
		plate.addView(bafflePlate);

		Helper.setHeightAndWidth(gobackBtn, proportion.title_backH,
				proportion.title_backW);

		gobackLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteMemberActivity.this.finish();
			}
		});

		searchBox.addTextChangedListener(new searchMonitor());
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty query, which restores the
				// full list and hides this button.
				searchBox.setText("");
			}
		});
		
		// Initial index build over the whole member list, using the staff map of the current
		// tenant.
		index4phonetic = new Index4phonetic();
		index4name = new Index4Str();
		new CreMemberpIndex(memberList, index4phonetic, index4name, app.getStaffMap( CAMApp.getInstance().getTenant(), false));
		
		listAdapter = new DeleteMemberListAdapter(DeleteMemberActivity.this, memberList, proportion, group.getCreatorId());
		listAdapter.setDelMemberListener(new DelMemberlist());
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Set in initView, so waitingOn and waitingOff work only after initView has run.
	 */
	private RelativeLayout bafflePlate;
	
	public void waitingOff(){
		Helper.waitingOff(bafflePlate);
	}
	
	public void waitingOn(){
		Helper.waitingOn(bafflePlate);
	}

	// 检查、检索监听
	class searchMonitor implements TextWatcher {
		public void afterTextChanged(Editable s) {
			// The query is lowercased before it reaches GroupUtil.search.
			String text = s.toString().toLowerCase();
			
			// Empty query: a new adapter over the full memberList with search mode off, and the
			// clear button hidden.
			if(text == null||text.length()==0){
				listAdapter = new DeleteMemberListAdapter(DeleteMemberActivity.this, memberList, proportion, group.getCreatorId());
				 listAdapter.setDelMemberListener(new DelMemberlist());
				 listAdapter.setSearchFlag(false);
				 listView.setAdapter(listAdapter);
			     listAdapter.notifyDataSetChanged();
			     deleteBtn.setVisibility(View.GONE);
			} else {
				deleteBtn.setVisibility(View.VISIBLE);
				
				new JudgeSearchType();
				
				// For example, typing "li" fills searchList with whatever GroupUtil.search matches
				// for "li". A null or empty result leaves searchList empty, so the list shows no
				// rows.
				ArrayList<GroupMember> searResultMemberlist=GroupUtil.search(memberList, text, true);

				if(searResultMemberlist!=null&&searResultMemberlist.size()>0){
					searchList.clear();
					searchList.addAll(searResultMemberlist);
				}
				else{
					searchList.clear();
				}
				 // A new adapter is built on every keystroke, with search mode on and the delete
				 // listener attached again.
				 listAdapter = new DeleteMemberListAdapter(DeleteMemberActivity.this, searchList, proportion, group.getCreatorId());
				 listAdapter.setDelMemberListener(new DelMemberlist());
				 listAdapter.setSearchFlag(true);
			     listView.setAdapter(listAdapter);
			     listAdapter.notifyDataSetChanged();
			}
			
		}

		/**
		 * Only afterTextChanged reacts to edits; the other two callbacks are empty.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

}
