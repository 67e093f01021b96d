/*
 * Feeds a list view of staff entries for the member-picker activity; each row shows a name, a
 * department and a check box. getView inflates a row or reuses one, keeps its child views in a
 * Holder tag, and then setView fills it from the AllInfo at that position. Tapping a check box
 * flips the staff member's checked flag, redraws the list and tells the activity to add or remove
 * that member. The constructor prepares a shared image loader for avatar thumbnails, which
 * setHeadImage uses.
 */
package com.cyvonia.cam.android.communication.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AllInfo;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.activity.StaffListActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class StaffListAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * 屏幕适配类
     */
    private LayoutProportion proportion;
    /** 
     * 员工 集合
     */
    private ArrayList<AllInfo> allInfoList;
    /**
     * 人员选择界面Activity
     */
    private StaffListActivity mActivity;
    
    private ImageWorker mImageWorker;
    
    /**
     * The context must be a StaffListActivity, because the cast throws otherwise. The app's image
     * loader is used first, with ImageWorker.getInstance as the fallback. The loader is then
     * reset, switched to thumbnails and set to show face18 while loading.
     */
    public StaffListAdapter(Context context,ArrayList<AllInfo> staffList,LayoutProportion proportion){
        this.mContext = context;
        this.proportion = proportion;
        this.allInfoList = staffList;
        mActivity = (StaffListActivity) context;
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if(mImageWorker == null){
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }
    
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing.
        return allInfoList != null ? allInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return allInfoList != null ? allInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the item id.
        return id;
    }

    @Override
    public View getView(final int id, View v, ViewGroup parent) {
        Holder holder;
        // Only a fresh row is inflated and sized. A recycled row keeps its Holder and the avatar
        // size set here, so proportion.face is applied once per row view.
        if(v == null){
            v = View.inflate(mContext, R.layout.staff_list_item, null);
            holder = new Holder();
            holder.staffHead = (ImageView) v.findViewById(R.id.staff_head_img);
            holder.staffName = (TextView) v.findViewById(R.id.staff_name_text);
            holder.departmentName = (TextView) v.findViewById(R.id.department_text);
            holder.staffListItemLay = (RelativeLayout) v.findViewById(R.id.staff_list_iterm_lay);
            holder.checkbox = (ImageView) v.findViewById(R.id.check_box);
            holder.staffHead.getLayoutParams().height = proportion.face;
            holder.staffHead.getLayoutParams().width = proportion.face;
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }        
        setView(holder, id);
        return v;
    }

    /**
     * Only type 0 entries are filled in. For any other type, or a null staff, a recycled row keeps
     * whatever the previous entry put in it.
     */
    private void setView(Holder holder, int id) {
        
        AllInfo allInfo = allInfoList.get(id);
        int type = allInfo.getType();
        // type 0: staff entry
        if(type == 0){
            Staff staff = allInfo.getStaff();
            if(staff != null){
                holder.staffName.setText(staff.getName());
                // A new listener is set on every bind, so the check box acts on the staff member
                // now shown and not on the one the recycled row showed before.
                holder.checkbox.setOnClickListener(new CheckOnclick(staff,holder));
                // The drawable follows staff.isChecked(). The flag on the Staff object, not the
                // view, holds the selection while rows are recycled during scrolling.
                holder.checkbox.setBackgroundDrawable(mContext.getResources().getDrawable(
                        staff.isChecked() ? R.drawable.list_checkbox_a : R.drawable.list_checkbox_n));
                Dept dept = staff.getDept();
                holder.departmentName.setText(dept.getName());
            }
        }
    }
    
    private void setHeadImage(ImageView face, AvatarImage ai, int position, String senderId) {
        String name = ai.getName();
        // The upload time is the part of the name after the first underscore, up to the first dot
        // or the end: "face_1350000000.jpg" gives 1350000000. With no underscore, indexOf returns
        // -1, so parsing starts at the first character.
        if (!StringUtil.isEmpty(name)) {
            int index = name.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(name);
            if (index == -1) {
                try {
                    // A name that does not parse throws here. The empty catch swallows the error
                    // and setUploadTime is never called.
                    long uploadTime = Long.valueOf(name.substring(name.indexOf("_") + 1, name
                            .length()));
                    picInfo.setUploadTime(uploadTime);
                } catch (Exception e) {
                }
            } else {
                try {
                    long uploadTime = Long.valueOf(name.substring(name.indexOf("_") + 1,
                            index));
                    picInfo.setUploadTime(uploadTime);
                } catch (Exception e) {
                }
            }
            // When the upload time reads 0, the built-in face at index 17 is shown and nothing is
            // loaded through the image worker.
            if (picInfo.getUploadTime() == 0) {
                face.setBackgroundResource(CAMApp.osFaceImg[17]);
            } else {
                picInfo.setStaffID(senderId);
                mImageWorker.loadImage(position, picInfo, face, null, "small", null, 5);
            }
        } else {
            face.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }
    
    /**
     * Keeps a row's child views so that recycled rows skip findViewById.
     */
    class Holder{
        private ImageView staffHead;
        private TextView staffName;
        private TextView departmentName;
        private ImageView checkbox;
        private RelativeLayout staffListItemLay;
    }
    
    /**
     * CheckBox Click事件
     *
     */
    class CheckOnclick implements View.OnClickListener{
        Staff staff;
        Holder holder;
        
        public CheckOnclick(Staff staff,Holder holder){
            this.staff = staff;
            this.holder = holder;
        }
        @Override
        public void onClick(View v) {
            // The drawable changes first for immediate feedback. notifyDataSetChanged then rebinds
            // the rows from the checked flag, and finally the activity's selection is updated to
            // match.
            if(staff.isChecked()){
                holder.checkbox.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_n));
                staff.setChecked(false);
                notifyDataSetChanged();
                mActivity.removeMember(staff);
            }else{
                holder.checkbox.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_a));
                staff.setChecked(true);
                notifyDataSetChanged();
                mActivity.addMember(staff);
            }
            
        }
        
    }
}
