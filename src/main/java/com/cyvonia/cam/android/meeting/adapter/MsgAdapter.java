/*
 * Backs a list of comments. Each row shows the commenter's name, the content, a
 * department-and-date line, an avatar and up to two inline replies. A tap on the content, or the
 * Reply entry of a long-press popup, sends message 102 carrying the comment to the Handler passed
 * in, and the popup's Copy entry puts the content on the clipboard. Tapping the reply block opens
 * MeetMsgDetailActivity for a result. Avatars are drawn as coloured initials or downloaded through
 * the ImageWorker, and a successful download redraws the list after a short delay; the popup view
 * is inflated once in the constructor and reused by every row.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.meeting.activity.MeetMsgDetailActivity;
import com.cyvonia.cam.android.news.activity.NewsDetailActivity;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter {
    private Context mContext;
    private CAMApp app;
    /**
     * Receives message 102 with the CommentBean as obj, both from a content tap and from the
     * popup's Reply entry.
     */
    private Handler handler;

    private ArrayList<CommentBean> list;

    private ImageWorker mImageWorker;

    /**
     * When reply lines are assembled for Html.fromHtml, names are wrapped in this colour and reply
     * text in HTML_COLOR_151515.
     */
    private final String HTML_COLOR_085394 = "<font color=\"#085394\">";
    private final String HTML_COLOR_151515 = "<font color=\"#151515\">";
    private final String HTML_FONT_END = "</font>";

    private LayoutInflater mInflater;

    private PopupWindow mPopupWindow;// 长按菜单
    private TextView tv_reply;
    /**
     * Inflated once from pop_comment. Only its reply and copy entries can show, because the
     * constructor hides delete and edit.
     */
    private View popupWindow;
    private TextView tv_copy;
    /**
     * 8 dp converted to pixels, used as padding on both sides of each popup entry.
     */
    private int dp_8;
    /**
     * Pixel width of the delete label's text, used as the width of every popup entry.
     */
    private int popTVWidth;
    /**
     * Height in raw pixels reserved for the popup when deciding whether it fits above a pressed
     * view.
     */
    private int popHeight = 53;
    /**
     * Stays null below API 11. The copy entry is then hidden, and the popup is sized for one
     * entry.
     */
    private ClipboardManager clipboard;

    public MsgAdapter(Context mContext, ArrayList<CommentBean> list,
            Handler handler) {
        this.mContext = mContext;
        this.app = CAMApp.getInstance();
        this.handler = handler;
        this.list = list;
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (null == mImageWorker) {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        mInflater = LayoutInflater.from(mContext);
        popupWindow = mInflater.inflate(R.layout.pop_comment, null);
        TextView tv_delete = (TextView) popupWindow
                .findViewById(R.id.tv_delete);
        TextView tv_edit = (TextView) popupWindow.findViewById(R.id.tv_edit);
        tv_reply = (TextView) popupWindow.findViewById(R.id.tv_reply);
        tv_copy = (TextView) popupWindow.findViewById(R.id.tv_copy);
        tv_delete.setVisibility(View.GONE);
        tv_edit.setVisibility(View.GONE);
        dp_8 = DensityUtil.dip2px(mContext, 8);
        // Measured with tv_delete's paint, and reused as the width estimate for the other entries.
        popTVWidth = (int) tv_delete.getPaint().measureText("删除");
        if (Build.VERSION.SDK_INT >= 11) {
            clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        } else {
            tv_copy.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Reads list directly, so the list stored by the constructor or setList must be non-null.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view = convertView;
        if (null == view) {
            view = View.inflate(mContext, R.layout.item_comment, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final CommentBean bean = list.get(position);

        holder.tv_name.setText(bean.staffname);
        holder.tv_content.setText(bean.content);
        String text = "";
        // A department longer than 10 characters keeps its first 10 plus "..  ". The friendly date
        // follows after two spaces when department text is present, and stands alone otherwise; a
        // time of 0 or less adds no date.
        if (!TextUtils.isEmpty(bean.dept)) {
            text = bean.dept;
            if (bean.dept.length() > 10) {
                text = bean.dept.substring(0, 10) + "..  ";
            }
        }
        if (bean.time > 0) {
            if (!TextUtils.isEmpty(text)) {
                text += "  ";
            }
            text += DatePeriodUtil.getFriendlyDate(bean.time, true);
        }
        holder.tv_info.setText(text);
        // The initials are the last two characters of the name, so bean.staffname must be non-null
        // here.
        String avatarText = bean.staffname;
        if (avatarText.length() > 2) {
            avatarText = avatarText.substring(avatarText.length() - 2,
                    avatarText.length());
        }
        // Type 0 and a missing avatar both give initials on palette entry 0. Type 1 uses the
        // 1-based palette index in the avatar name, so "4" selects osFaceImg[3], with white text.
        // Type 2 goes through setHeadImage.
        if (bean.avatar != null) {
            switch (bean.avatar.getType()) {
            case 0:
                holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
                holder.iv_avatar.setText(avatarText);
                holder.iv_avatar.setImageDrawable(null);
                break;
            case 1:
                holder.iv_avatar.setText(avatarText);
                holder.iv_avatar.setTextColor(Color.WHITE);
                holder.iv_avatar.setFillColor(mContext.getResources()
                        .getColor(
                                CAMApp.osFaceImg[Integer
                                        .valueOf(bean.avatar.getName()) - 1]));
                holder.iv_avatar.setImageDrawable(null);
                break;
            case 2:
                setHeadImage(holder.iv_avatar, position, bean.staffid,
                        avatarText, bean.avatar);
                break;
            }
        } else {
            holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
            holder.iv_avatar.setText(avatarText);
            holder.iv_avatar.setImageDrawable(null);
        }

        if (bean.replylist != null && bean.replylist.size() > 0) {
            // Recycled rows still hold the previous comment's reply views, so they are cleared
            // before the block is rebuilt.
            holder.replyLay.removeAllViews();
            holder.replyLay.setVisibility(View.VISIBLE);
            // At most the first two replies are shown inline, however long the list is.
            for (int i = 0; i < bean.replylist.size(); i++) {
                if (i == 2) {
                    break;
                } else {
                    ReplyBean replyBean = bean.replylist.get(i);
                    View subView = mInflater.inflate(R.layout.item_subreply,
                            null);
                    TextView tv_content = (TextView) subView
                            .findViewById(R.id.tv_content);
                    // A reply aimed at the comment itself, or one without a target name, reads
                    // "name：content". Otherwise it reads "name 回复 target：content", with names in
                    // HTML_COLOR_085394 and text in HTML_COLOR_151515.
                    if (bean.commentid.equals(replyBean.replycomment)
                            || TextUtils.isEmpty(replyBean.replystaffname)) {
                        String html = HTML_COLOR_085394
                                + replyBean.staffname + "："
                                + HTML_FONT_END + HTML_COLOR_151515
                                + replyBean.content + HTML_FONT_END;
                        tv_content.setText(Html.fromHtml(html));
                    } else {
                        String html = HTML_COLOR_085394
                                + replyBean.staffname + HTML_FONT_END
                                + HTML_COLOR_151515 + " 回复 "
                                + HTML_FONT_END + HTML_COLOR_085394
                                + replyBean.replystaffname + "："
                                + HTML_FONT_END + HTML_COLOR_151515
                                + replyBean.content + HTML_FONT_END;
                        tv_content.setText(Html.fromHtml(html));
                    }
                    // 两个条目最后的分割线被隐藏，或者只有一条回复的最后一条回复分割线需要被隐藏
                    if ((bean.replycount == 1 && i == 0)
                            || (bean.replycount == 2 && i == 1)) {
                        subView.findViewById(R.id.line).setVisibility(
                                View.GONE);
                    }
                    holder.replyLay.addView(subView);
                }
            }
            // 回复条目超过2条，显示“共xx条回复 >”
            if (bean.replycount > 2) {
                // The summary row reuses item_subreply with 14sp grey text and hides its own
                // separator. For example, a replycount of 5 gives two inline replies followed by
                // "共5条回复 >".
                View subView = mInflater.inflate(R.layout.item_subreply,
                        null);
                TextView tv_countReply = (TextView) subView
                        .findViewById(R.id.tv_content);
                tv_countReply.setTextSize(14);
                tv_countReply.setTextColor(Color
                        .parseColor("#8D9C9F"));
                tv_countReply.setText("共" + bean.replycount
                        + "条回复 >");
                subView.findViewById(R.id.line).setVisibility(
                        View.GONE);
                holder.replyLay.addView(subView);
            }
            // mContext must be an Activity, because it is cast to start the detail screen for a
            // result with request code 1008. The orderby extra is added only when mContext is a
            // NewsDetailActivity.
            holder.replyLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            MeetMsgDetailActivity.class);
                    intent.putExtra("extra_data", bean);
                    if (mContext instanceof NewsDetailActivity) {
                        intent.putExtra("orderby",
                                ((NewsDetailActivity) mContext).type);
                    }
                    intent.putExtra("back", "会议详情");
                    ((Activity) mContext).startActivityForResult(intent,
                            1008);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else {
            holder.replyLay.setVisibility(View.GONE);
        }

        // A tap on the content sends the same message as the popup's Reply entry.
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 102;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });
        holder.tv_content.setOnLongClickListener(new WordMsgLongClickListener(bean));
        return view;
    }

    /**
     * Replaces the list reference and redraws. Later edits to the passed list show after the next
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<CommentBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Creates the popup once and reuses it afterwards. The ColorDrawable background, together with
     * outside touchability, lets a touch outside the popup dismiss it.
     */
    public void getPopupWindowInstance() {
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(popupWindow,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        }
    }

    private class WordMsgLongClickListener implements View.OnLongClickListener {

        private CommentBean bean;

        public WordMsgLongClickListener(CommentBean bean) {
            this.bean = bean;
        }

        @Override
        public boolean onLongClick(View v) {
            // Any popup still showing from an earlier long press is closed before the popup is
            // repositioned.
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x;
            int y;
            // The popup goes above the view when the view's top lies more than popHeight pixels
            // below the status bar, and just below the view otherwise. In both cases it is then
            // lifted by 22 dp.
            if (location[1] - CAMApp.getInstance().getStatusHeight() > popHeight) {
                y = location[1] - popHeight;
            } else {
                y = location[1] + v.getHeight();
            }
            int popWidth = popTVWidth;
            // One entry without a clipboard, two with one.
            int countPopWin = 1;
            if (null != clipboard) {
                countPopWin = 2;
            }
            // Both entries are rebound to this comment on every long press, because all rows share
            // the popup.
            tv_reply.setOnClickListener(new PopClickListener(bean));
            tv_copy.setOnClickListener(new PopClickListener(bean));
            // The popup gets text width plus 16 dp per entry and is centred on the view. With text
            // 56 px, dp_8 24 px and two entries, the width is 208 px, so a 600 px view at x 100
            // gives x = 300 + 100 - 104 = 296.
            popWidth = (popWidth + 2 * dp_8) * countPopWin;
            x = v.getWidth() / 2 + location[0] - popWidth / 2;
            y -= DensityUtil.dip2px(mContext, 22);
            getPopupWindowInstance();

            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
            // The long press is consumed, so lifting the finger does not also reply.
            return true;
        }
    }

    private class PopClickListener implements View.OnClickListener {

        private CommentBean bean;

        public PopClickListener(CommentBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // The popup is dismissed first, so it closes for either entry.
            mPopupWindow.dismiss();
            switch (v.getId()) {
            case R.id.tv_reply:
                Message msg = new Message();
                msg.what = 102;
                msg.obj = bean;
                handler.sendMessage(msg);
                break;
            case R.id.tv_copy:
                if (clipboard != null) {
                    clipboard.setText(bean.content);
                    T.showShort(mContext, "已复制");
                }
                break;
            }
        }
    }

    private class Holder {
        public TextView tv_name;
        public CircleTextImageView iv_avatar;
        public TextView tv_info;
        public TextView tv_content;
        public LinearLayout replyLay;

        /**
         * Looks up the row's views once per inflation. It also hides the tv_zancount, img_zan and
         * zanLay views of item_comment, which this list never shows.
         */
        public Holder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_avatar = (CircleTextImageView) view.findViewById(R.id.iv_avatar);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            replyLay = (LinearLayout) view.findViewById(R.id.replyLay);
            view.findViewById(R.id.tv_zancount).setVisibility(View.GONE);
            view.findViewById(R.id.img_zan).setVisibility(View.GONE);
            view.findViewById(R.id.zanLay).setVisibility(View.GONE);
        }
    }

    /**
     * Shows either initials on a colour or a picture loaded by the worker. An empty avatar name
     * gives palette entry 0, and an empty file id gives header6 with white initials. Otherwise the
     * upload time is parsed and, if it is non-zero, the picture is requested for this position.
     */
    private void setHeadImage(CircleTextImageView icon, int pos,
            String staffId, String staffName, AvatarImage av) {
        String avatarName = av.getName();
        String staffNameShort = staffName;
        if (staffName.length() > 2) {
            staffNameShort = staffName.substring(staffName.length() - 2);
        }
        if (!StringUtil.isEmpty(avatarName)) {
            int i = avatarName.indexOf(".");

            PicInfo pic = new PicInfo();
            pic.setPicName(avatarName);
            if (!StringUtil.isEmpty(av.getFileId())) {
                pic.setFileId(av.getFileId());
                // The upload time is the text between the first underscore and the first dot, or
                // the end of the name, so "a_1500.png" gives 1500. Parse failures are swallowed
                // and leave PicInfo's own value.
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
                // An upload time of 0 falls back to initials on palette entry 0.
                if (pic.getUploadTime() == 0l) {
                    icon.setFillColorResource(CAMApp.osFaceImg[0]);
                    icon.setText(staffNameShort);
                    icon.setImageDrawable(null);
                } else {
                    // The initials are cleared so only the picture shows once it is loaded.
                    icon.setText("");
                    pic.setStaffID(staffId);
                    mImageWorker.loadImage(pos, pic, icon, null,
                            "small", new PhotoTransfer.DownloadPicCallBack() {

                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onPostExecute(int state) {
                                    // State 0 schedules a redraw through the main looper 200 ms
                                    // later, so the row shows the finished picture.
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
                icon.setFillColorResource(R.color.header6);
                icon.setTextColor(Color.WHITE);
                icon.setText(staffNameShort);
                icon.setImageDrawable(null);
            }

        } else {
            icon.setFillColorResource(CAMApp.osFaceImg[0]);
            icon.setText(staffNameShort);
        }
    }

}
