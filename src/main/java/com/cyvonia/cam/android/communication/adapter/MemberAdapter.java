/*
 * Backs a staff contact list in an XListView, drawing each row with an optional alphabetical
 * header, name, job number, department and avatar, and wiring taps and long presses to chat,
 * profile and call/message screens. isFirstLetterVisible marks which staff rows start a new letter
 * group, at construction and whenever setCurrStaffList swaps the list. getView inflates or reuses
 * a row holder and hands it to initView, which reads the Staff at that position and calls
 * setHeadImage for server-hosted avatars. The scroll listener locks the shared ImageWorker while
 * the list moves and unlocks it for the visible range once scrolling stops, and a finished
 * download schedules notifyDataSetChanged so rows redraw with the cached file.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MemberAdapter extends BaseAdapter {
    private Context context = null;
    private ImageWorker mImageWorker;
    private ArrayList<Staff> currStaffList = null;
    private LayoutProportion proportion = null;
    /**
     * Maps a staff member's department id to the text shown in the department column; an id with
     * no entry shows an empty string.
     */
    private HashMap<String, String> deptMap = null;
    /**
     * Global switch for letter headers: when false, no row shows one, whatever the per-staff flags
     * say.
     */
    private boolean isShowLetter = true;
    /**
     * Id of the creator; when the first staff in the list has this id, that row gets a fixed label
     * instead of a letter and the letter grouping starts at the second row.
     */
    private String createId = null;
    private CallMsgDlgUtil dialogUtil;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    private XListView mListView;
    /**
     * The list is stored before isFirstLetterVisible runs, because that method compares against
     * createId and the header flags must be set before the first getView.
     */
    public MemberAdapter(Context context, ArrayList<Staff> currStaffList,
            LayoutProportion pro, HashMap<String, String> deptMap,
            String createId, XListView mListView) {
        super();
        this.context = context;
        this.proportion = pro;
        this.deptMap = deptMap;
        this.createId = createId;
        this.mListView = mListView;
        dialogUtil = new CallMsgDlgUtil(context);
        this.currStaffList = currStaffList;
        
        isFirstLetterVisible(this.currStaffList);
        // Reuses the app-wide avatar worker when one exists (restoring it) so image state is
        // shared, otherwise creates one; the settings below are applied in either case.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if(mImageWorker==null){
            mImageWorker = ImageWorker.getInstance(context);
        }else{
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        // Without a list view the scroll listener is never attached, so the worker is never locked
        // or unlocked by this adapter.
        if(mListView != null){
            this.mListView = mListView;
            mListView.setOnScrollListener(onScrollListener);
        }
    }

    public void setShowLetter(boolean show) {
        isShowLetter = show;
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
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaffView staffView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_staff, null);
            staffView = new StaffView();
            staffView.iv_face = (CircleTextImageView) convertView
                    .findViewById(R.id.iv_staff_face);
            staffView.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_staff_name);
            staffView.tv_jobnumber = (TextView) convertView
                    .findViewById(R.id.tv_job_number);
            staffView.tv_department = (TextView) convertView
                    .findViewById(R.id.tv_staff_department);
            staffView.tv_letter = (TextView) convertView
                    .findViewById(R.id.tv_staff_letter);
            staffView.rela_letter = (RelativeLayout) convertView
                    .findViewById(R.id.rela_staff_letter);
            staffView.rela_item = (RelativeLayout) convertView
                    .findViewById(R.id.rela_staff_item);
            staffView.groupAndNavigation = (RelativeLayout) convertView
                    .findViewById(R.id.group_and_navigation);
            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            staffView.rela_item.getLayoutParams().height = proportion.itemH;
            convertView.setTag(staffView);
        } else {
            staffView = (StaffView) convertView.getTag();
        }
        // Every bind, new or recycled, goes through initView, which must reset every view and
        // listener because a recycled row still carries the previous staff's state.
        initView(position, staffView);

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row; it is stored as the
     * row's tag and also serves as the marker the item click handler looks for.
     */
    static class StaffView {
        public CircleTextImageView iv_face;
        public String name;
        public TextView tv_name;
        public TextView tv_department;
        public TextView tv_jobnumber;
        public TextView tv_letter;
        public RelativeLayout rela_letter;
        public RelativeLayout rela_item;
        public RelativeLayout groupAndNavigation;
    }
    
    /**
     * Fills one row from currStaffList.get(position); a null entry hides the whole row and returns
     * before any listeners are touched.
     */
    public void initView(int position, final StaffView sv) {
        final Staff staff = currStaffList.get(position);
        if (staff == null) {
            sv.rela_item.setVisibility(View.GONE);
            return;
        }
        sv.rela_item.setVisibility(View.VISIBLE);
        // The position tag on the avatar is set on every bind so it always matches the staff
        // currently shown.
        sv.iv_face.setTag(position);
        sv.groupAndNavigation.setVisibility(View.GONE);
        if (staff.isFirstLetterVisible() && isShowLetter) {
            sv.rela_letter.setVisibility(View.VISIBLE);
            // Subtracting 32 turns an ASCII lowercase letter into its uppercase form, e.g. a
            // phonetic of "zhang" gives 'z' (122) - 32 = 'Z' (90).
            char letter = (char)((int)staff.getPhonetic()
                    .charAt(0) - 32);
            
            // Only 'A' to 'Z' fall strictly between '@' and '['; anything else, such as a phonetic
            // starting with '3' (51 - 32 = 19), gets the "#" header.
            if (letter <= '@' || letter >= '[') {
                sv.tv_letter.setText("#");
                
            }else{
                // The creator label replaces the letter only in row 0, and only when that row's
                // letter is A to Z.
                if(position == 0 && staff.getId().equals(createId)) {
                    sv.tv_letter.setText("创建者");
                }else{
                    sv.tv_letter.setText(String.valueOf(letter));
                }
            }
        } else {
            sv.rela_letter.setVisibility(View.GONE);
        }
        
        sv.tv_name.setText(staff.getName());
        String jobnumber = staff.getCode();
        // The job number is hidden both when it is empty and when staff codes are switched off
        // app-wide.
        if (StringUtil.isEmpty(jobnumber) || !CAMApp.isStaffCodeEnable) {
            sv.tv_jobnumber.setVisibility(View.GONE);
        } else {
            sv.tv_jobnumber.setVisibility(View.VISIBLE);
            sv.tv_jobnumber.setText(jobnumber);
        }
        
        String staffName;
        // Avatar text uses the last two characters of the name, e.g. "ABCD" gives "CD"; names of
        // two characters or fewer are used whole.
        if (staff.getName().length() > 2) {
            staffName = staff.getName().substring(
                    staff.getName().length() - 2,
                    staff.getName().length());
        }else{
            staffName = staff.getName();
        }
        
        sv.tv_department.setText(deptMap.get(staff
                .getDeptid()) == null ? "" : deptMap.get(staff
                .getDeptid()));
        // Avatar type decides the drawing: 0 is a fixed fill colour with name text, 1 is a chosen
        // colour with name text, 2 is an image fetched by setHeadImage; other type values leave
        // the avatar as it was.
        AvatarImage avatarImage = staff.getIconCustom();
        if(avatarImage != null){
            int type = avatarImage.getType();
            switch(type){
                case 0://系统默认头像
                    sv.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
                    sv.iv_face.setText(staffName);
                    sv.iv_face.setImageDrawable(null);
                    break;
                case 1://纯色可自定义文字头像
                    sv.iv_face.setText(staffName);
                    // For type 1 the avatar name is a 1-based colour number, so a name of "3"
                    // selects osFaceImg[2]; a non-numeric name would throw from Integer.valueOf.
                    sv.iv_face.setFillColor(context.getResources().getColor(
                            CAMApp.osFaceImg[Integer.valueOf(avatarImage
                                    .getName())-1]));
                    sv.iv_face.setImageDrawable(null);
                    break;
                case 2://通过服务器下载的自定义头像
                    sv.iv_face.setText("");
                    setHeadImage(sv.iv_face,avatarImage,position,staff.getId());
                    break;
            }
        } else { //没有设置头像，显示默认图片
            sv.iv_face.setImageResource(R.drawable.chat_default_head);
        }
        //TextView内容过长单独处理
        if ((int)sv.tv_department.getPaint().measureText(
                sv.tv_department.getText().toString()) > (int)(proportion.screenW*0.4)) {
            sv.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
        }
        
        // Rows for oneself, or all rows while the phonebook is enabled, take this branch; other
        // rows get chat behaviour only when chat is enabled.
        if (staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen){ //通讯录
            //进入个人信息编辑页面
            sv.rela_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The click only proceeds when the clicked view's parent carries a StaffView
                    // tag and the staff has an id and is not external.
                    Object tag = ((View)arg0.getParent()).getTag();
                    if (!TextUtils.isEmpty(staff.getId())
                            && !staff.isExternalStaff() ) {
                        if (tag instanceof StaffView){
                            // With chat off the row opens the profile editor; with chat on,
                            // another member opens a chat and the user's own row falls through to
                            // the profile editor.
                            if (!CAMApp.isChatOpen) {
                                Intent intent = new Intent(context,
                                        ProfileEditingActivity.class);
                                intent.putExtra("extra_staff_id",staff.getId());
                                context.startActivity(intent);
                                if(context instanceof Activity){
                                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }else{
                                // Opening chat returns right away so the profile-editor block
                                // below is reached only for one's own id.
                                if(!StringUtil.isEmpty(staff.getId()) && !staff.getId().equals(CAMApp.getInstance().getSelfId()) && !"00000000000000000000000000000000".equals(staff.getId())){//点非自己的成员进入聊天窗口
                                    Intent intent = new Intent(context, ChatActivity.class);
                                    intent.putExtra("user",staff.getId());
                                    intent.putExtra("receive_type", 1);
                                    intent.putExtra("user_name",staff.getName());
                                    context.startActivity(intent);
                                    if(context instanceof Activity){
                                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                    return;
                                }
                                if(!StringUtil.isEmpty(staff.getId()) && !"00000000000000000000000000000000".equals(staff.getId())){
                                    Intent intent = new Intent(context,ProfileEditingActivity.class);
                                    intent.putExtra("extra_staff_id",staff.getId());
                                    context.startActivity(intent);
                                    if(context instanceof Activity){
                                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }
                                return;
                                
                            }
                        }
                        
                    }
                    
                }
            });
            
            
            sv.iv_face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar tap skips the listed fixed id, empty ids and external staff, then
                    // plays a short fade animation and opens the profile editor.
                    if("00000000000000000000000000000000".equals(staff.getId())){
                        return;
                    }
                    if (TextUtils.isEmpty(staff.getId())
                            || staff.isExternalStaff()) {
                        return;
                    }
                    v.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.grid_item_alpha_anim));
                    Intent intent = new Intent(context,
                            ProfileEditingActivity.class);
                    intent.putExtra("extra_staff_id",
                            staff.getId());
                    context.startActivity(intent);
                    if(context instanceof Activity){
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
        }else{//点击的是其他的成员
            if(CAMApp.isChatOpen){
                // The user name passed to chat is looked up by tenant and id, not taken from the
                // row, and the chat is opened for result with request code 3 only when the context
                // is an Activity.
                sv.rela_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!StringUtil.isEmpty(staff.getId()) && !staff.getId().equals(CAMApp.getInstance().getSelfId())){//点非自己的成员进入聊天窗口
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("user",staff.getId());
                            intent.putExtra("receive_type", 1);
                            intent.putExtra("user_name",GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staff.getId()));
                            if(context instanceof Activity){
                                ((Activity) context).startActivityForResult(intent,3);
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            return;
                        }else{//如果点的是自己那么会进入个人信息编辑页面
                            // Tapping oneself opens the profile editor with back type 5 and the
                            // staff's age and phone visibility flags.
                            Intent intent = new Intent(context,ProfileEditingActivity.class);
                            intent.putExtra("back_type", 5);
                            intent.putExtra("extra_staff_id",staff.getId());
                            intent.putExtra("is_show_age", staff.isShowAge());
                            intent.putExtra("is_show_phone", staff.isShowTelephone());
                            context.startActivity(intent);
                            if(context instanceof Activity){
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            return;
                        }

                    }
                });
                // Same behaviour as the row click, so the avatar and row react alike in this
                // branch.
                sv.iv_face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!StringUtil.isEmpty(staff.getId()) && !staff.getId().equals(CAMApp.getInstance().getSelfId())){
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("user",staff.getId());
                            intent.putExtra("receive_type", 1);
                            intent.putExtra("user_name",GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staff.getId()));
                            if(context instanceof Activity){
                                ((Activity) context).startActivityForResult(intent,3);
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            return;
                        }else{
                            Intent intent = new Intent(context,ProfileEditingActivity.class);
                            intent.putExtra("back_type", 5);
                            intent.putExtra("extra_staff_id",staff.getId());
                            intent.putExtra("is_show_age", staff.isShowAge());
                            intent.putExtra("is_show_phone", staff.isShowTelephone());
                            context.startActivity(intent);
                            if(context instanceof Activity){
                                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            return;
                        }
                        
                    }
                });
            }else{//聊天未打开，不响应点击事件
                // Listeners are cleared explicitly so a recycled row does not keep the click
                // handlers of the staff it showed before.
                sv.rela_item.setOnClickListener(null);
                sv.iv_face.setOnClickListener(null);
                
            }
            
        }//通讯录结束 
        //长按头像或是条目，显示打电话和发短信的对话框
        if(StringUtil.isEmpty(staff.getId())||staff.getId().equals(CAMApp.getInstance().getSelfId())){
            sv.iv_face.setOnLongClickListener(null);
            sv.rela_item.setOnLongClickListener(null);
            return;
        }
        // Long presses show the call/message dialog only while the phonebook is enabled; otherwise
        // the listeners are cleared below.
        if(CAMApp.isPhonebookOpen){//通讯录开
            sv.iv_face.setOnLongClickListener(new View.OnLongClickListener() {
                
             @Override
             public boolean onLongClick(View v) {
                 String phone;
                 // A staff found by JudgePrivacyValue.isContainId (result 1) is blocked with a
                 // toast only while isShowTel is set; in every other case the default mobile goes
                 // to the dialog.
                 if(JudgePrivacyValue.isContainId(staff.getId())==1){
                     if(CAMApp.getInstance().isShowTel){
                         Toast.makeText(context, staff.getName()+"手机号已设置隐私保护", Toast.LENGTH_LONG).show();
                         return true;
                       }else{
                           phone = staff.getDefaultMobile();
                           dialogUtil.showCallAndMsgDialog(phone,staff);
                       }
                 }else{
                     phone = staff.getDefaultMobile();
                     dialogUtil.showCallAndMsgDialog(phone,staff);
                 }
                 // Returning true consumes the long press, so the normal click does not also fire.
                 return true;
             }
         });
            // Same logic as the avatar long press, so either target opens the dialog.
            sv.rela_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String phone;
                    if(JudgePrivacyValue.isContainId(staff.getId())==1){
                        if(CAMApp.getInstance().isShowTel){
                            Toast.makeText(context, staff.getName()+"手机号已设置隐私保护", Toast.LENGTH_LONG).show();
                            return true;
                          }else{
                              phone = staff.getDefaultMobile();
                              dialogUtil.showCallAndMsgDialog(phone,staff);
                          }
                    }else{
                        phone = staff.getDefaultMobile();
                        dialogUtil.showCallAndMsgDialog(phone,staff);
                    }
                    return true;
                }
            });
        }else{
            sv.iv_face.setOnLongClickListener(null);
            sv.rela_item.setOnLongClickListener(null);
        }
    }

    /**
     * 设置头像
     * @param head
     * @param avatarImage
     * @param position
     * @param staffId 
     */
    private void setHeadImage(CircleTextImageView head, AvatarImage avatarImage, int position, String staffId) {
        // Reads the staff again by position only to build the same two-character fallback text
        // that initView uses.
        String picName = avatarImage.getName();
        
        Staff staff = currStaffList.get(position);
        String staffName;
        if (staff.getName().length() > 2) {
            staffName = staff.getName().substring(
                    staff.getName().length() - 2,
                    staff.getName().length());
        }else{
            staffName = staff.getName();
        }
        
        if(!StringUtil.isEmpty(picName)) {
            // The upload time is the number between the first '_' and the first '.', e.g.
            // "a_1700.png" gives 1700; a name without '.' uses everything after '_'.
            int indexClip = picName.indexOf(".");
            
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            if(!StringUtil.isEmpty(avatarImage.getFileId())) {
                picInfo.setFileId(avatarImage.getFileId());
                // A parse failure is swallowed, leaving the upload time as PicInfo holds it; the
                // check below treats 0 as having no usable image and draws the text avatar.
                try {
                    if(indexClip == -1){
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_")+1, picName.length())));
                    }else{
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_")+1, indexClip)));
                    }
                } catch (Exception e) {
                }
                if(picInfo.getUploadTime() == 0) {
                    head.setFillColorResource(CAMApp.osFaceImg[0]);
                    head.setText(staffName);
                    head.setImageDrawable(null);
                } else {
                    head.setText("");
                    picInfo.setStaffID(staffId);
                    
                    // The cached thumbnail path is built from the avatar directory plus "small_"
                    // and the suffixed picture name; an existing file is shown directly and no
                    // download is started.
                    String path = FileUtils.getAvatarImagePathDir() + "/small_" + ImageUtils.getCamSuffixPicName(picInfo);
                    if(new File(path).exists()) {
                        ImageLoader.getInstance().loadImage(path, head);
                        return;
                    }
                    
                    // Otherwise the worker downloads the small image for this position; the
                    // position lets the worker honour the visible-range limit set by the scroll
                    // listener.
                    mImageWorker.loadImage(position, picInfo, head, null, "small", new PhotoTransfer.DownloadPicCallBack(){

                        @Override
                        public void onPostExecute(int result) {
                            // When the callback reports 0, a redraw is posted to the main looper
                            // after 200 ms; on rebind the file now exists and is loaded from disk.
                            if(result==0){
                                Handler handler = new Handler(context.getMainLooper()); 
                                handler.postDelayed(new Runnable() {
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
            } else {
                // An avatar with a name but no file id gets a fixed colour and the name text.
                head.setFillColorResource(R.color.header6);
                head.setText(staffName);
                head.setImageDrawable(null);
            }
        } else {
            // An avatar with an empty name sets the background colour to the osFaceImg entry
            // directly and leaves any previous drawable in place.
            head.setBackgroundColor(CAMApp.osFaceImg[0]);
            head.setText(staffName);
        }
    }
    

    /**
     * Keeps image loading out of the way of scrolling: the worker is locked while the list is
     * being dragged or flung and unlocked for the rows on screen once it stops.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(AbsListView view,
                int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
                    // Idle is the only state that unlocks the worker, so downloads requested
                    // during a scroll wait until the list settles.
                    loadImage();
                    break;
                    // 正在滚动
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
                    mImageWorker.lock();
                    break;
                    // 手指快速抚摸屏幕的时候
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
                    mImageWorker.lock();
                    break;
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            
        }
        
        public void loadImage() {
            // The last visible position is clamped to getCount() - 1, e.g. with 20 staff and a
            // last visible position of 21 the limit becomes 0..19.
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            mImageWorker.setLoadLimit(start,
                    end);
            mImageWorker.unlock();
        }
        
    };
    
    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    /**
     * Swapping the list recomputes the header flags on the new list but does not call
     * notifyDataSetChanged itself.
     */
    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
        isFirstLetterVisible(currStaffList);
    }
    
    /**
     * Sets Staff.firstLetterVisible so that only the first row of each letter group shows a
     * header; an empty list is left untouched.
     */
    private void isFirstLetterVisible(ArrayList<Staff> currStaffList2) {
        if(currStaffList2.size()<=0){
            return;
        }
        try {
            int isCreateIdisExist =0;
            //判断创建者是否存在，若存在其位置是否在未排序前是否在第一位  
            //开始只在第一位显示，字母不显示；若不存在在第一位，则第一位显示字母排序
            String creatId = currStaffList2.get(0).getId();
            // When row 0 is the creator, row 1 is forced to show a header and the loop below
            // clears flags only from index 2, so rows 0 and 1 are never cleared here.
            if(creatId.equals(createId)){
                isCreateIdisExist=1;
                if(currStaffList2.size()>1){
                    currStaffList2.get(1).setFirstLetterVisible(true);
                }
            }else{
                currStaffList2.get(0).setFirstLetterVisible(true);
            }
            // before holds the previous row's letter; starting at '#' means a first row with a
            // non-letter never counts as a new group.
            char before = '#';
            for (int i = 0; i < currStaffList2.size(); i++) {
                Staff staff = currStaffList2.get(i);
                //从未排序前创建者位置到第一位进行字母显示判断
                if(isCreateIdisExist==1){
                    if(i>1){
                        staff.setFirstLetterVisible(false);
                    }
                }else{
                    if(i>0){
                        staff.setFirstLetterVisible(false);
                    }
                }
                // Grouping here uses PinYin.transform of the name, while initView shows the letter
                // from getPhonetic, so both must start with the same letter for headers to match.
                String str = PinYin.transform(staff.getName());
                char cur = str.charAt(0);
                
                if (cur != before) {
                    // Only 'a' to 'z' sit strictly between '`' and '{'; e.g. "an", "bo", "bei"
                    // mark rows 0 and 1 and clear row 2, since 'b' repeats.
                    if ((cur <= '`' || cur >= '{')) {
                        cur = '#';
                    } else {
                        staff.setFirstLetterVisible(true);
                    }
                }
                // A non-letter row is stored as '#', so runs of non-letter names never set a
                // header in this loop.
                before = cur;
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * 返回首字母对应分区的位置，未找到返回-1
     * @param section
     * @return
     */
    public int getPositionForSection(int section) {
        // Returns one past the index of the first staff whose converted letter equals section,
        // e.g. section 'B' (66) with the first "b..." phonetic at index 3 gives 4; an unreadable
        // phonetic ends the scan with -1.
        for (int i = 0; i < getCount(); i++) {
            char c;
            try {
                c = currStaffList.get(i).getPhonetic().charAt(0);
            } catch (Throwable e) {
                return -1;
            }
            if (c - 32 == section) {
                return i+1;
            }
        }
        return -1;
    }
    
    /**
     * Returns the phonetic's first character minus 32, the uppercase code for a lowercase letter;
     * an out-of-range position or empty phonetic gives 0.
     */
    public int getSectionForPosition(int position) {
        char c;
        try {
            c = currStaffList.get(position).getPhonetic().charAt(0);
        } catch (Throwable e) {
            return 0;
        }
        return c - 32;
    }

}
