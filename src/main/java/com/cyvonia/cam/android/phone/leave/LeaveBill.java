/*
 * Builds a leave-request form as a RelativeLayout and lets the user fill it in, submit it, or view
 * an existing request read-only. The constructor inflates the layout, sizes rows from
 * LayoutProportion and wires listeners that hand work to the owning LeaveActivity through Handler
 * messages: date and time picks go to dateandtimeHandler, and leave-type queries, submissions and
 * repeals go to action. showData switches to read-only display of a DataLeave, with a grid of
 * uploaded and pending proof pictures. For a new bill, proof photos come from the camera or the
 * gallery. Results arrive through notifyChangePhoto (installed by setNotifyGridHandler) or through
 * the broadcast receiver, pass through CompressTask, and reach compressFinishHandler. isSubmiting
 * blocks repeat submits until finishSubmit or clearBill resets it.
 */
package com.cyvonia.cam.android.phone.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveActivity;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.leave.http.DataLeaveCompute;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The photo grid's path list ends with a placeholder entry, the string form of the choose_photo
 * drawable id, which acts as the add-photo tile; camIndex tracks its position.
 */
public class LeaveBill
  extends RelativeLayout
{
  /**
   * The `what` codes on the action handler: 1 asks the activity for leave-type choices, 2 carries
   * a DataLeaveCompute to submit, and 8 carries the id of the leave to repeal. STYLE_NULL and
   * STYLE_DATA match the 0 and 1 arguments of showStyle.
   */
  public static final int QUERY_LEAVE_TYPE = 1;
  public static final int REPEAL_LEAVE = 8;
  public static final int STYLE_DATA = 1;
  public static final int STYLE_NULL = 0;
  public static final int SUBMIT_LEAVE = 2;
  private Context mContext;
  /**
   * The constructor casts the context to LeaveActivity, so any other context throws
   * ClassCastException on construction.
   */
  private LeaveActivity camActivity;
  /**
   * Holds the last toast shown when the hour field reaches 24.
   */
  Toast inputToast;
  private CAMApp app;
  private Button leaveSubmit = null;
  private EditText leaveReason = null;
  private EditText totalday = null;
  private EditText totalhour = null;
  /**
   * One builder is reused for every validation dialog. It is not cancelable, so the user must
   * press its positive button, which runs availableSubmit and releases isSubmiting.
   */
  private AlertDialog.Builder mDialog = null;
  /**
   * Gets `what` 0 for the start row and 1 for the end row. `obj` holds the current date+time text,
   * or null when the row still shows today at its default hour.
   */
  private Handler dateandtimeHandler = null;
  private TextView leavetv_reason = null;
  private EditText leaveEd_reason = null;
  private TextView timeStart = null;
  private TextView dateStart = null;
  private TextView timeEnd = null;
  private TextView dateEnd = null;
  private TextView leaveType = null;
  private TextView applyStaffTv = null;
  private TextView leaveStaffTv = null;
  private TextView leaveTypeWarning = null;
  private TextView proveTip = null;
  private NoScrollGrid proveGrid = null;
  private Button repealLeave = null;
  private LinearLayout rowState = null;
  private RelativeLayout rowApplyStaff = null;
  private RelativeLayout rowLeaveStaff = null;
  private RelativeLayout rowType = null;
  private LinearLayout rowTime1 = null;
  private LinearLayout rowTime2 = null;
  private LinearLayout rowTimeAll = null;
  private LinearLayout rowReason = null;
  private LinearLayout photoGridLayout = null;
  private TableRow leaveStateRow = null;
  private TableRow leaveProveRow = null;
  private View division_stateTableRow = null;
  private View division_proveRow = null;
  private TextView leaveStateInfo = null;
  private Button stateButton = null;
  private LayoutProportion proportion = null;
  /**
   * The activity's handler for QUERY_LEAVE_TYPE, SUBMIT_LEAVE and REPEAL_LEAVE messages.
   */
  private Handler action;
  private RelativeLayout divisionSubmitTopMargin = null;
  private RelativeLayout divisionTableTopMargin = null;
  private TableLayout leaveTable = null;
  /**
   * Set when submit is pressed and cleared only by finishSubmit or clearBill, so a second press is
   * ignored until then.
   */
  private boolean isSubmiting = false;
  private AvailableSubmitButton availableSubmit = new AvailableSubmitButton();
  /**
   * True for a new, editable bill whose state row is hidden. False for a bill built to display an
   * existing request, with the state row shown and the time rows locked.
   */
  private boolean isNull;
  private ArrayList<String> mPhotoList = new ArrayList();
  /**
   * Stays null when the leave-proof directory path is empty. Camera captures are named inside it.
   */
  private File PHOTO_DIR = null;
  /**
   * Grid position of the add-photo placeholder, which equals the number of chosen photos while
   * below the maximum. It is capped at maxPhotoNum - 1 once isMax is set.
   */
  private int camIndex = 0;
  /**
   * Defaults to 3 and can be changed by setUpPicMaxCount. It is checked only when photos are added
   * or the grid is rebuilt.
   */
  private int maxPhotoNum = 3;
  /**
   * True once the photo count reached maxPhotoNum and the placeholder was removed, so every grid
   * click opens the viewer instead of the add dialog.
   */
  private boolean isMax = false;
  private NotifyImageChangeReceiver notifyImageChangeReceiver = null;
  private Dialog chooseAvatar = null;
  private PhotoShowAdapter imageShowAdapter;
  private int itemWidth;
  /**
   * Target file of the latest camera launch. Its path is read when result code 3023 arrives.
   */
  private File mCurrentPhotoFile;
  private String mFileName;
  public static final String INTENT_FILTER_BACK2LEAVEBILL = "intent_filter_back2leavebill";
  /**
   * The last request passed to showData, kept so notifyHistoryLeaveBillProgress can redraw it.
   */
  private DataLeave historyLeaveBill = null;
  /**
   * Passed as it stands to every DataLeaveCompute built on submit.
   */
  private ArrayList<Staff> leaveStaffs = new ArrayList();
  
  /**
   * Builds and wires every view once. The isNull flag decides between the editable new-bill layout
   * and the display layout, and the views are added as this layout's only child at the end.
   */
  public LeaveBill(Context context, boolean isNull, Handler dateandtimeHandler, LayoutProportion proportion, Handler action)
  {
    super(context);
    this.mContext = context;
    this.camActivity = ((LeaveActivity)context);
    this.app = ((CAMApp)this.mContext.getApplicationContext());
    this.dateandtimeHandler = dateandtimeHandler;
    this.proportion = proportion;
    this.action = action;
    this.isNull = isNull;
    this.mDialog = new AlertDialog.Builder(this.mContext);
    this.mDialog.setCancelable(false);
    // When no leave-proof directory path is available, a toast is shown and PHOTO_DIR stays null.
    String path = FileUtils.getLeaveProveImagePathDir();
    if (StringUtil.isEmpty(path)) {
      T.showShort(context, "存储卡不存在");
    } else {
      this.PHOTO_DIR = new File(path);
    }
    LayoutInflater Inflater = LayoutInflater.from(this.mContext);
    // Inflated without a parent; addView at the end of the constructor attaches it.
    RelativeLayout flipper = (RelativeLayout)Inflater.inflate(R.layout.flipper_view_2, null);
    
    this.divisionSubmitTopMargin = ((RelativeLayout)flipper.findViewById(R.id.division_submit_topmargin));
    this.divisionTableTopMargin = ((RelativeLayout)flipper.findViewById(R.id.division_leavetable_topmargin));
    
    // Row and button sizes come from LayoutProportion and replace the heights given in the layout
    // resource.
    this.divisionSubmitTopMargin.getLayoutParams().height = this.proportion.submit_marginTop;
    
    this.rowApplyStaff = ((RelativeLayout)flipper.findViewById(R.id.apply_staff_lay));
    this.rowLeaveStaff = ((RelativeLayout)flipper.findViewById(R.id.leave_staff_lay));
    
    this.rowLeaveStaff.getLayoutParams().height = this.proportion.tableRowH;
    this.rowApplyStaff.getLayoutParams().height = this.proportion.tableRowH;
    
    this.applyStaffTv = ((TextView)flipper.findViewById(R.id.apply_staff_text));
    this.leaveStaffTv = ((TextView)flipper.findViewById(R.id.leave_staff_text));
    
    this.rowState = ((LinearLayout)flipper.findViewById(R.id.row0));
    this.rowState.getLayoutParams().height = this.proportion.tableRowH;
    
    this.rowReason = ((LinearLayout)flipper.findViewById(R.id.row2));
    this.rowReason.getLayoutParams().height = this.proportion.tableRowH_Reason;
    
    this.leavetv_reason = ((TextView)flipper.findViewById(R.id.leavetv2));
    // Top padding that vertically centres one line of text within a table row
    int nPadding = (int)((this.proportion.tableRowH - this.leavetv_reason.getTextSize() * 1.4166F) / 2.0F);
    this.leavetv_reason.setPadding(0, nPadding, 0, 0);
    
    this.leaveEd_reason = ((EditText)flipper.findViewById(R.id.leave_reason));
    this.leaveEd_reason.setPadding(0, nPadding, 0, 0);
    
    this.rowType = ((RelativeLayout)flipper.findViewById(R.id.row1));
    this.rowType.getLayoutParams().height = this.proportion.tableRowH;
    
    this.rowTime1 = ((LinearLayout)flipper.findViewById(R.id.row3));
    this.rowTime1.getLayoutParams().height = this.proportion.tableRowH;
    
    this.rowTime2 = ((LinearLayout)flipper.findViewById(R.id.row4));
    this.rowTime2.getLayoutParams().height = this.proportion.tableRowH;
    
    this.rowTimeAll = ((LinearLayout)flipper.findViewById(R.id.row5));
    this.rowTimeAll.getLayoutParams().height = this.proportion.tableRowH;
    
    this.leaveProveRow = ((TableRow)flipper.findViewById(R.id.tableRowPic));
    
    this.photoGridLayout = ((LinearLayout)flipper.findViewById(R.id.photogrid_layout));
    this.photoGridLayout.getLayoutParams().height = this.proportion.tableRowH_Reason;
    
    this.proveTip = ((TextView)flipper.findViewById(R.id.proveTipText));
    this.proveGrid = ((NoScrollGrid)flipper.findViewById(R.id.leave_upload_photo_grid));
    this.division_proveRow = flipper.findViewById(R.id.upload_photo_devide);
    
    this.leaveTable = ((TableLayout)flipper.findViewById(R.id.table));
    this.leaveTable.getLayoutParams().height = this.proportion.leaveTableH;
    
    this.leaveStateRow = ((TableRow)flipper.findViewById(R.id.tablerow_state));
    this.division_stateTableRow = flipper.findViewById(R.id.division_leavestate);
    this.leaveStateInfo = ((TextView)flipper.findViewById(R.id.leavestateinfo));
    this.stateButton = ((Button)flipper.findViewById(R.id.statebutton));
    
    this.totalhour = ((EditText)flipper.findViewById(R.id.total_time));
    this.totalhour.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      // Keeps the hour input to at most one decimal digit, below 24 and without leading zeros
      public void afterTextChanged(Editable s)
      {
        String hour = s.toString();
        int index = hour.indexOf('.');
        // A leading dot gets a zero in front: ".5" becomes "0.5" and index moves to the dot's new
        // place.
        if (index == 0)
        {
          s.insert(0, "0");
          index++;
        }
        if (index >= 0) {
          // More than one digit after the dot drops the last character: "1.25" has length 4, and 4
          // − 1 = 3 > 2, so it becomes "1.2".
          if (s.length() - index > 2) {
            s.delete(s.length() - 1, s.length());
          }
        }
        hour = s.toString();
        if (hour.equals("")) {
          return;
        }
        double hours = Float.valueOf(hour).floatValue();
        // Typing "25" parses to 25 ≥ 24, so the last character is removed, leaving "2", and a
        // short toast (duration 0) is shown. The local `hour` still holds the text read before
        // that removal.
        if (hours >= 24.0D)
        {
          s.delete(s.length() - 1, s.length());
          LeaveBill.this.inputToast = Toast.makeText(LeaveBill.this.mContext, "不能超过24小时", 0);
          LeaveBill.this.inputToast.show();
        }
        // "00" is cut to "0", and "05" loses its leading zero to become "5". "0.5" is kept because
        // it contains a dot.
        if (hour.startsWith("00"))
        {
          s.delete(1, s.length());
        }
        else if ((hour.startsWith("0")) && (hour.length() > 1) && (hour.indexOf(".") == -1))
        {
          s.delete(0, 1);
        }
      }
    });
    // 67 is KEYCODE_DEL: delete the character before the cursor
    this.totalhour.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // On ACTION_DOWN (0) the handler deletes the one character before the selection end and
        // consumes the event, so the default delete does not also run. With the cursor at 0
        // nothing is deleted, but the key is still consumed.
        if ((keyCode == 67) && 
          (event.getAction() == 0))
        {
          int index = LeaveBill.this.totalhour.getSelectionEnd();
          if (index >= 1) {
            LeaveBill.this.totalhour.getText().delete(index - 1, index);
          }
          return true;
        }
        return false;
      }
      
    });
    this.totalday = ((EditText)flipper.findViewById(R.id.total_day));
    this.totalday.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Same manual delete handling as the hour field.
        if ((keyCode == 67) && 
          (event.getAction() == 0))
        {
          int index = LeaveBill.this.totalday.getSelectionEnd();
          if (index >= 1) {
            LeaveBill.this.totalday.getText().delete(index - 1, index);
          }
          return true;
        }
        return false;
      }
      
    });
    this.leaveReason = ((EditText)flipper.findViewById(R.id.leave_reason));
    this.leaveType = ((TextView)flipper.findViewById(R.id.leave_type));
    
    this.leaveTypeWarning = ((TextView)flipper.findViewById(R.id.leave_type_warning));
    
    this.timeEnd = ((TextView)flipper.findViewById(R.id.time_end));
    this.timeEnd.setText("18:00");
    this.timeStart = ((TextView)flipper.findViewById(R.id.time_start));
    this.timeStart.setText("09:00");
    this.dateStart = ((TextView)flipper.findViewById(R.id.date_start));
    String curdate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis()));
    
    this.dateStart.setText(curdate);
    this.dateEnd = ((TextView)flipper.findViewById(R.id.date_end));
    this.dateEnd.setText(curdate);
    
    this.leaveSubmit = ((Button)flipper.findViewById(R.id.leave_submit));
    this.leaveSubmit.getLayoutParams().width = this.proportion.submitW;
    this.leaveSubmit.getLayoutParams().height = this.proportion.submitH;
    
    this.repealLeave = ((Button)flipper.findViewById(R.id.repeal_leave));
    this.repealLeave.getLayoutParams().width = this.proportion.submitW;
    this.repealLeave.getLayoutParams().height = this.proportion.submitH;
    
    final LeaveReasonFocusChange focusListener = new LeaveReasonFocusChange();
    this.leaveReason.setOnTouchListener(focusListener);
    this.leaveReason.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Same manual delete handling for the reason field.
        if ((keyCode == 67) && 
          (event.getAction() == 0))
        {
          int index = LeaveBill.this.leaveReason.getSelectionEnd();
          if (index >= 1) {
            LeaveBill.this.leaveReason.getText().delete(index - 1, index);
          }
          return true;
        }
        return false;
      }
      
    });
    // Seeds the grid with only the add-photo placeholder, made by appending the drawable id to an
    // empty string.
    this.mPhotoList.add(R.drawable.choose_photo + "");
    // Three tiles share the table width minus five label characters and three 3dp gaps. Example:
    // width 900, text size 30, and a 3dp gap of 9px give (900 − 150 − 27) / 3 = 241.
    this.itemWidth = ((this.proportion.leaveTableW - 5 * (int)this.proveTip.getTextSize() - 3 * DensityUtil.dip2px(this.mContext, 3.0F)) / 3);
    this.imageShowAdapter = new PhotoShowAdapter(context, this.mPhotoList, this.itemWidth, this.itemWidth);
    this.proveGrid.setAdapter(this.imageShowAdapter);
    this.proveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
      {
        // A tap on the placeholder while there is room opens the camera or gallery dialog. Any
        // other tap opens PhotoFilterActivity with deletion allowed under request 3024, and the
        // paths it returns rebuild the grid in the 3024 branches.
        if ((position == LeaveBill.this.camIndex) && (LeaveBill.this.camIndex <= LeaveBill.this.maxPhotoNum - 1) && (!LeaveBill.this.isMax))
        {
          LeaveBill.this.showAvatarDialog();
        }
        else
        {
          Intent filterIntent = new Intent(LeaveBill.this.mContext, PhotoFilterActivity.class);
          filterIntent.putExtra("image_index", position);
          filterIntent.putExtra("image_urls", LeaveBill.this.imageShowAdapter.getPhotoPaths());
          filterIntent.putExtra("image_max", LeaveBill.this.isMax);
          filterIntent.putExtra("image_max_num", LeaveBill.this.maxPhotoNum);
          filterIntent.putExtra("is_self_can_del", true);
          filterIntent.putExtra("function", 3);
          if ((LeaveBill.this.mContext instanceof LeaveActivity)) {
            ((LeaveActivity)LeaveBill.this.mContext).startActivityForResult(filterIntent, 3024);
          }
        }
      }
      
    });
    // Works only while the activity reports clicks as allowed, and disables them before sending,
    // so a second tap cannot open another picker until the activity re-enables clicks.
    this.rowTime2.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (LeaveBill.this.camActivity.isClick_able())
        {
          LeaveBill.this.camActivity.setClick_able(false);
          Message msg = null;
          msg = new Message();
          msg.what = 1;
          String nowdate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis()));
          // Sends the shown end date and time only when they differ from today at 18:00, so the
          // picker can start from the user's earlier choice.
          if ((!nowdate.equals(LeaveBill.this.dateEnd.getText().toString())) || 
            (!"18:00".equals(LeaveBill.this.timeEnd.getText().toString()))) {
            msg.obj = (LeaveBill.this.dateEnd.getText().toString() + LeaveBill.this.timeEnd.getText().toString());
          }
          LeaveBill.this.dateandtimeHandler.sendMessage(msg);
        }
      }
    });
    this.rowTime1.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (LeaveBill.this.camActivity.isClick_able())
        {
          LeaveBill.this.camActivity.setClick_able(false);
          Message msg = null;
          msg = new Message();
          msg.what = 0;
          String nowdate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis()));
          // Same rule for the start row, with 09:00 as the default time.
          if ((!nowdate.equals(LeaveBill.this.dateStart.getText().toString())) || 
            (!"09:00".equals(LeaveBill.this.timeStart.getText().toString()))) {
            msg.obj = (LeaveBill.this.dateStart.getText().toString() + LeaveBill.this.timeStart.getText().toString());
          }
          LeaveBill.this.dateandtimeHandler.sendMessage(msg);
        }
      }
    });
    this.leaveType.setOnClickListener(new LeaveTypeOnClick());
    this.leaveSubmit.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Validation runs in a fixed order: leave type, then reason, then start before end. Each
        // failure shows a dialog whose button calls finishSubmit.
        LeaveBill.this.camActivity.setCheck(true);
        if (LeaveBill.this.isSubmiting) {
          return;
        }
        LeaveBill.this.isSubmiting = true;
        String type = LeaveBill.this.leaveType.getText().toString();
        if (type.equals("")) {
          LeaveBill.this.mDialog.setTitle("请选择假别").setMessage(null).setView(null).setPositiveButton("确定", LeaveBill.this.availableSubmit).show();
        } else {
          String reason = LeaveBill.this.leaveReason.getText().toString();
          boolean haveReasonContent = true;
          if (reason.equals("")) {
            haveReasonContent = false;
          }
          // If the field was never touched or is empty, the reason is accepted as "" when the app
          // does not require one, and rejected when it does. Untouched text is therefore never
          // submitted.
          if ((!focusListener.hasChanged) || (!haveReasonContent)) {
            if (!LeaveBill.this.app.isHaveLeaveReason())
            {
              haveReasonContent = true;
              reason = "";
            }
            else
            {
              haveReasonContent = false;
            }
          }
          if (!haveReasonContent) {
            LeaveBill.this.mDialog.setTitle("请填写请假事由").setView(null).setMessage(null).setPositiveButton("确定", LeaveBill.this.availableSubmit).show();
          } else {
            String dateStart = LeaveBill.this.dateStart.getText().toString();
            String dateEnd = LeaveBill.this.dateEnd.getText().toString();
            String timeStart = LeaveBill.this.timeStart.getText().toString();
            String timeEnd = LeaveBill.this.timeEnd.getText().toString();
            // The -1 sentinels make any parse failure fall into the start-not-before-end dialog.
            // Both failing leaves them equal, and only the end failing leaves end below start.
            long startLong = -1L;
            long endLong = -1L;
            try
            {
              // Date and time texts are joined with no separator before parsing with
              // LEAVE_FULL_FORMATE.
              startLong = DateFormatUtil.LEAVE_FULL_FORMATE.parse(dateStart + timeStart).getTime();
              endLong = DateFormatUtil.LEAVE_FULL_FORMATE.parse(dateEnd + timeEnd).getTime();
            }
            catch (ParseException e)
            {
              e.printStackTrace();
            }
            if (startLong >= endLong) {
              LeaveBill.this.mDialog.setTitle("假期开始时间必须比结束时间早").setMessage(null).setView(null).setPositiveButton("确定", LeaveBill.this.availableSubmit).show();
            } else {
              String days = LeaveBill.this.totalday.getText().toString();
              String hours = LeaveBill.this.totalhour.getText().toString();
              // Empty day or hour fields count as 0.
              if (days.equals("")) {
                days = "0";
              }
              if (hours.equals("")) {
                hours = "0";
              }
              int submitDay = Integer.valueOf(days).intValue();
              float submitHour = Float.valueOf(hours).floatValue();
              int imageSize = 0;
              // getImagePathList returns null when only the placeholder is present. The list given
              // to DataLeaveCompute comes from a second call.
              ArrayList<String> paths = LeaveBill.this.getImagePathList();
              if (paths == null) {
                imageSize = 0;
              } else {
                imageSize = paths.size();
              }
              DataLeaveCompute submitInfo = new DataLeaveCompute(reason, type, submitDay, submitHour, startLong, endLong, imageSize, null, LeaveBill.this.getImagePathList(), LeaveBill.this.leaveStaffs, 0.0D, 0.0D, null, null, 0L, "");
              Message msg = new Message();
              msg.obj = submitInfo;
              msg.what = SUBMIT_LEAVE;
              // A SUBMIT_LEAVE message still waiting in the queue causes this one to be dropped.
              // isSubmiting stays true either way until finishSubmit.
              if (!LeaveBill.this.action.hasMessages(SUBMIT_LEAVE)) {
                LeaveBill.this.action.sendMessage(msg);
              } else {
                CAMLog.v("leave bill handler", "cancel");
              }
            }
          }
        }
      }
    });
    if (isNull)
    {
      // The value 8 is View.GONE: a new bill hides its state row and divider.
      this.leaveStateRow.setVisibility(8);
      this.division_stateTableRow.setVisibility(8);
    }
    else
    {
      // Display mode clears the hint, makes the time rows unclickable and uses the taller table
      // height that makes room for the state row.
      this.leaveReason.setHint("");
      this.rowTime1.setClickable(false);
      this.rowTime2.setClickable(false);
      this.leaveTable.getLayoutParams().height = this.proportion.leaveTableH_withState;
    }
    addView(flipper);
  }
  
  /**
   * Resets the fields to empty and today's defaults, empties the photo adapter, sets camIndex to
   * 0, hides the proof row and drops the broadcast receiver. It does not change the style set by
   * showStyle.
   */
  public void clearBill()
  {
    this.isSubmiting = false;
    this.leaveReason.setText("");
    this.leaveType.setText("");
    CAMLog.i("leavebill", "---clearBill--");
    this.leaveTypeWarning.setText("");
    this.totalday.setText("");
    this.totalhour.setText("");
    
    String nowdate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis()));
    this.imageShowAdapter.clearItems();
    this.camIndex = 0;
    this.isMax = false;
    showProveRow(false);
    
    this.dateStart.setText(nowdate);
    this.dateStart.setTextColor(-7829368);
    this.dateEnd.setText(nowdate);
    this.dateEnd.setTextColor(-7829368);
    this.timeStart.setText("09:00");
    this.timeStart.setTextColor(-7829368);
    this.timeEnd.setText("18:00");
    this.timeEnd.setTextColor(-7829368);
    
    unregisterNotifyImageAdapter();
  }
  
  /**
   * Null input is ignored. Otherwise the bill is cleared, switched to read-only style 1 and filled
   * from the request. The proof grid's adapter and click listener are replaced whenever there is
   * at least one picture.
   */
  public void showData(DataLeave leave)
  {
    if (leave == null) {
      return;
    }
    clearBill();
    this.leaveType.setClickable(false);
    
    showStyle(1);
    
    this.leaveReason.setText(leave.getReason());
    String leaveType1 = leave.getLeaveType();
    // A subtype that is non-empty and differs from the type is appended: type "A" with subtype "B"
    // shows "A-B".
    if ((!TextUtils.isEmpty(leave.leaveSubType)) && (!leave.leaveSubType.equals(leaveType1))) {
      leaveType1 = leaveType1 + "-" + leave.leaveSubType;
    }
    this.leaveType.setText(leaveType1);
    this.dateStart.setText(leave.getStartFullDate());
    this.dateEnd.setText(leave.getFinishFullDate());
    this.timeStart.setText(leave.getStartMinute());
    this.timeEnd.setText(leave.getFinishMinute());
    this.totalday.setText(String.valueOf(leave.getDays()));
    this.totalhour.setText(String.valueOf(leave.getHours()));
    this.leaveStateInfo.setText(leave.getStateText());
    // The repeal button appears only for requests still in the Unaudit state and only when the app
    // enables repeal. It also lengthens the margin above the buttons.
    if ((leave.getState() == DataLeave.LeaveStateInfo.Unaudit.code) && (this.app.isEnableRepealLeave()))
    {
      this.repealLeave.setVisibility(0);
      this.repealLeave.setOnClickListener(new repealOnclick(leave));
      this.divisionSubmitTopMargin.getLayoutParams().height = this.proportion.submit_newMarginTop;
    }
    else
    {
      this.repealLeave.setVisibility(8);
      this.divisionSubmitTopMargin.getLayoutParams().height = this.proportion.submit_marginTop;
    }
    String tips = (String)this.app.getLeaveTypePicTip().get(leave.getLeaveType());
    this.proveTip.setText(getEnterString("请假证明"));
    
    ArrayList<PicInfo> realPicInfos = leave.getPicInfos();
    ArrayList<PicInfo> uploadInfos = getWaitUploadPicInfos(leave.getLeaveid());
    // When the request already has pictures, its own list is extended in place with pending
    // uploads. The dedup step keeps repeated calls from growing it.
    final ArrayList<PicInfo> picInfos = getAllPicInfos(realPicInfos, uploadInfos);
    
    this.historyLeaveBill = leave;
    // Without pictures the proof row stays hidden by clearBill and the grid keeps its previous
    // adapter.
    if ((picInfos == null) || (picInfos.size() == 0)) {
      return;
    }
    showProveRow(true);
    this.adapter = new CheckItemGridAdapter(0, picInfos, this.mContext, this.app.getImageWorkerObj(), 3);
    this.adapter.setListItemGridWidth(this.itemWidth);
    this.proveGrid.setAdapter(this.adapter);
    this.proveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Entries whose upload progress is 101 do not respond to taps.
        if (((PicInfo)picInfos.get(position)).getUpload_progress() == 101) {
          return;
        }
        view.startAnimation(AnimationUtils.loadAnimation(LeaveBill.this.mContext, R.anim.grid_item_alpha_anim));
        
        LeaveBill.this.imageBrower(position, picInfos);
      }
    });
  }
  
  /**
   * Set only by showData when pictures exist; notifyHistoryLeaveBillProgress does nothing while it
   * is null.
   */
  private CheckItemGridAdapter adapter;
  
  /**
   * Style 0 makes every field editable and shows submit; style 1 locks the fields, draws them
   * black and hides submit. Any other value changes nothing.
   */
  private void showStyle(int style)
  {
    if (style == 0)
    {
      int color = getResources().getColor(R.color.leavenote_virtualchar);
      
      this.leaveReason.setTextColor(color);
      this.leaveReason.setClickable(true);
      this.leaveReason.setEnabled(true);
      this.leaveType.setClickable(true);
      this.dateStart.setClickable(true);
      this.dateStart.setTextColor(color);
      this.dateEnd.setClickable(true);
      this.dateEnd.setTextColor(color);
      this.timeStart.setTextColor(color);
      this.timeStart.setClickable(true);
      this.timeEnd.setTextColor(color);
      this.timeEnd.setClickable(true);
      this.totalday.setClickable(true);
      this.totalday.setEnabled(true);
      this.totalhour.setEnabled(true);
      this.totalhour.setClickable(true);
      this.leaveSubmit.setVisibility(0);
    }
    else if (style == 1)
    {
      this.leaveReason.setTextColor(-16777216);
      this.leaveReason.setClickable(false);
      this.leaveReason.setEnabled(false);
      this.leaveType.setTextColor(-16777216);
      this.leaveType.setClickable(false);
      this.dateStart.setTextColor(-16777216);
      this.dateStart.setClickable(false);
      this.dateEnd.setTextColor(-16777216);
      this.dateEnd.setClickable(false);
      this.timeStart.setTextColor(-16777216);
      this.timeStart.setClickable(false);
      this.timeEnd.setTextColor(-16777216);
      this.timeEnd.setClickable(false);
      this.totalday.setClickable(false);
      this.totalday.setEnabled(false);
      this.totalhour.setEnabled(false);
      this.totalhour.setClickable(false);
      this.leaveSubmit.setVisibility(8);
    }
  }
  
  /**
   * Called after a date pick; true targets the start date, false the end date. The text is drawn
   * in black to mark it as chosen.
   */
  public void updateDateDisplay(boolean start, StringBuilder date)
  {
    TextView btn;
    if (start) {
      btn = this.dateStart;
    } else {
      btn = this.dateEnd;
    }
    btn.setTextColor(-16777216);
    btn.setText(date);
  }
  
  public void updateTimeDisplay(boolean start, StringBuilder time)
  {
    TextView btn;
    if (start) {
      btn = this.timeStart;
    } else {
      btn = this.timeEnd;
    }
    btn.setTextColor(-16777216);
    btn.setText(time);
  }
  
  /**
   * The warning line is shown (visibility 0) only for a non-empty warning; otherwise it is emptied
   * and set to GONE.
   */
  public void selectLeaveType(String type, String warning)
  {
    this.leaveType.setTextColor(-16777216);
    this.leaveType.setText(type);
    if (!StringUtil.isEmpty(warning))
    {
      this.leaveTypeWarning.setText(warning);
      this.leaveTypeWarning.setVisibility(0);
    }
    else
    {
      this.leaveTypeWarning.setText("");
      this.leaveTypeWarning.setVisibility(8);
    }
  }
  
  /**
   * The activity must call this after handling a submission, or every later submit press returns
   * at the isSubmiting check.
   */
  public void finishSubmit()
  {
    this.isSubmiting = false;
    this.camActivity.setCheck(false);
  }
  
  /**
   * Hides the keyboard first so the leave-type picker isn't covered, then sends 1, the
   * QUERY_LEAVE_TYPE code.
   */
  class LeaveTypeOnClick
    implements View.OnClickListener
  {
    LeaveTypeOnClick() {}
    
    public void onClick(View v)
    {
      LeaveBill.this.hideKeyBoard();
      LeaveBill.this.action.sendEmptyMessage(1);
    }
  }
  
  public void hideKeyBoard()
  {
    InputMethodManager imm = (InputMethodManager)((LeaveActivity)this.mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(this.leaveReason.getWindowToken(), 0);
  }
  
  /**
   * Index 0 reads the start date and any other value reads the end date. The text is parsed as
   * yyyy-MM-dd and mapped from Calendar.DAY_OF_WEEK (1 Sunday through 7 Saturday) to a Chinese
   * weekday name. A parse failure returns "".
   */
  public String getWeek(int index)
  {
    String dateStr = "";
    if (index == 0) {
      dateStr = this.dateStart.getText().toString();
    } else {
      dateStr = this.dateEnd.getText().toString();
    }
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String weekday = "";
    Calendar c = Calendar.getInstance();
    try
    {
      c.setTime(sdf.parse(dateStr));
      switch (c.get(7))
      {
      case 1: 
        weekday = "星期日";
        break;
      case 2: 
        weekday = "星期一";
        break;
      case 3: 
        weekday = "星期二";
        break;
      case 4: 
        weekday = "星期三";
        break;
      case 5: 
        weekday = "星期四";
        break;
      case 6: 
        weekday = "星期五";
        break;
      case 7: 
        weekday = "星期六";
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return weekday;
  }
  
  /**
   * Positive button of the shared validation dialog; it releases the submit lock.
   */
  class AvailableSubmitButton
    implements DialogInterface.OnClickListener
  {
    AvailableSubmitButton() {}
    
    public void onClick(DialogInterface dialog, int which)
    {
      LeaveBill.this.finishSubmit();
    }
  }
  
  class repealOnclick
    implements View.OnClickListener
  {
    private DataLeave data;
    
    public repealOnclick(DataLeave data)
    {
      this.data = data;
    }
    
    /**
     * Asks for confirmation first. Confirming sends REPEAL_LEAVE with the leave id, and both
     * buttons clear the activity's check flag.
     */
    public void onClick(View v)
    {
      LeaveBill.this.camActivity.setCheck(true);
      new AlertDialog.Builder(LeaveBill.this.mContext).setCancelable(false).setTitle("确定要撤销请假吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          Message msg = new Message();
          msg.obj = LeaveBill.repealOnclick.this.data.getLeaveid();
          msg.what = REPEAL_LEAVE;
          LeaveBill.this.action.sendMessage(msg);
          LeaveBill.this.camActivity.setCheck(false);
        }
        
      }).setNegativeButton("取消", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          LeaveBill.this.camActivity.setCheck(false);
        }
        
      }).show();
    }
  }
  
  /**
   * Opens the picture viewer without expecting a result and with deletion disabled, as used for
   * the display grid.
   */
  private void imageBrower(int position, ArrayList<PicInfo> urls)
  {
    Intent intent = new Intent(this.mContext, PhotoFilterActivity.class);
    intent.putExtra("image_urls", urls);
    intent.putExtra("image_index", position);
    intent.putExtra("is_self_can_del", false);
    intent.putExtra("function", 3);
    this.mContext.startActivity(intent);
  }
  
  /**
   * Photos already chosen are not trimmed when the maximum changes.
   */
  public void setUpPicMaxCount(int maxCount)
  {
    this.maxPhotoNum = maxCount;
  }
  
  public void setProveTip(String proveTip)
  {
    if (this.proveTip != null) {
      this.proveTip.setText(getEnterString(proveTip));
    }
  }
  
  /**
   * The receiver is registered before the dialog opens so photo results broadcast back can reach
   * this bill. The dialog sits at the bottom (gravity 80) at full display width; the width is
   * applied after show().
   */
  private void showAvatarDialog()
  {
    registerNotifyImageChange();
    this.chooseAvatar = new PhotoDialog(this.mContext, R.style.Dialog, this.actionHandler);
    Window window = this.chooseAvatar.getWindow();
    window.setGravity(80);
    window.setWindowAnimations(R.style.selectdatestyle);
    this.chooseAvatar.show();
    Display d = ((WindowManager)this.mContext.getSystemService("window")).getDefaultDisplay();
    WindowManager.LayoutParams lp = this.chooseAvatar.getWindow().getAttributes();
    lp.gravity = 80;
    lp.width = d.getWidth();
    window.setAttributes(lp);
  }
  
  /**
   * The photo dialog posts 1 to take a picture and 0 to pick one from the gallery.
   */
  private Handler actionHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      case 1: 
        LeaveBill.this.doPickPhotoAction();
        break;
      case 0: 
        LeaveBill.this.doPickPhoto();
      }
    }
  };
  /**
   * Handles the same result codes as NotifyImageChangeReceiver, but takes them from message
   * objects. It reaches the activity through setNotifyGridHandler.
   */
  private Handler notifyChangePhoto = new Handler()
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      // A camera result compresses the file named before launch. Without a recorded file nothing
      // happens.
      case 3023: 
        CAMLog.v("respone leavebill", (LeaveBill.this.mCurrentPhotoFile == null) + "");
        if (LeaveBill.this.mCurrentPhotoFile != null)
        {
          String path = LeaveBill.this.mCurrentPhotoFile.getPath();
          new CompressTask(LeaveBill.this.compressFinishHandler, true, 3).execute(new String[] { path });
        }
        break;
      case 3025: 
        String selectPhoto = (String)msg.obj;
        new CompressTask(LeaveBill.this.compressFinishHandler, false, 3).execute(new String[] { selectPhoto });
        break;
      case 3024: 
        // Rebuilds the grid from the viewer's paths. Example with max 3 and isMax set: ["a","b"]
        // makes camIndex 1 < 2, so isMax clears, camIndex becomes 2 and the placeholder is
        // appended. An empty array resets to the placeholder alone. ["a","b","c"] leaves camIndex
        // at 2 and the grid stays full.
        String[] pathArray = (String[])msg.obj;
        String[] pathArray2 = null;
        if (pathArray != null)
        {
          LeaveBill.this.camIndex = (pathArray.length - 1);
          if ((LeaveBill.this.camIndex < LeaveBill.this.maxPhotoNum - 1) && (LeaveBill.this.camIndex >= 0) && (!pathArray[(pathArray.length - 1)].equals(R.drawable.choose_photo)) && (LeaveBill.this.isMax))
          {
            LeaveBill.this.isMax = false;
            LeaveBill.this.camIndex = pathArray.length;
            
            pathArray2 = new String[pathArray.length + 1];
            System.arraycopy(pathArray, 0, pathArray2, 0, pathArray.length);
            pathArray2[pathArray.length] = String.valueOf(R.drawable.choose_photo);
            pathArray = null;
          }
          else if (LeaveBill.this.camIndex < 0)
          {
            LeaveBill.this.camIndex = 0;
            LeaveBill.this.isMax = false;
            pathArray2 = new String[] { String.valueOf(R.drawable.choose_photo) };
            pathArray = null;
          }
          if (pathArray != null) {
            LeaveBill.this.imageShowAdapter.setPhotoPaths(new ArrayList(Arrays.asList(pathArray)));
          } else {
            LeaveBill.this.imageShowAdapter.setPhotoPaths(new ArrayList(Arrays.asList(pathArray2)));
          }
          LeaveBill.this.imageShowAdapter.notifyDataSetChanged();
        }
        break;
      default: 
        break;
      }
    }
  };
  /**
   * Result of CompressTask: `what` 0 carries the compressed path and 1 reports a save failure.
   */
  private Handler compressFinishHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 0: 
        // The new photo goes into the placeholder's slot, pushing the placeholder one place right.
        // Example with max 3 and camIndex 2: the grid becomes [a,b,c,ph], and camIndex 3 > 2 sets
        // isMax, caps camIndex at 2 and removes index 3, the placeholder.
        LeaveBill.this.imageShowAdapter.addItem(LeaveBill.this.camIndex >= 1 ? LeaveBill.this.camIndex : 0, (String)msg.obj);
        LeaveBill.this.camIndex += 1;
        if (LeaveBill.this.camIndex > LeaveBill.this.maxPhotoNum - 1)
        {
          LeaveBill.this.isMax = true;
          LeaveBill.this.camIndex = (LeaveBill.this.maxPhotoNum - 1);
          LeaveBill.this.imageShowAdapter.removeItem(LeaveBill.this.maxPhotoNum);
        }
        break;
      case 1: 
        if (LeaveBill.this.mContext != null) {
          T.showShort(LeaveBill.this.mContext, "图片存储失败，请检查存储空间是否正常");
        }
        break;
      }
      super.handleMessage(msg);
    }
  };
  
  /**
   * Needs external storage in the mounted state, then asks for camera permission. If it is denied,
   * the settings dialog is offered when the context is an Activity; otherwise the missing
   * permissions appear in a toast.
   */
  private void doPickPhotoAction()
  {
    String status = Environment.getExternalStorageState();
    if (status.equals("mounted"))
    {
      NewPhotoUitl.cameraIsCanUse(this.mContext, new PermissionManager.PermissionsListener()
      {
        public void onPermissionGranted()
        {
          LeaveBill.this.doTakePhoto();
        }
        
        public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions)
        {
          super.onPermissionDenied(permissions);
          if ((LeaveBill.this.mContext instanceof Activity)) {
            Helper.showGoSettingDlg((Activity)LeaveBill.this.mContext, permissions);
          } else {
            String tip = Helper.getNoPermissionString(permissions);
            T.show(CAMApp.getInstance(), tip);
          }
        }
      });
    }
    else
    {
      T.showShort(this.mContext, "没有可用的存储卡");
    }
  }
  
  /**
   * The file name is the current time in milliseconds plus ".cam". The File is recorded before
   * launch so the 3023 result can find it. The in-app capture screen receives the name and type 2,
   * and any exception produces a toast.
   */
  protected void doTakePhoto()
  {
    try
    {
      this.mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
      this.mCurrentPhotoFile = new File(this.PHOTO_DIR, this.mFileName);
      
      Intent intent = new Intent();
      intent.putExtra("picname", this.mFileName);
      intent.putExtra("type", 2);
      intent.setClass((Activity)this.mContext, CaptureInspectionActivity.class);
      ((Activity)this.mContext).startActivityForResult(intent, 3023);
    }
    catch (Exception e)
    {
      T.showShort(this.mContext, "未找到系统相机程序");
    }
  }
  
  /**
   * Starts the system content picker for images with request 3025. Nothing happens when the
   * context is not an Activity.
   */
  private void doPickPhoto()
  {
    try
    {
      Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
      intent.setType("image/*");
      if ((this.mContext instanceof Activity)) {
        ((Activity)this.mContext).startActivityForResult(intent, 3025);
      }
    }
    catch (ActivityNotFoundException e)
    {
      T.showShort(this.mContext, "没有找到相册程序");
    }
  }
  
  // Breaks the text into two-character lines, padded with full-width spaces
  private String getEnterString(String str)
  {
    if ((str.endsWith("：")) || (str.endsWith(":"))) {
      str = str.substring(0, str.length() - 1);
    }
    int enter = (int)Math.ceil(str.length() / 2.0D) - 1;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < enter; i++) {
      sb.append(str.substring(i * 2, (i + 1) * 2)).append("　\n");
    }
    // This is always true after the loop, so the remainder, one or two characters, is always
    // appended. An empty string makes enter -1, which skips the loop and adds one padding space.
    if (enter * 2 <= str.length())
    {
      sb.append(str.substring(Math.max(0, enter * 2)));
      for (int i = 0; i < str.length() % 2 + 1; i++) {
        sb.append("　");
      }
    }
    return sb.toString();
  }
  
  /**
   * Showing adds one reason-row height to the table (on top of the base height chosen by isNull)
   * and halves the submit margin; hiding restores both. In showData this runs after the repeal
   * margin is set, so the halved margin replaces it.
   */
  public void showProveRow(boolean show)
  {
    if (show)
    {
      if (this.leaveProveRow != null) {
        this.leaveProveRow.setVisibility(0);
      }
      if (this.division_proveRow != null) {
        this.division_proveRow.setVisibility(0);
      }
      if (this.leaveTable != null) {
        if (this.isNull) {
          this.leaveTable.getLayoutParams().height = (this.proportion.leaveTableH + (int)(this.proportion.tableRowH_Reason * 1.0F));
        } else {
          this.leaveTable.getLayoutParams().height = (this.proportion.leaveTableH_withState + (int)(this.proportion.tableRowH_Reason * 1.0F));
        }
      }
      if ((this.divisionSubmitTopMargin != null) && (this.divisionTableTopMargin != null)) {
        this.divisionSubmitTopMargin.getLayoutParams().height = (this.proportion.submit_marginTop / 2);
      }
    }
    else
    {
      if (this.leaveProveRow != null) {
        this.leaveProveRow.setVisibility(8);
      }
      if (this.division_proveRow != null) {
        this.division_proveRow.setVisibility(8);
      }
      if (this.leaveTable != null) {
        if (this.isNull) {
          this.leaveTable.getLayoutParams().height = this.proportion.leaveTableH;
        } else {
          this.leaveTable.getLayoutParams().height = this.proportion.leaveTableH_withState;
        }
      }
      if ((this.divisionSubmitTopMargin != null) && (this.divisionTableTopMargin != null)) {
        this.divisionSubmitTopMargin.getLayoutParams().height = this.proportion.submit_marginTop;
      }
    }
  }
  
  /**
   * Reports whether the proof row is VISIBLE (0).
   */
  public boolean getProveVisible()
  {
    if (this.leaveProveRow != null) {
      return this.leaveProveRow.getVisibility() == 0;
    }
    return false;
  }
  
  /**
   * Must be called for camera, gallery and viewer results sent through the activity's handler to
   * reach this bill.
   */
  public void setNotifyGridHandler()
  {
    if ((this.camActivity != null) && (this.notifyChangePhoto != null)) {
      this.camActivity.setNotifyPhotoGridHandler(this.notifyChangePhoto);
    }
  }
  
  /**
   * Errors from unregistering, such as a receiver that is no longer registered, are swallowed. The
   * field is not cleared, so repeat calls are harmless.
   */
  public void unregisterNotifyImageAdapter()
  {
    if ((this.notifyImageChangeReceiver != null) && (this.mContext != null)) {
      try
      {
        this.mContext.unregisterReceiver(this.notifyImageChangeReceiver);
      }
      catch (Throwable t) {}
    }
  }
  
  private void registerNotifyImageChange()
  {
    // Dropping the previous receiver first prevents two receivers from handling one result. Its
    // action string equals INTENT_FILTER_BACK2LEAVEBILL.
    unregisterNotifyImageAdapter();
    IntentFilter intentFilter = new IntentFilter("intent_filter_back2leavebill");
    this.notifyImageChangeReceiver = new NotifyImageChangeReceiver();
    // From API 33 a receiver must declare whether it is exported; NOT_EXPORTED accepts only
    // broadcasts from this app.
    if (Build.VERSION.SDK_INT >= 33) {
      this.mContext.registerReceiver(this.notifyImageChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.mContext.registerReceiver(this.notifyImageChangeReceiver, intentFilter);
    }
  }
  
  private class NotifyImageChangeReceiver
    extends BroadcastReceiver
  {
    private NotifyImageChangeReceiver() {}
    
    /**
     * Reads the result code from the intent_notify extra and paths from intent_paths, then mirrors
     * the notifyChangePhoto branches. A missing code (-1) is ignored.
     */
    public void onReceive(Context context, Intent intent)
    {
      int notifyWhat = intent.getIntExtra("intent_notify", -1);
      if (notifyWhat == -1) {
        return;
      }
      switch (notifyWhat)
      {
      case 3023: 
        CAMLog.v("respone leavebill", (LeaveBill.this.mCurrentPhotoFile == null) + "");
        if (LeaveBill.this.mCurrentPhotoFile != null)
        {
          String path = LeaveBill.this.mCurrentPhotoFile.getPath();
          new CompressTask(LeaveBill.this.compressFinishHandler, true, 3).execute(new String[] { path });
        }
        break;
      case 3025: 
        String selectPhoto = intent.getStringExtra("intent_paths");
        new CompressTask(LeaveBill.this.compressFinishHandler, false, 3).execute(new String[] { selectPhoto });
        break;
      case 3024: 
        String[] pathArray = intent.getStringArrayExtra("intent_paths");
        String[] pathArray2 = null;
        if (pathArray != null)
        {
          LeaveBill.this.camIndex = (pathArray.length - 1);
          if ((LeaveBill.this.camIndex < LeaveBill.this.maxPhotoNum - 1) && (LeaveBill.this.camIndex >= 0) && (!pathArray[(pathArray.length - 1)].equals(R.drawable.choose_photo)) && (LeaveBill.this.isMax))
          {
            LeaveBill.this.isMax = false;
            LeaveBill.this.camIndex = pathArray.length;
            
            pathArray2 = new String[pathArray.length + 1];
            System.arraycopy(pathArray, 0, pathArray2, 0, pathArray.length);
            pathArray2[pathArray.length] = String.valueOf(R.drawable.choose_photo);
            pathArray = null;
          }
          else if (LeaveBill.this.camIndex < 0)
          {
            LeaveBill.this.camIndex = 0;
            LeaveBill.this.isMax = false;
            pathArray2 = new String[] { String.valueOf(R.drawable.choose_photo) };
            pathArray = null;
          }
          if (pathArray != null) {
            LeaveBill.this.imageShowAdapter.setPhotoPaths(new ArrayList(Arrays.asList(pathArray)));
          } else {
            LeaveBill.this.imageShowAdapter.setPhotoPaths(new ArrayList(Arrays.asList(pathArray2)));
          }
          LeaveBill.this.imageShowAdapter.notifyDataSetChanged();
        }
        break;
      }
    }
  }
  
  /**
   * Returns the chosen photo paths without the trailing placeholder, or null when there are none.
   * [ph] gives null, [a,ph] gives [a], and a full [a,b,c] is returned whole.
   */
  public ArrayList<String> getImagePathList()
  {
    ArrayList<String> imageList = null;
    String[] paths = this.imageShowAdapter.getPhotoPaths();
    if (paths.length > 1)
    {
      if (paths[(paths.length - 1)].equals(String.valueOf(R.drawable.choose_photo)))
      {
        String[] newPath = new String[paths.length - 1];
        System.arraycopy(paths, 0, newPath, 0, newPath.length);
        imageList = new ArrayList(Arrays.asList(newPath));
      }
      else
      {
        imageList = new ArrayList(Arrays.asList(paths));
      }
    }
    else if ((paths.length > 0) && (!paths[0].equals(String.valueOf(R.drawable.choose_photo)))) {
      imageList = new ArrayList(Arrays.asList(paths));
    }
    return imageList;
  }
  
  /**
   * A null or empty server list is replaced by a new list. Server pictures come first, so on a
   * name clash the server entry wins over a pending upload.
   */
  private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> realPicInfos, ArrayList<PicInfo> uploadInfos)
  {
    ArrayList<PicInfo> allPicInfos = null;
    if ((realPicInfos == null) || (realPicInfos.size() == 0)) {
      allPicInfos = new ArrayList();
    } else {
      allPicInfos = realPicInfos;
    }
    allPicInfos.addAll(uploadInfos);
    removeDuplicateWithOrder(allPicInfos);
    return allPicInfos;
  }
  
  /**
   * Turns the app's per-leave map of path to progress into PicInfo entries in HashMap order. A
   * null id or a missing map yields an empty list.
   */
  private ArrayList<PicInfo> getWaitUploadPicInfos(String leaveid)
  {
    ArrayList<PicInfo> uploadInfos = new ArrayList();
    if (leaveid == null) {
      return uploadInfos;
    }
    HashMap<String, Integer> progressMap = (HashMap)this.app.getUploadLeaveProgressMap().get(leaveid);
    if (progressMap != null)
    {
      for (Map.Entry<String, Integer> entry : progressMap.entrySet())
      {
        String path = (String)entry.getKey();
        int progress = ((Integer)entry.getValue()).intValue();
        PicInfo uploadInfo = new PicInfo();
        uploadInfo.setPicName(path);
        uploadInfo.setUpload_progress(progress);
        uploadInfos.add(uploadInfo);
      }
      return uploadInfos;
    }
    return uploadInfos;
  }
  
  /**
   * Keeps the first entry for each picture name in the original order. Entries with a null name
   * also collapse to the first one.
   */
  private void removeDuplicateWithOrder(List<PicInfo> list)
  {
    Set<String> set = new HashSet();
    List<PicInfo> newList = new ArrayList();
    for (PicInfo element : list) {
      if (set.add(element.getPicName())) {
        newList.add(element);
      }
    }
    list.clear();
    list.addAll(newList);
  }
  
  /**
   * Redraws the displayed request so pending-upload progress is re-read. It acts only after
   * showData has shown pictures.
   */
  public void notifyHistoryLeaveBillProgress()
  {
    if ((this.adapter == null) || (this.historyLeaveBill == null)) {
      return;
    }
    showData(this.historyLeaveBill);
  }
  
  /**
   * On the first touch the reason text is cleared and drawn black, and hasChanged is set, which
   * submit requires before it accepts a typed reason. clearBill does not reset the flag.
   */
  class LeaveReasonFocusChange
    implements View.OnTouchListener
  {
    public boolean hasChanged = false;
    
    LeaveReasonFocusChange() {}
    
    public boolean onTouch(View v, MotionEvent event)
    {
      if (!this.hasChanged)
      {
        LeaveBill.this.leaveReason.setText("");
        LeaveBill.this.leaveReason.setTextColor(-16777216);
        this.hasChanged = true;
      }
      // Returning false lets the EditText still handle the touch, so the cursor and keyboard
      // behave normally.
      return false;
    }
  }
}
