/*
 * Helpers for the group-building and staff-picking screens. Id-keyed maps of Staff, Group or Dept
 * are turned into lists, and the Staff flag methods reset each entry's checked, selected and
 * clickable flags on the way. Other methods set those flags by matching ids against a second list,
 * build member id JSON arrays and GroupMember lists, reorder groups and members, and build
 * coloured SpannableStrings for search results. The methods share no state. Most change the Staff,
 * Group or list objects passed in rather than working on copies, so a flag reset in a list builder
 * is also seen through the source map.
 */
package com.cyvonia.cam.android.communication.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.GroupSet;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 建群与选择人员时可用到的工具类
 */
public class Utils {  
	/**
     * 按条件，获取可显示的人员列表
     * @param isFullGroup 为false时最多取3人并在末尾追加添加按钮，为true时最多取4人
     * @param showStaffList 输出列表
     * @param tempList 源列表
     */
    public void gerPartMember(boolean isFullGroup,
    			ArrayList<Staff> showStaffList,ArrayList<Staff> tempList) {
    	// The output list is cleared first, so calling this again with the same list replaces its
    	// contents instead of adding to them.
    	showStaffList.clear();
    	int maxSize;
    	int size = tempList.size();
    	if(isFullGroup){
    		// With isFullGroup true, 6 sources give 4 entries and 2 sources give 2; no placeholder
    		// is added.
    		maxSize = 4;
    		 if (size > maxSize) {
    		        for (int j = 0; j < maxSize; j++) {
    		         	showStaffList.add(tempList.get(j));
    		           }
    		   } else {
    		        for (int j = 0; j < size; j++) {
    		         	showStaffList.add(tempList.get(j));
    		        }
    		  }
    	}else{
    		// With isFullGroup false, 5 sources give the first 3 plus the placeholder, so 4
    		// entries.
    		maxSize = 3;
    		 if (size > maxSize) {
    		        for (int j = 0; j < maxSize; j++) {
    		         	showStaffList.add(tempList.get(j));
    		           }
    		   } else {
    		        for (int j = 0; j < size; j++) {
    		         	showStaffList.add(tempList.get(j));
    		        }
    		  }
    		 // The placeholder is added even when tempList is empty, so this branch always yields
    		 // at least one entry.
    		 showStaffList.add(createStaff());
    	}
    }
    /**
     * 对于创建者，人数不够时显示+
     * @return
     */
    public Staff createStaff(){
    	// A new Staff is built on each call, with a fixed id and the display name "添加". setMember
    	// below skips the last entry of its list, which is where gerPartMember puts this entry.
    	Staff staff = new Staff();
    	staff.setId("123456");
    	staff.setName("添加");
    	return staff;
    }
    /**
     * 用来测试的部门列表
     * @return ArrayList<Dept>
     */
    public static ArrayList<Dept> getDept(){
    	// The list always holds exactly one fixed Dept.
    	final ArrayList<Dept> mDepts = new ArrayList<Dept>();
		Dept dept = new Dept("1234", "Android 部门", "5678");
    	mDepts.add(dept);
    	return mDepts;
    }
    /**
     * 将未删除的群组从HashMap转为list
     * @param memberMap
     * @return ArrayList<Group>
     */
    public  ArrayList<Group> getGroupList(HashMap<String,Group> memberMap){
        // Entries come out in the HashMap's iteration order, which is not insertion order; groups
        // whose isDelete() is true are left out.
        final ArrayList<Group> tempList = new ArrayList<Group>();
        String id;
        for (Iterator iterator = memberMap.keySet().iterator(); iterator.hasNext();) {
                id = (String) iterator.next();
				Group staff = memberMap.get(id);
				if(!staff.isDelete()){
					tempList.add(staff);
				}
			}
        return tempList;
    }
    /**
     * 将HashMap转为list（不含自己），同时初始化人员选择的默认数据结构
     * @param memberMap
     * @return ArrayList<Staff>
     */
    public  ArrayList<Staff> getStaffList(HashMap<String,Staff> memberMap){
         final ArrayList<Staff> tempList = new ArrayList<Staff>();
         String id;
         // The own id is read once, before the loop, and compared against every key.
         final String selfId = CAMApp.getInstance().getSelfId();
         for (Iterator iterator = memberMap.keySet().iterator(); iterator.hasNext();) {
                 id = (String) iterator.next();
             	// Entries with an empty key or the user's own id are skipped before the map
             	// lookup.
             	if(StringUtil.isEmpty(id) ||  id.equals(selfId) ) {
        			continue;
        		}
				Staff staff = memberMap.get(id);
				if(null != staff){
					// These resets act on the very Staff objects held in the map, so any selection
					// state left from an earlier screen is cleared there as well.
					staff.setChecked(false);
					staff.setSelected(false);
					staff.setEnableClick(true);
					tempList.add(staff);
				}
			}
         return tempList;
     }
    /**
     * Returns every staff other than the user whose dept id equals the id of some entry in depts.
     * Each staff's flags are reset before the dept test, so staff that are not kept are reset too.
     * For example, with dept ids {A} and a staff in dept B, that staff is reset but not added.
     * Each staff is compared against the dept list in turn, so the cost grows with staff count
     * times dept count.
     */
    public  ArrayList<Staff> getManageStaff(ArrayList<Dept> depts,HashMap<String,Staff> memberMap){
    	final ArrayList<Staff> tempList = new ArrayList<Staff>();
    	String id;
    	final String selfId = CAMApp.getInstance().getSelfId();
    	for (Iterator iterator = memberMap.keySet().iterator(); iterator.hasNext();) {
    		id = (String) iterator.next();
    		if(StringUtil.isEmpty(id) || id.equals(selfId)) {
    			continue;
    		}
    		Staff staff = memberMap.get(id);
    		staff.setChecked(false);
    		staff.setSelected(false);
    		staff.setEnableClick(true);
    		for(int i = 0;i < depts.size();i ++){
    			final Dept dept = depts.get(i);
    			if(staff.getDeptid().equals(dept.getId())){
    				tempList.add(staff);
    				break;
    			}
    		}
    	}
    	return tempList;
    }
    /**
     * 将HashMap转为list（含自己），用于搜索
     * @param memberMap
     * @return ArrayList<Staff>
     */
    public  ArrayList<Staff> getStaffListHasSelf(HashMap<String,Staff> memberMap){
         final ArrayList<Staff> tempList = new ArrayList<Staff>();
         String id;
         final String selfId = CAMApp.getInstance().getSelfId();
         for (Iterator iterator = memberMap.keySet().iterator(); iterator.hasNext();) {
             	id = (String) iterator.next();
         		// Unlike the one-argument getStaffList, the user's own entry is kept here; only
         		// empty keys and null values are skipped.
         		if(!StringUtil.isEmpty(id)) {
					Staff staff = memberMap.get(id);
					if(null != staff){
						staff.setChecked(false);
						staff.setSelected(false);
						staff.setEnableClick(true);
						tempList.add(staff);
					}
         		}
			}
         return tempList;
     }
    /**
     * 将hashMap的value转换成list，同时去掉delectIds中的人员
     * @param memberMap
     * @param removeSelf true时保留自己
     * @param delectIds
     * @return ArrayList<Staff>
     */
    public  ArrayList<Staff> getStaffList(HashMap<String,Staff> memberMap,boolean removeSelf,HashMap<String,String> delectIds){
         final ArrayList<Staff> tempList = new ArrayList<Staff>();
         String id;
         final String selfId = CAMApp.getInstance().getSelfId();
         for (Iterator iterator = memberMap.keySet().iterator(); iterator.hasNext();) {
        	 	id = (String) iterator.next();
            	if(StringUtil.isEmpty(id)) {
            		continue;
            	}
            	Staff staff = memberMap.get(id);
            	if(null == staff) {
            		continue;
            	}
            	// The user's own entry is kept only when removeSelf is true and its id is not a
            	// key of delectIds. In every other case it is skipped, and it never reaches the
            	// general filter below.
            	if(id.equals(selfId)){
            		if(removeSelf && (null==delectIds || !delectIds.containsKey(id))){
            			staff.setChecked(false);
            			staff.setSelected(false);
            			staff.setEnableClick(true);
            			tempList.add(staff);
            		}
            		continue;
            	}
            	// Any other staff whose id is a key of delectIds is dropped; a null delectIds
            	// drops nobody.
            	if(null!=delectIds && delectIds.size()>=0 && delectIds.containsKey(id)){
            		continue;
            	}
            	staff.setChecked(false);
            	staff.setSelected(false);
				staff.setEnableClick(true);
            	tempList.add(staff);
			}
         return tempList;
     }
    /**
     * Copies every value, null values included, in HashMap iteration order, with no filtering and
     * no flag changes.
     */
    public  ArrayList<Dept> getDeptList(HashMap<String,Dept> memberMap){
        final ArrayList<Dept> tempList = new ArrayList<Dept>();
        String id;
        for (Iterator iterator = memberMap.keySet().iterator(); iterator.hasNext();) {
                id = (String) iterator.next();
				tempList.add( memberMap.get(id));
			}
        return tempList;
    }
    /**
     * 当用户直接点组织时，展示的根节点Id
     * @param depts
     * @return 根节点Id
     */
    public String getBaseId(ArrayList<Dept> depts){
    	// Returns the id of the first dept whose superId is the empty string, or "" when no dept
    	// has one.
    	String baseId = "";
        Dept dept;
    	for(int i = 0;i < depts.size();i ++){
    		dept = depts.get(i);
    		if(dept.getSuperId().equals("")){
    			baseId = dept.getId();
    			break;
    		}
    	}
    	return baseId;
    }
	/**
	 * 由ID列表，得到Staff列表
	 * @param memberIds
	 * @param staffMap
	 * @return ArrayList<Staff>
	 */
	public ArrayList<Staff> getMemberList(ArrayList<String> memberIds,
															HashMap<String,Staff> staffMap){
		// An id with no entry in staffMap adds null, so the result keeps the same length and order
		// as memberIds.
		final ArrayList<Staff> memberList = new  ArrayList<Staff>();
		for(int i=0;i<memberIds.size();i++){
			memberList.add(staffMap.get(memberIds.get(i)));
		}
		return memberList;
	}
	/**
	 * 提取出已选中人员的id列表
	 * @param list
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getStaffIdList(ArrayList<Staff> list){
		// Ids come out in list order, one per entry, duplicates included.
		final ArrayList<String> tempList = new ArrayList<String>();
		for(int i =0;i< list.size();i++){
			tempList.add(list.get(i).getId());
		}
		return tempList;
	}
	/**
	 * Scans the JSON array for creatorId and appends it at the end only when absent. For example,
	 * ["a","b"] with "c" becomes ["a","b","c"], and with "a" it stays unchanged. An element that
	 * cannot be read is logged and the scan goes on.
	 */
	public void addCreator(final JSONArray memeber,final String  creatorId){
		boolean isHasCreator = false;
		for(int i =0;i<memeber.length();i++){
			try {
				if(((String)memeber.get(i)).equals(creatorId)){
					isHasCreator = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!isHasCreator){
			memeber.put(creatorId);
		}
	}
	/**
	 * 将创建者添加为被选择人员
	 * @param staff
	 * @param list
	 */
	public void addCreator(final Staff staff,ArrayList<Staff> list){
		// The loop does not stop at a match, but the outcome is the same: a creator who is absent
		// is inserted at index 0, so it becomes the first selected person.
		boolean isHasCreator = false;
		for(int i=0;i<list.size();i++){
			if(list.get(i).getId().equals(staff.getId())){
				isHasCreator = true;
			}
		}
		if(!isHasCreator){
			list.add(0,staff);
		}
	}

	/**
	 * 将列表中除最后一项外的人员id添加为组成员
	 * @param memberJSon
	 * @param staffList
	 */
	public void setMember(JSONArray memberJSon,ArrayList<Staff> staffList){
		// Indices run from 0 to len-2, so the last entry is left out. For example, 4 entries add 3
		// ids, while 0 or 1 entries add none.
		int len = staffList.size();
		for(int i =0;i<=len-2;i++){
			memberJSon.put(staffList.get(i).getId());
		}
	}
	/**
	 * 将列表中所有人员置为未选中
	 * @param tempList
	 */
	public static void setChecked(ArrayList<Staff> tempList){
		// Only the checked flag is cleared; selected and clickable are left as they are.
		for(int i = 0 ;i < tempList.size();i++){
			tempList.get(i).setChecked(false);
		}
	}
	/**
	 * 复制列表，去掉末尾两项
	 * @param tempList
	 * @return ArrayList<Staff>
	 */
	public ArrayList<Staff> removeLast(ArrayList<Staff> tempList){
		 // For example, 5 entries give the first 3. With fewer than 2 entries, size minus 2 is
		 // negative, so an empty list is returned.
		 final ArrayList<Staff> temps = new ArrayList<Staff>(); 
		for(int i= 0;i < tempList.size() - 2;i++){
			temps.add(tempList.get(i));
		}
		return temps;
	}
	/**
	 * 群组排序：只读群组在前，其余在后，各自排序
	 * @param groups
	 */
	public void GroupSort(ArrayList<Group> groups){
		// Empties groups and refills it in place, so callers holding this list see the new order.
		final ArrayList<Group> readOnlyGroups = new ArrayList<Group>();
		final ArrayList<Group> otherGroups = new ArrayList<Group>();
		// Walking from the end lets each removal happen without shifting the indices still to be
		// visited; after this loop groups is empty.
		for(int i = groups.size() - 1;i >= 0;i--){
			Group group = groups.get(i);
			if(group.isReadOnly()){
				readOnlyGroups.add(group);
			}else{
				otherGroups.add(group);
			}
			groups.remove(group);
		}
		// Because groups is empty here, inserting at index i amounts to appending. The read-only
		// groups take indices 0 to r-1 in GroupSet.sort order.
		if(readOnlyGroups.size() > 0){
			GroupSet.sort(readOnlyGroups);
			for(int i = 0;i < readOnlyGroups.size();i++){
				groups.add(i, readOnlyGroups.get(i));
			}
		}
		if(otherGroups.size() > 0){
			GroupSet.sort(otherGroups);
			for(int i = 0;i < otherGroups.size();i++){
				Group group = otherGroups.get(i);
				// The other groups follow the read-only ones. For example, 2 read-only and 3 other
				// groups end up at indices 0–1 and 2–4.
				groups.add(readOnlyGroups.size() + i, group);
			}
		}
	}
	/**
	 * 对已选中人员加分组标记
	 * @param staffs
	 * @param selectedPersion
	 */
	public void setTag(ArrayList<Staff> staffs,ArrayList<Staff> selectedPersion){
		// For each selected person, only the first staff with the same id is marked selected.
		// Flags are only ever set true here, so a stale mark stays unless the list was reset
		// first, as the list builders above do.
		for(int i =0;i < selectedPersion.size();i++){
			Staff oldStaff = selectedPersion.get(i);
			for(int j=0;j<staffs.size();j++){
				Staff newStaff = staffs.get(j);
				if(oldStaff.getId().equals(newStaff.getId())){
					newStaff.setSelected(true);
					break;
				}
			}
		}
	}
	/**
	 * 让不可点击的人不可点击
	 * @param staffs
	 * @param selectedPersion
	 */
	public void setDisableClick(ArrayList<Staff> staffs,ArrayList<Staff> selectedPersion){
		// Matches by id just as setTag does, but turns off clicking for the first matching staff
		// of each entry in selectedPersion.
		for(int i =0;i < selectedPersion.size();i++){
			Staff oldStaff = selectedPersion.get(i);
			for(int j=0;j<staffs.size();j++){
				Staff newStaff = staffs.get(j);
				if(oldStaff.getId().equals(newStaff.getId())){
					newStaff.setEnableClick(false);
					break;
				}
			}
		}
	}
	/**
	 * 设置标记属性为已选择
	 * @param tempList
	 * @param staff
	 */
	public void setTag(ArrayList<Staff> tempList,Staff staff){
		// A null staff leaves the list untouched, since every pass of the loop skips; otherwise
		// only the first id match is marked.
		for(int i = 0;i < tempList.size();i++){
			if(null == staff){
				continue;
			}
			if(staff.getId().equals(tempList.get(i).getId())){
				tempList.get(i).setSelected(true);
				break;
			}
		}
	}
	/**
	 * 使用者选择的人员，置为已有属性。
	 * @param tempList
	 * @param intList
	 */
	public void setChecked(ArrayList<Staff> tempList,ArrayList<Staff> intList){
		// Every staff in intList marks the first tempList entry with the same id as checked;
		// entries with no match are ignored.
		for(int  j = 0;j < intList.size();j++){
			Staff oldStaff = intList.get(j);
			for(int i = 0;i < tempList.size();i++){
				Staff newStaff = tempList.get(i);
				if(oldStaff.getId().equals(newStaff.getId())){
					newStaff.setChecked(true);
					break;
				}
			}
		}
	}
	/**
	 * 对指定人员设置选中属性
	 * @param tempList
	 * @param staffId
	 * @param checked
	 */
	public void setChecked(ArrayList<Staff> tempList,String staffId,boolean checked){
		// An empty staffId does nothing; otherwise only the first entry with that id gets the
		// given value, which can be true or false.
		if(!StringUtil.isEmpty(staffId)){
			for(int i = 0;i < tempList.size();i++){
				 if(staffId.equals(tempList.get(i).getId())){
					 tempList.get(i).setChecked(checked);
					 break;
				 }
			}
		}
		
	}
	/**
	 * Builds one GroupMember per sub-staff, with join time -1 and the staff's id, name, spellings
	 * and mobile. The creator is inserted at index 0 and the rest are appended in order, so
	 * [a,b,c] with creator b gives [b,a,c]. A null or empty sub-staff list gives an empty result.
	 */
	public ArrayList<GroupMember> getMemberList(Group group){
		ArrayList<GroupMember> memberList = new ArrayList<GroupMember>();
		ArrayList<Staff> staffList = group.getSubStaff();
		String createrId = group.getCreatorId();
		if(staffList != null && staffList.size() > 0){
			for(int i = 0;i < staffList.size();i ++){
				Staff staff = staffList.get(i);
				GroupMember member = new GroupMember();
				member.setGroupId(group.getId());
				member.setJoinTime(-1L);
				member.setStaffId(staff.getId());
				member.setName(staff.getName());
				member.setSimpleSpell(staff.getSimpleSpell());
				member.setWholeSpell(staff.getWholeSpell());
				member.setDefaultMobile(staff.getDefaultMobile());
				if(createrId.equals(staff.getId())){
					memberList.add(0 , member);
				}else{
					memberList.add(member);
				}
			}
		}
		return memberList;
	}
	/**
	 * 在查看群成员时，人员排序，创建者在第一位。
	 * @param group
	 * @return
	 */
	public ArrayList<Staff> getSubStaffsSort(Group group){
		final ArrayList<Staff> staffList = new ArrayList<Staff>();
		// Works on a copy, so sorting never reorders the group's own sub-staff list.
		staffList.addAll(group.getSubStaff());
		String createrId = group.getCreatorId();
		// With an empty creator id the copy is returned unsorted, with the creator not moved.
		if(staffList.size() > 0 && !StringUtil.isEmpty(createrId)){
			StaffSet.sort(staffList);
			setCreatorLocation(staffList,createrId);
		}
		return staffList;
	}
	/**
	 * Each entry whose id equals creatorId is moved to index 0. The entries before it shift right
	 * by one and the next entry keeps its index, so none is skipped; for example, [a,b,c] with
	 * creator c becomes [c,a,b].
	 */
	public void setCreatorLocation(ArrayList<Staff> staffList,String creatorId){
		for(int i=0;i<staffList.size();i++){
			Staff staff = staffList.get(i);
			if(null == staff){
				continue;
			}
			if(creatorId.equals(staff.getId())){
				staffList.remove(i);
				staffList.add(0 , staff);
			}
		}
	}
	 /**
     * 对匹配到的名字部分设置颜色
     * @param color 匹配部分的颜色
     * @param source 名字的字符串
     * @param sPattern 匹配的文字（按原文匹配，正则符号不起作用）
     * @param onlyName 为true时只标记第一个匹配
     * @param searchStr 搜索的字符串
     * @param color2 搜索字符串匹配部分的颜色
     * @return
     */
   public static SpannableString matcherSearchTitle(int color, String source, String sPattern,boolean onlyName,String searchStr,int color2) {
       SpannableString ss = new SpannableString(source);
       // Because the pattern is quoted, a name fragment such as "a.b" matches only that literal
       // text.
       Pattern pattern = Pattern.compile(Pattern.quote(sPattern));
       Matcher matcher = pattern.matcher(ss);
       // For example, with source "Ann Anna" and sPattern "An", onlyName colours only 0–2, while
       // the else branch colours both 0–2 and 4–6.
       if(onlyName){//只要匹配到就名字变色
           if(matcher.find()){
               int start = matcher.start();
               int end = matcher.end();
               ss.setSpan(new ForegroundColorSpan(color), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           }
       }else{
           while (matcher.find()){
               int start = matcher.start();
               int end = matcher.end();
               ss.setSpan(new ForegroundColorSpan(color), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           }
           if(!TextUtils.isEmpty(searchStr)){
               // searchStr is matched as literal text, so regex metacharacters in it have no
               // special meaning.
               Pattern searchPattern = Pattern.compile(Pattern.quote(searchStr));
               Matcher searchMatcher = searchPattern.matcher(ss);
               // Only the first occurrence of searchStr gets color2, and this is added on top of
               // the spans set above.
               if(searchMatcher.find()){
                   int start = searchMatcher.start();
                   int end = searchMatcher.end();
                   ss.setSpan(new ForegroundColorSpan(color2), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
               }
           }
       }
       return ss;
   }

   /**
    * 对指定区间及关键字设置颜色
    * @param i 起始位置（加上关键字长度后使用）
    * @param len 结束位置（加上关键字长度后使用）
    * @param keyWord 关键字
    * @return
    */
   public static SpannableString matcherSearchSubName(int color, String source, int i,int len,String keyWord, int color2) {
       SpannableString ss = new SpannableString(source);
       // Both bounds are moved right by the keyword's length; for example, i=2, len=5 and keyword
       // "ab" colour 4–7. Bounds outside the source make setSpan throw, and nothing here catches
       // it.
       ss.setSpan(new ForegroundColorSpan(color), i+keyWord.length(), len+keyWord.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       if(!TextUtils.isEmpty(keyWord)){
           Pattern searchPattern = Pattern.compile(Pattern.quote(keyWord));
           Matcher searchMatcher = searchPattern.matcher(ss);
           // Only the keyword's first occurrence gets color2.
           if(searchMatcher.find()){
               int start = searchMatcher.start();
               int end = searchMatcher.end();
               ss.setSpan(new ForegroundColorSpan(color2), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           }
       }
       return ss;
   }

   /**
    * 截取短的sub
    * @param context
    * @param content
    * @param keyWord
    * @param subTitle
    * @return String
    */
   public static String getShortContent(Context context, String content,String keyWord,String subTitle) {
       // The space for text is the screen width minus 106 dp, converted to pixels.
       int screenWidth = CAMApp.getInstance().getProportion().screenW - DensityUtil.dip2px(context, 106);
       TextView textView = new TextView(context);
       textView.setTextSize(12);
       // Estimates how many characters fit by dividing that width by the width of one "一" glyph at
       // text size 12.
       int width = (int) (screenWidth/textView.getPaint().measureText("一"));//平均宽度
       float allW = textView.getPaint().measureText(content);
       if(!TextUtils.isEmpty(subTitle)){
           // When there is a subtitle, its character count comes off the budget and the overflow
           // test measures subtitle plus content.
           width = width - subTitle.length();
           String title = subTitle+content;
           allW = textView.getPaint().measureText(title);
       }
       if(allW > screenWidth){
           // When the text overflows and the keyword starts past the character budget, content is
           // cut to begin 5 characters before the keyword and given a "..." prefix. For example, a
           // keyword at index 30 with a budget of 20 keeps content from index 25. A keyword that
           // is not found gives -1, which leaves content unchanged whenever the budget is zero or
           // more.
           int keyLen = content.indexOf(keyWord);
           if(keyLen > width){
               content = content.substring(keyLen-5<0?0:keyLen-5);//截取关键字前5个字符
               content = "..."+content;
           }
       }
       return content;
   }

	/**
	 * 将指定区间的内容变色
	 * @param color
	 * @param source
	 * @param i
	 * @param len
	 * @return SpannableString
	 */
	public static SpannableString matcherSearchTitle4Phonetic(int color, String source, int i, int len) {
		SpannableString ss = new SpannableString(source);
		try {
			// Bounds outside the source are caught and logged, so the string comes back with no
			// colour at all.
			ss.setSpan(new ForegroundColorSpan(color), i, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return ss;
	}
}
