/*
 * Filters a list of beans by a search string, matched against each bean's name and code in lower
 * case. A single key is a substring test. Several whitespace-separated keys must all appear, in
 * order, within the name or within the code. Results keep input order with no bean added twice,
 * and any exception leaves the list as far as it was built.
 */
package com.cyvonia.cam.android.customervisit.util;

import com.cyvonia.cam.android.customervisit.bean.CommonBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class ProSearchUtil {
	public static ArrayList<CommonBean> search(ArrayList<CommonBean> dataList,
			String key) {
		ArrayList<CommonBean> proList = new ArrayList<CommonBean>();
		try {
			// A null key throws here and the catch below swallows it, returning an empty list; a
			// key with leading whitespace splits into an empty first key and takes the multi-key
			// path.
			String[] keys = key.split("\\s+");
			if (dataList != null) {
				// When splitting leaves no keys, the raw key string is used as the filter.
				if (keys == null || keys.length <= 0) {
					filterProList(dataList, key, proList);
				} else {
					String filter;
					if (keys.length == 1) {
						filter = keys[0];
						filterProList(dataList, filter, proList);
					} else {
						String filterpattern = getFilterKey(keys);
						// With several keys, a bean is kept if its whole lower-cased name or code
						// matches the built pattern.
						for (CommonBean part : dataList) {
							if (isProInStrict(part, filterpattern)
									&& !proList.contains(part)) {
								proList.add(part);
							}
						}
					}
				}
			}
		} catch (Throwable e) {

		}

		return proList;
	}

	/**
	 * 判断是否符合正则表达式
	 * 
	 * @param pro
	 * @param filterpattern
	 * @return
	 */
	private static boolean isProInStrict(CommonBean pro, String filterpattern) {
		// Pattern.matches must cover the whole string, and the leading and trailing ".*" turn it
		// into an in-order containment test.
		if (pro != null && filterpattern != null) {
			// The code is tried whenever it is non-empty, whether or not the name matched.
			if (!StringUtil.isEmpty(pro.name)) {
				if (Pattern.matches(filterpattern,
						pro.name.toLowerCase(Locale.CHINESE)))
					return true;
			}
			if (!StringUtil.isEmpty(pro.code)) {
				if (Pattern.matches(filterpattern,
						pro.code.toLowerCase(Locale.CHINESE)))
					return true;
			}
		}
		return false;
	}

	private static void filterProList(ArrayList<CommonBean> peoList,
			String filter, ArrayList<CommonBean> proList) {
		// A key starting with a digit, '/' or '+' has hyphens and whitespace removed first, e.g.
		// "138-0013" becomes "1380013"; this path does not lower-case the key.
		if (keyIsNumLetter(filter)) {
			String tmp = filter.replaceAll("\\-|\\s", "");

			for (CommonBean pro : peoList) {
				String proName = pro.name == null ? null : pro.name.toLowerCase(Locale.CHINA);
				String proCode = pro.code == null ? null : pro.code.toLowerCase(Locale.CHINA);
				if (proName != null && proName.contains(tmp)
						&& !proList.contains(pro))
					proList.add(pro);
				if (!StringUtil.isEmpty(proCode)) {
					if (proCode.contains(tmp) && !proList.contains(pro)) {
						proList.add(pro);
					}
				}
			}
		} else {
			// Any other key is lower-cased and tested as a substring of the lower-cased name, then
			// of the code; the contains checks add each bean at most once.
			String tmp = filter.toLowerCase(Locale.CHINESE);
			for (CommonBean pro : peoList) {
				if (!StringUtil.isEmpty(pro.name)
						&& pro.name.toLowerCase(Locale.CHINA).contains(tmp)) {
					if (!proList.contains(pro))
						proList.add(pro);
				}

				if (!StringUtil.isEmpty(pro.code)) {
					if (pro.code.toLowerCase(Locale.CHINESE).contains(tmp)) {
						if (!proList.contains(pro))
							proList.add(pro);
					}
				}
			}
		}
	}

	private static boolean keyIsNumLetter(String key) {
		// Only the first character decides, because the trailing ".*" accepts the rest; e.g. "+86"
		// and "9a" qualify, but "a9" does not.
		return key.matches("^([0-9]|[/+]).*");
	}

	private static String getFilterKey(String[] keys) {
		StringBuffer filter = new StringBuffer();
		// Keys ["ab","cd"] become ".*ab.*cd.*", matching both in this order; the keys are
		// quoted as literals.
		filter.append(".*");
		int i = 0;
		for (String part : keys) {
			String tmp = part.toLowerCase(Locale.CHINA);
			filter.append(Pattern.quote(tmp));
			i++;
			if (i < keys.length) {
				filter.append(".*");
			}
		}
		filter.append(".*");
		return filter.toString();
	}
}
