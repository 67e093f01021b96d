package com.cyvonia.cam.android.customerinfo.bean;

import com.cyvonia.cam.android.communication.index.PinYin;

import java.io.Serializable;

/**
 * 客户统计的一行（员工或客户）：名称、客户数、拜访次数；名称的全拼和首字母供搜索。
 */
public class CusStatictis implements Serializable {
	private static final long serialVersionUID = 1L;

	private int count;
	private String id;
	private String name;
	private String simpleSpell;
	private int times;
	private String wholeSpell;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// 全拼与首字母随名称生成
		String phonetic = PinYin.transform(name);
		StringBuilder simple = new StringBuilder();
		for (String py : phonetic.split(";")) {
			if (py.length() > 0) {
				simple.append(py.charAt(0));
			}
		}
		this.wholeSpell = phonetic.replace(";", "");
		this.simpleSpell = simple.toString();
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

}
