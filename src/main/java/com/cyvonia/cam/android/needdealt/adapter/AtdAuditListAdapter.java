/*
 * Adapter that lists attendance records waiting for audit and lets the user open one record or
 * select several. getView binds each DataAttend4Aud row with its name and result, date and check
 * text, audit text, optional location and reason lines, a selection icon, a one-photo grid built
 * from the face picture id, and a staff avatar looked up in the tenant staff map. A tap on the row
 * body either opens AttAuditActivity through gotoAuditListDetail or toggles selection, depending
 * on isBatch and allowRedirect. selecedOnclick keeps each record's select flag and the selectAudit
 * map (keyed by record id) in step and reports the map through SelectCallBack. noLeaveUnaudit is
 * checked before opening or selecting; when it fails it shows a contact-auditor dialog, an audit
 * dialog or a toast instead.
 */
package com.cyvonia.cam.android.needdealt.adapter;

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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.adapter.ListItemGridAdapter;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttAuditActivity;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AttCheckContactDialogAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AtdAuditListAdapter extends BaseAdapter {
    /**
     * Must be a NeedDealtActivity, because the constructor casts it and later code relies on that
     * activity's bottomLay and startActivityForResult.
     */
    private Context mContext; 
    
    /** 图片管理类 */
    private ImageWorker mImageWorker;
    /**
     * The rows shown by the list; getCount and getView read this list directly, and setList swaps
     * in a new one.
     */
    private ArrayList<DataAttend4Aud>atdAuditList=new ArrayList<DataAttend4Aud>();
    /**
     * Passed unchanged to the detail screen as the serializable extra "audittype".
     */
    private ArrayList<Map<String, Object>> auditTypeData = new ArrayList<Map<String, Object>>();
    private NeedDealtActivity mActivity;
    /**
     * Records chosen for batch audit, keyed by record id, so selecting two records with the same
     * id leaves one entry.
     */
    private HashMap< String , DataAttend4Aud>selectAudit=null;
    /**
     * Receives the whole selection map after every toggle made through selecedOnclick; stays null
     * until setSelectCallBack is called.
     */
    private SelectCallBack selectCallBack = null;
    /**
     * In non-batch mode, true makes a row-body tap open the detail screen, and false makes it
     * toggle the row's selection instead.
     */
    private boolean allowRedirect=true;
    /**
     * When true, a tap on the row body runs selecedOnclick like the icon does, instead of opening
     * details.
     */
    private boolean isBatch=false;
    private boolean isNull=false;
    /**
     * Read once when the adapter is built; avatars for staff added later fall into the
     * default-head branch of getView.
     */
    private HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(
            CAMApp.getInstance().getTenant(), false);
    /**
     * Second image worker for avatars: face18 placeholder and no fade-in, unlike mImageWorker,
     * which loads record photos with the empty_photo placeholder.
     */
    private ImageWorker mImageWorker4Face;
    /**
     * Item width for each photo grid, computed once in the constructor and passed to every
     * ListItemGridAdapter created in setPics.
     */
    private int picWidth;
    /**
     * Request code used when the detail screen is opened; the audit dialog uses 80 instead, so
     * NeedDealtActivity can tell the two results apart.
     */
    private static final int FROMAUDITLIST = 2;
    public AtdAuditListAdapter(Context context,
            ArrayList<DataAttend4Aud>atdAuditList,
            ArrayList<Map<String, Object>> auditTypeData) {
        mContext = context; 
        // The cast throws ClassCastException for any other context type, so the adapter can only
        // be built inside NeedDealtActivity.
        mActivity=(NeedDealtActivity) mContext;
        this.atdAuditList=atdAuditList;
        this.auditTypeData =auditTypeData;
        // A fresh empty selection; setSelectAudit can later replace it with a map owned by the
        // caller.
        selectAudit=new HashMap<String, DataAttend4Aud>();
        // Width is worked out here once rather than on each bind.
        picWidth = PicInfo.getPicItemWidth(context, 4, 50);
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        // Falls back to ImageWorker.getInstance when the application holds no worker, then
        // restores it and switches it to thumbnails before any row is drawn.
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // Same fallback for the avatar worker, configured separately from the photo worker.
        mImageWorker4Face = CAMApp.getInstance().getAvatarImageWorkerObj();
        if(mImageWorker4Face==null)
        {
            mImageWorker4Face=ImageWorker.getInstance(context);
        }
        mImageWorker4Face.restore();
        mImageWorker4Face.setIsThumb(true);
        mImageWorker4Face.setImageFadeIn(false);
        mImageWorker4Face.setLoadingImage(R.drawable.face18);
    }



    public ArrayList<Map<String, Object>> getAuditTypeData() {
        return auditTypeData;
    }

    /**
     * Returns the live map, so changes the caller makes are seen by later selection toggles.
     */
    public HashMap<String, DataAttend4Aud> getSelectAudit() {
        return selectAudit;
    }

    /**
     * Replaces the map that selecedOnclick and setSelectMap write to; the select flags on the
     * records are left as they are.
     */
    public void setSelectAudit(HashMap<String, DataAttend4Aud> selectAudit) {
        this.selectAudit = selectAudit;
    }

    /**
     * Replaces the rows and redraws; selectAudit is not cleared, so ids selected earlier stay in
     * it.
     */
    public void setList( ArrayList<DataAttend4Aud>atdAuditList){
        this.atdAuditList=atdAuditList;
        notifyDataSetChanged(); 
    }
    
    public ArrayList<DataAttend4Aud> getList() {
        return atdAuditList;
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    @Override
    public int getCount() {
        return atdAuditList.size();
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
        // This fresh holder is only used when a new row is inflated; recycled rows replace it with
        // the holder stored in the view tag.
        DetailViewHolder holder = new DetailViewHolder();
        final DataAttend4Aud data = atdAuditList.get(position);
        int itemViewType = getItemViewType(position);
        // Views are looked up only for a new row and cached in the tag, so every field below has
        // to be set in both branches of each condition, or a recycled row would show the previous
        // record's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attaudit_4todolist,
                    parent, false);
            holder.detail_laout=(RelativeLayout) convertView.findViewById(R.id.item_attendance_detail_layout);
            holder.detail_Explan=(TextView) convertView.findViewById(R.id.item_attendance_detail_explan);
            holder.detail_Reason=(TextView) convertView.findViewById(R.id.item_attendance_detail_reason);
            holder.detail_Audit=(TextView) convertView.findViewById(R.id.item_attendance_detail_nocheck);
            holder.detail_Select=(ImageView) convertView.findViewById(R.id.item_attendance_detail_checkicon);
            holder.picGrid = (NoScrollGrid)convertView.findViewById(R.id.item_attendance_pic_gridview);
            holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.att_item_topright);
            holder.selectLayout=(RelativeLayout) convertView.findViewById(R.id.att_audit_list_item_right_layout);
            holder.tv_reason = (TextView)convertView.findViewById(R.id.tv_reason);
            holder.tv_location = (TextView)convertView.findViewById(R.id.tv_location);
            holder.detail_face=(CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }     
        // First line joins the name and audit result with a space, and the second line puts the
        // date string directly before the check text.
        holder.detail_Explan.setText(data.getName()+" "+data.getAudresult());
        holder.detail_Reason.setText(data.getDateStr()+data.getCheck());                   
        holder.detail_Audit.setText(atdAuditList.get(position).getAuditStr());     
        String location = atdAuditList.get(position).getLocation();
        //如果是无则不显示
        if(StringUtil.isEmpty(location)||location.equals("无")){
        holder.tv_location.setVisibility(View.GONE);
        }else{
        holder.tv_location.setVisibility(View.VISIBLE);   
         holder.tv_location.setText("位置:"+atdAuditList.get(position).getLocation());
        }
        
        //如果是无则不显示
        if(TextUtils.isEmpty(atdAuditList.get(position).getStaffMemo())||"无".equals(atdAuditList.get(position).getStaffMemo())){
            holder.tv_reason.setVisibility(View.GONE);
        }else{
            holder.tv_reason.setVisibility(View.VISIBLE);
            holder.tv_reason.setText("原因说明:"+atdAuditList.get(position).getStaffMemo());
        }
        
        // The icon background follows the record's own select flag, so selection state lives in
        // the data and survives recycling.
        setSelectImg(data.isSelect(), holder.detail_Select);
        // Only records that can be audited show a clickable icon; INVISIBLE rather than GONE keeps
        // the row layout the same width.
        if(data.isCanaudit()){
            holder.detail_Select.setVisibility(View.VISIBLE);
            holder.detail_Select.setClickable(true);
        }else{
            holder.detail_Select.setClickable(false);
            holder.detail_Select.setVisibility(View.INVISIBLE);
        }
        // Builds the photo grid from the record's face picture id; the grid is hidden when that id
        // is empty.
        setPics(holder, data.getFacepicid(), position);
        // The right-hand area and the icon toggle selection in every mode, so a user can start
        // batch selection from either of them.
        holder.selectLayout.setOnClickListener(new selecedOnclick(data));
        holder.detail_Select.setOnClickListener(new selecedOnclick(data));
        // Listeners are rebuilt on every bind, so setBatch only needs notifyDataSetChanged for the
        // new mode to take effect.
        if (isBatch) {
            holder.detail_laout.setOnClickListener(new selecedOnclick(data));
        } else {      
            // Non-batch tap: with allowRedirect set it opens details if noLeaveUnaudit passes;
            // otherwise it flips only the record's select flag (not selectAudit) and redraws.
            holder.detail_laout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (allowRedirect) {
                        // Passing true makes a blocked record show a dialog rather than a toast.
                        if (noLeaveUnaudit(data, true)) {
                            gotoAuditListDetail(atdAuditList.get(position));                                                      
                        }
                    } else {
                        // Deselecting hides the bottom bar and turns redirect back on only when
                        // selectAudit is already empty.
                        if (data.isSelect() == true) {
                            data.setSelect(false);
                            if (selectAudit.size() == 0) {
                                mActivity.bottomLay.setVisibility(View.GONE);
                                allowRedirect = true;
                            }                           
                        } else {                            
                            // Selecting here turns redirect off, so later taps keep toggling until
                            // the selection empties again; a blocked record only gets a toast.
                            if (noLeaveUnaudit(data, false)) {
                                allowRedirect = false;
                                data.setSelect(true);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
        
        // Rows whose staff is not in the cached staff map show the default head with no click
        // handler.
        final Staff staff = staffMap.get(atdAuditList.get(position).getStaffId());
        if (staff != null) {
            String str = "";
            // Keeps the last two characters of the name for the text avatar, for example "王小明"
            // becomes "小明"; names of two characters or fewer are used as they are.
            if (staff.getName().length() > 2) {
                str = staff.getName()
                        .substring(staff.getName().length() - 2, staff.getName().length());
            } else {
                str = staff.getName();
            }
            if (!StringUtil.isEmpty(str)) {
                AvatarImage iconCustom = staff.getIconCustom();
                if (iconCustom != null) {
                    // Avatar type 0 shows the default head, 1 shows a coloured text avatar and 2
                    // loads a photo; any other type leaves the view as it was.
                    switch (iconCustom.getType()) {
                        case 0:
                            holder.detail_face.setImageResource(R.drawable.chat_default_head);
                            break;
                        case 1:
                            holder.detail_face.setText(str);
                            // The avatar name holds a 1-based colour index: "3" selects
                            // osFaceImg[2]; a non-numeric name throws NumberFormatException.
                            holder.detail_face.setFillColorResource(CAMApp.osFaceImg[Integer
                                    .valueOf(iconCustom.getName())
                                    - 1]);
                            holder.detail_face.setImageDrawable(null);
                            holder.detail_face.setTextColor(Color.WHITE);
                            break;
                        case 2:
                            holder.detail_face.setText("");
                            // Text is cleared first so that text from a recycled text avatar does
                            // not show over the photo.
                            setHeadImage(holder.detail_face, iconCustom, position, staff);
                            break;
                    }
                } else {
                    holder.detail_face.setImageResource(R.drawable.chat_default_head);
                }
            }
            // Tapping the avatar plays the alpha animation and opens ProfileEditingActivity for
            // this staff id; the slide transition is applied only when the context is an Activity.
            holder.detail_face.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view)
                {
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                    Intent intent = new Intent(mContext, ProfileEditingActivity.class);
                    intent.putExtra("extra_staff_id", staff.getId());
                    mContext.startActivity(intent);
                    if(mContext instanceof Activity){
                        ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
        } else {
            // Unknown staff: text, image and click listener are all reset so that a recycled row
            // keeps nothing from its previous record.
            holder.detail_face.setText("");
            holder.detail_face.setImageResource(R.drawable.chat_default_head);
            holder.detail_face.setOnClickListener(null);
        }
        
        return convertView;
    }
    /**
     * Redraws so that getView reattaches the row-body listeners for the new mode.
     */
    public void setBatch(boolean isBatch) {
        this.isBatch = isBatch;
        notifyDataSetChanged();
    }

    public void setTextColor(boolean isNull) {
        this.isNull = isNull;

    }

    /**
     * Returns true only when the record has no leave ids and no leave auditors. With no leave ids
     * but some auditors, it shows the contact dialog (isRedirect) or a getUnallowed2 toast and
     * returns false. With leave ids and non-empty getUnallowed text, it shows the audit dialog or
     * the toast and returns false. With leave ids and empty text, it returns false with no
     * message.
     */
    private boolean noLeaveUnaudit(final DataAttend4Aud data, boolean isRedirect) {
        if(data.getLeaveIdList() == null || data.getLeaveIdList().size() <= 0){
            if(data.getLeaveAuditor() != null && data.getLeaveAuditor().size() > 0){
                if(isRedirect){
                    showContactDialog(data.getUnallowed(), data.getLeaveAuditor());
                }else {
                    T.showLong(mContext,data.getUnallowed2());
                }
                return false;
            }else {
            return true;
        }
        } else if(!StringUtil.isEmpty(data.getUnallowed())){
            if(isRedirect){
                showAuditDialog(mContext,
                        data.getId(), data.getUnallowed(),
                        "提示", "去审批", "取消",
                        data.getLeaveIdList());
            }else {
                T.showLong(mContext,data.getUnallowed2());
            }
            return false;
        }else {
            return false;
        }
    }

    /**
     * Returns without a dialog when auditors is null. Each button acts on the auditor chosen in
     * AttCheckContactDialogAdapter, read through getSelect.
     */
    private void showContactDialog(String content, final ArrayList<Staff> auditors) {
        if (auditors == null) {
            return;
        }
        final CustomDialog mDialog = new CustomDialog(mContext);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.dialog_attend_check_contact_auditor,
                null);
        RelativeLayout mlayout = (RelativeLayout) view
                .findViewById(R.id.attend_check_contact_list_layout);
        // Sets the list height from the auditor count: 0 or 1 gives 0, 2 gives two rows at 0.55 of
        // tableRowH, and 3 or more gives three rows at 0.63. With tableRowH 100 that is 55*2=110
        // or 63*3=189, because the cast to int happens before the multiply.
        switch (auditors.size()) {
            case 0:
                mlayout.getLayoutParams().height = 0;
                break;
            case 1:
                mlayout.getLayoutParams().height = 0;
                break;
            case 2:
                mlayout.getLayoutParams().height = (int) (CAMApp.getInstance().getProportion().tableRowH * 0.55) * 2;
                break;
            default:
                mlayout.getLayoutParams().height = (int) (CAMApp.getInstance().getProportion().tableRowH * 0.63) * 3;
                break;
        }
        ListView lv=(ListView) view.findViewById(R.id.attend_check_contact_list);
        TextView message=(TextView) view.findViewById(R.id.attend_check_contact_message);
        // Empty content keeps the layout's default message text.
        if (!StringUtil.isEmpty(content)) {
            message.setText(content);
        }
        final AttCheckContactDialogAdapter mAdapter = new AttCheckContactDialogAdapter(mContext, auditors);
        lv.setAdapter(mAdapter);
        mDialog.setTitle("联系审批人");
        mDialog.setView(view);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // SMS: closes the dialog and opens a prefilled message only when the chosen auditor has a
        // default mobile number; otherwise it shows a short toast and the dialog stays open.
        mDialog.setPositiveButton("短信", new OnClickListener() {

            @Override
            public void onClick(View view) {
                Staff staff = auditors.get(mAdapter.getSelect());
               if(!StringUtil.isEmpty(staff.getDefaultMobile())){  
                mDialog.dismiss();
                CellPhoneApplication.takeMessage(mContext,
                        staff.getDefaultMobile(), "您有待审批的请假单，请到示例应用审批。");
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
               }else{
                   T.showShort(mContext, "电话号码缺失");               
               }
            }
        });
        mDialog.setNegativeButtonBgBlue();
        // Call button, with the same missing-number check before dialling.
        mDialog.setNegativeButton("电话", new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!StringUtil
                        .isEmpty(auditors.get(mAdapter.getSelect()).getDefaultMobile())) {
                    mDialog.dismiss();
                    CellPhoneApplication.takeCall(mContext, auditors.get(mAdapter.getSelect())
                            .getDefaultMobile());
                }else{
                    T.showShort(mContext, "电话号码缺失");
                }

            }
        });
        mDialog.setNeutralButtonBgBlue();
        // Chat: marks the auditor's unread messages as read, then opens ChatActivity with the
        // auditor id, receive_type 1 and the name resolved for the current tenant.
        mDialog.setNeutralButton("沟通", new OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                        .clearNoReadCount(auditors.get(mAdapter.getSelect()).getId(), 1);
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("user", auditors.get(mAdapter.getSelect()).getId());
                intent.putExtra("receive_type", 1);
                intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), auditors.get(mAdapter.getSelect()).getId()));
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        mDialog.showDialog();
    }

    /**
     * Toggles one record's flag and selectAudit together. Selecting always switches to batch mode.
     * Deselecting the last record turns redirect back on, leaves batch mode and hides the bottom
     * bar. The callback then gets the updated map before the list is redrawn.
     */
    class selecedOnclick implements OnClickListener {
        DataAttend4Aud data;
        public selecedOnclick(DataAttend4Aud data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            if (data.isSelect() == true) {
                data.setSelect(false);
                selectAudit.remove(data.getId());
                if (selectAudit.size() == 0) {
                    // setAllowRedirect and setBatch each redraw the list; a final redraw follows
                    // further down.
                    setAllowRedirect(true);
                    setBatch(false);
                    mActivity.bottomLay.setVisibility(View.GONE);
                }
            } else {
                data.setSelect(true);
                selectAudit.put(data.getId(), data);
                setBatch(true);
            }
            if (selectCallBack != null) {
                selectCallBack.onListenSeleFiles(selectAudit);
            }
            notifyDataSetChanged();
        }

    }
    /**
     * Cached row views, stored in each row's tag by getView.
     */
    public class DetailViewHolder{
        private RelativeLayout detail_laout;
        private TextView detail_Explan,detail_Reason,detail_Audit;
        private ImageView detail_Select;
        private NoScrollGrid picGrid;
        private RelativeLayout right_layout;
        private RelativeLayout selectLayout;
        private TextView tv_reason,tv_location;
        private CircleTextImageView detail_face;
    }

    

    /**
     * Builds a list of at most one picture from faceId, marked as 100% uploaded so it shows as a
     * finished file. A new grid adapter is created on each bind because grids are reused across
     * rows.
     */
    private void setPics(DetailViewHolder holder, String faceId, int itemPosition) {
        ArrayList<PicInfo> mAtdPicList = new ArrayList<PicInfo>();
        {
            if (!StringUtil.isEmpty(faceId)) {
                PicInfo pircInfo = new PicInfo();
                pircInfo.setFileId(faceId);
                pircInfo.setPicName(PhotoTransfer.getCamSuffixPicName(faceId));
                pircInfo.setUpload_progress(100);
                mAtdPicList.add(pircInfo);
            }
        }
        // With an empty faceId the list stays empty and the grid is hidden, so a recycled row does
        // not show the old photo.
        if (mAtdPicList.size() > 0) {
            holder.picGrid.setVisibility(View.VISIBLE);
            holder.picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ListItemGridAdapter picAdapter =
                    new ListItemGridAdapter(itemPosition,
                            mAtdPicList, mContext, mImageWorker,
                            11);
            picAdapter.setListItemGridWidth(picWidth);
            holder.picGrid.setAdapter(picAdapter);
        } else {
            holder.picGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Positive button opens AuditActivity with request code 80 and a "backstr" label;
     * "leavebillid" is added only when there is exactly one leave id, so with two ids no bill is
     * preselected. The id parameter is not read.
     */
    private void showAuditDialog(
                    Context context,
                    final String id,
                    String content,
                    String title,
                    String positive,
                    String nagetive,
                    final ArrayList<String> leaveIdList) {
        final CustomDialog mDialog = new CustomDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater
                .inflate(R.layout.dialog_attend_check, null);
        TextView view = (TextView) layout.findViewById(R.id.dialog_attend_check);
        if (!StringUtil.isEmpty(content)) {
            view.setText(content);
        }
        mDialog.setTitle(title);
        mDialog.setView(layout);
        mDialog.setCancelable(true);
        mDialog.setPositiveButton(positive, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, AuditActivity.class);
                if(leaveIdList.size()==1){
                    intent.putExtra("leavebillid", leaveIdList.get(0));
                }
                intent.putExtra("backstr", "核对记录");
                mActivity.startActivityForResult(intent, 80);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        mDialog.setNegativeButton(nagetive, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }

    
    
    /**
     * Redraws because getView reads allowRedirect inside the row-body listener.
     */
    public void setAllowRedirect(boolean allowRedirect) {
        this.allowRedirect = allowRedirect;
        notifyDataSetChanged();
    }

    /**
     * Uses the background rather than the image source, so the icon's src, if any, is left alone.
     */
    private void setSelectImg(boolean isSelected, ImageView imgview) {
        if (isSelected) {
            imgview.setBackgroundResource(R.drawable.item_selected);
        } else {
            imgview.setBackgroundResource(R.drawable.item_unselect);
        }
    }



    /**
     * Clears the map and, when isSelect is true, puts every current row in it by id. The records'
     * select flags, the icons and the callback are not touched, and the list is not redrawn here.
     */
    public void setSelectMap(boolean isSelect) {
        selectAudit.clear();
        if(isSelect){
            for(int i=0;i<atdAuditList.size();i++){
                DataAttend4Aud selectData=atdAuditList.get(i);
                selectAudit.put(selectData.getId(), selectData); 
             }
            }
    }

    



    /**
     * Implemented by the owner of the adapter to react to selection changes, for example to update
     * a batch action bar.
     */
    public interface SelectCallBack {

        /**
         * 选择..
         * 
         * @param selectAudit
         */
        void onListenSeleFiles(HashMap<String, DataAttend4Aud> selectAudit);
    }
  //跳转至审批详情
    private void gotoAuditListDetail(DataAttend4Aud data) {
        // Copies the record's fields into a Bundle sent as the "attaudit" extra and starts
        // AttAuditActivity for result with FROMAUDITLIST.
        Intent intent = new Intent(mContext,AttAuditActivity.class);
        Bundle bundle = new Bundle();

        String result = data.getAtdresult();
        String audtype = "";
        String title = "";
        
        String location = data.getLocation();

        if (!(data.isAudit()) && data.isCanaudit()) {
            audtype = data.getAudresult();
        } else {
            audtype = data.getAudresult();
        }
        String worktitle = null;
        // Check type -1 gives an empty title, 0 the sign-in label and 1 the sign-out label; any
        // other value leaves worktitle null.
        if (data.getChecktype() == -1) {
            worktitle = "";
        } else if (data.getChecktype() == 0) {
            worktitle = "签到时间";
        } else if (data.getChecktype() == 1) {
            worktitle = "签退时间";
        }       
        String workinfo = "";
        // A check time of 0 means no valid punch record; any other value is formatted with
        // DateFormatUtil.SHORT_TIME.
        if(data.getCheckTime()==0){
            workinfo = "无有效打卡记录";
        }else{
            workinfo = DateFormatUtil.SHORT_TIME
                .format(data.getCheckTime());
        }
        
        String name = data.getName();
        String staffmemo = data.getStaffMemo();
        // A blank memo is sent as "无", the same marker getView treats as no reason.
        if (staffmemo.trim().length() == 0) {
            staffmemo = "无";
        }
        String mark = data.getMark();

        String titlecontent = null;
        // Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 2 is shown as "3月". With a
        // date of 0 no title is built, and the "titlecontent" key is left out.
        if (data.getDate() != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(data.getDate());
            titlecontent = data.getName()+" "+(cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DATE) + "日";
        }

        if (!data.getLocation().equals("无")) {
            new LocationClickListener(CAMApp.getInstance(), mContext,
                    data.getLat(), data.getLng(), titlecontent, data.getAccuracy(), worktitle
                            + workinfo, staffmemo,
                    data.getLocation());
        }
        String id = data.getId();
        String staffid = data.getStaffId();
        double lat = data.getLat();
        double lng = data.getLng();

        double accuracy = data.getAccuracy();
        boolean canaudit = data.isCanaudit();
        ArrayList<ProjectWork> projectworklist = data.getProjWorkList();
        long date = data.getDate();

        bundle.putString("result", result);
        bundle.putString("audtype", audtype);
        bundle.putString("worktitle", worktitle);
        bundle.putString("workinfo", workinfo);
        bundle.putString("name", name);
        bundle.putString("location", location);
        bundle.putString("staffmemo", staffmemo);
        bundle.putString("mark", mark);
        if (titlecontent != null) {
              bundle.putString("titlecontent", titlecontent);
          }
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        bundle.putDouble("accuracy", accuracy);
        bundle.putBoolean("canaudit", canaudit);
        bundle.putSerializable("projectworklist", projectworklist);
        bundle.putString("id", id);
        bundle.putString("staffid", staffid);
        bundle.putLong("date", date);
        // The audit type list goes along so the detail screen can offer the same choices.
        bundle.putSerializable("audittype", auditTypeData);
        intent.putExtra("attaudit", bundle);
        intent.putExtra("back", mContext.getResources().getString(R.string.back));
        mActivity.startActivityForResult(intent, FROMAUDITLIST);

    }
  //设置头像
    private void setHeadImage(CircleTextImageView headImage, AvatarImage iconCustom, int position, Staff staff) {

        // The avatar name carries the upload time between the first "_" and the first ".", or the
        // end of the name when there is no dot; for example "a_1234.jpg" gives 1234.
        String faceId = iconCustom.getName();
        if (!StringUtil.isEmpty(faceId)) {
            String idStr = faceId;
            int pos = idStr.indexOf(".");
            PicInfo pircInfo = new PicInfo();
            pircInfo.setPicName(faceId);
            String staff_name = staff.getName();
            // Last two characters of the name, for the text avatar used when there is no file id.
            if (staff_name.length() > 2) {
                staff_name = staff_name.substring(staff_name.length() - 2);
            }
            if (!StringUtil.isEmpty(iconCustom.getFileId())) {
                pircInfo.setFileId(iconCustom.getFileId());
                // A name that does not parse is ignored here, and the check on upload time below
                // decides what is shown.
                try {
                    if (pos == -1) {
                        pircInfo.setUploadTime(Long.valueOf(
                                faceId.substring(faceId.indexOf("_") + 1, faceId.length())));
                    } else {
                        pircInfo.setUploadTime(Long.valueOf(
                                faceId.substring(faceId.indexOf("_") + 1, pos)));
                    }
                } catch (Exception e) {
                }
                // An upload time of 0 falls back to the fixed background osFaceImg[17] instead of
                // loading an image.
                if (pircInfo.getUploadTime() == 0) {
                    headImage.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    pircInfo.setStaffID(staff.getId());
                    mImageWorker4Face.loadImage(position, pircInfo, headImage,
                            null, "small", null, 5);
                }

            } else {
                // No file id: shows a text avatar on the header6 colour instead of a photo.
                headImage.setFillColorResource(R.color.header6);
                headImage.setTextColor(Color.WHITE);
                headImage.setText(staff_name);
                headImage.setImageDrawable(null);
            }

        } else {
            // An empty avatar name also uses the osFaceImg[17] background.
            headImage.setBackgroundResource(CAMApp.osFaceImg[17]);
        }

    }
}
