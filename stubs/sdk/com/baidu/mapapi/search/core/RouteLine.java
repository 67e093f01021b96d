/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: a route found by a route search.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {
    protected List<LatLng> points = new ArrayList<>();
    protected int distance;
    protected int duration;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
