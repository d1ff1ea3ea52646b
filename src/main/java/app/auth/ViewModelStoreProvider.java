/*
 * Returns the activity's ViewModelStore when invoked, so ViewModelLazy keeps PromptState in that
 * store and returns the same instance from it.
 */
package app.auth;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    @Override
    public final ViewModelStore invoke() {
        return activity.getViewModelStore();
    }

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    final ComponentActivity activity;
}
