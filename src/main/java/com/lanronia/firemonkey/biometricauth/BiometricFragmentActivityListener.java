/*
 * Callbacks a host receives as a BiometricFragmentActivity starts, reports authentication outcomes
 * and finishes.
 */
package com.lanronia.firemonkey.biometricauth;

public interface BiometricFragmentActivityListener {
    void onStarted(BiometricFragmentActivity activity);

    void onAuthenticationResult(int result, int errorCode, CharSequence errorMessage);

    void onFinished();
}
