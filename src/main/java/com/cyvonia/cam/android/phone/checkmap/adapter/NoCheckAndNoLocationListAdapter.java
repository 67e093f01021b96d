/*
 * Binds a mixed list of group headers and staff rows for a NoCheckAndNoLocationListActivity,
 * choosing the row layout from each Staff entry's list type. getView fills each staff row with an
 * avatar (name initials on a color, an image loaded through the shared ImageWorker, or a default
 * face), the phone number and the last check time. It attaches tap and long-press handlers that
 * depend on the global CAMApp flags isChatOpen and isPhonebookOpen and on whether the row is the
 * current user. In one tap path, getCheckList posts a JSON request through
 * GetStaffCheckListAsyncTask, and the getCheckList Handler receives the reply, sorts it by check
 * time and opens CheckListLocationViewActivity. staffName is set at tap time and read in that
 * Handler. Long-pressing another staff member opens a call, message or save-contact menu built
 * from callMsgList.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.cyvonia.cam.android.phone.checkmap.activity.NoCheckAndNoLocationListActivity;
import com.cyvonia.cam.android.phone.checkmap.task.GetStaffCheckListAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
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
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose rows come straight from staffList by position; every staff row is rebound on each
 * getView call, so handlers and text from a recycled view are overwritten or cleared.
 */
public class NoCheckAndNoLocationListAdapter extends BaseAdapter {
    /** 上下文 */
    private Context mContext;
    /** 列表 */
    private ArrayList<Staff> staffList;
    /**
     * Check records from the most recent check-list reply; the Handler replaces it and hands it to
     * the location view as an intent extra.
     */
    private ArrayList<Map<String, Object>> mList=new ArrayList<Map<String, Object>>();
    /** Adapter填充器 */
    private LayoutInflater inflater;
    /**
     * JSON key under which getCheckList sends the tapped staff member's id.
     */
    private static final String JK_STAFF_ID = "staffid";
    /**
     * Row size proportions, fetched from CAMApp only when a row is inflated, so this stays null
     * until the first inflation; the Handler also passes it on as an intent extra.
     */
    private LayoutProportion ss;
    /**
     * Same object as mContext; the constructor casts, so any other kind of Context fails with
     * ClassCastException.
     */
    private NoCheckAndNoLocationListActivity mActivity;
    /**
     * Name of the staff member whose row was tapped last; the Handler uses it as the title of the
     * opened screen when the reply arrives.
     */
    private String staffName;
    /**
     * Avatar loader shared through CAMApp when one exists; the constructor configures it for
     * thumbnails with a placeholder head.
     */
    private ImageWorker mImageWorker;

    /**
     * Keeps a reference to the given list rather than a copy and builds the three long-press menu
     * entries. It then takes the app-wide avatar ImageWorker, calling restore on it when reused or
     * creating one when absent. Thumbnail mode, no fade-in and the default head placeholder are
     * set on either instance.
     */
    public NoCheckAndNoLocationListAdapter(Context context,
                                           ArrayList<Staff> mList) {
        this.mContext = context;
        this.mActivity = (NoCheckAndNoLocationListActivity) mContext;
        this.staffList = mList;
        this.inflater = LayoutInflater.from(context);
        initCallMsgDialogList();
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.chat_default_head);
    }

    @Override
    public int getCount() {
        // Row count is the size of staffList, which getView and getItemViewType index by position.
        return staffList.size();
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
     * View type codes returned by getItemViewType; ListView uses them as recycle-bin indices, so
     * they must stay within 0 to getViewTypeCount() minus one.
     */
    private final int ISSTAFF = 1;
    private final int ISGROUP = 0;

    @Override
    public int getViewTypeCount() {
        // One type for group headers and one for staff rows, which keeps recycled views from being
        // handed to the wrong layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A list type of 0 marks a group header; any other value, for example 1, is treated as a
        // staff row.
        if(staffList.get(position).getListType() == ISGROUP) {
            return ISGROUP;
        }
        else {
            return ISSTAFF;
        }
    }

    /**
     * Replaces the list reference without notifyDataSetChanged, so the caller must trigger a
     * refresh itself.
     */
    public void setNoCheckAndNoLocationList(ArrayList<Staff> staffList) {// 添加
        this.staffList = staffList;
    }

    /**
     * Swaps in a new list and asks the list view to rebind all visible rows.
     */
    public void updataAdapter(ArrayList<Staff> mList) {// 数据刷新
        this.staffList = mList;
        notifyDataSetChanged();
    }

    /**
     * Holder for the header row's single name label, stored as the view tag.
     */
    public class GroupViewHolder {
        TextView groupName;
    }

    /**
     * Cached child views of a staff row, stored as the view tag so a recycled row needs no further
     * findViewById calls.
     */
    static class ItemViewCache {
        public CircleTextImageView iv_face;
        public TextView tv_name;
        public TextView tv_addr;
        public TextView tv_updateTime;
        public RelativeLayout rela_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both holders start empty; the one matching the row type is filled on inflation or
        // replaced by the recycled view's tag, and the other is discarded.
        GroupViewHolder holder = new GroupViewHolder();
        ItemViewCache cache = new ItemViewCache();
        int ITEMTYPE = getItemViewType(position);
        View v = convertView;
        // New view: the proportions are read first because the staff branch sizes the avatar and
        // the row from them.
        if(convertView== null) {
                ss=CAMApp.getInstance().getProportion();
            inflater = LayoutInflater.from(mContext);
            switch (ITEMTYPE) {
                case ISGROUP:
                    v = inflater.inflate(
                            R.layout.list_item_nocheckandnolocation_group,
                            parent, false);
                    holder.groupName = (TextView) v
                            .findViewById(R.id.nocheck_groupname);
                    v.setTag(holder);
                    break;
                case ISSTAFF:
                    v = inflater.inflate(R.layout.list_item_people_detail, parent,
                            false);

                    cache.iv_face = (CircleTextImageView) v
                            .findViewById(R.id.iv_listview_people_detail_face);
                    cache.tv_name = (TextView) v
                            .findViewById(R.id.tv_listview_people_detail_name);
                    cache.tv_addr = (TextView) v
                            .findViewById(R.id.tv_listview_people_detail_addr);
                    cache.tv_updateTime = (TextView) v
                            .findViewById(R.id.tv_listview_people_detail_updateTime);

                    cache.rela_item=(RelativeLayout) v.findViewById(R.id.rela_people_detail_item);
                    // The avatar is made square at ss.item_face and the row height is fixed at
                    // ss.itemH.
                    cache.iv_face.getLayoutParams().height = ss.item_face;
                    cache.iv_face.getLayoutParams().width = ss.item_face;
                    cache.rela_item.getLayoutParams().height = ss.itemH;

                    v.setTag(cache);
                    break;
            }
        } else {
            // Recycled view: because the view type separates headers from staff rows, the tag on
            // convertView is the holder type cast here.
            switch (ITEMTYPE) {
                case ISGROUP:
                    v = convertView;
                    holder = (GroupViewHolder) v.getTag();
                    break;
                case ISSTAFF:
                    v = convertView;
                    cache = (ItemViewCache) v.getTag();
                    break;
            }
        }
        switch (ITEMTYPE) {
            case ISGROUP:
                holder.groupName.setText(staffList.get(position)
                        .getGroupName());
                break;
            case ISSTAFF:
                final Staff staff = staffList.get(position);
                // A null entry hides the row's layout and skips all further binding.
                if (staff==null){
                    cache.rela_item.setVisibility(View.GONE);
                    break;
                }
                // 图像类型（1为char，2为文件,默认18(默认头像)）
                if(staff!=null){
                    // Avatar text is the last two characters of the name, for example a
                    // three-character name keeps its second and third characters; names of two or
                    // fewer characters are used whole.
                    String staffFace=staff.getName();
                    if(staffFace.length() > 2) {
                        staffFace=staffFace.substring(staffFace.length() - 2);
                    }
                    AvatarImage tmpAvtarImageObj=staff.getIconCustom();
                    if(tmpAvtarImageObj!=null) {
                        // Type 1 avatars keep a 1-based index in their name field, so a name of
                        // "3" selects CAMApp.osFaceImg[2] as the fill color; a non-numeric name
                        // throws NumberFormatException here.
                        if(tmpAvtarImageObj.getType() == 1) {
                            cache.iv_face.setText(staffFace);
                            cache.iv_face
                                    .setFillColorResource(CAMApp.osFaceImg[Integer
                                            .parseInt(tmpAvtarImageObj.getName()) - 1]);
                            // The drawable is cleared so that the colored circle with the white
                            // initials shows instead of a previous image.
                            cache.iv_face.setImageDrawable(null);
                            cache.iv_face.setTextColor(Color.WHITE);
                        } else if(tmpAvtarImageObj.getType() == 2) {
                            // Type 2 avatars are image files; any text left from a recycled row is
                            // cleared first.
                            cache.iv_face.setText("");
                            String picName=tmpAvtarImageObj.getName();
                            if(!StringUtil.isEmpty(picName)) {
                                // Position of the first dot in the file name; it ends the
                                // upload-time part, or is -1 when there is no extension.
                                int pointModelCode=picName.indexOf(".");

                                PicInfo obj=new PicInfo();
                                obj.setPicName(picName);
                                if(!StringUtil.isEmpty(tmpAvtarImageObj.getFileId())) {
                                    obj.setFileId(tmpAvtarImageObj.getFileId());
                                    try {
                                        // The upload time is the text after the first underscore,
                                        // up to the dot or the end; "face_1700.png" gives 1700.
                                        // Parse failures are swallowed, leaving the upload time
                                        // unchanged.
                                        if(pointModelCode == -1) {
                                            obj.setUploadTime(Long.valueOf(picName
                                                    .substring(picName.indexOf("_") + 1,
                                                            picName.length())));
                                        } else {
                                            obj.setUploadTime(Long.valueOf(picName
                                                    .substring(picName.indexOf("_") + 1,
                                                            pointModelCode)));
                                        }
                                    } catch(Exception e) {
                                    }

                                    // A zero upload time falls back to the eighteenth face
                                    // background; otherwise the staff id is attached and the image
                                    // is fetched asynchronously into the avatar view.
                                    if(obj.getUploadTime() == 0) {
                                        cache.iv_face
                                                .setBackgroundResource(CAMApp.osFaceImg[17]);
                                    } else {
                                        obj.setStaffID(staff.getId());
                                        mImageWorker.loadImage(position, obj, cache.iv_face, null,
                                                "small", null, 5);
                                    }
                                } else {
                                    // 没有头像文件时，取人名后两个字符
                                    String nameTemp=staff.getName();
                                    // Without a file id the avatar falls back to the two-character
                                    // initials on the fixed header6 color.
                                    if(nameTemp.length() > 2) {
                                        nameTemp=nameTemp.substring(nameTemp.length() - 2);
                                    }
                                    cache.iv_face.setFillColorResource(R.color.header6);
                                    cache.iv_face.setText(nameTemp);
                                    cache.iv_face.setImageDrawable(null);
                                }
                            } else {
                                // An empty picture name shows the default face18 drawable.
                                cache.iv_face.setImageResource(R.drawable.face18);
                            }
                        }
                    } else {
                        // A staff entry with no avatar info also gets the default face.
                        cache.iv_face.setImageResource(R.drawable.face18);
                    }
                }
                // 图像设置结束

                cache.tv_name.setText(staff.getName());
                // A null mobile shows a "phone not available" placeholder, so recycled rows never
                // keep another person's number.
                if(staff.getMobile()!=null){
                    cache.tv_addr.setText(staff.getMobile());
                }else {
                    cache.tv_addr.setText("未取到电话");
                }

                // Check type 0 appends "check-in" and 1 appends "check-out" to the friendly time;
                // any other type clears the text.
                if (staff.getCheckType() == 0){
                    cache.tv_updateTime.setText(TimeUtil.getFriendlyChatTime(staff.getCheckTime(),true) + "签到");
                }else if (staff.getCheckType() == 1){
                    cache.tv_updateTime.setText(TimeUtil.getFriendlyChatTime(staff.getCheckTime(),true) + "签退");
                }
                else
                cache.tv_updateTime.setText("");
                // Another person's row while the phonebook is closed gets chat-style tap handlers.
                // The current user's row, or any row while the phonebook is open, gets the
                // check-list handlers in the else branch.
                if(!CAMApp.selfId.equals(staff.getId())
                        && !CAMApp.isPhonebookOpen) {
                    // Without chat both handlers are cleared, because a recycled row would
                    // otherwise keep handlers bound to its previous staff member.
                    if(CAMApp.isChatOpen) {
                        // 可以和其他人聊天，个人资料修改
                        cache.rela_item.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // An empty id or one equal to getSelfId() opens profile editing
                                // with back_type 5 and the staff's visibility flags. Otherwise a
                                // chat with this staff member opens for result with request code
                                // 3, but only when the context is an Activity.
                                if(StringUtil.isEmpty(staff.getId())
                                        || staff.getId().equals(
                                        CAMApp.getInstance().getSelfId())) {
                                    Intent intent=new Intent(mContext,
                                            ProfileEditingActivity.class);
                                    intent.putExtra("back_type", 5);
                                    intent.putExtra("extra_staff_id", staff.getId());
                                    intent.putExtra("is_show_age",
                                            staff.isShowAge());
                                    intent.putExtra("is_show_phone",
                                            staff.isShowTelephone());

                                    mContext.startActivity(intent);
                                    if(mContext instanceof Activity) {
                                        ((Activity) mContext).overridePendingTransition(
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                } else {
                                    Intent intent=new Intent(mContext, ChatActivity.class);
                                    intent.putExtra("user", staff.getId());
                                    intent.putExtra("receive_type", 1);
                                    intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp
                                            .getInstance().getTenant(), staff.getId()));
                                    if(mContext instanceof Activity) {
                                        ((Activity) mContext).startActivityForResult(intent, 3);
                                        ((Activity) mContext).overridePendingTransition(
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }

                            }
                        });
                        // The avatar repeats the row's tap logic so either target behaves the
                        // same.
                        cache.iv_face.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if(StringUtil.isEmpty(staff.getId())
                                        || staff.getId().equals(CAMApp.getInstance().getSelfId())) {
                                    Intent intent=new Intent(mContext, ProfileEditingActivity.class);
                                    intent.putExtra("back_type", 5);
                                    intent.putExtra("extra_staff_id", staff.getId());
                                    intent.putExtra("is_show_age",
                                            staff.isShowAge());
                                    intent.putExtra("is_show_phone",
                                            staff.isShowTelephone());

                                    mContext.startActivity(intent);
                                    if(mContext instanceof Activity) {
                                        ((Activity) mContext).overridePendingTransition(
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                } else {
                                    Intent intent=new Intent(mContext, ChatActivity.class);
                                    intent.putExtra("user", staff.getId());
                                    intent.putExtra("receive_type", 1);
                                    intent.putExtra("user_name", GetUserUtil.getStaffName(CAMApp
                                            .getInstance().getTenant(), staff.getId()));
                                    if(mContext instanceof Activity) {
                                        ((Activity) mContext).startActivityForResult(intent, 3);
                                        ((Activity) mContext).overridePendingTransition(
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }
                            }
                        });
                    } else {
                        // 不可以和其他人聊天
                        cache.rela_item.setOnClickListener(null);
                        // Clearing matters for the same recycling reason as the chat handlers
                        // above.
                        cache.iv_face.setOnClickListener(null);
                    }
                } else {// 本人或通讯录已开启
                    // In this branch a row tap either opens profile editing for an entry without
                    // an id or loads that person's check records.
                    cache.rela_item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Acts only when the tapped layout's parent carries an ItemViewCache
                            // tag, as set on staff row roots in getView; otherwise the tap is
                            // ignored.
                            if(!(((View) v.getParent()).getTag() instanceof ItemViewCache)) {
                            } else {
                                if(StringUtil.isEmpty(staff.getId())) {
                                    Intent intent=new Intent(mContext, ProfileEditingActivity.class);
                                    intent.putExtra("back_type", 5);
                                    intent.putExtra("extra_staff_id",
                                            staff.getId());
                                    mContext.startActivity(intent);
                                    if(mContext instanceof Activity) {
                                        ((Activity) mContext)
                                                .overridePendingTransition(R.anim.push_left_in,
                                                        R.anim.push_left_out);
                                    }
                                } else {
                                    // The name is stored before the request because the reply
                                    // arrives later in the Handler, which reads it as the screen
                                    // title.
                                    staffName=staff.getName();
                                    getCheckList(staff.getId());
                                }
                            }
                        }
                    });
                    // An avatar tap in this branch plays a fade animation and always opens profile
                    // editing with back_type 15, whatever the id.
                    cache.iv_face.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(AnimationUtils.loadAnimation(
                                    mContext, R.anim.grid_item_alpha_anim));
                            Intent intent=new Intent(mContext,
                                    ProfileEditingActivity.class);
                            intent.putExtra("back_type", 15);
                            intent.putExtra("extra_staff_id",
                                    staff.getId());
                            mContext.startActivity(intent);
                            if(mContext instanceof Activity) {
                                ((Activity) mContext).overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }

                    });
                }
                // Long-press menus exist only for other people with a non-empty id and only while
                // the phonebook is open; every other case clears both long-press handlers.
                if(!(StringUtil.isEmpty(staff.getId()))
                        && !staff.getId().equals(
                        CAMApp.getInstance().getSelfId())) {
                    if(CAMApp.isPhonebookOpen) {
                        cache.iv_face
                                .setOnLongClickListener(new OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        // When isContainId returns 1 and isShowTel is set, a
                                        // privacy toast is shown instead of the menu; all other
                                        // cases open the menu for the default mobile. Returning
                                        // true consumes the press so no tap follows.
                                        if(JudgePrivacyValue
                                                .isContainId(staff.getId()) == 1) {
                                            if(CAMApp
                                                    .getInstance().isShowTel) {
                                                Toast.makeText(mContext,
                                                                staff.getName() + "手机号已设置隐私保护",
                                                                Toast.LENGTH_LONG)
                                                        .show();
                                            } else {
                                                String mobile=staff.getDefaultMobile();
                                                showCallAndMsgDialog(mobile, staff);
                                            }
                                        } else {
                                            String mobile=staff.getDefaultMobile();
                                            showCallAndMsgDialog(mobile, staff);
                                        }
                                        return true;
                                    }
                                });
                        cache.rela_item
                                .setOnLongClickListener(new OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        if(JudgePrivacyValue
                                                .isContainId(staff.getId()) == 1) {
                                            if(CAMApp
                                                    .getInstance().isShowTel) {
                                                Toast.makeText(mContext,
                                                                staff.getName() + "手机号已设置隐私保护",
                                                                Toast.LENGTH_LONG)
                                                        .show();
                                            } else {
                                                String mobile=staff.getDefaultMobile();
                                                showCallAndMsgDialog(mobile, staff);
                                            }
                                        } else {
                                            String mobile=staff.getDefaultMobile();
                                            showCallAndMsgDialog(mobile, staff);
                                        }
                                        return true;
                                    }
                                });
                    } else {
                        // Cleared so a recycled row loses long-press handlers from an earlier
                        // binding.
                        cache.iv_face.setOnLongClickListener(null);
                        cache.rela_item.setOnLongClickListener(null);
                    }
                } else {// 本人
                    // The current user's own row, or one without an id, never offers the call
                    // menu.
                    cache.iv_face.setOnLongClickListener(null);
                    cache.rela_item.setOnLongClickListener(null);
                }
                break;
        }
        return v;
    }

    /**
     * Menu entries in the order the dialog's click switch expects: 0 call, 1 text message, 2 save
     * to phone.
     */
    private ArrayList<HashMap<String, Object>> callMsgList=new ArrayList<HashMap<String, Object>>();
    /**
     * Created on first need by initCallMsgDlgUtil; both contact-saving paths call that method
     * before use.
     */
    private CallMsgDlgUtil callMsgDlgUtil;
    private HashMap<String, String> deptMap=null;

    /**
     * Each entry holds an icon resource under "pic" and a label under "title" for
     * BlueDialog.setItems; adding or reordering entries requires the same change in the position
     * switch.
     */
    private void initCallMsgDialogList() {

        HashMap<String, Object> map=new HashMap<String, Object>();
        map.put("pic", R.drawable.commu_call);
        map.put("title", "打电话");
        HashMap<String, Object> map1=new HashMap<String, Object>();
        map1.put("pic", R.drawable.commu_msg);
        map1.put("title", "发短信");
        HashMap<String, Object> map2=new HashMap<String, Object>();
        map2.put("pic", R.drawable.commu_save);
        map2.put("title", "存到手机");
        callMsgList.add(map);
        callMsgList.add(map1);
        callMsgList.add(map2);

    }

    /**
     * Asks whether to save again when the phone already holds this number under another name,
     * shown with the number. Saving writes the full contact with office phone, face, fax and
     * address details from CallMsgDlgUtil; any exception is only printed.
     */
    public void showAddConDialog(String name, final Staff staff) {
        final CustomDialog mDialog=new CustomDialog(mContext);
        mDialog.setTitle("提示");
        mDialog.setMessage("联系人(" + name + staff.getDefaultMobile()
                + ")已存在，是否继续保存？");
        // Not cancelable, so the user must pick save or cancel.
        mDialog.setCancelable(false);
        mDialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                try {
                    CAMLog.i("form", "add name=" + staff.getName());
                    // Ensures the helper exists before its getters are used in the addContact
                    // call.
                    initCallMsgDlgUtil();
                    CellPhoneApplication.addContact(staff.getName(), staff
                            .getDefaultMobile(), callMsgDlgUtil
                            .getOfficeTel(staff), staff.getEmail(),
                            callMsgDlgUtil.getStaffFace(staff), staff.getMobile(),
                            staff.getAddress(), staff.getZipcode(),
                            callMsgDlgUtil.getFax(staff));
                } catch(Exception e) {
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

    private void initCallMsgDlgUtil() {
        if(callMsgDlgUtil==null) {
            callMsgDlgUtil=new CallMsgDlgUtil(mContext);
        }
    }

    /**
     * An empty number shows no menu at all; otherwise a titled dialog lists the three callMsgList
     * actions.
     */
    private void showCallAndMsgDialog(final String call, final Staff staff) {
        if(!StringUtil.isEmpty(call)) {
            final BlueDialog dlg=new BlueDialog(mContext);
            dlg.setCanceledOnTouchOutside(true);
            dlg.setTitle(staff.getName());
            dlg.setItems(callMsgList, new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    // The position is the index in callMsgList, and every action closes the dialog
                    // first.
                    switch(position) {
                        case 0:
                            dlg.dismiss();
                            CellPhoneApplication.takeCall(mContext, call);
                            break;
                        case 1:
                            dlg.dismiss();
                            CellPhoneApplication.takeMessage(mContext, call);
                            break;
                        case 2:
                            dlg.dismiss();
                            // Read access is needed to look up existing contacts by number and
                            // write access to insert the new one.
                            String[] permission={
                                    Manifest.permission.READ_CONTACTS,
                                    Manifest.permission.WRITE_CONTACTS};
                            Helper.getPermission(mContext, permission,
                                    new PermissionsListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            try {
                                                // The lookup returns names stored under the default
                                                // mobile. If one of them equals the staff name, a
                                                // "contact already exists" toast is shown. If none
                                                // does and the first name is non-empty, the confirm
                                                // dialog opens. If the first name is empty, nothing
                                                // happens. A null or empty result adds the contact
                                                // directly.
                                                ArrayList<String> contactList=CellPhoneApplication
                                                        .selectByNumber(mContext, staff
                                                                .getDefaultMobile());
                                                if(contactList != null
                                                        && contactList.size() != 0) {
                                                    boolean isContact=false;
                                                    if(contactList != null) {
                                                        for(int i=0; i < contactList
                                                                .size(); i++) {
                                                            String name=contactList.get(i);
                                                            if(!StringUtil.isEmpty(name)
                                                                    && name.equals(staff.getName())) {
                                                                isContact=true;
                                                                T
                                                                        .show(CAMApp.getInstance(),
                                                                                "手机中已存在该联系人",
                                                                                Toast.LENGTH_LONG);
                                                                break;
                                                            }
                                                        }
                                                        if((!isContact) && contactList.size() > 0
                                                                && !StringUtil.isEmpty(contactList
                                                                .get(0))) {
                                                            showAddConDialog(contactList.get(0), staff);
                                                        }
                                                        return;
                                                    }
                                                } else {
                                                    initCallMsgDlgUtil();
                                                    CellPhoneApplication.addContact(staff.getName(),
                                                            staff.getDefaultMobile(),
                                                            callMsgDlgUtil
                                                                    .getOfficeTel(staff),
                                                            staff.getEmail(),
                                                            callMsgDlgUtil
                                                                    .getStaffFace(staff),
                                                            staff.getMobile(),
                                                            staff.getAddress(),
                                                            staff.getZipcode(),
                                                            callMsgDlgUtil
                                                                    .getFax(staff));
                                                }
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissionList) {
                                            // A denial shows a short "no contacts permission"
                                            // toast and saves nothing.
                                            super.onPermissionDenied(deniedPermissionList);
                                            T.showShort(mContext,
                                                    "无通讯录权限");
                                        }
                                    });
                            break;
                        default:
                            break;
                    }
                }
            });
            dlg.showDialog();
        }
    }

    /**
     * Returns the last num characters, so num 3 on "abcdefgh" gives "fgh"; a num larger than the
     * length throws StringIndexOutOfBoundsException.
     */
    public String getTrustTime(int num, String dateTime) {
        int len=dateTime.length();
        String mTime = dateTime.substring(len - num, len);
        return mTime;
    }

    /**
     * Message code that GetStaffCheckListAsyncTask sends to the Handler when there are no records,
     * matched by the Handler's first case.
     */
    private static final int checkListIsNull=-1;

    /**
     * 获取打卡地点列表
     *
     * @param userId
     */
    public void getCheckList(String userId) {
        // In overtime mode the activity's time window is widened by one hour, 3,600,000 ms, on
        // each side; for example a 09:00 to 18:00 window becomes 08:00 to 19:00. Otherwise offset
        // 0 and limit -1 are sent.
        JSONObject job=new JSONObject();
        try {
            if(mActivity.isFromOvertime()) {
                job.put("starttime", mActivity.getStartTime() - 60 * 60 * 1000);
                job.put("finishtime", mActivity.getFinishTime() + 60 * 60 * 1000);
            } else {
                job.put("offset", 0);
                job.put("limit", -1);
            }
            if(null != userId) {
                // The id is also stored globally in CAMApp.userId before being added to the
                // request.
                CAMApp.userId=userId;
                job.put(JK_STAFF_ID, userId);
            }

            Log.v("submit", job.toString());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        RequestURL requestURL=CAMApp.getInstance().getRequestUrl();
        HttpPost request=new HttpPost(
                requestURL.req(RequestURL.Path.CheckList));
        // UTF-8 is always supported by the platform, so the entity is created and attached as the
        // request body.
        StringEntity p=null;
        try {
            p=new StringEntity(job.toString(), HTTP.UTF_8);
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(p);
        // The task gets the Handler, so the reply is delivered as messages on the thread that
        // created this adapter.
        GetStaffCheckListAsyncTask task=new GetStaffCheckListAsyncTask(
                mContext, getCheckList);
        task.execute(new HttpJson(request));
    }



    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the adapter. what -1 shows a "no check records" toast, what 0 carries the records
     * under "checklist", and any other code is ignored.
     */
    private Handler getCheckList=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case checkListIsNull:
                    Toast.makeText(mContext, "无打卡记录", Toast.LENGTH_SHORT).show();
                    break;
                case 0: {
                    Bundle bundle=msg.getData();
                    // The previous reply's list is cleared and then replaced by the deserialized
                    // records from the bundle.
                    mList.clear();
                    mList=(ArrayList<Map<String, Object>>) bundle
                            .getSerializable("checklist");
                    // Sorted with positive true, so the latest check time comes first before the
                    // list is sent as an extra.
                    sort(mList, true);
                    final Intent requestIntent=new Intent();
                    requestIntent.setClass(mContext,
                            CheckListLocationViewActivity.class);
                    // The extras describe a list in which every record lacks a location, opened
                    // from this list rather than from a location view or a push, with the tapped
                    // name as the title.
                    requestIntent.putExtra("isHaveNoLocation", true);
                    requestIntent.putExtra("isAllNoLocation", true);
                    requestIntent.putExtra("CheckListData", mList);
                    requestIntent.putExtra("LayoutProportion", ss);
                    requestIntent.putExtra("isFromLocView", false);
                    requestIntent.putExtra("isFromPush", false);
                    requestIntent.putExtra("intentType", -1);
                    requestIntent.putExtra("titleText", staffName);

                    // The cast assumes mContext is an Activity, which the constructor's cast
                    // already requires.
                    mContext.startActivity(requestIntent);
                    ((Activity)mContext).overridePendingTransition(R.anim.slide_in_right_null,
                            R.anim.slide_in_left_null);
                    break;
                }
            }
        }
    };

    /**
     * Orders records by the "checktime" field parsed from each map's "json_data" string. With
     * positive true the sign is flipped, giving descending order: times 100 and 200 compare as -1,
     * which becomes 1, so 200 sorts first. A null map or unparsable JSON compares as equal, which
     * leaves that pair's order to the sort.
     */
    private void sort(ArrayList<Map<String, Object>> list, boolean positive) {

        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> object1, Map<String, Object> object2) {

                int result=0;
                if(object1 != null && object2 != null) {
                    try {
                        JSONObject temp=new JSONObject(
                                (String) object1.get("json_data"));
                        JSONObject temp1=new JSONObject(
                                (String) object2.get("json_data"));
                        Long time1=Long.valueOf((temp.getLong("checktime")));
                        Long time2=Long.valueOf((temp1.getLong("checktime")));
                        result=time1.compareTo(time2);
                        if(positive) {
                            if(result < 0) {
                                result=1;
                            } else if(result > 0) {
                                result=-1;
                            }
                        }

                    } catch(JSONException e) {
                        return 0;
                    }
                }
                return result;
            }
        });
    }
}
