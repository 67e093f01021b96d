/*
 * A centered dialog that confirms forwarding chat messages: it shows the target members in a grid,
 * a one-line summary of what is being forwarded, and an optional extra-message field. Send reports
 * back to the caller's Handler and Cancel only closes the dialog. Tapping a member avatar opens
 * either that user's profile or the group screen, depending on the member's receive type. The
 * caller builds the dialog and then calls showDialog with the forward mode and both lists.
 */
package com.cyvonia.cam.android.communication.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.AddChatGridViewAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

public class MultipleTransmitDialog extends Dialog implements View.OnClickListener {

    private View body = null;
    private Handler handler;
    private Context mContext;
    private GridView memberGridview;
    private TextView nameTv;
    private TextView msgTv;
    private EditText msgEdt;

    public MultipleTransmitDialog(Context context, Handler handler) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        this.handler = handler;
        mContext = context;
        body = LayoutInflater.from(context).inflate(R.layout.dialog_multipletransmit, null);
        initView();
        setContentView(body);
    }

    private void initView() {
        memberGridview = (GridView) body.findViewById(R.id.memberGridview);
        nameTv = (TextView) body.findViewById(R.id.nameTv);
        msgTv = (TextView) body.findViewById(R.id.msgTv);
        msgEdt = (EditText) body.findViewById(R.id.msgEdt);

        Button sendBtn = (Button) body.findViewById(R.id.sendBtn);
        Button cancelBtn = (Button) body.findViewById(R.id.cancelBtn);
        sendBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // This overrides the true set in the constructor before it, so the final setting is that a
        // touch outside the dialog does not cancel it.
        this.setCanceledOnTouchOutside(false);
    }

    public void showDialog(int type, ArrayList<ChatMessage> msgList,
            ArrayList<ChatMessage> memberList) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dialog is 12/13 of the screen width; a 1080 px screen gives 12960 / 13 = 996 px
        // after integer division.
        params.width = dm.widthPixels * 12 / 13;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);

        // With a single target, that member's name is shown and the grid shrinks to one column,
        // first to 50 dp and then, below, to one cell's width.
        if (memberList.size() == 1) {
            nameTv.setVisibility(View.VISIBLE);
            nameTv.setText(memberList.get(0).getUserName());
            memberGridview.setNumColumns(1);
            memberGridview.getLayoutParams().width = DensityUtil.dip2px(getContext(), 50);
        } else {
            nameTv.setVisibility(View.GONE);
        }

        // Type 0 summarizes item-by-item forwarding: several messages show a count, while a single
        // message shows its content. Any other type is a merged forward. With type 0 the list must
        // hold at least one message, since get(0) is read.
        if (type == 0) {
            if (msgList.size() > 1) {
                msgTv.setText("【逐条转发】" + msgList.size() + "条信息");
            } else {
                // message type 11 is a forwarded chat record
                if (msgList.get(0).getMsgType() == 11) {
                    msgTv.setText("【聊天记录】");
                } else {
                    msgTv.setText(msgList.get(0).getContent());
                }
            }
        } else {
            msgTv.setText("【合并转发】" + msgList.size() + "条信息");
        }

        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        // One sixth of the dialog width minus 20 dp, less 8 dp per cell. On a 996 px dialog where
        // 20 dp and 8 dp convert to 60 and 24 px, this is (996 - 60) / 6 - 24 = 132 px.
        int memberGridWidth = (params.width - DensityUtil.dip2px(getContext(), 20)) / 6
                - DensityUtil.dip2px(getContext(), 8);
        AddChatGridViewAdapter addChatGridViewAdapter = new AddChatGridViewAdapter(getContext(),
                memberList, proportion, memberGridWidth);
        addChatGridViewAdapter.setHeadClickListener(new AvatarListener());
        // A fully transparent selector, so tapping a cell shows no highlight.
        memberGridview.setSelector(new ColorDrawable(0));
        memberGridview.setAdapter(addChatGridViewAdapter);
        if (memberList.size() == 1) {
            memberGridview.getLayoutParams().width = memberGridWidth;
        }

        this.show();
    }

    private class AvatarListener implements AddChatGridViewAdapter.HeadOnClickAlterMember {

        @Override
        public void alterMember(ChatMessage message) {
            // Receive type 1 opens a user profile, but only for a non-empty id that is not one of
            // the two fixed 32-character ids. Every other receive type opens the group screen with
            // the id and receive type, with editing turned off.
            if (message.getReceiveType() == 1) {
                if (!StringUtil.isEmpty(message.getUserId())
                        && "00000000000000000000000000000000".equals(message.getUserId()) == false
                        && "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(message.getUserId()) == false) {
                    Intent headintent = new Intent(mContext,
                            ProfileEditingActivity.class);
                    headintent.putExtra("back_type", 8);
                    headintent.putExtra("extra_staff_id", message.getUserId());
                    mContext.startActivity(headintent);
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
            } else {
                Intent msgGroupIntent = new Intent();
                msgGroupIntent.setClass(mContext, DiscussionGroupActivity.class);
                msgGroupIntent.putExtra("chat_info", message.getReceiveType());
                msgGroupIntent.putExtra("recid", message.getUserId());
                msgGroupIntent.putExtra("extra_notedit", true);
                msgGroupIntent.putExtra("back", "返回");
                mContext.startActivity(msgGroupIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
                // Both paths send what = 0. A typed message arrives as a String in obj, and an
                // empty field sends a message with no obj, so the handler tells the two apart by
                // obj. The dialog closes in both cases.
                if (!TextUtils.isEmpty(msgEdt.getText().toString())) {
                    Message msg1 = new Message();
                    msg1.obj = msgEdt.getText().toString();
                    handler.sendMessage(msg1);
                } else {
                    handler.sendEmptyMessage(0);
                }
                this.dismiss();
                break;
            case R.id.cancelBtn:
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
