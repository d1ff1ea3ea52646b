/*
 * Supplies the CreationExtras used when a ViewModel is created. It returns the optional producer's
 * result when that result is non-null, and otherwise the activity's default extras.
 * BiometricHelper passes a null producer, so there it always returns the activity's defaults.
 */
package app.auth;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    @Override
    public final CreationExtras invoke() {
        Function0 extrasProducer = this.extrasProducer;
        CreationExtras creationExtras2;
        if (extrasProducer != null) {
            creationExtras2 = (CreationExtras) extrasProducer.invoke();
            if (creationExtras2 != null) {
                return creationExtras2;
            }
        }
        creationExtras2 = activity.getDefaultViewModelCreationExtras();
        return creationExtras2;
    }

    public CreationExtrasProvider(Function0 extrasProducer, ComponentActivity activity) {
        // The 0 passed to Lambda is the arity, which matches Function0.
        super(0);
        this.extrasProducer = extrasProducer;
        this.activity = activity;
    }

    final Function0 extrasProducer;
    final ComponentActivity activity;
}
