/*
 * Lets the user view or edit a short meeting-place text, received under "content", with a counter
 * of characters left out of MAX_FONT_NUM. When "is_can_edit" is true, the save button returns the
 * text as RESULT_OK under "content"; otherwise the field is disabled and the counter is hidden.
 * EditWatcher updates the counter and trims input that goes past the limit. Back, from the title
 * bar or the key, closes the screen without setting a result.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class MeetPlaceActivity extends BaseWatcherActivity {
    private String oldContent;
    private EditText contentText = null;
    private TextView numTipText = null;
    private boolean isEditable;

    /**
     * This limit drives both the remaining-character counter and the trimming in EditWatcher.
     */
    public static final int MAX_FONT_NUM = 30;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        oldContent =  getIntent().getStringExtra("content");
        isEditable = getIntent().getBooleanExtra("is_can_edit", false);
        setContentView(R.layout.activity_meet_place);
        initView();
    }
    
    private void initView(){
        LayoutProportion lp = CAMApp.getInstance().getProportion();
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.meet_place_title);
        ImageView backView = (ImageView) findViewById(R.id.meet_place_back);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.meet_place_back_layout);
        TextView saveText = (TextView) findViewById(R.id.meet_place_save);
        contentText = (EditText) findViewById(R.id.meet_place_edittext);
        
        numTipText = (TextView) findViewById(R.id.meet_place_edit_numtip);
        numTipText.setText(String.valueOf(MAX_FONT_NUM));
        // The editor's minimum height is a quarter of the screen height left below the title bar:
        // a 1920 screen with titleH 160 gives (1920 - 160) / 4 = 440.
        int fontHight = (DensityUtil.getScreenHeight(this)-lp.titleH)/4;
        contentText.setMinHeight(fontHight);
        contentText.addTextChangedListener(new EditWatcher());
        Helper.setHeightAndWidth(backView, lp.title_backH, lp.title_backW);
        titleLayout.getLayoutParams().height = lp.titleH;
        

        backLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        if(isEditable){
            saveText.setVisibility(View.VISIBLE);
            
            saveText.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Helper.hideInputMethod(MeetPlaceActivity.this, contentText);
                    Intent data = new Intent();
                    data.putExtra("content", contentText.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
        }
        else{
            saveText.setVisibility(View.GONE);
        }
        
        // Prefilled text lowers the counter by its length, so 12 characters leave 18. The watcher
        // is already attached, so this setText also runs it.
        if(!StringUtil.isEmpty(oldContent)){
            contentText.setText(oldContent);
            numTipText.setText(String.valueOf(MAX_FONT_NUM-oldContent.length()));
        }
        // When editing is off, the field is made both unfocusable and disabled, so it cannot be
        // typed into.
        if(isEditable){
            contentText.setEnabled(true);
        }
        else{
            numTipText.setVisibility(View.GONE);
            contentText.setFocusable(false);
            contentText.setEnabled(false);
        }
    }
    
    
    /**
     * onTextChanged stores the new text so afterTextChanged can test its length. The counter is
     * updated before the trim, so at 31 characters it shows -1.
     */
    private class EditWatcher implements TextWatcher {
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            int number = MAX_FONT_NUM - s.length();
            numTipText.setText("" + number);
            selectionStart = contentText.getSelectionStart();
            selectionEnd = contentText.getSelectionEnd();

            // Removes the character just before the cursor and puts the text back; setText runs
            // the watcher again, so 31 characters become 30 and the counter reads 0. Errors from
            // delete or setSelection are swallowed.
            if (temp.length() > MAX_FONT_NUM) {
                try {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    contentText.setText(s);
                    contentText.setSelection(tempSelection);
                } 
                catch(Throwable e)
                { 
                }
            }
        }
    }
    
    /**
     * Hides the keyboard before finishing and does not set a result, so edits are returned only
     * through the save button.
     */
    private void goback(){
        Helper.hideInputMethod(this, contentText);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs goback and is then still passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // back
            goback();
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
