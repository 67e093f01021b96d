/*
 * A collapsible calendar widget: a header with previous/next buttons and a title, a row of weekday
 * names, and a stack of WeekView rows drawn from a CalendarManager that is in either MONTH or WEEK
 * state. populateLayout is the central refresh; it fills one row per week, reusing rows through
 * getWeekView and handing surplus rows to a RecycleBin queue. Each day cell is styled from an
 * optional JSON object whose keys are dates formatted with sdf; the object sets label icons, mark
 * icons, a dot and up to five text lines. Touch interception, touch handling and a per-draw step
 * are passed to a ResizeManager. onFinishInflate must bind the child views and init must supply a
 * manager before anything renders, and setters such as setArrayData or setShowAbText only show up
 * at the next populateLayout.
 */
package com.cyvonia.cam.android.utils.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.calendar.manager.Day;
import com.cyvonia.cam.android.utils.calendar.manager.Month;
import com.cyvonia.cam.android.utils.calendar.manager.ResizeManager;
import com.cyvonia.cam.android.utils.calendar.manager.Week;
import com.cyvonia.cam.android.utils.calendar.widget.DayView;
import com.cyvonia.cam.android.utils.calendar.widget.WeekView;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance listens for clicks on the title and both arrow buttons, and onClick tells them
 * apart by view id.
 */
public class CollapseCalendarView extends LinearLayout implements
        View.OnClickListener {

    public static final String TAG = "CalendarView";

    /**
     * Null until init is given a manager; populateLayout, onClick and getState check for that, but
     * prev, next, changeDate, weekToMonth, monthToWeek and getSelectedDate dereference it
     * directly.
     */
    private CalendarManager mManager;

    private LinearLayout mWeeksView;

    private LinearLayout mDaysView;

    private ImageButton mPrev;

    private ImageButton mNext;

    private TextView mTitleView;
    private TextView mormal_tv;
    private TextView abmormal_tv;

    private TextView mSelectionText;

    private RelativeLayout mHeader;

    private OnDateSelect mListener;

    private OnChangeMonthOrWeek mChangeListener;

    private OnTitleClickListener titleClickListener;

    /**
     * Week rows removed from mWeeksView wait here so that a later, longer layout can reuse them
     * instead of inflating week_layout again.
     */
    private final RecycleBin mRecycleBin = new RecycleBin();

    private final LayoutInflater mInflater;

    /**
     * Turns a day's date into the key looked up in dataObject; the same string plus "abnormallist"
     * names that day's list of abnormal entries.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private boolean showChinaDay = false;

    private int showlabel = 0;

    /**
     * When false, every cell is painted white and unselected whatever the manager's selection is;
     * it changes drawing only, since enabled days still get a click listener.
     */
    public boolean canSelectDate = true;

    /**
     * Built with this view so it can drive the collapse between month and week layouts from touch
     * and draw callbacks.
     */
    private ResizeManager mResizeManager;

    private ImageView mIvPre;
    private ImageView mIvNext;

    @SuppressLint("NewApi")
    public CollapseCalendarView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);
        mResizeManager = new ResizeManager(this);
        // Inflates calendar_layout directly into this LinearLayout; the children are looked up
        // later in onFinishInflate.
        inflate(context, R.layout.calendar_layout, this);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.cal_color_white));
        mIvPre=new ImageView(getContext());
        mIvNext=new ImageView(getContext());
        android.widget.RelativeLayout.LayoutParams params=new  android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        mIvPre.setLayoutParams(params);
        mIvNext.setLayoutParams(params);
        // Creates the slide-in animations that prev, next and changeDate attach to the week rows.
        initAnim();
    }

    /**
     * Stores the flag and refreshes at once; the refresh does nothing until a manager has been
     * set.
     */
    public void showChinaDay(boolean isChina) {
        showChinaDay = isChina;
        populateLayout();
    }

    /**
     * Writes straight into the ResizeManager field that it consults during touch handling.
     */
    public void setforbidPullDown(boolean forbidPullDown) {
        mResizeManager.forbidPullDown = forbidPullDown;
    }

    /**
     * The framework calls onFinishInflate only after inflating this view from XML, so this
     * constructor calls it itself; without that the child view fields would stay null and
     * populateLayout would draw nothing.
     */
    public CollapseCalendarView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    /**
     * Uses the calendarViewStyle theme attribute as the default style.
     */
    public CollapseCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.calendarViewStyle);
    }

    public void setTitleClickListener(OnTitleClickListener clickListener) {
        titleClickListener = clickListener;
    }

    /**
     * makeInAnimation with true slides content in from the left, with false from the right.
     */
    private void initAnim() {
        left_in = AnimationUtils.makeInAnimation(getContext(), true);
        right_in = AnimationUtils.makeInAnimation(getContext(), false);
    }

    /**
     * A null manager is ignored. Otherwise the listener first receives the manager's current
     * selected day, then the whole layout is rebuilt from it.
     */
    public void init(final CalendarManager manager) {
        if (manager != null) {
            mManager = manager;
            if (mListener != null) {
                mListener.onDateSelected(mManager.getSelectedDay());
            }
            populateLayout();
        }
    }

    /**
     * Compares the target time with the selected day's time: a later target slides the rows in
     * from the right, an earlier one from the left, and an equal one plays no animation. A failure
     * while reinitialising the manager is only logged, and init still redraws and notifies with
     * whatever state the manager holds.
     */
    public void changeDate(long time) {

        if (time > mManager.getSelectedDay().getDate().getTime()) {
            mWeeksView.setAnimation(right_in);
            right_in.start();
        } else if (time < mManager.getSelectedDay().getDate().getTime()) {
            mWeeksView.setAnimation(left_in);
            left_in.start();
        }
        try {
            mManager.init(new LocalDate(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        init(mManager);
    }

    public CalendarManager getManager() {
        return mManager;
    }

    /**
     * Clicks are ignored until a manager exists; a title click is only forwarded to the title
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (mManager != null) {
            final int id = v.getId();
            if (id == R.id.prev) {
                prev();

            } else if (id == R.id.next) {
                next();

            } else if (id == R.id.title) {
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick();
                }
            }
        }
    }

    /**
     * Lets the ResizeManager run its step for this frame before the children are drawn.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        mResizeManager.onDraw();
        super.dispatchDraw(canvas);
    }

    /**
     * Returns null while no manager is set.
     */
    public CalendarManager.State getState() {

        if (mManager != null) {
            return mManager.getState();
        } else
            return null;
    }

    /**
     * Whether a touch is taken away from the children is decided entirely by the ResizeManager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mResizeManager.onInterceptTouchEvent(ev);
    }

    /**
     * The base class still sees the event, but the ResizeManager's answer decides whether the
     * gesture is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return mResizeManager.onTouchEvent(event);
    }

    /**
     * Toggles only from WEEK state, so calling this in MONTH state does nothing and notifies no
     * one; the change listener receives the new state.
     */
    public void weekToMonth() {
        if (mManager.getState() == CalendarManager.State.WEEK) {
            mManager.toggleView();
            if (this.mChangeListener != null)
                this.mChangeListener.onChange(mManager.getState());
        }
    }

    /**
     * Mirror of weekToMonth: toggles only from MONTH state.
     */
    public void monthToWeek() {
        if (mManager.getState() == CalendarManager.State.MONTH) {

            mManager.toggleView();
            if (this.mChangeListener != null)
                this.mChangeListener.onChange(mManager.getState());
        }
    }

    public void setDateSelectListener(OnDateSelect listener) {
        mListener = listener;
    }

    public void setChangeMonthOrWeekListener(OnChangeMonthOrWeek listener) {
        mChangeListener = listener;
    }

    /**
     * An empty or null title shows the header with its arrows and hides the plain text; any other
     * title hides the header and shows the text instead.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mHeader.setVisibility(VISIBLE);
            mSelectionText.setVisibility(GONE);
        } else {
            mHeader.setVisibility(GONE);
            mSelectionText.setVisibility(VISIBLE);
            mSelectionText.setText(title);
        }
    }

    public void showHeader() {
        mHeader.setVisibility(VISIBLE);
    }

    public void hideHeader() {
        mHeader.setVisibility(GONE);
    }

    /**
     * Same effect as hideHeader.
     */
    public void hideTitle() {
        mHeader.setVisibility(GONE);
    }

    /**
     * Binds every child view used elsewhere and routes title, previous and next clicks to onClick;
     * populateLayout treats a null mPrev as a sign that this has not run yet.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setOnClickListener(this);
        right_layout = (RelativeLayout) findViewById(R.id.right_layout);
        mormal_tv = (TextView) findViewById(R.id.good);
        abmormal_tv = (TextView) findViewById(R.id.bad);
        mPrev = (ImageButton) findViewById(R.id.prev);
        mNext = (ImageButton) findViewById(R.id.next);

        wait_check = (RelativeLayout) findViewById(R.id.wait_layout);
        mWeeksView = (LinearLayout) findViewById(R.id.weeks);
        mDaysView = (LinearLayout) findViewById(R.id.days);
        mHeader = (RelativeLayout) findViewById(R.id.header);
        mSelectionText = (TextView) findViewById(R.id.selection_title);

        mPrev.setOnClickListener(this);
        mNext.setOnClickListener(this);
        populateLayout();
    }

    /**
     * Set once the weekday names are written, so populateDays fills them only once for the life of
     * the view.
     */
    private boolean initialized;
    /**
     * Per-day JSON supplied by setArrayData; a missing object or a missing date key leaves that
     * day's cell bare.
     */
    private JSONObject dataObject;

    /**
     * Copies the first seven entries of the weeks resource array into the first seven children of
     * the days row; it expects both to have at least seven items and waits until a manager exists.
     */
    private void populateDays() {
        if (!initialized) {
            if (getManager() != null) {
                LinearLayout daysLayout = (LinearLayout) findViewById(R.id.days);
                for (int i = 0; i < 7; i++) {
                    ((TextView) daysLayout.getChildAt(i))
                            .setText(weeks[i]);
                }
                initialized = true;
            }
        }
    }

    /**
     * Does nothing without a manager or before onFinishInflate has run. The manager's units are
     * cast to Month or Week according to its state, so the two must agree.
     */
    public synchronized void populateLayout() {
        if (mManager != null) {
            populateDays();
            if (mPrev != null) {
                mPrev.setEnabled(mManager.hasPrev());
                mNext.setEnabled(mManager.hasNext());

                mTitleView.setText(mManager.getHeaderText());
                if (mManager.getState() == CalendarManager.State.MONTH) {
                    populateMonthLayout((Month) mManager.getUnits());
                } else {
                    populateWeekLayout((Week) mManager.getUnits());
                }
            }
        }
    }

    /**
     * Fills one row per week of the month. With showAbText each row's height has just been set to
     * its tallest cell, and the container is set to the sum; five rows of 120 px give a container
     * of 600 px.
     */
    private void populateMonthLayout(Month month) {
        int weeksHeight = 0;
        final List<Week> weeks = month.getWeeks();

        final int weeksSize = weeks.size();
        int weekHeight;
        for (int i = 0; i < weeksSize; i++) {
            final WeekView weekView = getWeekView(i);

            populateWeekLayout(weeks.get(i), weekView);

            if (showAbText) {
                weekHeight = weekView.getLayoutParams().height;
                weeksHeight += weekHeight;
            }
        }

        if (showAbText) {
            mWeeksView.getLayoutParams().height = weeksHeight;
        }

        // remove surplus week rows from the end so indexes stay valid
        final int childCount = mWeeksView.getChildCount();
        // Going from a six-week month to a five-week month, childCount is 6 and weeksSize is 5, so
        // only the row at index 5 is cached.
        if (weeksSize < childCount) {
            for (int i = childCount - 1; i >= weeksSize; i--) {
                cacheView(i);

            }
        }
    }

    /**
     * Week mode keeps exactly one row at index 0 and caches every other row, starting from the
     * last.
     */
    private void populateWeekLayout(Week week) {
        final WeekView weekView = getWeekView(0);
        populateWeekLayout(week, weekView);
        int childCount = mWeeksView.getChildCount();
        if (childCount > 1) {
            for (int i = childCount - 1; i > 0; i--) {
                cacheView(i);
            }
        }
    }

    /**
     * Styles each of the seven cells of one row: looks up its child views, resets them, applies
     * the day's JSON entry, picks the text colour and background, attaches or clears the click
     * listener and, with showAbText, measures the cell so the row can take its tallest height.
     */
    private void populateWeekLayout(Week week, WeekView weekView) {
        final List<Day> days = week.getDays();

        Day day;
        LinearLayout dayCellView;
        DayView tvDay;
        DayView tvLabel;
        View viewPoint;

        TextView tvDayType;
        TextView tvDayAbnormal1;
        TextView tvDayAbnormal2;
        TextView tvDayAbnormal3;
        TextView tvDayAbnormal4;
        TextView tvDayAbnormal5;
        ImageView imgDayMark;

        String[] abnormalArray;
        boolean iswork = false;
        int maxHeightTag = 0;
        boolean hasAb = false;
        boolean hideReadDot = false;
        // The index walks the seven day columns of the row; the per-day flags are reset on every
        // pass because rows and cells are reused between layouts.
        for (int row = 0; row < 7; row++) {
            iswork = false;
            hasAb = false;
            hideReadDot = false;
            day = days.get(row);
            dayCellView = (LinearLayout) weekView.getChildAt(row);

            tvDay = (DayView) dayCellView
                    .findViewById(R.id.tvDayView);
            tvLabel = (DayView) dayCellView.findViewById(R.id.tvlabel);
            viewPoint = dayCellView
                    .findViewById(R.id.view_point);
            tvDayType = (TextView) dayCellView.findViewById(R.id.tv_day_type);

            imgDayMark = (ImageView) dayCellView.findViewById(R.id.img_day_mark);

            // Reset first because a recycled cell may still show state from an earlier day.
            tvDayType.setVisibility(View.GONE);
            imgDayMark.setVisibility(View.GONE);
            tvDayAbnormal1 = (TextView) dayCellView.findViewById(R.id.tv_day_abnormal1);
            tvDayAbnormal2 = (TextView) dayCellView.findViewById(R.id.tv_day_abnormal2);
            tvDayAbnormal3 = (TextView) dayCellView.findViewById(R.id.tv_day_abnormal3);
            tvDayAbnormal4 = (TextView) dayCellView.findViewById(R.id.tv_day_abnormal4);
            tvDayAbnormal5 = (TextView) dayCellView.findViewById(R.id.tv_day_abnormal5);

            if (dataObject != null
                    && dataObject.optJSONObject(sdf.format(day.getDate()
                            .getDate())) != null) {
                JSONObject jsonObject = dataObject
                        .optJSONObject(sdf.format(day.getDate().getDate()));
                // optInt returns 0 when "type" is absent, so such an entry takes the type 0 label.
                int type = jsonObject.optInt("type");
                if (jsonObject.has("iswork")) {
                    iswork = jsonObject.optBoolean("iswork");
                }
                // -2 means that no mark is present; -1 and anything above it show the icon chosen
                // by setMark.
                int mark = jsonObject.optInt("mark", -2);
                if (mark > -2) {
                    imgDayMark.setVisibility(View.VISIBLE);

                    setMark(imgDayMark, mark);
                } else {
                    imgDayMark.setVisibility(View.GONE);
                }

                // Missing or non-boolean values read as false.
                hideReadDot = jsonObject.optBoolean("hideReadDot");

                tvLabel.setVisibility(View.VISIBLE);
                tvDayAbnormal1.setVisibility(View.GONE);
                tvDayAbnormal2.setVisibility(View.GONE);
                tvDayAbnormal3.setVisibility(View.GONE);
                tvDayAbnormal4.setVisibility(View.GONE);
                tvDayAbnormal5.setVisibility(View.GONE);

                // Types 0 to 3 choose the label drawable; type 3 also flags the day as abnormal
                // and, with showAbText, lists its texts and tints the cell. Type 4 keeps the
                // label's space but hides it, and type 5 removes the label and always lists the
                // texts. Any other type leaves the label visible with whatever background it
                // already had.
                if (type == 0) {
                    tvLabel.setBackgroundResource(R.drawable.ludian);
                } else if (type == 1) {
                    tvLabel.setBackgroundResource(R.drawable.duihao);
                } else if (type == 2) {
                    tvLabel.setBackgroundResource(R.drawable.chengdian);
                } else if (type == 3) {
                    hasAb = true;
                    tvLabel.setBackgroundResource(R.drawable.hongdian);
                    if (showAbText) {

                        // The list is read from dataObject itself under the date key plus
                        // "abnormallist", not from the day's own object. A missing or non-array
                        // value throws JSONException, which is logged, and the text lines stay
                        // hidden.
                        try {
                            abnormalArray = setAbnormalText(dataObject
                                    .getJSONArray(sdf.format(day.getDate()
                                            .getDate())
                                            + "abnormallist"));
                            // The first four entries are shown as they are and the fifth slot only
                            // shows "..."; entries after the fifth are ignored, so seven entries
                            // show four texts and "...".
                            int size = abnormalArray.length;
                            for (int i = 0; i < size; i++) {
                                switch (i) {
                                    case 0:

                                        tvDayAbnormal1.setVisibility(View.VISIBLE);
                                        tvDayAbnormal1
                                                .setText(abnormalArray[i]);
                                        break;
                                    case 1:

                                        tvDayAbnormal2.setVisibility(View.VISIBLE);
                                        tvDayAbnormal2
                                                .setText(abnormalArray[i]);
                                        break;
                                    case 2:
                                        tvDayAbnormal3.setVisibility(View.VISIBLE);
                                        tvDayAbnormal3
                                                .setText(abnormalArray[i]);
                                        break;
                                    case 3:

                                        tvDayAbnormal4.setVisibility(View.VISIBLE);
                                        tvDayAbnormal4
                                                .setText(abnormalArray[i]);
                                        break;
                                    case 4:

                                        tvDayAbnormal5
                                                .setVisibility(View.VISIBLE);
                                        tvDayAbnormal5.setText("...");
                                        break;
                                    default:
                                        break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when the list could not be read, so an abnormal day still gets
                        // the light blue background.
                        dayCellView.setBackgroundColor(Color.rgb(236, 251, 255));

                    }

                } else if (type == 4) {
                    tvLabel.setVisibility(View.INVISIBLE);
                } else if (type == 5) {
                    tvLabel.setVisibility(View.GONE);
                    try {
                        abnormalArray = setAbnormalText(dataObject
                                .getJSONArray(sdf.format(day.getDate()
                                        .getDate())
                                        + "abnormallist"));
                        // Type 5 applies the same four-texts-plus-ellipsis rule without needing
                        // showAbText.
                        int size = abnormalArray.length;
                        for (int i = 0; i < size; i++) {
                            switch (i) {
                                case 0:
                                    tvDayAbnormal1.setVisibility(View.VISIBLE);
                                    tvDayAbnormal1.setText(abnormalArray[i]);
                                    break;
                                case 1:
                                    tvDayAbnormal2.setVisibility(View.VISIBLE);
                                    tvDayAbnormal2.setText(abnormalArray[i]);
                                    break;
                                case 2:
                                    tvDayAbnormal3.setVisibility(View.VISIBLE);
                                    tvDayAbnormal3.setText(abnormalArray[i]);
                                    break;
                                case 3:

                                    tvDayAbnormal4.setVisibility(View.VISIBLE);
                                    tvDayAbnormal4.setText(abnormalArray[i]);
                                    break;
                                case 4:

                                    tvDayAbnormal5.setVisibility(View.VISIBLE);
                                    tvDayAbnormal5.setText("...");
                                    break;
                                default:
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The dot appears whenever the day object holds a "list" array, an empty one
                // included, and is hidden but keeps its space otherwise.
                if (jsonObject.optJSONArray("list") != null
                        && jsonObject.optJSONArray("list").length() >= 0) {
                    viewPoint.setVisibility(View.VISIBLE);
                } else {
                    viewPoint.setVisibility(View.INVISIBLE);
                }

            } else {
                // With no data every marker is hidden; the label, type and dot use INVISIBLE so
                // the cell keeps its size.
                tvDayAbnormal1.setVisibility(View.GONE);
                tvDayAbnormal2.setVisibility(View.GONE);
                tvDayAbnormal3.setVisibility(View.GONE);
                tvDayAbnormal4.setVisibility(View.GONE);
                tvDayAbnormal5.setVisibility(View.GONE);
                tvLabel.setVisibility(View.INVISIBLE);
                tvDayType.setVisibility(View.INVISIBLE);
                viewPoint.setVisibility(View.INVISIBLE);

            }


            tvDay.setText(day.getText());

            // The number is drawn in the normal colour when it falls in the same year and month as
            // the selected day, and in grey otherwise.
            if (day.getDate().getYear() == mManager.getSelectedDay().getYear()
                    && day.getDate().getMonthOfYear() == mManager
                    .getSelectedDay().getMonthOfYear()) {
                tvDay.setTextColor(getResources().getColor(
                        R.color.cal_text_normal));
            } else {
                tvDay.setTextColor(getResources()
                        .getColor(R.color.cal_line_grey));
            }
            // An unselectable calendar drops any selection highlight here, although later branches
            // may still set a background.
            if (!canSelectDate) {
                dayCellView.setBackgroundColor(Color.rgb(255, 255, 255));
                dayCellView.setSelected(false);
            } else {
                dayCellView.setSelected(day.isSelected());
            }

            // The background is chosen in this order: today and selected, then today only, then
            // selected only, then every other day.
            if (day.getDate().equals(mManager.getToday())
                    && day.isSelected()) {
                // Today's number takes a colour state list that depends on whether it lies in the
                // manager's current month.
                if (day.getDate().getYear() == mManager.getCurrentMonthDate()
                        .getYear()
                        && day.getDate().getMonthOfYear() == mManager
                        .getCurrentMonthDate().getMonthOfYear()) {
                    tvDay.setTextColor(getResources().getColorStateList(
                            R.color.text_calendar));
                } else {

                    tvDay.setTextColor(getResources().getColorStateList(
                            R.color.text_calendar_out_month));
                }
                // Without the text mode, today's selected cell gets a white dot and is forced into
                // the selected state, even when canSelectDate is false.
                if (showAbText) {
                    dayCellView.setBackgroundColor(Color.rgb(236, 251, 255));
                } else {
                    viewPoint.setBackgroundResource(R.drawable.bg_calendar_point_white);
                    dayCellView.setSelected(true);
                }
            } else if (day.getDate().equals(mManager.getToday())) {
                // An abnormal day in text mode gets light grey; otherwise, when showBackgrond is
                // on, work days are grey and other days white.
                if (showAbText && hasAb) {
                    dayCellView.setBackgroundColor(Color.rgb(249, 249, 249));
                } else {
                    if (showBackgrond) {
                        if (iswork) {
                            dayCellView.setBackgroundColor(Color.rgb(249, 249,
                                    249));
                        } else {
                            dayCellView.setBackgroundColor(Color.rgb(255, 255,
                                    255));

                        }

                    } else {
                        if (showAbText) {
                            dayCellView.setBackgroundColor(Color.rgb(255, 255,
                                    255));
                        } else {
                            viewPoint.setBackgroundResource(R.drawable.bg_calendar_point_blue);
                            dayCellView.setBackgroundResource(R.drawable.bg_btn_calendar);
                        }
                    }

                }
            } else if (day.isSelected()) {
                // A selected day that is not today uses the same highlight as today's selected
                // cell, except that its dot is blue.
                if (showAbText) {
                    dayCellView.setBackgroundColor(Color.rgb(236, 251, 255));
                } else {
                    viewPoint.setBackgroundResource(R.drawable.bg_calendar_point_blue);
                    dayCellView.setBackgroundResource(R.drawable.bg_btn_calendar);
                }

            } else {
                // Other days follow the same rules as an unselected today, except that an
                // unselectable calendar keeps the cell white instead of giving it the button
                // background.
                if (showAbText && hasAb) {
                    dayCellView.setBackgroundColor(Color.rgb(249, 249, 249));
                } else {
                    if (showBackgrond) {
                        if (iswork) {
                            dayCellView.setBackgroundColor(Color.rgb(249, 249,
                                    249));
                        } else {
                            dayCellView.setBackgroundColor(Color.rgb(255, 255,
                                    255));

                        }

                    } else {
                        if (showAbText) {
                            dayCellView.setBackgroundColor(Color.rgb(255, 255,
                                    255));
                        } else {
                            viewPoint.setBackgroundResource(R.drawable.bg_calendar_point_blue);
                            if (!canSelectDate) {
                                dayCellView.setBackgroundColor(Color.rgb(255, 255,
                                        255));
                            } else {
                                dayCellView.setBackgroundResource(R.drawable.bg_btn_calendar);
                            }

                        }
                    }

                }
            }

            // Passes the day's current flag on to the day number view.
            tvDay.setCurrent(day.isCurrent());

            final boolean enabled = day.isEnabled();

            tvDay.setEnabled(enabled);

            // A disabled day clears its listener so that a reused cell does not keep the click
            // handler of an earlier day.
            if (enabled) {
                dayCellView.setOnClickListener(viewOnClick(day));
            } else {
                dayCellView.setOnClickListener(null);
            }
            if (showAbText) {
                // A measure spec of 0 means UNSPECIFIED with size 0, so each cell reports its
                // natural height, and the tallest one is kept.
                dayCellView.measure(0, 0);
                int measuredHeight = dayCellView.getMeasuredHeight();
                if (maxHeightTag < measuredHeight) {
                    maxHeightTag = measuredHeight;
                }
            }
            // the day's data asks for all markers to be hidden
            if (hideReadDot) {
                // A selected cell keeps its background, so the selection stays visible while its
                // markers are hidden.
                if (!day.isSelected()) {
                    dayCellView.setBackgroundColor(Color.rgb(255, 255, 255));

                }
                tvDayAbnormal1.setVisibility(View.GONE);
                tvDayAbnormal2.setVisibility(View.GONE);
                tvDayAbnormal3.setVisibility(View.GONE);
                tvDayAbnormal4.setVisibility(View.GONE);
                tvDayAbnormal5.setVisibility(View.GONE);
                tvLabel.setVisibility(View.INVISIBLE);
                tvDayType.setVisibility(View.INVISIBLE);
                viewPoint.setVisibility(View.INVISIBLE);
            }
        }
        if (showAbText) {
            // The row takes the height of its tallest cell; populateMonthLayout then adds up these
            // heights for the whole month.
            weekView.getLayoutParams().height = maxHeightTag;
        }
    }

    /**
     * Values 0 to 3 choose the leave, overtime, business or duty icon; -1 and any other value fall
     * back to the "more" icon.
     */
    private void setMark(ImageView imgDayMark, int num) {
        switch (num) {
            case -1:
                imgDayMark.setBackgroundResource(R.drawable.calendar_more_icon);
                break;
            case 0:
                imgDayMark.setBackgroundResource(R.drawable.calendar_leave_icon);
                break;
            case 1:
                imgDayMark.setBackgroundResource(R.drawable.calendar_overtime_icon);
                break;
            case 2:
                imgDayMark.setBackgroundResource(R.drawable.calendar_business_icon);
                break;
            case 3:
                imgDayMark.setBackgroundResource(R.drawable.calendar_duty_icon);
                break;
            default:
                imgDayMark.setBackgroundResource(R.drawable.calendar_more_icon);
                break;
        }

    }

    /**
     * Field initialisers run after super() returns, so the resources are already available when
     * the weekday names are read here.
     */
    private String[] weeks = getResources().getStringArray(R.array.weeks);

    private android.view.animation.Animation left_in;
    private android.view.animation.Animation right_in;

    /**
     * The layout is rebuilt only if the manager actually moved, but the listener is notified and
     * the slide animation plays in either case.
     */
    public void prev() {
        if (mManager.prev()) {
            populateLayout();

        }
        if (mListener != null) {
            mListener.onDateSelected(mManager.getSelectedDay());
        }
        mWeeksView.setAnimation(left_in);
        left_in.start();
    }

    /**
     * Mirror of prev, sliding the new content in from the right.
     */
    public void next() {
        if (mManager.next()) {
            populateLayout();
        }
        if (mListener != null) {
            mListener.onDateSelected(mManager.getSelectedDay());
        }
        mWeeksView.setAnimation(right_in);
        right_in.start();

    }

    public LinearLayout getWeeksView() {
        return mWeeksView;
    }

    /**
     * Adds rows until index i exists, taking recycled rows before inflating new ones; with 4
     * children and i = 5 it adds two rows.
     */
    private WeekView getWeekView(int i) {
        final int numViews = mWeeksView.getChildCount();
        if (numViews < (i + 1)) {
            int count = numViews;
            while (count < (i + 1)) {

                final View view = getView();
                mWeeksView.addView(view);

                count++;
            }
        }
        return (WeekView) mWeeksView.getChildAt(i);
    }

    private android.widget.RelativeLayout wait_check;
    private android.widget.RelativeLayout right_layout;

    /**
     * A row taken from the bin is made visible again; a new row is inflated with this view as
     * parent only to build its layout params and is not attached.
     */
    private View getView() {
        View view = mRecycleBin.recycleView();
        if (view == null) {
            view = mInflater.inflate(R.layout.week_layout, this, false);
        } else {

            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * An index with no child is ignored; otherwise the row is detached and queued for reuse.
     */
    private void cacheView(int i) {
        final View view = mWeeksView.getChildAt(i);
        if (view != null) {

            mWeeksView.removeViewAt(i);

            mRecycleBin.addView(view);

        }
    }

    /**
     * Needs a manager, since this dereferences mManager directly.
     */
    public LocalDate getSelectedDate() {
        return mManager.getSelectedDay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the ResizeManager release its resources once the view leaves the window.
        mResizeManager.recycle();

    }

    /**
     * Sets the two header texts bound to the good and bad views.
     */
    public void setNormalTextAndAbnormalText(String goodString,
                                             String badString) {
        mormal_tv.setText(goodString);
        abmormal_tv.setText(badString);
    }

    /**
     * INVISIBLE keeps the space of both arrow buttons, so the header layout does not shift.
     */
    public void hideTopRightView() {
        mNext.setVisibility(View.INVISIBLE);
        mPrev.setVisibility(View.INVISIBLE);

    }

    /**
     * Gives the next button the same drawable that type 1 days use as their label.
     */
    public void setNormalIcon4duihao() {
        mNext.setBackgroundResource(R.drawable.duihao);
    }

    public void setNormalIcon4ludian() {
        mNext.setBackgroundResource(R.drawable.ludian);
    }

    /**
     * Switches the header to the type 0 drawable and reveals the wait layout.
     */
    public void setProjectCalendar() {
        setNormalIcon4ludian();
        wait_check.setVisibility(View.VISIBLE);
    }

    /**
     * An unbounded first-in-first-out queue of detached week rows; poll returns null when it is
     * empty, which tells getView to inflate a new row.
     */
    private class RecycleBin {
        private final Queue<View> mViews;

        public RecycleBin() {
            mViews = new LinkedList<View>();
        }

        public View recycleView() {
            return mViews.poll();
        }

        public void addView(View view) {
            mViews.add(view);
        }

    }

    /**
     * Switches cells to the tall layout that shows abnormal text lines and sizes rows by
     * measurement; it takes effect at the next populateLayout.
     */
    private boolean showAbText = false;

    public boolean isShowAbText() {
        return showAbText;
    }

    public void setShowAbText(boolean showAbText) {
        this.showAbText = showAbText;

    }

    public void setArrayData(JSONObject array) {
        // Only stores the reference; the cells change at the next populateLayout.
        this.dataObject = array;
    }

    /**
     * Reads the "abnormal" string from each object in the array; an entry that is not an object or
     * has no such key is logged and leaves a null in that slot, so the result always matches the
     * array's length.
     */
    public String[] setAbnormalText(JSONArray array) {
        int length = array.length();
        String[] sts = new String[length];
        for (int i = 0; i < length; i++) {
            try {
                sts[i] = array.getJSONObject(i).getString("abnormal");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sts;
    }

    public void setRightLayoutVisible(boolean isVisible) {
        if (isVisible) {
            right_layout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the header keeps its layout.
            right_layout.setVisibility(View.INVISIBLE);
        }

    }

    private boolean showBackgrond = false;

    /**
     * Enables the grey-for-work-day shading in populateWeekLayout for days that are neither
     * selected nor highlighted as abnormal.
     */
    public void isShowLayoutBackgrond(boolean isShow) {
        showBackgrond = isShow;
    }

    public void isSchedulingTab() {
        // The same 30 dp left padding on the weekday names and the week rows keeps their columns
        // aligned.
        mWeeksView.setPadding(DensityUtil.dip2px(getContext(), 30), 0, 0, 0);
        mDaysView.setPadding(DensityUtil.dip2px(getContext(), 30), 0, 0, 0);
    }

    /**
     * In month state, tapping a day outside the shown month first pages forward or back, comparing
     * the year before the month, and that paging already notifies the listener. The day is then
     * selected, and the layout is rebuilt and the tapped date reported only if the manager reports
     * a change, so one tap can produce two listener calls.
     */
    private OnClickListener viewOnClick(final Day day) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                final LocalDate date = day.getDate();
                if (mManager.getState() == CalendarManager.State.MONTH) {
                    if (date.getYear() > mManager.getCurrentMonthDate()
                            .getYear()) {
                        next();
                    } else if (date.getYear() < mManager.getCurrentMonthDate()
                            .getYear()) {
                        prev();
                    } else if (date.getMonthOfYear() > mManager
                            .getCurrentMonthDate()
                            .getMonthOfYear()) {
                        next();
                    } else if (date.getMonthOfYear() < mManager
                            .getCurrentMonthDate()
                            .getMonthOfYear()) {
                        prev();
                    }

                }

                if (mManager.selectDay(date)) {
                    populateLayout();

                    if (mListener != null) {

                        mListener.onDateSelected(date);
                    }
                }
            }
        };
    }

    public interface OnDateSelect {
        /**
         * Receives the selected date after init, paging, changeDate and taps that change the
         * selection.
         */
        public void onDateSelected(LocalDate date);
    }

    public interface OnTitleClickListener {

        public void onTitleClick();
    }

    /**
     * Receives the manager's new state after weekToMonth or monthToWeek toggles it.
     */
    public interface OnChangeMonthOrWeek {
        public void onChange(CalendarManager.State state);
    }



}
