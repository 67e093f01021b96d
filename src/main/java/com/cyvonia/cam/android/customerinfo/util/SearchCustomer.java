/*
 * Finds customers in a fixed list in four ways: a lookup through a prebuilt name index, a lookup
 * through a prebuilt phonetic index, a phone-number prefix scan, and a free-text search. The index
 * lookups get InvertedIndex hits and use each hit's getIndex() as a position in the list given to
 * the constructor, so each index must have been built from that same list in the same order. The
 * index methods return null when the index is missing, when a NullStringException is thrown, or
 * when there are no hits. The two scans return a list that may be empty.
 */
package com.cyvonia.cam.android.customerinfo.util;

import android.util.Log;

import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SearchCustomer {
	private ArrayList<CustomerBean> conList;
	private ArrayList<CustomerBean> result = null;

	public SearchCustomer(ArrayList<CustomerBean> conList) {
		this.conList = conList;
		result = new ArrayList<CustomerBean>();
	}

	// 按照name查找
	public ArrayList<CustomerBean> getByName(String name, Index4Str index4Str) {
		// Returns null rather than an empty list when no index is given, so callers must check for
		// null.
		if (index4Str == null) {
			return null;
		}
		ArrayList<InvertedIndex> find = null;
		ArrayList<CustomerBean> reBeans = null;
		try {
			find = index4Str.find(name);
		} catch (NullStringException e) {
			return null;
		}
		if (find == null) {
			Log.e("find", "find == null");
			return null;
		}
		reBeans = new ArrayList<CustomerBean>();
		int s = find.size();
		for (int i = 0; i < s; i++) {
			// Each hit's getIndex() is a position in conList, and the results keep the order in
			// which the index returned them.
			reBeans.add(conList.get(find.get(i).getIndex()));
		}
		Log.e("result", reBeans.size() + "");
		return reBeans;
	}

	/** 根据拼音查找 */
	public ArrayList<CustomerBean> getByPhonetic(String str,
			Index4phonetic index4phonetic) {
		if (index4phonetic == null) {
			Log.e("1", "index4phonetic == null");
			return null;
		}
		ArrayList<InvertedIndex> find = null;
		ArrayList<CustomerBean> reBeans = null;
		try {
			// A semicolon marks several phonetic parts. For example, "zhang;san" becomes the array
			// {"zhang", "san"} for a multi-part lookup; any other string goes whole to a single
			// lookup.
			if (str.indexOf(";") != -1) {
				find = index4phonetic.findByMultiPhonetic(str.split(";"));
				if (find == null) {
					Log.e("2", "find is null");
				}
			} else {
				find = index4phonetic.find(str, true);
				if (find == null) {
					Log.e("3", "find is null");
				}
			}
		} catch (NullStringException e) {
			Log.e("3", "NullStringException ");
			return null;
		}
		if (find == null) {
			return null;
		}
		reBeans = new ArrayList<CustomerBean>();
		int s = find.size();
		for (int i = 0; i < s; i++) {
			reBeans.add(conList.get(find.get(i).getIndex()));
		}
		return reBeans;
	}

	/** 根据手机号查 */
	public ArrayList<CustomerBean> getByMobile(String str) {
		// Linear scan with a prefix match: str "138" keeps a phone "13812345678" but not
		// "8613812345678". An empty str keeps every customer with a non-null phone, and str must
		// be non-null.
		ArrayList<CustomerBean> list = new ArrayList<CustomerBean>();
		for (int i = 0; i < conList.size(); i++) {
			CustomerBean cusBean = conList.get(i);
			String mobile = cusBean.getPhone();
			if (mobile != null && mobile.startsWith(str)) {
				list.add(cusBean);
			}
		}
		return list;
	}

	public ArrayList<CustomerBean> search(String key) {
		// A null conList yields an empty list. key must be non-null, since matches is called on
		// it.
		ArrayList<CustomerBean> results = new ArrayList<CustomerBean>();
		if (conList == null) {
			return results;
		}
		// Keys that start with a digit, "/" or "+" are treated as phone-like. Hyphens and
		// whitespace are removed first, so "138-1234 5" becomes "13812345", which is then matched
		// as a substring of the name or the phone.
		if (key.matches("^([0-9]|[/+]).*")) {
			key = key.replaceAll("\\-|\\s", "");
			for (CustomerBean customerBean : conList) {
				// The results.contains check stops a customer from being added twice when both
				// name and phone match. It relies on CustomerBean equality and costs one pass over
				// results per match.
				if (customerBean.getName() != null
						&& customerBean.getName().contains(key)
						&& !results.contains(customerBean)) {
					results.add(customerBean);
				}
				if (customerBean.getPhone() != null
						&& customerBean.getPhone().contains(key)
						&& !results.contains(customerBean)) {
					results.add(customerBean);
				}
			}
		} else
			for (CustomerBean customerBean : conList) {
				// Other keys match case-insensitively against the name, simple spell or whole
				// spell. A customer is only considered when all three are non-empty, so one
				// missing spelling hides that customer from this search.
				if (!StringUtil.isEmpty(customerBean.getName())
						&& !StringUtil.isEmpty(customerBean.getSimpleSpell())
						&& !StringUtil.isEmpty(customerBean.getWholeSpell())) {
					if ((customerBean.getName()
							.toLowerCase(Locale.CHINESE).contains(
									key.toLowerCase(Locale.CHINESE))
							|| customerBean.getSimpleSpell()
									.toLowerCase(Locale.CHINESE).contains(
											key.toLowerCase(Locale.CHINESE))
							|| customerBean.getWholeSpell()
									.toLowerCase(Locale.CHINESE).contains(
											key.toLowerCase(Locale.CHINESE)))
							&& !results.contains(customerBean)) {
						results.add(customerBean);
					}
				}
			}
		return results;
	}

}
