/*
 * Presents a grid of five share targets and starts the matching share flow when one is tapped. The
 * tap position maps directly onto the order built in buildShareItemList, so both must change
 * together. Positions 0 and 1 use DoWXShare, 2 opens an SMS composer, 3 an e-mail chooser, and 4 a
 * chooser over the apps that accept plain-text sends. onActivityResult turns the result codes
 * SUCCESSSHARE and FAILSHARE for request codes 0 to 3 into a toast naming the platform. Back, from
 * the title bar or the hardware key, finishes with a slide-right animation.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.attdreport.AttdReportShareAdapter;
import com.cyvonia.cam.android.phone.activity.attdreport.ShareItemBean;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseWatcherActivity {
	private static final String TENCENT = "腾讯微博";
	private final int SHARE_CLIENT = 1;
	private final int SHARE_ALL_IN_ONE = 2;
	private final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private final String QQ_APPID = "YOUR_QQ_APP_ID";
	private final String SINA_KEY = "YOUR_SINA_APP_KEY";



	private static final String SHARESUCCESS = "分享成功";
	private static final String SHAREFAIL = "分享失败";
	private static final String SINA = "新浪微博";
	private static final String RENREN = "人人";
	private static final int SINASHARE = 0;
	private static final int TENCENTSHARE = 1;
	private static final int WECHATSHARE = 2;
	private static final int RENRENSHARE = 3;
	private static final String WECHAT = "微信";
	/**
	 * Result codes, compared only against resultCode; SUCCESSSHARE shares the value 3 with the
	 * RENRENSHARE request code without conflict because those are matched on requestCode.
	 */
	public static final int SUCCESSSHARE = 3;
	public static final int FAILSHARE = 4;
	private CAMApp app;
	private Context mContext;
	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private ImageView gobackMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mContext = this;
		app = (CAMApp) getApplication();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than the two share codes, for example RESULT_CANCELED, produces no
		// toast.
		switch (requestCode) {
			case SINASHARE:
				if (resultCode == SUCCESSSHARE) {
					showToast(SINA + SHARESUCCESS);
				} else if (resultCode == FAILSHARE) {
					showToast(SINA + SHAREFAIL);
				}
				break;
			case TENCENTSHARE:
				if (resultCode == SUCCESSSHARE) {
					showToast(TENCENT + SHARESUCCESS);
				} else if (resultCode == FAILSHARE) {
					showToast(TENCENT + SHAREFAIL);
				}
				break;
			case WECHATSHARE:
				if (resultCode == SUCCESSSHARE) {
					showToast(WECHAT + SHARESUCCESS);
				} else if (resultCode == FAILSHARE) {
					showToast(WECHAT + SHAREFAIL);
				}
				break;
			case RENRENSHARE:
				if (resultCode == SUCCESSSHARE) {
					showToast(RENREN + SHARESUCCESS);
				} else if (resultCode == FAILSHARE) {
					showToast(RENREN + SHAREFAIL);
				}
				break;
			default:
				break;
		}
	}

	private void showToast(String msg) {
		Toast mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.share_toprelative);
		backLayout = (RelativeLayout) findViewById(R.id.share_back_layout);
		gobackMore = (ImageView) findViewById(R.id.gobackmore);
		NoScrollGrid gridView = (NoScrollGrid) findViewById(R.id.share_oursoft_grid);
		// A transparent selector and zero cache color hint remove the tap highlight; feedback
		// comes from the alpha animation started in onItemClick.
		gridView.setCacheColorHint(0);
		gridView.setFadingEdgeLength(0);
		gridView.setSelector(new ColorDrawable(0x00000000));

		AttdReportShareAdapter shareAdapter = new AttdReportShareAdapter(this,
				buildShareItemList());
		gridView.setAdapter(shareAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Animation mAnimation = AnimationUtils.loadAnimation(ShareActivity.this,
						R.anim.grid_item_alpha_anim);
				view.startAnimation(mAnimation);
				// Positions must match the list order in buildShareItemList, for example position
				// 2 is the SMS item added third there.
				switch (position) {
					case 0:
						DoWXShare share1 = new DoWXShare(ShareActivity.this);
						share1.doShareToFriend();
						break;
					case 1:
						DoWXShare share2 = new DoWXShare(ShareActivity.this);
						share2.doShareToAllFriends();
						break;
					case 2:
						shareSMS();
						break;
					case 3:
						shareMail();
						break;
					case 4:
						moreShare();
						break;
					default:
						break;
				}
			}
		});
		initSize();

		backLayout.setOnClickListener(new SetBackListener());
	}

	class SetBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	class ShareClickListenner implements View.OnClickListener {


		@Override
		public void onClick(View v) {

		}
	}

	private void initSize() {
		LayoutProportion lp = app.getProportion();
		titleLayout.getLayoutParams().height = lp.titleH;

			gobackMore.getLayoutParams().width = lp.title_backW;
			gobackMore.getLayoutParams().height = lp.title_backH;

	}

	/**
	 * Order defines the grid positions handled in onItemClick; reordering here without changing
	 * that switch sends taps to the wrong share flow.
	 */
	private ArrayList<ShareItemBean> buildShareItemList() {
		ArrayList<ShareItemBean> list = new ArrayList<ShareItemBean>();
		list.add(new ShareItemBean("微信好友", R.drawable.sns_weixin_icon));
		list.add(new ShareItemBean("朋友圈", R.drawable.sns_weixin_timeline_icon));
		list.add(new ShareItemBean("短信", R.drawable.sns_sms_icon));
		list.add(new ShareItemBean("邮件", R.drawable.sns_email_icon));
		list.add(new ShareItemBean("更多分享", R.drawable.sns_more_share));
		return list;
	}

	public void moreShare() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		PackageManager pack = getPackageManager();
		// Lists every activity that accepts a plain-text ACTION_SEND; when none exists nothing
		// happens.
		List<ResolveInfo> list = pack.queryIntentActivities(shareIntent, 0);

		if (!list.isEmpty()) {
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : list) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("text/plain");
				ActivityInfo activityInfo = info.activityInfo;
				// Entries with "bluetooth" in the package or class name are skipped and get no
				// intent.
				if (activityInfo.packageName.contains("bluetooth")
						|| activityInfo.name.contains("bluetooth")) {
					continue;
				}
				// Packages containing "gm" or classes containing "mail" get the full promotional
				// text, packages matched by the middle branch get only the web address, and all
				// others get the full text too.
				if (activityInfo.packageName.contains("gm")
						|| activityInfo.name.contains("mail")) {
					targeted.putExtra(Intent.EXTRA_TEXT, "哒咖办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example");
				} else if (activityInfo.packageName.contains("UCMobile")) {
					targeted.putExtra(Intent.EXTRA_TEXT, "http://www.office-app.example");
				} else {
					targeted.putExtra(Intent.EXTRA_TEXT, "哒咖办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example");
				}

				// Each intent is pinned to one package so the chooser shows each app with the text
				// chosen for it.
				targeted.setPackage(activityInfo.packageName);
				targetShareIntents.add(targeted);
				CAMLog.v("MyDebug", "info:" + activityInfo.packageName);
			}

			// The first targeted intent becomes the chooser's main target and the rest go in
			// EXTRA_INITIAL_INTENTS; with apps A, B and C, A is the main target and B and C are
			// the extra entries.
			Intent chooserIntent = Intent.createChooser(
					targetShareIntents.remove(0), "分享");
			if (chooserIntent == null) {
				return;
			}

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetShareIntents.toArray(new Parcelable[]{}));
			try {
				startActivity(chooserIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(ShareActivity.this, "没找到分享的应用", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void shareSMS() {
		// A bare "smsto:" opens the SMS app with no recipient and the body prefilled. On a device
		// without an SMS app, a short message is shown instead.
		Uri uri = Uri.parse("smsto:");
		Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
		localIntent.putExtra("sms_body", "哒咖办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example");

		try {
			startActivity(localIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(ShareActivity.this, "没找到分享的应用", Toast.LENGTH_SHORT).show();
		}

	}

	private void shareMail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "哒咖办公，简单、实用、快捷、高效的移动办公软件。访问网站了解详情并下载:www.office-app.example");
		// Sets a subject and body, then lets the user pick the mail client through a titled
		// chooser.
		startActivity(Intent.createChooser(emailIntent, "请选择邮件客户端"));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first down event of the back key, ignoring repeats from holding it; the
		// event is still passed to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}
		return super.dispatchKeyEvent(event);
	}
}
