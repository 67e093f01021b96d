/*
 * Builds the form for logging hours worked on a project, shown inside AddWorkActivity. It inflates
 * its layout, sizes the rows from the app's LayoutProportion, fills the fields, and wires the
 * click handlers. The field `from` picks the mode. When it is 1, the form edits a ProjectWork and
 * hands it back to the calling activity with setResult, and no request is sent. Any other value
 * posts a JSON body through AddWorkTask, and submitHandler handles the reply. The project,
 * content, date and hours pickers report back through the public setters and through dateHandler
 * and hourHandler, which update the shared fields that submit later reads.
 */
package com.cyvonia.cam.android.project.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.subview.HoursSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.AddWorkActivity;
import com.cyvonia.cam.android.project.activity.SelectContentActivity;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.AddWorkTask;
import com.cyvonia.cam.android.project.utils.NewDateDialog;
import com.cyvonia.cam.android.project.utils.ProjectUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddWorkBody extends RelativeLayout {
	private RelativeLayout projectDateLay,// 项目日期
			projectNameLay, // 项目名称
			projectHoursLay, // 填写时长
			contentLay,// 工作内容
			onsiteLay,// 是否在现场
			remakLay,// 工作说明
			btnLay;// 提交按钮
	private TextView  nameTitle, nameTv, dateTv, hoursEdit, contentTv;
	private EditText remarkEdit;
	private CheckBox onsiteYesCb, onsiteNoCb;//是否onsite
	private ImageView nameEnter,dateEnter,contentEnter;
	private Context mContext;
	private Button submit;
	private CAMApp app;
	private RequestURL requestUrl;
	/**
	 * Mode switch: 1 means edit and return to the caller; any other value means submit to the
	 * server.
	 */
	private int from;
	/**
	 * Work date in milliseconds. In submit mode it starts at the current time and is replaced only
	 * when dateHandler accepts a picked date. In mode 1 it stays 0, because the date row is hidden
	 * there.
	 */
	private long date;
	private TextView contentTitle;
	private LayoutProportion proportion;
	private ProjectWork pWork;
	private ProjContent projContent;
	private AddWorkActivity mActivity;
	private NewDateDialog dateDialog;
	private Project project;
	private ScrollView bodyLay;
	/**
	 * Set by the dialog's cancel button so that the next onDateSet call is ignored once. It is
	 * reset after that call and whenever showDate opens a dialog.
	 */
	private boolean cancel = false;
	private View contentline;
	private View onsiteLine;

	/**
	 * The Context is cast to AddWorkActivity, so this view can only be built by that activity.
	 * initView must run first because initProportion, initValue and initEvent all use the views it
	 * looks up.
	 */
	public AddWorkBody(Context c, CAMApp a, int f, ProjectWork work) {
		super(c);
		mContext = c;
		app = a;
		from = f;
		requestUrl = app.getRequestUrl();
		proportion = app.getProportion();
		mActivity = (AddWorkActivity) c;
		pWork = work;
		initView();
		initProportion();
		initValue();
		initEvent();
	}

	private void initValue() {
		if (from == 1) {
			projectDateLay.setVisibility(View.GONE);
			if (pWork != null) {
				project = pWork.getProject();
				// A confidential project shows only its code, or a placeholder text when it has no
				// code. Other projects show the name, followed by the code when one exists.
				boolean hasCode =  !StringUtil.isEmpty(project.getCode());
				if (project.isConfidential) {
					String txt = hasCode ? project.getCode() : "暂未设置项目编号";
					nameTv.setText(txt);
				} else if (hasCode) {				
					String txt = project.getName() + "　" +  project.getCode();
					int pos = project.getName().length() + 1;
					SpannableString ssString = new SpannableString(txt);
					ssString.setSpan(new ForegroundColorSpan(0xff999999), pos, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
					nameTv.setText(ssString);
				} else {
					nameTv.setText(project.getName());
				}
				hoursEdit.setText(pWork.getHours());
				remarkEdit.setText(pWork.getRemark());
				contentTv.setText(pWork.getContent());
				// The arrow is hidden because the name click handler ignores clicks in mode 1 when
				// a ProjectWork already exists.
				nameEnter.setVisibility(View.GONE);
				// Rebuilding projContent from the stored id lets isEmpty's content check pass
				// without the user picking the content again.
				if (!StringUtil.isEmpty(pWork.getContentId())) {
					projContent = new ProjContent();
					projContent.setId(pWork.getContentId());
					projContent.setContent(pWork.getContent());
				}
			}
		    // A null pWork passes null here, which leaves both onsite boxes unchecked.
		    setOnsiteChecked(pWork==null?null:pWork.getOnsite());		
			submit.setText("确定");
		} else {
			submit.setText("提交 ");
			// Submit mode defaults to today, both in the label and in the millisecond value sent
			// to the server.
			String currentDate = DateFormatUtil.LEAVE_DATE_FORMATE
					.format(new Date());
			dateTv.setText(currentDate);
			date = System.currentTimeMillis();
		}
	}

	private void initView() {
		bodyLay = (ScrollView) LayoutInflater.from(mContext).inflate(
				R.layout.project_addwork_body, null);
		this.addView(bodyLay);

		projectDateLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_date_lay);
		projectNameLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_name_lay);
		projectHoursLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_hours_lay);
		contentLay = (RelativeLayout) bodyLay.findViewById(R.id.content_lay);
		onsiteLay = (RelativeLayout) bodyLay.findViewById(R.id.project_add_onsite_lay);
		remakLay = (RelativeLayout) bodyLay.findViewById(R.id.project_remark_lay);
		btnLay = (RelativeLayout) bodyLay.findViewById(R.id.project_btn_lay);
		submit = (Button) bodyLay.findViewById(R.id.project_submit_btn);

		
		nameTitle = (TextView) bodyLay.findViewById(R.id.project_name_title);
		nameTv = (TextView) bodyLay.findViewById(R.id.project_name_tv);
		dateTv = (TextView) bodyLay.findViewById(R.id.project_date_tv);
		hoursEdit = (TextView) bodyLay.findViewById(R.id.project_hours_edit);
		contentTv = (TextView) bodyLay.findViewById(R.id.content_tv);
		contentTitle = (TextView) bodyLay.findViewById(R.id.content_title);
		onsiteYesCb = (CheckBox) bodyLay.findViewById(R.id.project_add_onsite_yes_cb);
		onsiteNoCb = (CheckBox) bodyLay.findViewById(R.id.project_add_onsite_no_cb);
		remarkEdit = (EditText) bodyLay.findViewById(R.id.project_remark_edit);
		
		nameEnter = (ImageView) bodyLay
				.findViewById(R.id.project_name_enter_img);
		dateEnter = (ImageView) bodyLay
				.findViewById(R.id.project_date_enter_img);
		contentEnter = (ImageView) bodyLay
				.findViewById(R.id.content_enter_img);
		contentline = (View) bodyLay.findViewById(R.id.content_line);
		onsiteLine = (View) bodyLay.findViewById(R.id.project_add_onsite_line);
		
		// Must run after the onsite views are looked up just above.
		initOnsiteView();
		
		// The content row is visible only when CAMApp.isSelectContent is true. isEmpty uses the
		// same flag to require a content choice.
		if (CAMApp.isSelectContent) {
			contentLay.setVisibility(View.VISIBLE);
			contentline.setVisibility(View.VISIBLE);
		}else {
			contentLay.setVisibility(View.GONE);
			contentline.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		// The yes and no boxes act as a pair where at most one is checked. Clicking the checked
		// box again unchecks it, which leaves neither checked; getSelectedOnsite reports that as
		// null.
		onsiteYesCb.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(onsiteYesCb.isChecked()){
					onsiteNoCb.setChecked(false);
				}
			}
		});
		
		onsiteNoCb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onsiteNoCb.isChecked()){
					onsiteYesCb.setChecked(false);
				}
			}
		});
		
		projectDateLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDate();
			}
		});

		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation shows its own toast and returns before any state changes or the
				// overlay appears.
				if(isEmpty()){
					return;
				}
				((AddWorkActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
				if(pWork==null){
					pWork = new ProjectWork();
				}
				String hours = (String) hoursEdit.getText().toString()
						.trim();

				String remark = (String) remarkEdit.getText().toString()
						.trim();

				pWork.setHours(hours);
				// The same trimmed text is stored as both hours and real hours.
				pWork.setRealHours(hours);
				pWork.setWorkTime(date);
				pWork.setProject(project);
				// Content is overwritten only when one was chosen; otherwise pWork keeps whatever
				// content it already had.
				if(projContent!=null){
					pWork.setContentId(projContent.getId());
					pWork.setContent(projContent.getContent());
				}
				pWork.setRemark(remark);		
				// Onsite is recorded only when the app requires it, and it may be set to null when
				// neither box is checked.
				if (CAMApp.getProCheckNeedOnsite()) {
					pWork.setOnsite(getSelectedOnsite());
				}
				if (from == 1) {
					Intent intent = new Intent();
					intent.putExtra("projectWork", pWork);
					mActivity.setResult(mActivity.RESULT_OK, intent);
					mActivity.finish();
					mActivity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				} else {
					// submitHandler expects what 0 with the new record id in obj, or what 1 with
					// an error text.
					AddWorkTask addTask = new AddWorkTask(mContext,submitHandler,
							null, project.getId());
	
					HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.AddProectWrok));
					JSONObject params = new JSONObject();
					// The body carries the date in milliseconds, the project id, the trimmed hours
					// and the remark. contentid is included only when content was chosen, and
					// onsite is added by putOnsite. Any exception is only printed.
					try {
						params.put("worktime", date);
						params.put("projectid", project.getId());
						params.put("hours", hours);
						params.put("remark", remark);
						if(projContent!=null){
							params.put("contentid", projContent.getId());
						}
						putOnsite(params);
						StringEntity entity = new StringEntity(params.toString(),"utf-8");
						post.setEntity(entity);	
						addTask.execute(new HttpJson(post));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		projectHoursLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentDate = hoursEdit.getText().toString()
						.trim();
				// Passes the current hours text so the picker can preselect it.
				showSelectDateView(currentDate);
			}
		});

		projectNameLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While isCheckIn reports true, the project cannot be changed.
				if(mActivity.isCheckIn()){
					return;
				}
				// In mode 1 a project can be picked only for a new record, when pWork is null.
				// Both branches use request code 100.
				if (from == 1) {
					if(pWork==null){
						Intent intent = new Intent();
						intent.setClass(mContext, SelectProjectActivity.class);
						mActivity.startActivityForResult(intent,
								100);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}else {
					Intent intent = new Intent();
					intent.setClass(mContext, SelectProjectActivity.class);
					mActivity.startActivityForResult(intent, 100);
					mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});

		contentLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content is listed per project id, so a project must be chosen first. Mode 1 adds
				// the from_check flag, and the result comes back under request code 103.
				if (project!=null) {
					Intent intent = new Intent();
					intent.setClass(mContext, SelectContentActivity.class);
					if (from == 1) {
						intent.putExtra("from_check", true);
					}
					if (project != null) {
						intent.putExtra("projectid", project.getId());
					}
					mActivity.startActivityForResult(intent,
							103);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else {
					T.show(mActivity, "请选择项目");
				}
			}
		});
	}
	
	/**
	 * The onsite row and its divider show only when CAMApp.getProCheckNeedOnsite() is true.
	 */
	private void initOnsiteView(){
		int visible = View.GONE;
		if (CAMApp.getProCheckNeedOnsite()) {
			visible = View.VISIBLE;
		}
		onsiteLay.setVisibility(visible);
		onsiteLine.setVisibility(visible);
	}
	
	/**
	 * Maps a three-state Boolean onto the two boxes: true checks yes, false checks no, and null
	 * checks neither.
	 */
	private void setOnsiteChecked(Boolean checked){
		onsiteYesCb.setChecked(checked != null && checked);
		onsiteNoCb.setChecked(checked != null && !checked);
	}
	/**
	 * The inverse of setOnsiteChecked: returns true for yes, false for no, and null when neither
	 * box is checked.
	 */
	private Boolean getSelectedOnsite(){
		if (onsiteYesCb.isChecked()) {
			return true;
		}
		if (onsiteNoCb.isChecked()) {
			return false;
		}
		return null;
	}
	/**
	 * The onsite key is left out entirely when it is not required or nothing is checked, so no
	 * value is sent rather than false.
	 */
	private void putOnsite(JSONObject params) throws Exception{
		if (CAMApp.getProCheckNeedOnsite()) {
			Boolean onSite = getSelectedOnsite();
			if (onSite != null) {
				params.put("onsite", onSite.booleanValue());
			}
		}
	}

	/**
	 * Returns true, after a toast, when the form is incomplete. The form needs a project and a
	 * non-empty hours text, plus a chosen content when CAMApp.isSelectContent is true.
	 */
	protected boolean isEmpty() {
		String hours = (String) hoursEdit.getText().toString();

		if (project == null) {
			Toast.makeText(mContext, "请选择项目", Toast.LENGTH_LONG).show();
			return true;
		} else if (hours == null) {
			Toast.makeText(mContext, "请填写工作时长", Toast.LENGTH_LONG).show();
			return true;
		} else if (hours.equals("")) {
			Toast.makeText(mContext, "请填写工作时长", Toast.LENGTH_LONG).show();
			return true;
		} 
		if (CAMApp.isSelectContent) {
			if (projContent == null) {
				Toast.makeText(mContext, "必须选择工作内容", Toast.LENGTH_LONG)
						.show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a zero-padded year-month-day string. DatePicker months start at 0, hence the +1:
	 * month index 2 and day 5 give "-03-05". The result goes to dateHandler for range checks. The
	 * dialog is dismissed in both branches.
	 */
	private class AddDataListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			if (!cancel) {
				String time = "";
				time = year+"-";
				if(monthOfYear+1<=9){
					time += "0"+(monthOfYear+1)+"-";
				}else{
					time += (monthOfYear+1)+"-";
				}
				if(dayOfMonth<=9){
					time += "0"+dayOfMonth;
				}else{
					time += dayOfMonth;
				}

				Message msg = new Message();
				msg.obj = time;
				dateHandler.sendMessage(msg);
			} else {
				cancel = false;
			}
			dateDialog.dismiss();
		}
	}

	/**
	 * 选择日期
	 */
	public void showDate() {
		cancel = false;
		DatePickerDialog.OnDateSetListener listener = new AddDataListener();
		if (date > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(this.date));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			dateDialog = new NewDateDialog(mContext, listener, year, month, day);
		} else {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			dateDialog = new NewDateDialog(mContext, listener, year, month, day);
		}
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
					}
				});
		dateDialog.show();
	}

	/**
	 * what 0: obj is the new id, which is stored on pWork before pWork is returned as the result.
	 * what 1: obj is an error text; it is shown and the overlay is hidden so the user can retry.
	 */
	Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((AddWorkActivity)mActivity).baffleLayer.setVisibility(View.GONE);
				String id = (String) msg.obj;
				pWork.setId(id);
				Intent intent = new Intent();
				intent.putExtra("projectWork", pWork);
				mActivity.setResult(mActivity.RESULT_OK, intent);
				
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 1:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				((AddWorkActivity)mActivity).baffleLayer.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler dateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String date = (String) msg.obj;
			long selectedTime = ApplyUtil.getLongDate(date);
			
			// A limit of 0 skips both checks, so any picked date, even a future one, is accepted.
			// Otherwise the first call rejects days earlier than server date minus limit, and the
			// second, with -1, rejects days after server today. For example, with limit 7 and
			// server day 20, days 13 through 20 are accepted.
			if (app.getProjectWorkLimit() != 0) {
				if (exceedTime(selectedTime,
						app.getProjectWorkLimit())) {
					Toast.makeText(mContext, "选择的日期超过了限制的时间",
							Toast.LENGTH_LONG).show();
				} else {
					if (!exceedTime(selectedTime, -1)) // 选择时间超过当前时间 
					{
						Toast.makeText(mContext,
								"只能选择今天或今天以前的时间", Toast.LENGTH_LONG)
								.show();
					} else {
						dateTv.setText(date.trim());
						AddWorkBody.this.date = ApplyUtil.getLongDate(date);
					}
				}
			}else{
				dateTv.setText(date.trim());
				AddWorkBody.this.date = ApplyUtil.getLongDate(date);
			}
		}
	};
	
	Handler hourHandler = new Handler() {
		public void handleMessage(Message msg) {
			// HoursSelect is expected to send a Bundle holding the picked value under the key
			// "hour".
			Bundle bundle = (Bundle)msg.obj;
			String hour = bundle.getString("hour");
			hoursEdit.setText(hour);
			super.handleMessage(msg);
		}
	};

	/**
	 * 是否超过了限制
	 * 
	 * @param date
	 * @return true 选择的时间是之前的时间
	 */
	public boolean exceedTime(long date, int limit) {
		Date date1 = new Date(date);
		String mydate1 = DateFormatUtil.LEAVE_DATE_FORMATE.format(date1);
		Calendar c = Calendar.getInstance();
		c.setTime(CAMApp.getServerTime());
		// 把当前时间设置上， 所有的时间都基于当前的时间
		c.add(Calendar.DAY_OF_YEAR, -limit);
		// 时间后退
		Date date2 = c.getTime();
		String mydate2 = DateFormatUtil.LEAVE_DATE_FORMATE.format(date2);
		mydate1 = mydate1.replace("-", "");
		mydate2 = mydate2.replace("-", "");
		if (Long.parseLong(mydate1) < Long.parseLong(mydate2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 选择小时数
	 */
	public void showSelectDateView(String currentDate) {
		HoursSelect select = new HoursSelect(mContext, R.style.Dialog, hourHandler);
		// A whole number accepted by ProjectUtils.isNumeric is passed in decimal form, for example
		// 8 becomes 8.0, before being preset in the picker.
		if(currentDate!=null && !currentDate.equals("")){
			if(ProjectUtils.isNumeric(currentDate)){
				currentDate = currentDate+".0";
			}
        	select.setLastSetDateTime(currentDate);
        }
		Window window = select.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		select.show();
		// The dialog is pinned to the bottom and stretched to the full screen width. The
		// attributes are changed after show().
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = select.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.gravity = Gravity.BOTTOM;
		p.width = d.getWidth(); // 宽度为屏幕宽度

		window.setAttributes(p);
		
		Handler noticeHandlr = new Handler();
		noticeHandlr.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 500);

	}
	/**
	 * Changes only the displayed name; setProject sets the project that submit uses.
	 */
	public void setProjectName(CharSequence text){
		nameTv.setText(text);
	}
	
	public void setContentText(String text){
		contentTv.setText(text);
	}
	
	/**
	 * Row heights come from tableRowH. The button row is three times the button height.
	 */
	private void initProportion(){
		projectNameLay.setMinimumHeight(proportion.tableRowH);
		projectHoursLay.getLayoutParams().height = proportion.tableRowH;
		contentLay.setMinimumHeight(proportion.tableRowH);
		onsiteLay.setMinimumHeight(proportion.tableRowH);
		projectDateLay.getLayoutParams().height = proportion.tableRowH;
		
		nameEnter.getLayoutParams().height = proportion.item_enter;
		nameEnter.getLayoutParams().width = proportion.item_enter;
		dateEnter.getLayoutParams().height = proportion.item_enter;
		dateEnter.getLayoutParams().width = proportion.item_enter;
		
		btnLay.getLayoutParams().height = proportion.submitH*3;
		submit.getLayoutParams().height = proportion.submitH;
		submit.getLayoutParams().width = proportion.submitW;
		float a = contentTitle.getTextSize();
		// The padding centres the text vertically in a row. For example, tableRowH 120 and text
		// size 40 give (120 − 56.664) / 2, which truncates to 31.
		int padding = (int) ((proportion.tableRowH-a*1.4166f)/2) ;
		contentTv.setPadding(0, padding, 0, padding);
		contentTitle.setPadding(0, padding, 0, padding);
		nameTv.setPadding(0, padding, 0, padding);
		nameTitle.setPadding(0, padding, 0, padding);
	}

	/**
	 * When content selection is required, any earlier content choice is cleared, because content
	 * is listed per project and must be picked again.
	 */
	public void setProject(Project project) {
		this.project = project;
		if (CAMApp.isSelectContent) {
			projContent = null;
			setContentText("");
		}
	}
	/**
	 * In submit mode this stays null until submit creates the ProjectWork.
	 */
	public ProjectWork getpWork() {
		return pWork;
	}
	public ProjContent getProjContent() {
		return projContent;
	}
	/**
	 * Only stores the value; the shown text is updated separately through setContentText.
	 */
	public void setProjContent(ProjContent projContent) {
		this.projContent = projContent;
	}
	
	
}
