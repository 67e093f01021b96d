/*
 * Shows a text passed in the "content" extra, either read-only or editable depending on
 * "is_can_edit", with a back label taken from "back_text". When editable, the save action returns
 * the edited text under "content" with RESULT_OK; back and cancel finish without setting a result.
 * An EditWatcher keeps a remaining-character counter against MAX_FONT_NUM and deletes input that
 * pushes the text past that limit.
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

public class MeetContentActivity extends BaseWatcherActivity {

    private String oldContent;
    private boolean isEditable;
    private EditText contentText = null;
    private String backText;
    private TextView backTv = null;
    /**
     * Character limit for the editor; the counter shows this minus the current length, so an empty
     * text shows 100.
     */
    public static final int MAX_FONT_NUM = 100;
    private TextView numTipText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        oldContent = getIntent().getStringExtra("content");
        isEditable = getIntent().getBooleanExtra("is_can_edit", false);
        backText = getIntent().getStringExtra("back_text");
        setContentView(R.layout.activity_meet_content);
        initView();
    }

    private void initView() {

        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        RelativeLayout titleLay = findViewById(R.id.meet_content_title);
        ImageView backImg = findViewById(R.id.meet_content_back);
        RelativeLayout cancel = findViewById(R.id.meet_content_back_layout);
        backTv = findViewById(R.id.meet_content_back_tv);
        contentText = findViewById(R.id.meet_content_edittext);
        numTipText = findViewById(R.id.meet_content_edit_numtip);
        TextView saveText = findViewById(R.id.meet_content_save);
        numTipText.setText(String.valueOf(MAX_FONT_NUM));

        // Keeps the editor at least a quarter of the screen height left below the title bar, e.g.
        // (1920 - 160) / 4 = 440 px.
        int h = (DensityUtil.getScreenHeight(this) - proportion.titleH) / 4;
        contentText.setMinHeight(h);
        // The watcher is attached before the initial setText further down, so that setText already
        // runs the watcher and updates the counter.
        contentText.addTextChangedListener(new EditWatcher());

        Helper.setHeightAndWidth(backImg, proportion.title_backH, proportion.title_backW);
        titleLay.getLayoutParams().height = proportion.titleH;

        showBackText();

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                goback();
            }
        });
        if (isEditable) {
            saveText.setVisibility(View.VISIBLE);
            saveText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Helper.hideInputMethod(MeetContentActivity.this, contentText);
                    Intent backData = new Intent();
                    backData.putExtra("content", contentText.getText().toString());
                    setResult(RESULT_OK, backData);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
        } else {
            saveText.setVisibility(View.GONE);
        }

        // Seeds the counter from the passed text, e.g. 30 characters leaves 70; null or empty text
        // shows the full limit.
        if (!StringUtil.isEmpty(oldContent)) {
            contentText.setText(oldContent);
            numTipText.setText(String.valueOf(MAX_FONT_NUM - oldContent.length()));
        } else {
            contentText.setText("");
            numTipText.setText(String.valueOf(MAX_FONT_NUM));
        }
        if (isEditable) {
            contentText.setEnabled(true);
        } else {
            // In read-only mode the counter is hidden and the editor is neither focusable nor
            // enabled, so nothing can be typed.
            numTipText.setVisibility(View.GONE);
            contentText.setFocusable(false);
            contentText.setEnabled(false);
        }
    }

    private void showBackText() {
        if (!StringUtil.isEmpty(backText)) {
            backTv.setText(backText);
        }
    }

    private void goback() {
        Helper.hideInputMethod(MeetContentActivity.this, contentText);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback so the keyboard is hidden and the slide animation
        // applied; the event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class EditWatcher implements TextWatcher {

        /**
         * Holds the text from the latest onTextChanged; afterTextChanged checks the limit against
         * its length.
         */
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter can briefly show a negative number before the trim below runs.
            int number = MAX_FONT_NUM - s.length();
            numTipText.setText(number + "");
            selectionStart = contentText.getSelectionStart();
            selectionEnd = contentText.getSelectionEnd();
            // Over the limit, the character just before the cursor, through the end of any
            // selection, is removed and the cursor moved back one. E.g. 100 characters with one
            // typed at position 50 gives length 101 and cursor 51; delete(50, 51) restores 100 and
            // the cursor goes to 50. setText re-enters this watcher with the shorter text.
            if (temp.length() > MAX_FONT_NUM) {
                // A cursor at 0 would make the start -1; any throwable here is swallowed and the
                // text left as it is.
                try {
                    s.delete(selectionStart - 1, selectionEnd);
                    final int tempSelection = selectionStart - 1;
                    contentText.setText(s);
                    contentText.setSelection(tempSelection);
                } catch (Throwable e) {
                }
            }
        }
    }
}
