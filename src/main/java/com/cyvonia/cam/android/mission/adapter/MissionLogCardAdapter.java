/*
 * Binds mission log entries to card rows in a list: each row shows the sender's avatar and name,
 * the send time, a progress bar, text built from the log's type and JSON content, and an optional
 * grid of attached pictures. getView reuses rows through a ViewHolder and passes each one to
 * setView, which finds the Staff record for the sender or for the current user and then fills the
 * avatar, text and click handlers, while setPics builds the picture grid. Two ImageWorkers, one
 * for avatars and one for pictures, come from the application when it has them; a scroll listener
 * locks both while the list moves and unlocks them for the visible range when it stops. Upload
 * progress reported from outside is written into the matching PicInfo by updatePicPro, which then
 * redraws the list.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionLogCardAdapter extends BaseAdapter
{
    /**
     * Backing list, held by reference rather than copied, so changes made to it outside the
     * adapter show after the next notifyDataSetChanged; position 0 is the first row drawn.
     */
    private ArrayList<Missionlog> mMsgList;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    private Mission mission;
    /** 上下文 **/
    private Context mContext;
    /** 布局填充器 **/
    private LayoutInflater mInflater;
    /** 收到的消息 */
    private static final int ITEM_CHATFROM = 1;

    public void setMission(Mission mission) {
        this.mission = mission;
    }
    
    /**
     * Receives taps on the current user's own non-type-2 logs; while it is null those taps do
     * nothing.
     */
    private CallBack callback = null;
    
    /**
     * Lets the owning screen react when the user taps one of their own log cards, for example to
     * open that log.
     */
    public interface CallBack {
        public void onListenLog(Missionlog missionlog);
    }
    
    public void setCallBack(CallBack callback) {
        this.callback = callback;
    }
    
    private CAMApp app;
    private ImageWorker mAvatarImageWorker;
    private ImageWorker mImageWorker;
    private CallMsgDlgUtil dialogUtil;
    private XListView listView;
    /**
     * Rounds progress to at most two decimals with a '.' separator, so Double.valueOf can parse
     * the result in any device locale.
     */
    DecimalFormat df = null;

    public MissionLogCardAdapter(Context context, ArrayList<Missionlog> msgList,
            CAMApp app, XListView sListView)
    {
        mContext = context;
        mMsgList = msgList;
        this.app = app;
        this.listView = sListView;
        df=new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        mInflater = LayoutInflater.from(mContext);
        // Prefers the application-wide avatar worker, so avatars already cached elsewhere are
        // reused, and only creates one when the application has none.
        mAvatarImageWorker = ((CAMApp) mContext.getApplicationContext())
                .getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null) {
            mAvatarImageWorker = ImageWorker.getInstance(mContext);
        }
        // restore, thumbnail mode and the placeholder are set on every construction because the
        // worker may be shared and still carry another screen's settings.
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);

        // The picture worker follows the same pattern but falls back to an empty-photo placeholder
        // instead of a default head.
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        dialogUtil = new CallMsgDlgUtil(context);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // Without a list view no scroll listener is attached, so images are never locked or
        // limited by scrolling; this also keeps loadImage from running with a null listView.
        if (listView != null) {
            listView.setOnScrollListener(onScrollListener);
        }
    }

    /**
     * Replaces the backing list with the given one, not a copy, and redraws.
     */
    public void setLogList(ArrayList<Missionlog> msgList)
    {
        this.mMsgList = msgList;
        notifyDataSetChanged();
    }

    /** 添加一条消息 **/
    public void addMsg(Missionlog msg) {
        // Inserts at index 0 so a new log appears at the top, above older entries.
        mMsgList.add(0, msg);
        notifyDataSetChanged();
    }
    
    /**
     * Opens the profile screen for one staff id when an avatar is tapped.
     */
    private class HeadOnClickListener implements View.OnClickListener {
        private String userId;
        
        public HeadOnClickListener(String userId) {
            this.userId = userId;
        }
        
        @Override
        public void onClick(View v) {
            // Empty ids and the fixed all-zero id are ignored, so such avatars react to nothing.
            if (!StringUtil.isEmpty(userId) && !"00000000000000000000000000000000".equals(userId)) {
                v.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim));
                Intent intent = new Intent(mContext, ProfileEditingActivity.class);
                // back_type 7 and the staff id travel as extras to the profile screen.
                intent.putExtra("back_type", 7);
                intent.putExtra("extra_staff_id", userId);
                mContext.startActivity(intent);
                // The slide transition can only be applied when the adapter was built with an
                // Activity context rather than an application context.
                if(mContext instanceof Activity){
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    }
    
    /**
     * On a long press of an avatar, offers to call or message that staff member, unless privacy
     * rules block it.
     */
    private class HeadOnLongClickListener implements View.OnLongClickListener {
        private String userId;
        
        public HeadOnLongClickListener(String userId) {
            this.userId = userId;
        }
        
        @Override
        public boolean onLongClick(View v) {
            if (!StringUtil.isEmpty(userId) && !"00000000000000000000000000000000".equals(userId)) {
                String phoneNum = "";
                // Looks the staff record up in the current tenant's staff database by id.
                Staff staff = CAMApp.getInstance().getStaffInfoDbHelper(CAMApp.getInstance().getTenant())
                        .selectStaff(userId);
                // A result of 1 means the id is in the privacy list; then the number is hidden
                // with a short toast if isShowTel is set, and the dialog is shown otherwise.
                if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
                    if (CAMApp.getInstance().isShowTel) {
                        T.showShort(mContext, staff.getName() + "手机号已设置隐私保护");
                    } else {
                        phoneNum = staff.getDefaultMobile();
                        dialogUtil.showCallAndMsgDialog(phoneNum, staff);
                    }
                } else {
                    phoneNum = staff.getDefaultMobile();
                    dialogUtil.showCallAndMsgDialog(phoneNum, staff);
                }
            }
            // Returning true consumes the long press, so the avatar's click listener does not also
            // fire.
            return true;
        }
    }

    @Override
    public int getCount()
    {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Rows are reached through mMsgList directly, not through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Missionlog entity = mMsgList.get(position);
        final boolean isCome;
        // Only getIsCome() equal to ITEM_CHATFROM (1) counts as incoming; every other value is
        // treated as sent by the current user.
        if (entity.getIsCome() == ITEM_CHATFROM) {
            isCome = true;
        } else {
            isCome = false;
        }
        
        ViewHolder viewHolder;
        // Standard view recycling: a new row is inflated and its child views cached in a
        // ViewHolder tag only when no recycled view is offered.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root means the layout's own root parameters are not applied
            // until the list attaches the row.
            convertView = mInflater.inflate(R.layout.item_mission_log_card, null);
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.mission_log_card_contect_layout);
            viewHolder.faceLayout = (RelativeLayout) convertView
                    .findViewById(R.id.mission_log_card_face_layout);
            viewHolder.head = (CircleTextImageView) convertView
                    .findViewById(R.id.mission_log_card_face);
            // 姓名
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.mission_log_card_name);
            // 任务详情title
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.mission_log_card_title);
            // 时间
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.mission_log_card_date);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.mission_log_card_content);
            viewHolder.gridview_lay = (RelativeLayout) convertView
                    .findViewById(R.id.mission_log_gridview);
            viewHolder.picture_gridview = (NoScrollGrid) convertView
                    .findViewById(R.id.mission_log_picture_gridview);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.mission_log_card_bottom_progressbar);
            // 设置标签
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set again in setView on each bind, because a recycled holder still shows
        // the previous row's data.
        setView(viewHolder, position, entity, isCome);

        return convertView;
    }

    static class ViewHolder
    {
        /** 发送的时间 */
        TextView time;
        /** 姓名 */
        TextView name;
        CircleTextImageView head;
        TextView content;
        RelativeLayout itemLayout;
        RelativeLayout faceLayout;
        RelativeLayout gridview_lay;
        NoScrollGrid picture_gridview;
        TextView title;
        ProgressBar progress;
    }
    
    /**
     * Pauses image loading while the list is dragged or flung and resumes it, limited to the
     * visible rows, once scrolling stops.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // Locking both workers during a fling stops them from decoding images for rows
                    // that only flash past.
                    mImageWorker.lock();
                    mAvatarImageWorker.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadImage();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mImageWorker.lock();
                    mAvatarImageWorker.lock();
                    break;
            }
        }
        
        // Example: with 5 logs and a list reporting visible positions 3 to 6, endPosition is
        // clamped to 4, so the workers load only positions 3 to 4.
        public void loadImage() {
            int startPosition = listView.getFirstVisiblePosition();
            int endPosition = listView.getLastVisiblePosition();
            if (endPosition >= getCount()) {
                endPosition = getCount() - 1;
            }
            // The load limit is set before unlock so that the queued requests are filtered by the
            // new range as soon as loading resumes.
            mImageWorker.setLoadLimit(startPosition, endPosition);
            mImageWorker.unlock();
            mAvatarImageWorker.setLoadLimit(startPosition, endPosition);
            mAvatarImageWorker.unlock();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };
    
    /**
     * Fills one card: resolves whose avatar to show, sets avatar, name, progress, pictures, time
     * and content, and attaches the card's tap handler.
     */
    private void setView(ViewHolder holder, final int position,final Missionlog entity, boolean isCome) {
        String senderName = null;
        AvatarImage iconCustom = null;
        Staff staff = null ;
        // Incoming logs look up the sender by id in the tenant's staff map; outgoing logs always
        // look up the current user.
        if (isCome) {
            if (!StringUtil.isEmpty(entity.getSenderId())) {
                 staff = (Staff) CAMApp.getInstance()
                        .getStaffMap(CAMApp.getInstance().getTenant(), false).get(
                        entity.getSenderId());
                if (staff != null) {
                    iconCustom = staff.getIconCustom();
                 
                }
                // Avatar taps and long presses are enabled only while the phonebook is open;
                // otherwise both are cleared so a recycled row does not keep the previous row's
                // handlers.
                if (CAMApp.isPhonebookOpen) {
                    holder.head.setOnClickListener(new HeadOnClickListener(entity
                            .getSenderId()));
                    holder.head.setOnLongClickListener(new HeadOnLongClickListener(entity
                            .getSenderId()));
                } else {
                    holder.head.setOnClickListener(null);
					holder.head.setOnLongClickListener(null);
                }
            }

        } else {
           
            staff = (Staff) CAMApp.getInstance().getStaffMap(
                        CAMApp.getInstance().getTenant(), false).get(CAMApp
                        .getInstance().getSelfId());
            if (staff != null) {
                iconCustom = staff.getIconCustom();

            }
            // The current user's own avatar opens their profile when the stored staff id matches
            // CAMApp.selfId or the phonebook is open; long press is never offered for one's own
            // avatar.
            if ((staff != null && staff.getId().equals(CAMApp.selfId)) || CAMApp.isPhonebookOpen) {
                holder.head.setOnClickListener(new HeadOnClickListener(CAMApp
                        .getInstance().getSelfId()));
            } else {
				holder.head.setOnClickListener(null);
			}
			holder.head.setOnLongClickListener(null);
            
        }
        
      
        String name = null;
        if (staff != null) {
            name = staff.getName();
            // Only the last two characters are kept for the text avatar, for example a
            // five-character name keeps its final two characters.
            if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
		}
        if (iconCustom != null) {
            // The row position is stored on the avatar view, in the same way the position is
            // passed to the image worker for its load limit.
            holder.head.setTag(position);
            // Avatar type 0 shows the default head, type 1 a text avatar, type 2 a photo; any
            // other type leaves whatever the recycled view already showed.
            switch (iconCustom.getType()) {
                case 0:
                    holder.head.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:
                    if (name != null) {
                        holder.head.setText(name);
                        // For text avatars the AvatarImage name holds a 1-based colour number, so
                        // a name of "3" selects osFaceImg[2]; a non-numeric name would throw
                        // NumberFormatException.
                        holder.head.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(iconCustom.getName()) - 1]);
                        holder.head.setImageDrawable(null);
                    }else {
                        holder.head.setImageDrawable(mContext.getResources().getDrawable(R.drawable.face18));
                    }
                    break;
                case 2:
                    // Clears any text a recycled row left from a type-1 avatar before the photo is
                    // loaded.
                    holder.head.setText("");
                    setHeadImage(holder.head, iconCustom, position, entity.getSenderId());
                    break;
            }
        } else {
            holder.head.setImageResource(R.drawable.chat_default_head);
        }

        senderName = entity.getSenderName();
        // An empty sender name leaves the name view unchanged, so a recycled row may still show
        // the previous name.
        if (!StringUtil.isEmpty(senderName)) {
            holder.name.setText(senderName);
        }
        
        holder.title.setVisibility(View.GONE);
        // Example: a progress of 0.25 formats to "0.25", parses back to 0.25 and sets the bar to
        // 25.
        double progress=Double.valueOf(df.format(entity.getProgress()));
        holder.progress.setProgress((int)(progress*100));
        setPics(holder,entity,position);
        // 设置创建时间
        holder.time.setText(TimeUtil.getFriendlyChatTime(entity.getSendTime(), true));

        // 设置昵称
        if (isCome) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(entity.getSenderName());
        }
        // Type 0 shows the JSON text plus a progress line, type 1 only the progress line, type 2
        // only the JSON text; for example type 1 at 0.25 shows 任务进度(25%).
        switch (entity.getType()) {
            case 0:
                holder.content.setText(parseText(entity.getContent()) + "\n任务进度" + "(" + (int)(progress*100) + "%)");
                holder.itemLayout.setOnClickListener(null);
                break;
            case 1:
                holder.content.setText("任务进度" +  "(" + (int)(progress*100) + "%)");
                holder.itemLayout.setOnClickListener(null);
                break;
            case 2:
                holder.content.setText(parseText(entity.getContent()));
                break;
            default:
                holder.itemLayout.setOnClickListener(null);
                break;
        }
      // This listener replaces any set in the switch above; it forwards the log to the callback
      // only when the sender is the current user and the log is not type 2.
      holder.itemLayout.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(!StringUtil.isEmpty(entity.getSenderId()) && entity.getSenderId().equals(CAMApp.getInstance().getSelfId())){
            if(entity.getType()!=2 && callback!=null)
            callback.onListenLog(entity);
            }
            
        }
        });
    }
    
    /**
     * Shows the picture grid when the log has pictures and hides it otherwise, so recycled rows
     * never keep another log's pictures.
     */
    private void setPics(ViewHolder holder,final Missionlog missionlog,final int position) {
        final ArrayList<PicInfo> picInfos=missionlog.getPics();
        if(picInfos!=null && picInfos.size()>0){
            // Stamps the log's mission id onto each PicInfo first, since these same objects are
            // passed on to the grid adapter and the photo screen.
            setMissionId(picInfos,missionlog);
            holder.gridview_lay.setVisibility(View.VISIBLE);
            holder.picture_gridview.setVisibility(View.VISIBLE);
            // A transparent selector removes the default highlight from grid items.
            holder.picture_gridview.setSelector(new ColorDrawable(0));
            // A new grid adapter is built on each bind, using the shared picture worker and the
            // row position.
            holder.picture_gridview.setAdapter(new MissionListGridAdapter(position,picInfos, mContext, mImageWorker,15));
            holder.picture_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                        int index, long arg3) {
                    PicInfo info=picInfos.get(index);
                    String senderId=missionlog.getSenderId();
                    // For the current user's own logs, a fully uploaded picture opens the viewer;
                    // an unfinished one either reports that the upload service is already running
                    // or restarts the upload for just that picture.
                    if(senderId!=null && senderId.equals(app.getSelfId())){
                    if(info.getUpload_progress()==100){
                        view.startAnimation(AnimationUtils.loadAnimation(
                                mContext, R.anim.grid_item_alpha_anim));
                        imageBrower(index, picInfos);
                    }else{
                        // The check uses the upload service's class name as a string, so renaming
                        // that service would make this branch always start a new upload.
                        if(ServiceUtil.isServiceRunning(mContext, "com.cyvonia.cam.android.mission.service.UploadMissionService")){
                            T.showShort(mContext, "努力上传中，请稍候...");
                        }else{
                            ArrayList<PicInfo> tempList = new ArrayList<PicInfo>();
                            tempList.add(info);
                            PhotoTransfer phototransfer = new PhotoTransfer(CAMApp.getInstance(), CAMApp.getInstance());
                            phototransfer.startUploadMissionService(tempList, app.getSelfId());
                        }
                        }
                    }else{
                        // Other users' pictures open only when fully uploaded; taps on unfinished
                        // ones do nothing.
                        if(info.getUpload_progress()==100){
                            view.startAnimation(AnimationUtils.loadAnimation(
                                    mContext, R.anim.grid_item_alpha_anim));
                            imageBrower(index, picInfos);
                        }
                    }
                }
            });
        }else{
            holder.gridview_lay.setVisibility(View.GONE);
            holder.picture_gridview.setVisibility(View.GONE);
        }
    }
    
    /**
     * Overwrites the mission id of every picture in the list with the log's own mission id.
     */
    public void setMissionId(ArrayList<PicInfo> picInfos,Missionlog missionlog) {
        for (int i = 0; i < picInfos.size(); i++) {
            picInfos.get(i).setMissionid(missionlog.getMissionid());
        }
    }
    
    
    /**
     * Opens the photo viewer at the tapped picture with deletion turned off; function 15 matches
     * the value given to the grid adapter.
     */
    private void imageBrower(int index, ArrayList<PicInfo> picInfos) {
        Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls",picInfos);
        intent.putExtra("image_index", index);
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function", 15);
        mContext.startActivity(intent);
    }

    /**
     * 解析json数据格式的内容文本
     * @param json
     */
    private String parseText(String json) 
    {
        // Example: {"text":"hi"} gives "hi"; a missing text key gives ""; empty input or invalid
        // JSON also gives "", the latter after printing the stack trace.
        if (!StringUtil.isEmpty(json)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
                return jsonObj.optString("text", "");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";

    }

    /**
     * 设置图片头像
     * @param iconCustom 原始头像
     */
    private void setHeadImage(ImageView imageView, AvatarImage iconCustom, int position,String staffId) {
        // Loads a photo avatar, preferring a small copy already on disk and otherwise asking the
        // avatar worker to fetch it.
        String tempName = iconCustom.getName();
        if (!StringUtil.isEmpty(tempName)) {
            int imageIndex = tempName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(tempName);
            try {
                // The upload time is the number between the first '_' and the first '.', or the
                // end of the name when there is no dot; for example "a_1234.jpg" and "a_1234" both
                // give 1234.
                if (imageIndex == -1) {
                    picInfo.setUploadTime(Long.valueOf(tempName.substring(
                            tempName.indexOf("_") + 1, tempName.length())));
                } else {
                    picInfo.setUploadTime(Long.valueOf(tempName.substring(
                            tempName.indexOf("_") + 1, imageIndex)));
                }
            } catch (Exception e) {
            }
            // Without a usable upload time the cache file name cannot be built, so a fixed face
            // background (entry 17 of osFaceImg) is shown instead.
            if (picInfo.getUploadTime() == 0) {
                imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
            } else {
                picInfo.setStaffID(staffId);
                // The on-disk name is the avatar directory, then "small_", then the name
                // ImageUtils builds from the PicInfo's name, time and staff id.
                String smallPicPath = FileUtils.getAvatarImagePathDir() + "/"
                        + "small" + "_"
                        + ImageUtils.getCamSuffixPicName(picInfo);
                File file = new File(smallPicPath);
                if (file.exists()) {
                    ImageLoader loader = ImageLoader.getInstance();
                    loader.loadImage(smallPicPath, imageView);
                } else {
                    // Passing the row position lets the worker skip this request when the row is
                    // outside the load limit set by the scroll listener.
                    mAvatarImageWorker.loadImage(position, picInfo, imageView, null,
                            "small", null, 5);
                }
            }
        } else {
            imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }
    
    /**
     * Records upload progress for one picture of one log and redraws; called with the log id and
     * the picture's current name.
     */
    public void updatePicPro(String logId,String picName,String newPicName,int upload_progress) 
    {
       
        for (int i = 0; i < mMsgList.size(); i++) {
            // Only the first log whose id matches is examined; an empty logId matches nothing, so
            // the call does nothing.
            if(!StringUtil.isEmpty(logId) && logId.equals(mMsgList.get(i).getLogid())){
                ArrayList<PicInfo> picInfos=mMsgList.get(i).getPics();
                if(picInfos!=null && picInfos.size()>0){
                    for (int j = 0; j < picInfos.size(); j++) {
                        if(!StringUtil.isEmpty(picName) && !StringUtil.isEmpty(picInfos.get(j).getPicName())
                                && picName.equals(picInfos.get(j).getPicName())){
                            // An empty newPicName keeps the current name, so progress can be
                            // updated without renaming.
                            if(!StringUtil.isEmpty(newPicName)){
                                picInfos.get(j).setPicName(newPicName);
                            }
                            picInfos.get(j).setUpload_progress(upload_progress);
                            // Redraws only when a matching picture was found; the method returns
                            // after the first matching log either way.
                            notifyDataSetChanged();
                            return;
                        }
                    }
                    return;
                }else{
                    return;
                }
            }
        }

    }
    
}
