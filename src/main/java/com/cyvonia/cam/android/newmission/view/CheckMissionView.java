/*
 * Builds one editable row for a mission in a check list, with the mission and project name, a
 * state badge, an hours field, a detail field, a progress bar and a delete button, sized from the
 * app's LayoutProportion. The constructor runs initView, initParam, initValue and initEvent in
 * that order, and the listeners are attached last, so the values filled in by initValue do not
 * trigger them. Edits are written straight into the passed MissionWork, while ischeck and
 * HourEmpty let the caller validate the row.
 */
package com.cyvonia.cam.android.newmission.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.newmission.inf.RemoveListener;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

public class CheckMissionView extends RelativeLayout {

    private Context mContext;
    private RelativeLayout body, itemLay, contentLay, timeLengthLay,
            progressLay, missionLay;
    private LinearLayout bodyLay;
    private LinearLayout delLay;
    private TextView nametv;
    private ImageView delimg;
    private RemoveListener mRemoveListener;
    private CAMApp app;
    private LayoutProportion proportion;

    private EditText detailEdit, hourEdit;
    private SeekBar seekBar;
    private ImageView stateImg;
    private MissionWork work;
    private TextView progressTv;
    private View contentLine, progressLine;
    /**
     * When false, the delete button does nothing and initValue disables the inputs.
     */
    boolean enable = true;
    /**
     * Set once the user releases the bar and never cleared in this class; after that, typing hours
     * no longer moves the bar.
     */
    boolean isDrag = false;
    private boolean alterProgress;
    private boolean alterDetail;

    /**
     * Lower bound for the bar: 0 for a newly added mission, otherwise its starting progress.
     */
    private int oldProgress;
    boolean hideContent, hideProgress;

    class HourChangListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Keeps at most one decimal digit: for 2.35 the dot is at index 1, so 4 - 1 - 1 = 2
            // digits follow and the text becomes 2.3. setText fires this watcher again, and s is
            // reassigned so the checks below see the shortened value.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 2);
                    hourEdit.setText(s);
                    hourEdit.setSelection(s.length());
                }
            }
            // A lone dot becomes 0., which Double.parseDouble later reads as 0.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                hourEdit.setText(s);
                hourEdit.setSelection(s.length());
            }

            // A leading zero may only be followed by a dot, so 05 is cut back to 0 and the rest of
            // the call is skipped.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    hourEdit.setText(s.subSequence(0, 1));
                    hourEdit.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field instead of s so that it sees any rewrite made in onTextChanged.
            String hour = hourEdit.getText().toString().trim();
            // Clearing the hours undoes them: the hour becomes 0, no longer counts as entered, and
            // the bar returns to oldProgress unless it has been dragged.
            if (hour == null || hour.length() == 0) {
                work.hour = 0;
                work.alterHour = false;
                if (!isDrag) {
                    seekBar.setProgress(oldProgress);
                }
            } else {
                work.hour = Double.parseDouble(hour);
                if (!isDrag) {
                    // Share of the planned hours covered by filled hours plus this entry, e.g. (2
                    // + 1.5) * 100 / 7 = 50. It is capped at 100 and applied only above
                    // oldProgress; when planHour is 0, Infinity casts to Integer.MAX_VALUE, which
                    // gives 100.
                    int progress = (int) ((work.fillHour + work.hour) * 100 / work.planHour);
                    if (progress >= 100) {
                        seekBar.setProgress(100);
                    } else if (progress > oldProgress) {
                        seekBar.setProgress(progress);
                    }
                }
                work.alterHour = true;
            }

        }

    }

    class DetailChangListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String detail = s.toString().trim();
            if (detail == null || detail.length() == 0) {
                work.detail = null;
                alterDetail = false;
            } else {
                work.detail = detail;
                alterDetail = true;
            }
        }

    }

    public CheckMissionView(Context context, RemoveListener removeListener,
            MissionWork mission, boolean hideContent, boolean hideProgress,
            boolean ena) {
        super(context);
        this.mContext = context;
        app = CAMApp.getInstance();
        proportion = app.getProportion();
        this.work = mission;
        this.mRemoveListener = removeListener;
        if (mission.isAdd) {
            oldProgress = 0;
        } else {
            oldProgress = mission.progress;
        }
        this.hideContent = hideContent;
        this.hideProgress = hideProgress;
        this.enable = ena;
        initView();
        initParam();
        initValue();
        initEvent();
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void initEvent() {
        delimg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (enable) {
                    mRemoveListener.onRemove(CheckMissionView.this, work);
                }
            }

        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // isDrag is set before snapping so that the label shows snapped values. Progress
                // rounds to the 5 mark within its ten, so 23 and 27 both become 25, while
                // multiples of 5 stay as they are.
                isDrag = true;
                int progress = seekBar.getProgress();
                int ex = progress % 10;
                int num = progress / 10;
                int pro = -1;
                if (ex == 0) {
                    pro = -1;
                } else if (ex < 5) {
                    pro = num * 10 + 5;
                } else if (ex == 5) {
                    pro = -1;
                } else if (ex < 10) {
                    pro = num * 10 + 5;
                } else {
                    pro = 0;
                }
                if (pro != -1) {
                    seekBar.setProgress(pro);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // The value is stored before the floor check; below oldProgress, setProgress
                // re-enters this method, which then stores oldProgress instead.
                work.progress = progress;
                if (progress < oldProgress) {
                    seekBar.setProgress(oldProgress);
                    return;
                } else {
                    // After a drag the label shows the snapped value, so 47 appears as 45% before
                    // the bar itself snaps.
                    if (isDrag) {
                        progressTv.setText("原进度：" + oldProgress + "%,"
                                + "当前：" + getNewProgress(progress));
                    } else {
                        progressTv.setText("原进度：" + oldProgress + "%,"
                                + "当前：" + progress + "%");
                    }
                }
                // A changed value always counts as altered; an unchanged one does too unless it is
                // 0.
                if (oldProgress == progress) {
                    if (progress > 0) {
                        alterProgress = true;
                    } else {
                        alterProgress = false;
                    }
                } else {
                    alterProgress = true;
                }
            }

        });
        hourEdit.addTextChangedListener(new HourChangListener());
        detailEdit.addTextChangedListener(new DetailChangListener());
    }

    /**
     * Uses the same rounding as onStopTrackingTouch but returns text, so 50 gives 50% and 62 gives
     * 65%.
     */
    private String getNewProgress(int progress) {
        int ex = progress % 10;
        int num = progress / 10;
        int pro = progress;
        if (ex == 0) {
            pro = progress;
        } else if (ex < 5) {
            pro = num * 10 + 5;
        } else if (ex == 5) {
            pro = progress;
        } else if (ex < 10) {
            pro = num * 10 + 5;
        } else {
            pro = 0;
        }
        return pro + "%";
    }

    private void initValue() {
        nametv.setText(work.name + "(" + work.projectName + ")");
        // An hour of -1 leaves the field empty. Otherwise alterHour is set here by hand, because
        // the hours watcher is not attached yet.
        if (work.hour != -1) {
            hourEdit.setText(getValue(work.hour));
            work.alterHour = true;
        }
        if (work.isAdd) {
            alterProgress = true;
        }
        detailEdit.setText(work.detail);
        seekBar.setProgress(work.progress);
        stateImg.bringToFront();
        // State codes 0 to 3 pick a badge; any other value leaves the badge without a background.
        switch (work.state) {
        case 0:
            stateImg.setBackgroundResource(R.drawable.mission_state_finish);
            break;
        case 1:
            stateImg.setBackgroundResource(R.drawable.mission_state_having);
            break;
        case 2:
            stateImg.setBackgroundResource(R.drawable.mission_state_delay);
            break;
        case 3:
            stateImg.setBackgroundResource(R.drawable.mission_state_nostart);
            break;
        }
        // A read-only row disables all three inputs and hides the delete area, narrowing its width
        // to 1 so it takes almost no room.
        if (!enable) {
            seekBar.setEnabled(enable);
            hourEdit.setEnabled(enable);
            detailEdit.setEnabled(enable);
            delLay.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams para = delLay.getLayoutParams();
            para.width = 1;
        }
    }

    /**
     * The text is not trimmed, so spaces count as filled; an empty field gives true and a toast
     * naming the mission.
     */
    public boolean HourEmpty() {
        if (StringUtil.isEmpty(hourEdit.getText().toString())) {
            T.show(mContext, "“" + work.name + "“未填写时长");
            return true;
        }
        return false;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Inflated without a parent and added to this view at the end; the label below reads
        // oldProgress and work, so the constructor sets both first.
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.mission_work_view, null); // mission_work_view.xml
        itemLay = (RelativeLayout) body.findViewById(R.id.check_item);
        bodyLay = (LinearLayout) body.findViewById(R.id.mission_body);
        missionLay = (RelativeLayout) body.findViewById(R.id.mission_name_lay);
        timeLengthLay = (RelativeLayout) body
                .findViewById(R.id.time_length_lay);
        contentLay = (RelativeLayout) body.findViewById(R.id.work_content_lay);
        progressLay = (RelativeLayout) body.findViewById(R.id.progress_lay);
        delLay = (LinearLayout) body.findViewById(R.id.del_mission_Lay);
        nametv = (TextView) body.findViewById(R.id.mission_name_tv);
        delimg = (ImageView) body.findViewById(R.id.del_mission_img);
        progressTv = (TextView) body.findViewById(R.id.progress_tv);
        hourEdit = (EditText) body.findViewById(R.id.hours_edt);
        detailEdit = (EditText) body.findViewById(R.id.work_detail_edt);
        seekBar = (SeekBar) body.findViewById(R.id.mission_seekbar);
        contentLine = body.findViewById(R.id.content_line);
        progressLine = body.findViewById(R.id.progress_line);
        stateImg = (ImageView) body.findViewById(R.id.state_img);
        progressTv.setText("原进度：" + oldProgress + "%," + "当前：" + work.progress
                + "%");
        if (hideContent) {
            hideContent();
        }
        if (hideProgress) {
            hideProgress();
        }
        this.addView(body);
    }

    @SuppressWarnings("deprecation")
    private void initParam() {
        itemLay.getLayoutParams().width = proportion.layoutW;
        missionLay.setMinimumHeight(proportion.tableRowH);
        timeLengthLay.getLayoutParams().height = proportion.tableRowH;
        progressLay.getLayoutParams().height = proportion.tableRowH;
        detailEdit.setMinHeight(proportion.tableRowH_Reason);

        bodyLay.getLayoutParams().width = (int) (proportion.layoutW * 0.9);

        // The delete icon is 0.4 of itemH high, with its width scaled by 45/48: itemH 100 gives 40
        // by 37 after integer division.
        ViewGroup.LayoutParams para = delimg.getLayoutParams();
        para.height = (int) (proportion.itemH * 0.4);

        para.width = (int) (proportion.itemH * 0.4) * 45 / 48;

        // Centres the name vertically in a row of tableRowH, e.g. a row of 120 and a text size of
        // 48 give (120 - 68.0) / 2, truncated to 26.
        int padding = (int) ((proportion.tableRowH - nametv.getTextSize()
                * 1.4166f) / 2);

        nametv.setPadding(0, padding, 0, padding);
        delLay.setPadding(0, padding, 0, 0);

        // The badge keeps a 129:81 ratio, so if dip2px gives 120 px high, the width is 191 px.
        int stateImgH = DensityUtil.dip2px(mContext, 40);
        stateImg.getLayoutParams().height = stateImgH;
        stateImg.getLayoutParams().width = stateImgH * 129 / 81;
    }

    /**
     * The condition reduces to: hours not entered while progress or detail changed. True means the
     * row is incomplete.
     */
    public boolean ischeck() {
        boolean check = false;
        // 已修改进度或内容但未填写时长时提示
        if (!(alterProgress && work.alterHour && alterDetail)
                && (alterProgress || work.alterHour || alterDetail)
                && !work.alterHour) {
            T.show(mContext, "“" + work.name + "“未填写时长");
            check = true;
        }
        return check;
    }

    /**
     * Whole numbers lose the .0, so 3.0 gives 3 while 2.5 stays 2.5; values beyond the int range
     * keep the double form.
     */
    public String getValue(double d) {
        if ((int) d == d) {
            return (int) d + "";
        } else {
            return d + "";
        }
    }

    public void hideContent() {
        contentLay.setVisibility(View.GONE);
        contentLine.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressLay.setVisibility(View.GONE);
        progressLine.setVisibility(View.GONE);
    }

}
