/*
 * Shows a non-cancelable dialog that closes itself three seconds after each show(). When
 * CAMApp.isAttendRankingOpen is set, the constructor takes CAMApp.attendRankingBean, and a
 * non-null bean switches the layout from a single fading icon to a ranking panel whose pieces are
 * sized from the screen width. The construction order matters: metrics and rankingBean must be set
 * before initView reads them, and setView fills the TextViews that initView found. Callers then
 * use showDialog, which attaches the inflated view, sizes the window again and shows it, while
 * show() starts the fade-in and arms the delayed dismiss.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

public class ImageDialog extends Dialog {
    private ImageView checkFinish_iv;
    private TextView rankingTv;
    private TextView rankBeforeTv;
    private TextView ranAfterTv;
    private TextView rankingSubTv;
    private DisplayMetrics metrics;
    private Context mContext;
    private ImageView manImg;
    private View mView;
    private AttendRankingBean rankingBean;
    private final int BLACK_COLOR = 0xFF333333;
    private final int RED_COLOR = 0xFFEF3E2F;

    public ImageDialog(Context context) {
        super(context, R.style.imagedialog_style);
        mContext = context;

        setCancelable(false);

        // rankingBean stays null unless the flag is on, and that null is what selects the plain
        // icon layout in initView and the smaller window in initDialogSize.
        if (CAMApp.isAttendRankingOpen) {
            rankingBean = CAMApp.attendRankingBean;
        }

        metrics = mContext.getResources().getDisplayMetrics();

        initView();

        if (CAMApp.isAttendRankingOpen) {
            setView();
        }
    }

    /**
     * With no bean, a 1080 px wide screen gives a width of (int)(1080 * 0.4216 * 0.86666) = 394
     * and a height of (int)(394 * 0.8146 * 0.86666) = 278. With a bean, the width is (int)(1080 *
     * 0.8368) = 903 and the height is left as the window already has it.
     */
    private void initDialogSize() {
        if (rankingBean == null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = (int) (metrics.widthPixels * 0.4216f * 0.86666f);
            lp.height = (int) (lp.width * 0.8146f * 0.86666f);
            getWindow().setAttributes(lp);
        }else{
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = (int) (metrics.widthPixels * 0.8368f);
            getWindow().setAttributes(lp);
        }

        getWindow().setGravity(Gravity.CENTER);
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.checkfinish_dialog, null);
        checkFinish_iv = (ImageView) mView
                .findViewById(R.id.checkfinish_icon);

        // Ranking mode hides the check icon, shows the ranking and success panels and sizes them
        // all from the dialog width, 0.8368 of the screen width.
        if (rankingBean != null) {
            checkFinish_iv.setVisibility(View.GONE);

            RelativeLayout rankingLayout = (RelativeLayout) mView.findViewById(R.id.ranking_lay);
            rankingLayout.setVisibility(View.VISIBLE);

            RelativeLayout successLayout = (RelativeLayout) mView.findViewById(R.id.success_lay);
            successLayout.setVisibility(View.VISIBLE);
            rankingTv = (TextView) mView.findViewById(R.id.ranking);
            rankBeforeTv = (TextView) mView.findViewById(R.id.ranking_before);
            ranAfterTv = (TextView) mView.findViewById(R.id.ranking_after);
            TextView checkSuccessTv = (TextView) mView.findViewById(R.id.check_success);
            if (rankingBean.isCheckType()) {
                // isCheckType() picks between the two success strings; showDialog(String) can
                // later replace this text.
                checkSuccessTv.setText(getContext().getString(R.string.check_success));
            } else {
                checkSuccessTv.setText(getContext().getString(R.string.check_success_out));
            }
            rankingSubTv = (TextView) mView.findViewById(R.id.rate);
            manImg = (ImageView)mView.findViewById(R.id.man);
            RelativeLayout lay = (RelativeLayout) mView.findViewById(R.id.rr_lay);
            RelativeLayout checkBg = (RelativeLayout) mView.findViewById(R.id.check_success_bg);
            RelativeLayout rrTop = (RelativeLayout) mView.findViewById(R.id.rr_top);

            ImageView checkIcon = (ImageView) mView.findViewById(R.id.check_success_icon);
            View height = mView.findViewById(R.id.bottom_height);

            // lp is the view's own params object and is changed in place, so the width and height
            // written to it take effect when the view is laid out.
            ViewGroup.LayoutParams lp = manImg.getLayoutParams();
            lp.width = (int) (metrics.widthPixels * 0.8368f * 0.8);
            lp = manImg.getLayoutParams();
            // The two 0.1 factors cancel, leaving a 507:765 height-to-width ratio. At 1080 px the
            // image is 722 wide and about 478 high.
            lp.height = (int) ((int) (metrics.widthPixels * 0.8368f * 0.8) * 507 * 0.1 / 765.0 / 0.1);

            lp = checkBg.getLayoutParams();
            lp.width = (int) (metrics.widthPixels * 0.8368f * 0.8);

            lp = successLayout.getLayoutParams();
            lp.width = (int) (metrics.widthPixels * 0.8368f);
            lp = successLayout.getLayoutParams();
            // The success strip is 156/954 of the dialog width, so 903 * 156 / 954 gives 147 px at
            // 1080 px.
            lp.height = (int) ((int) (metrics.widthPixels * 0.8368f) * 156 * 0.1 / 954.0 / 0.1);

            lp = checkIcon.getLayoutParams();
            lp.height = (int) ((int) (metrics.widthPixels * 0.8368f) * 156 * 0.1 / 954.0 / 0.1);

            lp = lay.getLayoutParams();
            lp.width = (int) (metrics.widthPixels * 0.8368f * 0.8);

            lp = rrTop.getLayoutParams();
            lp.width = (int) (metrics.widthPixels * 0.8368f * 0.8);


            // In ranking mode, tapping the bottom spacer or the image closes the dialog before the
            // timer fires.
            height.setOnClickListener(new DismissImageDialog());

            manImg.setOnClickListener(new DismissImageDialog());
        }

        // The window is sized here and again in showDialog after setContentView.
        initDialogSize();
    }

    private void setView() {
        // Returns early in plain mode, where initView never looked up these TextViews.
        if (rankingBean == null || rankingTv == null || rankingSubTv == null) {
            return;
        }

        int ranking = rankingBean.getRanking();

        // A rank of zero or less hides the rank number and both of its surrounding labels.
        if (ranking <= 0) {
            rankingTv.setVisibility(View.GONE);
            rankBeforeTv.setVisibility(View.GONE);
            ranAfterTv.setVisibility(View.GONE);
        } else {
            rankingTv.setVisibility(View.VISIBLE);
            rankBeforeTv.setVisibility(View.VISIBLE);
            ranAfterTv.setVisibility(View.VISIBLE);
            // The number is padded with one space on each side.
            rankingTv.setText(" " + ranking + " ");
        }

        // Each part is added only if it has data. A rate of "95%" with 2 anomalies gives
        // "正常率95%，异常2次". An empty rate leaves the text starting with the full-width comma.
        StringBuffer rateText = new StringBuffer();
        if (!StringUtil.isEmpty(rankingBean.getRate())) {
            rateText.append("正常率" + rankingBean.getRate());
        }

        if (rankingBean.getAbnomal() >= 0) {
            rateText.append("，异常" + rankingBean.getAbnomal() + "次");
        }

        rankingSubTv.setText(rateText.toString());
    }

    @Override
    public void show() {
        // super.show() runs first so that the icon is attached when its animation starts.
        super.show();
        Animation ensuraAimation = AnimationUtils.loadAnimation(mContext,
                R.anim.check_finish_fadein);
        // setFillAfter keeps the last frame of the fade-in, so the icon does not snap back when
        // the animation ends.
        ensuraAimation.setFillAfter(true);
        checkFinish_iv.startAnimation(ensuraAimation);

        // The auto-dismiss is scheduled on the handler, so every show() on the same instance gets
        // its own three-second timer.
        mHandler.removeMessages(FLAG_DISMISS);
        mHandler.sendEmptyMessageDelayed(FLAG_DISMISS, 3000);
    }

    /**
     * Message code used for the timed dismiss.
     */
    private final int FLAG_DISMISS = 0;
    private boolean hasShowAD = false;

    /**
     * Runs on the thread that constructed the dialog, so dismiss() happens there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAG_DISMISS:
                    try {
                        dismiss();
                    } catch (IllegalArgumentException e) {
                        // The hosting window may already be gone when the delayed message arrives.
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Listener for the ranking views. A FLAG_DISMISS message that is already queued stays there
     * and still calls dismiss() when it arrives.
     */
    private class DismissImageDialog implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }

    }

    /**
     * Any Throwable from show() is swallowed, so a failed show leaves the dialog hidden and
     * reports nothing.
     */
    public void showDialog() {
        setContentView(mView);
        initDialogSize();
        try {
            show();
        } catch (Throwable e) {

        }
    }

    public void showDialog(String pSuccess) {
        setContentView(mView);
        // A non-empty pSuccess replaces the check_success text, including the text that initView
        // set in ranking mode.
        if (!TextUtils.isEmpty(pSuccess)) {
            TextView te = (TextView) mView.findViewById(R.id.check_success);
            te.setText(pSuccess);
        }
        initDialogSize();
        try {
            show();
        } catch (Throwable e) {

        }

    }
}
