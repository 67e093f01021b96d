/*
 * Removes one element from a string array by copying the others into a new array one shorter.
 */
package com.cyvonia.cam.android.phone.uploadphoto.util;

public class StringArrayUtil
{
    /**
     * 
     * 删除数组中指定位置的元素，返回新数组
     * 
     */
    static public String[] move(String[] array, int pos)
    {
        // Example: {"a","b","c"} with pos 1 gives {"a","c"}.
        String[] newArray = new String[array.length - 1];
        for (int i = 0; i < newArray.length; i++)
        {
            if (i < pos)
            {
                newArray[i] = array[i];
            }
            else
            {
                newArray[i] = array[i + 1];
            }
        }
        return newArray;

    }
}
