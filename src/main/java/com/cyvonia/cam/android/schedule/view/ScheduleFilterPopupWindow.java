/*
 * A full-screen popup that lists staff with avatars; tapping a row closes it and sends that Staff
 * to the caller's Handler as message what 2. The constructor configures the avatar image worker,
 * then sets the window flags, inflates and binds the content, attaches the adapter and wires the
 * background button. This order matters because each step uses views found by the step before. The
 * adapter reads the staffList field on every call, so calling setStaffList and then refreshView
 * shows a new list.
 */
package com.cyvonia.cam.android.schedule.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

/**
 * 日程筛选下拉框
 *
 */
public class ScheduleFilterPopupWindow extends PopupWindow {
    private LinearLayout body;
    private ListView listView;
    private Button bg;
    private CAMApp app;
    /**
     * Backing list for the adapter; it is read by reference, so changes show only after
     * refreshView.
     */
    private ArrayList<Staff> staffList;
    private Context mContext;
    /**
     * Receives the selected Staff from row taps.
     */
    private Handler mHandler ;
    private LayoutProportion lp;
    private ListAdapter adapter;
    /**
     * 加载头像用
     */
    private ImageWorker mImageWorker;
    
    public ScheduleFilterPopupWindow(Context context, 
            ArrayList<Staff> staffList, Handler mHandler) {
        super(context);
        this.staffList = staffList;
        mContext = context;
        this.mHandler = mHandler;
        app = CAMApp.getInstance();
        lp = app.getProportion();

      mImageWorker = app.getAvatarImageWorkerObj();

      mImageWorker.restore();
      if (mImageWorker == null) {
          mImageWorker = ImageWorker.getInstance(mContext);
      }

      // Avatars load as thumbnails without fade-in, and the face18 drawable shows until each image
      // arrives.
      mImageWorker.setIsThumb(true);
      mImageWorker.setImageFadeIn(false);
      
      mImageWorker.setLoadingImage(R.drawable.face18);
        
        initPopup();
        initView();
        initListView();
        initEvent();
    }
    
    public void refreshView(){
        adapter.notifyDataSetChanged() ;
    }
    
    /**
     * Only swaps the reference; call refreshView afterwards so the list redraws with the new list.
     */
    public void setStaffList(ArrayList<Staff> staffList){
    	this.staffList = staffList;
    }

    private void initEvent() {
        bg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss() ;
            }
        });
    }

    private void initPopup() {
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // A transparent window background leaves unpainted areas of the full-size window
        // see-through; taps on the layout's background button dismiss the popup through initEvent.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置PopupWindow弹出窗体可点击
        this.setTouchable(true);
        this.setOutsideTouchable(true);
    }
    
    private void initListView() {
        
        Drawable divider = mContext.getResources().getDrawable(R.drawable.shepi_divider);
        listView.setDivider(divider);
        adapter = new ListAdapter() ;
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 初始化View
     */
    private void initView() {
        View conentView = LayoutInflater.from(mContext).inflate(
                R.layout.schedult_filter_popup_view, null);
        this.setContentView(conentView);
        body = (LinearLayout) conentView.findViewById(R.id.filter_body_lay) ;
        listView = (ListView) conentView.findViewById(R.id.filter_list_view) ;
        bg = (Button) conentView.findViewById(R.id.filter_bg_btn) ;
        android.view.ViewGroup.LayoutParams params = body.getLayoutParams();
        // The list panel is narrowed to 90% of the app's layout width, for example 972 px when
        // layoutW is 1080.
        params.width = (int) (lp.layoutW * 0.9);
    }
    
    class ListAdapter extends BaseAdapter {
        
        /**
         * Caches a row's child views so recycled rows skip findViewById. Its constructor also
         * hides the department and letter sections, sizes the avatar to an lp.face square and sets
         * the row height to lp.itemH.
         */
        class Holder {
            CircleTextImageView head;
            TextView staffname;
            TextView tv_jobnumber;
            TextView depart;
            RelativeLayout rela_letter,item_body;
            Holder(View convertView){
                head = (CircleTextImageView) convertView
                        .findViewById(R.id.iv_staff_face);
                staffname = (TextView) convertView.findViewById(R.id.tv_staff_name);
                tv_jobnumber = (TextView) convertView.findViewById(R.id.tv_job_number);
                depart = (TextView) convertView.findViewById(R.id.tv_staff_department);
                rela_letter = (RelativeLayout)convertView.findViewById(R.id.rela_staff_letter);
                item_body = (RelativeLayout) convertView.findViewById(R.id.rela_staff_item);

                depart.setVisibility(View.GONE);
                rela_letter.setVisibility(View.GONE);
                head.getLayoutParams().height = lp.face;
                head.getLayoutParams().width = lp.face;
                item_body.getLayoutParams().height = lp.itemH;
            }
        }
        
        @Override
        public int getCount() {
            return staffList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return staffList.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when no recycled view is offered; otherwise its tagged
            // Holder is reused and setView rebinds it for this position.
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_staff, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            setView(holder , position) ;
            return convertView;
        }
        
        private void setView(Holder holder , final int position) {
            
            final Staff staff = staffList.get(position);
            holder.staffname.setText(staff.getName());
            holder.tv_jobnumber.setText(staff.getCode());

            // New listeners are bound on every call, so a recycled row acts on the staff it now
            // shows, not the one it held before.
            holder.item_body.setOnClickListener(new itemOnclick(staff));

            // 头像
            holder.head.setOnClickListener(new FaceOnclic(staff));
            setImg(staff, holder, position);
        }

        private void setImg(Staff staff, Holder holder, final int position) {
            String name = staff.getName();
            // Text avatars show at most the last two characters; a four-character name keeps only
            // its final two.
            if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }

            AvatarImage iconCustom = staff.getIconCustom();
            if (iconCustom != null) {
                // Type 0 shows the default head, 1 a text avatar on a preset color and 2 a
                // downloaded photo; other types leave the view as it was.
                switch (iconCustom.getType()) {
                case 0:
                    holder.head.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:
                    holder.head.setText(name);
                    holder.head.setTextColor(Color.WHITE);
                    // The icon name must be a decimal number from 1 up to the length of osFaceImg:
                    // the name "3" picks osFaceImg[2], and non-numeric text makes Integer.valueOf
                    // throw.
                    holder.head.setFillColorResource(CAMApp.osFaceImg[Integer
                            .valueOf(iconCustom.getName()) - 1]);
                    // Clearing the drawable lets the text and fill color show instead of an image
                    // left over from a recycled row.
                    holder.head.setImageDrawable(null);
                    break;
                case 2:
                    holder.head.setText("");
                    setHeadImage(holder.head, iconCustom, position, staff);
                    break;
                default:
                    break;
                }
            } else {
                holder.head.setImageResource(R.drawable.chat_default_head);
            }
        }

        private void setHeadImage(CircleTextImageView view, AvatarImage iconCustom,
                int position, Staff mStaff) {
            String name = iconCustom.getName();
            if (!StringUtil.isEmpty(name)) {
                // The upload time is parsed from the file name between the first underscore and
                // the first dot, or up to the end when there is no dot: "a_1234.jpg" yields 1234.
                int fil = name.indexOf(".");
                PicInfo info = new PicInfo();
                info.setPicName(name);
                if (!StringUtil.isEmpty(iconCustom.getFileId())) {
                    info.setFileId(iconCustom.getFileId());
                    try {
                        if (fil == -1) {
                            info.setUploadTime(Long.valueOf(name.substring(
                                    name.indexOf("_") + 1, name.length())));
                        } else {
                            info.setUploadTime(Long.valueOf(name.substring(
                                    name.indexOf("_") + 1, fil)));
                        }

                    } catch (Exception e) {

                    }
                    // A parse failure is swallowed, so the time keeps whatever value PicInfo held.
                    // A time of 0 falls back to the preset background at osFaceImg[17] instead of
                    // loading an image.
                    if (info.getUploadTime() == 0) {
                        view.setBackgroundResource(CAMApp.osFaceImg[17]);
                    } else {
                        // With a usable time, the staff id is added and the worker loads the small
                        // version into the view, keyed by position.
                        info.setStaffID(mStaff.getId());
                        mImageWorker.loadImage(position, info, view, null, "small",
                                null, 5);
                    }
                } else {

                    // Without a file id there is nothing to download, so the avatar shows the last
                    // two characters of the staff's name on the header6 color.
                    String mname = mStaff.getName();
                    if (mname.length() > 2) {
                        mname = mname.substring(mname.length() - 2);
                    }
                    view.setFillColorResource(R.color.header6);
                    view.setText(mname);
                    view.setImageDrawable(null);
                }
            } else {
                // An empty icon name also gets the preset background.
                view.setBackgroundResource(CAMApp.osFaceImg[17]);
            }
        }
        
        /**
         * Avatar taps play a fade animation and open the staff member's profile screen, leaving
         * the popup open.
         */
        class FaceOnclic implements android.view.View.OnClickListener {

            Staff staff;

            public FaceOnclic(Staff st) {
                staff = st;
            }

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim));
                Intent intent = new Intent(mContext, ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id", staff.getId());
                mContext.startActivity(intent);

            }

        }

        class itemOnclick implements android.view.View.OnClickListener {
            Staff staff;
            public itemOnclick(Staff st) {
                staff = st;
            }

            @Override
            public void onClick(View v) {
                // The popup is asked to close before the message is posted; what 2 marks a staff
                // pick and obj carries the Staff.
                dismiss();
                Message message = new Message();
                message.obj = staff;
                message.what = 2;
                mHandler.sendMessage(message);
            }

        }
        
    }

}
