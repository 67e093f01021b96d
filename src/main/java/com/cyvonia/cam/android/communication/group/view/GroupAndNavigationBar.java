/*
 * Builds the header shown above department and staff lists: a discussion-group entry row, a
 * list-type label, and a navigation title with back and level-choice buttons. The constructor
 * casts the context by contextType, inflates the layout, sizes the views from LayoutProportion and
 * attaches click handlers. Callers then adjust the header through setNavigationTitle, showAndHide
 * and hideGroupLay. Only the select-staff activity receives back and level clicks, and tapping the
 * group row opens the discussion group list when chat is enabled.
 */
package com.cyvonia.cam.android.communication.group.view;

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
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

/**
 * 群讨论组与部门职位的导航布局 群讨论组在界面最上方，部门职位在群讨论组之下
 */
public class GroupAndNavigationBar extends RelativeLayout {
	LayoutInflater inflater;
	RelativeLayout body;
	ImageView group_img;
	RelativeLayout rela_discussion;
	TextView groupName;
	ImageView group_arrow;
	private RelativeLayout rela_jump;
	private Context mContext;
	/**
	 * Only the field that matches contextType is set; the other two stay null.
	 */
	private OrgaActivity oActivity;
	private StaffListActivity sActivity;
	private SelectStaffActivity selActivity;
	private int contextType;
	RelativeLayout groupLay;
	private TextView listType;
	private LayoutProportion proportion;
	private ImageView choLevel;
	private TextView currLevel;
	ImageView supLevel;
	private String filePath;

	/**
	 * 构造函数，初始化界面
	 * 
	 * @param context
	 *            上下文
	 * @param proportion
	 *            布局的比例数据
	 * @param type
	 *            加载的界面类别 0部门列表 1 员工列表
	 */
	public GroupAndNavigationBar(Context context, LayoutProportion proportion,
			int type, int contextType, String filePath) {
		super(context);
		this.mContext = context;
		// The context must be an instance of the activity picked by contextType (0, 1, or any
		// other value), or the cast throws ClassCastException.
		if (contextType == 0) {
			oActivity = (OrgaActivity) context;
		} else if (contextType == 1) {
			sActivity = (StaffListActivity) context;
		} else {
			selActivity = (SelectStaffActivity) context;
		}
		this.contextType = contextType;
		this.proportion = proportion;
		this.filePath = filePath;

		inflater = LayoutInflater.from(mContext);

		body = (RelativeLayout) inflater.inflate(R.layout.orga_insert_lay, null);

		// groupLay and rela_discussion are looked up by the same id, so both name the same view.
		groupLay = (RelativeLayout) body.findViewById(R.id.rela_discussion);

		// 讨论组
		group_img = (ImageView) body.findViewById(R.id.discussion_img);
		groupName = (TextView) body.findViewById(R.id.groupName);
		group_arrow = (ImageView) body.findViewById(R.id.right_arrow);
		rela_jump = (RelativeLayout) body.findViewById(R.id.rela_jump);// 跳转控制的区域
		rela_discussion = (RelativeLayout) body
				.findViewById(R.id.rela_discussion);
		listType = (TextView) body.findViewById(R.id.list_type);

		// 当前层级标题及上级部门内容标题
		choLevel = (ImageView) body.findViewById(R.id.cho_level);
		currLevel = (TextView) body.findViewById(R.id.curr_level);
		supLevel = (ImageView) body.findViewById(R.id.backsuperior);

		initView(type);
		addView(body);
	}

	/**
	 * 根据尺寸加载UI及提供事件处理
	 * 
	 * @param type
	 *            加载的界面类别 0部门列表 1 员工列表
	 */
	public void initView(int type) {
		// 添加群讨论组的监听
		group_img.getLayoutParams().height = proportion.face;
		group_img.getLayoutParams().width = proportion.face;
		rela_jump.getLayoutParams().height = proportion.itemH;
		// Multiplying before dividing keeps integer precision. With titleH 88, the back button is
		// 48 square and the level button is 56 wide by 36 high; with titleH 100, the back button
		// is 4800 / 88 = 54.
		supLevel.getLayoutParams().height = proportion.titleH * 48
				/ 88;
		supLevel.getLayoutParams().width = proportion.titleH * 48
				/ 88;
		groupLay.getLayoutParams().height = proportion.itemH;
		choLevel.getLayoutParams().height = proportion.titleH * 36
				/ 88;
		choLevel.getLayoutParams().width = proportion.titleH * 56
				/ 88;

		groupLay.setOnClickListener(new gotoDiscussionGroup());
		// 返回上级部门、选择层级（选人界面）
		supLevel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selActivity is non-null only when contextType was neither 0 nor 1, so on the
				// other screens these buttons do nothing.
				if (null != selActivity) {
					selActivity.goPreLevel();
				}
			}
		});
		choLevel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != selActivity) {
					selActivity.choiceLevel();
				}
			}
		});

		// Any type other than 0 shows the staff-list label.
		if (type == 0) {
			listType.setText("部门列表");
		} else {
			listType.setText("员工列表");
		}
	}

	/**
	 * 设置导航栏的标题，并且根据字符的长度调整其长度
	 * 
	 * @param title
	 *            标题字符串内容
	 */
	public void setTextWidth(String title) {
		if (null != currLevel) {
			// The title is measured with the TextView's own paint, then capped at 70% of the
			// screen width. With screenW 1080 the cap is 756, so a 500-pixel title gets 500 and a
			// 900-pixel one gets 756.
			int length = (int) currLevel.getPaint().measureText(title);
			if (length < (int) (proportion.screenW * 0.7)) {
				// 标题宽度小于屏幕宽度的70%时按实际宽度显示
				currLevel.getLayoutParams().width = length;
			} else {
				currLevel.getLayoutParams().width = (int) (proportion.screenW * 0.7);
			}
		}
	}

	/**
	 * 根据判断，展示或者隐藏群讨论组的布局部分
	 * 
	 * @param type
	 *            是否需要展示
	 */
	public void showAndHide(boolean type) {
		if (null != rela_jump) {
			if (type) {
				rela_jump.setVisibility(View.VISIBLE);
			} else {
				rela_jump.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置要显示的标题内容
	 * 
	 * @param path
	 *            标题的内容
	 */
	public void setNavigationTitle(String path) {
		if (null != currLevel) {
			currLevel.setText(path);
		}
		setTextWidth(path);
	}

	/**
	 * 隐藏掉部门组的显示布局
	 */
	public void hideGroupLay() {
		// Hides the group row and the list-type label together, while rela_jump is controlled
		// separately by showAndHide.
		if (null != groupLay) {
			groupLay.setVisibility(View.GONE);

		}
		if (null != listType) {
			listType.setVisibility(View.GONE);
		}
	}

	// 讨论组点击事件
	class gotoDiscussionGroup implements OnClickListener {
		@Override
		public void onClick(View v) {
			// CAMApp.isChatOpen is read at click time, so a later change takes effect without
			// rebuilding the bar. The constructor's filePath is passed on as the "path" extra.
			if (CAMApp.isChatOpen) {
				Intent intent = new Intent();
				intent.putExtra("path", filePath);
				intent.setClass(mContext, DiscussionGroupListActivity.class);
				mContext.startActivity(intent);
			} else {
				T.showShort(mContext, R.string.commu_no_chat);
			}
		}
	}
}
