/*
 * Renders a selectable list of staff rows, each with an avatar, name, department and checkbox, and
 * reports selection changes to a Handler. getView inflates or recycles a row and hands it to
 * initView, which fills it from the shared staffs list and attaches an OnItemClickListener. A
 * click flips the Staff's selected flag and posts a select or unselect message, followed by a show
 * or hide menu message that depends on whether hasChoosed still finds a checked row. Avatars come
 * from initials drawn on a colour, from a default image, or from setHeadImage, which asks the
 * ImageWorker to download a picture and redraws the list once a load succeeds.
 */
package com.cyvonia.cam.android.unbindphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.unbindphone.activity.UnbindExceedTimesActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UnbindListAdapter extends BaseAdapter {
	/**
	 * The rows in display order; getCount, initView and hasChoosed all read this same list, so
	 * null entries are counted and shown as hidden rows.
	 */
	private ArrayList<Staff> staffs = null;
    private LayoutProportion proportion;
    private ImageWorker mImageWorker;
    private Context mContext;
    private Handler handler;
    /**
     * Looked up by each staff's department id to get the text shown in the department column.
     */
    private HashMap<String, String> deptMap = null;

    public UnbindListAdapter(ArrayList<Staff> staffs, Context context,
                             LayoutProportion proportion, HashMap<String, String> map,
                             Handler handler) {
        this.staffs = staffs;
        this.proportion = proportion;
        mContext = context;
        this.handler = handler;

        // Reuses the application's avatar image worker when it has one, otherwise the one returned
        // by ImageWorker.getInstance, then sets it up for thumbnails without fade-in and with
        // face18 as the placeholder while loading.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();
        deptMap = map;
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);

    }

    /**
     * Swaps the whole list and asks the attached list view to redraw every row.
     */
    public void setStaffs(ArrayList<Staff> staffs) {
        this.staffs = staffs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return staffs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaffView staffView;
        // Sizes are applied only when a row is first inflated, because a recycled row keeps its
        // layout params and its StaffView holder in the tag.
        if (convertView == null) {
            staffView = new StaffView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_staff, null);
            staffView.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
            staffView.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
            staffView.tv_department = (TextView) convertView.findViewById(R.id.tv_staff_department);
            staffView.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_staff_item);
            staffView.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);
            staffView.partingLine = (View) convertView.findViewById(R.id.orga_parting_line);

            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            staffView.rela_item.getLayoutParams().height = proportion.itemH;
            convertView.setTag(staffView);
        } else {
            staffView = (StaffView) convertView.getTag();
        }
        initView(staffView, position);
        return convertView;
    }

    /**
     * Binds one row from staffs; the non-null branch resets the checkbox, avatar and visibility
     * because the holder may still show a different staff from an earlier use.
     */
    private void initView(final StaffView holder, final int position) {
        final Staff staff = staffs.get(position);
        // A null entry hides the whole row rather than leaving it blank.
        if (staff == null) {

            holder.rela_item.setVisibility(View.GONE);

        } else {
            if (staff.isSelected()) {
                holder.checkedImg.setImageResource(R.drawable.list_checkbox_a);
            } else {
                holder.checkedImg.setImageResource(R.drawable.list_checkbox_n);
            }
            holder.checkedImg.setVisibility(View.VISIBLE);
            holder.iv_face.setTag(position);

            holder.iv_face.setTextColor(Color.WHITE);

            holder.rela_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The listener captures this staff and holder, so a click acts on the row as it is
            // currently bound.
            holder.rela_item.setOnClickListener(new OnItemClickListener(staff, holder));
            holder.tv_name.setText(staff.getName());
            holder.tv_department.setText(deptMap.get(staff.getDeptid()));


            AvatarImage avatarImage = staff.getIconCustom();
            // The avatar text is at most the last two characters of the name, so "abcd" becomes
            // "cd" while a two-character name is kept whole.
            String iconName = staff.getName();
            if (iconName.length() > 2) {
                iconName = iconName.substring(iconName.length() - 2);
            }

            if (avatarImage != null) {

                // Type 0 draws initials on the first preset colour, type 1 reads the avatar name
                // as a 1-based index into the preset colour table (name "3" picks index 2), and
                // type 2 shows a downloaded picture; clearing the drawable stops a recycled
                // picture from covering the initials.
                switch (avatarImage.getType()) {
                    case 0:
                        holder.iv_face.setText(iconName);

                        holder.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
                        holder.iv_face.setImageDrawable(null);

                        break;
                    case 1:
                        holder.iv_face.setText(iconName);

                        holder.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
                                .valueOf(avatarImage.getName()) - 1]);
                        holder.iv_face.setImageDrawable(null);
                        break;
                    case 2:
                        holder.iv_face.setText("");
                        setHeadImage(holder.iv_face, avatarImage, position, staff);
                        break;
                }

            } else {

                // A staff without custom avatar data gets the default head image.
                holder.iv_face.setImageResource(R.drawable.chat_default_head);
            }

            // Department text wider than 40% of the screen is narrowed to 30% of it; on a
            // 1080-pixel screen, text over 432 pixels gets a width of 324.
            if ((int) holder.tv_department.getPaint().measureText(
                    holder.tv_department.getText().toString()) > (int) (proportion.screenW * 0.4)) {
                holder.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);

            }
            // Visibility is set last, so a row hidden earlier by isHide or by a null entry is
            // shown again whenever this staff is visible.
            if (staff.isHide()) {
                holder.rela_item.setVisibility(View.GONE);
            } else {
                holder.rela_item.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Toggles one staff's selection and keeps the checkbox image and the activity's state in step
     * through the handler.
     */
    class OnItemClickListener implements OnClickListener {
        Staff staff;
        StaffView staffView;

        public OnItemClickListener(Staff s, StaffView holder) {
            staff = s;
            staffView = holder;
        }

        @Override
        public void onClick(View v) {
            // Unselecting sends UNSELECTSTAFF with the staff, then SHOWMENU if another row is
            // still selected or HIDEMENU if none is; hasChoosed runs after setSelected(false), so
            // it no longer counts this staff.
            if (staff.isSelected()) {
                staffView.checkedImg.setImageResource(R.drawable.list_checkbox_n);
                staff.setSelected(false);
                Message msg = Message.obtain();
                msg.what = UnbindExceedTimesActivity.UNSELECTSTAFF;
                msg.obj = staff;
                handler.sendMessage(msg);
                boolean isSelected = hasChoosed();
                if (isSelected) {
                    handler.sendEmptyMessage(UnbindExceedTimesActivity.SHOWMENU);
                } else {
                    handler.sendEmptyMessage(UnbindExceedTimesActivity.HIDEMENU);
                }
            } else {
                // Selecting always leaves at least one row chosen, so SHOWMENU follows SELECTSTAFF
                // without a scan.
                staffView.checkedImg.setImageResource(R.drawable.list_checkbox_a);
                staff.setSelected(true);
                Message msg = Message.obtain();
                msg.what = UnbindExceedTimesActivity.SELECTSTAFF;
                msg.obj = staff;
                handler.sendMessage(msg);
                handler.sendEmptyMessage(UnbindExceedTimesActivity.SHOWMENU);
            }

        }
    }

    /**
     * Returns true as soon as any non-null staff is selected; a null or empty list yields false.
     */
    private boolean hasChoosed() {
        boolean ret = false;
        if (staffs != null && staffs.size() > 0) {
            for (int i = 0; i < staffs.size(); i++) {
                if (staffs.get(i) != null && staffs.get(i).isSelected()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 设置头像
     *
     * @param iv_face
     */
    private void setHeadImage(final CircleTextImageView iv_face, AvatarImage avatar, int position,
                              Staff staff) {

        // Chooses between a background image, initials on a colour, or a downloaded picture, based
        // on the avatar's name and file id.
        final String headName = avatar.getName();
        if (!StringUtil.isEmpty(headName)) {
            // Index of the first dot, used as the end of the upload-time text when the name has an
            // extension.
            final int pos = headName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(headName);
            String iconName = staff.getName();
            if (iconName.length() > 2) {
                iconName = iconName.substring(iconName.length() - 2);
            }
            // With a file id present, the upload time is parsed from the text after the first
            // underscore up to the dot, or to the end if there is none; "img_1700.jpg" and
            // "img_1700" both give 1700. A parse failure is swallowed and leaves the upload time
            // as it was.
            if (!StringUtil.isEmpty(avatar.getFileId())) {// 标志是否更新
                picInfo.setFileId(avatar.getFileId());
                try {
                    if (pos == -1)
                        picInfo.setUploadTime(Long.valueOf((headName.substring(
                                headName.indexOf("_") + 1, headName.length()))));
                    else
                        picInfo.setUploadTime(Long.valueOf((headName.substring(
                                headName.indexOf("_") + 1, pos))));
                } catch (Exception e) {
                }

                // A zero upload time shows initials on the first preset colour instead of loading
                // a picture.
                if (picInfo.getUploadTime() == 0) {
                    iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
                    iv_face.setText(iconName);
                    iv_face.setImageDrawable(null);
                } else {
                    iv_face.setText("");
                    // The request carries the staff id, and the image worker also receives the row
                    // position, the "small" label and a completion callback.
                    picInfo.setStaffID(staff.getId());
                    mImageWorker.loadImage(position, picInfo, iv_face, null, "small",
                            new PhotoTransfer.DownloadPicCallBack() {

                                @Override
                                public void onPreExecute() {

                                }

                                @Override
                                public void onPostExecute(int resultCode) {
                                    // On result code 0 the list is redrawn 200 ms later on the
                                    // main thread so the newly loaded picture appears.
                                    if (resultCode == 0) {
                                        new Handler(mContext.getMainLooper()).postDelayed(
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

            } else {

                // Without a file id there is nothing to fetch, so the initials are drawn on the
                // header6 colour.
                iv_face.setFillColorResource(R.color.header6);
                iv_face.setText(iconName);
                iv_face.setImageDrawable(null);
            }
        } else {
            // An empty avatar name sets the preset at index 17 as the background.
            iv_face.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Row view holder kept in each row's tag so recycled rows skip the findViewById lookups.
     */
    class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name, tv_department;
        RelativeLayout rela_item;
        View partingLine;
        ImageView checkedImg;

    }

}
