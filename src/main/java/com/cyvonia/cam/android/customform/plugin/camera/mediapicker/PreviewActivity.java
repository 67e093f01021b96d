/*
 * Shows a full-screen pager of media-picker photos and videos, with a check box that toggles
 * selection of the current page, a send button and a horizontal strip of the checked items. With a
 * "dir" extra it pages through that album's photos; without one it pages through only the
 * currently checked items, sorted. MediaManager holds the shared map of checked photos: this
 * activity changes it through addMedia and removeMedia, and rebuilds its sorted selectedList and
 * the strip whenever it reports a change. The strip adapter gets viewHandler to drive the pager
 * and scrolling, and an ArrayList event on EventBus closes the screen once media is sent.
 */
package com.cyvonia.cam.android.customform.plugin.camera.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.adapter.PreviewGridAdapter;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.Photo;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.PhotoDirectory;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.util.MediaManager;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.view.SuperViewPager;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.view.TouchImageView;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.view.FocusEdgeHorzScrollView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewActivity extends Activity implements MediaManager.OnCheckchangeListener {

	private RelativeLayout rl_back;
	private RelativeLayout rl_select;
	private TextView tv_title;
	private Button btn_send;
	private CheckBox cb_select;
	private CAMApp app;
	private CustfImageLoader custfImageLoader;
	private RelativeLayout rl_selectedbar;
	private FocusEdgeHorzScrollView hScrollView;
	private GridView gv_media;
	private PreviewGridAdapter gridAdapter;
	/**
	 * Sorted copy of the checked photos shown in the strip; it is emptied and refilled in place
	 * because this same list object is handed to the grid adapter.
	 */
	private List<Photo> selectedList = new ArrayList<Photo>();
	private MediaManager mediaMgr;
	private SuperViewPager viewPager;
	private ImageAdapter imageAdapter;
	private List<Photo> totalMediaList;
	/**
	 * currentIndex is the pager position and currentPhotoId the id of the photo there, which the
	 * strip adapter receives to mark the current item.
	 */
	private int currentIndex,currentPhotoId;
	/**
	 * Maps photo id to its position in totalMediaList; with duplicate ids the later position wins.
	 */
	private SparseArray<Integer> indexQuerier = new SparseArray<Integer>();
	private int columnW;
	private int columnDividerW;
	private int gridPadding;
	private int gridLeftPadding;
	private int gridItemWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediapicker_preview);
		app = CAMApp.getInstance();
		custfImageLoader = app.getImageLoader();
		mediaMgr = MediaManager.getInstance();
		gridLeftPadding = DensityUtil.dip2px(this, 12);
		// Horizontal step per strip column used for scrolling; column 3 scrolls to 3 *
		// gridItemWidth pixels.
		gridItemWidth = DensityUtil.dip2px(this, 76);
		initUi();
		// Registered after the views exist; unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	private void initUi() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_select = (RelativeLayout) findViewById(R.id.rl_select);
		tv_title = (TextView) findViewById(R.id.tv_title);
		cb_select = (CheckBox) findViewById(R.id.cb_select);
		rl_selectedbar = (RelativeLayout) findViewById(R.id.rl_selectedbar);
		hScrollView = (FocusEdgeHorzScrollView) findViewById(cn.bertsir.zbar.R.id.scrollView);
		gv_media = (GridView) findViewById(R.id.gv_media);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaMgr.send();
			}
		});
		rl_select.setOnClickListener(new MediaSelectClick());
		viewPager = (SuperViewPager) findViewById(R.id.view_pager);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		int index = getIntent().getIntExtra("index", 0);
		// A "dir" of -1, the default, means preview mode, where the pager holds only the checked
		// photos.
		int album_index = getIntent().getIntExtra("dir", -1);
		// totalMediaList here is a new list, so unchecking a photo in preview mode leaves its page
		// in the pager.
		if (album_index == -1) {
			initByPreview = true;
			totalMediaList = new ArrayList<Photo>();
			for (Integer i : mediaMgr.getCheckStatus().keySet()) {
				Photo photo = mediaMgr.getCheckStatus().get(i);
				totalMediaList.add(photo);
			}
			Collections.sort(totalMediaList);
			selectedList.addAll(totalMediaList);
		} else {
			initByPreview = false;
			// Album mode: positions, and so the "index" extra, refer to this directory's photo
			// list.
			totalMediaList = ((PhotoDirectory) mediaMgr.getPhotoDirectorys().get(album_index))
					.getPhotos();
			for (Integer i : mediaMgr.getCheckStatus().keySet()) {
				Photo photo = mediaMgr.getCheckStatus().get(i);
				selectedList.add(photo);
			}
			Collections.sort(selectedList);
		}
		for (int i = 0; i < totalMediaList.size(); i++) {
			indexQuerier.put(totalMediaList.get(i).getId(), i);
		}

		currentIndex = index;
		// Index 2 in a list of 10 gives the title "3/10".
		tv_title.setText((index + 1) + "/" + totalMediaList.size());
		imageAdapter = new ImageAdapter(this, totalMediaList);
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(index);
		viewPager
				.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						currentIndex = position;
						updateUi(position);
						boolean isChecked = false;
						// Guards against a position past the list end, leaving the box unchecked.
						if (totalMediaList != null
								&& totalMediaList.size() > position) {
							currentPhotoId = totalMediaList.get(position)
									.getId();
							isChecked = mediaMgr.exist(currentPhotoId);
						}
						cb_select.setChecked(isChecked);
						// Rebuilds the strip so the highlight follows the new currentPhotoId.
						refreshSelectedView();
					}
				});
		if (totalMediaList.size() > index) {
			currentPhotoId = totalMediaList.get(index).getId();
		}
		mediaMgr.addOnCheckchangeListener(this);
		// Seeds the send button and selectedList from the current check map through the same path
		// a live change takes.
		onCheckedChanged(mediaMgr.getCheckStatus(), 0, true);
		updateUi(viewPager.getCurrentItem());
		boolean isChecked = false;
		if (totalMediaList != null && totalMediaList.size() > index) {
			isChecked = mediaMgr.exist(totalMediaList.get(index).getId());
		}
		cb_select.setChecked(isChecked);
		// These sizes feed the strip width in refreshSelectedView, which runs again just below
		// with them set.
		columnW = DensityUtil.dip2px(this, 70);
		columnDividerW = DensityUtil.dip2px(this, 6);
		gridPadding = DensityUtil.dip2px(this, 24);
		refreshSelectedView();
	}

	/**
	 * Built in a field initializer on the thread that creates the activity, so it handles messages
	 * on that thread's looper; it is passed to PreviewGridAdapter in refreshSelectedView.
	 */
	private Handler viewHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 10086) {
				// jump the pager to the photo picked in the selected bar
				Photo photo = (Photo) msg.obj;
				if (photo != null) {
					Integer index = indexQuerier.get(photo.getId());
					if (index != null && totalMediaList != null
							&& totalMediaList.size() > index) {
						canScrollGrid = false;
						viewPager.setCurrentItem(index);
					}
				}
			} else if (msg.what == 10087) {
				// scroll the selected bar to the given column
				int count = msg.arg1;
				if (gv_media != null) {
					if (canScrollGrid) {
						// With count 2 and a 76 dp item at density 2, this scrolls to 2 * 152 =
						// 304 px.
						hScrollView.scrollTo(count*gridItemWidth, 0);
					} else {
						canScrollGrid = true;
					}
				}
			}else{
				// Any other message that carries a String in obj is shown as a short toast.
				if(msg.obj!=null){
					T
					.showShort(PreviewActivity.this, (String) msg.obj);
				}
			}
			return false;
		}
	});

	private class MediaSelectClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The check box state decides the action: checked removes the photo, unchecked tries
			// to add it.
			Photo photo = totalMediaList.get(currentIndex);
			if (cb_select.isChecked()) {
				mediaMgr.removeMedia(photo.getId(), true);
				cb_select.setChecked(false);
			} else {
				boolean success = mediaMgr.addMedia(PreviewActivity.this,
						photo.getId(), photo, false);
				// addMedia can refuse, and the box then stays unchecked.
				if (success) {
					cb_select.setChecked(true);
				}
			}
		}
	}

	private void updateUi(int position) {
		// Uses the adapter count, which is the size of totalMediaList.
		tv_title.setText((position + 1) + "/" + imageAdapter.getCount());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendMedia(ArrayList<Photo> list) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the queued page holders.
		imageAdapter.clearCache();
		mediaMgr.removeOnCheckchangeListener(this);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCheckedChanged(Map<Integer, Photo> checkedPhotos, int msgId,
			boolean isEnable) {
		// Send is enabled only when something is checked; with 3 checked and a maximum of 9, the
		// send_multi format gets 3 and 9.
		btn_send.setEnabled(!checkedPhotos.isEmpty());
		btn_send.setText(checkedPhotos.isEmpty() ? getString(R.string.btn_send)
				: String.format(getString(R.string.send_multi),
						checkedPhotos.size(), mediaMgr.getMaxMediaSum()));

		selectedList.clear();
		for (Integer i : checkedPhotos.keySet()) {
			Photo photo = checkedPhotos.get(i);
			selectedList.add(photo);
		}
		// Sorting by Photo's natural order keeps the strip in the same order as preview mode's
		// pages.
		Collections.sort(selectedList);
		refreshSelectedView();
	}

	private void refreshSelectedView() {
		if (selectedList != null && selectedList.size() > 0) {
			rl_selectedbar.setVisibility(View.VISIBLE);
			if (gridAdapter == null) {
				gridAdapter = new PreviewGridAdapter(this, selectedList,
						viewHandler, custfImageLoader);
				gridAdapter.setCurrentPhotoId(currentPhotoId);
				gv_media.setAdapter(gridAdapter);
			} else {
				gridAdapter.setCurrentPhotoId(currentPhotoId);
				gridAdapter.updateList(selectedList);
			}
			// Width is n columns plus n - 1 dividers plus padding; at density 1 with 3 items that
			// is 3 * (70 + 6) - 6 + 24 = 246 px.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(gridAdapter.getCount()
					* (columnW + columnDividerW) - columnDividerW + gridPadding,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			gv_media.setLayoutParams(param);
			gv_media.setColumnWidth(columnW);
			gv_media.setStretchMode(GridView.NO_STRETCH);
			int col = gridAdapter.getCount();
			// One column per item makes the grid a single row, which hScrollView scrolls
			// horizontally.
			gv_media.setNumColumns(col);
		} else {
			// With nothing checked the strip is hidden and the adapter keeps its last list.
			rl_selectedbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Pages are recycled by view type: destroyItem queues each page's holder, and instantiateItem
	 * reuses one of the same type before inflating a new one.
	 */
	public class ImageAdapter extends PagerAdapter {
		List<Photo> images;
		LayoutInflater layoutInflater;
		SparseArray<Queue<PagerHolder>> caches = new SparseArray<Queue<PagerHolder>>();

		public ImageAdapter(Context context, List<Photo> images) {
			this.images = images;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public PagerHolder onCreateViewHolder(ViewGroup container,
				int itemViewType) {
			PagerHolder holder = null;
			switch (itemViewType) {
			// Type 1 inflates the video layout and type 2 the image layout; getItemViewType
			// returns only these two.
			case 1: {
				View view = layoutInflater.inflate(
						R.layout.mediapicker_preview_video_item, container,
						false);
				holder = new PagerHolder(view);
				holder.viewType = itemViewType;
				break;
			}
			case 2: {
				View view = layoutInflater.inflate(
						R.layout.mediapicker_preview_image_item, container,
						false);
				holder = new PagerHolder(view);
				holder.viewType = itemViewType;
				break;
			}
			}
			return holder;
		}

		public void onBindViewHolder(PagerHolder holder, int position) {
			holder.bindData(images.get(position));
		}

		public int getItemViewType(int position) {
			Photo photo = getItem(position);
			String mimeType = photo.getMimetype();
			// Any MIME type containing "video" gives type 1, so "video/mp4" is a video page and
			// "image/jpeg" an image page.
			return mimeType.contains("video") ? 1 : 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
			// The holder comes from the tag set in instantiateItem.
			PagerHolder holder = (PagerHolder) view.getTag(R.id.tag_holder);
			if (holder != null) {
				// The queue for this type exists because instantiateItem created it before
				// building the page.
				Queue<PagerHolder> queue = caches.get(getItemViewType(position));
				queue.offer(holder);
			}
		}

		public Photo getItem(int pos) {
			return images.get(pos);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int type = getItemViewType(position);
			Queue<PagerHolder> queue = caches.get(type);
			if (queue == null) {
				queue = new ArrayDeque<PagerHolder>();
				caches.put(type, queue);
			}
			PagerHolder holder = queue.poll();
			if (holder == null) {
				holder = onCreateViewHolder(container, type);
			}
			container.addView(holder.itemView);
			onBindViewHolder(holder, position);
			// Tagging the view lets destroyItem recover its holder for reuse.
			holder.itemView.setTag(R.id.tag_holder, holder);
			return holder.itemView;
		}

		public void clearCache() {
			caches.clear();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}
	}

	/**
	 * Extends RecyclerView.ViewHolder only to reuse its itemView field; viewType records which
	 * layout was inflated.
	 */
	public class PagerHolder extends RecyclerView.ViewHolder {
		public TouchImageView touchImageView;
		public ImageView ivVideoPlay;
		public int viewType;
		/**
		 * Path of the bound photo, updated on each bind so the click listeners below act on the
		 * current item.
		 */
		String url="";
		public PagerHolder(View itemView) {
			super(itemView);
			touchImageView = (TouchImageView) itemView
					.findViewById(R.id.iv_touch);
			ivVideoPlay = (ImageView) itemView.findViewById(R.id.iv_play);
			touchImageView.setMaxZoom(6f);
			touchImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the image posts the bound path as a String event on the default
					// EventBus.
					EventBus.getDefault().post(url);
				}
			});
			// findViewById returns null when the inflated layout has no iv_play view, so only such
			// layouts get a play handler.
			if (ivVideoPlay != null) {
				ivVideoPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Context context = view.getContext();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						intent.setDataAndType(uri, "video/*");
						// Starting the viewer can fail, for example when no app handles the
						// intent; the failure is logged and shown as a toast.
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context,
									context.getString(R.string.play_video_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

		public void bindData(Photo photo) {
			url = photo.getPath();
			// Videos show a thumbnail: the stored thumbnail path if there is one, otherwise a
			// frame read from the file.
			if (photo.isVideo()) {
				// 视频逻辑
				if (!TextUtils.isEmpty(photo.getThumbnail())) {
					String path = photo.getThumbnail();
					custfImageLoader.loadImage(path, touchImageView);
				} else {
					// 取本地视频缩略图
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							photo.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
					// createVideoThumbnail returns null when no frame can be read, and the view is
					// then left as it was.
					if (bitmap != null) {
						touchImageView.setImageBitmap(bitmap);
					}
				}
			} else {
				String path = photo.getPath();
				custfImageLoader.loadImage(path, touchImageView);
			}
		}
	}

	private boolean initByPreview;
	/**
	 * One-shot flag that viewHandler clears when it jumps the pager and sets again on the next
	 * scroll message.
	 */
	private boolean canScrollGrid = true;

	/**
	 * Pages leaving to the left slide normally, while the page entering from the right stays in
	 * place, fading and shrinking toward MIN_SCALE.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {

		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
										// Use the default slide transition when
										// moving to the left page
				view.setAlpha(1);
				// Resets translation and scale, since a page that was on the right may still be
				// shrunk and offset.
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
										// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				// At position 0.5 the page has alpha 0.5, is shifted left by half its width and is
				// scaled to 0.75 + 0.25 * 0.5 = 0.875.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}
}
