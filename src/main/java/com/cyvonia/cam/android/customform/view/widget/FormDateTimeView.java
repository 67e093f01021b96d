/*
 * Renders one custom-form date/time field and keeps its value in a CustfFormRowData shared by the
 * view and its click handler. setData shows the stored time in a format taken from the row, or
 * else from the field's dateFormat code, and applies the row's enabled or visible state. A tap
 * opens CustomDatePicker through DateTimeOnClick, and the picked time is written back into
 * custfData, which is created on the first pick if setData never ran. getTime reads the value for
 * submission, uses negative sentinel values and flags missing required values on the host
 * activity.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormDateTimeView extends RelativeLayout {
  private Context mContext;
  private RelativeLayout body, rl_starttime;

  private TextView tv_title, tv_start_time;
  private View divider_center;
  private LayoutProportion lp;
  private CAMApp app;
  private CustfPluginItem param;
  private String itemId;
  /**
   * Set only when a pick creates custfData; later picks update only custfData.time.
   */
  public long time;
  public CustfFormRowData custfData;

  public FormDateTimeView(Context context, CAMApp app, CustfPluginItem data) {
    super(context);
    this.mContext = context;
    this.app = app;
    param = data;
    itemId = param.itemId;
    lp = app.getProportion();
    initView();
    initEvent();
  }

  private void initEvent() {
    // Fields with state 1 get no picker listener here; setData can still attach one when the row
    // state is 0.
    if (param.state != 1) {
      rl_starttime.setOnClickListener(new DateTimeOnClick(tv_start_time, param));
    }
  }

  /**
   * Returns -1 for a row with a state above 0 unless its value is driven, -2 when there is no row
   * data, and otherwise custfData.time. For example, a required field that was never picked and
   * never given data sets the host's message, if none is set yet, and returns -2.
   */
  public long getTime() {
    if (custfData != null && custfData.state > 0 && !custfData.isDriverValue) {
      return -1;
    }
    if (param.notNull) {
      if (custfData == null || custfData.time <= 0) {
        if (mContext instanceof CustomFormDetailActivity) {
          if (StringUtil.isEmpty(((CustomFormDetailActivity) mContext).hasError)) {
            ((CustomFormDetailActivity) mContext).hasError = "请选择" + param.name;
          }
        } else if (mContext instanceof CustomFormAuditActivity) {
          if (StringUtil.isEmpty(((CustomFormAuditActivity) mContext).hasError)) {
            ((CustomFormAuditActivity) mContext).hasError = "请选择" + param.name;
          }
        } else if (mContext instanceof AddScheduleActivity) {
          if (StringUtil.isEmpty(((AddScheduleActivity) mContext).hasError)) {
            ((AddScheduleActivity) mContext).hasError = "请选择" + param.name;
          }
        }
      }
    }

    if (custfData == null) {
      return -2;
    }
    return custfData.time;
  }

  /**
   * Picker listener for one text view. Its bounds are fixed when it is built, with the upper bound
   * at 2100-01-01 00:00.
   */
  private class DateTimeOnClick implements OnClickListener {
    private TextView tv;
    private String formatStr;
    private SimpleDateFormat fullDateFormat =
        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private String startTime, endTime = "2100-01-01 00:00";
    private String title = "到";
    private long selectedTime;
    private CustfPluginItem item;

    boolean hasDate = false;
    boolean hasTime = false;

    public DateTimeOnClick(TextView tv, CustfPluginItem item) {
      this.tv = tv;
      this.item = item;
      this.formatStr = CustfHelper.getDateFormatByType(item.dateFormat);
      // dateFormat 0 gives date only, 1 gives time only and 2 gives both; any other value leaves
      // both flags false.
      hasDate = item.dateFormat == 0 || item.dateFormat == 2;
      hasTime = item.dateFormat == 1 || item.dateFormat == 2;
      // With a positive minValueLong the lower bound is taken from custfData.time once custfData
      // has been set; before that the default lower bound is used.
      this.startTime = item.minValueLong > 0 && custfData != null ? fullDateFormat.format(new Date(custfData.time)) : "1900-01-01 00:00";
    }

    @Override
    public void onClick(View v) {
      // The picker opens at the stored time or the last pick, and at the current time when neither
      // is positive.
      if (custfData != null) {
        selectedTime = custfData.time;
      }
      if (selectedTime <= 0) {
        selectedTime = System.currentTimeMillis();
      }
      CustomDatePicker picker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
        @Override
        public void handle(String timeStr) {
          try {
            // The picker returns a "yyyy-MM-dd HH:mm" string. If parsing fails, the exception is
            // only printed and the field stays unchanged.
            selectedTime = fullDateFormat.parse(timeStr).getTime();
            CAMLog.d("MyDebug", "selected time:" + selectedTime);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setText(CustfHelper.formatTime(selectedTime, formatStr));
            if (null != custfData) {
              custfData.time = selectedTime;
            } else {
              time = selectedTime;
              custfData = new CustfFormRowData();
              custfData.itemId = item.itemId;
              custfData.itemType = item.itemType;
              custfData.time = time;
            }
            // Fields that drive other fields ask the detail activity to query them again after
            // every successful pick.
            if (param.isDrive && mContext instanceof CustomFormDetailActivity) {
              ((CustomFormDetailActivity) mContext).querDrive(param);
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
      }, startTime, endTime, title);
      picker.showSpecificTime(hasDate, hasTime);
      picker.setIsLoop(true);
      picker.show(CustfHelper.formatTime(selectedTime, "yyyy-MM-dd HH:mm"));
    }
  }

  public void setData(CustfFormRowData custfData) {
    this.custfData = custfData;
    SimpleDateFormat format = null;
    // A format string stored on the row takes precedence over the field's dateFormat code.
    if (!StringUtil.isEmpty(this.custfData.dateformat)) {
      format = new SimpleDateFormat(this.custfData.dateformat);
    } else {
      switch (param.dateFormat) {
        case 0:
          format = DateFormatUtil.LEAVE_DATE_FORMATE;
          break;
        case 1:
          format = DateFormatUtil.LEAVE_TIME_FORMATE;
          break;
        case 2:
          format = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE;
          break;
      }
    }
    if (this.custfData.time > 0) {
      tv_start_time.setText(format.format(new Date(this.custfData.time)));
    } else {
      tv_start_time.setText("");
    }

    // State 0 attaches a fresh listener, so its lower bound can use the row just set. State 1
    // disables the row so taps no longer open the picker, and state 2 hides the whole field.
    switch (custfData.state) {
      case 0:
        rl_starttime.setEnabled(true);
        rl_starttime.setOnClickListener(new DateTimeOnClick(tv_start_time, param));
        break;
      case 1:
        rl_starttime.setEnabled(false);
        break;
      case 2:
        this.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  private void initView() {
    body = (RelativeLayout) LayoutInflater.from(mContext)
        .inflate(R.layout.customform_plugin_datetime, this);
    tv_title = (TextView) body.findViewById(R.id.tv_title);
    tv_title.setText(param.name);
    rl_starttime = (RelativeLayout) body.findViewById(R.id.rl_starttime);
    divider_center = body.findViewById(R.id.divider_center);
    tv_start_time = (TextView) body.findViewById(R.id.tv_start_time);
    if (param != null) {
      if (param.state == 1) {
        rl_starttime.setEnabled(false);
      }
    }
  }
}
