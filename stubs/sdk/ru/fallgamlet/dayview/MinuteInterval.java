/*
 * Stand-in for the day view library (ru.fallgamlet.dayview), which is not served here. The
 * smallest working views the callers need: a span of the day in minutes from midnight.
 */
package ru.fallgamlet.dayview;

import java.util.Locale;

public class MinuteInterval {
    private int start;
    private int end;

    public MinuteInterval() {
    }

    public MinuteInterval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getDuration() {
        return end - start;
    }

    public boolean contains(int minute) {
        return minute >= start && minute < end;
    }

    public boolean intersects(MinuteInterval other) {
        return other != null && start < other.end && other.start < end;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", start / 60, start % 60, end / 60, end % 60);
    }
}
