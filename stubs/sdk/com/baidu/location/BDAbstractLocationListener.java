/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the abstract listener that
 * LocationClient hands each location to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
