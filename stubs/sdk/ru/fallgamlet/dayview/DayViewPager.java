/*
 * Stand-in for the day view library (ru.fallgamlet.dayview), which is not served here. The
 * smallest working views the callers need: days as pages that swipe without end, each page a
 * title and a TimeLineView filled by the content listener.
 */
package ru.fallgamlet.dayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayViewPager extends ViewPager {

    public interface OnContentListener {
        List<IEventHolder> getEvents(Calendar date);

        List<ColoredInterval> getColoredIntervals(Calendar date);

        List<MinuteInterval> getDisabledIntervals(Calendar date);

        int getMinHour(Calendar date);

        int getMaxHour(Calendar date);
    }

    public interface OnDesignListener {
        void onDesignDateTitle(TextView dayTitle);

        void onDesignTimeLineView(TimeLineView view);

        DateFormat getDayFormat();
    }

    public interface OnPageChangeListener {
        void onPageSelected(Calendar date);
    }

    public interface OnDateTimeSelectListener {
        void onTimePress(Object holder, Calendar date);

        void onTimeLongPressed(Object holder, Calendar date);
    }

    private static final int PAGES = 20001;
    private static final int CENTER = PAGES / 2;

    private final Calendar centerDay = startOfDay(Calendar.getInstance());
    private OnContentListener contentListener;
    private OnDesignListener designListener;
    private OnPageChangeListener pageListener;
    private OnDateTimeSelectListener dateTimeSelectListener;
    private boolean showCurrentTime;
    private int scrollMinute = -1;

    public DayViewPager(Context context) {
        this(context, null);
    }

    public DayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new DayAdapter());
        super.setCurrentItem(CENTER, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(dayAt(position));
                }
                if (scrollMinute >= 0) {
                    newScrollByMinute(scrollMinute);
                }
            }
        });
    }

    private static Calendar startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private Calendar dayAt(int position) {
        Calendar c = (Calendar) centerDay.clone();
        c.add(Calendar.DAY_OF_MONTH, position - CENTER);
        return c;
    }

    public Calendar getCurrentDate() {
        return dayAt(getCurrentItem());
    }

    public void setCurrentItem(Date date) {
        if (date == null) {
            return;
        }
        Calendar c = startOfDay(Calendar.getInstance());
        c.setTime(date);
        startOfDay(c);
        long days = Math.round((c.getTimeInMillis() - centerDay.getTimeInMillis()) / 86400000.0);
        int pos = (int) Math.max(0, Math.min(PAGES - 1, CENTER + days));
        super.setCurrentItem(pos, false);
    }

    public void setOnContentListener(OnContentListener listener) {
        this.contentListener = listener;
        notifyDataChanged();
    }

    public void setOnDesignListener(OnDesignListener listener) {
        this.designListener = listener;
        notifyDataChanged();
    }

    public void setOnPageListener(OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setOnDateTimeSelectListener(OnDateTimeSelectListener listener) {
        this.dateTimeSelectListener = listener;
    }

    public void showCurrentTimeLine(boolean show) {
        showCurrentTime = show;
        notifyDataChanged();
    }

    /** Scrolls the shown day (and days shown later) to the minute. */
    public void newScrollByMinute(final int minute) {
        scrollMinute = minute;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            Object tag = page.getTag();
            if (tag instanceof Integer && (Integer) tag == getCurrentItem() && page instanceof ScrollView) {
                final ScrollView sv = (ScrollView) page;
                final TimeLineView line = (TimeLineView) sv.findViewWithTag("timeline");
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.scrollTo(0, (int) line.getPositionYByMinutes(minute));
                    }
                });
            }
        }
    }

    /** Fills every page again from the content listener. */
    public void notifyDataChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page.getTag() instanceof Integer) {
                fill(page, (Integer) page.getTag());
            }
        }
    }

    private void fill(View page, int position) {
        Calendar day = dayAt(position);
        TextView title = (TextView) page.findViewWithTag("title");
        final TimeLineView line = (TimeLineView) page.findViewWithTag("timeline");
        if (designListener != null) {
            DateFormat f = designListener.getDayFormat();
            if (f != null) {
                title.setText(f.format(day.getTime()));
            }
            designListener.onDesignDateTitle(title);
            designListener.onDesignTimeLineView(line);
        } else {
            title.setText(DateFormat.getDateInstance().format(day.getTime()));
        }
        line.showCurrentTimeLine(showCurrentTime && position == CENTER);
        if (contentListener != null) {
            line.setHourRange(contentListener.getMinHour(day), contentListener.getMaxHour(day));
            line.setColoredIntervals(contentListener.getColoredIntervals(day));
            line.setDisabledIntervals(contentListener.getDisabledIntervals(day));
            line.setData(contentListener.getEvents(day));
        }
        line.setOnTimeSelectListener(new IOnTimeSelectListener() {
            @Override
            public void onTimePress(Object data, int minute) {
                if (dateTimeSelectListener != null) {
                    dateTimeSelectListener.onTimePress(data, at(day, minute));
                }
            }

            @Override
            public void onTimeLongPressed(Object data, int minute) {
                if (dateTimeSelectListener != null) {
                    dateTimeSelectListener.onTimeLongPressed(data, at(day, minute));
                }
            }
        });
    }

    private static Calendar at(Calendar day, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, minute / 60);
        c.set(Calendar.MINUTE, minute % 60);
        return c;
    }

    private class DayAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context c = container.getContext();
            ScrollView page = new ScrollView(c);
            page.setTag(position);
            LinearLayout box = new LinearLayout(c);
            box.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(c);
            title.setTag("title");
            box.addView(title);
            TimeLineView line = new TimeLineView(c);
            line.setTag("timeline");
            box.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            page.addView(box);
            container.addView(page);
            fill(page, position);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
