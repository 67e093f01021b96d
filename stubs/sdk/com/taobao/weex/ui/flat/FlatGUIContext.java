/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): decides which components are drawn flat. With no flat
 * drawing here, every component keeps its own view.
 */
package com.taobao.weex.ui.flat;

import com.taobao.weex.ui.component.WXComponent;

public class FlatGUIContext {
    public boolean promoteToView(WXComponent component, boolean checkAncestor, Class<? extends WXComponent> type) {
        return true;
    }
}
