/*
 * Backs an attendance-audit list with three row layouts: date headers, per-staff check details,
 * and daily check-in/check-out summaries, chosen by each item's type. getView inflates a view
 * holder for each type, or reuses one, then fills it with text, avatar, photo and click handlers
 * from the DataAttend4Aud at that position. Tapping a detail row either opens the audit detail
 * screen or, once batch mode is on, toggles that row's selection. Selected rows are kept in
 * selectAudit keyed by id and reported through SelectCallBack. The context passed in must be an
 * AttendanceCalendarActivity, because the constructor casts it and later code calls its bottom bar
 * and startActivityForResult. Dialogs for pending leave bills, for contacting leave auditors and
 * for listing check records open from the row click paths.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.adapter.CheckRecordAdapter;
import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.customervisit.adapter.ListItemGridAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttAuditActivity;
import com.cyvonia.cam.android.phone.activity.AttendanceCalendarActivity;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AttCheckContactDialogAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AtdAuditListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Same object as mContext, cast once in the constructor so the adapter can call hideBottomBar,
	 * startActivityForResult and overridePendingTransition; a context of any other type throws
	 * ClassCastException there.
	 */
	private AttendanceCalendarActivity mActivity;
	/**
	 * Rows in display order. The constructor and setNewList replace this reference, and
	 * removeCheck removes items from it in place, so a caller holding the same list object sees
	 * those removals.
	 */
	private ArrayList<DataAttend4Aud> atdAuditList=new ArrayList<DataAttend4Aud>();
	/**
	 * Rebuilt on every getView call and used only to format group header dates.
	 */
	private SimpleDateFormat sdf;
	private DataAttend4Aud itemData;
	/**
	 * Passed through unchanged to the detail screen under the bundle key "audittype".
	 */
	private ArrayList<Map<String, Object>> auditTypeData=new ArrayList<Map<String,Object>>();
	
	private ImageWorker mImageWorker;
	/**
	 * Thumbnail width computed once in the constructor and handed to each row's picture grid
	 * adapter in setPics.
	 */
	private int picWidth;
	
	/**
	 * Rows picked for batch audit, keyed by DataAttend4Aud id, so selecting the same id twice
	 * keeps a single entry. When a deselect leaves this map empty, selecedOnclick ends batch mode.
	 */
	private HashMap<String,DataAttend4Aud> selectAudit=null;
	private SelectCallBack selectCallBack=null;
	
	/**
	 * When true, a tap on a detail row outside batch mode tries to open the audit screen; when
	 * false, the same tap selects or deselects the row instead.
	 */
	private boolean allowRedirect=true;
	/**
	 * When true, the whole body of each detail row toggles selection through selecedOnclick rather
	 * than through the redirect-or-select listener.
	 */
	private boolean isBatch=false;
	/**
	 * Set through setTextColor and read only while binding group header rows.
	 */
	private boolean isNull=false;
	
	/**
	 * Must equal the number of distinct values getItemViewType can return (0, 1 and 2), because
	 * ListView keeps a separate recycle pool for each view type.
	 */
	private static final int TYPECOUNT = 3;
	public static final int GROUP_TYPE = 0;
	public static final int DETAIL_TYPE = 1;
	public static final int CHECK_TYPE = 2;
	/**
	 * Supplies tableRowH, which sizes check rows and the lists inside the contact and record
	 * dialogs.
	 */
	private LayoutProportion lp=null;
	private CallMsgDlgUtil dialogUtil=null;
	/**
	 * Staff lookup loaded once at construction and used for avatars and profile clicks; the
	 * long-press handler fetches its own fresh copy into stafffHashMap instead.
	 */
	private HashMap<String,Staff> staffMap = null;
	private HashMap<String,Staff> stafffHashMap = null;
	private ImageWorker mImageWorker4Face;
	/**
	 * The two image workers come from the app object when it has them, otherwise from
	 * ImageWorker.getInstance. The restore and display settings below are applied to whichever
	 * object is returned.
	 */
	public AtdAuditListAdapter(Context mContext, ArrayList<DataAttend4Aud> atdAuditList,ArrayList<Map<String, Object>> auditTypeData) {
		super();
		this.mContext = mContext;
		lp=CAMApp.getInstance().getProportion();
		mActivity=(AttendanceCalendarActivity)mContext;
		this.atdAuditList=atdAuditList;	
		this.auditTypeData=auditTypeData;
		staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false); 
		dialogUtil=new CallMsgDlgUtil(mContext);
		selectAudit=new HashMap<String, DataAttend4Aud>();
		picWidth = PicInfo.getPicItemWidth(mContext,4,50);
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		// With no worker held by the app object, one is created for this context. It is then
		// restored and set to thumbnail mode with the empty-photo placeholder.
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		// The avatar worker is configured the same way, but with fade-in turned off and the face
		// placeholder used while images load.
		mImageWorker4Face = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker4Face == null) {
			mImageWorker4Face = ImageWorker.getInstance(mContext);
		}
		mImageWorker4Face.restore();
		mImageWorker4Face.setIsThumb(true);
		mImageWorker4Face.setImageFadeIn(false);
		mImageWorker4Face.setLoadingImage(R.drawable.face18);
	}
	/**
	 * Returns the live list, so changes made by the caller show up at the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<DataAttend4Aud> getAtdAuditList() {
		return atdAuditList;
	}
	public HashMap<String, DataAttend4Aud> getSelectAudit() {
		return selectAudit;
	}
	/**
	 * Replaces the selection map. Later toggles in selecedOnclick write into the new map, and that
	 * is the map handed to the callback.
	 */
	public void setSelectAudit(HashMap<String, DataAttend4Aud> selectAudit) {
		this.selectAudit = selectAudit;
	}
	public void setSelectCallBack(SelectCallBack selectCallBack) {
		this.selectCallBack = selectCallBack;
	}
	@Override
	public int getCount() {
		return atdAuditList.size();
	}

	/**
	 * Rows are read directly from atdAuditList in getView and the click handlers, not through
	 * getItem or getItemId.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}
	/**
	 * Passes item types 0 and 1 through unchanged; any other value, such as 2 or 7, becomes
	 * CHECK_TYPE, which keeps the result within the 0..2 range promised by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if (atdAuditList.get(position).getItemType() == GROUP_TYPE) {
			return GROUP_TYPE;
		} 
		if (atdAuditList.get(position).getItemType() == DETAIL_TYPE) {
			return DETAIL_TYPE;
		}else{
			return CHECK_TYPE;
		}
	}
	
	/**
	 * Swaps in a new backing list and redraws; selectAudit and the batch and redirect flags are
	 * left as they are.
	 */
	public void setNewList(ArrayList<DataAttend4Aud> list){
		this.atdAuditList=list;
		notifyDataSetChanged();
	}
	
	/**
	 * Request code used when opening the detail screen, so the hosting activity can tell that
	 * result apart from others in onActivityResult.
	 */
	private static final int FROMAUDITLIST = 2;
	/**
	 * Each call binds one row: it resolves the holder for the row's type, then fills that type's
	 * views and attaches listeners that capture the row's data and position.
	 */
	@Override
	public View getView(final int idposition, View convertView, ViewGroup parent) {
		// All three holders are created up front so each switch arm has its own; only the one that
		// matches the row type is attached to the view or read back from it.
		GroupViewHolder gv = new GroupViewHolder();
		DetailViewHolder dv = new DetailViewHolder();
		CheckViewHolder cv = new CheckViewHolder();
		final DataAttend4Aud data = atdAuditList.get(idposition);
		// The pattern prints month and day without leading zeros, so 5 March becomes 3月5号.
		sdf=new SimpleDateFormat("M月d号");
		final int type = getItemViewType(idposition);
		CAMLog.e("patchCheck", "atdauditlistadapter type="+type);
		// A recycled view always comes from the pool for this same view type, so the holder cast
		// in the else branch matches the type being bound.
		if (convertView == null) {
			switch (type) {
			case GROUP_TYPE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attendancecheck_group, parent,false);
				gv.groupName=(TextView)convertView.findViewById(R.id.item_attendance_group_date);
				convertView.setTag(gv);
				break;
			case DETAIL_TYPE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attendancecheck_detail, parent,false);
				dv.detail_laout=(RelativeLayout)convertView.findViewById(R.id.item_attendance_detail_layout);
				dv.visitCountTv = (TextView)convertView.findViewById(R.id.visitCountTv);
				dv.detail_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
				dv.detail_Explan=(TextView)convertView.findViewById(R.id.item_attendance_detail_explan);
				dv.detail_Location=(TextView)convertView.findViewById(R.id.item_attendance_detail_location);
				dv.detail_Reason=(TextView)convertView.findViewById(R.id.item_attendance_detail_reason);
				dv.detail_Audit=(TextView)convertView.findViewById(R.id.item_attendance_detail_nocheck);
				dv.detail_Select=(ImageView)convertView.findViewById(R.id.item_attendance_detail_checkicon);
				dv.picGrid=(NoScrollGrid)convertView.findViewById(R.id.item_attendance_pic_gridview);
				dv.right_layout = (RelativeLayout) convertView.findViewById(R.id.att_item_topright);
				convertView.setTag(dv);
				break;
			case CHECK_TYPE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attend_sts_daily, parent,false);
				cv.attendLay = (LinearLayout)convertView.findViewById(R.id.attend_lay);
				cv.staffNameTv = (TextView)convertView.findViewById(R.id.staff_name);
				cv.checkInLay = (RelativeLayout)convertView.findViewById(R.id.checkin_lay);
				cv.checkInCenterLay = (RelativeLayout)convertView.findViewById(R.id.checkin_center_lay);
				cv.checkInImg = (ImageView)convertView.findViewById(R.id.checkin_icon);
				cv.checkInTv = (TextView)convertView.findViewById(R.id.checkin_time);
				cv.checkInTv2 = (TextView)convertView.findViewById(R.id.checkin_time2);
				cv.checkOutLay = (RelativeLayout)convertView.findViewById(R.id.checkout_lay);
				cv.checkOutCenterLay = (RelativeLayout)convertView.findViewById(R.id.checkout_center_lay);
				cv.checkOutImg = (ImageView)convertView.findViewById(R.id.checkout_icon);
				cv.checkOutTv = (TextView)convertView.findViewById(R.id.checkout_time);
				cv.checkOutTv2 = (TextView)convertView.findViewById(R.id.checkout_time2);
				// Check rows are sized to 95% of the shared table row height, for example 95 px
				// when tableRowH is 100. The params object is edited in place before the row is
				// laid out.
				LayoutParams params = cv.attendLay.getLayoutParams();
				params.height = (int)(lp.tableRowH*0.95);
				convertView.setTag(cv);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case GROUP_TYPE:
				gv = (GroupViewHolder) convertView.getTag();
				break;
			case DETAIL_TYPE:
				dv = (DetailViewHolder) convertView.getTag();
				break;
			case CHECK_TYPE:
				cv = (CheckViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case GROUP_TYPE:
			if(isNull){
				gv.groupName.setTextColor(Color.rgb(244, 244, 244));
			}
			// Headers flagged as hidden text get the light grey rgb(244,244,244); all other
			// headers get the darker rgb(197,197,197).
			if (atdAuditList.get(idposition).isHideText()) {
				gv.groupName.setTextColor(Color.rgb(244, 244, 244));
			} else {
				gv.groupName.setTextColor(Color.rgb(197, 197, 197));
			}
			gv.groupName.setText(sdf.format(atdAuditList.get(idposition).getDate()));
			break;
		case DETAIL_TYPE:
			// A non-empty check string is wrapped in parentheses and appended after name and audit
			// result; for example name "A", result "B" and check "C" give "AB(C)", while an empty
			// check string adds nothing.
			String audres = atdAuditList.get(idposition).getCheck();
			if (!TextUtils.isEmpty(audres)) {
				audres = "(" + audres + ")";
			}
			dv.detail_Explan.setText(atdAuditList.get(idposition).getName()
					+ atdAuditList.get(idposition).getAudresult() + audres);
			// The reason line, prefixed with 原因说明, is shown only when the staff memo has text;
			// otherwise it is removed from the layout.
			if ((atdAuditList.get(idposition).getStaffMemo()!=null) && (atdAuditList.get(idposition).getStaffMemo().length() != 0)) {
				dv.detail_Reason.setVisibility(View.VISIBLE);
				dv.detail_Reason.setText("原因说明:"+ atdAuditList.get(idposition).getStaffMemo());
			}else{
				dv.detail_Reason.setVisibility(View.GONE);
			}
			String local = atdAuditList.get(idposition).getLocation();
			// An empty location, or the literal "无", hides the location line altogether.
			if (StringUtil.isEmpty(local) || local.equals("无")) {
				dv.detail_Location.setVisibility(View.GONE);
			} else {
				dv.detail_Location.setVisibility(View.VISIBLE);
				dv.detail_Location.setText("位置:"+atdAuditList.get(idposition).getLocation());
			}
			dv.detail_Audit.setText(atdAuditList.get(idposition).getAuditStr());
			if(data.isCanaudit()){
				dv.detail_Select.setVisibility(View.VISIBLE);
				dv.detail_Select.setClickable(true);
			}else{
				dv.detail_Select.setVisibility(View.INVISIBLE);
				dv.detail_Select.setClickable(false);
			}
			// The check icon is drawn from the row's own isSelect flag, so the selection survives
			// view recycling and redraws.
			setSelectImg(data.isSelect(), dv.detail_Select);
			setPics(dv,data.getFacepicid(),idposition);
			// Only rows that can be audited show a tappable selection icon; for the others the
			// icon is set to GONE.
			if (data.isCanaudit()) {
				dv.detail_Select.setVisibility(View.VISIBLE);
				dv.detail_Select.setClickable(true);
				dv.detail_Select.setOnClickListener(new selecedOnclick(data));
			} else {
				dv.detail_Select.setClickable(false);
				dv.detail_Select.setVisibility(View.GONE);
			}
			// The call-or-message long press is wired only while the phonebook is open. Otherwise
			// the listener is cleared so a recycled view does not keep one left from an earlier
			// row.
			if (CAMApp.isPhonebookOpen) {
			    dv.detail_laout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The staff map is fetched again at press time rather than reusing
                        // staffMap captured at construction.
                        stafffHashMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
                        // The staff entry may be absent from the map; then no call dialog opens.
                        Staff staff = stafffHashMap.get(atdAuditList.get(idposition).getStaffId());
                        if (staff == null) {
                            return true;
                        }
                        // When the staff id is in the privacy list (isContainId returns 1) and
                        // isShowTel is set, only a privacy toast appears. In every other case the
                        // call/message dialog opens with the staff member's default mobile.
                        if(JudgePrivacyValue.isContainId(atdAuditList.get(idposition).getStaffId())==1){
                            if(CAMApp.getInstance().isShowTel){
                                T.showShort(mContext, atdAuditList.get(idposition).getName()+"手机号已设置隐私保护");
                            }else{
                                String mobile = staff.getDefaultMobile();
                                dialogUtil.showCallAndMsgDialog(mobile,staff);
                            }
                        }else{
                            String mobile = staff.getDefaultMobile();
                            dialogUtil.showCallAndMsgDialog(mobile,staff);
                        }
                        return true;
                    }
                });
            } else {
                dv.detail_laout.setOnLongClickListener(null);
            }
			dv.detail_Select.setOnClickListener(new selecedOnclick(data));
			// In batch mode, tapping the row body toggles its selection. Outside batch mode, the
			// tap first has to pass noLeaveUnaudit.
			if (isBatch) {
				dv.detail_laout.setOnClickListener(new selecedOnclick(data));
			} else {
				dv.detail_laout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With redirect allowed, the audit screen opens only if noLeaveUnaudit
						// passes, with dialogs shown on failure. Without redirect, the tap selects
						// or deselects the row, and failures are reported with toasts instead of
						// dialogs.
						if (allowRedirect) {
							if (noLeaveUnaudit(data,true)) {
								gotoAuditListDetail(atdAuditList.get(idposition));
							}
						} else {
							if (data.isSelect()) {
								data.setSelect(false);
								if (selectAudit.size()==0) {
									mActivity.hideBottomBar();
									allowRedirect=true;
								}
							} else {
								// Selecting a row here switches on batch mode and turns off
								// redirect, so the redraw below wires every row through
								// selecedOnclick.
								if (noLeaveUnaudit(data,false)) {
									allowRedirect=false;
									data.setSelect(true);
									isBatch = true;
								} 
							}
							notifyDataSetChanged();
						}
					}
				});
			}
			// When the staff id is not in staffMap, the avatar is left as it was and no profile
			// click is attached.
			final Staff staff = staffMap.get(atdAuditList.get(idposition).getStaffId());
            if (null != staff) {
                String tv;
                // Avatar text is the last two characters of the name; for example a
                // three-character name keeps its final two, while names of two characters or fewer
                // are used whole.
                if(staff.getName().length()>2){
                    tv = staff.getName().substring(staff.getName().length()-2,staff.getName().length());
                }else{
                    tv = staff.getName();
                }
                if (!StringUtil.isEmpty(tv)) {
                    AvatarImage avatarImage = staff.getIconCustom();
                    if (avatarImage != null) {
                        // Avatar type 0 shows the default head, type 1 shows the name text on a
                        // coloured fill, and type 2 loads an image through setHeadImage; any other
                        // type leaves the view as it was.
                        switch (avatarImage.getType()) {
                        case 0:
                            dv.detail_face.setImageResource(R.drawable.chat_default_head);
                            break;
                        case 1:
                            dv.detail_face.setText(tv);
                            // The fill colour index is the avatar name parsed as an integer minus
                            // one, so a name of "3" selects element 2. A name that is not numeric
                            // throws NumberFormatException.
                            dv.detail_face.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(avatarImage.getName())-1]);
                            dv.detail_face.setImageDrawable(null);
                            dv.detail_face.setTextColor(-1);
                            break;
                        case 2:
                            dv.detail_face.setText("");
                            setHeadImage(dv.detail_face, avatarImage, idposition,staff);
                            break;
                        default:
                            break;
                        }
                    } else {
                        dv.detail_face.setImageResource(R.drawable.chat_default_head);
                    }
                } 
                // Tapping the avatar plays a short alpha animation and opens the profile screen
                // for this staff id.
                dv.detail_face.setOnClickListener(new OnClickListener() {      
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.grid_item_alpha_anim));
                        Intent intent = new Intent(mContext,ProfileEditingActivity.class);
                        intent.putExtra("extra_staff_id", staff.getId());
                        mContext.startActivity(intent);
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
            } 
			// A positive visit count shows a tappable label. The tap opens the customer visit
			// screen filtered to this staff member and this row's date; a count of zero or less
			// hides the label.
			final int visitcount = atdAuditList.get(idposition).visitcount;
			if (visitcount > 0) {
				final long date = atdAuditList.get(idposition).getDate();
				final String staffId = atdAuditList.get(idposition).getStaffId();
				dv.visitCountTv.setText("拜访次数："+visitcount);
				dv.visitCountTv.setVisibility(View.VISIBLE);
				dv.visitCountTv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CustomerVisitActivity.class);
						intent.putExtra("extra_staffid", staffId);
						intent.putExtra("extra_isScreen", true);
						intent.putExtra("extra_date", date);
						mContext.startActivity(intent);
						if (mContext instanceof Activity) {
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}
				});
			} else {
				dv.visitCountTv.setVisibility(View.GONE);
			}
			break;
		case CHECK_TYPE:
			// Check rows are filled from dailyAttend. When it is null, nothing is rebound and no
			// click listeners are set for this binding.
			final DailyAttend att = atdAuditList.get(idposition).dailyAttend;
			if (att != null) {
				if (!StringUtil.isEmpty(att.getStaffName())) {
					cv.staffNameTv.setText(att.getStaffName());
				} 
				final SimpleAttend workOn = att.getWorkOn();
				if (workOn != null) {
					// Result types 0, 1 and 2 show the icon area with the yes, doubt or none icon
					// and the check time. Type 3 hides the icon area and shows the result text
					// instead. Any other value leaves the views as they were.
					switch (workOn.getCheckResultType()) {
					case 0:
						cv.checkInCenterLay.setVisibility(View.VISIBLE);
						cv.checkInTv2.setVisibility(View.GONE);
						cv.checkInImg.setBackgroundResource(R.drawable.check_result_yes24);
						cv.checkInTv.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOn.getCheckTime())) {
							cv.checkInTv.setText(workOn.getCheckTime());
						} 
						break;
					case 1:
						cv.checkInCenterLay.setVisibility(View.VISIBLE);
						cv.checkInTv2.setVisibility(View.GONE);
						cv.checkInImg.setBackgroundResource(R.drawable.check_result_doubt24);
						cv.checkInTv.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOn.getCheckTime())) {
							cv.checkInTv.setText(workOn.getCheckTime());
						} 
						break;
					case 2:
						cv.checkInCenterLay.setVisibility(View.VISIBLE);
						cv.checkInTv2.setVisibility(View.GONE);
						cv.checkInImg.setBackgroundResource(R.drawable.check_result_none24);
						// Only type 2 hides the time text when no check time exists; types 0 and 1
						// keep it visible and keep whatever text it already held.
						if (StringUtil.isEmpty(workOn.getCheckTime())) {
							cv.checkInTv.setVisibility(View.GONE);
						} else {
							cv.checkInTv.setVisibility(View.VISIBLE);
							cv.checkInTv.setText(workOn.getCheckTime());
						}
						break;
					case 3:
						cv.checkInCenterLay.setVisibility(View.GONE);
						cv.checkInTv2.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOn.getCheckResult())) {
							cv.checkInTv2.setText(workOn.getCheckResult());
						} 
						break;
					default:
						break;
					}
				}
				final SimpleAttend workOff = att.getWorkOff();
				if (workOff != null) {
					// Same mapping as check-in, except that the check-out time view's visibility
					// is never changed here.
					switch (workOff.getCheckResultType()) {
					case 0:
						cv.checkOutCenterLay.setVisibility(View.VISIBLE);
						cv.checkOutTv2.setVisibility(View.GONE);
						cv.checkOutImg.setBackgroundResource(R.drawable.check_result_yes24);
						if (!StringUtil.isEmpty(workOff.getCheckTime())) {
							cv.checkOutTv.setText(workOff.getCheckTime());
						} 
						break;
					case 1:
						cv.checkOutCenterLay.setVisibility(View.VISIBLE);
						cv.checkOutTv2.setVisibility(View.GONE);
						cv.checkOutImg.setBackgroundResource(R.drawable.check_result_doubt24);
						if (!StringUtil.isEmpty(workOff.getCheckTime())) {
							cv.checkOutTv.setText(workOff.getCheckTime());
						} 
						break;
					case 2:
						cv.checkOutCenterLay.setVisibility(View.VISIBLE);
						cv.checkOutTv2.setVisibility(View.GONE);
						cv.checkOutImg.setBackgroundResource(R.drawable.check_result_none24);
						if (!StringUtil.isEmpty(workOff.getCheckTime())) {
							cv.checkOutTv.setText(workOff.getCheckTime());
						} 
						break;
					case 3:
						cv.checkOutCenterLay.setVisibility(View.GONE);
						cv.checkOutTv2.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(workOff.getCheckResult())) {
							cv.checkOutTv2.setText(workOff.getCheckResult());
						} 
						break;
					default:
						break;
					}
				}
				// Walks three parents up from the tapped layout to the row root, whose tag is the
				// CheckViewHolder set at inflation; the dialog opens only when that tag is found.
				cv.checkInLay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewParent parent1 = v.getParent();
						ViewParent parent2 = parent1.getParent();
						ViewParent parent3 = parent2.getParent();
						Object obj = ((View)parent3).getTag();
						if (workOn != null && obj instanceof CheckViewHolder) {
							ArrayList<SimpleCheck> checkList = workOn.getCheckList();
							// For type 0 the record dialog opens only when more than one check
							// record exists, so type 0 with two records opens it and type 0 with
							// one does not. Type 1 always passes to the dialog, and types 2 and 3
							// never do.
							if (workOn.getCheckResultType() != 2 
									&& workOn.getCheckResultType() != 3
									&& (workOn.getCheckResultType() != 0 || (checkList != null && checkList.size() > 1))) {
								showCheckRecordDialog(checkList, att.getStaffName(),mContext.getResources().getString(R.string.work_on_check));
							}
						}
					}
				});
				// Mirrors the check-in handler for the work-off result, using the work_out_check
				// label as the dialog subtitle.
				cv.checkOutLay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewParent parent1 = v.getParent();
						ViewParent parent2 = parent1.getParent();
						ViewParent parent3 = parent2.getParent();
						Object obj = ((View)parent3).getTag();
						if (workOff != null && obj instanceof CheckViewHolder) {
							ArrayList<SimpleCheck> checkList = workOff.getCheckList();
							if (workOff.getCheckResultType() != 2 
									&& workOff.getCheckResultType() != 3
									&& (workOff.getCheckResultType() != 0 || (checkList != null && checkList.size() > 1))) {
								showCheckRecordDialog(checkList, att.getStaffName(),mContext.getResources().getString(R.string.work_out_check));
							}
						}
					}
				});
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Changing batch mode redraws every row, because detail rows attach different body listeners
	 * in each mode.
	 */
	public void setBatch(boolean batch){
		this.isBatch=batch;
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the flag; it takes effect at the next redraw, not immediately.
	 */
	public void setTextColor(boolean is){
		this.isNull=is;
	}
	
	 /**
	  * Toggles one row's selection. Deselecting removes its id from selectAudit and, once the map
	  * is empty, ends batch mode and hides the bottom bar. Selecting adds the row and turns batch
	  * mode on. The callback receives the same map object after every change.
	  */
	 class selecedOnclick implements OnClickListener{
		DataAttend4Aud data;
		
		public selecedOnclick(DataAttend4Aud data) {
			super();
			this.data = data;
		}
		@Override
		public void onClick(View v) {
			if (data.isSelect()) {
				data.setSelect(false);
				selectAudit.remove(data.getId());
				if (selectAudit.size()==0) {
					setBatch(false);
					mActivity.hideBottomBar();
				}
			} else {
				data.setSelect(true);
				selectAudit.put(data.getId(), data);
				setBatch(true);
			}
			if (selectCallBack!=null) {
				selectCallBack.onListenSeleFiles(selectAudit);
			}
			notifyDataSetChanged();
		} 
	}
	
	/**
	 * 没有未审批的请假单且无需联系审批人时返回true，否则提示并返回false。
	 */
	private boolean noLeaveUnaudit(DataAttend4Aud data,boolean show){
		// Pending leave bills are checked before auditors, so a row with one leave id and two
		// auditors shows the approve dialog, not the contact dialog. When leave ids exist but the
		// unallowed text is empty, the method returns false with no prompt.
		if (data.getLeaveIdList() != null && data.getLeaveIdList().size()>0) {
			if (!StringUtil.isEmpty(data.getUnallowed())) {
				if (show) {
					showAuditDialog(mContext, data.getId(),data.getUnallowed(), "提示", "去审批", "取消", data.getLeaveIdList());
				} else {
					T.showLong(mContext, data.getUnallowed2());
				}
			}
			return false;
		} else if (data.getLeaveAuditor() != null && data.getLeaveAuditor().size() != 0) {
			if (show) {
				showContactDialog(data.getUnallowed(), data.getLeaveAuditor());
			} else {
				T.showLong(mContext, data.getUnallowed2());
			}
			return false;
		}
		return true;
	}
	
	/**
	 * The list height is 0 for zero or one auditor, two rows at 55% of tableRowH for two auditors,
	 * and three rows at 63% for three or more. With tableRowH 100 that gives 110 for two and 189
	 * for three or more, and longer lists scroll.
	 */
	private void showContactDialog(String meg,final ArrayList<Staff> list){
		if (list == null) {
			return;
		}
		final CustomDialog mDialog=new CustomDialog(mContext);
		LayoutInflater mInflater=LayoutInflater.from(mContext);
		RelativeLayout layout=(RelativeLayout)mInflater.inflate(R.layout.dialog_attend_check_contact_auditor, null);
		RelativeLayout listLayout=(RelativeLayout)layout.findViewById(R.id.attend_check_contact_list_layout);
		switch (list.size()) {
		case 0:
			listLayout.getLayoutParams().height=0;
			break;
		case 1:
			listLayout.getLayoutParams().height=0;
			break;
		case 2:
			listLayout.getLayoutParams().height=(int)(CAMApp.getInstance().getProportion().tableRowH*0.55)*2;
			break;
		default:
			listLayout.getLayoutParams().height=(int)(CAMApp.getInstance().getProportion().tableRowH*0.63)*3;
			break;
		}
		ListView contactList=(ListView)layout.findViewById(R.id.attend_check_contact_list);
		TextView contactMessage=(TextView)layout.findViewById(R.id.attend_check_contact_message);
		if (!StringUtil.isEmpty(meg)) {
			contactMessage.setText(meg);
		}
		// The dialog adapter tracks which auditor is chosen; the three buttons all act on
		// list.get(mAdapter.getSelect()).
		final AttCheckContactDialogAdapter mAdapter=new AttCheckContactDialogAdapter(mContext, list);
		contactList.setAdapter(mAdapter);

		mDialog.setTitle("联系审批人");
		mDialog.setView(layout);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		
		// The SMS button sends a fixed reminder to the chosen auditor's default mobile. A missing
		// number shows a toast and leaves the dialog open.
		mDialog.setPositiveButton("短信", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Staff auditor=list.get(mAdapter.getSelect());
				if (!StringUtil.isEmpty(auditor.getDefaultMobile())) {
					mDialog.dismiss();
					CellPhoneApplication.takeMessage(mContext, auditor.getDefaultMobile(), "您有待审批的请假单，请到哒咔办公审批。");
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					T.showShort(mContext, "电话号码缺失");
				}
			}
		});
		mDialog.setNegativeButtonBgBlue();
		// The call button dials the chosen auditor's default mobile, or shows the missing-number
		// toast and keeps the dialog open.
		mDialog.setNegativeButton("电话", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!StringUtil.isEmpty(list.get(mAdapter.getSelect()).getDefaultMobile())) {
					mDialog.dismiss();
					CellPhoneApplication.takeCall(mContext, list.get(mAdapter.getSelect()).getDefaultMobile());
				} else {
					T.showShort(mContext, "电话号码缺失");
				}
			}
		});
		mDialog.setNeutralButtonBgBlue();
		// The chat button clears the unread count for that auditor in the message database before
		// opening the chat screen for them.
		mDialog.setNeutralButton("沟通", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).clearNoReadCount(list.get(mAdapter.getSelect()).getId(),1);
				Intent intent=new Intent(mContext,ChatActivity.class);
				intent.putExtra("user", list.get(mAdapter.getSelect()).getId());
				intent.putExtra("receive_type", 1);
				intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), list.get(mAdapter.getSelect()).getId()));
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mDialog.showDialog();
	}
	
	/**
	 * Builds at most one picture entry, from the face picture id, marked as fully uploaded with
	 * progress 100, and shows it in the row's grid; an empty id hides the grid.
	 */
	private void setPics(DetailViewHolder h,String facePic,int position){
		ArrayList<PicInfo> scPicList = new ArrayList<PicInfo>();
		if(!StringUtil.isEmpty(facePic)){
			PicInfo pic = new PicInfo();
			pic.setFileId(facePic);
			String picSuffix = PhotoTransfer.getCamSuffixPicName(facePic);
			pic.setPicName(picSuffix);
			pic.setUpload_progress(100);
			scPicList.add(pic);
		}
		if (scPicList.size()>0) {
			h.picGrid.setVisibility(View.VISIBLE);
			// A transparent selector drawable removes the tap highlight from the picture grid.
			h.picGrid.setSelector(new ColorDrawable(0));
			ListItemGridAdapter picAdapter = new ListItemGridAdapter(position,
					scPicList, mContext, mImageWorker,11);
			picAdapter.setListItemGridWidth(picWidth);
			h.picGrid.setAdapter(picAdapter);
		}else
			h.picGrid.setVisibility(View.GONE);
	}
	
	/**
	 * The dialog body shows messageStr when it has text. The positive button opens AuditActivity
	 * for a result; the leave bill id is passed only when exactly one exists, otherwise no bill id
	 * is added.
	 */
	private void showAuditDialog(Context context,final String id,String messageStr,String titleStr,String okStr,String cancelStr,final ArrayList<String> leaveIdList){
	    final CustomDialog customDialog = new CustomDialog(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		RelativeLayout editTextLayout = (RelativeLayout) mInflater.inflate(R.layout.dialog_attend_check, null);
		TextView content = (TextView)editTextLayout.findViewById(R.id.dialog_attend_check);
		if (!StringUtil.isEmpty(messageStr)) {
			content.setText(messageStr);
		}
		customDialog.setTitle(titleStr);
		customDialog.setView(editTextLayout);
		customDialog.setCancelable(true);
		customDialog.setPositiveButton(okStr, new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, AuditActivity.class);
				if (leaveIdList.size()==1) {
					intent.putExtra("leavebillid", leaveIdList.get(0));
				}
				intent.putExtra("backstr", "核对记录");
				mActivity.startActivityForResult(intent,80);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		customDialog.setNegativeButton(cancelStr, new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
			}
		});
		customDialog.showDialog();
	}
	
	/**
	 * Redraws after the change because each detail row captures the flag through its click
	 * listener at bind time.
	 */
	public void setAllowRedirect(boolean allow){
		this.allowRedirect=allow;
		notifyDataSetChanged();
	}
	
	/**
	 * Holders keep the inflated child views of one row, so recycled rows skip repeated
	 * findViewById calls.
	 */
	public class GroupViewHolder{
		private TextView groupName;
	}
	
	public class DetailViewHolder{
		private RelativeLayout detail_laout;
		private RelativeLayout right_layout;
		private TextView detail_Audit;
		private TextView detail_Explan;
		private ImageView detail_Select;
		private TextView detail_Reason;
		private NoScrollGrid picGrid;
		private TextView detail_Location;
		private TextView visitCountTv;
		private CircleTextImageView detail_face;
	}
	public class CheckViewHolder{
		LinearLayout attendLay;
		TextView staffNameTv;
		RelativeLayout checkInLay;
		RelativeLayout checkInCenterLay;
		ImageView checkInImg;
		TextView checkInTv;
		TextView checkInTv2;
		
		RelativeLayout checkOutLay;
		RelativeLayout checkOutCenterLay;
		ImageView checkOutImg;
		TextView checkOutTv;
		TextView checkOutTv2;
	}
	/**
	 * Called from selecedOnclick after every toggle with the live selection map, not a copy.
	 */
	public interface SelectCallBack{
		public void onListenSeleFiles(HashMap<String,DataAttend4Aud> selectedAuditId);
	}
	
	/**
	 * Packs the row's fields into a Bundle stored under the extra "attaudit" and opens
	 * AttAuditActivity for a result with FROMAUDITLIST.
	 */
	private void gotoAuditListDetail(DataAttend4Aud atdDetailInfo){
		Intent intent = new Intent(mContext, AttAuditActivity.class);
		intent.putExtra("back", "考勤核对");
		Bundle bInfo = new Bundle();
		
		//反馈结果
		String audResult = atdDetailInfo.getAtdresult();
		
		//待审批结果
		String audResultTemp = atdDetailInfo.getAudresult();
		if(atdDetailInfo.isAudit()){
			audResultTemp = atdDetailInfo.getAudresult();
		}else if(atdDetailInfo.isCanaudit()){
			audResultTemp = atdDetailInfo.getAudresult();
		}
		
		//时间标题
		String cpTimeTitle = null;
		// Check type 0 yields the sign-in title, 1 the sign-out title and -1 an empty string; any
		// other value leaves the title null.
		if(atdDetailInfo.getChecktype() == 0){
			cpTimeTitle = "签到时间";
		}else if(atdDetailInfo.getChecktype() == 1){
			cpTimeTitle = "签退时间";
		}else if(atdDetailInfo.getChecktype() == -1){
			cpTimeTitle = "";
		}
		
		String infoStrTime;
		long printCpTime = atdDetailInfo.getCheckTime();
		// A check time of 0 is shown as the no-valid-record text; any other value is formatted
		// with DateFormatUtil.SHORT_TIME.
		if (printCpTime == 0) {
			infoStrTime = "无有效打卡记录";
		} else {
			infoStrTime = DateFormatUtil.SHORT_TIME.format(printCpTime);
		}
		        
		String name = atdDetailInfo.getName();
		String location = atdDetailInfo.getLocation();
		String memo = atdDetailInfo.getStaffMemo();
		// A null or blank staff memo is shown as "无".
		if (memo == null || memo.trim().length() == 0) {
			memo = "无";
		}
		String mark = atdDetailInfo.getMark();
		
		String locaStr = null;
		// The title joins name, month and day, adding one to MONTH because Calendar months start
		// at 0, so a 5 March date gives "name 3月5日". A date of 0 leaves it null, and the
		// titlecontent key is then left out of the bundle.
		if(atdDetailInfo.getDate() != 0){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(atdDetailInfo.getDate());
			locaStr = atdDetailInfo.getName() + " "	+ (cal.get(Calendar.MONTH)+1) + "月"
					+ cal.get(Calendar.DAY_OF_MONTH) + "日";
		}
		LocationClickListener locationListner=null;
		// A null location or one of "无" gets no map listener.
		if(location != null && !location.equals("无")){
			locationListner = new LocationClickListener(CAMApp.getInstance(), mContext,atdDetailInfo.getLat(),
					atdDetailInfo.getLng(), locaStr,atdDetailInfo.getAccuracy(),
					cpTimeTitle+infoStrTime, memo,
					atdDetailInfo.getLocation());
		}     

		String id = atdDetailInfo.getId();
		String staffid = atdDetailInfo.getStaffId();
		double lat = atdDetailInfo.getLat();
		double lng = atdDetailInfo.getLng();
		double accuracy = atdDetailInfo.getAccuracy();
		boolean canAudit = atdDetailInfo.isCanaudit();
		ArrayList<ProjectWork> projectList = atdDetailInfo.getProjWorkList();
		long date = atdDetailInfo.getDate();
		
		bInfo.putString("result", audResult);
		bInfo.putString("audtype", audResultTemp);
		bInfo.putString("worktitle", cpTimeTitle);
		bInfo.putString("workinfo", infoStrTime);
		bInfo.putString("name", name);
		bInfo.putString("location", location);
		bInfo.putString("staffmemo", memo);
		bInfo.putString("mark", mark);
		if(null!=locaStr){
			bInfo.putString("titlecontent", locaStr);
		}
		bInfo.putDouble("lat", lat);
		bInfo.putDouble("lng", lng);
		bInfo.putDouble("accuracy", accuracy);
		bInfo.putBoolean("canaudit", canAudit);
		bInfo.putSerializable("projectworklist", projectList);
		bInfo.putString("id", id);
		bInfo.putString("staffid", staffid);
		bInfo.putLong("date",date);
		bInfo.putSerializable("audittype",auditTypeData);
		intent.putExtra("attaudit", bInfo);
		mActivity.startActivityForResult(intent,FROMAUDITLIST);
	}
	
	/**
	 * Swaps the icon background between the selected and unselected drawables.
	 */
	private void setSelectImg(boolean isSelected, ImageView checkIcon) {

		if (isSelected) {
			checkIcon.setBackgroundResource(R.drawable.item_selected);
		} else {
			checkIcon.setBackgroundResource(R.drawable.item_unselect);
		}
	}

	/**
	 * Upload time is parsed from the avatar file name between the first "_" and the first ".", or
	 * up to the end when there is no "."; for example "a_1234.jpg" gives 1234. A parse failure is
	 * swallowed, and a time of 0 shows the osFaceImg[17] background instead of loading the image.
	 */
	private void setHeadImage(CircleTextImageView view,final AvatarImage avatarImg,final int position,final Staff staff){
		String imgName = avatarImg.getName();
		if(!StringUtil.isEmpty(imgName)){
			int i = imgName.indexOf(".");
			PicInfo imgPic = new PicInfo();
			imgPic.setPicName(imgName);
			String tv = staff.getName();
			if(tv.length()>2){
				tv = tv.substring(tv.length()-2);
			}
			if(!StringUtil.isEmpty(avatarImg.getFileId())){
				imgPic.setFileId(avatarImg.getFileId());
				try{
					if(i == -1){
						imgPic.setUploadTime(Long.valueOf(imgName.substring(imgName.indexOf("_")+1, imgName.length())));
					}else{
						imgPic.setUploadTime(Long.valueOf(imgName.substring(imgName.indexOf("_")+1, i)));
					}
				}catch(Exception e){
				}
				if(imgPic.getUploadTime() == 0){
					view.setBackgroundResource(CAMApp.osFaceImg[17]);
				}else{
					imgPic.setStaffID(staff.getId());
					mImageWorker4Face.loadImage(position, imgPic, view, null, "small", null, 5);
				}
			} else {
				view.setFillColorResource(R.color.header6);
				view.setText(tv);
				view.setTextColor(-1);
				view.setImageDrawable(null);
			}
		}else{
			view.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}

	/**
	 * Walks backwards so that removing an item does not shift indexes still to be visited; for
	 * example, with check rows at 2 and 3, removing 3 first leaves 2 where it was.
	 */
	public void removeCheck() {
		for (int i = atdAuditList.size()-1; i >= 0; i--) {
			if (atdAuditList.get(i).getItemType() == CHECK_TYPE) {
				atdAuditList.remove(i);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 显示打卡记录
	 * @param checkList 打卡记录列表
	 * @param staffName 员工姓名，作为对话框标题
	 * @param workPlace 上班/下班打卡说明
	 */
	private void showCheckRecordDialog(ArrayList<SimpleCheck> checkList, String staffName, String workPlace){
		// Nothing is shown when the staff name, the subtitle or the record list is empty.
		if(StringUtil.isEmpty(staffName) || StringUtil.isEmpty(workPlace)
				|| checkList == null || checkList.size() == 0){
			return;
		}
		
		ArrayList<SimpleCheck> list = new ArrayList<SimpleCheck>();
		final BlueDialog blueDialog = new BlueDialog(mContext);
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		RelativeLayout dialogLayout = (RelativeLayout)mInflater.inflate(R.layout.dialog_attend_sts_check_record, null);
		ListView recordList = (ListView)dialogLayout.findViewById(R.id.check_record_list);
		TextView workOnOff = (TextView)dialogLayout.findViewById(R.id.work_on_off);
		workOnOff.setText(workPlace);
 
		LayoutParams layParams = recordList.getLayoutParams();
		// The list height is 80% of tableRowH multiplied by the record count, so it fits all rows
		// without scrolling; for example tableRowH 100 with three records gives 240.
		layParams.height = (int)(lp.tableRowH*0.8)*checkList.size();
		CheckRecordAdapter cAdapter = new CheckRecordAdapter(mContext,checkList);
		recordList.setAdapter(cAdapter);

		blueDialog.setIconInvisible();
		blueDialog.setTitle(staffName);
		blueDialog.setView(dialogLayout);
		blueDialog.setCancelable(true);
		// The confirm button height is 80% of the shared title height, and the button only
		// dismisses the dialog.
		blueDialog.setPositiveButtonHeigth((int)(CAMApp.getInstance().getProportion().titleH*0.8));
		blueDialog.setPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				blueDialog.dismiss();
			}
		});
		blueDialog.showDialog();
	}
}
