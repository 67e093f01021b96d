/*
 * Callback that receives the voice entries read for an infoId and dataId pair.
 */
package com.cyvonia.cam.android.customform.plugin.voice;

import java.util.ArrayList;

public interface ReadInterface {
    public void onRead(String infoId, String dataId, ArrayList<BillVoice> billVoices);
}
