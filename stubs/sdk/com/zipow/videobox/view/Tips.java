/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: closes a tip shown as a dialog fragment under its tag.
 */
package com.zipow.videobox.view;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

final class Tips {
    private Tips() {
    }

    static boolean dismiss(FragmentManager fm, String tag) {
        if (fm == null) {
            return false;
        }
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
            return true;
        }
        return false;
    }
}
