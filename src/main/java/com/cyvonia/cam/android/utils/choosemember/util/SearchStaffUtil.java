/*
 * Builds short and whole spelling keys from semicolon-separated spellings and filters a Staff list
 * by a typed query, using the same rules as the department search. Queries starting with a digit,
 * '/' or '+' go to a case-sensitive name match; all others go to a case-insensitive match on the
 * name or either spelling.
 */
package com.cyvonia.cam.android.utils.choosemember.util;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SearchStaffUtil {
	public static final String SPLIT_CHAR = ";";
	public static String getSimpleSpell(String src)
	{
		String str = "";
		if(src!=null&&src.length()>0)
		{
			for(String s : src.split(SPLIT_CHAR))
			{
				if(s.length()>0)
				{
					str += s.charAt(0);
				}
			}
		}
		return str;
	}
	
	public static String getWholeSpell(String src)
	{
		try {
			return src.replaceAll(SPLIT_CHAR, "");
		} catch (Exception e) {
			return src;
		}
	}
	
	public static ArrayList<Staff> search(ArrayList<Staff> data,String match)
	{
		ArrayList<Staff> list = new ArrayList<Staff>();
		if(StringUtil.isEmpty(match))
		{
			return list;
		}
		if(match.matches("^([0-9]|[/+]).*"))
		{
			match.replaceAll("\\-|\\s", "");
			//按号码的查询
			for (Staff item : data)
			{
				if(item.getName()!=null&&item.getName().contains(match))
				{
					if(!list.contains(item))
					{
						list.add(item);
					}
				}
			}
		}else{//按汉字或拼音的查询匹配
			for(Staff item : data)
			{
				if(StringUtil.isEmpty(item.getName())||StringUtil.isEmpty(item.getSimpleSpell())||StringUtil.isEmpty(item.getWholeSpell()))
				{
					continue;
				}
				// Lowercasing both sides with Locale.CHINESE lets "ZS" match a simple spell of
				// "zs".
				if(item.getName().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE))
						||item.getSimpleSpell().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE))
						||item.getWholeSpell().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE)))
				{
					// An entry equal to one already collected is not added again, so the result
					// keeps first-seen order without repeats.
					if(!list.contains(item))
					{
						list.add(item);
					}
				}
			}
		}
		
		return list;
	}
	
}
