/*
 * Declares a single callback, onRemove, which receives a CheckMissionView and the MissionWork
 * paired with it.
 */
package com.cyvonia.cam.android.newmission.inf;

import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.newmission.view.CheckMissionView;

public interface RemoveListener {

    public void onRemove(CheckMissionView view, MissionWork work);

}
