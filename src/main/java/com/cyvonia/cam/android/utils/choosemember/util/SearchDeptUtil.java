/*
 * Searches in-memory lists of SelectDept or Dept entries for a typed query and builds spelling
 * keys from semicolon-separated spellings. Each search returns a new list and leaves the input
 * untouched. A query starting with a digit, '/' or '+' is matched against the name as typed. Any
 * other query is matched case-insensitively against the name, the simple spell and the whole
 * spell.
 */
package com.cyvonia.cam.android.utils.choosemember.util;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;

import java.util.ArrayList;
import java.util.Locale;

public class SearchDeptUtil {
	public static final String SPLIT_CHAR = ";";
	/**
	 * Joins the first character of each non-empty segment, e.g. "zhang;san" gives "zs" and "a;;b"
	 * gives "ab"; null or empty input gives an empty string.
	 */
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
	
	/**
	 * Removes every separator, e.g. "zhang;san" gives "zhangsan"; for null input the exception
	 * from replaceAll is caught and null is returned.
	 */
	public static String getWholeSpell(String src)
	{
		try {
			return src.replaceAll(SPLIT_CHAR, "");
		} catch (Exception e) {
			return src;
		}
	}
	
	public static ArrayList<SelectDept> search(ArrayList<SelectDept> data,String match)
	{
		ArrayList<SelectDept> list = new ArrayList<SelectDept>();
		if(StringUtil.isEmpty(match))
		{
			return list;
		}
		// Example: "138" or "+86" takes this branch and is compared case-sensitively against the
		// name, while "zs" falls to the text branch below.
		if(match.matches("^([0-9]|[/+]).*"))
		{
			match.replaceAll("\\-|\\s", "");
			//按号码的查询
		for (SelectDept item : data)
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
			for(SelectDept item : data)
			{
				// Entries lacking a name or either spelling are skipped here, so a text query can
				// only find entries with all three set.
				if(StringUtil.isEmpty(item.getName())||StringUtil.isEmpty(item.getSimpleSpell())||StringUtil.isEmpty(item.getWholeSpell()))
				{
					continue;
				}
				if(item.getName().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE))
				||item.getSimpleSpell().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE))
				||item.getWholeSpell().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE)))
				{
					if(!list.contains(item))
					{
						list.add(item);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Applies the same rules as search, to Dept entries.
	 */
	public static ArrayList<Dept> searchDept(ArrayList<Dept> data,String match)
	{
		ArrayList<Dept> list = new ArrayList<Dept>();
		if(StringUtil.isEmpty(match))
		{
			return list;
		}
		if(match.matches("^([0-9]|[/+]).*"))
		{
			match.replaceAll("\\-|\\s", "");
			//按号码的查询
			for (Dept item : data)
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
			for(Dept item : data)
			{
				if(StringUtil.isEmpty(item.getName())||StringUtil.isEmpty(item.getSimpleSpell())||StringUtil.isEmpty(item.getWholeSpell()))
				{
					continue;
				}
				if(item.getName().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE))
						||item.getSimpleSpell().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE))
						||item.getWholeSpell().toLowerCase(Locale.CHINESE).contains(match.toLowerCase(Locale.CHINESE)))
				{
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
