/*
 * Shows a full-screen, swipeable preview of images in one of two modes chosen by
 * EXTRA_IS_SELF_CAN_DEL. In selectable mode it pages through a path array, lets the user tick or
 * untick each page, and on send prunes unticked paths from the app-wide select map. It then
 * compresses every path left there with LiteCompressTask. compressFinishHandler gathers the
 * results, broadcasts them once all have arrived and closes every activity tracked by AppManager.
 * In read-only mode it pages through PicInfo items and offers saving the current picture to a
 * local folder. pagerPosition, selectMap and selectCount are shared between the page listener, the
 * tick toggle and the save and send actions.
 */
package com.cyvonia.cam.android.communication.choosemultipics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.communication.bean.PhotoCompBean;
import com.cyvonia.cam.android.communication.task.LiteCompressTask;
import com.cyvonia.cam.android.communication.util.AppManager;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.uploadphoto.view.SlideViewGroup;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PreviewActivity extends BaseWatcherFragmentActivity {

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_MAX = "image_max";
	public static final String EXTRA_IMAGE_MAXNUM = "image_max_num";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IS_SELF_CAN_DEL = "is_self_can_del";
	public static final String EXTRA_FUNCTION = "function";
	private SlideViewGroup mPager;
	private ArrayList<PicInfo> picInfoList;
	/**
	 * Index of the page on screen, taken from the intent, then from saved state, then from each
	 * page change; the tick toggle and the save action both use it as a list index.
	 */
	private int pagerPosition;
	private TextView indicator;
	/**
	 * Number of ticked pages; starts at the length of the path array and moves by one per toggle.
	 */
	private int selectCount;
	private Button sendBtn;
	private String[] urls;
	/**
	 * Page index to ticked state, keyed by positions into urls; it is set to null once send or
	 * back has run.
	 */
	private HashMap<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
	private ImagePagerAdapter mAdapter;
	private RelativeLayout title;
	private boolean isSelfCanDel;
	private ImageView isSelect;
	private RelativeLayout selectLayout;
	private int function;
	/**
	 * Holds compression results until their count matches the size of the app-wide select map.
	 */
	private ArrayList<PhotoCompBean> photoCompBeans = new ArrayList<PhotoCompBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		LayoutProportion proportion = ((CAMApp) getApplication())
				.getProportion();
		isSelfCanDel = getIntent().getBooleanExtra(EXTRA_IS_SELF_CAN_DEL, false);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		function = getIntent().getIntExtra(EXTRA_FUNCTION, 0);
		mPager = (SlideViewGroup) findViewById(R.id.photo_preview_pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				isSelfCanDel);
		isSelect = (ImageView) findViewById(R.id.photo_preview_select);
		selectLayout = (RelativeLayout) findViewById(R.id.photo_preview_select_layout);
		sendBtn = (Button) findViewById(R.id.photo_preview_send);
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.photo_preview_bottom_layout);
		RelativeLayout saveLayout = (RelativeLayout) findViewById(R.id.photo_preview_save_layout);
		Button save = (Button) findViewById(R.id.photo_preview_save);
		save.setOnClickListener(new SaveToLocalListener());
		// In selectable mode every path starts ticked: for 3 paths the map is {0:true, 1:true,
		// 2:true}, selectCount is 3 and the button reads send(3). A null array leaves the count at
		// 0.
		if (isSelfCanDel) {
			urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
			if (urls != null) {
				selectCount = urls.length;
				for (int i = 0; i < urls.length; i++) {
					selectMap.put(i, true);
				}
			}
			mAdapter.setFileList(urls);
			isSelect.setVisibility(View.VISIBLE);
			selectLayout.setOnClickListener(new DeleteListsener());
		} else {
			// In read-only mode the bottom send bar is hidden, the save bar is shown and
			// selectCount stays 0.
			picInfoList = (ArrayList<PicInfo>)
					getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
			mAdapter.setPicList(picInfoList);
			isSelect.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			saveLayout.setVisibility(View.VISIBLE);
		}
		// Runs before the adapter is attached; it needs only sendBtn, which is already found.
		showSendCount(selectCount);
		mPager.setAdapter(mAdapter);

		title = (RelativeLayout) findViewById(R.id.photo_preview_title);
		title.getLayoutParams().height = proportion.titleH;
		indicator = (TextView) findViewById(R.id.photo_preview_title_text);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.photo_preview_title_left_layout);
		ImageView backImg = (ImageView) findViewById(R.id.photo_preview_title_left_image);
		Helper.setHeightAndWidth(backImg, proportion.title_backH,
				proportion.title_backW);

		back.setOnClickListener(new BackListener());

		// The indicator starts at page 1 of the adapter count; onPageSelected rewrites it as pages
		// change.
		String title = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(title);

		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based and the indicator is one-based, so position 2 of 5
				// pages shows 3 of 5.
				String text = getString(R.string.viewpager_indicator, position + 1,
						mPager.getAdapter().getCount());
				pagerPosition = position;
				indicator.setText(text);
				// checkbox只有在能删除的时候需要
				if (isSelfCanDel && selectMap != null) {
					if (selectMap.get(position)) {
						isSelect.setBackgroundResource(R.drawable.list_checkbox_a);
					} else {
						isSelect.setBackgroundResource(R.drawable.list_checkbox_n);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A saved position wins over the intent index, so recreation returns to the page last
		// shown.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);

		// Registering here lets cancelAction's finishAllActivity close this screen together with
		// the others.
		AppManager.getAppManager().addActivity(this);

		sendBtn.setOnClickListener(new SendOnclickListener());
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * The replace action sits on the dialog's negative button; it copies the file and shows the
	 * saved path. The positive button only closes the dialog.
	 */
	private void showConfirmDialog(final String oldpath,
			final String newpath) {
		final BlueDialog blueDialog = new BlueDialog(this);
		blueDialog.setTitle("保存图片");
		blueDialog.setMessage("该图片已存在，是否替换?");
		blueDialog.setNegativeButton("替换", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				blueDialog.dismiss();
				savePic(oldpath, newpath);
				T.showLong(CAMApp.getInstance(), "图片成功保存到路径"
						+ newpath);
			}
		});
		blueDialog.setPositiveButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				blueDialog.dismiss();
			}
		});
		blueDialog.showDialog();
	}

	private class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			doBackAction();
		}
	}

	/**
	 * Frees fragment bitmaps, drops every unticked path from the app-wide select map so only
	 * ticked ones remain, clears the local state, then finishes with a slide-right animation.
	 */
	private void doBackAction() {
		recycleBitmap();
		Intent result = new Intent();
		if (urls != null) {
			for (int i = 0; i < urls.length; i++) {
				// urls[i] and selectMap entry i describe the same page, so an unticked index
				// removes the app-wide entry keyed by that path.
				if (!selectMap.get(i)) {
					CAMApp.getInstance().getSelectMap().remove(urls[i]);
				}
			}
		}
		urls = null;
		selectMap = null;
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Goes over every fragment the adapter has created, asking each to release its bitmap; it
	 * stops early when none exist.
	 */
	private void recycleBitmap() {
		if (mAdapter != null) {
			ArrayList<ImageDetailFragment> imageDetailFragmentList = mAdapter
					.getImageDetailFragmentList();
			if (imageDetailFragmentList == null
					|| imageDetailFragmentList.size() == 0) {
				return;
			}
			for (int i = 0; i < imageDetailFragmentList.size(); i++) {
				ImageDetailFragment imageDetailFragment = imageDetailFragmentList
						.get(i);
				imageDetailFragment.recycleBitmap();
			}
		}
	}

	/**
	 * Creates one ImageDetailFragment per page, built from a file path in selectable mode or from
	 * a PicInfo otherwise.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Each fragment getItem returns is appended here, including ones recreated for a page seen
		 * before; recycleBitmap reads this list.
		 */
		private ArrayList<ImageDetailFragment> imageDetailList = new ArrayList<ImageDetailFragment>();
		private boolean isSelfCanDel;
		private String[] fileList;
		private ArrayList<PicInfo> picInfos;

		public ImagePagerAdapter(FragmentManager fm, boolean isSelfCanDel) {
			super(fm);
			this.isSelfCanDel = isSelfCanDel;
		}

		public void setFileList(String[] fileList) {
			this.fileList = fileList;
		}

		public void setPicList(ArrayList<PicInfo> picInfos) {
			this.picInfos = picInfos;
		}

		public ArrayList<ImageDetailFragment> getImageDetailFragmentList() {
			return imageDetailList;
		}

		@Override
		public int getCount() {
			if (isSelfCanDel) {
				// A missing source list gives zero pages rather than an error.
				return fileList != null ? fileList.length : 0;
			}
			return picInfos != null ? picInfos.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			if (isSelfCanDel) {
				Fragment fragment = ImageDetailFragment.newInstance(
						fileList[position], isSelfCanDel);
				imageDetailList.add((ImageDetailFragment) fragment);
				return fragment;
			}
			// The read-only fragment also receives function, which selects where that fragment
			// looks for its image.
			Fragment fragment = ImageDetailFragment.newInstance(
					picInfos.get(position), isSelfCanDel, function);

			imageDetailList.add((ImageDetailFragment) fragment);

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every item as changed, so a data-set change rebuilds all pages
			// instead of keeping old fragments.
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		int keyCode = keyEvent.getKeyCode();
		// Only the first ACTION_DOWN with no repeats is handled, so holding the key runs
		// doBackAction once. Returning true consumes the event, so the default back handling does
		// not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getAction() == KeyEvent.ACTION_DOWN
				&& keyEvent.getRepeatCount() == 0) {
			doBackAction();
			return true;
		}
		return super.dispatchKeyEvent(keyEvent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Flips the tick of the current page and moves selectCount by one: with 3 ticked, unticking
	 * one gives 2 and the button shows send(2).
	 */
	private class DeleteListsener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (selectMap == null) {
				return;
			}
			if (selectMap.get(pagerPosition)) {
				selectCount--;
				selectMap.put(pagerPosition, false);
				isSelect.setBackgroundResource(R.drawable.list_checkbox_n);
			} else {
				selectCount++;
				selectMap.put(pagerPosition, true);
				isSelect.setBackgroundResource(R.drawable.list_checkbox_a);
			}
			showSendCount(selectCount);
		}

	}

	/**
	 * A count of zero or less gives a grey disabled look and a plain label. Otherwise the label
	 * adds the count in brackets, read from the field selectCount, which every caller passes.
	 */
	private void showSendCount(int count) {
		if (count <= 0) {
			sendBtn.setBackgroundResource(R.drawable.choose_multi_btn_disable);
			sendBtn.setTextColor(0xFF7A7A7A);
			sendBtn.setText(getResources().getString(R.string.commu_send));
		} else {
			sendBtn.setBackgroundResource(R.drawable.choose_multi_btn_selector);
			sendBtn.setTextColor(0xFFFFFFFF);
			sendBtn.setText(getResources().getString(R.string.commu_send) + "("
					+ selectCount + ")");
		}
	}

	private class SendOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Disabling the button stops a second tap from starting another round of compressions.
			sendBtn.setEnabled(false);
			if (urls != null) {
				for (int i = 0; i < urls.length; i++) {
					if (!selectMap.get(i)) {
						CAMApp.getInstance().getSelectMap().remove(urls[i]);
					}
				}
			}

			// 启动压缩线程:第一步把所有待压缩的图片路径用集合装起来,
			ArrayList<Object> lites = new ArrayList<Object>();
			// After pruning, every value in the app-wide map, each a file path, becomes one
			// compression job.
			for (String filelPath : CAMApp.getInstance().getSelectMap().values()) {
				lites.add(filelPath);
			}
			// 第二步循环压缩
			for (int i = 0; i < lites.size(); i++) {
				// Each path gets its own task; each result comes back as a message on
				// compressFinishHandler.
				new LiteCompressTask(compressFinishHandler).execute(lites.get(i));
			}

			// After these are set to null, a later tap on the checkbox or page change leaves the
			// tick state untouched. Likewise the back path no longer prunes the global
			// map.
			urls = null;
			selectMap = null;
		}
	}

	/**
	 * Created during activity construction, so its messages are handled on the main thread. A
	 * message with what 0 carries a Bundle holding a path, a file name and compressed bytes. When
	 * the collected count reaches the app-wide map size, for example the third result for 3 paths,
	 * every task has reported. It then broadcasts, clears and closes the screens; any other what
	 * value is ignored.
	 */
	private Handler compressFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = (Bundle) msg.obj;
				String path = bundle.getString("extra_path");
				String name = bundle.getString("extra_file_name");
				byte[] photo = bundle.getByteArray("extra_bitmap");
				PhotoCompBean bean = new PhotoCompBean(path, name, photo);
				photoCompBeans.add(bean);
				if(photoCompBeans.size()==CAMApp.getInstance().getSelectMap().size()) {
					//发送广播通知消息界面底部按钮改变状态
					sendBroadNotifyCheckBtnStatus(photoCompBeans);
					photoCompBeans.clear();
					CAMApp.getInstance().getSelectMap().clear();
					cancelAction();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Hands the compressed list to listeners registered for this action string under the key
	 * extra_comp_photo_list.
	 */
	private void sendBroadNotifyCheckBtnStatus(ArrayList<PhotoCompBean> photopath) {
		Intent intent = new Intent("pickphoto_finish_intent_filter");
		intent.putExtra("extra_comp_photo_list", photopath);
		sendBroadcast(intent);
	}

	/**
	 * Empties both collections and finishes every activity AppManager tracks, this one included,
	 * with a slide-down animation.
	 */
	private void cancelAction() {
		CAMApp.getInstance().getSelectMap().clear();
		photoCompBeans.clear();

		AppManager.getAppManager().finishAllActivity();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	/**
	 * 保存图片到本地
	 *remark 目前用于保存聊天图片到本地相册
	 */
	private void savePic(String oldPath, String newPath) {
		// After copying, the new file is handed to the media scanner so gallery apps can list it.
		FileUtils.copyFile(oldPath, newPath);
		noticeScanFile(new File(newPath));
	}

	private void noticeScanFile(File file)
	{
		// Any failure while asking for the scan is swallowed, so the save still counts as done.
		try
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			intent.setData(contentUri);
			sendBroadcast(intent);
		}catch(Throwable t){}
	}


	/**
	 * Saves the picture on the current page. It prefers the file prefixed original_ under the root
	 * folder for function, falls back to the preview file there, and shows a message when neither
	 * exists.
	 */
	private class SaveToLocalListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Plays a short animation on the tapped button as feedback.
			Animation animation = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.grid_item_alpha_anim);
			v.startAnimation(animation);
			if(picInfoList!=null && picInfoList.size()>0) {
				// In read-only mode pages map one to one onto picInfoList, so pagerPosition
				// indexes it directly.
				PicInfo info = picInfoList.get(pagerPosition);
				if(info!=null) {
					//先判断有没有原图，有取原图
					String orignalPath = ImageDetailFragment.getRootPath(function) + File.separator +
							"original_" + ImageDetailFragment.getPicname(function ,info.getPicName());
					File orignalFile = new File(orignalPath);
					// The destination is the chat-picture save folder plus the picture name,
					// passed through getDirectShowSuffix.
					String newPath = FileUtils.getDirectShowSuffix(FileUtils.getSaveChatPicPathDir() +
							File.separator + info.getPicName());
					if(!orignalFile.exists()) {
						String presendPath = ImageDetailFragment.getRootPath(function) + File.separator +
								ImageDetailFragment.getPicname(function,info.getPicName());
						File presentFile = new File(presendPath);
						if(!presentFile.exists()) {
							T.showLong(CAMApp.getInstance(), "未找到图片");
						} else {
							//预览原图存在
							File newFile = new File(newPath);
							// An existing destination file is replaced only after the user
							// confirms in the dialog.
							if(newFile.exists()) {
								showConfirmDialog(presendPath, newPath);
							} else {
								savePic(presendPath, newPath);
								T.showLong(CAMApp.getInstance(), "图片成功保存到路径" + newPath);
							}
						}
					} else {
						//原图存在
						File newFile = new File(newPath);
						if(newFile.exists()) {
							showConfirmDialog(orignalPath, newPath);
						} else {
							savePic(orignalPath, newPath);
							T.showLong(CAMApp.getInstance(), "图片成功保存到路径" + newPath);
						}
					}
				} else {
					T.showLong(CAMApp.getInstance(), "图片信息为空");
				}
			} else {
				T.showLong(CAMApp.getInstance(), "图片列表为空");
			}
		}
	}
}
