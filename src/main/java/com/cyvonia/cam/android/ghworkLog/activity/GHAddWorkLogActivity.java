/*
 * Screen for filling in a new work log, or for viewing and editing an existing one passed in the
 * "worklog" intent extra. onCreate builds the title, views, location client, row sizes and
 * listeners, then initWork picks one of three modes: new log, read-only view of another staff
 * member's log when CAMApp.isMR is set, or editing one's own log. The fields worklog, latitude,
 * longitude and flag are shared between the click handlers, the location callback and
 * submit/alter. Saving goes through GHAddLogTask, whose reply arrives in submitHandler. A
 * broadcast on GH_REJECT_FILTER closes the screen and hands the id and content it carries back as
 * the result.
 */
package com.cyvonia.cam.android.ghworkLog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.customervisit.util.ConvertUtil;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.ghworkLog.task.GHAddLogTask;
import com.cyvonia.cam.android.ghworkLog.utils.GHLogPicUtil;
import com.cyvonia.cam.android.newlog.event.AdressListener;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 工作日志  填写和编辑页面
 */
public class GHAddWorkLogActivity extends NavigationBaseActivity {

	private ScrollView bodyLay;
	private RelativeLayout dateLay;
	private RelativeLayout zjlLay;
	private RelativeLayout tyxlLay;
	private RelativeLayout yzsfLay;
	private RelativeLayout kstxlLay;
	private RelativeLayout remarkLay;
	private RelativeLayout locationLay;
	private RelativeLayout picLay;
	private RelativeLayout btnLay;

	private TextView dateTv;
	private TextView locationTv;

	private EditText zjlEdt;
	private EditText tyxlEdt;
	private EditText yzsfEdt;
	private EditText kstxlEdt;
	private EditText remarkEdt;
	private ImageView locatioImg;

	private Button submitBtn;// 提交
	private Button alterBtn;// 修改
	private Button rejectBtn;// 驳回

	private NoScrollGrid picGrid;
	private GHLogPicUtil picUtil;

	private CAMApp app;
	private LayoutProportion lp;

	/**
	 * Null means a new log. submit creates it on first save. Otherwise it holds the log being
	 * viewed or edited, and alter writes into that same object.
	 */
	private GHWokLog worklog; //修改工作日志

	/**
	 * Last accepted location fix, or the coordinates copied from an edited log. They are written
	 * into the log on every submit or alter and stay 0 if no fix was ever taken.
	 */
	private double latitude;
	private double longitude;
	private LocationClient position;
	private AdressListener mListener = null;
	/**
	 * On/off state of the location row toggle, flipped on each tap in initEvent.
	 */
	private boolean flag = false;

	/**
	 * Created and registered once in onResume and unregistered in onDestroy, so it stays active
	 * while the screen is paused.
	 */
	private RejectProReceiver rejReceiver;
	public static final String GH_REJECT_FILTER = "gh_reject_filter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		lp = app.getProportion();
		// Null when the caller passed no log. initWork branches on this.
		worklog = (GHWokLog) getIntent().getSerializableExtra("worklog");
		initTitle();
		initView();
		initLocation();
		initParam();
		initEvent();
		// Runs last because it fills the views from initView, needs picGrid, and its title must
		// override the one set by initTitle.
		initWork();
	}

	@Override
	protected void onResume() {
		// The null check keeps repeated resumes from registering a second receiver.
		if (rejReceiver == null) {
			rejReceiver = new RejectProReceiver();
			IntentFilter filter = new IntentFilter(GH_REJECT_FILTER);
			registerReceiver(rejReceiver, filter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (rejReceiver != null) {
			unregisterReceiver(rejReceiver);
		}
		// Stops updates and detaches the listener so no location callback touches this activity
		// after it is destroyed.
		if (position != null) {
			position.stop();
			position.unRegisterLocationListener(mListener);
		}
		super.onDestroy();
	}

	/**
	 * Uses the caller's "back" extra as back-button text when non-empty, otherwise 返回. The title
	 * ends as 填写日志 here, and initWork replaces it for existing logs.
	 */
	private void initTitle() {
		String back = getIntent().getStringExtra("back");
		title.setText("工作日志");
		if (!StringUtil.isEmpty(back)) {
			backText.setText(back);
		} else {
			backText.setText("返回");
		}
		title.setText("填写日志");
	}
	
	/**
	 * For an existing log, the fields are filled, the submit button is hidden and the mode depends
	 * on ownership. For a new log, only today's date and the placeholder address are shown, and
	 * picUtil is built with true instead of false.
	 */
	private void initWork(){
		if(worklog != null){
			title.setText("修改日志");
			String date = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(worklog.getDate()));
			dateTv.setText(date);
			// Appending "" turns the numeric value into text, so a value of 3 shows as "3".
			zjlEdt.setText(worklog.getZjl()+"");
			tyxlEdt.setText(worklog.getTyxl()+"");
			yzsfEdt.setText(worklog.getYzsf()+"");
			kstxlEdt.setText(worklog.getKstxl()+"");
			remarkEdt.setText(worklog.getContent());
			// Without a stored address the location row is hidden, but the own-log branch below
			// shows it again. It therefore stays hidden only in the read-only view of another
			// person's log.
			if(StringUtil.isEmpty(worklog.getAddress())){
				locationLay.setVisibility(View.GONE);
				locationTv.setText(getResources().getString(R.string.showaddress));
			}else{
				locationTv.setText(worklog.getAddress());
				locationTv.setTextColor(Color.parseColor("#1c1c1c"));
				locatioImg.setImageDrawable(getResources().getDrawable(R.drawable.list_pic_guide_a));
			}
			// Carried over so that alter keeps the stored coordinates unless a new fix replaces
			// them.
			latitude = worklog.getLat();
			longitude = worklog.getLng();
			submitBtn.setVisibility(View.GONE);
	        // Read-only mode applies only when CAMApp.isMR is set and the log's staff id differs
	        // from the current user. The staff id must be non-null here.
	        if(CAMApp.isMR&&!worklog.getStaffId().equals(app.getSelfId())){// MR 查看别人的日志时
	        	remarkEdt.setHint("");
	        	title.setText("日志详情");
	        	if (worklog.isReject()==false) {// 已驳回的无需再次驳回
	        		rejectBtn.setVisibility(View.VISIBLE);
	        	}else{
	        		rejectBtn.setVisibility(View.GONE);
	        	}
	        	alterBtn.setVisibility(View.GONE);
	        	setEnable();
	        	// Pictures are shown read-only, with deletion off, and only when the log has at
	        	// least one. Otherwise the whole picture row is hidden and picUtil stays null.
	        	if(worklog.getPicList()!=null && worklog.getPicList().size()>0){
	        		picUtil = new GHLogPicUtil(this, picGrid, app, false);
	        		picUtil.setWorklog(worklog);
	        		picUtil.setPicByMR(worklog);
	        		picUtil.setCanDel(false);
	        	}else {
	        		picLay.setVisibility(View.GONE);
	        	}
	        }else{//可以查看也可以修改自己提交的日志
	        	locationLay.setVisibility(View.VISIBLE);
	        	rejectBtn.setVisibility(View.GONE);
            	alterBtn.setVisibility(View.VISIBLE);
            	// Own log: the alter button is shown, and picUtil loads the existing pictures
            	// through setPic rather than setPicByMR.
            	picUtil = new GHLogPicUtil(this, picGrid, app, false);
            	picUtil.setWorklog(worklog);
            	picUtil.setPic(worklog);
	        }
		}else{
			String date = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(System.currentTimeMillis()));
			dateTv.setText(date);
			locationTv.setText(getResources().getString(R.string.showaddress));
			picUtil = new GHLogPicUtil(this, picGrid, app, true);
		}
	}
	
	/**
	 * Locks every input, and the location toggle, for the read-only view. The buttons are shown or
	 * hidden separately in initWork.
	 */
	public void setEnable(){
		zjlEdt.setEnabled(false);
		tyxlEdt.setEnabled(false);
		yzsfEdt.setEnabled(false);
		kstxlEdt.setEnabled(false);
		remarkEdt.setEnabled(false);
		locationLay.setEnabled(false);
	}
	
	/**
	 * Configures the client for high accuracy, bd09ll coordinates, GPS and address lookup. The
	 * client is only created here, and setMapLoc starts it when the user switches the location row
	 * on.
	 */
	private void initLocation(){
		mListener = new AdressListener();
		mListener.setRefreshLocationistener(new RefreshLocation());
		LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 4 * 1000 = 4000 ms between location requests while started. setLocInfo stops the client
        // after the first usable fix.
        option.setScanSpan(4*1000);
        option.setTimeOut(20);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        try {
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
        position.registerLocationListener(mListener);
        position.setLocOption(option);
	}
	
	/**
	 * Builds the display address. A province containing one of the four listed names gives
	 * province + district + street. A city containing 直辖, 市辖, 省辖 or 区辖 gives district + street.
	 * Any other case gives city + district + street. A null location or province gives "".
	 */
	public static String getAddress(BDLocation location) {

		if (location != null && location.getProvince() != null) {
			String province = location.getProvince();
			String city = location.getCity();
			if (province.contains("北京") || province.contains("上海")
					|| province.contains("天津")
					|| province.contains("重庆")) {
				return location.getProvince() + location.getDistrict()
						+ location.getStreet();
			} else if (city.contains("直辖") || city.contains("市辖")
					|| city.contains("省辖")
					|| city.contains("区辖")) {
				return location.getDistrict() + location.getStreet();
			} else {
				return location.getCity() + location.getDistrict()
						+ location.getStreet();
			}
		} else {
			return "";
		}
	}
	private void initView() {
		// Inflated without a parent and added to the body container supplied by
		// NavigationBaseActivity.
		bodyLay = (ScrollView) LayoutInflater.from(this).inflate(R.layout.activity_gh_add_worklog, null);
		body.addView(bodyLay);
		dateLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_date);
		zjlLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_zjl);
		tyxlLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_tyxl);
		yzsfLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_yzsf);
		kstxlLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_kstxl);
		remarkLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_remark);
		locationLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_location);
		picLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_pic);
		btnLay = (RelativeLayout) bodyLay.findViewById(R.id.gh_worklog_btn);

		dateTv = (TextView) bodyLay.findViewById(R.id.gh_worklog_date_tv);
		locationTv = (TextView) bodyLay.findViewById(R.id.gh_worklog_location_tv);
		locatioImg =  (ImageView) bodyLay.findViewById(R.id.gh_worklog_location_img);
		
		zjlEdt = (EditText) bodyLay.findViewById(R.id.gh_worklog_zjl_edit);
		tyxlEdt = (EditText) bodyLay.findViewById(R.id.gh_worklog_tyxl_edit);
		yzsfEdt = (EditText) bodyLay.findViewById(R.id.gh_worklog_yzsf_edit);
		kstxlEdt = (EditText) bodyLay.findViewById(R.id.gh_worklog_kstxl_edit);
		remarkEdt = (EditText) bodyLay.findViewById(R.id.gh_worklog_remark_edit);

		submitBtn = (Button) bodyLay.findViewById(R.id.gh_worklog_submit_btn);
		rejectBtn = (Button) bodyLay.findViewById(R.id.gh_worklog_reject_btn);
		alterBtn = (Button) bodyLay.findViewById(R.id.gh_worklog_alter_btn);

		picGrid = (NoScrollGrid) bodyLay.findViewById(R.id.gh_worklog_grid);

	}

	/**
	 * Sizes rows and buttons from the app's LayoutProportion. The button bar is three button
	 * heights tall, for example 3 * 40 = 120 when submitH is 40.
	 */
	private void initParam() {
		dateLay.getLayoutParams().height = lp.tableRowH;
		zjlLay.getLayoutParams().height = lp.tableRowH;
		tyxlLay.getLayoutParams().height = lp.tableRowH;
		yzsfLay.getLayoutParams().height = lp.tableRowH;
		kstxlLay.getLayoutParams().height = lp.tableRowH;
		remarkEdt.setMinimumHeight(lp.tableRowH_Reason);
		locationLay.setMinimumHeight(lp.tableRowH);
		picLay.setMinimumHeight(lp.tableRowH_Reason);

		btnLay.getLayoutParams().height = lp.submitH * 3;
		submitBtn.getLayoutParams().width = lp.submitW;
		submitBtn.getLayoutParams().height = lp.submitH;
		rejectBtn.getLayoutParams().width = lp.submitW;
		rejectBtn.getLayoutParams().height = lp.submitH;
		alterBtn.getLayoutParams().width = lp.submitW;
		alterBtn.getLayoutParams().height = lp.submitH;
	}

	private void initEvent() {
		// A tap while on stops the client and restores the placeholder. A tap while off hides the
		// keyboard and starts the client only if connected. flag becomes true even without a
		// connection, so the next tap resets the row.
		locationLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					flag = false;
					setMapLoc(false);
					locationTv.setText("显示所在位置");
					locatioImg.setImageDrawable(getResources()
							.getDrawable(R.drawable.list_pic_guide));
				} else {
					flag = true;
					Helper.hideInputMethod(GHAddWorkLogActivity.this, zjlEdt);
					if (app.cd.isConnected()) {
						setMapLoc(true);
						locationTv.setText("正在获取位置·····");
					} else {
						locationTv.setText("无法获取地址");
					}

				}
			}
		});
		// The baffle layer blocks further taps while saving. submitHandler hides it again on every
		// reply.
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!check())
					return;
				baffleLayer.setVisibility(View.VISIBLE);
				submit();
			}
		});
		alterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!check())
					return;
				baffleLayer.setVisibility(View.VISIBLE);
				alter();
			}
		});
		// Opens GHRejectActivity with this log. This screen closes itself when RejectProReceiver
		// gets the broadcast.
		rejectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GHAddWorkLogActivity.this, GHRejectActivity.class);
				intent.putExtra("worklog",worklog);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Runs only after check, so the four numeric fields are non-empty. It reuses or creates the
	 * log, copies fields and coordinates into it, and attaches the picture paths as PicInfo
	 * entries before sending.
	 */
	public void submit(){
		String zjl = zjlEdt.getText().toString();
		String tyxl = tyxlEdt.getText().toString();
		String yzsf = yzsfEdt.getText().toString();
		String kstxl = kstxlEdt.getText().toString();
		String remark = remarkEdt.getText().toString();
		String address = locationTv.getText().toString();
		
		if(worklog == null){
			worklog = new GHWokLog();
			worklog.setStaffId(app.getSelfId());
		}
		worklog.setLat(latitude);
		worklog.setLng(longitude);
		// These three texts are the placeholders set by the location toggle, so any of them is
		// saved as an empty address.
		if(address.equals("显示所在位置") || address.equals("无法获取地址") || address.equals("正在获取位置·····")){
			address = "";
		}
		worklog.setAddress(address);
		// check only guarantees non-empty text, and parsing happens without any further test.
		worklog.setZjl(Integer.parseInt(zjl));
		worklog.setTyxl(Integer.parseInt(tyxl));
		worklog.setYzsf(Double.parseDouble(yzsf));
		worklog.setKstxl(Integer.parseInt(kstxl));
		worklog.setContent(remark);
		//提交图片
		worklog.setPicList(getPicInfos(picUtil.getImagePathList()));
		
		GHAddLogTask task = new GHAddLogTask(this, submitHandler, null);
		task.setWorklog(worklog);
		task.submit();
	}
	
	/**
	 * Runs only in own-log edit mode, where worklog is non-null. Unlike submit, it overwrites
	 * staffId with the current user, skips empty numeric fields, and passes the new and old photo
	 * lists to the task instead of PicInfo entries.
	 */
	public void alter(){
		String zjl = zjlEdt.getText().toString();
		String tyxl = tyxlEdt.getText().toString();
		String yzsf = yzsfEdt.getText().toString();
		String kstxl = kstxlEdt.getText().toString();
		String remark = remarkEdt.getText().toString();
		String address = locationTv.getText().toString();
		
		// 已经创建过，直接调用
		worklog.setStaffId(app.getSelfId());
		worklog.setLat(latitude);
		worklog.setLng(longitude);
		if(address.equals("显示所在位置") || address.equals("无法获取地址") || address.equals("正在获取位置·····")){
			address = "";
		}
		worklog.setAddress(address);
		if (!StringUtil.isEmpty(zjl)) {
			worklog.setZjl(Integer.parseInt(zjl));
		}
		if (!StringUtil.isEmpty(tyxl)) {
			worklog.setTyxl(Integer.parseInt(tyxl));
		}
		if (!StringUtil.isEmpty(yzsf)) {
			worklog.setYzsf(Double.parseDouble(yzsf));
		}
		if (!StringUtil.isEmpty(kstxl)) {
			worklog.setKstxl(Integer.parseInt(kstxl));
		}
		worklog.setContent(remark);

		GHAddLogTask task = new GHAddLogTask(this, submitHandler, null);
		task.setWorklog(worklog);
		task.setNewPhotoList(picUtil.getImagePathList());
		task.setOldPhotoList(picUtil.getOldPhotoList());
		task.alter();
	}

	/**
	 * what 0 carries the saved log, which is returned as the RESULT_OK extra "worklog" before the
	 * screen closes. what 1 carries a message shown as a toast. Either way, the baffle layer is
	 * hidden.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: {
					GHWokLog worklog = (GHWokLog)msg.obj;
					Intent intent = new Intent();
					intent.putExtra("worklog", worklog);
					setResult(RESULT_OK,intent);
					GHAddWorkLogActivity.this.finish();
					GHAddWorkLogActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
				case 1:
					T.showShort(GHAddWorkLogActivity.this, (String) msg.obj);
					break;
			}
			baffleLayer.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Tests the fields in order and shows a toast only for the first empty one. It returns true
	 * only when all four are filled. Remark and location are optional.
	 */
	public boolean check(){
		boolean checkFlag = false;
		String zjl = zjlEdt.getText().toString();
		String tyxl = tyxlEdt.getText().toString();
		String yzsf = yzsfEdt.getText().toString();
		String kstxl = kstxlEdt.getText().toString();
		
		if (StringUtil.isEmpty(zjl)) {
			T.showShort(GHAddWorkLogActivity.this, "请填写值机量人数");
		}else if(StringUtil.isEmpty(tyxl)){
			T.showShort(GHAddWorkLogActivity.this, "请填写托运行李件数");
		}else if(StringUtil.isEmpty(yzsf)){
			T.showShort(GHAddWorkLogActivity.this, "请填写逾重收费金额");
		}else if(StringUtil.isEmpty(kstxl)){
			T.showShort(GHAddWorkLogActivity.this, "请填写卡手提行李件数");
		}else{
			checkFlag = true;
		}
		return checkFlag;
	}

	/**
	 * A null list gives null. Otherwise each path becomes one PicInfo with its file name, the full
	 * path and upload progress 0, in the same order.
	 */
	private ArrayList<PicInfo> getPicInfos(ArrayList<String> path) {
		if (path == null) {
			return null;
		}
		ArrayList<PicInfo> list = new ArrayList<PicInfo>();
		PicInfo picInfo;
		for (int i = 0; i < path.size(); i++) {
			picInfo = new PicInfo();
			picInfo.setPicName(getPicName(path.get(i)));
			picInfo.setPath(path.get(i));
			picInfo.setUpload_progress(0);
			list.add(picInfo);
		}
		return list;
	}

	private String getPicName(String picpath) {
		// "/a/b/c.jpg" gives "c.jpg". A path with no slash gives lastIndexOf -1, so the whole
		// string is returned.
		return picpath.substring(picpath.lastIndexOf("/") + 1);
	}

	public void setMapLoc(boolean isOpen) {
		if (isOpen) {
			position.start();
		} else {
			position.stop();
		}
	}

	/**
	 * Bridges the AdressListener callback to the UI thread before touching any views.
	 */
	public class RefreshLocation implements AdressListener.RefreshLocationListener {
		@Override
		public void onRefreshMap(final BDLocation location) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setLocInfo(location,null);
				}
			});
		}

		/**
		 * An all-zero fix shows the failure text only when the app's current view index is 0 and
		 * its default-check flag is set. A fix the app reports as mock is ignored while the client
		 * keeps running. Any other fix is stored, its address is shown, and the client is stopped.
		 */
		private void setLocInfo(BDLocation location, String address) {
			if (location != null) {
				if (Helper.isZero(location.getLatitude())
						&& Helper.isZero(location.getLongitude())) {
					if (app.getCurrentViewIndex() == 0
							&& app.getConfigDefaultCheckView()) {
						locationTv.setText("无法获取地址");
					}
				} else if (!app.isUserMockLocation()) {
					latitude = ConvertUtil.getLimitNumber(location
							.getLatitude());
					longitude = ConvertUtil.getLimitNumber(location
							.getLongitude());
					locationTv.setText(getAddress(location));
					locationTv.setTextColor(Color.parseColor("#1c1c1c"));
					locatioImg.setImageDrawable(getResources()
							.getDrawable(R.drawable.list_pic_guide_a));
					position.stop();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes picker results into picUtil's handler by request code. A non-OK result returns
		// before super.onActivityResult is called.
		switch (requestCode) {
			case 1024:
				if (resultCode != RESULT_OK) {
					return;
				}
				// Every path for request 1024 posts what 1024 to picUtil, and the pathname string
				// travels only in the branch below.
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// 取得SDCard图片路径做显示
						String pathname = extras.getString("picname");
						if (pathname != null && pathname.equals("")) {
							Message msg = new Message();
							msg.obj = pathname;
							msg.what = 1024;
							picUtil.getNotifyChangePhoto().sendMessage(msg);
						} else {
							picUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
						}

					} else {
						picUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
					}

				} else {
					picUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
				}
				break;
			case 1025:
				if (resultCode != RESULT_OK) {
					return;
				}
				// The list stored under "piclist" is forwarded unchanged as what 1025.
				ArrayList urls = (ArrayList) data.getSerializableExtra("piclist");
				Message msg = new Message();
				msg.what = 1025;
				msg.obj = urls;
				picUtil.getNotifyChangePhoto().sendMessage(msg);
				break;
			case 1026:
				if (resultCode != RESULT_OK) {
					return;
				}
				if (data != null) {
					Uri uri = data.getData();
					String[] proj = {"_data"};
					// Reads the "_data" column of the first row for the returned Uri and posts
					// that path as what 1028. A null cursor gives a toast instead.
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					/** 获取相册中的图片路径，并显示图片 **/
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndexOrThrow("_data");
						cursor.moveToFirst();
						String path = cursor.getString(columnIndex);
						Message msg2 = new Message();
						msg2.what = 1028;
						msg2.obj = path;
						picUtil.getNotifyChangePhoto().sendMessage(msg2);
					} else {
						Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1027:
				if (resultCode != RESULT_OK) {
					return;
				}
				if (data != null) {
					// Request 1027 also posts what 1028, but its payload is the list of paths
					// under PhotoActivity.PATHS rather than a single string.
					baffleLayer.setVisibility(View.VISIBLE);
					ArrayList<String> resultList = data.getStringArrayListExtra(PhotoActivity.PATHS);
					Message msg3 = new Message();
					msg3.what = 1028;
					msg3.obj = resultList;
					picUtil.getNotifyChangePhoto().sendMessage(msg3);
				} else {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On the reject broadcast, copies its id and content into RESULT_OK and finishes, so the
	 * caller gets the reject outcome instead of a saved log.
	 */
	private class RejectProReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String remark = intent.getStringExtra("content");
			Intent it = new Intent();
			it.putExtra("id", id);
			it.putExtra("content", remark);
			GHAddWorkLogActivity.this.setResult(RESULT_OK, it);
			finish();
		}
	}
}
