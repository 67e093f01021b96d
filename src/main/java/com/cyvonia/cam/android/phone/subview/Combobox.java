/*
 * Shows a vertical list of full-width buttons, one per entry in the supplied key-value list: the
 * key becomes the label and the value becomes the what of an empty message sent to the handler on
 * a click. The constructor sizes the outer view and builds one LinearLayout slot per entry, then
 * fills each slot with a ComboboxButton. selectedButton holds the position of the highlighted
 * button; a click moves it and then hides the whole view, and show() toggles visibility.
 */
package com.cyvonia.cam.android.phone.subview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

public class Combobox extends RelativeLayout {
    Handler mHandler;
    private Context mContext;
    private RelativeLayout body;
    private LinearLayout container;
    private int size, selectedButton;
    ComboboxButton[] buttons;
    private LayoutProportion proportion;
    ArrayList<KeyValue<String, Integer>> map;

    public Combobox(Context context, Handler handler, ArrayList<KeyValue<String, Integer>> map, LayoutProportion proportion) {
        super(context);
        mHandler = handler;
        this.map = map;
        mContext = context;
        body = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.combobox, null);
        body.setVisibility(View.VISIBLE);
        addView(body);
        // The field takes the application-wide proportion, used below for button height, while
        // initLayout is given the constructor argument.
        this.proportion = CAMApp.getInstance().getProportion();

        container = (LinearLayout) body.findViewById(R.id.combo_container);

        size = map.size();
        // Allocated before initLayout, which fills every slot; map must be non-empty because
        // initLayout writes slot 0 unconditionally.
        buttonContainers = new LinearLayout[size];
        initLayout(context, proportion, size);
        buttons = new ComboboxButton[size];
        for (int i = 0; i < size; i++) {
            buttons[i] = new ComboboxButton(context, i);
            buttons[i].setBackgroundColor(Color.parseColor("#06A7DE"));
            buttons[i].setText(map.get(i).getKey());
            buttons[i].setOnClickListener(new ComboboxButtonLinstener(map.get(i).getValue()));
            buttonContainers[i].addView(buttons[i], Helper.fillparent);
            buttonContainers[i].setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = buttons[i].getLayoutParams();
            // Button height is 40% of comboboxH2, so a value of 100 gives 50 * 0.8 = 40 pixels.
            params.height = (int) (this.proportion.comboboxH2 / 2 * 0.8);
            buttons[i].setTextColor(Color.parseColor("#ffffff"));
            buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_17));
        }
    }

    private LinearLayout[] buttonContainers;

    /**
     * Total height is top padding plus size button heights, size - 1 gaps and bottom padding; with
     * top 10, button 40, gap 5, bottom 10 and size 3 that is 150. The first slot then gets h / 3 -
     * 1 = 49, and each later slot gets (h - 2) / 3 - 1 = 48.
     */
    private void initLayout(Context context, LayoutProportion proportion, int size) {
        int h = proportion.comboButtonTop + proportion.comboButtonH * size
                + proportion.comboButtonBottomMarginH * (size - 1) + proportion.comboButtonBottom;
        LayoutParams params = new LayoutParams(proportion.comboboxW, h);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);
        int firstpart = h / 3;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, firstpart - 1);
        buttonContainers[0] = new LinearLayout(context);
        buttonContainers[0].setLayoutParams(params2);
        container.addView(buttonContainers[0]);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (h - 2) / 3 - 1);
        for (int i = 1; i < size; i++) {

            buttonContainers[i] = new LinearLayout(context);
            buttonContainers[i].setLayoutParams(params3);
            container.addView(buttonContainers[i]);
        }

    }

    /**
     * buttonId is a position in buttons, from 0 to size - 1, not a map value; every button is
     * first reset to the unfocused look so only one stays highlighted.
     */
    public void setDefaultSelectButton(int buttonId) {
        for (int i = 0; i < size; i++) {
            buttons[i].setBackgroundResource(R.drawable.combox_button_x_unfocus);
            buttons[i].setTextColor(Color.parseColor("#ffffff"));
        }
        buttons[buttonId].setBackgroundResource(R.drawable.combobox_light_blue_bg);
        buttons[buttonId].setTextColor(Color.parseColor("#ffffff"));
        selectedButton = buttonId;
    }

    public void show(boolean isVisible) {
        if (isVisible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Toggles: GONE becomes VISIBLE, and any other state, INVISIBLE included, becomes GONE.
     */
    public void show() {
        int v = getVisibility();
        if (v == View.GONE) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Holds the map value for one button; on click the handler gets that value, while
     * selectedButton is updated from the button's position through getCamId.
     */
    class ComboboxButtonLinstener implements OnClickListener {
        int id;

        public ComboboxButtonLinstener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            mHandler.sendEmptyMessage(id);
            buttons[selectedButton].setBackgroundResource(R.drawable.combox_button_x_unfocus);
            buttons[selectedButton].setTextColor(Color.parseColor("#ffffff"));
            ComboboxButton b = (ComboboxButton) v;
            b.setBackgroundResource(R.drawable.combobox_light_blue_bg);
            b.setTextColor(Color.parseColor("#ffffff"));
            selectedButton = b.getCamId();
            // Hides the combobox after each choice.
            setVisibility(View.GONE);
        }

    }
}
