/*
 * Backs a meeting reply list. Each row shows the sender's name, or the sender and recipient joined
 * by a reply word, along with the content, a friendly timestamp, an avatar and a reply button that
 * hands the sender's id to a ReplyMemberListener. Rows are recycled through a Holder tag, and
 * initView fills them from the list. Avatars come from an ImageWorker configured in the
 * constructor, and a finished download redraws the list after a short delay. If a
 * ForScrollListView is supplied, its scroll listener locks the worker while the list moves; once
 * the list is idle, it limits loading to the visible rows and unlocks the worker.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.meeting.bean.MeetReplyBean;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class MeetReplyAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MeetReplyBean> list = null;
    private LayoutProportion proportion;
    /**
     * Either the avatar worker held by CAMApp or one from ImageWorker.getInstance. The
     * constructor's restore and settings apply to whichever instance this is.
     */
    private ImageWorker mImageWorker;
    /**
     * Stays null when no list view is passed, and then no scroll listener is installed. loadImage
     * reads it, but only that listener calls loadImage.
     */
    private ForScrollListView mListView;
    /**
     * When true, initView hides the reply button of each row it binds.
     */
    private boolean isCancel;

    private ReplyMemberListener replyMemberListener;

    public MeetReplyAdapter(Context context, ArrayList<MeetReplyBean> replyList,
            ForScrollListView listview) {
        // The list is kept by reference, so addReply and any changes the caller makes to replyList
        // show up after notifyDataSetChanged.
        this.mContext = context;
        this.list = replyList;
        proportion = CAMApp.getInstance().getProportion();
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (null == mImageWorker) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        // Configures the worker for thumbnail avatars without fade-in, with face18 drawn while a
        // picture is pending.
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        if (null != listview) {
            mListView = listview;
            // Setting the adapter's listener replaces any scroll listener already set on this
            // view.
            mListView.setOnScrollListener(onScrollListener);
        }
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void addReply(MeetReplyBean replyBean) {
        // Null beans are ignored. Others are appended to the shared list, and the view is
        // refreshed at once.
        if (null != replyBean) {
            list.add(replyBean);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        // A null list counts as empty, so the adapter reports zero rows before data exists.
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        Holder holder;
        if (null == contentView) {
            contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.meet_reply_item, null);
            holder = new Holder();
            holder.bg = (RelativeLayout) contentView.findViewById(R.id.meet_reply_item_bg);
            holder.icon = (CircleTextImageView) contentView.findViewById(R.id.meet_reply_item_icon);
            holder.nameTv = (TextView) contentView.findViewById(R.id.meet_reply_item_name);
            holder.contentTv = (TextView) contentView.findViewById(R.id.meet_reply_item_content);
            holder.replyIv = (ImageView) contentView.findViewById(R.id.meet_reply_item_reply);
            holder.timeTv = (TextView) contentView.findViewById(R.id.meet_reply_item_time);
            // The avatar is sized square from the app-wide layout proportion. This is done only at
            // inflation, since recycled views keep the size.
            holder.icon.getLayoutParams().height = proportion.face;
            holder.icon.getLayoutParams().width = proportion.face;
            contentView.setTag(holder);
        } else {
            holder = (Holder) contentView.getTag();
        }
        initView(holder, position);
        return contentView;
    }

    private void initView(Holder holder, int position) {
        // A null entry collapses the row background and skips the rest of the binding.
        MeetReplyBean replyBean = list.get(position);
        if (null == replyBean) {
            holder.bg.setVisibility(View.GONE);
            return;
        }
        holder.icon.setTag(position);
        if (isCancel) {
            holder.replyIv.setVisibility(View.GONE);
        }
        if (null != replyBean) {
            String recver = replyBean.getRecver();
            String nameStr;
            // With no recipient, the row shows only the sender's name. Otherwise sender, reply
            // word and recipient are joined by en-quad spaces (U+2000).
            if (StringUtil.isEmpty(recver)) {
                nameStr = GetUserUtil.getStaffName(
                        CAMApp.getInstance().getTenant(), replyBean.getSender());
                holder.nameTv.setText(nameStr);
            } else {
                nameStr = GetUserUtil.getStaffName(
                        CAMApp.getInstance().getTenant(), replyBean.getSender())
                        + "\u2000"
                        + "回复"
                        + "\u2000"
                        + GetUserUtil.getStaffName(CAMApp.getInstance()
                                .getTenant(), replyBean.getRecver());
                holder.nameTv.setText(nameStr);
            }
            holder.contentTv.setText(replyBean.getContent());
            holder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                    replyBean.getCreattime(), true));
            // A new listener is bound to this row's bean on every bind, so a recycled view always
            // replies to its current item.
            holder.replyIv.setOnClickListener(new ReplyMemberOnClickListener(
                    replyBean));
            AvatarImage avatarImage = replyBean.getAvatarImage();
            String name = GetUserUtil.getStaffName(CAMApp.getInstance()
                    .getTenant(), replyBean.getSender());
            // The avatar initials are the last two characters of the sender name; a four-character
            // name keeps its third and fourth characters. Shorter names are used whole.
            if (name != null && name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
            // No avatar or type 0 gives the default head. Type 1 gives a coloured circle with
            // initials, and type 2 gives a downloaded picture.
            if (null == avatarImage) {
                holder.icon.setImageResource(R.drawable.chat_default_head);
            } else {
                switch (avatarImage.getType()) {
                case 0:
                    holder.icon.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:
                    holder.icon.setText(name);
                    // The avatar name holds a 1-based palette index, so name "3" selects
                    // osFaceImg[2].
                    holder.icon.setFillColorResource(CAMApp.osFaceImg[Integer
                            .valueOf(avatarImage.getName()) - 1]);
                    holder.icon.setImageDrawable(null);
                    holder.icon.setTextColor(0xffffffff);
                    break;
                case 2:
                    holder.icon.setText("");
                    setHeadImage(holder.icon, avatarImage, position,
                            replyBean.getSender());
                    break;
                }
            }
        }
    }

    /**
     * Builds a PicInfo from the avatar name, file id and staff id and asks the worker to load it
     * into the icon at this position. An empty name or an upload time of 0 falls back to the
     * background from palette entry 17.
     */
    private void setHeadImage(CircleTextImageView icon, AvatarImage av, int pos,
            String staffId) {
        String avatarName = av.getName();
        if (!StringUtil.isEmpty(avatarName)) {
            int i = avatarName.indexOf(".");
            PicInfo pic = new PicInfo();
            pic.setPicName(avatarName);
            if (!StringUtil.isEmpty(av.getFileId())) {
                pic.setFileId(av.getFileId());
            }

            // The upload time is the text after the first underscore, up to the first dot or the
            // end of the name. Both "x_1500.jpg" and "x_1500" give 1500. Parse errors are
            // swallowed, leaving PicInfo's own upload time.
            try {
                if (i == -1) {
                    pic.setUploadTime(Long.valueOf(avatarName.substring(
                            avatarName.indexOf("_") + 1, avatarName.length())));
                } else {
                    pic.setUploadTime(Long.valueOf(avatarName.substring(
                            avatarName.indexOf("_") + 1, i)));
                }
            } catch (Exception e) {
            }

            // An upload time of 0 means no picture is requested.
            if (pic.getUploadTime() == 0l) {
                icon.setBackgroundResource(CAMApp.osFaceImg[17]);
            } else {
                pic.setStaffID(staffId);
                mImageWorker.loadImage(pos, pic, icon, null, "small",
                        new PhotoTransfer.DownloadPicCallBack() {

                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onPostExecute(int state) {
                                // On state 0, the rows are redrawn 200 ms later through the main
                                // looper, so the refresh runs on the UI thread even if the
                                // callback arrives on another thread.
                                if (state == 0) {
                                    new Handler(mContext.getMainLooper())
                                            .postDelayed(new Runnable() {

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
            icon.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    public void setReplyMemberListener(ReplyMemberListener replyMemberListener) {
        this.replyMemberListener = replyMemberListener;
    }

    class Holder {
        RelativeLayout bg;
        CircleTextImageView icon;
        TextView nameTv;
        TextView contentTv;
        TextView timeTv;
        ImageView replyIv;
    }

    private class ReplyMemberOnClickListener implements View.OnClickListener {

        private MeetReplyBean replyBean;

        public ReplyMemberOnClickListener(MeetReplyBean replyBean) {
            this.replyBean = replyBean;
        }

        @Override
        public void onClick(View arg0) {
            String staffId = replyBean.getSender();
            // Does nothing unless a listener is set and the sender id is non-empty.
            if (null != replyMemberListener && null != replyBean
                    && !StringUtil.isEmpty(staffId)) {
                replyMemberListener.replyMember(staffId);
            }
        }

    }

    public interface ReplyMemberListener {
        public void replyMember(String id);
    }

    /**
     * Locks the worker during touch scrolls and flings, and calls loadImage once scrolling stops.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_FLING:
                mImageWorker.lock();
                break;
            case SCROLL_STATE_IDLE:
                loadImage();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mImageWorker.lock();
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            // The last visible position is clamped to the data range; a last visible position of
            // 12 with 10 items gives end 9.
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            // The limit is set before unlocking, so the worker resumes with the visible range
            // already in place.
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }

    };
}
