/*
 * Builds a header view for member-choosing screens: a row that opens discussion groups, a
 * list-type label, and a navigation bar with back and level-choice icons around the current level
 * title. The constructor casts the host context by contextType, inflates orga_insert_lay into
 * body, sizes the child views from LayoutProportion, then adds body to itself, so initView must
 * run only after body is inflated. Hosts then drive the view through setNavigationTitle,
 * showAndHide and hideGroupLay. Clicks go back to the host activity or start a new one.
 */
package com.cyvonia.cam.android.utils.choosemember.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupListActivity;
import com.cyvonia.cam.android.communication.group.activity.StaffListActivity;
import com.cyvonia.cam.android.communication.organization.activity.OrgaActivity;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

public class GroupAndNavigationBar extends RelativeLayout {

    LayoutInflater inflater;
    RelativeLayout body;
    ImageView group_img;
    RelativeLayout rela_discussion;
    RelativeLayout groupLay;
    TextView groupName;
    ImageView group_arrow;
    private LayoutProportion proportion;
    private TextView currLevel;
    private RelativeLayout rela_jump;
    private TextView listType;
    // 上一步跳转
    ImageView supLevel;
    private ImageView choLevel;
    // 上下文，主要对应初始View是OrgaActivity还是 StaffListActivity
    private int contextType;
    private SelectStaffActivity selActivity;
    private OrgaActivity oActivity;
    private StaffListActivity sActivity;
    private Context mContext;

    /**
     * contextType 0 expects an OrgaActivity, 1 a StaffListActivity and any other value a
     * SelectStaffActivity; a context of another type throws ClassCastException at the cast.
     */
    public GroupAndNavigationBar(Context context, LayoutProportion proportion,
            int from, int contextType) {
        super(context);
        mContext = context;
        if (contextType == 0) {
            oActivity = (OrgaActivity) context;
        } else if (contextType == 1) {
            sActivity = (StaffListActivity) context;
        } else {
            selActivity = (SelectStaffActivity) context;
        }
        this.contextType = contextType;
        this.proportion = proportion;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout is attached only by the addView call after
        // initView has wired it.
        body = (RelativeLayout) inflater.inflate(R.layout.orga_insert_lay, null);
        initView(from);
        addView(body);
    }

    public void initView(int from) {
        groupLay = (RelativeLayout) body.findViewById(R.id.orga_group_lay);
        group_img = (ImageView) body.findViewById(R.id.orga_group_image);
        rela_jump = (RelativeLayout) body.findViewById(R.id.rela_orga_jump);
        supLevel = (ImageView) body.findViewById(R.id.orga_jump_superLevel);
        currLevel = (TextView) body.findViewById(R.id.orga_jump_currLevel);
        choLevel = (ImageView) body.findViewById(R.id.orga_jump_chooLevel);
        listType = (TextView) body.findViewById(R.id.orga_listType);
        group_img.getLayoutParams().height = proportion.face;
        group_img.getLayoutParams().width = proportion.face;
        rela_jump.getLayoutParams().height = proportion.itemH;
        // Icon sizes scale with title height in integer arithmetic, e.g. titleH 88 gives a 48x48
        // back icon and a choice icon 56 wide and 36 high, while titleH 100 gives 54 for the back
        // icon.
        supLevel.getLayoutParams().height = proportion.titleH * 48 / 88;
        supLevel.getLayoutParams().width = proportion.titleH * 48 / 88;
        groupLay.getLayoutParams().height = proportion.itemH;
        choLevel.getLayoutParams().height = proportion.titleH * 36 / 88;
        choLevel.getLayoutParams().width = proportion.titleH * 56 / 88;
        groupLay.setOnClickListener(new gotoDiscussionGroup());

        // from 0 labels the list as a department list, and any other value as a staff list.
        if (from == 0) {
            listType.setText("部门列表");
        } else {
            listType.setText("员工列表");
        }

        // Both navigation clicks go to selActivity, which is assigned only when contextType is
        // neither 0 nor 1; otherwise they do nothing.
        supLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selActivity) {
                    selActivity.goPreLevel();
                }
            }
        });

        choLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != selActivity) {
                    selActivity.choiceLevel();
                }
            }
        });

    }

    /**
     * Sets the title to its measured text width but never wider than 70% of the screen, e.g.
     * screenW 1080 caps it at 756 px.
     */
    public void setTextWidth(String text) {
        if (currLevel != null) {
            int width = (int) currLevel.getPaint().measureText(text);
            if (width < (int) (proportion.screenW * 0.7)) {
                currLevel.getLayoutParams().width = width;
            } else {
                currLevel.getLayoutParams().width = (int) (proportion.screenW * 0.7);
            }
        }
    }

    /**
     * true makes the navigation bar visible and false sets it GONE so it takes no space.
     */
    public void showAndHide(boolean isHideNavi) {
        if (rela_jump != null) {
            if (isHideNavi) {
                rela_jump.setVisibility(View.VISIBLE);
            } else {
                rela_jump.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The width is fixed to the measured text rather than wrapping, so it is recomputed on each
     * title change.
     */
    public void setNavigationTitle(String title) {
        if (currLevel != null) {
            currLevel.setText(title);
        }
        setTextWidth(title);
    }

    /**
     * Uses GONE for both the group row and the list-type label, so neither keeps its space.
     */
    public void hideGroupLay() {
        if (groupLay != null) {
            groupLay.setVisibility(View.GONE);
        }
        if (listType != null) {
            listType.setVisibility(View.GONE);
        }
    }

    class gotoDiscussionGroup implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // instanceof is false when selActivity is null, so hosts built with contextType 0 or 1
            // start DiscussionGroupListActivity, while a SelectStaffActivity host switches to its
            // group view (view 2) in place.
            if (selActivity instanceof SelectStaffActivity) {
                selActivity.setCurrentView(2);
                selActivity.switchGroup();
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, DiscussionGroupListActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
}
