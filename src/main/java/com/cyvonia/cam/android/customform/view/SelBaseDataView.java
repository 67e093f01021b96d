/*
 * A removable chip for one chosen base-data item: it inflates a layout showing the bean's name,
 * and its code too when addition is true. Clicking the chip's body reports the chip and its bean
 * to a RemoveListener. The listener is used without a null check, so a null listener fails on the
 * first click.
 */
package com.cyvonia.cam.android.customform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.phone.R;

public class SelBaseDataView extends RelativeLayout {

	private RelativeLayout lay;
	private LinearLayout body;
	private TextView nameTv;
	private BaseDataBean data;
	private RemoveListener listener;

	public SelBaseDataView(Context context, RemoveListener listener,
			BaseDataBean bean, boolean addition) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout's root gets no layout params from the XML;
		// addView at the end attaches it to this view with default params.
		lay = (RelativeLayout) inflater.inflate(R.layout.select_basedata_view,
				null);
		body = (LinearLayout) lay.findViewById(R.id.data_view_body);
		nameTv = (TextView) lay.findViewById(R.id.data_name_tv);
		TextView additionTv= (TextView) lay.findViewById(R.id.data_addition_tv);
		nameTv.setText(bean.name);
		// With addition, the code shows under the name, as on the list's rows.
		additionTv.setText(bean.code);
		additionTv.setVisibility(addition ? View.VISIBLE : View.GONE);

		// The body is always put in its selected state, so any selector background on it draws as
		// chosen.
		body.setSelected(true);
		body.setOnClickListener(new BtnOnclick());
		data = bean;
		this.listener = listener;
		this.addView(lay);
	}

	public interface RemoveListener {
		public void onRemove(SelBaseDataView view, BaseDataBean data);
	}

	private class BtnOnclick implements OnClickListener {

		@Override
		public void onClick(View view) {
			// The chip does not remove itself. The listener gets both this view and its bean and
			// decides what to do.
			listener.onRemove(SelBaseDataView.this, data);
		}

	}

}
