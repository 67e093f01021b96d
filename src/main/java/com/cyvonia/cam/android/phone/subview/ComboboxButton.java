/*
 * Button that remembers its position in a Combobox list, read back through getCamId when clicked.
 */
package com.cyvonia.cam.android.phone.subview;

import android.content.Context;
import android.widget.Button;

public class ComboboxButton extends Button {

    private int camId;

    public ComboboxButton(Context context, int id) {
        super(context);
        camId = id;
        setPadding(0, 0, 0, 0);
    }

    public int getCamId() {
        return camId;
    }

}
