/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: the edge of a shape.
 */
package com.baidu.mapapi.map;

public final class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
