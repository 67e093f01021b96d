/*
 * Shows the details of one meeting room that arrives in the launching Intent under "data".
 * onCreate builds the views. If the bean has an id, it shows a blocking progress overlay and asks
 * MRManaTask for that room. The reply comes back on postHandler, which hides the overlay and then
 * either fills the views through intData or toasts the error text. Tapping a room photo opens a
 * photo viewer at that index, and leaving by the title bar or the back key finishes with a
 * slide-right transition.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meetingroom.adapter.TagAdapter;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.task.MRManaTask;
import com.cyvonia.cam.android.newlog.adapter.LogItemGridAdapter;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.flowtag.FlowTagLayout;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class MRRoomDetailActivity extends BaseWatcherActivity  {
	
	/**
	 * Screen proportions from the app, used to size the title bar and the back icon.
	 */
	private LayoutProportion lp;
	/**
	 * Holds the progress overlay, which is visible only while the by-id request is pending.
	 */
	private RelativeLayout baffleLayout;
	
	/**
	 * Starts as the Intent's bean and is replaced by the first bean of a successful reply.
	 */
	private MRBean mrBean;
	private TextView tv_group,tv_name,tv_area, tv_contain,tv_audit,tv_book,tv_remark,tv_opendate,tv_starttime,tv_endtime,tv_loc;
	private FlowTagLayout tagLayout;
	private TagAdapter adapter;
	private NoScrollGrid picGrid;
	private LogItemGridAdapter picAdapter;

	/**
	 * Number of room photos, sent to the viewer as its maximum count; it is set only when the room
	 * has pictures.
	 */
	private int picNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrroomdetail);
		// A missing extra gives null, which leads to the toast and finish below.
		mrBean = (MRBean) getIntent().getSerializableExtra("data");
		// initView must run before the request, because the handler uses baffleLayout and the text
		// views.
		if(mrBean != null){
			initView();
			// With an empty id no request is made, and since intData is called only from the
			// handler, the views keep their layout defaults.
			if(!TextUtils.isEmpty(mrBean.getId())){
				baffleLayout.setVisibility(View.VISIBLE);
				MRManaTask manaTask = new MRManaTask(this, postHandler, null);
				manaTask.getManaById(mrBean.getId());
			}
		}else{
			T.showShort(MRRoomDetailActivity.this, "暂无该会议室信息");
			goback();
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so its callback runs on the UI
	 * thread and may touch views.
	 */
	private Handler postHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The overlay is hidden for both success and failure.
			baffleLayout.setVisibility(View.GONE);
			// A what of 0 carries an ArrayList of MRBean in obj, and any other value carries an
			// error String. A null or empty list leaves the views unchanged.
			if(msg.what == 0){
				ArrayList<MRBean> beanList = (ArrayList<MRBean>) msg.obj;
				if(beanList != null && beanList.size()>0){
					mrBean = beanList.get(0);
					intData(mrBean);
				}
			}else{
				T.showShort(MRRoomDetailActivity.this, (String)msg.obj);
			}
			return true;
		}
	});
	
	/**
	 * Copies bean fields into the views. Numeric fields are shown only when above zero, so a 0
	 * keeps the layout's default text.
	 */
	private void intData(MRBean mrBean) {
		tv_group.setText(mrBean.getGroupName());
		tv_name.setText(mrBean.getName());
		if(mrBean.getOpenDateBean() != null){
			tv_opendate.setText(mrBean.getOpenDateBean().name);
		}
		// A time of 0 counts as unset and is not formatted.
		if(mrBean.getOpenStartTime()>0){
			tv_starttime.setText(DateFormatUtil.LEAVE_TIME_FORMATE.format(mrBean.getOpenStartTime()));
		}
		if(mrBean.getOpenEndTime()>0){
			tv_endtime.setText(DateFormatUtil.LEAVE_TIME_FORMATE.format(mrBean.getOpenEndTime()));
		}
		tv_loc.setText(mrBean.getLocation());
		if(mrBean.getArea()>0){
			tv_area.setText(""+mrBean.getArea());
		}
		if(mrBean.getContainer()>0){
			tv_contain.setText(""+mrBean.getContainer());
		}
		// The auditor id is looked up in the current tenant's staff map, and an unknown id leaves
		// the field blank.
		if(!TextUtils.isEmpty(mrBean.getAuditorid())){
			Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(mrBean.getAuditorid());
			if(staff != null){
				tv_audit.setText(staff.getName());
			}
		}
		// Builds booking staff names followed by department names, joined with "、". For example,
		// staff A and B plus department D give "A、B、D". Ids missing from the maps are skipped
		// without adding a separator.
		String auditStr = "";
		if(mrBean.getBookStaffs()!= null && mrBean.getBookStaffs().size()>0){
			for(int i=0;i<mrBean.getBookStaffs().size();i++){
				Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(mrBean.getBookStaffs().get(i));
				if(staff == null){
					continue;
				}
				if(TextUtils.isEmpty(auditStr)){
					auditStr = auditStr + staff.getName();
				}else{
					auditStr = auditStr + "、" + staff.getName();
				}
			}
		}
		if(mrBean.getBookDepts() != null && mrBean.getBookDepts().size()>0){
			for(int i=0;i<mrBean.getBookDepts().size();i++){
				Dept dept = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false).get(mrBean.getBookDepts().get(i));
				if(dept == null){
					continue;
				}
				if(TextUtils.isEmpty(auditStr)){
					auditStr = auditStr + dept.getName();
				}else{
					auditStr = auditStr + "、" + dept.getName();
				}
			}
		}
		tv_book.setText(auditStr);
		tv_remark.setText(mrBean.getRemark());
		// Facilities fill the tag adapter. With none, the adapter's initial empty list stays.
		if(mrBean.getFacilities() != null && mrBean.getFacilities().size()>0){
			adapter.setList(mrBean.getFacilities());
		}
		// picAdapter is assigned only here, and the click listener that calls gotoPic is attached
		// only on this path. Without pictures the grid is hidden.
		if(mrBean.getPics()!=null&& mrBean.getPics().size()>0){
			picNum = mrBean.getPics().size();
			picAdapter = new LogItemGridAdapter(0, mrBean.getPics(), MRRoomDetailActivity.this, CAMApp.getInstance().getImageWorkerObj(), 23);
			picGrid.setAdapter(picAdapter);
			// The transparent selector removes the default press highlight on grid cells.
			picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					gotoPic(view, position);
				}
			});
		}else{
			picGrid.setVisibility(View.GONE);
		}
	}
	
	//查看大图
	public void gotoPic(View v, int position){
		// Plays a short alpha animation on the tapped cell as the viewer opens.
		Animation myanimation = AnimationUtils.loadAnimation(MRRoomDetailActivity.this, R.anim.grid_item_alpha_anim);
		v.startAnimation(myanimation);
		Intent newIntent = new Intent(MRRoomDetailActivity.this, LogPhotoFilterActivity.class);
		newIntent.putExtra("image_index", position);
		newIntent.putExtra("image_max_num", picNum);
		newIntent.putExtra("function", 22);
		// The viewer gets the start index, the photo count and the adapter's picture info, and is
		// launched with request code 1025.
		newIntent.putExtra("image_urls", picAdapter.getPicInfo());
		startActivityForResult(newIntent, 1025);
	}
	
	/**
	 * Returns the text after the last "/". With no slash, lastIndexOf gives -1, so the whole url
	 * comes back.
	 */
	private String getPicName(String url){
		String name = "";
		int slashIndex = url.lastIndexOf("/");
		name = url.substring(slashIndex+1);
		return name;
	}
	
	/**
	 * Looks up every view and sets up the overlay, title bar, back handler and tag layout, and
	 * must run before intData.
	 */
	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(this);
		// The overlay content is inflated separately and added into baffleLayout.
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar proBar = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(proBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		ImageView backImg = (ImageView) findViewById(R.id.img_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		
		titleLayout.getLayoutParams().height = lp.titleH;
		tv_group = (TextView) findViewById(R.id.tv_group);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tagLayout = (FlowTagLayout) findViewById(R.id.tagLayout);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_contain = (TextView) findViewById(R.id.tv_contain);
		tv_audit = (TextView) findViewById(R.id.tv_audit);
		tv_book = (TextView) findViewById(R.id.tv_book);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		
		tv_opendate = (TextView) findViewById(R.id.tv_opendate);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		picGrid = (NoScrollGrid) findViewById(R.id.grid_pic);
		// An optional "back" extra replaces the back button's label.
		String title = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(title)) {
			TextView tv_back = (TextView) findViewById(R.id.tv_back);
			tv_back.setText(title);
		}
		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		// Starts empty and is filled by intData. The tags are shown but cannot be clicked.
		adapter = new TagAdapter(this, new ArrayList<>());
		tagLayout.setTagCheckedMode(2);
		tagLayout.setAdapter(adapter);
		tagLayout.setCanClick(false);
	}
	
	/**
	 * Shared by the title back button, the back key and the missing-data path in onCreate.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes here and then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
