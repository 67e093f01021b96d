/*
 * Shows the FileBean list passed in the "list" extra in a pager, starting at the "offset" index,
 * with an "n/total" title and a row of dots marking the current page. onCreate reads the extras,
 * builds the adapter in getData, finds views in intiView and then wires the pager and clicks in
 * setUpEvent, so each step depends on the one before. mPositon is the shared page index that the
 * page listener, the title, the dots and deletion all read. When "needdelete" is set, tapping the
 * operate area removes the current item. After any removal, leaving through goBack returns the
 * edited list and "itemid" with RESULT_OK.
 */
package com.cyvonia.cam.android.customform.view.photoview.instance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.view.photoview.HackyViewPager;
import com.cyvonia.cam.android.customform.view.photoview.instance.adapter.ImageScaleAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows media files full-screen in a swipeable pager.
 */
public class MediaGalleryActivity extends Activity {
	public static final int MSG_DOWNLOAD_SUCC = 1;
	public static final int MSG_DOWNLOAD_FAIL = 2;
	/**
	 * viewHandler acts only on this code, which the adapter's handler can send to close the
	 * gallery.
	 */
	public static final int MSG_PREVIEW_PHOTO_CLICK = 100;

	private HackyViewPager viewPager;
	private LinearLayout ll_root;
	private RelativeLayout rl_back;
	private RelativeLayout rl_operate;
	private LinearLayout ll_bottom_all;
	private ImageView img_delete;
	private ImageView img_more;
	private TextView tv_title;
	private ImageScaleAdapter imageScaleAdapter;
	private CustfImageLoader custfImageLoader;
	private CAMApp app;
	private ProgressDialog pd;
	private RelativeLayout rl_title;
	private LinearLayout ll_dots;
	private List<View> dotList = new ArrayList<View>();
	private DoWXShare wxShare;
	private LayoutProportion lp;

	private ArrayList<FileBean> picDataList;
	/**
	 * Index into picDataList of the page on screen, so it must stay below picDataList.size()
	 * whenever the list is non-empty.
	 */
	private int mPositon;
	private FileBean shareFile;
	private boolean isShareToTimeline;
	/**
	 * Taken from the "needdelete" extra; gates both the delete icon and the removal in
	 * BtnOperateOnClick.
	 */
	private boolean needDelete = false;
	private HashMap<String, FileBean> fidMap = new HashMap<String, FileBean>();
	private String itemId;
	/**
	 * Set on the first removal; it alone decides whether goBack sets a result.
	 */
	private boolean isModified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_gallery);
		CheckHitUtil.initSystemBar(this);
		app = CAMApp.getInstance();
		// lp must be read before intiView, which sizes the title bar from lp.titleH.
		lp = app.getProportion();
		custfImageLoader = app.getImageLoader();
		needDelete = getIntent().getBooleanExtra("needdelete", false);
		itemId = getIntent().getStringExtra("itemid");
		// getData must run first, because setUpEvent attaches the adapter it creates and the title
		// and dots read picDataList.
		getData();
		intiView();
		setUpEvent();
		// Dots are drawn here for the start page because the page listener only redraws them on
		// later page changes.
		initDot(mPositon);
	}

	private void setUpEvent() {
		rl_operate.setOnClickListener(new BtnOperateOnClick());
		viewPager.setAdapter(imageScaleAdapter);
		// The current item is set before the listener is attached, so the start page's title is
		// set by hand on the next line.
		viewPager.setCurrentItem(mPositon);
		setTitleNum(mPositon);
		rl_back.setOnClickListener(new BtnBackOnClick());
		setPagerChangeListener(viewPager);
		if (needDelete) {
			img_delete.setVisibility(View.VISIBLE);
		}
		img_more.setVisibility(View.GONE);
	}

	/**
	 * Returning false lets Handler's own handleMessage run too; it is passed to the adapter so
	 * taps inside a page can reach the activity.
	 */
	private Handler viewHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PREVIEW_PHOTO_CLICK:
				goBack();
				break;
			default:
				break;
			}

			return false;
		}
	});

	private void getData() {
		Intent intent = getIntent();
		// Without the "list" extra, picDataList is null and the later size() calls throw
		// NullPointerException.
		picDataList = (ArrayList<FileBean>) intent.getSerializableExtra("list");
		// The offset defaults to 0 and is used as given, with no clamping to the list size.
		mPositon = intent.getIntExtra("offset", 0);
		imageScaleAdapter = new ImageScaleAdapter(this, picDataList,
				custfImageLoader, viewHandler);
	}

	private void intiView() {
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		ll_bottom_all = (LinearLayout) findViewById(R.id.ll_bottom_all);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_operate = (RelativeLayout) findViewById(R.id.rl_operate);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		img_more = (ImageView) findViewById(R.id.img_more);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		rl_title.getLayoutParams().height = lp.titleH;
	}

	private void setPagerChangeListener(HackyViewPager pager) {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the shared index in step so that a delete removes the page the user is
				// looking at.
				mPositon = position;
				setTitleNum(position);
				initDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setTitleNum(int position) {
		// The int sum is evaluated before string concatenation, so position 2 in a list of 5 reads
		// "3/5".
		tv_title.setText(position + 1 + "/" + picDataList.size());
	}

	private void initDot(int selectedPosition) {
		// All dots are rebuilt on every call; clearing both the list and the layout keeps the
		// count equal to picDataList.size().
		dotList.clear();
		ll_dots.removeAllViews();
		for (int i = 0; i < picDataList.size(); i++) {
			ImageView img_dot = new ImageView(this);
			// With a single item, its dot is shown as selected whatever index is passed in.
			if (i == selectedPosition || picDataList.size() == 1) {
				img_dot.setImageResource(R.drawable.icon_dot_white_selected);
			} else {
				img_dot.setImageResource(R.drawable.icon_dot_white_normal);
			}

			// Each dot is a 5dp square with 2dp on each side, converted to pixels by
			// DensityUtil.dip2px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(MediaGalleryActivity.this, 5),
					DensityUtil.dip2px(MediaGalleryActivity.this, 5));
			layoutParams.setMargins(
					DensityUtil.dip2px(MediaGalleryActivity.this, 2), 0,
					DensityUtil.dip2px(MediaGalleryActivity.this, 2), 0);
			ll_dots.addView(img_dot, layoutParams);
			dotList.add(img_dot);
		}
	}

	private void rotation(float num) {
		View view = imageScaleAdapter.getPrimaryItem();
		if (view != null) {
			view.getRotation();
			view.setRotation(view.getRotation() + num);
			view.requestLayout();
		}
	}

	private class BtnBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goBack();
		}

	}

	/**
	 * The back key goes through goBack, so edits are returned exactly as they are for the
	 * on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// Without any edit no result is set, so the caller receives Activity's default
		// RESULT_CANCELED.
		if (isModified) {
			Intent intent = new Intent();
			intent.putExtra("list", picDataList);
			intent.putExtra("itemid", itemId);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private class BtnRotateOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_left) {
				rotation(90f);
			} else {
				rotation(-90f);
			}
		}

	}

	private class BtnOperateOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (needDelete) {
				// Later items shift down one place, so the same index now holds the next item.
				picDataList.remove(mPositon);
				isModified = true;
				// Deleting the last remaining item closes the gallery and returns an empty list
				// with RESULT_OK.
				if (picDataList.size() == 0) {
					goBack();
				} else if (picDataList.size() > 0
						&& mPositon >= picDataList.size()) {
					mPositon = picDataList.size() - 1;
					imageScaleAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(mPositon);
					// The title and dots are refreshed directly because setCurrentItem on an
					// unchanged index may not trigger onPageSelected.
					setTitleNum(mPositon);
					initDot(mPositon);
				} else {
					// The index is still valid here and now shows the item that followed the
					// deleted one.
					imageScaleAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(mPositon);
					setTitleNum(mPositon);
					initDot(mPositon);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
