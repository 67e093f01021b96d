/*
 * Binds mission members to list rows that show an avatar, the member's name, the department and a
 * line of progress and last-update time. Clicks open a chat or a profile screen, and long presses
 * open a call-and-message dialog. The constructor sets up the avatar image worker. getView then
 * reads each member from currStaffList and picks an avatar source: a coloured text circle, a small
 * file already on disk, or a download through the worker. It also queries the tenant's department
 * and mission log databases for every bound row. setCurrStaffList only swaps the list reference,
 * so the list view sees the change only after the adapter reports a data change.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MissionMateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Staff> staffList = null;
    /**
     * Backs getCount and getView. The constructor points it at the caller's list itself, or at a
     * new empty list when the caller passes null, so getCount does not fail after construction.
     */
    private ArrayList<Staff> currStaffList = null;
    private HashMap<String, String> deptMap = null;
    private LayoutProportion ss;
    /**
     * Mission key for the mission log lookups that give each member's last progress and last send
     * time.
     */
    private String missId;
    
    /**
     * Builds the call-and-message dialog that both long-press handlers show.
     */
    private CallMsgDlgUtil dialogUtil;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String,Object>>(); 
    
    private ImageWorker mImageWorker;

    /**
     * Reuses the image worker held by the app and calls restore on it, or falls back to
     * ImageWorker.getInstance when the app has none. It then sets thumbnail mode, turns off
     * fade-in and uses the default head as the loading image.
     */
    public MissionMateAdapter(Context context, ArrayList<Staff> list, LayoutProportion ss, String missId) {
        this.context = context;
        this.staffList = list;
        this.ss = ss;
        this.missId = missId;
        
        if (list != null) {
            this.currStaffList = list;
        } else {
            this.currStaffList = new ArrayList<Staff>();
        }
        
        dialogUtil = new CallMsgDlgUtil(context);

        this.mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if(mImageWorker != null){
            mImageWorker.restore();
        }
        if(mImageWorker == null){
            this.mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.chat_default_head);
    }

    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    public void setCurrStaffList(ArrayList<Staff> list) {
        this.currStaffList = list;
    }

    @Override
    public int getCount() {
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
     * View holder stored in the row's tag, so a recycled row skips the findViewById lookups.
     */
    static class ItemViewCache {
        public CircleTextImageView face;
        public TextView name;
        public TextView depart;
        public TextView time;
        public RelativeLayout itemLayout;
        public RelativeLayout faceLayout;
        public RelativeLayout proLayout;
    }
    
    /**
     * A recycled view keeps its listeners, text and image, so each branch below sets or clears
     * them for the member now bound.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ItemViewCache cache = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mission_mate, null);
            cache = new ItemViewCache();
            cache.face = (CircleTextImageView) view.findViewById(R.id.item_mission_member_face);
            cache.name = (TextView) view.findViewById(R.id.item_mission_member_name);
            cache.depart = (TextView) view.findViewById(R.id.item_mission_member_depart);
            cache.time = (TextView) view.findViewById(R.id.item_mission_member_time);
            cache.itemLayout = (RelativeLayout) view.findViewById(R.id.item_mission_member_layout);
            cache.faceLayout = (RelativeLayout) view.findViewById(R.id.item_mission_member_face_layout);
            cache.proLayout = (RelativeLayout) view
                    .findViewById(R.id.item_mission_member_progress_layout);
            view.setTag(cache);
        } else {
            cache = (ItemViewCache) view.getTag();
        }
        // Sizes are set again on every bind from LayoutProportion. For example, with layoutW = 720
        // the department is 360 px wide and the name is 180 px wide.
        cache.face.getLayoutParams().height = ss.item_face;
        cache.face.getLayoutParams().width = ss.item_face;
        cache.itemLayout.getLayoutParams().height = ss.itemH;
        cache.depart.getLayoutParams().width = (int) (ss.layoutW * 0.5);
        cache.name.getLayoutParams().width = (int) (ss.layoutW * 0.25);
        
        final Staff mmi = currStaffList.get(position);
        cache.face.setTag(position);
        if (mmi != null) {
            cache.itemLayout.setVisibility(View.VISIBLE);
            String name = mmi.getName();
            // Avatar text uses only the last two characters of the name. For example, "ABCD"
            // becomes "CD".
            if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
            AvatarImage avatarImage = mmi.getIconCustom();
            if(avatarImage != null){
                // For type 1, the avatar name is parsed as a 1-based index into CAMApp.osFaceImg,
                // so "3" gives the fill colour osFaceImg[2]. The drawable is cleared so a recycled
                // row shows no old bitmap.
                if (avatarImage.getType() == 1) {
                    cache.face.setText(name);
                    cache.face.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(avatarImage.getName()) - 1]);
                    cache.face.setImageDrawable(null);
                } else if (avatarImage.getType() == 2) {
                    cache.face.setText("");
                    String avatarName = avatarImage.getName();
                    if (!StringUtil.isEmpty(avatarName)) {
                        // The dot index marks where the upload-time digits end when the avatar
                        // name has an extension.
                        int dotIndex = avatarName.indexOf(".");
                        final PicInfo picInfo = new PicInfo();
                        picInfo.setPicName(avatarName);
                        String picName = mmi.getName();
                        if (picName.length() > 2) {
                            picName = picName.substring(picName.length() - 2);
                        }
                        if(!StringUtil.isEmpty(avatarImage.getFileId())){
                            picInfo.setFileId(avatarImage.getFileId());
                        }
                        
                        if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                            picInfo.setFileId(avatarImage.getFileId());
                            // The upload time is parsed from the text between the first underscore
                            // and the dot, or the end of the name. For example, "abc_1234.jpg"
                            // gives 1234. A parse failure is ignored here, which leaves the upload
                            // time as the new PicInfo holds it.
                            try {
                                if (dotIndex == -1) {
                                    picInfo.setUploadTime(Long.valueOf(avatarName.substring(
                                            avatarName.indexOf("_") + 1, avatarName.length())));
                                } else {
                                    picInfo.setUploadTime(Long.valueOf(avatarName.substring(
                                            avatarName.indexOf("_") + 1, dotIndex)));
                                }
                            } catch (Exception e) {

                            }
                            // An upload time of 0 falls back to a text avatar coloured with
                            // osFaceImg[0] instead of loading an image.
                            if (picInfo.getUploadTime() == 0) {
                                cache.face.setFillColorResource(CAMApp.osFaceImg[0]);
                                cache.face.setText(picName);
                                cache.face.setImageDrawable(null);
                            } else {
                                cache.face.setText("");
                                picInfo.setStaffID(mmi.getId());
                                // The cached small avatar lives in the avatar directory under a
                                // "small_" prefix. The staff id is set on picInfo before this name
                                // is built and before the worker receives it.
                                String smallPath = FileUtils.getAvatarImagePathDir()
                                        + "/small_"
                                        + ImageUtils.getCamSuffixPicName(picInfo);
                                // A cached small file is loaded from disk; otherwise the worker
                                // fetches the "small" image for this row.
                                if (new File(smallPath).exists()) {
                                    ImageLoader.getInstance().loadImage(smallPath, cache.face);
                                } else {
                                    mImageWorker.loadImage(position, picInfo, cache.face, null, "small",
                                            new PhotoTransfer.DownloadPicCallBack() {

                                                @Override
                                                public void onPostExecute(int result) {
                                                    // On a result of 0, the adapter waits 200 ms on the
                                                    // main looper and then rebinds all rows. This runs
                                                    // getView again, which checks smallPath again.
                                                    if (result == 0) {
                                                        new Handler(context.getMainLooper())
                                                                .postDelayed(
                                                                        new Runnable() {

                                                                            @Override
                                                                            public void run() {
                                                                                notifyDataSetChanged();
                                                                            }
                                                                        }, 200);
                                                    }
                                                }

                                                @Override
                                                public void onPreExecute() {

                                                }
                                            }, 5);
                                    
                                }

                            }
                        } else {
                            // An image avatar with no file id shows the member's last two
                            // characters on the header6 colour.
                            cache.face.setFillColorResource(R.color.header6);
                            cache.face.setText(picName);
                            cache.face.setImageDrawable(null);
                        }
                    } else {
                        // An empty avatar name and a missing avatar object both show the image
                        // osFaceImg[17].
                        cache.face.setImageResource(CAMApp.osFaceImg[17]);
                    }
                }
            }else{
                cache.face.setImageResource(CAMApp.osFaceImg[17]);
            }
            if(!StringUtil.isEmpty(mmi.getName())){
                cache.name.setText(mmi.getName());
            }
            
            // Department names are read from the tenant's local department database. If the
            // department is unknown or has no name, the text is left empty.
            cache.depart.setText("");
            // The department is looked up only when the member has a department id, so a missing
            // id keeps the empty text set just above.
            if(mmi.getDeptid() != null){
                Dept dept = CAMApp.getInstance().getDeptInfoDbHelper(CAMApp.getInstance().getTenant()).getDept(mmi.getDeptid());
                if(dept != null){
                    String deptName = dept.getName();
                    if(!StringUtil.isEmpty(deptName)){
                        cache.depart.setText(deptName);
                    }
                }
            }
            // Two database reads run on every bind. Progress is used as a fraction where 1 means
            // complete, and a last send time of 0 means there has been no update.
            double lastPro = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getStaffLastPro(missId, mmi.getId());
            long lastTime = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getStaffLastSend(missId, mmi.getId());
            // Complete gives "<friendly time>完成" ("completed").
            if(lastPro == 1){
                cache.time.setText(TimeUtil.getFriendlyChatTime(lastTime, true) + "完成");
            }else if(lastTime == 0){
                cache.time.setText("进度" + (int)Math.ceil((lastPro  * 100)) + "%");
            }else{
                cache.time.setText("进度" + (int)Math.ceil((lastPro  * 100)) + "%，" +TimeUtil.getFriendlyChatTime(lastTime, true) + "更新");
            } 
            
            // Click handlers are set only for the user's own row, or for every row when the
            // phonebook is open. Otherwise the listeners are cleared so a recycled row keeps no
            // handler from an earlier member.
            if(mmi.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen) {
                cache.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click goes ahead only when the clicked layout's parent carries the
                        // ItemViewCache tag.
                        Object obj = ((View) v.getParent()).getTag();
                        if (obj instanceof ItemViewCache) {
                            // Another member's row opens a chat with their id and name. The user's
                            // own row, or one with an empty id, opens profile editing instead.
                            if(!StringUtil.isEmpty(mmi.getId()) && !mmi.getId().equals(CAMApp.getInstance().getSelfId())){
                                Intent intent = new Intent(context, ChatActivity.class);
                                intent.putExtra("user", mmi.getId());
                                intent.putExtra("receive_type", 1);
                                intent.putExtra("user_name", mmi.getName());
                                context.startActivity(intent);
                                // The slide transition is applied only when the context is an
                                // Activity; other contexts just start the screen.
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            }else{
                                Intent intent = new Intent(context,
                                        ProfileEditingActivity.class);
                                intent.putExtra(
                                        "extra_staff_id", mmi
                                                .getId());
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            }
                        }

                       
                    }
                });
                
                 // Tapping the avatar plays the alpha animation and opens profile editing for that
                 // member, whether or not it is the user.
                 cache.face.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         Animation anim = AnimationUtils.loadAnimation(context,
                                 R.anim.grid_item_alpha_anim);
                         v.startAnimation(anim);
                         Intent intent = new Intent(context,
                                 ProfileEditingActivity.class);
                         intent.putExtra(
                                 "extra_staff_id", mmi
                                         .getId());
                         context.startActivity(intent);
                         if (context instanceof Activity) {
                             ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                                     R.anim.push_left_out);
                         }

                     }
                 });
            }else{
                cache.itemLayout.setOnClickListener(null);
                cache.faceLayout.setOnClickListener(null);
                cache.face.setOnClickListener(null);
            }
            
            // Long press is set only for other members with a non-empty id while the phonebook is
            // open. In every other case both long-press listeners are cleared.
            if(!StringUtil.isEmpty(mmi.getId()) && !mmi.getId().equals(CAMApp.getInstance().getSelfId())){
                if(CAMApp.isPhonebookOpen){
                    cache.face.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // When isContainId returns 1 and isShowTel is set, a toast says the
                            // member's phone number is privacy protected. In every other case the
                            // call-and-message dialog opens with the member's default mobile.
                            int isShowMobile = JudgePrivacyValue.isContainId(mmi.getId());
                            if(isShowMobile == 1){
                                if(CAMApp.getInstance().isShowTel){
                                    T.showShort(context, mmi.getName() + "手机号已设置隐私保护");
                                }else{
                                    String mobile = mmi.getDefaultMobile();
                                    dialogUtil.showCallAndMsgDialog(mobile, mmi);
                                }
                            }else{
                                String mobile = mmi.getDefaultMobile();
                                dialogUtil.showCallAndMsgDialog(mobile, mmi);
                            }
                            
                            return true;
                        }
                    });
                    
                    // The whole row gets the same privacy check and dialog as the avatar long
                    // press.
                    cache.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        
                        @Override
                        public boolean onLongClick(View v) {
                            int isShowMobile = JudgePrivacyValue.isContainId(mmi.getId());
                            if(isShowMobile == 1){
                                if(CAMApp.getInstance().isShowTel){
                                    T.showShort(context, mmi.getName() + "手机号已设置隐私保护");
                                }else{
                                    String mobile = mmi.getDefaultMobile();
                                    dialogUtil.showCallAndMsgDialog(mobile, mmi);
                                }
                            }else{
                                String mobile = mmi.getDefaultMobile();
                                dialogUtil.showCallAndMsgDialog(mobile, mmi);
                            }
                            
                            return true;
                        }
                    });
                }else{
                    cache.face.setOnLongClickListener(null);
                    cache.itemLayout.setOnLongClickListener(null);
                }
                
            }else{
                cache.face.setOnLongClickListener(null);
                cache.itemLayout.setOnLongClickListener(null);
            }
            
        } else {
            // A null entry hides its row. Binding a valid member to the recycled view makes it
            // visible again.
            cache.itemLayout.setVisibility(View.GONE);
        }
        return view;
    }

}
