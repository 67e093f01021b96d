/*
 * Binds a list of staff members to rows that show an avatar, a name, the last known address and a
 * friendly check-in or check-out time, and wires each row's taps and long presses. Global
 * phonebook and chat switches decide what a tap does: it opens the person's profile, opens a chat,
 * or requests that person's check records. Those records come back through a Handler, are sorted
 * newest first and are handed to a location-history screen. A long press opens a call, text or
 * save-to-contacts dialog, which asks for contacts permissions and may confirm before saving a
 * number already stored. The host context must be a PeopleMapDetailActivity, and the staffName
 * field is shared between row binding and the record request.
 */
package com.cyvonia.cam.android.phone.checkmap.adapter;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.PeopleMapDetailActivity;
import com.cyvonia.cam.android.phone.checkmap.task.GetStaffCheckListAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleMapDetailListAdapter extends BaseAdapter {

    /**
     * Row and avatar sizes, applied once when a row view is inflated and also passed on to the
     * location-history screen.
     */
    private LayoutProportion layoutProportion = null;
    /**
     * Loader for avatars not yet cached on disk, taken from the application when it has one,
     * otherwise from ImageWorker.getInstance, and configured once in the constructor.
     */
    private ImageWorker mImageWorker;
    /** 签到记录数据 */
    private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private Context context;
    private ArrayList<Staff> staffList = null;
    /**
     * The list that actually backs the rows; getCount and getView read this reference and the
     * setters replace it, while staffList only keeps the list given to the constructor.
     */
    private ArrayList<Staff> currStaffList = null;
    private HashMap<String, String> deptMap = null;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    /**
     * Shared between rows: getView overwrites it with each bound staff member's shortened name,
     * and the row click puts back the full name just before requesting records, so the Handler
     * titles the history screen with the tapped person.
     */
    private String staffName;
    /**
     * The host context cast to its concrete type; getCheckList reads the overtime flag and time
     * range from it.
     */
    private PeopleMapDetailActivity mActivity;

    /**
     * The context must be a PeopleMapDetailActivity, otherwise the cast below throws
     * ClassCastException. The given list is used by reference as the row source, and a null list
     * becomes an empty one so getCount returns 0.
     */
    public PeopleMapDetailListAdapter(Context context, ArrayList<Staff> list, LayoutProportion lp) {
        super();
        this.context = context;
        mActivity = (PeopleMapDetailActivity) context;
        staffList = list;
        layoutProportion = lp;

        if (list != null) {
            currStaffList = list;
        }
        else {
            currStaffList = new ArrayList<Staff>();
        }

        // Filled here so the dialog entries exist before any long press can open the dialog.
        initCallMsgDialogList();

        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();

        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        // restore is called first, and the thumbnail, no-fade-in and placeholder settings follow
        // it on the same worker instance.
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.chat_default_head);
    }

    @Override
    public int getCount() {
        // The row count follows currStaffList, so replacing that list through a setter changes the
        // count at the next layout pass.
        return currStaffList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the row source without calling notifyDataSetChanged, so the list view shows the
     * change only when something else triggers a redraw; updateAdapter does both.
     */
    public void setPeopleList(ArrayList<Staff> list) {
        currStaffList = list;
    }

    public void updateAdapter(ArrayList<Staff> list) {
        currStaffList = list;
        notifyDataSetChanged();
    }

    /**
     * Reuses a recycled row when one is given, then sets the avatar, the texts and the listeners
     * for the staff member at this position. Each listener is either set or cleared on every call,
     * because recycled rows still carry the previous row's listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewCache mViewCache = null;
        View mView = convertView;
        if (mView == null) {
            // Inflated without a parent; the face and item sizes are then set by hand below.
            mView = LayoutInflater.from(context).inflate(R.layout.list_item_people_detail, null);

            mViewCache = new ItemViewCache();
            mViewCache.iv_face = (CircleTextImageView) mView.findViewById(R.id.iv_listview_people_detail_face);

            mViewCache.tv_name = (TextView) mView.findViewById(R.id.tv_listview_people_detail_name);
            mViewCache.tv_addr = (TextView) mView.findViewById(R.id.tv_listview_people_detail_addr);
            mViewCache.tv_updateTime = (TextView) mView
                .findViewById(R.id.tv_listview_people_detail_updateTime);

            mViewCache.rela_item = (RelativeLayout) mView.findViewById(R.id.rela_people_detail_item);

            // Sizes are applied only on inflation, because recycled rows keep the sizes they
            // already have.
            mViewCache.iv_face.getLayoutParams().height = layoutProportion.item_face;
            mViewCache.iv_face.getLayoutParams().width = layoutProportion.item_face;

            mViewCache.rela_item.getLayoutParams().height = layoutProportion.itemH;

            // The holder is stored as the tag so that later calls skip findViewById; the row click
            // handler also checks for this tag.
            mView.setTag(mViewCache);
        }
        else {
            mViewCache = (ItemViewCache) mView.getTag();
        }

        // A null entry does not throw here; it hides the item layout in the else branch at the end
        // of the method.
        final Staff staff = currStaffList.get(position);
        if (staff != null) {
            // Shortened to the last two characters for the avatar text, so "ABCD" becomes "CD";
            // names of two characters or fewer stay whole.
            staffName = staff.getName();
            if (staffName.length() > 2) {
                staffName = staffName.substring(staffName.length() - 2);
            }

            AvatarImage avatarImage = currStaffList.get(position).getIconCustom();
            if (avatarImage != null) {
                // Type 1 draws the shortened name on a fill color picked from osFaceImg by the
                // numeric avatar name minus one, so the name "3" uses osFaceImg[2]; a non-numeric
                // name throws NumberFormatException.
                if (avatarImage.getType() == 1) {
                    mViewCache.iv_face.setText(staffName);
                    mViewCache.iv_face.setFillColorResource(CAMApp.getInstance().osFaceImg[Integer
                        .parseInt(avatarImage.getName()) - 1]);

                    mViewCache.iv_face.setImageDrawable(null);
                    mViewCache.iv_face.setTextColor(Color.WHITE);
                }
                else if (avatarImage.getType() == 2) {
                    String name = avatarImage.getName();
                    mViewCache.iv_face.setText("");
                    if (!StringUtil.isEmpty(name)) {
                        // Position of the first dot. The upload time is the text between the first
                        // underscore and this dot, or up to the end when there is no dot, so
                        // "u_12345.jpg" gives 12345. Without an underscore, indexOf returns -1, so
                        // parsing starts at position 0.
                        int index = name.indexOf(".");
                        PicInfo picInfo = new PicInfo();
                        picInfo.setPicName(name);

                        if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                            picInfo.setFileId(avatarImage.getFileId());
                            try {
                                if (index == -1) {
                                    picInfo.setUploadTime(Long.valueOf(name.substring(name
                                        .indexOf("_") + 1, name.length())));
                                }
                                else {
                                    picInfo.setUploadTime(Long.valueOf(name.substring(name
                                        .indexOf("_") + 1, index)));
                                }
                            }
                            catch (Exception e) {}
                            // A parse failure is swallowed and leaves the upload time unset by
                            // this code. An upload time of 0 falls back to osFaceImg[17] as the
                            // background.
                            if (picInfo.getUploadTime() == 0) {
                                mViewCache.iv_face.setBackgroundResource(CAMApp.getInstance().osFaceImg[17]);
                            }
                            else {
                                // The staff id is set before picInfo is used to build the cached
                                // file name and to load the image.
                                picInfo.setStaffID(staff.getId());
                                File file = null;
                                // A cached small copy under the avatar directory is shown
                                // directly; only when it is absent does the ImageWorker fetch the
                                // image from the picture info.
                                String path = FileUtils.getAvatarImagePathDir() + "/small_"
                                    + ImageUtils.getCamSuffixPicName(picInfo);
                                file = new File(path);
                                if (file.exists()) {
                                    ImageLoader.getInstance().loadImage(path, mViewCache.iv_face);
                                }
                                else {
                                    mImageWorker.loadImage(position,
                                        picInfo,
                                        mViewCache.iv_face,
                                        null,
                                        "small",
                                        null,
                                        5);
                                }
                            }
                        }
                        else {
                            // With no file id the avatar falls back to initials on the header6
                            // fill, computed the same way as above into a local that shadows the
                            // field.
                            String staffName = staff.getName();
                            if (staffName.length() > 2) {
                                staffName = staffName.substring(staffName.length() - 2);
                            }
                            mViewCache.iv_face.setFillColorResource(R.color.header6);
                            mViewCache.iv_face.setText(staffName);
                            mViewCache.iv_face.setImageDrawable(null);

                        }
                    }
                    else {
                        // A type 2 avatar with an empty name shows the default head image
                        // osFaceImg[17].
                        mViewCache.iv_face.setImageResource(CAMApp.getInstance().osFaceImg[17]);
                    }
                }
            }
            else {
                // A staff member with no avatar object also gets the default head image.
                mViewCache.iv_face.setImageResource(CAMApp.getInstance().osFaceImg[17]);
            }

            mViewCache.tv_name.setText(staff.getName());

            // The address and the time text are only filled when a location exists. Without one,
            // the address reads "未取到地址" and the time view is cleared.
            if (staff.getLocation() != null) {
                if (staff.getLocation().getAddress() != null) {
                    // Filled only when the location carries an address.
                    mViewCache.tv_addr.setText(staff.getLocation().getAddress());
                }

                if (staff.getLocation() != null) {
                    // A check type of 0 appends 签到 (check-in) to the friendly time, and any other
                    // value appends 签退 (check-out).
                    if (staff.getCheckType() == 0)
                        mViewCache.tv_updateTime
                            .setText(TimeUtil.getFriendlyChatTime(staff.getLocation().getUpdatetime(),
                                true)
                                + "签到");
                    else {
                        mViewCache.tv_updateTime
                            .setText(TimeUtil.getFriendlyChatTime(staff.getLocation().getUpdatetime(),
                                true)
                                + "签退");
                    }

                }
            }
            else {
                mViewCache.tv_addr.setText("未取到地址");
                mViewCache.tv_updateTime.setText("");
            }
            // On one's own row, or when the phonebook is open, tapping the row requests that
            // person's check records and tapping the face opens the profile. equals is called on
            // the id here, so the id must be non-null at this point.
            if (staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen) {
                mViewCache.rela_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Acts only when the tapped view's parent carries the ItemViewCache tag
                        // that getView sets on the row root.
                        if (((View) v.getParent()).getTag() instanceof ItemViewCache) {
                            if (!StringUtil.isEmpty(staff.getId())) {
                                // Puts back the full name, because getView left a shortened name
                                // in the shared field; the Handler uses it as the history screen
                                // title.
                                staffName = staff.getName();
                                getCheckList(staff.getId());
                            }
                            else {
                                // An empty id cannot be queried, so the profile screen opens
                                // instead, with the same extras as the face tap.
                                Intent intent = new Intent(context, ProfileEditingActivity.class);
                                intent.putExtra("back_type", 5);
                                intent.putExtra("extra_staff_id", staff.getId());
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                                }
                            }
                        }
                    }
                });
                mViewCache.iv_face.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Plays the alpha animation on the face before leaving for the profile
                        // screen.
                        view.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.grid_item_alpha_anim));
                        Intent intent = new Intent(context, ProfileEditingActivity.class);
                        intent.putExtra("back_type", 5);
                        intent.putExtra("extra_staff_id", staff.getId());
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        }
                    }
                });
            }
            else if (CAMApp.isChatOpen) {
                // When chat is enabled but the phonebook is closed, row and face taps behave the
                // same. They open a chat with anyone else, and the profile, with age and phone
                // visibility flags, for oneself or an empty id.
                mViewCache.rela_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isEmpty(staff.getId())
                            && !staff.getId().equals(CAMApp.getInstance().getSelfId())) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("user", staff.getId());
                            intent.putExtra("receive_type", 1);
                            intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp
                                .getInstance().getTenant(), staff.getId()));
                            // The chat is started for a result with request code 3 only when the
                            // context is an Activity; otherwise the tap starts nothing.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, 3);
                                ((Activity) context)
                                    .overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        }
                        else {
                            Intent intent = new Intent(context, ProfileEditingActivity.class);
                            intent.putExtra("back_type", 5);
                            intent.putExtra("extra_staff_id", staff.getId());
                            intent.putExtra("is_show_age", staff.isShowAge());
                            intent.putExtra("is_show_phone", staff.isShowTelephone());
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                            }
                        }
                    }
                });
                // Makes the same decision as the row tap above.
                mViewCache.iv_face.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!StringUtil.isEmpty(staff.getId())
                            && !staff.getId().equals(CAMApp.getInstance().getSelfId())) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("user", staff.getId());
                            intent.putExtra("receive_type", 1);
                            intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp
                                .getInstance().getTenant(), staff.getId()));
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, 3);
                                ((Activity) context)
                                    .overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        }
                        else {
                            Intent intent = new Intent(context, ProfileEditingActivity.class);
                            intent.putExtra("back_type", 5);
                            intent.putExtra("extra_staff_id", staff.getId());
                            intent.putExtra("is_show_age", staff.isShowAge());
                            intent.putExtra("is_show_phone", staff.isShowTelephone());
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                            }
                        }
                    }
                });
            }
            else {
                // When neither feature is open, listeners left by a recycled row are cleared so
                // that taps do nothing.
                mViewCache.rela_item.setOnClickListener(null);
                mViewCache.iv_face.setOnClickListener(null);
            }

            //长按头像，显示打电话或者发短信框
            if (StringUtil.isEmpty(staff.getId())
                || staff.getId().equals(CAMApp.getInstance().getSelfId())
                || CAMApp.isPhonebookOpen == false) {
                // Long press is switched off for an empty id, for one's own row, or when the
                // phonebook is closed.
                mViewCache.iv_face.setOnLongClickListener(null);
                mViewCache.rela_item.setOnLongClickListener(null);
            }
            else {
                // JudgePrivacyValue reporting 1 for this id while isShowTel is set only shows a
                // toast that the number is privacy protected; every other case opens the call and
                // text dialog. Returning true consumes the press so that the click listener does
                // not also fire.
                mViewCache.iv_face.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
                            if (CAMApp.getInstance().isShowTel) {
                                Toast
                                    .makeText(context,
                                        staff.getName() + "手机号已设置隐私保护",
                                        Toast.LENGTH_LONG)
                                    .show();
                            }
                            else {
                                final String tel = staff.getDefaultMobile();
                                showCallAndMsgDialog(tel, staff);
                            }
                        }
                        else {
                            final String tel = staff.getDefaultMobile();
                            showCallAndMsgDialog(tel, staff);
                        }

                        return true;
                    }
                });
                // Uses the same privacy check and dialog as the face long press.
                mViewCache.rela_item.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
                            if (CAMApp.getInstance().isShowTel) {
                                Toast
                                    .makeText(context,
                                        staff.getName() + "手机号已设置隐私保护",
                                        Toast.LENGTH_LONG)
                                    .show();
                            }
                            else {
                                final String tel = staff.getDefaultMobile();
                                showCallAndMsgDialog(tel, staff);
                            }
                        }
                        else {
                            final String tel = staff.getDefaultMobile();
                            showCallAndMsgDialog(tel, staff);
                        }
                        return true;
                    }
                });
            }
        }
        else
            mViewCache.rela_item.setVisibility(View.GONE);
        return mView;

    }

    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;

    }

    /**
     * Like setPeopleList, this asks for no redraw.
     */
    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }

    /** 显示电话/短信对话框的列表数据 */
    private void initCallMsgDialogList() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("pic", R.drawable.commu_call);
        map.put("title", "打电话");
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("pic", R.drawable.commu_msg);
        map1.put("title", "发短信");
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("pic", R.drawable.commu_save);
        map2.put("title", "存到手机");

        // Added in this order, which fixes the positions 0, 1 and 2 handled in
        // showCallAndMsgDialog.
        callMsgList.add(map);
        callMsgList.add(map1);
        callMsgList.add(map2);
    }

    /**
     * Formats epoch milliseconds with the pattern yyyy-MM-dd HH:mm in the device's default time
     * zone.
     */
    private String transferLongToDate(Long mills) {
        Date date = new Date(mills);
        String strs = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(strs);
        return sdf.format(date);
    }

    /**
     * Row view holder kept in each row's tag, so its views are looked up once per inflation.
     */
    static class ItemViewCache {

        public TextView tv_name; // 姓名
        public TextView tv_addr; // 地址
        public TextView tv_updateTime; // 更新时间
        public RelativeLayout rela_item; // 条目

        public CircleTextImageView iv_face; // 头像
    }

    /**
     * Created on first use by either save path and reused after that.
     */
    private CallMsgDlgUtil callMsgDlgUtil;

    /**
     * Does nothing when the number is empty. Otherwise it shows a dialog titled with the staff
     * name; position 0 dials, 1 composes a text and 2 saves to contacts, and each one dismisses
     * the dialog first.
     */
    private void showCallAndMsgDialog(final String tel, final Staff staff) {
        if (!StringUtil.isEmpty(tel)) {
            final BlueDialog callMsgDialog = new BlueDialog(context);
            callMsgDialog.setCanceledOnTouchOutside(true);
            callMsgDialog.setTitle(staff.getName());

            callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            callMsgDialog.dismiss();
                            CellPhoneApplication.takeCall(context, tel);
                            break;
                        case 1:
                            callMsgDialog.dismiss();
                            CellPhoneApplication.takeMessage(context, tel);
                            break;
                        case 2:
                            callMsgDialog.dismiss();
                            // Get the ones from Dangerous Permissions.
                            String[] permissions = new String[] {

                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS };

                            // Both contacts permissions are requested because saving first reads
                            // the existing contacts for the number and then writes one; a denial
                            // only shows a short toast.
                            Helper.getPermission(context, permissions,
                                new PermissionManager.PermissionsListener() {

                                    @Override
                                    public void onPermissionGranted() {

                                        try {
                                            // Looks up the contact names stored for the default
                                            // mobile number. With none, the contact is added at
                                            // once; if any name equals the staff name, a toast
                                            // reports it and nothing is saved; otherwise the user
                                            // is asked about the first name found.
                                            ArrayList<String> nameStr = CellPhoneApplication
                                                .selectByNumber(context, staff.getDefaultMobile());
                                            if (nameStr == null || nameStr.size() == 0) {
                                                if (callMsgDlgUtil == null)
                                                    callMsgDlgUtil = new CallMsgDlgUtil(context);
                                                CellPhoneApplication.addContact(staff.getName(),
                                                    staff.getDefaultMobile(),
                                                    callMsgDlgUtil.getOfficeTel(staff),
                                                    staff.getEmail(),
                                                    callMsgDlgUtil.getStaffFace(staff),
                                                    staff.getMobile(),
                                                    staff.getAddress(),
                                                    staff.getZipcode(),
                                                    callMsgDlgUtil.getFax(staff));
                                            }
                                            else {
                                                if (nameStr != null) {
                                                    boolean isExist = false;
                                                    for (int i = 0; nameStr != null
                                                        && i < nameStr.size(); i++) {
                                                        if (!StringUtil.isEmpty(nameStr.get(i))
                                                            && nameStr.get(i)
                                                                .equals(staff.getName())) {
                                                            T.show(CAMApp.getInstance(),
                                                                "手机中已存在该联系人",
                                                                Toast.LENGTH_LONG);
                                                            isExist = true;
                                                            // Leaves onPermissionGranted, which skips the
                                                            // confirmation dialog.
                                                            return;
                                                        }
                                                    }
                                                    if (!isExist && nameStr.size() > 0
                                                        && !StringUtil.isEmpty(nameStr.get(0))) {
                                                        showAddConDialog(nameStr.get(0), staff);
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            // Any failure while reading or writing contacts is
                                            // printed and otherwise ignored.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(
                                        @NonNull
                                        List<PermissionManager.NoPermission> permissions) {
                                        super.onPermissionDenied(permissions);
                                        T.showShort(context, "无通讯录权限");
                                    }

                                });
                            break;
                    }
                }
            });
            callMsgDialog.showDialog();
        }

    }

    /**
     * Non-cancelable confirmation shown when the number is already saved under another name; the
     * message joins that name directly with the number. Saving adds the same fields as the direct
     * path in showCallAndMsgDialog.
     */
    public void showAddConDialog(String name, final Staff staff) {
        final CustomDialog mDialog = new CustomDialog(context);
        mDialog.setTitle("提示");
        mDialog.setMessage("联系人(" + name + staff.getDefaultMobile() + ")已存在，是否继续保存？");
        mDialog.setCancelable(false);
        mDialog.setPositiveButton("保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                try {
                    CAMLog.i("form", "add name=" + staff.getName());
                    if (callMsgDlgUtil == null)
                        callMsgDlgUtil = new CallMsgDlgUtil(context);
                    CellPhoneApplication.addContact(staff.getName(),
                        staff.getDefaultMobile(),
                        callMsgDlgUtil.getOfficeTel(staff),
                        staff.getEmail(),
                        callMsgDlgUtil.getStaffFace(staff),
                        staff.getMobile(),
                        staff.getAddress(),
                        staff.getZipcode(),
                        callMsgDlgUtil.getFax(staff));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }

    /**
     * Returns the last len characters of str, so len 2 with "ABCD" gives "CD". A len larger than
     * the string or below zero throws StringIndexOutOfBoundsException.
     */
    public String getTrustTime(int len, String str) {
        int l = str.length();
        return str.substring(l - len, l);
    }

    /**
     * Builds the record request for one staff member and posts it asynchronously; the reply
     * reaches the getCheckList Handler field, which shares this method's name.
     */
    public void getCheckList(String staffId) {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null id simply leaves the staffid key out.
            if (null != staffId) {
                jsonObj.put(JK_STAFF_ID, staffId);
            }
            // From the overtime view the request carries the activity's start and finish times;
            // otherwise it sends offset 0 and limit -1 instead of a range.
            if (mActivity.isFromOvertime()) {
                jsonObj.put("starttime", mActivity.getStartTime());
                jsonObj.put("finishtime", mActivity.getFinishTime());
            }
            else {
                jsonObj.put("offset", 0);
                jsonObj.put("limit", -1);
            }
        }
        catch (JSONException e) {
            // A JSON error is printed, and the partly built body is still sent.
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(CAMApp.getInstance()
            .getRequestUrl()
            .req(RequestURL.Path.CheckList));
        StringEntity requestEntity = null;
        try {
            // The body is encoded as UTF-8; if that charset were rejected, the entity would stay
            // null and be set as null.
            requestEntity = new StringEntity(jsonObj.toString(), "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(requestEntity);
        // The task receives the Handler below, which it messages with the result.
        GetStaffCheckListAsyncTask getStaffCheckListTask = new GetStaffCheckListAsyncTask(context,
            getCheckList);
        getStaffCheckListTask.execute(new HttpJson(httpPost));
    }

    /**
     * Sorts in place by the checktime long inside each entry's json_data string. With timeDec true
     * the order is newest first: times 5 and 9 compare as negative, flag becomes 1, and 9 sorts
     * before 5. With false the ascending compareTo result is used as it is.
     */
    private void sort(ArrayList<Map<String, Object>> list, final boolean timeDec) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {

            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                int flag = 0;
                // Null entries, and entries whose JSON cannot be parsed or lacks checktime,
                // compare as equal to anything.
                if (null == lhs || null == rhs) {
                    return flag;
                }
                JSONObject jsonObjOrg;
                JSONObject jsonObjDest;
                try {
                    jsonObjOrg = new JSONObject((String) lhs.get("json_data"));

                    jsonObjDest = new JSONObject((String) rhs.get("json_data"));
                    Long timeOrg = Long.valueOf(jsonObjOrg.getLong("checktime"));
                    Long timeDest = Long.valueOf(jsonObjDest.getLong("checktime"));

                    int tagTime = timeOrg.compareTo(timeDest);
                    if (timeDec) {
                        if (tagTime < 0) {
                            flag = 1;
                        }
                        else if (tagTime > 0) {
                            flag = -1;
                        }
                    }
                    else {
                        flag = tagTime;
                    }
                }
                catch (JSONException e) {
                    return 0;
                }
                return flag;
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the adapter. Only what 0 is acted on; other values are ignored.
     */
    private Handler getCheckList = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                mList = null;
                mList = new ArrayList<Map<String, Object>>();
                // The list from the checklist extra replaces the two assignments just before it.
                mList = (ArrayList<Map<String, Object>>) bundle.getSerializable("checklist");

                // Stored application-wide before the sort below runs.
                CAMApp.getInstance().setMyAttendList(mList);

                // Newest records come first before the list goes into the intent.
                sort(mList, true);

                Intent locationHistroyIntent = new Intent();
                locationHistroyIntent.setClass(context, CheckListLocationViewActivity.class);

                locationHistroyIntent.putExtra("isHaveNoLocation", false);
                locationHistroyIntent.putExtra("isAllNoLocation", false);
                locationHistroyIntent.putExtra("CheckListData", mList);
                locationHistroyIntent.putExtra("LayoutProportion", layoutProportion);
                locationHistroyIntent.putExtra("isFromLocView", false);
                locationHistroyIntent.putExtra("isFromPush", false);
                locationHistroyIntent.putExtra("intentType", -1);
                // The title uses the full name that the row click put into staffName.
                locationHistroyIntent.putExtra("titleText", staffName);

                context.startActivity(locationHistroyIntent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right_null,
                    R.anim.slide_in_left_null);
            }
        }
    };
    /**
     * JSON key for the staff id in the record request body.
     */
    private static final String JK_STAFF_ID = "staffid";
}
