/*
 * Serializable action definition: an action string, display name, int color, input rows, input
 * types and a closeform flag.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FlowAction implements Serializable{
    public String action;
    public String name;
    public int color;
    public ArrayList<FlowRowbean> rows;
    public ArrayList<FlowTypeInfo> types;
    public boolean closeform;

    // -1 means no color; otherwise force full alpha
    private int parseColor(int color) {
        // Example: 0x123456 becomes 0xFF123456. -1 is 0xFFFFFFFF, which would already be opaque
        // white, so it is caught first and mapped to 0.
        if (color == -1) {
            return 0;
        }
        return color | 0xff000000;
    }
}
