/*
 * Feeds a grid of PicInfo thumbnails. Each cell is square: its width comes from screen width minus
 * margins and gaps, divided by the column count, unless a fixed width has been set. Entries
 * flagged isAddImg are placeholders whose picName holds a drawable resource id. All other entries
 * show empty_photo, then load their image through the shared ImageWorker, with an overlay showing
 * upload status. addItem and removeItem change the list and refresh; getPhotoPaths and getPicInfo
 * leave placeholders out.
 */
package com.cyvonia.cam.android.patchcheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片网格GridView的Adapter
 */
public class PatcheckGridAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, which may be null; getCount treats null as empty.
	 */
	private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
	private Context mContext;
	/** GridView每行个数 */
	private int listItemGridColumns = 3;
	/** 每个网格项的宽度 */
	private int listItemWidth = -1;
	private ImageWorker mImageWorker;
	private LayoutInflater mLayoutInflater;
	/**
	 * Index of the owning row in the outer list, passed to ImageWorker.loadImage; it differs from
	 * getView's own position parameter.
	 */
	private int position;
	/**
	 * Width subtracted from screen width when computing cell size.
	 */
	private int leftTvWidth = 0;
	/**
	 * Function number; 24 makes getView build the path from the patch-check picture directory.
	 */
	private int funciton;

	public PatcheckGridAdapter(int position, int leftmargin,
			ArrayList<PicInfo> picInfoList, Context context,
			ImageWorker worker, int function) {
		this.picInfoList = picInfoList;
		this.leftTvWidth = leftmargin;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mImageWorker = worker;
		this.position = position;
		this.funciton = function;
	}

	@Override
	public int getCount() {
		return picInfoList == null ? 0 : picInfoList.size();
	}

	@Override
	public PicInfo getItem(int position) {
		return picInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
		TextView progressView;
		ImageView baffleView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyGridViewHolder holder;
		if (convertView == null) {
			holder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item,
					parent, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.album_image);
			holder.baffleView = (ImageView) convertView
					.findViewById(R.id.wait_upload_image);
			holder.progressView = (TextView) convertView
					.findViewById(R.id.progress_text);
			int photoItemWitdh;
			// Cell size is computed only when a view is inflated, so recycled cells keep their
			// size. listItemWidth of -1 means the size is computed from the screen.
			if (listItemWidth == -1) {
				photoItemWitdh = getPhotoItemWitdh(mContext,
						listItemGridColumns);
			} else {
				photoItemWitdh = listItemWidth;
			}

			// One params object is shared by the image and the overlay, so both are the same
			// centred square.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					photoItemWitdh, photoItemWitdh);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.imageView.setLayoutParams(params);
			holder.baffleView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}
		PicInfo info = getItem(position);
		String url = FileTools.IMAGE_PATH + File.separator + info.getPicName();
		// 功能编号为24时从补卡图片目录取图片
		if (funciton == 24)
			url = FileUtils.getPatcheckPicPathDir() + File.separator
					+ info.getPicName();
		if (!StringUtil.isEmpty(url)) {
			// For a placeholder, picName is parsed as a resource id. A non-numeric name or an
			// unknown id falls back to empty_photo, and both overlays stay hidden.
			if (info.isAddImg()) {
				try {
					int resource = Integer.parseInt(info.getPicName());
					holder.imageView.setImageDrawable(mContext.getResources()
							.getDrawable(resource));
					holder.baffleView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
				} catch (Exception e) {
					holder.imageView.setImageResource(R.drawable.empty_photo);
					holder.baffleView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
				}
			} else {
				holder.imageView.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.empty_photo));
				// The overlay shows only when uploadTime is 0. Progress 0 shows "待上传", 45 shows
				// "45%", exactly 100 hides both overlays, and anything above 100 shows "上传失败". A
				// non-zero uploadTime hides the overlay.
				if (info.getUploadTime() == 0L) {
					holder.baffleView.setVisibility(View.VISIBLE);
					holder.progressView.setVisibility(View.VISIBLE);
					if (info.getUpload_progress() < 100) {
						if (info.getUpload_progress() == 0) {
							holder.progressView.setText("待上传");
						} else {
							holder.progressView.setText(info
									.getUpload_progress() + "%");
						}
					} else {
						if (info.getUpload_progress() == 100) {
							holder.progressView.setVisibility(View.GONE);
							holder.baffleView.setVisibility(View.GONE);
						} else {
							holder.progressView.setText("上传失败");
						}
					}
				} else {
					holder.baffleView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
				}
				// Loads the "small" image over the placeholder, keyed by the outer row position
				// and the function number.
				mImageWorker.loadImage(this.position, info,
						holder.imageView, null, "small", null, funciton);
			}
		}
		return convertView;
	}

	/**
	 * 获取本地图片路径
	 * 
	 * @return
	 */
	public ArrayList<String> getPhotoPaths() {
		// Directory and name are joined with no separator, so getImgeDirectory must already end
		// with one.
		ArrayList<String> paths = new ArrayList<String>();
		PicInfo info;
		for (int i = 0; i < picInfoList.size(); i++) {
			info = picInfoList.get(i);
			if (info.isAddImg()) {
				continue;
			}
			paths.add(info.getImgeDirectory() + info.getPicName());
		}
		return paths;
	}

	/**
	 * 获取图片网格的宽度
	 * 
	 * @param context
	 * @param columns
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public int getPhotoItemWitdh(Context context, int columns) {

		// Falls back to 116 px when the screen width reads 0. For example, with a 1080 px screen,
		// leftTvWidth 0, dip2px scaling by 3 and 3 columns: gap 6, padding 45, side padding 60,
		// giving (1080 - 60 - 45 - 12) / 3 = 321 px, using integer division.
		int photoItemWitdh = 116;

		if (PicInfo.getScreenWidth(context) != 0) {
			int horizontalSpace = 2;
			horizontalSpace = DensityUtil.dip2px(context,
					horizontalSpace);
			// 四周
			int padding = 15;
			padding = DensityUtil.dip2px(context,
					padding);
			int paddingLR = 10;
			paddingLR = DensityUtil.dip2px(context,
					paddingLR) * 2;
			photoItemWitdh = (PicInfo.getScreenWidth(context) - leftTvWidth
					- paddingLR - padding - (columns - 1) * horizontalSpace)
					/ columns;
		}
		return photoItemWitdh;
	}

	/**
	 * 获取PicInfo列表
	 * 
	 * @return
	 */
	public ArrayList<PicInfo> getPicInfo() {
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		PicInfo info;
		for (int i = 0; i < picInfoList.size(); i++) {
			info = picInfoList.get(i);
			if (info.isAddImg()) {
				continue;
			}
			picList.add(info);
		}
		return picList;
	}

	/**
	 * 设置网格项的宽度
	 * 
	 * @param width
	 */
	public void setListItemGridWidth(int width) {
		// Takes effect only for cells inflated after this call.
		this.listItemWidth = width;
	}

	/**
	 * 添加item
	 */
	public void addItem(int position, PicInfo info) {
		// Inserts at position, which must lie between 0 and size inclusive, and logs the list
		// state before and after.
		CAMLog.e("missiontag", "addItem size=" + picInfoList.size() + "position" + position);
		for (int i = 0; i < picInfoList.size(); i++) {
			CAMLog.d("missiontag", "addItem isAddImg=" + picInfoList.get(picInfoList.size() - 1).isAddImg());
		}
		picInfoList.add(position, info);
		notifyDataSetChanged();
		for (int i = 0; i < picInfoList.size(); i++) {
			CAMLog.e("missiontag", "addItem isAddImg=" + picInfoList.get(picInfoList.size() - 1).isAddImg());
		}
	}

	/**
	 * 删除item
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		// position must be a valid index, otherwise ArrayList throws IndexOutOfBoundsException.
		picInfoList.remove(position);
		notifyDataSetChanged();
	}
}
