/*
 * Forwards Baidu location fixes to a RefreshLocationListener. A fix with any nonzero coordinate
 * passes straight through, while fixes with both coordinates zero are throttled.
 * setRefreshLocationistener must be called before fixes arrive, because the callback is invoked
 * without a null check.
 */
package com.cyvonia.cam.android.newlog.event;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.cyvonia.cam.android.phone.util.Helper;

public class AdressListener extends BDAbstractLocationListener{
    
    /**
     * Counts zero-coordinate fixes since the last one was forwarded; a nonzero fix does not reset
     * it.
     */
    private int mapRequestLocation = 0;
    
    private RefreshLocationListener mRefreshLocationistener = null;
    
    public void setRefreshLocationistener(
            RefreshLocationListener _mRefreshLocationistener) {
        this.mRefreshLocationistener = _mRefreshLocationistener;
    }
    

    @Override
    public void onReceiveLocation(BDLocation location) {
        if(null != location){
            if(Helper.isZero(location.getLongitude())
                    && Helper.isZero(location.getLatitude())){
                // 经纬度为零时，只在计数到达后才刷新一次
                if(mapRequestLocation++ != 3){
                    // The post-increment compares the old value, so 0, 1 and 2 return here and
                    // only every fourth zero fix reaches the refresh below.
                    return;
                }
                mapRequestLocation = 0;
                mRefreshLocationistener.onRefreshMap(location); 
            }else{
                mRefreshLocationistener.onRefreshMap(location); 
            }
        }
    }
    
    public interface RefreshLocationListener{         
        public void onRefreshMap(BDLocation location);   
    }

}
