/*
 * Stand-in for the Zoom SDK's Android helper library (us.zoom.androidlib), which is not served
 * here: the base dialog fragment of the meeting screens.
 */
package us.zoom.androidlib.app;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

public class ZMDialogFragment extends DialogFragment {

    /** a dialog that shows nothing, for a fragment that has nothing to say any more */
    public Dialog createEmptyDialog() {
        return new Dialog(requireActivity());
    }
}
