/*
 * Lets the user pick up to a capped number of device pictures from a grid and returns their paths
 * to the caller. onCreate loads albums through AlbumHelper (or an empty album while storage
 * permission is missing), builds the grid over dataList, and wires a folder popup whose choice
 * refills that same list. Selection lives in the shared Bimp.tempSelectBitmap list, which onCreate
 * empties first; every tap, restart or folder change re-reads it to update the preview label and
 * the enabled state of the finish and preview buttons. Finishing puts the selected paths under
 * PATHS in the result.
 */
package com.cyvonia.cam.android.photo.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.adapter.AlbumGridViewAdapter;
import com.cyvonia.cam.android.photo.adapter.ListImageDirPopupWindow;
import com.cyvonia.cam.android.photo.bean.ImageBucket;
import com.cyvonia.cam.android.photo.util.AlbumHelper;
import com.cyvonia.cam.android.photo.util.Bimp;
import com.cyvonia.cam.android.photo.util.PicComparator;
import com.cyvonia.cam.android.photo.util.Res;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class PhotoActivity extends BaseWatcherActivity
		implements ListImageDirPopupWindow.OnImageDirSelected
{
	private Intent intent;
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;// 自定义的适配器
	private AlbumHelper helper;
	/**
	 * Album list with a synthetic "all pictures" bucket at index 0; it is static so
	 * initListPopupWindw can build the folder popup from it.
	 */
	public static List<ImageBucket> contentList;
	/* 最多选择图片的个数 */
	public static int maxNum;
	/* 已选图片数 */
	public static int num;
	/**
	 * Intent extra keys: PIC_NUM and MAX_NUM are read in onCreate, PATHS carries the result list.
	 */
	public static String PIC_NUM = "pic_num";
	public static String MAX_NUM = "max_num";
	public static String PATHS = "paths";
	private TextView finish, preview;
	private RelativeLayout backLay, choseLay, bottomLay, titleLay;
	private ImageView backImg, zhankaiImg;
	private LayoutProportion lp;
	private CAMApp app;
	private TextView tv, chose;
	/**
	 * Pictures currently shown in the grid; the adapter and the click handler both index into it
	 * by position.
	 */
	private ArrayList<PicInfo> dataList;
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	/**
	 * Storage permissions checked in onCreate and requested from the dialog's positive button.
	 */
	private final String[] permissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_photo);
		// Defaults give nine free slots when the caller passes neither extra.
		maxNum = getIntent().getIntExtra(MAX_NUM, 9);
		num = getIntent().getIntExtra(PIC_NUM, 0);
		Bimp.tempSelectBitmap.clear();
		mContext = this;
		app = CAMApp.getInstance();
		lp = app.getProportion();
		IntentFilter filter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, filter);

		Res.init(this);
		// A non-empty result means at least one permission is still missing.
		if(PermissionUtil.check(this, permissions).size() > 0)
		{// 缺少读写权限：先用空列表初始化，再弹dialog申请
			contentList = new ArrayList<ImageBucket>();
			dataList = new ArrayList<PicInfo>();
			// The bucket built here is empty, so the grid shows the no-photo view until permission
			// is granted.
			Collections.sort(dataList, new PicComparator());
			ImageBucket bucket = new ImageBucket();
			bucket.bucketName = "所有图片";
			bucket.imageList = new ArrayList<PicInfo>();
			bucket.imageList.addAll(dataList);
			bucket.count = dataList.size();
			contentList.add(0, bucket);
			final CustomDialog mDialog = new CustomDialog(this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n相册查看以及选中图片要进行压缩存储需要读写文件权限，是否申请读写文件权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes,
					new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							mDialog.dismiss();
							// When this runs, onCreate has already called initView, so the adapter
							// normally exists and only needs the new list; the popup is rebuilt
							// because initPic replaced the static contentList.
							Helper.getPermission(PhotoActivity.this, permissions, new PermissionManager.PermissionsListener() {
								@Override
								public void onPermissionGranted() {
									initPic();
									if(gridImageAdapter != null)
										gridImageAdapter.updateDataList(dataList);
									else
										initView();
									initListPopupWindw();
								}
							});
						}
					});
			mDialog.setNegativeButton(R.string.dialog_no,
					new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							mDialog.dismiss();
						}
					});
			// 显示新的Dialog
			mDialog.showDialog();
		}
		else
		{
			initPic();
		}
		// Runs in both branches, so the grid, listeners and popup always exist even while the
		// permission dialog is open.
		initView();
		initPropo();
		initListener();
		initListPopupWindw();
		isShowOkBt();
	}

	/**
	 * Each album is sorted with PicComparator, then all albums are concatenated and sorted again
	 * into one list. For example, albums of 3 and 5 pictures give a dataList of 8, a bucket count
	 * of 8, and a contentList of 3 entries once the combined bucket is inserted at index 0.
	 */
	private void initPic()
	{
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		ImageBucket bucket = new ImageBucket();
		bucket.bucketName = "所有图片";
		bucket.imageList = new ArrayList<PicInfo>();

		try
		{
			contentList = helper.getImagesBucketList(false);
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
			contentList = new ArrayList<ImageBucket>();
		}
		dataList = new ArrayList<PicInfo>();
		for(int i = 0; i < contentList.size(); i++)
		{
			Collections.sort(contentList.get(i).imageList, new PicComparator());
			dataList.addAll(contentList.get(i).imageList);
		}
		Collections.sort(dataList, new PicComparator());
		bucket.imageList.addAll(dataList);
		bucket.count = dataList.size();
		contentList.add(0, bucket);
	}

	/**
	 * Redraws the grid on the "data.broadcast.action" broadcast registered in onCreate and removed
	 * in onDestroy.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	private Context mContext;

	/** 初始化比例 */
	private void initPropo()
	{
		titleLay.getLayoutParams().height = lp.titleH;
		Helper.setHeightAndWidth(backImg,
				lp.title_backH,
				lp.title_backW);
		// Example: a layoutW of 1080 makes the selector 324 px wide and the arrow icon 32 px
		// square (1080 × 0.03 = 32.4, truncated).
		choseLay.getLayoutParams().width = (int)(lp.layoutW * 0.3);
		choseLay.getLayoutParams().height = lp.titleH / 2;
		zhankaiImg.getLayoutParams().width = (int)(lp.layoutW * 0.03);
		zhankaiImg.getLayoutParams().height = (int)(lp.layoutW * 0.03);
	}

	/**
	 * The popup fills the width and 70% of layoutH, so a layoutH of 1920 gives a height of 1344.
	 */
	private void initListPopupWindw()
	{
		double layH = lp.layoutH;
		// This local copy hides the static field of the same name.
		List<ImageBucket> contentList = PhotoActivity.contentList;
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir,
				null);
		mListImageDirPopupWindow = new ListImageDirPopupWindow((int)ViewGroup.LayoutParams.MATCH_PARENT,
				(int)(layH * 0.7), contentList, view);
		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Undoes the 0.3 dimming applied in ChoseListener when the popup opens.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	private void initView()
	{
		titleLay = (RelativeLayout)findViewById(R.id.multiple_photo_top);
		backLay = (RelativeLayout)findViewById(R.id.multiple_photo_goback);
		choseLay = (RelativeLayout)findViewById(R.id.chose_lay);
		bottomLay = (RelativeLayout)findViewById(R.id.bottom_layout);
		backImg = (ImageView)findViewById(R.id.multiple_photo_goback_icon);
		zhankaiImg = (ImageView)findViewById(R.id.zhankai_img);
		finish = (TextView)findViewById(R.id.multiple_photo_finish);
		finish.setOnClickListener(new FinishListener());
		backLay.setOnClickListener(new BackListener());
		chose = (TextView)findViewById(R.id.chose);
		choseLay.setOnClickListener(new ChoseListener());
		intent = getIntent();
		intent.getExtras();
		gridView = (GridView)findViewById(R.id.multiple_photo_grid);
		// The adapter gets the same selection list used everywhere else, so toggles it draws match
		// what getpath returns.
		gridImageAdapter = new AlbumGridViewAdapter(this,
				dataList,
				Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView)findViewById(R.id.no_photo_tv);
		// The no-photo text appears whenever dataList is empty.
		gridView.setEmptyView(tv);
		preview = (TextView)findViewById(R.id.preview);
		preview.setText("预览(" + Bimp.tempSelectBitmap.size() + "/" + getSize() + ")");
	}
	
	/**
	 * Paths come back in the order the pictures were selected; with nothing selected the list is
	 * empty.
	 */
	public ArrayList<String> getpath()
	{
		ArrayList<String> list = new ArrayList<String>();
		if(Bimp.tempSelectBitmap.size() > 0)
		{
			for(int i = 0; i < Bimp.tempSelectBitmap.size(); i++)
			{
				list.add(Bimp.tempSelectBitmap.get(i).getPath());
			}
		}
		return list;
	}

	private void initListener()
	{

		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener()
		{

			@Override
			public void onItemClick(ToggleButton toggleButton,
					int position,
					boolean isChecked,
					RelativeLayout btn)
			{
				// Once the free slots are full, the toggle is forced off. Tapping a picture that
				// is already selected removes it; tapping any other picture shows the limit toast
				// instead. With maxNum 9 and num 3 there are 6 slots, so a seventh new picture is
				// refused.
				if(Bimp.tempSelectBitmap.size() >= getSize())
				{
					toggleButton.setChecked(false);
					if(!removeOneData(dataList.get(position)))
					{
						Toast.makeText(PhotoActivity.this,
								"最多只能选" + maxNum + "张",
								0).show();
					}
					else
					{
						btn.setBackgroundColor(Color.parseColor("#00000000"));
						isShowOkBt();
					}
					return;
				}

				btn.setBackgroundResource(R.drawable.plugin_camera_choose_back);
				if(isChecked)
				{
					btn.setBackgroundResource(R.drawable.plugin_camera_choose_back);
					Bimp.tempSelectBitmap.add(dataList.get(position));
					preview.setText("预览(" + Bimp.tempSelectBitmap.size() + "/"
							+ getSize() + ")");
				}
				else
				{
					btn.setBackgroundColor(Color.parseColor("#00000000"));
					Bimp.tempSelectBitmap.remove(dataList.get(position));
					preview.setText("预览(" + Bimp.tempSelectBitmap.size() + "/"
							+ getSize() + ")");
				}
				isShowOkBt();
			}
		});
		preview.setOnClickListener(new PreviewListener());
	}

	/**
	 * Free slots are maxNum minus the pictures the caller already holds; if num is at or above
	 * maxNum this is zero or less, so every tap takes the capacity branch.
	 */
	public int getSize()
	{
		return maxNum - num;
	}

	/**
	 * Returns true only if the picture was selected and has now been removed.
	 */
	private boolean removeOneData(PicInfo data)
	{
		if(Bimp.tempSelectBitmap.contains(data))
		{
			Bimp.tempSelectBitmap.remove(data);
			preview.setText("预览(" + Bimp.tempSelectBitmap.size() + "/" + getSize()
					+ ")");
			return true;
		}
		return false;
	}

	/**
	 * The finish and preview buttons are clickable only while at least one picture is selected.
	 */
	public void isShowOkBt()
	{
		if(Bimp.tempSelectBitmap.size() > 0)
		{
			preview.setText("预览(" + Bimp.tempSelectBitmap.size() + "/"
					+ getSize() + ")");
			finish.setPressed(true);
			finish.setClickable(true);
			preview.setPressed(true);
			preview.setClickable(true);
		}
		else
		{
			preview.setText("预览(" + Bimp.tempSelectBitmap.size() + "/"
					+ getSize() + ")");
			preview.setPressed(false);
			preview.setClickable(false);
			finish.setPressed(false);
			finish.setClickable(false);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back clears the helper's cache and closes without setting a result.
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if(helper != null)
				{
					helper.clear();
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
		}
		return false;
	}

	@Override
	protected void onRestart()
	{
		// Refreshes the label and buttons from the selection list as it stands on return to this
		// screen.
		isShowOkBt();
		super.onRestart();
	}

	private class FinishListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			if(helper != null)
			{
				helper.clear();
			}
			Intent intent = new Intent();
			// The path list is read before finish(), while the selection is still held.
			intent.putExtra(PATHS, getpath());
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}

	}

	private class BackListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			if(helper != null)
			{
				helper.clear();
			}
			// No setResult call here, so the caller receives RESULT_CANCELED.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

	}

	private class PreviewListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(PhotoActivity.this, NewPhotoFilterActivity.class);
			// The preview screen receives the selection list itself rather than the path strings.
			intent.putExtra("image_urls", Bimp.tempSelectBitmap);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy()
	{
		if(broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void selected(ImageBucket folder)
	{ // 接口回调，点击某个目录，在界面显示目录下的图片就是这里
		// Contents are replaced in place instead of reassigning dataList, so the adapter keeps the
		// same list object and only needs notifyDataSetChanged.
		dataList.clear();
		dataList.addAll(folder.imageList);
		gridImageAdapter.notifyDataSetChanged();
		mListImageDirPopupWindow.dismiss();
		chose.setText(folder.bucketName);
	}

	private class ChoseListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
			// The folder popup opens anchored to the bottom bar, and the window is dimmed to 0.3
			// alpha until the dismiss listener restores it.
			mListImageDirPopupWindow.showAsDropDown(bottomLay, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = .3f;
			getWindow().setAttributes(lp);
		}

	}
}
