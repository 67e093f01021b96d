/*
 * Holds a name together with its full and initial-letter pinyin spellings, which setName derives
 * for search.
 */
package com.cyvonia.cam.android.needdealt.bean;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;

import java.io.Serializable;

public class DataBean implements Serializable{

    private String name;
    public String wholeSpell;public String simpleSpell;
    public String code;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
        // Both spellings are recomputed on every setName call. Because they are public fields,
        // assigning them directly can leave them out of step with name.
        wholeSpell = SearchDeptUtil.getWholeSpell(PinYin.transform(name));
        simpleSpell = SearchDeptUtil.getSimpleSpell(PinYin.transform(name));
    }
    
}
