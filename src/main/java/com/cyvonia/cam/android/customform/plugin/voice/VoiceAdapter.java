/*
 * A list adapter that draws one row per BillVoice from a list it shares with RecordLayout. Each
 * row shows the duration, a width that grows with the length, a delete button in edit mode, a
 * spinner while uploading and a retry icon after a failed upload. Tapping the row starts
 * VoicePlayClickListener with the whole list and this adapter. A delete removes the entry from the
 * shared list, tells RecordLayout through voiceMaxHandler whether recording is allowed again, and
 * deletes the local file on a background thread.
 */
package com.cyvonia.cam.android.customform.plugin.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.io.File;
import java.util.ArrayList;

public class VoiceAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BillVoice> voiceList;
	private int maxCount = 0;
	/**
	 * Controls whether rows show the delete button.
	 */
	public boolean inEdit;
	private CallBack callBack;
	private LayoutProportion lp;

	/**
	 * One player per adapter instance, created in the constructor.
	 */
	public MediaPlayer mediaPlayer;

	/**
	 * Receives what 0 (below maxCount) or 1 (at or above it) after each delete.
	 */
	private Handler voiceMaxHandler;

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Called from the retry icon of a failed row.
	 */
	public interface CallBack {
		void reUpload(BillVoice f);
	}

	public VoiceAdapter(Context context, ArrayList<BillVoice> voiceList,
			int maxCount, boolean inEdit, Handler voiceMaxHandler) {
		this.mContext = context;
		this.voiceList = voiceList;
		this.maxCount = maxCount;
		this.inEdit = inEdit;
		this.voiceMaxHandler = voiceMaxHandler;
		mediaPlayer = new MediaPlayer();
		lp = CAMApp.getInstance().getProportion();
	}

	@Override
	public int getCount() {
		if (voiceList != null && voiceList.size() > 0) {
			return voiceList.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty.
		if (voiceList != null && voiceList.size() > 0) {
			return voiceList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a new view gets its Holder stored as a tag, and a reused view gets
		// its Holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.voice_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(holder, position);
		return convertView;
	}

	/**
	 * Listeners and visibility are set again on every bind, because a recycled view may have shown
	 * a different entry before.
	 */
	private void setView(Holder holder, int i) {
		final BillVoice voice = voiceList.get(i);

		// The length is shown with a trailing '"' after the number of seconds.
		holder.voiceLength.setText(voice.getLength() + "\"");
		// 长度
		 holder.voiceImgLay.getLayoutParams().width =
		 getVoiceViewWidth(voice.getLength());

		holder.delBtn.setOnClickListener(new DelOnclick(voice));
		holder.voiceImgLay
				.setOnClickListener(new VoicePlayClickListener(mContext,voiceList,this,i));
		// 红点
		if (voice.isRead()) {
			holder.redDot.setVisibility(View.GONE);
		} else {
			holder.redDot.setVisibility(View.GONE);
		}

		// 删除按钮
		if (inEdit) {
			holder.delBtn.setVisibility(View.VISIBLE);
		} else {
			holder.delBtn.setVisibility(View.GONE);
		}

		// 正在上传
		if (voice.isUploading) {
			holder.loadLay.setVisibility(View.VISIBLE);
		} else {
			holder.loadLay.setVisibility(View.GONE);
		}

		// 上传图标
		if (voice.status == 3) {
			holder.failIcon.setVisibility(View.VISIBLE);
			holder.failIcon.setOnClickListener(new UploadClick(voice));
		} else {
			holder.failIcon.setVisibility(View.GONE);
		}
		// 播放按钮
		if (voice.isPlay()) {

			// While an entry plays, the animated drawable is loaded and started; otherwise the
			// static icon is shown.
			holder.voiceBtn.setImageResource(R.anim.voice_from_icon);
			AnimationDrawable drawable = (AnimationDrawable) holder.voiceBtn.getDrawable();
			drawable.start();

		} else {
			holder.voiceBtn.clearAnimation();
			holder.voiceBtn.setImageResource(R.drawable.chatfrom_voice_playing);
		}
	}

	/**
	 * Row width is a fixed left part plus a share of the free width in proportion to the seconds,
	 * up to 60. For example, on a 1080 px screen at density 3: button is 450, total is 630, left
	 * is 120 and content is 510. A 30 s clip then gets 120 + 255 = 375 px, and anything over 60 s
	 * gets 630. If no content width is left, only the left part is used.
	 */
	private int getVoiceViewWidth(int time) {
		int button = DensityUtil.dip2px(mContext, 150);
		int total = DensityUtil.getScreenWidth(mContext) - button;
		int left = DensityUtil.dip2px(mContext, 40);
		int contentwidth = total - left;// 内容宽度
		// 没有剩余的内容宽度
		if (contentwidth <= 0) {
			return left;
		}
		// 超过60秒
		if (time > 60) {
			return total;
		}
		int contentVoiceWidth = (time * contentwidth) / 60;
		return left + contentVoiceWidth;
	}

	class UploadClick implements View.OnClickListener {

		BillVoice voice;

		public UploadClick(BillVoice voice) {
			super();
			this.voice = voice;
		}

		@Override
		public void onClick(View v) {
			callBack.reUpload(voice);
		}

	}

	private class DelOnclick implements View.OnClickListener
	{
		BillVoice voice;
		public DelOnclick(BillVoice v)
		{
			voice = v;
		}
		
		@Override
		public void onClick(View v) {
			// The path is captured before removal so the file can still be deleted afterwards.
			final String path = voice.getPath();
				voiceList.remove(voice);
				// After removal, the count decides whether RecordLayout shows (0) or hides (1) its
				// record button.
				if (voiceList.size() < maxCount)
				{
					Message msg = new Message();
					msg.what = 0;
					voiceMaxHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 1;
					voiceMaxHandler.sendMessage(msg);
				}
				notifyDataSetChanged();
				// The file is deleted off the UI thread, only if the path is a regular file, and
				// errors are ignored.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try
						{
							if (!StringUtil.isEmpty(path))
							{
								File file = new File(path);
								if (file.isFile())
								{
									file.delete();
								}
							}
						}catch(Exception ex)
						{
						}
					}
				}).start();
			}
	}
	/**
	 * Sizes come from lp.layoutH. For example, with layoutH 1920 the row body is (int)(1920 ×
	 * 0.10104167 × 0.7), which is 135 px, and the delete button is a square of (int)(1920 ×
	 * 0.05645833 × 0.8), which is 86 px.
	 */
	private class Holder {
		LinearLayout body;
		RelativeLayout voiceImgLay;
		ImageView redDot;
		ImageView voiceBtn;
		ImageView delBtn;
		TextView voiceLength;
		// 图标和加载按钮
		RelativeLayout loadLay;
		ProgressBar loadimg;
		ImageView failIcon;

		@SuppressWarnings("deprecation")
		public Holder(View view) {
			body = (LinearLayout) view.findViewById(R.id.log_voice_item_layout);
			voiceImgLay = (RelativeLayout) view
					.findViewById(R.id.log_voice_img_layout);
			loadLay = (RelativeLayout) view
					.findViewById(R.id.customfom_progress_lay);
			loadimg = (ProgressBar) view
					.findViewById(R.id.customfom_progressBar);

			redDot = (ImageView) view.findViewById(R.id.voice_red_dot);
			voiceBtn = (ImageView) view.findViewById(R.id.voice_btn);
			delBtn = (ImageView) view.findViewById(R.id.voice_delete_btn);
			failIcon = (ImageView) view.findViewById(R.id.upload_fial_icon);

			voiceLength = (TextView) view.findViewById(R.id.voice_time);

			ViewGroup.LayoutParams body_lp = body.getLayoutParams();
			body_lp.height = (int) ((lp.layoutH * 0.10104167f) * 0.7);
			ViewGroup.LayoutParams delb_lp = delBtn.getLayoutParams();
			delb_lp.height = (int) ((lp.layoutH * 0.05645833f) * 0.8);
			delb_lp.width = (int) ((lp.layoutH * 0.05645833f) * 0.8);
			body.setOnClickListener(null);
			Helper.setProgressFor6(loadimg);
		}
	}
}
