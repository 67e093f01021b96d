/*
 * Stand-in for the day view library (ru.fallgamlet.dayview), which is not served here. The
 * smallest working views the callers need: hears a tap (or long press) on a time line: the event
 * tapped (or null) and the minute of the day.
 */
package ru.fallgamlet.dayview;

public interface IOnTimeSelectListener {
    void onTimePress(Object data, int minute);

    void onTimeLongPressed(Object data, int minute);
}
