/*
 * Provides an editable group-name field with a clear button and a live "length/20" counter. The
 * constructor inflates the layout, sets the row width from the proportion data, and wires up the
 * clear button and a TextWatcher. The watcher keeps the counter and the clear button in step with
 * the text, whether it changes by typing, by setGroupName or by the clear button.
 */
package com.cyvonia.cam.android.communication.group.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

public class AlterDiscussionGroup extends RelativeLayout {
	/**
	 * Appended to the current length to form the counter text, so 7 characters shows "7/20".
	 */
	private static final String LIMIT = "/20";
	private Context mContext;
	private LayoutInflater inflater;
	private RelativeLayout body;
	private LayoutProportion proportion;
	private RelativeLayout groupNameLay;
	private EditText groupNameEdit;
	private ImageView deleteGroupName;
	private TextView count;
	private Group group;

	public AlterDiscussionGroup(Context context, LayoutProportion proportion,
			Group group) {
		super(context);
		this.mContext = context;
		this.proportion = proportion;
		this.group = group;

		inflater = LayoutInflater.from(mContext);
		body = (RelativeLayout) inflater.inflate(R.layout.alter_group_name,
				null);
		groupNameLay = (RelativeLayout) body
				.findViewById(R.id.group_name_lay);
		groupNameEdit = (EditText) body.findViewById(R.id.group_name_edit);
		deleteGroupName = (ImageView) body
				.findViewById(R.id.delete_group_name);
		count = (TextView) body.findViewById(R.id.number_text);
		groupNameLay.getLayoutParams().width=proportion.groupBodyW;
		deleteGroupName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") also fires afterTextChanged, which hides this button and resets the
				// counter. The explicit reset that follows gives the same "0/20".
				groupNameEdit.setText("");
				count.setText("0"+LIMIT);
			}
		});

		addView(body);

		groupNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Inside this method, count means the counter TextView field. Only onTextChanged
				// has a parameter of that name that shadows it.
				String str = s.toString();
				if (null == str || str.length() == 0) {
					deleteGroupName.setVisibility(View.GONE);
					count.setText("0"+LIMIT);
				} else {
					// The clear button shows only while there is text, so "abc" shows it and sets
					// "3/20".
					deleteGroupName.setVisibility(View.VISIBLE);
					String text = str.length() + LIMIT;
					count.setText(text);
				}
			}
		});
	}

	/**
	 * Setting the name goes through the same watcher, so the counter and clear button update too.
	 */
	public void setGroupName(String name) {
		groupNameEdit.setText(name);
	}

	public String getText() {
		return groupNameEdit.getText().toString();
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideInput(){
		Helper.hideInputMethod(mContext, groupNameEdit);
	}
}
