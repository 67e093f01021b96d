/*
 * Backs a member-removal list: each row is built from a GroupMember and the Staff record found by
 * its staff id, with section headers for the creator and the other members and an avatar chosen by
 * icon type. Tapping a row's arrow opens or closes that row's delete button with scale and rotate
 * animations. The fields preLay, preStaff, preView, blankView, centerX and centerTY carry the
 * previously opened row between taps, so that opening one row closes the one opened before it.
 * Tapping the delete button shows a waiting overlay and posts a remove-members request.
 * DelteMember then updates the list and the app's cached staff ids, notifies the DelMember
 * listener and sends a broadcast.
 */
package com.cyvonia.cam.android.communication.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.activity.DeleteMemberActivity;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteMemberListAdapter extends BaseAdapter {
	/**
	 * These equal the msg.what values the handler checks: 0 resizes blankView, and any other value
	 * resizes preLay.
	 */
	public static final int CURRENT_VIEW = 0;
	public static final int PREVIOUS_VIEW = 1;
	private Context mContext;

	private ArrayList<GroupMember> memberList;
	private LayoutProportion proportion;
	private ScaleAnimation scaleAnimation;
	/**
	 * Delete-button area that was targeted before the latest tap; the handler resizes it for a
	 * non-zero what, and an opening tap collapses it.
	 */
	private RelativeLayout preLay;
	/**
	 * Staff of the last toggled row; its checked flag is that row's open or closed state.
	 */
	private Staff preStaff;
	private View preView;
	private Animation anima;
	/** 提醒条目中动画执行完成时动画X轴的中心坐标 */
	private float centerX;
	/** 提醒条目中动画执行完成时动画Y轴的中心坐标 */
	private float centerTY;
	/**
	 * Current animation target: this is holder.deleteBtn after a row is closed and holder.blank
	 * after a row is opened.
	 */
	private RelativeLayout blankView;
	/**
	 * Holder of the row opened most recently; after a successful delete, its line is rotated back
	 * and its delete button is hidden.
	 */
	public Holder deletedHolder;
	private DelMember delMember ;
	private DeleteMemberActivity mActivity;
	private CAMApp app;
	private RequestURL res;
	private String creator;
	private ImageWorker mImageWorker;
/**用于标记搜索*/
	private boolean searchFlag = false;
	public boolean isSearchFlag() {
		return searchFlag;
	}
	public void setSearchFlag(boolean searchFlag) {
		this.searchFlag = searchFlag;
	}
	/**
	 * The context must be a DeleteMemberActivity because it is cast. The app-wide avatar
	 * ImageWorker is reused if present, otherwise a new one is created, and either way it is set
	 * to thumbnails with no fade and face18 as the placeholder.
	 */
	public DeleteMemberListAdapter(Context mContext,
			ArrayList<GroupMember> memberList,LayoutProportion proportion,String  createor) {
		this.mContext= mContext;
		
		this.memberList = memberList;
		this.proportion = proportion;
		this.creator  = createor;
		
		mActivity = (DeleteMemberActivity)mContext;
		app = mActivity.app;
		res = app.getRequestUrl();
		this.mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		// restore is called only on the shared worker, not on a newly created one.
		if (mImageWorker != null) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker =  ImageWorker.getInstance(mContext);
		}
		this.mImageWorker.setIsThumb(true);
		this.mImageWorker.setImageFadeIn(false);
		this.mImageWorker.setLoadingImage(R.drawable.face18);
		
	}
	/**
	 * The listener receives the staff id of each member removed on the server. Outside search
	 * mode, memberList is not changed in this class.
	 */
	public void setDelMemberListener(DelMember delMember){
		this.delMember = delMember;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, and getItem returns null for it.
		if(null != memberList){
			return memberList.size();
		}else{
			return 0 ;
		}
	}

	@Override
	public Object getItem(int position) {
		if(null != memberList){
			return memberList.get(position);
		}else{
			return null ;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder  = null;
		if(null == convertView){
			// Child views are looked up once per inflated row and kept in a Holder on the view's
			// tag. The avatar is sized square to proportion.face, and blank and deleteBtn get
			// width appraise_btn_w; recycled rows keep these sizes.
			convertView =View.inflate(mContext, R.layout.delete_member_list_item, null);
			holder = new Holder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.deleteIcon = (RelativeLayout) convertView.findViewById(R.id.delete_icon);
			holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
			holder.deleteBtn = (RelativeLayout) convertView.findViewById(R.id.delete_btn);
			holder.headImg = (CircleTextImageView)convertView.findViewById(R.id.member_head);
			holder.transverseLine = convertView.findViewById(R.id.transverse_line);
			holder.deleteText = (TextView) convertView.findViewById(R.id.delete_text);
			holder.alpha_code = (RelativeLayout) convertView.findViewById(R.id.alpha_code);
			holder.blank = (RelativeLayout)convertView.findViewById(R.id.blank);
			holder.headImg.getLayoutParams().height = proportion.face;
			holder.headImg.getLayoutParams().width = proportion.face;
			holder.blank.getLayoutParams().width = proportion.appraise_btn_w;
			holder.deleteBtn.getLayoutParams().width = proportion.appraise_btn_w;
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Every bind resets headers, avatar, button visibility and both listeners, because a
		// recycled view still shows the previous row's state.
		setView(holder, position);
		
		
		return convertView;
	}
	/**
	 * A background thread sends appraise_btn_w + 1 messages carrying widths from appraise_btn_w
	 * down to 0 (shrink) or from 0 up, 5 ms apart, and the handler applies them. For example,
	 * appraise_btn_w = 100 gives 101 steps over about half a second. The value of what picks the
	 * view to resize.
	 */
	public void changeWidth(final boolean shrink,final int what){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(shrink){
					for(int i = proportion.appraise_btn_w;i>= 0;i--){
						Message msg = new Message();
						msg.what = what;
						msg.obj =i;
						 handler.sendMessage(msg);
						try {
							// An interrupt is only printed, and the loop keeps sending widths.
							Thread.sleep(5);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						} 
						
						
					}
				}else{
					for(int i = 0; i<=proportion.appraise_btn_w;i++){
						Message msg = new Message();
						msg.what = what;
						msg.obj =i;
						 handler.sendMessage(msg);
						try {
							Thread.sleep(5);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						} 
						
						
					}
					
				}
			}
		}).start();
	}
	/**
	 * The no-argument Handler runs on the looper of the thread that creates the adapter. The width
	 * comes from msg.obj, the height is overridden to 55, and the view is pinned to the parent's
	 * right edge and centred vertically.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int width =(Integer) msg.obj;
			RelativeLayout.LayoutParams btnParame = new RelativeLayout.LayoutParams(width,35);
			btnParame.height = 55;
			btnParame.width = width;
			btnParame.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			btnParame.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			//what 为 0 时调整当前视图的宽度，否则调整前一个视图的宽度
			if(msg.what == 0){
				blankView.setLayoutParams(btnParame);
			}else{
				preLay.setLayoutParams(btnParame);
			 }
		};
	};
	/**
	 * The Staff is looked up in the tenant's staff map by the member's staff id, and its name is
	 * used without a null check, so the member must be present in that map. Outside search mode,
	 * position 0 is the creator row with a header and no arrow, position 1 starts the member
	 * header, and later rows have no header.
	 */
	private void setView(Holder holder, int position) {
		GroupMember groupMember = memberList.get(position);
		Staff  staff = app.getStaffMap(CAMApp.getInstance().getTenant(), false).get(groupMember.getStaffId());
		// Positions don't follow the sections in search results, so the creator is recognised by
		// matching the staff id instead.
		if(searchFlag){
			holder.alpha_code.setVisibility(View.GONE);
			holder.alpha.setText("创建者");
			if(groupMember.getStaffId().equals(creator)){
				holder.deleteIcon.setVisibility(View.GONE);
			}else{
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
		}else{
			if(position == 0){
				holder.alpha_code.setVisibility(View.VISIBLE);
				holder.alpha.setText("创建者");
				holder.deleteIcon.setVisibility(View.GONE);
			}else if(position ==1){
				holder.alpha_code.setVisibility(View.VISIBLE);
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.alpha.setText("成员列表");
			}else{
				holder.alpha_code.setVisibility(View.GONE);
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
		}
		holder.memberName.setText(staff.getName());
		if(staff.getIconCustom() != null){
			holder.headImg.setTag(position);
			
			// Initials are the last two characters of the name, so "ABCD" gives "CD"; a name of
			// two characters or fewer is kept whole.
			String n=staff.getName();
			if(n.length()>2){
				n=n.substring(n.length()-2);
			}
			// Type 0 shows the default head image. Type 1 shows the initials on a colour taken
			// from CAMApp.osFaceImg, using the icon name as a 1-based index, so name "3" uses
			// osFaceImg[2]. Type 2 loads the uploaded picture, and any other type leaves the view
			// as it was.
			switch (staff.getIconCustom().getType()) {
			case 0:// 默认
				holder.headImg.setImageResource(R.drawable.chat_default_head);
				break;
			case 1:// 个性化
				
				holder.headImg.setText(n);
				int index = Integer.valueOf(staff.getIconCustom().getName());
				holder.headImg.setFillColorResource(CAMApp.osFaceImg[index - 1]);
				holder.headImg.setTextColor(Color.WHITE);
				// Clearing the drawable stops a recycled row's picture from covering the initials.
				holder.headImg.setImageDrawable(null);
				break;
			case 2:// 上传的自定义图片
				holder.headImg.setText("");
				setHeadImage(holder.headImg, staff.getIconCustom(), position, staff);
				break;
			default:
				break;
			} 
			
		}else{
			holder.headImg.setImageResource(R.drawable.chat_default_head);
		}
		
		// The delete button starts hidden on every bind, and both listeners are rebuilt with this
		// row's staff and member.
		holder.deleteBtn.setVisibility(View.INVISIBLE);
		holder.deleteIcon.setOnClickListener(new ShowAndHideOnclick(staff,holder));
		holder.deleteBtn.setOnClickListener(new DeletMemberOnclick(groupMember));
	}
	/**
	 * Posts {"message":{"kind":2,"type":4,"body":{"group_id":…,"remove_members":[staffId]}}} to
	 * the ChatOperation URL on the thread-pool executor. If building the request throws, the
	 * exception is printed and nothing is sent.
	 */
	class DeletMemberOnclick implements View.OnClickListener{
		GroupMember member;
		public DeletMemberOnclick(GroupMember member) {
			this.member= member;
		}

		@Override
		public void onClick(View v) {
			// The waiting overlay is turned off when the response arrives, in onPostExecute.
			Helper.waitingOn(mActivity.plate);
			// The task is given no handler and no task map.
			DelteMember delAsyncTask = new DelteMember(mContext, null,null,this.member);
			HttpPost request = new HttpPost(res.req(RequestURL.Path.ChatOperation));
			try {
				JSONObject parent = new JSONObject();
				JSONObject object = new JSONObject();
				JSONObject body = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(this.member.getStaffId());
				body.put("group_id", this.member.getGroupId());
				
				body.put("remove_members", jsonArray);
				object.put("kind", 2);
				object.put("type", 4);
				object.put("body", body);
				parent.put("message", object);
				request.setEntity(new StringEntity(parent.toString(), "utf-8"));
				delAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new HttpJson(request));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	/**
	 * The upload time is parsed from the avatar name, between the first "_" and the first "." or
	 * the end of the name, so "abc_12345.png" gives 12345. A small cached file is loaded locally
	 * if it exists, otherwise ImageWorker fetches the "small" variant. With no file id, the
	 * initials are shown on header6; with an empty name, the osFaceImg[17] background is used.
	 */
	private void setHeadImage(final CircleTextImageView ivImgcrop, AvatarImage avatar, final int position, Staff staff) {

		String str = avatar.getName();
		
		if(!StringUtil.isEmpty(str)){
			
			int dotindex=str.indexOf(".");
			final PicInfo uploadImg = new PicInfo();
			uploadImg.setPicName(str);
			if (!StringUtil.isEmpty(avatar.getFileId())) {
				
				uploadImg.setFileId(avatar.getFileId());

				// A parse failure is ignored and the upload time is not set; a zero time falls
				// back to the osFaceImg[17] background.
				try {
					if (dotindex == -1) {
						uploadImg.setUploadTime(Long.valueOf(str.substring(
								str.indexOf("_") + 1, str.length())));
					} else {
						uploadImg.setUploadTime(Long.valueOf(str.substring(
								str.indexOf("_") + 1, dotindex)));
					}
				} catch (Exception e) {

				}
				if (uploadImg.getUploadTime() == 0) {
					ivImgcrop.setBackgroundResource(CAMApp.osFaceImg[17]);
				} else {
					
					uploadImg.setStaffID(staff.getId());
					// 加载小图 缓存
					String path = FileUtils.getAvatarImagePathDir()
							+ "/small_"+ImageUtils.getCamSuffixPicName(uploadImg);
					
					// Loading from the local small_ file avoids a network fetch; only when that
					// file is missing does the worker load the image.
					if(new File(path).exists()){
						ImageLoader.getInstance().loadImage(path,ivImgcrop);
								
					}else{
						mImageWorker.loadImage(position, uploadImg, ivImgcrop,
								null, "small", null, 5);
					}
				}
			}else {
				
				String n=staff.getName();
				if(n.length()>2){
					n=n.substring(n.length()-2);
				}
				
				ivImgcrop.setFillColorResource(R.color.header6);
				ivImgcrop.setText(n);
				ivImgcrop.setImageDrawable(null);
			}
		}else{
			
			ivImgcrop.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
		
	}
	
	/**
	 * staff.isChecked() means this row's delete button is open, so a tap closes it; otherwise the
	 * tap opens it.
	 */
	class ShowAndHideOnclick implements View.OnClickListener{

		float view_w;
		float View_h;
		float startW;
		int ViewY;
		int viewX;
		Animation translateAnima;
		Staff staff;
		Holder holder ;
		public ShowAndHideOnclick(Staff staff,Holder holder) {
			this.staff =staff;
			this.holder = holder;
			
		}
		
		@Override
		public void onClick(View v) {

			if(staff.isChecked()){
				
				// The previous target is saved in preLay before blankView is pointed at this row.
				preLay = blankView;
				if(preStaff!= null && preStaff != staff){
					//如果前一条记录执行动画的记录不是自己则，修改状态
					preStaff.setChecked(true);
				}
				preStaff = staff;
				preView = holder.transverseLine;
				blankView = holder.deleteBtn;
				// The rotation centre is saved so that later taps on other rows, and a successful
				// delete, rotate this line around the same point.
				centerX = holder.transverseLine.getWidth()/2F;
				centerTY = holder.transverseLine.getHeight()/2F;
				anima = new RotateAnimation(90, 180,
						centerX,
						centerTY);
				anima.setDuration(500);
				holder.transverseLine.startAnimation(anima);
				anima.setFillAfter(true);

				scaleAnimation = new ScaleAnimation(0, proportion.appraise_btn_w, 1, 1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				scaleAnimation.setDuration(1000);
				scaleAnimation.setFillAfter(true);
				if(preLay != null){
					preLay.startAnimation(scaleAnimation);
				}
					
				holder.deleteBtn.setVisibility(View.INVISIBLE);
				staff.setChecked(false);
			}else{
				
				// Opening branch: the row opened before this one is closed first, and then this
				// row is opened.
				preLay = blankView;
				//如果前一个单击的条目执行了动画，则执行收缩动画
				if(preLay !=null && preLay != holder.blank &&preStaff.isChecked()){
				scaleAnimation = new ScaleAnimation(0, proportion.appraise_btn_w, 1, 1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				scaleAnimation.setDuration(1000);
				scaleAnimation.setFillAfter(true);
					preLay.startAnimation(scaleAnimation);
				}
				
				//执行上一个事件所带来的动画（原点和箭头顺序的变化）
				if(null != preView && preView != holder.transverseLine && preStaff.isChecked()){
					
					anima = new RotateAnimation(90, 180,centerX,centerTY);
					preView.startAnimation(anima);
				}
				if(preStaff!= null && preStaff != staff){
					//如果前一条记录执行动画的记录不是自己则，修改状态
					preStaff.setChecked(false);
				}
				preStaff = staff;
				preView = holder.transverseLine;
				blankView = holder.blank;
				
				// The blank spacer scales from appraise_btn_w down to 0 while the delete button is
				// made visible.
				scaleAnimation = new ScaleAnimation(proportion.appraise_btn_w,0, 1, 1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				scaleAnimation.setDuration(1000);
				scaleAnimation.setFillAfter(true);
				blankView.startAnimation(scaleAnimation);
				centerX = holder.transverseLine.getWidth()/2F;
				centerTY = holder.transverseLine.getHeight()/2F;
				anima = new RotateAnimation(0, 90,
						centerX,
						centerTY);
				anima.setDuration(500);
				holder.transverseLine.startAnimation(anima);
				anima.setFillAfter(true);
				holder.deleteBtn.setVisibility(View.VISIBLE);
				staff.setChecked(true);
				// Saved so that DelteMember can animate this row once the server confirms the
				// removal.
				deletedHolder = holder;
			}
			
		}
	}
	/**
	 * A cancelled task does nothing. On success, the first list entry with the same staff id is
	 * handled, the app's cached id list for the group is updated, and a broadcast with flag 0 and
	 * the staff id is sent. On failure, the server's "explanation", or else its "message", is
	 * shown as a toast.
	 */
	class  DelteMember extends BaseAsyncTask {
		GroupMember member;
		public DelteMember(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks,
				GroupMember member) {
			super(context, handler, asyncTasks);
			this.member = member;
		}


		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			if (isCancelled()) {
				return;
			}
			if (Helper.check(json)) {
				Helper.waitingOff(mActivity.plate);
				
				if (memberList != null) {
					for(int  i= 0;i<memberList.size();i++){
						GroupMember object = memberList.get(i);
						if(this.member.getStaffId().equals(object.getStaffId())){
							if(delMember !=null){
								
								// Removal from memberList happens here only in search mode and
								// only when a listener is set; the listener is notified in both
								// modes.
								if(searchFlag){
									memberList.remove(object);
								}
								delMember.delMember(object.getStaffId());
							}
							notifyDataSetChanged();
							//删除动画放在回调里
								if(deletedHolder != null && deletedHolder.transverseLine !=null ){
									anima =new RotateAnimation(90, 180,
											centerX,
											centerTY);
									anima.setDuration(500);
									deletedHolder.transverseLine.startAnimation(anima);
									anima.setFillAfter(true);
									deletedHolder.deleteBtn.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
							break;
						}
					}
				}
				// The app's cached staff ids for the group drop this member, and the reduced list
				// is stored back through app.delMember.
				ArrayList<String> staffidList = app.getStaffidList(CAMApp.getInstance().getTenant(),this.member.getGroupId());
				if(staffidList!= null){
					for(int i = 0;i<staffidList.size();i++){
						String	object = staffidList.get(i);
						if(this.member.getStaffId().equals(object)){
							// The loop breaks right after the remove, so the shifted indices are
							// never read.
							staffidList.remove(object);
							app.delMember(CAMApp.getInstance().getTenant(),this.member.getGroupId(),staffidList,object);
							break;
						}
					}
				}
				Intent intent =new Intent();
				intent.setAction("com.cyvonia.group.action.broadcast");
				intent.putExtra("flag", 0);
				intent.putExtra("staffid", this.member.getStaffId());
				mContext.sendBroadcast(intent);

				
			} else {
				Helper.waitingOff(mActivity.plate);
				// If neither key is present, the toast is empty.
				String messageString = json.optString("explanation", "");
				if (messageString.equals("")) {
					messageString = json.optString("message", "");
				}
				Toast.makeText(mContext, messageString, Toast.LENGTH_LONG)
						.show();
			}

		}
	}
	/**
	 * Child views of a row, cached on the row view's tag so that recycled rows skip findViewById.
	 */
	class Holder{
		//分组标题文字
		TextView alpha;
		//分组标题背景
		RelativeLayout alpha_code;
		//删除按钮箭头
		RelativeLayout deleteIcon;
		//显示成员名
		TextView memberName;
		//隐藏的删除按钮
		RelativeLayout deleteBtn;
		//头像
		CircleTextImageView headImg;
		//删除图片右边的一条线
		View transverseLine;
		//删除按钮的文字提醒
		TextView deleteText;
		/**
		 * Spacer sized to appraise_btn_w; it becomes the animation target when its row is opened.
		 */
		RelativeLayout blank;
		
	}
	/**
	 * Called with the removed staff id after the server confirms the deletion, and only for the
	 * first matching list entry.
	 */
	public interface DelMember{
		public  void delMember(String id);
	}
}
