/*
 * Shows the message notification settings. onCreate loads the tenant's staff cache, asks
 * EnableStaffTask for the staff ids a manager covers, and asks MsgSettingTask for the setting
 * entries. settingHandler sets blank-tag flags with setTag and adds one MsgSettingRow per entry to
 * the body. A row reports itself through RowListener, and a later result with request code 9527
 * gives that row its new staff list.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.MsgSettingBean;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.task.MsgSettingTask;
import com.cyvonia.cam.android.communication.view.MsgSettingRow;
import com.cyvonia.cam.android.evaluatestaff.task.EnableStaffTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgSettingActivity extends NavigationBaseActivity {
	/** 标题栏 */
	private RelativeLayout titleLay;
	/** 整个主体的layout */
	private LinearLayout bodyLay;
	/** 遮罩图层*/
	private RelativeLayout baffleLayer;
	/** 返回整个layout: 点击后执行 activity.finish()  */
	private RelativeLayout backLay;
	/** 返回按扭的文字 */
	private TextView backTv;
	private TextView titleTv;
	/** 返回按钮*/
	private ImageView backImg;
	/** 加载loading*/
	private ProgressBar pBar;
	
	private CAMApp app;
	private LayoutProportion lp;
	/** 管理范围内的员工编号列表*/
	private ArrayList<String> staIdList;
	/** 记录选择员工的按钮对象 */
	private MsgSettingRow selectRow;
	/** 管理范围内的员工编号 和 其对应的员工对象 的映射表*/
	private HashMap<String, Staff> managerStaffMap = null;
	/** 按照id保存的员工缓存 */
	private HashMap<String, Staff> staffMap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    CheckHitUtil.initSystemBar(MsgSettingActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_setting);
		app = (CAMApp) getApplication();
		lp = app.getProportion();
		// Loaded before queryManagerStaff so StaffHandler can resolve the returned ids against
		// this cache.
		staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		initView();
		initParam();
		initEvent();
		if(CAMApp.isMR)//管理者才发请求下
		    queryManagerStaff();
		query();
	}
	
	/**   查询管理范围内的员工 */
    private void queryManagerStaff() {
        new EnableStaffTask(MsgSettingActivity.this, new StaffHandler(),
                        null).exe();
    }
	
	/**
	 * 查询消息通知设置
	 */
	private void query(){
		// The mask stays up until settingHandler receives a reply.
		baffleLayer.setVisibility(View.VISIBLE);
		new MsgSettingTask(this, settingHandler, null).query();
	}
	
	private Handler settingHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<MsgSettingBean> mList = (ArrayList<MsgSettingBean>) msg.obj;
				// The flags are set on the beans before any row is built from them.
				setTag(mList);
				if(mList != null && mList.size() > 0){
					// One LayoutParams instance, full width and wrap-content height, is shared by
					// every row.
					RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					for(int i = 0; i < mList.size(); i++){
						MsgSettingRow row = new MsgSettingRow(
								MsgSettingActivity.this, app,
								new RowListener(), mList.get(i));
						bodyLay.addView(row, rowLayoutParams);
					}
				}
				break;
			case 1:
				T.showShort(MsgSettingActivity.this, (String)msg.obj);
				break;
			}
			// Hidden after any reply, whether success, failure or another code.
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 内部类，记录被选中的行
	 */
	private class RowListener implements MsgSettingRow.SelectListener{

		@Override
		public void onSelect(MsgSettingRow row, MsgSettingBean bean) {
			// Kept so onActivityResult knows which row started the staff picker; the latest
			// selection replaces any earlier one.
			selectRow = row;
		}
		
	}
	
	/**
	 * 当前项或前一项有人员(isHasStaff)时显示空白标记，其余不显示
	 * */
	public void setTag(ArrayList<MsgSettingBean> mList){
		// Lists with zero or one entry are left untouched. Example: hasStaff false, true, false,
		// false gives flags false, true, true, false, since entry 1 has staff and entry 2 follows
		// one that does.
		if(mList != null && mList.size() > 1){
			MsgSettingBean bean1 = mList.get(0);
			MsgSettingBean bean2 = null;
			for(int i = 0; i < mList.size(); i++){
				bean2 = mList.get(i);
				bean2.setShowBlankTag(false);
				if(i == 0){
					if(bean2.isHasStaff()){
						bean2.setShowBlankTag(true);
					}
				}else{
					if(bean2.isHasStaff()){
						bean2.setShowBlankTag(true);
					}
					if(bean1.isHasStaff()){
						bean2.setShowBlankTag(true);
					}
					// bean1 now holds the previous entry for the next iteration's check.
					bean1 = bean2;
				}
			}
		}
	}
	
	private void initEvent(){
		//返回
		backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgSettingActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
		                R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * 控件初始化
	 */
	private void initView(){
		
		titleLay = (RelativeLayout) this.findViewById(R.id.msg_setting_top);
		bodyLay = (LinearLayout) this.findViewById(R.id.msg_setting_body);
		baffleLayer = (RelativeLayout) this.findViewById(R.id.msg_setting_baffle_layer);
		backLay = (RelativeLayout) this.findViewById(R.id.msg_setting_goback);
		backTv = (TextView) this.findViewById(R.id.msg_setting_goback_text);
		titleTv = (TextView)this.findViewById(androidx.media.R.id.title);
		backImg = (ImageView)this.findViewById(R.id.msg_setting_goback_icon);
		pBar = (ProgressBar)this.findViewById(R.id.msg_setting_baffle_progress);
		Helper.setProgressFor6(pBar);
	}
	
	/**
	 * 参数初始化
	 */
	private void initParam(){
		// Sizes the back icon from the shared proportions, as the list screen does.
		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
		
		titleLay.getLayoutParams().height = lp.titleH;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK return here without reaching super.onActivityResult.
		if (resultCode != RESULT_OK) { return; }
		switch (requestCode) {
		case 9527:
			//选择员工后返回，
			//重新给selectRow(开启消息通知xxx)赋值，
			//并对相关属性初始化
			ArrayList tempList = (ArrayList) data.getSerializableExtra("newList");
			selectRow.setStaff(tempList);
			selectRow.setTask();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Only what 0 is handled. A null id list becomes empty and leaves managerStaffMap unset.
	 * Otherwise each id is looked up in staffMap and ids missing from the cache are dropped, e.g.
	 * ids a and b with only a cached give a map holding a, which is stored on the app.
	 */
	private class StaffHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                staIdList = (ArrayList<String>) msg.obj;
                if(staIdList == null){
                    staIdList = new ArrayList<String>();
                }else{
                    managerStaffMap = new HashMap<String, Staff>();
                    Staff staff = null;
                    for (int i = 0; i < staIdList.size(); i++) {
                        staff = staffMap.get(staIdList.get(i));
                        if (staff != null) {
                            managerStaffMap.put(staIdList.get(i), staff);
                        }
                    }
                    app.setManagerStaffMap(managerStaffMap);
                }
                break;
            default:
                break;
            }
        };
    };
}
