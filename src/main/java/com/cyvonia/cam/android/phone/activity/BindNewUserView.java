/*
 * Runs the phone-binding screen: the user enters a mobile number, asks the server for an SMS
 * verification code, then sends the number and code to bind the device. The send button starts
 * DoSendPhoneNum. On success, a background ChangeRemainSeconds thread posts countdown messages to
 * disUIHandler on the UI thread, and a delayed EnableSendPhoneBtn re-enables the button. The bind
 * button shows a blocking baffle overlay through DISPLAY_BAFFLE and starts DoBoundDevice. Its
 * result either hands control to DoCheckUser for the tenant and login flow, or opens a dialog that
 * clears the baffle again with FINISH_BAFFLE. Face collection and recognition results come back
 * through a broadcast receiver registered in onResume and through onActivityResult; both report to
 * doCheckUser, and a successful recognition launches mainIntent.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.CleanDataAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.splash.task.DoCheckUser;
import com.cyvonia.cam.android.phone.tutorial.SplashTutorialIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CleanDBUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.register.utils.RegisterUtils;
import com.cyvonia.cam.android.utils.SimUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: BindNewUserView
 * @Description: 绑定手机号页面
 *
 */
public class BindNewUserView extends BaseActivity {

	
	/**
	 * Intent extra key for noticeType, which is read in onCreate and passed on to every
	 * DoCheckUser created here.
	 */
	public static final String  NOTICE_TYPE = "notice_type";
	/**
	 * User-facing prompts; VERIFY_ERR is the one verifyEditWatcher shows when six typed characters
	 * fail isVerify.
	 */
	public static final String  PHONE_NULL = "请先输入手机号获取验证码";
	public static final String  INPUT_ERR = "输入手机号码有误，请重新输入";
	public static final String  VERIFY_NULL = "验证码不能为空";
	public static final String  VERIFY_ERR = "验证码为6位数字，请重新输入";
	/**
	 * Intent extra keys for the serialized RequestURL and LayoutProportion; both are read before
	 * any view sizing, because initLayoutSize dereferences layoutProportion.
	 */
	public static final String  REQUEST_URL = "request_url";
	public static final String  LAYOUT_PROPORTION = "layout_proportion";
  //获取短信验证批准时的提示，禁止使用的错误码
	public static final int FORBID_TESTCODE = 208;
	/**
	 * When a response carries this retcode, both DoSendPhoneNum and DoBoundDevice copy its name
	 * and cellphone fields into name and phone, then open showBindLimitDialog.
	 */
	public static final int BIND_UPPER_LIMIT = 210;
	
	/**
	 * Message codes handled by disUIHandler: 0 is one countdown tick carrying the text to show, 1
	 * restores the send button after the countdown.
	 */
	public static final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 0;
	public static final int MSG_RESET_SENDPHONE_BTN_TEXT = 1;

	/**
	 * Overlay codes; each DISPLAY_BAFFLE must later be matched by a FINISH_BAFFLE, or the inputs
	 * stay disabled.
	 */
	public static final int DISPLAY_BAFFLE = 2;
	public static final int FINISH_BAFFLE = 3;
	
	//显示启动背景
	public static final int SHOW_SPLASH_BG=4;
  //重新获取短息验证码倒计时提示
	private final String X_SECOND_LATER_ENBALE = "秒";
	
	private CAMApp app;
	private TextView titleTextView;
	/**
	 * Builder shared by the network dialog; DoBoundDevice replaces it with a fresh builder before
	 * each of its own dialogs.
	 */
	private AlertDialog.Builder toastDialog = null;
	private Handler handler;

	/**
	 * Set to the most recently created screen in onCreate, which exposes it through a public
	 * static field.
	 */
	public static BindNewUserView instance = null;
  //服务器返回的 unregister_telephone 标识
	private boolean isBind;
	private RequestURL requestUrl = null;
	private int  noticeType;
	
	/**
	 * Start value of the countdown and the delay before EnableSendPhoneBtn runs; available_time
	 * from the server overrides it.
	 */
	private int freezeSeconds = 60; // 再次获取验证码的等待秒数
	
  private boolean  isCanGetPhone=false;   //是否可直接获取本机号码
	/**
	 * Selects the TY1 prefix over BD in constructDevicecode; it is set on a successful code
	 * request with isBind true, and cleared in the case described at setTitleBind's caller.
	 */
	private boolean isExperience = false;//是否是体验帐号
	/**
	 * True means the next countdown tick is the first one of a run, so disUIHandler builds its
	 * wrap-content layout params only once per countdown.
	 */
	private boolean isStartChangeTime = true;
	private Context mContext;
	/**
	 * Passed unchanged into each BaseAsyncTask and DoCheckUser created in this screen.
	 */
	private HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map;
	private EditText phonenumEditText;//主屏
	private EditText verifycodeEditText;//主屏
	private Button sendPhonenumBtn;//主屏
	private Button sendVerifycodeBtn;//主屏
	private TextView notVerifycode;
	private LayoutProportion layoutProportion;
	private RelativeLayout baffleLayout = null;
	private RelativeLayout splashBgLayout=null;   //启动页下层背景
	private RelativeLayout 	splashDivision=null;   //分割线
	private RelativeLayout 	splashLogo=null;      //启动页logo 
	/**
	 * Created by a successful bind or by the test-account login; the face callbacks in the
	 * receiver and onActivityResult report through it and need it non-null.
	 */
	private DoCheckUser doCheckUser;
	private DoCheckUser.BindListener mBindListener;
	/**
	 * Contact name and phone of the account holder from a bind-limit response; they fill the limit
	 * dialog text and its dial intent.
	 */
	private String name;
	private String phone;
	
	/**
	 * Read by the countdown thread each second; disUIHandler sets it true on reset, and
	 * SendPhoneNumListener clears it just before a new code request.
	 */
	private boolean  isStopChangeSeconds=false;
	
	/**
	 * isBind from the previous successful code response, starting true; DoSendPhoneNum compares
	 * against it before changing the title.
	 */
	private boolean lastIsUnregister = true;
	/**
	 * Becomes true once the user accepts the device-change dialog (retcode 211); it is then sent
	 * with every later reqBind.
	 */
	private boolean  isConfirmChangeDeviceTip = false;  //确定切换手机
	/**
	 * Clickability of the send button saved when the baffle first appears, so FINISH_BAFFLE can
	 * restore it.
	 */
	private boolean sendBtnClickableBeforeBaffle = false; //显示挡板前获取验证码按钮是否可点击
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar4Spalsh(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_new_user);
		instance = this;
		mContext = this;
		app = (CAMApp) this.getApplication();
		// Defaults to 0 when the extra is missing.
		noticeType = getIntent().getIntExtra(NOTICE_TYPE, 0);
		requestUrl = (RequestURL) getIntent().getSerializableExtra(REQUEST_URL);
		layoutProportion = (LayoutProportion) getIntent().getSerializableExtra(
				LAYOUT_PROPORTION);
		// The handler is built on the main thread, so countdown messages and delayed runnables
		// posted to it touch views on the UI thread.
		handler = new disUIHandler();
		
		if(app.getPhoneNumber()!=null){
			isCanGetPhone=false;
		}else{
			isCanGetPhone=false;
		}
		
    //对话框
		toastDialog = new AlertDialog.Builder(this);
		
		// Binds the views, wires the listeners and applies sizes; any later view access relies on
		// this having run.
		initLayoutSize();
		
		new CleanDataAsyncTask(this).execute(0);
	}

	/**
	 * Looks up the overlay and splash views, sets up the body and its two button listeners,
	 * prefills the phone field, then sizes the logo, mind image and divider from layoutProportion.
	 */
	private void initLayoutSize() {
		baffleLayout =(RelativeLayout)findViewById(R.id.bind_baffle_layer);
		ProgressBar mProgressBar=(ProgressBar)findViewById(R.id.bind_baffle_progress);
		Helper.setProgressFor6(mProgressBar);
		splashBgLayout=(RelativeLayout)this.findViewById(R.id.bind_splash_bg_overlay);
		splashDivision=(RelativeLayout)this.findViewById(R.id.bind_division_splash);
		splashLogo=(RelativeLayout)this.findViewById(R.id.bind_logo_spalash);
		titleTextView = (TextView) findViewById(R.id.bind_activity_title_textview);
		if(isCanGetPhone){
			isExperience = true;
		}
		initBodyView(isExperience);
		setSendPhoneNumOnClickListener(new SendPhoneNumListener());
		setSendVerifyCodeOnClickListener(new BoundDeviceListener());
		if(isExperience){
			String phoneNumber = app.getPhoneNumber();
			if(phoneNumber == null)
				phoneNumber = "";
			setPhoneEditText(phoneNumber);
		}

		//若已保存手机号，填入输入框
		if(app.getConfigPhoneNum()!=null && app.getConfigPhoneNum().length()!=0)
			setPhoneEditText(app.getConfigPhoneNum());
		
		
		//修改LOGO，分割线等视图布局
    splashLogo.getLayoutParams().height=layoutProportion.spalashLogoH;
    splashLogo.getLayoutParams().width=layoutProportion.spalashLogoW;
    
    ImageView mindView=(ImageView)findViewById(R.id.bind_splash_mind);
    mindView.getLayoutParams().height=layoutProportion.spalashMindIH;
    mindView.getLayoutParams().width=layoutProportion.spalashMindIW; 
    
    splashDivision.getLayoutParams().height=layoutProportion.spalashLogoBottomH;
	}

	//显示启动背景
	private void showSplashBg(){
		splashBgLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Thin wrapper used by disUIHandler to write the countdown or reset text onto the send button.
	 */
	public void setBodyPhoneBtnText(String text) {
		setSendPhoneBtnText(text);
	}

	public void setBodyPhoneBtnLayoutParam(LayoutParams param) {
		setSendPhoneBtnLayoutParam(param);
	}

	/**
	 * 提示错误信息
	 */
	private void displayErrToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 提示网络连接
	 */
	private void showSetNetworkDialog() {
		// Cancelable dialog whose positive button opens the network settings intent from app.cd,
		// while the negative button ends the process with System.exit(0); any Throwable raised
		// while showing it is swallowed.
		try {
			toastDialog.setCancelable(true);
			toastDialog.setTitle("没有检测到网络连接")
					.setMessage("是否对网络进行设置？").setView(null)
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mContext.startActivity(app.cd.getNetWorkSettingIntent());
								}
							}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);
								}
							}).show();
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Expects name and phone to be filled from a limit response before the call. The negative
	 * button uses ACTION_DIAL, which only opens the dialer with the number filled in.
	 */
	public void showBindLimitDialog(){  //checkuser 后的 用户数量超过绑定上限的提醒界面
		String  warn = "已达到绑定上限，请联系" + name + "(" + phone + ")进行绑定解锁";
		final BlueDialog mDialog = new BlueDialog(this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setMessage(warn);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton(R.string.wait1, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setNegativeButton(R.string.ringup1, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				startActivity(intent);
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
	
	/**
	 * Non-cancelable notice with a single OK button that only dismisses; DoSendPhoneNum uses it
	 * for generic failures.
	 */
	public void showdefaultDialog(String message){
		final BlueDialog mDialog = new BlueDialog(this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setMessage(message);
		mDialog.setCancelable(false);
		
		mDialog.setPositiveButton(R.string.dialog_positive, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
	
	/**
	 * Converts the layoutProportion row padding from pixels to dip and uses it as the title text
	 * size before the bind title is set.
	 */
	private void setTitleBind() {
		float paddingTopBottom = layoutProportion.bindDialogBodyRowPadding;

		titleTextView.setTextSize(DensityUtil.px2dip(
				mContext, paddingTopBottom));
		titleTextView.setText("绑定手机");
	}

	/**
	 *
	 * @Description:根据免费或者测试构造devicecode值
	 */
	private String constructDevicecode() {
		String devicecode = "";
		if (isCanGetPhone || isExperience) {
			if (isCanGetPhone) {
				devicecode += "TY0";
				devicecode += ":";
				devicecode += app.getPhoneNumber();
			} else {
				devicecode += "TY1";
				devicecode += ":";
				devicecode += app.getDeviceCode();
			}
		} else {
			devicecode += "BD";
			devicecode += ":";
			devicecode += app.getDeviceCode();
		}
		return devicecode;
	}

	@SuppressWarnings("deprecation")
	private void initBodyView(boolean isExperience) {

		notVerifycode = (TextView)findViewById(R.id.not_verifycode);
		phonenumEditText = (EditText)findViewById(R.id.bind_device_dialogbody_phone_edittext);
		verifycodeEditText = (EditText)findViewById(R.id.bind_device_dialogbody_verifycode_edittext);
		sendPhonenumBtn = (Button)findViewById(R.id.send_phonenum_btn);
		sendVerifycodeBtn = (Button)findViewById(R.id.send_verifycode_btn);
		
		ImageView imageView = (ImageView) findViewById(R.id.bind_activity_experience_icon);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bind_activity_center);
		relativeLayout.getLayoutParams().width = (int) (((double)layoutProportion.screenW) * 0.91);
		imageView.getLayoutParams().width = (int) (((double)layoutProportion.titleH) * 0.40);
		imageView.getLayoutParams().height = (int) (((double)layoutProportion.titleH) * 0.40 * 22 / 26);
		// Caps the verification code at six characters; BoundDeviceListener therefore only has to
		// reject codes that are too short.
		InputFilter[] filters = 
			   {new InputFilter.LengthFilter(6)};
		 
		phonenumEditText.addTextChangedListener(new phoneEditWatcher());
		verifycodeEditText.setFilters(filters);
		verifycodeEditText.addTextChangedListener(new verifyEditWatcher());
		notVerifycode.setOnClickListener(new NotVerifycodeOnclick());
		
	}
	
	/**
	 * Help dialog for a missing SMS: one button dismisses, the other opens the dialer on the
	 * support number with ACTION_DIAL, which needs no call permission.
	 */
	class NotVerifycodeOnclick implements OnClickListener{
		@Override
		public void onClick(View view) {
			final BlueDialog mDialog = new BlueDialog(BindNewUserView.this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("获取验证码后，请耐心等等一两分钟，如果还是收不到验证码，可拨打客服电话：400-000-0000");
			mDialog.setCancelable(false);
			
			mDialog.setPositiveButton(R.string.wait, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.setNegativeButton(R.string.ringup, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Intent intent;
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));  //无需开启权限
					startActivity(intent);
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}
	}
	

	/**
	 * Asks for CALL_PHONE. When granted, it places the call directly to phoneNum, or to the
	 * support number when phoneNum is empty. When denied, it offers the app permission settings
	 * under request code FORRESULT_PERMISSION.
	 */
	private void getPhoneCallpermission(String phoneNum) {
		final String phone = phoneNum;
		PermissionManager.requestPermission(this, new String[]{Manifest.permission.CALL_PHONE}, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				String callPhone;
				if (!TextUtils.isEmpty(phone)) {
					callPhone = phone;
				} else {
					callPhone = "4000000000";
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
				startActivity(intent);
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
				super.onPermissionDenied(deniedList);
				final CustomDialog mDialog = new CustomDialog(BindNewUserView.this);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("无拨打电话权限，是否进行设置？");
				mDialog.setCancelable(false);
				mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobileSettingUtil.gotoPermissionSettings(BindNewUserView.this, FORRESULT_PERMISSION);
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();

			}
		});
	}
	
	 /**
	  * Recolors the send button on every edit and chooses the length filter from the first typed
	  * character.
	  */
	 private class phoneEditWatcher implements TextWatcher{

		    @Override
		    public void afterTextChanged(Editable s) {
		    	String str = phonenumEditText.getText().toString(); 		    	
		    	if(TextUtils.isEmpty(str)){//设置获取验证码按钮颜色显示

		    		// Empty or invalid input always greys the button; a valid number shows it
		    		// active only if it is currently clickable, so the look never contradicts a
		    		// running countdown.
		    		setBtnColorWithoutNum(false);
		    	} else {

		    	    if (!VerifyPhoneNumUtil.isMobileNO(str)){
		    	    	setBtnColorWithoutNum(false);
		    	    }else {
		    	    	setBtnColorWithoutNum(sendPhonenumBtn.isClickable());
		    	    }
		    	}
		    	
		    	// Checked only when the text is exactly one character, so the filter chosen then
		    	// stays until the field is cut back to one character. Example: typing "1" caps
		    	// input at 11 characters, while a first character of "8" removes every filter.
		    	if(str.length()==1){

		    		if(!"1".equals(str.substring(0, 1))) {
		    			
		    			InputFilter[] filters = 
		    					 {};	    		
		    			phonenumEditText.setFilters(filters);
		    		} else {
		    			
		    			InputFilter[] filters = 
		    				    {new InputFilter.LengthFilter(11)};
		    			phonenumEditText.setFilters(filters);
		    		}
		    	}
		    }
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		       
		    }
		    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		    	
		    }
	}
	 
	 /**
	  * Validates only when the field reaches six characters; shorter input is left for
	  * BoundDeviceListener to reject.
	  */
	 private class verifyEditWatcher implements TextWatcher{

		    @Override
		    public void afterTextChanged(Editable s) {
		    	if(verifycodeEditText.getText().toString().length()==6){
					if(!VerifyPhoneNumUtil.isVerify(verifycodeEditText.getText().toString())){
						displayPhoneNumErrDialog(VERIFY_ERR);
					}
				}
		    }
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		       
		    }
		    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		    	
		    }
	}
	 
	/**
	 * 
	 * @Description:获取号码
	 */
	public String getPhoneNum() {
		return phonenumEditText.getText().toString().trim();
	}

	public String getVerifyCode() {
		return verifycodeEditText.getText().toString().trim();
	}

	/**
	 * 
	 * @Description:发送号码按键的 listener
	 */
	public void setSendPhoneNumOnClickListener(View.OnClickListener listener) {
		sendPhonenumBtn.setOnClickListener(listener);
	}

	/**
	 * 
	 * @Description:请求绑定的 listener
	 */
	public void setSendVerifyCodeOnClickListener(View.OnClickListener listener) {
		sendVerifycodeBtn.setOnClickListener(listener);
	}

	/**
	 * 
	 * @Description:清楚手机号码输入框中的内容
	 */
	public void clearPhoneEditText() {
		phonenumEditText.setText("");
	}

	/**
	 * 
	 * @Description:显示手机号码输入错误
	 */
	public void displayPhoneNumErrDialog(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 
	 * @Description:设置申请体验时的提示语
	 */
	public void setTYContent() {
		String text = getResources().getString(R.string.send_phonenum_tip_has);
		SpannableString ssString = new SpannableString(text);
		URLSpan urlSpan =  new URLSpan("http://www.company.example");
		ssString.setSpan(urlSpan,48, 62,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sendVerifycodeBtn.setText( R.string.start_experience );
	}
	
	/**
	 * Changes only colors, blue with white text for active and grey otherwise; clickability is
	 * left untouched.
	 */
	private void setBtnColorWithoutNum(boolean isClickable) {	
		if(isClickable) {
			sendPhonenumBtn.setBackgroundColor(Color.parseColor("#299dfc"));
			sendPhonenumBtn.setTextColor(Color.parseColor("#ffffff"));
		} else {     			
			sendPhonenumBtn.setBackgroundColor(Color.parseColor("#ebebeb"));
			sendPhonenumBtn.setTextColor(Color.parseColor("#b6b7b6"));
		}
		
	}
	

	
	/**
	 * Shows the active colors only when the caller passes true, the field holds at least 11
	 * characters and isMobileNO accepts it. Example: clickable with ten digits still shows grey.
	 */
	private void setBtnColorWithNum(boolean isClickable) {
		String str = phonenumEditText.getText().toString();
		if(isClickable&&(str.length()>=11)&&(VerifyPhoneNumUtil.isMobileNO(str))) {
			sendPhonenumBtn.setBackgroundColor(Color.parseColor("#299dfc"));
			sendPhonenumBtn.setTextColor(Color.parseColor("#ffffff"));
		} else {
			sendPhonenumBtn.setBackgroundColor(Color.parseColor("#ebebeb"));
			sendPhonenumBtn.setTextColor(Color.parseColor("#b6b7b6"));
			
		}
	}

	/**
	 * 
	 * @Description:显示认证码按钮可点击状态
	 */
	public void setSendPhoneBtnStatus(boolean clickable) {
		sendPhonenumBtn.setClickable(clickable);		
		setBtnColorWithNum(clickable);
	}

	public void setVerifyBtnStatus(boolean clickable) {
		sendVerifycodeBtn.setClickable(clickable);
	}

	/**
	 * 
	 * @Description:发送号码按钮是否可点击
	 */
	public boolean getSendPhoneBtnStatus() {
		return sendPhonenumBtn.isClickable();
	}

	public boolean getSendVerifyStatus() {
		return sendVerifycodeBtn.isClickable();
	}

	/**
	 * 
	 * @Description:申请体验时，通过 handler消息显示剩余时间
	 */
	public void setSendPhoneBtnText(String text) {
		sendPhonenumBtn.setText(text);
	}

	public void setSendVerifyBtnText(String text) {
		sendVerifycodeBtn.setText(text);
	}

	/**
	 * 
	 * @Description:设置手机号码输入框内容
	 */
	public void setPhoneEditText(String text) {
		phonenumEditText.setText(text);
	}

	/**
	 * 
	 * @Description:设置发送验证码按钮的风格
	 */
	public void setSendPhoneBtnLayoutParam(LayoutParams param) {
		param.addRule(RelativeLayout.ALIGN_LEFT, phonenumEditText.getId());
	}

	/**
	 * 
	 * @Description:提示输入验证码
	 */
	public void requestVerifyFocus() {
		verifycodeEditText.setFocusable(true);
		verifycodeEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(verifycodeEditText, 2);
	}



	/**
	 * 
	 * @description:隐藏输入法
	 */
	private void hideImmInPhoneNum() {
		Helper.hideInputMethod(mContext, phonenumEditText);
	}

	/**
	 * Returns the package versionCode as a string; if the package lookup throws, it falls back to
	 * the fixed "60".
	 */
	public String getVersion() {
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return pinfo.versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "60";
	}

	/**
	 * @Description:测试帐号直接登录
	 */
	private void testAccoutLoginByPhoneNum() {
		RegisterUtils.savePhone(mContext, "13000000000");
		requestUrl.setNumber("13000000000");
		requestUrl.initIdentity(0);

		HttpPost httpPost = new HttpPost(requestUrl.reqHome(app.getISMI(),app.getVersionCode()));
		//上传设备信息
		uploadDeviceInfo(httpPost);
		doCheckUser = new DoCheckUser(mContext, app, new Handler(), requestUrl, noticeType, mBindListener, map);
		doCheckUser.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
	
	}

	/**
	 * 上传设备信息
	 * @param httpPost
	 */
	private void uploadDeviceInfo(HttpPost httpPost) {
		if(!app.getConfigIsUploaded()){
        	//上传设备信息
        	JSONObject deviceJsonObject=new JSONObject();
        	JSONObject uploadJsonObject=new JSONObject();
		    StringEntity entity = null;
				try {
					deviceJsonObject.put("brand", android.os.Build.BRAND);//手机品牌
					deviceJsonObject.put("manufacture", android.os.Build.MANUFACTURER);//制造商
					deviceJsonObject.put("model", android.os.Build.MODEL);//手机型号
					deviceJsonObject.put("sys_version", android.os.Build.VERSION.SDK_INT);//系统版本
					deviceJsonObject.put("hardware", android.os.Build.HARDWARE);//硬件设备
					deviceJsonObject.put("versioncode", app.getVersionCode());//app版本
					uploadJsonObject.put("deviceinfo", deviceJsonObject);
					entity = new StringEntity(uploadJsonObject.toString(), "utf-8");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			httpPost.setEntity(entity);
        	app.setConfigIsUploadedDeviceInfo(true);
		}
	}

	  /**
	   * Registered once in onResume and released in onDestroy; the null check keeps repeated
	   * resumes from registering it twice.
	   */
	  private UpdataPicReceiver picReceiver;
	   private class UpdataPicReceiver extends BroadcastReceiver {

	          @Override
	            public void onReceive(Context context, Intent receiver) {
	                if (receiver != null) {
	                   int function = receiver.getIntExtra("function", 0);
	                   int progress = receiver.getIntExtra("progress", 0);
	                   //显示挡板
	                   baffleLayout.setVisibility(View.VISIBLE);
	                   switch (function) {
	                   case 32://采集图片
	                           if(progress==100){
	                        	baffleLayout.setVisibility(View.GONE);
  								// When collection finishes, the user is prompted to run
  								// recognition; this happens only once mainIntent and doCheckUser
  								// are both set.
  								if (mainIntent !=null && doCheckUser != null) {
  									doCheckUser.recogFaceFail("您的信息已采集完毕，请进行人脸识别");
	                             }
	                           }
	                            break;
	                   case 33://人脸识别
	                	   if (progress == 101) {
	                		   baffleLayout.setVisibility(View.GONE);
								if (doCheckUser != null) {
									doCheckUser.recogFaceFail("人脸识别失败，请重新识别");
								}
							} else if (progress == 100) {
							   baffleLayout.setVisibility(View.GONE);
							   // When recognition succeeds, the screen opens mainIntent, finishes
							   // itself and plays the slide-left animation; with no mainIntent,
							   // only the baffle is hidden.
							   if (null!=mainIntent) {
								   T.show(BindNewUserView.this, "人脸识别成功");
								   startActivity(mainIntent);
								   BindNewUserView.this.finish();
								   overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							   }
	                   }
	                            break;
	                   default:
	                            break;
	                   }

	                }

	          }
	   }
	   
	@Override
	protected void onDestroy() {
		if (picReceiver != null) {
			unregisterReceiver(picReceiver);
		}
		super.onDestroy();
	}
	   
	@Override
	protected void onResume() {
		if (picReceiver == null) {
			IntentFilter mIntent = new IntentFilter("pic_update_progress_filter");
	        picReceiver = new UpdataPicReceiver();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(picReceiver, mIntent, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(picReceiver, mIntent);
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 4023://人脸信息采集
					if (resultCode == RESULT_OK) {
							app.getFaceUtil().getNotifyChangePhoto().sendEmptyMessage(4023);
					} else {
						if (action==0) {
							doCheckUser.collectFaceFail("图片信息获取失败");
						} else {
							doCheckUser.recogFaceFail("图片信息获取失败");
						}
					}
					
			break;
			case 4024://人脸识别
		    	// -1 equals RESULT_OK; an empty extra_data string counts as a recognition failure,
		    	// otherwise the face utility is notified with 4023.
		    	if (-1 == resultCode) {
			    	String faceData = data.getStringExtra("extra_data");
			    	if (TextUtils.isEmpty(faceData)) {
						doCheckUser.recogFaceFail ("人脸识别失败，请重新识别");
			    	}else{
				    	app.getFaceUtil().getNotifyChangePhoto().sendEmptyMessage(4023);
			    	}
      			}else if(resultCode ==0 && data!=null){
      				if (data.getBooleanExtra("extra_initfail", false)) {  //初始化失败
						app.getFaceUtil().function = 33;
						app.getFaceUtil().doTakePhoto();
					}
      			}
			break;
		}
	}
	private final int FORRESULT_PERMISSION = 1024;
	/**
	 * Set from outside this screen; the receiver launches it after a successful recognition.
	 */
	public SplashTutorialIntent mainIntent = null;
	
	/**
	 * Starts at -1; the value 0 routes a failed photo result to collectFaceFail instead of
	 * recogFaceFail.
	 */
	public int action = -1;

	  //重新设置短信验证按钮的文字
	class EnableSendPhoneBtn implements Runnable {
		

		
		
		public void run() {
			setSendPhoneBtnStatus(true);
		}
	}
	
	/**
	 * Runs on a plain thread and sends one tick per second. Example: with freezeSeconds 60 it
	 * sends texts from "60秒" down to "0秒", 61 ticks in all, then the reset message.
	 */
	class ChangeRemainSeconds implements Runnable{

		@Override
		@SuppressWarnings("deprecation")
		public void run() {
			int i = freezeSeconds;
			String enblable = X_SECOND_LATER_ENBALE;
				// A true isStopChangeSeconds ends the loop early, for example when a reset from an
				// earlier run has already arrived.
				while (i >= 0&&(!isStopChangeSeconds)) {
					Message msg = new Message();
					msg.what = MSG_CHANGE_SENDPHONE_BTN_TEXT;
					msg.obj = String.valueOf(i) + enblable;
					handler.sendMessage(msg);
					i--;
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			// The reset is sent however the loop ended, so the button is always restored.
			Message msg = new Message();
			msg.what = MSG_RESET_SENDPHONE_BTN_TEXT;
			msg.obj = getResources().getString(R.string.send_phonenum_btn);
			handler.sendMessage(msg);
		}
	}
            
	class disUIHandler extends Handler {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CHANGE_SENDPHONE_BTN_TEXT:			
				// The tick text is padded with two spaces on each side.
				setBodyPhoneBtnText("  " + (String) msg.obj + "  ");
			
				if (isStartChangeTime) {
					
		
				isStartChangeTime = false;
				LayoutParams bindBtnparam = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, layoutProportion.bindBodyBtnH);
				setBodyPhoneBtnLayoutParam(bindBtnparam);
				}
				break;
			// Marks the countdown as stopped, so a thread still looping exits. It re-enables the
			// button, while the color still depends on the phone number's validity.
			case MSG_RESET_SENDPHONE_BTN_TEXT:
				isStartChangeTime = true;
				isStopChangeSeconds = true;
				sendPhonenumBtn.setClickable(true);
				setBtnColorWithNum(true);
				setBodyPhoneBtnText(getResources().getString(R.string.send_phonenum));
				LayoutParams bindBtnparam1 = new LayoutParams(
						layoutProportion.bindBodyBtnW,
						layoutProportion.bindBodyBtnH);
				setBodyPhoneBtnLayoutParam(bindBtnparam1);
				break;
			// Saves the send button state only if the baffle is not yet visible, so a second
			// DISPLAY_BAFFLE cannot overwrite it with false. Example: a clickable button shown
			// twice saves true once, and FINISH restores it.
			case DISPLAY_BAFFLE:   //显示挡板
				if (baffleLayout.getVisibility() != View.VISIBLE) {
					sendBtnClickableBeforeBaffle = sendPhonenumBtn.isClickable();
				}
				baffleLayout.setVisibility(View.VISIBLE);
				sendVerifycodeBtn.setClickable(false);
				verifycodeEditText.setEnabled(false);
				sendPhonenumBtn.setClickable(false);
								setBtnColorWithNum(false);
				phonenumEditText.setEnabled(false);
				break;
			// Always re-enables the bind button and both fields; the send button is restored only
			// if it was clickable before the baffle appeared.
			case 	FINISH_BAFFLE:
				baffleLayout.setVisibility(View.GONE);		
				sendVerifycodeBtn.setClickable(true);
				if (sendBtnClickableBeforeBaffle) {
					setSendPhoneBtnStatus(true);
				}
				verifycodeEditText.setEnabled(true);
				phonenumEditText.setEnabled(true);
				break;
				case SHOW_SPLASH_BG:
					showSplashBg();
					break;
			default:break;
			}
		}
	}
	
	/**
	 * The fixed test number skips the server: it hides the keyboard, locks the send button and
	 * fills in "000000". Other numbers must pass clickability, network, non-empty and isMobileNO
	 * checks. Both buttons are then locked until the response arrives.
	 */
	class SendPhoneNumListener implements View.OnClickListener {
		public void onClick(View v) {
			String phoneNum = getPhoneNum().trim();
			if(!StringUtil.isEmpty(phoneNum) && phoneNum.equals("13000000000")) {
			hideImmInPhoneNum();
			setSendPhoneBtnStatus(false);
			verifycodeEditText.setText("000000");
			return;
			}
			if (getSendPhoneBtnStatus()) {
				if (app.cd.isConnected()) {
					String phonenum = getPhoneNum();
					if(phonenum.trim().equals("")||phonenum.length() == 0||phonenum == null){
						displayErrToast("手机号码输入不能为空");
						return;
					}
					if (!VerifyPhoneNumUtil.isMobileNO(phonenum)) {
						displayErrToast("输入手机号码有误，请重新输入");
					} else {
						//打开监听的时候又开始计时了
						isStopChangeSeconds = false;
						app.setPhoneNum(phonenum);
						app.savePhoneNum(app.getPhoneNum());
						new DoSendPhoneNum(mContext, null, map).execute(new HttpJson(
								new HttpPost(requestUrl.reqVerifyCode(getPhoneNum(), isCanGetPhone,
										getVersion()))));
						setSendPhoneBtnStatus(false);
						setVerifyBtnStatus(false);
						hideImmInPhoneNum();
					}
				} else {
					showSetNetworkDialog();
				}
			}
		}
	}

	/**
	 * Checks the network, an empty phone, an empty code, the mobile format, then the six-digit
	 * code rule. The test number goes to testAccoutLoginByPhoneNum, and any other number to
	 * DoBoundDevice; both paths show the baffle.
	 */
	class BoundDeviceListener implements View.OnClickListener {
		public void onClick(View v) {
			if (app.cd.isConnected()) {
				String phoneNum = getPhoneNum();
				String verifyCode = getVerifyCode();
				if(phoneNum.trim().equals("")||phoneNum.length() == 0||phoneNum == null){
					displayErrToast("手机号码输入不能为空");
					return;
				}
				if(verifyCode.trim().equals("")||verifyCode.length() == 0){
					displayErrToast("验证码不能为空");
					return;
				}
				if (getPhoneNum().trim().equals("")|| getPhoneNum().length() == 0) {
					displayErrToast("请先输入手机号获取验证码");
				}
				else {
					if (!VerifyPhoneNumUtil.isMobileNO(getPhoneNum())) {
						displayErrToast("输入手机号码有误，请重新输入");
					} else {
						// Codes shorter than six are rejected here; longer ones cannot be typed
						// because of the LengthFilter.
						if(getVerifyCode().length()<6||
								(!VerifyPhoneNumUtil.isVerify(getVerifyCode()))){
							displayErrToast("验证码为6位数字，请重新输入");
							
						}else {
							//获得验证码测试功能模块不执行绑定功能 直接体验登陆
							if(!StringUtil.isEmpty(phoneNum) && phoneNum.equals("13000000000")) {

								handler.sendEmptyMessage(DISPLAY_BAFFLE);
								testAccoutLoginByPhoneNum();
							} else {
							// Passes isConfirmChangeDeviceTip, which is true only after the user
							// accepted the device-change dialog.
							new DoBoundDevice(mContext, null,map).execute(new HttpJson(
									new HttpPost(requestUrl.reqBind(getPhoneNum(),
											getVerifyCode(), constructDevicecode(),
											getVersion(),isConfirmChangeDeviceTip))));
										//绑定时显示档板		
							handler.sendEmptyMessage(DISPLAY_BAFFLE);
							}
						}
					}
				}
			} else {
				showSetNetworkDialog();
			}
		}
	}

	class DoBoundDevice extends BaseAsyncTask {
		public DoBoundDevice(Context context,
				Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}

		@Override
		protected void onPostExecute(JSONObject respone) {
			// A cancelled request clears the saved phone and must clear the baffle itself, since
			// no new screen will replace this one.
			if (isCancelled()) { //中止请求，同时不会执行 starActivity ，所以需要发送FINISH_BAFFER
				app.savePhoneNum("");
				BindNewUserView.this.handler.sendEmptyMessage(FINISH_BAFFLE);
				return;
			}
			
			CAMLog.v("respone", respone.toString());
			// 处理服务器返回结果
			if (Helper.check(respone)) {
				//获取上次绑定的手机号
				String verifyPhone = RegisterUtils.getBindPhone(mContext);
				//如果是换手机
				if(!TextUtils.isEmpty(verifyPhone) && !verifyPhone.equals(getPhoneNum())){
					CAMLog.d("CleanDBUtil", "绑定的用户和之前的不一样，清除聊天记录");
					//清除用户所有聊天数据
					CleanDBUtil.cleanMsgDatabase(mContext);
				}
				//绑定成功之后保存手机绑定情况
				RegisterUtils.savePhone(mContext, getPhoneNum());
				app.setConfigIsBindSucAfter41(true);
				// Switches requestUrl to the device code with identity 1 before any DoCheckUser is
				// built from it.
				requestUrl.setNumber(app.getDeviceCode());
				requestUrl.initIdentity(1);

				//将IMSI保存至config表
				 SimUtil.saveIMSIInConfig(mContext);
				// If tenantlist is missing, the empty array stays, its length is 0, and the
				// tenant-error dialog is shown.
				JSONArray tenantList = new JSONArray();
				try {
					tenantList = respone.getJSONArray("tenantlist");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int tenantLength = tenantList.length();
				// More than one tenant goes to enter(respone, 0). Exactly one tenant with a
				// non-empty userprotocolurl goes to initParm instead, and one without a URL also
				// goes to enter.
				if (tenantLength > 1) {
					doCheckUser = new DoCheckUser(mContext, app, BindNewUserView.this.handler, requestUrl, noticeType, mBindListener, map);
					doCheckUser.enter(respone, 0);
				} else if (tenantLength > 0) {
					JSONObject tenantObject = null;
					try {
						tenantObject = (JSONObject) tenantList.get(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String protocolUrl = tenantObject.optString("userprotocolurl");
					if (protocolUrl != null && !protocolUrl.equals("")) {
						doCheckUser = new DoCheckUser(mContext, app, BindNewUserView.this.handler, requestUrl, noticeType, mBindListener, map);
						doCheckUser.initParm(respone);
					}else {
						//只有一个组织的时候直接进入APP
						doCheckUser = new DoCheckUser(mContext, app, BindNewUserView.this.handler, requestUrl, noticeType, mBindListener, map);
						doCheckUser.enter(respone, 0);
					}
				} else{
					// 组织为空
					try {
						// The baffle stays up until the user presses OK, which sends
						// FINISH_BAFFLE.
						toastDialog = new AlertDialog.Builder(mContext);
						toastDialog.setTitle(R.string.login_fail)
								.setView(null).setMessage("租户信息异常")
								.setPositiveButton(R.string.dialog_positive,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												BindNewUserView.this.handler.sendEmptyMessage(FINISH_BAFFLE);
											}
										}).show();
					} catch (Throwable t) {
					}
				}
			} else { //连接请求失败时
				if (respone!=null && respone.optInt("retcode") == BIND_UPPER_LIMIT) {
					name = respone.optString("name");
					phone = respone.optString("cellphone");
					showBindLimitDialog();
				}else if(respone.optInt("retcode") == 211){
					String message = respone.optString("changeDeviceTip", "示例账号每月仅限切换一次设备或退出登录，请确认是否进行设备更换并于更换后固定新设备登录以免影响账号正常使用。");
					final CustomDialog dialog = new CustomDialog(mContext);
					dialog.setCancelable(false);
					dialog.setTitle("提示");
					dialog.setMessage("\n" + message + "\n");
					dialog.setPositiveButton("确认", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							isConfirmChangeDeviceTip = true;
							sendVerifycodeBtn.callOnClick();
						}
					});
					dialog.setNegativeButton("取消", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							BindNewUserView.this.handler.sendEmptyMessage(FINISH_BAFFLE);
							dialog.dismiss();
						}
					});
					dialog.showDialog();
				} else {
					// Any other failure shows Helper.getErrReason in a dialog whose OK button
					// clears the baffle.
					try {
						toastDialog = new AlertDialog.Builder(mContext);
						toastDialog.setTitle(R.string.login_fail).setView(null)
								.setMessage(Helper.getErrReason(respone)).setPositiveButton(
											R.string.dialog_positive, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													BindNewUserView.this.handler.sendEmptyMessage(FINISH_BAFFLE);
												}
											}).show();
					} catch (Throwable t) {
					}
				}
				
			}
			// Runs after every result that was not cancelled, so the saved phone number is always
			// cleared here.
			app.savePhoneNum("");
		}
	}

	class StartExperience implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			isExperience = true;
			new DoSendPhoneNum(mContext, null, map).execute(new HttpJson(
					new HttpPost(requestUrl.reqVerifyCode(app.getPhoneNum(),
							true, getVersion()))));

		}
	}

	class DoSendPhoneNum extends BaseAsyncTask {
		public DoSendPhoneNum(Context context, Handler uiHandler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, uiHandler, map);
		}

		@Override
		protected void onPostExecute(JSONObject respone) {
			if (isCancelled()) {
				return;
			}

			// 处理服务器返回结果
			if (Helper.check(respone)) {
				// A successful code request unlocks the bind button.
				setVerifyBtnStatus(true);
				isBind = respone.optBoolean("unregister_telephone", true);
				//再次获取验证码的等待秒数
				 freezeSeconds = respone.optInt("available_time", 60);
				// When the number is not registered, the request is resent with the experience
				// flag, and its response goes through this same handling; no countdown starts for
				// this response.
				if(isBind){

					isExperience = true;

					new DoSendPhoneNum(mContext, null, map).execute(new HttpJson(
							new HttpPost(requestUrl.reqVerifyCode(app
									.getPhoneNum(), true, getVersion()))));
				} else {
					// The title switches to the bind title only when the previous successful
					// response also reported a registered number; the first such response after
					// start-up leaves it alone.
					if(!lastIsUnregister) {
						isExperience = false;
						setTitleBind();
					}

					// The countdown thread and the delayed enable both run; whichever finishes
					// first re-enables the send button.
					new Thread(new ChangeRemainSeconds()).start();
          //将按钮按钮使能的时要用handler，因为要在UIThread中进行而不是他线程里进行。
					BindNewUserView.this.handler.postDelayed(new EnableSendPhoneBtn(), freezeSeconds * 1000);
				}

				lastIsUnregister = isBind;
			} else { //发送获取验证码的请求失败
				// Every failure first unlocks the send button; the cases below may lock it again.
				setSendPhoneBtnStatus(true);
				int status = respone.optInt("retcode");
				switch (status) {
				case BIND_UPPER_LIMIT:
					name = respone.optString("name");
					phone = respone.optString("cellphone");
					showBindLimitDialog();
					break;

				case FORBID_TESTCODE:
					// Retcode 208 locks the button again and re-enables it 120 seconds later
					// through a new Handler on the current thread's looper.
					setSendPhoneBtnStatus(false);
					new android.os.Handler().postDelayed(new EnableSendPhoneBtn(), 120 * 1000);
					Toast.makeText(BindNewUserView.this, Helper.getErrReason(respone), Toast.LENGTH_LONG).show();
					break;
				default:
					
					// The message comes from explanation, then message, then the generic failure
					// text when both are empty.
					String message = respone.optString("explanation", "");
					if (message.equals(""))
						message = respone.optString("message", "");
					String info = ( message.equals("") ? "获取验证码失败" : message );
					showdefaultDialog(info);
					break;
				}
			}
			// Reached only when the request was not cancelled, because the early return skips it.
			super.onPostExecute(respone);
		}
	}
		
}
