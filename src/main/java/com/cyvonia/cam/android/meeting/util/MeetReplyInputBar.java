/*
 * Provides a reply input strip with a text field and a send button, and must be built with an
 * Activity context because it reads that Activity's window attributes. The caller supplies the
 * reply type, receiver, hint and a SendReplyListener. On send the keyboard is hidden and, 500 ms
 * later, the listener gets the text together with the current type and receiver. setReplyType
 * clears the field, which re-runs the text watcher so the send button's state follows the new
 * type.
 */
package com.cyvonia.cam.android.meeting.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class MeetReplyInputBar extends RelativeLayout implements View.OnTouchListener{
    private InputMethodManager imm;
    /**
     * Window attributes taken at construction; the key listener reads softInputMode from this
     * object on each key press.
     */
    private WindowManager.LayoutParams params;
    private EditText msgEt;
    private Button sendBtn;
    private SendReplyListener listener;
    /**
     * -1 until setReplyType is called; REPLY_MEET is the only type that allows sending empty text.
     */
    private int replyType = -1;
    private String receiver;
    private Handler delayHandler = new Handler();
    
    public MeetReplyInputBar(Context context){
        super(context);
        Activity act =(Activity)context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        params = act.getWindow().getAttributes();
        CAMApp.getInstance().getProportion();

        View view=LayoutInflater.from(context).inflate(R.layout.meet_reply_input_bar, null);
        sendBtn=(Button)view.findViewById(R.id.meet_reply_input_send_btn);
        msgEt = (EditText)view.findViewById(R.id.meet_reply_input_et);
        ViewGroup.LayoutParams lp = msgEt.getLayoutParams();
        lp.height = DensityUtil.dip2px(context, 40);
        sendBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideInput();
                // Text, type and receiver are read when the Runnable runs, not when the button is
                // pressed, so any change made within the 500 ms is what the listener receives.
                delayHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onSend(msgEt.getText().toString(), replyType, receiver);
                        }
                    }
                }, 500);
            }
        });
        msgEt.setOnTouchListener(this);
        msgEt.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes Back only while the window's soft input mode equals
                // SOFT_INPUT_STATE_VISIBLE; otherwise the key passes on.
                if(keyCode == KeyEvent.KEYCODE_BACK && params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
                    return true;
                }
                return false;
            }
        });
        msgEt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            
            @Override
            public void afterTextChanged(Editable e) {
                // For example, empty text with type REPLY_MEET keeps send enabled, while empty
                // text with ATTD_MEET disables it.
                if(e.length() > 0){
                    sendBtn.setEnabled(true);
                }else{
                    if(replyType == MeetDetailBottomTabs.REPLY_MEET){
                        sendBtn.setEnabled(true);
                    }else{
                        sendBtn.setEnabled(false);
                    }
                }
            }
        });
        this.addView(view);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId() == R.id.meet_reply_input_et){
            imm.showSoftInput(msgEt, InputMethodManager.SHOW_FORCED);
        }
        // Returning false lets the EditText handle the touch as usual after the keyboard request.
        return false;
    }
    
    public void setSendListener(SendReplyListener listener){
        this.listener = listener;
    }
    
    public interface SendReplyListener{
        /**
         * The third argument carries the value from setReplyReceiver.
         */
        public void onSend(String content, int type, String meetId);
    }
    
    private void hideInput() {
        if (msgEt != null) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
            }
        }
    }
    
    public void requestEtFocus() {
        if(msgEt != null){
            msgEt.requestFocus();
            // toggleSoftInput flips the keyboard state, so it hides the keyboard if the keyboard
            // is already showing.
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }
    
    public void setHint(String hint){
        if(msgEt != null){
            msgEt.setHint(hint);
        }
    }
    
    public void setReplyType(int type){
        replyType = type;
        // Setting the text fires afterTextChanged, which re-evaluates the send button for the new
        // type.
        msgEt.setText("");
    }
    
    public void setReplyReceiver(String id){
        receiver = id;
    }
}
