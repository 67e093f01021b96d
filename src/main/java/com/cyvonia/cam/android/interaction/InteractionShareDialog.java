/*
 * Shows a dialog, closed by an outside touch or the cancel area, whose grid lists five share
 * targets: colleague selection, WeChat chat, WeChat timeline, SMS and email. A tapped cell is
 * dispatched by its position. Every target reuses the title, description, thumbnail URL and link
 * given to the constructor. Before dispatching, the dialog checks that Wi-Fi or mobile data is
 * connected or connecting; if neither is, it only shows a toast.
 */
package com.cyvonia.cam.android.interaction;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.attdreport.ShareItemBean;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;

public class InteractionShareDialog extends Dialog {
	private final int SHARE_CLIENT = 1;
	private final int SHARE_ALL_IN_ONE = 2;
	private final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
	private final String QQ_APPID = "YOUR_QQ_APP_ID";
	private final String SINA_KEY = "YOUR_SINA_APP_KEY";
	private RelativeLayout body = null;
	private Context mContext;
	private String url;
	private String mTitle,mDesc,mImage;
	

	public InteractionShareDialog(final Context context, int theme,String title,String content,String image,String URL) {
		super(context, theme);
		mTitle = title;
		mDesc = content;
		mImage = image;
		url = URL;
		mContext = context;
		setCanceledOnTouchOutside(true);
		// The layout is inflated without a parent and becomes the dialog's content. initBody reads
		// body, so body must be set before it runs.
		body = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.att_report_share, null);
		setContentView(body);
		initBody();
	}

	private void initBody() {
		RelativeLayout cancelLayout = (RelativeLayout) body
				.findViewById(R.id.att_report_share_cancel_layout);
		NoScrollGrid gridview = (NoScrollGrid) body.findViewById(R.id.att_report_share_grid);

		// The zero cache hint, zero fading edge and transparent selector remove the grid's default
		// highlight and edge effects.
		gridview.setCacheColorHint(0);
		gridview.setFadingEdgeLength(0);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(new InteractionShareAdapter(mContext, buildShareItemList()));
		cancelLayout.setOnClickListener(new CancelOnClickListener());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.grid_item_alpha_anim));
				
				ConnectivityManager connectivity = (ConnectivityManager) mContext
		                .getSystemService(Context.CONNECTIVITY_SERVICE);
				// Each network type is queried separately, and a null NetworkInfo counts as not
				// connected.
				NetworkInfo info0 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo info1 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				boolean wifiConn = info0 != null && info0.isConnectedOrConnecting();
				boolean mobileConn = info1 != null && info1.isConnectedOrConnecting();
				if(!(wifiConn || mobileConn)){
					Toast.makeText(mContext, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
				}else{
					// Positions 0 to 4 follow the order in which buildShareItemList adds items, so
					// a new target must be added at the same index in both places. Any other
					// position does nothing.
					switch (position) {
					case 0:
						shareToWorkmate(mContext);
						break;
					case 1:
						// A new sharer is created for each tap. Its network work runs on its own
						// thread, and the dialog is not dismissed.
						DoWXShareInteraction interaction = new DoWXShareInteraction(InteractionShareDialog.this.mContext, mTitle,mDesc,mImage);
						interaction.doReportShareToFriend(url);
						break;
					case 2:
						
						DoWXShareInteraction interaction2 = new DoWXShareInteraction(InteractionShareDialog.this.mContext, mTitle,mDesc,mImage);
						interaction2.doReportShareToAllFriends(url);
						
						break;
					case 3:
						shareSMS(mContext);
						break;
					case 4:
						shareMail(mContext);
						break;
					default:
						break;
					}
				}

			}
		});

	}

	private ArrayList<ShareItemBean> buildShareItemList() {
		ArrayList<ShareItemBean> list = new ArrayList<ShareItemBean>();

		ShareItemBean item1 = new ShareItemBean("同事", R.drawable.sns_confrere_icon);
		list.add(item1);

		ShareItemBean item3 = new ShareItemBean("微信好友", R.drawable.sns_weixin_icon);
		list.add(item3);

		ShareItemBean item4 = new ShareItemBean("朋友圈", R.drawable.sns_weixin_timeline_icon);
		list.add(item4);

		ShareItemBean itemSMS = new ShareItemBean("短信", R.drawable.sns_sms_icon);
		list.add(itemSMS);

		ShareItemBean itemMail = new ShareItemBean("邮件", R.drawable.sns_email_icon);
		list.add(itemMail);

		return list;
	}
	
	/**
	 * 分享短信
	 * 
	 * @param context
	 */
	private void shareSMS(Context context) {
		// The empty smsto: URI opens a composer with no recipient. The body joins title,
		// description and url, so title A, description B and url u give "A,B:u" after the
		// bracketed prefix.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
		mIntent.putExtra("sms_body", "【哒咔办公】"+mTitle+","+mDesc+":"+url);
		// If no app handles the view intent, startActivity throws ActivityNotFoundException, and
		// the user sees a toast instead.
		try {
			context.startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "没找到分享的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the same text as the SMS body under a fixed subject and lets the user pick the app
	 * through a chooser.
	 */
	private void shareMail(Context context) {
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
		intent.putExtra(Intent.EXTRA_TEXT, "【哒咔办公】"+mTitle+","+mDesc+":"+url);
		context.startActivity(Intent.createChooser(intent,"请选择邮件客户端"));
	}
	
	private class CancelOnClickListener implements android.view.View.OnClickListener{

		public void onClick(View v) {
			dismiss();
		}
	}
	/**
	 * Opens the staff picker for a result with request code 0, started from MyInteractionActivity
	 * with a slide transition. For any other context the intent is built but never started.
	 */
	public void shareToWorkmate(Context context) {

		Intent intent = new Intent();
		intent.setClass(context, SelectStaffActivity.class);
		intent.putExtra("hasSelf", false);
		intent.putExtra("type", 0);
		intent.putExtra("selectGroupWay", 1);
		
		if(context instanceof MyInteractionActivity){
			MyInteractionActivity activity = (MyInteractionActivity) context;
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(R.anim.push_left_in, 
						R.anim.push_left_out);
		}
	}
	
}
