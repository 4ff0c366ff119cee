/*
 * Shows an androidx BiometricPrompt inside its own activity and reports the outcome to one static
 * listener. A caller sets the listener and launches the activity through start. On the first
 * resume the listener receives onStarted with the activity, from which authenticate can be called.
 * Each prompt callback is turned into a result code. The activity closes on success or error and
 * calls onFinished when it is destroyed.
 */
package com.lanronia.firemonkey.biometricauth;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class BiometricFragmentActivity extends FragmentActivity {
    static public final int AUTHENTICATION_RESULT_SUCCESS = 0;
    static public final int AUTHENTICATION_RESULT_ERROR = 1;
    static public final int AUTHENTICATION_RESULT_FAILED = 2;

    private static final String TAG = "BiometricFragmentActivity";
    /**
     * Static, so every instance shares one listener, and each start call replaces the previous
     * one.
     */
    private static BiometricFragmentActivityListener mListener;

    /**
     * Set by cancel so that the error callback caused by cancelAuthentication is not passed to the
     * listener; it is cleared after the next result.
     */
    private boolean mIsCancelling = false;
    /**
     * Makes sure onStarted fires once per instance, not on every resume.
     */
    private boolean mIsStarted = false;

    private BiometricPrompt mPrompt = null;

    static public void start(Context activity, BiometricFragmentActivityListener listener) {
        mListener = listener;
        activity.startActivity(new Intent(activity, BiometricFragmentActivity.class));
    }

    private void notifyAuthenticationResult(int result, int errorCode, CharSequence errorMessage) {
        if (!mIsCancelling && mListener != null) {
            mListener.onAuthenticationResult(result, errorCode, errorMessage);
        }
        mIsCancelling = false;
        // A failed attempt leaves the prompt open, so the activity stays
        if (result != AUTHENTICATION_RESULT_FAILED) {
            finish();
        }
    }

    public void cancel() {
        if (mPrompt != null) {
            mIsCancelling = true;
            mPrompt.cancelAuthentication();
        }
    }

    public void authenticate(BiometricPrompt.PromptInfo promptInfo) {
        // The main executor runs the callbacks on the UI thread, where calling finish and the
        // listener is allowed.
        mPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                notifyAuthenticationResult(AUTHENTICATION_RESULT_ERROR, errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                // A success has no error, so it reports code 0 and an empty message.
                notifyAuthenticationResult(AUTHENTICATION_RESULT_SUCCESS, 0, "");
            }

            @Override
            public void onAuthenticationFailed() {
                notifyAuthenticationResult(AUTHENTICATION_RESULT_FAILED, 0, "");
            }
        });
        mPrompt.authenticate(promptInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsStarted) {
            mIsStarted = true;
            if (mListener != null) {
                mListener.onStarted(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            mListener.onFinished();
        }
    }
}
