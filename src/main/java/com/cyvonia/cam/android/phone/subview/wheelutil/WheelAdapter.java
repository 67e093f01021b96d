package com.cyvonia.cam.android.phone.subview.wheelutil;

public interface WheelAdapter {
    /**
     * 获取项数
     * Wheel view will get a value from a range
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * 获取某项
     * @param index the item index
     * @return the item or null
     */
    public String getItem(int index);
    

    /**
     * Longest item length, used by the wheel to size its text.
     */
    int getMaximumLength();
}
