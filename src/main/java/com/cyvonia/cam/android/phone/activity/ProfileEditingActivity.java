/*
 * Shows one staff member's profile and lets the owner edit fixed fields, extended rows and the
 * avatar. The profile is either the signed-in user's own, when pageId equals the self id, or
 * another person's. onCreate builds and sizes the views, fills them from the cached or stored
 * Staff, then posts a server query; its reply rewrites that Staff, stores it and calls initValue
 * and initExtend again. Each edit screen returns through onActivityResult under its own request
 * code, and avatar changes go either through a server post plus a local save for presets, or
 * through compression, upload and the UpdateAvatarFinish broadcast. A phone-change flow swaps
 * detailBody for alterPoneBody, driven by alterPhoneFormHandler, while currentView tells whenBack
 * which body to leave.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.db.DeptInfoDbHelper;
import com.cyvonia.cam.android.communication.db.StaffInfoDbHelper;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AlterStaffMagHttp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.ProfileSavingAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.QueryRowSetting;
import com.cyvonia.cam.android.phone.asynctask.SingleStaffMsgHttp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.modle.RowBean;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.statistics.utils.StatisticsUtil;
import com.cyvonia.cam.android.phone.task.AddressbookExtfieldsTask;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.ProfileBottomTabs;
import com.cyvonia.cam.android.phone.view.RowView;
import com.cyvonia.cam.android.phone.view.alterPhone.AlterPhoneForm;
import com.cyvonia.cam.android.phone.view.alterPhone.BodyAlterPhone;
import com.cyvonia.cam.android.phone.view.alterPhone.QueryAlterPhoneTask;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;
import com.cyvonia.cam.android.staffmanage.bean.Location;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditingActivity extends BaseWatcherActivity {
	public final static String ACTION_CHOOSE_ALBUM = "CHOOSE_ALBUM";

	public final static String ACTION_CHOOSE_CAMERA = "CHOOSE_CAMERA";

	public static final String EXTRA_STAFF_ID = "extra_staff_id";

	public final static String INTENT_FILENAME = "intent_";
	/**
	 * Static so changeBagerview_profile can toggle it from any caller; initProfileView replaces it
	 * each time an own profile is built, and toggling does nothing while it is null.
	 */
	public static BadgeView badgeView_profile; // 号码变更提醒红点
	/**
	 * Values of currentView: PROFILE_VIEW while detailBody is shown, PHONE_VIEW after
	 * gotoPhoneForm, which makes whenBack call changView instead of finishing.
	 */
	private static int PHONE_VIEW = 1;
	private static int PROFILE_VIEW = 0;
	/**
	 * Written by every successful alter-phone query reply; setView reads it to pick newphone
	 * (value 1) or oldphone (any other value) for the entry view's old-number text.
	 */
	public static int auditResult;
	public static final int ALTER_ROW = 1000;
	private static final int JSON_PROTOCOL_ERROR = 1;
	public static final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 2;
	public static final int MSG_RESET_SENDPHONE_BTN_TEXT = 3;
	private static final int JSON_SUCCES = 0;
	/**
	 * Audit states of a field taken from its RowSettringBean; setAuditState colors them gray, blue
	 * and red, and setOldRow shows the pending new value on the own page for STATE_WAIT and
	 * STATE_REJECT.
	 */
	public final static int STATE_NORMAL = 0,
			STATE_WAIT = 1,
			STATE_REJECT = 2;
	public static final int REPEAL_ERROR = 6;
	public static final int REPEAL_SUCCESS = 5;
	public static final int SUBMIT_SUCCES = 4;
	/**
	 * Request code passed to the system settings screen in getPermission; an OK result comes back
	 * through onActivityResult, which asks again with getPermission(false) so a second denial only
	 * shows a short message instead of reopening the dialog.
	 */
	private final int FORRESULT_PERMISSION = 1024; // 权限设置，进入系统设置获取权限

	/**
	 * Compared with RowSettringBean.getVisibility in setVisibility and initExtend; any other value
	 * leaves a fixed row's visibility unchanged and keeps an extended row out of the list.
	 */
	private final int VISIBILITY_HIDE = 0, // 不显示
			VISIBILITY_ONLY = 1, // 只有查看自己显示
			VISIBILITY_ALL = 2; // 全显示

	private LayoutProportion lp = null;

	private StaffInfoDbHelper helper = null;
	private RelativeLayout profileLayout = null, // 整个页面
			titleLayout = null, // title背景
			backLayout = null, // 返回button
			deptLayout = null,
			descLayout = null, // 签名
			officePhoneLayout = null, // 办公电话
			mobileLayout = null, // 手机
			otherMobileLayout = null, // 其他手机
			faxLayout = null, // 传真
			mailLayout = null, // 邮箱
			officeAddrLayout = null, // 办公地址
			postalCodeLayout = null, // 邮编
			shareLayout = null, // 分享
			pickFaceLayout = null; // 采集头像
	private LinearLayout extendLay = null;
	private ImageView back = null, img_more = null;
	private TextView backText, title;
	private CircleTextImageView face = null;
	private TextView name = null, // 名字
			age = null, // 年龄
			department = null, // 部门
			position = null, // 职务
			duty = null, // 职务
			officePhone = null, // 办公电话数字
			codeTv; // 人员代码
	private ImageView gender = null;
	private TextView mobile = null, // 手机数字
			mobileHost = null,
			otherMobile = null, // 其他手机数字
			mail = null, // 邮箱数字
			fax = null, // 传真数字
			addr = null, // 办公地址数字
			postal = null, // 邮编数字
			tv_dept = null,// 部门树
			descTitle = null, // 签名标签
			mobileTitle = null, // 手机标签
			otherMobileTitle = null, // 其他手机标签
			officePhoneTitle = null, // 电话标签
			mailTitle = null, // 邮箱标签
			faxTitle = null, // 传真标签
			addrTitle = null, // 办公地址标签
			postalTitle = null; // 邮编标签 
	private TextView description = null;
	private ImageView officePhoneEnter = null, // 办公电话箭头
			mobileEnter = null, // 手机箭头
			otherMobileEnter = null, // 其他手机箭头
			faxEnter = null, // 传真箭头
			mailEnter = null, // 邮箱箭头
			officeAddrEnter = null, // 办公地址箭头
			postalAddrEnter = null, // 邮编箭头
			shareEnter = null, // 分享箭头
			pickfaceEnter = null, // 采集头像箭头
			descEnter = null, // 签名箭头
			img_dept = null;
	private PopupWindow popupWindow;

	private RelativeLayout  faceChangeStyleLayout = null, // 编辑头像方式布局
			faceChangeBackLayout = null, // 编辑页面透明背景层
			photoLayout = null, // 拍照
			albumLayout = null, // 相册
			chaCancelLayout = null, // 取消
			faceOpeLayout = null, // 查看头像还是编辑头像布局
			faceOpeBackLayout = null, // 查看头像还是编辑头像透明背景层
			lookingFaceLayout = null, // 查看头像
			changeFaceLayout = null, // 编辑头像
			opeCancelLayout = null, // 取消
			bottom = null;
	/**
	 * Zero-based index into osFaceImg of the saved preset avatar, restored on a failed save and
	 * reported by whenBack; newOsfacePos holds the pick that is still waiting for the server and
	 * the local save.
	 */
	private int osFacePos = 17;
	private int newOsfacePos = 0;
	private final int FACE_TYPE_SYSTEM = 1, FACE_TYPE_CUSTOM = 2;
	/**
	 * Updated by setStaffMsg from the loaded icon, by saveFaceHandler after a preset is saved and
	 * by UpdateAvatarFinish after an upload; whenBack puts it in the result when no upload is
	 * running.
	 */
	private int faceType = 0; // 0 未设置 1 系统头像 2 自定义头像
	/**
	 * Used by the FACE_OS_REQUEST_CODE branch for the icon_name request; onCreate and the
	 * alter-phone requests build their own local body objects.
	 */
	private JSONObject body = null;
	/**
	 * Each edit screen is started with one of these codes, and the code alone selects the branch
	 * of onActivityResult that reads its extras.
	 */
	private final int PHONE_REQUEST_CODE = 100, MOBILE_REQUEST_CODE = 101,
			MAIL_REQUEST_CODE = 102, FAX_REQUEST_CODE = 103,
			ADDR_REQUEST_CODE = 104, POSTAL_REQUEST_CODE = 105,
			OTHER_MOBILE_REQUEST_CODE = 106, FACE_OS_REQUEST_CODE = 107,
			DESC_REQUEST_CODE = 108;
	private BodyAlterPhone bodyAlterPhone = null;
	private AlterPhoneForm alterPhoneForm = null;
	/**
	 * Switched by gotoPhoneForm and changView; whenBack reads it to decide between leaving the
	 * phone form and finishing the activity.
	 */
	private int currentView = PROFILE_VIEW;
	private QueryAlterPhoneTask AlterPhoneTask;
	private CAMApp app;
	private RequestURL requestUrl;
	private boolean isShowPhone;
	private boolean isShowAge;
	private CallMsgDlgUtil callMsgDlgUtil;
	/**
	 * Starts at 2 and is replaced by each query reply, set to 1 after a submit succeeds and back
	 * to 2 after a repeal succeeds.
	 */
	int hasAlterPhone = 2, backtype;
	public static final int SELECT_LOC_RESULT = 111;
	String reason = "";
	/**
	 * Cached office phone parts kept current by setStaffMsg, setOldRow and the PHONE_REQUEST_CODE
	 * result; they prefill StaffOfficePhoneEdittingActivity and build the number dialed by
	 * getCallOfficeTel, and the fax parts play the same role for the fax screen.
	 */
	private String mPhoneAC, mPhoneNO, mPhoneEX;
	private String mFaxAC, mFaxNO, mFaxEX, newphone = "";
	private Staff staff = null;
	/**
	 * Extra rows delivered by extfieldsHandler for another person's page; initExtend appends them
	 * after the rows built from the staff's own extend JSON, and SELECT_LOC_RESULT writes picked
	 * locations into the first "location" row.
	 */
	private ArrayList<RowBean> extfieldList = null;
	private CreateGroupFinish createGroupFinish;
	/**
	 * FACE_CHANGE_OS_TYPE after a preset is picked, FACE_CHANGE_CUSTOM_TYPE once a compressed
	 * photo starts uploading; whenBack reports it only while isUpLoadStart is true.
	 */
	private int faceChangeType;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3025;
	/**
	 * Named in the camera and album flows; PHOTO_DIR stays null when FileUtils returns an empty
	 * avatar directory path.
	 */
	private File mCurrentPhotoFile;
	private File PHOTO_DIR = null;
	/**
	 * Set to the current millisecond time plus ".cam" before each camera or album launch; the
	 * album result rebuilds the file from PHOTO_DIR and this name, so both must still hold when
	 * the result arrives.
	 */
	private String mFileName;// 拍摄或选择的图片的文件名
	private ImageWorker mImageWorker;

	/**
	 * The initializer is only a default; onCreate replaces it with the EXTRA_STAFF_ID extra, or
	 * with the self id again when that extra is empty.
	 */
	private String pageId = CAMApp.getInstance().getSelfId(); // 查看详情的人的id
	private UpdateAvatarFinish updateAvatarFinish;
	private final int IMG_TYPE = 2;

	/**
	 * Fixed id given to the bottom bar in initBottom so detailBody can be laid out ABOVE it.
	 */
	private final int PROFILE_BOTTOM_ID = 989898;
	private View probar;
	private TextView proText;
	private RelativeLayout proHeight;
	/**
	 * Nineteen preset avatars at indexes 0 to 18; icon names sent to and read from the server are
	 * one-based, so name "5" maps to index 4, and index 17 is the fallback used when no avatar can
	 * be shown.
	 */
	private int osFaceImg[] = new int[] { R.drawable.face1, R.drawable.face2,
			R.drawable.face3, R.drawable.face4, R.drawable.face5,
			R.drawable.face6, R.drawable.face7, R.drawable.face8,
			R.drawable.face9, R.drawable.face10, R.drawable.face11,
			R.drawable.face12, R.drawable.face13, R.drawable.face14,
			R.drawable.face15, R.drawable.face16, R.drawable.face17,
			R.drawable.face18, R.drawable.face19
	};
	/**
	 * Set by CompressHandler when an upload starts and cleared by the success broadcast in
	 * UpdateAvatarFinish; while true, whenBack returns faceChangeType and the compressed path
	 * instead of the saved face state.
	 */
	private Boolean isUpLoadStart = false;
	private final int FACE_CHANGE_OS_TYPE = 3211;
	private final int FACE_CHANGE_CUSTOM_TYPE = 3210;
	/**
	 * Comes from the "path" intent extra or from the latest compression; when non-empty,
	 * setStaffMsg shows this local file instead of the staff's icon.
	 */
	private String compressPath = null;
	private final String ShareURL = "/servlets/qrcode/";

	// 资料主体与水印
	private RelativeLayout detailBody;
	private View watermarkView;
	/**
	 * Keeps onStart, which runs on every return to the screen, from adding a second watermark
	 * view.
	 */
	private boolean isAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_editing);
		app = (CAMApp) getApplication();
		requestUrl = app.getRequestUrl();
		isShowAge = app.isShowAge;
		isShowPhone = app.isShowTel;
		Intent intent = getIntent();
		int pushType = intent.getIntExtra("pushType", -1);
		backtype = intent.getIntExtra("back_type", 0);
		registerCreateGroupFinish();
		// When the avatar directory path is empty only a toast is shown, and PHOTO_DIR stays null
		// for the photo flows.
		String dirpath = FileUtils.getAvatarImagePathDir();
		if (StringUtil.isEmpty(dirpath)) {
			T.showShort(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(dirpath);
		}

		// Without the extra the page shows the signed-in user, and every later self-or-other
		// decision compares pageId or staff's id with the self id.
		pageId = getIntent().getStringExtra(EXTRA_STAFF_ID);
		if (StringUtil.isEmpty(pageId)) {
			pageId = CAMApp.getInstance().getSelfId();
		}
		// Reuses the application's avatar worker when one exists, then sets thumbnails, no fade-in
		// and the default head as loading image for every avatar this screen loads.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(this);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.chat_default_head);

		// Order matters: initView finds the views and adds the overlays, initBottom needs
		// titleLayout and detailBody, initParams sizes the found views, and initValue loads staff,
		// which initExtend reads.
		initView();
		initBottom();
		initParams();
		initValue();
		initExtend();
		initEvent();
		// Own page: the row settings are queried; another person's page: extended fields are
		// fetched and handed to extfieldsHandler, which rebuilds the extended rows.
		if (pageId.equals(app.getSelfId())) {
			QueryRowSetting rowSetting = new QueryRowSetting(this, null, null);
			rowSetting.query();
		} else {
			AddressbookExtfieldsTask task = new AddressbookExtfieldsTask(this,
					extfieldsHandler, null);
			task.exe(pageId);
		}

		// Runs after the views are filled from cached data; the reply in singleStaffMsgHandler
		// replaces that data and refreshes the screen.
		queryStaff();
		decideBackText(backtype);
		// Both phone-change views report to alterPhoneFormHandler, so their replies go through one
		// switch on msg.what.
		bodyAlterPhone = new BodyAlterPhone(this, app,
				alterPhoneFormHandler, requestUrl);
		alterPhoneForm = new AlterPhoneForm(this, app,
				alterPhoneFormHandler, requestUrl);
		// Push type 7 skips the status query below, since gotoPhoneForm sends its own query with
		// action 1, and compressPath is not read in that case.
		if (pushType == 7) {  // 推送进入时直接打开号码变更界面
			gotoPhoneForm();
		} else {  // 读取头像路径，查询号码变更状态
			compressPath = intent.getStringExtra("path");
			// Own page only: this status query uses action 5, and its reply fills alterPoneBody in
			// advance while that body stays hidden until gotoPhoneForm.
			if (pageId.equals(CAMApp.getInstance().getSelfId())) {
				AlterPhoneTask = new QueryAlterPhoneTask(this,
						alterPhoneFormHandler, null);
				HttpPost req = new HttpPost(
						requestUrl.req(RequestURL.Path.AlterPhone));
				JSONObject body = new JSONObject();
				try {
					body.put("action", 5);
				} catch (Exception e) {
				}
				StringEntity se = null;
				try {
					// UTF-8 is a charset every Java platform supports, so the catch is not reached
					// and the entity gets set.
					se = new StringEntity(body.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				req.setEntity(se);
				AlterPhoneTask.execute(new HttpJson(req));
			}
		}
	}

	// 在此控制是否添加水印
	@Override
	protected void onStart() {
		// Adds the watermark layout on top of detailBody when the chat watermark switch is on;
		// detailBody is found in initView, so this needs onCreate to have run.
		if (!isAdd && CAMApp.isChatWaterMarkOpen && detailBody != null) {
			watermarkView = LayoutInflater.from(this).inflate(
					R.layout.watermark_layout, null);
			detailBody.addView(watermarkView);
			isAdd = true;
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Map.put returns the previous value, so the badge shows only when the entry under key 32
		// was 3, and the same call resets that entry to 0.
		if (CAMApp.getInstance().getRedDotMap() != null) {
			boolean isShow = CAMApp.getInstance().getRedDotMap().put(32, 0) == 3;
			changeBagerview_profile(isShow);
		}
		// Registered on every resume and unregistered only in onDestroy; getUpdateAvatarReceiver
		// hands back the same receiver object each time.
		registerUpdateAvatarSuc(); // 注册头像更新成功广播接受者
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Both unregister helpers swallow failures, so a receiver that was never registered does
		// not stop the activity from being destroyed.
		unRegisterCreateGroupFinish();
		unRegisterAvatarReceiver(); // 反注册头像更新成功广播接受者
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; cancelled screens leave every field unchanged and go
		// straight to super.
		if (resultCode == RESULT_OK) {
			// 拿到撤销字段
			boolean isRepeal = data.getBooleanExtra("extr_repeal", false);

			int type = 0;
			// 1.获得Intent 2.根据RequestCode筛选处理 3.将返回的字符串显示在界面上
			switch (requestCode) {
			// Formatting example: area code "12", number "3456" and extension "7" give
			// "12-3456-7"; an empty area code gives "3456-7" and an empty extension "12-3456".
			case PHONE_REQUEST_CODE:
				RowSettringBean officerow = app.getRowSettingMap().get(
						"office_tel");
				// The restore happens only when an office_tel row setting exists; without it the
				// text keeps what it showed before.
				if (isRepeal) {
					if (officerow != null) {
						Tel tel = staff.getOfficeTel();
						if (tel != null) {
							mPhoneAC = tel.getAreaCode();
							mPhoneNO = tel.getNumber();
							mPhoneEX = tel.getExtension();

							String mPhone;
							if (mPhoneAC != null && mPhoneAC.length() != 0) {
								mPhone = mPhoneAC + "-" + mPhoneNO;
							} else {
								mPhone = mPhoneNO;
							}

							if (mPhoneEX == null || mPhoneEX.length() == 0) {
								officePhone.setText(mPhone);
							} else {
								officePhone.setText(mPhone + "-" + mPhoneEX);
							}
						} else {
							officePhone.setText("");
						}
					}
				} else {
					Bundle b = data.getExtras();
					mPhoneAC = b.getString("mPhoneAC");
					mPhoneNO = b.getString("mPhoneNO");
					mPhoneEX = b.getString("mPhoneEX");

					String mPhone;
					if (mPhoneAC != null && mPhoneAC.length() != 0) {
						mPhone = mPhoneAC + "-" + mPhoneNO;
					} else {
						mPhone = mPhoneNO;
					}

					if (mPhoneEX == null || mPhoneEX.length() == 0) {
						officePhone.setText(mPhone);
					} else {
						officePhone.setText(mPhone + "-" + mPhoneEX);
					}
				}
				// Re-applies the audit color from the row setting's current state after the text
				// changed.
				if (officerow != null) {
					setAuditState(officerow.getState(), officePhone);
				}
				break;

			case MOBILE_REQUEST_CODE:
				String phone = data.getStringExtra("mobileStr");
				mobile.setText(phone);
				break;

			// 邮箱
			case MAIL_REQUEST_CODE:
				RowSettringBean emailrow = app.getRowSettingMap().get("email");
				if (isRepeal) {
					// Restores the stored email, or clears the field when none is stored.
					if (!StringUtil.isEmpty(staff.getEmail())) {
						mail.setText(staff.getEmail());
					} else {
						mail.setText("");
					}
				} else {
					String mMail = data.getStringExtra("mailStr");
					mail.setText(mMail);
				}
				if (emailrow != null) {
					setAuditState(emailrow.getState(), mail);
				}
				break;
			// 传真
			case FAX_REQUEST_CODE:
				RowSettringBean faxrow = app.getRowSettingMap().get("fax");
				if (isRepeal) {
					Tel tel = staff.getFax();
					if (tel != null) {
						mFaxAC = tel.getAreaCode();
						mFaxNO = tel.getNumber();
						mFaxEX = tel.getExtension();

						String mFax;
						if (mFaxAC != null && mFaxAC.length() != 0) {
							mFax = mFaxAC + "-" + mFaxNO;
						} else {
							mFax = mFaxNO;
						}

						if (mFaxEX == null || mFaxEX.length() == 0) {
							fax.setText(mFax);
						} else {
							fax.setText(mFax + "-" + mFaxEX);
						}
					} else {
						fax.setText("");
					}
				} else {
					Bundle bs = data.getExtras();
					mFaxAC = bs.getString("mFaxAC");
					mFaxNO = bs.getString("mFaxNO");
					mFaxEX = bs.getString("mFaxEX");

					String mFax;
					if (mFaxAC != null && mFaxAC.length() != 0) {
						mFax = mFaxAC + "-" + mFaxNO;
					} else {
						mFax = mFaxNO;
					}

					if (mFaxEX == null || mFaxEX.length() == 0) {
						fax.setText(mFax);
					} else {
						fax.setText(mFax + "-" + mFaxEX);
					}
				}
				if (faxrow != null) {
					setAuditState(faxrow.getState(), fax);
				}
				break;
			case ADDR_REQUEST_CODE:
				RowSettringBean addressrow = app.getRowSettingMap().get(
						"address");
				if (isRepeal) {
					if (staff.getAddress() != null) {
						addr.setText(staff.getAddress());
					} else {
						addr.setText("");
					}
				} else {
					String mAddr = data.getStringExtra("addrStr");
					addr.setText(mAddr);
				}
				if (addressrow != null) {
					setAuditState(addressrow.getState(), addr);
				}
				break;
			// 邮编
			case POSTAL_REQUEST_CODE:
				RowSettringBean zipcoderow = app.getRowSettingMap().get(
						"zipcode");
				if (isRepeal) {
					if (staff.getZipcode() != null) {
						postal.setText(staff.getZipcode());
					} else {
						postal.setText("");
					}
				} else {
					String mPostal = data.getStringExtra("postalStr");
					postal.setText(mPostal);
				}
				if (zipcoderow != null) {
					setAuditState(zipcoderow.getState(), postal);
				}
				break;
			// 其他手机
			case OTHER_MOBILE_REQUEST_CODE:
				RowSettringBean mobilerow = app.getRowSettingMap().get("mobile");
				if (isRepeal) {
					// Other numbers are stored as a JSON array string and only its first element
					// is shown; invalid JSON clears the field.
					String other = staff.getMobile();
					if (!StringUtil.isEmpty(other)) {
						JSONArray array;
						try {
							array = new JSONArray(other);
							String otherNum = array.optString(0, "");
							otherMobile.setText(otherNum);
						} catch (JSONException e) {
							e.printStackTrace();
							otherMobile.setText("");
						}
					} else {
						otherMobile.setText("");
					}
				} else {
					String mOtherMobile = data.getStringExtra("otherMobileStr");
					otherMobile.setText(mOtherMobile);
				}
				if (mobilerow != null) {
					setAuditState(mobilerow.getState(), otherMobile);
				}
				break;
			case FACE_OS_REQUEST_CODE:
				// The screen returns a zero-based position, or -1 when the extra is missing, which
				// skips the change; position 4 shows osFaceImg[4] at once and sends icon_name 5,
				// and osFaceHandler later confirms or reverts the preview.
				newOsfacePos = data.getIntExtra("osFaceStr", -1);
				if (newOsfacePos >= 0) {
					face.setImageResource(osFaceImg[newOsfacePos]);
					faceChangeType = FACE_CHANGE_OS_TYPE;
					body = new JSONObject();
					try {
						body.put("icon_name", newOsfacePos + 1);
						AlterStaffMagHttp.post(this, osFaceHandler, body);
						// The progress overlay stays up until osFaceHandler hides it on either
						// reply.
						probar.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case DESC_REQUEST_CODE:
				String mDesc = data.getStringExtra("descStr");
				description.setText(mDesc);
				break;
			case CAMERA_WITH_DATA:
				if (resultCode != RESULT_OK) {
					return;
				}
				// mCurrentPhotoFile was named in doTakePhoto and its name passed to the camera
				// screen; CompressTask reports the compressed path or a failure to a new
				// CompressHandler, which starts the upload.
				if (mCurrentPhotoFile != null) {
					String path = mCurrentPhotoFile.getPath();
					new CompressTask(new CompressHandler(), true, 5).execute(path);
				}
				break;

			case PHOTO_PICKED_WITH_DATA:
				if (resultCode != RESULT_OK) {
					return;
				}
				// The picked image is looked up under the name given to the album screen in
				// doPickPhoto; an empty name or path only shows the failure message.
				if (!StringUtil.isEmpty(mFileName)) {
					File tempFile = new File(PHOTO_DIR, mFileName);
					String path1 = tempFile.getPath();
					if (!StringUtil.isEmpty(path1)) {
						new CompressTask(new CompressHandler(), false, 5)
								.execute(path1);
					} else {
						T.showShort(this, "更换头像失败");
					}
				} else {
					T.showShort(this, "更换头像失败");
				}
				break;
			case SELECT_LOC_RESULT:
				// Names are joined through the list's string form: names A and B give "[A, B]" and
				// then "A, B"; an empty or missing list gives "".
				ArrayList<Location> locationEntities = (ArrayList<Location>)
						data.getSerializableExtra("locations");
				String nameStr = "";
				if (locationEntities != null && locationEntities.size() > 0) {
					ArrayList<String> locNames = new ArrayList<String>();
					for (int i = 0; i < locationEntities.size(); i++) {
						locNames.add(locationEntities.get(i).getName());
					}
					nameStr = locNames.toString().replace("[", "")
							.replace("]", "");
				}
				// Only the first row of type "location" is updated, and initExtend then rebuilds
				// every extended row from the changed list.
				for (int i = 0; extfieldList != null && i < extfieldList.size(); i++) {
					if (extfieldList.get(i).typeStr.equals("location")) {
						extfieldList.get(i).locations = locationEntities;
						extfieldList.get(i).setContent(nameStr);
						break;
					}
				}
				initExtend();
				break;
			case FORRESULT_PERMISSION: // 权限设置，进入系统设置获取权限
				// Back from the system settings; asks once more, this time without the settings
				// dialog.
				getPermission(false);
				break;
			case ALTER_ROW: // 扩展名片
				// Updates the one RowView whose tag equals the returned row code, then writes the
				// content into the staff's extend JSON so later rebuilds by initExtend keep it.
				if (resultCode == RESULT_OK) {
					RowBean bean = (RowBean) data
							.getSerializableExtra("row_bean");
					if (bean != null) {
						int count = extendLay.getChildCount();
						for (int i = 0; i < count; i++) {
							RowView v = (RowView) extendLay.getChildAt(i);
							if (v.getTag().equals(bean.getCode())) {
								v.setRow(bean);
								break;
							}
						}
						try {
							JSONArray array = new JSONArray(staff.getExtend());
							for (int i = 0; i < array.length(); i++) {
								JSONObject bean2 = array.optJSONObject(i);
								if (bean2.optString("code", "").equals(
										bean.getCode())) {
									bean2.put("content", bean.getContent());
									break;
								}
							}
							staff.setExtend(array.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Request code 3 is used by bottomHandler for both ChatActivity and
			// MyScheduleActivity; a returned type of 2 closes this profile too.
			case 3:
				if (resultCode == RESULT_OK && data != null) {			
					type = data.getIntExtra("type", 0);
					if (type == 2) {
						finish();
					}
				}
				break;
	         }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 初始化视图层控件
	 */
	private void initView() {
		// The staff database helper for the current tenant; initValue falls back to it when the
		// in-memory staff map has no entry for pageId.
		lp = CAMApp.getInstance().getProportion();
		helper = CAMApp.getInstance().getStaffInfoDbHelper(
				CAMApp.getInstance().getTenant());

		// The progress overlay is added to profileLayout before the avatar sheets, so the sheets
		// added later stack above it.
		probar = LayoutInflater.from(this).inflate(R.layout.progress_profile,
				null);
		Helper.setProgressFor6((ProgressBar) probar
				.findViewById(R.id.pro_img));
		proText = (TextView) probar.findViewById(R.id.pro_text);
		proText.setText("请稍等...");
		proHeight = (RelativeLayout) probar.findViewById(R.id.pro_height);
		proHeight.getLayoutParams().height = lp.progressH; // 通过设置高度实现垂直居中

		detailBody = (RelativeLayout) findViewById(R.id.detail_body);

		// Container for the phone-change views; alterPhoneFormHandler and the phone-change methods
		// swap its single child.
		alterPoneBody = (RelativeLayout) findViewById(R.id.body_alterphone);
		profileLayout = (RelativeLayout) findViewById(R.id.profile_editting);
		profileLayout.addView(probar);
		titleLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_title_layout);
		backLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_back_layout);
		deptLayout = (RelativeLayout) findViewById(R.id.deptLayout);
		descLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_signature_layout);
		officePhoneLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_office_phone_layout);
		mobileLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_mobile_layout);
		otherMobileLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_other_mobile_layout);
		faxLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_fax_layout);
		mailLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_mail_layout);
		officeAddrLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_office_address_layout);
		postalCodeLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_postalCode_layout);
		shareLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_share_layout);
		pickFaceLayout = (RelativeLayout) findViewById(R.id.activity_profile_editing_pickface_layout);
		extendLay = (LinearLayout) findViewById(R.id.activity_profile_extend_layout);
		
		// Without the cloud feature the share row keeps its space as INVISIBLE here; initParams
		// then gives it a height of 0.
		if (!CAMApp.isCloudOpen) {
			shareLayout.setVisibility(View.INVISIBLE);
		}
		title = (TextView) findViewById(R.id.activity_profile_editing_title);

		back = (ImageView) findViewById(R.id.activity_profile_editing_title_back);
		backText = (TextView) findViewById(R.id.activity_profile_editing_title_back_text);
		face = (CircleTextImageView) findViewById(R.id.activity_profile_editing_face);
		face.setText("");
		face.setTextColor(0xFFFFFFFF);
		// Placeholder avatar until data arrives: no text, white text color, the first preset fill
		// and no image.
		face.setFillColorResource(CAMApp.osFaceImg[0]);
		face.setImageDrawable(null);
		descTitle = (TextView) findViewById(R.id.activity_profile_editing_signature);
		mobileTitle = (TextView) findViewById(R.id.activity_profile_editing_mobile);
		otherMobileTitle = (TextView) findViewById(R.id.activity_profile_editing_other_mobile);
		officePhoneTitle = (TextView) findViewById(R.id.activity_profile_editing_office_phone);
		mailTitle = (TextView) findViewById(R.id.activity_profile_editing_mail);
		faxTitle = (TextView) findViewById(R.id.activity_profile_editing_fax);
		addrTitle = (TextView) findViewById(R.id.activity_profile_editing_office_address);
		postalTitle = (TextView) findViewById(R.id.activity_profile_editing_postalCode);
		descEnter = (ImageView) findViewById(R.id.activity_profile_editing_signature_enter);
		img_dept = (ImageView) findViewById(R.id.img_dept);
		description = (TextView) findViewById(R.id.activity_profile_editing_signature_tv);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		name = (TextView) findViewById(R.id.activity_profile_editing_name);
		codeTv = (TextView) findViewById(R.id.activity_profile_editing_code);
		gender = (ImageView) findViewById(R.id.activity_profile_editing_gender);
		age = (TextView) findViewById(R.id.activity_profile_editing_age);
		department = (TextView) findViewById(R.id.activity_profile_editing_department);
		position = (TextView) findViewById(R.id.activity_profile_editing_position);
		duty = (TextView) findViewById(R.id.activity_profile_editing_duty);
		officePhone = (TextView) findViewById(R.id.activity_profile_editing_office_phone_number);
		mobile = (TextView) findViewById(R.id.activity_profile_editing_mobile_number);
		mobileHost = (TextView) findViewById(R.id.activity_profile_editing_mobile_host);

		// The phone badge is attached to mobileHost only on the own page, shown when the red-dot
		// entry under key 32 is 3.
		int red = CAMApp.getInstance().getRedDotMap().get(32);
		if (pageId.equals(app.getSelfId())) {
			initProfileView(mobileHost, red == 3 ? true : false);
		}
		otherMobile = (TextView) findViewById(R.id.activity_profile_editing_other_mobile_number);
		fax = (TextView) findViewById(R.id.activity_profile_editing_fax_number);
		addr = (TextView) findViewById(R.id.activity_profile_editing_office_address_contact);
		mail = (TextView) findViewById(R.id.activity_profile_editing_mail_number);
		postal = (TextView) findViewById(R.id.activity_profile_editing_postalCode_code);
		officePhoneEnter = (ImageView) findViewById(R.id.activity_profile_editing_office_phone_enter);
		mobileEnter = (ImageView) findViewById(R.id.activity_profile_editing_mobile_enter);
		otherMobileEnter = (ImageView) findViewById(R.id.activity_profile_editing_other_mobile_enter);
		faxEnter = (ImageView) findViewById(R.id.activity_profile_editing_fax_enter);
		mailEnter = (ImageView) findViewById(R.id.activity_profile_editing_mail_enter);
		officeAddrEnter = (ImageView) findViewById(R.id.activity_profile_editing_office_address_enter);
		postalAddrEnter = (ImageView) findViewById(R.id.activity_profile_editing_postalCode_enter);
		shareEnter = (ImageView) findViewById(R.id.activity_profile_editing_share_enter);
		pickfaceEnter = (ImageView) findViewById(R.id.activity_profile_editing_pickface_enter);

		img_more = (ImageView) findViewById(R.id.img_more);

		// Both avatar sheets are inflated once and kept in profileLayout; they come and go through
		// visibility alone, and whenBack closes the change-method sheet before the operation
		// sheet.
		faceChangeStyleLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.face_change_way, null);
		faceChangeBackLayout = (RelativeLayout) faceChangeStyleLayout.findViewById(R.id.face_change_back_layout);
		photoLayout = (RelativeLayout) faceChangeStyleLayout
				.findViewById(R.id.face_change_photograph_layout);
		albumLayout = (RelativeLayout) faceChangeStyleLayout
				.findViewById(R.id.face_change_photoAlbum_layout);
		chaCancelLayout = (RelativeLayout) faceChangeStyleLayout
				.findViewById(R.id.face_change_cancel_layout);
		profileLayout.addView(faceChangeStyleLayout);

		faceOpeLayout = (RelativeLayout) LayoutInflater.from(this).
				inflate(R.layout.face_operation_way, null);
		faceOpeBackLayout = (RelativeLayout) faceOpeLayout.findViewById(R.id.face_ope_back_layout);
		lookingFaceLayout = (RelativeLayout) faceOpeLayout
				.findViewById(R.id.face_ope_looking_layout);
		changeFaceLayout = (RelativeLayout) faceOpeLayout
				.findViewById(R.id.face_ope_change_layout);
		opeCancelLayout = (RelativeLayout) faceOpeLayout
				.findViewById(R.id.face_ope_cancel_layout);
		profileLayout.addView(faceOpeLayout);
		// Without the phonebook feature the department row is removed and the signature row loses
		// its margins so it moves up.
		if (!CAMApp.isPhonebookOpen) {
			deptLayout.setVisibility(View.GONE);
			LayoutParams params =  (android.widget.RelativeLayout.LayoutParams) descLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			descLayout.setLayoutParams(params);
		}
	}

	/**
	 * 扩展名片
	 */
	private void initExtend() {
		// Rebuilds the extended rows from scratch, so handlers and result branches can call it any
		// number of times; with no row settings the rows stay empty and the fixed rows are left
		// untouched.
		extendLay.removeAllViews();
		if (app.getRowSettingMap() == null
				|| app.getRowSettingMap().size() <= 0) {
			return;
		}

		// setOldRow reads staff's id whenever a matching row setting exists, so staff must already
		// be loaded here.
		setOldRow();
		// With no extended data on the staff and no fetched extra fields, no RowViews are added
		// and label padding is not recalculated, although the fixed rows still get their
		// visibility and audit state.
		if (staff != null && (!StringUtil.isEmpty(staff.getExtend())
				|| (extfieldList != null && extfieldList.size() > 0))) {
			try {
				// An empty extend string is treated as an empty array, so only extfieldList rows
				// are shown.
				JSONArray extendArray = new JSONArray(StringUtil.isEmpty(staff
						.getExtend()) ? "[]" : staff.getExtend());
				// maxStr tracks the longest configured name and isLong turns true once any name
				// has 5 or more characters; both shape every RowView and the fixed-row labels.
				boolean isLong = false;
				String maxStr = "";
				ArrayList<RowBean> rows = new ArrayList<RowBean>();
				if (extendArray.length() > 0) {
					for (int i = 0; i < extendArray.length(); i++) {
						JSONObject extend = extendArray.optJSONObject(i);
						RowBean bean = new RowBean();
						bean.setCode(extend.optString("code"));
						bean.setContent(extend.optString("content"));
						RowSettringBean rowBean = app.getRowSettingMap().get(
								bean.getCode());
						// Codes without a row setting are skipped, as are rows marked hidden and,
						// on another person's page, own-only rows.
						if (rowBean != null) {
							String name = rowBean.getName();
							bean.setName(name);
							bean.setType(rowBean.getType());
							bean.setEdit(rowBean.isEdit());
							if (maxStr.length() < name.length()) {
								maxStr = name;
							}
							if (name.length() >= 5) {
								isLong = true;
							}
							bean.setMaxLength(rowBean.getMaxLength());
							bean.setState(rowBean.getState());
							bean.setReason(rowBean.getReason());
							bean.setIsaudit(rowBean.isaudit());
							bean.setNewContent(rowBean.getNewContent());
							switch (rowBean.getVisibility()) {
							case VISIBILITY_HIDE:
								break;
							case VISIBILITY_ONLY:
								if (app.getSelfId().equals(staff.getId())) {
									rows.add(bean);
								}
								break;
							case VISIBILITY_ALL:
								rows.add(bean);
								break;
							}
						}
					}
				}
				// Rows from extfieldList are appended as they are, without the visibility
				// filtering above.
				if (extfieldList != null && extfieldList.size() > 0) {
					rows.addAll(extfieldList);
				}
				for (int i = 0; i < rows.size(); i++) {
					RowBean bean = rows.get(i);
					// Each view is tagged with its code so the ALTER_ROW branch of
					// onActivityResult can find it later.
					RowView v = new RowView(this, app, bean, staff,
							maxStr.length());
					v.setFiveField(isLong);
					v.setTag(bean.getCode());
					extendLay.addView(v);
				}

				// Pads the fixed labels to the same width as the extended ones.
				setField(isLong);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化旧字段
	 */
	private void setOldRow() {
		// 设置和获取人员资料的隐藏显示权限
		// 个人描述
		RowSettringBean desRow = app.getRowSettingMap().get("description");
		// Every fixed field follows one pattern: its row setting decides visibility; on the own
		// page its audit state picks the color and a waiting or rejected change shows the new
		// value; on another page the text is gray. Fields without a row setting keep what
		// setStaffMsg filled in.
		if (desRow != null) {
			setVisibility(desRow.getVisibility(), descLayout);
			if (staff.getId().equals(app.getSelfId())) {
				setAuditState(desRow.getState(), description);
				if (desRow.getState() == STATE_WAIT
						|| desRow.getState() == STATE_REJECT) {// 待审核/驳回状态显示新值
					description.setText(getOtherMobile(desRow.getNewContent()));
				}
			} else {
				description.setTextColor(Color.parseColor("#808080"));
			}
		}
		// 其他手机
		RowSettringBean mobileRow = app.getRowSettingMap().get("mobile");
		if (mobileRow != null) {
			setVisibility(mobileRow.getVisibility(), otherMobileLayout);
			if (staff.getId().equals(app.getSelfId())) {
				setAuditState(mobileRow.getState(), otherMobile);
				if (mobileRow.getState() == STATE_WAIT
						|| mobileRow.getState() == STATE_REJECT) {// 待审核/驳回状态显示新值
					otherMobile.setText(getOtherMobile(mobileRow
							.getNewContent()));
				}
			} else {
				otherMobile.setTextColor(Color.parseColor("#808080"));
			}
		}
		// 办公电话
		RowSettringBean phoneRow = app.getRowSettingMap().get("office_tel");
		if (phoneRow != null) {
			setVisibility(phoneRow.getVisibility(), officePhoneLayout);
			if (staff.getId().equals(app.getSelfId())) {
				setAuditState(phoneRow.getState(), officePhone);
				if (phoneRow.getState() == STATE_WAIT
						|| phoneRow.getState() == STATE_REJECT) {// 待审核/驳回状态显示新值
					try {
						// Pending office numbers arrive as JSON with a_code, number and extension,
						// formatted like the stored phone and also written into the cached parts;
						// unparsable content keeps the previous text.
						JSONObject obj = new JSONObject(
								phoneRow.getNewContent());
						mPhoneAC = obj.optString("a_code");
						mPhoneNO = obj.optString("number");
						mPhoneEX = obj.optString("extension");
						String mPhone;
						if (mPhoneAC != null && mPhoneAC.length() != 0) {
							mPhone = mPhoneAC + "-" + mPhoneNO;
						} else {
							mPhone = mPhoneNO;
						}
						String mPhonew;
						if (mPhoneEX == null || mPhoneEX.length() == 0) {
							mPhonew = mPhone;
						} else {
							mPhonew = mPhone + "-" + mPhoneEX;
						}
						officePhone.setText(mPhonew);
					} catch (Exception e) {
					}
				}
			} else {
				officePhone.setTextColor(Color.parseColor("#808080"));
			}
		}
		// 邮箱
		RowSettringBean emailRow = app.getRowSettingMap().get("email");
		if (emailRow != null) {
			setVisibility(emailRow.getVisibility(), mailLayout);
			if (staff.getId().equals(app.getSelfId())) {
				setAuditState(emailRow.getState(), mail);
				if (emailRow.getState() == STATE_WAIT
						|| emailRow.getState() == STATE_REJECT) {// 待审核/驳回状态显示新值
					mail.setText(emailRow.getNewContent());
				}
			} else {
				mail.setTextColor(Color.parseColor("#808080"));
			}
		}
		// 传真
		RowSettringBean faxRow = app.getRowSettingMap().get("fax");
		if (faxRow != null) {
			setVisibility(faxRow.getVisibility(), faxLayout);
			if (staff.getId().equals(app.getSelfId())) {
				setAuditState(faxRow.getState(), fax);
				if (faxRow.getState() == STATE_WAIT
						|| faxRow.getState() == STATE_REJECT) {// 待审核/驳回状态显示新值
					try {
						JSONObject faxObj = new JSONObject(
								faxRow.getNewContent());
						mFaxAC = faxObj.optString("a_code");
						mFaxNO = faxObj.optString("number");
						mFaxEX = faxObj.optString("extension");
						String mFax;
						if (mFaxAC != null && mFaxAC.length() != 0) {
							mFax = mFaxAC + "-" + mFaxNO;
						} else {
							mFax = mFaxNO;
						}
						String mFaxw;
						if (mFaxEX == null || mFaxEX.length() == 0) {
							mFaxw = mFax;
						} else {
							mFaxw = mFax + "-" + mFaxEX;
						}
						fax.setText(mFaxw);
					} catch (Exception e) {
					}
				}
			} else {
				fax.setTextColor(Color.parseColor("#808080"));
			}
		}
		// 地址
		RowSettringBean addressRow = app.getRowSettingMap().get("address");
		if (addressRow != null) {
			setVisibility(addressRow.getVisibility(), officeAddrLayout);
			if (staff.getId().equals(app.getSelfId())) {
				setAuditState(addressRow.getState(), addr);
				if (addressRow.getState() == STATE_WAIT
						|| addressRow.getState() == STATE_REJECT) {// 待审核/驳回状态显示新值
					addr.setText(addressRow.getNewContent());
				}
			} else {
				addr.setTextColor(Color.parseColor("#808080"));
			}
		}
		// 邮编
		RowSettringBean postRow = app.getRowSettingMap().get("zipcode");
		if (postRow != null) {
			setVisibility(postRow.getVisibility(), postalCodeLayout);
			if (staff.getId().equals(app.getSelfId())) {
				setAuditState(postRow.getState(), postal);
				if (postRow.getState() == STATE_WAIT
						|| postRow.getState() == STATE_REJECT) {// 待审核/驳回状态显示新值
					postal.setText(postRow.getNewContent());
				}
			} else {
				postal.setTextColor(Color.parseColor("#808080"));
			}
		}
	}

	/**
	 * 设置字段的审核颜色
	 *
	 * @param state
	 * @param row
	 */
	private void setAuditState(int state, TextView row) {
		// Any state other than the three constants keeps the current text color.
		switch (state) {
		case STATE_NORMAL:
			row.setTextColor(Color.parseColor("#808080"));
			break;
		case STATE_WAIT:
			row.setTextColor(Color.parseColor("#33B4EC"));
			break;
		case STATE_REJECT:
			row.setTextColor(Color.parseColor("#F1555B"));
			break;
		}
	}

	/**
	 * 设置字段的显示属性
	 *
	 * @param visibility
	 * @param row
	 */
	private void setVisibility(int visibility, RelativeLayout row) {
		// VISIBILITY_ONLY shows the row on the own page only; any other value leaves the row as it
		// was.
		switch (visibility) {
		case VISIBILITY_HIDE:
			row.setVisibility(View.GONE);
			break;
		case VISIBILITY_ONLY:
			if (app.getSelfId().equals(staff.getId())) {
				row.setVisibility(View.VISIBLE);
			} else {
				row.setVisibility(View.GONE);
			}
			break;
		case VISIBILITY_ALL:
			row.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 字段补齐宽度
	 */
	private void setField(boolean isFiveField) {
		// Each label is padded to four or five character widths depending on isFiveField.
		fillBlank(descTitle, "个人描述", isFiveField);
		fillBlank(mobileTitle, "手机", isFiveField);
		fillBlank(otherMobileTitle, "其他手机", isFiveField);
		fillBlank(officePhoneTitle, "电话", isFiveField);
		fillBlank(mailTitle, "邮箱", isFiveField);
		fillBlank(faxTitle, "传真", isFiveField);
		fillBlank(addrTitle, "通讯地址", isFiveField);
		fillBlank(postalTitle, "邮编", isFiveField);
	}

	/**
	 * 补齐字段宽度
	 *
	 * @param title
	 * @param content
	 */
	private void fillBlank(TextView title, String content, boolean isFiveField) {
		// Pads with the full-width ideographic space U+3000 so the labels line up: a two-character
		// label gets 3 spaces when isFiveField is true and 2 when false, and a label at or over
		// the target gets none because the loop count is zero or negative.
		String str = content;
		int blankNum;
		if (isFiveField) {
			blankNum = 5 - str.length();
		} else {
			blankNum = 4 - str.length();
		}
		for (int i = 0; i < blankNum; i++) {
			str += "\u3000";
		}
		title.setText(str);
	}

	/**
	 * 初始化各控件的点击事件
	 */
	private void initEvent() {
		// Each row handler checks whether pageId is the signed-in user: own pages open an edit
		// screen for a result, other pages offer a call, message or detail view.
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				whenBack();
			}

		});

		// On the own page the number changes only through the phone-change form, and only while
		// CAMApp.isPhoneAlter is on; for another person a later initValue run may replace this
		// listener.
		mobileLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(app.getSelfId())) {
					if (CAMApp.isPhoneAlter) {
						gotoPhoneForm();
					}
				} else {
					if (staff != null) {
						if (staff != null) {
							showCallMsgDialog(staff.getName(), mobile.getText()
									.toString(), true);
						}

					}

				}
			}
		});
		// Prefills the edit screen with both the default and the other number; the result arrives
		// under OTHER_MOBILE_REQUEST_CODE.
		otherMobileLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(app.getSelfId())) {
					Intent intent = new Intent(ProfileEditingActivity.this,
							StaffOtherMobileEdittingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mobileStr", mobile.getText().toString());
					bundle.putString("otherMobileStr", otherMobile.getText()
							.toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, OTHER_MOBILE_REQUEST_CODE);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (staff != null) {
						showCallMsgDialog(staff.getName(), otherMobile.getText()
								.toString(), false);
					}
				}
			}

		});
		// Prefills the edit screen with the cached parts; for another person the number is dialed
		// through getCallOfficeTel, which joins the extension with a comma.
		officePhoneLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(app.getSelfId())) {
					Intent intent = new Intent(ProfileEditingActivity.this,
							StaffOfficePhoneEdittingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mPhoneAC", mPhoneAC);
					bundle.putString("mPhoneNO", mPhoneNO);
					bundle.putString("mPhoneEX", mPhoneEX);
					intent.putExtras(bundle);
					startActivityForResult(intent, PHONE_REQUEST_CODE);
				} else {
					CellPhoneApplication
							.takeCall(ProfileEditingActivity.this,
									getCallOfficeTel());
				}
			}
		});
		// For another person the detail screen opens only when the mail text is not empty, and the
		// stored email is passed only when staff has one.
		mailLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(CAMApp.getInstance().getSelfId())) {
					Intent intent = new Intent(ProfileEditingActivity.this,
							StaffMailEdittingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mailStr", mail.getText().toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, MAIL_REQUEST_CODE);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (!StringUtil.isEmpty(mail.getText().toString())) {
						Intent intent = new Intent(ProfileEditingActivity.this,
								ProfileDetailActivity.class);
						intent.putExtra("back", "个人资料");
						intent.putExtra("title", "邮箱");
						if (staff != null
								&& !StringUtil.isEmpty(staff.getEmail())) {
							intent.putExtra("detail", staff.getEmail());
						}
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}

		});
		// Fax and postal code react only on the own page; for another person these handlers do
		// nothing.
		faxLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(app.getSelfId())) {
					Intent intent = new Intent(ProfileEditingActivity.this,
							StaffFaxEdittingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mFaxAC", mFaxAC);
					bundle.putString("mFaxNO", mFaxNO);
					bundle.putString("mFaxEX", mFaxEX);
					intent.putExtras(bundle);
					startActivityForResult(intent, FAX_REQUEST_CODE);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}

		});
		officeAddrLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(CAMApp.getInstance().getSelfId())) {
					Intent intent = new Intent(ProfileEditingActivity.this,
							StaffAddrEdittingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("addrStr", addr.getText().toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, ADDR_REQUEST_CODE);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (!StringUtil.isEmpty(addr.getText().toString())) {
						Intent intent = new Intent(ProfileEditingActivity.this,
								ProfileDetailActivity.class);
						intent.putExtra("back", "个人资料");
						intent.putExtra("title", "通讯地址");
						intent.putExtra("detail", addr.getText().toString());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}

		});
		postalCodeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(app.getSelfId())) {
					Intent intent = new Intent(ProfileEditingActivity.this,
							StaffZipcodeEdittingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postalStr", postal.getText().toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, POSTAL_REQUEST_CODE);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}

		});
		// The share screen receives pageId as the profile to share and backType 1.
		shareLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProfileEditingActivity.this,
						ShareDocActivity.class);
				intent.putExtra("shareId", pageId);
				intent.putExtra("backType", 1);
				startActivityForResult(intent, POSTAL_REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});

		descLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageId.equals(app.getSelfId())) {
					Intent intent = new Intent(ProfileEditingActivity.this,
							StaffDescEdittingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("descStr", description.getText()
							.toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, DESC_REQUEST_CODE);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}

		});

		// Own page: without a custom icon (missing or type 1) the view entry is hidden and the
		// change entry sits above cancel; with type 2 both show and change sits above view. With
		// CAMApp.isChangeFaceOpen off, no sheet appears without a custom icon, and with one only
		// the view entry remains.
		face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (staff.getId().equals(CAMApp.getInstance().getSelfId())) {
					int margin30 = DensityUtil.dip2px(ProfileEditingActivity.this,
							10);
					if (staff.getIconCustom() == null || staff.getIconCustom().getType() == 1) { 
						lookingFaceLayout.setVisibility(View.GONE);
						LayoutParams params = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						params.setMargins(margin30, 0, margin30, margin30);
						params.height = lp.more_itemH;
						params.addRule(RelativeLayout.ABOVE,
								R.id.face_ope_cancel_layout);
						changeFaceLayout.setLayoutParams(params);
					} else if (staff.getIconCustom().getType() == 2) { 
						LayoutParams params = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						params.setMargins(margin30, 0, margin30, 0);
						params.height = lp.more_itemH;
						params.addRule(RelativeLayout.ABOVE,
								R.id.face_ope_looking_layout);
						lookingFaceLayout.setVisibility(View.VISIBLE); 
						changeFaceLayout.setLayoutParams(params);
					}
					v.startAnimation(AnimationUtils.loadAnimation(
							ProfileEditingActivity.this,
							R.anim.grid_item_alpha_anim));

					if (staff != null && staff.getIconCustom() != null) {
						if (staff.getIconCustom().getType() == 1) { 
							lookingFaceLayout.setVisibility(View.GONE);
						}
					}

					if (CAMApp.isChangeFaceOpen) {  // 是否允许编辑头像
						faceOpeLayout.setVisibility(View.VISIBLE);
					} else {
						if (staff.getIconCustom() == null || staff.getIconCustom().getType() == 1) {
							faceOpeLayout.setVisibility(View.GONE);
						} else {
							changeFaceLayout.setVisibility(View.GONE);
							faceOpeLayout.setVisibility(View.VISIBLE);
						}
					}
				} else { // 查看别人头像
					// For another person only a type 2 icon opens BigFaceActivity; a missing icon
					// shows a message and a type 1 icon does nothing.
					if (staff != null && staff.getIconCustom() != null) {
						if (staff.getIconCustom().getType() == 2) {
							Intent intent = new Intent(
									ProfileEditingActivity.this,
									BigFaceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(
									"extra_face_image",
									staff.getIconCustom());
							bundle.putString("extra_staff_id", pageId);
							intent.putExtras(bundle);
							startActivity(intent);
							faceOpeLayout.setVisibility(View.GONE);
						}
					} else {
						T.showShort(ProfileEditingActivity.this, "头像信息缺失或未设置头像，无法查看高清头像");
					}
				}
			}
		});
		// 查看头像
		lookingFaceLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (staff != null && staff.getIconCustom() != null) {
					if (staff.getIconCustom().getType() == 2) {
						Intent intent = new Intent(ProfileEditingActivity.this,
								BigFaceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(
								"extra_face_image",
								staff.getIconCustom());
						bundle.putString("extra_staff_id", pageId);
						intent.putExtras(bundle);
						startActivity(intent);
						faceOpeLayout.setVisibility(View.GONE);
					}
				} else {
					T.showShort(ProfileEditingActivity.this, "头像信息缺失或未设置头像，无法查看高清头像");
				}
			}
		});
		// 编辑头像
		changeFaceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches from the operation sheet to the change-method sheet, so only one sheet
				// is visible at a time.
				faceOpeLayout.setVisibility(View.GONE);
				faceChangeStyleLayout.setVisibility(View.VISIBLE);
			}
		});
		opeCancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceOpeLayout.setVisibility(View.GONE);
			}
		});
		faceOpeBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceOpeLayout.setVisibility(View.GONE);
			}
		});
		// 拍照
		photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice hides the sheet before starting its flow, so the result screen
				// returns to a plain profile.
				faceChangeStyleLayout.setVisibility(View.GONE);
				doPickPhotoAction();
			}
		});
		// 相册
		albumLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceChangeStyleLayout.setVisibility(View.GONE);
				doPickPhoto();
			}
		});
		// 取消
		chaCancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceChangeStyleLayout.setVisibility(View.GONE);
			}
		});

		faceChangeBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceChangeStyleLayout.setVisibility(View.GONE);
			}
		});

		pickFaceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProfileEditingActivity.this,
						CollectFaceActivity.class);
				// The staffid extra is added only for another person's page.
				if (!staff.getId().equals(app.getSelfId())) {
					intent.putExtra("staffid", staff.getId());
				}
				startActivity(intent);
			}
		});

		deptLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the department list for the staff's department id, so staff must be loaded
				// when tapped.
				Intent intent = new Intent();
				intent.setClass(ProfileEditingActivity.this,
						CheckDeptListActivity.class);
				intent.putExtra("extra_deptid",
						staff.getDeptid());
				intent.putExtra("back", "个人资料");
				startActivity(intent);

			}
		});
	}

	/**
	 * 向服务器查询人员信息
	 */
	private void queryStaff() {
		// Asks the server for pageId's record; the reply goes to singleStaffMsgHandler, created on
		// the main thread.
		JSONObject obj = new JSONObject();
		try {
			obj.put("staff", pageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SingleStaffMsgHttp.post(ProfileEditingActivity.this, singleStaffMsgHandler, obj);
	}

	/**
	 * Handles only what 0: copies the reply into the loaded Staff, gathers code, post, customlist
	 * and the staff's ordinal into a memo JSON, stores the staff with replaceStaff and refreshes
	 * through initValue and initExtend. Any exception while applying the reply is swallowed, so
	 * the views keep their earlier content.
	 */
	private Handler singleStaffMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = (JSONObject) msg.obj;
					String post = null;
					staff.setId(pageId);
					staff.setName(obj.optString("name"));
					String code = obj.optString("code");
					staff.setDefaultMobile(obj.optString("default_mobile"));
					staff.setMobile(obj.optString("mobile"));
					// -1 marks a missing birthday; setStaffMsg shows an age only for positive
					// values.
					staff.setBirthday(obj.optLong("birthday", -1));
					staff.setAddress(obj.optString("address"));
					staff.setDeptid(obj.optString("dept"));
					staff.setDescription(obj.optString("description"));
					staff.setEmail(obj.optString("email"));
					staff.setGender(obj.optInt("gender"));
					// Fax and office phone are set only when present, so a reply without them
					// keeps the previous Tel on the staff.
					JSONObject faxObj = obj.optJSONObject("fax");
					if (faxObj != null) {
						Tel tel = new Tel();
						tel.setCountryCode(faxObj.optString("c_code"));
						tel.setAreaCode(faxObj.optString("a_code"));
						tel.setNumber(faxObj.optString("number"));
						tel.setExtension(faxObj.optString("extension"));
						staff.setFax(tel);
					}
					JSONObject iconObj = obj.optJSONObject("icon");
					if (iconObj != null) {
						AvatarImage icon = new AvatarImage();
						icon.setType(iconObj.optInt("type"));
						icon.setName(iconObj.optString("name"));
						icon.setFileId(iconObj.optString("fileid", ""));
						staff.setIconCustom(icon);
					}
					
					staff.setNickName(obj.optString("nickname"));
					JSONObject phoneObj = obj.optJSONObject("office_tel");
					if (phoneObj != null) {
						Tel tel = new Tel();
						tel.setCountryCode(phoneObj.optString("c_code"));
						tel.setAreaCode(phoneObj.optString("a_code"));
						tel.setNumber(phoneObj.optString("number"));
						tel.setExtension(phoneObj.optString("extension"));
						staff.setOfficeTel(tel);
					}
					staff.setTitle(obj.optString("title"));
					staff.setZipcode(obj.optString("zipcode"));
					post = obj.optString("post");
					// Code, post and customlist enter the memo only when non-empty; setStaffMsg
					// later reads post back out of this memo.
					JSONObject memoObj = new JSONObject();
					if (code != null && !code.equals("")) {
						staff.setCode(code);
						memoObj.put("code", code);
					}
					if (post != null && !post.equals("")) {
						staff.setPost(post);
						memoObj.put("post", post);
					}
					// 扩展字段
					JSONArray array = obj.optJSONArray("customlist");
					if (array != null && array.length() > 0) {
						staff.setExtend(array.toString());
						memoObj.put("customlist", array.toString());  
					}
					memoObj.put("ordinal", staff.ordinal);

					staff.setMemo(memoObj.toString());
					// On the own page the refreshed record also becomes the app's self staff.
					if (staff.getId().equals(app.getSelfId())) {
						app.setSelfStaff(staff);
					}

					staff.setMemo(memoObj.toString());
					StaffInfoDbHelper helper = CAMApp.getInstance()
							.getStaffInfoDbHelper(
									CAMApp.getInstance().getTenant());
					helper.replaceStaff(staff);
					initValue();
					initExtend();
				} catch (Exception e) {

				}
				break;
			}
		};
	};

	/**
	 * Delivers the fetched extended rows for another person's page and rebuilds the extended area;
	 * other message codes are consumed with no action.
	 */
	private Handler extfieldsHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(@NonNull Message msg) {
			if (msg.what == 0) {
				extfieldList = (ArrayList<RowBean>) msg.obj;
				initExtend();
			}
			return true;
		}
	});

	// 保存系统头像结果
	private Handler saveFaceHandler = new Handler() {
		// Result of the local save after a confirmed preset: success commits the pick into
		// faceType and osFacePos and draws it; failure shows messages and redraws the saved
		// preset, a custom image, or index 17 when staff has no icon.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				faceType = FACE_TYPE_SYSTEM;
				osFacePos = newOsfacePos;
				face.setImageResource(osFaceImg[osFacePos]);
			} else {
				Toast.makeText(ProfileEditingActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
				T.showShort(ProfileEditingActivity.this, "保存头像失败");
				// 恢复原头像
				if (faceType == FACE_TYPE_SYSTEM) {
					face.setImageResource(osFaceImg[osFacePos]);
				} else if (staff != null) {
					AvatarImage icon = staff.getIconCustom();
					if (icon != null) {
						if (icon.getType() == 2) {
							setFace(icon);
						}
					} else {
						face.setImageResource(osFaceImg[17]);
					}
				}
			}
		}
	};

	// 修改系统头像的服务器返回
	private Handler osFaceHandler = new Handler() {
		// Server reply to the preset request: on success the staff gets a type 1 icon named
		// position + 1 and ProfileSavingAsyncTask stores it, reporting to saveFaceHandler; on
		// failure the preview is reverted, with the message skipped for code 9702.
		@Override
		public void handleMessage(Message msg) {
			probar.setVisibility(View.GONE);
			if (msg.what == 0) {
				AvatarImage icon = new AvatarImage();
				icon.setType(1);
				icon.setName(Integer.toString(newOsfacePos + 1));
				if (staff != null) {
					staff.setIconCustom(icon);
				}
				new ProfileSavingAsyncTask(saveFaceHandler, icon, 2)
						.execute(0);
			} else {
				if (msg.what != 9702) {
					T.showShort(ProfileEditingActivity.this, "保存头像失败");
				}
				// 恢复原头像
				if (faceType == FACE_TYPE_SYSTEM) {
					face.setImageResource(osFaceImg[osFacePos]);
				} else if (staff != null) {
					AvatarImage icon = staff.getIconCustom();
					if (icon != null) {
						if (icon.getType() == 2) {
							setFace(icon);
						}
					} else {
						face.setImageResource(osFaceImg[17]);
					}
				}
			}
		}
	};

	/**
	 * 根据获取的值初始化
	 */
	private void initValue() {
		// 根据传过来的ID值向数据库中取出对应详细信息
		staff = (Staff) CAMApp.getInstance()
				.getStaffMap(CAMApp.getInstance().getTenant(), false)
				.get(pageId);
		// The in-memory staff map is tried first, and only a hit there fills the views here; a
		// database fallback is loaded without calling setStaffMsg.
		if (staff == null) {
			staff = helper.selectStaff(pageId);
		} else {
			setStaffMsg(staff);
		}

		// The face-collection row shows only when CAMApp.isMR and CAMApp.isFaceOpen are both on
		// and isManageStaff finds the staff's department among those the signed-in user manages.
		if (CAMApp.isMR && CAMApp.isFaceOpen) {
			if (isManageStaff(staff)) {
				pickFaceLayout.setVisibility(View.VISIBLE); 
			} else {
				pickFaceLayout.setVisibility(View.GONE); 
			}
		} else {
			pickFaceLayout.setVisibility(View.GONE); 
		}
		if (staff != null) {
			if (staff.getId().equals(CAMApp.getInstance().getSelfId())) { 
				mobileLayout.setVisibility(View.VISIBLE);
				otherMobileLayout.setVisibility(View.VISIBLE);
				age.setVisibility(View.VISIBLE);
			} else { // 查看别人
				// For people on the privacy list, a true isShowAge hides the age and a true
				// isShowPhone hides both mobile rows; people off the list keep the layout's
				// defaults.
				if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
					if (isShowAge) {
						age.setVisibility(View.GONE);
					} else {
						age.setVisibility(View.VISIBLE);
					}
					if (isShowPhone) {
						mobileLayout
								.setVisibility(View.GONE);
						otherMobileLayout
								.setVisibility(View.GONE);
					} else {
						mobileLayout
								.setVisibility(View.VISIBLE);
						otherMobileLayout
								.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// 查看自己的资料时才有设置功能
		if (pageId.equals(CAMApp.getInstance().getSelfId())) { // 查看自己信息
			if (!CAMApp.isPhoneAlter) {
				mobileEnter.setVisibility(View.GONE);
			}
		} else {
			// Another person's page: the edit arrows are hidden, rows without a number are set not
			// clickable and rows with one get a call or call-and-message listener built from the
			// text shown now; initValue runs again after the server reply, so these follow the
			// refreshed text.
			descEnter.setVisibility(View.GONE);
			officePhoneEnter.setVisibility(View.GONE); 
			mobileEnter.setVisibility(View.GONE);
			otherMobileEnter.setVisibility(View.GONE); 
			faxEnter.setVisibility(View.GONE); 
			mailEnter.setVisibility(View.GONE);          
			officeAddrEnter.setVisibility(View.GONE);    
			postalAddrEnter.setVisibility(View.GONE);  
			descLayout.setClickable(false); 
			String tel = officePhone.getText().toString();
			if (StringUtil.isEmpty(tel)) {
				officePhoneLayout.setClickable(false);
			} else {
				officePhoneLayout.setClickable(true);
				officePhoneLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CellPhoneApplication
								.takeCall(ProfileEditingActivity.this,
										getCallOfficeTel());
					}
				});
			}
			if (StringUtil.isEmpty(mobile.getText().toString())) {
				mobileLayout.setClickable(false);
			} else {
				mobileLayout.setClickable(true);
				mobileLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (staff != null) {
							showCallMsgDialog(staff.getName(), mobile.getText()
									.toString(), true);
						}
					}
				});
			}
			if (StringUtil.isEmpty(otherMobile.getText().toString())) {
				otherMobileLayout.setClickable(false);
			} else {
				otherMobileLayout.setClickable(true);
				otherMobileLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (staff != null) {
							showCallMsgDialog(staff.getName(), otherMobile
									.getText().toString(), false);
						}

					}
				});
			}
			faxLayout.setClickable(false);  
			postalCodeLayout.setClickable(false); 

		}
		// The popup is rebuilt on every initValue call, and showPop opens the latest instance.
		initPopWindow();
		// The more button is wired for the own page and for anyone off the privacy list; for
		// people on it, only while isShowPhone is false.
		if (staff != null) {
			if (staff.getId().equals(CAMApp.getInstance().getSelfId())) {  //查看自己
				img_more.setOnClickListener(new MorePopOnClick());
				img_more.setVisibility(View.VISIBLE);
			} else { // 查看别人
				if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
					if (!isShowPhone) {
						//设置“更多”点击事件
						img_more.setOnClickListener(new MorePopOnClick());
						img_more.setVisibility(View.VISIBLE);
					}
				} else {
					//设置“更多”点击事件
					img_more.setOnClickListener(new MorePopOnClick());
					img_more.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * 设置各控件的尺寸
	 */
	private void initParams() {
		// Centers one line of label text in a row: row height 100 and text size 40 give (100 - 40
		// * 1.25) / 2 = 25 pixels above and below.
		int padding = (int) ((lp.more_itemH - descTitle.getTextSize() * 1.25f) / 2);
		descTitle.setPadding(0, padding, 0, padding);
		description.setPadding(0, padding, 0, padding);
		tv_dept.setPadding(0, padding, 0, padding);

		photoLayout.getLayoutParams().height = lp.more_itemH;
		albumLayout.getLayoutParams().height = lp.more_itemH;
		chaCancelLayout.getLayoutParams().height = lp.more_itemH;
		lookingFaceLayout.getLayoutParams().height = lp.more_itemH;
		changeFaceLayout.getLayoutParams().height = lp.more_itemH;
		opeCancelLayout.getLayoutParams().height = lp.more_itemH;
		titleLayout.getLayoutParams().height = lp.titleH;
		officePhoneLayout.getLayoutParams().height = lp.more_itemH;
		mobileLayout.getLayoutParams().height = lp.more_itemH;
		otherMobileLayout.getLayoutParams().height = lp.more_itemH;
		faxLayout.getLayoutParams().height = lp.more_itemH;
		mailLayout.getLayoutParams().height = lp.more_itemH;
		officeAddrLayout.getLayoutParams().height = lp.more_itemH;
		postalCodeLayout.getLayoutParams().height = lp.more_itemH;
		// A zero height hides the share row without removing it, matching the INVISIBLE state set
		// in initView.
		if (!CAMApp.isCloudOpen) {
			shareLayout.getLayoutParams().height = 0;
		} else {
			shareLayout.getLayoutParams().height = lp.more_itemH;
		}
		pickFaceLayout.getLayoutParams().height = lp.more_itemH;
		officePhoneEnter.getLayoutParams().width = lp.item_enter;
		mobileEnter.getLayoutParams().width = lp.item_enter;
		otherMobileEnter.getLayoutParams().width = lp.item_enter;
		faxEnter.getLayoutParams().width = lp.item_enter;
		mailEnter.getLayoutParams().width = lp.item_enter;
		officeAddrEnter.getLayoutParams().width = lp.item_enter;
		postalAddrEnter.getLayoutParams().width = lp.item_enter;
		officePhoneEnter.getLayoutParams().height = lp.item_enter;
		mobileEnter.getLayoutParams().height = lp.item_enter;
		otherMobileEnter.getLayoutParams().height = lp.item_enter;
		faxEnter.getLayoutParams().height = lp.item_enter;
		mailEnter.getLayoutParams().height = lp.item_enter;
		officeAddrEnter.getLayoutParams().height = lp.item_enter;
		postalAddrEnter.getLayoutParams().height = lp.item_enter;
		shareEnter.getLayoutParams().height = lp.item_enter;
		pickfaceEnter.getLayoutParams().height = lp.item_enter;
		// The position text may take at most 40 percent of the layout width.
		position.setMaxWidth((int) (lp.layoutW * 0.4));
		back.getLayoutParams().height = lp.title_backH;
		back.getLayoutParams().width = lp.title_backW;
		img_more.getLayoutParams().height = lp.title_backH;
		img_more.getLayoutParams().width = lp.title_backW * 2;

		Helper.setHeightAndWidth(descEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(img_dept, lp.item_enter, lp.item_enter);
		face.getLayoutParams().height = lp.profile_face;
		face.getLayoutParams().width = lp.profile_face;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key takes the same path as the title's back button and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回处理：资料界面先关闭弹出层，否则带头像结果退出；号码变更界面返回资料界面
	 */
	private void whenBack() {
		// Example results: after a preset save, type 1 with the index in name; while an upload
		// runs, faceChangeType, with the compressed path for a custom upload; with no avatar
		// loaded, type 0 and no name.
		if (currentView == PROFILE_VIEW) {
			// 当出现多个窗口时按先后顺序关闭窗口
			if (faceChangeStyleLayout.getVisibility() == View.VISIBLE) { 
				faceChangeStyleLayout.setVisibility(View.GONE);
			} else if (faceOpeLayout.getVisibility() == View.VISIBLE) { 
				faceOpeLayout.setVisibility(View.GONE);
			} else {
				if (isUpLoadStart) { 
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("type", faceChangeType);
					if (faceChangeType == FACE_CHANGE_OS_TYPE) { 
						bundle.putInt("name", newOsfacePos);
					} else if (faceChangeType == FACE_CHANGE_CUSTOM_TYPE) { 
						bundle.putString("path", compressPath);
					}
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else { 
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("type", faceType);
					if (faceType == this.FACE_TYPE_SYSTEM) {
						bundle.putInt("name", osFacePos);
					}
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		} else {
			changView();
		}

	}

	/**
	 * 号码变更界面
	 */
	private RelativeLayout alterPoneBody; // 号码变更界面容器
	/**
	 * Last reply map from the status query or a submit; null until the first arrives, and
	 * REPEAL_SUCCESS and setView read oldphone and newphone from it.
	 */
	private HashMap<String, Object> AlterPhoneinfo = null;
	/**
	 * Single handler for every phone-change event; the progress overlay is hidden first for each
	 * message.
	 */
	Handler alterPhoneFormHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (probar != null) {
				probar.setVisibility(View.GONE);
			}

			switch (msg.what) {
			case JSON_SUCCES:
				AlterPhoneinfo = (HashMap<String, Object>) msg.obj;
				// The reply map must hold Integer values under hasalterphone and auditResult,
				// since both are cast and unboxed.
				hasAlterPhone = (int) AlterPhoneinfo.get("hasalterphone");
				auditResult = (int) AlterPhoneinfo.get("auditResult");
				reason = (String) AlterPhoneinfo.get("reason");
				// The reply decides what alterPoneBody holds: 1 is the form without buttons in
				// mode 0; 2 is the entry view with the old number, which also refreshes the
				// profile's mobile text; 3 is the form with buttons, in mode 1 or 2 by
				// auditResult.
				if (hasAlterPhone == 1) {  // alterPhoneForm界面1
					alterPoneBody.removeAllViews();
					alterPoneBody.addView(alterPhoneForm);
					alterPhoneForm.showButton(false);
					alterPhoneForm.initForm(AlterPhoneinfo, 0);
				} else if (hasAlterPhone == 2) {  // bodyAlterPhone界面1
					alterPoneBody.removeAllViews();
					alterPoneBody.addView(bodyAlterPhone);
					bodyAlterPhone
							.setOldPhoneText((String) AlterPhoneinfo.get("oldphone"));
					mobile.setText((String) AlterPhoneinfo.get("oldphone"));
				} else if (hasAlterPhone == 3) {
					alterPoneBody.removeAllViews();
					alterPoneBody.addView(alterPhoneForm);
					alterPhoneForm.showButton(true);
					// auditResult 1 hides the form's extra layout and relabels the button to apply
					// again, and when the app reports a phone change the staff's default mobile
					// becomes newphone; auditResult 2 shows the layout and relabels the button to
					// reapply.
					if (auditResult == 1) { // alterPhoneForm界面3
						alterPhoneForm.initForm(AlterPhoneinfo, 1);
						alterPhoneForm.showLayout(false);
						alterPhoneForm.setButtonText("再次申请");
						if (staff != null
								&& app.isHasAlterPhone()) {
							staff.setDefaultMobile((String) AlterPhoneinfo
									.get("newphone")); // 设置
							if (mobile != null) {
								mobile.setText(staff.getDefaultMobile());
							}
						}
					} else if (auditResult == 2) { // alterPhoneForm界面4
						alterPhoneForm.initForm(AlterPhoneinfo, 2);
						alterPhoneForm.showLayout(true);
						alterPhoneForm.setButtonText("重新申请");
					}
				}
				break;
			// 失败返回错误信息
			case JSON_PROTOCOL_ERROR:
				// Server error text is shown only while the phone-change feature is on.
				String result = (String) msg.obj;
				if (CAMApp.isPhoneAlter) {
					Toast.makeText(ProfileEditingActivity.this, result,
							Toast.LENGTH_LONG).show();
				}
				break;
			// Countdown tick: msg.obj carries the text for the disabled send button; the reset
			// message restores the label, color and clickability.
			case MSG_CHANGE_SENDPHONE_BTN_TEXT:
				String seconds = (String) msg.obj;
				bodyAlterPhone.getSecuritycode_button().setClickable(false);
				bodyAlterPhone.getSecuritycode_button().setText(seconds);
				bodyAlterPhone.getSecuritycode_button().setTextColor(
						getResources().getColor(R.color.button_text1));
				break;
			case MSG_RESET_SENDPHONE_BTN_TEXT:
				bodyAlterPhone.getSecuritycode_button().setClickable(true);
				bodyAlterPhone.getSecuritycode_button().setText(
						getResources().getString(R.string.send_phonenum_btn));
				bodyAlterPhone.getSecuritycode_button().setTextColor(
						getResources().getColor(R.color.button_text2));
				break;
			// A successful submit switches to the form without buttons, records hasAlterPhone 1
			// and stops the entry view's thread so its countdown ends.
			case SUBMIT_SUCCES:
				AlterPhoneinfo = (HashMap<String, Object>) msg.obj;
				alterPoneBody.removeAllViews();
				alterPoneBody.addView(alterPhoneForm);
				alterPoneBody.postInvalidate();
				alterPhoneForm.initForm(AlterPhoneinfo, 0);
				alterPhoneForm.showButton(false);
				hasAlterPhone = 1;
				bodyAlterPhone.stopThread();
				alterPhoneForm.showLayout(false);
				Toast.makeText(ProfileEditingActivity.this, "提交成功！",
						Toast.LENGTH_LONG).show();
				break;
			case REPEAL_SUCCESS:
				// Takes the old number from AlterPhoneinfo, so a status reply or submit must have
				// arrived before.
				alterPoneBody.removeAllViews();
				alterPoneBody.addView(bodyAlterPhone);
				hasAlterPhone = 2;
				bodyAlterPhone.clearEditText();
				bodyAlterPhone.setOldPhoneText((String) AlterPhoneinfo.get("oldphone"));
				Toast.makeText(ProfileEditingActivity.this, "撤销成功！",
						Toast.LENGTH_LONG).show();
				break;
			case REPEAL_ERROR:
				// msg.obj is an Integer code; only 484 is handled, with a message that the request
				// was already approved and a fresh status query with action 1, while other codes
				// do nothing.
				if ((int) msg.obj == 484) {
					Toast.makeText(ProfileEditingActivity.this,
							"该申请已被审批，撤销失败", Toast.LENGTH_LONG).show();
					QueryAlterPhoneTask AlterPhoneTask = new QueryAlterPhoneTask(
							ProfileEditingActivity.this, alterPhoneFormHandler,
							null);
					HttpPost req = new HttpPost(
							requestUrl.req(RequestURL.Path.AlterPhone));
					JSONObject body = new JSONObject();
					try {
						body.put("action", 1);
					} catch (Exception e) {
					}
					StringEntity se = null;
					try {
						se = new StringEntity(body.toString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					req.setEntity(se);
					AlterPhoneTask.execute(new HttpJson(req));
				}
			}
		}
	};

	/**
	 * Returns the last reply map shared with the phone-change views; null before any reply.
	 */
	public HashMap<String, Object> getAlterPhoneinfo() {
		return AlterPhoneinfo;
	}

	/**
	 * Clears the container and shows progress before the status query with action 1; the reply
	 * rebuilds the container in JSON_SUCCES.
	 */
	private void goAlterPhoneFunction() {
		if (probar != null) {
			probar.setVisibility(View.VISIBLE);
		}
		alterPoneBody.removeAllViews();
		AlterPhoneTask = new QueryAlterPhoneTask(ProfileEditingActivity.this,
				alterPhoneFormHandler, null);
		HttpPost req = new HttpPost(requestUrl.req(RequestURL.Path.AlterPhone));
		JSONObject body = new JSONObject();
		try {
			body.put("action", 1);
		} catch (Exception e) {
		}
		StringEntity se = null;
		try {
			se = new StringEntity(body.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		req.setEntity(se);
		AlterPhoneTask.execute(new HttpJson(req));
	}

	public void setAlterPhoneinfo(HashMap<String, Object> alterPhoneinfo) {
		AlterPhoneinfo = alterPhoneinfo;
	}

	/**
	 * Returns the container to the entry view with cleared inputs; after an approval (auditResult
	 * 1) the approved new number is shown as the current one, otherwise the old number.
	 */
	public void setView() {
		bodyAlterPhone.clearEditText();
		alterPoneBody.removeAllViews();
		alterPoneBody.addView(bodyAlterPhone);
		if (auditResult == 1) {
			bodyAlterPhone.setOldPhoneText((String) AlterPhoneinfo.get("newphone"));
		} else {
			bodyAlterPhone
					.setOldPhoneText((String) AlterPhoneinfo.get("oldphone"));
		}
	}

	/**
	 * Leaves the phone-change body: restores the profile body, watermark and titles, refills the
	 * views from staff, which may hold a newly approved mobile, stops the entry view's thread and
	 * keyboard, and re-reads the badge from the red-dot entry under key 32 while resetting it to
	 * 0.
	 */
	private void changView() {
		detailBody.setVisibility(View.VISIBLE);
		img_more.setVisibility(View.VISIBLE);
		setStaffMsg(staff);
		alterPoneBody.setVisibility(View.GONE);
		showHideWaterMark(true);
		title.setText("个人资料");
		backText.setText("返回");
		currentView = PROFILE_VIEW;
		bodyAlterPhone.stopThread();
		bodyAlterPhone.hideInputMethod();
		if (CAMApp.getInstance().getRedDotMap() != null) {
			int isShow = CAMApp.getInstance().getRedDotMap().put(32, 0);
			if (isShow == 3) {
				changeBagerview_profile(true);
			} else {
				changeBagerview_profile(false);
			}
		}
	}

	/**
	 * Entry to the phone-change flow from the mobile row and push type 7: the red-dot entry is
	 * cleared, the profile body and more button hidden and the status query sent; currentView set
	 * to PHONE_VIEW lets back return through changView.
	 */
	public void gotoPhoneForm() {
		CAMLog.e("mface", "--gotoPhoneForm----");
		// 清除号码变更提醒
		if (CAMApp.getInstance().getRedDotMap() != null) {
			CAMApp.getInstance().getRedDotMap().put(32, 0);
		}
		img_more.setVisibility(View.GONE);
		detailBody.setVisibility(View.GONE);
		alterPoneBody.setVisibility(View.VISIBLE);
		showHideWaterMark(false);
		goAlterPhoneFunction();
		title.setText("申请号码变更");
		backText.setText(R.string.profile);
		currentView = PHONE_VIEW;
		CAMLog.e("mface", "--gotoPhoneForm----");
	}

	public String getNewphone() {
		return newphone;
	}

	public void setNewphone(String newphone) {
		this.newphone = newphone;
	}

	/**
	 * Hides the soft keyboard attached to the given field's window.
	 */
	public void hideSoftKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// 水印View显示隐藏
	private void showHideWaterMark(boolean isShow) {
		// Does nothing until onStart has added a watermark.
		if (watermarkView != null) {
			if (isShow == true) {
				watermarkView.setVisibility(View.VISIBLE);
			} else {
				watermarkView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the bottom action bar in code with a fixed id, places detailBody between the title
	 * and the bar, and adds the bar to profileLayout; ProfileBottomTabs reports taps to
	 * bottomHandler.
	 */
	private void initBottom() {
		bottom = new RelativeLayout(this);
		bottom.setId(PROFILE_BOTTOM_ID);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				lp.titleH);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom.setLayoutParams(params);
		bottom.setBackgroundResource(R.drawable.phonebook_bottom_normal_bg);
		ProfileBottomTabs profileBottom = new ProfileBottomTabs(this,
				bottomHandler);
		profileBottom.initTabs(4, lp.rate);
		bottom.addView(profileBottom);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ABOVE, PROFILE_BOTTOM_ID);
		layoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
		detailBody.setLayoutParams(layoutParams);
		profileLayout.addView(bottom);
		if (CAMApp.isPhonebookOpen && !CAMApp.isChatOpen) {
			bottom.setVisibility(View.GONE);
		} else {
			bottom.setVisibility(View.VISIBLE);
		}

		// This check overrides the previous one in every case, so the bar ends up visible only on
		// another person's page with chat open, and is then brought to the front.
		if (!pageId.equals(CAMApp.getInstance().getSelfId())) { // 查看自己详情界面隐藏
			if (CAMApp.isChatOpen) { // 聊天打开时显示
				bottom.setVisibility(View.VISIBLE);
				bottom.bringToFront();
			} else {
				bottom.setVisibility(View.GONE);
			}
		} else {
			bottom.setVisibility(View.GONE);
		}

	}

	// 拍照
	private void doPickPhotoAction() {
		// Camera flow: when PermissionUtil.check returns a non-empty list for CAMERA an
		// explanatory dialog runs first; both paths then need mounted external storage and go
		// through NewPhotoUitl.cameraIsCanUse, whose grant starts doTakePhoto and whose denial
		// offers the settings dialog.
		String[] permissions = {
				Manifest.permission.CAMERA
		};
		if (PermissionUtil.check(ProfileEditingActivity.this, permissions).size() > 0) {
			final CustomDialog mDialog = new CustomDialog(
					ProfileEditingActivity.this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n拍照更换头像将会拍摄照片并压缩存储，需要拍照、读写文件权限，是否申请相机、读写文件权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();

					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						NewPhotoUitl
								.cameraIsCanUse(
										ProfileEditingActivity.this,
										new PermissionManager.PermissionsListener() {
											@Override
											public void onPermissionGranted() {
												ProfileEditingActivity.this.doTakePhoto();
											}

											@Override
											public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> denied) {
												super.onPermissionDenied(denied);
												Helper.showGoSettingDlg(ProfileEditingActivity.this, denied);
											}
										});
					} else {
						T.showShort(ProfileEditingActivity.this,
								"没有可用的存储卡");
					}
				}
			});
			mDialog.setNegativeButton(R.string.dialog_no,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
			mDialog.showDialog();
		} else {
			// Permission already held: skips the dialog and goes straight to the storage check.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				NewPhotoUitl
						.cameraIsCanUse(
								ProfileEditingActivity.this,
								new PermissionManager.PermissionsListener() {
									@Override
									public void onPermissionGranted() {
										ProfileEditingActivity.this.doTakePhoto();
									}

									@Override
									public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> denied) {
										super.onPermissionDenied(denied);
										Helper.showGoSettingDlg(ProfileEditingActivity.this, denied);
									}
								});
			} else {
				T.showShort(ProfileEditingActivity.this, "没有可用的存储卡");
			}
		}

	}

	/**
	 * 点击拍照
	 */
	protected void doTakePhoto() {
		// Names the photo with the current millisecond time plus ".cam" under PHOTO_DIR and starts
		// ImageProcessingActivity in camera mode; its OK result returns as CAMERA_WITH_DATA and
		// reads mCurrentPhotoFile.
		try {
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(ProfileEditingActivity.this,
					ImageProcessingActivity.class);
			intent.putExtra("camera_position", 0);
			intent.putExtra("picname", mFileName);
			intent.putExtra("type", 3);
			intent.setAction("CHOOSE_CAMERA");
			Log.e("profile", "doTakePhoto: mFileName=" + mFileName);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			T.showShort(ProfileEditingActivity.this, "未找到系统相机程序");
		}
	}

	/**
	 * Album flow of the same shape: a dialog and Helper.getPermission when storage permissions are
	 * missing, a direct launch otherwise; the result returns as PHOTO_PICKED_WITH_DATA under the
	 * name stored in mFileName.
	 */
	private void doPickPhoto() {
		String [] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
		};
		if (PermissionUtil.check(ProfileEditingActivity.this, permissions).size() > 0) {
			final CustomDialog mDialog = new CustomDialog(
					ProfileEditingActivity.this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n从相册选择将查看以及压缩存储照片，需要读写文件权限，是否申请读写文件权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// After the dialog the storage permissions are requested, and a grant launches
					// the album screen the same way the direct path below does.
					Helper.getPermission(ProfileEditingActivity.this, permissions, new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							try {
								mFileName = String
										.valueOf(System.currentTimeMillis()) + ".cam";
								mCurrentPhotoFile = new File(
										PHOTO_DIR, mFileName);
								Intent intent = new Intent(
										ProfileEditingActivity.this,
										ImageProcessingActivity.class);
								intent.setAction(ACTION_CHOOSE_ALBUM);
								intent.putExtra("picname", mFileName);
								startActivityForResult(intent,
										PHOTO_PICKED_WITH_DATA);
							} catch (ActivityNotFoundException e) {
								T.showShort(
										ProfileEditingActivity.this, "没有找到相册程序");
							}
						}

						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> denied) {
							super.onPermissionDenied(denied);
							Helper.showGoSettingDlg(ProfileEditingActivity.this, denied);
						}
					});
				}
			});
			mDialog.setNegativeButton(R.string.dialog_no,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
			mDialog.showDialog();
		} else {
			try {
				mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				Intent intent = new Intent(ProfileEditingActivity.this,
						ImageProcessingActivity.class);
				intent.setAction(ACTION_CHOOSE_ALBUM);
				intent.putExtra("picname", mFileName);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				T.showShort(ProfileEditingActivity.this, "没有找到相册程序");
			}
		}

	}

	/**
	 * 获取Uri路径
	 *
	 * @param uri
	 * @return
	 */
	public String getPath(Uri uri) {
		// Returns null for a URI without authority; otherwise reads the MediaStore DATA column
		// from the first row of the query.
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null,
				null, null);

		int column_index= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		return cursor.getString(column_index);

	}

	private void unRegisterAvatarReceiver() {
		// unregisterReceiver throws for a receiver that is not registered, so any failure here is
		// swallowed.
		if (updateAvatarFinish != null) {
			try {
				unregisterReceiver(updateAvatarFinish);
			} catch (Throwable t) {
			}
		}
	}


	// 头像更新成功监听
	private void registerUpdateAvatarSuc() {
		// Listens for the upload status broadcast; the same receiver object is reused across
		// registrations.
		IntentFilter filter = new IntentFilter(
				"upload_avatar_startend_intent_filter");

		UpdateAvatarFinish update = getUpdateAvatarReceiver();
		registerReceiver(update, filter);
	}


	private UpdateAvatarFinish getUpdateAvatarReceiver() {
		if (updateAvatarFinish == null) {
			updateAvatarFinish = new UpdateAvatarFinish();
		}
		return updateAvatarFinish;
	}

	private CreateGroupFinish getCreateGroupFinish() {
		if (createGroupFinish == null) {
			createGroupFinish = new CreateGroupFinish();
		}
		return createGroupFinish;
	}

	private void registerCreateGroupFinish() {
		// Registered once in onCreate; a matching broadcast closes this screen through
		// CreateGroupFinish.
		IntentFilter filter = new IntentFilter(
				"intent_filter_finish_profilr");

		CreateGroupFinish setChatBg = getCreateGroupFinish();
		registerReceiver(setChatBg, filter);
	}


	private void unRegisterCreateGroupFinish() {
		if (createGroupFinish != null) {
			try {
				unregisterReceiver(createGroupFinish);
			} catch (Throwable t) {
			}
		}
	}


	/**
	 * Static so other screens can toggle the badge; does nothing until initProfileView has created
	 * one.
	 */
	public static void changeBagerview_profile(boolean isShow) {

		if (badgeView_profile != null) {
			if (isShow) {
				badgeView_profile.show();
			} else {
				badgeView_profile.hide();
			}
		}

	}

	// 通讯录页面消息提醒小红点
	public void initProfileView(View targetView, boolean isShow) {
		// Replaces the static badge with one bound to targetView; it is styled and shown only when
		// isShow is true, otherwise created hidden.
		badgeView_profile = null;
		badgeView_profile = new BadgeView(this,targetView);
		if (isShow) {
			badgeView_profile.setBackgroundResource(R.drawable.list_warning_small);
			badgeView_profile.setBadgePosition(5);
			badgeView_profile.setTextSize(2);
			badgeView_profile.setText("");
			badgeView_profile.show();
		} else {
			badgeView_profile.hide();
		}

	}


	private class CreateGroupFinish extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Any broadcast matching the filter registered in registerCreateGroupFinish closes the
			// profile.
			ProfileEditingActivity.this.finish();

		}
	}

	private class UpdateAvatarFinish extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Status 0 is handled as success and 1 as failure; other values change nothing, and a
			// missing extra reads as 0.
			int type = intent.getIntExtra("run_status", 0);
			if (type == 0) { // 上传成功
				isUpLoadStart = false;
				faceType = FACE_TYPE_CUSTOM;
				AvatarImage img = (AvatarImage) intent
						.getSerializableExtra("avatar");
				if (staff != null) {
					staff.setIconCustom(img);
				}
				if (face != null && img != null) {
					// A type 1 icon shows the last two characters of the name on the preset fill
					// at name minus 1, so name "3" uses CAMApp.osFaceImg[2].
					if (img.getType() == 1) {
						String nameStr = staff.getName();
						if (staff.getName().length() > 2) {
							nameStr = nameStr
									.substring(nameStr.length() - 2);
						}
						face.setText(nameStr);
						face.setTextColor(0xffffffff);
						face.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(img.getName()) - 1]);
						face.setImageDrawable(null);
					} else if (img.getType() == 2) {
						face.setText("");											
						String picName = img.getName();
						if (!StringUtil.isEmpty(picName)) {
							// The upload time sits after the first underscore and ends at the
							// first dot if one exists, so "x_12345.jpg" and "x_12345" both give
							// 12345; when the time reads 0 the name text on fill 17 is shown
							// instead.
							int len = picName.indexOf(".");
							PicInfo info = new PicInfo();
							info.setPicName(picName);
							try {
								if (len == -1) {
									info.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_")+1,
											picName.length())));
								} else {
									info.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_")+1,
											len)));
								}
							} catch (Exception e) {
							}

							if (info.getUploadTime() == 0) {
								String nameStr = staff.getName();
								if (staff.getName().length() > 2) {
									nameStr = nameStr
											.substring(nameStr.length() - 2);
								}
								face.setText(nameStr);
								face.setFillColorResource(CAMApp.osFaceImg[17]);
								face.setImageDrawable(null);
							} else {
								info.setStaffID(pageId);
								face.setTag(0);
								mImageWorker.loadImage(0, info, face,
										null, "small", null, 5);	
							}
						} else {
							String nameStr = staff.getName();
							if (staff.getName().length() > 2) {
								nameStr = nameStr
										.substring(nameStr.length() - 2);
							}
							face.setText(nameStr);
							face.setTextColor(0xffffffff);
							face.setFillColorResource(CAMApp.osFaceImg[17]);
							face.setImageDrawable(null);
						}
					}
				}
			} else if (type == 1) { // 上传失败
				// On failure the previous icon from staff is redrawn: a preset also puts its index
				// back into osFacePos, while a custom icon goes through setFace.
				T.showShort(ProfileEditingActivity.this, "上传头像失败");
				AvatarImage img = staff.getIconCustom();
				if (img != null) {
					if (img.getType() == 1) {
						osFacePos = Integer.parseInt(img.getName()) - 1;
						String nameStr = staff.getName();
						if (staff.getName().length() > 2) {
							nameStr = nameStr
									.substring(nameStr.length() - 2);
						}
						face.setText(nameStr);
						face.setTextColor(0xffffffff);
						face.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(img.getName()) - 1]);
						face.setImageDrawable(null);
					} else if (img.getType() == 2) {
						setFace(img);
					}
				}
			}
		}
	}

	private class CompressHandler extends Handler {
		/**
		 * Runs when CompressTask finishes: what 0 carries the compressed path, which is
		 * remembered, marks a custom change and starts a one-file upload named with the self id
		 * followed by the server time in milliseconds; what 1 reports that the image could not be
		 * stored.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				face.setTag(0);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add((String) msg.obj);
				compressPath = (String) msg.obj;
				faceChangeType = FACE_CHANGE_CUSTOM_TYPE;
				isUpLoadStart = true;
				new PhotoTransfer(ProfileEditingActivity.this, CAMApp.getInstance())
						.uploadImgList(
								paths,
								CAMApp.getInstance().getSelfId()
										+ CAMApp.getServerTime().getTime(),
								5,
								CAMApp.getServerTime().getTime());
				break;
			case 1:
				if (ProfileEditingActivity.this != null) {
					T.showShort(ProfileEditingActivity.this,
							"图片存储失败，请检查存储空间是否正常");
				}
				break;
			}
		}
	}

	/**
	 * Draws an AvatarImage: type 1 uses fill name minus 1 with the icon's name as text; type 2
	 * loads the custom image by pageId, the upload time parsed from its name and its file id when
	 * set; an empty name or an upload time of 0 falls back to fill 17 with the name as text.
	 */
	private void setFace(AvatarImage img) {
		String nameStr = img.getName();
		if (img != null) {    //系统图片
			if (img.getType() == 1) {
				int index = Integer.parseInt(img.getName()) - 1;
				face.setFillColorResource(CAMApp.osFaceImg[index]);
				face.setImageDrawable(null);
				face.setText(nameStr);
			} else if (img.getType() == 2) {    // 自定义头像
				String picName = img.getName();
				if (!StringUtil.isEmpty(picName)) {
					int len = picName.indexOf(".");
					PicInfo info = new PicInfo();
					info.setPicName(picName);
					if (!StringUtil.isEmpty(img.getFileId())) {
						info.setFileId(img.getFileId());
					}
					try {
						if (len == -1) {
							info.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,
									picName.length())));
						} else {
							info.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1, len)));
						}
					} catch (Exception e) {
					}

					if (info.getUploadTime() == 0) { 
						face.setImageDrawable(null);
						face.setFillColorResource(CAMApp.osFaceImg[17]);
						face.setText(nameStr);
					} else { // 自定义头像格式正确
						// A custom image is looked up under the id of the person whose page this is.
						info.setStaffID(pageId);
						face.setTag(0);
						face.setText("");
						mImageWorker.loadImage(0, info, face,
								null, "small", null, 5);
					}
				} else { //图片为空
					face.setImageDrawable(null);
					face.setFillColorResource(CAMApp.osFaceImg[17]);
					face.setText(nameStr);
				}
			}
		} else {  // 未设置头像
			face.setImageDrawable(null);
			face.setFillColorResource(CAMApp.osFaceImg[17]);
			face.setText(nameStr);
		}
	}

	// 设置界面赋值
	private void setStaffMsg(Staff staffMsg) {
		// A non-empty compressPath wins over the staff icon so a just-compressed photo shows
		// before its upload ends; otherwise the icon sets faceType and, for presets, osFacePos.
		if (staffMsg != null) {
			if (compressPath != null && compressPath.length() != 0) {
				face.setTag(0);
				if (mImageWorker != null) {
					mImageWorker.loadImage(compressPath, face, 0);
				}

			} else {
				AvatarImage usericon = staffMsg.getIconCustom();
				if (usericon != null) {
					String nameStr = staffMsg.getName();
					if (usericon.getType() == 1) {
						faceType = FACE_TYPE_SYSTEM;
						osFacePos = Integer.parseInt(usericon.getName()) - 1;
						// Only the last two characters of a longer name fit in the circle; a
						// three-character name shows its second and third.
						if (staffMsg.getName().length() > 2) {
							nameStr = nameStr
									.substring(nameStr.length() - 2);
						}
						face.setText(nameStr);
						face.setTextColor(0xFFFFFFFF);
						face.setFillColorResource(CAMApp.osFaceImg[osFacePos]);
						face.setImageDrawable(null);
					} else if (usericon.getType() == 2) {
						faceType = FACE_TYPE_CUSTOM;
						setFace(usericon);
					}
				} else {
					face.setImageResource(osFaceImg[17]);
				}
			}
			// Gender 2 and 1 pick the two images; any other value hides the gender icon.
			if (staffMsg.getGender() == 2) { 
				gender.setBackgroundResource(R.drawable.girl);
			} else if (staffMsg.getGender() == 1) { 
				gender.setBackgroundResource(R.drawable.boy);
			} else {// 无性别信息情况
				gender.setVisibility(View.GONE);
			}
			long birthday = staffMsg.getBirthday();
			// The age shows only for a known birthday and a year difference above 10; otherwise
			// the age view keeps its earlier text.
			if (birthday > 0) {
				int realAge = getAgeByBirthday(birthday);
				if (realAge > 10) {
					age.setText(String.valueOf(realAge).toString() + "岁");
				}
			}

			if (staffMsg.getName() != null) {
				String code = staffMsg.getCode();
				// Name and code share one line separated by a tab unless name plus age text
				// exceeds 70 percent of the screen width, for example over 700 pixels on a
				// 1000-pixel screen; then the code moves to codeTv.
				if (!StringUtil.isEmpty(code) && CAMApp.isStaffCodeEnable) {
					name.setText(staffMsg.getName() + "\t" + code);
					int nameLen = (int) name.getPaint().measureText(
							name.getText().toString());
					int ageLen = (int) age.getPaint().measureText(
							age.getText().toString());
					if (nameLen + ageLen > (int) (lp.screenW * 0.7)) {
						codeTv.setVisibility(View.VISIBLE);
						name.setText(staffMsg.getName());
						codeTv.setText(code);
					}
				} else {
					name.setText(staffMsg.getName());
				}
			}
			if (staffMsg.getDeptid() != null) {
				// DeptPath resolves the department path from the local department table and fills
				// tv_dept and department when done.
				DeptPath deptPath = new DeptPath(staffMsg.getDeptid());
				deptPath.execute("");
			}

			if (staffMsg.getMemo() != null && !staffMsg.getMemo().equals("")) {
				try {
					String postTemp = new JSONObject(staffMsg.getMemo())
							.optString("post");
					if (postTemp != null && !postTemp.equals("")) {
						position.setVisibility(View.VISIBLE);
						position.setText(postTemp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String titleTemp = staffMsg.getTitle();
			if (titleTemp != null && !titleTemp.equals("")) {
				duty.setVisibility(View.VISIBLE);
				duty.setText(titleTemp);
			}

			if (staffMsg.getDescription() != null) {
				description.setText(staffMsg.getDescription());
			}
			mobile.setText(staffMsg.getDefaultMobile());
			String other = staffMsg.getMobile();
			if (!StringUtil.isEmpty(other)) {
				try {
					JSONArray array;
					array = new JSONArray(other);
					String otherNum = array.optString(0, "");
					otherMobile.setText(otherNum);
				} catch (JSONException e) {
					e.printStackTrace();
					otherMobile.setText("");
				}
			} else {
				otherMobile.setText("");
			}
			// Office phone and fax are formatted as area-number-extension with empty parts
			// dropped, and the parts are cached for the edit screens.
			Tel tel = staffMsg.getOfficeTel();
			if (tel != null) {
				mPhoneAC = tel.getAreaCode();
				mPhoneNO = tel.getNumber();
				mPhoneEX = tel.getExtension();

				String mPhone = null;
				if (mPhoneAC != null && mPhoneAC.length() != 0) {
					mPhone = mPhoneAC + "-" + mPhoneNO;
				} else {
					mPhone = mPhoneNO;
				}
				if (mPhoneEX == null || mPhoneEX.length() == 0) {
					officePhone.setText(mPhone);
				} else {
					officePhone.setText(mPhone + "-" + mPhoneEX);
				}
			}
			if (staffMsg.getEmail() != null) {
				mail.setText(staffMsg.getEmail());
			}
			Tel tFax = staffMsg.getFax();
			if (tFax != null) {
				mFaxAC = tFax.getAreaCode();
				mFaxNO = tFax.getNumber();
				mFaxEX = tFax.getExtension();
				String mFax;
				if (mFaxAC != null && mFaxAC.length() != 0) {
					mFax = mFaxAC + "-" + mFaxNO;
				} else {
					mFax = mFaxNO;
				}

				String mFaxw = null;
				if (mFaxEX == null || mFaxEX.length() == 0) {
					mFaxw = mFax;
				} else {
					mFaxw = mFax + "-" + mFaxEX;
				}
				fax.setText(mFaxw);
			}

			if (staffMsg.getAddress() != null) {
				addr.setText(staffMsg.getAddress());
			}

			if (staffMsg.getZipcode() != null) {
				postal.setText(staffMsg.getZipcode());
			} 
		}
	}

	/**
	 * 根据生日日期得到实际年龄
	 * 
	 * @param birthday_time
	 * @return
	 */
	private int getAgeByBirthday(long birthday_time) {
		// Compares calendar years only: the first four characters of each formatted date are
		// parsed, so someone whose birthday is still ahead this year counts a year older; the
		// default time zone and the server time are used.
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd hh:mm");
		String birthday = df.format(birthday_time);
		String currDate = df.format(CAMApp.getServerTime());
		int birthdayYear = Integer.parseInt(birthday.substring(0, 4));
		int currYear = Integer.parseInt(currDate.substring(0, 4));
		return currYear - birthdayYear;
	}

	/**
	 * 获取手机电话号码
	 */
	private String getOtherMobile(String newContent) {
		// Returns the first element of a JSON array string, or "" for empty or invalid input.
		String result = "";
		if (!StringUtil.isEmpty(newContent)) {
			JSONArray array;
			try {
				array = new JSONArray(newContent);
				result = array.optString(0, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 将办公电话转为字符串
	 * 
	 * @param tel
	 */
	private String getOfficeTel(Tel tel) {
		// Stricter than the inline formatting: the area code is used only together with a number,
		// and the extension only after a non-empty result; area "12", no number and extension "7"
		// give "".
		String result = "";
		if (tel != null) {
			String mPhoneAC = tel.getAreaCode();
			String mPhoneNO = tel.getNumber();
			String mPhoneEX = tel.getExtension();

			if (!StringUtil.isEmpty(mPhoneAC) && !StringUtil.isEmpty(mPhoneNO)) {
				result = mPhoneAC + "-" + mPhoneNO;
			} else if (!StringUtil.isEmpty(mPhoneNO)) {
				result = mPhoneNO;
			}

			if (!StringUtil.isEmpty(result) && !StringUtil.isEmpty(mPhoneEX)) {
				result += "-" + mPhoneEX;

			} 
		}
		return result;
	}

	/**
	 * 获取办公电话
	 * @return
	 */
	private String getCallOfficeTel() {
		// Same layout as the shown number but with a comma before the extension: "12", "3456" and
		// "7" give "12-3456,7".
		String mPhone;
		if (mPhoneAC != null && mPhoneAC.length() != 0) {
			mPhone = mPhoneAC + "-" + mPhoneNO;
		} else {
			mPhone = mPhoneNO;
		}
		if (mPhoneEX == null || mPhoneEX.length() == 0) {
			return mPhone;
		} else {
			return mPhone + "," + mPhoneEX;
		}
	}

	/**
	 * 底部操作栏点击处理
	 */
	Handler bottomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {  // 从bundle里获取数据
			// Reads the tapped action from the bundle, defaulting to 4 (chat), and works on the
			// staff looked up fresh from the in-memory map rather than the field; with no map
			// entry only a message is shown.
			Bundle bundle = (Bundle) msg.obj;
			int actionType = bundle.getInt("type", 4);
			Staff staff = (Staff) CAMApp
					.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false)
					.get(pageId);
			if (staff != null) {
				String tel = staff.getDefaultMobile();
				String otherTel = getOtherMobile(staff.getMobile());
				String offTel = getOfficeTel(staff.getOfficeTel());
				switch (actionType) {
				case 2: // 打电话
					// Calls use default, other and office numbers, messages only the two mobiles;
					// more than one number opens a chooser, exactly one acts at once, and none
					// shows a message.
					ArrayList<String> phoneList = getPhoneList(tel, otherTel,
							offTel, true);
					if (phoneList.size() > 1) {
						showChoosePhoneDialog(phoneList, true);
					} else if (phoneList.size() > 0) {
						CellPhoneApplication.takeCall(
								ProfileEditingActivity.this, phoneList.get(0));
					} else {
						T
								.showShort(ProfileEditingActivity.this,
										"电话号码缺失");
					}
					break;
				case 4: // 聊天
					// Clears the unread count for this one-to-one conversation before opening it;
					// request code 3 lets a returned type of 2 close the profile too.
					CAMApp.getInstance()
							.getMsgRecordDbHelper(
									CAMApp.getInstance().getTenant())
							.clearNoReadCount(pageId, 1);//单聊置为0
					Intent intent = new Intent(ProfileEditingActivity.this,
							ChatActivity.class);
					String userId = pageId;
					intent.putExtra("user", userId);
					int maxReceiveTyp = 1;
					intent.putExtra("receive_type",
							maxReceiveTyp);
					intent.putExtra(
							"user_name",
							GetUserUtil.getStaffName(CAMApp.getInstance()
									.getTenant(), userId));
					startActivityForResult(intent, 3);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 3: // 发短信
					ArrayList<String> messageList = getPhoneList(tel, otherTel,
							offTel, false);
					if (messageList.size() > 1) {
						showChoosePhoneDialog(messageList, false);
					} else if (messageList.size() > 0) {
						CellPhoneApplication.takeMessage(
								ProfileEditingActivity.this, messageList.get(0));
					} else {
						T
								.showShort(ProfileEditingActivity.this,
										"电话号码缺失");
					}
					break;
				case 5: // 考勤日程
					Intent it = new Intent();
					it.setClass(ProfileEditingActivity.this,
							MyScheduleActivity.class);
					it.putExtra("staffid", pageId);
					startActivityForResult(it, 3);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				}
			} else {
				T.showShort(ProfileEditingActivity.this, "个人资料缺失");
			}

		}
	};

	/**
	 * Collects non-empty numbers in a fixed order: default mobile, other mobile, then the office
	 * number only for calls; "A", "" and "B" give [A, B] for a call and [A] for a message.
	 */
	private ArrayList<String> getPhoneList(String defaultMobile,
                                           String otherMobile, String officePhone, boolean isCall) {
		ArrayList<String> dataList = new ArrayList<String>();
		if (!StringUtil.isEmpty(defaultMobile)) {
			dataList.add(defaultMobile);
		}
		if (!StringUtil.isEmpty(otherMobile)) {
			dataList.add(otherMobile);
		}
		if (isCall) {
			if (!StringUtil.isEmpty(officePhone)) {
				dataList.add(officePhone);
			}
		}
		return dataList;
	}

	/**
	 * An empty number only shows a message; otherwise item 0 of the two-item list calls that
	 * number and item 1 messages it.
	 */
	private void showCallMsgDialog(String title, final String phone,
			final boolean isCall) {
		if (StringUtil.isEmpty(phone)) {
			T.showShort(this, "电话号码缺失");
		} else {
			BlueDialog myDialog = new BlueDialog(this);
			myDialog.setTitle(title);
			myDialog.setCanceledOnTouchOutside(true);
			myDialog.setItems(initCallMsgDialogList(),
					new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							if (position == 0) {
								CellPhoneApplication.takeCall(
										ProfileEditingActivity.this, phone);
							} else if (position == 1) {
								CellPhoneApplication.takeMessage(
										ProfileEditingActivity.this, phone);
							}
						}
					});
			myDialog.showDialog();
		}
	}

	/**
	 * Each list position matches the same index in phoneList, so the tapped number goes straight
	 * to a call or a message by isCall.
	 */
	private void showChoosePhoneDialog(final ArrayList<String> phoneList,
			final boolean isCall) {
		BlueDialog myDialog = new BlueDialog(this);
		myDialog.setTitle("选择号码");
		myDialog.setIconInvisible();
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setItems(initCallMsgDialogList(phoneList, isCall),
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (isCall) {
							CellPhoneApplication.takeCall(
									ProfileEditingActivity.this,
									phoneList.get(position));
						} else {
							CellPhoneApplication.takeMessage(
									ProfileEditingActivity.this,
									phoneList.get(position));
						}
					}
				});
		myDialog.showDialog();
	}

	/**
	 * One entry per number with the call or message icon, in the same order as phoneList.
	 */
	private ArrayList<HashMap<String, Object>> initCallMsgDialogList(
			ArrayList<String> phoneList, boolean isCall) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < phoneList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (isCall) {
				map.put("pic", R.drawable.commu_call);
			} else {
				map.put("pic", R.drawable.commu_msg);
			}
			map.put("title", phoneList.get(i));
			list.add(map);
		}
		return list;
	}

	/**
	 * Fixed two-entry list whose positions 0 and 1 are the call and message actions handled in
	 * showCallMsgDialog.
	 */
	private ArrayList<HashMap<String, Object>> initCallMsgDialogList() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 2; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("pic", R.drawable.commu_call);
				map.put("title", "打电话");
			} else if (i == 1) {
				map.put("pic", R.drawable.commu_msg);
				map.put("title", "发短信");
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Labels the back button after the screen given by back_type; unknown values use the plain
	 * back label.
	 */
	private void decideBackText(int backtype) {
		if (backText != null) {
			switch (backtype) {
			case 2:
				backText.setText(R.string.commu_orga);
				break;
			case 3:
				backText.setText("未绑定员工");
				break;
			case 5:
				backText.setText(R.string.peopleList);
				break;
			case 6:
				backText.setText(R.string.member);
				break;
			case 7:
				backText.setText(R.string.commu_chat);
				break;
			case 8:
				backText.setText(R.string.back);
				break;
			case 9:
				backText.setText(R.string.commu_chat_info);
				break;
			case 13:
				backText.setText(R.string.commu_commu);
				break;
			case 15:
				backText.setText("打卡记录");
				break;
			case 1001:
				backText.setText("部门");
				break;
			default:
				backText.setText(R.string.back);
				break;
			}
		}
	}

	/**
	 * A transparent background with focus and outside touch lets a tap outside dismiss the popup,
	 * which opens at absolute screen coordinates.
	 */
	public void showPop(View view, int x, int y) {
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Inflates a new popup on each call, with the three entries sharing one PopItemOnClick class.
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_profile_more, null);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 相关设置
		contentView.findViewById(R.id.qrcodeLayout).setOnClickListener(
				new PopItemOnClick());
		contentView.findViewById(R.id.addContactLayout).setOnClickListener(
				new PopItemOnClick());
		contentView.findViewById(R.id.shareWXLayout).setOnClickListener(
				new PopItemOnClick());
	}

	// 二维码 / 添加到通讯录 / 分享到微信
	private class PopItemOnClick implements OnClickListener {
		/**
		 * Each entry needs a loaded staff with a name, and the popup is dismissed after any tap;
		 * the QR code screen gets the staff, tenant name and a snapshot of the avatar view, and
		 * the share link switches the home URL to http and appends ShareURL, tenant and staff id.
		 */
		@Override
		public void onClick(View view) {
			if (staff != null
					&& !TextUtils.isEmpty(staff.getName())) {// 人员信息获取成功
				switch (view.getId()) {
				case R.id.qrcodeLayout:
					Intent intent = new Intent(ProfileEditingActivity.this,
							VcardQRCodeActivity.class);
					intent.putExtra("intent_staff", staff);
					intent.putExtra("intent_company",
							CAMApp.tenantName);
					Bitmap faceBmp = convertViewToBitmap(face);
					intent.putExtra("intent_avatar", faceBmp);
					startActivity(intent);
					break;
				case R.id.addContactLayout:
					getPermission(true);
					break;
				case R.id.shareWXLayout:
					String title = staff.getName() + "的名片";
					String url = RequestURL.homeUrl.replace("https://",
							"http://")
							+ ShareURL
							+ app.getTenant()
							+ "/" + staff.getId();
					String content = "姓名:" + staff.getName() + "\n";
					if (!TextUtils.isEmpty(staff.getDefaultMobile())) {
						content += "电话:" + staff.getDefaultMobile() + "\n";
					}
					if (!TextUtils.isEmpty(CAMApp.tenantName)) {
						content += "单位:" + CAMApp.tenantName;
					}
					new DoWXShare(ProfileEditingActivity.this).doShareToFriend(
							title, url, content);
					break;

				default:
					break;
				}
			} else {
				T.showShort(ProfileEditingActivity.this,
						"用户信息获取失败,请返回重试");
			}

			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	public class MorePopOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the popup at the button's screen x, with y moved down by half the gap between
			// title and button heights passed through dip2px; heights 120 and 60 give dip2px of
			// 30.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1]
					+ DensityUtil.dip2px(ProfileEditingActivity.this,
							(lp.titleH - lp.title_backH) / 2);

			int xoff = x - DensityUtil.dip2px(ProfileEditingActivity.this, 0);
			showPop(v, xoff, y);
		}
	}

	/**
	 * Builds a department's ancestor path from the local department table.
	 */
	class DeptPath extends AsyncTask<String, Integer, JSONObject> {
		String deptId;
		DeptInfoDbHelper mDeptInfoDbHelper;

		public DeptPath(String deptId) {
			super();
			this.deptId = deptId;
			mDeptInfoDbHelper = CAMApp.getInstance().getDeptInfoDbHelper(
					CAMApp.getInstance().getTenant());
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject jsonObject = new JSONObject();
			Dept ptemp = mDeptInfoDbHelper.getDept(deptId);
			String path = "";
			String deptName = "";
			if (ptemp != null) {
				deptName = ptemp.getName();
				boolean flag = true;
				while (flag) {
					Dept p = mDeptInfoDbHelper.getDept(ptemp.getSuperId());
					if (p != null) {
						path = p.getName() + "/" + path;
						ptemp = p;
					} else {
						flag = false;
					}

				}
			}
			try {
				jsonObject.put("DeptName", deptName);
				jsonObject.put("DeptPath", path);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			String path = jsonObject.optString("DeptPath");
			String deptName = jsonObject.optString("DeptName");
			tv_dept.setText(deptName);
			tv_dept.setVisibility(View.VISIBLE);
			deptName = path + deptName;
			if (!TextUtils.isEmpty(deptName)) {
				department.setText(deptName);
				department.setVisibility(View.VISIBLE);
			} else {
				department.setVisibility(View.GONE);
			}
			super.onPostExecute(jsonObject);
		}
	}

	/**
	 * Draws the view at its current laid-out size into an ARGB_8888 bitmap, so the view must
	 * already be measured.
	 */
	private Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// 把View中的内容绘制到Canvas中
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Opens the system contact editor prefilled through extras whose literal keys match
	 * ContactsContract.Intents.Insert; when a contact found by the default mobile has exactly the
	 * staff's name, the intent switches to insert-or-edit so that entry can be updated.
	 */
	private void addContact(final Staff staff) {
		if (staff != null) {
			try {
				// Creates a new Intent to insert a contact
				ArrayList<String> names = CellPhoneApplication
						.selectByNumber(ProfileEditingActivity.this,
								staff.getDefaultMobile());
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				if (names != null && names.size() > 0) {
					for (int i = 0; i < names.size(); i++) {
						String old = names.get(i);
						if (!StringUtil.isEmpty(old)
								&& old.equals(staff.getName())) {
							// 同名联系人已存在时改为编辑
							intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
							intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
							break;
						}
					}
				}

				intent.putExtra("phone", staff.getDefaultMobile());
				intent.putExtra("name", staff.getName());
				intent.putExtra("email", staff.getEmail());
				intent.putExtra("company", CAMApp.tenantName);
				intent.putExtra("job_title", staff.getPost());
				intent.putExtra("postal",
						staff.getAddress());
				// The other number comes from the view, so it holds what setStaffMsg or the last
				// edit result displayed.
				CharSequence otherMobile = ProfileEditingActivity.this.otherMobile
						.getText();
				if (otherMobile != null) {
					intent.putExtra("secondary_phone", otherMobile.toString());
				}
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * True only when the staff's department id is in the list of departments managed by the
	 * signed-in user; a null staff or empty department gives false.
	 */
	private boolean isManageStaff(Staff staff) {
		boolean check = false;
		if (staff == null) {
			return check;
		}
		String deptId = staff.getDeptid();
		if (StringUtil.isEmpty(deptId)) {
			return check;
		}
		ArrayList<String> deptIds = StatisticsUtil.getManagerDept(this,
				app.getSelfId());
		if (deptIds != null && deptIds.size() > 0) {
			for (int i = 0; i < deptIds.size(); i++) {
				if (deptId.equals(deptIds.get(i))) {
					check = true;
					break;
				}
			}
		}
		return check;
	}

	/**
	 * A grant adds the contact at once; on denial, isShowDialog true offers the settings screen
	 * under FORRESULT_PERMISSION, and false, used on the return from settings, only shows a short
	 * message.
	 */
	private void getPermission(final boolean isShowDialog) {
		Helper.getPermission(this, new String[]{
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS
				}, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				addContact(staff);
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> denied) {
				super.onPermissionDenied(denied);
				if (isShowDialog) {
					final CustomDialog mDialog = new CustomDialog(ProfileEditingActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobileSettingUtil.gotoPermissionSettings(ProfileEditingActivity.this, FORRESULT_PERMISSION);
							mDialog.dismiss();
						}
					});
					mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
				} else {
					T.showShort(ProfileEditingActivity.this, "无通讯录权限");
				}
			}
		});
	}
}
