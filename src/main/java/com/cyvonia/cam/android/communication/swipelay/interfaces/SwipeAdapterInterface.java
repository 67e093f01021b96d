/*
 * Supplies, for each list position, the resource id of the layout used as that row's swipe layout.
 */
package com.cyvonia.cam.android.communication.swipelay.interfaces;

public interface SwipeAdapterInterface {

    /**
     * 获取SwipeLayout的资源id
     * @param position
     * @return
     */
    int getSwipeLayoutResourceId(int position);
}
