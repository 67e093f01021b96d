/*
 * Stand-in for the day view library (ru.fallgamlet.dayview), which is not served here. The
 * smallest working views the callers need: a span of the day drawn in a colour.
 */
package ru.fallgamlet.dayview;

public class ColoredInterval extends MinuteInterval {
    private int color;

    public ColoredInterval(int start, int end, int color) {
        super(start, end);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
