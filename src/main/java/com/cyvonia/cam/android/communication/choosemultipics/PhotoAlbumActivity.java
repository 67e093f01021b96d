/*
 * Lists the phone's image albums in a grid once READ_EXTERNAL_STORAGE is granted, with all setup
 * running in the permission callback. Tapping an album hands its images to CAMApp and opens
 * ImageGridActivity for a result. On RESULT_OK, the album at the returned position takes the app's
 * current image list. The selection itself lives in CAMApp's select map, shared with the image
 * grid: it is saved and restored across recreation and cleared on back or cancel. onDestroy clears
 * the app's image list.
 */
package com.cyvonia.cam.android.communication.choosemultipics;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.util.AppManager;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.HashMap;
import java.util.List;

/**
 * 选择相册页面
 *
 */
public class PhotoAlbumActivity extends BaseWatcherActivity{
	private List<ImageBucket> dataList;
	private GridView gridView;
	private ImageBucketAdapter adapter;//自定义的适配器
	private AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_BUCKET_NAME = "bucketname";
	private RelativeLayout titleLayout;
	private RelativeLayout cancelLayout;
	/**
	 * True between opening an album's grid and getting its result.
	 */
	private boolean isUserStartImageGridActivity;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		// Until the grant arrives, helper, dataList and the views stay unset. A denial shows a
		// dialog leading to settings instead.
		Helper.getPermission(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                new PermissionManager.PermissionsListener() {
                    @Override
                    public void onPermissionGranted() {
                		// Order matters: the helper is initialised before initData queries
                		// buckets, and initData fills dataList before initView hands it to the
                		// adapter. initView also finds titleLayout before initLayoutSize resizes
                		// it.
                		helper = AlbumHelper.getHelper();
                		helper.init(getApplicationContext());
                		initData(savedInstanceState);
                		initView();
                		initLayoutSize();
                		AppManager.getAppManager().addActivity(PhotoAlbumActivity.this);
                    }
                    @Override
                    public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> listDeniedPermission) {
                        super.onPermissionDenied(listDeniedPermission);
                        Helper.showGoSettingDlg(PhotoAlbumActivity.this, listDeniedPermission);
                    }
                });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the album image list held in CAMApp once this screen is gone.
		CAMApp.getInstance().clearImageList();
	}
	
	@SuppressWarnings("unchecked")
	private void initData(Bundle savedInstanceState){
		isUserStartImageGridActivity = false;
		// After recreation the saved selection is reused; the buckets are queried again, as no
		// bucket list is saved.
		if(savedInstanceState != null) {
			dataList = (List<ImageBucket>)savedInstanceState.getSerializable(EXTRA_IMAGE_LIST);
			if(dataList == null)
				dataList = helper.getImagesBucketList(true);
			restoreSelectMap(savedInstanceState);
		}else{
			// If the query throws SecurityException, dataList stays null and the adapter is built
			// with it.
			try {
				dataList = helper.getImagesBucketList(true);
			}catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void initView() {
		titleLayout = (RelativeLayout)findViewById(R.id.choose_multi_pics_title);
		cancelLayout = (RelativeLayout)findViewById(R.id.choose_multi_pics_cancel_layout);
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this,dataList,gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    Intent intent = new Intent(PhotoAlbumActivity.this,ImageGridActivity.class);
			    // The album's images pass through CAMApp rather than the intent. The literal keys
			    // equal EXTRA_POSITION and EXTRA_BUCKET_NAME, and the position comes back in the
			    // result.
			    CAMApp.getInstance().addImageList(dataList.get(position).imageList);
			    intent.putExtra("position", position);
			    intent.putExtra("bucketname", dataList.get(position).bucketName);
			    isUserStartImageGridActivity = true;
             	startActivityForResult(intent, 0);
             	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackAction();
			}
		});
	}
	private void initLayoutSize(){
		final LayoutProportion proportion = CAMApp.getInstance().getProportion();
		LayoutParams params = titleLayout.getLayoutParams();
		// Sets the title height from the app's layout proportion on the existing params object.
		params.height = proportion.titleH;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			isUserStartImageGridActivity = false;
			// A value of -1 means the result carried no position, and then no album is updated.
			// Otherwise the album at that index takes the image list CAMApp now holds.
			int position = data.getIntExtra(EXTRA_POSITION, -1);
			if(position != -1){
				dataList.get(position).imageList = CAMApp.getInstance().getImageList();
			}
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		HashMap<String, String> map = CAMApp.getInstance().getSelectMap();
		// The selection map is saved only when it is non-empty. The bucket list, every image of
		// the phone, is not: with thousands of photos it outgrows what saved state may hold, and
		// initData queries it again.
		if(map != null && map.size() > 0)
			outState.putSerializable("selectmap", map);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of Back runs goBackAction, not the repeats from holding the
		// key. The event is still passed on to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN  
                && event.getRepeatCount() == 0){  
			goBackAction();
		}  
		return super.dispatchKeyEvent(event);
	}
	
	private void goBackAction(){
		// Clearing the shared selection before finishing drops the picks made here when the user
		// backs out.
		CAMApp.getInstance().getSelectMap().clear();
		PhotoAlbumActivity.this.finish();
		PhotoAlbumActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@SuppressWarnings("unchecked")
	private void restoreSelectMap(Bundle savedInstanceState){
		HashMap<String, String> map = (HashMap<String, String>)savedInstanceState.getSerializable("selectmap");
		if(map != null && map.size() > 0)
			CAMApp.getInstance().setSelectMap(map);
	}
}
