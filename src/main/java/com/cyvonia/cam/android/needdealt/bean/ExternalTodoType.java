/*
 * Pairs a display name with the ExternalTodoListFragment that lists to-dos of that type.
 */
package com.cyvonia.cam.android.needdealt.bean;

import com.cyvonia.cam.android.needdealt.fragment.ExternalTodoListFragment;

public class ExternalTodoType {
    public String typenname;
    public ExternalTodoListFragment externalTodoTypeFrgament;
    
    public ExternalTodoType(String name,ExternalTodoListFragment fragement){
        typenname = name;
    externalTodoTypeFrgament = fragement;
    }
}
