/*
 * Lists the staff of an assigned visit, either those who have visited or those who have not,
 * chosen by the intent's type extra. onCreate loads the tenant's department and staff maps from
 * the application and prepares the shared avatar ImageWorker. initView then binds the title bar
 * and list, and intData turns one id list of the AssignVisitBean extra into row maps and attaches
 * ListAdapter. Each row looks up its staff by id, fills in the name, department and avatar, and
 * wires click handlers that open a chat or a profile page depending on application flags.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.bean.AssignVisitBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已拜访和未拜访人员列表
 * 
 */
public class AssignVisitStaffActivity extends BaseWatcherActivity {

	private CAMApp app;
	private RequestURL res;
	private Context context;
	private LayoutProportion proportion;
	private RelativeLayout titleLay;
	private RelativeLayout gobacklay;
	private ImageView gobackImg;
	private TextView title;
	private ArrayList<Dept> deptList;
	private HashMap<String, String> deptMap = null; //部门
	private CodeName cn;
	private Utils utils;
	/**
	 * Staff by id for the current tenant; every row's stored id is looked up here.
	 */
	private HashMap<String, Staff> staffHashMap;

	private boolean isAuditor = true;
	private boolean isCCS = false;
	
	private ListAdapter adapter;
	private ListView listView;
	/**
	 * Backing rows for ListAdapter; each map holds one staff id under the STAFF key.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ImageWorker mImageWorker; // 图片下载缓存管理器
	
	/**
	 * Read from the EXTRA_STAFFS extra; it supplies both the finished and the unfinished id lists.
	 */
	private AssignVisitBean bean;
	private int type;		//0:已拜访，1：未拜访
	/**
	 * Values of the "type" extra; any value other than TYPR_FINISH shows the unfinished list.
	 */
	public static final int TYPR_FINISH = 0;
	public static final int TYPR_UNFINISH = 1;
	public static final String STAFF = "staff";
	public static final String EXTRA_STAFFS = "extra_staffs";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_application_auditorlist);
		super.onCreate(savedInstanceState);
		app = ((CAMApp) getApplication());
		res = app.getRequestUrl();
		context = this;

		proportion = app.getProportion();
		deptList = new ArrayList<Dept>();
		utils = new Utils();
		// Department list for the current tenant; deptMap is built from it and is looked up by a
		// staff's dept id when rows are filled.
		deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp.getInstance()
				.getTenant(), false)));
		cn = new CodeName();
		deptMap = cn.getDeptName(deptList);
		staffHashMap = app.getStaffMap(
				CAMApp.getInstance().getTenant(), false);
		list = new ArrayList<HashMap<String, Object>>();
		// Reuses the application's avatar worker after restoring it, and only creates a new one
		// when the application has none.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (null != mImageWorker) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(AssignVisitStaffActivity.this);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
		// initView must run first, because intData writes the title and sets the adapter on views
		// that initView looks up.
		initView();
		intData();
	}

	private void intData(){
		// With no bean the list stays empty and the title keeps its layout text.
		bean = (AssignVisitBean)getIntent().getSerializableExtra(EXTRA_STAFFS);
		// Defaults to TYPR_FINISH when the caller gives no type.
		type = getIntent().getIntExtra("type",TYPR_FINISH);
		if(null != bean){
			if(type == TYPR_FINISH){
				ArrayList<String> staffs = bean.getFinishedId();
				if(null != staffs && staffs.size() > 0){
					for(int i = 0;i < staffs.size();i++){
						HashMap<String, Object> temp = new HashMap<String, Object>();
						temp.put(STAFF,staffs.get(i));
						list.add(temp);
					}
				}
				// The title carries the row count when there are rows, e.g. three ids give the
				// visited label followed by (3).
				if(null != list && list.size() > 0){
					title.setText("已拜访("+list.size()+")");
				}else{
					title.setText("已拜访");
				}
			}else{
				ArrayList<String> staffs = bean.getUnfinishedId();
				if(null != staffs && staffs.size() > 0){
					for(int i = 0;i < staffs.size();i++){
						HashMap<String, Object> temp = new HashMap<String, Object>();
						temp.put(STAFF,staffs.get(i));
						list.add(temp);
					}
				}
				if(null != list && list.size() > 0){
					title.setText("未拜访("+list.size()+")");
				}else{
					title.setText("未拜访");
				}
			}
		}
		// The adapter reads list directly on every call, so it is created only after the rows are
		// added.
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds the title bar and the list, sizes them from LayoutProportion, and makes the back area
	 * finish with the same right-slide animation as the back key.
	 */
	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.auditorlist_top);
		gobacklay = (RelativeLayout) findViewById(R.id.auditorlist_goback);
		gobackImg = (ImageView) findViewById(R.id.auditorlist_goback_icon);
		title = (TextView) findViewById(R.id.auditorlist_title_text);
		listView = (ListView) findViewById(R.id.auditor_list);
		listView.setBackgroundColor(Color.parseColor("#ffffff"));
		Drawable d = getResources().getDrawable(R.drawable.shepi_divider);
		listView.setDivider(d);
		
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		gobacklay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	}


	/**
	 * 功能：显示头像给异步加载图片后显示上
	 * 
	 * @param avatarIv
	 * @param avatar
	 *            :这个是显示头像的对象
	 * @param num
	 *            :显示位置 负责可能会加载错乱
	 * @param staff
	 */
	private void setHeadImage(CircleTextImageView avatarIv,
			AvatarImage avatar, int num, Staff staff) {
		// The avatar name carries the upload time between the first underscore and the first dot,
		// or up to the end when there is no dot; e.g. x_1500.jpg yields 1500.
		String imgUrl = avatar.getName();
		if (!StringUtil.isEmpty(imgUrl)) {
			int separate = imgUrl.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(imgUrl);
			if(!StringUtil.isEmpty(avatar.getFileId())){
				picInfo.setFileId(avatar.getFileId());
				// A name that does not parse to a number is ignored here, and the zero check below
				// then falls back to a system face.
				try {
					if (separate == -1) {
						picInfo.setUploadTime(Long.valueOf(imgUrl.substring(
								imgUrl.indexOf("_") + 1, imgUrl.length())));
					} else {
						picInfo.setUploadTime(Long.valueOf(imgUrl.substring(
								imgUrl.indexOf("_") + 1, separate)));
					}
				} catch (Exception e) {
				}
				if (picInfo.getUploadTime() == 0) {// 说明有问题
					avatarIv.setBackgroundResource(CAMApp.osFaceImg[17]);
				} else {
					// Loads the small avatar asynchronously into avatarIv, passing the row
					// position along with the picture info and staff id.
					picInfo.setStaffID(staff.getId());
					mImageWorker.loadImage(num, picInfo, avatarIv, null,
							"small", null, 5);
				}
			}else{
				// Without a file id, the avatar shows the last two characters of the name on a
				// fixed fill colour, e.g. ABCD shows CD.
				String name = staff.getName();
				if (name.length() > 2) {
					name = name.substring(name.length() - 2);
				}
				avatarIv.setFillColorResource(R.color.header6);
				avatarIv.setText(name);
				avatarIv.setImageDrawable(null);
			}
		} else {
			// An empty avatar name uses entry 17 of osFaceImg.
			avatarIv.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes the page with the slide-out animation; every key returns
		// false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return false;
	}
	/**
	 * Renders each stored staff id as a row; count and items come straight from list.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new view gets a Holder stored in its tag and a reused view
			// reads it back, so setView must reset everything it sets.
			if (convertView == null) {
				convertView = LayoutInflater.from(AssignVisitStaffActivity.this).inflate(
						R.layout.auditorlist_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			setView(holder, position);
			return convertView;
		}

		private void setView(Holder holder, int position) {
			HashMap<String, Object> map = list.get(position);
			// Shows the department side of the shared item layout and hides the status side.
			holder.CCRigthLay.setVisibility(View.VISIBLE);
			holder.rigthLay.setVisibility(View.GONE);

			// Ids missing from the staff map clear the recycled row's old contents and listeners.
			final Staff staff = staffHashMap.get(map.get(STAFF));
			if (staff != null) {
				setImg(staff, holder, position);
				holder.copytoName.setText(staff.getName());
				// 部门
				holder.depart.setText(deptMap.get(staff.getDeptid()));
				// Set for every known staff; the chat branch below replaces it with its own
				// handler and the no-flag branch clears it.
				holder.head.setOnClickListener(new FaceOnclic(staff));
				// Phonebook mode takes precedence over chat mode; with neither flag set, the click
				// listeners and the body long-click listener are cleared.
				if (CAMApp.isPhonebookOpen) {
					holder.item_body.setOnClickListener(new itemOnclic(staff));
						// When the staff is marked private (isContainId returns 1) and isShowTel
						// is set, a toast reports the privacy setting; otherwise the staff's
						// default mobile is fetched. Both paths consume the long click.
						holder.head.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								if(JudgePrivacyValue.isContainId(staff.getId())==1){
										if(CAMApp.getInstance().isShowTel){
											T.showShort(AssignVisitStaffActivity.this,staff.getName()+"手机号已设置隐私保护");
										}else{
											staff.getDefaultMobile();
										}
								}else{
									staff.getDefaultMobile();
								}
								return true;
							}
						});
						// Same privacy check as on the head, but the private-and-shown case does
						// nothing.
						holder.item_body.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								if(JudgePrivacyValue.isContainId(staff.getId())==1){
									if(CAMApp.getInstance().isShowTel){
									}else{
										staff.getDefaultMobile();
									}
								}else{
									staff.getDefaultMobile();
								}
								return true;
							}
						});
				} else if (CAMApp.isChatOpen) {
					holder.head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Another staff with a non-empty id opens a chat for a result with
							// request code 3; the user's own row, or an empty id, opens the
							// profile page with back_type 5 and the staff's age and phone
							// visibility.
							if(!StringUtil.isEmpty(staff.getId()) && !staff.getId().equals(CAMApp.getInstance().getSelfId())){
								Intent intent = new Intent(context,ChatActivity.class);
								intent.putExtra("user", staff.getId());
								intent.putExtra("receive_type", 1);
								intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staff.getId()));
								// context holds this activity, so this check passes and the chat
								// starts with the left-slide animation.
								if(context instanceof Activity){
									((Activity)context).startActivityForResult(intent, 3);
									((Activity)context).overridePendingTransition(
											R.anim.push_left_in, R.anim.push_left_out);
								}
							}else{
								Intent faceproIntent = new Intent(context,
										ProfileEditingActivity.class);
								faceproIntent.putExtra("back_type", 5);
								faceproIntent.putExtra("extra_staff_id", staff.getId());
								faceproIntent.putExtra("is_show_age", staff.isShowAge());
								faceproIntent.putExtra("is_show_phone", staff.isShowTelephone());
								context.startActivity(faceproIntent);
								if(context instanceof Activity){
									((Activity)context).overridePendingTransition(
											R.anim.push_left_in, R.anim.push_left_out);
								}
							}
						}
					});
					holder.item_body.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!StringUtil.isEmpty(staff.getId()) && !staff.getId().equals(CAMApp.getInstance().getSelfId())){
								Intent intent = new Intent(context,ChatActivity.class);
								intent.putExtra("user", staff.getId());
								intent.putExtra("receive_type", 1);
								intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staff.getId()));
								if(context instanceof Activity){
									((Activity)context).startActivityForResult(intent, 3);
									((Activity)context).overridePendingTransition(
											R.anim.push_left_in, R.anim.push_left_out);
								}
							}else{
								Intent faceproIntent = new Intent(context,
										ProfileEditingActivity.class);
								faceproIntent.putExtra("back_type", 5);
								faceproIntent.putExtra("extra_staff_id", staff.getId());
								faceproIntent.putExtra("is_show_age", staff.isShowAge());
								faceproIntent.putExtra("is_show_phone", staff.isShowTelephone());
								context.startActivity(faceproIntent);
								if(context instanceof Activity){
									((Activity)context).overridePendingTransition(
											R.anim.push_left_in, R.anim.push_left_out);
								}
							}
						}
					});
				}else {
					holder.item_body.setOnClickListener(null);
					holder.head.setOnClickListener(null);
					holder.item_body.setOnLongClickListener(null);
				}
			} else {
				holder.copytoName.setText("");
				holder.depart.setText("");
				holder.head.setText("");
				holder.head.setImageResource(R.drawable.chat_default_head);
				holder.item_body.setOnClickListener(null);
				holder.head.setOnClickListener(null);
				holder.item_body.setOnLongClickListener(null);
				holder.head.setOnLongClickListener(null);
			}
		}
		
		/**
		 * Picks the avatar by its type: 0 gives the default head, 1 a system face drawn as a
		 * coloured circle with the name's last two characters, and 2 a custom image loaded through
		 * setHeadImage.
		 */
		private void setImg(Staff staff, Holder holder, int position) {
			String name = staff.getName();
			if (name.length() > 2) {
				name = name.substring(name.length() - 2);
			}
			AvatarImage avatarImage = staff.getIconCustom();
			if (avatarImage != null) {
				switch (avatarImage.getType()) {
				case 0:// 默认头像
					holder.head
							.setImageResource(R.drawable.chat_default_head);

					break;
				case 1:// 系统头像
					// 文件名是1-18
					holder.head.setText(name);
					holder.head.setTextColor(Color.WHITE);
					// The system avatar name is a number from 1 to 18 used as a one-based index,
					// e.g. name 3 selects osFaceImg[2].
					holder.head.setFillColorResource(CAMApp.osFaceImg[Integer
							.valueOf(avatarImage.getName()) - 1]);
					holder.head.setImageDrawable(null);
					break;
				case 2:// 自定义头像

					// Clears any text left from a recycled system-face row before the image loads.
					holder.head.setText("");
					setHeadImage(holder.head, avatarImage, position, staff);

					break;
				default:
					break;
				}
			} else {
				// Staff without a custom icon get the default head.
				holder.head.setImageResource(R.drawable.chat_default_head);
			}
		}

		/**
		 * Looks up every view of auditorlist_item once per inflated row and sizes it from
		 * LayoutProportion.
		 */
		class Holder {

			RelativeLayout item_body;// 整个item背景

			RelativeLayout rigthLay;// 审批状态布局

			RelativeLayout CCRigthLay;// 抄送页面 显示部门

			TextView staffname;// 审批页面 姓名

			TextView time;

			TextView state;// 审批页面 显示状态

			TextView copytoName; // 抄送页面 显示名字

			TextView depart; // 抄送页面 显示部门

			CircleTextImageView head;

			Holder(View view) {
				this.item_body = (RelativeLayout) view
						.findViewById(R.id.auditor_item_body);
				this.rigthLay = (RelativeLayout) view
						.findViewById(R.id.auditor_rigth_lay);
				this.CCRigthLay = (RelativeLayout) view
						.findViewById(R.id.copyto_rigth_lay);
				this.staffname = (TextView) view.findViewById(R.id.auditor_name);
				this.time = (TextView) view.findViewById(R.id.auditor_time);
				this.state = (TextView) view.findViewById(R.id.auditor_state);
				this.copytoName = (TextView) view
						.findViewById(R.id.coptto_staffname);
				this.depart = (TextView) view.findViewById(R.id.coptto_depart);
				this.head = (CircleTextImageView) view
						.findViewById(R.id.auditor_head);
				// imageParams first refers to item_body's own params, so the later itemH
				// assignment sets the final body height; the head becomes a face-sized square and
				// the status side gets 80 percent of itemH.
				android.view.ViewGroup.LayoutParams imageParams = this.item_body
						.getLayoutParams();

				imageParams.height = (int) (proportion.more_item_otherH * 0.9);
				this.head.getLayoutParams().height = proportion.face;
				this.head.getLayoutParams().width = proportion.face;
				this.item_body.getLayoutParams().height = proportion.itemH;

				imageParams = this.rigthLay.getLayoutParams();
				imageParams.height = (int) (proportion.itemH * 0.8);

			}

		}

		/**
		 * Opens the profile of the tapped staff with a fade animation; it stays on the head only
		 * in phonebook mode.
		 */
		class FaceOnclic implements View.OnClickListener {
			Staff staff;

			public FaceOnclic(Staff staff) {
				super();
				this.staff = staff;
			}

			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(AssignVisitStaffActivity.this,
						R.anim.grid_item_alpha_anim));
				Intent personalInfo = new Intent(AssignVisitStaffActivity.this,
						ProfileEditingActivity.class);
				personalInfo.putExtra("extra_staff_id",
						staff.getId());
				AssignVisitStaffActivity.this.startActivity(personalInfo);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		}

		/**
		 * Body click in phonebook mode: the user's own row opens the profile page, and any other
		 * row opens a chat titled with the staff's name as stored on the Staff object.
		 */
		class itemOnclic implements View.OnClickListener {
			Staff staff;

			public itemOnclic(Staff staff) {
				super();
				this.staff = staff;
			}

			@Override
			public void onClick(View view) {
				// 这个地方 当是自己的头像的时候 要进入修改头像的页面
				if (staff.getId().equals(app.getSelfId())) {
					view.startAnimation(AnimationUtils.loadAnimation(
							AssignVisitStaffActivity.this, R.anim.grid_item_alpha_anim));
					Intent personalInfo = new Intent(AssignVisitStaffActivity.this,
							ProfileEditingActivity.class);
					personalInfo.putExtra("extra_staff_id",
							staff.getId());
					AssignVisitStaffActivity.this.startActivity(personalInfo);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Intent ChatIntent = new Intent(AssignVisitStaffActivity.this,
							ChatActivity.class);
					ChatIntent.putExtra("user", staff.getId());
					ChatIntent.putExtra("receive_type", 1);
					ChatIntent.putExtra("user_name", staff.getName());
					AssignVisitStaffActivity.this.startActivity(ChatIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}

		}

	}

}
