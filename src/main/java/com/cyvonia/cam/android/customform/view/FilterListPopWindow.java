/*
 * Shows a full-screen filter panel and keeps the chosen criteria in its public fields: types,
 * staff, departments, cc staff, a date range, a number and a content text. The constructor builds
 * the views, the popup settings, the sizes and then the listeners, in that order, because each
 * later step reads views that initView finds. The list rows open selection activities through the
 * host Activity with request codes 0, 1, 3 and 5, and the public setters refill the lists and
 * their labels. Confirm and Reset tell the owner through the Handler with MSG_CONFIRM or
 * MSG_RESET, and the owner then reads the public fields.
 */
package com.cyvonia.cam.android.customform.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.hasdealt.activity.SelectEipTypeActivty;
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FilterListPopWindow extends PopupWindow
{
    /**
     * Handler message sent after the text fields are copied into number and content, just before
     * the popup dismisses itself.
     */
    public static final int MSG_CONFIRM = 101;
    /**
     * Handler message sent after every criterion is cleared; the popup stays open.
     */
    public static final int MSG_RESET = 102;
    private ScrollView scrollView;
    private RelativeLayout typeLay,staffLay,deptffLay,timeLay,startTimeLay,endTimeLay,numberLay;

    private TextView startTimeTv, endTimeTv,staffTv;
    private TextView typeTv,deptTv;
    private EditText numberEdit;
    private ImageView typeImg,deptImg;
    private ImageView staffImg, ccsImg;
    private RelativeLayout bg;
    private LinearLayout btnLay;
    private LinearLayout submitBtn, resetBtn;
    private Handler mHandler;
    private CAMApp app;
    private LayoutProportion lp;
    private Context mContext;
    private Activity mActivity;
    /**
     * Selected types. This list object is also handed to the type picker as its starting
     * selection.
     */
    public ArrayList<EipFunction> typeList = new ArrayList<EipFunction>();
    private DatePickerDialog dateDialog;
    public ArrayList<Staff> staffs = new ArrayList<Staff>();
    public ArrayList<SelectDept> depts = new ArrayList<SelectDept>();
    /**
     * Start of the range in epoch milliseconds; -1 means unset, and the code treats any value at
     * or below zero as no start.
     */
    public long startTime = -1;
    /**
     * End of the range in epoch milliseconds with the same unset rule; picking an end sets it to
     * 23:59:59 of the chosen day.
     */
    public long endTime = -1;
    public String number;
    private TextView authorDeptTitleTv;
    private RelativeLayout contentLay,ccsLay;
    private EditText contentEdt;
    private TextView authorTitleTv, ccsTitleTv, ccsTv;
    public String content;
    public ArrayList<Staff> ccs = new ArrayList<Staff>();
    /**
     * The context is cast to Activity, so any context that is not an Activity throws
     * ClassCastException; the activity is needed to start the pickers for a result.
     */
    public FilterListPopWindow(Context context, Handler handler)
    {
        super(context);
        mContext = context;
        mActivity = (Activity)context;
        mHandler = handler;
        app = CAMApp.getInstance();
        lp = app.getProportion();
        initView();
        initPopup();
        initParam();
        initEvent();
    }
    
    /**
     * Fills every criterion and its view at once, for example to restore an earlier filter before
     * showing the popup. Null or empty lists and strings clear the matching label.
     */
    public void setData(ArrayList<EipFunction> types, ArrayList<Staff> staffs, ArrayList<SelectDept> depts, long startTime,
            long endTime, String number, String content, ArrayList<Staff> ccs) {
        setTypes(types);
        setStaffs(staffs);
        setDepts(depts);
        setDefaultTime(startTime, endTime);
        setCCS(ccs);
        this.number = number;
        if (TextUtils.isEmpty(number)) {
            numberEdit.setText("");
        } else {
            numberEdit.setText(number);
        }
        this.content = content;
        if (TextUtils.isEmpty(content)) {
            contentEdt.setText("");
        } else {
            contentEdt.setText(content);
        }
    }
    
    /**
     * Connects each row to its picker or editor, the two buttons to the Handler messages, and the
     * background to dismiss.
     */
    private void initEvent()
    {

        typeLay.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // Request code 0 marks the type picker's result; the current typeList goes along
                // as the preselection under the "list" key.
                Intent intent = new Intent();
                intent.setClass(mContext, SelectEipTypeActivty.class);
                intent.putExtra("list", typeList);
                mActivity.startActivityForResult(intent, 0);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        staffLay.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Request code 1 marks the author picker's result. Request code 5 below opens the
                // same activity for cc staff, so the host tells the two apart only by request
                // code.
                Intent intent = new Intent();
                intent.setClass(mContext, SelectStaffActivity.class);
                intent.putExtra("hasSelf", true);
                intent.putExtra("newList", staffs);
                mActivity.startActivityForResult(intent, 1);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        deptffLay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The department picker receives only the ids of the current selection, gathered
                // here in order. An empty selection sends an empty list.
                ArrayList<String> list = new ArrayList<String>();
                if (null != depts && depts.size() > 0) {
                    for (int i = 0; i < depts.size(); i++) {
                        list.add(depts.get(i).getId());
                    }
                }
                Intent intent = new Intent();
                intent.setClass(mContext, SelectDeptActivity.class);
                intent.putExtra("sub_selected", true);
                intent.putExtra("default", list);
                // Request code 3 marks the department picker's result.
                mActivity.startActivityForResult(intent, 3);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // Both time rows share one listener type, which picks the start or end branch by the
        // clicked view's id.
        startTimeLay.setOnClickListener(new TimeListener());
        endTimeLay.setOnClickListener(new TimeListener());
        
        submitBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The text is read again here even though the watchers below already track it, so
                // the fields match the boxes exactly when the owner gets MSG_CONFIRM.
                number = numberEdit.getText().toString();
                content = contentEdt.getText().toString();
                mHandler.sendEmptyMessage(MSG_CONFIRM);
                dismiss();
            }
        });
        resetBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Lists are cleared in place instead of replaced, so any code that holds these
                // same list objects sees the reset too.
                typeList.clear();
                staffs.clear();
                depts.clear();
                // -1 restores the unset marker that setDefaultTime and the pickers check with
                // greater-than-zero tests.
                startTime = -1;
                endTime = -1;
                number = null;
                ccs.clear();
                content = null;
                staffTv.setText("");
                typeTv.setText("");
                deptTv.setText("");
                startTimeTv.setText("");
                endTimeTv.setText("");
                numberEdit.setText("");
                contentEdt.setText("");
                ccsTv.setText("");
                mHandler.sendEmptyMessage(MSG_RESET);
            }
        });
        // The background view fills the space around the content; tapping it closes the popup
        // without sending any message, so unconfirmed edits stay only in this object's fields.
        bg.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        // Keeps number in step with every keystroke, so the field is current even if the popup is
        // dismissed without Confirm.
        numberEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                number = s.toString();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        contentEdt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = s.toString();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        // The cc picker is the staff selector with request code 5, seeded with the current ccs
        // list.
        ccsLay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SelectStaffActivity.class);
                intent.putExtra("hasSelf", true);
                intent.putExtra("newList", ccs);
                mActivity.startActivityForResult(intent, 5);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    private void initPopup()
    {
        // Full width and height with a transparent non-null background, so the panel covers the
        // screen and outside-touch handling can work on platforms that need a background for it.
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setOutsideTouchable(true);
    }
    
    /**
     * A time label is filled only for a positive value; zero or -1 leaves it blank, which matches
     * the unset rule used by the pickers.
     */
    public void setDefaultTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (startTime > 0) {
            startTimeTv.setText(DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(startTime)));
        } else {
            startTimeTv.setText("");
        }
        if (endTime > 0) {
            endTimeTv.setText(DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(endTime)));
        } else {
            endTimeTv.setText("");
        }
    }
    
    /**
     * Copies the given items into the field list after clearing it, so passing this popup's own
     * typeList would empty it before the copy. The label is rebuilt only when something remains.
     */
    public void setTypes(ArrayList<EipFunction> types) {
        typeList.clear();
        if (types != null && types.size() > 0) {
            typeList.addAll(types);
            setTypeText();
        } else {
            typeTv.setText("");
        }
    }
    
    /**
     * Same clear-then-copy rule as setTypes. The parameter shadows the field, so the field is
     * reached through this.staffs.
     */
    public void setStaffs(ArrayList<Staff> staffs) {
        this.staffs.clear();
        if (staffs != null && staffs.size() > 0) {
            this.staffs.addAll(staffs);
            setStaffText();
        } else {
            staffTv.setText("");
        }
    }
    
    /**
     * Same clear-then-copy rule, feeding the department label.
     */
    public void setDepts(ArrayList<SelectDept> depts) {
        this.depts.clear();
        if (depts != null && depts.size() > 0) {
            this.depts.addAll(depts);
            setDeptText();
        } else {
            deptTv.setText("");
        }
    }
    
    /**
     * Same clear-then-copy rule for the cc list and its label.
     */
    public void setCCS(ArrayList<Staff> ccs) {
        this.ccs.clear();
        if (ccs != null && ccs.size() > 0) {
            this.ccs.addAll(ccs);
            setCCSText();
        } else {
            ccsTv.setText("");
        }
    }

    /**
     * Builds the type summary from the first two names. One type gives "A", two give "A、B", and
     * five give "A、B等5个". An empty list leaves an empty string.
     */
    private void setTypeText()
    {
        String tipStr = "";
        if (typeList.size() == 1)
        {
            tipStr = typeList.get(0).name;
        }
        
        if (typeList.size() == 2)
        {
            tipStr = typeList.get(0).name + "、" + typeList.get(1).name;
        }
        
        if (typeList.size() > 2)
        {
            tipStr = typeList.get(0).name + "、" + typeList.get(1).name;
            tipStr = tipStr + "等" + typeList.size() + "个";
        }
        
        typeTv.setText(tipStr);
    }

    /**
     * Same summary rule for authors, with "人" as the count suffix: three staff give "A、B等3人".
     */
    private void setStaffText()
    {
        String tipStr = "";
        if (staffs.size() == 1)
        {
            tipStr = staffs.get(0).getName();
        }
        // 两个人
        if (staffs.size() == 2)
        {
            tipStr = staffs.get(0).getName() + "、" + staffs.get(1).getName();
        }
        // 多人
        if (staffs.size() > 2)
        {
            tipStr = staffs.get(0).getName() + "、" + staffs.get(1).getName();
            tipStr = tipStr + "等" + staffs.size() + "人";
            
        }

        staffTv.setText(tipStr);
    }
    
    /**
     * Same summary rule for departments, with "个部门" as the suffix: four give "A、B等4个部门".
     */
    private void setDeptText()
    {
        String tipStr = "";
        if (depts.size() == 1)
        {
            tipStr = depts.get(0).getName();
        }
        if (depts.size() == 2)
        {
            tipStr = depts.get(0).getName() + "、" + depts.get(1).getName();
        }
        if (depts.size() > 2)
        {
            tipStr = depts.get(0).getName() + "、" + depts.get(1).getName();
            tipStr = tipStr + "等" + depts.size() + "个部门";
            
        }
        deptTv.setText(tipStr);
        
    }

    /**
     * Same summary rule as setStaffText, applied to the cc list.
     */
    private void setCCSText() {
        String tipStr = "";
        if (ccs.size() == 1) {
            tipStr = ccs.get(0).getName();
        }
        // 两个人
        if (ccs.size() == 2) {
            tipStr = ccs.get(0).getName() + "、" + ccs.get(1).getName();
        }
        // 多人
        if (ccs.size() > 2) {
            tipStr = ccs.get(0).getName() + "、" + ccs.get(1).getName();
            tipStr = tipStr + "等" + ccs.size() + "人";

        }
        ccsTv.setText(tipStr);
    }
    
    private void initView()
    {
        // Inflates with a null parent, so the popup's own width and height settings decide the
        // panel size.
        LayoutInflater inflate = LayoutInflater.from(mContext);
        View view = inflate.inflate(R.layout.filterpopup_view, null);
        this.setContentView(view);
        scrollView = (ScrollView)view.findViewById(R.id.hasdealt_filter_scroll);
        
        LinearLayout bodyLay = (LinearLayout)view.findViewById(R.id.hasdealt_filter_body_lay);
        
        typeLay = (RelativeLayout)view.findViewById(R.id.hasdealt_filter_type_lay);
        staffLay =(RelativeLayout)view.findViewById(R.id.hasdealt_filter_staff_lay);
        deptffLay = (RelativeLayout)view.findViewById(R.id.hasdealt_filter_dept_lay);
        timeLay =(RelativeLayout)view.findViewById(R.id.hasdealt_filter_time_lay);
        startTimeLay = (RelativeLayout)view.findViewById(R.id.hasdealt_filter_starttime_lay);
        endTimeLay = (RelativeLayout)view.findViewById(R.id.hasdealt_filter_endtime_lay);
        numberLay = (RelativeLayout)view.findViewById(R.id.hasdealt_filter_number_lay);
        contentLay = (RelativeLayout) view.findViewById(R.id.contentLay);
        startTimeTv = (TextView)view.findViewById(R.id.hasdealt_filter_starttime_tv);
        endTimeTv = (TextView)view.findViewById(R.id.hasdealt_filter_endtime_tv);
        staffTv = (TextView)view.findViewById(R.id.hasdealt_filter_staff_tv);
        typeTv = (TextView)view.findViewById(R.id.hasdealt_filter_type_tv);
        deptTv = (TextView)view.findViewById(R.id.hasdealt_filter_dept_tv);
        numberEdit = (EditText)view.findViewById(R.id.hasdealt_filter_number_tv);
        contentEdt = (EditText) view.findViewById(R.id.contentEdt);
        typeImg = (ImageView)view.findViewById(R.id.hasdealt_filter_type_enter_img);
        staffImg = (ImageView)view.findViewById(R.id.hasdealt_filter_staff_enter_img);
        deptImg = (ImageView)view.findViewById(R.id.hasdealt_filter_dept_enter_img);
        btnLay = (LinearLayout)view.findViewById(R.id.filter_button_layout);
        submitBtn = (LinearLayout)view.findViewById(R.id.filter_submit_btn);
        resetBtn = (LinearLayout)view.findViewById(R.id.filter_reset_btn);
        bg = (RelativeLayout)view.findViewById(R.id.filter_bg_btn);
        ccsTitleTv = (TextView) view.findViewById(R.id.ccsTitleTv);
        authorTitleTv = (TextView)view.findViewById(R.id.authorTitleTv);
        authorDeptTitleTv = (TextView)view.findViewById(R.id.authorDeptTitleTv);
        ccsImg = (ImageView) view.findViewById(R.id.ccsImg);
        ccsLay = (RelativeLayout) view.findViewById(R.id.ccsLay);
        ccsTv = (TextView) view.findViewById(R.id.ccsTv);
        // Raises the scrolling form and the button bar in the drawing and touch order of their
        // parent, so they stay above the other views in that parent.
        scrollView.bringToFront();
        btnLay.bringToFront();
    }
    
    private void initParam()
    {
        // Sizes come from the app-wide proportions. With layoutW of 1000 px, the form and the
        // button bar are 900 px wide and each time box is 1000×0.9×0.4 = 360 px. Normal rows get
        // 60% of itemH and time rows get 70%.
        scrollView.getLayoutParams().width =(int)(0.9*lp.layoutW);
        btnLay.getLayoutParams().height = lp.bottomH;
        btnLay.getLayoutParams().width =(int) (0.9*lp.layoutW);
        typeLay.getLayoutParams().height =(int) (lp.itemH*0.6);
        staffLay.getLayoutParams().height =(int)(lp.itemH*0.6);
        deptffLay.getLayoutParams().height =(int)(lp.itemH*0.6);
        timeLay.getLayoutParams().height = (int)(lp.itemH*0.6);
        numberLay.getLayoutParams().height =(int)(lp.itemH * 0.6);
        contentLay.getLayoutParams().height = (int) (lp.itemH * 0.6);
        ccsLay.getLayoutParams().height = (int) (lp.itemH * 0.6);
        startTimeLay.getLayoutParams().height =(int)(lp.itemH*0.7);
        endTimeLay.getLayoutParams().height =(int)(lp.itemH*0.7);
        startTimeLay.getLayoutParams().width =(int)(lp.layoutW*0.9*0.4);
        endTimeLay.getLayoutParams().width =(int)(lp.layoutW*0.9*0.4);
        staffImg.getLayoutParams().height = lp.item_enter;
        staffImg.getLayoutParams().width = lp.item_enter;
        typeImg.getLayoutParams().height = lp.item_enter;
        typeImg.getLayoutParams().width = lp.item_enter;
        deptImg.getLayoutParams().height = lp.item_enter;
        deptImg.getLayoutParams().width = lp.item_enter;
        // Only the cc arrow's width is set here; its height stays as the layout gives it.
        ccsImg.getLayoutParams().width = lp.item_enter;
    }

    /**
     * Opens a date-time picker for the clicked time row. Each result keeps the range ordered, with
     * the start at or before the end.
     */
    private class TimeListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.hasdealt_filter_starttime_lay:
                    CustomDatePicker timePicker = new CustomDatePicker(mContext,
                            new CustomDatePicker.ResultHandler() {
                                @Override
                                public void handle(String time) {
                                    try {
                                        // The picker returns text, which is parsed back to
                                        // milliseconds; a ParseException is only printed and
                                        // leaves both times unchanged.
                                        startTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                                                .parse(time).getTime();
                                        // If the new start falls after the existing end, the end
                                        // moves to 23:59:59 of the start's day. For example, a
                                        // start at 10:00 on day D with an end on day D-1 gives an
                                        // end of D 23:59:59.
                                        if (startTime > 0 && endTime > 0 && endTime < startTime) {
                                            Calendar c = Calendar.getInstance();
                                            c.setTimeInMillis(startTime);
                                            c.set(Calendar.HOUR_OF_DAY, 23);
                                            c.set(Calendar.MINUTE, 59);
                                            c.set(Calendar.SECOND, 59);
                                            endTime = c.getTimeInMillis();
                                            endTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(endTime)));
                                        }
                                        startTimeTv.setText(CustfHelper.formatTime(startTime, "yyyy-MM-dd"));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "1900-01-01 00:00", "2100-01-01 00:00", "开始时间");
                    timePicker.showSpecificTime(true, false);
                    timePicker.setIsLoop(true);
                    // Opens at the current time when no start is set; otherwise it opens at the
                    // saved start.
                    if (startTime <= 0) {
                        timePicker.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        timePicker.show(CustfHelper.formatTime(startTime, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                case R.id.hasdealt_filter_endtime_lay:
                    CustomDatePicker customDatePicker = new CustomDatePicker(mContext,
                            new CustomDatePicker.ResultHandler() {
                                @Override
                                public void handle(String time) {
                                    try {
                                        // tempTime keeps the exact picked time; endTime is
                                        // stretched to the last second of that day so the whole
                                        // day falls inside the range.
                                        long tempTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                                                .parse(time).getTime();
                                        Calendar c = Calendar.getInstance();
                                        c.setTimeInMillis(tempTime);
                                        c.set(Calendar.HOUR_OF_DAY, 23);
                                        c.set(Calendar.MINUTE, 59);
                                        c.set(Calendar.SECOND, 59);
                                        endTime = c.getTimeInMillis();
                                        // If the stretched end is still before the start, the
                                        // start moves back to the picked end time. For example, an
                                        // end picked at 09:00 on day D-1 with a start on day D
                                        // moves the start to D-1 09:00, which gives a range from
                                        // D-1 09:00 to D-1 23:59:59.
                                        if (startTime > 0 && endTime > 0 && endTime < startTime) {
                                            startTime = tempTime;
                                            startTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(startTime)));
                                        }
                                        endTimeTv.setText(CustfHelper.formatTime(endTime, "yyyy-MM-dd"));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "1900-01-01 00:00", "2100-01-01 00:00", "结束时间");
                    customDatePicker.showSpecificTime(true, false);
                    customDatePicker.setIsLoop(true);
                    // Opens at the current time when no end is set; otherwise it opens at the
                    // saved end.
                    if (endTime <= 0) {
                        customDatePicker.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        customDatePicker.show(CustfHelper.formatTime(endTime, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Hides the rows that do not apply to the list type. Both approval modes drop the cc row,
     * "myapply" also drops the author and department rows, and "csstome" or any other id keeps
     * everything visible. A null id throws NullPointerException, as every switch on a String does.
     */
    public void setViewByFunId(String funId) {
        switch (funId) {
            case "formyapproval":
            case "approved":
                ccsTitleTv.setVisibility(View.GONE);
                ccsLay.setVisibility(View.GONE);
                break;
            case "myapply":
                authorTitleTv.setVisibility(View.GONE);
                staffLay.setVisibility(View.GONE);
                authorDeptTitleTv.setVisibility(View.GONE);
                deptffLay.setVisibility(View.GONE);
                ccsTitleTv.setVisibility(View.GONE);
                ccsLay.setVisibility(View.GONE);
                break;
            case "csstome":
                break;
        }
    }

}
