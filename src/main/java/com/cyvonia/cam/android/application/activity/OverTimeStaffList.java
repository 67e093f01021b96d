/*
 * Shows a list of the people attached to an overtime record passed in through the intent: its CC
 * recipients when the "ccs" boolean extra is true, otherwise its overtime staff. onCreate loads
 * the tenant's department and staff maps from CAMApp, prepares the avatar ImageWorker and builds
 * the views, then fills the row list. The views and maps must exist before intData runs. The inner
 * adapter resolves each stored key to a Staff through staffHashMap and renders its name,
 * department and avatar. It also wires click and long-click actions that depend on CAMApp's chat
 * and phonebook switches and on whether the row is the current user.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OverTimeStaffList extends BaseWatcherActivity {
	private RelativeLayout titleLay, gobacklay;
	private ImageView gobackImg;
	private TextView title;
	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Backing data for the adapter; each row is a map with a single entry under STAFF holding one
	 * element of the bean's CC or staff list, later used as a key into staffHashMap.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private LayoutProportion proportion;
	private CAMApp app;
	private RequestURL res;
	public static final String STAFF = "staff";
	public static final String PRESENT_AUDITOR = "presentauditor";
	private OverTimeBean bean;
	private ArrayList<Dept> deptList;
	private CodeName cn;
	/**
	 * Department id to department name, built once in onCreate from deptList and read by setView
	 * for the second text line of each row.
	 */
	private HashMap<String, String> deptMap = null;
	private Utils utils;
	private Context context;
	/**
	 * The tenant's staff keyed by the same values the bean lists hold; a key with no entry here
	 * produces a row that setView leaves untouched.
	 */
	private HashMap<String, Staff> staffHashMap;  
	private ImageWorker mImageWorker;
	private boolean isAuditor = true ;
	/**
	 * Chooses which of the bean's two lists is shown and which title label is used; read from the
	 * intent in onCreate before intData runs.
	 */
	private boolean isCCS = false ;
	/**
	 * Shows the call/message dialog from the long-click listeners.
	 */
	private CallMsgDlgUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_application_auditorlist);
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		deptList = new ArrayList<Dept>();
		utils = new Utils();
		context = this;
		deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp.getInstance().getTenant(),
				false)));
		cn = new CodeName();
		deptMap = cn.getDeptName(deptList);
		staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(),
				false);
		list = new ArrayList<HashMap<String, Object>>();
		
		// Reuses the app-wide avatar worker when one exists, restoring it first, and creates a
		// per-activity instance only when the app has none; either way it is then set to
		// thumbnails, no fade-in and a placeholder face.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj(); 
		if(mImageWorker != null)
		{
		    mImageWorker.restore();
		}
		if(mImageWorker == null)   
		{   
		    mImageWorker = ImageWorker.getInstance(this);   
		}
		mImageWorker.setIsThumb(true);  
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);   
		isCCS = getIntent().getBooleanExtra("ccs", false);
		dialogUtil = new CallMsgDlgUtil(this);
		initView();
		intData();
	}

	/**
	 * Runs only after initView, because it writes to title and listView. A missing bean leaves the
	 * list empty and the title text untouched, but the adapter is still attached so the list shows
	 * zero rows.
	 */
	private void intData() {
		bean = (OverTimeBean) getIntent().getSerializableExtra("object");
		if(bean!=null){
			if(isCCS)	{
				ArrayList<?> staffs = bean.getCcs();
				if (staffs != null && staffs.size() > 0) {
					for (int i = 0; i < staffs.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put(STAFF, staffs.get(i));
						list.add(map);
					}
				}
				// The title gets the entry count in parentheses when the list is non-empty, for
				// example three CC entries give the label followed by "(3)". A null or empty list
				// shows the bare label.
				if(staffs!=null&&staffs.size()>0){
					title.setText("抄送人"+"("+staffs.size()+")");
				}else{
					title.setText("抄送人");
				}
			}
			else	{
				ArrayList<?> staffs = bean.getStaffs();
				if (staffs != null && staffs.size() > 0) {
					for (int i = 0; i < staffs.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put(STAFF, staffs.get(i));
						list.add(map);
					}
				}
				if(staffs!=null&&staffs.size()>0){
					title.setText("加班人"+"("+staffs.size()+")");
				}else{
					title.setText("加班人");
				}
			}
		}
		// The adapter reads the outer list field directly, so rows added above are visible as soon
		// as it is attached.
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.auditorlist_top);
		gobacklay = (RelativeLayout) findViewById(R.id.auditorlist_goback);
		gobackImg = (ImageView) findViewById(R.id.auditorlist_goback_icon);
		title = (TextView) findViewById(R.id.auditorlist_title_text);
		listView = (ListView) findViewById(R.id.auditor_list);
		Drawable mDrawable = getResources().getDrawable(R.drawable.shepi_divider);
		listView.setDivider(mDrawable);

		// Title bar and back-icon sizes come from the app's LayoutProportion so they match the
		// screen proportions used elsewhere.
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);

		gobacklay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// overridePendingTransition is called right after finish so the closing slides out
				// to the right.
				finish();
				OverTimeStaffList.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * Adapts the outer list field; item ids are simply positions, and rows are recycled through
	 * Holder tags.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			Holder holder = null;
			// A fresh row is inflated only when the ListView offers no recycled view; otherwise
			// the Holder stored in the tag is reused, so setView must reset every listener it may
			// have set earlier.
			if(v==null){
				v = LayoutInflater.from(OverTimeStaffList.this).inflate(R.layout.auditorlist_item, null);
				holder = new Holder(v);
				v.setTag(holder);
			}else{
				holder = (Holder) v.getTag();
			}
			setView(holder,position);
			return v;
		}
		
		private void setView(Holder holder, int position) {
			HashMap<String, Object> map = list.get(position);
			// Every row uses the copy-to right-hand layout and hides the auditor one, whichever
			// list is shown.
			holder.CCRigthLay.setVisibility(View.VISIBLE);
			holder.rigthLay.setVisibility(View.GONE);
			final Staff staff = staffHashMap.get(map.get(STAFF));
			if(staff!=null){
				setImg(staff,holder,position);
				holder.copytoName.setText(staff.getName());
				holder.depart.setText(deptMap.get(staff.getDeptid()));
				
				// Own row or phonebook open: the avatar always opens the profile screen, and the
				// row body opens the profile for the current user and a chat for anyone else.
				if ((staff.getId().equals(CAMApp.selfId)) || CAMApp.isPhonebookOpen) {
					holder.head.setOnClickListener(new FaceOnclic(staff));
					holder.item_body.setOnClickListener(new itemOnclic(staff));
				} else {
					// With chat enabled, both the avatar and the body open the profile editor when
					// the id is empty or the current user, and otherwise start a chat with request
					// code 3 using the name from GetUserUtil.
					if (CAMApp.isChatOpen) {
						holder.head.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (StringUtil.isEmpty(staff.getId())
										|| staff.getId().equals(CAMApp.getInstance().getSelfId())) {
									Intent intent = new Intent(context,
											ProfileEditingActivity.class);
									intent.putExtra("back_type", 5);
									intent.putExtra("extra_staff_id",
											staff.getId());
									intent.putExtra("is_show_age",
											staff.isShowAge());
									intent.putExtra("is_show_phone",
											staff.isShowTelephone());
									context.startActivity(intent);
									if (context instanceof Activity) {
										((Activity) context)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								} else {
									Intent intent = new Intent(context,
											ChatActivity.class);
									intent.putExtra("user", staff.getId());
									intent.putExtra("receive_type", 1);
									intent.putExtra("user_name",
											GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
													staff.getId()));
									if (context instanceof Activity) {
										((Activity) context)
												.startActivityForResult(intent,
														3);
										((Activity) context)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								}

							}
						});
						holder.item_body.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (StringUtil.isEmpty(staff.getId())
										|| staff.getId().equals(CAMApp.getInstance().getSelfId())) {
									Intent intent = new Intent(context,
											ProfileEditingActivity.class);
									intent.putExtra("back_type", 5);
									intent.putExtra("extra_staff_id",
											staff.getId());
									intent.putExtra("is_show_age",
											staff.isShowAge());
									intent.putExtra("is_show_phone",
											staff.isShowTelephone());
									context.startActivity(intent);
									if (context instanceof Activity) {
										((Activity) context)
												.overridePendingTransition(	R.anim.push_left_in,
														R.anim.push_left_out);
									}
								} else {
									Intent intent = new Intent(context,
											ChatActivity.class);
									intent.putExtra("user", staff.getId());
									intent.putExtra("receive_type", 1);
									intent.putExtra("user_name",
											GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
													staff.getId()));
									if (context instanceof Activity) {
										((Activity) context).startActivityForResult(intent,3);
										((Activity) context).overridePendingTransition(
														R.anim.push_left_in,	R.anim.push_left_out);
									}
								}

							}
						});
					} else {
						if (CAMApp.isPhonebookOpen) {

						} else {
							// With neither chat nor phonebook enabled, listeners are cleared so a
							// recycled row cannot keep actions meant for another staff member.
							holder.head.setOnClickListener(null);
							holder.item_body.setOnClickListener(null);
						}

					}
				}

				// Long-click handlers return true, consuming the event so the ordinary click does
				// not also fire.
				if (CAMApp.isPhonebookOpen) {
					holder.head.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							String msg = "";
							// When JudgePrivacyValue reports 1 for this id and the app's isShowTel
							// flag is true, the avatar shows a short toast instead of the dialog.
							// In every other case the dialog opens with the default mobile number.
							if( 1 == JudgePrivacyValue.isContainId(staff.getId())) 
							{
								if(CAMApp.getInstance().isShowTel)
								{
									msg = staff.getName() + "手机号已设置隐私保护";
									T.showShort(OverTimeStaffList.this, msg);
								}
								else
								{
									msg = staff.getDefaultMobile();
									dialogUtil.showCallAndMsgDialog(msg, staff);
								}
							}
							else
							{
								msg = staff.getDefaultMobile();
								dialogUtil.showCallAndMsgDialog(msg, staff);
							}
							return true;
						}
					});
					holder.item_body.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							// Same privacy rule as the avatar, except that the blocked case does
							// nothing at all rather than showing a toast.
							if(1 == JudgePrivacyValue.isContainId(staff.getId())) 
							{
								if(!CAMApp.getInstance().isShowTel)
								{
									String msg = staff.getDefaultMobile();
									dialogUtil.showCallAndMsgDialog(msg, staff);
								}
							}
							else
							{
								String msg = staff.getDefaultMobile();
								dialogUtil.showCallAndMsgDialog(msg, staff);
							}
							return true;
						}
					});
				} else {
					// Cleared for recycled rows when the phonebook is off.
					holder.head.setOnLongClickListener(null);
					holder.item_body.setOnLongClickListener(null);
				}
			}
		}

		/**
		 * Uses the last two characters of the name as avatar text, so a five-character name keeps
		 * its final two and a name of two or fewer characters is kept whole. A null custom icon,
		 * or type 0, shows the default head.
		 */
		private void setImg(Staff staff, Holder holder,int position) {
			String str = staff.getName();
			if (str.length() > 2) {
				str = str.substring(str.length() - 2);
			}
			
			AvatarImage img = staff.getIconCustom() ;
			if( img != null )
			{
				switch(img.getType()) {
				case 0 :
					holder.head.setImageResource(R.drawable.chat_default_head);
					break;
				case 1 :
					holder.head.setText(str);
					holder.head.setTextColor(0xffffffff);
					// Type 1 treats the icon name as a one-based index into CAMApp.osFaceImg, so a
					// name of "3" picks element 2 as the fill colour behind the white initials.
					holder.head.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(img.getName())-1]);
					holder.head.setImageDrawable(null);
					break;
				case 2 :
					// Type 2 clears any initials left from a recycled row before loading a photo.
					holder.head.setText("");
					setHeadImage(holder.head, img, position, staff);
					break;
				}
			}
			else
			{
				holder.head.setImageResource(R.drawable.chat_default_head);
			}
		}

		class Holder {
			RelativeLayout item_body, rigthLay,CCRigthLay;
			TextView staffname, time, state,copytoName,depart;
			CircleTextImageView head;
			/**
			 * Binds the row's views once and sizes the row, avatar and right-hand layout from
			 * LayoutProportion; item_body's height is set twice and the later itemH value is the
			 * one that stays.
			 */
			Holder(View v){
				item_body = (RelativeLayout) v.findViewById(R.id.auditor_item_body);
				rigthLay = (RelativeLayout) v.findViewById(R.id.auditor_rigth_lay);
				CCRigthLay = (RelativeLayout) v.findViewById(R.id.copyto_rigth_lay);
				staffname = (TextView) v.findViewById(R.id.auditor_name);
				time = (TextView) v.findViewById(R.id.auditor_time);
				state = (TextView) v.findViewById(R.id.auditor_state);
				copytoName = (TextView) v.findViewById(R.id.coptto_staffname);
				depart = (TextView) v.findViewById(R.id.coptto_depart);
				head = (CircleTextImageView) v.findViewById(R.id.auditor_head);

				item_body.getLayoutParams().height =(int) (proportion.more_item_otherH * 0.9);
				head.getLayoutParams().height = proportion.face;
				head.getLayoutParams().width = proportion.face;
				item_body.getLayoutParams().height = proportion.itemH;
				rigthLay.getLayoutParams().height = (int) (proportion.itemH * 0.8);
			}
		}

		class itemOnclic implements View.OnClickListener {
			Staff staff;

			public itemOnclic(Staff s) {
				staff = s;
			}

			@Override
			public void onClick(View arg0) {
				// Used only when the row is the current user or the phonebook is open. The current
				// user gets a fade animation and the profile screen; anyone else gets a chat
				// started with the Staff's own name.
				if(staff.getId().equals(app.getSelfId())){
					arg0.startAnimation(AnimationUtils.loadAnimation(
							OverTimeStaffList.this,
							R.anim.grid_item_alpha_anim));
					Intent intent = new Intent(OverTimeStaffList.this,
							ProfileEditingActivity.class);
					intent.putExtra("extra_staff_id", staff.getId());
					startActivity(intent);
					OverTimeStaffList.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				else{
				Intent intent = new Intent(OverTimeStaffList.this,
						ChatActivity.class);
				intent.putExtra("user", staff.getId());
				intent.putExtra("receive_type", 1);
				intent.putExtra("user_name", staff.getName());
				startActivity(intent);
				OverTimeStaffList.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
			}
		}

		/**
		 * Always opens the profile screen for the row's staff id after a fade animation, whether
		 * or not it is the current user.
		 */
		class FaceOnclic implements View.OnClickListener {
			Staff staff;

			public FaceOnclic(Staff s) {
				staff = s;
			}

			@Override
			public void onClick(View arg0) {
				arg0.startAnimation(AnimationUtils.loadAnimation(
						OverTimeStaffList.this,
						R.anim.grid_item_alpha_anim));
				Intent intent = new Intent(OverTimeStaffList.this,
						ProfileEditingActivity.class);
				intent.putExtra("extra_staff_id", staff.getId());
				startActivity(intent);
				OverTimeStaffList.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * Resolves a type-2 avatar. An empty icon name falls back to a fixed default face, and a
	 * missing file id falls back to initials. Otherwise it parses the upload time and loads a
	 * cached small image from disk, or falls back to the ImageWorker.
	 */
	private void setHeadImage(final CircleTextImageView headImg, final AvatarImage avatarImage,
			int position, Staff staff) {
		String name = avatarImage.getName();
		if (StringUtil.isEmpty(name)) {
			headImg.setBackgroundResource(CAMApp.osFaceImg[17]);
			return;
		}
		// The upload time is the text after the first underscore, up to the first dot if there is
		// one, so a name like "x_1234.jpg" yields 1234. Without an underscore, indexOf gives -1
		// and the substring starts at 0.
		int end = name.indexOf(".");
		PicInfo picInfo = new PicInfo();
		picInfo.setPicName(name);
		if (!StringUtil.isEmpty(avatarImage.getFileId())) {
			picInfo.setFileId(avatarImage.getFileId());
		} else {
			// No uploaded file: show the last two characters of the name instead
			String staffName = staff.getName();
			String shortName = staffName.length() > 2 ? staffName.substring(staffName.length() - 2) : staffName;
			headImg.setFillColorResource(R.color.header6);
			headImg.setText(shortName);
			headImg.setImageDrawable(null);
			return;
		}

		// A non-numeric time throws, and the exception is swallowed here, so this method sets no
		// upload time in that case and the zero check below decides the outcome.
		try {
			if (end == -1) {
				picInfo.setUploadTime(Long.valueOf(name.substring(
						name.indexOf("_") + 1, name.length())));
			} else {
				picInfo.setUploadTime(Long.valueOf(name.substring(
						name.indexOf("_") + 1, end)));
			}
		} catch (Exception e) {
		}
		if (picInfo.getUploadTime() == 0) {
			headImg.setBackgroundResource(CAMApp.osFaceImg[17]);
			return;
		}
		picInfo.setStaffID(staff.getId());
		// The disk path is the avatar directory plus a "small_" prefix and the name ImageUtils
		// derives from the PicInfo, which is why the staff id and upload time must be set first.
		String picPath = FileUtils.getAvatarImagePathDir() + "/"
				+ "small_" + ImageUtils.getCamSuffixPicName(picInfo);

		File file = new File(picPath);
		if (file.exists()) {
			ImageLoader.getInstance().loadImage(picPath, headImg);
		} else {
			// When no cached small file exists, the ImageWorker fetches it; the row position is
			// passed along with the PicInfo so the loaded image is matched to this row.
			mImageWorker.loadImage(position, picInfo, headImg,
					null, "small", null, 5);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same right-slide animation as the title-bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			OverTimeStaffList.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}

}
