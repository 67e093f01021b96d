/*
 * Matches statistics items against a search string by project name or by spellings whose syllables
 * are joined with the ";" separator. The two spell helpers derive an initials form and a joined
 * form from such a string. search filters a list into a new one in input order, adding each
 * matching item once.
 */
package com.cyvonia.cam.android.projectstatistics.util;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;

import java.util.ArrayList;
import java.util.Locale;

public class SearchUtil {

    /* 拼音拆分符 */
    public static final String SPLIT_CHAR = ";";

    /**
     * Takes the first character of each non-empty segment, e.g. "bei;jing" gives "bj"; null or
     * empty input gives an empty string.
     */
    public static String getSimpleSpell(String spell) {
        String simple = "";
        if (spell != null && spell.length() > 0) {
            String[] spells = spell.split(SearchUtil.SPLIT_CHAR);
            for (String s : spells) {
                if (s.length() > 0) {
                    simple = simple + s.charAt(0);
                }
            }
        }
        return simple;
    }

    /**
     * The ";" character is not special in a regex, so this just drops separators, e.g. "bei;jing"
     * gives "beijing"; a null spell throws inside the try and is returned as null.
     */
    public static String getWholeSpell(String spell) {
        try {
            return spell.replaceAll(SearchUtil.SPLIT_CHAR, "");
        } catch (Exception e) {
            return spell;
        }
    }

    public static ArrayList<StatisticsBean> search(ArrayList<StatisticsBean> list,
                                                   String str) {
        ArrayList<StatisticsBean> temp = new ArrayList<StatisticsBean>();
        // Input starting with a digit, "/" or "+" is matched case-sensitively against the project
        // name only. Anything else, including an empty string, takes the case-insensitive branch.
        if (str.matches("^([0-9]|[/+]).*")) {
            str.replaceAll("\\-|\\s", "");
            for (StatisticsBean bean : list) {
                if (bean.getProjectName()!=null) {
                    CAMLog.e("mpro", "name=" + bean.getProjectName() + "str=" + str);
                    if (bean.getProjectName().contains(str)) {
                        // The contains check uses StatisticsBean equality, so items equal to each
                        // other appear once.
                        if (!temp.contains(bean)) {
                            temp.add(bean);
                        }
                    }
                }
            }
        } else {
            // Items missing a name, initials or full spelling are skipped. An empty query then
            // matches every remaining item, since every string contains "".
            for (StatisticsBean bean : list) {
                if (!StringUtil.isEmpty(bean.getProjectName())
                        && !StringUtil.isEmpty(bean.getSimpleSpell())
                        && !StringUtil.isEmpty(bean.getWholeSpell())) {
                    if ((bean.getProjectName().toLowerCase(Locale.CHINESE)).contains(str.toLowerCase(Locale.CHINESE))
                            || (bean.getSimpleSpell().toLowerCase(Locale.CHINESE)).contains(str.toLowerCase(Locale.CHINESE))
                            || (bean.getWholeSpell().toLowerCase(Locale.CHINESE)).contains(str.toLowerCase(Locale.CHINESE))) {
                        if (!temp.contains(bean)) {
                            temp.add(bean);
                        }
                    }
                }
            }
        }
        return temp;
    }
}
