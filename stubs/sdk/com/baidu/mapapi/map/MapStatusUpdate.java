/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: a change of the map's status.
 */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {
    abstract MapStatus apply(MapStatus current, int width, int height);
}
