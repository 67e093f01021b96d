/*
 * Edits one extended field of a row record that arrives in the intent, either as free text (type
 * 1) or as a date kept as epoch milliseconds in a string. onCreate reads the bean and edit flag,
 * then builds the title, views, listeners and values in that order; initValue needs the views that
 * initView creates. The agree button posts the new value as a JSON message through AlterTask,
 * whose onPostExecute updates the bean and the app-wide row-setting map and returns the bean as
 * the activity result. The reject button withdraws a pending change through RepealTask and
 * repealHandler, while the date picker feeds dateTv and the shared date field through dateHandler.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.RepealTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.modle.RowBean;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ExtendsRowEdittingActivity extends NavigationBaseActivity {

	private EditText rowEdit = null;
	private TextView reasonTv;
	private TextView dateTv;
	private Button agreeBtn, rejectBtn;
	private RowBean bean = null;
	private DatePickerDialog dateDialog;
	/**
	 * Set by the picker's negative button so that an onDateSet call arriving after it is skipped;
	 * reset at each showDate and after one call has been skipped.
	 */
	private boolean cancel = false;
	private boolean enableEdit;
	/**
	 * Milliseconds of the picked date, written only by dateHandler; it stays 0 until a date is
	 * picked, which the submit check treats as no input.
	 */
	private long date;
	private LinearLayout layout;
	private LayoutProportion lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lp = CAMApp.getInstance().getProportion();
		// initTitle reads bean without a null check, so the intent must carry this extra.
		bean = (RowBean) getIntent().getSerializableExtra("row_bean");
		// Editing is allowed when the extra is absent.
		enableEdit = getIntent().getBooleanExtra("enable_edit", true);

		initTitle();
		initView();
		initEvent();
		initValue();
	}

	private void initTitle() {
		if (enableEdit) {
			title.setText("修改" + bean.getName());
		} else {
			title.setText(bean.getName());
		}

	}

	private void initEvent() {

		agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String changeValue = "";
				// Text rows submit the trimmed input; other rows submit the picked milliseconds as
				// a string, so an unpicked date gives "0".
				if (bean.getType() == 1) {
					changeValue = rowEdit.getText().toString().trim();
				} else {
					changeValue = "" + date;
				}
				// The "0" test rejects a date row submitted before any date was picked.
				if (StringUtil.isEmpty(changeValue)
						|| changeValue.equals("0")) {
					T.showShort(ExtendsRowEdittingActivity.this,
							"未输入任何内容");
					return;
				}

				// Text is compared with the current content only when content exists; for dates,
				// equals(null) is false, so a row with no content always passes.
				if (bean.getType() == 1) {
					if (bean.getContent() != null
							&& changeValue.equals(bean.getContent())) {
						T.showShort(ExtendsRowEdittingActivity.this,
								"您未做任何修改");
						return;
					}
				} else {
					if (changeValue.equals(bean.getContent())) {
						T.showShort(ExtendsRowEdittingActivity.this,
								"您未做任何修改");
						return;
					}

				}

				// The overlay blocks input while the request runs; AlterTask.onPostExecute hides
				// it again.
				baffleLayer.setVisibility(View.VISIBLE);
				try {
					HttpPost request = new HttpPost(CAMApp.getInstance()
							.getRequestUrl().req(RequestURL.Path.ChatOperation));
					// No handler or task map is passed, so the response is handled only in
					// AlterTask.onPostExecute.
					AlterTask alterTask = new AlterTask(
							ExtendsRowEdittingActivity.this, null, null);

					// Builds
					// {"message":{"kind":3,"type":1,"body":{"extendfield":{"code":…,"content":…}}}}.
					JSONObject jsonObject = new JSONObject();
					JSONObject messageJson = new JSONObject();
					JSONObject bodyJson = new JSONObject();
					JSONObject extendjson = new JSONObject();
					extendjson.put("code", bean.getCode());
					extendjson.put("content", changeValue);
					bodyJson.put("extendfield", extendjson);
					messageJson.put("kind", 3);
					messageJson.put("type", 1);
					messageJson.put("body", bodyJson);

					jsonObject.put("message", messageJson);
					StringEntity entity = new StringEntity(
							jsonObject.toString(), "utf-8");
					request.setEntity(entity);
					HttpJson httpJson = new HttpJson(request);
					alterTask.execute(httpJson);
				} catch (Exception e) {
				}

			}
		});
		rejectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// repealHandler receives what 0 on success or what 1 with an error text, and hides
				// this overlay in both cases.
				baffleLayer.setVisibility(View.VISIBLE);
				RepealTask repealTask = new RepealTask(
						ExtendsRowEdittingActivity.this, repealHandler, null);
				repealTask.repeal(bean.getCode());

			}
		});
		dateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDate();
			}
		});
	}

	private void initValue() {
		if (bean != null) {
			// The length limit is applied even to date rows, where rowEdit is hidden.
			rowEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					bean.getMaxLength()) });
			if (bean.getType() == 1) {
				setEditValue();
				dateTv.setVisibility(View.GONE);
				rowEdit.setVisibility(View.VISIBLE);
			} else {
				setDate();
				dateTv.setVisibility(View.VISIBLE);
				rowEdit.setVisibility(View.GONE);
			}
			if (enableEdit) {
				rowEdit.setHint("请输入" + bean.getName());
				agreeBtn.setVisibility(View.VISIBLE);
				// State 0 has no pending change, so only agree shows, labelled by whether the
				// field needs audit; state 1 has a pending change that can only be withdrawn;
				// state 2 shows the rejection reason if any and allows both resubmitting and
				// withdrawing.
				switch (bean.getState()) {
				case 0:
					agreeBtn.setVisibility(View.VISIBLE);
					rejectBtn.setVisibility(View.GONE);
					if (bean.isaudit()) {
						agreeBtn.setText("提交审核");
					} else {
						agreeBtn.setText("保存");
					}
					break;
				case 1:
					agreeBtn.setVisibility(View.GONE);
					rejectBtn.setVisibility(View.VISIBLE);
					break;
				case 2:
					if (!StringUtil.isEmpty(bean.getReason())) {
						reasonTv.setText("驳回原因：" + bean.getReason());
						reasonTv.setVisibility(View.VISIBLE);
					} else {
						reasonTv.setVisibility(View.GONE);
					}
					agreeBtn.setVisibility(View.VISIBLE);
					rejectBtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			} else {
				// The read-only path disables the text box and detaches the date click so the
				// picker cannot open.
				rowEdit.setEnabled(enableEdit);
				if (!enableEdit) {
					dateTv.setOnClickListener(null);
				}
				dateTv.setOnClickListener(null);

				agreeBtn.setVisibility(View.GONE);
				rejectBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * State 0 shows the committed content; states 1 and 2 show the pending newContent.
	 */
	public void setEditValue() {
		switch (bean.getState()) {
		case 0:
			rowEdit.setText(bean.getContent());
			break;
		case 1:
			rowEdit.setText(bean.getNewContent());
			break;
		case 2:
			rowEdit.setText(bean.getNewContent());
			break;
		default:
			break;
		}
	}

	/**
	 * Stored values are parsed as milliseconds; a value of 0 or less leaves dateTv unchanged, and
	 * a non-numeric string makes Long.parseLong throw NumberFormatException.
	 */
	private void setDate() {
		switch (bean.getState()) {
		case 0:
			if (!StringUtil.isEmpty(bean.getContent())) {
				long time = Long.parseLong(bean.getContent());
				if (time > 0) {
					String content = DateFormatUtil.LEAVE_DATE_FORMATE
							.format(new Date(time));
					dateTv.setText(content);
				}
			} else {
				dateTv.setText("");
			}
			break;
		case 1:
			if (!StringUtil.isEmpty(bean.getNewContent())) {
				long time = Long.parseLong(bean.getNewContent());
				if (time > 0) {

					String content = DateFormatUtil.LEAVE_DATE_FORMATE
							.format(new Date(time));
					dateTv.setText(content);
				}
			} else {
				dateTv.setText("");
			}
			break;
		case 2:
			if (!StringUtil.isEmpty(bean.getNewContent())) {
				long time = Long.parseLong(bean.getNewContent());
				if (time > 0) {

					String content = DateFormatUtil.LEAVE_DATE_FORMATE
							.format(new Date(time));
					dateTv.setText(content);
				}
			} else {
				dateTv.setText("");
			}
			break;
		default:
			break;

		}

	}

	public void showDate() {
		cancel = false;
		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
				if (!cancel) {
					// The picker's month is zero-based, so 1 is added and day and month are
					// zero-padded: year 2024, month index 2, day 5 gives "2024-03-05".
					String temp = arg1 + "-";
					if (arg2 + 1 <= 9) {
						temp += "0" + (arg2 + 1) + "-";
					} else {
						temp += (arg2 + 1) + "-";
					}
					if (arg3 <= 9) {
						temp += "0" + arg3;
					} else {
						temp += arg3;
					}
					// The text goes through dateHandler, which also converts it to milliseconds
					// for the date field.
					Message message = new Message();
					message.obj = temp;
					message.what = 1;

					dateHandler.sendMessage(message);
				} else {
					cancel = false;
				}
				dateDialog.dismiss();
			}
		};
		// The picker opens on the date already shown, parsed as yyyy-MM-dd, or on today when
		// dateTv is empty.
		String time = dateTv.getText().toString();

		if (time != null && !time.equals("")) {

			Date date = getLongDate(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			dateDialog = new DatePickerDialog(this, onDateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));

		} else {
			Calendar c = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, onDateSetListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		// This button only sets the flag; onDateSet still dismisses the dialog if it is called.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
					}
				});

		dateDialog.show();
	}

	/**
	 * Parses a yyyy-MM-dd string; on a parse failure it logs and returns null.
	 */
	public static Date getLongDate(String time) {
		Date date = null;
		SimpleDateFormat serverformat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			date = serverformat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			CAMLog.v("respone", "转换异常");
		}
		return date;
	}

	/**
	 * Handles the save response on the UI thread and reads the activity's bean, rowEdit and date
	 * fields directly.
	 */
	public class AlterTask extends BaseAsyncTask {
		public AlterTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task leaves the overlay visible because it returns before the final
			// hide.
			if (isCancelled()) {
				return;
			}
			// Helper.check decides success; on failure the server's text is shown and the screen
			// stays open.
			if (Helper.check(result)) {

				Intent data = new Intent();
				// Audited fields keep the new value in newContent with state 1 (pending); others
				// overwrite content with state 0.
				String updateValue = rowEdit.getText().toString().trim();
				String toastString = "保存成功";

				if (bean.isaudit()) {
					toastString = "提交成功";
					if (bean.getType() == 1) {
						bean.setNewContent(updateValue);
					} else {
						bean.setNewContent("" + date);
					}
					bean.setState(1);
				} else {
					if (bean.getType() == 1) {
						bean.setContent(updateValue);
					} else {
						bean.setContent("" + date);
					}

					bean.setState(0);
				}

				T.showShort(ExtendsRowEdittingActivity.this,
						toastString);
				data.putExtra("row_bean", bean);
				setResult(RESULT_OK, data);
				// The app-wide entry with the same code is kept in step; for fields without audit
				// only its state is reset, not its content.
				RowSettringBean rowSetting = (RowSettringBean) CAMApp.getInstance()
						.getRowSettingMap().get(bean.getCode());
				if (rowSetting != null) {
					if (rowSetting.isaudit()) {
						if (bean.getType() == 1) {
							rowSetting.setNewContent(updateValue);
						} else {
							rowSetting.setNewContent("" + date);
						}

						rowSetting.setState(1);
					} else {
						rowSetting.setState(0);
					}
				}

				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			} else {
				// Prefers "explanation", falls back to "message", and may show an empty toast if
				// both are missing.
				String errorMeg = result.optString("explanation", "");
				if (errorMeg.equals("")) {
					errorMeg = result.optString("message", "");
				}
				T.showShort(ExtendsRowEdittingActivity.this, errorMeg);

			}
			baffleLayer.setVisibility(View.GONE);
		}

	}

	/**
	 * On success the pending change is dropped by returning the state to 0; newContent on the bean
	 * is left as it was.
	 */
	private Handler repealHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Intent data = new Intent();
				bean.setState(0);
				data.putExtra("row_bean", bean);
				setResult(RESULT_OK, data);
				RowSettringBean rowSetting = (RowSettringBean) CAMApp.getInstance()
						.getRowSettingMap().get(bean.getCode());
				if (rowSetting != null) {
					rowSetting.setState(0);
				}

				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

				break;
			case 1:
				T.showShort(ExtendsRowEdittingActivity.this,
						(String) msg.obj);
				break;
			}

			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	/**
	 * Stores the picked day's milliseconds from ApplyUtil.getLongDate in the date field that the
	 * submit path reads.
	 */
	Handler dateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String date = (String) msg.obj;
			dateTv.setText(date);
			ExtendsRowEdittingActivity.this.date = ApplyUtil
					.getLongDate(date);

			super.handleMessage(msg);

		};
	};

	/**
	 * Inflates the edit layout into body and sizes it from LayoutProportion; heights use 0.9 of
	 * more_itemH, so more_itemH 100 gives 90 px.
	 */
	private void initView() {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.extend_row_edit_view, null);
		reasonTv = (TextView) layout.findViewById(R.id.row_reject_reason);
		dateTv = (TextView) layout.findViewById(R.id.row_date_tv);
		rowEdit = (EditText) layout.findViewById(R.id.row_edit);
		agreeBtn = (Button) layout.findViewById(R.id.row_agree_btn);
		rejectBtn = (Button) layout.findViewById(R.id.row_reject_btn);
		body.addView(layout, Helper.fillparent);
		reasonTv.getLayoutParams().width = lp.staff_nameW;
		rowEdit.getLayoutParams().width = lp.staff_nameW;
		rowEdit.setMinimumHeight((int) (lp.more_itemH * 0.9));

		dateTv.getLayoutParams().height = (int) (lp.more_itemH * 0.9);
		agreeBtn.getLayoutParams().width = lp.submitW;
		agreeBtn.getLayoutParams().height = lp.submitH;
		rejectBtn.getLayoutParams().width = lp.submitW;
		rejectBtn.getLayoutParams().height = lp.submitH;

	}

}
