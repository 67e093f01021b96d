/*
 * Chooses camera preview and picture sizes from a device's supported list and logs its focus
 * modes. One shared instance, created on the first getInstance call, holds a comparator that
 * orders sizes by width ascending; each chooser sorts the caller's list in place with it and then
 * scans from the narrowest size, so the first match is the smallest size that qualifies.
 */
package com.cyvonia.cam.android.customform.util;

import android.hardware.Camera;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewPara {
    private String  TAG = "ViewPara";
    private static ViewPara myViewPara;

    private final CameraSizeComparator sizeComparator = new CameraSizeComparator();

    private ViewPara(){
    }

    public static ViewPara getInstance(){
        if(myViewPara == null){
            myViewPara = new ViewPara();
            return myViewPara;
        }else{
            return myViewPara;
        }
    }

    /**
     * Returns the narrowest size at least minWidth wide whose width-to-height ratio is within 0.03
     * of th; if none qualifies, i reaches list.size() and falls back to 0, the narrowest size. For
     * th 1.777, 1280x720 (ratio 1.778) passes while 640x480 (ratio 1.333) does not. An empty list
     * throws on get(0).
     */
    public Camera.Size getPropPreviewSize4( List<Camera.Size> list, float th, int minWidth)
    {
        Collections.sort(list, sizeComparator);

        int i = 0;
        for (Camera.Size s : list)
        {
            if ((s.width >= minWidth) && equalRate4(s, th))
            {
                CAMLog.i(TAG,"PreviewSize:w = " + s.width + "h = " + s.height);
                break;
            }

            i++;
        }

        if (i == list.size())
            i = 0;// 如果没找到，就选最小的size


        return list.get(i);
    }

    public boolean equalRate4(Camera.Size s, float rate)
    {
        float r = (float) (s.width) / (float) (s.height);
        if ( Math.abs(r - rate) <= 0.03)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Same search as getPropPreviewSize4 but with equalRate's wider 0.2 tolerance: for th 1.777,
     * 1280x800 (ratio 1.6, off by 0.177) is accepted here but rejected by the preview search.
     */
    public Camera.Size getPropPictureSize(List<Camera.Size> list, float th, int minWidth)
    {
        Collections.sort(list, sizeComparator);

        int i = 0;
        for (Camera.Size s : list)
        {
            if ((s.width >= minWidth) && equalRate( s, th))
            {
                CAMLog.i(TAG,"PictureSize : w = " + s.width + "h = " + s.height);
                break;
            }

            i++;
        }

        if (i == list.size())
            i = 0;// 如果没找到，就选最小的size


        return list.get(i);
    }


    /**
     * Returns the first size wider than screenShort; if none is wider, the loop ends on the last,
     * widest size, and an empty list gives null. getPictureSize works the same way.
     */
    public Camera.Size getPreviewSize(List<Camera.Size> list, int screenShort){

        Collections.sort(list,sizeComparator);

        Camera.Size previewSize = null;
        for (int i = 0; i < list.size(); i++){
            previewSize = list.get(i);
            if (previewSize.width > screenShort){
                break;
            }
        }
        return previewSize;
    }

    public Camera.Size getPictureSize(List<Camera.Size> list, int screenShort){

        Collections.sort(list,sizeComparator);

        Camera.Size previewSize = null;
        for (int i = 0; i < list.size(); i++){
            previewSize = list.get(i);
            if (previewSize.width > screenShort){
                break;
            }
        }
        return previewSize;

    }

    public boolean equalRate(Camera.Size s, float rate){
        float r = (float) (s.width) / (float) (s.height);
        if ( Math.abs(r - rate) <= 0.2)
        {
            return true;
        }
        else{
            return false;
        }
    }

    public void printSupportFocusMode(Camera.Parameters params){
        List<String> focusModes = params.getSupportedFocusModes();
        for (String mode : focusModes){
            CAMLog.i(TAG, "focusModes--" + mode);
        }

    }

    /**
     * Compares by width only and ignores height, so sizes of equal width compare equal;
     * Collections.sort is stable, so such sizes keep their input order.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size>
    {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2)
        {
            if (size1 == null || size2 == null)
            {
                return 0;
            }

            if (size1.width == size2.width)
            {
                return 0;
            }
            else if (size1.width > size2.width)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }

    }
}
