/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: the answer of a route search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {
    List<RouteLine> routeLines = new ArrayList<>();

    public List<RouteLine> getRouteLines() {
        return routeLines;
    }
}
