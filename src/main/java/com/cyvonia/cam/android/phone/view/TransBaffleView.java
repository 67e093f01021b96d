/*
 * Wraps the trans_baffle_plate layout: the constructor inflates it without a parent and adds it as
 * this view's only child.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.R;

public class TransBaffleView extends RelativeLayout{
 public TransBaffleView(Context context) {
  super(context);
  RelativeLayout RL = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.trans_baffle_plate, null);
  addView(RL);
 }
}
