/*
 * Feeds a grid of work-log photos, with an optional add-image tile, square thumbnails and an
 * upload-status overlay. The list given to the constructor is used as is, and addItem and
 * removeItem change it and refresh the grid. The position and function values are only passed on
 * to ImageWorker.loadImage. getPhotoPaths and getPicInfo build the photo list from every entry
 * that is not the add tile.
 */
package com.cyvonia.cam.android.newlog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class LogItemGridAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
	private int listItemGridColumns = 4; //每列显示的个数,默认值4个图片一行
	/**
	 * -1 means no fixed width was set, so each tile's width is computed from the column count.
	 */
	private int listItemWidth = -1;
	private int position; //判断是在详情页显示还是在写日志界面显示
	private ImageWorker mImageWorker;
	private int funciton;

	public LogItemGridAdapter(int position,ArrayList<PicInfo> photoList, Context mContext, ImageWorker mImageWorker,
	    int funciton) {
		this.picInfoList = photoList;
		this.mContext = mContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mImageWorker = mImageWorker;
		this.position = position;
		this.funciton = funciton;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder holder = null;
		if (convertView == null) {
			holder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			holder.baffleView = (ImageView) convertView.findViewById(R.id.wait_upload_image);
			holder.progressView = (TextView) convertView.findViewById(R.id.progress_text);
			// 图片布局
			int itemWidth = 0;
			// Width is applied only when a view is first inflated, so setListItemGridWidth must
			// run before the grid creates its views.
			if (listItemWidth == -1) {
				itemWidth = PicInfo.getPhotoItemWitdh(mContext, listItemGridColumns);
			} else {
				itemWidth = listItemWidth;
			}
			// One square, centered params object is shared by the image and its overlay, so both
			// keep the same size.
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			parms.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            parms.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.imageView.setLayoutParams(parms);
			holder.baffleView.setLayoutParams(parms);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}
		PicInfo picinfo = getItem(position);
		String url = picinfo.getPicName();
		// An entry with an empty name is returned without rebinding, so it keeps what the reused
		// view last showed.
		if (!StringUtil.isEmpty(url)) {
			if (picinfo.isAddImg()) { // 添加图片按钮图标
				try {
					// For the add tile, picName holds a drawable resource id as text. If parsing
					// or loading fails, it falls back to empty_photo.
					int addpic = Integer.parseInt(url);
					holder.imageView.setImageDrawable(mContext.getResources()
					    .getDrawable(addpic));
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
				// An uploadTime of 0 means the upload hasn't finished. Progress 0 shows "待上传",
				// 1–99 shows a percent such as "42%", exactly 100 hides the overlay, and anything
				// above 100 shows "上传失败".
				if (picinfo.getUploadTime() == 0) { //未上传完成
					holder.baffleView.setVisibility(View.VISIBLE);
					holder.progressView.setVisibility(View.VISIBLE);
					if (picinfo.getUpload_progress() < 100) { //0%为等待上传状态
						if (picinfo.getUpload_progress() == 0) {
							holder.progressView.setText("待上传");
						} else {
							holder.progressView.setText(picinfo.getUpload_progress() + "%");
						}
					} else if (picinfo.getUpload_progress() == 100) { //100%取消上传状态
						holder.progressView.setVisibility(View.GONE);
						holder.baffleView.setVisibility(View.GONE);
					} else { //失败上传状态
						holder.progressView.setText("上传失败");
					}
				} else { //上传完成
					holder.baffleView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
				}
				// The placeholder set above shows until ImageWorker loads the small image into the
				// view.
				mImageWorker.loadImage(this.position,picinfo, holder.imageView, null, "small", null,
				    funciton);
			}

		}
		return convertView;

	}

	private static class MyGridViewHolder {
		ImageView imageView;
		ImageView baffleView;
		TextView progressView;
	}

	/**
	 * 取得照相机拍摄或者相册上传的图片URL
	 */
	public ArrayList<String> getPhotoPaths() {
		ArrayList<String> photoPath = new ArrayList<String>();
		for (int index = 0; index < picInfoList.size(); index++) {
			PicInfo picInfo = picInfoList.get(index);
			if (!picInfo.isAddImg()) {
				// Builds each path from the image directory plus the picture name, and leaves out
				// the add tile.
				photoPath.add(picInfo.getImgeDirectory() + picInfo.getPicName());
			}
		}
		return photoPath;
	}

	public ArrayList<PicInfo> getPicInfo() {
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		for (int index = 0; index < picInfoList.size(); index++) {
			PicInfo picInfo = picInfoList.get(index);
			// Fills in a missing path on the entries themselves, add tile included, but returns
			// only the non-add entries.
			if (TextUtils.isEmpty(picInfo.getPath())) {
				picInfo.setPath(picInfo.getImgeDirectory() + picInfo.getPicName());
			}
			if (!picInfo.isAddImg()) {
				picInfos.add(picInfo);
			}
		}
		return picInfos;
	}

	/*
	 * 设置每个图片的宽度
	 */
	public void setListItemGridWidth(int itemWidth) {
		listItemWidth = itemWidth;
	}

	public void addItem(int position, PicInfo picInfo) {
		CAMLog.e("missiontag", "addItem size=" + picInfoList.size() + "position" + position);
		for(int i=0;i<picInfoList.size();i++){
			CAMLog.d("missiontag", "addItem isAddImg=" + picInfoList.get(picInfoList.size() - 1).isAddImg());
		}
		// Inserts at the given index, which must lie between 0 and the list size, then refreshes
		// the grid.
		picInfoList.add(position, picInfo);
		notifyDataSetChanged();
		for(int i=0;i<picInfoList.size();i++){
			CAMLog.e("missiontag", "addItem isAddImg=" + picInfoList.get(picInfoList.size() - 1).isAddImg());
		}
	}

	public void removeItem(int position) {
		// Removes by index, so a position outside the list throws, and then refreshes the grid.
		picInfoList.remove(position);
		notifyDataSetChanged();
	}

}
