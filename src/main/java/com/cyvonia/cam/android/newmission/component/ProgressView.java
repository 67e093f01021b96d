/*
 * Weex component that shows a SeekBar with a percent label and reports each progress change to
 * script as a "change" event carrying the raw value. Script drives it through the UI-thread
 * methods, which touch seekBar and progTv, so initComponentHostView must have run first. When a
 * drag ends, the bar is pushed back to oldProg if moved below it, otherwise snapped up to the next
 * multiple of 5. That programmatic change fires onProgressChanged and a second event.
 * setOldProgress sets oldProg and showOldProgress, which switch the label to show old and current
 * values.
 */
package com.cyvonia.cam.android.newmission.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class ProgressView extends WXComponent<RelativeLayout> {
    TextView progTv;
    SeekBar seekBar;
    /**
     * Set true on the first drag release and never cleared, so from then on setProgress does
     * nothing.
     */
    boolean isDrag = false;
    int oldProg;
    boolean showOldProgress = false;
    /**
     * Latest raw progress, written by onProgressChanged and the script setters.
     */
    int prog;
    BasicComponentData data;
    
    public ProgressView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        data=basicComponentData;
    }

    @Override
    protected RelativeLayout initComponentHostView(@NonNull Context context) {
        RelativeLayout relativeLayout=new RelativeLayout(context);
        LinearLayout layout=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.weex_progress_view, null);
        relativeLayout.addView(layout , Helper.fillparent);
        progTv = (TextView) layout.findViewById(R.id.weex_progress_tv);
        seekBar = (SeekBar) layout.findViewById(R.id.weex_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                isDrag = true;
                int progress = arg0.getProgress();
                // A drag below the old value is undone; this floor is checked only at release, so
                // setZeroing can still go below it.
                if (oldProg > progress) {
                    arg0.setProgress(oldProg);
                    return;
                }
                int newProgress = -1;
                // Snap up to a multiple of 5: 42 becomes 45 and 47 becomes 50, while 45 and 40
                // stay as they are.
                int round = progress % 10;
                int x = progress / 10;
                if (round != 0) {
                    if (round < 5) {
                        newProgress = x * 10 + 5;
                    } else if (round == 5) {
                        newProgress = -1;
                    } else if (round < 10) {
                        newProgress = x * 10 + 10;
                    }
                } else {
                    newProgress = -1;
                }
                if (newProgress != -1) {
                    arg0.setProgress(newProgress);
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                prog=arg1;
                if (showOldProgress) {
                    // The label rounds through getNewProgress, while the event below sends the raw
                    // arg1.
                    progTv.setText("原进度：" + oldProg + "%,当前：" + getNewProgress(arg1));
                } else {
                    progTv.setText("完成" + getNewProgress(arg1));
                }
                Map<String,Object> progressMap=new HashMap<String, Object>();
                progressMap.put("progress", prog);
                fireEvent("change", progressMap);
            }
        });
        return relativeLayout; 
    }
    
    /**
     * Formats a percent for the label, turning any value not ending in 0 or 5 into x*10+5, so both
     * 42 and 47 read "45%". Mid-drag at 47 the label shows 45% before release snaps the bar to 50.
     */
    private String getNewProgress(int oldProgress) {
        String newProgress ="";
        int round = oldProgress % 10;
        int x = oldProgress / 10;
        if (round != 0) {
            if (round < 5) {
                oldProgress = x * 10 + 5;
            } else if (round == 5) {
            } else if (round < 10) {
                oldProgress = x * 10 + 5;
            }
        }
        newProgress = oldProgress + "%";
        return newProgress;
    }
    
    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        if (event.equals("change")) {
        }
    }
    
    
    @JSMethod(uiThread = true)
    public void setOldProgress(int progress) {
        prog=progress;
        oldProg = progress;
        showOldProgress = true;
        seekBar.setProgress(progress);
        progTv.setText("原进度：" + oldProg + "%,当前：" + progress + "%");
    }
    
    @JSMethod(uiThread = true)
    public void setProgress(int progress) {
        if (!isDrag) {
            prog=progress;
            seekBar.setProgress(progress);
            if (showOldProgress) {
                progTv.setText("原进度：" + oldProg + "%,当前：" + progress + "%");
            } else {
                progTv.setText("完成" + progress + "%");
            }
        }
    }
    
    @JSMethod(uiThread = true)
    public void setFinish() {
        // prog is updated through onProgressChanged, which SeekBar also calls for programmatic
        // changes when the value differs.
        seekBar.setProgress(100);
        if (showOldProgress) {
            progTv.setText("原进度：" + oldProg + "%,当前：100%");
        } else {
            progTv.setText("完成100%");
        }
    }
    
    @JSMethod(uiThread = true)
    public void setZeroing() {
        seekBar.setProgress(0);
        if (showOldProgress) {
            progTv.setText("原进度：" + oldProg + "%,当前：0%");
        } else {
            progTv.setText("完成0%");
        }
    }
    
    @JSMethod(uiThread = true)
    public void setProEnable(boolean enabled) {
        seekBar.setEnabled(enabled);
    }
}
