/*
 * Builds a reusable dialog around one inflated layout that has a title row, a body area and up to
 * three buttons. The constructor inflates the layout and looks up its child views. The chained
 * setters then toggle visibility on those views and fill them. Nothing appears until showDialog
 * attaches the root view, sizes the window and shows it. The list setters hide the button bar and
 * size their ListView to fit every row. decideBottomLayout and notifyHeightChanged re-arrange the
 * body and the button bar when the content would be taller than the screen.
 */
package com.cyvonia.cam.android.communication.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.HashMap;
import java.util.List;

public class BlueDialog extends Dialog {

    /**
     * Keys that the list setters read from each row map: PIC feeds the row's image view and TITLE
     * feeds its text view.
     */
    public final static String PIC = "pic";
    public final static String TITLE = "title";

    private ImageView titleIconImageView;

    private TextView titleLineView;

    private TextView titleTextView;

    private LinearLayout bodyView;

    private EditText bodyEditText;

    private Button positiveButton;

    private Button neutralButton;

    private Button negativeButton;

    private TextView bodyTextView;

    private Context mContext;

    /**
     * Root of the inflated layout. Every other view field is a child found in it, and showDialog
     * installs it as the content view.
     */
    private View mView;

    private RelativeLayout titleLayout;

    private TextView remindText;

    /**
     * The layout is inflated right away, so the setters can be called on a fresh instance before
     * showDialog. Touching outside the window does not close the dialog.
     */
    public BlueDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Sets the window width to four fifths of the screen width. For example, a 1080 px wide screen
     * gives 4 * 1080 / 5 = 864 px. The height is left as the layout asks.
     */
    private void initDialogSize() {
        DisplayMetrics localDisplayMetrics = mContext.getResources()
                .getDisplayMetrics();
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.width = (4 * localDisplayMetrics.widthPixels / 5);
        getWindow().setAttributes(localLayoutParams);
        getWindow().setGravity(17);
    }

    /**
     * Each list setter replaces this field with a new list. Lists added earlier stay inside
     * bodyView.
     */
    private ListView bodyListView;

    private RelativeLayout bottomLayout;

    private RelativeLayout allRelativeLayout;

    /**
     * Looks up each child once. Every id must exist in dialog_bluetitle, or the later setters will
     * dereference a null field.
     */
    private void initViews() {
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_bluetitle, null);
        titleIconImageView = (ImageView) mView
                .findViewById(R.id.dialog_bluetitle_title_icon);
        titleTextView = (TextView) mView
                .findViewById(R.id.dialog_bluetitle_title_text);
        titleLineView = (TextView) mView
                .findViewById(R.id.dialog_bluetitle_title_line);
        bodyView = (LinearLayout) mView
                .findViewById(R.id.dialog_bluetitle_body_layout);
        positiveButton = (Button) mView
                .findViewById(R.id.dialog_bluetitle_button_positive);
        negativeButton = (Button) mView
                .findViewById(R.id.dialog_bluetitle_button_negative);
        neutralButton = (Button) mView
                .findViewById(R.id.dialog_bluetitle_button_neutral);
        bodyTextView = (TextView) mView
                .findViewById(R.id.dialog_bluetitle_body_text);
        bodyEditText = (EditText) mView
                .findViewById(R.id.dialog_bluetitle_body_et);
        remindText = (TextView) mView.findViewById(R.id.remind);
        titleLayout = (RelativeLayout) mView
                .findViewById(R.id.dialog_bluetitle_title);
        bottomLayout = (RelativeLayout) mView
                .findViewById(R.id.dialog_bluetitle_bottom);
        allRelativeLayout = (RelativeLayout) mView
                .findViewById(R.id.dialog_bluetitle_space);
    }

    /**
     * Applies the same drawable resource to the root, the body and the button bar.
     */
    public void setBackGround(int id) {
        mView.setBackgroundResource(id);
        bodyView.setBackgroundResource(id);
        bottomLayout.setBackgroundResource(id);
    }

    public void setPositiveButtonBg(int id) {
        this.positiveButton.setBackgroundResource(id);
    }

    public void setNegativeButtonBg(int id) {
        this.negativeButton.setBackgroundResource(id);
    }

    /**
     * Null or empty text hides the reminder line with GONE, so it takes no space. Any other text
     * is shown.
     */
    public void showRemind(String str) {
        if (str != null && !str.equals("")) {
            remindText.setText(str);
            remindText.setVisibility(View.VISIBLE);
        } else {
            remindText.setVisibility(View.GONE);
        }
    }

    /**
     * Passing -1 for resId, textSize or color keeps that part as the layout defines it. color is a
     * color resource id resolved through the resources. textSize goes to TextView.setTextSize,
     * which reads it in sp. Every title setter hides the title divider and the body setters show
     * it again, so call order decides whether the divider is visible.
     */
    public BlueDialog setTitle(int resId, String text, int textSize, int color) {
        if (resId != -1)
            titleIconImageView.setImageResource(resId);
        titleTextView.setText(text);
        if (color != -1)
            titleTextView.setTextColor(mContext.getResources().getColor(color));
        if (textSize != -1)
            titleTextView.setTextSize(textSize);
        titleLineView.setVisibility(View.GONE);
        return this;
    }

    public BlueDialog setTitle(String text) {
        titleTextView.setText(text);
        titleLineView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Resolves the string resource immediately, using the constructor's context.
     */
    public BlueDialog setTitleById(int stringId) {
        titleTextView.setText(mContext.getResources().getString(stringId));
        titleLineView.setVisibility(View.GONE);
        return this;
    }

    public void setIconInvisible() {
        titleIconImageView.setVisibility(View.GONE);
    }

    /**
     * Hides the title icon and shows the divider and the body text. Unlike setTitle, color and
     * textSize have no -1 sentinel, so color must be a real color resource id.
     */
    public BlueDialog setMessage(String text, int textSize, int color) {
        titleIconImageView.setVisibility(View.GONE);
        titleLineView.setVisibility(View.VISIBLE);
        bodyTextView.setVisibility(View.VISIBLE);
        bodyTextView.setText(text);
        bodyTextView.setTextColor(mContext.getResources().getColor(color));
        bodyTextView.setTextSize(textSize);
        return this;
    }

    public BlueDialog setMessage(String text) {
        titleIconImageView.setVisibility(View.GONE);
        titleLineView.setVisibility(View.VISIBLE);
        bodyTextView.setVisibility(View.VISIBLE);
        bodyTextView.setText(text);
        return this;
    }

    /**
     * Shows the editable body and places the cursor after the given text. The selection step is
     * skipped when StringUtil.isEmpty reports the text empty.
     */
    public BlueDialog setEditText(String text) {
        titleIconImageView.setVisibility(View.GONE);
        titleLineView.setVisibility(View.VISIBLE);
        bodyEditText.setVisibility(View.VISIBLE);
        bodyEditText.setText(text);
        if (!StringUtil.isEmpty(text))
            bodyEditText.setSelection(text.length());
        return this;
    }

    /**
     * Reads the field's current content, including any edits the user made after setEditText.
     */
    public String getEditText() {
        return bodyEditText.getText().toString();
    }

    public BlueDialog setPositiveButton(String text,
            View.OnClickListener onClickListener) {
        initPositiveButton(onClickListener);
        positiveButton.setText(text);
        return this;
    }

    public void setPositiveButtonBgRose() {
        positiveButton.setBackgroundResource(R.drawable.btn_rose_red_bg_x);
    }

    /**
     * Changes the height on the button's existing layout params object in place. The value is in
     * pixels.
     */
    public void setPositiveButtonHeigth(int heigth) {
        ViewGroup.LayoutParams ll = positiveButton.getLayoutParams();
        ll.height = heigth;
    }

    public void setNegativeButtonHeigth(int heigth) {
        ViewGroup.LayoutParams ll = negativeButton.getLayoutParams();
        ll.height = heigth;
    }

    public BlueDialog setPositiveButton(int resId,
            View.OnClickListener onClickListener) {
        initPositiveButton(onClickListener);
        positiveButton.setText(mContext.getResources().getString(resId));
        return this;
    }

    /**
     * A null listener makes the button simply dismiss the dialog when it is clicked.
     */
    private void initPositiveButton(View.OnClickListener onClickListener) {
        // Showing a button also shows the button bar, which the list setters hide. A list setter
        // called after this hides the bar again.
        bottomLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        if (onClickListener == null)
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        else
            positiveButton.setOnClickListener(onClickListener);
    }

    /**
     * Works like initPositiveButton for the negative button: a null listener is replaced by one
     * that only dismisses the dialog.
     */
    private void initNegativeButton(View.OnClickListener onClickListener) {
        bottomLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        if (onClickListener == null)
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        else
            negativeButton.setOnClickListener(onClickListener);
    }

    public BlueDialog setNegativeButton(String text,
            View.OnClickListener onClickListener) {
        initNegativeButton(onClickListener);
        negativeButton.setText(text);
        return this;
    }

    public BlueDialog setNegativeButton(int resId,
            View.OnClickListener onClickListener) {
        initNegativeButton(onClickListener);
        negativeButton.setText(mContext.getResources().getString(resId));
        return this;
    }

    /**
     * Unlike the positive and negative setters, the listener is set exactly as given. A null
     * listener therefore leaves this button with no dismiss action.
     */
    public BlueDialog setNeutralButton(String text,
            View.OnClickListener onClickListener) {
        bottomLayout.setVisibility(View.VISIBLE);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Appends the view to the body and shows the divider. Null is ignored, and each call adds one
     * more child.
     */
    public BlueDialog setView(View mChild) {
        if (mChild != null) {
            bodyView.addView(mChild);
            titleLineView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Builds a list from the row maps, with an image from PIC and text from TITLE for each row.
     * The button bar is hidden, so clicking a row is the only action.
     */
    public BlueDialog setItems(List<HashMap<String, Object>> data,
            AdapterView.OnItemClickListener listener) {
        titleLineView.setVisibility(View.VISIBLE);
        SimpleAdapter adapter = new SimpleAdapter(mContext, data,
                R.layout.chat_call_msg_listitem, new String[] {
                        PIC, TITLE
                }, new int[] {
                        R.id.chat_call_msg_item_image,
                        R.id.chat_call_msg_item_text
                });
        bodyListView = new ListView(mContext);
        bodyListView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        // A zero cache color hint and no fading edge keep the list from painting a solid color or
        // faded edges over the dialog background.
        bodyListView.setCacheColorHint(0);
        bodyListView.setFadingEdgeLength(0);
        bodyListView
                .setDivider(mContext.getResources().getDrawable(R.drawable.line_h));
        bodyListView.setAdapter(adapter);
        bodyListView.setOnItemClickListener(listener);
        // The list must be added to bodyView before its height is computed. A new view only gets
        // layout params when it is added to a parent.
        bodyView.addView(bodyListView);
        setListViewHeightBasedOnChildren(bodyListView, adapter);
        return this;
    }

    /**
     * Same flow as setItems, but with a text-only row layout. The icon is also hidden and its
     * width set to 0, so it takes no room even if a later call makes it visible.
     */
    public BlueDialog setPhoneNumberItems(List<HashMap<String, Object>> data,
            AdapterView.OnItemClickListener listener) {
        titleLineView.setVisibility(View.VISIBLE);
        titleIconImageView.setVisibility(View.GONE);
        titleIconImageView.getLayoutParams().width = 0;
        SimpleAdapter adapter = new SimpleAdapter(mContext, data,
                R.layout.chat_call_phone_listitem, new String[] {
                    TITLE
                }, new int[] {
                        R.id.chat_call_phone_item_text
                });
        bodyListView = new ListView(mContext);
        bodyListView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bodyListView.setCacheColorHint(0);
        bodyListView.setFadingEdgeLength(0);
        bodyListView
                .setDivider(mContext.getResources().getDrawable(R.drawable.line_h));
        bodyListView.setAdapter(adapter);
        bodyListView.setOnItemClickListener(listener);
        bodyView.addView(bodyListView);
        setListViewHeightBasedOnChildren(bodyListView, adapter);
        return this;
    }

    /**
     * Same flow as setItems, using simple_item_layout with text only. The title icon is left as it
     * is.
     */
    public BlueDialog setSimpleItems(List<HashMap<String, Object>> data,
            AdapterView.OnItemClickListener listener) {
        titleLineView.setVisibility(View.VISIBLE);
        SimpleAdapter adapter = new SimpleAdapter(mContext, data,
                R.layout.simple_item_layout, new String[] {
                    TITLE
                }, new int[] {
                        R.id.dialog_simple_item_text
                });
        bodyListView = new ListView(mContext);
        bodyListView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        bodyListView.setCacheColorHint(0);
        bodyListView.setFadingEdgeLength(0);
        bodyListView
                .setDivider(mContext.getResources().getDrawable(R.drawable.line_h));
        bodyListView.setAdapter(adapter);
        bodyListView.setOnItemClickListener(listener);
        bodyView.addView(bodyListView);
        setListViewHeightBasedOnChildren(bodyListView, adapter);
        return this;
    }

    /**
     * Makes the list as tall as all its rows. Each row is built by the adapter and measured with
     * an unspecified size (spec 0). Then one divider height is added between each pair of rows.
     * For example, three rows of 48 px with a 1 px divider give 3 * 48 + 1 * 2 = 146 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView,
            Adapter listAdapter) {

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // These params are non-null because every caller adds the list to bodyView first.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividerH = listView.getDividerHeight();
        totalHeight = totalHeight + dividerH * (listAdapter.getCount() - 1);
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Content is attached here rather than in the constructor, so all earlier setter calls are
     * already applied. Any Throwable thrown by show() is swallowed, which leaves the dialog
     * unshown without notice.
     */
    public void showDialog() {
        setContentView(mView);
        initDialogSize();
        try {
            show();
        } catch (Throwable e) {
        }
    }

    /**
     * Measures the root and the button bar unconstrained and adds their heights. The sum is
     * compared with the screen height minus CAMApp's status bar height. For example, a 1920 px
     * screen with a 60 px status bar gives a threshold of 1860 px. At or above it the bar is
     * pinned to the bottom; below it the bar follows the body. The application context must be a
     * CAMApp, or the cast throws.
     */
    public void decideBottomLayout() {
        mView.measure(0, 0);
        bottomLayout.measure(0, 0);
        if (mView.getMeasuredHeight() + bottomLayout.getMeasuredHeight() >= mContext
                .getResources().getDisplayMetrics().heightPixels
                - ((CAMApp) mContext.getApplicationContext()).getStatusHeight()) {
            changeBottomLayParams(true);
        } else {
            changeBottomLayParams(false);
        }
    }

    /**
     * Works like decideBottomLayout, but sums the title, the button bar, the caller's extra height
     * add and a 10 dp margin converted by DensityUtil.dip2px. For example, title 100 + bar 150 +
     * add 1600 + a 30 px margin = 1880. That reaches the 1860 threshold above, so the bar is
     * pinned.
     */
    public void notifyHeightChanged(int add) {
        titleLayout.measure(0, 0);
        bottomLayout.measure(0, 0);
        if (titleLayout.getMeasuredHeight() + bottomLayout.getMeasuredHeight()
                + add + DensityUtil.dip2px(mContext, 10) >= mContext
                .getResources().getDisplayMetrics().heightPixels
                - ((CAMApp) mContext.getApplicationContext()).getStatusHeight()) {
            changeBottomLayParams(true);
        } else {
            changeBottomLayParams(false);
        }
    }

    /**
     * When bottom is true, the bar is aligned to the parent's bottom and the body is bounded
     * between the title divider and the bar. When false, the body sits under the divider and the
     * bar sits under the body. New params replace the old ones each time, so rules from the other
     * branch do not carry over.
     */
    private void changeBottomLayParams(boolean bottom) {
        if (bottom) {
            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(ll);

            RelativeLayout.LayoutParams ll1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll1.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
            ll1.addRule(RelativeLayout.BELOW, titleLineView.getId());
            bodyView.setLayoutParams(ll1);
        } else {
            RelativeLayout.LayoutParams ll1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll1.addRule(RelativeLayout.BELOW, titleLineView.getId());
            bodyView.setLayoutParams(ll1);

            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addRule(RelativeLayout.BELOW, bodyView.getId());
            bottomLayout.setLayoutParams(ll);
        }
    }
}
