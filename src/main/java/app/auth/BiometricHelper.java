/*
 * Shows the androidx biometric-or-credential prompt for a FragmentActivity and keeps two facts in
 * an activity-scoped ViewModel: whether a prompt is showing, and its title. Callers set their
 * callbacks with startAuthentication, which shows the prompt again if it is recorded as in
 * progress, and then call showPrompt. The inner AuthenticationCallback passes each outcome to the
 * stored callbacks and then clears the in-progress flag. The companion installs a FragmentFactory
 * that builds the fingerprint dialog fragment through its declared constructor and hands every
 * other class name to the factory it replaced.
 */
package app.auth;

import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.FingerprintDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelLazy;

import java.lang.reflect.Constructor;

import androidx.biometric.auth.AuthPromptCallback;
import androidx.biometric.auth.Class2BiometricOrCredentialAuthExtensionsKt;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

/**
 * Helper for biometric authentication.
 */
public final class BiometricHelper {
    static public final Companion Companion = new Companion(null);
    private final FragmentActivity activity;
    /**
     * Resolved only on the first getViewModel call, not in the constructor, so PromptState is
     * looked up in the activity's store when it is first needed.
     */
    private final Lazy viewModel;
    /**
     * Both callbacks stay null until startAuthentication runs, and showPrompt refuses to run while
     * either is null.
     */
    private Function0<Unit> onSuccess;
    private Function1<? super String, Unit> onFail;

    public BiometricHelper(FragmentActivity activity) {
        this.activity = activity;
        DefaultFactoryProvider factoryProvider = new DefaultFactoryProvider(activity);
        // The three providers supply the activity's ViewModelStore, its default factory and its
        // default creation extras; the null first argument makes CreationExtrasProvider fall back
        // to the activity's extras.
        this.viewModel = new ViewModelLazy<PromptState>(Reflection.getOrCreateKotlinClass(PromptState.class), new ViewModelStoreProvider(activity), factoryProvider, new CreationExtrasProvider(null, activity));
    }

    /**
     * These static accessors are how AuthenticationCallback reaches the private callbacks and the
     * flag reset.
     */
    static public final void access$finishAuthentication(final BiometricHelper biometricHelper) {
        biometricHelper.resetInProgress();
    }

    static public final Function1 access$getOnFail(final BiometricHelper biometricHelper) {
        return biometricHelper.onFail;
    }

    static public final Function0 access$getOnSuccess(final BiometricHelper biometricHelper) {
        return biometricHelper.onSuccess;
    }

    private final PromptState getViewModel() {
        return (PromptState) viewModel.getValue();
    }

    /**
     * Runs after every success and every error, so a later startAuthentication does not show a
     * prompt that has already finished.
     */
    private final void resetInProgress() {
        getViewModel().setInProgress(false);
    }

    /**
     * Checks if biometric authentication is available.
     *
     * @return True if available, false otherwise
     */
    public final boolean isBiometricAvailable() {
        // Only a result of 0 from canAuthenticate counts as available; any other status returns
        // false.
        return BiometricManager.from(activity).canAuthenticate(33023) == 0;
    }

    /**
     * Sets the callbacks and shows the prompt again if authentication was in progress.
     *
     * @param onSuccess Callback for successful authentication
     * @param onFail    Callback for authentication failure
     */
    public final void startAuthentication(final Function0<Unit> onSuccess, final Function1<? super String, Unit> onFail) {
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        // The flag lives in the ViewModel, not in this object, so a helper built on the same store
        // sees a prompt started by an earlier helper and shows it again with the saved title and
        // the new callbacks.
        if (getViewModel().isInProgress()) {
            showPrompt(getViewModel().getTitle());
        }
    }

    /**
     * Configures fingerprint authentication prompt and shows it.
     *
     * @param title Prompt title
     */
    public final void showPrompt(final String title) {
        // Calling showPrompt before startAuthentication fails here with IllegalStateException,
        // before any prompt is shown.
        if (!(onSuccess != null)) {
            throw new IllegalStateException("Check failed.".toString());
        }
        if (!(onFail != null)) {
            throw new IllegalStateException("Check failed.".toString());
        }
        // Each call passes a new AuthenticationCallback bound to this helper; apart from the
        // title, the prompt options are left null or false.
        Class2BiometricOrCredentialAuthExtensionsKt.startClass2BiometricOrCredentialAuthentication(activity, title, null, null, false, null, new AuthenticationCallback());
        // The title is saved next to the flag so that startAuthentication can show the same prompt
        // again.
        getViewModel().setInProgress(true);
        getViewModel().setTitle(title);
    }

    /**
     * Companion object including utility to install a custom fragment factory.
     */
    static public final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Installs a custom fragment factory.
         *
         * @param fm {@link FragmentManager} to use.
         */
        public final void installFactory(final FragmentManager fm) {
            // The current factory is wrapped rather than discarded, so every fragment other than
            // the fingerprint dialog is still created as before. Calling this twice wraps a
            // wrapper, which still works because names that don't match fall through.
            FragmentFactory factory = fm.getFragmentFactory();
            fm.setFragmentFactory(new FingerprintFragmentFactory(factory));
        }

        /**
         * Custom fragment factory.
         *
         * @param realFactory Original factory
         */
        static public final class FingerprintFragmentFactory extends FragmentFactory {
            private final FragmentFactory realFactory;
            /**
             * Matched against the exact class name the FragmentManager asks for.
             */
            private final String fragmentClassName = FingerprintDialogFragment.class.getName();

            public FingerprintFragmentFactory(final FragmentFactory realFactory) {
                super();
                this.realFactory = realFactory;
            }

            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                Fragment instance;

                if (className.equals(fragmentClassName)) {
                    // The fingerprint dialog is created through its declared constructor, made accessible first.
                    try {
                        Constructor<FingerprintDialogFragment> fragmentConstructor = FingerprintDialogFragment.class.getDeclaredConstructor();

                        // Lets newInstance succeed even when the no-argument constructor is not
                        // public.
                        fragmentConstructor.setAccessible(true);

                        instance = fragmentConstructor.newInstance();
                    } catch (ReflectiveOperationException e) {
                        // rethrow never returns; the throw keyword only tells Java that instance
                        // is not read after this. The checked ReflectiveOperationException
                        // therefore leaves instantiate even though it is not declared.
                        throw rethrow(e);
                    }
                } else {
                    // Every other class name goes to the previous factory unchanged.
                    instance = realFactory.instantiate(classLoader, className);
                }
                return instance;
            }

            // Rethrows the original exception unchanged, without wrapping it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * {@link ViewModel} for prompt state while user interacts with it.
     */
    static public final class PromptState extends ViewModel {
        /**
         * Starts false, so a new PromptState makes startAuthentication only store the callbacks.
         */
        private boolean inProgress;
        private String title = "";

        public final String getTitle() {
            return title;
        }

        public final void setTitle(final String str) {
            title = str;
        }

        public final boolean isInProgress() {
            return inProgress;
        }

        public final void setInProgress(final boolean inProgress) {
            this.inProgress = inProgress;
        }
    }

    private final class AuthenticationCallback extends AuthPromptCallback {
        @Override
        public void onAuthenticationError(FragmentActivity host, int errorCode, CharSequence errString) {
            Log.e(AuthenticationCallback.class.getSimpleName(), "Authentication error: " + errString + " [" + errorCode + "] ");
            // The null check keeps an error from failing while no callback is stored.
            Function1<String, Unit> onFailCallback = access$getOnFail(BiometricHelper.this);
            if (onFailCallback != null) {
                onFailCallback.invoke(errString.toString());
            }
            // The flag is cleared only after onFail returns, so isInProgress is still true inside
            // that callback.
            access$finishAuthentication(BiometricHelper.this);
        }

        @Override
        public void onAuthenticationSucceeded(FragmentActivity activity, BiometricPrompt.AuthenticationResult result) {
            Function0<Unit> successCallback = access$getOnSuccess(BiometricHelper.this);
            if (successCallback != null) {
                successCallback.invoke();
            }
            // As on error, the flag is cleared after the success callback has run.
            access$finishAuthentication(BiometricHelper.this);
        }
    }
}
