/*
 * Holds customers both as one flat list and as a list of lists. Both start null and are stored by
 * reference, so callers must check for null before use.
 */
package com.cyvonia.cam.android.customerinfo.bean;

import java.util.ArrayList;

public class CustomerSet {

	private ArrayList<CustomerBean> single=null;
	private ArrayList<ArrayList<CustomerBean>> people=null;
	
	public ArrayList<CustomerBean> getSingle() {
		return single;
	}
	public void setSingle(ArrayList<CustomerBean> single) {
		this.single = single;
	}
	public ArrayList<ArrayList<CustomerBean>> getPeople() {
		return people;
	}
	public void setPeople(ArrayList<ArrayList<CustomerBean>> people) {
		this.people = people;
	}
	
	
}
