/*
 * Binds meeting records to a list as incoming bubbles, the user's own bubbles, or centered tip
 * rows, picking each row's layout by comparing the record's staff id with the signed-in user's id.
 * The public recordType field switches bubbles between voice clips and plain text. In voice mode,
 * each bound row starts a download for its record and shows a progress ring that updateProgress
 * feeds. It also gets a tap handler that receives the shared record list and this adapter, and
 * stopAllAnim clears every playing flag. Avatars come from the app's staff map through a shared
 * image worker, which the list's scroll listener locks while scrolling and, once idle, limits to
 * the visible rows, unlocks, and uses to fetch voice for that range.
 */
package com.cyvonia.cam.android.videomeeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CircleProgressBar;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;
import com.cyvonia.cam.android.videomeeting.task.RequestAVMeetVoice;
import com.cyvonia.cam.android.videomeeting.util.AVRecordPlayClickListener;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;

public class AVMeetRecordAdapter extends BaseAdapter
{
    /**
     * Used to inflate nothing itself but to convert dp sizes, build listeners and dialogs, and
     * start the profile activity, so it must stay valid for the adapter's lifetime.
     */
    private Context mContext;

    /**
     * One params object built in the constructor and reused for every tip row, whose width getView
     * overwrites before each setLayoutParams call.
     */
    private RelativeLayout.LayoutParams params = null;

    /**
     * Held by reference and mutated in place: isPlay, downPro, isDownFinish and second are all
     * written here. The same list is also handed to each play click listener.
     */
    private ArrayList<AVMeetRecord> records;

    public int recordType = 0;// 会议记录列表 类型：0：语音，1：文字

    /**
     * Read once at construction, so getItemViewType keeps comparing against the id that was
     * current when the adapter was made.
     */
    private String selfid;

    private String meetid;

    private CallMsgDlgUtil dialogUtil;

    /**
     * The three row types must stay in the range 0 to getViewTypeCount() - 1, because the list
     * keeps a separate recycle pool per value.
     */
    private static final int IS_COME = 0;

    private static final int IS_SEND = 1;

    private static final int IS_TIP = 2;

    private LayoutInflater mInflater;

    private XListView mListView;

    /**
     * Shared avatar loader; the scroll listener locks and unlocks it, and showAvatar queues loads
     * on it by row position.
     */
    private ImageWorker mAvatarImageWorker;

    public AVMeetRecordAdapter(Context context,
                               ArrayList<AVMeetRecord> rs,
                               String meetid,
                               XListView listView)
    {
        records = rs;
        this.mContext = context;
        selfid = CAMApp.getInstance().getSelfId();
        this.meetid = meetid;
        params = getLayoutParams();
        dialogUtil = new CallMsgDlgUtil(context);
        mListView = listView;
        // Installing the scroll listener here replaces any listener already set on this list, so
        // idle-time loading depends on this adapter being the last to set one.
        mListView.setOnScrollListener(onScrollListener);
        mInflater = LayoutInflater.from(context);
        // Prefers the app-wide worker and falls back to the singleton from ImageWorker only when
        // the app has none yet.
        mAvatarImageWorker = CAMApp.getInstance()
                .getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null)
        {
            mAvatarImageWorker = ImageWorker.getInstance(context);
        }

        // Resets the worker and configures thumbnails and the placeholder before any row asks it
        // to load, since getView can run as soon as the list is attached.
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
    }

    /**
     * Replaces the backing list reference (it does not copy it) and redraws every visible row.
     */
    public void setList(ArrayList<AVMeetRecord> rs)
    {
        records = rs;
        notifyDataSetChanged();
    }

    /**
     * 功能描述：调用该方法时表示 停止之前所有语音的动画和播放状态
     */
    public void stopAllAnim()
    {
        // Redrawing after clearing isPlay lets setView put each voice icon back to its static
        // frame, which stops any running AnimationDrawable.
        if (records != null && records.size() > 0)
        {
            for (int i = 0; i < records.size(); i++)
            {
                records.get(i).isPlay = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 功能描述：更新下载语音的进度 ，当进度为 -1 或 100 时说明下载失败或者结束
     * 
     * @param recorid 语音文件id
     * @param pro 下载进度
     */
    public void updateProgress(String recorid, int pro)
    {
        // Matches on the record's file id and stops at the first hit, so only one record with a
        // given id is ever updated per call.
        if (records != null)
        {
            int size = records.size();
            for (int i = 0; i < size; i++)
            {
                AVMeetRecord record = records.get(i);
                if (recorid.equals(record.fid))
                {
                    // Both -1 and 100 end the download state, so the progress ring is hidden after
                    // a failure as well as after success; downPro still keeps the raw value.
                    if (pro == -1 || pro == 100)
                    {
                        record.isDownFinish = true;
                    }
                    record.downPro = pro;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Defaults to the tip type when the list is empty or the record is null, so the result is
        // always one of the three declared types.
        int type = 2;
        if (records != null && records.size() > 0)
        {
            AVMeetRecord record = records.get(position);
            if (record != null)
            {

                // A record with no staff id is treated as a tip row; otherwise the sender decides
                // the side, for example staffid equal to selfid gives IS_SEND and any other id
                // gives IS_COME.
                if (!StringUtil.isEmpty(record.staffid))
                {
                    if (record.staffid.equals(selfid))
                        type = IS_SEND;
                    else
                        type = IS_COME;
                }
                else
                {
                    type = IS_TIP;
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public int getCount()
    {
        if (records != null && records.size() > 0)
        {
            return records.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the record, so callers of getItem get an
        // Integer, not an AVMeetRecord.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // Reuses convertView only through its tag; the list passes back views of the same type, so
        // the cast to Holder matches the layout inflated for that type.
        View v = convertView;
        final AVMeetRecord r = records.get(position);
        int type = getItemViewType(position);
        Holder holder = null;
        if (v == null)
        {
            switch (type)
            {
                case IS_COME:
                    holder = new Holder();
                    // Inflating with a null parent means the row's root layout params from XML are
                    // not applied by the inflater.
                    v = mInflater.inflate(R.layout.av_record_item_left,
                            null);
                    holder.memberName = (TextView) v.findViewById(R.id.chat_left_groupmembername);
                    holder.head = (CircleTextImageView) v.findViewById(R.id.chat_left_icon);
                    holder.time = (TextView) v.findViewById(R.id.chat_left_datetime);
                    holder.msg = (TextView) v.findViewById(R.id.chat_left_msg_tv);
                    holder.imageView = (ImageView) v.findViewById(R.id.chat_left_msg_pic);
                    holder.addrText = (TextView) v.findViewById(R.id.chat_left_msg_loc_addr);
                    holder.voiceLength = (TextView) v.findViewById(R.id.chat_left_voice_length);
                    holder.unreadStatus = (ImageView) v.findViewById(R.id.chat_left_unread_status);
                    holder.contentLayout = (RelativeLayout) v.findViewById(R.id.chat_left_msg_layout);
                    holder.probar = (CircleProgressBar) v.findViewById(R.id.left_progress);
                    v.setTag(holder);
                    break;
                case IS_SEND:
                    holder = new Holder();
                    v = mInflater.inflate(R.layout.av_record_item_right,
                            null);
                    holder.head = (CircleTextImageView) v.findViewById(R.id.chat_right_icon);
                    holder.time = (TextView) v.findViewById(R.id.chat_right_datetime);
                    holder.msg = (TextView) v.findViewById(R.id.chat_right_msg_tv);
                    holder.imageView = (ImageView) v.findViewById(R.id.chat_right_msg_pic);
                    holder.addrText = (TextView) v.findViewById(R.id.chat_right_msg_loc_addr);
                    holder.voiceLength = (TextView) v.findViewById(R.id.chat_right_voice_length);
                    holder.unreadStatus = (ImageView) v.findViewById(R.id.chat_right_unread_status);
                    holder.contentLayout = (RelativeLayout) v.findViewById(R.id.chat_right_msg_layout);
                    holder.probar = (CircleProgressBar) v.findViewById(R.id.right_progress);
                    v.setTag(holder);
                    break;
                case IS_TIP:
                    // Tip rows only fill contentLayout, memberName and msg; the other Holder
                    // fields stay null and must not be touched for this type.
                    holder = new Holder();
                    v = mInflater.inflate(R.layout.avmeet_record_tip,
                            null);
                    holder.contentLayout = (RelativeLayout) v.findViewById(R.id.tip_lay);
                    holder.memberName = (TextView) v.findViewById(R.id.meet_topic_tv);
                    holder.msg = (TextView) v.findViewById(R.id.meet_duration_tv);
                    v.setTag(holder);
                    break;
            }
        }
        else
        {
            switch (type)
            {
                case IS_COME:
                    holder = (Holder) v.getTag();
                    break;
                case IS_SEND:
                    holder = (Holder) v.getTag();
                    break;
                case IS_TIP:
                    holder = (Holder) v.getTag();
                    break;
            }
        }

        switch (type)
        {
            case IS_COME:
                showMsgTime(r.showtime, holder.time, position);
                showAvatar(r.staffid, holder.head, position, true);
                // Guards against the left layout lacking the member-name view; own-message rows
                // never set memberName and never read it.
                if (holder.memberName != null)
                {
                    holder.memberName.setVisibility(View.VISIBLE);
                    holder.memberName.setText(r.name);
                }
                // Background is set on every bind because a recycled view of this type may come
                // from any earlier position.
                holder.contentLayout.setBackgroundResource(R.drawable.balloon_l_selector);
                setView(holder, r, type, position);
                break;
            case IS_SEND:
                showMsgTime(r.showtime, holder.time, position);
                showAvatar(r.staffid, holder.head, position, false);
                holder.contentLayout.setBackgroundResource(R.drawable.balloon_r_selector);
                setView(holder, r, type, position);
                break;
            case IS_TIP:

                // nW ends up as the wider of the topic and duration text widths in pixels, or 0
                // when both are empty.
                int nW = 0;
                int nW2 = 0;
                if (StringUtil.isEmpty(r.name))
                {
                    holder.memberName.setVisibility(View.GONE);
                }
                else
                {
                    holder.memberName.setVisibility(View.VISIBLE);
                    holder.memberName.setText(r.name);
                    nW = (int) holder.memberName.getPaint()
                            .measureText(r.name);
                }

                if (StringUtil.isEmpty(r.content))
                {
                    holder.msg.setVisibility(View.GONE);
                }
                else
                {
                    holder.msg.setVisibility(View.VISIBLE);
                    holder.msg.setText(r.content);
                    nW2 = (int) holder.msg.getPaint()
                            .measureText(r.content);
                    nW = nW2 > nW ? nW2 : nW;
                }

                // Caps tip rows at 80 percent of the screen. For example, with screenW 1080 the
                // limit is 864, so text measuring 900 pixels gets width 864, while text measuring
                // 500 pixels wraps its content.
                if (nW > (int) (CAMApp.getInstance().getProportion().screenW * 0.8))
                {
                    params.width = (int) (CAMApp.getInstance().getProportion().screenW * 0.8);
                    holder.contentLayout.setLayoutParams(params);
                }
                else
                {
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    holder.contentLayout.setLayoutParams(params);
                }
                break;
        }

        return v;
    }

    /**
     * Configures the bubble body for the current recordType; TYPE only picks the left or right
     * voice icon and animation. Any value of recordType other than 0 or 1 leaves the recycled
     * bubble as it was.
     */
    private void setView(Holder holder, AVMeetRecord r, int TYPE, int position)
    {
        switch (recordType)
        {
            case 0:
                // 语音聊天
                holder.unreadStatus.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.addrText.setVisibility(View.GONE);
                holder.msg.setVisibility(View.GONE);
                holder.imageView.setBackgroundDrawable(null);
                if (TYPE == IS_COME)
                {
                    holder.imageView.setImageResource(R.drawable.chat_voice_l0);
                }
                else
                {
                    holder.imageView.setImageResource(R.drawable.chat_voice_r0);
                }
                // Clears any long-press handler left on the recycled bubble.
                holder.contentLayout.setOnLongClickListener(null);
                if (r.isPlay)
                {
                    if (TYPE == IS_COME)
                    {
                        // Swapping in the animation resource before getDrawable makes the cast to
                        // AnimationDrawable apply to the new drawable, which then starts running
                        // for the row that is playing.
                        holder.imageView.setImageResource(R.anim.voice_from_icon);
                    }
                    else
                    {
                        holder.imageView.setImageResource(R.anim.voice_to_icon);
                    }

                    AnimationDrawable anim = (AnimationDrawable) holder.imageView.getDrawable();
                    anim.start();
                }
                else
                {
                    if (TYPE == IS_COME)
                    {
                        holder.imageView.setImageResource(R.drawable.chat_voice_l0);
                    }
                    else
                    {
                        holder.imageView.setImageResource(R.drawable.chat_voice_r0);
                    }
                }

                // The ring stays visible with downPro until updateProgress marks the record
                // finished.
                if (r.isDownFinish)
                    holder.probar.setVisibility(View.GONE);
                else
                {
                    holder.probar.setVisibility(View.VISIBLE);
                    holder.probar.setProgress(r.downPro);
                }

                // Writes back into the record, so a clip with zero or negative length is shown and
                // sized as one second from then on.
                if (r.second <= 0)
                {
                    r.second = 1;
                }
                holder.voiceLength.setVisibility(View.VISIBLE);
                holder.voiceLength.setText(VideoMeetUtil.buildVoiceLength(r.second));
                holder.contentLayout.setLayoutParams(getVoiceContentLayParams(holder.contentLayout,
                        getVoiceViewWidth(r.second)));
                // Starts a download for this row's record only, and does so every time the row is
                // bound, including on recycling.
                downloadVoice(position, position);
                // 点击事件
                holder.contentLayout.setOnClickListener(new AVRecordPlayClickListener(mContext,
                        meetid, records, this, position));
                // A new listener is built per bind, carrying this position and the live record
                // list so it can flip isPlay and call back into this adapter.
                break;
            case 1:
                // 文字聊天
                holder.unreadStatus.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.addrText.setVisibility(View.GONE);
                holder.voiceLength.setVisibility(View.GONE);
                holder.msg.setVisibility(View.VISIBLE);
                holder.msg.setText(r.content);
                // Resets the width to wrap content, undoing any voice width left on a recycled
                // bubble.
                holder.contentLayout.setLayoutParams(getToContentLayoutParams(holder.contentLayout));
                // Clearing both click listeners keeps a recycled voice bubble from still playing
                // audio when tapped in text mode.
                holder.msg.setOnClickListener(null);
                holder.contentLayout.setOnClickListener(null);
                break;
        }
    }

    /**
     * Mutates and returns the view's existing RelativeLayout params, so the view must already be
     * laid out inside a RelativeLayout.
     */
    private RelativeLayout.LayoutParams getToContentLayoutParams(View contentLayout)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        return params;
    }

    private RelativeLayout.LayoutParams getVoiceContentLayParams(View contentLayout, int width)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = width;
        return params;
    }

    /**
     * Width grows linearly from 40dp at zero seconds up to the full available width at 60 seconds,
     * and clips longer than 60 seconds use the full width. For example, if the dp conversions give
     * 534 and 120 on a 1080-pixel screen, usedWidth is 546 and rangWidth is 426, so 30 seconds
     * gives 426*30/60+120 = 333.
     */
    private int getVoiceViewWidth(int second)
    {
        // 总的空白区域
        int sumSpace = DensityUtil.dip2px(mContext, 178);

        // 可用的最大区域
        int usedWidth = DensityUtil.getScreenWidth(mContext) - sumSpace;

        // 最小的区域
        int minWidth = DensityUtil.dip2px(mContext, 40);

        int rangWidth = usedWidth - minWidth;

        // On a screen too narrow for the spare space to exceed the minimum, every clip falls back
        // to the minimum width.
        if (rangWidth > 0)
        {
            if (second > 60)
            {
                return usedWidth;
            }
            else
            {
                return rangWidth * second / 60 + minWidth;
            }
        }
        else
        {
            return minWidth;
        }
    }

    // 显示头像
    private void showAvatar(String staffid, CircleTextImageView head, int position, boolean other)
    {
        Staff staff = null;
        AvatarImage avatarImage = null;
        if (other)
        {
            head.setOnClickListener(null);
            head.setOnLongClickListener(null);
            if (!StringUtil.isEmpty(staffid))
            {
                staff = (Staff) CAMApp.getInstance()
                        .getStaffMap(CAMApp.getInstance()
                                .getTenant(), false)
                        .get(staffid);
                if (staff != null)
                {
                    avatarImage = staff.getIconCustom();
                    if (CAMApp.selfId.equals(staff.getId()) || CAMApp.isPhonebookOpen)
                    {
                        head.setOnClickListener(new HeadOnClickListener(staffid));
                        head.setOnLongClickListener(new HeadOnLongClickListener(staffid));
                    }
                    else
                    {
                        head.setOnClickListener(null);
                        head.setOnLongClickListener(null);
                    }
                }
            }
        }
        else
        {
            // The user's own avatar is looked up by the current self id, not by the record's staff
            // id, and it never gets a long-press handler.
            staff = (Staff) CAMApp.getInstance()
                    .getStaffMap(CAMApp.getInstance()
                            .getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (staff != null)
            {
                avatarImage = staff.getIconCustom();
                if (staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen)
                {
                    head.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance()
                            .getSelfId()));
                }
                else
                {
                    head.setOnClickListener(null);
                }
            }

            head.setOnLongClickListener(null);
        }

        // When no staff entry or custom icon is found, the default head image is shown.
        if (avatarImage != null)
        {
            String name = staff.getName();
            // Keeps only the last two characters, so a five-character name shows its final two
            // letters as the text avatar.
            if (name.length() > 2)
            {
                name = name.substring(name.length() - 2);
            }
            head.setTag(Integer.valueOf(position));
            switch (avatarImage.getType())
            {
                case 0:
                    head.setText("");
                    head.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:
                    head.setText(name);
                    head.setTextColor(Color.WHITE);
                    // Type 1 stores a one-based index in the icon name, so the name "3" selects
                    // osFaceImg[2] as the fill color.
                    head.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(avatarImage.getName()) - 1]);
                    head.setImageDrawable(null);
                    break;
                case 2:
                    head.setText("");
                    setHeadImage(head, avatarImage, position, staffid, staff);
                    break;
            }
        }
        else
        {
            head.setText("");
            head.setImageResource(R.drawable.chat_default_head);
        }

    }

    /**
     * Builds PicInfo from the icon file name and id, then hands it to the image worker with this
     * row's position. If the name parses to no upload time it shows a fixed face background
     * instead, and if there is no file id it falls back to a text avatar.
     */
    private void setHeadImage(CircleTextImageView v,
                              AvatarImage image,
                              int position,
                              String staffid,
                              Staff staff)
    {
        String name = image.getName();
        if (!StringUtil.isEmpty(name))
        {

            // The index of the first dot marks the end of the upload-time part; for example, a
            // name like "x_1234.jpg" yields 1234, and "x_1234" with no dot yields the same.
            int commaIndex = name.indexOf(".");
            PicInfo picInfo = new PicInfo();

            picInfo.setPicName(name);

            if (!StringUtil.isEmpty(image.getFileId()))
            {
                picInfo.setFileId(image.getFileId());
                // A name that does not parse as a number is ignored here, leaving the upload time
                // unchanged, which the zero check below then routes to the fixed background.
                try
                {
                    if (commaIndex == -1)
                    {
                        picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_") + 1,
                                name.length())));
                    }
                    else
                    {
                        picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_") + 1,
                                commaIndex)));
                    }
                }
                catch (Exception e)
                {
                }

                if (picInfo.getUploadTime() == 0)
                {
                    v.setBackgroundResource(CAMApp.osFaceImg[17]);
                }
                else
                {
                    v.setText("");
                    picInfo.setStaffID(staffid);
                    mAvatarImageWorker.loadImage(position, picInfo, v, null, "small", null,
                            5);
                }
            }
            else
            {
                // Without a file id the avatar is drawn as text, using the last two characters of
                // the staff name on a fixed fill color.
                String staffName = staff.getName();
                if (staffName.length() > 2)
                {
                    staffName = staffName.substring(staffName.length() - 2);
                }
                v.setFillColorResource(R.color.header6);
                v.setText(staffName);
                v.setTextColor(Color.WHITE);
                v.setImageDrawable(null);
            }
        }
        else
        {
            v.setText("");
            v.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    // 是否显示时间
    private void showMsgTime(long showtime, TextView time, int position)
    {
        // 是否显示时间
        if (position == 1)
        {
            time.setText(TimeUtil.getFriendlyChatTime(((long) showtime),
                    true));
            time.setVisibility(View.VISIBLE);
        }
        else
        {
            boolean isCloseEn = TimeUtil.isCloseEnough(showtime,
                    records.get(position - 1).showtime);
            if (isCloseEn)
            {
                time.setVisibility(View.GONE);
            }
            else
            {
                time.setText(TimeUtil.getFriendlyChatTime(((long) showtime),
                        true));
                time.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the centered, wrap-content params with 8dp vertical margins that tip rows reuse.
     */
    private RelativeLayout.LayoutParams getLayoutParams()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dip2px(mContext, 8);
        params.bottomMargin = DensityUtil.dip2px(mContext, 8);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    // 下载语音
    private void downloadVoice(int first, int end)
    {
        for (int i = first; i <= end; i++)
        {
            RequestAVMeetVoice voice = new RequestAVMeetVoice();
            voice.download(mContext, records.get(i));
        }
    }

    /**
     * One holder per inflated row, stored as the view tag so findViewById runs only on inflation.
     */
    private class Holder
    {
        CircleTextImageView head;

        TextView addrText;

        TextView time;

        RelativeLayout contentLayout;

        TextView memberName, msg, voiceLength;

        ImageView imageView, unreadStatus;

        CircleProgressBar probar;
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                // 滚动停止空闲时刻，正常绘制Bitmap
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadImage();
                    break;
                // 手指滑动，暂停绘制Bitmap
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mAvatarImageWorker.lock();
                    break;
                // 惯性滑动，停止加载
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mAvatarImageWorker.lock();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount)
        {

        }

        // 异步加载头像
        public void loadImage()
        {
            // Only the idle state reaches here, so the range is the settled visible rows.
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            // The list's last visible position can reach past the last record index, so end is
            // clamped to keep records.get within bounds.
            if (end >= getCount())
            {
                end = getCount() - 1;
            }

            // 语音记录时下载可见范围内的语音
            if (recordType == 0)
            {
                downloadVoice(start, end);
            }

            // The load range is set before unlocking so queued avatar loads are limited to the
            // visible rows.
            mAvatarImageWorker.setLoadLimit(start, end);
            mAvatarImageWorker.unlock();
        }
    };

    private class HeadOnClickListener implements View.OnClickListener
    {

        private String userId;

        public HeadOnClickListener(String id)
        {
            userId = id;

        }

        @Override
        public void onClick(View v)
        {
            // Does nothing for an empty id or for the one fixed id it is compared with.
            if (!StringUtil.isEmpty(userId)
                    && !"00000000000000000000000000000000".equals(userId))
            {
                // 跳转至个人资料页面
                Animation alphaAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim);
                v.startAnimation(alphaAnim);

                Intent intent = new Intent(mContext,
                        ProfileEditingActivity.class);
                // ProfileEditingActivity reads the staff id from extra_staff_id; back_type 0 is
                // passed through unchanged.
                intent.putExtra("back_type", 0);
                intent.putExtra("extra_staff_id",
                        userId);
                mContext.startActivity(intent);
                // The transition override needs an Activity, so it is skipped when the adapter was
                // built with another kind of Context.
                if (mContext instanceof Activity)
                {
                    Activity activity = (Activity) mContext;
                    activity.overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);
                }

            }
        }

    }

    private class HeadOnLongClickListener implements View.OnLongClickListener
    {

        private String userId;

        public HeadOnLongClickListener(String id)
        {
            userId = id;
        }

        @Override
        public boolean onLongClick(View v)
        {
            // Uses the same id checks as the click listener, then returns false for rejected ids
            // so the press is not consumed.
            if (!StringUtil.isEmpty(userId)
                    && !"00000000000000000000000000000000".equals(userId))
            {
                // The staff is read from the tenant's map and used without a null check, so the id
                // must be present there.
                Staff staff = (Staff) CAMApp.getInstance()
                        .getStaffMap(CAMApp.getInstance()
                                .getTenant(), false)
                        .get(userId);

                // When the privacy check returns 1 and isShowTel is set, only a notice is shown;
                // in every other case the call and message dialog opens with the default mobile
                // number.
                if (JudgePrivacyValue.isContainId(staff.getId()) == 1)
                {
                    if (CAMApp.getInstance().isShowTel)
                    {
                        T.showShort(mContext,
                                staff.getName() + "手机号已设置隐私保护");
                    }
                    else
                    {
                        String moblie = staff.getDefaultMobile();
                        dialogUtil.showCallAndMsgDialog(moblie, staff);
                    }
                }
                else
                {
                    String moblie = staff.getDefaultMobile();
                    dialogUtil.showCallAndMsgDialog(moblie, staff);
                }

                // The press is consumed, so the click listener does not open the profile as well.
                return true;
            }
            return false;
        }

    }
}
