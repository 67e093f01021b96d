/*
 * Shows one labelled field of a staff profile as a clickable row and opens a detail screen when
 * tapped. The constructor builds the row, then fills the title, value text, value color and arrow
 * icon from the RowBean. It compares the Staff id with the app's own id to tell the user's own
 * profile from another person's. The click listener reads the bean field at click time, so setRow
 * can swap the bean and refill the row without rewiring it.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ExtendsRowEdittingActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.modle.RowBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.staffmanage.activity.LocationListActivity;

import java.util.Date;

public class RowView extends RelativeLayout{
    private TextView title,context,context1;
    private LayoutProportion lp;
    private EditText currEdit;
    private RelativeLayout item;
    private RelativeLayout bodyLay;
    private RowBean bean;
    private ImageView enter;
    /**
     * Read only by initValue, which the constructor has already run, so setting this changes the
     * title only on a later setRow call.
     */
    private boolean fiveField;
    private Context mContext;
    private CAMApp app;
    private Staff staff;
    /**
     * Title length limit: at 5 or less, titles are padded to 5 characters when the limit is
     * exactly 5 and to 4 otherwise; above 5, initValue's five-character rule applies.
     */
    private int maxTitleLength;
    public static final String ENABLE_EDIT = "enable_edit";
    public static final String ROW_BEN = "row_bean";
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_DATE = 2;
    public void setFiveField(boolean fiveField) {
        this.fiveField = fiveField;
    }
    public RowView(Context context,CAMApp app,RowBean bean,Staff staff,int maxTitleLength) {
        super(context);
        mContext = context;
        this.app = app;
        this.bean = bean;
        this.staff = staff;
        this.maxTitleLength = maxTitleLength;
        // Order matters: the proportion is read first because initView sizes the icon from it, and
        // initView creates the views that initValue fills and initEvent attaches to.
        lp = app.getProportion();
        initView();
        initValue();
        initEvent();
    }
    private void initEvent() {
        item.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats a null typeStr as empty, so plain rows take this
                // branch; any typeStr other than empty or "location" makes the tap do nothing.
                if(TextUtils.isEmpty(bean.typeStr)){
                    // On the user's own profile an editable row always opens the editor with
                    // editing enabled; a read-only row, and any row of another person, opens only
                    // when it has content, with editing disabled.
                    if(staff.getId().equals(app.getSelfId())){
                        if(bean.isEdit()){
                            Intent intent = new Intent();
                            intent.setClass(mContext, ExtendsRowEdittingActivity.class);
                            intent.putExtra(ROW_BEN, bean);
                            intent.putExtra(ENABLE_EDIT, true);
                            // Launches only from ProfileEditingActivity, with request code 1000,
                            // so that activity gets the result; from any other context the tap
                            // does nothing.
                            if(mContext instanceof ProfileEditingActivity){
                                ((ProfileEditingActivity)mContext).startActivityForResult(intent,1000);
                                ((ProfileEditingActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }else{
                            if(!StringUtil.isEmpty(bean.getContent())){
                                Intent intent = new Intent();
                                intent.setClass(mContext, ExtendsRowEdittingActivity.class);
                                intent.putExtra(ENABLE_EDIT, false);
                                intent.putExtra(ROW_BEN, bean);
                                if(mContext instanceof ProfileEditingActivity){
                                    ((ProfileEditingActivity)mContext).startActivityForResult(intent,1000);
                                    ((ProfileEditingActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }
                        }
                    }else{
                        if(!StringUtil.isEmpty(bean.getContent())){
                            Intent intent = new Intent();
                            intent.setClass(mContext, ExtendsRowEdittingActivity.class);
                            intent.putExtra(ROW_BEN, bean);
                            intent.putExtra(ENABLE_EDIT, false);
                            if(mContext instanceof ProfileEditingActivity){
                                ((ProfileEditingActivity)mContext).startActivityForResult(intent,1000);
                                ((ProfileEditingActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    }
                }else if(bean.typeStr.equals("location")){
                    // Opens the location list with the bean's locations and staff id; the context
                    // must be an Activity, since it is cast for startActivityForResult with
                    // request code 111.
                    Intent intent = new Intent();
                    intent.setClass(mContext, LocationListActivity.class);
                    intent.putExtra("selectLocations", bean.locations);
                    intent.putExtra("type", 4);
                    intent.putExtra("id", bean.staffid);
                    intent.putExtra("extra_showsave", true);
                    ((Activity) mContext).startActivityForResult(intent, 111);
                }
            }
        });
    }
    private void initView() {
        // Inflated with no parent, so the root's own layout params are not applied; it is then
        // added as this view's only child.
        bodyLay = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.row_item, null);
        item = (RelativeLayout) bodyLay.findViewById(R.id.row_item);
        title = (TextView) bodyLay.findViewById(R.id.row_title);
        context = (TextView) bodyLay.findViewById(R.id.row_tv);
        context1 = (TextView) bodyLay.findViewById(R.id.blow_title_row);
        enter = (ImageView) bodyLay.findViewById(R.id.row_enter);
        this.addView(bodyLay);
        enter.getLayoutParams().width = lp.item_enter;
        enter.getLayoutParams().height = lp.item_enter;
        item.setMinimumHeight(lp.more_itemH);
    }
    private void initValue(){
        String name = bean.getName();
        setContent(context);
        // Pads short titles with wide spaces so they line up. With a limit of 5 or less, a
        // 2-character name and limit 3 gets 2 spaces (target 4); a name already at or over the
        // target gets none, because the loop count is zero or negative.
        if(maxTitleLength <= 5){
            int count = 0;
            if(maxTitleLength == 5){
                count = 5 - name.length();
            }else{
                count = 4 - name.length();
            }
            for(int i= 0;i < count;i++){
                name = name +"　";
            }
            title.setText(name);
        }else{
            // With a limit above 5, names of up to 5 characters are padded to 5, or to 4 when
            // fiveField is set: a 3-character name gets 2 spaces, or 1 with fiveField.
            int count = 5 - name.length();
            if(0 <= count && count <= 5){
                if(fiveField){
                    count = 4 - name.length();
                }
                for(int i= 0;i < count;i++){
                    name = name +"　";
                }
                title.setText(name);
            }else{
                // Longer names are split after the fifth character onto two lines: 7 characters
                // become 5 on top and 2 below.
                String top = name.substring(0, 5);
                String bottom = name.substring(5, name.length());
                title.setText(top + "\n" + bottom);
            }
        }
    // The icon rules below run in sequence, so each later one can override an earlier one;
    // editable rows show the icon only on the user's own profile.
    if(bean.isEdit()){
        if(staff.getId().equals(app.getSelfId())){
            enter.setVisibility(VISIBLE);
        }else{
            enter.setVisibility(GONE);
        }
    }else{
        // Read-only rows only ever hide the icon here, when there is nothing to open: empty
        // content, or for type 2 also the content "0". Otherwise the icon keeps its current
        // visibility.
        if(bean.getType()==2){
            if(StringUtil.isEmpty(bean.getContent())||bean.getContent().equals("0")){
                enter.setVisibility(GONE);
            }
        }else{
            if(StringUtil.isEmpty(bean.getContent())){
                enter.setVisibility(GONE);
            }
        }
    }
    // Another person's profile hides the icon whatever the bean says.
    if(!staff.getId().equals(app.getSelfId())){
        enter.setVisibility(GONE);
    }     
    // isShowEnter overrides every rule above and forces the icon visible.
    if(bean.isShowEnter){
        enter.setVisibility(VISIBLE);
    }
    }
    /*
     * 根据人事信息类型设置显示的栏目信息
     */
    private void setContent(TextView context2) {
        // On the user's own profile, state 0 shows the saved content and states 1 and 2 show the
        // pending newContent; any other state leaves the text unchanged.
        if(staff.getId().equals(app.getSelfId())){
            switch (bean.getType()) {
            case TYPE_TEXT:
                switch (bean.getState()) {
                case 0:
                    context2.setText(bean.getContent());
                    break;
                case 1:
                    context2.setText(bean.getNewContent());
                    break;
                case 2:
                    context2.setText(bean.getNewContent());
                    break;
                default:
                    break;
                }
                break;
            case TYPE_DATE:
                switch(bean.getState()){
                case 0:
                    // Date content must be a decimal millisecond count, as Long.parseLong throws
                    // on other non-empty text. A value of 0 or less leaves the text as it was,
                    // while empty content clears it.
                    if (!StringUtil.isEmpty(bean.getContent())) {
                        long time = Long.parseLong(bean.getContent());
                        if (time > 0) {
                            context2.setText(DateFormatUtil.LEAVE_DATE_FORMATE
                                    .format(new Date(time)));
                        }
                        break;
                    } else {
                        context2.setText("");
                        break;
                    }
                case 1:
                    if (!StringUtil.isEmpty(bean.getNewContent())) {
                        long time = Long.parseLong(bean.getNewContent());
                        if (time > 0) {
                            context2.setText(DateFormatUtil.LEAVE_DATE_FORMATE
                                    .format(new Date(time)));
                        }
                        break;
                    } else {
                        context2.setText("");
                        break;
                    }
                case 2:
                    if (!StringUtil.isEmpty(bean.getNewContent())) {
                        long time = Long.parseLong(bean.getNewContent());
                        if (time > 0) {
                            context2.setText(DateFormatUtil.LEAVE_DATE_FORMATE
                                    .format(new Date(time)));
                        }
                        break;
                    } else {
                        context2.setText("");
                        break;
                    }
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }else{
            // Another person's profile always shows the saved content, never newContent.
            switch (bean.getType()) {
            case TYPE_TEXT:
                
                context2.setText(bean.getContent());
                break;
            case TYPE_DATE:
                if (!StringUtil.isEmpty(bean.getContent())) {
                    long time = Long.parseLong(bean.getContent());
                    if (time > 0) {
                        context2.setText(DateFormatUtil.LEAVE_DATE_FORMATE
                                .format(new Date(time)));
                        break;
                    }
                } else {
                    context2.setText("");
                }
                break;
            default:
                break;
                    
            }
        }
        // On the user's own profile the text color follows the state, with one color each for 0, 1
        // and 2 and no change for other states; other profiles always get the state-0 color.
        if (staff.getId().equals(app.getSelfId())) {
            switch (bean.getState()) {
            case 0:
                context2.setTextColor(Color.parseColor("#808080"));
                break;
            case 1:
                context2.setTextColor(Color.parseColor("#33B4EC"));
                break;
            case 2:
                context2.setTextColor(Color.parseColor("#F1555B"));
                break;
            default:
                break;
            }
        }else{
            context2.setTextColor(Color.parseColor("#808080"));
        }
    }
    /**
     * Replaces the bean and reruns initValue; the click listener sees the new bean because it
     * reads the field at click time.
     */
    public void setRow(RowBean bean){
        this.bean = bean;
        initValue();
    }
    /**
     * Writes the raw string to the bean and the value view, with no date formatting, color change
     * or icon update.
     */
    public void setContext(String content){
        bean.setContent(content);
        context.setText(content);
    }

}
