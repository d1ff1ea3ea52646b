/*
 * Holds a static helper for the listener's pre-creation answer and cannot be instantiated.
 */
package support;

import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import app.model.Layer;

import io.reactivex.Observable;

/**
 * The default of KommanderKsEditFragment.LayerCreatedListener.onBeforeCreate: creation goes ahead.
 */
public final class EditResultConverterDefaults {

    private EditResultConverterDefaults() {
    }

    /**
     * Ignores both arguments and emits a single true, then completes.
     */
    public static Observable<Boolean> defaultOnBeforeCreate(KommanderKsEditFragment.LayerCreatedListener listener, Layer layer) {
        return Observable.just(true);
    }
}
