/*
 * Shows a list of visit comments, each as one styled line of text in which the sender name, and
 * for replies the recipient name, are drawn in a highlight color. Staff names are looked up at
 * bind time through GetUserUtil using the tenant read from CAMApp in the constructor. The adapter
 * keeps the caller's list by reference; addComment appends to that list and updateList swaps it
 * for another, and both refresh the view.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customervisit.activity.AssignVisitDetailActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomervisitDetialActivity;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class VisitCommentAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;// 上下文
    private ArrayList<VisitComment> list_data;// 评论的数据源
    private CAMApp mApp;
    private Handler mHandler;
    private String tenant;
    
    /**
     * The tenant is read once here and used for every name lookup in setView. The list is stored
     * as given, not copied.
     */
    public VisitCommentAdapter(Context context, ArrayList<VisitComment> list,
            Handler handler) {
        super();
        mContext = context;
        list_data = list;
        mInflater = LayoutInflater.from(context);
        mApp = CAMApp.getInstance();
        mHandler = handler;
        tenant = mApp.getTenant();
    }

    /**
     * A null comment, or having no list, does nothing. Otherwise the comment is added to the same
     * list object the caller passed in.
     */
    public void addComment(VisitComment comment) {
        if (list_data == null || comment == null) {
            return;
        }
        list_data.add(comment);
        notifyDataSetChanged();
    }

    /**
     * list_data must not be null here, since size() is called on it directly.
     */
    public int getCount() {
        return list_data.size();
    }

    public Object getItem(int position) {
        if (position < list_data.size()) {
            return list_data.get(position);
        }
        return null;
    }
    
    /**
     * Later calls to addComment append to this new list.
     */
    public void updateList(ArrayList<VisitComment> list) {
        list_data = list;
        notifyDataSetChanged();
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public int getItemViewType(int position) {
        return position;
    }
    
    /**
     * Inflates against parent without attaching, then reuses the ViewHolder stored in the tag of a
     * recycled view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.customer_visit_comment_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.itemBody = (RelativeLayout) convertView
                    .findViewById(R.id.comment_item_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setView(holder, list_data.get(position), position);
        return convertView;
    }

    private void setView(ViewHolder holder, VisitComment comment, int position) {
        String userName = GetUserUtil.getStaffName(tenant, comment.getSender());
        String toName = GetUserUtil.getStaffName(tenant, comment.getTo());
        String content = comment == null ? "" : comment.getContent();
        content = content == null ? "" : content;
        SpannableString msp;
        // Reply form. Example: a sender name of 3 chars and a recipient name of 2 chars give spans
        // [0,3) and [5,7), so the word "回复" and the colon stay uncolored.
        if (toName != null && !toName.equals("")) {
            msp = new SpannableString(userName + "回复" + toName
                    + "：" + content);
            msp.setSpan(new ForegroundColorSpan(0xFF21CDFF), 0,
                    userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(0xFF21CDFF),
                    userName.length() + "回复".length(),
                    (userName + "回复" + toName).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Plain form: only the sender name is colored, and the content follows the colon.
            msp = new SpannableString(userName + "："
                    + content);
            msp.setSpan(new ForegroundColorSpan(0xFF21CDFF), 0,
                    userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tv_name.setText(msp);
    }

    /**
     * Attached to each row as its tag; setView reads only tv_name.
     */
    private class ViewHolder {
        private TextView tv_name;
        private RelativeLayout itemBody;
    }

    private class itemOnclick implements View.OnClickListener {
        VisitComment comment;
        int position;

        public itemOnclick(VisitComment comment, int position) {
            this.comment = comment;
            this.position = position;
        }

        public void onClick(View v) {
            if (comment.getSender().equals(CAMApp.getInstance().getSelfId())) {
                if (mContext instanceof CustomervisitDetialActivity) {
                    ((CustomervisitDetialActivity) mContext).replyComment(
                            comment, true);
                } else if (mContext instanceof AssignVisitDetailActivity) {
                    ((AssignVisitDetailActivity) mContext).replyComment(
                            comment, true);
                }
            } else {
                if (mContext instanceof CustomervisitDetialActivity) {
                    ((CustomervisitDetialActivity) mContext).replyComment(
                            comment, false);
                } else if (mContext instanceof AssignVisitDetailActivity) {
                    ((AssignVisitDetailActivity) mContext).replyComment(
                            comment, false);
                }
            }
        }
    }
}
