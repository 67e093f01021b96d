/*
 * Builds an alarm lead-time picker from the alarm_setting layout: a column of rows, each with a
 * marker button whose visibility, not its checked state, shows the current choice. Tapping a
 * preset row hides every marker, shows its own, and sends the handler an empty message whose what
 * is the matching minute value or NO_ALARM. Tapping the custom row instead calls the registered
 * CustomItemListener, and init(String) later shows the custom marker with a label from the caller.
 * Touching the hour or minute fields hides the custom marker.
 */
package com.cyvonia.cam.android.phone.subview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

public class AlarmDialogItems extends RelativeLayout {

    private Context mContext;
    Handler mHandler;

    public final static int NO_ALARM = -1;
    public final static String NO_ALARM_STRING = "不提醒";
    /**
     * Minute values by row position; index i matches radios[i] and items[i] for the first eight
     * rows, while the ninth row, the custom one, has no entry here.
     */
    final static int times[] = new int[] { NO_ALARM, 1, 3, 5, 10, 30, 60, 120 };
    Button rb_noAlarm, rb_min1, rb_min3, rb_min5, rb_min10, rb_min30, rb_min60, rb_min120, rb_custom_timing;
    Button[] radios;
    ScrollView view;
    TextView tv_custom;
    RelativeLayout item_noAlarm, item_min1, item_min3, item_min5, item_min10, item_min30, item_min60, item_min120, item_custom_timing;
    RelativeLayout[] items;
    EditText et_hour, et_min;

    public AlarmDialogItems(Context context, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = (ScrollView) inflater.inflate(R.layout.alarm_setting, null);
        addView(view);

        rb_noAlarm = (Button) view.findViewById(R.id.radio_min0);
        rb_min1 = (Button) view.findViewById(R.id.radio_min1);
        rb_min3 = (Button) view.findViewById(R.id.radio_min3);
        rb_min5 = (Button) view.findViewById(R.id.radio_min5);
        rb_min10 = (Button) view.findViewById(R.id.radio_min10);
        rb_min30 = (Button) view.findViewById(R.id.radio_min30);
        rb_min60 = (Button) view.findViewById(R.id.radio_min60);
        rb_min120 = (Button) view.findViewById(R.id.radio_min120);
        rb_custom_timing = (Button) view.findViewById(R.id.radio_min_custom_timing);
        // 22 dp converted to pixels, so the markers keep the same physical size across screen
        // densities.
        int size = DensityUtil.dip2px(mContext, 22);
        Helper.setHeightAndWidth(rb_noAlarm, size, size);
        Helper.setHeightAndWidth(rb_min1, size, size);
        Helper.setHeightAndWidth(rb_min3, size, size);
        Helper.setHeightAndWidth(rb_min5, size, size);
        Helper.setHeightAndWidth(rb_min10, size, size);
        Helper.setHeightAndWidth(rb_min30, size, size);
        Helper.setHeightAndWidth(rb_min60, size, size);
        Helper.setHeightAndWidth(rb_min120, size, size);
        Helper.setHeightAndWidth(rb_custom_timing, size, size);

        radios = new Button[] { rb_noAlarm, rb_min1, rb_min3, rb_min5, rb_min10, rb_min30, rb_min60, rb_min120,
                rb_custom_timing };
        // Markers ignore taps, so a touch falls through to the enclosing row and its listener.
        forbiddenRadioButtons();

        tv_custom = (TextView) view.findViewById(R.id.textview_item_custom_content);
        item_noAlarm = (RelativeLayout) view.findViewById(R.id.item_no_alarm);
        item_min1 = (RelativeLayout) view.findViewById(R.id.item_min1);
        item_min3 = (RelativeLayout) view.findViewById(R.id.item_min3);
        item_min5 = (RelativeLayout) view.findViewById(R.id.item_min5);
        item_min10 = (RelativeLayout) view.findViewById(R.id.item_min10);
        item_min30 = (RelativeLayout) view.findViewById(R.id.item_min30);
        item_min60 = (RelativeLayout) view.findViewById(R.id.item_min60);
        item_min120 = (RelativeLayout) view.findViewById(R.id.item_min120);
        item_custom_timing = (RelativeLayout) view.findViewById(R.id.item_min_custom);
        items = new RelativeLayout[] { item_noAlarm, item_min1, item_min3, item_min5, item_min10, item_min30, item_min60, item_min120,
                item_custom_timing };
        // Stops one short of the end: the last row is the custom one, which gets a different
        // listener below, so indices 0 to 7 line up with times.
        for (int i = 0; i < items.length - 1; i++) {
            items[i].setOnClickListener(new ItemOnClick(i));
        }
        item_custom_timing.setOnClickListener(new ItemCustomOnClick2() );

        et_hour = (EditText) view.findViewById(R.id.alarm_hour);
        et_hour.setOnTouchListener(new EditText.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                removeCustomFocus();
                // Returning false lets the EditText still handle the touch and show its cursor and
                // keyboard.
                return false;
            }
        });
        et_min = (EditText) view.findViewById(R.id.alarm_min);
        et_min.setOnTouchListener(new EditText.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                removeCustomFocus();
                return false;
            }
        });
    }

    /**
     * Hides the 1, 3 and 5 minute rows and the custom row, leaving no alarm, 10, 30, 60 and 120
     * minutes.
     */
    public void hideOthers() {
        item_min1.setVisibility(View.GONE);
        item_min3.setVisibility(View.GONE);
        item_min5.setVisibility(View.GONE);
        item_custom_timing.setVisibility(View.GONE);
    }

    /**
     * Hides every marker, the custom one included; callers then show at most one, which keeps a
     * single visible selection.
     */
    private void cleanSelected() {
        rb_custom_timing.setVisibility(View.GONE);
        rb_min1.setVisibility(View.GONE);
        rb_min3.setVisibility(View.GONE);
        rb_min5.setVisibility(View.GONE);
        rb_min120.setVisibility(View.GONE);
        rb_min10.setVisibility(View.GONE);
        rb_min30.setVisibility(View.GONE);
        rb_min60.setVisibility(View.GONE);
        rb_noAlarm.setVisibility(View.GONE);
    }

    /**
     * Binds a preset row to its marker and to the minute value sent to the handler; for example,
     * index 3 shows rb_min5 and sends what 5.
     */
    class ItemOnClick implements android.view.View.OnClickListener {
        Button r;
        int index;

        public ItemOnClick(int _index) {
            r = radios[_index];
            index = _index;
        }

        @Override
        public void onClick(View v) {
            cleanSelected();
            r.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(times[index]);
        }
    }

    /**
     * 自定义提醒
     *
     */
    class ItemCustomOnClick2 implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            showCalenderView();
        }
    }

    /**
     * Needs setListener to have been called first, since listener is read without a null check.
     */
    public void showCalenderView() {
        listener.onclick();
    }

    /**
     * Shows the marker whose preset equals time, so 30 shows rb_min30; a value not in times, such
     * as 15, leaves all markers hidden, and the custom marker is never shown here.
     */
    public void init(int time) {
        cleanSelected();
        for (int i = 0; i < times.length; i++) {
            if (time == times[i]) {
                radios[i].setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * Selects the custom row and shows string as its label, for a custom value chosen elsewhere.
     */
    public void init(String string) {
        cleanSelected();
        rb_custom_timing.setVisibility(View.VISIBLE);
        tv_custom.setText(string);
    }

    private void forbiddenRadioButtons() {
        for (int i = 0; i < radios.length; i++) {
            radios[i].setClickable(false);
        }

    }

    /**
     * Only hides the custom marker; the preset markers keep their current visibility.
     */
    private void removeCustomFocus() {
        rb_custom_timing.setVisibility(View.GONE);
    }

    public interface CustomItemListener {
        void onclick();
    }

    private CustomItemListener listener;

    public void setListener(CustomItemListener l) {
        listener = l;
    }
}
