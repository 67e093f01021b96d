/*
 * Renders a form's approval timeline as list rows, one row per CustfFlow, reusing each row's views
 * through a Holder kept in the view tag. setView chooses between two layouts: the new-EIP path
 * styles rows by hasAudit and turns entries with a commentid into comment rows with nested
 * replies, while the old-EIP path styles rows by position. Names and @-mentions in comment and
 * reply text become SpannableStrings whose span ranges are computed by setStaffname, setReplyStaff
 * and setConten and then applied in setSpan. Taps on comment or reply text send message 102 or 103
 * to the supplied Handler, but only when the context is a CustomFormDetailActivity whose clickSpan
 * flag is false. A popup with call, message and profile icons is built once in the constructor,
 * and showPop binds it to an item each time it opens.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFlow;
import com.cyvonia.cam.android.customform.bean.NoLineClickSpan;
import com.cyvonia.cam.android.customform.util.CommentAtDlgUtil;
import com.cyvonia.cam.android.news.bean.CommentStaff;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every bind sets visibility, colors and listeners explicitly, because a recycled row keeps
 * whatever the previous item left on it.
 */
public class CustFormTrackAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Never null once the constructor has run. The caller's list is stored by reference, not
     * copied.
     */
    private ArrayList<CustfFlow> flows;

    /**
     * Used by the name link on waiting rows: setStaff is called first and showCallAndMsgDialog
     * second, so the dialog acts on the tapped staff member.
     */
    private CommentAtDlgUtil utils;
    /**
     * Receives message 102 (a reply was tapped) or 103 (a comment was tapped) from ConnentCkick.
     */
    private Handler handler;

    /**
     * A single LayoutParams instance with a 10dp top margin, shared by every reply TextView that
     * setCommentNode creates.
     */
    private LinearLayout.LayoutParams params;

    public CustFormTrackAdapter(Context mContext, ArrayList<CustfFlow> flows,
            Handler handler) {
        super();
        this.mContext = mContext;
        this.flows = flows;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (flows == null) {
            this.flows = new ArrayList<CustfFlow>();
        }
        this.handler = handler;
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dip2px(mContext, 10), 0, 0);
        utils = new CommentAtDlgUtil(mContext);
        // The popup is created once here; showPop relies on it already existing.
        initPopWindow();
    }

    @Override
    public int getCount() {
        return flows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty. On a non-empty list, a position out of range
        // still throws from ArrayList.get.
        if (flows != null && flows.size() > 0) {
            return flows.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not follow an item when the list is reordered.
        return position;
    }

    /**
     * Wraps plain comment text in a #999999 font tag before it goes through Html.fromHtml in
     * setConten.
     */
    private final String HTML_COLOR_151515 = "<font color=\"#999999\">";
    private final String HTML_FONT_END = "</font>";
    /**
     * Every NoLineClickSpan created in setStaffname, setReplyStaff and setConten is given this
     * color.
     */
    private final String AT_STAFF_COLOR = "#00c5ff";
    private final String STAFF_COLOR = "#085394";

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        Holder holder = null;
        // A row is inflated only when there is no recycled view to reuse; the Holder in the tag
        // saves a findViewById lookup on every later bind.
        if (null == contentView) {
            contentView = View.inflate(mContext,
                    R.layout.item_autoincreview_traceitem, null);
            holder = new Holder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (Holder) contentView.getTag();
        }
        setView(position, holder);
        return contentView;
    }

    private void setView(int position, Holder holder){
        CustfFlow bean = this.flows.get(position);
        // Each bean carries its own isNewEip flag, so rows in the same list can use different
        // layouts.
        boolean isNewEip = bean.isNewEip;
        if (isNewEip) {
            setNewEipView(position, holder, bean);
        } else {
            setOldEipView(position, holder, bean);
        }
    }

    private void setNewEipView(int position, Holder holder, CustfFlow bean) {
        final CustfFlow aBean = bean;
        // The comment and reply areas are hidden first; only setCommentNode shows them again, so
        // flow rows never keep a recycled comment.
        holder.tv_comment.setVisibility(View.GONE);
        holder.replyLay.setVisibility(View.GONE);
        // Pending nodes are blue. showLeftDot picks the line background: 1 uses
        // extrnal_linebg_blue, 0 and 2 use extrnal_linebg_blue2, and any other value leaves the
        // recycled row's background unchanged.
        if (!aBean.hasAudit){
            switch (aBean.showLeftDot){
                case 0:
                    holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg_blue2);
                    break;
                case 1:
                    holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg_blue);
                    break;
                case 2:
                    holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg_blue2);
                    break;
            }
            holder.tv_time.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_name.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phone.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_audit.setTextColor(Color.parseColor("#00c5ff"));
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // here to the drawable's minimum size.
            Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.extrnal_phone_blue);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            holder.tv_phone.setCompoundDrawables(topDrawable,null,null,null);
        }
        else{
            holder.itemLayout.setBackgroundResource(R.drawable.extrnal_linebg_gray);
            holder.tv_time.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#999999"));
            holder.tv_phone.setTextColor(Color.parseColor("#999999"));
            // On this path the audit text stays #00c5ff even on completed rows, unlike the old-EIP
            // path.
            holder.tv_audit.setTextColor(Color.parseColor("#00c5ff"));
            Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.extrnal_phone_gray);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            holder.tv_phone.setCompoundDrawables(topDrawable,null,null,null);
        }



            // 时间
        if (aBean.time > 0) {
            // time is in epoch milliseconds, as new Date(long) expects. A value of zero or less
            // hides the time view instead of showing 1970.
            holder.tv_time.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                    .format(new Date(aBean.time)));
            holder.tv_time.setVisibility(View.VISIBLE);
        } else {
            holder.tv_time.setVisibility(View.GONE);
        }

        // A non-empty commentid marks a comment entry; any other entry is an approval node. Both
        // branches run after the colors above, so their own color calls take precedence.
        if(!StringUtil.isEmpty(aBean.commentid)){
            // 评论数据
            setCommentNode(holder, aBean);
        }else{
            // 节点数据
            setFlowNode(holder, aBean);
        }
    }



    /**
     * Completed nodes show who acted and how. Waiting nodes show a gray "等待" label followed by the
     * pending person's name as a link.
     */
    private void setFlowNode (Holder holder, final CustfFlow aBean){
        // 标签
        if (StringUtil.isEmpty(aBean.tag)) {
            holder.tv_tag.setVisibility(View.GONE);
        } else {
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(aBean.tag);
        }

        // 信息
        if (aBean.hasAudit) {
            holder.tv_name.setVisibility(View.VISIBLE);
            String name = "";
            // Name and action are joined with a space. For example, name "ab" and action "cd" give
            // "ab cd", and an empty name with action "cd" gives " cd".
            if (!StringUtil.isEmpty(aBean.name)) {
                name = aBean.name;
            }
            if (!StringUtil.isEmpty(aBean.action)) {
                name += " " + aBean.action;
            }
            holder.tv_name.setText(name);
            // An empty phone hides both the label and the number. Otherwise the listener is
            // replaced on every bind so that it dials this row's number, not a recycled row's.
            if (TextUtils.isEmpty(aBean.phone)){
                holder.tv_phone.setVisibility(View.GONE);
                holder.tv_phonetitle.setVisibility(View.GONE);
            }else{
                holder.tv_phone.setVisibility(View.VISIBLE);
                holder.tv_phonetitle.setVisibility(View.VISIBLE);
                holder.tv_phone.setText(aBean.phone);
                holder.tv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CellPhoneApplication.takeCall(mContext, aBean.phone);
                    }
                });
            }

            if(!StringUtil.isEmpty(aBean.reason)){
                holder.tv_audit.setVisibility(View.VISIBLE);
                // With a title, the text reads "title: reason" (for example "x: y"). Without one,
                // only the reason is shown.
                if(StringUtil.isEmpty(aBean.reasonTitle)){
                    holder.tv_audit.setText(aBean.reason);
                }else{
                    holder.tv_audit.setText(aBean.reasonTitle + ": " + aBean.reason);
                }
            }else{
                holder.tv_audit.setVisibility(View.GONE);
            }

            holder.tv_topInfo.setVisibility(View.GONE);
            holder.tv_topInfoAudit.setVisibility(View.GONE);
            holder.auditLayout.setVisibility(View.VISIBLE);
        } else {
            // The gray set here overrides the blue that setNewEipView applied to pending rows just
            // before this call.
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setText("等待");

            // The name is padded with spaces on both sides. A null name would appear as the text
            // "null" through string concatenation.
            holder.tv_topInfo.setText(" " + aBean.name + " ");
            holder.tv_topInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentStaff staff = new CommentStaff();
                    staff.staffId = aBean.staffid;
                    staff.staffName = aBean.name;
                    staff.phone = aBean.phone;
                    utils.setStaff(staff);
                    utils.showCallAndMsgDialog();
                }
            });

            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_topInfo.setVisibility(View.VISIBLE);
            holder.tv_topInfoAudit.setVisibility(View.VISIBLE);
            holder.auditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Styling here depends only on position: row 0 is blue and every other row is gray, whatever
     * the node's state.
     */
    private void setOldEipView(int position, Holder holder, CustfFlow bean) {
        final CustfFlow aBean = bean;

        holder.tv_comment.setVisibility(View.GONE);
        holder.replyLay.setVisibility(View.GONE);

        if (position == 0) {// 第一条为蓝色
            holder.itemLayout
                    .setBackgroundResource(R.drawable.extrnal_linebg_blue);

            holder.tv_time.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_name.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_phone.setTextColor(Color.parseColor("#00c5ff"));
            holder.tv_audit.setTextColor(Color.parseColor("#00c5ff"));
            Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.extrnal_phone_blue);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            holder.tv_phone.setCompoundDrawables(topDrawable,null,null,null);
        } else {
            holder.itemLayout
                    .setBackgroundResource(R.drawable.extrnal_linebg_gray);

            holder.tv_time.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_phonetitle.setTextColor(Color.parseColor("#999999"));
            holder.tv_phone.setTextColor(Color.parseColor("#999999"));
            // Unlike the new-EIP path, the audit text on non-first rows is gray.
            holder.tv_audit.setTextColor(Color.parseColor("#999999"));
            Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.extrnal_phone_gray);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            holder.tv_phone.setCompoundDrawables(topDrawable,null,null,null);
        }

        // 时间
        if (bean.time > 0) {
            holder.tv_time.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                    .format(new Date(bean.time)));
            holder.tv_time.setVisibility(View.VISIBLE);
        } else {
            holder.tv_time.setVisibility(View.GONE);
        }

        // 标签
        if (StringUtil.isEmpty(bean.tag)) {
            holder.tv_tag.setVisibility(View.GONE);
        } else {
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(bean.tag);
        }

        // 信息
        if (!StringUtil.isEmpty(bean.name) && !StringUtil.isEmpty(bean.action)) {
            holder.tv_name.setText(bean.name + " 已 [" + bean.action + "] 该单据");

            if (TextUtils.isEmpty(aBean.phone)){
                holder.tv_phone.setVisibility(View.GONE);
                holder.tv_phonetitle.setVisibility(View.GONE);
            }else{
                holder.tv_phone.setVisibility(View.VISIBLE);
                holder.tv_phonetitle.setVisibility(View.VISIBLE);
                holder.tv_phone.setText(aBean.phone);
                holder.tv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CellPhoneApplication.takeCall(mContext, aBean.phone);
                    }
                });
            }

            // The reason is appended without an empty check, so an empty reason leaves only the
            // "审批意见: " prefix.
            holder.tv_audit.setText("审批意见: " + bean.reason);

            holder.tv_topInfo.setVisibility(View.GONE);
            holder.tv_topInfoAudit.setVisibility(View.GONE);
            holder.auditLayout.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
        } else {
            holder.tv_name.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setText("等待");

            holder.tv_topInfo.setText(" " + bean.name + " ");
            holder.tv_topInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentStaff staff = new CommentStaff();
                    staff.staffId = aBean.staffid;
                    staff.staffName = aBean.name;
                    staff.phone = aBean.phone;
                    utils.setStaff(staff);
                    utils.showCallAndMsgDialog();
                }
            });

            holder.tv_topInfo.setVisibility(View.VISIBLE);
            holder.tv_topInfoAudit.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.auditLayout.setVisibility(View.GONE);
            // Non-first waiting rows change from the gray set above to extrnal_linebg; row 0 keeps
            // its blue background.
            if (position != 0) {
                holder.itemLayout
                        .setBackgroundResource(R.drawable.extrnal_linebg);
            }
        }
    }

    /**
     * Comment rows always use the gray background and hide every flow-node view; only the time,
     * the comment text and the replies are shown.
     */
    private void setCommentNode(Holder holder, final CustfFlow bean) {
        holder.itemLayout
                .setBackgroundResource(R.drawable.extrnal_linebg_gray);
        holder.auditLayout.setVisibility(View.GONE);
        holder.tv_topInfo.setVisibility(View.GONE);
        holder.tv_topInfoAudit.setVisibility(View.GONE);
        holder.tv_name.setVisibility(View.GONE);
        holder.tv_tag.setVisibility(View.GONE);
        holder.tv_time.setVisibility(View.VISIBLE);
        holder.tv_comment.setVisibility(View.VISIBLE);

        holder.tv_time.setTextColor(Color.parseColor("#999999"));

        // Clearing the text is required because setStaffname and setConten both append; without
        // it, a recycled row would pile new text onto old text.
        holder.tv_comment.setText("");
        setStaffname(holder.tv_comment,bean);
        // The author name span is appended first and the content second, giving a result such as
        // "name：content".
        setConten(holder.tv_comment, bean.content, bean.staffList);

        if (bean.replylist != null && bean.replylist.size() > 0) {
            // Reply views are rebuilt on every bind, so the old ones must be removed or a recycled
            // row would show them as well.
            holder.replyLay.removeAllViews();
            holder.replyLay.setVisibility(View.VISIBLE);
            for (int i = 0; i < bean.replylist.size(); i++) {
                final ReplyBean replyBean = bean.replylist.get(i);
                TextView view = new TextView(mContext);
                view.setLayoutParams(params);
                view.setTextSize(15.0F);
                view.setTextColor(Color.parseColor("#999999"));
                // A reply tap sends the ReplyBean with reply=true, which becomes message 102.
                // Whether either tap does anything follows the parent comment's isEnableEeply.
                view.setOnClickListener(new ConnentCkick(replyBean, true, bean.isEnableEeply));
                view.setText("");
                // staffid must be non-null because equals is called on it. When the replier
                // differs from the target, the form "A 回复 B：" is used; otherwise only "A：".
                if (!replyBean.staffid.equals(replyBean.replystaff)) {
                    setReplyStaff(view,replyBean,true);
                    setConten(view, replyBean.content, replyBean.staffList);
                } else {
                    setReplyStaff(view,replyBean,false);
                    setConten(view, replyBean.content, replyBean.staffList);
                }
                holder.replyLay.addView(view);
            }
        } else {
            holder.replyLay.setVisibility(View.GONE);
        }
        holder.tv_comment.setOnClickListener(new ConnentCkick(bean, false, bean.isEnableEeply));
    }

    /**
     * The span covers only the name; the full-width colon sits outside it. For name "abc", the
     * text is "abc：" with a span over [0,3). name must be non-null because its length is read.
     */
    private void setStaffname(TextView tv,CustfFlow aBean){
        String atText = aBean.name;
        ArrayList<CommentStaff> atStaffList = new ArrayList<CommentStaff>();
        CommentStaff staff = new CommentStaff();
        staff.staffName = aBean.name;
        staff.staffId = aBean.staffid;
        staff.phone = aBean.phone;
        staff.startIndex = 0;
        staff.endIndex = atText.length();
        String conten = atText + "：";
        atStaffList.add(staff);
        setSpan(tv, conten, atStaffList, AT_STAFF_COLOR);
    }

    /**
     * For example, with staffname "ab" and replystaffname "cd": the first span is [0,2); "ab 回复 "
     * has length 6, so the second span starts at 6; the text "ab 回复 cd" has length 8, so it ends
     * at 8; the final text is "ab 回复 cd：".
     */
    private void setReplyStaff(TextView tv,ReplyBean rBean,boolean isMore){
        String atText = rBean.staffname;
        ArrayList<CommentStaff> atStaffList = new ArrayList<CommentStaff>();
        CommentStaff staff = new CommentStaff();
        staff.staffName = rBean.staffname;
        staff.staffId = rBean.staffid;
        staff.phone = rBean.phone;
        staff.startIndex = 0;
        staff.endIndex = atText.length();
        atStaffList.add(staff);
        if (isMore) {
            atText = atText+ " 回复 ";
            staff = new CommentStaff();
            staff.startIndex = atText.length();
            staff.staffName = rBean.replystaffname;
            // This span carries the replied-to person's own id. No phone is known for that
            // person here, so none is set.
            staff.staffId = rBean.replystaff;
            staff.phone = null;
            atText = atText+rBean.replystaffname;
            staff.endIndex = atText.length();
            atStaffList.add(staff);
        }
        String conten = atText + "：";
        setSpan(tv,conten,atStaffList,AT_STAFF_COLOR);
    }
    /**
     * Only the first entry's arrow selects the mode: -1 puts the mentions before the content, -2
     * puts them after it, and any other value expects indices already valid for the content. The
     * computed indices are written back into the CommentStaff objects, and a later bind recomputes
     * the same values.
     */
    private void setConten(TextView tv, String content,
                                 ArrayList<CommentStaff> atStaffList) {
        if (atStaffList != null && atStaffList.size() > 0) {
            CommentStaff item = atStaffList.get(0);
            if (item.arrow == -1) {
                String names = "";
                // With mentions "x" and "yz", "@x" covers [0,2) and "@yz" covers [2,5), giving
                // "@x@yz" followed by the content. For i == 0, names is still empty, so both
                // branches set the same start.
                for (int i = 0; i < atStaffList.size(); i++) {
                    CommentStaff staff = atStaffList.get(i);
                    String str = "@" + staff.staffName;
                    if (i == 0) {
                        staff.startIndex = 0;
                    } else
                        staff.startIndex = names.length();
                    names = names + str;
                    staff.endIndex = names.length();
                }
                names = names + content ;
                setSpan(tv, names, atStaffList,AT_STAFF_COLOR);
            } else if (item.arrow == -2) {
                // With content "hi" and mentions "x" and "yz", "@x" covers [2,4) and "@yz" covers
                // [4,7), giving "hi@x@yz".
                for (int i = 0; i < atStaffList.size(); i++) {
                    CommentStaff staff = atStaffList.get(i);
                    String str = "@" + staff.staffName;
                    staff.startIndex = content.length();
                    content = content + str;
                    staff.endIndex = content.length();
                }
                setSpan(tv, content, atStaffList,AT_STAFF_COLOR);
            } else {
                setSpan(tv, content, atStaffList,AT_STAFF_COLOR);
            }
        } else {
            // With no mentions, the content is inserted into HTML and parsed, so any markup
            // characters in it are interpreted rather than shown.
            tv.append(Html.fromHtml(HTML_COLOR_151515 + content
                    + HTML_FONT_END));
        }
    }

    /**
     * Every span range must lie within content, or SpannableString.setSpan throws.
     * INCLUSIVE_EXCLUSIVE covers start up to, but not including, end.
     */
    private void setSpan(TextView tv,String content,ArrayList<CommentStaff> atStaffList,String color){
        SpannableString ss = new SpannableString(content);
        for (CommentStaff staff : atStaffList) {
            ss.setSpan(
                    new NoLineClickSpan(mContext, staff, color),
                    staff.startIndex, staff.endIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.append(ss);
        // LinkMovementMethod routes taps on the text to any ClickableSpan in it; without it, the
        // text would not react to taps on individual spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Created once in initPopWindow and reused by every showPop call.
     */
    private PopupWindow popupWindow;

    /**
     * The three icons are rebound to the given item on every call, so one popup serves all rows.
     * pX and pY are window coordinates, applied with NO_GRAVITY.
     */
    public void showPop(View view, int pX, int pY, CustfFlow item) {
        ImageView img_call = (ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_call);
        img_call.setOnClickListener(new PopItemOnClick(item));
        ImageView img_msg = (ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_msg);
        img_msg.setOnClickListener(new PopItemOnClick(item));
        ImageView img_info = (ImageView) popupWindow.getContentView()
                .findViewById(R.id.img_info);
        img_info.setOnClickListener(new PopItemOnClick(item));

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pX, pY);

        // These flags are changed after the popup is shown, so update() is needed to apply them to
        // the window already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    private void initPopWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.pop_contact_more, null);
        // The width is fixed at 120dp converted to pixels, and the height wraps the content of
        // pop_contact_more.
        popupWindow = new PopupWindow(contentView,
                DensityUtil.dip2px(mContext, 120),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * One listener class handles all three icons by view id. The popup is dismissed after every
     * tap, including taps that only show an error toast.
     */
    private class PopItemOnClick implements View.OnClickListener {

        private CustfFlow auditBean;

        public PopItemOnClick(CustfFlow auditBean) {
            super();
            this.auditBean = auditBean;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_call:
                // Calling and messaging both need a phone number; without one, a short toast says
                // so and nothing is dialed or opened.
                if (TextUtils.isEmpty(auditBean.phone)) {
                    T.showShort(mContext, "无该员工手机号");
                } else {
                    CellPhoneApplication.takeCall(mContext, auditBean.phone);
                }
                break;
            case R.id.img_msg:
                if (TextUtils.isEmpty(auditBean.phone)) {
                    T.showShort(mContext, "无该员工手机号");
                } else {
                    CellPhoneApplication
                            .takeMessage(mContext, auditBean.phone);
                }
                break;
            case R.id.img_info:
                // The profile screen receives the id as extra_staff_id. The slide transition is
                // applied only when the context is an Activity, because overridePendingTransition
                // exists only on Activity.
                if (TextUtils.isEmpty(auditBean.staffid)) {
                    T.showShort(mContext, "无该员工信息");
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.grid_item_alpha_anim));
                    Intent i = new Intent(mContext,
                            ProfileEditingActivity.class);
                    i.putExtra("extra_staff_id", auditBean.staffid);
                    mContext.startActivity(i);
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;

            default:
                break;
            }
            if (null != popupWindow) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Caches the row's child views once per inflated row, so later binds do not look them up
     * again.
     */
    private class Holder {

        // 圆点，线
        public RelativeLayout itemLayout;
        // 时间
        public TextView tv_time;
        // 信息
        public TextView tv_tag;
        public TextView tv_name;
        public TextView tv_topInfo;
        public RelativeLayout auditLayout;
        // 电话
        public TextView tv_phonetitle;
        public TextView tv_phone;
        // 审批意见
        public TextView tv_audit;
        /**
         * Shown only on comment rows; setCommentNode fills it by appending to empty text.
         */
        public TextView tv_comment;// 评论
        public LinearLayout replyLay;
        // 【等待】处需要消息与电话信息时显示
        public TextView tv_topInfoAudit;

        public Holder(View v) {
            itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            tv_tag = (TextView) v.findViewById(R.id.tv_tag);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_topInfo = (TextView) v.findViewById(R.id.tv_topInfo);
            auditLayout = (RelativeLayout) v.findViewById(R.id.auditLayout);
            tv_phone = (TextView) v.findViewById(R.id.tv_phone);
            tv_audit = (TextView) v.findViewById(R.id.tv_audit);
            tv_comment = (TextView) v.findViewById(R.id.tv_comment);
            replyLay = (LinearLayout) v.findViewById(R.id.replyLay);
            tv_phonetitle = (TextView) v.findViewById(R.id.tv_phonetitle);
            tv_topInfoAudit = (TextView) v.findViewById(R.id.tv_topInfoAudit);
        }

    }

    /**
     * Each constructor sets only one of bean and replyBean, and the other stays null; the reply
     * flag decides which of them is sent.
     */
    class ConnentCkick implements View.OnClickListener {
        CustfFlow bean;
        ReplyBean replyBean;
        boolean reply;
        boolean isEnable;

        public ConnentCkick(CustfFlow bean, boolean reply, boolean isEnable) {
            super();
            this.bean = bean;
            this.reply = reply;
            this.isEnable = isEnable;
        }

        public ConnentCkick(ReplyBean replyBean, boolean reply, boolean isEnable) {
            super();
            this.replyBean = replyBean;
            this.reply = reply;
            this.isEnable = isEnable;
        }

        @Override
        public void onClick(View v) {
            if (mContext instanceof CustomFormDetailActivity) {
                // The click is forwarded only when the entry allows replies and clickSpan is
                // false. clickSpan is then reset on every tap, so a true value blocks one row
                // click only. In any other context, taps do nothing.
                if (isEnable && !((CustomFormDetailActivity) mContext).clickSpan) {
                    Message message = new Message();
                    if (reply) {
                        // 102 carries a ReplyBean and 103 carries a CustfFlow, so the handler must
                        // cast according to message.what.
                        message.what = 102;
                        message.obj = replyBean;
                    } else {
                        message.what = 103;
                        message.obj = bean;
                    }
                    handler.sendMessage(message);
                }
                ((CustomFormDetailActivity) mContext).clickSpan =false;
            }
        }

    }

}
