/*
 * Gathers the helpers behind a member and department picker: one sends a query request in the
 * background, and the rest filter, order and reshape staff, group, department, location and rule
 * lists held in memory. The search methods share one rule. Input that begins with a digit, '/' or
 * '+' has hyphens and spaces removed and is matched against names; any other input is matched
 * case-insensitively against the name and both spellings. The two tree builders read the current
 * tenant's department and staff maps from the app singleton, turn each non-null department into a
 * SelectDept, and link children and staff by shared references. They then copy the results onto
 * the caller's selected entries. countRootDept depends on the root-first order that
 * genSelectDeptData returns, and the first-letter helpers expect a list already sorted by
 * spelling.
 */
package com.cyvonia.cam.android.utils.choosemember.util;

import android.content.Context;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.DeptSet;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.staffmanage.bean.Location;
import com.cyvonia.cam.android.staffmanage.bean.Rule;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.choosemember.task.QueryManagerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Mostly static, but the three getStaffList overloads and setFirstLetterVisible are instance
 * methods, so callers need an instance to use them.
 */
public class ChooseUtil
{
    /**
     * Posts a chat query whose JSON is {"message":{"kind":3,"type":4,"body":{}}}. The request runs
     * on the unbounded thread pool through QueryManagerTask, so this returns at once and hands
     * nothing back to the caller. Any exception while building the request is printed and
     * swallowed, and then no task is started.
     */
    public static void querymanger(Context context)
    {
        try
        {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.ChatQuery));
            QueryManagerTask queryTask = new QueryManagerTask(context, null,
                    null);
            JSONObject jObject = new JSONObject();
            JSONObject messBodyJsonObject = new JSONObject();
            JSONObject body = new JSONObject();
            messBodyJsonObject.put("kind", 3);
            messBodyJsonObject.put("type", 4);
            messBodyJsonObject.put("body", body);
            jObject.put("message", messBodyJsonObject);
            // The entity is encoded as UTF-8, so any non-ASCII text in the JSON keeps its
            // characters.
            StringEntity se = new StringEntity(jObject.toString(), "utf-8");
            post.setEntity(se);
            queryTask.executeOnExecutor(ThreadUtilUnlimited
                    .getThreadPoolExecutor(), new HttpJson(post));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks which staff show an index letter: the first entry always, then each entry whose
     * transformed name starts with a letter a–z that differs from the last letter shown. Example:
     * spellings "an", "ai", "bo", "2x", "bo" give true, false, true, false, true, because the
     * digit resets the last letter to '#'. Any error, such as an empty transformed name, is
     * swallowed and leaves the later entries unchanged.
     */
    public static void isFirstLetterVisible(ArrayList<Staff> list)
    {
        if (list.size() > 0)
        {
            try
            {
                list.get(0).setFirstLetterVisible(true);
                // '#' is not a letter, so the first letter entry always differs from it.
                char last = '#';
                char first;
                for (int i = 0; i < list.size(); i++)
                {
                    Staff person = list.get(i);
                    if (i != 0)
                    {
                        person.setFirstLetterVisible(false);
                    }
                    first = PinYin.transform(person.getName()).charAt(0);
                    if (first != last)
                    {
                        // '`' sits just below 'a' and '{' just above 'z', so this test accepts
                        // only lowercase a to z; uppercase letters, digits and anything else take
                        // the reset branch.
                        if (first > '`' && first < '{')
                        {
                            person.setFirstLetterVisible(true);
                            last = first;
                        }
                        else
                        {
                            // After the reset, the next letter entry shows its letter even if it
                            // equals the letter shown before the non-letter run.
                            last = '#';
                        }
                    }
                }
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * Keeps the first staff seen for each id and drops later ones, keeping the order, by refilling
     * the same list in place; ids "1", "2", "1", "3" become "1", "2", "3". Set.add returns false
     * for an id already present, and a null id counts as one key, so only the first staff with a
     * null id survives.
     */
    public static void removeDuplicateWithOrder(List<Staff> list)
    {
        Set<String> set = new HashSet<String>();
        List<Staff> newList = new ArrayList<Staff>();
        for (Iterator<Staff> iter = list.iterator(); iter.hasNext();)
        {
            Staff element = iter.next();
            if (set.add(element.getId()))
            {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * Returns a new list of staff that match str. allStaffs keeps its order and loses no entries,
     * but every staff's isShowPhone4Search flag is rewritten. str must be non-null because matches
     * is called on it. A null allStaffs gives an empty list. With isSort set, the result is sorted
     * by StaffSet and then given first-letter flags.
     */
    public static ArrayList<Staff> search(ArrayList<Staff> allStaffs,
            String str, boolean isSort)
    {
        ArrayList<Staff> staffs = new ArrayList<Staff>();
        if (allStaffs != null)
        {
            // Input that starts with a digit, '/' or '+' is treated as a number, so "12-34 5"
            // becomes "12345" before matching. Any other input, including the empty string, takes
            // the text branch.
            if (str.matches("^([0-9]|[/+]).*"))
            {
                str = str.replaceAll("\\-|\\s", "");
                // This first pass matches names only and clears every staff's phone flag, so flags
                // from an earlier search do not carry over.
                for (Staff s : allStaffs)
                {
                    if (s.getName() != null
                            && s.getName().contains(str)
                            && !staffs.contains(s))
                    {
                        staffs.add(s);
                    }
                    s.isShowPhone4Search = false;
                }

                // This second pass matches the default mobile number. A staff found only here is
                // added with its phone flag set, so the caller can tell which field matched; staff
                // already added by name keep the flag false. In the privacy branch such a staff is
                // not added, and its flag stays false from the first pass.
                for (Staff s : allStaffs)
                {
                    if (s.getName() != null
                            && s.getDefaultMobile().contains(str))
                    {
                        if (CAMApp.getInstance().isShowTel
                                && JudgePrivacyValue.isContainId(s.getId()) == 1)
                        {
                            // 不搜索手机号码
                        }
                        else
                        {
                            if (!staffs.contains(s))
                            {
                                s.isShowPhone4Search = true;
                                staffs.add(s);
                            }
                        }
                    }
                }
            }
            else
            {
                // Text search lowercases both sides with the Chinese locale and accepts a hit in
                // the name, the simple spelling or the whole spelling. Staff that lack any of the
                // three are never returned, even when the name alone would match. An empty str
                // matches every staff that has all three.
                for (Staff s : allStaffs)
                {
                    if (!StringUtil.isEmpty(s.getName())
                            && !StringUtil.isEmpty(s.getSimpleSpell())
                            && !StringUtil.isEmpty(s.getWholeSpell()))
                    {
                        if (s.getName().toLowerCase(Locale.CHINESE).contains(
                                str.toLowerCase(Locale.CHINESE))
                                || s.getSimpleSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str
                                                        .toLowerCase(Locale.CHINESE))
                                || s.getWholeSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str.toLowerCase(Locale.CHINESE)))
                        {
                            if (!staffs.contains(s))
                            {
                                staffs.add(s);
                            }
                        }
                    }
                    s.isShowPhone4Search = false;
                }
            }

        }
        if (isSort)
        {
            // Sorting must come first, because isFirstLetterVisible compares each entry only with
            // the letter shown before it.
            StaffSet.sort(staffs);
            isFirstLetterVisible(staffs);
        }

        return staffs;
    }

    /**
     * Uses the staff search's matching rules without phone numbers or flags. Numeric input is
     * cleaned and matched against names only, so entries without spellings can still be found that
     * way; other input is matched against the name and both spellings. The result keeps the input
     * order and is not sorted; a null groups list gives an empty result, and str must be non-null.
     */
    public static ArrayList<Group> searchGroup(ArrayList<Group> groups,
            String str)
    {
        ArrayList<Group> searchgroups = new ArrayList<Group>();
        if (groups != null)
        {
            if (str.matches("^([0-9]|[/+]).*"))
            {
                str = str.replaceAll("\\-|\\s", "");
                for (Group s : groups)
                {
                    if (s.getName() != null && s.getName().contains(str)
                            && !searchgroups.contains(s))
                    {
                        searchgroups.add(s);
                    }
                }

            }
            else
            {
                for (Group s : groups)
                {
                    if (!StringUtil.isEmpty(s.getName())
                            && !StringUtil.isEmpty(s.getSimpleSpell())
                            && !StringUtil.isEmpty(s.getWholeSpell()))
                    {
                        if (s.getName().toLowerCase(Locale.CHINESE).contains(
                                str.toLowerCase(Locale.CHINESE))
                                || s.getSimpleSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str
                                                        .toLowerCase(Locale.CHINESE))
                                || s.getWholeSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str.toLowerCase(Locale.CHINESE)))
                        {
                            if (!searchgroups.contains(s))
                            {
                                searchgroups.add(s);
                            }
                        }
                    }
                }
            }

        }
        return searchgroups;
    }

    /**
     * Searches departments with the same rules as searchGroup; a non-empty result is sorted in
     * place by DeptSet before it is returned.
     */
    public static ArrayList<Dept> search(ArrayList<Dept> allDepts, String str)
    {
        ArrayList<Dept> depts = new ArrayList<Dept>();
        if (allDepts != null)
        {
            if (str.matches("^([0-9]|[/+]).*"))
            {
                str = str.replaceAll("\\-|\\s", "");
                for (Dept s : allDepts)
                {
                    if (s.getName() != null && s.getName().contains(str)
                            && !depts.contains(s))
                    {
                        depts.add(s);
                    }
                }

            }
            else
            {
                for (Dept s : allDepts)
                {
                    if (!StringUtil.isEmpty(s.getName())
                            && !StringUtil.isEmpty(s.getSimpleSpell())
                            && !StringUtil.isEmpty(s.getWholeSpell()))
                    {
                        if (s.getName().toLowerCase(Locale.CHINESE).contains(
                                str.toLowerCase(Locale.CHINESE))
                                || s.getSimpleSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str
                                                        .toLowerCase(Locale.CHINESE))
                                || s.getWholeSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str.toLowerCase(Locale.CHINESE)))
                        {
                            if (!depts.contains(s))
                            {
                                depts.add(s);
                            }
                        }
                    }
                }
            }

        }
        if (depts.size() > 0)
        {
            DeptSet.sort(depts);
        }
        return depts;
    }

    /**
     * Searches locations with the same rules as searchGroup; the result keeps the order of
     * allLocations.
     */
    public static ArrayList<Location> getSearchLocations(
            ArrayList<Location> allLocations, String str)
    {
        ArrayList<Location> locations = new ArrayList<Location>();
        if (allLocations != null)
        {
            if (str.matches("^([0-9]|[/+]).*"))
            {
                str = str.replaceAll("\\-|\\s", "");
                for (Location s : allLocations)
                {
                    if (s.getName() != null && s.getName().contains(str)
                            && !locations.contains(s))
                    {
                        locations.add(s);
                    }
                }

            }
            else
            {
                for (Location s : allLocations)
                {
                    if (!StringUtil.isEmpty(s.getName())
                            && !StringUtil.isEmpty(s.getSimpleSpell())
                            && !StringUtil.isEmpty(s.getWholeSpell()))
                    {
                        if (s.getName().toLowerCase(Locale.CHINESE).contains(
                                str.toLowerCase(Locale.CHINESE))
                                || s.getSimpleSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str
                                                        .toLowerCase(Locale.CHINESE))
                                || s.getWholeSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str.toLowerCase(Locale.CHINESE)))
                        {
                            if (!locations.contains(s))
                            {
                                locations.add(s);
                            }
                        }
                    }
                }
            }

        }
        return locations;
    }

    /**
     * Searches rules with the same rules as searchGroup; an entry that lacks a spelling can only
     * be found by numeric input that matches its name.
     */
    public static ArrayList<Rule> getSearchRules(ArrayList<Rule> allRules,
            String str)
    {
        ArrayList<Rule> rules = new ArrayList<Rule>();
        if (allRules != null)
        {
            if (str.matches("^([0-9]|[/+]).*"))
            {
                str = str.replaceAll("\\-|\\s", "");
                for (Rule s : allRules)
                {
                    if (s.getName() != null && s.getName().contains(str)
                            && !rules.contains(s))
                    {
                        rules.add(s);
                    }
                }

            }
            else
            {
                for (Rule s : allRules)
                {
                    if (!StringUtil.isEmpty(s.getName())
                            && !StringUtil.isEmpty(s.getSimpleSpell())
                            && !StringUtil.isEmpty(s.getWholeSpell()))
                    {
                        if (s.getName().toLowerCase(Locale.CHINESE).contains(
                                str.toLowerCase(Locale.CHINESE))
                                || s.getSimpleSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str
                                                        .toLowerCase(Locale.CHINESE))
                                || s.getWholeSpell().toLowerCase(Locale.CHINESE)
                                        .contains(
                                                str.toLowerCase(Locale.CHINESE)))
                        {
                            if (!rules.contains(s))
                            {
                                rules.add(s);
                            }
                        }
                    }
                }
            }

        }
        return rules;
    }

    /**
     * Builds a flat list with one SelectDept per non-null department of the current tenant. The
     * entries also form a tree, because each entry's child list holds the same objects that appear
     * elsewhere in the flat list. Roots come first, in sorted order. Entries of allSelDepts with a
     * matching id get the new child list, spellings and parent id copied onto them in place; their
     * names and staff lists are not touched. The cost grows with departments squared plus
     * departments times staff.
     */
    public static ArrayList<SelectDept> genSelectDeptData(
            ArrayList<SelectDept> allSelDepts)
    {
        ArrayList<SelectDept> tempDeptList = new ArrayList<SelectDept>();
        HashMap<String, Dept> deptHashMap = CAMApp.getInstance().getDeptMap(
                CAMApp.getInstance().getTenant(), false);
        // rootDeptCount tells sortRootSelDept how many leading entries form the root block.
        int rootDeptCount = 0;
        for (String key : deptHashMap.keySet())
        {
            Dept dept = deptHashMap.get(key);
            if (dept != null)
            {
                SelectDept sd = new SelectDept();
                sd.setId(dept.getId());
                sd.setName(dept.getName());
                sd.setSuperId(dept.getSuperId());
                // Spellings come from the pinyin of the name here, while
                // genSelectDeptDataByPermissiom uses the department's stored phonetic field.
                sd.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin
                        .transform(sd.getName())));
                sd.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
                        .transform(sd.getName())));
                sd.order= dept.getOrder();
                // A department is a root when its parent id is empty or points to a department
                // that is not in the map. Roots are inserted at index 0, so after the loop they
                // fill the first rootDeptCount slots in reverse visit order.
                if (StringUtil.isEmpty(sd.getSuperId())
                        || (null != deptHashMap && deptHashMap.get(sd
                                .getSuperId()) == null))
                {
                    tempDeptList.add(0, sd);
                    rootDeptCount++;
                }
                else
                {
                    tempDeptList.add(sd);
                }
            }
        }
        // This reorders only the root block; the order of each child list comes from
        // SelectDept.sort further down.
        sortRootSelDept(tempDeptList, rootDeptCount);
        // The staff map is flattened once so that the per-department loop can scan a list.
        ArrayList<Staff> allStaffs = new ArrayList<Staff>();
        HashMap<String, Staff> staffIdMap = CAMApp.getInstance().getStaffMap(
                CAMApp.getInstance().getTenant(), false);
        if (staffIdMap != null)
        {
            for (String key : staffIdMap.keySet())
            {
                Staff staff = staffIdMap.get(key);
                if (staff != null)
                {
                    allStaffs.add(staff);
                }
            }
        }
        // For every entry, this collects its direct children and its named staff. The child
        // entries are the same objects that receive their own lists on other iterations, so the
        // whole tree is complete once the loop ends, whatever the order.
        for (int i = 0; i < tempDeptList.size(); i++)
        {
            SelectDept sd = tempDeptList.get(i);
            String deptId = sd.getId();
            ArrayList<SelectDept> deptList = new ArrayList<SelectDept>();
            ArrayList<Staff> staffList = new ArrayList<Staff>();
            // The scan starts at 1, so the entry at index 0, which is a root whenever any root
            // exists, is never gathered as a child.
            for (int j = 1; j < tempDeptList.size(); j++)
            {
                SelectDept sd2 = tempDeptList.get(j);
                // A root with a null parent id is no department's child and is skipped here.
                if (sd2.getSuperId() != null && sd2.getSuperId().equals(deptId))
                {
                    deptList.add(sd2);
                }
            }
            for (int k = 0; k < allStaffs.size(); k++)
            {
                Staff staff = allStaffs.get(k);
                // Staff are matched by department id; a staff with an empty name is left out of
                // every department.
                if (staff.getDeptid().equals(deptId))
                {
                    if (StringUtil.isEmpty(staff.getName()))
                    {
                        continue;
                    }
                    staffList.add(staff);
                }
            }
            // Only the child list is sorted; staff keep the order in which the map was flattened.
            SelectDept.sort(deptList);
            sd.setDept(deptList);
            sd.setStaff(staffList);
        }
        // Refreshes the caller's selected entries in place by id. An entry whose id is not found
        // keeps its old data, and null entries or entries with an empty id are skipped.
        if (allSelDepts != null)
        {
            for (int m = 0; m < allSelDepts.size(); m++)
            {
                SelectDept allSd = allSelDepts.get(m);
                if (allSd != null && !StringUtil.isEmpty(allSd.getId()))
                {
                    for (int n = 0; n < tempDeptList.size(); n++)
                    {
                        SelectDept sd = tempDeptList.get(n);
                        if (!StringUtil.isEmpty(sd.getId())
                                && (allSd.getId().equals(sd.getId())))
                        {
                            allSd.setDept(sd.getDept());
                            allSd.setSimpleSpell(sd.getSimpleSpell());
                            allSd.setWholeSpell(sd.getWholeSpell());
                            allSd.setSuperId(sd.getSuperId());
                            break;
                        }
                    }
                }
            }
        }
        return tempDeptList;
    }

    /**
     * Counts the roots at the front of allSelDepts and stops at the first non-root, so it relies
     * on the root-first order that genSelectDeptData returns. For root, root, child, root it
     * returns 2. A root is judged the same way as there: an empty parent id, or a parent that is
     * missing from the tenant's map.
     */
    public static int countRootDept(ArrayList<SelectDept> allSelDepts)
    {
        int count = 0;
        HashMap<String, Dept> deptHashMap = CAMApp.getInstance().getDeptMap(
                CAMApp.getInstance().getTenant(), false);
        if (allSelDepts != null && allSelDepts.size() > 0)
        {
            for (int i = 0; i < allSelDepts.size(); i++)
            {
                SelectDept sd = allSelDepts.get(i);
                String superId = sd.getSuperId();
                if (StringUtil.isEmpty(superId)
                        || (null != deptHashMap && deptHashMap.get(superId) == null))
                {
                    count++;
                }
                else
                {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Collects the ids of allSelDepts in order, skipping null entries and empty ids. Duplicate ids
     * are kept, and a null list gives an empty result.
     */
    public static ArrayList<String> toDeptIdList(
            ArrayList<SelectDept> allSelDepts)
    {
        ArrayList<String> deptIdlist = new ArrayList<String>();
        if (allSelDepts != null)
        {
            for (int i = 0; i < allSelDepts.size(); i++)
            {
                SelectDept sd = allSelDepts.get(i);
                if (sd == null)
                {
                    continue;
                }
                if (!StringUtil.isEmpty(sd.getId()))
                {
                    deptIdlist.add(sd.getId());
                }
            }
        }
        return deptIdlist;
    }

    /**
     * Turns ids back into SelectDept entries that carry only an id and a name, read from the
     * tenant's department map. Empty ids, ids not in the map and a null map are all skipped, so
     * the result can be shorter than the input.
     */
    public static ArrayList<SelectDept> toSelDeptList(
            ArrayList<String> allDeptIds)
    {
        ArrayList<SelectDept> selDeptList = new ArrayList<SelectDept>();
        if (allDeptIds != null)
        {
            for (int i = 0; i < allDeptIds.size(); i++)
            {
                if (StringUtil.isEmpty(allDeptIds.get(i)))
                {
                    continue;
                }
                // The map is fetched again for every id.
                HashMap<String, Dept> deptHashMap = CAMApp.getInstance()
                        .getDeptMap(CAMApp.getInstance().getTenant(), false);
                if (deptHashMap != null)
                {
                    Dept dept = deptHashMap.get(allDeptIds.get(i));
                    if (dept == null)
                    {
                        continue;
                    }
                    SelectDept sd = new SelectDept();
                    sd.setId(dept.getId());
                    sd.setName(dept.getName());
                    selDeptList.add(sd);
                }
            }
        }
        return selDeptList;
    }

    public static String toMessageStr(String headStr,
            ArrayList<SelectDept> selDeptList, boolean isNeedCount)
    {
        if (selDeptList == null)
        {
            selDeptList = new ArrayList<SelectDept>();
        }

        if (headStr == null)
        {
            headStr = "";
        }
        for (int j = 0; j < selDeptList.size(); j++)
        {
            // Only indices 0 and 1 have cases, so index 2 adds nothing and the loop ends at index
            // 3.
            if (j > 2)
            {
                break;
            }
            switch (j)
            {
                case 0:
                    if (selDeptList.size() == 1)
                    {
                        headStr = headStr + selDeptList.get(j).getName();
                    }
                    else
                    {
                        headStr = headStr + selDeptList.get(j).getName()
                                + "\u3001";
                    }
                    break;
                case 1:
                    if (selDeptList.size() == 2)
                    {
                        headStr = headStr + selDeptList.get(j).getName();
                    }
                    else
                    {
                        // deptSize counts every selected department, not just the two shown, so
                        // the text can report more departments than it lists.
                        int deptSize = selDeptList.size();
                        if (isNeedCount)
                        {
                            headStr = headStr
                                    + selDeptList.get(j).getName()
                                    + "\u7b49"
                                    + deptSize
                                    + "\u4e2a\u90e8\u95e8";
                        }
                        else
                        {
                            headStr = headStr
                                    + selDeptList.get(j).getName()
                                    + "\u7b49";
                        }
                    }
                    break;
            }
        }

        return headStr;
    }

    /**
     * Builds the same kind of flat tree as genSelectDeptData and also fills the caller's outputs.
     * Every SelectDept goes into mapDeptById, and every non-null staff is appended to
     * allSelPersons and put into mapStaffById, so all three must be non-null. Here only an empty
     * parent id makes a root, roots are not sorted, and child lists keep map order. Every entry
     * reachable from a root gets a depth, and selected entries in allSelDepts receive it along
     * with their children, spellings and parent id.
     */
    public static ArrayList<SelectDept> genSelectDeptDataByPermissiom(
            ArrayList<SelectDept> allSelDepts, ArrayList<Staff> allSelPersons,
            HashMap<String, SelectDept> mapDeptById,
            HashMap<String, Staff> mapStaffById)
    {
        ArrayList<SelectDept> tempDeptList = new ArrayList<SelectDept>();
        HashMap<String, Dept> deptHashMap = CAMApp.getInstance().getDeptMap(
                CAMApp.getInstance().getTenant(), false);
        for (String key : deptHashMap.keySet())
        {
            Dept dept = deptHashMap.get(key);
            if (dept != null)
            {
                SelectDept sd = new SelectDept();
                sd.setId(dept.getId());
                sd.setName(dept.getName());
                sd.setSuperId(dept.getSuperId());
                sd.setWholeSpell(SearchDeptUtil.getWholeSpell(dept
                        .getPhonetic()));
                sd.setSimpleSpell(SearchDeptUtil.getSimpleSpell(dept
                        .getPhonetic()));
                sd.order= dept.getOrder();
                // Roots get level 0 and move to the front. A department whose parent id is missing
                // from the map is neither a root nor anyone's child here, so this method never
                // sets its own level.
                if (sd.getSuperId() == null || sd.getSuperId().length() == 0)
                {
                    sd.setLevel(0);
                    tempDeptList.add(0, sd);
                }
                else
                {
                    tempDeptList.add(sd);
                }
                // Registering each entry here lets callers reach any node of the tree by id.
                mapDeptById.put(sd.getId(), sd);
            }
        }

        ArrayList<Staff> allStaffs = new ArrayList<Staff>();
        HashMap<String, Staff> staffIdMap = CAMApp.getInstance().getStaffMap(
                CAMApp.getInstance().getTenant(), false);
        if (staffIdMap != null)
        {
            for (String key : staffIdMap.keySet())
            {
                Staff staff = staffIdMap.get(key);
                if (staff != null)
                {
                    allStaffs.add(staff);
                    // allSelPersons is appended to and never cleared, so calling this twice with
                    // the same list adds every staff again.
                    allSelPersons.add(staff);
                    mapStaffById.put(staff.getId(), staff);
                }
            }
        }
        for (int i = 0; i < tempDeptList.size(); i++)
        {
            StringUtil.isEmpty(tempDeptList.get(i).getSuperId());
        }
        for (int i = 0; i < tempDeptList.size(); i++)
        {
            SelectDept sd = tempDeptList.get(i);
            String deptId = sd.getId();
            ArrayList<SelectDept> deptList = new ArrayList<SelectDept>();
            ArrayList<Staff> staffList = new ArrayList<Staff>();
            for (int j = 1; j < tempDeptList.size(); j++)
            {
                SelectDept sd2 = tempDeptList.get(j);
                if (sd2.getSuperId() != null && sd2.getSuperId().equals(deptId))
                {
                    // Levels are first assigned in list order here. Once every child list is
                    // built, they are set again from the roots down, so list order does not
                    // decide the final depth.
                    sd2.setLevel(sd.getLevel() + 1);
                    deptList.add(sd2);
                }
            }
            for (int k = 0; k < allStaffs.size(); k++)
            {
                Staff staff = allStaffs.get(k);
                // As in genSelectDeptData, staff match by department id, and staff with an empty
                // name are left out.
                if (staff.getDeptid().equals(deptId))
                {
                    if (StringUtil.isEmpty(staff.getName()))
                    {
                        continue;
                    }
                    staffList.add(staff);
                }
            }
            sd.setDept(deptList);
            sd.setStaff(staffList);
        }
        // For a root R with child C and grandchild G, this walk sets C to 1 and G to 2, even if G
        // was reached before C in the loop above.
        for (int i = 0; i < tempDeptList.size(); i++)
        {
            SelectDept root = tempDeptList.get(i);
            if (root.getSuperId() == null || root.getSuperId().length() == 0)
            {
                setChildLevels(root);
            }
        }
        if (allSelDepts != null)
        {
            for (int m = 0; m < allSelDepts.size(); m++)
            {
                SelectDept allSd = allSelDepts.get(m);
                if (allSd == null)
                {
                    continue;
                }
                if (!StringUtil.isEmpty(allSd.getId()))
                {
                    for (int n = 0; n < tempDeptList.size(); n++)
                    {
                        SelectDept sd = tempDeptList.get(n);
                        if (!StringUtil.isEmpty(sd.getId())
                                && (allSd.getId().equals(sd.getId())))
                        {
                            allSd.setDept(sd.getDept());
                            // Unlike genSelectDeptData, the selected entries here also receive the
                            // computed level.
                            allSd.setLevel(sd.getLevel());
                            allSd.setSimpleSpell(sd.getSimpleSpell());
                            allSd.setWholeSpell(sd.getWholeSpell());
                            allSd.setSuperId(sd.getSuperId());

                            break;
                        }
                    }
                }

            }
        }

        return tempDeptList;
    }

    /**
     * Returns, in the order of selStaffs, the first staff in allStaffs whose id equals each
     * selected id. Ids with no match are skipped, and a repeated id yields the same staff twice.
     * The cost is the number of selected ids times the list size.
     */
    public ArrayList<Staff> getStaffList(ArrayList<String> selStaffs,
            ArrayList<Staff> allStaffs)
    {
        ArrayList<Staff> list = new ArrayList<Staff>();
        if (selStaffs != null && allStaffs != null && selStaffs.size() > 0)
        {
            for (int i = 0; i < selStaffs.size(); i++)
                for (int j = 0; j < allStaffs.size(); j++)
                {
                    String staffId = selStaffs.get(i);
                    Staff staff = allStaffs.get(j);
                    if (staff.getId().equals(staffId))
                    {
                        list.add(staff);
                        break;
                    }
                }
        }
        return list;
    }

    /**
     * Looks up each selected id in the map and keeps the order of selStaffs; ids with no staff are
     * skipped. The id returned by app.getSelfId() is kept only when isNeedSelf is true.
     */
    public ArrayList<Staff> getStaffList(ArrayList<String> selStaffs,
            HashMap<String, Staff> allStaffs, boolean isNeedSelf, CAMApp app)
    {
        ArrayList<Staff> list = new ArrayList<Staff>();
        if (selStaffs != null && allStaffs != null && selStaffs.size() > 0)
        {
            for (int i = 0; i < selStaffs.size(); i++)
            {
                String staffId = selStaffs.get(i);
                Staff staff = allStaffs.get(staffId);
                if (staff != null)
                {
                    if (staffId.equals(app.getSelfId()))
                    {
                        if (isNeedSelf)
                        {
                            list.add(allStaffs.get(staffId));
                        }
                    }
                    else
                    {
                        list.add(allStaffs.get(staffId));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Works like the overload above, but reads the self id from the app singleton and also drops
     * any id that is a key of covertUpMap; a null covertUpMap drops nothing. The self id is kept
     * only when isNeedSelf is true and the id is not a key of covertUpMap.
     */
    public ArrayList<Staff> getStaffList(ArrayList<String> selStaffs,
            HashMap<String, Staff> allStaffs,
            HashMap<String, String> covertUpMap, boolean isNeedSelf)
    {
        ArrayList<Staff> list = new ArrayList<Staff>();
        if (selStaffs != null && allStaffs != null && selStaffs.size() > 0)
        {
            for (int i = 0; i < selStaffs.size(); i++)
            {
                String staffId = selStaffs.get(i);
                Staff staff = allStaffs.get(staffId);
                if (staff != null)
                {
                    if (staffId.equals(CAMApp.getInstance().getSelfId()))
                    {
                        if ((isNeedSelf)
                                && (covertUpMap == null
                                        || covertUpMap.size() < 0 || !covertUpMap
                                        .containsKey(staffId)))
                        {
                            list.add(allStaffs.get(staffId));
                        }
                    }
                    else
                    {
                        if (covertUpMap == null || covertUpMap.size() < 0
                                || !covertUpMap.containsKey(staffId))
                        {
                            list.add(allStaffs.get(staffId));
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Applies the same letter rule as isFirstLetterVisible, except that for lists longer than 20
     * only the first 20 entries are examined. From index 20 on, flags keep whatever value they
     * had, so a list of 25 leaves entries 20 to 24 untouched.
     */
    public void setFirstLetterVisible(ArrayList<Staff> list)
    {
        if (list.size() > 0)
        {
            try
            {
                list.get(0).setFirstLetterVisible(true);
                char last = '#';
                char first;
                // The two branches differ only in their loop bound, which is min(size, 20).
                if (list.size() > 20)
                {
                    for (int i = 0; i < 20; i++)
                    {
                        Staff person = list.get(i);
                        if (i != 0)
                        {
                            person.setFirstLetterVisible(false);
                        }
                        first = PinYin.transform(person.getName()).charAt(0);
                        if (first != last)
                        {
                            if (first > '`' && first < '{')
                            {
                                person.setFirstLetterVisible(true);
                                last = first;
                            }
                            else
                            {
                                last = '#';
                            }
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        Staff person = list.get(i);
                        if (i != 0)
                        {
                            person.setFirstLetterVisible(false);
                        }
                        first = PinYin.transform(person.getName()).charAt(0);
                        if (first != last)
                        {
                            if (first > '`' && first < '{')
                            {
                                person.setFirstLetterVisible(true);
                                last = first;
                            }
                            else
                            {
                                last = '#';
                            }
                        }
                    }
                }
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * Sets each descendant's level to its parent's level plus one, depth first. The recursion goes
     * as deep as the tree, and the parent's own level must already be set.
     */
    private static void setChildLevels(SelectDept parent)
    {
        for (SelectDept child : parent.getDept())
        {
            child.setLevel(parent.getLevel() + 1);
            setChildLevels(child);
        }
    }

    /**
     * Sorts the first rootCount entries with SelectDept.sort and puts them back at the front,
     * leaving the rest in place; rootCount must not exceed the list size. With roots B, A followed
     * by children x, y, the list becomes A, B, x, y when the sort places A before B.
     */
    private static void sortRootSelDept(ArrayList<SelectDept> list, int rootCount)
    {
        if (null != list && list.size() > 0)
        {
            ArrayList<SelectDept> tempList = new ArrayList<SelectDept>();
            for (int i = 0; i < rootCount; i++)
            {
                SelectDept sd = list.get(i);
                tempList.add(sd);
            }

            // removeAll takes out the root block so that addAll at index 0 can put it back sorted,
            // without leaving duplicates.
            list.removeAll(tempList);
            SelectDept.sort(tempList);
            list.addAll(0, tempList);
        }
    }
}
