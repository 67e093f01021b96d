/*
 * Filters group members against a search string and returns the matches as a new list, leaving the
 * input untouched. A query starting with a digit, '/' or '+' is matched as a number against name
 * and default mobile. Any other query is matched case-insensitively against name, short spelling
 * and full spelling. A null list yields an empty result.
 */
package com.cyvonia.cam.android.communication.group.utils;

import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class GroupUtil {

	/**
	 * 根据检索，得出的群成员列表
	 */
	public static ArrayList<GroupMember> search(
			ArrayList<GroupMember> contactList, String query,
			boolean showRefresh) {

		ArrayList<GroupMember> searchGroupMembers = new ArrayList<GroupMember>();
		ArrayList<GroupMember> targets;
		if (null != contactList) {
			// matches needs the whole string to fit, but ".*" accepts anything after the first
			// character, so only the first character decides the branch.
			if (query
					.matches("^([0-9]|[/+]).*")) {
				// 如果输入内容值为数字
				GroupMember groupMember;

				// Dashes and spaces are removed from query before matching.
				query = query.replaceAll("\\-|\\s", "");
				// Names are scanned before mobiles, so name hits come first in the result, and the
				// contains check stops a member matched by both from appearing twice. For example,
				// query "138 0013-8" becomes "13800138" and is looked up in both fields.
				targets = contactList;
				// 以姓名为条件查找
				for (int i = 0; i < targets.size(); i++) {
					groupMember = targets.get(i);
					if ((null != groupMember.getName())
							&& (groupMember.getName().contains(query))
							&& !searchGroupMembers.contains(groupMember)) {
						searchGroupMembers.add(groupMember);
					}
				}
				// 以手机号码为条件查找
				for (int i = 0; i < targets.size(); i++) {
					groupMember = targets.get(i);
					if ((null != groupMember.getName())
							&& (groupMember.getDefaultMobile().contains(query))
							&& !searchGroupMembers.contains(groupMember)) {
						searchGroupMembers.add(groupMember);
					}
				}
			} else {
				// 输入文字时
				GroupMember groupMember;
				targets = contactList;

				for (int i = 0; i < targets.size(); i++) {
					groupMember = targets.get(i);

					// Members missing a name or either spelling are skipped, even when another
					// field would match. Both sides are lowercased with Locale.CHINESE, so "ZS"
					// finds a short spelling "zs".
					if (!StringUtil.isEmpty(groupMember.getName())
							&& !StringUtil.isEmpty(groupMember.getSimpleSpell())
							&& !StringUtil.isEmpty(groupMember.getWholeSpell())
							&& (groupMember.getName().toLowerCase(
									Locale.CHINESE).contains(query
									.toLowerCase(Locale.CHINESE))
									|| groupMember.getSimpleSpell()
											.toLowerCase(Locale.CHINESE)
											.contains(
													query.toLowerCase(Locale.CHINESE)) || groupMember
									.getWholeSpell()
									.toLowerCase(Locale.CHINESE)
									.contains(query.toLowerCase(Locale.CHINESE)))
							&& !searchGroupMembers.contains(groupMember)) {

						searchGroupMembers.add(groupMember);
					}
				}
			}
		}

		return searchGroupMembers;
	}
}
