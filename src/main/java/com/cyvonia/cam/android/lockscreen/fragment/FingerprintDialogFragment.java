/*
 * Shows a non-cancelable dialog that runs fingerprint authentication on API 23 and later while
 * resumed and reports to the host ScreenLockActivity. onResume starts
 * FingerprintManager.authenticate with a fresh CancellationSignal and onPause cancels it.
 * isSelfCancelled marks those self-made cancellations so their error callback leaves the text
 * alone. Success calls onAuthenticated; lockout toasts, calls onFingerPrintLockOut and dismisses.
 * The pass button dismisses, stops listening and notifies the OnCancel listener.
 */
package com.cyvonia.cam.android.lockscreen.fragment;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyvonia.cam.android.lockscreen.activity.ScreenLockActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;

import java.io.PrintWriter;
import java.io.StringWriter;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment{

    private FingerprintManager fingerprintManager;
    private CancellationSignal mCancellationSignal;
    private TextView errorMsg;
    private boolean isSelfCancelled;
    private ScreenLockActivity mActivity;
    private OnCancel onCancel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ScreenLockActivity, otherwise this cast throws on attach.
        mActivity = (ScreenLockActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // Back presses and outside taps do not close the dialog; only the pass button or the
        // lockout path do.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        errorMsg = (TextView) view.findViewById(R.id.error_msg);
        Button cancelButton = (Button) view.findViewById(R.id.passBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancelling sets isSelfCancelled before the cancellation error arrives, so that
                // error is not shown, and then the listener is told.
                stopListening();
                if (onCancel != null) {
                    onCancel.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private void startListening() {
        // Resets the flag so errors from this new session are shown again.
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // 这里没有用FingerprintManager.CryptoObject作参数,而是直接输入null，目的降低复杂度，避免使用密钥库
        // 带来的额外操作。
        try {
            fingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Errors that follow our own cancel, such as the canceled error, are ignored
                    // so the dialog does not flash a message while pausing.
                    if (!isSelfCancelled) {
                        errorMsg.setText(errString);
                        // On lockout the dialog hands control back to the activity and closes
                        // itself instead of waiting for more attempts.
                        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                            T.showLong(mActivity, errString);
                            mActivity.onFingerPrintLockOut();
                            FingerprintDialogFragment.this.dismiss();
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    errorMsg.setText(helpString);

                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    mActivity.onAuthenticated();
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that does not match only updates the text; the session keeps
                    // listening for another try.
                    errorMsg.setText("指纹认证失败，请再试一次");
                }
            }, null);
        } catch (Exception e) {
            // A failure to start authentication shows the full stack trace text in the dialog
            // rather than closing it.
            errorMsg.setText(exceptionToString(e));
        }
    }

    private void stopListening() {
        // Calling this twice is harmless: the second call finds the signal null and changes
        // nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            isSelfCancelled = true;
        }
    }

    public void setOnCancel(OnCancel onCancel) {
        this.onCancel = onCancel;
    }

    public interface OnCancel {
        void onCancel();
    }

    /**
     * Writes the throwable's stack trace and then the full trace of each cause in turn into one
     * string.
     */
    public String exceptionToString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        Throwable cause = tr.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return sw.toString();
    }
}
