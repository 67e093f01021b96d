/*
 * Binds a list of ReplyBean replies into list rows showing the name, a friendly time, an avatar
 * and the reply text, and turns a tap on the text into a handler message. getView reuses rows
 * through a Holder kept in the view tag and picks the avatar style from the avatar type. For
 * network avatars it hands off to setHeadImage, which parses an upload time out of the file name
 * and asks the shared ImageWorker to load the picture. A successful load posts a delayed
 * notifyDataSetChanged so the rows re-bind. The constructor also inflates a popup view of action
 * buttons, which getPopupWindowInstance wraps lazily; setList swaps the backing list.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class MsgReplyAdapter extends BaseAdapter {
	private TextView tv_delete;// 删除按钮
	private TextView tv_reply;// 回复按钮
	private TextView tv_edit;// 编辑按钮
	private TextView tv_copy;// 复制按钮
	/**
	 * HTML colour wrappers for the reply prefix: dark grey for the "回复 " word and the content,
	 * blue for the replied-to name.
	 */
	private final String HTML_COLOR_085394 = "<font color=\"#085394\">";
	private final String HTML_COLOR_151515 = "<font color=\"#151515\">";
	private final String HTML_FONT_END = "</font>";
	private int popTVWidth;// 文字宽度
	private int dp_8;// 长度8
	private PopupWindow mPopupWindow;
	private int popHeight = 53;
	/**
	 * Rows whose bean.commentid equals this value always show plain content, without the coloured
	 * "回复 name：" prefix.
	 */
	private String commentId;
	private View popupWindow;
	private ArrayList<ReplyBean> list;
	private LayoutInflater mInflater;
	private Context mContext;

	private CAMApp app;
	private Handler handler;
	private ImageWorker mImageWorker;
	@SuppressWarnings("deprecation")
	private ClipboardManager clipboard;

	public MsgReplyAdapter(final Context act, ArrayList<ReplyBean> data,
			Handler hander, String commentId) {
		mContext = act;
		app = CAMApp.getInstance();
		this.handler = hander;
		this.list = data;
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		// Reuses the app-wide avatar worker when one exists, otherwise takes the per-context
		// instance, then configures it for thumbnails with no fade-in and face18 as the
		// placeholder.
		if (null == mImageWorker) {
			mImageWorker = ImageWorker.getInstance(act);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		mInflater = LayoutInflater.from(mContext);
		this.commentId = commentId;
		mInflater = LayoutInflater.from(mContext);
		// Inflated once here so the popup buttons and their text measurements exist before
		// getPopupWindowInstance wraps the view.
		popupWindow = mInflater.inflate(R.layout.pop_comment, null);
		tv_delete = (TextView) popupWindow.findViewById(R.id.tv_delete);
		tv_edit = (TextView) popupWindow.findViewById(R.id.tv_edit);
		tv_reply = (TextView) popupWindow.findViewById(R.id.tv_reply);
		tv_copy = (TextView) popupWindow.findViewById(R.id.tv_copy);
		dp_8 = DensityUtil.dip2px(mContext, 8);
		popTVWidth = (int) tv_delete.getPaint().measureText("删除");// 文字宽度
		// android.content.ClipboardManager exists only from API 11, so on older devices clipboard
		// stays null and the copy button is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			clipboard = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
		} else {
			tv_copy.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null and 0 for every position, so callers must read the list directly; the tap
	 * message carries the bean itself for this reason.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.item_comment, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ReplyBean bean = list.get(position);
		holder.tv_name.setText(bean.staffname);
		String time = "";
		// The time text is filled only when bean.time is positive; otherwise tv_info is set to an
		// empty string, which also clears a recycled row.
		if (bean.time > 0) {
			if (!TextUtils.isEmpty(time)) {
				time += "  ";
			}
			time += DatePeriodUtil.getFriendlyDate(bean.time, true);

		}
		String name = bean.staffname;
		// Avatar initials are the last two characters, for example "abcd" becomes "cd"; shorter
		// names are kept whole.
		if (name.length() > 2) {
			name = name.substring(name.length() - 2, name.length());
		}
		holder.tv_info.setText(time);
		if (null != bean.avatar) {
			// Type 0 uses the first default colour; type 1 treats the avatar name as a 1-based
			// index string into osFaceImg, so "3" picks osFaceImg[2], and a non-numeric name
			// throws; type 2 loads a network picture.
			switch (bean.avatar.getType()) {
			case 0:// 默认头像
				holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
				holder.iv_avatar.setText(name);
				// The image drawable is cleared so a picture left by a recycled row does not cover
				// the initials.
				holder.iv_avatar.setImageDrawable(null);
				break;
			case 1:// 系统头像
				holder.iv_avatar.setText(name);
				holder.iv_avatar.setTextColor(Color.WHITE);
				holder.iv_avatar.setFillColor(mContext.getResources().getColor(
						CAMApp.osFaceImg[Integer.valueOf(
								bean.avatar.getName()).intValue() - 1]));
				holder.iv_avatar.setImageDrawable(null);
				break;
			case 2:// 网络头像
				setHeadImage(holder.iv_avatar, position, bean.staffid, name,
						bean.avatar);
				break;
			default:
				break;
			}
		} else {
			holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
			holder.iv_avatar.setText(name);
			holder.iv_avatar.setImageDrawable(null);
		}
		// The coloured "回复 name：" prefix appears only for replies whose commentid differs from
		// commentId and that name a replystaffname; every other case shows the raw content.
		if (!bean.commentid.equals(commentId)) {
			if (!TextUtils.isEmpty(bean.replystaffname)) {
				holder.tv_content
						.setText(Html.fromHtml(HTML_COLOR_151515 + "回复 "
								+ HTML_FONT_END + HTML_COLOR_085394
								+ bean.replystaffname + "："
								+ HTML_FONT_END + HTML_COLOR_151515
								+ bean.content + HTML_FONT_END));
			}else{
				holder.tv_content.setText(bean.content);
			}
		}else{
			holder.tv_content.setText(bean.content);
		}
		// The nested reply layout of the shared item layout is always hidden, because these rows
		// are already replies.
		holder.replyLay.setVisibility(View.GONE);
		holder.tv_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// A tap on the text sends what 102 with the bean as obj to the handler given to
				// the constructor.
				msg.what = 102;
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private class Holder {
		public TextView tv_name;
		public CircleTextImageView iv_avatar;
		public TextView tv_info;
		public TextView tv_content;
		public LinearLayout replyLay;

		/**
		 * The like count, like icon and like layout are hidden once, when the row is created;
		 * recycled rows keep that state.
		 */
		public Holder(View convertView) {
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			iv_avatar = (CircleTextImageView) convertView
					.findViewById(R.id.iv_avatar);
			tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			convertView.findViewById(R.id.tv_zancount).setVisibility(View.GONE);
			convertView.findViewById(R.id.img_zan).setVisibility(View.GONE);
			tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			replyLay = (LinearLayout) convertView.findViewById(R.id.replyLay);
			convertView.findViewById(R.id.zanLay).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the popup only on the first call and keeps it afterwards. The empty ColorDrawable
	 * background lets outside touches dismiss it; showing it is up to the caller.
	 */
	public void getPopupWindowInstance() {
		if (null == mPopupWindow) {
			mPopupWindow = new PopupWindow(popupWindow,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		}
	}

	/**
	 * Replaces the list reference rather than copying it, then redraws.
	 */
	public void setList(ArrayList<ReplyBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	private void setHeadImage(CircleTextImageView iv_user_head, int position,
			String staffid, String name, AvatarImage avatar) {
		PicInfo photoInfo = null;
		String picName = avatar.getName();
		if (name.length() > 2) {
			name = name.substring(name.length() - 2);
		}
		if (!StringUtil.isEmpty(picName)) {
			// The position of the first dot marks the end of the numeric upload-time part when the
			// name has an extension.
			int point = picName.indexOf(".");
			photoInfo = new PicInfo();
			photoInfo.setPicName(picName);

			if (!StringUtil.isEmpty(avatar.getFileId())) {
				photoInfo.setFileId(avatar.getFileId());
				// the upload time is encoded in the file name after "_"
				try {
					// For "u_1500.jpg" the text between "_" and "." gives 1500. Without "_",
					// indexOf returns -1, so parsing starts at index 0. A parse failure is
					// swallowed and the upload time stays unset.
					if (point == -1) {
						photoInfo.setUploadTime(Long.valueOf(picName.substring(
								picName.indexOf("_") + 1, picName.length())));
					} else {
						photoInfo.setUploadTime(Long.valueOf(picName.substring(
								picName.indexOf("_") + 1, point)));
					}
				} catch (Exception e) {
				}
				// A zero upload time falls back to initials on the default colour instead of
				// loading a picture.
				if (photoInfo.getUploadTime() == 0) {
					iv_user_head.setFillColorResource(CAMApp.osFaceImg[0]);
					iv_user_head.setText(name);
					iv_user_head.setImageDrawable(null);
				} else {
					// The initials are cleared so the loaded picture is not drawn under text.
					iv_user_head.setText("");
					photoInfo.setStaffID(staffid);

					mImageWorker.loadImage(position, photoInfo, iv_user_head,
							null, "small",
							new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPreExecute() {
								}

								@Override
								public void onPostExecute(int result) {
									// On result 0, a main-looper handler re-binds the whole list
									// 200 ms later so the view shows the downloaded picture.
									if (result == 0) {
										new Handler(mContext
												.getMainLooper())
												.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																notifyDataSetChanged();
															}
														}, 200);
									}
								}
							}, 5);
				}
				return;
			} else {
				// An avatar that has a picture name but no file id gets the fixed header6 colour
				// with white initials.
				iv_user_head.setFillColorResource(R.color.header6);
				iv_user_head.setTextColor(Color.WHITE);
				iv_user_head.setText(name);
				iv_user_head.setImageDrawable(null);
			}
		} else {
			iv_user_head.setFillColorResource(CAMApp.osFaceImg[0]);
			iv_user_head.setText(name);
			return;
		}
	}
}
