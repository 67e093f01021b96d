/*
 * Stores a StaffSet and answers lookups by department, name, phone and phonetic string. The name
 * and phonetic lookups use indexes that createIndex4Name and createIndex4Phonetic build from staff
 * positions. Those positions are only meaningful while the set's order and contents stay as they
 * were when indexing ran. sort and add change the set, and the hasSort flag lets getAll skip a
 * repeated sort.
 */
package com.cyvonia.cam.android.phonebook.persist;

import com.cyvonia.cam.android.phonebook.index.Index4Str;
import com.cyvonia.cam.android.phonebook.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.phonebook.index.InvertedPhonetic;
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.model.StaffSet;
import com.cyvonia.cam.android.phonebook.util.NullStringException;

import java.util.ArrayList;

/**
 * 人员存储对象
 * 
 * 按名称查找，查询某部门，按电话号码查询,按拼音查询
 * 
 */
public class PersistStaffs implements IPersistStaff {
	private StaffSet set;
	private Index4Str index4name;
	private Index4Str index4phone;
	private Index4phonetic index4phonetic;
	/**
	 * True only after sort or getAll has sorted the set, with no add since.
	 */
	private boolean hasSort = false;
	
	public PersistStaffs() {
		set = new StaffSet();
	}

	public PersistStaffs(StaffSet set) {
		this.set = set;
		hasSort = false;
	}

	/**
	 * Matches by object identity, not by id, so dept must be the same Department object the staff
	 * hold. The result keeps the set's current order.
	 */
	public StaffSet getByDept(Department dept) {

		StaffSet result = new StaffSet();
		int size = set.size();
		for (int i = 0; i < size; i++) {
			if (set.get(i).getDept() == dept) {
				result.add(set.get(i));
			}
		}
		return result;
	}

	/**
	 * Returns null when no name index exists, the query raises NullStringException, or the index
	 * finds nothing. Otherwise it returns the staff at the found positions, sorted by phonetic
	 * string and then name.
	 */
	@Override
	public StaffSet getByName(String name) {
		ArrayList< InvertedIndex> find;
		StaffSet result = null;
		if(index4name!=null){
			try {
			
			find = index4name.find(name);
			} catch (NullStringException e) {
				return result;
			}
			if(find == null)
				return result;
			
			result = new StaffSet();
			for(int i=0,size = find.size();i<size; i++){
				result.add(set.get(find.get(i).getIndex()));
			}
			// Sorting the new result list leaves the stored set's order untouched, and the index
			// positions depend on that order.
			result.sort();
			
		}
		
		return result;
	}

	/**
	 * Substring match: "12" finds both 0123 and 9912. An empty query matches everyone, and every
	 * staff phone must be non-null.
	 */
	@Override
	public StaffSet getByPhone(String phone) {
		StaffSet result = new StaffSet();
		int size = set.size();
		for (int i = 0; i < size; i++) {
			if (set.get(i).getPhone().indexOf(phone) != -1) {
				result.add(set.get(i));
			}
		}
		return result;
	}

	/**
	 * A query containing ';' is split into several phonetic parts that are resolved together;
	 * otherwise find is called with true. The null cases are the same as in getByName.
	 */
	@Override
	public StaffSet getByPhonetic(String phonetic) {
		ArrayList< InvertedIndex> find;
		StaffSet result = null;
		if(index4phonetic!=null){
			try {
				if (phonetic.indexOf(";") != -1) {
					find = index4phonetic.findByMultiPhonetic(phonetic.split(";"));
				} else {
					find = index4phonetic.find(phonetic, true);
				}
			} catch (NullStringException e) {
				return result;
			}
			if(find == null)
				return result;
			
			result = new StaffSet();
			for(int i=0,size = find.size();i<size; i++){
				result.add(set.get(find.get(i).getIndex()));
			}
			result.sort();
			
		}
		
		return result;
	}

	/**
	 * Sorts in place, so callers receive and share the stored set itself.
	 */
	@Override
	public StaffSet getAll() {
		if(!hasSort){
			set.sort();
			hasSort = true;
		}
		return set;
	}

	/**
	 * Rebuilds the name index from scratch. A null set yields an empty index.
	 */
	public void createIndex4Name() {
		// 一维索引，先按第几个汉子来索引，再以内容为key进行索引，value为人员序号
		index4name = new Index4Str();
		Staff staff;
		int size = 0;
		if (set != null) {
			size = set.size();
		}
		for (int i = 0; i < size; i++) {
			staff = set.get(i);

			indexItem4name(staff, i);
		}
	}

	private void indexItem4name(Staff staff, int index) {
		String name = staff.getName();
		InvertedIndex inv;
		// For example, a three-character name at position 5 adds three entries, one keyed by each
		// character, holding offsets 0, 1 and 2 with position 5.
		for (int i = 0; i < name.length(); i++) {

			inv = new InvertedIndex(i, index);
			index4name.put(name.charAt(i), inv);

		}
	}
	
	public void createIndex4Phonetic() {
		//普通一维索引，首先按照拼音索引，对于多音字，建立多个拼音引用
		index4phonetic = new Index4phonetic();
		Staff staff;
		int size = 0;
		if (set != null) {
			size = set.size();
		}
		for (int i = 0; i < size; i++) {
			staff = set.get(i);

			indexItem4phonetic(staff, i);
		}
		
	}

	private void indexItem4phonetic(Staff staff, int i) {
		// The phonetic string holds ';'-separated parts. Each part becomes an entry with its part
		// number and the staff position, so "a;b" at position 2 gives (a,0,2) and (b,1,2).
		String[] split = staff.getPhonetic().split(";");
		InvertedPhonetic inv;
		for (int j = 0; j < split.length; j++) {

			inv = new InvertedPhonetic(split[j], j,i);
			index4phonetic.put(inv);

		}
	}

	@Override
	public int size() {
		return set.size();
	}
	
	@Override
	public Staff get(int i) {
		return set.get(i);
	}

	@Override
	public StaffSet getByDept(Department dept, int type) {
		return null;
	}

	/**
	 * Clears hasSort so the next getAll sorts again. The existing indexes are not updated and do
	 * not cover the new staff.
	 */
	public void add(Staff staff){
		set.add(staff);
		hasSort = false;
	}
	/**
	 * Sorts by phonetic string, then name, and marks the set sorted so getAll skips another sort.
	 */
	public void sort(){
		set.sort();
		hasSort = true;
	}
}
