/*
 * Uses Robolectric shadows to check that BiometricHelper's availability check follows the
 * BiometricManager, and that prompt outcomes reach the callbacks passed to startAuthentication.
 * This includes a prompt still open while the activity is recreated, where only the newest
 * screen's callbacks may hear the result.
 */
package app.auth;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BiometricHelper against Robolectric's biometric manager and prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricPromptTest {
    /**
     * results records labelled callback outcomes in order, so a test can see which screen's
     * callbacks fired and how often.
     */
    private final List<String> results = new ArrayList<>();
    private ActivityController<FragmentActivity> controller;

    @After
    public void tearDown() {
        // ShadowBiometricPrompt keeps the current prompt statically, and resetting it keeps one
        // test's prompt out of the next.
        ShadowBiometricPrompt.reset();
    }

    /**
     * Each call builds a new helper on the controller's current activity and tags its callbacks
     * with screen, as a recreated screen registering afresh would.
     */
    private BiometricHelper startHelper(String screen) {
        FragmentActivity activity = controller.get();
        BiometricHelper helper = new BiometricHelper(activity);
        helper.startAuthentication(() -> {
            results.add(screen + " success");
            return Unit.INSTANCE;
        }, message -> {
            results.add(screen + " fail " + message);
            return Unit.INSTANCE;
        });
        return helper;
    }

    @Test
    public void availabilityFollowsTheManagerAndASuccessfulPromptReachesOnSuccess() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        BiometricManager manager = controller.get().getSystemService(BiometricManager.class);
        BiometricHelper helper = startHelper("first");

        ((ShadowBiometricManager) Shadow.extract(manager)).setCanAuthenticate(false);
        assertFalse(helper.isBiometricAvailable());
        ((ShadowBiometricManager) Shadow.extract(manager)).setCanAuthenticate(true);
        assertTrue(helper.isBiometricAvailable());

        helper.showPrompt("Unlock");
        // Idling the main looper runs the posted work that shows the prompt and, after the
        // authenticate calls, delivers its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals("Unlock", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first success"), results);
    }

    @Test
    public void aPromptStillOpenAfterRecreationReportsToTheNewScreenUntilItEnds() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        startHelper("first").showPrompt("Unlock");
        shadowOf(Looper.getMainLooper()).idle();

        // The prompt opened by the first screen is still open when the second helper registers on
        // the new activity.
        controller.recreate();
        startHelper("second");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(1, "Hardware unavailable");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second screen's failure callback fires; the first screen's callbacks stay
        // silent.
        assertEquals(List.of("second fail Hardware unavailable"), results);

        controller.recreate();
        startHelper("third");
        // Once the prompt has ended, the PromptState obtained from the new activity's view models
        // reports none in progress, so a third screen does not reopen it.
        assertFalse("a finished prompt is not shown again",
                new ViewModelProvider(controller.get()).get(BiometricHelper.PromptState.class).isInProgress());
    }
}
