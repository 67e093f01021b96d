/*
 * Lists visit statistics per staff member. Each row shows an avatar and a name, found in the app's
 * staff map by the row id, plus a line built from the customer count and the visit count. The
 * avatar depends on the staff member's AvatarImage type: either a colour fill with the last two
 * characters of the name, or a picture loaded from a local small file or, if there is none,
 * through the ImageWorker. Tapping a row opens CustomerStatisticsActivity for that staff id, with
 * the date from the hosting StaffCustomerStatisticsActivity; the constructor casts the Context to
 * that activity.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customerinfo.activity.CustomerStatisticsActivity;
import com.cyvonia.cam.android.customerinfo.activity.StaffCustomerStatisticsActivity;
import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StaffCusStatictisAdapter extends BaseAdapter {
    
    private ArrayList<CusStatictis> mList;
    private CAMApp app;
    private LayoutProportion proportion;
    private Context mContext;
    private StaffCustomerStatisticsActivity mActivity;
    private ImageWorker mImageWorker;
    private HashMap<String, Staff> staffHashMap;
    
    
    
    public ArrayList<CusStatictis> getmList() {
        return mList;
    }
    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must refresh.
     */
    public void setmList(ArrayList<CusStatictis> mList) {
        this.mList = mList;
    }



    public StaffCusStatictisAdapter(Context context,CAMApp app,ArrayList<CusStatictis> mList) {
        this.mContext = context;
        mActivity = (StaffCustomerStatisticsActivity) context;
        this.app = app;
        proportion = app.getProportion();
        this.mList = mList;
        // The staff map is fetched once here and the same reference is used for every bind.
        staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        // Uses the app-wide avatar worker when there is one, calling restore on it, and otherwise
        // takes one from ImageWorker.getInstance. Both paths then set the same thumb, no-fade and
        // loading-image options, so these options also change the app-wide worker.
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        } else {
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }
    
    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise an index out of range throws.
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates only when no recycled view is offered; a recycled view already carries its
        // Holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.customer_statictis_staff_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(holder,position);
        return convertView;
    }
    
    private void setView(Holder holder,int position){
        CusStatictis cus = mList.get(position);
        // The row id is looked up as a staff id; an unknown id shows a blank name and the
        // default avatar.
        Staff staff = staffHashMap.get(cus.getId());
        if (staff != null) {
            holder.nameTv.setText(staff.getName());
            setImg(staff,holder,position);
        } else {
            holder.nameTv.setText("");
            holder.head.setText("");
            holder.head.setImageResource(R.drawable.chat_default_head);
        }
        // The label joins getCount and getTimes into fixed text; for example, count 3 and times 7
        // give a line containing 3 and 7.
        holder.valueTv.setText("拜访客户"+cus.getCount()+"名，共"+cus.getTimes()+"次");
        
        // A new listener on every bind makes a recycled row open the staff member it now shows.
        ItemOnclick listener = new ItemOnclick(cus);
        holder.item.setOnClickListener(listener);
    }
    
    private void setImg(Staff staff,Holder holder,int position) {
        AvatarImage iconCustom = staff.getIconCustom();
        String shortName = "";
        // A name longer than two characters keeps only its last two, so a five-character name
        // keeps characters four and five; a shorter name is used whole. The name must not be null.
        if (staff.getName().length() > 2) {
            shortName = staff.getName().substring(staff.getName().length() - 2);
        } else {
            shortName = staff.getName();
        }
        if (iconCustom != null) {
            // Type 0 fills with osFaceImg[0] as given; type 1 reads the icon name as a 1-based
            // index into osFaceImg, so "3" picks osFaceImg[2], looks it up as a colour resource
            // and clears any image, and a name that is not a number throws NumberFormatException.
            // Type 2 loads a picture, and any other type leaves the view as the last bind left it.
            switch (iconCustom.getType()) {
                case 0:
                    holder.head.setFillColor(CAMApp.osFaceImg[0]);
                    holder.head.setText(shortName);
                    break;
                case 1:
                    holder.head.setText(shortName);
                    holder.head.setFillColor(mContext.getResources()
                            .getColor(CAMApp.osFaceImg[Integer.valueOf(iconCustom.getName()) - 1]));
                    holder.head.setImageDrawable(null);
                    break;
                case 2:
                    holder.head.setText("");
                    setHeadImage(holder.head, iconCustom, position, staff.getId());
                    break;
                default:
                    break;
            }
        } else {
            holder.head.setText("");
            holder.head.setImageResource(R.drawable.chat_default_head);
        }
    }
    
    private void setHeadImage(CircleTextImageView head,
            AvatarImage iconCustom, int position, String staffId) {
        String headPicName = iconCustom.getName();
        if (!StringUtil.isEmpty(headPicName)) {
            int index = headPicName.indexOf(".");
            PicInfo headPic = new PicInfo();
            headPic.setPicName(headPicName);// file name
            if (!StringUtil.isEmpty(iconCustom.getFileId())) {
                headPic.setFileId(iconCustom.getFileId());
            }
            // The upload time is the text after the first underscore, up to the first dot or to
            // the end when there is no dot; for example, "a_12345.jpg" gives 12345. Parse errors
            // are ignored, so the check below uses whatever upload time PicInfo holds after that.
            try {
                if (index == -1) {
                    headPic.setUploadTime(Long
                            .valueOf(headPicName.substring(
                                    headPicName.indexOf("_") + 1,
                                    headPicName.length())));// time
                } else {
                    headPic.setUploadTime(Long
                            .valueOf(headPicName.substring(
                                    headPicName.indexOf("_") + 1, index)));// time
                }
            } catch (Exception e) {
            }
            
            // A zero upload time sets osFaceImg[17] as the background instead of loading a
            // picture.
            if (headPic.getUploadTime() == 0) {
                head.setBackgroundResource(CAMApp.osFaceImg[17]);
            } else {
                
                // The staff id is set before the file name is built and before the PicInfo is
                // handed to the ImageWorker.
                headPic.setStaffID(staffId);
                String smallHeadFilePath = FileUtils.getAvatarImagePathDir()
                        + "/" + "small" + "_"
                        + ImageUtils.getCamSuffixPicName(headPic);
                File file = new File(smallHeadFilePath);
               
                // An existing small file in the avatar folder is loaded with ImageLoader;
                // otherwise the ImageWorker fetches it with the "small" size and the given
                // position.
                if (file.exists()) {
                    ImageLoader.getInstance().loadImage(smallHeadFilePath, head);
                    
                } else {
                    mImageWorker.loadImage(position, headPic,
                            head, null, "small", null,
                            5);
                    
                }
            }
        } else {
            // An avatar of type 2 with an empty file name shows the default head and no text.
            head.setText("");
            head.setImageResource(R.drawable.chat_default_head);
        }
        
    }
    class Holder{
        private RelativeLayout item;
        private RelativeLayout rigthLay;
        private CircleTextImageView head;
        private TextView nameTv;
        private TextView valueTv;
        
        public Holder(View view) {
            item = (RelativeLayout) view.findViewById(R.id.customer_statictis_staff_item);
            rigthLay = (RelativeLayout) view.findViewById(R.id.customer_statictis_staff_rigth_lay);
            head = (CircleTextImageView) view.findViewById(R.id.customer_statictis_staff_head);
            nameTv = (TextView) view.findViewById(R.id.customer_statictis_staff_name);
            valueTv = (TextView) view.findViewById(R.id.customer_statictis_staff_value);
            // Sizes are set once when the row is created, from LayoutProportion: the head is face
            // by face and the row is itemH tall. Recycled rows keep these sizes.
            head.getLayoutParams().height = proportion.face;   
            head.getLayoutParams().width = proportion.face;
            item.getLayoutParams().height = proportion.itemH;  
        }
    }
    
    class ItemOnclick implements View.OnClickListener{
        CusStatictis cus;
        public ItemOnclick(CusStatictis cus) {
            this.cus = cus;
        }

        @Override
        public void onClick(View v) {
            
            Intent intent = new Intent();
            // Opens the per-customer statistics screen, passing the row id as "staffid" and the
            // host's date string as "date".
            intent.setClass(mContext, CustomerStatisticsActivity.class);
            intent.putExtra("date", mActivity.getDateStr());
            intent.putExtra("staffid", cus.getId());
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            
        }
        
    }

}
