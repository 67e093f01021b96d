/*
 * Builds the body of the mission check-in/check-out screen inside MissionCheckActivity, which the
 * constructor assumes hosts it. The constructor wires the views, sizes them, fills the texts and
 * memo history, then asks the server for mission works, which missionWorkHandler adds to workLay.
 * Saved memos appear as single-choice checkboxes that fill remarkEdit, and typing in remarkEdit
 * updates which box is ticked. missionWorkList is shared by the handler, the addWork methods, the
 * remove listener and the submit intents. On submit, judge() validates first, then the data goes
 * either to UploadCheckPicsService or out through projectCheck as both an activity result and a
 * broadcast.
 */
package com.cyvonia.cam.android.newmission.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.newmission.activity.MissionCheckActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.newmission.inf.RemoveListener;
import com.cyvonia.cam.android.newmission.task.QueryMissionWorkTask;
import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.service.UploadCheckPicsService;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.project.bean.MemoBean;
import com.cyvonia.cam.android.project.utils.ProjectPhotoUtil;
import com.cyvonia.cam.android.project.utils.ProjectUtils;
import com.cyvonia.cam.android.project.view.InnerScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class MissionCheckBody extends RelativeLayout{
	
	private Context mContext;
	private ProjectUtils utils;
	private ScrollView bodyLay;
	private TextView checkedMsgTv,explainTv,selectTv,createTv;
	private EditText remarkEdit;
	private Button checkBtn;
	private NoScrollGrid photoGrid;
	private ProjectPhotoUtil photoUtil;
	private LinearLayout explainLay, memoItemLay,workLay;
	private RelativeLayout missinLay,memoLay,remarkLay,btnLay;
	private ArrayAdapter<String> remarkAdapter;
	private ArrayList<MemoBean> memoList;
	/**
	 * Memo history checkboxes, in display order: the newest memo is at index 0, the reverse of its
	 * order in the stored string.
	 */
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	private ArrayList<CheckBox> contentBoxs = new ArrayList<CheckBox>();
	/**
	 * Static params shared by every CheckMissionView added to workLay: full width and wrapped
	 * height.
	 */
	public final static RelativeLayout.LayoutParams layparent = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	/**
	 * Image paths given from outside; projectCheck sends them only when photoUtil holds no images.
	 */
	private ArrayList<String> imagePaths ;
	private boolean checkIn,alarmCheck;
	private int mode,resultcode;
	private RequestURL res;
	private MissionCheckActivity mActivity;
	private String description;
	private CAMApp app;
	private InnerScrollView memoScroll;
	private ArrayList<MissionWork> missionWorkList;
	/**
	 * Set from outside; while false and photos are forced, the check button uploads through
	 * UploadCheckPicsService instead of calling projectCheck.
	 */
	private boolean isUploadPhotoSuccess;
	/**
	 * Uploaded picture ids, sent as "picids" by projectCheck only when the list is non-empty.
	 */
	private ArrayList<String> picsId;

	/**
	 * The context must be a MissionCheckActivity or the cast below throws. The init order matters:
	 * initView finds the views, which the next four calls then use.
	 */
	public MissionCheckBody(Context context, CAMApp app,boolean checkIn, int resultcode, String description,boolean alarmCheck) {
		super(context);
		this.app = app;
		this.alarmCheck = alarmCheck;
		this.checkIn = checkIn;
		this.mode = mode;
		this.resultcode = resultcode;
		this.description = description;
		// Assigned before initProportion and initMemo, which both read the screen sizes from it.
		proportion = app.getProportion();
		res = app.getRequestUrl();
		mContext = context;
		mActivity = (MissionCheckActivity)mContext;
		utils = new ProjectUtils();
		initView();
		initEvent();
		initProportion();
		initValue();
		initMemo();
		queryMissionWork();
	}
	
	public void setPicsId(ArrayList<String> picsId) {
		this.picsId = picsId;
	}

	public void setUploadPhotoSuccess(boolean isUploadPhotoSuccess) {
		this.isUploadPhotoSuccess = isUploadPhotoSuccess;
	}

	/**
	 * Shows the activity's blocking layer until missionWorkHandler answers; the handler hides it
	 * again whatever the result.
	 */
	private void queryMissionWork(){
		((MissionCheckActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
		QueryMissionWorkTask task = new QueryMissionWorkTask(mContext,missionWorkHandler,null);
        HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.queryMissionWork));
        try {
			task.execute(new HttpJson(httpPost));
        } catch (Exception e){
            e.printStackTrace();
        }
	}
	
	/**
	 * Created during construction, so it handles messages on the thread that built this view. 0
	 * carries the list of works and 1 carries an error text shown as a toast.
	 */
	Handler missionWorkHandler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    missionWorkList = (ArrayList<MissionWork>) msg.obj;
                    if (missionWorkList!=null&&missionWorkList.size()>0){
                        for (MissionWork work : missionWorkList){
                            // Each loaded work gets its own view, appended in the order the server
                            // returned them, with a listener that removes both the view and the
                            // list entry.
                            CheckMissionView missionView = new CheckMissionView(mContext,new RemoveWorkListener(),work,false,
									false,true);
                            workLay.addView(missionView, layparent);
						}
					}
                    break;
                case 1:
                	T.show(mContext,(String)msg.obj);
                	break;
            }
            // After any message the list is non-null, so addWork and the remove listener can
            // change it from then on.
            if (missionWorkList==null){
                missionWorkList = new ArrayList<>();
            }
			((MissionCheckActivity)mActivity).baffleLayer.setVisibility(View.GONE);
        }
    };
    
	public void setImagePaths(ArrayList<String> imagePaths2) {
		this.imagePaths = imagePaths2;
	}
	
	private LayoutProportion proportion;
	/**
	 * The button row is three submit heights tall, which leaves room around the button.
	 */
	private void initProportion() {
		missinLay.getLayoutParams().height = proportion.tableRowH;
		checkBtn.getLayoutParams().width = proportion.submitW;
		checkBtn.getLayoutParams().height = proportion.submitH;
		btnLay.getLayoutParams().height = proportion.submitH*3;
	}
	
	private void initValue() {
		// Runs first so that code 321 can replace the message it writes with the server
		// description.
		initExplain();
		if(!checkIn)
			checkBtn.setText("签退");
		// The result code selects the memo hint and whether a memo is required; 321 also replaces
		// the message with the server description when one is given. The default branch clears the
		// app's memo flag.
		switch(resultcode){
			case 321:
				app.setNeedMemo(false);
				remarkEdit.setHint("如：地点异常的原因");
				if(!TextUtils.isEmpty(description))
					checkedMsgTv.setText(description);
				break;
			case 322:
				app.setNeedMemo(true);
				remarkEdit.setHint("如：客户及工作内容");
				break;
			case 323:
				app.setNeedMemo(false);
				remarkEdit.setHint("如：时间异常的原因");
				break;
			case 325:
				app.setNeedMemo(false);
				remarkEdit.setHint("如：客户及工作内容");
				break;
			default:
				app.setNeedMemo(false);
				remarkEdit.setHint("如：客户及工作内容");
				break;
		}
	}

	/**
	 * Builds the message from the server time, adds the address only when it is non-empty, and
	 * ends it with the check-in or check-out word picked by checkIn.
	 */
	public void initExplain() {
		SimpleDateFormat df = DateFormatUtil.LEAVE_TIME_FORMATE;
		String timeAdd = "您于" +  df.format(CAMApp.getServerTime());
		if(app.getAddress() != null && !app.getAddress().equals("")) {
			timeAdd = timeAdd  + "在" + app.getAddress();
		}
		String textPlace;
		if(checkIn) {
			textPlace = timeAdd+ "签到";
			explainTv.setText("请输入签到说明:");
		}else {
			textPlace = timeAdd+ "签退";
			explainTv.setText("请输入签退说明:");
		}
		checkedMsgTv.setText(textPlace);
	}
	
	/**
	 * Reads the slash-separated "history_memo" property and keeps the last getTipNumber() entries,
	 * newest first. A value without any "/" hides the whole memo panel, even if it holds one memo.
	 */
	private void initMemo() {
		PropertiesConfig config = new PropertiesConfig();
		Properties properties = config
				.loadConfig(mContext.getApplicationContext());
		String memoStr = properties
				.getProperty("history_memo");
		if (memoStr != null && memoStr.contains("/")) {
			String[] memoArr = memoStr.split("/");
			int size = memoArr.length;
			int start = 0;
			// Example: 5 memos with a tip number of 3 gives start = 2, so only memoArr[2..4] are
			// shown.
			if (memoArr.length > CAMApp.getInstance().getTipNumber()){
				start = memoArr.length - CAMApp.getInstance().getTipNumber();
			}
			// The panel is capped at three rows. The test uses the total memo count, not the shown
			// count. Each row is screenH*45/960 pixels, for example 90 px when screenH is 1920.
			if (size > 3) {
				memoLay.getLayoutParams().height = (proportion.screenH * 45 / 960)
						* 3 + DensityUtil.dip2px(mContext, 5);
			}
			// Hides the panel when start is past the last index, so nothing would be shown.
			if (size - 1 < start) {
				memoLay.setVisibility(View.GONE);
			}
			for (int i = size - 1; i >= start; i--) {
				CheckBox checkView = new CheckBox(mContext);
				checkView.setButtonDrawable(R.drawable.dialog_checkbox_x);
				// The listener index counts from the oldest shown memo. In the example, i = 4, 3,
				// 2 gives indices 2, 1, 0, while checkBoxs holds them at positions 0, 1, 2.
				checkView.setOnClickListener(new CheckBoxOnClickListener(i
						- start));
				// The leading space is part of the checkbox text, and clearSelectCheckStatus
				// compares against it exactly.
				checkView.setText(" " + memoArr[i]);
				checkView.setTextColor(getResources().getColor(R.color.dialog_text_color));
				checkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				checkView.setHeight(proportion.screenH * 45 / 960);
				checkView.setBackgroundColor(Color.WHITE);
				checkView.setMaxLines(1);
				checkView.setEllipsize(TextUtils.TruncateAt.END);
				CAMLog.v("respone", "checkboxLay高度=" + proportion.screenH * 45
						/ 960);
				checkBoxs.add(checkView);
				memoItemLay.addView(checkView);
			}
		} else {
			memoLay.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		// bodyLay is the one child of this layout, and every view below is looked up inside it.
		bodyLay = (ScrollView) LayoutInflater.from(mContext).inflate(R.layout.mission_check_body,null);
		addView(bodyLay);
		checkedMsgTv = bodyLay.findViewById(R.id.checked_msg_tv);
		photoGrid= bodyLay.findViewById(R.id.project_photo_grid);
		explainLay = bodyLay.findViewById(R.id.check_explain_lay);
		remarkLay = bodyLay.findViewById(R.id.remark_lay);
		explainTv = bodyLay.findViewById(R.id.check_explain_tv);
		remarkEdit= bodyLay.findViewById(R.id.remark_edit);
		memoItemLay = bodyLay.findViewById(R.id.project_memo_items_layout);
		workLay = bodyLay.findViewById(R.id.mission_work_lay);
		memoScroll = bodyLay.findViewById(R.id.project_memo_scrollView);
		// Gives the inner memo scroller the outer ScrollView, which it holds in its
		// parentScrollView field.
		memoScroll.parentScrollView = bodyLay;
		memoLay = bodyLay.findViewById(R.id.memo_lay);
		missinLay = bodyLay.findViewById(R.id.missin_lay);
		selectTv = bodyLay.findViewById(R.id.select_tv);
		createTv = bodyLay.findViewById(R.id.create_tv);
		btnLay = bodyLay.findViewById(R.id.btn_lay);
		checkBtn = bodyLay.findViewById(R.id.check_btn);
		// The photo grid appears only when the activity asks for a check photo or forces one.
		if (!mActivity.isCheckpic() && !mActivity.isForcedPic()) {
			photoGrid.setVisibility(View.GONE);
		} else {
			photoGrid.setVisibility(View.VISIBLE);
		}
		// With result code 0 the explanation and memo panels are hidden. initMemo only ever hides
		// memoLay, so it stays hidden.
		if (resultcode == 0) {
			explainLay.setVisibility(View.GONE);
			memoLay.setVisibility(View.GONE);
		}
		photoUtil = new ProjectPhotoUtil(mContext, photoGrid,app);
	}

	private void initEvent(){
		createTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent addIntent = new Intent();
				addIntent.setClass(mContext,NewMissionActivity.class);
				addIntent.addCategory(Intent.CATEGORY_DEFAULT);
				addIntent.addCategory("com.moon.android.intent.category.WEEX");
				// The same number serves as both the "page" extra and the request code, here 26,
				// and 13 for selection below.
				addIntent.putExtra("page", 26);
				addIntent.putExtra("url", "file://assest/mission/AddCheckMissionView.js");
				mActivity.startActivityForResult(addIntent,26);
			}
		});
		selectTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the ids of the works already attached, so the selection page receives the
				// current choice.
				ArrayList<String> submissions = new ArrayList<>();
				if (missionWorkList!=null&&missionWorkList.size()>0){
					for (MissionWork work:missionWorkList){
						submissions.add(work.id);
					}
				}
				HashMap<String,Object> data = new HashMap<>();
				data.put("showSelect",true);
				data.put("submission",submissions);
				data.put("ischeck",true);
                Intent addIntent = new Intent();
                addIntent.setClass(mContext,NewMissionActivity.class);
                addIntent.addCategory(Intent.CATEGORY_DEFAULT);
                addIntent.addCategory("com.moon.android.intent.category.WEEX");
                addIntent.putExtra("page", 13);
                addIntent.putExtra("map", data);
                addIntent.putExtra("selectself",true);
                addIntent.putExtra("url", "file://assest/mission/ProjectMissionListView.js");
                mActivity.startActivityForResult(addIntent,13);
			}
		});
		checkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// judge() returns true when submission must stop; it has already shown any toast
				// it needed.
				if(judge()) {
					return;
				}

				if (mActivity.isForcedPic() && !isUploadPhotoSuccess) {
					// Every local image is wrapped as a PicInfo with upload type 0. The service
					// then receives the memo, the works, the paths and the check type along with
					// them.
					ArrayList<PicInfo> picsList = new ArrayList<PicInfo>();
					for(int i = 0; i < photoUtil.getImagePathList().size(); i++){
						String imagePath = photoUtil.getImagePathList().get(i);
						PicInfo info = new PicInfo();
						info.setPath(imagePath);
						info.setUploadType(0);
						picsList.add(info);
					}
					Intent intent = new Intent();
					intent.setClass(mContext, UploadCheckPicsService.class);
					intent.putExtra("memo",remarkEdit.getText().toString());
					intent.putExtra("missionworks",missionWorkList);
					intent.putStringArrayListExtra("image_path",photoUtil.getImagePathList());
					intent.putExtra("ismission",true);
					if (alarmCheck){
						intent.putExtra("check_by_alarm", "alarm_check");
					}
					intent.putExtra("checktype", checkIn);
					intent.putExtra("upload_photos",picsList);
					mContext.startService(intent);
					((MissionCheckActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
				} else {
					projectCheck(false);
				}
			}
		});
		remarkEdit.addTextChangedListener(new MemoInputListener());
	}
	/**
	 * Returns true to block submission. A memo is required only when initValue set the app's memo
	 * flag. A photo is required whenever photos are forced. At most one toast is shown, because
	 * the memo check comes first.
	 */
	protected boolean judge() {
		String memo = remarkEdit.getText().toString().trim();
		boolean empty = false;
		if (app.isNeedMemo()) {
			if (memo == null || memo.equals("")) {
				empty = true;
				Toast.makeText(mContext, "必须填写备注", Toast.LENGTH_LONG).show();
			} else if (mActivity.isForcedPic() &&
					(photoUtil.getImagePathList() == null || photoUtil
							.getImagePathList().size() <= 0)) {
				empty = true;
				Toast.makeText(mContext, "必须拍照", Toast.LENGTH_LONG).show();
			}
		}else{
			if(mActivity.isForcedPic() &&
					(photoUtil.getImagePathList() == null || photoUtil
							.getImagePathList().size() <= 0)){
				empty = true;
				Toast.makeText(mContext, "必须拍照", Toast.LENGTH_LONG).show();
			}
		}
		// Any attached work whose view reports ischeck() also blocks submission, with no toast
		// from here. Every child is cast to CheckMissionView, the only type the code here adds to
		// workLay.
		if (missionWorkList!=null&&missionWorkList.size()> 0){
			for (int i = 0;i < workLay.getChildCount(); i++){
				CheckMissionView missionView = (CheckMissionView) workLay.getChildAt(i);
				boolean ischeck = missionView.ischeck();
				if (ischeck){
					return true;
				}
			}
		}
		return empty;
	}
	
	private class CheckBoxOnClickListener implements OnClickListener {
		private int index;

		public CheckBoxOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Helper.hideInputMethod(getContext(), remarkEdit);
			for (int i = 0; i < checkBoxs.size(); i++) {
				if (i == (checkBoxs.size() - index - 1)) {
					CheckBox checkBox = checkBoxs.get(i);
					boolean isChecked = checkBox.isChecked();
					if (isChecked) {
						// Clearing the edit first fires MemoInputListener with empty text. Setting
						// the box text then ticks that same box again, because the two strings
						// match exactly, leading space included.
						remarkEdit.setText("");
						remarkEdit.setText(checkBoxs.get(i).getText()
								.toString());
					} else {
						remarkEdit.setText("");
					}
				} else {
					checkBoxs.get(i).setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Needs missionWorkList to exist, which holds once missionWorkHandler has handled a message.
	 * The view goes to the top of workLay while the work is appended to the end of the list, so
	 * the two orders differ.
	 */
	public void addWork(MissionWork work){
		missionWorkList.add(work);
		CheckMissionView missionView = new CheckMissionView(mContext,new RemoveWorkListener(),work,false,
				false,true);
		workLay.addView(missionView,0, layparent);
	}

	/**
	 * Converts a map from the mission pages into a MissionWork. A null map is ignored.
	 */
	public void addWork(HashMap<String, Object> item, boolean selected){
		if (item!=null){
			MissionWork work = NewMissionUtil.getMissionWork(item);
			work.isAdd=selected;
			missionWorkList.add(work);
			CheckMissionView missionView = new CheckMissionView(mContext,new RemoveWorkListener(),work,false,
					false,true);
			workLay.addView(missionView,0, layparent);
		}
	}

	/**
	 * Goes backwards because each work is inserted at the top. For [A, B, C], inserting C, then B,
	 * then A displays A, B, C, while the list gains C, B, A.
	 */
	public void addWorks(HashMap<String, Object> item) {
		if (item!=null&&item.get("submissions")!=null){
			ArrayList<HashMap<String, Object>> submissions  = (ArrayList<HashMap<String, Object>>) item.get("submissions");
			if (submissions.size()>0){
				for (int i = submissions.size()-1;i>=0;i--){
					addWork(submissions.get(i),false);
				}
			}
		}
	}
	
	/**
	 * Ticks only the boxes whose text equals addString exactly. Typed text without the leading
	 * space, or empty text, unticks every box.
	 */
	private void clearSelectCheckStatus(String addString){
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (!StringUtil.isEmpty(addString)&&checkBoxs.get(i).getText().equals(addString)) {
				checkBoxs.get(i).setChecked(true);
			} else {
				checkBoxs.get(i).setChecked(false);
			}
		}
	}

	/**
	 * Removes the work from both the view and the list, so judge() and the outgoing intents stay
	 * in step with what is shown.
	 */
	private class RemoveWorkListener implements RemoveListener{

		@Override
		public void onRemove(CheckMissionView view,MissionWork work) {
			workLay.removeView(view);
			missionWorkList.remove(work);
		}
	}

	public ProjectPhotoUtil getPhotoUtil(){
		return photoUtil;
	}
	
	/**
	 * The same intent is set as the activity's result and also broadcast. The trimmed memo is
	 * saved to the history before the broadcast.
	 */
	private void projectCheck(boolean iscontinuecheck) {
		((MissionCheckActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
		Intent projectCheckIntent = new Intent("project_check_filter");
		projectCheckIntent.putExtra("memo",remarkEdit.getText().toString());
		if (picsId != null&& picsId.size()>0){
			projectCheckIntent.putExtra("picids",picsId);
		}
		// Prefers the images in photoUtil and falls back to the paths passed in from outside.
		if (photoUtil.getImagePathList() != null
				&& photoUtil.getImagePathList().size() > 0) {
			projectCheckIntent.putStringArrayListExtra("image_path",
					photoUtil.getImagePathList());
		} else if (imagePaths != null && imagePaths.size() > 0) {
			projectCheckIntent
					.putStringArrayListExtra("image_path", imagePaths);
		}
		// The flag is added only when true, so receivers see it missing rather than false on a
		// first attempt.
		if(iscontinuecheck){
			projectCheckIntent.putExtra("iscontinuecheck", iscontinuecheck);
		}
		projectCheckIntent.putExtra("missionworks",missionWorkList);
		app.setBeforeRenamePhotoList(photoUtil.getImagePathList());
		projectCheckIntent.putExtra("checktype", checkIn);
		mActivity.setResult(Activity.RESULT_OK, projectCheckIntent);
		String memo = remarkEdit.getText().toString().trim();
		ProjectUtils.setConfigHistoryItems(mContext, memo);
		app.setmContext(mContext);
		mActivity.sendBroadcast(projectCheckIntent);
	}

	private class MemoInputListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
				// Text that is not blank keeps the checkboxes in step with the edit. Blank text
				// only clears the hint and leaves the ticks as they are.
				if (remarkEdit.getText().toString().trim().length() != 0) {
					clearSelectCheckStatus(s.toString());
				}else{
					remarkEdit.setHint("");
				}
		}
	}

	/**
	 * Shows the server's tip; offers to check again when "iscontinuecheck" is set.
	 * @param object
	 */
	public void showCheckWarnDialog(JSONObject object) {
		final BlueDialog mDialog = new BlueDialog(mContext);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setCancelable(false);
		mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		// optString returns an empty string when "tip" is missing, so the dialog still opens.
		mDialog.setMessage(object.optString("tip"));
		if(object.optBoolean("iscontinuecheck", false)){
			mDialog.setNegativeButton("继续打卡", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					// Submits again with the continue flag, which adds the "iscontinuecheck" extra
					// to the intent.
					projectCheck(true);
				}
			});
			mDialog.setPositiveButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
		}else{
			mDialog.setPositiveButton("已知晓", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
		}

		mDialog.showDialog();
	}

}
