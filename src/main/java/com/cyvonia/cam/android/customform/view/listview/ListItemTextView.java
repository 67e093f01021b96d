/*
 * Displays a row's text either as a title or as subtitle text, chosen by setStyle. The row starts
 * hidden. setStyle decides which of the two TextViews shows and applies the style's row limit.
 * setData then fills that TextView and shows the row only when the text is non-empty. setStyle
 * must run before setData, because setData reads the showTitle flag that setStyle sets.
 */
package com.cyvonia.cam.android.customform.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

public class ListItemTextView extends RelativeLayout {

    private RelativeLayout body;

    private TextView subTv, titleTv;

    private CustfPluginListItem style;

    private Context mContext;

    private CustfListFormData data;

    /**
     * Defaults to false, so without a setStyle call setData writes into the subtitle.
     */
    private boolean showTitle;

    public ListItemTextView(Context context, CustfPluginListItem style) {
        super(context);
        this.mContext = context;
        this.style = style;
        // Hidden until setData finds non-empty text.
        this.setVisibility(View.GONE);
        initView();
    }

    public void setStyle(boolean showTitle) {
        this.showTitle = showTitle;
        if (showTitle) {
            titleTv.setVisibility(View.VISIBLE);
            subTv.setVisibility(View.GONE);
            // A maxRows of 0 or less keeps the layout's own line limit.
            if (style.maxRows > 0) titleTv.setMaxLines(style.maxRows);
        } else {
            titleTv.setVisibility(View.GONE);
            subTv.setVisibility(View.VISIBLE);
            if (style.maxRows > 0) subTv.setMaxLines(style.maxRows);
        }
    }

    public void setData(CustfListFormData data) {
        this.data = data;
        // data must be non-null. Empty text hides the row, but the text is still written to the
        // chosen TextView below.
        if (StringUtil.isEmpty(data.text)) this.setVisibility(View.GONE);
        else this.setVisibility(View.VISIBLE);
        if (showTitle) {
            titleTv.setText(data.text);
            titleTv.setVisibility(View.VISIBLE);
            subTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.GONE);
            subTv.setVisibility(View.VISIBLE);
            subTv.setText(data.text);
        }
    }

    /**
     * Unlike setData, this only shows the target TextView; it never hides the other one or changes
     * the row's visibility.
     */
    public void setText(String text, boolean isTitle) {
        if (isTitle) {
            titleTv.setText(text);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            subTv.setText(text);
            subTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the title is limited here; the subtitle's limit comes from setStyle.
     */
    public void setLines(int line) {
        titleTv.setMaxLines(line);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setBackgroundColor(String color) {
        this.setBackgroundColor(Color.parseColor(color));
    }

    /** INIT VIEW>> */

    private void initView() {
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.form_list_textview,
                this);
        subTv = (TextView) body.findViewById(R.id.form_list_sub_tv);
        titleTv = (TextView) body.findViewById(R.id.form_list_title_tv);
    }
}
