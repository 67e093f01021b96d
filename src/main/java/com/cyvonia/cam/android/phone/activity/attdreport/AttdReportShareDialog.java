/*
 * Bottom share sheet for a report address. The constructor inflates the layout, and initBody fills
 * a grid through AttdReportShareAdapter with the items from buildShareItemList. Tapping a cell
 * plays a short alpha animation, then dispatches on position to DoWXShare's friend or all-friends
 * report share with the address. The cancel area and touches outside the dialog dismiss it.
 */
package com.cyvonia.cam.android.phone.activity.attdreport;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;

import java.util.ArrayList;

public class AttdReportShareDialog extends Dialog {
	private final int SHARE_CLIENT = 1;
	private final int SHARE_ALL_IN_ONE = 2;
	private final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private final String QQ_APPID = "YOUR_QQ_APPID";// QQ
	private final String SINA_KEY = "YOUR_SINA_KEY";// 新浪微博key

	private String url;

	private RelativeLayout body = null;
	private Context mContext;

	public AttdReportShareDialog(Context mContext, int theme, String url) {
		super(mContext, theme);

		this.url = url;
		this.mContext = mContext;
		// Tapping outside the sheet closes it, as the cancel area does.
		this.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		body = (RelativeLayout) inflater
				.inflate(R.layout.att_report_share, null);
		setContentView(body);

		initBody();
	}

	private void initBody() {
		RelativeLayout cancelLayout;

		cancelLayout = (RelativeLayout) body
				.findViewById(R.id.att_report_share_cancel_layout);

		NoScrollGrid gridView = (NoScrollGrid) body.findViewById(R.id.att_report_share_grid);
		gridView.setCacheColorHint(0);
		gridView.setFadingEdgeLength(0);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid's positions come straight from the list built here, which ties them to the
		// switch in the click listener.
		gridView.setAdapter(new AttdReportShareAdapter(mContext, buildShareItemList()));

		cancelLayout.setOnClickListener(new CancelOnClickListener());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim);
				view.startAnimation(animation);
				// The position matches the order in buildShareItemList: 0 is the first item and 1
				// the second. Any other position does nothing, so a new item also needs a new case
				// here.
				switch (position) {
				case 0:
					// A new DoWXShare is created on each tap, using the dialog's context.
					DoWXShare doShare = new DoWXShare(mContext);
					doShare.doReportShareToFriend(url);
					break;
				case 1:
					DoWXShare doShare2 = new DoWXShare(mContext);
					doShare2.doReportShareToAllFriends(url);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The order of the adds sets each cell's grid position and therefore which share call it
	 * triggers.
	 */
	private ArrayList<ShareItemBean> buildShareItemList(){
		ArrayList<ShareItemBean> list = new ArrayList<ShareItemBean>();
		
		list.add(new ShareItemBean("微信好友", R.drawable.sns_weixin_icon));
		list.add(new ShareItemBean("朋友圈", R.drawable.sns_weixin_timeline_icon));
		
		return list;
	}
	
	private class CancelOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AttdReportShareDialog.this.dismiss();
		}
	}
}
