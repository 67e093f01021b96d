/*
 * An Activity used as a modal prompt. It shows a title and a message passed as Intent extras, with
 * a single 确定 button. The button starts CAMActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this
 * screen, and the back key is swallowed, so the button is the only way out. The window is sized to
 * 12/13 of the screen width and centred.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

/**
 *
 * 模板对话框
 *
 *
 */
public class LoginTipDialog extends Activity {

    /**
     * 标题
     */
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * 信息
     */
    public static final String EXTRA_MSG = "extra_msg";

    private RelativeLayout titleLayout;

    private TextView titleTextView;

    private TextView titleLineView;

    private LinearLayout bodyView;

    private RelativeLayout bottomLayout;

    private ImageView titleIcon;

    private TextView bodyTextView;

    private Button positiveButton;

    /**
     * initViews must follow setContentView, and the setters use the fields it fills. Their order
     * also decides the final backgrounds, because setPositiveButton runs last and overwrites the
     * title and body drawables that setTitle and setMessage set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_template);
        initViews();
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String msg = intent.getStringExtra(EXTRA_MSG);
        if (!StringUtil.isEmpty(title)) {
            // A String argument resolves to the setTitle(String) overload below, so the text goes
            // into the layout's title TextView.
            setTitle(title);
        }
        if (!StringUtil.isEmpty(msg)) {
            setMessage(msg);
        }
        setPositiveButton("确定");

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager windowManager = getWindowManager();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On a 1080 x 1920 screen the window is 1080 * 12 / 13 = 996 px wide and the button is
        // (int)(0.0673 * 1920) = 129 px high.
        lp.width = metrics.widthPixels * 12 / 13;
        ViewGroup.LayoutParams buttonLp = positiveButton.getLayoutParams();
        buttonLp.height = (int) (0.0673 * metrics.heightPixels);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    };

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.dialog_template_title_text);
        titleLineView = (TextView) findViewById(R.id.dialog_template_title_line);
        bodyView = (LinearLayout) findViewById(R.id.dialog_template_body_layout);
        positiveButton = (Button) findViewById(R.id.dialog_template_button_positive);
        bodyTextView = (TextView) findViewById(R.id.dialog_body_text);
        titleIcon = (ImageView) findViewById(R.id.title_icon);
        titleLayout = (RelativeLayout) findViewById(R.id.dialog_template_title);
        bottomLayout = (RelativeLayout) findViewById(R.id.dialog_template_bottom);
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        // A title on its own hides the icon and the divider line and rounds all corners of the
        // title bar.
        titleIcon.setVisibility(View.GONE);
        titleLineView.setVisibility(View.GONE);
        titleTextView.setText(title);
        titleLayout.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.dialog_template_allcorners_shap));
    }

    /**
     * @param msg
     *            the message to set
     */
    public void setMessage(String msg) {
        // A message brings the divider back and gives the title only its top shape.
        titleLineView.setVisibility(View.VISIBLE);
        titleLayout.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.dialog_template_title_shap));
        bodyTextView.setVisibility(View.VISIBLE);
        bodyTextView.setText(msg);
        bodyView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.dialog_template_bottom_shap));
    }

    /**
     * @param text
     */
    public void setPositiveButton(String text) {
        initPositiveButton();
        positiveButton.setText(text);
    }

    /**
     * Sets the title bar and body backgrounds for the button layout and shows the bottom bar.
     */
    private void initPositiveButton() {
        titleLayout.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.dialog_template_title_shap));
        bodyView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.list_item_bg));
        bottomLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginTipDialog.this,CAMActivity.class);
                // If CAMActivity is already in the task, CLEAR_TOP closes the activities above it
                // rather than stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                // finish() removes this prompt so it is not reached again with back.
                finish();
            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the dialog cannot be closed without the button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
