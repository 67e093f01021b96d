/*
 * Builds the change-phone-number screen: it inflates activity_alterphone, sizes its rows from the
 * app's LayoutProportion, and wires two buttons. The code button checks the typed number and posts
 * action 4 with it. On success it reads available_time, runs a countdown thread that sends button
 * text to the outer handler each second while flag is true, and makes the button clickable again
 * after that many seconds through btnHandler. The submit button checks the number and a
 * six-character code, then posts action 2 through SubmitAlterPhoneTask. The hosting context must
 * be a ProfileEditingActivity, which supplies page info and keeps the new number.
 */
package com.cyvonia.cam.android.phone.view.alterPhone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.phone.view.BodyBase;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BodyAlterPhone extends BodyBase {
	private Context context;
	private TextView info;
	private CAMApp app;
	private RequestURL requestUrl;
	/**屏幕适配*/
	private LayoutProportion Proportion;
	private RelativeLayout body;
	private RelativeLayout info_lay;
	private RelativeLayout bodyCenterLay;
	private RelativeLayout securitycode_left;
	private RelativeLayout import_securitycode_lay;
	private RelativeLayout submit_left;
	private RelativeLayout submit_lay;
	private RelativeLayout new_phone_left;
	private RelativeLayout new_phone_lay;
	private RelativeLayout acquire_securitycode_left;
	private RelativeLayout acquire_securitycode_lay;
	private RelativeLayout old_phone_left;
	private RelativeLayout old_phone_lay;
	private RelativeLayout text_securitycode_lay;
	private EditText new_phone_number;
	private EditText securitycode_number;
	private Button securitycode_button;
	private Button submit_button;
	private TextView old_phone_number;
	
	private Handler handler;
	/**
	 * Loop condition of the countdown thread: set true when a code is sent and cleared by
	 * stopThread. The thread checks it once per second, so the text countdown ends within about a
	 * second of clearing.
	 */
	private boolean flag = false;
	/**
	 * Seconds the code button stays disabled; each successful send replaces it with the server's
	 * available_time, and both the countdown thread and the re-enable timer read it.
	 */
	private int freezeSeconds = 60;// 秒
	private final String X_SECOND_LATER_ENBALE = "验证码失效";
	private HashMap<String, Object> alterPhoneInfo;//该页面的信息
	private ProfileEditingActivity sActivity;
	private String phoneNum;//获取输入的新手机号
	private String verifycode;//获取输入的验证码
	/**页面顶部显示的提示信息*/
	private String message = "申请号码变更需要人力资源主管批准后才能生效，请输入您的新手机号，获取短信验证码";
	private Thread thread;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public Button getSecuritycode_button() {
		return securitycode_button;
	}

	public void setSecuritycode_button(Button securitycode_button) {
		this.securitycode_button = securitycode_button;
	}

	public Button getSubmit_button() {
		return submit_button;
	}

	public void setSubmit_button(Button submit_button) {
		this.submit_button = submit_button;
	}

	@SuppressLint("HandlerLeak") 
	public BodyAlterPhone(Context context, CAMApp app, Handler handler,RequestURL requestUrl ) {
		super(context);
		this.context = context;
		this.app = app;
        this.requestUrl = requestUrl;
        this.handler = handler;
        // This cast throws ClassCastException unless the context is a ProfileEditingActivity; both
        // listeners and SubmitAlterPhoneTask rely on that activity.
        sActivity = (ProfileEditingActivity)context;
		body = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.activity_alterphone, null);
		// initView runs before addView, so the layout params changed in setProportion are already
		// in place for the first layout pass.
		initView();	
		thread = new Thread();
		addView(body);
	}
	/**
	 * what codes sent to the outer handler: 2 carries countdown text, 3 carries the default button
	 * text from R.string.send_phonenum_btn.
	 */
	public static final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 2;// 修改获取验证码按钮文字
	public static final int MSG_RESET_SENDPHONE_BTN_TEXT = 3; // 还原获取验证码按钮文字

    /**initView通过findViewById找到控件并将返回给对应的控件*/
	@SuppressLint("NewApi")
	private void initView() {
		info_lay = (RelativeLayout) body.findViewById(R.id.info_lay);
		bodyCenterLay = (RelativeLayout)body.findViewById(R.id.body_layout);
		old_phone_lay = (RelativeLayout)body.findViewById(R.id.old_phone_lay);
		old_phone_left = (RelativeLayout)body.findViewById(R.id.old_phone_left);
		new_phone_lay = (RelativeLayout)body.findViewById(R.id.new_phone_lay);
		new_phone_left = (RelativeLayout)body.findViewById(R.id.new_phone_left);
		acquire_securitycode_lay = (RelativeLayout)body.findViewById(R.id.acquire_securitycode_lay);
		acquire_securitycode_left = (RelativeLayout)body.findViewById(R.id.acquire_securitycode_left);
		text_securitycode_lay = (RelativeLayout)body.findViewById(R.id.text_securitycode_lay);
		import_securitycode_lay = (RelativeLayout)body.findViewById(R.id.import_securitycode_lay);
		securitycode_left = (RelativeLayout)body.findViewById(R.id.securitycode_left);
		submit_lay = (RelativeLayout)body.findViewById(R.id.submit_lay);
		submit_left = (RelativeLayout)body.findViewById(R.id.submit_left);
		
		new_phone_number = (EditText)body.findViewById(R.id.new_phone_number);//手机号文本显示
		securitycode_number = (EditText)body.findViewById(R.id.securitycode_number);//验证码文本显示
		// Typing is capped at 11 characters for the number and 6 for the code; submit still
		// requires exactly 6, so a shorter code is rejected there.
		InputFilter[] filters1 = new InputFilter[] { new InputFilter.LengthFilter(11) };
		new_phone_number.setFilters(filters1);
		securitycode_button = (Button)body.findViewById(R.id.securitycode_button);//获取验证码按钮
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(6) };
		securitycode_number.setFilters(filters);
		submit_button = (Button)body.findViewById(R.id.submit_button);//提交按钮
		submit_button.setOnClickListener(new SubmitApply());//监听提交按钮点击事件
		securitycode_button.setOnClickListener(new SendPhoneNumListener());
		
		old_phone_number = (TextView)body.findViewById(R.id.old_phone_number);
		info = (TextView)body.findViewById(R.id.info);
		info.setText(message);
		//设置各种控件的屏幕适配
		setProportion();
	}
	
	/**设置各种控件的屏幕适配*/
	private void setProportion() {
		// The pixel values are written straight into each child's existing LayoutParams: every row
		// gets tableRowH and every left label column gets rowLeft_W.
		Proportion = app.getProportion();
		bodyCenterLay.getLayoutParams().width = Proportion.bodyLayout_W;//身体中心布局宽度
		bodyCenterLay.getLayoutParams().height = Proportion.centerlay_H;//布局高度
		info_lay.getLayoutParams().height = Proportion.row_H;//提示信息布局高度
		old_phone_lay.getLayoutParams().height = Proportion.tableRowH;//原始手机号布局高度
		new_phone_lay.getLayoutParams().height = Proportion.tableRowH;//新手机号布局高度
		acquire_securitycode_lay.getLayoutParams().height = Proportion.tableRowH;//获取手机验证码布局高度
		text_securitycode_lay.getLayoutParams().height = Proportion.tableRowH;//输入验证码布局高度
		import_securitycode_lay.getLayoutParams().height = Proportion.tableRowH;//导入验证码布局高度
		submit_lay.getLayoutParams().height = Proportion.tableRowH;//提交布局高度
		
		old_phone_left.getLayoutParams().width = Proportion.rowLeft_W;
		new_phone_left.getLayoutParams().width = Proportion.rowLeft_W;
		securitycode_left.getLayoutParams().width = Proportion.rowLeft_W;
		submit_left.getLayoutParams().width = Proportion.rowLeft_W;

		acquire_securitycode_left.getLayoutParams().width = Proportion.rowLeft_W;
		new_phone_number.getLayoutParams().width = Proportion.edit_W;
		securitycode_number.getLayoutParams().width = Proportion.edit_W;  //适配验证码输入框
		new_phone_number.getLayoutParams().height = Proportion.edit_H;
		securitycode_number.getLayoutParams().height = Proportion.edit_H;
		securitycode_button.getLayoutParams().width = Proportion.edit_W;//设置获取短信验证码按钮的屏幕适配

		submit_button.getLayoutParams().width = Proportion.edit_W;
		securitycode_button.getLayoutParams().height = Proportion.edit_H;
		submit_button.getLayoutParams().height = Proportion.edit_H;
		// px2dip turns the pixel value into dip, and setTextSize(float) reads it as sp, so both
		// buttons get the same scaled text size.
		securitycode_button.setTextSize(DensityUtil.px2dip(context, Proportion.bindDialogBodyRowPadding));//设置字体大小响应比率
		submit_button.setTextSize(DensityUtil.px2dip(context, Proportion.bindDialogBodyRowPadding));//设置字体大小响应比率
	}
	/**隐藏输入法*/
	public void hideInputMethod(){
		
		Helper.hideInputMethod(context, new_phone_number);	
	}
	/***
	 * 定时器安全结束
	 */
	public void stopThread() {
		// Clearing flag ends the countdown loop at its next check, after which it sends the reset
		// text. A delayed EnableSendPhoneBtn already posted still runs and makes the button
		// clickable.
		setFlag(false);
	}
	
	public void getFocus(){
		// requestFocus fails in touch mode unless the view is focusable in touch mode, so that is
		// set first.
		securitycode_number.setFocusableInTouchMode(true);
		securitycode_number.requestFocus();//设置输入框获取焦点
	}
	
	 public void clearEditText(){
		 new_phone_number.setText("");
		 securitycode_number.setText("");
		 sActivity.hideSoftKeyboard(new_phone_number);
		 sActivity.hideSoftKeyboard(securitycode_number);
	 }
	 
	 /**设置界面显示的原号码*/
	 public void setOldPhoneText(String oldphone){
		 old_phone_number.setText(oldphone);
	 }
	@Override
	public void doAsyncTask() {
	}
	/**获取验证码按钮的点击事件*/
	class SendPhoneNumListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				// The checks run in order: a number that is blank after trimming, fails isMobileNO
				// or equals the displayed old number shows a toast and sends nothing. Only a
				// number passing all three disables the button and posts the request.
				phoneNum = new_phone_number.getText().toString();
				alterPhoneInfo = sActivity.getAlterPhoneinfo();//获取该修改手机号页面的信息
				String oldphone = (String) old_phone_number.getText();//界面显示的原手机号
				if (phoneNum.trim().equals("") || phoneNum.length() == 0
						|| phoneNum == null) {
					Toast.makeText(context, "手机号码输入不能为空",
							Toast.LENGTH_LONG).show();
				}else{
					boolean result = VerifyPhoneNumUtil.isMobileNO(phoneNum);
					if(result == false){
						Toast.makeText(context, "输入手机号码有误，请重新输入",
								Toast.LENGTH_LONG).show();
					}else{
						if (phoneNum.equals(oldphone)) {//输入的新手机号，不允许跟旧手机号一样
							Toast.makeText(context, "该号码已绑定",
									Toast.LENGTH_LONG).show();
						}else{
							// Disabled before the request so repeated taps cannot start a second
							// send; DoSendPhoneNum re-enables it on failure, and btnHandler does
							// so after the countdown on success.
							securitycode_button.setClickable(false);
							HttpPost httpPost = new HttpPost(requestUrl.req(RequestURL.Path.AlterPhone));
							JSONObject object = new JSONObject();
							try {
								// The body is the JSON {"action":4,"newphone":...}, sent as UTF-8
								// to the AlterPhone path.
								object.put("action", 4);
								object.put("newphone", phoneNum);
							} catch (Exception e) {
								
							}

							StringEntity params = null;
							try {
								params = new StringEntity(object.toString(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							httpPost.setEntity(params);

							// This task gets no handler of its own; its onPostExecute reports
							// through BodyAlterPhone.this.handler instead.
							new DoSendPhoneNum(context,null,null).execute(new HttpJson(httpPost));
						}
					}
				}
		}
		
	}
	
	  /**
     * 提交输入的手机号码到后台
     */

     class DoSendPhoneNum extends BaseAsyncTask {
         public DoSendPhoneNum(Context context, Handler handler,
                 HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
             super(context, handler, taskMap);
         }
     
         @Override
         protected void onPostExecute(JSONObject result) {
             super.onPostExecute(result);
             if (isCancelled())
                 return;
             // On failure the button is clickable again, and the handler gets JSON_PROTOCOL_ERROR
             // with the server's message, else its explanation, else an empty string.
             if ( ! Helper.check(result)) {//点击获取验证码失败
            	 securitycode_button.setClickable(true);
         		String explanation = result.optString("explanation", "");
     			String message = result.optString("message", "");
     			if(message.equals("")){
     				message = explanation;
     			}
     			Message msg = new Message();
     			msg.what = JSON_PROTOCOL_ERROR;
     			msg.obj = message;
     			BodyAlterPhone.this.handler.sendMessage(msg);
             }else {//获取验证码成功
            	 // A missing available_time gives 60, so the text counts from 60 down to 0 and the
            	 // button becomes clickable after 60000 ms.
            	 freezeSeconds = result.optInt("available_time", 60);
            	 // The button stays unclickable while the countdown runs; EnableSendPhoneBtn makes
            	 // it clickable again after freezeSeconds seconds.
            	 securitycode_button.setClickable(false);
            	 // The default text is sent before the thread starts, so it is queued ahead of the
            	 // first countdown message.
            	 Message msg = new Message();
        	     msg.what = MSG_RESET_SENDPHONE_BTN_TEXT;
        	     msg.obj = getResources().getString(R.string.send_phonenum_btn);
        	     BodyAlterPhone.this.handler.sendMessage(msg);
            	 // flag must be true before the thread starts, or its loop exits at once and only
            	 // the reset text is sent.
            	 flag = true;
         		//使用定时器修改获取验证码按钮文字
        	     thread = new Thread(new ChangeRemainSeconds());
         		thread.start();
         		// Re-enabling runs on its own timer on the outer handler and does not depend on
         		// flag.
         		BodyAlterPhone.this.handler.postDelayed(new EnableSendPhoneBtn(), freezeSeconds * 1000);
             }   
         }
     }
     
	class EnableSendPhoneBtn implements Runnable{

		@Override
		public void run() {
			btnHandler.sendEmptyMessage(0);
		}
		
	}

	/**
	 * Built at field initialization with the no-argument constructor, so it is bound to the Looper
	 * of the thread that constructs this view. It ignores the message content and only makes the
	 * code button clickable.
	 */
	public Handler btnHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			securitycode_button.setClickable(true);
			super.handleMessage(msg);
		}
		
	};
	
	class ChangeRemainSeconds implements Runnable {

         @Override
         public void run() {
             // freezeSeconds is copied once at the start. With 60 the thread sends texts ending
             // (60), (59) ... (0), which is 61 messages one second apart, then the reset text
             // about a second after the 60-second re-enable timer fires.
             int times = freezeSeconds;
             while(times>=0 && flag) {
                 Message msg = new Message();
                 msg.what = MSG_CHANGE_SENDPHONE_BTN_TEXT;
                 msg.obj = X_SECOND_LATER_ENBALE + "(" + String.valueOf(times) + ")";              
                 handler.sendMessage(msg);
                 times--;
                 try {
                     Thread.sleep(1000);
                 } catch (Exception e) {
                 }
             }
             Message msg = new Message();
     	     msg.what = MSG_RESET_SENDPHONE_BTN_TEXT;
     	     msg.obj = getResources().getString(R.string.send_phonenum_btn);
     	     handler.sendMessage(msg);
         }
    }
	     
		class SubmitApply implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The typed number is stored on the activity before any check; SubmitAlterPhoneTask
			// later reads it from there for its result map.
			phoneNum = new_phone_number.getText().toString();
			sActivity.setNewphone(phoneNum);
			verifycode = securitycode_number.getText().toString();
			if (phoneNum.trim().equals("") || phoneNum.length() == 0
					|| phoneNum == null) {
				Toast.makeText(context, "手机号码输入不能为空",
						Toast.LENGTH_LONG).show();
			}else{
				boolean result = VerifyPhoneNumUtil.isMobileNO(phoneNum);
				if(result == false){
					Toast.makeText(context, "输入手机号码有误，请重新输入",
							Toast.LENGTH_LONG).show();
				}else if(verifycode.trim().equals("") || verifycode.length() == 0
						|| verifycode == null){
					Toast.makeText(context, "验证码输入不能为空",
							Toast.LENGTH_LONG).show();
				}else if(verifycode.length() != 6){
					Toast.makeText(context, "输入验证码有误，请重新输入",
							Toast.LENGTH_LONG).show();
				}else
                {
                    // Set as soon as the checks pass, before the request is sent and whatever its
                    // result.
                    app.setHasAlterPhone(true);//表示已经向后台发起变更手机号请求
				HttpPost httpPost = new HttpPost(requestUrl.req(RequestURL.Path.AlterPhone));
				JSONObject object = new JSONObject();
				try {
					object.put("action", 2);
					object.put("newphone", phoneNum);
					object.put("verifycode", verifycode);
				} catch (Exception e) {
					
				}

				StringEntity params = null;
				try {
					params = new StringEntity(object.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpPost.setEntity(params);
				// This task gets the outer handler, which receives either what 4 with the result
				// map or JSON_PROTOCOL_ERROR.
				new SubmitAlterPhoneTask(context, handler,null).execute(new HttpJson(httpPost));
                }
			}
			
		}
	}
}
