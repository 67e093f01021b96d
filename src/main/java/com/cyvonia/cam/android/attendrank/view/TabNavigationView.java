/*
 * Draws a navigation bar with a back button, three title tabs and an optional right-side action.
 * All user actions go to the owner's Handler as message codes: MESSAGE_GOBACK for back,
 * MESSAGE_SWITCH_TITLE with the tab type in arg1, and MESSAGE_NAVIGATION_RIGHT for the right
 * action. The function code picks the tab and back-button labels, and titleType holds the selected
 * tab, from which the underline visibility is set. A tab change from a click or from
 * switchTitle(int) updates titleType, then the underlines, then sends the message.
 */
package com.cyvonia.cam.android.attendrank.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class TabNavigationView extends RelativeLayout {
    /**
     * Message what codes sent to mHandler.
     */
    public static final int MESSAGE_GOBACK = 1;
    public static final int MESSAGE_SWITCH_TITLE = 2;
    public static final int MESSAGE_NAVIGATION_RIGHT = 4;
    /**
     * Function codes read once in initView; the code 7 is also handled there with the same tab
     * labels.
     */
    public static final int FUCTION_ATTEND_RANKING = 0;
    public static final int FUCTION_HELP_LOG = 1;
    /**
     * Tab identifiers, kept in titleType and sent as arg1 of tab-switch messages.
     */
    public static final int TITLE_TYPE_LEFT = 0;
    public static final int TITLE_TYPE_RIGHT = 1;
    public static final int TITLE_TYPE_CENTER = 2;
    private TextView titleLeftTv;
    private View titleLeftLine;
    private TextView titleRightTv;
    private View titleRightLine;
    private TextView titleCenterTv;
    private View titleCenterLine;
    private RelativeLayout rightLay;
    private TextView rightTv;
    private ImageView rightIcon;
    private int function = FUCTION_ATTEND_RANKING;
    /**
     * initView never calls switchTitle, so the underline visible at first comes from the layout,
     * not from this value.
     */
    private int titleType = TITLE_TYPE_LEFT;

    /**
     * Field initializers run after super(context), so this holds the context given to the
     * constructor.
     */
    private Context mContext = getContext();
    private Handler mHandler;

    /**
     * handler may be null for the click paths, which then send nothing.
     */
    public TabNavigationView(Context context, Handler handler, int function) {
        super(context);
        this.mHandler = handler;
        this.function = function;
        initView();
    }

    private void initView() {
        CAMApp app = CAMApp.getInstance();
        LayoutProportion lp = app.getProportion();
        RelativeLayout lay = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_navigation_tab,
                null);
        addView(lay);
        TextView texS = (TextView) findViewById(R.id.navigation_back_text);
        RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        titleLeftTv = (TextView) findViewById(R.id.title_left);
        titleLeftLine = findViewById(R.id.title_left_underline);
        titleCenterTv = (TextView) findViewById(R.id.title_center);
        titleCenterLine = findViewById(R.id.title_center_underline);
        titleRightTv = (TextView) findViewById(R.id.title_right);
        titleRightLine = findViewById(R.id.title_right_underline);
        // Both handled functions label the tabs week, month and year; they differ only in the
        // back-button text, a string resource for one and a fixed literal for the other. Other
        // codes keep the layout's text.
        switch (function) {
            case FUCTION_ATTEND_RANKING:
                titleLeftTv.setText(mContext.getResources().getString(R.string.attend_ranking_week));
                titleCenterTv.setText(mContext.getResources().getString(R.string.attend_ranking_month));
                titleRightTv.setText(mContext.getResources().getString(R.string.attend_ranking_year));
                texS.setText(mContext.getResources().getString(R.string.mine));
                break;
            case 7:
                titleLeftTv.setText(mContext.getResources().getString(R.string.attend_ranking_week));
                titleCenterTv.setText(mContext.getResources().getString(R.string.attend_ranking_month));
                titleRightTv.setText(mContext.getResources().getString(R.string.attend_ranking_year));
                texS.setText("返回");
                break;
            default:
                break;
        }
        RelativeLayout goBackLay = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        ImageView goBackIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        rightLay = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        rightTv = (TextView) findViewById(R.id.navigation_right_text);
        rightIcon = (ImageView) findViewById(R.id.navigation_right_create);

        // Bar height and back-icon size come from the app's LayoutProportion.
        titleLay.getLayoutParams().height = lp.titleH;
        goBackIcon.getLayoutParams().height = lp.title_backH;
        goBackIcon.getLayoutParams().width = lp.title_backW;

        goBackLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_GOBACK);
                }
            }
        });

        // Each tab area gets a listener bound to its own tab type.
        RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.title_left_layout);
        RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.title_right_layout);
        RelativeLayout centerLayout = (RelativeLayout) findViewById(R.id.title_center_layout);
        leftLayout.setOnClickListener(new TitleTabSwitchOnClickListener(TITLE_TYPE_LEFT));
        rightLayout.setOnClickListener(new TitleTabSwitchOnClickListener(TITLE_TYPE_RIGHT));
        centerLayout.setOnClickListener(new TitleTabSwitchOnClickListener(TITLE_TYPE_CENTER));
    }

    public int getTitleType() {
        return titleType;
    }

    /**
     * Sets only the left and right tab labels; the center label is unchanged.
     */
    public void showTitleTextViews(int leftResId, int rightResId) {
        titleLeftTv.setText(mContext.getResources().getString(leftResId));
        titleRightTv.setText(mContext.getResources().getString(rightResId));
    }

    /**
     * Both right-side methods make the right area visible and replace its click listener; both
     * send the same code, so the handler cannot tell text from icon.
     */
    public void showRightTextView(int resid) {
        rightLay.setVisibility(View.VISIBLE);
        rightTv.setText(getContext().getString(resid));
        rightTv.setVisibility(View.VISIBLE);
        rightLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_NAVIGATION_RIGHT);
                }
            }
        });
    }

    public void showRightIcon(int resId) {
        rightLay.setVisibility(View.VISIBLE);
        rightIcon.setBackgroundResource(resId);
        rightIcon.setVisibility(View.VISIBLE);
        rightLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_NAVIGATION_RIGHT);
                }
            }
        });
    }

    public void hideNavigationRight() {
        rightLay.setVisibility(View.GONE);
    }

    /**
     * Shows exactly one underline for titleType; an unknown type leaves the underlines as they
     * were.
     */
    private void switchTitle() {
        switch (titleType) {
            case TITLE_TYPE_LEFT:
                swith2Left();
                break;
            case TITLE_TYPE_RIGHT:
                swith2Right();
                break;
            case TITLE_TYPE_CENTER:
                swith2Center();
                break;
        }
    }

    /**
     * Unlike a tab click, this sets the type and sends what 2 even when that tab is already
     * selected. mHandler must be non-null here, since this path does not check it.
     */
    public void switchTitle(int type) {
        titleType = type;
        switchTitle();
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = type;
        mHandler.sendMessage(msg);
    }

    private void swith2Left() {
        titleLeftLine.setVisibility(View.VISIBLE);
        titleRightLine.setVisibility(View.INVISIBLE);
        titleCenterLine.setVisibility(View.INVISIBLE);
    }

    private void swith2Right() {
        titleLeftLine.setVisibility(View.INVISIBLE);
        titleRightLine.setVisibility(View.VISIBLE);
        titleCenterLine.setVisibility(View.INVISIBLE);
    }

    private void swith2Center() {
        titleLeftLine.setVisibility(View.INVISIBLE);
        titleCenterLine.setVisibility(View.VISIBLE);
        titleRightLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns a tab click into a selection change, ignoring it when there is no handler.
     */
    private class TitleTabSwitchOnClickListener implements OnClickListener {
        private int switch2Tab;

        public TitleTabSwitchOnClickListener(int switch2Tab) {
            this.switch2Tab = switch2Tab;
        }

        @Override
        public void onClick(View arg0) {
            if (mHandler == null) {
                return;
            }

            // Together these checks drop a click on the tab already selected, so reselection sends
            // nothing. Example: with RIGHT (1) selected, clicking right returns here, while
            // clicking center sets titleType to 2, moves the underline and sends what 2 with arg1
            // 2.
            if (titleType == TITLE_TYPE_LEFT && switch2Tab == TITLE_TYPE_LEFT) {
                return;
            }
            if (titleType == TITLE_TYPE_RIGHT && switch2Tab == TITLE_TYPE_RIGHT) {
                return;
            }
            if (titleType == TITLE_TYPE_CENTER && switch2Tab == TITLE_TYPE_CENTER) {
                return;
            }

            titleType = switch2Tab;
            switchTitle();
            Message msg = new Message();
            msg.what = MESSAGE_SWITCH_TITLE;
            msg.arg1 = titleType;
            mHandler.sendMessage(msg);
        }
    }

}
