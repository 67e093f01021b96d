/*
 * Stand-in for the day view library (ru.fallgamlet.dayview), which is not served here. The
 * smallest working views the callers need: an event shown on a time line: its view and its span.
 */
package ru.fallgamlet.dayview;

import android.view.View;

public interface IEventHolder {
    View getView();

    MinuteInterval getTimeInterval();
}
