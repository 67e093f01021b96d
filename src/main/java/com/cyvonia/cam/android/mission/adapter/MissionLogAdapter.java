/*
 * Renders a mission's log entries as chat-style bubbles, using item_missionlog_left for entries
 * whose getIsCome is 1 and item_missionlog_right for all others; the two view types keep recycled
 * rows on the matching layout. getView inflates or reuses a row and hands it to setView. setView
 * picks the avatar (the sender's staff icon for incoming entries, the current user's for sent
 * ones), shows a time header unless the send time is close to the previous entry's, and fills the
 * body by entry type. Avatar taps open the staff profile screen, long presses on incoming avatars
 * offer call or text through a dialog built from callMsgList, and taps on type 2 entries go to the
 * CallBack.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionLogAdapter extends BaseAdapter {

	private Mission mission;
	private int from;
	private final int REQUEST_CODE_FORM = 50;
	private Context mContext;
	private ArrayList<Missionlog> mMsgList;
	private ListView mListView;
	private LayoutInflater mInflater;
	/**
	 * Holds two dialog entries, each a map with pic and title keys; their order decides which
	 * dialog position places a call and which sends a message.
	 */
	private ArrayList<HashMap<String,Object>> callMsgList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Loads uploaded (type 2) avatars; it is configured once in the constructor.
	 */
	private ImageWorker mAvatarImageWorker;
	private CallBack callback = null;
	/**
	 * These view type ids must stay 0 and 1, because getViewTypeCount returns 2 and Android
	 * requires each type to lie in 0..count-1.
	 */
	public static final int MSG_IS_COME = 0;
	public static final int MSG_IS_SEND = 1;

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		Missionlog item = mMsgList.get(position);
		// A getIsCome of 1 means incoming (left layout); any other value is treated as sent.
		return item.getIsCome() == 1 ? MSG_IS_COME : MSG_IS_SEND;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Incoming rows fill memberName, while sent rows leave it null; setView touches memberName
	 * only for incoming entries.
	 */
	static class ViewHolder {
		TextView time;
		TextView msg;
		TextView memberName;
		ImageView imageView;
		TextView addrText;
		TextView voiceLength;
		ImageView unreadStatus;
		ImageView progressBar;
		RoundedImageView head;
		RelativeLayout contentLayout;
		ProgressBar progress;
		ProgressBar proText;
	}

	public MissionLogAdapter(Context context, ArrayList<Missionlog> msgList, ListView listview) {
		mContext = context;
		mMsgList = msgList;
		mListView = listview;
		mInflater = LayoutInflater.from(context);
		initCallMsgDialogList(); // 初始化长按头像弹出的打电话/发短信列表
		// Reuses the worker held by CAMApp when present and otherwise falls back to
		// ImageWorker.getInstance; the context's application must be a CAMApp or the cast throws.
		mAvatarImageWorker = ((CAMApp) context.getApplicationContext()).getAvatarImageWorkerObj();
		if (mAvatarImageWorker == null) {
			mAvatarImageWorker = ImageWorker.getInstance(context);
		}
		// The shared worker is reconfigured for thumbnails, with the default head as the loading
		// placeholder.
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
	}
	/**
	 * 消息页面回调
	 * @param lisetener
	 */
	public void setCallBack(CallBack lisetener){
		callback = lisetener;
	}
	public interface CallBack{
		void onListenseleFile();
	}


	public void setMission(int from, Mission mission) {
    	this.from = from;
    	this.mission = mission;
    }
	
	/**
	 * The given list becomes the backing list as is, and later addMsg calls append to that same
	 * list object.
	 */
	public void setLogList(ArrayList<Missionlog> msgList) {
		mMsgList = msgList;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the shared list, so a caller holding the same reference sees the new entry too.
	 */
	public void addMsg(Missionlog msg) {
		mMsgList.add(msg);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Missionlog item = mMsgList.get(position);
		// isComMsg and type come from the same getIsCome test, so the incoming branch of setView
		// always gets a left-layout row with memberName set.
		boolean isComMsg = item.getIsCome() == 1 ? true : false;
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Only two cases exist because getItemViewType returns only these two values.
			switch (type) {
			case MSG_IS_COME:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_missionlog_left, null);
				holder.memberName = (TextView) convertView.findViewById(R.id.mission_log_left_groupmembername);
				holder.head = (RoundedImageView) convertView.findViewById(R.id.mission_log_left_icon);
				holder.time = (TextView) convertView.findViewById(R.id.mission_log_left_datetime);
				holder.msg = (TextView) convertView.findViewById(R.id.mission_log_left_msg_tv);
				holder.imageView = (ImageView) convertView.findViewById(R.id.mission_log_left_msg_pic);
				holder.addrText = (TextView) convertView.findViewById(R.id.mission_log_left_msg_loc_addr);
				holder.voiceLength = (TextView) convertView.findViewById(R.id.mission_log_left_voice_length);
				holder.unreadStatus = (ImageView) convertView.findViewById(R.id.mission_log_left_unread_status);
				holder.progressBar = (ImageView) convertView.findViewById(R.id.mission_log_left_msg_progressbar);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.mission_log_left_msg_layout);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.mission_log_left_progress);
				holder.proText = (ProgressBar) convertView.findViewById(R.id.mission_log_left_msg_progress);
				convertView.setTag(holder);
				break;
			case MSG_IS_SEND:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_missionlog_right, null);
				holder.head = (RoundedImageView) convertView.findViewById(R.id.mission_log_right_icon);
				holder.time = (TextView) convertView.findViewById(R.id.mission_log_right_datetime);
				holder.msg = (TextView) convertView.findViewById(R.id.mission_log_right_msg_tv);
				holder.imageView = (ImageView) convertView.findViewById(R.id.mission_log_right_msg_pic);
				holder.addrText = (TextView) convertView.findViewById(R.id.mission_log_right_msg_loc_addr);
				holder.voiceLength = (TextView) convertView.findViewById(R.id.mission_log_right_voice_length);
				holder.unreadStatus = (ImageView) convertView.findViewById(R.id.mission_log_right_unread_status);
				holder.progressBar = (ImageView) convertView.findViewById(R.id.mission_log_right_msg_progressbar);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.mission_log_right_msg_layout);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.mission_log_right_progress);
				holder.proText = (ProgressBar) convertView.findViewById(R.id.mission_log_right_msg_progress);
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setView(holder, position, type, item, isComMsg);
		return convertView;
	}

	private void setView(ViewHolder holder, int position, int type,
			Missionlog item, boolean isComMsg) {
		AvatarImage image = null;
		// 设置头像事件，显示头像
		if (isComMsg) {
			// An incoming entry without a sender id gets no listeners, which clears any left by a
			// recycled row, and it falls through to the default head.
			if (!StringUtil.isEmpty(item.getSenderId())) {
				Staff staff = (Staff) CAMApp
						.getInstance()
						.getStaffMap(
								CAMApp.getInstance().getTenant(),
								false).get(item.getSenderId());
				if (staff != null) {
					image = staff.getIconCustom();
				}
				holder.head.setOnClickListener(new HeadOnClickListener(item.getSenderId()));
				holder.head.setOnLongClickListener(new HeadOnLongClickListener(item.getSenderId()));
			} else {
				holder.head.setOnClickListener(null);
				holder.head.setOnLongClickListener(null);
			}
		} else {
			// Sent entries use the current user's staff record for the icon; the long-press
			// listener is cleared, so only incoming avatars offer the call dialog.
			Staff staff = (Staff) CAMApp
					.getInstance()
					.getStaffMap(
							CAMApp.getInstance().getTenant(),
							false).get(CAMApp.getInstance().getSelfId());
			if (staff != null) {
				image = staff.getIconCustom();
			}
			holder.head.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance().getSelfId()));
			holder.head.setOnLongClickListener(null);
		}
		// 设置头像
		if (image != null) {
			holder.head.setTag(position);
			// Icon type 0 is the default head. Type 1 picks a built-in face, where name "3" maps
			// to osFaceImg[2]. Type 2 loads an uploaded image, and any other type leaves the image
			// unchanged.
			switch (image.getType()) {
			case 0:
				holder.head
						.setImageResource(R.drawable.chat_default_head);
				break;
			case 1:
				holder.head
						.setImageResource(CAMApp.osFaceImg[Integer
								.valueOf(image.getName())
								.intValue() - 1]);
				break;
			case 2:
				setHeadImage(holder.head, image, position, item.getSenderId());
				break;
			default:
				break;
			}
		}else{
			holder.head.setImageResource(R.drawable.chat_default_head);
		}
		// Progress fractions become whole percents rounded up, e.g. 0.423 becomes 42.3 and then
		// 43.
		holder.progress.setProgress((int)Math.ceil(item.getProgress()*100.0));
		// The first row always shows its time; a later row hides it when TimeUtil.isCloseEnough
		// accepts its send time paired with the previous entry's.
		if (position == 0) {
			holder.time.setText(TimeUtil.getFriendlyChatTime(
					item.getSendTime(), true));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			if (TimeUtil.isCloseEnough(item.getSendTime(), mMsgList
					.get(position - 1).getSendTime())) {
				holder.time.setVisibility(View.GONE);
			} else {
				holder.time.setText(TimeUtil.getFriendlyChatTime(
						item.getSendTime(), true));
				holder.time.setVisibility(View.VISIBLE);
			}
		}
		// Only the incoming layout has a memberName view, hence the guard.
		if (isComMsg) {
			holder.memberName.setVisibility(View.VISIBLE);
			holder.memberName.setText(item.getSenderName());
		}
		// Type 1 shows a progress label and bar, type 2 makes the bubble clickable through to the
		// CallBack, and type 0 and unknown types show parsed text only. Every branch sets both the
		// click listener and proText visibility, so a recycled row keeps neither from its last
		// use.
		switch (item.getType()) {
		case 0:
			holder.msg.setVisibility(View.VISIBLE);
			holder.proText.setVisibility(View.GONE);
			holder.msg.setText(parseText(item.getContent()));
			holder.contentLayout.setOnClickListener(null);
			break;
		case 1:
			holder.msg.setVisibility(View.VISIBLE);
			holder.proText.setVisibility(View.VISIBLE);
			holder.msg.setText("任务进度("+(int)Math.ceil(item.getProgress()*100.0)+"%)");
			holder.proText.setProgress((int)Math.ceil(item.getProgress()*100.0));
			holder.contentLayout.setOnClickListener(null);
			break;
		case 2:
			holder.msg.setVisibility(View.VISIBLE);
			holder.proText.setVisibility(View.GONE);
			holder.msg.setText(parseText(item.getContent()));
			holder.contentLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(callback!=null){
						callback.onListenseleFile();
					}
				}
				
			});
			break;
		default :
			holder.msg.setVisibility(View.VISIBLE);
			holder.proText.setVisibility(View.GONE);
			holder.msg.setText(parseText(item.getContent()));
			holder.contentLayout.setOnClickListener(null);
			break;
		}
	}
	
	/**
	 * Content is JSON whose text field is returned; empty content, invalid JSON or a missing field
	 * yields an empty string, e.g. {"text":"hi"} gives hi.
	 */
	private String parseText(String content){
		String s = "";
		if(!StringUtil.isEmpty(content)){
			try {
				JSONObject jsonObject = new JSONObject(content);
				s = jsonObject.optString("text", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	private void setHeadImage(ImageView face, AvatarImage ai, int position,
			String senderId) {
		String name = ai.getName();
		if (!StringUtil.isEmpty(name)) {
			// The upload time is the part after the first underscore, up to the first dot if there
			// is one, so abc_1234.jpg and abc_1234 both yield 1234. Without an underscore, indexOf
			// gives -1 and parsing starts at index 0. Parse errors are swallowed, leaving the time
			// unset.
			int index = name.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(name);
			if (index == -1) {
				try {
					long uploadTime = Long.valueOf(name.substring(
							name.indexOf("_") + 1, name.length()));
					picInfo.setUploadTime(uploadTime);
				} catch (Exception e) {
				}
			} else {
				try {
					long uploadTime = Long.valueOf(name.substring(
							name.indexOf("_") + 1, index));
					picInfo.setUploadTime(uploadTime);
				} catch (Exception e) {
				}
			}
			// A zero upload time falls back to the built-in face at index 17; otherwise the worker
			// loads the small variant for this position and staff id.
			if (picInfo.getUploadTime() == 0) {
				face.setBackgroundResource(CAMApp.osFaceImg[17]);
			} else {
				picInfo.setStaffID(senderId);
				mAvatarImageWorker.loadImage(position, picInfo, face,
						null, "small", null, 5);
			}
		} else {
			face.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}
		
		/**
		 * Runs from the constructor before any dialog can open; entry 0 is the call item and entry
		 * 1 the message item, matching the positions handled in onItemClick.
		 */
		private void initCallMsgDialogList() {
			HashMap<String,Object> mapCall = new HashMap<String,Object>();
			mapCall.put("pic", R.drawable.commu_call);
			mapCall.put("title", "打电话");
			HashMap<String,Object> mapMsg = new HashMap<String,Object>();
			mapMsg.put("pic", R.drawable.commu_msg);
			mapMsg.put("title", "发短信");
			callMsgList.add(mapCall);
			callMsgList.add(mapMsg);
		}
		
		private class HeadOnLongClickListener implements View.OnLongClickListener{
			private String userId;
			public HeadOnLongClickListener(String userId){
				this.userId = userId;
			}
			@Override
			public boolean onLongClick(View v) {
				// The dialog opens only for a non-empty id other than the fixed constant that also
				// has a stored phone number.
				if((!StringUtil.isEmpty(userId)) && (!"00000000000000000000000000000000".equals(userId))){
					final String phone = CAMApp.getInstance().getStaffPhone(CAMApp.getInstance().getTenant(), userId);
					if(!StringUtil.isEmpty(phone)){
						final BlueDialog callMsgDialog = new BlueDialog(mContext);
						callMsgDialog.setCanceledOnTouchOutside(true);
						callMsgDialog.setTitle(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), userId));
						// Each choice dismisses the dialog before passing the phone number to
						// CellPhoneApplication.
						callMsgDialog.setItems(callMsgList,new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											switch (position) {
											case 0:
												callMsgDialog.dismiss();
												//打电话
												CellPhoneApplication.takeCall(mContext, phone);
												break;

											case 1:
												callMsgDialog.dismiss();
												//发短信
												CellPhoneApplication.takeMessage(mContext, phone);
												break;
											default:
												break;
											}
										}
								});
						callMsgDialog.showDialog();
						return true;
					}
				}
				// When no dialog opens, returning false leaves the long press unconsumed, so the
				// view's other handling still runs.
				return false;
			}
		}
		
		private class HeadOnClickListener implements View.OnClickListener{
			private String userId;
			public HeadOnClickListener(String userId){
				this.userId = userId;
			}
			
			@Override
			public void onClick(View v) {
				// Uses the same id check as the long press; the tap plays an alpha animation, then
				// opens ProfileEditingActivity with back_type 7 and the staff id as extras.
				if((!StringUtil.isEmpty(userId)) && (!"00000000000000000000000000000000".equals(userId))){
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim);  
					v.startAnimation(animation);
					Intent toProfileIntent = new Intent(mContext,
							ProfileEditingActivity.class);
					toProfileIntent.putExtra("back_type", 7);
					toProfileIntent.putExtra("extra_staff_id", userId);
					mContext.startActivity(toProfileIntent);
					// overridePendingTransition exists only on Activity, so a plain Context starts
					// the screen without the slide animation.
					if(mContext instanceof Activity){
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
			}
			
		}
}
