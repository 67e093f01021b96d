/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a message tip of the meeting screen: a short message
 * (title, text) shown under its tag, closing itself after its time.
 */
package com.zipow.videobox.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class NormalMessageTip extends DialogFragment {

    public static void show(FragmentManager fm, String tag, String title, String message, int iconId,
            int anchorId, int arrowDirection, long timeoutMs) {
        if (fm == null) {
            return;
        }
        dismiss(fm, tag);
        NormalMessageTip tip = new NormalMessageTip();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("icon", iconId);
        args.putLong("timeout", timeoutMs);
        tip.setArguments(args);
        tip.show(fm, tag);
    }

    public static boolean dismiss(FragmentManager fm, String tag) {
        return Tips.dismiss(fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setMessage(args.getString("message"));
        if (args.getString("title") != null) {
            b.setTitle(args.getString("title"));
        }
        if (args.getInt("icon") != 0) {
            b.setIcon(args.getInt("icon"));
        }
        long timeout = args.getLong("timeout");
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        dismissAllowingStateLoss();
                    }
                }
            }, timeout);
        }
        return b.create();
    }
}
