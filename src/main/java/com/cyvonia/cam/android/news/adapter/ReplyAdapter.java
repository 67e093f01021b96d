/*
 * Binds ReplyBean comments into rows with an avatar, name, like state and count, a
 * department-and-time info line, and content that gains a "reply to" prefix when it answers
 * someone other than the root comment. Tapping the like area flips the bean in place, broadcasts
 * "like_filter" with the new state, redraws and sends code 101 with the bean to the owner's
 * Handler. Long-pressing content shows a single PopupWindow above or below the pressed view. Its
 * entries depend on authorship, ismgr and clipboard support. The popup view and its four TextViews
 * are inflated once in the constructor and rebound to the pressed bean on each long press, and
 * PopClickListener turns entry clicks into codes 102, 103 and 104 or a clipboard copy.
 */
package com.cyvonia.cam.android.news.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
	/**
	 * When true, viewers who did not write a comment still get the delete entry in the popup.
	 */
	public boolean ismgr;
	private Context mContext;
	private ArrayList<ReplyBean> list;
	private Handler handler;
	private LayoutInflater mInflater;
	private ImageWorker mImageWorker;
	private CAMApp app;
	/**
	 * Root comment id: the row with this id shows its content without the reply prefix.
	 */
	private String commentId;

	private TextView tv_delete, tv_edit, tv_reply,tv_copy;
	private PopupWindow mPopupWindow;
	private View popupWindow;
	private int dp_8;
	private int popTVWidth;
	private ClipboardManager clipboard;
	/**
	 * Raw pixel value, not converted from dp, used to decide whether the popup fits above the
	 * pressed view.
	 */
	private int popHeight=53;
    
	private final String HTML_COLOR_085394="<font color=\"#085394\">";
	private final String HTML_COLOR_151515="<font color=\"#151515\">";
	private final String HTML_FONT_END="</font>";
	
	public ReplyAdapter(Context context, ArrayList<ReplyBean> list,
			Handler handler, String commentId,boolean ismgr) {
		super();
		this.mContext = context;
		app = CAMApp.getInstance();
		this.handler = handler;
		this.list = list;
		this.ismgr=ismgr;
		// Restore runs on whichever worker is used, then thumb mode, no fade-in and the face18
		// placeholder are set, which alters the app-wide avatar worker when one exists.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		mInflater = LayoutInflater.from(mContext);
		this.commentId = commentId;
		
		mInflater = LayoutInflater.from(mContext);
		popupWindow = mInflater.inflate(R.layout.pop_comment, null);
		tv_delete = (TextView) popupWindow.findViewById(R.id.tv_delete);
		tv_edit = (TextView) popupWindow.findViewById(R.id.tv_edit);
		tv_reply = (TextView) popupWindow.findViewById(R.id.tv_reply);
		tv_copy = (TextView) popupWindow.findViewById(R.id.tv_copy);
		// The popup width is later estimated as one entry per visible item, each as wide as the
		// measured delete label plus 8dp on both sides.
		dp_8=DensityUtil.dip2px(mContext, 8);
		popTVWidth=(int) tv_delete.getPaint().measureText("删除");
		
		// ClipboardManager is obtained only from Honeycomb on; below that clipboard stays null,
		// which hides copy, lowers the entry count and turns the copy action into a no-op.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			clipboard = (ClipboardManager) mContext
	                .getSystemService(Context.CLIPBOARD_SERVICE);
		}else{
			tv_copy.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // View-holder recycling: the tag keeps a Holder so findViewById runs once per inflated
		 // row, and every field below is rebound because reused views keep their old state.
		 Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_comment, null);
			holder=new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		final ReplyBean bean = list.get(position);
		holder.tv_name.setText(bean.staffname);
		holder.tv_zancount.setText(bean.likecount+"");
		if(bean.haslike){
			holder.img_zan.setImageResource(R.drawable.zanblue_icon);
		} else{
			holder.img_zan.setImageResource(R.drawable.zangray_icon);
		}
		
		String info = "";
		if(!TextUtils.isEmpty(bean.dept)){
			info=bean.dept;
			// Departments over 10 characters keep 10 and get "..  "; with a time, two more spaces
			// are added, so a shortened department is followed by four spaces before the date.
			if(bean.dept.length()>10){
				info = bean.dept.substring(0, 10) + "..  ";
			}
		}
		
		if(bean.time>0){
			info += !TextUtils.isEmpty(info)?"  ":"";
			info += DatePeriodUtil.getFriendlyDate(bean.time, true);
		}
		
		final String staffname = bean.staffname;
		// Initials for text avatars are the last two characters, so a three-character name keeps
		// its second and third; staffname must be non-null here.
		String headString = staffname;
		if (staffname.length() > 2) {
			headString = staffname.substring(staffname.length() - 2,
					staffname.length());
		}
		holder.tv_info.setText(info);
		if(bean.avatar!=null){
			// Type 1 parses the avatar name as a 1-based index, so "3" selects osFaceImg[2], and a
			// non-numeric name throws NumberFormatException; a type other than 0, 1 or 2 leaves
			// the recycled avatar as it was.
			switch (bean.avatar.getType()) {
			case 0:
				// 无头像
				holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
				holder.iv_avatar.setText(headString);
				holder.iv_avatar.setImageDrawable(null);
				break;
			case 1:
				// OS头像
				holder.iv_avatar.setText(headString);
				holder.iv_avatar
						.setTextColor(Color.WHITE);
				holder.iv_avatar.setFillColor(mContext
						.getResources().getColor(
								CAMApp.osFaceImg[Integer
										.valueOf(bean.avatar
												.getName()) - 1]));
				holder.iv_avatar.setImageDrawable(null);
				break;
			case 2:
				// 本地头像
				setHeadImage(holder.iv_avatar, position,bean.staffid,headString,
						bean.avatar);
				break;
			}
		} else{
				holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
				holder.iv_avatar.setText(headString);
				holder.iv_avatar.setImageDrawable(null);
		}
		
		holder.zanLay.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// The bean is changed before anything else, so the redraw, the like_filter
				// broadcast and message 101 all carry the new state and count.
				bean.haslike=!bean.haslike;
				if(bean.haslike){
					bean.likecount++; 
				}else{
					bean.likecount--;
				}
				Intent intent = new Intent("like_filter");	
				intent.putExtra("commentid", bean.commentid);
				intent.putExtra("likecount", bean.likecount);
				intent.putExtra("haslike", bean.haslike);			
				mContext.sendBroadcast(intent);
				notifyDataSetChanged();
				Message msg=new Message();
				msg.what=101;
				msg.obj=bean;
				handler.sendMessage(msg);
			}
		});
		// Otherwise the text is built as three font runs: the reply label in #151515, the target
		// name and a full-width colon in #085394, and the content in #151515.
		if (bean.commentid.equals(commentId)
				|| TextUtils.isEmpty(bean.replystaffname)) {
			holder.tv_content.setText(bean.content);
		} else {
			holder.tv_content.setText(Html.fromHtml(
					HTML_COLOR_151515+"回复 "+HTML_FONT_END+
					HTML_COLOR_085394+bean.replystaffname+"："+HTML_FONT_END+
					HTML_COLOR_151515+bean.content+HTML_FONT_END));
			
		}
		holder.replyLay.setVisibility(View.GONE);
		// A new listener per bind captures the bean now shown, so a recycled row acts on its
		// current comment.
		holder.tv_content.setOnLongClickListener(new WordMsgLongClickListener(bean));

		return convertView;
	}

	/**
	 * Upload time is parsed from the picture name between the first "_" and the first "." (or the
	 * end): "abc_1234.jpg" gives 1234. A failed parse is swallowed, and an upload time of 0 falls
	 * back to initials. With no file id the avatar uses header6 with white initials, and an empty
	 * name uses the first osFaceImg colour.
	 */
	private void setHeadImage(CircleTextImageView headerImg,
			int position,String staffid,String headString, AvatarImage smallAvatar) {
		String smallPicName = smallAvatar.getName();
		String headStr = "";
		if(headString.length()>2){
			headStr = headString.substring(headString.length()-2);
		}else{
			headStr = headString;
		}
		if (!StringUtil.isEmpty(smallPicName)) {
			int pointSub = smallPicName.indexOf(".");
			final PicInfo picinfo = new PicInfo();
			picinfo.setPicName(smallPicName);
			if (!StringUtil.isEmpty(smallAvatar.getFileId())) {
				picinfo.setFileId(smallAvatar.getFileId());
				try {
					if (pointSub == -1) {
						picinfo.setUploadTime(Long.valueOf(smallPicName
								.substring(smallPicName.indexOf("_") + 1,
										smallPicName.length())));
					} else {
						picinfo.setUploadTime(Long.valueOf(smallPicName
								.substring(smallPicName.indexOf("_") + 1,
										pointSub)));
					}
				} catch (Exception e) {

				}

				if (picinfo.getUploadTime() == 0) {
					headerImg.setFillColorResource(CAMApp.osFaceImg[0]);
					headerImg.setText(headStr);
					headerImg.setImageDrawable(null);
				} else {
					// Clearing the initials keeps them from being drawn over the loaded image.
					headerImg.setText("");
					picinfo.setStaffID(staffid);
					mImageWorker.loadImage(position, picinfo, headerImg, null,
							"small", new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(int result) {
									// refresh a little later so the downloaded avatar is shown
									if (result == 0) {
										// A handler on the main looper makes the delayed refresh
										// run on the UI thread whatever thread delivers the
										// callback; only result 0 triggers it.
										Handler handler = new Handler(
												mContext.getMainLooper());
										handler.postDelayed(new Runnable() {
											public void run() {
												notifyDataSetChanged();
											}
										}, 200);
									}
								}
							}, 5);
				}
			} else {
				headerImg.setFillColorResource(R.color.header6);
				headerImg.setTextColor(Color.WHITE);
				headerImg.setText(headStr);
				headerImg.setImageDrawable(null);
			}

		} else {
			// 无头像
			headerImg.setFillColorResource(CAMApp.osFaceImg[0]);
			headerImg.setText(headStr);
		}
	}

	
	/**
	 * Creates the window once around the view inflated in the constructor; later calls leave the
	 * existing instance unchanged.
	 */
	public void getPopupWindowInstance() {
		if (null == mPopupWindow) {
			mPopupWindow = new PopupWindow(popupWindow,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// 必须要给调用这个方法，否则点击popWindow以外部分，popWindow不会消失
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		}
	}

	public void setList(ArrayList<ReplyBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class WordMsgLongClickListener implements View.OnLongClickListener {
		private ReplyBean bean;

		public WordMsgLongClickListener(ReplyBean bean) {
			this.bean = bean;
		}

		@Override
		public boolean onLongClick(View v) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int location1=location[1];
			int locationY;
			// Example: top at 300px, status bar 50px, popHeight 53: 250 > 53, so locationY is 247
			// and the popup sits above; nearer the top it goes below the view's bottom, and both
			// cases are then raised by 22dp.
			if(location1-CAMApp.getInstance().getStatusHeight()>popHeight){
				locationY=location1-popHeight;
			}else{
				locationY=location1+v.getHeight();
			}
			// Authors get delete, edit, reply and copy (4), managers who are not the author get 3
			// without edit, and others get reply and copy (2); one less without a clipboard.
			int count = 4;
			if (bean.staffid.equals(app.getSelfId())) {
				tv_delete.setVisibility(View.VISIBLE);
				tv_edit.setVisibility(View.VISIBLE);
				count = 4;
			} else {
				tv_edit.setVisibility(View.GONE);
				if (ismgr) {
					tv_delete.setVisibility(View.VISIBLE);
					count = 3;
				} else {
					tv_delete.setVisibility(View.GONE);
					count = 2;
				}
			}
			
			if (clipboard == null){
				count--;
			}
			// The popup's TextViews are shared by all rows, so each press rebinds them to the
			// pressed bean.
			tv_delete.setOnClickListener(new PopClickListener(bean));
			tv_edit.setOnClickListener(new PopClickListener(bean));
			tv_reply.setOnClickListener(new PopClickListener(bean));
			tv_copy.setOnClickListener(new PopClickListener(bean));
			// Example: count 3, popTVWidth 40px, dp_8 24px gives 120 + 144 = 264px, and locationX
			// centres that width on the view's horizontal midpoint.
			final int popWindowWidth = popTVWidth * count + count * 2 * dp_8;
			int locationX = location[0]+v.getWidth()/2-popWindowWidth/2;
			final int popYOff=DensityUtil.dip2px(mContext, 22);
            getPopupWindowInstance();
			 mPopupWindow.showAtLocation(v
     				, Gravity.NO_GRAVITY, locationX, locationY-popYOff);
			// Returning false reports the long press as not consumed.
			return false;
		}
	}
	
	private class PopClickListener implements View.OnClickListener {
		private ReplyBean bean;

		public PopClickListener(ReplyBean bean) {
			this.bean = bean;
		}

		/**
		 * Clicks come only from the shown popup, so mPopupWindow exists by now. Edit and reply
		 * hand the bean to the owner at once, while delete sends code 104 only after the dialog's
		 * positive button.
		 */
		public void onClick(View view) {
			mPopupWindow.dismiss();
			switch (view.getId()) {
			case R.id.tv_edit:
				Message msg1=new Message();
				msg1.what=103;
				msg1.obj=bean;
				handler.sendMessage(msg1);
				break;
			case R.id.tv_copy:
				if(clipboard!=null){
					clipboard.setText(bean.content);
					T.showShort(mContext, "已复制");
				}			
				break;
			case R.id.tv_delete:
				final CustomDialog blueDialog=new CustomDialog(mContext);
				blueDialog.setCancelable(false);
				blueDialog.setCanceledOnTouchOutside(false);
				blueDialog.setTitle("提示");
				blueDialog.setMessage("是否要删除该评论？");
				blueDialog.setPositiveButton("是",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg=new Message();
						msg.what=104;
						msg.obj=bean;
						handler.sendMessage(msg);
						blueDialog.dismiss();
					}
				});
				blueDialog.setNegativeButton("否",new View.OnClickListener () {
					@Override
					public void onClick(View v) {
						blueDialog.dismiss();
					}
				});
				blueDialog.showDialog();
				break;
			case R.id.tv_reply:
				Message msg=new Message();
				msg.what=102;
				msg.obj=bean;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Holds the views of one inflated item_comment row so getView finds them once.
	 */
	private class Holder{
		public CircleTextImageView iv_avatar;
		public TextView tv_name;
		public TextView tv_info;
		public TextView tv_zancount;
		public TextView tv_content;
		public ImageView img_zan;
		public RelativeLayout zanLay;
		public LinearLayout replyLay;
		
		public Holder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_avatar = (CircleTextImageView) view
					.findViewById(R.id.iv_avatar);
			tv_info = (TextView) view.findViewById(R.id.tv_info);
			tv_zancount = (TextView) view.findViewById(R.id.tv_zancount);
			img_zan = (ImageView) view.findViewById(R.id.img_zan);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			replyLay = (LinearLayout) view.findViewById(R.id.replyLay);
			zanLay = (RelativeLayout) view.findViewById(R.id.zanLay);
		}
	}
}
