/*
 * A two-button dialog offering to recall a message: Recall sends CHOOSE_RECALL to the Handler
 * given at construction and then closes, while Cancel only closes. The theme is chosen by the
 * caller.
 */
package com.cyvonia.cam.android.communication.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;

public class RecallDialog extends Dialog implements View.OnClickListener {

    /**
     * The only message code this dialog sends; the receiving handler checks it to act on a recall.
     */
    public static final int CHOOSE_RECALL = 0;
    private LinearLayout body = null;
    private Handler chooseHandler;

    public RecallDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
        chooseHandler = handler;
        body = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.choose_recall, null);
        initBtns();
        setContentView(body);
    }

    private void initBtns() {
        Button recallBtn = (Button) body.findViewById(R.id.recallBtn);
        Button cancelBtn = (Button) body.findViewById(R.id.cancelBtn);
        recallBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recallBtn:
                // The message is queued before dismiss, so the handler receives it even though the
                // dialog closes right away.
                chooseHandler.sendEmptyMessage(CHOOSE_RECALL);
                this.dismiss();
                break;
            case R.id.cancelBtn:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
