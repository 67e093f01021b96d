/*
 * Renders one custom-form field for choosing the staff who receive a copy, and keeps the chosen
 * people in a Staff list that every method reads or fills. setData loads saved Copy entries,
 * resolves their ids through the tenant's staff map and shows a short summary of names, while
 * setCopyStaff replaces the list with a new selection. A tap asks the hosting
 * CustomFormDetailActivity to run SelectStaffActivity for a result; read-only rows open a member
 * list instead. getSubmitStaffJson turns the list into an id array and flags a missing required
 * value on the host activity.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.Copy;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.meeting.activity.MeetMemberActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class FormCopyView extends RelativeLayout {
  private RelativeLayout item;
  private RelativeLayout bodylay;
  private TextView tv_title, tv_review;
  private Button enter;
  private Context mContext;
  private LayoutProportion lp;
  private CAMApp app;
  private HashMap<String, Staff> staffMap;
  private CustfPluginItem param;
  private String itemId;
  private ArrayList<Staff> staffs;
  private CustfFormRowData data;
  private ArrayList<Copy> copys;

  public FormCopyView(Context context, CAMApp app, CustfPluginItem item) {
    super(context);
    this.mContext = context;
    this.app = app;
    // Staff map for the current tenant, which setStaff uses to turn stored staff ids into Staff
    // objects; ids that are not in it are dropped.
    staffMap = app.getStaffMap(app.getTenant(), false);
    param = item;
    itemId = param.itemId;
    lp = app.getProportion();
    initView();
    initEvent();
  }

  private void initEvent() {
    // Default click behaviour, kept until setData replaces it for state 1. It does nothing unless
    // the context is a CustomFormDetailActivity, which starts the picker with request code 109 and
    // this field's item id as an extra.
    item.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(mContext, SelectStaffActivity.class);
        intent.putExtra("itemid", itemId);
        if (mContext instanceof CustomFormDetailActivity) {
          ((CustomFormDetailActivity) mContext).startActivityForResult(intent,
              109);
        }
      }
    });
  }

  public void setData(CustfFormRowData data) {
    this.data = data;
    setCopy(data.copysList);
    // setCopy runs before this switch, so the summary is filled even for rows that state 2 then
    // hides. State 1 swaps in a read-only view of the chosen staff; every other state keeps the
    // selection listener.
    switch (data.state) {
      case 1:
        item.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent =
                new Intent(mContext, MeetMemberActivity.class);
            intent.putExtra("members", staffs);
            intent.putExtra("type", 1);
            if (mContext instanceof CustomFormDetailActivity) {
              ((CustomFormDetailActivity) mContext).startActivity(intent);
              ((CustomFormDetailActivity) mContext).overridePendingTransition(
                  R.anim.push_left_in,
                  R.anim.push_left_out);
            }
          }
        });

        break;
      case 2:
        this.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  /**
   * The new selection becomes the whole list, with no merge into copies loaded earlier. Fields
   * that drive other fields then ask the detail activity to query them again.
   */
  public void setCopyStaff(ArrayList<Staff> staffs) {
    this.staffs = staffs;
    setCopyText();
    if (param.isDrive && mContext instanceof CustomFormDetailActivity) {
      ((CustomFormDetailActivity) mContext).querDrive(param);
    }
  }

  public ArrayList<Copy> getCoyps() {
    ArrayList<Copy> copys = new ArrayList<Copy>();
    for (int i = 0; i < staffs.size(); i++) {
      Staff staff = staffs.get(i);
      Copy copy = new Copy();
      copy.staffid = staff.getId();
      copy.staffname = staff.getName();
      copys.add(copy);
    }
    return copys;
  }

  /**
   * Summary rule: no entries give empty text, one gives the name, two give both names joined by
   * "、", and more give the first two plus a count, so copies A, B and C show "A、B等3人".
   */
  public void setCopy(ArrayList<Copy> copys) {
    this.copys = copys;
    setStaff(copys);
    int length = copys.size();
    if (length == 0) {
      tv_review.setText("");
    }
    if (length == 1) {
      tv_review.setText(copys.get(0).staffname);
    }
    if (length == 2) {
      String temp = copys.get(0).staffname + "、";
      temp += copys.get(1).staffname;
      tv_review.setText(temp);
    }
    if (length > 2) {
      String temp = copys.get(0).staffname + "、";
      temp += copys.get(1).staffname;
      temp += ("等" + length + "人");
      tv_review.setText(temp);
    }
  }

  /**
   * Resolved staff are appended to any list already held; the list is created on first use and is
   * not cleared first.
   */
  private void setStaff(ArrayList<Copy> copys) {
    if (staffs == null) {
      staffs = new ArrayList<Staff>();
    }
    for (int i = 0; i < copys.size(); i++) {
      Copy copy = copys.get(i);
      Staff staff = staffMap.get(copy.staffid);
      if (staff != null) {
        staffs.add(staff);
      }
    }
  }

  /**
   * Rows with a state above 0 return null and are not submitted from this field. With no staff
   * chosen the method still returns an empty array; for a required field it also sets the host's
   * message, but only when none is set yet, so the first missing field's message is kept.
   */
  public JSONArray getSubmitStaffJson() {
    if(data != null && data.state > 0){
      return null;
    }
    JSONArray stffArray = new JSONArray();
    if (staffs != null && staffs.size() > 0) {
      for (int i = 0; i < staffs.size(); i++) {
        stffArray.put(staffs.get(i).getId());
      }
    } else {
      if (param.notNull) {
        if (mContext instanceof CustomFormDetailActivity) {
          if (StringUtil.isEmpty(((CustomFormDetailActivity) mContext).hasError)) {
            ((CustomFormDetailActivity) mContext).hasError = "请选择" + param.name;
          }
        } else if (mContext instanceof CustomFormAuditActivity) {
          if (StringUtil.isEmpty(((CustomFormAuditActivity) mContext).hasError)) {
            ((CustomFormAuditActivity) mContext).hasError = "请选择" + param.name;
          }
        }
      }
    }
    return stffArray;
  }

  /**
   * Applies the same summary rule as setCopy to Staff names, and does nothing before a list
   * exists.
   */
  private void setCopyText() {
    if (staffs == null) {
      return;
    }
    int length = staffs.size();
    if (length == 0) {
      tv_review.setText("");
    }
    if (length == 1) {
      tv_review.setText(staffs.get(0).getName());
    }
    if (length == 2) {
      String temp = staffs.get(0).getName() + "、";
      temp += staffs.get(1).getName();
      tv_review.setText(temp);
    }
    if (length > 2) {
      String temp = staffs.get(0).getName() + "、";
      temp += staffs.get(1).getName();
      temp += ("等" + length + "人");
      tv_review.setText(temp);
    }
  }

  private void initView() {
    item = (RelativeLayout) LayoutInflater.from(mContext)
        .inflate(R.layout.customform_plugin_copy, this);

    bodylay = (RelativeLayout) item.findViewById(R.id.copy_body_lay);

    tv_title = (TextView) item.findViewById(R.id.copy_title_tv);
    tv_title.setText(param.name);

    enter = (Button) item.findViewById(R.id.copy_enter);
    tv_review = (TextView) item.findViewById(R.id.copy_review);

    bodylay.getLayoutParams().height = lp.tableRowH;
    enter.getLayoutParams().height = lp.item_enter;
    enter.getLayoutParams().width = lp.item_enter;
  }
}
