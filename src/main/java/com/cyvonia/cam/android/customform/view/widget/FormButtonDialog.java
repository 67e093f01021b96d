/*
 * Shows a dialog, styled with BtnDialog_Style, whose body is a column of FormButton views
 * collected through addBtn. The buttons are placed in the layout only in onCreate, so they must be
 * added before the dialog is first shown; buttons added later stay in the list and are not
 * displayed.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class FormButtonDialog extends Dialog {
  private Context context;
  private List<FormButton> btns;
  private LinearLayout body;

  public FormButtonDialog(@NonNull Context context) {
    super(context, R.style.BtnDialog_Style);
    this.context = context;
    btns = new ArrayList<>();
  }

  public void addBtn(FormButton btn){
    btns.add(btn);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.customform_button_dialog);

    body = findViewById(R.id.customform_btn_body);
    if (btns != null && btns.size() > 0) {
      for(FormButton button : btns){
        // Every button's background is replaced by the all-corner drawable, overriding any
        // background the caller set.
        button.setBackgroundResource(R.drawable.item_allcorner_bg);
        body.addView(button);
      }
    }
  }


}
