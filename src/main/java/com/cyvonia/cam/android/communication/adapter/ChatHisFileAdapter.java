/*
 * Binds chat messages that carry files into rows of a history list, each showing an optional week
 * or month header, a file icon, size, status and name, the sender name, the send time and an
 * avatar. getView parses the file from the message content. It compares send times with the
 * previous row and with the server time to decide on the header, and highlights the search word
 * set by setList in either the name or the file text. Avatars come from the app's staff records as
 * a drawable, a colored circle with initials, or an image loaded through setHeadImage. Tapping a
 * row with a parsed file opens the document detail screen.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DocDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.Date;

public class ChatHisFileAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows in display order; getView reads the entry before each position to decide whether to
     * show a header, so the order of this list matters.
     */
    private ArrayList<ChatMessage> list;
    private ImageWorker mImageWorker;
    /**
     * Empty means no search, in which case names and file text are shown without highlight.
     */
    private String searchWord = "";

    /**
     * Takes the avatar worker from the app instance and sets it to thumbnail mode with a default
     * loading face, so the loads made later in setHeadImage use these settings.
     */
    public ChatHisFileAdapter(Context context, ArrayList<ChatMessage> list) {
        this.mContext = context;
        this.list = list;
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        mImageWorker.setImageFadeIn(false);
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }

    @Override
    public int getCount() {
        return list.size();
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
        // A recycled row keeps its Holder in the view tag, so every field set below must be reset
        // for each position, or values from an earlier row would remain.
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_chathisfile,
                    null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ChatMessage chatMessage = list.get(position);
        // The header label comes from this row's time. It is year-month by default, 本周 when the
        // time is in the server's current week, or 本月 when getType4TimeDelta returns 6.
        final Date curTime = new Date(chatMessage.getSendTime());
        String timeStr = DateFormatUtil.SHORT_FORMATE_YEAER_MONTH
                .format(curTime);
        if (Helper.isSameWeek(curTime,
                CAMApp.getServerTime())) {
            timeStr = "本周";
        } else if (6 == Helper.getType4TimeDelta(curTime,
                CAMApp.getServerTime())) {
            timeStr = "本月";
        }

        boolean isFirst = false;
        if (position == 0) {
            isFirst = true;
        }
        // The first row always shows its header; every later row decides by comparing its time
        // with the previous row's.
        boolean displayDate = isFirst;

        if (displayDate == false) {
            final ChatMessage lastChatMessage = list.get(position - 1);
            final Date lastTime = new Date(lastChatMessage.getSendTime());

            // Same week as the previous row, so the header would repeat and is hidden.
            if (Helper.isSameWeek(lastTime, curTime)) {
                displayDate = false;
            } else {
                // The previous row fell in the server's current week but this one did not, so a
                // new group starts here and its header is shown.
                if (Helper.isSameWeek(lastTime, CAMApp.getServerTime())) {
                    displayDate = true;
                } else {
                    // Otherwise the header is hidden only when getType4TimeDelta of the two times
                    // returns 6; any other value shows this row's own header.
                    if (6 == Helper.getType4TimeDelta(curTime, lastTime)) {
                        displayDate = false;
                    } else {
                        displayDate = true;
                    }
                }
            }
        }

        // The text is always set, so a recycled header never keeps an old label; visibility alone
        // decides whether it appears.
        holder.groupTv.setText(timeStr);
        if (displayDate) {
            holder.groupTv.setVisibility(View.VISIBLE);
        } else {
            holder.groupTv.setVisibility(View.GONE);
        }

        // The content is parsed as a file body. When parsing gives null, the icon, size and status
        // are blanked and the click does nothing, so a recycled row keeps no listener for an older
        // file.
        FileBean left_itemFile = JSONParseHelper.parseFileBody(chatMessage
                .getContent());
        if (left_itemFile != null) {

            // A file with no name gets the icon for an empty suffix.
            if (StringUtil.isEmpty(left_itemFile.getName())) {
                holder.fileImg.setImageResource(FileUtil
                        .getFileSuffixResId(""));
            } else {
                holder.fileImg.setImageResource(FileUtil
                        .getFileSuffixResId(left_itemFile.getName()));
            }
            holder.fileSizeTv.setText(TextFormateUtil.getDataSize(left_itemFile.getSize()));
            // 文件状态是否过期
            String status = TextFormateUtil.getFileStatus(left_itemFile.getStatus());
            holder.fileStatusTv.setText(status);
            // A new listener over this row's FileBean is made on each bind, so a recycled view
            // opens the file it now shows.
            holder.itemLayout.setOnClickListener(new ShowFileDetailListener(left_itemFile));
        } else {
            holder.fileImg.setBackgroundResource(FileUtil
                    .getFileSuffixResId(""));
            holder.fileSizeTv.setText("");
            holder.fileStatusTv.setText("");
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        
        
        // When a search word is set, only one field is highlighted: the sender name if it contains
        // the word, otherwise the file text is passed to matcherSearchTitle.
        String userStr = chatMessage.getUserName();
        if (TextUtils.isEmpty(searchWord)) {
            holder.nameTv.setText(chatMessage.getUserName());
            holder.fileNameTv.setText(chatMessage.showContent4Search);
        } else {
            if (userStr != null && userStr.contains(searchWord)) {
                holder.nameTv.setText(Utils.matcherSearchTitle(Color.parseColor("#06A7DE"), userStr,
                        searchWord, true, "", Color.parseColor("#777777")));
                holder.fileNameTv.setText(chatMessage.showContent4Search);
            } else {
                holder.nameTv.setText(chatMessage.getUserName());
                holder.fileNameTv.setText(Utils.matcherSearchTitle(Color.parseColor("#06A7DE"), chatMessage.showContent4Search,
                        searchWord, true, "", Color.parseColor("#777777")));
            }
        }
        holder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                chatMessage.getSendTime(), false));
        holder.avatarImage.setTag(position);
        String staffID = chatMessage.getSenderId();
        // One fixed sender id skips the staff lookup and always shows a built-in drawable with no
        // text.
        if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(staffID)) {
            holder.avatarImage.setText("");
            holder.avatarImage.setImageResource(R.drawable.mypc_avastar);
        } else {
            String displayName = chatMessage.getUserName();
            if (displayName == null) {
                displayName = "";
            }

            // Keeps the last two characters as initials. For example, a five-character name ABCDE
            // gives DE, names of two or fewer characters stay whole, and null becomes empty.
            if (displayName.length() > 2) {
                displayName = displayName.substring(displayName.length() - 2);
            }
            Staff staff = null;
            // An empty sender id is taken as the current user; any other id is looked up in the
            // tenant's staff map.
            if (StringUtil.isEmpty(staffID)) {
                staff = CAMApp.getInstance().getSelfStaff();
            } else {
                staff = (Staff) CAMApp.getInstance().getStaffMap
                        (CAMApp.getInstance().getTenant(), false).get(staffID);
            }
            
            if (staff != null) {
                AvatarImage ai = staff.getIconCustom();
                holder.avatarImage.setVisibility(View.VISIBLE);
                // The avatar type picks the look: 0 gives the default head, 1 a colored circle
                // with initials, and 2 an uploaded image through setHeadImage. Other types change
                // nothing.
                if (ai != null) {
                    switch (ai.getType()) {
                    case 0:
                        holder.avatarImage.setText("");
                        holder.avatarImage.setImageResource(R.drawable.chat_default_head);
                        break;
                    case 1:
                        holder.avatarImage.setText(displayName);
                        // For type 1 the avatar name is a 1-based index into osFaceImg, so the
                        // name 3 selects osFaceImg[2]. It must parse as an integer from 1 to the
                        // array length, or this line throws.
                        holder.avatarImage
                                .setFillColorResource(CAMApp.osFaceImg[Integer
                                        .parseInt(ai.getName()) - 1]);
                        holder.avatarImage.setTextColor(Color.WHITE);
                        holder.avatarImage.setImageDrawable(null);
                        break;
                    case 2:
                        holder.avatarImage.setText("");
                        setHeadImage(holder.avatarImage,
                                ai, position, staffID);
                        break;

                    default:
                        break;
                    }
                }
            } else {
                // A sender not found in the staff map gets the default head with no text.
                holder.avatarImage.setText("");
                holder.avatarImage.setImageResource(R.drawable.chat_default_head);
            }
        }
        
        return convertView;
    }

    /**
     * Replaces the rows and the search word together and then redraws, so the highlights always
     * match the list on screen.
     */
    public void setList(ArrayList<ChatMessage> list, String searchWord) {
        this.list = list;
        this.searchWord = searchWord;
        notifyDataSetChanged();
    }

    /**
     * Draws an uploaded avatar for the row at position. With a file id and a nonzero upload time,
     * it hands a PicInfo to the avatar worker; otherwise it falls back to a colored circle showing
     * the sender's last two characters.
     */
    private void setHeadImage(CircleTextImageView imgView, AvatarImage avatarImage,
            int position, String personID) {
        String avatarImageName = avatarImage.getName();
        int sLoc = 0;
        ChatMessage msg = list.get(position);
        imgView.setTextColor(Color.WHITE);

        // As in getView, a null user name is treated as empty.
        String mPersonName = msg.getUserName();
        if (mPersonName == null) {
            mPersonName = "";
        }
        String displayName = "";

        if (mPersonName.length() > 2) {
            displayName = mPersonName.substring(mPersonName.length() - 2);
        } else {
            displayName = mPersonName;
        }
        if (!StringUtil.isEmpty(avatarImageName)) {
            // sLoc is the index of the first dot, or -1 when the name has none.
            sLoc = avatarImageName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(avatarImageName);

            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                picInfo.setFileId(avatarImage.getFileId());

                // 上传时间取自文件名中 "_" 之后、扩展名之前的部分
                try {
                    // For example, abc_1500.png has its underscore at 3 and its dot at 8, so
                    // substring(4, 8) gives 1500. With no underscore, indexOf gives -1 and the
                    // text starts at 0. A name that does not parse leaves the upload time as the
                    // new PicInfo had it, because the exception is ignored.
                    if (sLoc == -1) {
                        picInfo.setUploadTime(Long.valueOf(avatarImageName.substring(
                                avatarImageName.indexOf("_") + 1,
                                avatarImageName.length())));
                    } else {
                        picInfo.setUploadTime(Long.valueOf(avatarImageName.substring(
                                avatarImageName.indexOf("_") + 1, sLoc)));
                    }
                } catch (Exception e) {
                }

                // A zero upload time loads nothing; the first osFaceImg color is drawn with the
                // initials instead.
                if (picInfo.getUploadTime() == 0) {
                    imgView.setFillColorResource(CAMApp.osFaceImg[0]);
                    imgView.setText(displayName);
                    imgView.setImageDrawable(null);
                } else {
                    // The staff id goes with the PicInfo to the worker for this load.
                    picInfo.setStaffID(personID);
                    mImageWorker.loadImage(position, picInfo, imgView, null,
                            "small", null, 5);
                }
            } else {
                // Without a file id nothing is loaded, and the header6 color with initials is
                // shown.
                imgView.setFillColorResource(R.color.header6);
                imgView.setText(displayName);
                imgView.setImageDrawable(null);
            }
        } else {
            imgView.setBackgroundColor(CAMApp.osFaceImg[0]);
            imgView.setText(displayName);
        }
    }

    /**
     * Caches the row's child views, found once for each inflated layout.
     */
    private class Holder {

        private TextView groupTv;
        private LinearLayout itemLayout;
        private TextView nameTv;
        private TextView timeTv;
        private CircleTextImageView avatarImage;

        private ImageView fileImg;
        private TextView fileNameTv;
        private TextView fileSizeTv;
        private TextView fileStatusTv;

        public Holder(View view) {
            itemLayout = (LinearLayout) view.findViewById(R.id.itemLay);
            groupTv = (TextView) view.findViewById(R.id.titleTv);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            avatarImage = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            timeTv = (TextView) view.findViewById(R.id.timeTv);

            fileImg = (ImageView) view
                    .findViewById(R.id.chat_file_left_type_pic);
            fileNameTv = (TextView) view
                    .findViewById(R.id.chat_file_left_name_text);
            fileSizeTv = (TextView) view
                    .findViewById(R.id.chat_file_left_size_text);
            fileStatusTv = (TextView) view
                    .findViewById(R.id.chat_file_left_status_text);
        }
    }

    /**
     * Opens DocDetailActivity for one file, first setting a deadline when the file is recent.
     */
    private class ShowFileDetailListener implements View.OnClickListener {
        private FileBean fileBean;

        public ShowFileDetailListener(FileBean fileBean) {
            this.fileBean = fileBean;
        }

        @Override
        public void onClick(View v) {
            // 跳转到文档详情页面

            if (mContext != null) {
                Intent intent = new Intent(
                        mContext, DocDetailActivity.class);
                // 604800000 ms is seven days. If the file's date is at most that long before the
                // server time, its deadline becomes the date plus seven days, so a file dated
                // three days ago gets a deadline four days ahead. Older files keep the deadline
                // they had.
                if (CAMApp.getServerTime().getTime()
                        - fileBean.getDate() <= 604800000L) {
                    fileBean.setDeadLine(DateFormatUtil.LEAVE_DATE_FORMATE
                            .format(Long.valueOf(fileBean.getDate() + 604800000L)));
                }
                intent.putExtra("extra_file_bean", fileBean);
                intent.putExtra("receive_type", 1);
                intent.putExtra("activity", "recentDoc");
                mContext.startActivity(intent);
            }
        }
    }
}
