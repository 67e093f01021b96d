/*
 * Shows a dialog with a four-cell grid of invitation channels: colleagues, WeChat friend, QQ
 * friend and SMS. The position of the tapped cell picks the channel, the share runs, and the
 * dialog closes. The invitation text comes from the constructor and an optional link from
 * setShareUrl, which must be set before a cell is tapped. Without a link plain text is shared;
 * with one, the link is sent as a link share or appended to the SMS text. QQ SDK results arrive
 * through qqShareListener and are shown as toasts by a handler on the main looper.
 */
package com.cyvonia.cam.android.videomeeting.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.attdreport.AttdReportShareAdapter;
import com.cyvonia.cam.android.phone.activity.attdreport.ShareItemBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class InviteAVMeetDialog extends Dialog {

	private String content;
	private String shareUrl;
	private Context mContext;

	private final int SHARE_CLIENT = 1;
	private final int SHARE_ALL_IN_ONE = 2;

	private final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";

	private final String QQ_APPID = "YOUR_QQ_APP_ID";

	private final String SINA_KEY = "YOUR_SINA_APP_KEY";

	/**
	 * These are the package names isAppInstall checks for; doShareQQ prefers the full client over
	 * the lite one.
	 */
	private static final String QQ_APP_PACKAGE = "com.tencent.mobileqq";
	private static final String QQ_LITE_APP_PACKAGE = "com.tencent.qqlite";
	private RelativeLayout body = null;
	private InviteMatesListener inviteMatesListener;
	
	private Handler qqShareHandler;
	public InviteAVMeetDialog(Context context, int theme, String content,
			InviteMatesListener inviteMatesListener) {
		super(context, theme);
		this.content = content;
		this.mContext = context;
		// The handler runs on the context's main looper, so toasts from QQ callbacks appear on the
		// UI thread, and it shows only String payloads.
		qqShareHandler = new Handler(mContext.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null && msg.obj instanceof String)
					T.showShort(CAMApp.getInstance(),
							(String) msg.obj);
			};
		};
		this.inviteMatesListener=inviteMatesListener;
		// Tapping outside the dialog closes it, the same as the cancel row.
		this.setCanceledOnTouchOutside(true);
		body = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.att_report_share, null);
		setContentView(body);
		// initBody finds its views in body, so it must run after the layout is inflated.
		initBody();
	}

	/**
	 * This is read when a cell is tapped; a null or empty value means text-only sharing on every
	 * channel except colleagues.
	 */
	public void setShareUrl(String url) {
		this.shareUrl = url;
	}

	private void initBody() {
		RelativeLayout rlyBack = (RelativeLayout) body
				.findViewById(R.id.att_report_share_cancel_layout);
		TextView title = (TextView) body
				.findViewById(R.id.att_report_share_title_text);
		title.setText("邀请方式");
		NoScrollGrid grid = (NoScrollGrid) body
				.findViewById(R.id.att_report_share_grid);
		// A zero cache hint, zero fading edge and a transparent selector remove the default grid
		// highlight, leaving the alpha animation as the only click feedback.
		grid.setCacheColorHint(0);
		grid.setFadingEdgeLength(0);
		grid.setSelector(new ColorDrawable(0));
		grid.setAdapter(new AttdReportShareAdapter(mContext,
				buildShareItemList()));
		rlyBack.setOnClickListener(new CancelOnClickListener());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.grid_item_alpha_anim));
				// Positions follow the order of buildShareItemList, so reordering that list
				// changes which action each cell runs.
				switch (position) {
				case 0:
					// With no listener set, the colleagues cell only closes the dialog.
					if (inviteMatesListener!=null) {
						inviteMatesListener.onClickInviteMates();
					}
					break;
				case 1:
					DoWXShare doWXShare = new DoWXShare(mContext);
					if(StringUtil.isEmpty(shareUrl)){
						doWXShare.doShareTextToFriend(content);
					}else{
						doWXShare.doShareToFriend("邀请", shareUrl,
								buildWXShare(content));
					}
					break;
				case 2:
					if(StringUtil.isEmpty(shareUrl)){
						doShareQQ(content);
					}else{
						doShareQQWithUrl("邀请", shareUrl,
								buildWXShare(content));		
					}
					break;
				case 3:
					if(StringUtil.isEmpty(shareUrl)){
						doShareSMS(mContext, content);
					}else{
						doShareSMS(mContext, buildSMSShare(content));
					}
					break;
				}
				// The dialog closes after every cell tap, whether the share starts or fails.
				dismiss();
			}
		});
	}

	private class CancelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}

	}

	/**
	 * Builds the labels and icons for the four cells; an item added here needs a matching case in
	 * the click switch, or tapping it only closes the dialog.
	 */
	private ArrayList<ShareItemBean> buildShareItemList() {
		ArrayList<ShareItemBean> list = new ArrayList<ShareItemBean>();

		ShareItemBean confrere = new ShareItemBean("同事",
				R.drawable.sns_confrere_icon);
		list.add(confrere);

		ShareItemBean wxFriend = new ShareItemBean("微信好友",
				R.drawable.sns_weixin_icon);
		list.add(wxFriend);

		ShareItemBean qqFriend = new ShareItemBean("QQ好友",
				R.drawable.sns_qqfriends_icon);
		list.add(qqFriend);

		ShareItemBean sms = new ShareItemBean("短信", R.drawable.sns_sms_icon);
		list.add(sms);
		return list;
	}

	/**
	 * onError and onComplete pass a failure message or a success text to qqShareHandler for a
	 * toast; a cancelled share shows nothing.
	 */
	private IUiListener qqShareListener = new IUiListener() {

		@Override
		public void onError(UiError error) {
			Message msg = new Message();
			msg.obj = "分享失败:" + error.errorMessage;
			qqShareHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(Object response) {
			Message msg = new Message();
			msg.obj = "分享成功";
			qqShareHandler.sendMessage(msg);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * The SDK bundle uses req_type 1 with a title, summary, target link and a fixed logo image.
	 * mContext is cast to Activity, so this path needs an Activity context.
	 */
	private void doShareQQWithUrl(String title, String targetUrl, String summary) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);

		bundle.putString("summary", summary);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("imageUrl",
				"http://www.cloud.example/images/index/logo-dkbg.png");
		// A new Tencent instance is created for each share.
		Tencent.createInstance(QQ_APPID, mContext).shareToQQ(
				(Activity) mContext, bundle,
				qqShareListener);
	}

	/**
	 * If neither QQ client is installed, a toast asks the user to install one. Otherwise the text
	 * goes by ACTION_SEND straight to the JumpActivity component of the installed client, full QQ
	 * first.
	 */
	private void doShareQQ(String txt) {
		boolean hasQQ = isAppInstall(mContext, QQ_APP_PACKAGE);
		boolean hasQQLite = isAppInstall(mContext, QQ_LITE_APP_PACKAGE);
		if (!hasQQ && !hasQQLite) {
			T.showShort(CAMApp.getInstance(), "请先安装QQ客户端");
			return;
		}
		if (hasQQ) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "邀请");
				intent.putExtra(Intent.EXTRA_TEXT, txt);
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName(QQ_APP_PACKAGE,
						"com.tencent.mobileqq.activity.JumpActivity"));
				mContext.startActivity(intent);
			} catch (Throwable e) {
				// Any failure to start QQ, including a missing component, shows the invite-failed
				// toast.
				T.showShort(CAMApp.getInstance(), "邀请失败");
			}
		} else if (hasQQLite) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "邀请");
				intent.putExtra(Intent.EXTRA_TEXT, txt);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName(QQ_LITE_APP_PACKAGE,
						"com.tencent.mobileqq.activity.JumpActivity"));
				mContext.startActivity(intent);
			} catch (Throwable e) {
				T.showShort(CAMApp.getInstance(), "邀请失败");
			}
		}
	}

	/**
	 * Opens the SMS composer with no recipient and the message prefilled. If no app handles smsto,
	 * a failure toast is shown.
	 */
	public void doShareSMS(Context context, String meassage) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		mIntent.putExtra("sms_body", meassage);
		try {
			context.startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			T.showShort(CAMApp.getInstance(), "邀请失败");
		}
	}

	/**
	 * Scans every installed package for an exact name match, and returns false when the list is
	 * null or empty.
	 */
	private boolean isAppInstall(Context context, String appPackageName) {
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String installedPackageName = pinfo.get(i).packageName;
				if (appPackageName.equals(installedPackageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends a "meeting link is" phrase and shareUrl with no separator: content "A" and shareUrl
	 * "u" give "A参会链接为u".
	 */
	private String buildSMSShare(String content2) {
		StringBuilder sb = new StringBuilder(content2);
		sb.append("参会链接为").append(shareUrl);
		return sb.toString();
	}
	
	/**
	 * Appends a "tap to join" phrase; the result is the summary for both WeChat and QQ link
	 * shares.
	 */
	private String buildWXShare(String content2) {
		StringBuilder sb = new StringBuilder(content2);
		sb.append("点击参会");
		return sb.toString();
	}
	/**
	 * The caller implements this to handle the colleagues cell.
	 */
	public interface InviteMatesListener {
		public void onClickInviteMates();
	}
}
