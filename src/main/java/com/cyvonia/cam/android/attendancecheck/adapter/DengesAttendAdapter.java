/*
 * Adapts a list of AttendCheck rows into three kinds of ListView row, chosen by each row's
 * itemType: a date header, a per-staff attendance summary, and a daily check-in/check-out row.
 * Tapping a summary row calls getCheckList, which posts a one-day JSON query through
 * GetStaffCheckListAsyncTask. The reply arrives in the getCheckList Handler, which either opens
 * CheckListLocationViewActivity with the records or tells the host's Handler that there were none.
 * The staffName field carries the tapped name from the click to that reply. Long-pressing a
 * summary row offers a call/message dialog, tapping its avatar opens the profile screen, and
 * tapping a check-in or check-out cell can open a dialog listing that day's punches.
 */
package com.cyvonia.cam.android.attendancecheck.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.attendancecheck.model.AttendCheck;
import com.cyvonia.cam.android.attendsts.adapter.CheckRecordAdapter;
import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.checklist.GetStaffCheckListAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DengesAttendAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

    /**
     * Built once in the constructor from the adapter's context and reused by every summary row's
     * long-press listener.
     */
    private CallMsgDlgUtil dialogUtil;

    /**
     * GROUP, DENGES and CHECK are the values getItemViewType returns. ListView recycling needs
     * them to stay between 0 and getViewTypeCount() - 1, so they must stay below ITEM_TYPE.
     */
    public static final int GROUP = 0;

    public static final int DENGES = 1;

    public static final int CHECK = 2;

    /**
     * Staff lookup for the current tenant, taken once in the constructor. Avatars and the avatar
     * click use it, so staff added later are not found here.
     */
    private HashMap<String, Staff> staffMap;
    /**
     * Re-read from CAMApp on every long press, so the call dialog sees the staff map as it is at
     * press time.
     */
    private HashMap<String, Staff> stafffHashMap;

    /**
     * Replaced by each successful check-list reply before it is stored app-wide and sent to the
     * location view.
     */
    private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private static final String JK_STAFF_ID = "staffid";
    /**
     * Backing rows, held by reference. The list passed to the constructor or updateAdapter is the
     * same object that removeCheck edits.
     */
    private ArrayList<AttendCheck> dengesData = new ArrayList<AttendCheck>();

    private Context mContext;

    private Handler mHandler;

    private LayoutProportion proportion;

    /**
     * Set by setTextColor and read only while binding GROUP rows.
     */
    private boolean isNull = false;// 判断title是否为空

    /**
     * Must equal the number of distinct values getItemViewType can return (three).
     */
    private static final int ITEM_TYPE = 3;

    /**
     * Written by the summary row click just before getCheckList and read later in the Handler
     * reply. Only the most recent tap's name survives.
     */
    private String staffName;

    private ImageWorker mImageWorker4Face;

    /**
     * Message code from the check-list task that the Handler treats as "no records". It is
     * forwarded to the host as what == 1.
     */
    private static final int checkListIsNull = -1;

    /**
     * End of the last queried window, one calendar day after its start. It is overwritten by each
     * getCheckList call.
     */
    private long finishTime;

    /**
     * Number of records in the last reply that carry a non-zero position. It is recomputed from
     * the list size on each reply.
     */
    private int loctionCount = 0;
    private boolean isAllNoLocation;

    /**
     * Captures shared app objects for the rows: layout proportions, the call dialog helper and the
     * tenant staff map. It also reuses the app-wide avatar image worker after restore(), or
     * creates one when none exists. The worker is then set to load thumbnails without fade-in,
     * showing face18 while loading.
     */
    public DengesAttendAdapter(Context context,
                               ArrayList<AttendCheck> dengesData, Handler mHandler) {
        this.mContext = context;
        this.dengesData = dengesData;
        this.mHandler = mHandler;

        proportion = CAMApp.getInstance().getProportion();
        dialogUtil = new CallMsgDlgUtil(context);
        staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
        mImageWorker4Face = CAMApp.getInstance()
                .getAvatarImageWorkerObj();
        if (mImageWorker4Face == null) {
            mImageWorker4Face = ImageWorker.getInstance(mContext);
        } else {
            mImageWorker4Face.restore();
        }
        mImageWorker4Face.setIsThumb(true);
        mImageWorker4Face.setImageFadeIn(false);
        mImageWorker4Face.setLoadingImage(R.drawable.face18);
    }

    @Override
    public int getCount() {
        return dengesData.size();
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
    public int getViewTypeCount() {
        return ITEM_TYPE;
    }

    /**
     * itemType 0 maps to GROUP and 1 maps to DENGES. Any other value, including 2, negatives or 5,
     * maps to CHECK.
     */
    @Override
    public int getItemViewType(int position) {
        if (dengesData.get(position).itemType == 0) {
            return GROUP;
        } else if (dengesData.get(position).itemType == 1) {
            return DENGES;
        } else {
            return CHECK;
        }
    }

    /**
     * @param isNull 用于控制空title隐藏文字
     *               设置文字颜色
     */
    public void setTextColor(boolean isNull) {
        this.isNull = isNull;
    }

    /**
     * 更新adapter数据
     *
     * @param dengesData
     */
    public void updateAdapter(ArrayList<AttendCheck> dengesData) {
        this.dengesData = dengesData;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so callers' changes show after the next
     * notifyDataSetChanged.
     */
    public ArrayList<AttendCheck> getDengesData() {
        return dengesData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        // Formats header dates as month and day without leading zeros; for example, the fifth of
        // March becomes "3月5号".
        SimpleDateFormat sdf = new SimpleDateFormat("M月d号");
        dengesGroupViewHolder dengesGroupHolder = new dengesGroupViewHolder();
        DengesAttendViewHolder dengesViewHolder = new DengesAttendViewHolder();
        CheckViewHolder checkViewHolder = new CheckViewHolder();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            switch (type) {
                case GROUP:
                    convertView = inflater.inflate(
                            R.layout.item_attendancecheck_group, parent, false);
                    dengesGroupHolder.groupName = (TextView) convertView
                            .findViewById(R.id.item_attendance_group_date);
                    convertView.setTag(dengesGroupHolder);
                    break;
                case DENGES:
                    convertView = inflater.inflate(
                            R.layout.list_item_dengesattend, parent, false);
                    dengesViewHolder.detail_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
                    dengesViewHolder.attendanceImg = (ImageView) convertView
                            .findViewById(R.id.attendance_img);
                    dengesViewHolder.explain = (TextView) convertView
                            .findViewById(R.id.attendance_explain);
                    dengesViewHolder.check = (TextView) convertView
                            .findViewById(R.id.attendance_checkin);
                    dengesViewHolder.dengesItem = (RelativeLayout) convertView
                            .findViewById(R.id.attendance_layout);
                    convertView.setTag(dengesViewHolder);
                    break;
                case CHECK:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attend_sts_daily, parent, false);
                    checkViewHolder.attendLay = (LinearLayout)convertView.findViewById(R.id.attend_lay);
                    checkViewHolder.staffNameTv = (TextView)convertView.findViewById(R.id.staff_name);
                    checkViewHolder.checkInLay = (RelativeLayout)convertView.findViewById(R.id.checkin_lay);
                    checkViewHolder.checkInCenterLay = (RelativeLayout)convertView.findViewById(R.id.checkin_center_lay);
                    checkViewHolder.checkInImg = (ImageView)convertView.findViewById(R.id.checkin_icon);
                    checkViewHolder.checkInTv = (TextView)convertView.findViewById(R.id.checkin_time);
                    checkViewHolder.checkInTv2 = (TextView)convertView.findViewById(R.id.checkin_time2);
                    checkViewHolder.checkOutLay = (RelativeLayout)convertView.findViewById(R.id.checkout_lay);
                    checkViewHolder.checkOutCenterLay = (RelativeLayout)convertView.findViewById(R.id.checkout_center_lay);
                    checkViewHolder.checkOutImg = (ImageView)convertView.findViewById(R.id.checkout_icon);
                    checkViewHolder.checkOutTv = (TextView)convertView.findViewById(R.id.checkout_time);
                    checkViewHolder.checkOutTv2 = (TextView)convertView.findViewById(R.id.checkout_time2);

                    // Sets the daily row's height to 95% of the proportional table row height,
                    // truncated to an int; for example, tableRowH 100 gives 95 pixels.
                    ViewGroup.LayoutParams params4 = checkViewHolder.attendLay
                            .getLayoutParams();
                    params4.height = (int) (proportion.tableRowH * 0.95);
                    convertView.setTag(checkViewHolder);
                    break;
                default :
                    break;
            }
        } else {
            switch (type) {
                case GROUP:
                    dengesGroupHolder = (dengesGroupViewHolder) convertView
                            .getTag();
                    break;
                case DENGES:
                    dengesViewHolder = (DengesAttendViewHolder) convertView
                            .getTag();
                    break;
                case CHECK:
                    checkViewHolder = (CheckViewHolder)convertView.getTag();
                    break;
                default :
                    break;
            }
        }

        switch (type) {
            case GROUP:
                if (isNull) {
                    dengesGroupHolder.groupName.setTextColor(Color.rgb(244,
                            244, 244));
                }
                // Hidden headers get the very light 244 grey and shown ones the darker 197 grey.
                // This if/else sets the color on every bind, so a recycled header never keeps the
                // previous row's color.
                if (dengesData.get(position).isHideText()) {
                    dengesGroupHolder.groupName.setTextColor(Color.rgb(244,
                            244, 244));
                } else {
                    dengesGroupHolder.groupName.setTextColor(Color.rgb(197,
                            197, 197));
                }
                dengesGroupHolder.groupName.setText(sdf.format(dengesData
                        .get(position).getDate()));
                break;

            case DENGES:
                dengesViewHolder.explain.setText(dengesData.get(position)
                        .getPrincipal());
                // A check-in or check-out value of 0 means that punch is absent. The four branches
                // cover both present, only checkout, only checkin, or neither. For example,
                // checkin 0 with checkout set shows just "签退HH:mm".
                if (dengesData.get(position).getCheckin() != 0
                        && dengesData.get(position).getCheckout() != 0) {
                    dengesViewHolder.check.setText("签到"
                            + transferLongToDate(Long.valueOf(dengesData.get(position).getCheckin()))
                            + " 签退"
                            + transferLongToDate(Long.valueOf(dengesData.get(position)
                            .getCheckout())));
                } else if (dengesData.get(position).getCheckin() == 0
                        && dengesData.get(position).getCheckout() != 0) {
                    dengesViewHolder.check.setText("签退"
                            + transferLongToDate(Long.valueOf(dengesData.get(position)
                            .getCheckout())));
                } else if (dengesData.get(position).getCheckin() != 0
                        && dengesData.get(position).getCheckout() == 0) {
                    dengesViewHolder.check.setText("签到"
                            + transferLongToDate(Long.valueOf(dengesData.get(position).getCheckin())));
                }else{
                    dengesViewHolder.check.setText("无有效打卡记录");
                }

                // Captured for the click listener. The long-press listener instead reads
                // dengesData.get(position) when it fires, so it sees whatever row is at that index
                // then.
                final AttendCheck attendCheck = dengesData.get(position);
                // Clearing the listener when the phonebook flag is off stops a recycled row from
                // keeping an earlier row's long-press action.
                if (CAMApp.isPhonebookOpen) {
                    dengesViewHolder.dengesItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            stafffHashMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
                            Staff staff = stafffHashMap.get(dengesData.get(position).getStaffid());

                            // When isContainId returns 1 and isShowTel is set, a privacy toast is
                            // shown instead of the dialog. In every other case the dialog opens
                            // only if the staff id is in the fresh map. The press is always
                            // consumed by returning true.
                            int res = JudgePrivacyValue.isContainId(dengesData.get(position).getStaffid());
                            if (res == 1) {
                                if (CAMApp.getInstance().isShowTel) {
                                    Toast.makeText(mContext, dengesData.get(position).getStaffName() + "手机号已设置隐私保护", Toast.LENGTH_LONG).show();
                                } else if (staff != null) {
                                    String phoneNo = staff.getDefaultMobile();
                                    dialogUtil.showCallAndMsgDialog(phoneNo, staff);
                                }
                            } else if (staff != null) {
                                String phoneNo = staff.getDefaultMobile();
                                dialogUtil.showCallAndMsgDialog(phoneNo, staff);
                            }
                            return true;
                        }
                    });
                } else {
                    dengesViewHolder.dengesItem.setOnLongClickListener(null);
                }


                // Rows with an empty staff id do nothing on tap. Otherwise the name is stored for
                // the Handler reply and the row's date becomes the start of the queried day
                // window.
                dengesViewHolder.dengesItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isEmpty(attendCheck.getStaffid())) {
                            staffName = attendCheck.getStaffName();
                            getCheckList(attendCheck.getStaffid(),
                                    attendCheck.getDate());
                        }
                    }
                });

                // If the staff id is not in the map, the avatar and its click listener are left
                // untouched, so a recycled view keeps the previous row's face.
                Staff staff = staffMap.get((attendCheck.getStaffid()));
                if (null != staff) {
                    String localName = staff.getName();
                    String faceName = "";
                    // Avatar text is the last two characters of the name; for example, "张三丰"
                    // becomes "三丰", while a name of two or fewer characters is used whole.
                    if (localName.length() > 2) {
                        String replaceName = staff.getName().substring(
                                staff.getName().length() - 2,
                                staff.getName().length());
                        faceName = replaceName;
                    } else {
                        faceName = staff.getName();
                    }

                    if (!StringUtil.isEmpty(faceName)) {
                        AvatarImage avatarImage = staff.getIconCustom();
                        if (null != avatarImage) {
                            // Type 0 shows the default head and type 2 loads a photo through
                            // setHeadImage. Type 1 draws the short name on a fill color picked
                            // from osFaceImg by the avatar name read as a number minus one, so a
                            // name of "3" selects index 2. Any other type leaves the view
                            // unchanged.
                            switch (avatarImage.getType()) {
                                case 0:
                                    dengesViewHolder.detail_face.setImageResource(R.drawable.chat_default_head);
                                    break;

                                case 1:
                                    dengesViewHolder.detail_face.setText(faceName);
                                    dengesViewHolder.detail_face.setFillColorResource(CAMApp.osFaceImg[Integer
                                            .valueOf(avatarImage.getName()) - 1]);
                                    dengesViewHolder.detail_face.setImageDrawable(null);
                                    dengesViewHolder.detail_face.setTextColor(Color.WHITE);
                                    break;

                                case 2:
                                    dengesViewHolder.detail_face.setText("");
                                    setHeadImage(dengesViewHolder.detail_face, avatarImage, position, staff);
                                    break;
                            }
                        } else {
                            dengesViewHolder.detail_face.setImageResource(R.drawable.chat_default_head);
                        }
                    }

                    // Opens the profile editor for this staff id, with a slide transition applied
                    // only when the context is an Activity.
                    dengesViewHolder.detail_face.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                            Intent intent = new Intent(mContext, ProfileEditingActivity.class);
                            intent.putExtra("extra_staff_id", staff.getId());
                            mContext.startActivity(intent);
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    });
                }
                break;
            case CHECK:
                // A CHECK row with no dailyAttend binds nothing and installs no click listeners,
                // so a recycled view keeps its previous contents.
                final DailyAttend dailyAttend = dengesData.get(position).dailyAttend;
                if (null != dailyAttend) {
                    if (!StringUtil.isEmpty(dailyAttend.getStaffName())) {
                        checkViewHolder.staffNameTv.setText(dailyAttend.getStaffName());
                    }
                    final SimpleAttend workOn = dailyAttend.getWorkOn();

                    if (null != workOn) {
                        // Result types 0, 1 and 2 show the centered icon and time with the yes,
                        // doubt or none icon. Type 3 hides that block and shows the result text in
                        // checkInTv2. In cases 0, 1 and 3 an empty time or result leaves the
                        // view's previous text.
                        switch (workOn.getCheckResultType()) {
                            case 0:
//                                正常
                                checkViewHolder.checkInCenterLay.setVisibility(View.VISIBLE);
                                checkViewHolder.checkInTv.setVisibility(View.VISIBLE);
                                checkViewHolder.checkInTv2.setVisibility(View.GONE);
                                checkViewHolder.checkInImg.setBackgroundResource(R.drawable.check_result_yes24);
                                if (!StringUtil.isEmpty(workOn.getCheckTime())) {
                                    checkViewHolder.checkInTv.setText(workOn.getCheckTime());
                                }
                                break;
                            case 1:
                                checkViewHolder.checkInCenterLay.setVisibility(View.VISIBLE);
                                checkViewHolder.checkInTv.setVisibility(View.VISIBLE);
                                checkViewHolder.checkInTv2.setVisibility(View.GONE);
                                checkViewHolder.checkInImg.setBackgroundResource(R.drawable.check_result_doubt24);
                                if (!StringUtil.isEmpty(workOn.getCheckTime())) {
                                    checkViewHolder.checkInTv.setText(workOn.getCheckTime());
                                }
                                break;
                            case 2:
//                                未打卡
                                checkViewHolder.checkInCenterLay.setVisibility(View.VISIBLE);
                                checkViewHolder.checkInTv2.setVisibility(View.GONE);
                                checkViewHolder.checkInImg.setBackgroundResource(R.drawable.check_result_none24);
                                // Only this case hides the time view when it is empty and shows it
                                // again otherwise; cases 0 and 1 always show it, case 3 leaves it.
                                if (StringUtil.isEmpty(workOn.getCheckTime())) {
                                    checkViewHolder.checkInTv.setVisibility(View.GONE);
                                } else {
                                    checkViewHolder.checkInTv.setVisibility(View.VISIBLE);
                                    checkViewHolder.checkInTv.setText(workOn.getCheckTime());
                                }
                                break;
                            case 3:
                                checkViewHolder.checkInCenterLay.setVisibility(View.GONE);
                                checkViewHolder.checkInTv2.setVisibility(View.VISIBLE);
                                if (!StringUtil.isEmpty(workOn.getCheckResult())) {
                                    checkViewHolder.checkInTv2.setText(workOn.getCheckResult());
                                }
                                break;
                        }
                    }

                    // Uses the same mapping as check-in, except that checkOutTv's visibility is
                    // never changed here; only its text is set when a time exists.
                    final SimpleAttend workOff = dailyAttend.getWorkOff();
                    if (null != workOff) {
                        switch (workOff.getCheckResultType()) {
                            case 0:
//                                打卡正常
                                checkViewHolder.checkOutCenterLay.setVisibility(View.VISIBLE);
                                checkViewHolder.checkOutTv2.setVisibility(View.GONE);
                                checkViewHolder.checkOutImg.setBackgroundResource(R.drawable.check_result_yes24);
                                if (!StringUtil.isEmpty(workOff.getCheckTime())) {
                                    checkViewHolder.checkOutTv.setText(workOff.getCheckTime());
                                }
                                break;
                            case 1:
                                checkViewHolder.checkOutCenterLay.setVisibility(View.VISIBLE);
                                checkViewHolder.checkOutTv2.setVisibility(View.GONE);
                                checkViewHolder.checkOutImg.setBackgroundResource(R.drawable.check_result_doubt24);
                                if (!StringUtil.isEmpty(workOff.getCheckTime())) {
                                    checkViewHolder.checkOutTv.setText(workOff.getCheckTime());
                                }
                                break;
                            case 2:
//                                未打下班卡
                                checkViewHolder.checkOutCenterLay.setVisibility(View.VISIBLE);
                                checkViewHolder.checkOutTv2.setVisibility(View.GONE);
                                checkViewHolder.checkOutImg.setBackgroundResource(R.drawable.check_result_none24);
                                if (!StringUtil.isEmpty(workOff.getCheckTime())) {
                                    checkViewHolder.checkOutTv.setText(workOff.getCheckTime());
                                }
                                break;
                            case 3:
                                checkViewHolder.checkOutCenterLay.setVisibility(View.GONE);
                                checkViewHolder.checkOutTv2.setVisibility(View.VISIBLE);
                                if (!StringUtil.isEmpty(workOff.getCheckResult())) {
                                    checkViewHolder.checkOutTv2.setText(workOff.getCheckResult());
                                }
                                break;
                        }
                    }

                    // The listener acts only when the view three parents up carries a
                    // CheckViewHolder tag. A normal result (type 0) with zero or one punch has
                    // nothing more to show, and types 2 and 3 never open the dialog. So the dialog
                    // appears for type 0 with two or more punches, or for type 1, where
                    // showCheckRecordDialog still drops a null or empty list.
                    checkViewHolder.checkInLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((View) v.getParent().getParent().getParent())
                                    .getTag() instanceof CheckViewHolder) {
                                if (null == workOn) {
                                    return;
                                }
                                ArrayList<SimpleCheck> lists = workOn.getCheckList();
                                if (workOn.getCheckResultType() == 0
                                        && (null == lists || lists.size() <= 1)) {
                                    return;
                                }
                                if (workOn.getCheckResultType() != 2
                                        && workOn.getCheckResultType() != 3) {
                                    showCheckRecordDialog(lists, dailyAttend.getStaffName(), mContext.getResources().getString(R.string.work_on_check));
                                }
                            }
                        }
                    });
                    // Same rules as the check-in cell, applied to the check-out result, with the
                    // dialog titled by the work_out_check string.
                    checkViewHolder.checkOutLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((View) v.getParent().getParent().getParent())
                                    .getTag() instanceof CheckViewHolder) {
                                if (null == workOff) {
                                    return;
                                }
                                ArrayList<SimpleCheck> lists = workOff.getCheckList();
                                if (workOff.getCheckResultType() == 0
                                        && (null == lists || lists.size() <= 1)) {
                                    return;
                                }
                                if (workOff.getCheckResultType() != 2
                                        && workOff.getCheckResultType() != 3) {
                                    showCheckRecordDialog(lists, dailyAttend.getStaffName(), mContext.getResources().getString(R.string.work_out_check));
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
     * Formats epoch milliseconds as 24-hour local time with leading zeros; for example, 9:05 in
     * the evening becomes "21:05".
     */
    private String transferLongToDate(Long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date(mills);
        String transfer = sdf.format(date);
        return transfer;
    }

    /**
     * The listeners in getView use this type's tag as a marker for daily rows. The Tv fields hold
     * punch times, and Tv2 holds the result text shown for type 3.
     */
    public class CheckViewHolder {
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

    private class dengesGroupViewHolder {
        private TextView groupName;
    }

    private class DengesAttendViewHolder {
        private RelativeLayout dengesItem;
        private ImageView attendanceImg;
        private TextView explain;
        private TextView check;// 绘制"考勤结果
        private CircleTextImageView detail_face;
    }

    /**
     * Queries one day of a staff member's punch records. The window runs from starttime to the
     * same clock time on the next calendar day, and Calendar rolls month ends over, so the 31st of
     * January leads to the 1st of February. JSON errors are only printed and the request is still
     * posted. The async task reports back through the getCheckList Handler.
     */
    public void getCheckList(String staffid, long starttime) {
        JSONObject object = new JSONObject();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(starttime);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        finishTime = calendar.getTimeInMillis();
        try {
            object.put("starttime", starttime);
            object.put("finishtime", finishTime);
            // With a null staff id the request carries only the time window.
            if (staffid != null) {
                object.put(JK_STAFF_ID, staffid);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.CheckList));
        StringEntity entity = null;
        try {
            entity = new StringEntity(object.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(entity);
        GetStaffCheckListAsyncTask getStaffCheckListAsyncTask = new GetStaffCheckListAsyncTask(
                mContext, getCheckList);
        getStaffCheckListAsyncTask.execute(new HttpJson(httpPost));
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the adapter, which must therefore have one.
     */
    private Handler getCheckList = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 carries the record list in the bundle under "checklist".
                case 0:

                    Bundle bundle = msg.getData();

                    mList = new ArrayList<Map<String, Object>>();
                    mList = (ArrayList<Map<String, Object>>) bundle
                            .getSerializable("checklist");

                    // 判断是否有位置信息
                    loctionCount = mList.size();
                    // Starts from the record count and subtracts each record whose json_data has
                    // both lat and lng at zero, with missing coordinates defaulting to 0. For
                    // example, three records with two at 0,0 leave a count of 1 and
                    // isAllNoLocation false. A record whose json_data fails to parse is neither
                    // subtracted nor clears the flag.
                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, Object> map = mList.get(i);
                        try {
                            JSONObject object = new JSONObject((String) map
                                    .get("json_data"));
                            double lat = object.optDouble("lat", 0);
                            double lng = object.optDouble("lng", 0);
                            if (Helper.isZero(lat) && Helper.isZero(lng)) {
                                loctionCount--;
                            } else {
                                isAllNoLocation = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // An empty list also gives a count of 0, so it too is reported as having no
                    // locations.
                    if (loctionCount == 0) {
                        isAllNoLocation = true;
                    }
                    // The records are both stored app-wide and passed as an extra, and the title
                    // is the name saved by the last summary-row tap.
                    CAMApp.getInstance().setMyAttendList(mList);
                    Intent intent = new Intent();

                    intent.setClass(mContext,
                            CheckListLocationViewActivity.class);
                    intent.putExtra("isHaveNoLocation", false);
                    intent.putExtra("isAllNoLocation", isAllNoLocation);

                    intent.putExtra("CheckListData", mList);
                    intent.putExtra("LayoutProportion", proportion);
                    intent.putExtra("isFromLocView", false);
                    intent.putExtra("isFromPush", false);
                    intent.putExtra("intentType", -1);// 主要判断Activity
                    intent.putExtra("titleText", staffName);
                    intent.putExtra("backtype", 4);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.slide_in_right_null,
                            R.anim.slide_in_left_null);
                    break;

                // Tells the host Handler with what == 1 and the stored staff name, so the host
                // decides how to report an empty day.
                case checkListIsNull:
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("staffname", staffName);
                    message.setData(bundle1);
                    mHandler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Walks backwards so each removal shifts only entries already visited. It removes rows whose
     * itemType is exactly 2, although getItemViewType also draws other non-0/1 values as CHECK
     * rows.
     */
    public void removeCheck() {
        for (int i = dengesData.size() - 1; i >= 0; i--) {
            if (dengesData.get(i).itemType == 2) {
                dengesData.remove(i);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Loads a staff photo avatar into the view. The upload time is parsed from the file name's
     * text after the first "_" and up to the first "." or the end; for example, "a_42.jpg" gives
     * 42. With no "_", the slice starts at index 0. A parse failure is swallowed, and an upload
     * time of 0 falls back to the osFaceImg[17] background. An empty file id draws the short name
     * on the header6 color, and an empty file name uses osFaceImg[17].
     */
    private void setHeadImage(CircleTextImageView view, AvatarImage avatarImage, int position, Staff staff) {
        String fileName = avatarImage.getName();
        if (!StringUtil.isEmpty(fileName)) {

            int fileExtPos = fileName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(fileName);

            String name = staff.getName();
            String faceName = "";
            if (name.length() > 2) {
                String replaceName = name.substring(name.length() - 2);
                faceName = replaceName;
            } else {
                faceName = name;
            }

            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                picInfo.setFileId(avatarImage.getFileId());
                try {
                    if (fileExtPos == -1) {
                        picInfo.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        picInfo.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileExtPos)));
                    }
                } catch (Exception e) {
                }
                if (picInfo.getUploadTime() == 0) {
                    view.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    picInfo.setStaffID(staff.getId());

                    // The list position is passed to the image worker along with the view, the
                    // "small" size and the staff id set on picInfo.
                    mImageWorker4Face.loadImage(position, picInfo, view,
                            null, "small", null, 5);
                }
            } else {
                view.setFillColorResource(R.color.header6);
                view.setText(faceName);
                view.setImageDrawable(null);
            }
        } else {
            view.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Shows a dialog titled with the staff name that lists the punches for one half of the day. It
     * returns without showing anything when the name, the heading or the list is empty. The list
     * height is the truncated 80% row height times the record count; for example, tableRowH 100
     * with three records gives 80 × 3 = 240 pixels. The single button only dismisses the dialog.
     */
    private void showCheckRecordDialog(ArrayList<SimpleCheck> beans, String staffName, String workOnOff) {
        if (StringUtil.isEmpty(staffName) || StringUtil.isEmpty(workOnOff))
            return;

        if (null == beans || beans.size() == 0)
            return;

        ArrayList<String> sData = new ArrayList<String>();
        final BlueDialog mDialog = new BlueDialog(mContext);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_attend_sts_check_record, null);
        ListView listView = (ListView) view.findViewById(R.id.check_record_list);
        TextView workOnOffTv = (TextView) view.findViewById(R.id.work_on_off);
        workOnOffTv.setText(workOnOff);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (int) (proportion.tableRowH * 0.8) * beans.size();
        listView.setAdapter(new CheckRecordAdapter(mContext, beans));
        mDialog.setIconInvisible();
        mDialog.setTitle(staffName);
        mDialog.setView(view);
        mDialog.setCancelable(true);
        mDialog.setPositiveButtonHeigth((int) (CAMApp.getInstance().getProportion().titleH * 0.8));
        mDialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }
}
