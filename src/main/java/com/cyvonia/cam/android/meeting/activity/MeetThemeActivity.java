/*
 * Shows a meeting's theme in a text box and, when the caller allows editing, returns the edited
 * text. The "theme" and "is_can_edit" extras are read before the layout is built; initView then
 * either shows the save button and a remaining-character counter, or hides both and disables the
 * box. EditWatcher keeps the counter at MAX_FONT_NUM minus the current length and trims input
 * beyond that limit. Saving returns the text as the "theme" extra with RESULT_OK; leaving by the
 * back row or back key finishes without setting a result.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MeetThemeActivity extends BaseWatcherActivity
{
    /** 最多能输入的文字数量 */
    public static final int MAX_FONT_NUM = 30;
    private EditText themeET = null;
    private TextView numTipText = null;
    /**
     * False unless the caller passes true, so the screen defaults to read-only.
     */
    private boolean isEditable;
    private String oldTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        oldTheme =  getIntent().getStringExtra("theme");
        isEditable = getIntent().getBooleanExtra("is_can_edit", false);
        setContentView(R.layout.activity_meet_theme);
        initView();
    }
    
    private void initView()
    {
        LayoutProportion proportion = CAMApp.getInstance()
                .getProportion();
        RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.meet_theme_title);
        ImageView backImageView = (ImageView) findViewById(R.id.meet_theme_back);
        RelativeLayout backRl = (RelativeLayout) findViewById(R.id.meet_theme_back_layout);
        TextView saveTextView = (TextView) findViewById(R.id.meet_theme_save);
        this.themeET = (EditText) findViewById(R.id.meet_theme_edittext);
        this.numTipText = (TextView) findViewById(R.id.meet_theme_edit_numtip);
        // Full allowance shown until the old theme, if any, is loaded below.
        numTipText.setText(String.valueOf(MAX_FONT_NUM));
        
        // A quarter of the screen height left below the title bar; e.g. screen height 1920 and
        // title 160 give a minimum of 440 pixels.
        int minHeight = (DensityUtil.getScreenHeight(this)- proportion.titleH) / 4;
        themeET.setMinHeight(minHeight);
        themeET.addTextChangedListener(new EditWatcher());
        
        Helper.setHeightAndWidth(backImageView, proportion.title_backH, proportion.title_backW);
        
        titleRl.getLayoutParams().height = proportion.titleH;
        
        backRl.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MeetThemeActivity.this.goback();
            }
        });
        if(isEditable){
            saveTextView.setVisibility(View.VISIBLE);
            saveTextView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Keyboard hidden before finishing so it does not remain over the previous
                    // screen.
                    Helper.hideInputMethod(MeetThemeActivity.this, themeET);
                    Intent i = new Intent();
                    i.putExtra("theme", themeET.getText().toString());
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    
                }
            });
        }
        else{
            saveTextView.setVisibility(View.GONE);
        }
        if(!StringUtil.isEmpty(oldTheme)){
            themeET.setText(oldTheme);
            // Counter starts from the given theme's length, e.g. a 12-character theme shows 18.
            numTipText.setText(String.valueOf(MAX_FONT_NUM-oldTheme.length()));
        }
        if (isEditable)
        {
            themeET.setEnabled(true);
        }
        else
        {
            numTipText.setVisibility(View.GONE);
            themeET.setFocusable(false);
            themeET.setEnabled(false);
        }
    }
    
    private void goback()
    {
        Helper.hideInputMethod(this, themeET);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goback();
        }
        // Back first runs goback, which hides the keyboard and sets the slide animation, before
        // the default key handling.
        return super.onKeyDown(keyCode, event);
    }
    
    private class EditWatcher implements TextWatcher
    {
        
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            temp = s;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // Computed before any trimming, so it can read negative until the trimmed text is
            // written back by setText and this method runs again.
            int number = MAX_FONT_NUM - s.length();
            numTipText.setText("" + number);
            selectionStart = themeET.getSelectionStart();
            selectionEnd = themeET.getSelectionEnd();
            
            // temp holds the text from onTextChanged, the same content as s, so this checks the
            // length after the edit.
            if (temp.length() > MAX_FONT_NUM)
            {
                try
                {
                    // Removes the character just before the cursor; e.g. typing a 31st character
                    // at the end leaves the cursor at 31, so range 30 to 31 is deleted, and any
                    // exception from the range is caught and ignored.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    themeET.setText(s);
                    // The cursor goes back to where the deleted character was.
                    themeET.setSelection(tempSelection);
                }
                catch (Throwable e)
                {
                    
                }
            }
            
        }
    };
}
