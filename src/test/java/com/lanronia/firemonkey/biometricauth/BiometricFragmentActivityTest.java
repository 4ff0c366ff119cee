/*
 * Runs BiometricFragmentActivity under Robolectric, with the test as its listener so that each
 * callback appends a token to a log string. Each test launches the activity from a plain host,
 * steers the shadowed prompt, idles the main looper so posted work runs, and then compares the
 * whole log with the expected order of callbacks.
 */
package com.lanronia.firemonkey.biometricauth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.biometric.BiometricPrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BiometricFragmentActivityTest implements BiometricFragmentActivityListener {
    private String mEvents = "";
    private boolean mAuthenticate = true;
    private ActivityController<BiometricFragmentActivity> mController;

    @Override
    public void onStarted(BiometricFragmentActivity activity) {
        mEvents += "started;";
        if (mAuthenticate) {
            // The prompt opens only when mAuthenticate is set; startReportsOnce clears it to see
            // onStarted with no prompt running.
            activity.authenticate(new BiometricPrompt.PromptInfo.Builder().setTitle("Sign in").setNegativeButtonText("Cancel").build());
        }
    }

    @Override
    public void onAuthenticationResult(int result, int errorCode, CharSequence errorMessage) {
        // Tokens such as "1 7 Locked;" join the result, the error code and the message in call
        // order.
        mEvents += result + " " + errorCode + " " + errorMessage + ";";
    }

    @Override
    public void onFinished() {
        mEvents += "finished;";
    }

    private BiometricFragmentActivity start() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes Robolectric check that the started intent resolves to a declared activity.
        shadowOf(host.getApplication()).checkActivities(true);
        BiometricFragmentActivity.start(host, this);
        // Builds the activity from the intent that start() sent, because nothing launches it on
        // its own.
        mController = Robolectric.buildActivity(BiometricFragmentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return idle();
    }

    private BiometricFragmentActivity idle() {
        // Runs queued main-looper tasks so that callbacks posted by the activity arrive before the
        // assertions.
        ShadowLooper.idleMainLooper();
        return mController.get();
    }

    @Test
    public void startReportsOnce() {
        mAuthenticate = false;
        start().cancel();
        // A pause and resume after cancel must neither repeat onStarted nor finish.
        mController.pause().resume();
        assertFalse(idle().isFinishing());
        assertEquals("started;", mEvents);
    }

    @Test
    public void authenticateSucceedsAfterFailure() {
        start();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        assertFalse(idle().isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(idle().isFinishing());
        mController.destroy();
        // A failure reports result 2 without finishing, a success reports 0, and onFinished
        // arrives only with destroy.
        assertEquals("started;2 0 ;0 0 ;finished;", mEvents);
    }

    @Test
    public void authenticateReportsError() {
        start();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "Locked");
        assertTrue(idle().isFinishing());
        assertEquals("started;1 7 Locked;", mEvents);
    }

    @Test
    public void cancelHidesResult() {
        // Cancelling a running prompt finishes with no onAuthenticationResult.
        start().cancel();
        assertTrue(idle().isFinishing());
        mController.destroy();
        assertEquals("started;finished;", mEvents);
    }
}
