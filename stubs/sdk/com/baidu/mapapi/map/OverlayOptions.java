/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: what an overlay is made from.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    int zIndex;
    boolean visible = true;
    Bundle extraInfo;

    abstract Overlay create(BaiduMap map);
}
