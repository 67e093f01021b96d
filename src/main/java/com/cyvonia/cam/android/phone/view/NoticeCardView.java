/*
 * Shows announcements in a card made of a title bar, a list filled by initValue, a no-data
 * message, a loading overlay and a translucent grey overlay for edit mode. Tapping the "more" area
 * opens AnnounceActivity. Only the single-argument constructor inflates the layout and looks up
 * the child views; the other constructors leave those fields null. The title bar height and the
 * card height both scale from timeLay_h in the app-wide LayoutProportion.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.AnnounceActivity;
import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.NoticeCardAdapter;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

public class NoticeCardView extends RelativeLayout {

	private Context mContext;
	// 标题栏
	private RelativeLayout title_lay;
	// 更多和没数据的时候显示
	private RelativeLayout more_lay, nodata_lay, baffle_lay;
	private ForScrollListView notice_list;
	private ImageView nodata_iv;

	private RelativeLayout grey_lay;
	// 顶部控件
	private ImageView icon_iv, more_iv;
	private TextView nodata_tv, name_tv;
	// 参数设置
	private CAMApp app;
	private LayoutProportion lp;
	private int dp20 = 0;
	private NoticeCardAdapter adapter;
	
	/**
	 * This text goes into the no-data message when showNoData is called.
	 */
	public static final String CARD_NODATA = "暂无公告";

	public NoticeCardView(Context context) {
		super(context);
		mContext = context;
		app = CAMApp.getInstance();
		lp = app.getProportion();
		LayoutInflater.from(context);
		inflate(mContext, R.layout.cardview_notice, this);
		// dp20 is computed before initView because initView uses it to make the progress bar 20 dp
		// square.
		dp20 = DensityUtil.dip2px(mContext, 20);
		initView();
	}

	public NoticeCardView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public NoticeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	private void initView() {
		title_lay = (RelativeLayout) findViewById(R.id.noticecard_title);
		more_lay = (RelativeLayout) findViewById(R.id.noticecard_more_lay);
		nodata_lay = (RelativeLayout) findViewById(R.id.noticecard_nodata_lay);
		baffle_lay = (RelativeLayout) findViewById(R.id.noticecard_baffle_lay);
		notice_list = (ForScrollListView) findViewById(R.id.noticecard_list);
		notice_list.setFadingEdgeLength(0);
		notice_list.setCacheColorHint(0);
		nodata_iv = (ImageView) findViewById(R.id.noticecard_none_img);
		grey_lay = (RelativeLayout) findViewById(R.id.noticecard_grey_lay);

		icon_iv = (ImageView) findViewById(R.id.noticecard_icon);
		more_iv = (ImageView) findViewById(R.id.noticecard_more);
		nodata_tv = (TextView) findViewById(R.id.noticecard_none_text);
		name_tv = (TextView) findViewById(R.id.noticecard_cardname);

		// 设置标题
		title_lay.getLayoutParams().height = (int) (lp.timeLay_h * 1.3);

		notice_list.setDividerHeight(0);

		notice_list.setFocusable(false);

		// The loading overlay's content is inflated separately and added to baffle_lay, so
		// setLoding only has to toggle baffle_lay's visibility.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffle_lay.addView(view);
		bar.getLayoutParams().height = dp20;
		bar.getLayoutParams().width = dp20;

		more_lay.setOnClickListener(new GotoNoticeClick());

	}

	/*************************** 页面处理start **********************************/

	// 请求数据中
	public void setLoding(boolean visi) {
		if (visi) {
			// Shows or hides the overlay that holds the progress bar added in initView.
			baffle_lay.setVisibility(View.VISIBLE);
		} else {
			baffle_lay.setVisibility(View.GONE);
		}
	}

	public void setEtditModel(boolean visi) {
		if (visi) {
			grey_lay.setVisibility(View.VISIBLE);
			// An alpha of 63 out of 255 makes the grey background about one quarter opaque. The
			// empty click listener makes the overlay clickable, so taps are consumed there and
			// don't reach the card beneath, including the "more" area.
			grey_lay.getBackground().setAlpha(63);
			grey_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			grey_lay.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示无数据
	 */
	public void showNoData() {
		nodata_tv.setText(CARD_NODATA);
		nodata_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示有数据
	 */
	public void showData() {
		// This only hides the no-data message; initValue sets the list's own visibility.
		nodata_lay.setVisibility(View.GONE);
	}

	public void initParams() {
		double height = 0;
		ViewGroup.LayoutParams params = null;
		// The view must already have layout params from its parent. The height is timeLay_h * 5.2
		// plus 20 dp; for 100 px at density 3 that is 520 + 60 = 580 px, written into the existing
		// params object.
		params = getLayoutParams();
		height = lp.timeLay_h * 5.2;
		params.height = (int) height + (dp20);

	}

	public void initValue(ListData<Announcement> data) {
		// Non-empty data gets a new NoticeCardAdapter on each call, while empty data shows the
		// no-data message and hides the list. Both paths reset the card height through initParams.
		if (data.size() > 0) {
			notice_list.setVisibility(View.VISIBLE);
			adapter = new NoticeCardAdapter(mContext, data);
			notice_list.setAdapter(adapter);

			showData();
			initParams();
		} else {
			showNoData();
			notice_list.setVisibility(View.GONE);
			initParams();
		}
	}

	/*************************** 页面处理end **********************************/

	/*************************** 事件处理start **********************************/

	private class GotoNoticeClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the announcement screen and passes the back label string under the "back"
			// extra.
			Intent intent = new Intent(mContext, AnnounceActivity.class);
			intent.putExtra("back", getResources().getString(R.string.back));

			mContext.startActivity(intent);
		}
	}
	/*************************** 事件处理end **********************************/

}
