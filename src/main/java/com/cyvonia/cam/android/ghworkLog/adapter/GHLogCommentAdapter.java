/*
 * Shows the comments on a work log as one coloured line each, and lets the sender of a comment
 * delete it with a long press. The constructor stores the list and the Handler, reads the tenant
 * from CAMApp and builds one CustomDialog that every row shares. getView reuses rows, and setView
 * builds a SpannableString of sender, optional reply target and content, then attaches a
 * DeleteComent listener. On confirmation, that listener runs GHDelCommentTask with the adapter's
 * Handler, while addComment and updateList change the list and refresh the view.
 */
package com.cyvonia.cam.android.ghworkLog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.ghworkLog.bean.GHLogComment;
import com.cyvonia.cam.android.ghworkLog.task.GHDelCommentTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CustomDialog;

import java.util.ArrayList;

public class GHLogCommentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: addComment appends to the caller's list and updateList swaps
     * in a new one. It must be non-null for getCount and getView.
     */
    private ArrayList<GHLogComment> list_data;
    private LayoutInflater mInflater;
    private Context mContext;
    private CAMApp mApp;
    private String tenant;
    private Handler mHandler;
    
    public GHLogCommentAdapter(Context context,ArrayList<GHLogComment> list,Handler handler) {
        mContext = context;
        list_data = list;
        mInflater = LayoutInflater.from(context);
        mApp = CAMApp.getInstance();
        mHandler = handler;
        tenant = mApp.getTenant();
        initDialog();
    }
    
    /**
     * One confirmation dialog and its views, built by initDialog from the constructor and reused
     * by every row's DeleteComent.
     */
    private CustomDialog mDialog;
    private RelativeLayout dialogLayout;
    private TextView message;
    private TextView prompt;
    
    
    private void initDialog(){
        mDialog = new CustomDialog(mContext);
        dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.dialog_message, null);
        message = (TextView)dialogLayout.findViewById(R.id.dialog_message);
        prompt = (TextView)dialogLayout.findViewById(R.id.dialog_prompt);
        // Not cancelable, so the dialog closes only through its submit or cancel buttons, both of
        // which dismiss it.
        mDialog.setCancelable(false);
        mDialog.setView(dialogLayout);
    }
    
    public void addComment(GHLogComment c){
        
        // A null list or a null comment is ignored; otherwise the comment goes at the end and the
        // list is redrawn.
        if (list_data != null && c != null) {
            list_data.add(c);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
    	// Positions past the end give null rather than an exception; negative positions still
    	// throw from ArrayList.get.
    	if(position < list_data.size())
        return list_data.get(position);
    	else
    		return null;
    }

    public void updateList(ArrayList<GHLogComment> list) {
        list_data = list;
        notifyDataSetChanged();
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // The views are looked up, the background is set white and the holder is stored as the tag
        // only for a newly inflated row; a recycled row takes its holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_visit_comment_item,
                            parent, false);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.itemBody = (RelativeLayout) convertView.findViewById(R.id.comment_item_body);
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setView(holder, list_data.get(position),position);
        return convertView;
    }

    private void setView(ViewHolder holder, GHLogComment data,int position) {

    	// Names are resolved on each bind from the tenant's staff data. The sender's name starts
    	// the line, and a recipient name, if any, turns the line into a reply.
    	String source = GetUserUtil.getStaffName(tenant, data.getSender());
        String target = GetUserUtil.getStaffName(tenant, data.getTo());
        SpannableString span;
        String content;
        if(data == null){
            content = "";
        }else{
            content = data.getContent();
        }
        if(content == null){
            content = "";
        }
        String allText;
        // A null or empty target gives the plain form "sender：content", with only the sender
        // coloured.
        if(target != null && !target.equals("")){
            allText = source+"回复"+target+"："+content;
            span = new SpannableString(allText);
            // Colours the sender's name, characters 0 to source.length(). Example: sender "AB" and
            // target "CD" give "AB回复CD：..."; the sender span is 0..2, and because the reply word
            // is two characters, the target span runs from 4 to 6, stopping before the colon at
            // index 6.
            span.setSpan(new ForegroundColorSpan(
                    Color.rgb(0x21, 0xCD, 0xff)), 0, source.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // colour the reply target's name, up to but not including the colon
            span.setSpan(new ForegroundColorSpan(
                    Color.rgb(0x21, 0xCD, 0xff)), source.length()+2, source.length()+2+target.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            allText = source+"："+content;
            span = new SpannableString(allText);
            span.setSpan(new ForegroundColorSpan(Color.rgb(0x21, 0xCD, 0xff)), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        

        holder.tv_name.setText(span);
        
        // A new listener is made on every bind, so a recycled row always acts on the comment now
        // at its position.
        holder.itemBody.setOnLongClickListener(new DeleteComent(data));
    }

    private class ViewHolder {
        private TextView tv_name;
        private RelativeLayout itemBody;
    }
    
    /**
     * Holds the delete prompt for one comment; the sender and id are captured when the row is
     * bound.
     */
    private class DeleteComent implements OnLongClickListener{
        GHLogComment comment;
        String staffId;
        String commentId;
        public DeleteComent(GHLogComment c){
            comment = c;
            staffId = c.getSender();
            commentId = c.getId();
            // Changes the shared dialog at bind time, resetting its text and colour and hiding the
            // prompt line; onLongClick sets the text again before showing it.
            message.setTextColor(mContext.getResources().getColor(R.color.dialog_text_color));
            message.setText(mContext.getResources().getString(R.string.deletecommemt));
            prompt.setVisibility(View.GONE);
            
        }
        
        @Override
        public boolean onLongClick(View v){
            // Only when the comment's sender equals CAMApp.staffId is the dialog shown; for any
            // other sender the long press does nothing.
            if (staffId.equals(CAMApp.staffId)) {
                message.setText(mContext.getResources().getString(R.string.deletecommemt));
                mDialog.setPositiveButton(R.string.submit,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deletion runs through the task with the adapter's
                                        // Handler; this method does not change the adapter's list.
                                        GHDelCommentTask task = new GHDelCommentTask(mContext,mHandler,null);
                                        task.setLogid(comment.getLogid());
                                        task.setCommentId(comment.getId());
                                        task.setType(1);
                                        task.del();
                                        mDialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                });
                mDialog.showDialog();
            }
            // In every case, returning false reports the long press as not consumed.
            return false;
        }
    }
}
