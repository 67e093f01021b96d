/*
 * Binds a list of customer visit records to a ListView, one inflated row per record, showing the
 * visit time, sender avatar and name, customer, labelled detail lines, location, pictures, praises
 * and comments. getView reuses or builds a ViewHolder, updates the host activity's title through
 * setTitle, then hands the row to setView, which calls one setter per section. The public update
 * methods find a record by recordId inside the shared list_data, change it and call
 * notifyDataSetChanged, so the row is rebuilt through getView. Taps on delete, praise and comment
 * do not change the list themselves; they send messages to the two Handlers given to the
 * constructor and start request tasks. A scroll listener pauses both image workers while the list
 * moves and, once it stops, lets them load only the rows on screen.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customerinfo.activity.VisitRecordActivity;
import com.cyvonia.cam.android.customervisit.activity.AssignVisitDetailActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.customervisit.bean.CommonBean;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.task.RequestDelVisit;
import com.cyvonia.cam.android.customervisit.task.RequestPraise;
import com.cyvonia.cam.android.customervisit.util.ConvertUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every read goes through list_data, so swapping it with setList_data or updateList changes what
 * getCount, getItem and getView return. Only updateList also refreshes the view.
 */
public class CustomerVisitAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private CAMApp mApp;
	/**
	 * The one data source, indexed by position in getView, setDateShown and setTitle. addVisit
	 * checks it for null; the other methods assume it is set.
	 */
	private ListData<VisitRecordBean> list_data;
	/**
	 * Receives empty message 9700 before the delete and praise requests, and is passed to
	 * RequestDelVisit and RequestPraise for their results.
	 */
	private Handler mHandler;
	private String tenant;
	public static final int CHILD_ITEM = 1;
	private CommentOnClickListener commentOnClickListener;
	/**
	 * Receives a Message whose bundle holds POSITION and COMMENT_ID when a row's comment area is
	 * tapped.
	 */
	private Handler mCommentHandler;
	/**
	 * Bundle keys that the comment click handler and the receiver of mCommentHandler must agree
	 * on.
	 */
	public static final String COMMENT_ID = "commentId";
	public static final String POSITION = "position";
	/**
	 * Own staff id, cached at construction. It is compared with each sender to show the delete
	 * icon and passed to ConvertUtil.isCanPut for the praise state.
	 */
	private String selfid;
	private boolean isNeedShowCustomer = true;
	private ImageWorker mImageWorker;
	private ImageWorker mAvatarImageWorker;
	private ListView listView;
	/**
	 * Overwritten on every getView call, so it holds the position of the row bound most recently,
	 * not a selection.
	 */
	private int position;
	/**
	 * When true, setDelIcon hides the delete icon on every row, whoever the sender is.
	 */
	private boolean isFromStatictis = false;
	/**
	 * Snapshot taken once in the constructor. Senders missing from it are looked up in the staff
	 * database in setView.
	 */
	private HashMap<String, Staff> staffMap;
	private HashMap<String, String> customerMap;
	/**
	 * Written by a Runnable posted in setComments after the comment list is laid out. It holds the
	 * height of whichever comment list measured last.
	 */
	int commentHeight;
	public static final String TAG = "respone CustomerVisitAdapter";

	/**
	 * Builds two image workers, one for picture thumbnails and one for avatars. The scroll
	 * listener is installed only when a ListView is given.
	 */
	public CustomerVisitAdapter(Context context, ListView listView,
			ListData<VisitRecordBean> listData, Handler mHandler,
			boolean isNeedShowCustomer, Handler mHandlerComment) {
		mContext = context;
		this.list_data = listData;
		mCommentHandler = mHandlerComment;
		mInflater = LayoutInflater.from(context);
		mApp = CAMApp.getInstance();
		this.mHandler = mHandler;
		tenant =  CAMApp.getInstance().getTenant();
		selfid =  CAMApp.getInstance().getSelfId();
		this.listView = listView;
		this.isNeedShowCustomer = isNeedShowCustomer;
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		// Falls back to a worker obtained from ImageWorker.getInstance when the application has
		// none stored.
		if(mImageWorker == null){
			mImageWorker = ImageWorker.getInstance(context);
		}
		// restore runs before thumbnail mode and the placeholder are set, so the settings below
		// apply to the restored worker.
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		
		// The avatar worker comes from the application context cast to CAMApp and shows
		// chat_default_head while loading.
		mAvatarImageWorker = ((CAMApp) mContext.getApplicationContext())
				.getAvatarImageWorkerObj();
		if(mAvatarImageWorker == null){
			mAvatarImageWorker = ImageWorker.getInstance(context);
		}
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
		if (this.listView != null) {
			this.listView.setOnScrollListener(onScrollListener);// listview滚动监听器
		}
		// Staff are looked up per tenant, so tenant must already be read from CAMApp, as it is a
		// few lines above.
		staffMap = CAMApp.getInstance().getStaffMap(tenant,false);
		isNeedShowCustomer = this.isNeedShowCustomer;
	}

	

	public boolean isFromStatictis() {
		return isFromStatictis;
	}



	/**
	 * Only rows bound after the next getView pick up the change, because this setter does not call
	 * notifyDataSetChanged.
	 */
	public void setFromStatictis(boolean isFromStatictis) {
		this.isFromStatictis = isFromStatictis;
	}



	/**
	 * Replaces the data without notifying the list. Use updateList when the rows must redraw at
	 * once.
	 */
	public void setList_data(ListData<VisitRecordBean> list_data) {
		this.list_data = list_data;
	}


	public void setCommentListener(CommentOnClickListener commentOnClickListener) {
		this.commentOnClickListener = commentOnClickListener;
	}

	/**
	 * Finds the record by recordId, then its picture by the old picName, and stores the new name
	 * and the upload progress. For example, picName "a.jpg", newPicName "b.jpg" and progress 100
	 * rename that PicInfo and refresh the rows. An empty recordId matches nothing.
	 */
	public void updatePicPro(String recordId, final String picName, String newPicName,
			int progress) {
		for (int i = 0; i < list_data.size(); i++) {
			if (!StringUtil.isEmpty(recordId) && recordId.equals(list_data.get(i).getRecordId())) {
				ArrayList<PicInfo> pics = list_data.get(i).getPics();
				// break leaves the outer loop, so a matching record without pictures ends the
				// search.
				if(pics == null || pics.size() <= 0){
					break;
				}
				for (int j = 0; j < pics.size(); j++) {
					if(!StringUtil.isEmpty(picName) && picName.equals(pics.get(j).getPicName())){
						// With an empty newPicName the matched picture is left untouched and no
						// refresh happens.
						if(!StringUtil.isEmpty(newPicName)){
							pics.get(j).setPicName(newPicName);
							pics.get(j).setUpload_progress(progress);
							notifyDataSetChanged();
						}
						break;
					}
				}
				// Stops after the first record with a matching id, whether or not a picture
				// matched.
				break;
			}
		}
	}

	/**
	 * Inserts at index 0, so the new visit becomes the top row. Nothing happens when list_data is
	 * null.
	 */
	public void addVisit(VisitRecordBean newVisit) {
		if (list_data != null) {
			list_data.add(0, newVisit);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first record with the given id. The break is needed because removal shifts
	 * later indices down by one.
	 */
	public void delVisit(String recordId) {
		for (int i = 0; i < list_data.size(); i++) {
			if (!StringUtil.isEmpty(recordId) && recordId.equals(list_data.get(i).getRecordId())) {
				list_data.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 *  新增赞
	 * 
	 * @param recordId
	 */
	public void updatePraise(String recordId){
		for(int i = 0; i < list_data.size(); i++){
			if (!StringUtil.isEmpty(recordId) && recordId.equals(list_data.get(i).getRecordId())) {
				ArrayList<String> praises = list_data.get(i).getPraises();
				if(praises == null){
					praises = new ArrayList<String>();
				}
				praises.add(CAMApp.getInstance().getSelfId());
				list_data.get(i).setPraises(praises);
				notifyDataSetChanged();
				break;
			}
			
		}
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first entry equal to the self id. When the record
	 * had no list, an empty one is stored instead.
	 */
	public void cancelPraise(String recordId){
		for(int i = 0; i < list_data.size(); i++){
			if (!StringUtil.isEmpty(recordId) && recordId.equals(list_data.get(i).getRecordId())) {
				ArrayList<String> praises = list_data.get(i).getPraises();
				if(praises == null){
					praises = new ArrayList<String>();
				}
				praises.remove(CAMApp.getInstance().getSelfId());
				list_data.get(i).setPraises(praises);
				notifyDataSetChanged();
				break;
			}
			
		}
	}
	
	/**
	 * Appends the comment to the end of the record's comment list. The commentCount shown by
	 * setCommentCounts is changed separately through updateCommentCount.
	 */
	public void updateComment(String recordId, VisitComment newComment) {
		for (int i = 0; i < list_data.size(); i++) {
			if (!StringUtil.isEmpty(recordId) && recordId.equals(list_data.get(i).getRecordId())) {
				ArrayList<VisitComment> comments = list_data.get(i)
						.getComments();
				if (comments==null) {
					comments=new ArrayList<VisitComment>();
				} 
				comments.add(newComment);
				list_data.get(i).setComments(comments);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 *  更新点赞人数
	 * 
	 * @param recordId
	 * @param praiseNumNew
	 */
	public void updatePraiseCount(String recordId, int praiseNumNew) {
		for (int i = 0; i < list_data.size(); i++) {
			if (!StringUtil.isEmpty(recordId) && recordId.equals(list_data.get(i).getRecordId())) {
				ArrayList<String> praises = list_data.get(i).getPraises();
				if(praises == null){
					praises = new ArrayList<String>();
				}
				if(praiseNumNew != praises.size()){
					praises.add(CAMApp.getInstance().getSelfId());
				}
				list_data.get(i).setPraises(praises);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 *  更新评论人数
	 * 
	 * @param recordId
	 * @param commentNumNew
	 */
	public void updateCommentCount(String recordId, int commentNumNew) {
		for (int i = 0; i < list_data.size(); i++) {
			if (!StringUtil.isEmpty(recordId) && recordId.equals(list_data.get(i).getRecordId())) {
				list_data.get(i).setCommentCount(commentNumNew);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < list_data.size()) {
			return list_data.get(position);
		} else {
			return null;
		}
	}

	public void updateList(ListData<VisitRecordBean> list) {
		this.list_data = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * Caches the findViewById lookups of one inflated row. It is stored in the view's tag and
	 * reused when the row is recycled.
	 */
	private class ViewHolder {
		private TextView tv_create_time, date;
		CircleTextImageView img_avatar;
		private TextView tv_name, tv_customer, tv_visit_content;
		private ImageView img_delete;
		private ForScrollListView commentListview;
		private	TextView marketTv;
		RelativeLayout rl_gridview, rl_location, rl_comment, rl_like, rl_content, rl_like_list;
		NoScrollGrid picture_gridview;
		ImageView img_locationflag, img_comment, img_like, create_time_icon;
		TextView tv_location_name, tv_comment_num, tv_like_num, tv_like_list;
		private TextView typeTv;
		private TextView projectTv;
		private TextView conclusionTv;
		private TextView visitPersonTv;
		private TextView nextPlanTv;
		private TextView projectInitTv;
	}

	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		this.position = position;
		final ViewHolder holder;
		if (view == null) {
			// attachToRoot is false because the ListView adds the returned view itself.
			view = mInflater.inflate(R.layout.customer_visit_listitem, parent, false);
			holder = new ViewHolder();
			holder.tv_create_time = (TextView) view.findViewById(R.id.tv_create_time); 
			holder.create_time_icon=(ImageView) view.findViewById(R.id.create_time_icon);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.rl_content= (RelativeLayout) view.findViewById(R.id.rl_content);
			holder.img_avatar = (CircleTextImageView) view.findViewById(R.id.img_avatar);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_customer = (TextView) view.findViewById(R.id.tv_visit_customer);
			holder.img_delete = (ImageView) view.findViewById(R.id.img_delete);
			holder.tv_visit_content = (TextView) view.findViewById(R.id.tv_visit_content);
			holder.marketTv = (TextView) view.findViewById(R.id.marketTv);
			holder.rl_gridview = (RelativeLayout) view.findViewById(R.id.rl_gridview);
			holder.picture_gridview = (NoScrollGrid) view.findViewById(R.id.picture_gridview);
			holder.rl_location = (RelativeLayout) view.findViewById(R.id.rl_location);
			holder.img_locationflag = (ImageView) view.findViewById(R.id.img_locationflag);
			holder.tv_location_name = (TextView) view.findViewById(R.id.tv_location_name); 
			holder.rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
			holder.img_comment = (ImageView) view.findViewById(R.id.img_comment);
			holder.tv_comment_num = (TextView) view.findViewById(R.id.tv_comment_num);
			holder.rl_like = (RelativeLayout) view.findViewById(R.id.rl_like); 
			holder.img_like = (ImageView) view.findViewById(R.id.img_like);
			holder.tv_like_num = (TextView) view.findViewById(R.id.tv_like_num); 
			holder.rl_like_list = (RelativeLayout) view.findViewById(R.id.rl_praise_staffs);
			holder.tv_like_list = (TextView) view.findViewById(R.id.tv_like_list); 
			holder.commentListview = (ForScrollListView) view.findViewById(R.id.commentListview);
			holder.typeTv = (TextView) view.findViewById(R.id.typeTv);
			holder.projectTv = (TextView) view.findViewById(R.id.projectTv);
			holder.conclusionTv = (TextView) view.findViewById(R.id.conclusionTv);
			holder.visitPersonTv = (TextView) view.findViewById(R.id.visitPersonTv);
			holder.nextPlanTv = (TextView) view.findViewById(R.id.nextPlanTv);
			holder.projectInitTv = (TextView) view.findViewById(R.id.projectInitTv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Reads list_data directly rather than through getItem, so position must be below
		// list_data.size().
		final VisitRecordBean item = (VisitRecordBean) list_data.get(position);
		// Runs on every bind so the activity title follows the first visible row while scrolling.
		setTitle();
		setView(holder, item, position);
		// Asks for confirmation. The positive button sends 9700 and posts the delete request. The
		// local list is not changed here; delVisit is the method that removes a record by id.
		holder.img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog mDialog = new CustomDialog(mContext);
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("是否确认删除该拜访记录?");
				mDialog.setTitle("提示");
				mDialog.setMessage(stringBuffer.toString());
				// The dialog can be closed only by its two buttons.
				mDialog.setCancelable(false);
				mDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler.sendEmptyMessage(9700);
						RequestDelVisit.post(mContext, item.getRecordId(), mHandler);
						mDialog.dismiss();
					}
				});
				mDialog.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
				mDialog.showDialog();
			}
		});
		// The comment action is left to whoever owns mCommentHandler. The message carries the row
		// position and the record id under the shared keys.
		holder.rl_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(POSITION, position);
				Message msg =Message.obtain();
				bundle.putString(COMMENT_ID, item.getRecordId());
				msg.setData(bundle);
				mCommentHandler.sendMessage(msg);
				
			}
		});
		// Sends flag 0 when isCanPut returns true for the praise list and the own id, and 1
		// otherwise. setPraise uses the same test to choose the nozan icon, so flag 0 goes with
		// that icon state.
		holder.rl_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(9700);
				if (ConvertUtil.isCanPut(item.getPraises(),selfid)) {
					RequestPraise.post(mContext, item.getRecordId(), 0, mHandler);
				}else {
					RequestPraise.post(mContext, item.getRecordId(), 1, mHandler);
				}
			}
		});
		// Setting a listener, even an empty one, makes the content area clickable, so taps there
		// are consumed by this view.
		holder.rl_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//空点击事件
			}
		});
		// goLocationViewActivity returns at once when the record has no location.
		holder.rl_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLocationViewActivity(item.getLocation());
			}
		});
		return view;
	}
	
	
	/**
	 *  判断两个日期是否相同
	 * 
	 * @param date1
	 * @param date2
	 */
	private boolean isSameDate(String date1,String date2){
		
		
		boolean isSame = false;
		if (date1.length()>=10&&date2.length()>=10) {
			isSame = date1.substring(0, 10).equals(date2.substring(0, 10));  
		}else if ((date1.length()==5&&date2.length()==5)) {
			isSame = true;
		}else {
			isSame = date1.substring(0, 2).equals(date2.substring(0, 2));  
		}
		
		return isSame;
	}
	/**
	 * Binds each section in a fixed order, then the labelled detail lines and the avatar. For a
	 * null item only the location and picture areas are hidden.
	 */
	private void setView(ViewHolder holder, VisitRecordBean item, final int position) {
		if (item != null) {
			setTime(holder, item);
			setStaffName(holder, item);
			if (isNeedShowCustomer) {
				setCustomerName(holder, item);
			}else {
				hideCustomerName(holder, item);
			}
			// Each labelled line colours only the part after its prefix #333333, so the prefix
			// keeps the TextView's own colour.
			String marketName =item.getCusMarketNameStr() ;
			if (TextUtils.isEmpty(marketName)) {
				holder.marketTv.setVisibility(View.GONE);
			}else {
				String prefix = "营销产品：";
				 marketName = prefix  + marketName;
				SpannableString span = new SpannableString(marketName);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
				span.setSpan(nameSpan, prefix.length(), marketName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.marketTv.setText(span);
				holder.marketTv.setVisibility(View.VISIBLE);
			}
			
			setDateShown(holder, item, position);
			setDelIcon(holder, item);
			setContent(holder, item);
			setLocation(holder, item);
			setPraise(holder, item);
			setCommentCounts(holder, item);
			setPics(holder, item, position);
			setPraises(holder, item);
			setComments(holder, item, position);
			SpannableString span;
			// Joins the type titles with "、" and then deletes the last character. For example,
			// titles A and B build "A、B、", which becomes "A、B".
			if(item.typeList != null && item.typeList.size() > 0){//拜访类型tv
				StringBuilder sb = new StringBuilder();
				
				if(item.typeList!= null) {
					for(CommonBean common : item.typeList) {
						sb.append(common.title);
						sb.append("、");
					}
				}
				
				if(sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				String prefix = "拜访/跟进类型：";
				String text = prefix + sb.toString();
				span = new SpannableString(text);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
				span.setSpan(nameSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.typeTv.setText(span);
				holder.typeTv.setVisibility(View.VISIBLE);
			}else{
				holder.typeTv.setVisibility(View.GONE);
			}
			if(item.relatedProject != null) {//关联销售项目
				String text = "关联销售项目：" + item.relatedProject.name;
				span = new SpannableString(text);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
				// 7 is the character length of the prefix label, so the colour span starts right
				// after it, as prefix.length() does in the other lines.
				span.setSpan(nameSpan, 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.projectTv.setText(span);
				holder.projectTv.setVisibility(View.VISIBLE);
			}else {
				holder.projectTv.setVisibility(View.GONE);
			}
			// Each optional line is hidden when its field is empty, so a recycled row never shows
			// a value from an earlier record.
			if(StringUtil.isEmpty(item.getContactName())) {//拜访对象
				holder.visitPersonTv.setVisibility(View.GONE);
			}else {
				String prefix = "拜访对象：";
				String text = prefix + item.getContactName();
				span = new SpannableString(text);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
				span.setSpan(nameSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.visitPersonTv.setText(span);
				holder.visitPersonTv.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(item.conclusion)) {//沟通内容
				holder.conclusionTv.setVisibility(View.GONE);
			}else {
				String prefix = "沟通内容及结论：";
				String text = prefix + item.conclusion;
				span = new SpannableString(text);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
				span.setSpan(nameSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.conclusionTv.setText(span);
				holder.conclusionTv.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(item.nextPlan)) {//下一步行动计划
				holder.nextPlanTv.setVisibility(View.GONE);
			}else {
				String prefix = "下一步行动计划：";
				String text = prefix + item.nextPlan;
				span = new SpannableString(text);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
				span.setSpan(nameSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.nextPlanTv.setText(span);
				holder.nextPlanTv.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(item.projectInitiation)) {//拜访事项是否立项
				holder.projectInitTv.setVisibility(View.GONE);
			}else {
				String prefix = "拜访事项是否已立项：";
				String text = prefix + item.projectInitiation;
				span = new SpannableString(text);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
				span.setSpan(nameSpan, prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.projectInitTv.setText(span);
				holder.projectInitTv.setVisibility(View.VISIBLE);
			}
			// Finds the sender in staffMap first, then in the tenant's staff database. With no
			// staff found, or no map or sender, loadAvatar shows the default head.
			final String sender = item.getSender();
			// The row position is also passed to loadAvatar, which hands it to the image worker
			// for setHeadImage loads.
			holder.img_avatar.setTag(position);
			if (staffMap != null && !StringUtil.isEmpty(sender)) {
				Staff staff = staffMap.get(sender);
				if (staff == null && !StringUtil.isEmpty(tenant)) {
					staff = mApp.getStaffInfoDbHelper(tenant).selectStaff(sender);
				}
				if (staff != null) {
					loadAvatar(staff.getIconCustom(), holder.img_avatar, position,
							staff);
					holder.img_avatar.setOnClickListener(new FaceOnclick(staff));

				} else {
					loadAvatar(null, holder.img_avatar, position,
							null);
				}
			}else {
				loadAvatar(null, holder.img_avatar, position,
						null);
			}
		}else {
			holder.rl_location.setVisibility(View.GONE);
			holder.rl_gridview.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a date header only when this row's day differs from the previous row's, and always on
	 * the first row. A 5-character string is replaced by the label for today. Strings of 6 to 9
	 * characters keep the part from the first space on, space included. For example, "abc 12:30"
	 * becomes " 12:30".
	 */
	private void setDateShown(ViewHolder holder, VisitRecordBean record, int position) {

		String dateStr=TimeUtil.getFriendlyChatTime(record.getVisittime(),false);
		if (position>=1) {
			// Compares with the row above in list order, which assumes list_data is sorted so that
			// rows of one day are next to each other.
			long lastTime = list_data.get(position-1).getVisittime();
			if (isSameDate(dateStr, TimeUtil.getFriendlyChatTime(lastTime,false))) {
				holder.date.setVisibility(View.GONE);
			}else {
				if (dateStr.length()==5) {
					dateStr="今天";
				}else if (dateStr.length()>5&&dateStr.length()<10) {
					if (dateStr.indexOf(' ')>10) {
						
					}else {
						dateStr=(String) dateStr.subSequence(dateStr.indexOf(' '),dateStr.length());
					}
				}
				holder.date.setText(dateStr);
				holder.date.setVisibility(View.VISIBLE);
			}
			
		}else {
			if (dateStr.length()==5) {
				dateStr="今天";
			}else if (dateStr.length()>5&&dateStr.length()<10) {
				dateStr=(String) dateStr.subSequence(dateStr.indexOf(' '),dateStr.length());
			}
			holder.date.setText(dateStr);
			holder.date.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes the first visible position, clamped to the last index when the list is shorter, and
	 * passes that row's visit time to CustomerVisitActivity.setTiTle. It does nothing for other
	 * hosts or when the time is 0.
	 */
	private void setTitle() {
		int pos = listView.getFirstVisiblePosition();
		if (list_data.size()<=pos) {
			pos=list_data.size()-1;
		}
		VisitRecordBean item = list_data.get(pos);
		if (mContext instanceof CustomerVisitActivity) {
			if (null!=item&&0!=item.getVisittime()) {
				((CustomerVisitActivity)mContext).setTiTle(item.getVisittime());
			}
		}
		
	}

	/**
	 * Asks TimeUtil for the time form with the flag true, then keeps the text from the first space
	 * onward. For example, "X 10:15" shows " 10:15". The overtime icon appears when isOutTime is
	 * true.
	 */
	private void setTime(ViewHolder holder, VisitRecordBean item) {
		if (0 != item.getVisittime()) {
			String time = TimeUtil.getFriendlyChatTime(item.getVisittime(),true);
			if(time.indexOf(' ')==-1){
				 holder.tv_create_time.setText(time);
			}else{
				time = time.substring(time.indexOf(' '));
				holder.tv_create_time.setText(time);
			}
			if (item.isOutTime()) {
				holder.create_time_icon.setVisibility(View.VISIBLE);
			}else{
				holder.create_time_icon.setVisibility(View.GONE);
			}
		} else {
			holder.tv_create_time.setText("");
		}

	}

	/**
	 * The displayed name comes from GetUserUtil for the current tenant, not from staffMap.
	 */
	private void setStaffName(ViewHolder holder, VisitRecordBean item) {
		if (!StringUtil.isEmpty(item.getSender())) {
			holder.tv_name.setText(GetUserUtil.getStaffName(tenant, item.getSender()));
		} else {
			holder.tv_name.setText("");
		}

	}
	

	/**
	 * Chooses the customer name in this order: the application customer map keyed by customer id,
	 * then the bean's own customer name, then empty text. A non-empty name gets the same fixed
	 * prefix in every branch.
	 */
	private void setCustomerName(ViewHolder holder, VisitRecordBean item) {
		if (mApp.getCustomerMap()!=null) {
			if (!StringUtil.isEmpty(item.getCustomerId())) {
				String name = (String) mApp.getCustomerMap().get(item.getCustomerId());
				if (StringUtil.isEmpty(name)) {
					if (!StringUtil.isEmpty(item.getCustomerName())) {
						name = "拜访" + item.getCustomerName();
						holder.tv_customer.setText(name);
					} else {
						holder.tv_customer.setText("");
					}
				} else {
					name = "拜访" + name;
					holder.tv_customer.setText(name);
				}
			} else {
				if (!StringUtil.isEmpty(item.getCustomerName())) {
					String name = "拜访" + item.getCustomerName();
					holder.tv_customer.setText(name);
				} else {
					holder.tv_customer.setText("");
				}
			}
			
		}else{
			if (!StringUtil.isEmpty(item.getCustomerName())) {
				String name = "拜访" + item.getCustomerName();
				holder.tv_customer.setText(name);
			} else {
				holder.tv_customer.setText("");
			}
		}
		
	
	}

	private void hideCustomerName(ViewHolder holder, VisitRecordBean item) {
		holder.tv_customer.setVisibility(View.GONE);
	}

	/**
	 * The delete icon is visible only when the sender equals the cached own id and the adapter is
	 * not in statistics mode.
	 */
	private void setDelIcon(ViewHolder holder, VisitRecordBean item) {
		String staffId = item.getSender();
		if (StringUtil.isEmpty(staffId)|| isFromStatictis) {
			holder.img_delete.setVisibility(View.GONE);
		} else {
			if (!staffId.equals(selfid)) {
				holder.img_delete.setVisibility(View.GONE);
			} else {
				holder.img_delete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A non-empty content is prefixed and coloured like the other labelled lines; an empty one
	 * hides the view and clears its text.
	 */
	private void setContent(ViewHolder holder, VisitRecordBean item) {
		String content = item.getContent();
		if (!StringUtil.isEmpty(content)) {
			String prefix = "内容：";
			content = prefix + content;
			SpannableString span = new SpannableString(content);
			ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#333333")); 
			span.setSpan(nameSpan, prefix.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_visit_content.setText(span);
			holder.tv_visit_content.setVisibility(View.VISIBLE);
		} else {
			holder.tv_visit_content.setText("");
			holder.tv_visit_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Location present: the address is shown, and the flag icon depends on isOutLocation. No
	 * location but isOutLocation true: the area stays visible with a placeholder text and the
	 * abnormal icon. Otherwise the area is hidden.
	 */
	private void setLocation(ViewHolder holder, VisitRecordBean item) {
		ChatLocation location = item.getLocation();
		if (location != null) { 
			holder.rl_location.setVisibility(View.VISIBLE);
			holder.tv_location_name.setText(location.getAddress()); 
			if(item.isOutLocation()){
				holder.img_locationflag.setImageResource(R.drawable.address_abnormal);
			}else{
				holder.img_locationflag.setImageResource(R.drawable.lpic_location);
			}
			
		} else {
			if(item.isOutLocation()){
				holder.img_locationflag.setImageResource(R.drawable.address_abnormal);
				holder.rl_location.setVisibility(View.VISIBLE);
				holder.tv_location_name.setText( "无法获取位置");
			}else{
				holder.img_locationflag.setImageResource(R.drawable.lpic_location);
				holder.rl_location.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The icon is zan only when the list is non-empty and isCanPut returns false. The count text
	 * is written, but this method leaves tv_like_num hidden.
	 */
	private void setPraise(ViewHolder holder, VisitRecordBean item) {
		holder.tv_like_num.setVisibility(View.GONE);
		ArrayList<String> praises = item.getPraises();
		if (praises!=null&&praises.size()>0) {
			if (ConvertUtil.isCanPut(praises,selfid)) {
				holder.img_like.setBackgroundResource(R.drawable.nozan);
			}else {
				holder.img_like.setBackgroundResource(R.drawable.zan);
			}
			String likeNum = String.valueOf(praises.size());
			holder.tv_like_num.setText(likeNum);
		}else {
			holder.img_like.setBackgroundResource(R.drawable.nozan);
			holder.tv_like_num.setText("0");
		}
		
	}
	
	
	/**
	 * Reads the commentCount field, so the number may differ from the size of the comment list,
	 * which updateComment changes.
	 */
	private void setCommentCounts(ViewHolder holder, VisitRecordBean item) {
		holder.tv_comment_num.setVisibility(View.GONE);
		int commentNum = item.getCommentCount();
		if (commentNum > 0) {
			String commentNumStr = String.valueOf(commentNum);
			holder.tv_comment_num.setText(commentNumStr);
		} else {
			holder.tv_comment_num.setText("0");
		}
	}

	/**
	 * Builds a new ListItemGridAdapter on every bind with a limit value of 9. A tap opens the
	 * viewer only for a picture whose upload progress is 100.
	 */
	private void setPics(final ViewHolder holder, final VisitRecordBean visit, final int pos) {
		final ArrayList<PicInfo> picInfos = visit.getPics();
		if (picInfos != null && picInfos.size() > 0) {
			holder.rl_gridview.setVisibility(View.VISIBLE);
			holder.picture_gridview.setVisibility(View.VISIBLE);
			holder.picture_gridview.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			ListItemGridAdapter adapter = new ListItemGridAdapter(pos, picInfos, mContext, mImageWorker, 9);
			holder.picture_gridview.setAdapter(adapter);
			final String staffId = visit.getSender();
			holder.picture_gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							PicInfo picinfo = picInfos.get(position);
							// For the sender's own pictures, an unfinished upload is restarted for
							// that single picture, unless UploadVisitImgService is already
							// running, in which case only a toast is shown.
							if (staffId != null && staffId.equals(mApp.getSelfId())) {
								if(picinfo.getUpload_progress() == 100){
									view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
									imageBrower(position, picInfos);
								}else{
									// The running check is done by the service class name given as
									// a string, so renaming that service breaks this check.
									boolean isRunning = ServiceUtil.isServiceRunning(mContext, "com.cyvonia.cam.android.customervisit.service.UploadVisitImgService");
									if(isRunning){
										T.showShort(mContext, "努力上传中，请稍候...");
									}else{
										ArrayList<PicInfo> upload_data = new ArrayList<PicInfo>();
										upload_data.add(picinfo);
										PhotoTransfer photoTransfer = new PhotoTransfer(CAMApp.getInstance(), CAMApp.getInstance());
										photoTransfer.startVisitImgUpService(upload_data, visit);
									}
								}
							} else {
								// On other people's records, taps on unfinished pictures do
								// nothing.
								if(picinfo.getUpload_progress() == 100){
									view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
									imageBrower(position, picInfos);
								}
							}
						}
					});
		} else {
			holder.picture_gridview.setVisibility(View.GONE);
			holder.rl_gridview.setVisibility(View.GONE);
		}
	}

	/**
	 * The list of names who praised comes from ConvertUtil.getNameStringByArray over the praise
	 * ids. The area hides when there are none.
	 */
	public void setPraises(final ViewHolder holder, VisitRecordBean visit) {
		final ArrayList<String> praises = visit.getPraises();
		if (praises!=null&&praises.size()>0) {
			holder.rl_like_list.setVisibility(View.VISIBLE);
			String names = ConvertUtil.getNameStringByArray(praises);
			holder.tv_like_list.setText(names);
		}else {
			holder.rl_like_list.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the comment list with no dividers and a new VisitCommentAdapter on each bind. Tapping
	 * a comment opens showCommentDialog only in CustomerVisitActivity or
	 * AssignVisitDetailActivity, passing the row's divider view; other hosts ignore the tap.
	 */
	private void setComments(final ViewHolder holder, VisitRecordBean visit, int position) {
		final ArrayList<VisitComment> comments = visit.getComments();
		if (comments!=null&&comments.size()>0) {
			holder.commentListview.setDividerHeight(0);
			holder.commentListview.setVisibility(View.VISIBLE);
			// post runs after layout, when getHeight returns the measured height rather than 0.
			holder.commentListview.post(new Runnable() {
				@Override
				public void run() {
					commentHeight = holder.commentListview.getHeight();
				}
			});
			VisitCommentAdapter commentAdapter =new VisitCommentAdapter(mContext, comments, null);
			holder.commentListview.setAdapter(commentAdapter);
			holder.commentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mContext instanceof CustomerVisitActivity) {
						((CustomerVisitActivity)mContext).showCommentDialog(comments.get(position),
								view.findViewById(R.id.divider));
					}else if (mContext instanceof AssignVisitDetailActivity) {
						((AssignVisitDetailActivity)mContext).showCommentDialog(comments.get(position),
								view.findViewById(R.id.divider));
					}
				}
			});
		}else {
			holder.commentListview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens PhotoFilterActivity at the tapped index with deletion turned off and function value 9.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> urls2) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 9);
		mContext.startActivity(intent);
	}
	

	/**
	 * The text shown is the last two characters of the staff name, for example "ABCD" gives "CD";
	 * shorter names are used whole. Type 0 fills with the first system colour, type 1 with a
	 * system colour chosen by number, and type 2 loads a photo. Other types leave the view
	 * unchanged. A null avatar shows the default head.
	 */
	@SuppressLint("NewApi")
	private void loadAvatar(AvatarImage avatar, CircleTextImageView view,
			int position, Staff staff) {
		if (avatar != null) {
			String name = "";
			if(staff.getName().length() > 2){
                name = staff.getName().substring(staff.getName().length() - 2);
            }else{
                name = staff.getName();
            }
			switch ((int) avatar.getType()) {
			case 0:// 普通头像
				view.setFillColorResource(CAMApp.osFaceImg[0]);
				view.setText(name);
				// -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
				view.setTextColor(-1);
				view.setImageDrawable(null);
				break;
			case 1:// 系统头像
				view.setText(name);
				// The avatar name is a 1-based number, so "3" picks osFaceImg[2]. A non-numeric
				// name makes Integer.valueOf throw NumberFormatException.
				int index = Integer.valueOf(avatar.getName()) - 1;
				view.setFillColorResource(CAMApp.osFaceImg[index]);
				view.setImageDrawable(null);
				view.setTextColor(-1);
				break;
			case 2:// 拍摄
				setHeadImage(view, avatar, position, staff.getId(),
						staff);
				break;
			default:
				break;
			}
		} else {
			view.setText("");
			view.setImageResource(R.drawable.chat_default_head);
		}

	}

	/**
	 * Needs both a picture name and a file id to load a photo; otherwise the name is drawn on the
	 * header6 colour. The upload time is read from the picture name, and when it stays 0 the name
	 * is drawn on the first system colour instead.
	 */
	private void setHeadImage(final CircleTextImageView view,
			AvatarImage avatar, int position, String staffID, Staff staff) {
		String picName = avatar.getName();
		
		String name = "";
		if(staff.getName().length() > 2){
        name = staff.getName().substring(staff.getName().length() - 2);
        }else{
            name = staff.getName();
        }
		
		if (!StringUtil.isEmpty(picName)) {
			int type_index = picName.indexOf(".");
			final PicInfo info = new PicInfo();
			info.setPicName(picName);
			if (!StringUtil.isEmpty(avatar.getFileId())) {
				info.setFileId(avatar.getFileId());
				try {
					if (type_index != -1) {
						// The time is the text between the first "_" and the first ".", so
						// "abc_12345.jpg" gives 12345. With no "_", indexOf returns -1 and the
						// substring starts at index 0.
						info.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1, type_index)));
					} else {
						info.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1, picName.length())));
					}
				} catch (Exception e) {
				}
				if(info.getUploadTime() == 0){
					view.setFillColorResource(CAMApp.osFaceImg[0]);
					view.setText(name);
					view.setImageDrawable(null);
				}else{
					view.setText("");
					info.setStaffID(staffID);
					mAvatarImageWorker.loadImage(position, info, view, null,
							"small", new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(int result) {
									// A result of 0 triggers a refresh 200 ms later so that the
									// rows redraw with the loaded picture.
									if (0 == result) {
										// A Handler on the main looper makes notifyDataSetChanged
										// run on the UI thread whichever thread calls back.
										new Handler(mContext.getMainLooper())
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
			}else{
				view.setFillColorResource(R.color.header6);
				view.setText(name);
				view.setImageDrawable(null);
			}
		} else {
			view.setFillColorResource(R.color.header6);
			view.setText(name);
			view.setTextColor(-1);
		}
	}
	
	/**
	 * 跳转到地图界面
	 * 
	 * @param location
	 */
	private void goLocationViewActivity(ChatLocation location) {
		// 无位置信息时不打开地图
		if (location == null) {
			return;
		}
		// The map opens only when CAMApp's connection check passes and the context is an Activity.
		// Otherwise a toast reports the missing network connection.
		LocationViewActivityIntent intent = new LocationViewActivityIntent();
		if (CAMApp.getInstance().cd.isConnected()) {
			intent.setLat(location.getLatitude());
			intent.setLng(location.getLongitude());
			intent.setRadius(0.0);
			intent.setAddr(location.getAddress());
			intent.setFromPush(false);
			intent.setFromType(4);
			if (mContext instanceof Activity)
				intent.startActivityWithAnimation((Activity) mContext);
		} else {
			T.showShort(mContext, "没有检测到网络连接，不能查看地图");
		}
	}

	public interface CommentOnClickListener {
		void onClick(String timeLineId, int position);
	}

	

	/**
	 * Opens the staff profile only while CAMApp.isPhonebookOpen is true. Only
	 * CustomerVisitActivity and VisitRecordActivity hosts start it, with the slide-left
	 * transition; other hosts do nothing.
	 */
	class FaceOnclick implements View.OnClickListener {
		Staff staff;

		public FaceOnclick(Staff staff) {
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			if (CAMApp.isPhonebookOpen) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.grid_item_alpha_anim));
				Intent intent = new Intent(mContext,
						ProfileEditingActivity.class);
				intent.putExtra("extra_staff_id", staff.getId());
				if (mContext instanceof CustomerVisitActivity) {
					((CustomerVisitActivity) mContext).startActivity(intent);
					((CustomerVisitActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else if (mContext instanceof VisitRecordActivity) {
					((VisitRecordActivity) mContext).startActivity(intent);
					((VisitRecordActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		}
	}
	
	/**
	 * Both image workers are locked during touch scrolling and flinging, and loadImage unlocks
	 * them once scrolling is idle, so pictures load only for rows at rest.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// 开始滚动
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 停止滚动
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 正在滚动
				mImageWorker.lock();
				mAvatarImageWorker.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * 加载图片
		 */
		public void loadImage() {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();

			mAvatarImageWorker.setLoadLimit(start, end);
			mAvatarImageWorker.unlock();
		}
	};
}
