/*
 * Builds a bottom share dialog whose grid offers sending to a WeChat friend and, when a link is
 * given, to WeChat Moments. The grid's item list and its click switch must stay in the same order,
 * because a click position picks the share action. Any item click or a tap on cancel dismisses the
 * dialog. The class also holds helpers for sharing to QQ and by SMS. Its QQ result listener posts
 * messages to a main-looper handler, which shows them as toasts.
 */
package com.cyvonia.cam.android.phone.uploadphoto.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.attdreport.AttdReportShareAdapter;
import com.cyvonia.cam.android.phone.activity.attdreport.ShareItemBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class WebShareDialog extends Dialog{
	
	/**
	 * QQ_APP_PACKAGE QQ 安装包名
	 */
	private static final String QQ_APP_PACKAGE = "com.tencent.mobileqq";
	/**
	 * QQ_LITE_APP_PACKAGE QQ Lite 安装包名
	 */
	private static final String QQ_LITE_APP_PACKAGE = "com.tencent.qqlite";	
	/**
	 * 分享QQ的APPID
	 */
	private final String QQ_APPID = "YOUR_QQ_APP_ID";
	private Context mContext;
	private RelativeLayout body = null;
	private IUiListener qqShareListener;   
	/**
	 * Built on the main looper, so toasts posted from the QQ listener callbacks show on the UI
	 * thread whatever thread reports the result.
	 */
	private Handler qqShareHandler;
	
	/**分享的内容*/
	private String content;
	/**分享的链接*/
	private String shareUrl;
	private String shareTitle;

	public  WebShareDialog(Context context, int theme,String content,String url) {
		super(context, theme);
		this.content = content;
		this.shareUrl = url;
		mContext = context;
		shareTitle = mContext.getResources().getString(R.string.videomeet_share);
		
		qqShareHandler = new Handler(mContext.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only String payloads are shown; any other message is ignored.
				if(msg.obj != null && msg.obj instanceof String){
					T.showShort(CAMApp.getInstance(), (String)msg.obj);
				}
			}
		};
		this.setCanceledOnTouchOutside(true);
		this.body = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.att_report_share, null);
		this.setContentView(body);
		// Must run after body is inflated and set, since initBody looks up its views in body.
		initBody();
	}

	private void initBody() { 
		RelativeLayout cancelLayout = (RelativeLayout)body.findViewById(R.id.att_report_share_cancel_layout);
		NoScrollGrid gridView = (NoScrollGrid) body
				.findViewById(R.id.att_report_share_grid);

		// Zero is a transparent color, which turns off the cache hint and the pressed highlight of
		// grid cells.
		gridView.setCacheColorHint(0);
		gridView.setFadingEdgeLength(0);
		gridView.setSelector(new   ColorDrawable(0));
		// Grid positions follow the order of buildShareItemList, which the click switch below
		// relies on.
		gridView.setAdapter(new AttdReportShareAdapter(mContext, buildShareItemList()));
		cancelLayout.setOnClickListener(new CancelOnClickListener());

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 为点击之后的效果添加动画
				Animation anima = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim);
				view.startAnimation(anima);

				switch (position) {
				case 0: {
						DoWXShare wxShare = new DoWXShare(mContext);
						// With no link, a plain text message is sent to a friend.
						if(StringUtil.isEmpty(shareUrl)){
							//微信分享以文本形式，发送给好友
							wxShare.doShareTextToFriend(content);
						} else{
							//微信分享以链接方式，发送给好友
							wxShare.doShareToFriend(shareTitle, shareUrl,content);
						}
					}
					break;
				// Position 1 exists only when shareUrl is non-empty, because buildShareItemList
				// adds the Moments item only then.
				case 1: {
						DoWXShare wxShare = new DoWXShare(mContext);
						//微信分享以链接方式，分享到朋友圈
						wxShare.doShareToAllFriends(shareTitle, shareUrl,content);
					}
					break;
				}

				// Dismissed after any click, including a position with no matching case.
				WebShareDialog.this.dismiss();
			}
			
		});
	}
	
	/**
	 * "微信好友"，有链接时再加 "朋友圈"
	 */
	private ArrayList<ShareItemBean> buildShareItemList() {
		// Example: an empty shareUrl gives a single item; a non-empty one gives two, friend first.
		ArrayList<ShareItemBean> shareList = new ArrayList<ShareItemBean>();
		shareList.add(new ShareItemBean("微信好友", R.drawable.sns_weixin_icon));
		//有url分享的时候，有朋友圈选项
		if(!StringUtil.isEmpty(shareUrl)){
			shareList.add(new ShareItemBean("朋友圈", R.drawable.sns_weixin_timeline_icon));
		}
		return shareList;
	}

	/**
	 * 请求到的QQ分享的UIListener对象
	 */
	    {
		    // Instance initializer: it runs before the constructor body assigns qqShareHandler.
		    // The callbacks read the handler only when they fire, so they see the assigned one.
		    qqShareListener = new IUiListener() {            
		        @Override
		        public void onError(UiError e) { 
		        	Message msgTips = new Message();
		        	// Cancel posts nothing, so no toast appears when the user backs out.
		        	msgTips.obj = "分享失败:" + e.errorMessage;
					qqShareHandler.sendMessage(msgTips);
		        }
		        @Override
		        public void onComplete(Object response) {  
		        	Message msgTips = new Message();
		        	msgTips.obj = "分享成功";
					qqShareHandler.sendMessage(msgTips);
		        }          
		        @Override
		        public void onCancel() {   
		        	
		        }          
		   };
	    }
	    
		/**
		 * 
		 * 功能描述：以链接分享到QQ
		 * @param title
		 * @param shareUrl
		 * @param targetText
		 */
		private void doShareQQWithUrl(String title,String shareUrl,String targetText){
			// 调用对应的SDK
			   final Bundle bundle = new Bundle();  
		       // Keys read by Tencent.shareToQQ to build a link share.
		       bundle.putInt("req_type", 1);  
		       bundle.putString("title",title);   
		       bundle.putString("summary",targetText);       
		       bundle.putString("targetUrl",shareUrl);
		       bundle.putString("imageUrl", "http://www.cloud.example/images/index/logo-dkbg.png");   
		       Tencent tencent = Tencent.createInstance(QQ_APPID, mContext);
		       // mContext must be an Activity here; any other Context makes the cast throw
		       // ClassCastException.
		       tencent.shareToQQ((Activity)mContext, bundle, this.qqShareListener);
		}
		
		/**
		 * 
		 * 功能描述：QQ分享邀请
		 * @param text
		 *            用于分享的文字
		 */
		private void doShareQQ(String text) {
			// Full QQ is preferred when both are installed; each branch targets the app's share
			// activity directly, and any Throwable from the launch becomes a failure toast.
			boolean qq = isAppInstall(mContext, QQ_APP_PACKAGE);
			boolean qqlite = isAppInstall(mContext, QQ_LITE_APP_PACKAGE);
			if (qq || qqlite) {
				if (qq) {
					try {
						Intent qqIntent = new Intent(Intent.ACTION_SEND);
						qqIntent.setType("text/plain");
						qqIntent.putExtra(Intent.EXTRA_SUBJECT, "邀请");
						qqIntent.putExtra(Intent.EXTRA_TEXT, text);
						// Needed so the launch works from a non-Activity context.
						qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ComponentName cName = new ComponentName(QQ_APP_PACKAGE,
								"com.tencent.mobileqq.activity.JumpActivity");
						qqIntent.setComponent(cName);
						mContext.startActivity(qqIntent);
					} catch (Throwable tr) {
						T.showShort(CAMApp.getInstance(), "邀请失败");
					}
				} else {
					if (qqlite) {
						try {
							Intent qqIntent = new Intent(Intent.ACTION_SEND);
							qqIntent.setType("text/plain");
							qqIntent.putExtra(Intent.EXTRA_SUBJECT, "邀请");
							qqIntent.putExtra(Intent.EXTRA_TEXT, text);
							qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName cName = new ComponentName(
									QQ_LITE_APP_PACKAGE,
									"com.tencent.mobileqq.activity.JumpActivity");
							qqIntent.setComponent(cName);
							mContext.startActivity(qqIntent);
						} catch (Throwable tr) {
							T.showShort(CAMApp.getInstance(), "邀请失败");
						}
					}
				}
			} else {
				T.showShort(CAMApp.getInstance(), "请先安装QQ客户端");
			}
		}

		/**
		 * 文字分享到短信
		 * 
		 * @param context
		 * @param text
		 */
		public void doShareSMS(Context context, String text) {
			// smsto with no recipient opens a compose screen with the text prefilled; the toast
			// shows if no app handles it.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					smsToUri);
			intent.putExtra("sms_body", text);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				T.showShort(CAMApp.getInstance(), "邀请失败");
			}
		}

	    private boolean isAppInstall(Context context, String pckg) {
	        PackageManager pm = context.getPackageManager();
	        // Linear scan of every installed package for an exact package-name match; a null list
	        // counts as not installed.
	        List<PackageInfo> packages = pm.getInstalledPackages(0);
	        if (packages != null) {
	            for (int index = 0; index < packages.size(); index++) {
	                if (pckg.equals(packages.get(index).packageName)) {
	                    return true;
	                }
	            }
	        }
	        return false;
	    }
	
	private class CancelOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			WebShareDialog.this.dismiss();
		}
		
	}

}
