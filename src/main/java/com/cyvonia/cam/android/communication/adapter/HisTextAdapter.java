/*
 * Shows chat messages found by a history search, grouped under date headings, each with the
 * sender's name, a highlighted excerpt, a friendly send time and an avatar. setList replaces the
 * message list and the search word together and redraws. getView builds each row's heading from
 * its send time, compared with the server time and with the previous row. It resolves the sender
 * through the tenant's staff map to choose an avatar. For picture avatars, setHeadImage builds a
 * PicInfo and passes it to the shared ImageWorker.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.Date;

public class HisTextAdapter extends BaseAdapter
{
    private ArrayList<ChatMessage> list;
    private Context mContext;    
    private ImageWorker mImageWorker;
    /**
     * The word highlighted inside each message's showContent4Search text. It is set only through
     * setList.
     */
    private String searchWord = "";
    
    public HisTextAdapter( Context context, ArrayList<ChatMessage> list)
    {
        this.mContext = context;
        this.list = list;
        //头像
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();        
        mImageWorker.restore();
        mImageWorker.setImageFadeIn(false);
        if(null == mImageWorker){
           mImageWorker = ImageWorker.getInstance( context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }

    @Override
    public int getCount()
    {
        // The list must be non-null, because getView and setHeadImage index it directly.
        return list.size();
    }

    @Override
    public Object getItem( int position )
    {
        return null;
    }

    @Override
    public long getItemId( int position )
    {
        return 0;
    }
    

    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        View view;
        Holder holder = null;
        if (null == convertView)
        {
            view = View.inflate(mContext, R.layout.chatsearch_item, null);
            holder = new Holder(view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (Holder)view.getTag();
        }
        ChatMessage someMsg = list.get(position);
        String groupLabel;
        boolean showTitle;
        // The "more" area is hidden on every bind, including recycled rows, and is never shown by
        // this adapter.
        holder.moreLay.setVisibility(View.GONE);
        Date date = new Date(someMsg.getSendTime());
        // The default heading is the year and month of the send time. A message in the server's
        // current week is labelled "本周" instead, and one for which getType4TimeDelta against the
        // server time returns 6 is labelled "本月".
        groupLabel = DateFormatUtil.SHORT_FORMATE_YEAER_MONTH.format(date);
        if (Helper.isSameWeek(date, CAMApp.getServerTime()))
        {
            groupLabel = "本周";
        }
        else if (6 == Helper.getType4TimeDelta(date, CAMApp.getServerTime()))
        {
            groupLabel = "本月";
        }
        // The first row always shows its heading. Later rows decide by comparing their send time
        // with the previous row's.
        if (0 == position)
        {
            showTitle = true;
        }
        else
        {
            //根据上一条消息的时间判断是否显示分组标题
            ChatMessage prevMsg = list.get(position - 1);
            Date prev = new Date(prevMsg.getSendTime());
            // The heading is hidden when both messages fall in the same week. It is shown when
            // only the previous message is in the current week, because this row then starts an
            // older group. Otherwise it is shown unless getType4TimeDelta between the two dates
            // returns 6.
            if(Helper.isSameWeek(prev, date))
            {
                showTitle = false;
            }
            else if(Helper.isSameWeek(prev, CAMApp.getServerTime()))
            {
                showTitle = true;
            }
            else
            {
                showTitle = 6 != Helper.getType4TimeDelta(date, prev);
            }
        }
        holder.groupTv.setText(groupLabel);
        if (showTitle)
        {
            holder.groupTv.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.groupTv.setVisibility(View.GONE);
        }
        holder.nickText.setText(someMsg.getUserName());
        String msgTypeStr = null;
        // Message type 11 gets "[聊天记录]" and type 6 gets "[文件]", and every other type gets null.
        // This value is passed to matcherSearchTitle together with the text, the search word and
        // the highlight and normal colors.
        if(someMsg.getMsgType() == 11){
            msgTypeStr ="[聊天记录]";
        }else if(someMsg.getMsgType() == 6){
            msgTypeStr ="[文件]";
        }
        
        holder.msgText.setText( Utils.matcherSearchTitle((Color.parseColor("#06A7DE")),someMsg.showContent4Search, searchWord, true, msgTypeStr,Color.parseColor("#777777")));
        holder.timeText.setText(TimeUtil.getFriendlyChatTime(someMsg.getSendTime(), false));
        holder.avatarImage.setTag(position);
        holder.avatarImage.setVisibility(View.VISIBLE);
        holder.avatarImage.setTag(position);
        holder.groupIcon.setVisibility(View.GONE);
        String someMsgSenderId = someMsg.getUserId();        
        // Messages from this fixed sender id use the mypc_avastar drawable instead of a staff
        // avatar.
        if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(someMsgSenderId))
        {
            holder.avatarImage.setText("");
            holder.avatarImage.setImageResource(R.drawable.mypc_avastar);
        }
        else
        {
            // The text avatar is the last two characters of the staff name looked up for the
            // tenant. It stays null when the sender id is empty or the lookup returns null.
            String showName = null;
            if (!StringUtil.isEmpty( someMsg.getUserId()))
            {
                showName = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), someMsg.getUserId());
            }
            if(showName != null && showName.length()>2){
                showName = showName.substring(showName.length() - 2);
            }
            Staff staff = null;
            if (!StringUtil.isEmpty(someMsgSenderId))
            {
                // The sender must be found in the tenant's staff map. An unknown or empty sender
                // falls back to the default head drawable.
                staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),false).get(someMsgSenderId);
            }
            if (staff != null)
            {
                AvatarImage avatarImage = staff.getIconCustom();
                holder.avatarImage.setVisibility(View.VISIBLE);
                if (null != avatarImage)
                {
                    // Type 0 shows the default drawable. Type 1 draws the short name on the
                    // osFaceImg color at the 1-based index held in the avatar name, e.g. "2"
                    // selects osFaceImg[1]. Type 2 loads the uploaded picture, and other types
                    // leave the view as recycled.
                    switch (avatarImage.getType())
                    {
                        case 0:                    
                            holder.avatarImage.setText("");
                            holder.avatarImage.setImageResource(R.drawable.chat_default_head);
                            break;
                        case 1:                            
                            holder.avatarImage.setText(showName);
                            holder.avatarImage.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(avatarImage.getName()) - 1]);
                            holder.avatarImage.setTextColor(Color.WHITE);
                            holder.avatarImage.setImageDrawable(null);
                            
                            break;
                        case 2:
                            holder.avatarImage.setText("");
                            setHeadImage(holder.avatarImage, avatarImage, position, someMsg.getUserId());
                            break;

                        default:
                            break;
                    }
                }
            }
            else
            {
                holder.avatarImage.setText("");
                holder.avatarImage.setImageResource(R.drawable.chat_default_head);
            }
        }
        // Logs each bound row's record location and content under the MyDebug tag.
        CAMLog.d("MyDebug", "记录位置:"+someMsg.recordLoc+"   内容:"+someMsg.getContent()+"");
        return view;
    }
    private class Holder
    {
        public RelativeLayout itemLayout;
        public TextView nickText;
        public TextView msgText;
        public TextView timeText;
        public CircleTextImageView avatarImage;
        public ImageView groupIcon;
        public TextView groupTv;
        public RelativeLayout moreLay;
        public TextView moreTv;
        public Holder(View view)
        {
            itemLayout = view.findViewById(R.id.recent_list_item_front);
            nickText = view.findViewById(R.id.recent_list_item_name);
            msgText = view.findViewById(R.id.recent_list_item_msg);
            timeText = view.findViewById(R.id.recent_list_item_time);
            avatarImage = view.findViewById(R.id.icon);
            groupIcon = view.findViewById(R.id.group_icon);
            groupTv = view.findViewById(R.id.groupTv);
            moreLay = view.findViewById(R.id.moreLay);
            moreTv = view.findViewById(R.id.moreTv);
        }
    }
    
    public void setList(ArrayList<ChatMessage> list,String searchWord){
        this.list = list;
        this.searchWord =searchWord;
        notifyDataSetChanged();
    }
    
    private void setHeadImage(CircleTextImageView view, AvatarImage avatarImage,
            int position, String staffId)
    {
        String picName = avatarImage.getName();
        // Unlike getView's type 1 branch, the text here is the last two characters of the
        // message's own user name, which must be non-null.
        ChatMessage chatMessage = list.get(position);
        view.setTextColor(Color.WHITE);
        String showName = "";
        if(chatMessage.getUserName().length()>2){
            showName = chatMessage.getUserName().substring(chatMessage.getUserName().length()-2);
        }else{
            showName = chatMessage.getUserName();
        }
        if (!StringUtil.isEmpty(picName))
        {
            
            // The upload time is read from between the first '_' and the first '.' of the picture
            // name, or up to its end when there is no dot; e.g. "p_42.jpg" gives 42. A non-numeric
            // part is dropped by the empty catch below.
            int acatarUnder = picName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            if (!StringUtil.isEmpty(avatarImage.getFileId()))
            {
                picInfo.setFileId(avatarImage.getFileId());
                try
                {
                    if(acatarUnder==-1){
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,
                                picName.length())));
                    }else{
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,
                                acatarUnder)));  
                    }
                }
                catch (Exception e)
                {
                    
                }
                // A zero upload time draws the short name on the first osFaceImg color and returns
                // without loading a picture.
                if(0==picInfo.getUploadTime()){
                    view.setFillColorResource(CAMApp.osFaceImg[0]);
                    view.setText(showName);
                    view.setImageDrawable(null);
                    return;
                }else{
                    picInfo.setStaffID(staffId);
                    // Otherwise the picture is requested in its small size, with the row position
                    // and the sender's staff id attached.
                    mImageWorker.loadImage(
                            position,
                            picInfo,
                            view,
                            null,
                            "small",
                            null,5);
                }
                
            }else{
                // A picture name with no file id shows the short name on the header6 color.
                view.setFillColorResource(R.color.header6);
                view.setText(showName);
                view.setImageDrawable(null);
            }
        }
        else
        {
            // With no picture name, only the background and the short name are set; any earlier
            // drawable on the recycled view is left in place.
            view.setBackgroundColor(CAMApp.osFaceImg[0]);
            view.setText(showName);
        }
    }
    
}
