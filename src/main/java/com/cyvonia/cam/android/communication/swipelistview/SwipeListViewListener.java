/*
 * Callbacks from a swipeable list for row open, close and move events with their direction, front
 * and back view clicks, list changes and dismissals, plus a per-position query that returns a
 * swipe mode as an int.
 */
package com.cyvonia.cam.android.communication.swipelistview;

public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onListChanged();

    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onLongClickFrontView(int position);

    void onDismiss(int[] reverseSortedPositions);

    int onChangeSwipeMode(int position);
}
