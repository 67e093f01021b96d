package com.cyvonia.cam.android.customeraudit.activity;

import android.os.Bundle;

import com.cyvonia.cam.android.customeraudit.fragment.BaseCAuditFragment;
import com.cyvonia.cam.android.customeraudit.fragment.CApplyFragment;

/**
 * 客户申请：审核中/已审核/全部三个列表页（页面同客户审核，列表为自己的申请）
 */
public class CApplyFragmentActivity extends CAuditFragmentActivity {
	/* 页卡标题 */
	private static final String[] TITLE = new String[] {"审核中", "已审核", "全部"};

	@Override
	protected BaseCAuditFragment<?> newListFragment(int type) {
		CApplyFragment fragment = new CApplyFragment();
		fragment.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] tabTitles() {
		return TITLE;
	}

	@Override
	protected String titleText() {
		return "客户申请";
	}

	/** 被驳回的申请的红点 */
	@Override
	protected int badgeKey() {
		return 69;
	}

	/** 红点在已审核页卡 */
	@Override
	protected int badgeTab() {
		return 1;
	}

	/**
	 * 看过已审核/全部列表后，驳回提示的红点清零
	 */
	public void tabBadgeClean() {
		this.badgeCount = 0;
		if (indicator != null) {
			indicator.setItemTodoCount(badgeTab(), badgeCount);
		}
	}
}
