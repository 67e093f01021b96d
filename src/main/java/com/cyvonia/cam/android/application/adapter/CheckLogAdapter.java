/*
 * Lists subordinates with their phone, check-in and check-out summaries and an avatar, and a long
 * press offers a call or text to the subordinate's phone. Each row's DataSubordinate is matched by
 * id against the tenant's staff map, read in the constructor, to pick a default, coloured-initials
 * or photo avatar. A tap on the avatar opens that staff member's profile. Photos load through the
 * avatar ImageWorker, which the constructor sets up for thumbnails, no fade and a fixed loading
 * image. The call and message dialog items are built once, and their order must match the indices
 * the dialog click handles.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.checklist.DataSubordinate;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckLogAdapter extends BaseAdapter {
    private ListData<DataSubordinate> mList;
    private Context mContext;
    private ImageWorker mImageWorker;
    /**
     * Staff keyed by id, read in the constructor; each row looks up its subordinate's id here.
     */
    private HashMap<String, Staff> staffMap;
    /**
     * Two dialog entries, call then message; indices 0 and 1 in showCallAndMsgDialog depend on
     * this order.
     */
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

    public CheckLogAdapter(Context context, ListData<DataSubordinate> beans) {
        this.mList = beans;
        this.mContext = context;
        this.staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        // An existing worker from CAMApp is restored and reused; only when there is none is one
        // taken from ImageWorker.getInstance.
        if (null != mImageWorker) {
            mImageWorker.restore();
        }
        if (null == mImageWorker) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        // Thumbnails, no fade-in, and face18 as the placeholder while avatars load.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        initCallMsgDialogList();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * getItem returns null and getItemId 0 for every row, so row data comes only from mList.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.subordinate_list_item, null);
            holder = new Holder();
            holder.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
            holder.tv_staffName = (TextView) convertView.findViewById(R.id.tv_subordinate_name);
            holder.tv_staffPhone = (TextView) convertView.findViewById(R.id.tv_subordinate_phone);
            holder.checkinGather = (TextView) convertView.findViewById(R.id.tv_subordinate_gather_checkin);
            holder.checkoutGather = (TextView) convertView.findViewById(R.id.tv_subordinate_gather_checkout);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar_waiting_gather);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        final DataSubordinate subordinate = (DataSubordinate) mList.getArrayList().get(position);
        holder.tv_staffPhone.setText(subordinate.getPhone());
        holder.tv_staffName.setText(subordinate.getName());
        // State 1 shows both summaries. State 2 shows a spinner on the first row only and leaves
        // the other rows blank. State 0 shows nothing.
        if (subordinate.hasCheckData() == 1) {
            holder.checkinGather.setText(subordinate.getCheckinGather());
            holder.checkoutGather.setText(subordinate.getCheckoutGather());
            holder.checkinGather.setVisibility(View.VISIBLE);
            holder.checkoutGather.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        } else if (subordinate.hasCheckData() == 2) {
            holder.checkinGather.setVisibility(View.GONE);
            holder.checkoutGather.setVisibility(View.GONE);
            if (position ==0) 
                holder.progress.setVisibility(View.VISIBLE);
            else
                holder.progress.setVisibility(View.GONE);
        } else if (subordinate.hasCheckData() == 0) {
            holder.checkinGather.setVisibility(View.GONE);
            holder.checkoutGather.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        }

        // Looked up by subordinate id; both the avatar and its click depend on a match.
        final Staff staff = staffMap.get(subordinate.getId());
        // Unknown staff return early with the default avatar and no click listener.
        if (staff == null) {
            holder.iv_face.setText("");
            holder.iv_face.setImageResource(R.drawable.chat_default_head);
            holder.iv_face.setOnClickListener(null);
            return convertView;
        }
        String nameStr = staff.getName();
        // Keeps the last two characters, so a three-character name such as ABC shows BC.
        if (nameStr.length() > 2) {
            nameStr = staff.getName().substring(staff.getName().length() - 2, staff.getName().length());
        } else {
            nameStr = staff.getName();
        }
        AvatarImage icon = staff.getIconCustom();
        if (icon != null) {
            // Type 0 is the default head, 1 coloured initials and 2 an uploaded photo; any other
            // type leaves the view as it was last bound.
            switch (icon.getType()) {
            case 0:
                holder.iv_face.setImageResource(R.drawable.chat_default_head);
                break;
            case 1:
                holder.iv_face.setText(nameStr);
                // The icon name must be a decimal index starting at 1. Name "3" picks
                // osFaceImg[2], and a non-number throws NumberFormatException.
                holder.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
                        .valueOf(icon.getName()) - 1]);
                holder.iv_face.setImageDrawable(null);
                holder.iv_face.setTextColor(Color.WHITE);
                break;
            case 2:
                holder.iv_face.setText("");
                setHeadImage(holder.iv_face, icon, position, staff);
                break;
            }
        } else {
            holder.iv_face.setImageResource(R.drawable.chat_default_head);
        }

        // Set on every row with a known staff member, replacing any listener a recycled view held.
        holder.iv_face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim);
                v.startAnimation(anim);
                Intent intent = new Intent(mContext,
                        ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id", staff.getId());
                mContext.startActivity(intent);
                // The slide transition is applied only when the context is an Activity;
                // startActivity runs either way.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            }

        });
        return convertView;
    }

    /**
     * Long presses on position 0 are ignored; other rows open the call or message dialog with that
     * subordinate's name and phone.
     */
    public void longClickItem(int position) {
        final DataSubordinate subordinate = (DataSubordinate) mList.getArrayList().get(position);
        if (position != 0) {
            new LongClickListener(subordinate.getName(), subordinate.getPhone()).work();
        }
    }

    /**
     * Holds a name and number so work() can show the dialog and report the press as handled by
     * returning true.
     */
    class LongClickListener {
        String number, name;

        public LongClickListener(String name, String number) {
            this.number = number;
            this.name = name;
        }

        // long click dialog
        public boolean work() {
            showCallAndMsgDialog(number, name);
            return true;
        }
    }

    private void initCallMsgDialogList() {
        HashMap<String, Object> call = new HashMap<String, Object>();
        call.put("pic", R.drawable.commu_call);
        call.put("title", "打电话");
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("pic", R.drawable.commu_msg);
        msg.put("title", "发短信");
        callMsgList.add(call);
        callMsgList.add(msg);
    }

    /**
     * Does nothing for an empty phone; otherwise shows a dialog titled with the name that closes
     * on an outside touch.
     */
    private void showCallAndMsgDialog(final String phone, String name) {
        if (!StringUtil.isEmpty(phone)) {
            BlueDialog callMsgDialog = new BlueDialog(mContext);
            callMsgDialog.setCanceledOnTouchOutside(true);
            callMsgDialog.setTitle(name);
            callMsgDialog.setItems(callMsgList,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int position, long arg3) {
                            // Positions follow callMsgList: 0 dials and 1 opens messaging, each
                            // after closing the dialog.
                            switch (position) {
                            case 0:
                                callMsgDialog.dismiss();
                                CellPhoneApplication.takeCall(mContext, phone);
                                break;
                            case 1:
                                callMsgDialog.dismiss();
                                CellPhoneApplication.takeMessage(mContext, phone);
                                break;
                            }
                        }
                    });
            callMsgDialog.showDialog();
        }
    }

    // long click dialog
    class ItemSelectListener implements android.content.DialogInterface.OnClickListener {
        
        String number;
        
        public ItemSelectListener(String number) {
            this.number = number;
        }
        
        /**
         * The dialog is dismissed in every case, after the call or message action when there is
         * one.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {// 点击打电话
                CellPhoneApplication.takeCall(mContext, number);
            } else if (which == 1) {// 点击发短信
                CellPhoneApplication.takeMessage(mContext, number);
            }// 点击取消 do nothing
            dialog.dismiss();
        }
    }

    /**
     * Created once per inflated row and kept in the view tag for recycling.
     */
    class Holder {
        CircleTextImageView iv_face;
        TextView tv_staffName;
        TextView tv_staffPhone;
        TextView checkinGather;
        TextView checkoutGather;
        ProgressBar progress;
        String staffId;
    }
    
    /*
     * 描述：设置头像
     */
    private void setHeadImage(CircleTextImageView imageView, AvatarImage icon, int i, final Staff staff) {
        // Builds a PicInfo from the avatar file name and loads the photo, or falls back to a
        // coloured tile or background.
        String picName = icon.getName();
        if (!StringUtil.isEmpty(picName)) {
            // dotIndex marks where the timestamp ends when the name has an extension.
            int dotIndex = picName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            String nameStr = staff.getName();
            if (nameStr.length() > 2) {
                nameStr = nameStr.substring(nameStr.length() - 2);
            }
            if (!StringUtil.isEmpty(icon.getFileId())) {
                picInfo.setFileId(icon.getFileId());
                try {
                    if (dotIndex == -1) {
                        // Upload time is the text after the first underscore, up to the first dot
                        // or the end. "a_1500.jpg" and "a_1500" both give 1500, and with no
                        // underscore "1500.jpg" still gives 1500. A parse failure is swallowed and
                        // leaves the time as it was.
                        picInfo.setUploadTime(Long.valueOf(picName.substring(
                                picName.indexOf("_") + 1, picName.length())));
                    } else {
                        picInfo.setUploadTime(Long.valueOf(picName.substring(
                                picName.indexOf("_") + 1, dotIndex)));
                    }
                } catch (Exception e) {
                }
                // A zero time shows the osFaceImg[17] background instead of requesting a photo.
                if (picInfo.getUploadTime() == 0) {
                    imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    picInfo.setStaffID(staff.getId());
                    // The staff id is set before loading; the row position and the fixed value 5
                    // go to the worker.
                    mImageWorker.loadImage(i, picInfo, imageView,
                            null, "small", null, 5);
                }
            } else {
                // Without a file id the avatar becomes the name's last two characters on the
                // header6 colour.
                imageView.setFillColorResource(R.color.header6);
                imageView.setText(nameStr);
                imageView.setImageDrawable(null);
            }
        } else {
            // An empty icon name gets the same fallback background as a zero upload time.
            imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

}
