/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): a component that may be drawn flat.
 */
package com.taobao.weex.ui.flat;

import com.taobao.weex.ui.flat.widget.Widget;

public interface FlatComponent<T extends Widget> {
    boolean promoteToView(boolean checkAncestor);

    T getOrCreateFlatWidget();
}
