/*
 * Backs a ranked staff list for one of four work totals, each row showing an avatar, name,
 * department and formatted total. The constructor sets up the shared avatar ImageWorker and reads
 * the tenant's staff and department maps from CAMApp. getView reuses rows, and setView fills the
 * avatar through setHead, loadAvatar and setHeadImage, then the text through setContent. An
 * uploaded photo is fetched asynchronously, and a successful download schedules
 * notifyDataSetChanged so the rows are rebound with the image. Tapping a row or an avatar opens a
 * work log or a profile, under conditions checked in the two listeners.
 */
package com.cyvonia.cam.android.ghworkLog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.ghworkLog.activity.GHStaffListActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStaffWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStarActivity;
import com.cyvonia.cam.android.ghworkLog.bean.GHSum;
import com.cyvonia.cam.android.ghworkLog.utils.GHUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GHStaffListAdapter extends BaseAdapter {

    private Context mContext;
    
    private ArrayList<GHSum> mList;
    /**
     * Selects the total: 1 to 4 choose the label and unit in setContent, and any other value
     * leaves the total text unset.
     */
    private int curType;
    private ListView listView;
    private CAMApp app = CAMApp.getInstance();
    
    private LayoutProportion lp = app.getProportion();
    /**
     * Both maps are read once in the constructor: staffMap is keyed by GHSum id and deptMap by a
     * staff member's dept id.
     */
    private HashMap<String,Staff> staffMap ;
    private HashMap<String,Dept> deptMap ;
    
    public GHStaffListAdapter(Context mContext,ArrayList<GHSum> mList,ListView listView,int curType){
        this.mContext = mContext;
        this.mList = mList;
        this.curType = curType;
        this.listView = listView;
        // The application's shared ImageWorker is preferred, and ImageWorker.getInstance is the
        // fallback when the app has none.
        mAvatarImageWorker = ((CAMApp) mContext.getApplicationContext())
            .getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null) {
            mAvatarImageWorker = ImageWorker.getInstance(mContext);
        }
        // Configured on every construction: thumbnails are requested and chat_default_head is the
        // loading image.
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
        staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
        deptMap = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false);
    }
    
    @Override
    public int getCount(){
        if(mList != null && mList.size() > 0){
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position){
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // ArrayList.get.
        if(mList != null && mList.size() > 0){
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position){
        return position;
    } 
    
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position,View contentView,ViewGroup parent){
        Holder holder;
        // Rows are recycled: the Holder is built and stored as the tag only when a view is
        // inflated.
        if(contentView == null){
            contentView = LayoutInflater.from(mContext).inflate(R.layout.gh_worklog_staff_item, null);
            holder = new Holder(contentView);
            contentView.setTag(holder);
        }else{
            holder = (Holder)contentView.getTag();
        }
        setView(holder,position);
        return contentView;
    }
    
    private void setView(Holder holder,int position){
        GHSum sum = mList.get(position);
        // The avatar is set before the text, and both read the same GHSum.
        setHead(holder,position,sum);
        setContent(sum,holder,position);
        
    }

    private void setContent(GHSum sum,Holder holder,int position){
        // The rank is one-based: position 4 shows "5".
        holder.ranking.setText(position+1 + "");
        // Only staffMap is searched here, whereas setHead also falls back to the staff database.
        Staff staff = staffMap.get(sum.getId());
        // Rows whose id is not in the staff map are cleared so a recycled view shows no stale
        // name, total, department or click listener.
        if(staff != null){
            holder.staffName.setText(staff.getName());
            switch(curType){
                case 1:
                    // Case 3 uses formatMoney and the other cases use formatSum, each applied to
                    // the value after it is turned into a string.
                    holder.phoneTv.setText("值机量："+GHUtils.formatSum(sum.getValue() + "")+"人");
                    break;
                case 2:
                    holder.phoneTv.setText("托运行李："+GHUtils.formatSum(sum.getValue() + "")+"件");
                    break;
                case 3:
                    holder.phoneTv.setText("逾重收费："+GHUtils.formatMoney(sum.getValue() + "")+"元");
                    break;
                case 4:
                    holder.phoneTv.setText("卡手提行李："+GHUtils.formatSum(sum.getValue() + "")+"件");
                    break;
            }
            Dept dept = deptMap.get(staff.getDeptid());
            // A missing department clears the department text in a recycled view.
            if(dept != null){
                holder.deptTv.setText(dept.getName());
            }else{
                holder.deptTv.setText("");
            }
            // A new listener on each bind carries the staff member for this position, so a
            // recycled row opens the right person.
            holder.item.setOnClickListener(new ItemOnclick(staff));
        }else{
            holder.staffName.setText("");
            holder.phoneTv.setText("");
            holder.deptTv.setText("");
            holder.item.setOnClickListener(null);
        }
    } 
    
    @SuppressWarnings("deprecation")
	private void setHead(Holder holder,int position,GHSum sum){
        // Tagged with the row position on each bind; loadImage is given the same position.
        holder.head.setTag(position);
        
        // Without a staff map or a GHSum id, the default head is shown.
        if (staffMap != null && !StringUtil.isEmpty(sum.getId())) {
            Staff staff = staffMap.get(sum.getId());
            // A staff member missing from the cached map is looked up in the tenant's staff
            // database, but only when CAMApp.tenant is non-empty.
            if(staff == null && !StringUtil.isEmpty(CAMApp.tenant)){
                staff = app.getStaffInfoDbHelper(CAMApp.tenant).selectStaff(sum.getId());
            }
            if(staff != null){
                AvatarImage avatar = staff.getIconCustom();
                loadAvatar(avatar, holder.head, position, staff);
                // The avatar click listener is set only when a staff member was found.
                holder.head.setOnClickListener(new FaceOnclick(staff));
            }else{
                loadAvatar(null, holder.head, position, staff);
            }
        } else {
            loadAvatar(null, holder.head, position, null);
        }
    }
    
    private ImageWorker mAvatarImageWorker;
    /**
     * A non-null avatar requires a non-null s with a name; setHead passes an avatar only together
     * with a found staff member.
     */
    @SuppressLint("NewApi")
    private void loadAvatar(AvatarImage avatar,CircleTextImageView head,int position,Staff s) {
        String shortName ;
        if (avatar != null) {
            // The initials are the name's last two characters, so "ABCD" gives "CD"; names of two
            // or fewer characters are used whole.
            if (s.getName().length() > 2) {
                shortName = s.getName()
                    .substring(s.getName().length() - 2);
            } else {
                shortName = s.getName();
            }
            // Type 0 draws the initials on the first colour of CAMApp.osFaceImg, type 1 on the
            // colour that the avatar's name selects, and type 2 loads a picture; any other type
            // changes nothing.
            switch (avatar.getType()) {
                case 0:
                    head.setFillColorResource(CAMApp.osFaceImg[0]);
                    head.setText(shortName);
                    head.setTextColor(0xFFFFFFFF);
                    head.setImageDrawable(null);
                    break;
                case 1:
                    head.setText(shortName);
                    // The avatar name is a one-based number, so "3" selects osFaceImg[2]; a
                    // non-numeric name throws NumberFormatException and an out-of-range one throws
                    // an index error.
                    head.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(avatar.getName()) - 1]);
                    head.setImageDrawable(null);
                    head.setTextColor(0xFFFFFFFF);
                    break;
                case 2:
                    setHeadImage(head,avatar,position,s.getId(),s);
                    break;
            }
        } else {
            // With no avatar, the text is cleared and the default head image is shown.
            head.setText("");
            head.setImageResource(R.drawable.chat_default_head);
        }
    }
    
    /**
     * Fills a type-2 avatar. With both a picture name and a file id, it parses the upload time
     * from the name and downloads the picture; otherwise it falls back to initials on the header6
     * colour.
     */
    private void setHeadImage(CircleTextImageView head,AvatarImage avatar,int position,String id,Staff s){
        String shortName ;
        
        String picName = avatar.getName();
        if (s.getName().length() > 2) {
            shortName = s.getName()
                .substring(s.getName().length() - 2);
        } else {
            shortName = s.getName();
        }
        if(!StringUtil.isEmpty(picName)){
            // The upload time is the text after the first underscore, up to the first dot or, when
            // there is no dot, to the end. Example: "abc_1500.jpg" gives substring(4, 8) = "1500".
            // With no underscore, indexOf gives -1, so parsing starts at 0.
            int point = picName.indexOf(".");
            PicInfo pic = new PicInfo();
            pic.setPicName(picName);
            if(!StringUtil.isEmpty(avatar.getFileId())){
                pic.setFileId(avatar.getFileId());
                // Parse errors are swallowed, including a dot before the underscore that makes
                // substring throw, and the upload time keeps whatever PicInfo already held.
                try{
                    if(point == -1){
                        pic.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,picName.length())));
                    }else{
                        pic.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,point)));
                    }
                }catch(Exception e){
                    
                }
                // An upload time of 0 shows initials on the first osFaceImg colour instead of
                // downloading.
                if(pic.getUploadTime() == 0 ){
                    head.setFillColorResource(CAMApp.osFaceImg[0]);
                    head.setText(shortName);
                    head.setImageDrawable(null);
                }else{
                    // The initials are cleared and the staff id is attached before the download is
                    // requested.
                    head.setText("");
                    pic.setStaffID(id);
                    // The download request uses this row's position, the "small" size and the
                    // callback below.
                    mAvatarImageWorker.loadImage(position, pic, head, null,"small",new PhotoTransfer.DownloadPicCallBack() {
                        
                        @Override
                        public void onPreExecute() {
                            
                        }
                        
                        @Override
                        public void onPostExecute(int result) {
                            // 0 means the download succeeded
                            if (result == 0) {          
                                // The refresh is posted to the context's main looper after 200 ms,
                                // so it runs on the UI thread whichever thread delivers the
                                // callback, and getView then draws the rows again with the picture
                                // available.
                                Handler handler = new Handler(mContext.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                }, 200);
                            }
                        }
                    },5);
                }
            }else{
                // A picture name without a file id is not downloaded; initials are shown on the
                // header6 colour instead.
                head.setFillColorResource(R.color.header6);
                head.setText(shortName);
                head.setImageDrawable(null);
            }
        }else{
            // With no picture name, the initials are drawn in white on header6.
            head.setFillColorResource(R.color.header6);
            head.setText(shortName);
            head.setTextColor(0xFFFFFFFF);
        }
    }
    private class Holder{
        private LinearLayout item;
        private CircleTextImageView head;
        private TextView ranking;
        private TextView deptTv;
        private TextView phoneTv;
        private TextView staffName;
        
        public Holder(View convertView){
            item = (LinearLayout)convertView.findViewById(R.id.gh_start_staff_item);
            head = (CircleTextImageView)convertView.findViewById(R.id.gh_start_staff_head);
            ranking = (TextView)convertView.findViewById(R.id.gh_start_staff_ranking);
            deptTv = (TextView)convertView.findViewById(R.id.gh_start_dept_name);
            phoneTv = (TextView)convertView.findViewById(R.id.gh_start_staff_phone);
            staffName = (TextView)convertView.findViewById(R.id.gh_start_staff_name);
            // Sizes come from the app-wide LayoutProportion, fixing the avatar square and the row
            // height for each inflated row.
            head.getLayoutParams().height = lp.face;
            head.getLayoutParams().width = lp.face;
            item.getLayoutParams().height = lp.itemH;
        }
    }
    
    private class ItemOnclick implements OnClickListener{
        Staff staff;
        public ItemOnclick(Staff s){
            staff = s;
        }
        
        @Override
        public void onClick(View v){
            // Only when CAMApp.isMR is set does a row tap open GHStaffWorkLogActivity, with the
            // Staff under the "staff" extra.
            if(CAMApp.isMR){
                Intent intent = new Intent();
                intent.setClass(mContext, GHStaffWorkLogActivity.class);
                intent.putExtra("staff", staff);
                // The activity is started only from a GHStarActivity or GHStaffListActivity host,
                // with a slide-left transition; any other context does nothing.
                if(mContext instanceof GHStarActivity){
                    ((GHStarActivity)mContext).startActivity(intent);
                    ((GHStarActivity)mContext)
                    .overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }else if(mContext instanceof GHStaffListActivity){
                    ((GHStaffListActivity)mContext).startActivity(intent);
                    ((GHStaffListActivity)mContext)
                    .overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            }
        }
    }
    
    private class FaceOnclick implements OnClickListener{
        Staff staff;
        public FaceOnclick(Staff s){
            staff = s;
        }
        @Override
        public void onClick(View v){
            // Plays the fade on the tapped avatar, then opens ProfileEditingActivity for this
            // staff id, but only when the host is a GHStarActivity.
            v.startAnimation(AnimationUtils.loadAnimation(
                mContext, R.anim.grid_item_alpha_anim));
            Intent intent = new Intent(mContext,
                ProfileEditingActivity.class);
            intent.putExtra("extra_staff_id", staff.getId());
            if(mContext instanceof GHStarActivity){
                ((GHStarActivity)mContext).startActivity(intent);
                ((GHStarActivity)mContext)
                .overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        }
    }
    
}
