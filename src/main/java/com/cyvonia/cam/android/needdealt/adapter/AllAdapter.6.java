package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.adapter.ListItemGridAdapter;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AttCheckContactDialogAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for the to-do screen. It reports two view types, so getView must hand out exactly
 * two distinct row layouts, and convertView is only reused within the same type.
 */
public class AllAdapter extends BaseAdapter {
    
    private Context mContext;

    private ExternalDealtBean addSignBean;
    private Handler baffleHandler;
    private NeedDealtActivity mActivity;
    private ImageWorker mImageWorker = null;
    private ImageWorker mImageWorker4Face;//头像异步加载器

	/**
	 * Returns an empty list, never null, when collect is null or has no file id. At most one entry
	 * is returned, because a CollectFace carries a single file id.
	 */
	public ArrayList<PicInfo> getPicList(CollectFace collect) {
		ArrayList<PicInfo> pictures = new ArrayList<PicInfo>();
		if (collect != null) {
			PicInfo picInfo = new PicInfo();
			String fileId = collect.getFileId();
			if (!StringUtil.isEmpty(fileId)) {
                picInfo.setFileId(fileId);
                picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
                pictures.add(picInfo);
			}
		}
		return pictures;
	}
	
	/**
	 * Unlike getPicList, this always returns a PicInfo. With a null collect or an empty file id,
	 * the result has no file id or name set, so callers must not assume a loadable picture.
	 */
	private PicInfo getPicInfo(CollectFace collect) {
		PicInfo picInfo = new PicInfo();
		if (collect != null) {
			String fileId = collect.getFileId();
			if (!StringUtil.isEmpty(fileId)) {
				picInfo.setFileId(fileId);
				picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
			}
		}
		return picInfo;
	}
	
	
    //Start----------------------------------请假审批明细--------------------------------------------------
    private void goAuditBillDetail(boolean isResumeWork, String timeexception,
            String leaveid, String auditid, String stateString, int state,
            String staffName, String seconddeptName, String leavetype,
            String reason, String reject, String auditor,
            ArrayList<PicInfo> picInfos, long start, long end, double days,
            float hours, ArrayList<String> ccs, long resumeEnd,
            int resumeJustDaysInt, Double resumeJustHours,
            String resumeReason, ArrayList<String> nextAuditors,
            String staffId, String outavailabledaysexception,
            ArrayList<LeaveApproved> items,
            String typetip, boolean isCanAudit,
            long createTime, String applicant,
            String applicantname, boolean isSpreadTrack,
            boolean isAddCcs, ArrayList<ActionBean> actionList,
            boolean iscanback, boolean houreditenable,
            double routedays,double routehours,
            double old_routedays,double old_routehours,
            String replaceMan, long resume_start, String policy, ArrayList<LeaveExtraInfo> extralist,long birthdate,
            String subtype, boolean hasResumeWork) {
        // Both branches set "starttime", "finishtime", "days", "hours_f" and "reason", but with
        // different sources and types. In the resume-work branch "days" is an int and "reason" is
        // the resume reason. In the audit branch "days" is a double. The receiving activity must
        // read each key with the matching getter.
        Intent intent = new Intent();
        if (isResumeWork) { // resume
            intent.setClass(mContext, ResumeWorkDetailActivity.class);
            intent.putExtra("extra_is_self_list", false);
            intent.putExtra("starttime", start);
            intent.putExtra("finishtime", resumeEnd);
            intent.putExtra("days", resumeJustDaysInt);
            // resumeJustHours is a boxed Double, so a null value throws NullPointerException here.
            // Callers on the resume path must always supply it.
            intent.putExtra("hours_f", resumeJustHours.floatValue());
            
            intent.putExtra("reason", resumeReason);
            intent.putExtra("extra_resume_start", resume_start);
            // The original leave end is passed as the expected resume date. "finishtime" above
            // carries resumeEnd instead.
            intent.putExtra("extra_resume_end", end); // 预计销假日期
            intent.putExtra("extra_resume_total_day", days);
            intent.putExtra("extra_resume_total_hour", (float) hours);
            intent.putExtra("extra_resume_reason", reason);
            
            intent.putExtra("typetip", typetip);
        } else { // audit
            intent.setClass(mContext, AuditDetailActivity.class);
            intent.putExtra("starttime", start);
            intent.putExtra("finishtime", end);
            intent.putExtra("days", days);
            intent.putExtra("hours_f", (float) hours);
            intent.putExtra("reason", reason);
            intent.putExtra("reject", reject);
            intent.putExtra("auditor", auditor);
            intent.putExtra("outavailabledaysexception",
                    outavailabledaysexception);
            intent.putExtra("typetip", typetip);
        }
        // The back label copies the title of a hosting AuditActivity so the detail screen reads as
        // a return to it. Any other context falls back to the generic back string. The else branch
        // dereferences mContext, so the null check on the left does not protect it.
        if (mContext != null && (mContext instanceof AuditActivity)) {
            intent.putExtra("back_text", ((AuditActivity) mContext).getTitleText());
        } else {
            intent.putExtra("back_text", mContext.getResources().getString(R.string.back));
        }
        // Function code 2 is passed through unchanged; its meaning is decided by the receiving
        // activity.
        intent.putExtra("function", 2);
        intent.putExtra("approved", items);
        intent.putExtra("nextauditors", nextAuditors);
        intent.putExtra("timeexception", timeexception);
        intent.putExtra("leaveid", leaveid);
        intent.putExtra("auditid", auditid);
        intent.putExtra("state", state);
        intent.putExtra("state_string", stateString);
        intent.putExtra("extra_staff_name", staffName);
        intent.putExtra("seconddept", seconddeptName);
        intent.putExtra("leavetype", leavetype);
        intent.putExtra("extra_resume_pic_list", picInfos);
        intent.putExtra("extra_resume_ccs", ccs);
        intent.putExtra("staffid", staffId);
        intent.putExtra("canaudit", isCanAudit);
        intent.putExtra("createtime", createTime);
        intent.putExtra("isspreadtrack", isSpreadTrack);
        intent.putExtra("isaddccs", isAddCcs);
        intent.putExtra("iscanback", iscanback);
        intent.putExtra("houreditenable", houreditenable);
        
        intent.putExtra("applicant", applicant);
        intent.putExtra("applicantname", applicantname);
        intent.putExtra("actionlist", actionList);
        intent.putExtra("routedays", routedays);
        intent.putExtra("routehours", routehours);
        intent.putExtra("old_routedays", old_routedays);
        intent.putExtra("old_routehours", old_routehours);
        
        intent.putExtra("replaceman", replaceMan);
        intent.putExtra("birthdate", birthdate);
        intent.putExtra("extralist", extralist);
        intent.putExtra("policy", policy);
        intent.putExtra("subtype", subtype);
        intent.putExtra("hasResumeWork", hasResumeWork);
		((Activity)mContext).startActivityForResult(intent, 9700);
    }
    //End----------------------------------请假审批明细--------------------------------------------------
    
    public ArrayList<PicInfo> createPicInfo(ArrayList<String> picIdList) {
        // Returns null, not an empty list, for a null or empty input. Callers must null-check the
        // result before iterating.
        if (picIdList != null && picIdList.size() > 0) {
            ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
            for (int i = 0; i < picIdList.size(); i++) {
                PicInfo picInfo = new PicInfo();
                // Builds the name by appending ".cam" directly, not through
                // PhotoTransfer.getCamSuffixPicName as the other helpers do. Keep the two in step
                // if the naming rule changes.
                picInfo.setPicName(picIdList.get(i) + ".cam");
                picInfo.setFileId(picIdList.get(i));
                // Progress 100 marks each picture as already uploaded, so the grid shows it as a
                // finished server image and not as a pending upload.
                picInfo.setUpload_progress(100);
                picList.add(picInfo);
            }
            return picList;
        } else {
            return null;
        }
    }
    
    /**
     * Shows at most one picture, taken from fileId. An empty id hides the grid with GONE, so a
     * recycled row does not keep the previous row's image.
     */
    private void setPics(Holder holder, String fileId, int bottom) {
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
        
        if (!StringUtil.isEmpty(fileId)) {
            PicInfo picInfo=new PicInfo();
            picInfo.setFileId(fileId);
            picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
            picInfo.setUpload_progress(100);
            picList.add(picInfo);
        }
        
        if(picList.size()>0){
            holder.grid4Multi.setVisibility(View.VISIBLE);
            // A transparent selector suppresses the default highlight when a thumbnail is tapped.
            holder.grid4Multi.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ListItemGridAdapter gridAdapter = new ListItemGridAdapter(bottom, picList,
                    mContext,mImageWorker,11);
            
            // Item width is computed for 4 columns with a margin argument of 50. Change it
            // together with the grid's numColumns in the layout, or thumbnails will be mis-sized.
            int col = 4;
            gridAdapter.setListItemGridWidth(PicInfo.getPicItemWidth(mContext, col, 50));
            holder.grid4Multi.setAdapter(gridAdapter);
        }else{
            holder.grid4Multi.setVisibility(View.GONE);
        }
    }
    
    // 图片点击事件，跳转大图查看界面
    private void imageBrower4Mission(int position, ArrayList<PicInfo> array) {
        Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls", array);
        intent.putExtra("image_index", position);
        intent.putExtra("is_self_can_del", false);
        // Function code 15 together with is_self_can_del=false opens the viewer read-only, with
        // the index selecting the first picture shown.
        intent.putExtra("function", 15);
        mContext.startActivity(intent);
    }
    
    /**
     * Returns true only when the attendance record has neither pending leave bills nor leave
     * auditors, which means the check can proceed. Otherwise it returns false. When isFromAll is
     * set it also opens a dialog; when it is not, it shows the getUnallowed2 text as a toast. With
     * pending bills but an empty getUnallowed, it returns false and shows nothing.
     */
    private boolean noLeaveUnaudit(DataAttend4Aud at, boolean isFromAll) {
        if(at.getLeaveIdList()!=null&&at.getLeaveIdList().size()>0){
            if(!StringUtil.isEmpty(at.getUnallowed())){
                if(isFromAll){
                    showAuditDialog(mContext,at.getId(),
                            at.getUnallowed(),
                            "提示",
                            "去审批",
                            "取消",
                            at.getLeaveIdList());
                }else{
                    T.showLong(mContext, at.getUnallowed2());
                }
            }
            return false;
        }else{
            if(at.getLeaveAuditor()!=null&&at.getLeaveAuditor().size() != 0){
                if(isFromAll){
                    showContactDialog(at.getUnallowed(), at.getLeaveAuditor());
                }else{
                    T.showLong(mContext, at.getUnallowed2());
                }
                return false;
            }else{
                return true;
            }
        }
    }
    
    /**
     * A null list returns without showing anything. An empty list still builds the dialog, but
     * every button handler calls list.get(getSelect()), so buttons on an empty list would index
     * out of range.
     */
    private void showContactDialog(String message, final ArrayList<Staff> list) {
        if(list == null){
            return;
        }
        final CustomDialog mDialog = new CustomDialog(mContext);
        RelativeLayout contactView = (RelativeLayout)LayoutInflater.from(mContext).
                                        inflate(R.layout.dialog_attend_check_contact_auditor, null);
        RelativeLayout listLay = (RelativeLayout)contactView.
                findViewById(R.id.attend_check_contact_list_layout);
        // The list area is sized to the number of auditors. Zero or one auditor collapses it to
        // height 0. Two auditors get 2 rows at 0.55 of a table row. Three or more are capped at 3
        // visible rows at 0.63, so longer lists scroll. For example, a tableRowH of 100 gives 55*2
        // = 110 for two auditors and 63*3 = 189 for three or more.
        switch (list.size()) {
        case 0:
            listLay.getLayoutParams().height = 0;
            break;
        case 1:
            listLay.getLayoutParams().height = 0;
            break;
        case 2:
            ViewGroup.LayoutParams lp = listLay.getLayoutParams();
            lp.height = (int)(CAMApp.getInstance().getProportion().tableRowH*0.55)*2;
            break;
        default:
            ViewGroup.LayoutParams lpp = listLay.getLayoutParams();
            lpp.height = (int)(CAMApp.getInstance().getProportion().tableRowH*0.63)*3;
        }
        final ListView listView = (ListView)contactView.findViewById(R.id.attend_check_contact_list);
        TextView titleContent = (TextView)contactView.findViewById(R.id.attend_check_contact_message);
        if(!StringUtil.isEmpty(message)){
            titleContent.setText(message);
        }
        final AttCheckContactDialogAdapter mAdapter = new AttCheckContactDialogAdapter(mContext, list);
        listView.setAdapter(mAdapter);
        
        mDialog.setTitle("联系审批人");
        mDialog.setView(contactView);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setPositiveButton("短信", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected staff comes from the dialog adapter's current selection index, not
                // from a list click.
                Staff mStaff = list.get(mAdapter.getSelect());
                if (!StringUtil.isEmpty(mStaff.getDefaultMobile())) {
                    mDialog.dismiss();
                    CellPhoneApplication.takeMessage(mContext, mStaff.getDefaultMobile(), "您有待审批的请假单，请到哒咔办公审批。");
                    // The SMS handler animates through mActivity, while the call handler below
                    // uses mContext cast to Activity. Both must refer to a live activity.
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    T.showShort(mContext, "电话号码缺失");
                }
            }
        });
        mDialog.setNegativeButtonBgBlue();
        mDialog.setNegativeButton("电话", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(list.get(mAdapter.getSelect()).getDefaultMobile())) {
                    mDialog.dismiss();
                    CellPhoneApplication.takeCall(mContext, list.get(mAdapter.getSelect()).getDefaultMobile());
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    T.showShort(mContext, "电话号码缺失");
                }
            }
        });
        mDialog.setNeutralButtonBgBlue();
        mDialog.setNeutralButton("沟通", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The unread count for this contact is cleared before the chat opens, so the badge
                // is already gone when the chat screen loads.
                CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                .clearNoReadCount(list.get(mAdapter.getSelect()).getId(), 1);
                Intent chatIntent = new Intent(mContext, ChatActivity.class);
                chatIntent.putExtra("user", list.get(mAdapter.getSelect()).getId());
                chatIntent.putExtra("receive_type", 1);
                chatIntent.putExtra("user_name",GetUserUtil
                        .getStaffName(CAMApp.getInstance().getTenant(), list.get(mAdapter.getSelect()).getId()));
                mActivity.startActivity(chatIntent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mDialog.showDialog();
    }
    
    /**
     * hintKey is accepted but not read here. The positive button opens AuditActivity under request
     * code 80.
     */
    private void showAuditDialog(Context context, final String hintKey, final String message, String title,
            String blueText, String grayText, final ArrayList<String> leaveBillIdList) {
       
        final CustomDialog mDialog = new CustomDialog(context);
        RelativeLayout auditView = (RelativeLayout)LayoutInflater.from(context).
                                        inflate(R.layout.dialog_attend_check, null);
        TextView titleContent = (TextView)auditView.findViewById(R.id.dialog_attend_check);
        if(!StringUtil.isEmpty(message)){
            titleContent.setText(message);
        }
        mDialog.setTitle(title);
        mDialog.setView(auditView);
        mDialog.setCancelable(true);
        mDialog.setPositiveButton(blueText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, AuditActivity.class);
                // The bill id is preselected only when exactly one bill is pending. With several
                // bills, AuditActivity opens without a specific bill.
                if(leaveBillIdList.size()==1){
                    intent.putExtra("leavebillid", leaveBillIdList.get(0));
                }
                intent.putExtra("backstr", "核对记录");
                ((Activity)mContext).startActivityForResult(intent, 80);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mDialog.setNegativeButton(grayText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }
    
    /**
     * The wait overlay is shown before the request is built. AuditSubmit is therefore responsible
     * for hiding it on both success and failure, or the overlay stays up.
     */
    private void doSubmitAuditdata(String auditId, int action, String reason) {
        // 显示等待框
        baffleHandler.sendEmptyMessage(0);
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.LAud));
        // 设置参数
        JSONObject params = new JSONObject();
        try {
            params.put("auditid", auditId);
            params.put("action", action);
            // The reason key is omitted entirely when null, rather than sent as a JSON null.
            if (reason != null) {
                params.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If UTF-8 encoding failed, se would stay null and the request would be sent with no body.
        StringEntity se = null;
        try {
            se = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(se);
        AuditSubmit mAuditSubmit = new AuditSubmit(action, auditId);
        mAuditSubmit.execute(new HttpJson(post));
    }

    /**
     * Three outcomes depend on the avatar data. With no avatar name, the default face image is
     * shown. With a name but no file id, a generated avatar shows the last two characters of the
     * staff name. With both, the upload time is parsed from the name and used to load the image.
     */
    private void setHeadImage(CircleTextImageView face, AvatarImage imageData, int fromType, Staff staff) {
        String name=imageData.getName();
        if(!StringUtil.isEmpty(name)){
            int pos=name.indexOf(".");
            PicInfo picInfo=new PicInfo();
            picInfo.setPicName(name);
            String fontStr=staff.getName();
            // Only the last two characters fit in the circle. For example, a four-character name
            // shows its final two characters.
            if(fontStr.length()>2){
                fontStr=fontStr.substring(fontStr.length()-2);
            }
            if(!StringUtil.isEmpty(imageData.getFileId())){
                picInfo.setFileId(imageData.getFileId());
                try{
                    // The upload time is the digits after the first "_", up to the first "." when
                    // there is one. For example, "x_1700000000.jpg" gives 1700000000. A parse
                    // failure is swallowed and leaves the time unset.
                    if(pos==-1){
                        picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_")+1, name.length())));
                    }else{
                        picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_")+1, pos)));
                    }
                }catch(Exception e){
                    
                }
                
                // An upload time of 0, whether unparsed or missing, falls back to the default
                // face, so no load is attempted with an invalid cache key.
                if(picInfo.getUploadTime()==0){
                    face.setBackgroundResource(CAMApp.osFaceImg[17]);
                }else{
                    picInfo.setStaffID(staff.getId());
                    mImageWorker4Face.loadImage(fromType,picInfo, face,null,"small",null,5);
                }
            }else{
                face.setFillColorResource(R.color.header6);
                face.setTextColor(Color.WHITE);
                face.setText(fontStr);
                face.setImageDrawable(null);
            }
        }else{
            face.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }
    
    /**
     * Uses addSignBean, which must already be set from the selected item before this is called.
     * Completion is reported to AgreeHandler with code 9797.
     */
    public void addSign(ArrayList<String> tocs) {
        baffleHandler.sendEmptyMessage(0);
        AddSignTask mAddSign = new AddSignTask(mContext,
                new AgreeHandler(addSignBean,9797), null);
        mAddSign.submit(addSignBean.id, null, tocs);
    }
    
    /**
     * Shares addSignBean and the 9797 AgreeHandler with addSign. The same precondition holds:
     * addSignBean must be set first.
     */
    public void cc(ArrayList<String> tocs) {
        // 显示等待框
        baffleHandler.sendEmptyMessage(0);
        HandleExternalTodoTask markReadHandler = new HandleExternalTodoTask(
                mContext, new AgreeHandler(addSignBean,9797), null);
        markReadHandler.cc(addSignBean.id,tocs);
    }
    
    //-------------------对外标准化加签 End-------------------------------

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        // Group headers and item rows are the two types. getItemViewType must return only 0 or 1,
        // or the list will crash on recycling.
        return 2;
    }
    
    class GroupHolder {
        public GroupHolder(View convertView) {
            this.typeIcon = (ImageView) convertView
                    .findViewById(R.id.need_dealt_item_type_iocn);
            this.typeTv = (TextView) convertView
                    .findViewById(R.id.need_dealt_item_type);
            this.listViwe = (ForScrollListView) convertView
                    .findViewById(R.id.need_dealt_list);
            this.typeLay = (LinearLayout) convertView
                    .findViewById(R.id.need_dealt_item_type_lay);
        }

        ImageView typeIcon;
        TextView typeTv;
        ForScrollListView listViwe;
        LinearLayout typeLay;
    }
    
    class Holder {
        RelativeLayout siteLay;
        TextView auditors,nextAuditors;
        RelativeLayout externalSelect_lay;
        ImageView img_externalSelect;
        Button connect;
        TextView memberTv;
        TextView stateTv;
        LinearLayout nvwaLayout;

        TextView tv_phoneApprovalTitle;
        TextView tv_phoneApprovalContent;
        TextView tv0,tv1,tv2,tv3,tv4;
        LinearLayout formLay;
        ImageView formDot;
        NoScrollGrid grid;
        
        TextView checkTitle;
        TextView checkStateTv;
        TextView checkTv0,checkTv1;
        LinearLayout checkLay,checkSelectLay;
        TextView subleft;
        ImageView selectIcon;
        
        public TextView shiftReason;
        TextView shiftState;
        public TextView shiftMore;
        public RelativeLayout changShiftLay;
        public ForScrollListView listView;
        TextView shifTitle;
        NoScrollGrid grid4Multi;

        LinearLayout btnLay;
        Button agreeBtn;
        Button rejcetBtn;
        Button repealBtn;
        LinearLayout buttonsLayout;
        RelativeLayout externalBtnParent;
        RelativeLayout rightLayout = null;
        
        RelativeLayout pcConfirmLay;
        ImageView pcConfirmSelectImg;
        
        RelativeLayout faceLay;
        ImageView face,faceSelect;
        TextView nanme,nunber,dept;
        View bottomLine;
        private CircleTextImageView detail_face;
        
        LinearLayout leftLay,rightLay;
        TextView titleTv,subTv,leaderTv,urgeorTv,parentTv,progressTv;
        ImageView enter;
        RelativeLayout missionLay;
        
        RelativeLayout wifiPickLayout;
        TextView tv_wifiPickName;
        TextView tv_wifiPickStatus;
        Button btn_wifiPick;
        
        public RelativeLayout caLayout;
        public TextView tv_caName;
        public TextView tv_caType;
        public TextView tv_caStatus;
        public TextView tv_caAddress;
        public TextView tv_caApplyType;
        public TextView tv_caState;
        public TextView tv_caStaff;
        public TextView tv_caReject;
        public Button btn_caAgree;
        public Button btn_caReject;
        
        private RelativeLayout baoXiaoLay;
        private TextView baoXiaoTitle;
        private ImageView baoXiaoIcon;
    }
    
}
