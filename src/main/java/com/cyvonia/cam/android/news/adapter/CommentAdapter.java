/*
 * Binds comments to rows that show the author avatar, department and friendly time, a like toggle,
 * up to two inline replies, and a footer with the total reply count. Liking changes the bean
 * locally and refreshes the list. Liking, replying, editing and deleting are all passed to the
 * caller's Handler as Messages with what codes 101 to 104 and the CommentBean as obj.
 * Long-pressing a comment's text opens one shared PopupWindow whose buttons depend on authorship,
 * ismgr and clipboard support; the popup's width is derived from how many buttons are visible.
 * Tapping the reply block starts CommentDetailActivity for result 1003, and a successful avatar
 * download triggers a delayed list refresh.
 */
package com.cyvonia.cam.android.news.adapter;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.news.activity.CommentDetailActivity;
import com.cyvonia.cam.android.news.activity.NewsDetailActivity;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Font tags used with Html.fromHtml in reply lines: names are wrapped in the first colour, and
     * reply text and the joining word in the second.
     */
    private final String HTML_COLOR_085394 = "<font color=\"#085394\">";
    private final String HTML_COLOR_151515 = "<font color=\"#151515\">";
    private final String HTML_FONT_END = "</font>";

    private Context mContext;
    private LayoutInflater mInflater;
    private CAMApp app;
    private Handler handler;
    private ArrayList<CommentBean> list;
    public boolean ismgr;// 是否可删除任意评论
    private ImageWorker mImageWorker;
    /**
     * Pixel value of 8dp, used as padding on each side of every popup button when the popup width
     * is computed.
     */
    private int dp_8;
    /**
     * Pixel width of the delete label's text, taken as the width of every popup button.
     */
    private int popTVWidth;
    private PopupWindow mPopupWindow;
    private View popupWindow;
    private TextView tv_delete, tv_edit, tv_reply, tv_copy;
    /**
     * Compared with and subtracted from screen coordinates directly, without density conversion,
     * when the popup is placed.
     */
    private int popHeight = 53;
    /**
     * Stays null below API 11; a null clipboard also hides the copy button, narrows the popup by
     * one button and turns copy into a no-op.
     */
    private ClipboardManager clipboard;

    public CommentAdapter(Context context, ArrayList<CommentBean> list,
                          Handler handler, boolean ismgr) {
        this.mContext = context;
        app = CAMApp.getInstance();
        this.handler = handler;
        this.list = list;
        this.ismgr = ismgr;

        // Prefers the app's avatar ImageWorker and falls back to ImageWorker.getInstance; the
        // settings below are applied to whichever worker is returned.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);

        mInflater = LayoutInflater.from(mContext);
        // Popup content is inflated once with no parent and reused for every long press; its
        // button listeners are rebound on each press.
        popupWindow = mInflater.inflate(R.layout.pop_comment, null);
        tv_delete = (TextView) popupWindow.findViewById(R.id.tv_delete);
        tv_edit = (TextView) popupWindow.findViewById(R.id.tv_edit);
        tv_reply = (TextView) popupWindow.findViewById(R.id.tv_reply);
        tv_copy = (TextView) popupWindow.findViewById(R.id.tv_copy);
        dp_8 = DensityUtil.dip2px(mContext, 8);
        // Measured once with the delete button's paint and reused for all buttons, assuming the
        // labels are about the same width.
        popTVWidth = (int) tv_delete.getPaint().measureText("删除");
        // android.content.ClipboardManager needs API 11, so older devices lose the copy action
        // entirely.
        if (Build.VERSION.SDK_INT >= 11) {
            clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        } else {
            tv_copy.setVisibility(View.GONE);
        }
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

    /**
     * Binds one comment to a recycled or new row; every listener is reassigned on each bind, so a
     * recycled row never acts on the previous bean.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.item_comment, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }
        final CommentBean bean = list.get(position);
        holder.tv_name.setText(bean.staffname);
        holder.tv_zancount.setText(bean.likecount + "");
        if (bean.haslike) {
            holder.img_zan.setImageResource(R.drawable.zanblue_icon);
        } else {
            holder.img_zan.setImageResource(R.drawable.zangray_icon);
        }
        holder.tv_content.setText(bean.content);
        // A department longer than 10 characters is cut to its first 10 plus "..  "; a
        // 12-character name keeps 10.
        String dept = "";
        if (!TextUtils.isEmpty(bean.dept)) {
            dept = bean.dept;
            if (bean.dept.length() > 10) {
                dept = bean.dept.substring(0, 10) + "..  ";
            }
        }

        String timeStr = "";
        // Two spaces separate department and time only when a positive time exists; for example,
        // "Sales" becomes "Sales  " plus the friendly date, while a zero time leaves just "Sales".
        if (bean.time > 0) {
            if (!TextUtils.isEmpty(dept)) {
                dept += "  ";
            }
            timeStr = DatePeriodUtil.getFriendlyDate(bean.time, true);
        }
        holder.tv_info.setText(dept + timeStr);

        // Avatar text is the last two characters of the name; for example, a four-character name
        // "abcd" gives "cd".
        String staffName = bean.staffname;
        if (staffName.length() > 2) {
            staffName = staffName.substring(staffName.length() - 2,
                    staffName.length());
        }
        if (bean.avatar != null) {
            // Type 0 shows the default colour with text; type 1 picks a fill colour by treating
            // the avatar name as a 1-based index, so name "3" gives osFaceImg[2]; type 2 loads an
            // image.
            switch (bean.avatar.getType()) {
                case 0:
                    holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
                    holder.iv_avatar.setText(staffName);
                    holder.iv_avatar.setImageDrawable(null);
                    break;
                case 1:
                    holder.iv_avatar.setText(staffName);
                    holder.iv_avatar.setTextColor(Color.WHITE);
                    holder.iv_avatar.setFillColor(mContext.getResources()
                            .getColor(
                                    CAMApp.osFaceImg[Integer.valueOf(bean.avatar
                                            .getName()) - 1]));
                    holder.iv_avatar.setImageDrawable(null);
                    break;
                case 2:
                    setHeadImage(holder.iv_avatar, position, bean.staffid,
                            staffName, bean.avatar);
                    break;
            }
        } else {
            holder.iv_avatar.setFillColorResource(CAMApp.osFaceImg[0]);
            holder.iv_avatar.setText(staffName);
            holder.iv_avatar.setImageDrawable(null);
        }

        // The like state is flipped and refreshed before the Handler is told; for example, count 5
        // with no like becomes 6 with like, and tapping again returns it to 5.
        holder.zanLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bean.haslike = !bean.haslike;
                if (bean.haslike) {
                    bean.likecount += 1;
                } else {
                    bean.likecount -= 1;
                }
                notifyDataSetChanged();

                Message msg = new Message();
                msg.what = 101;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });

        // The reply block is cleared and rebuilt on each bind, because a recycled row may still
        // hold another comment's replies.
        if (bean.replylist != null && bean.replylist.size() > 0) {
            holder.replyLay.removeAllViews();
            holder.replyLay.setVisibility(View.VISIBLE);
            for (int i = 0; i < bean.replylist.size(); i++) {
                // At most two replies are rendered inline, however long replylist is.
                if (i == 2) {
                    break;
                }
                ReplyBean replyBean = bean.replylist.get(i);
                View sub = mInflater.inflate(R.layout.item_subreply, null);
                TextView tv_content = (TextView) sub
                        .findViewById(R.id.tv_content);
                // A reply aimed at the comment itself, or with no target name, renders as
                // "name：content"; otherwise it renders as "name 回复 target：content".
                if (bean.commentid.equals(replyBean.replycomment)
                        || TextUtils.isEmpty(replyBean.replystaffname)) {// 直接回复评论
                    tv_content
                            .setText(Html
                                    .fromHtml(HTML_COLOR_085394
                                            + replyBean.staffname
                                            + "："
                                            + HTML_FONT_END
                                            + HTML_COLOR_151515
                                            + replyBean.content
                                            + HTML_FONT_END));
                } else {// 回复回复
                    tv_content.setText(Html.fromHtml(HTML_COLOR_085394
                            + replyBean.staffname + HTML_FONT_END
                            + HTML_COLOR_151515 + " 回复 " + HTML_FONT_END
                            + HTML_COLOR_085394 + replyBean.replystaffname
                            + "：" + HTML_FONT_END + HTML_COLOR_151515
                            + replyBean.content + HTML_FONT_END));
                }

                // The divider under the last inline reply is hidden when no footer follows; this
                // depends on replycount rather than replylist size, so replycount 1 hides the
                // divider at i=0 and replycount 2 hides it at i=1.
                if ((i == 0 && bean.replycount == 1)
                        || (i == 1 && bean.replycount == 2)) {
                    sub.findViewById(R.id.line).setVisibility(View.GONE);
                }
                holder.replyLay.addView(sub);
            }
            // With more than two replies, a smaller footer row shows the total; for example, 5
            // gives "共5条回复 >" with its own divider hidden.
            if (bean.replycount > 2) {
                View sub = mInflater.inflate(R.layout.item_subreply, null);
                TextView tv_content = (TextView) sub
                        .findViewById(R.id.tv_content);
                tv_content.setTextSize(12);
                tv_content.setText("共" + bean.replycount + "条回复 >");
                sub.findViewById(R.id.line).setVisibility(View.GONE);
                holder.replyLay.addView(sub);
            }

            // The detail screen receives the bean, the host's orderby type when the host is
            // NewsDetailActivity, ismgr and a back label; mContext must be an Activity for the
            // casts.
            holder.replyLay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext,
                            CommentDetailActivity.class);
                    intent.putExtra("extra_data", bean);
                    if (mContext instanceof NewsDetailActivity) {
                        intent.putExtra("orderby",
                                ((NewsDetailActivity) mContext).type);
                    }
                    intent.putExtra("ismgr", ismgr);
                    intent.putExtra("back", "新闻详情");
                    ((Activity) mContext).startActivityForResult(intent, 1003);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else {
            holder.replyLay.setVisibility(View.GONE);
        }
        // Bound on each pass, so the popup always acts on the comment currently shown in this row.
        holder.tv_content
                .setOnLongClickListener(new WordMsgLongClickListener(bean));
        return view;
    }

    /**
     * Stores the caller's list reference and redraws; later changes to that list show after the
     * next notify.
     */
    public void setList(ArrayList<CommentBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private class Holder {
        public RelativeLayout zanLay;
        public TextView tv_name, tv_info, tv_zancount, tv_content;
        public CircleTextImageView iv_avatar;
        public ImageView img_zan;
        public LinearLayout replyLay;

        public Holder(View v) {
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            iv_avatar = (CircleTextImageView) v.findViewById(R.id.iv_avatar);
            tv_info = (TextView) v.findViewById(R.id.tv_info);
            tv_zancount = (TextView) v.findViewById(R.id.tv_zancount);
            img_zan = (ImageView) v.findViewById(R.id.img_zan);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
            replyLay = (LinearLayout) v.findViewById(R.id.replyLay);
            zanLay = (RelativeLayout) v.findViewById(R.id.zanLay);
        }
    }

    /**
     * Positions and configures the shared popup for the long-pressed comment's text.
     */
    private class WordMsgLongClickListener implements OnLongClickListener {
        private CommentBean bean;

        public WordMsgLongClickListener(CommentBean b) {
            bean = b;
        }

        @Override
        public boolean onLongClick(View v) {
            // Closes any popup already open, so only one is visible at a time.
            if (mPopupWindow != null)
                mPopupWindow.dismiss();
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int y;
            // The popup goes above the view when the space below the status bar exceeds popHeight,
            // otherwise below it; both cases are then raised a further 22dp.
            if (location[1] - CAMApp.getInstance().getStatusHeight() > popHeight) {
                y = location[1] - popHeight;
            } else {
                y = location[1] + v.getHeight();
            }
            // type counts visible buttons: 4 for one's own comment, 3 for others when ismgr is
            // set, and 2 for others otherwise; one is subtracted when copy is hidden.
            int type = 4;
            if (bean.staffid.equals(app.getSelfId())) {
                tv_delete.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.VISIBLE);
            } else {
                tv_edit.setVisibility(View.GONE);
                if (ismgr) {
                    tv_delete.setVisibility(View.VISIBLE);
                    type = 3;
                } else {
                    tv_delete.setVisibility(View.GONE);
                    type = 2;
                }
            }
            if (clipboard == null) {
                type = type - 1;
            }
            // New listeners are created on each press, because the popup views are shared and must
            // carry this bean.
            tv_delete.setOnClickListener(new PopClickListener(bean));
            tv_edit.setOnClickListener(new PopClickListener(bean));
            tv_reply.setOnClickListener(new PopClickListener(bean));
            tv_copy.setOnClickListener(new PopClickListener(bean));
            // Each button is text width plus 8dp on each side; for example, type 3 with 60px text
            // and 24px dp_8 gives 324px, and x is then the view's centre minus 162.
            int popWidth = type * popTVWidth + type * 2 * dp_8;
            int x = location[0] + v.getWidth() / 2 - popWidth / 2;
            y = y
                    - DensityUtil
                    .dip2px(mContext, 22);
            // The popup must exist before showAtLocation, so it is created here on first use.
            getPopupWindowInstance();
            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
            // Returning false reports the long click to the framework as unconsumed.
            return false;
        }
    }

    /**
     * Handles the popup buttons by view id; each press dismisses the popup first, since the popup
     * is shown before any button can be tapped.
     */
    private class PopClickListener implements OnClickListener {
        private CommentBean bean;

        public PopClickListener(CommentBean b) {
            bean = b;
        }

        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_copy:// 复制
                    if (clipboard != null) {
                        clipboard.setText(bean.content);
                        T.showShort(mContext, "已复制");
                    }
                    break;
                case R.id.tv_delete:// 删除
                    // Only the confirm button sends message 104; the dialog can't be cancelled by
                    // back or an outside touch, so one button must be chosen.
                    final CustomDialog blueDialog = new CustomDialog(mContext);
                    blueDialog.setCancelable(false);
                    blueDialog.setCanceledOnTouchOutside(false);
                    blueDialog.setTitle("提示");
                    blueDialog.setMessage("是否要删除该评论？");
                    blueDialog.setPositiveButton("是", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = 104;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                            blueDialog.dismiss();
                        }
                    });
                    blueDialog.setNegativeButton("否", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blueDialog.dismiss();
                        }
                    });
                    blueDialog.showDialog();
                    break;
                // Edit sends 103 and reply sends 102 straight away, with no confirmation.
                case R.id.tv_edit:// 编辑
                    Message msg1 = new Message();
                    msg1.what = 103;
                    msg1.obj = bean;
                    handler.sendMessage(msg1);
                    break;
                case R.id.tv_reply:// 回复
                    Message msg = new Message();
                    msg.what = 102;
                    msg.obj = bean;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Creates the single PopupWindow only once; a background drawable is set alongside
     * outside-touchable so that touches outside can dismiss it.
     */
    public void getPopupWindowInstance() {
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(popupWindow,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        }
    }

    /**
     * Picks an avatar look for type 2: initials or a downloaded image, with the upload time parsed
     * from the avatar name.
     */
    private void setHeadImage(CircleTextImageView view, int position,
                              String staffId, String textName, AvatarImage avatar) {
        String avatarName = avatar.getName();
        if (textName.length() > 2) {
            textName = textName
                    .substring(textName.length() - 2);
        }
        if (!StringUtil.isEmpty(avatarName)) {
            // indexOf gives the first dot, so the time is taken from between the first "_" and
            // that dot; for example, "x_1500.jpg" gives 1500, and with no dot the rest of the name
            // is used.
            int lastPotIndex = avatarName.indexOf(".");
            PicInfo exchangePic = new PicInfo();
            exchangePic.setPicName(avatarName);
            if (!StringUtil.isEmpty(avatar.getFileId())) {
                exchangePic.setFileId(avatar.getFileId());
                // A name that fails to parse is ignored here; what counts afterwards is whether
                // getUploadTime is 0.
                try {
                    if (lastPotIndex == -1) {
                        exchangePic
                                .setUploadTime(Long.valueOf(avatarName
                                        .substring(
                                                avatarName.indexOf("_") + 1,
                                                avatarName.length())));
                    } else {
                        exchangePic
                                .setUploadTime(Long.valueOf(avatarName
                                        .substring(
                                                avatarName.indexOf("_") + 1,
                                                lastPotIndex)));
                    }
                } catch (Exception e) {
                }
                // An upload time of 0 means no image is loaded, and the default colour with
                // initials is shown instead.
                if (exchangePic.getUploadTime() == 0) {
                    view.setFillColorResource(CAMApp.osFaceImg[0]);
                    view.setText(textName);
                    view.setImageDrawable(null);
                } else {
                    // The text is cleared and the staff id set before the load, so the circle
                    // shows only the image.
                    view.setText("");
                    exchangePic.setStaffID(staffId);
                    mImageWorker
                            .loadImage(
                                    position,
                                    exchangePic,
                                    view,
                                    null,
                                    "small",
                                    new PhotoTransfer.DownloadPicCallBack() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onPostExecute(int errCode) {
                                            // On error code 0, the whole list is refreshed 200ms
                                            // later on the main looper; each successful download
                                            // triggers its own refresh.
                                            if (errCode == 0) {
                                                Handler handler = new Handler(
                                                        mContext.getMainLooper());
                                                handler.postDelayed(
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
                                    },
                                    5);
                }
            } else {
                // A name without a file id shows white initials on the header6 colour.
                view.setFillColorResource(R.color.header6);
                view.setTextColor(Color.WHITE);
                view.setText(textName);
                view.setImageDrawable(null);
            }
        } else {
            // An empty avatar name shows only the initials text.
            view.setBackgroundColor(CAMApp.osFaceImg[0]);
            view.setText(textName);
        }
    }
}
