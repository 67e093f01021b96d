/*
 * Binds a list of Photo entries to grid cells, each showing a thumbnail, a play icon for videos
 * and a highlight frame for the entry whose id equals the current photo id. Photo thumbnails and
 * stored video thumbnails go through the image loader; videos without a stored thumbnail are
 * decoded from the file. The adapter reports to its owner only through the Handler: it posts
 * MSG_SET_SELECTION with the position whenever the current item is bound, and MSG_GRID_ITEM_CLICK
 * with the Photo and its position when a cell is tapped.
 */
package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.Photo;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.view.SmoothCornerView;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewGridAdapter extends BaseAdapter {

	/**
	 * The owner's Handler matches these against msg.what; click messages carry the Photo in obj
	 * and its position under the "offset" key of the data Bundle.
	 */
	public static final int MSG_GRID_ITEM_CLICK = 10086;
	public static final int MSG_SET_SELECTION = 10087;

	private List<Photo> dataList = new ArrayList<Photo>();
	private Context context;
	private Handler handler;
	private CustfImageLoader custfImageLoader;
	/**
	 * Compared with Photo.getId() in getView; until it is set, the default 0 highlights any photo
	 * whose id is 0.
	 */
	private int currentPhotoId;

	public PreviewGridAdapter(Context context, List<Photo> dataList,
			Handler handler, CustfImageLoader custfImageLoader) {
		super();
		// The reference is stored rather than copied, so later edits to the caller's list show
		// only after notifyDataSetChanged.
		this.dataList = dataList;
		this.context = context;
		this.handler = handler;
		this.custfImageLoader = custfImageLoader;
	}

	public void updateList(List<Photo> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the id and triggers no refresh, so the frame moves on the next bind, for example
	 * after updateList.
	 */
	public void setCurrentPhotoId(int currentPhotoId) {
		this.currentPhotoId = currentPhotoId;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Without a context no layout can be inflated, so the recycled view, which may be null, is
		// returned unchanged.
		if (context == null) {
			return convertView;
		}

		View view;
		ViewHolder holder;
		// New cells are inflated once and their child views cached in the tag; recycled cells
		// reuse that holder instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.griditem_preview_album, null);
			holder.img_pic = (SmoothCornerView) view
					.findViewById(R.id.img_pic);
			holder.img_play = (ImageView) view.findViewById(R.id.img_play);
			holder.tv_position = (TextView) view
					.findViewById(R.id.tv_position);
			holder.rl_green_stroke = (RelativeLayout) view
					.findViewById(R.id.rl_green_stroke);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		final Photo data = dataList.get(position);
		if (data.isVideo()) {
			if (!TextUtils.isEmpty(data.getThumbnail())) {
				String path = data.getThumbnail();
				custfImageLoader.loadImage(path, holder.img_pic);
			} else {
				// Decodes a frame synchronously on the calling thread; when it yields null the
				// divider colour fills the cell instead.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
						data.getPath(),
						MediaStore.Images.Thumbnails.MINI_KIND);
				if (bitmap != null) {
					holder.img_pic.setImageBitmap(bitmap);
				} else {
					holder.img_pic.setImageResource(R.color.divider);
				}
			}
			holder.img_play.setVisibility(View.VISIBLE);
		} else {
			String path = data.getPath();
			custfImageLoader.loadImage(path, holder.img_pic);
			holder.img_play.setVisibility(View.GONE);
		}

		// Sent on every bind of the current item, so scrolling it back into view posts the
		// selection again.
		if (currentPhotoId == data.getId()) {
			holder.rl_green_stroke.setVisibility(View.VISIBLE);
			if (handler != null) {
				Message msg = Message.obtain();
				msg.what = MSG_SET_SELECTION;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		} else {
			holder.rl_green_stroke.setVisibility(View.GONE);
		}

		// A fresh listener per bind captures this position and Photo, so a recycled view always
		// reports the item it currently shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != handler) {
					Message msg = new Message();
					msg.what = MSG_GRID_ITEM_CLICK;
					msg.obj = data;

					Bundle bundle = new Bundle();
					bundle.putInt("offset", position);
					msg.setData(bundle);

					handler.sendMessage(msg);
				}
			}
		});

		return view;
	}

	private class ViewHolder {
		private SmoothCornerView img_pic;
		private ImageView img_play;
		private TextView tv_position;
		private RelativeLayout rl_green_stroke;
	}

}
