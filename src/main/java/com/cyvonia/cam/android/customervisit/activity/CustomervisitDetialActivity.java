/*
 * Shows one visit record's detail and lets the user post comments on it, optionally as a reply to
 * one staff member. onCreate reads the record id and an optional reply target ("to") from the
 * intent, builds a VisitDetailBody that shares this screen's handler, and wires the send button.
 * Sending posts a VisitComment through RequestAddComment. Results come back as message codes to
 * DelPraiseHandler, which clears the waiting overlay and updates the body, or, on a record delete,
 * broadcasts it and closes. The field to holds the current reply target and is cleared whenever
 * the input bar is hidden or a comment is added.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.task.RequestAddComment;
import com.cyvonia.cam.android.customervisit.view.VisitDetailBody;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

public class CustomervisitDetialActivity extends NavigationBaseActivity
{
    private String visitId;
    private VisitDetailBody detailBody;
    private CAMApp app;
    private DelPraiseHandler mHandler;
    /**
     * Starts true because initView makes bottomLay visible; showOrHideInput, replyComment and the
     * back key keep it matching the bar.
     */
    private boolean hasShowCommentInput = true;
    private HashMap<String, Staff> staffMap;
    /**
     * Staff id the next comment is addressed to; null or empty means a plain comment. Also used as
     * a key into staffMap.
     */
    private String to;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        // Keyed by staff id; looked up with the reply target in initView and with a comment's
        // sender in replyComment.
        staffMap = app.getStaffMap(app.getTenant(),true);
        visitId = getIntent().getStringExtra("id");
        to = getIntent().getStringExtra("to");
        mHandler = new DelPraiseHandler();
        initTitle();
        // Only the record id is set on the bean handed to VisitDetailBody.
        VisitRecordBean visitRecordBean = new VisitRecordBean();
        visitRecordBean.setRecordId(visitId);
        initView(visitRecordBean);
    }
    
    private void initView(VisitRecordBean visitRecordBean)
    {
        detailBody = new VisitDetailBody(this, app, visitRecordBean, mHandler);
        body.addView(detailBody);
        bottomLay.setVisibility(View.VISIBLE);
        
        // With a reply target the hint becomes "回复<name>:". If the id is not in staffMap the
        // default hint stays, but to is still sent with the comment.
        if(to!=null&&!to.equals("")){
            Staff staff=staffMap.get(to);
            if(staff!=null){
                String contentStr="回复"+staff.getName()+":";
                bottomEdit.setHint(contentStr);
            }
        }
        
        sendBtn.setOnClickListener(new BtnSendOnClick());
    }
    
    private class BtnSendOnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String content = bottomEdit.getText().toString();
            // Empty text shows a toast ("comment can't be empty") and sends nothing.
            if (StringUtil.isEmpty(content))
            {
                T.showShort(app, "评论内容不能为空");
            }
            else
            {
                // With no record id the click does nothing.
                if (!StringUtil.isEmpty(visitId))
                {
                    Helper.hideInputMethod(CustomervisitDetialActivity.this,
                            bottomEdit);
                    // The overlay stays up until the handler gets a code that calls waitingOff,
                    // such as 3000 or 101.
                    Helper.waitingOn(baffleLayer);
                    VisitComment visitComment = new VisitComment();
                    // The comment id is created on the client as the MD5 of a random UUID string.
                    visitComment.setId(MD5.encode(UUID.randomUUID().toString()));
                    visitComment.setVisitid(visitId);
                    visitComment.setCommenttime(System.currentTimeMillis());
                    visitComment.setContent(content);
                    visitComment.setSender(app.getSelfId());
                    visitComment.setTo(to);
                    RequestAddComment.post(CustomervisitDetialActivity.this,
                            visitComment, mHandler);
                }
            }
        }
    }
    
    /**
     * Focuses the field and opens the keyboard without changing bottomLay visibility or
     * hasShowCommentInput.
     */
    public void shouwInput()
    {
        bottomEdit.requestFocus();
        Helper.showInputMethod(CustomervisitDetialActivity.this, bottomEdit);
    }
    
    private void initTitle()
    {
        title.setText("记录详情");
        backText.setText("与我相关");
    }
    
    /**
     * Toggles the bar. Showing resets the hint to the generic prompt. Hiding clears the reply
     * target, so the next comment after a hide and show is a plain one.
     */
    public void showOrHideInput()
    {
        if(!hasShowCommentInput){
            bottomLay.setVisibility(View.VISIBLE);
            bottomEdit.requestFocus();
            Helper.showInputMethod(CustomervisitDetialActivity.this, bottomEdit);
            hasShowCommentInput=true;      
            bottomEdit.setHint("说点什么吧");
        }else{
            bottomLay.setVisibility(View.GONE);
            Helper.hideInputMethod(CustomervisitDetialActivity.this, bottomEdit);
            hasShowCommentInput=false;
            to="";
        }
    }
    
    public void delComment(VisitComment visitComment)
    {
        detailBody.delComment(visitComment);
    }
    
    /**
     * Addresses the next comment to the tapped comment's sender unless it is the user's own or the
     * sender is not in staffMap. For example, another user's comment whose sender id maps to a
     * staff member sets to to that staff id and the hint to "回复<name>:". Otherwise to is "" and
     * the hint is generic.
     */
    public void replyComment(VisitComment visitComment,boolean isMine)
    {
        bottomLay.setVisibility(View.VISIBLE);
        bottomEdit.requestFocus();
        Staff staff = staffMap.get(visitComment.getSender());
        if (staff!=null&&!isMine)
        {
            String contentStr = "回复" + staff.getName() + ":";
            bottomEdit.setHint(contentStr);
            to = staff.getId();
        }else{
            to = "";
            bottomEdit.setHint("说点什么吧");
        }
        Helper.showInputMethod(CustomervisitDetialActivity.this, bottomEdit);
        hasShowCommentInput = true;
    }
    
    /**
     * Receives results from the praise, comment and delete requests. Each known code first removes
     * the waiting overlay.
     */
    private class DelPraiseHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2000:// 添加点赞
                    Helper.waitingOff(baffleLayer);
                    String praiseid = (String) msg.obj;
                    if (detailBody != null)
                    {
                        detailBody.updatePraise();
                    }
                    break;
                case 2001:// 取消点赞
                    Helper.waitingOff(baffleLayer);
                    String praiseid2 = (String) msg.obj;
                    if (detailBody != null)
                    {
                        detailBody.cancelPraise();
                    }
                    break;
                case 101:// 失败
                    Helper.waitingOff(baffleLayer);
                    break;
                
                // On success, clears the text, hides the bar, drops the reply target and hands the
                // returned comment to the body.
                case 3000:// 添加评论
                    Helper.waitingOff(baffleLayer);
                    bottomEdit.setText("");
                    bottomLay.setVisibility(View.GONE);
                    to = "";
                    VisitComment visitComment = (VisitComment) msg.obj;
                    if (detailBody != null)
                    {
                        detailBody.updateComment(visitComment);
                    }
                    break;
                
                // Broadcasts the deleted id with type 1000 on "file_visit_intent_filter", which
                // RelatedActivity's receiver uses to drop the record, then closes with the back
                // animation.
                case 1000:// 删除记录
                    Helper.waitingOff(baffleLayer);
                    Intent intent = new Intent("file_visit_intent_filter");
                    intent.putExtra("id", visitId);
                    intent.putExtra("type", 1000);
                    sendBroadcast(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    private void goBack()
    {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back hides an open comment bar and clears the reply target instead of leaving. The key
        // event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (bottomLay.getVisibility() == View.VISIBLE)
            {
                bottomLay.setVisibility(View.GONE);
                to = "";
                hasShowCommentInput=false;
            }
            else
            {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
