/*
 * Shows staff members as selectable rows in a list, with each row built from the
 * listview_unbindstaffs layout and carrying an avatar, a name, a department name and a check box.
 * getView inflates a row once and keeps its child views in a StaffView holder; initDept then binds
 * the Staff at that position. Tapping a row flips the staff's checked flag and reports the change
 * to the hosting UnbindStaffListActivity through addMember or removeMember. Tapping the avatar
 * opens ProfileEditingActivity for that staff. Photo avatars come from a cached "small_" file when
 * one exists, and otherwise from the shared ImageWorker, which triggers a delayed list refresh.
 */
package com.cyvonia.cam.android.communication.staff.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.staff.activity.UnbindStaffListActivity;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnbindStaffAdapter extends BaseAdapter {
    private Context context;
    private LayoutProportion proportion;
    private List<Dept> depts;
    private ImageWorker mImageWorker;
    
    /**
     * May hold null entries, which are counted by getCount but shown as hidden rows.
     */
    private List<Staff> currStaffList = null;
    private List<Staff> selectedStaffs;
    
    public List<Staff> getSelectedStaffs()
    {
        return selectedStaffs;
    }

    public void setSelectedStaffs(ArrayList<Staff> mCurrStaffList12)
    {
        this.selectedStaffs = mCurrStaffList12;
    }

    /**
     * Reuses the app-wide avatar ImageWorker after calling restore on it, or gets one from
     * ImageWorker.getInstance when the app has none; the thumbnail, no-fade and placeholder
     * settings below change that shared worker for every user of it.
     */
    public UnbindStaffAdapter(Context context,List<Staff> staffList,List<Dept>dept,
            LayoutProportion proportion) {
        this.context = context;
        currStaffList = staffList;
        this.proportion = proportion;
        depts = dept;
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }

    @Override
    public int getCount() {
        return currStaffList.size();
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaffView holder = null;
        int type = getItemViewType(position);
        // A row is inflated only when there is no view to recycle; the holder saves repeated
        // findViewById calls, and the sizes from proportion are applied once here and kept by
        // recycled rows.
        if (convertView == null) {
            holder = new StaffView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_unbindstaffs, parent, false);
            holder.iv_face = (CircleTextImageView) convertView
                    .findViewById(R.id.iv_staff_face);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_staff_name);
            holder.tv_department = (TextView) convertView
                    .findViewById(R.id.tv_staff_department);
            holder.rela_item = (RelativeLayout) convertView
                    .findViewById(R.id.rela_staff_item);
            // 下面是选人
            holder.checkedImg = (ImageView) convertView
                    .findViewById(R.id.org_check_box);
            holder.partingLine = convertView
                    .findViewById(R.id.orga_parting_line);
            holder.iv_face.getLayoutParams().height = proportion.face;
            holder.iv_face.getLayoutParams().width = proportion.face;
            holder.rela_item.getLayoutParams().height = proportion.itemH;

            convertView.setTag(holder);
        } else {
            holder = (StaffView) convertView.getTag();
        }
        initDept(type, position, holder);
        return convertView;
    }

    /**
     * Binds one Staff to a row. A null entry hides the row, and a non-null staff makes it visible
     * again.
     */
    public void initDept(int type, int position, StaffView holder) {
        
        final Staff staff = currStaffList.get(position);
        if (staff == null) {
            holder.rela_item.setVisibility(View.GONE);
                return;
        }
        holder.rela_item.setVisibility(View.VISIBLE);
            // Tags the avatar view with the adapter position it currently shows, since recycled
            // views move between positions.
            holder.iv_face.setTag(position);
                    holder.checkedImg.setVisibility(View.VISIBLE);
                        // The checked flag chooses between the filled and empty check box, but a
                        // staff with isSelected true is always drawn filled and gets no row click,
                        // so it cannot be toggled here.
                        if(staff.isChecked()){
                            holder.checkedImg.setBackgroundDrawable(context.getResources()
                                    .getDrawable(R.drawable.list_checkbox_a));
                        }else {
                            holder.checkedImg.setBackgroundDrawable(context.getResources()
                                        .getDrawable(R.drawable.list_checkbox_n));
                            }
                        if (staff.isSelected()) {
                            holder.checkedImg.setBackgroundDrawable(context
                                    .getResources().getDrawable(
                                            R.drawable.list_checkbox_a));

                            // The listener is cleared because a recycled row may still carry a
                            // CheckOnclick bound to an earlier staff.
                            holder.rela_item.setOnClickListener(null);

                        } else {
                            holder.rela_item.setOnClickListener(new CheckOnclick(context,
                                    staff, holder));
                        }
            
                // Type 0 uses the default head, type 1 draws a text avatar, type 2 loads a photo
                // through setHeadImage, and any other type leaves the face view unchanged; a
                // missing AvatarImage also uses the default head.
                AvatarImage avatarImage = staff.getIconCustom();
                if (avatarImage != null){
                    switch (avatarImage.getType()) {
                    case 0:
                        holder.iv_face.setImageResource(R.drawable.chat_default_head);
                        break;
                    case 1:
                        // Only the last two characters of the name are drawn, so a name of
                        // "Alexander" shows "er".
                        String Avatar = staff.getName();
                        if (Avatar.length() > 2) {
                            Avatar = Avatar.substring(Avatar.length() - 2);
                        }
        
                        holder.iv_face.setText(Avatar);
        
                        // The avatar name is parsed as a 1-based index into CAMApp.osFaceImg, so a
                        // name of "3" picks osFaceImg[2]; a name that is not an integer throws
                        // NumberFormatException.
                        holder.iv_face
                                .setFillColorResource(CAMApp.osFaceImg[Integer
                                        .valueOf(avatarImage.getName()) - 1]);
                        holder.iv_face.setTextColor(0xffffffff);
                        holder.iv_face.setImageDrawable(null);
                        break;
                    case 2:
                        holder.iv_face.setText("");
                        final AvatarImage avatarTemp = avatarImage;
                        final int pos = position;
                        setHeadImage(holder.iv_face, avatarTemp, pos,staff);
        
                        break;
                    }
                }else{
                    holder.iv_face.setImageResource(R.drawable.chat_default_head);
                }
            
          
            // A new listener is set on each bind so that it captures the staff now shown in this
            // row.
            holder.iv_face.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // 点击头像处于闪烁状态并进入个人资料编辑页面
                    v.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.grid_item_alpha_anim));
                    Intent intent = new Intent(context,ProfileEditingActivity.class);
                    intent.putExtra("back_type", 3);
                    intent.putExtra("extra_staff_id", staff.getId());
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context)
                                .overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                    }
                }
            });
            // Compares the staff's department id with every Dept, and if several match, the name
            // of the last match is shown.
            for(int i=0;i<depts.size();i++){
            if(staff.getDeptid().equals(depts.get(i).getId())){
                holder.tv_department.setText(depts.get(i).getName());
            }
            }

            holder.tv_name.setText(staff.getName());
            // Measures the department text, and if it is wider than 40% of the screen width the
            // label width is set to 30%; with screenW of 1080 the limit is 432 pixels and the new
            // width is 324.
            int textWidth = (int) holder.tv_department.getPaint().measureText(holder.tv_department.getText().toString());
            if(textWidth>(int)(proportion.screenW*0.4)){
                ViewGroup.LayoutParams params = holder.tv_department.getLayoutParams();
                params.width = (int)(proportion.screenW*0.3);
            }
            
    }
    
 /**
  * Chooses between a text avatar and a photo for a type-2 avatar: with no file id, or an upload
  * time of 0, it draws the last two characters of the name on a colour fill; otherwise it loads
  * the photo from the local cache or downloads it.
  */
 private void setHeadImage(CircleTextImageView iv_face,AvatarImage avatarImage,int pos,Staff staff){
        
        final CircleTextImageView imageView=iv_face;
        final int position=pos;
        final Staff staffTemp=staff;
        String imageName = avatarImage.getName();
        if (!StringUtil.isEmpty(imageName)){
            int pointIdx = imageName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(imageName);
            String showName = staff.getName();
            if (showName.length() > 2)
                showName = showName.substring(showName.length() - 2);
            if (!StringUtil.isEmpty(avatarImage.getFileId())){
                picInfo.setFileId(avatarImage.getFileId());
            }else{
                imageView.setFillColorResource(R.color.header6);
                imageView.setText(showName);
                imageView.setImageDrawable(null);
                return;
            }
            try
            {
                // The upload time is the text after the first "_", up to the first "." when one
                // exists, so "abc_1234.jpg" gives 1234; a parse failure is ignored and leaves the
                // upload time as PicInfo had it.
                if (pointIdx == -1){
                    picInfo.setUploadTime(Long.valueOf(imageName.substring(
                            imageName.indexOf("_") + 1, imageName.length())));
                }else{
                    picInfo.setUploadTime(Long.valueOf(imageName.substring(
                            imageName.indexOf("_") + 1, pointIdx)));
                }
            }
            catch (Exception e)
            {
            }

            // An upload time of 0 means the image file name cannot be built, so a text avatar is
            // drawn instead.
            if (picInfo.getUploadTime()==0)
            {
                imageView.setFillColorResource(CAMApp.osFaceImg[0]);
                imageView.setText(showName);
                imageView.setImageDrawable(null);
            }else{
                imageView.setText("");
                picInfo.setStaffID(staffTemp.getId());
                
                // The cached thumbnail is looked up in the avatar directory under "small_" plus
                // the name that ImageUtils.getCamSuffixPicName builds from the PicInfo.
                String picName = "small_"+ImageUtils.getCamSuffixPicName(picInfo);
                String picFile = FileUtils.getAvatarImagePathDir();
                String pathName = picFile + "/" + picName;
                File file = new File(pathName);
                if (file.exists()){
                    ImageLoader.getInstance().loadImage(pathName, imageView);
                    
                }else
                {
                    // When no cached file exists, the shared ImageWorker fetches the "small" image
                    // into this view.
                    mImageWorker.loadImage(position, picInfo, imageView, null,
                            "small",
                            new PhotoTransfer.DownloadPicCallBack() {
                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void onPostExecute(int position) {
                                    // When the callback reports position 0, a redraw of the whole
                                    // list is posted to the main thread 200 ms later.
                                    if (position == 0) {
                                        new Handler(context
                                                .getMainLooper())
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
            }

        }else {
            // An empty avatar name sets a fixed osFaceImg background and sets no text.
            imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    
}

 
 /**
  * Clears the checked flag and redraws, but does not call the activity's removeMember as a row tap
  * does.
  */
 public void removeMemberByBottomGrid(Staff member) {
     member.setChecked(false);
        this.notifyDataSetChanged();
    }
    /**
     * Caches a row's child views so that binding does not repeat findViewById.
     */
    class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name;
        TextView tv_department;
        RelativeLayout rela_item;
        ImageView checkedImg;
        View partingLine;
    }

    /**
     * The constructor casts the context to UnbindStaffListActivity, so the adapter must be created
     * with that activity as its context, or a ClassCastException is thrown on the first bind of an
     * unselected staff.
     */
    class CheckOnclick implements View.OnClickListener {
        UnbindStaffListActivity mContext;
        Staff staff;
        StaffView staffView;

        public CheckOnclick(Context context, Staff s, StaffView staffView) {
            this.staff = s;
            this.staffView = staffView;
            mContext = (UnbindStaffListActivity)context;
        }

        @Override
        public void onClick(View v) {
            // Redraws the check box at once, flips the flag, and tells the activity to add or
            // remove the member, so the activity's member list stays in step with the flags.
            if (staff.isChecked()) {
                staffView.checkedImg.setBackgroundDrawable(context
                        .getResources().getDrawable(R.drawable.list_checkbox_n));
                staff.setChecked(false);
                mContext.removeMember(staff);
            } else {
                staffView.checkedImg.setBackgroundDrawable(context
                        .getResources().getDrawable(R.drawable.list_checkbox_a));
                staff.setChecked(true);
                mContext.addMember(staff);
            }
            notifyDataSetChanged();
        }
    }

    public List<Staff> getCurrStaffList() {
        return currStaffList;
    }

    /**
     * Does not refresh the list; call notifyData after replacing the list.
     */
    public void setCurrStaffList(List<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }
}
