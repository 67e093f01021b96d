/*
 * Builds the view that shows a submitted phone-number change request: its state, old and new
 * numbers, apply time and, when rejected, the reason. The constructor inflates the layout, sizes
 * every row from the app's LayoutProportion, wires both buttons and then adds the layout to
 * itself. The owner later calls initForm with the record, and calls showButton and showLayout to
 * choose which controls are visible. The again button hands control back to the hosting
 * ProfileEditingActivity. The repeal button asks for confirmation and then posts a revoke request
 * whose result goes to the handler given at construction.
 */
package com.cyvonia.cam.android.phone.view.alterPhone;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.BodyBase;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AlterPhoneForm extends BodyBase {
	private RelativeLayout body;
	private RelativeLayout bodyformLay;
	private RelativeLayout state_lay;
	private RelativeLayout oldphone_lay;
	private RelativeLayout newphone_lay;
	private RelativeLayout time_lay;
	private RelativeLayout reason_lay;
	private RelativeLayout top_blank;
	private RelativeLayout repeal_lay;

	private RelativeLayout state_left;
	private RelativeLayout oldphone_left;
	private RelativeLayout newphone_left;
	private RelativeLayout reason_left;
	private RelativeLayout time_left;

	private TextView state_result;
	private TextView phone_old_number;
	private TextView phone_new_number;
	private TextView time_result;
	private TextView reason;
	private Button again_button;
	private RelativeLayout again_lay;

	private Button repeal_button;

	private CAMApp app;
	private RequestURL requestUrl;
	private Context context;
	/**
	 * The hosting activity; the constructor casts the context to it, so this view can only be
	 * created inside a ProfileEditingActivity.
	 */
	private ProfileEditingActivity sActivity;
	/**
	 * Receives the outcome of the revoke request and is passed straight to RepealAlterPhoneTask.
	 */
	private Handler repealHandler;
	
	private LayoutProportion Proportion;

	public AlterPhoneForm(Context context, CAMApp app, Handler handler,
			RequestURL url) {
		super(context);
		this.context = context;
		this.sActivity = (ProfileEditingActivity) context;
		// app must be assigned before initView runs, because setProportion reads
		// app.getProportion().
		this.app = app;
		requestUrl = url;
		repealHandler = handler;
		body = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.alterphone_form, null);
		// Views are looked up and sized before the inflated layout is attached with addView.
		initView();
		addView(body);
	}

	private void initView() {
		bodyformLay = (RelativeLayout) body.findViewById(R.id.form_lay);
		state_lay = (RelativeLayout) body.findViewById(R.id.state_lay);
		state_left = (RelativeLayout) body.findViewById(R.id.state_left);
		oldphone_lay = (RelativeLayout) body.findViewById(R.id.oldphone_lay);
		reason_lay = (RelativeLayout) body.findViewById(R.id.reason_lay);
		oldphone_left = (RelativeLayout) body.findViewById(R.id.oldphone_left);
		newphone_lay = (RelativeLayout) body.findViewById(R.id.newphone_lay);
		newphone_left = (RelativeLayout) body.findViewById(R.id.newphone_left);
		reason_left = (RelativeLayout) body.findViewById(R.id.reason_left);
		time_lay = (RelativeLayout) body.findViewById(R.id.time_lay);
		time_left = (RelativeLayout) body.findViewById(R.id.time_left);
		repeal_lay = (RelativeLayout) body.findViewById(R.id.repeal_lay);
		again_lay = (RelativeLayout) body.findViewById(R.id.again_lay);

		state_result = (TextView) body.findViewById(R.id.state_result);
		phone_old_number = (TextView) body.findViewById(R.id.phone_old_number);
		phone_new_number = (TextView) body.findViewById(R.id.phone_new_number);
		time_result = (TextView) body.findViewById(R.id.time_result);
		reason = (TextView) body.findViewById(R.id.reason_result);

		top_blank = (RelativeLayout) body.findViewById(R.id.top_blank);
		repeal_button = (Button) body.findViewById(R.id.repeal);
		again_button = (Button) body.findViewById(R.id.again);

		setProportion();
	}

	public void initForm(HashMap<String, Object> map, int result) {
		// result selects the state text: 0 is pending, 1 is approved and 2 is rejected, which is
		// the only case that also shows map's "reason". Any other value leaves the state and
		// reason texts unchanged, but the numbers and the time are still filled in.
		if (result==0) {
			state_result.setText("待审批");
		} else if (result == 1) {
			state_result.setText("同意");
		} else if (result == 2) {
			state_result.setText("驳回");
			reason.setText((String) map.get("reason"));
		}
		// The values for oldphone, newphone and applytime are cast to String, so a value of any
		// other type throws ClassCastException.
		phone_old_number.setText((String) map.get("oldphone"));
		phone_new_number.setText((String) map.get("newphone"));
		time_result.setText((String) map.get("applytime"));
	}

	private void setProportion() {
		Proportion = app.getProportion();
		// The form and both buttons share leaveTableW so the buttons line up with the table; the
		// reason row uses its own, taller height.
		bodyformLay.getLayoutParams().width = Proportion.leaveTableW;
		state_lay.getLayoutParams().height = Proportion.tableRowH;
		oldphone_lay.getLayoutParams().height = Proportion.tableRowH;

		newphone_lay.getLayoutParams().height = Proportion.tableRowH;
		time_lay.getLayoutParams().height = Proportion.tableRowH;
		reason_lay.getLayoutParams().height = Proportion.tableRowH_Reason;
		top_blank.getLayoutParams().height = Proportion.top_margin;
		repeal_lay.getLayoutParams().height = Proportion.submitlay_h;
		again_lay.getLayoutParams().height = Proportion.submitlay_h;

		// Every row's label column gets the same width, so the values start in one column.
		state_left.getLayoutParams().width = Proportion.rowLeft_W;
		oldphone_left.getLayoutParams().width = Proportion.rowLeft_W;
		newphone_left.getLayoutParams().width = Proportion.rowLeft_W;
		time_left.getLayoutParams().width = Proportion.rowLeft_W;
		reason_left.getLayoutParams().width = Proportion.rowLeft_W;

		reason.getLayoutParams().width = Proportion.edit_W;

		repeal_button.getLayoutParams().width = Proportion.leaveTableW;
		repeal_button.getLayoutParams().height = Proportion.submitH;
		again_button.getLayoutParams().width = Proportion.leaveTableW;
		again_button.getLayoutParams().height = Proportion.submitH;

		// Both listeners are attached during construction: repeal opens the confirmation dialog,
		// and again calls sActivity.setView().
		repeal_button.setOnClickListener(new repealForm());
		again_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sActivity.setView();
			}
		});

	}

	class repealForm implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			showConfirmLDialog();
		}

	}

	public void setButtonText(String text) {
		again_button.setText(text);
	}

	public void showButton(boolean show_again) {
		// Exactly one of the two buttons is visible at a time.
		if (show_again) {
			again_button.setVisibility(View.VISIBLE);
			repeal_button.setVisibility(View.GONE);
		} else {
			again_button.setVisibility(View.GONE);
			repeal_button.setVisibility(View.VISIBLE);
		}
	}

	public void showLayout(boolean show_again_lay) {
		// initForm fills the reason text only for result 2; this controls whether that row is
		// shown at all.
		if (show_again_lay) {
			reason_lay.setVisibility(View.VISIBLE);
		} else {
			reason_lay.setVisibility(View.GONE);
		}
	}

	private void showConfirmLDialog() {
		final CustomDialog mDialog = new CustomDialog(context);
		RelativeLayout dialogbox = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_confirm, null);
		TextView info = (TextView) dialogbox
				.findViewById(R.id.dialog_confirm_text);
		info.setText("确定要撤销变更手机号申请吗？");
		mDialog.setTitle("提示");
		mDialog.setView(dialogbox);
		mDialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only confirming sends the request; the negative button just dismisses the
				// dialog.
				mDialog.dismiss();
				// 发送网络请求
				HttpPost httpPost = new HttpPost(
						requestUrl.req(RequestURL.Path.AlterPhone));
				// The body is the JSON object {"action":3}, encoded as UTF-8 and posted to the
				// AlterPhone path from RequestURL.
				JSONObject obj = new JSONObject();
				try {
					obj.put("action", 3);
				} catch (Exception e) {
				}
				StringEntity entity = null;
				try {
					entity = new StringEntity(obj.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpPost.setEntity(entity);

				// The request runs in RepealAlterPhoneTask, which is given the constructor's
				// handler; the third argument is null.
				new RepealAlterPhoneTask(context, repealHandler, null)
						.execute(new HttpJson(httpPost));
			}
		});
		mDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}

	@Override
	public void doAsyncTask() {
	}

}
