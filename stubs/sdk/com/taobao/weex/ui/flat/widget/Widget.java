/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): a component drawn flat, without a view of its own.
 */
package com.taobao.weex.ui.flat.widget;

public interface Widget {
}
