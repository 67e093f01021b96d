/*
 * Builds a horizontal bar of four equal-width tabs and tracks which one is selected. Clicking a
 * tab does not switch it directly; the tab index is posted to the supplied Handler. switchTabs
 * resets the old tab to its normal image and white label, gives the new tab its pressed image and
 * highlighted label, and starts or stops positioning on the host activity. lastDisplay holds the
 * selected index shared by these methods. addTabs must run before switchTabs or getShowBadgeView,
 * because it creates the tab views.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

public class BottomLayout extends LinearLayout {
    /**
     * Fully transparent colour (alpha 0), used to clear the previously selected tab's background.
     */
    static int lucency = Color.argb(0, 0, 0, 0);
    LayoutInflater inflater = null;
    /**
     * Sizes the four parallel arrays, which are indexed by tab number; addTabs still adds exactly
     * tabs 0 to 3 and sizes each image at a quarter of the screen width.
     */
    private int size = 4;
    RelativeLayout[] tabs = new RelativeLayout[size];
    int[] images = new int[size];
    int[] texts = new int[size];
    int[] pressedTabImages = new int[size];
    Context mContext = null;
    Handler mHandler = null;
    /**
     * Index of the currently selected tab; it is 0 until addTabs sets it to the focus index.
     */
    int lastDisplay = 0;
    private CAMActivity mActivity = null;

    public BottomLayout(Context context, Handler handler) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.parseColor("#373737"));
        mHandler = handler;

        images[0] = R.drawable.bottom_kq01;
        images[1] = R.drawable.bottom_gt01;
        images[2] = R.drawable.bottom_rz01;
        images[3] = R.drawable.bottom_gd01;

        texts[0] = R.string.kaoqin;
        texts[1] = R.string.goutong;
        texts[2] = R.string.rizhi;
        texts[3] = R.string.more;

        // 选中时候的变化
        pressedTabImages[0] = R.drawable.bottom_kq02;
        pressedTabImages[1] = R.drawable.bottom_gt02;
        pressedTabImages[2] = R.drawable.bottom_rz02;
        pressedTabImages[3] = R.drawable.bottom_gd02;
        // The context must be a CAMActivity, or this cast throws ClassCastException.
        mActivity = (CAMActivity) context;

    }

    /**
     * 添加tab
     */
    public void addTabs(boolean isManager, int focus,
                        LayoutProportion propption) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // FILL_PARENT width with weight 1 on every tab makes the four tabs share the bar's width
        // equally.
        layoutParams.weight = 1;
        for (int i = 0; i < size; i++) {
            tabs[i] = (RelativeLayout) inflater.inflate(R.layout.tab_widget_view, null);
            ImageView tabImageView = (ImageView) tabs[i].findViewById(R.id.tab_image);
            // For example, rate 1.5 gives a 150 px tall image, and screenW 1080 gives 270 px wide.
            tabImageView.getLayoutParams().height = (int) (100 * propption.rate);
            tabImageView.getLayoutParams().width = propption.screenW / 4;
            tabs[i].setLayoutParams(layoutParams);
            tabs[i].setOnClickListener(new TabOnClickListener(i));
            // If focus is outside 0..3, no tab is pressed and lastDisplay stays 0.
            if (i != focus) {
                ((ImageView) tabs[i].findViewById(R.id.tab_image)).setImageResource(images[i]);
            } else {
                lastDisplay = i;
                // The focused tab is made non-clickable, so tapping it again posts no message.
                tabs[i].setClickable(false);
                ((ImageView) tabs[i].findViewById(R.id.tab_image)).setImageResource(pressedTabImages[i]);
            }
        }
        addView(tabs[0]);
        addView(tabs[1]);
        addView(tabs[2]);
        addView(tabs[3]);
    }

    private void set(RelativeLayout tab, int text, int image,
                     boolean pressed) {
        TextView tv = (TextView) tab.findViewById(R.id.tab_name);
        tv.setText(text);
        if (pressed) {
            tv.setTextColor(Color.rgb(76, 181, 202));
        } else {
            tv.setTextColor(Color.WHITE);
        }
        ((ImageView) tab.findViewById(R.id.tab_image)).setImageResource(image);
    }

    public void switchTabs(int i) {
        // Runs before the new tab is styled, so if i equals lastDisplay the second set call wins
        // and the tab ends up pressed.
        tabs[lastDisplay].setBackgroundColor(lucency);
        set(tabs[lastDisplay], texts[lastDisplay],
                images[lastDisplay], false);

        set(tabs[i], texts[i], pressedTabImages[i], true);

        tabs[i].setClickable(false);
        // When i equals lastDisplay, this overrides the line above and leaves the selected tab
        // clickable.
        tabs[lastDisplay].setClickable(true);
        lastDisplay = i;

        // Only tab 0 re-positions and starts positioning; every other tab stops it and clears the
        // flag.
        if (i == 0) {// 切换到考勤页面
            mActivity.reposition();
            mActivity.startPosition();
            mActivity.setPositionFlag(true);
        } else {
            mActivity.stopPosition();
            mActivity.setPositionFlag(false);
        }

    }

    class TabOnClickListener implements OnClickListener {
        int i;

        public TabOnClickListener(int i) {
            this.i = i;
        }

        public void onClick(View v) {
            // The tab index becomes the message's what value for the handler's owner.
            mHandler.sendEmptyMessage(i);
        }

    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Single-pointer events are handled normally; with two or more pointers the bar intercepts
        // them, so the tabs never receive multi-touch.
        if (ev.getPointerCount() <= 1) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    public View getShowBadgeView(int i) {
        // The entry is null before addTabs has run, and an index outside 0..3 throws.
        View view = tabs[i];
        return view;
    }

}
