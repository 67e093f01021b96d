/*
 * Static and instance helpers for a project screen: a memo history kept in app properties, keyword
 * search over Project lists, filtering and sorting by recency, and display flags for check
 * records. The memo history is one "history_memo" property that holds slash-terminated entries,
 * oldest first. setConfigHistoryItems writes it, and getCheckMemohistory and getCheckMemo read it
 * back newest first, capped by the app's tip number. search sends a one-word key to filterProList
 * and a multi-word key to an ordered regex checked by isProInStrict.
 * sort(ArrayList<ProjectCheckbean>) needs to run before setFlag, because setFlag compares each
 * record only with the one before it.
 */
package com.cyvonia.cam.android.project.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.project.bean.MemoBean;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class ProjectUtils {
    /**
     * Returns true when every character is a digit, scanning from the end; an empty string has no
     * character to fail, so it also yields true.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获得历史记录
     */
    public static ArrayList<String> getCheckMemohistory(Context context) {
        // Reads the stored history and returns plain strings, newest first. Example with
        // "a/b/c/d/e/" and a tip number of 3: the split gives five entries (the trailing empty
        // piece is dropped), num is 2, and the loop walks indexes 4 down to 2, giving e, d, c. A
        // missing property, or one without any "/", gives an empty list.
        ArrayList<String> list = new ArrayList<String>();
        PropertiesConfig config = new PropertiesConfig();
        Properties properties = config.loadConfig(context
                .getApplicationContext());
        String ids = properties.getProperty("history_memo");

        if (ids == null || !ids.contains("/")) {
            return list;
        }
        String[] hislist = ids.split("/");

        int len = hislist.length;
        // 只显示最新的若干条记录（数量由提示条数决定）
        int num = hislist.length > CAMApp.getInstance().getTipNumber() ? (hislist.length - CAMApp
                .getInstance().getTipNumber()) : 0;
        // 请保证最新输入的记录放在最上方
        for (int i = len - 1; i >= num; i--) {
            list.add(hislist[i]);
        }
        return list;
    }

    /**
     * 获得历史记录
     */
    public static ArrayList<MemoBean> getCheckMemo(Context context) {
        // Same selection and order as getCheckMemohistory, but each entry is wrapped in a new
        // MemoBean through setMemo, so both readers depend on the same storage format.
        ArrayList<MemoBean> list = new ArrayList<MemoBean>();
        PropertiesConfig config = new PropertiesConfig();
        Properties properties = config.loadConfig(context
                .getApplicationContext());
        String ids = properties.getProperty("history_memo");

        if (ids == null || !ids.contains("/")) {
            return list;
        }
        String[] hislist = ids.split("/");

        int len = hislist.length;
        // 只显示最新的若干条记录（数量由提示条数决定）
        int num = hislist.length > CAMApp.getInstance().getTipNumber() ? (hislist.length - CAMApp
                .getInstance().getTipNumber()) : 0;
        // 请保证最新输入的记录放在最上方
        for (int i = len - 1; i >= num; i--) {
            MemoBean bean = new MemoBean();
            bean.setMemo(hislist[i]);
            list.add(bean);
        }
        return list;
    }

    /**
     * Moves id to the newest end of the history. The id is trimmed first, and a blank id leaves
     * the property untouched. Only the last ten stored entries are kept, empty pieces and copies
     * of id among them are dropped, then id plus "/" is appended, so at most eleven entries
     * remain. Example: "a/b/c/" saved with "b" becomes "a/c/b/".
     */
    public static void setConfigHistoryItems(Context context, String id) {
        id = id.trim();
        if (StringUtil.isEmpty(id)) {
            return;
        }
        PropertiesConfig config = new PropertiesConfig();
        Properties properties = config.loadConfig(context
                .getApplicationContext());
        String ids = properties.getProperty("history_memo");

        ArrayList<String> list = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        if (ids != null && ids.contains("/")) {
            String[] temp = ids.split("/");
            for (int i = temp.length - 1; i >= 0; i--) {
                if ((temp.length - 1 - i) < CAMApp.getInstance()
                        .getTipNumber()) {
                    list.add(temp[i]);
                }
            }
            int num = 0;
            if (temp.length > 10) {
                num = temp.length - 10;
            }
            for (int i = num; i < temp.length; i++) {
                if (!StringUtil.isEmpty(temp[i]) && !temp[i].equals(id)) {
                    sb.append(temp[i] + "/");
                }
            }
        }
        // When the property exists but contains no "/", sb stays empty, so the old value is
        // replaced by id alone.
        if (ids != null) {
            config.saveProperty(context.getApplicationContext(),
                    "history_memo",
                    sb.toString() + id + "/");
        } else {
            config.saveProperty(context.getApplicationContext(),
                    "history_memo",
                    id + "/");
        }

    }

    /**
     * 项目搜索
     *
     */
    public static ArrayList<Project> search(ArrayList<Project> mSrcProjects, String key) {
        // Returns matching projects in source-list order, each at most once. Any Throwable during
        // the search is swallowed and whatever was collected so far is returned, so a null key or
        // a null source list gives an empty result.
        ArrayList<Project> searchedProjs = new ArrayList<>();
        try {
            // Splits on runs of whitespace, so "ab cd" gives two words; a key made only of
            // whitespace gives no words and reaches the else branch below, which filters with the
            // raw key.
            String[] words = key.split("\\s+");

            if (mSrcProjects != null) {
                if (words != null && words.length > 0) {
                    if (words.length == 1) {//输入的是一个词
                        filterProList(mSrcProjects, words[0], searchedProjs);
                    } else {//输入的是多个词，按正则匹配
                        //判断输入参数中是否有中文
                        boolean isEng = Pattern.matches("[a-zA-Z0-9\\s+]+", key);
                        // Builds ".*w1.*w2.*", e.g. "ab cd" becomes ".*ab.*cd.*". Words go into
                        // the regex quoted as literals.
                        StringBuffer strBuffer = new StringBuffer();
                        strBuffer.append(".*");
                        int num = 0;
                        for (String word : words) {
                            strBuffer.append(Pattern.quote(word.toLowerCase(Locale.CHINA)));
                            num++;
                            if (num < words.length)
                                strBuffer.append(".*");
                        }
                        strBuffer.append(".*");
                        String pattern = strBuffer.toString();

                        // Because ".*" separates the words, they must appear in the typed order:
                        // "ab cd" matches "xabycd" but not "cdab".
                        for (Project item : mSrcProjects) {
                            if (isProInStrict(item, pattern, isEng)) {
                                if (!searchedProjs.contains(item)) {
                                    searchedProjs.add(item);
                                }
                            }
                        }
                    }
                } else {
                    filterProList(mSrcProjects, key, searchedProjs);
                }

            }

        } catch (Throwable e) {
        }
        return searchedProjs;
    }

    /**
     * 项目条目精确匹配
     */
    private static boolean isProInStrict(Project item, String pattern, boolean isEng) {
        // Checks a ready-made regex against whole lowercased fields with Pattern.matches, so the
        // pattern must carry its own leading and trailing ".*". With a name present, the name is
        // always tried; when isEng is true and both spellings are non-empty, the simple spell, the
        // whole spell and the code are tried too. With an empty name, only a non-empty code is
        // tried. A null item or pattern gives false.
        if (item != null && pattern != null) {
            if (!StringUtil.isEmpty(item.getName())) {
                if (isEng) {
                    if (!StringUtil.isEmpty(item.getSimpleSpell()) && !StringUtil.isEmpty(item.getWholeSpell())) {
                        //如果输入的是英文，还要检测拼音
                        if (Pattern.matches(pattern, item.getName().toLowerCase(Locale.CHINESE)) || Pattern.matches(pattern, item.getSimpleSpell().toLowerCase(Locale.CHINESE)) || Pattern.matches(pattern, item.getWholeSpell().toLowerCase(Locale.CHINESE)) || Pattern.matches(pattern, item.getCode().toLowerCase(Locale.CHINESE))) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return Pattern.matches(pattern, item.getName().toLowerCase(Locale.CHINESE));
                    }
                } else {
                    if (Pattern.matches(pattern, item.getName().toLowerCase(Locale.CHINESE))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (!StringUtil.isEmpty(item.getCode())) {
                    if (Pattern.matches(pattern, item.getCode().toLowerCase(Locale.CHINESE))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 项目条目是否通过搜索（AND）
     */
    private static boolean isProInAnd(Project item, String[] keyList) {
        // Every key must occur as a substring in at least one lowercased field: the name, the two
        // spellings when both are non-empty, and the code. With an empty name only the code is
        // checked. An empty name with an empty code, a null item or an empty key list gives false.
        // Example: keys "ab" and "12" pass for name "xab" with code "p12".
        if (item != null && keyList != null && keyList.length > 0) {
            String code = item.getCode().toLowerCase(Locale.CHINA);
            if (StringUtil.isEmpty(item.getName())) {
                if (!StringUtil.isEmpty(item.getCode())) {
                    for (String key : keyList) {
                        if (!code.contains(key.toLowerCase(Locale.CHINA))) {
                            return false;
                        }
                    }
                    return true;
                }
            } else {
                String name = item.getName().toLowerCase(Locale.CHINA);
                if (!StringUtil.isEmpty(item.getSimpleSpell()) && !StringUtil.isEmpty(item.getWholeSpell())) {
                    String simpleSpell = item.getSimpleSpell().toLowerCase(Locale.CHINA);
                    String wholeSpell = item.getWholeSpell().toLowerCase(Locale.CHINA);
                    for (String key : keyList) {
                        String mKey = key.toLowerCase(Locale.CHINESE);
                        if (!name.contains(mKey) && !simpleSpell.contains(mKey)
                                && !wholeSpell.contains(mKey) && !code.contains(mKey)) {
                            return false;
                        }
                    }
                } else {
                    for (String key : keyList) {
                        String mKey = key.toLowerCase(Locale.CHINESE);
                        if (!name.contains(mKey) && !code.contains(mKey)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 项目条目是否通过搜索（OR）
     */
    private static boolean isProInOr(Project item, String[] keyList) {
        // Counterpart of isProInAnd: true as soon as any key occurs in any checked field, false
        // when none does or the inputs are null or empty.
        if (item != null && keyList != null && keyList.length > 0) {
            String code = item.getCode().toLowerCase(Locale.CHINA);
            if (StringUtil.isEmpty(item.getName())) {
                if (!StringUtil.isEmpty(item.getCode())) {
                    for (String key : keyList) {
                        if (code.contains(key.toLowerCase(Locale.CHINA))) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                String name = item.getName().toLowerCase(Locale.CHINA);
                if (!StringUtil.isEmpty(item.getSimpleSpell()) && !StringUtil.isEmpty(item.getWholeSpell())) {
                    String simpleSpell = item.getSimpleSpell().toLowerCase(Locale.CHINA);
                    String wholeSpell = item.getWholeSpell().toLowerCase(Locale.CHINA);
                    for (String key : keyList) {
                        String mKey = key.toLowerCase(Locale.CHINESE);
                        if (name.contains(mKey) || simpleSpell.contains(mKey)
                                || wholeSpell.contains(mKey) || code.contains(mKey)) {
                            return true;
                        }
                    }
                } else {
                    for (String key : keyList) {
                        String mKey = key.toLowerCase(Locale.CHINESE);
                        if (name.contains(mKey) || code.contains(mKey)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 条目过滤
     */
    private static void filterProList(ArrayList<Project> list, String key, ArrayList<Project> searchedList) {
        // Keys that start with a digit, '/' or '+' are treated as number-like: hyphens and
        // whitespace are stripped, so "12-34" searches for "1234", and only the name and the code
        // are compared. This branch does not lowercase the key.
        if (key.matches("^([0-9]|[/+]).*")) {
            key = key.replaceAll("\\-|\\s", "");
            for (Project item : list) {
                //名字的处理
                String name = item.getName() == null ? null : item.getName().toLowerCase(Locale.CHINA);
                String code = item.getCode() == null ? null : item.getCode().toLowerCase(Locale.CHINA);
                if (name != null && name.contains(key)) {
                    if (!searchedList.contains(item)) {
                        searchedList.add(item);
                    }
                }
                //编码的处理
                if ((!StringUtil.isEmpty(code)) && code.contains(key)) {
                    if (!searchedList.contains(item)) {
                        searchedList.add(item);
                    }
                }
            }
        } else {
            // Other keys are lowercased and matched against the name, against the two spellings
            // when both are present, and against the code; the contains check before each add
            // keeps every item to a single entry.
            String lKey = key.toLowerCase(Locale.CHINESE);
            for (Project item : list) {
                if (!StringUtil.isEmpty(item.getName())) {
                    String name = item.getName().toLowerCase(Locale.CHINA);
                    if (!StringUtil.isEmpty(item.getSimpleSpell()) && !StringUtil.isEmpty(item.getWholeSpell())) {
                        String simpleSpell = item.getSimpleSpell().toLowerCase(Locale.CHINA);
                        String wholeSpell = item.getWholeSpell().toLowerCase(Locale.CHINA);
                        if (name.contains(lKey) || simpleSpell.contains(lKey) || wholeSpell.contains(lKey)) {
                            if (!searchedList.contains(item)) {
                                searchedList.add(item);
                            }
                        }
                    } else {
                        if (name.contains(lKey)) {
                            if (!searchedList.contains(item)) {
                                searchedList.add(item);
                            }
                        }
                    }
                }
                // The code is checked even when the name is empty, so projects that have only a
                // code can still match.
                if ((!StringUtil.isEmpty(item.getCode())) && item.getCode().toLowerCase(Locale.CHINESE).contains(lKey)) {
                    if (!searchedList.contains(item)) {
                        searchedList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Keeps only projects with a positive recent time and returns them newest first through sort
     * with sign true; the input list keeps its order.
     */
    public ArrayList<Project> getUsualProject(ArrayList<Project> projectArray) {
        ArrayList<Project> projectlist = new ArrayList<Project>();
        if (projectArray != null && projectArray.size() > 0) {
            for (int i = 0; i < projectArray.size(); i++) {
                Project project = projectArray.get(i);
                if (project.getRecentTime() > 0) {
                    projectlist.add(project);
                    CAMLog.v("respone",project.getRecentTime()+"");
                }
            }
        }
        sort(projectlist, true);
        return projectlist;
    }

    /**
     * Returns at most the first three entries of getUsualProject, which are the three most recent.
     */
    public ArrayList<Project> getFiveProject(ArrayList<Project> projectArray) {
        ArrayList<Project> mAllPros = getUsualProject(projectArray);
        ArrayList<Project> mfivePros = new ArrayList<Project>();
        if (mAllPros.size() <= 3) {
            mfivePros.addAll(mAllPros);
        } else {
            for (int i = 0; i < 3; i++) {
                mfivePros.add(mAllPros.get(i));
            }
        }
        return mfivePros;
    }

    /**
     * Same as getFiveProject but for ProjContent, ranked by getTime through getUsualContent.
     */
    public ArrayList<ProjContent> getFiveContent(ArrayList<ProjContent> projectArray) {
        ArrayList<ProjContent> mAllPros = getUsualContent(projectArray);
        ArrayList<ProjContent> mfivePros = new ArrayList<ProjContent>();
        if (mAllPros.size() <= 3) {
            mfivePros.addAll(mAllPros);
        } else {
            for (int i = 0; i < 3; i++) {
                mfivePros.add(mAllPros.get(i));
            }
        }
        return mfivePros;
    }

    /**
     * Keeps items whose time is positive, sorted newest first by sortContent.
     */
    public ArrayList<ProjContent> getUsualContent(ArrayList<ProjContent> projectArray) {
        ArrayList<ProjContent> projectlist = new ArrayList<ProjContent>();
        if (projectArray != null && projectArray.size() > 0) {

            for (int i = 0; i < projectArray.size(); i++) {
                ProjContent pcontent = projectArray.get(i);
                if (pcontent.getTime() > 0) {
                    projectlist.add(pcontent);

                }
            }
        }

        sortContent(projectlist, true);

        return projectlist;
    }

    /**
     * Returns the projects named in idlist, in idlist order. Lookup goes through a map keyed by
     * id, so when several projects share an id the last one in mAllProjects wins. Unknown ids are
     * skipped, and an id repeated in idlist yields its project twice.
     */
    public ArrayList<Project> getAlwayShowProject(
            ArrayList<Project> mAllProjects, ArrayList<String> idlist) {
        HashMap<String, Project> mProjectMap = new HashMap<String, Project>();
        ArrayList<Project> list = new ArrayList<Project>();
        if (mAllProjects != null && mAllProjects.size() > 0) {
            for (int i = 0; i < mAllProjects.size(); i++) {
                Project project = mAllProjects.get(i);
                mProjectMap.put(project.getId(), project);
            }
            if (idlist != null && idlist.size() > 0) {
                for (int i = 0; i < idlist.size(); i++) {
                    Project proj = mProjectMap.get(idlist.get(i));
                    if (proj != null) {
                        list.add(proj);
                    }

                }
            }

        }
        return list;

    }

    /**
     * Drops every project whose id was already seen, keeping the first occurrence and the original
     * order; the list is changed in place through clear and addAll, so it must be mutable.
     */
    public static void removeDuplicateWithOrder(List<Project> list) {
        Set<String> set = new HashSet<String>();
        List<Project> newList = new ArrayList<Project>();
        for (Iterator<Project> iter = list.iterator(); iter.hasNext(); ) {
            Project element = iter.next();
            if (set.add(element.getId())) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    // 按时间排序
    private void sort(ArrayList<Project> lis, final boolean sign) {
        // With sign true the Long comparison is inverted, which gives descending time (newest
        // first); with sign false it stays ascending. Null elements and exceptions compare as
        // equal.
        Collections.sort(lis, new Comparator<Project>() {
            public int compare(Project arg0, Project arg1) {
                if (arg0 == null || arg1 == null) {
                    return 0;
                }
                int ret = 0;
                try {
                    long time0 = arg0.getRecentTime();
                    long time1 = arg1.getRecentTime();
                    ret = ((Long) time0).compareTo(time1);
                    if (sign) {
                        if (ret < 0) {
                            return 1;
                        } else if (ret > 0) {
                            return -1;
                        }
                    }
                } catch (Exception e) {
                    return 0;
                }
                return ret;
            }
        });
    }

    // 按时间排序
    private void sortContent(ArrayList<ProjContent> lis, final boolean sign) {
        // Same ordering rule as sort, keyed on getTime.
        Collections.sort(lis, new Comparator<ProjContent>() {
            public int compare(ProjContent arg0, ProjContent arg1) {
                if (arg0 == null || arg1 == null) {
                    return 0;
                }
                int ret = 0;
                try {
                    long time0 = arg0.getTime();
                    long time1 = arg1.getTime();
                    ret = ((Long) time0).compareTo(time1);
                    if (sign) {
                        if (ret < 0) {
                            return 1;
                        } else if (ret > 0) {
                            return -1;
                        }
                    }
                } catch (Exception e) {
                    return 0;
                }
                return ret;
            }
        });
    }

    // 按项目ID排序，再按岗位名称排序
    public static void sort(ArrayList<ProjectCheckbean> lis) {
        // Orders by project id, then by post name, both with String.compareTo; a null id or a null
        // post name on either side makes the pair compare as equal at that step.
        Collections.sort(lis, new Comparator<ProjectCheckbean>() {
            public int compare(ProjectCheckbean arg0, ProjectCheckbean arg1) {
                if (arg0 == null || arg1 == null) {
                    return 0;
                }
                int ret = 0;
                try {
                    String projId0 = arg0.getProjId();
                    String projId1 = arg1.getProjId();
                    if (projId0 == null || projId1 == null) {
                        return 0;
                    }
                    ret = projId0.compareTo(projId1);
                    if (ret != 0) {
                        return ret;
                    }
                    String postName0 = arg0.getPostName();
                    String postName1 = arg1.getPostName();
                    if(postName0 == null || postName1 == null){
                        return 0;
                    }
                    ret = postName0.compareTo(postName1);
                } catch (Exception e) {
                    return 0;
                }
                return ret;
            }
        });
    }

    /**
     * 设置标示位：是否显示岗位
     */
    public static void setFlag(ArrayList<ProjectCheckbean> lis) {
        // Marks which rows show the post: the first row, and every row whose project id differs
        // from the previous row or whose post name differs within the same project. Example:
        // (p1,A),(p1,A),(p1,B),(p2,A) give true,false,true,true. The groups come out right only if
        // the list is already sorted by sort(ArrayList<ProjectCheckbean>).
        if(lis == null || lis.size() == 0){
            return;
        }
        //如果只有一条记录
        if (lis.size() == 1) {
            ProjectCheckbean bean = lis.get(0);
            bean.setShowPost(true);
            return;
        }
        ProjectCheckbean fomer = null;
        for (int i = 0; i < lis.size(); i++) {
            ProjectCheckbean curr = lis.get(i);
            // Each flag is reset to false first, so flags left from an earlier run do not survive.
            curr.setShowPost(false);
            //第一条
            if (i == 0) {
                curr.setShowPost(true);
            } else {
                //同项目
                if (fomer.getProjId().equals(curr.getProjId())) {
                    //不同的岗位
                    if (!fomer.getPostName().equals(curr.getPostName())) {
                        curr.setShowPost(true);
                    }
                } else {
                    //不同项目
                    curr.setShowPost(true);
                }
            }
            fomer = curr;
        }
    }

}
