/*
 * Shows a two-row chooser for check-in versus check-out and returns the pick to the calling
 * activity. The caller may pass the current pick in EXTRA_CHECK_TYPE so that its tick icon shows.
 * Tapping a row moves the tick and finishes with RESULT_OK and the chosen type: 0 for check-in, 1
 * for check-out. Leaving through the back area finishes without setting a result, so the caller
 * sees RESULT_CANCELED.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class ChooseCheckTypeActivity extends BaseWatcherActivity {
    /**
     * The same key carries both the incoming current type and the returned choice.
     */
    public static final String EXTRA_CHECK_TYPE = "extra_type";
    private final String TITLE_STR = "类型选择";
    private final String BACK_STR = "返回";
    /**
     * Tick icons for the two rows. They are assigned in initNavigationBar, so they stay null until
     * it runs.
     */
    private ImageView inImg;
    private ImageView outImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        // This must run before the type is read below, since it assigns inImg and outImg.
        initNavigationBar();

        int type = getIntent().getIntExtra(EXTRA_CHECK_TYPE, -1);
        // With no extra (-1) the icons keep their layout visibility. A value of 1 ticks check-out,
        // and any other value, such as 0, ticks check-in.
        if (type != -1) {
            if (type == 1) {
                inImg.setVisibility(View.GONE);
                outImg.setVisibility(View.VISIBLE);
            } else {
                inImg.setVisibility(View.VISIBLE);
                outImg.setVisibility(View.GONE);
            }
        }
    }

    private void initNavigationBar() {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        TextView titleText = (TextView) findViewById(R.id.navigation_title);
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.navigation_body);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        ImageView backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        TextView backText = (TextView) findViewById(R.id.navigation_back_text);
        RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        // The right-hand slot of the navigation bar is not used here.
        rightLayout.setVisibility(RelativeLayout.GONE);

        titleText.setText(TITLE_STR);
        backText.setText(BACK_STR);

        // Bar height and back-icon size are set from the app-wide LayoutProportion values.
        titleLayout.getLayoutParams().height = proportion.titleH;

        backIcon.getLayoutParams().height = proportion.title_backH;
        backIcon.getLayoutParams().width = proportion.title_backW;

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, which the caller receives as RESULT_CANCELED.
                finish();
            }
        });

        // Inflated with no parent, so the rows keep their own layout params and can be resized
        // below. The root itself is attached by addView with default params.
        RelativeLayout choose = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_patchclock_choose_checktype, null);
        RelativeLayout in_Layout = (RelativeLayout) choose.findViewById(R.id.checkclock_checkin_layout);
        RelativeLayout out_Layout = (RelativeLayout) choose.findViewById(R.id.checkclock_checkout_layout);
        inImg = (ImageView) choose.findViewById(R.id.checkclock_checkin_icon);
        outImg = (ImageView) choose.findViewById(R.id.checkclock_checkout_icon);

        in_Layout.getLayoutParams().height = proportion.tableRowH;
        out_Layout.getLayoutParams().height = proportion.tableRowH;

        bodyLayout.addView(choose);

        in_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inImg.setVisibility(View.VISIBLE);
                outImg.setVisibility(View.GONE);
                // The tick is updated just before the activity closes.
                goBack(0);
            }
        });

        out_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inImg.setVisibility(View.GONE);
                outImg.setVisibility(View.VISIBLE);
                goBack(1);
            }
        });


    }

    private void goBack(int type) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHECK_TYPE, type);
        setResult(RESULT_OK, intent);
        this.finish();
        // Called right after finish so the slide-right animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
}
