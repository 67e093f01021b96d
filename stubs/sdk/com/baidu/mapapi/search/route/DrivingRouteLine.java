/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: a driving route.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
}
