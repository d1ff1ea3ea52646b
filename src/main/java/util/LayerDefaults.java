package util;

import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import app.model.Bounds;
import app.model.Layer;

import io.reactivex.Observable;

/**
 * The defaults of KommanderKsEditFragment.BoundChangedListener: moves and creations go ahead, a
 * failed move is left as it is.
 */
public final class LayerDefaults {

    private LayerDefaults() {
    }

    public static Observable<Boolean> onBeforeMove(KommanderKsEditFragment.BoundChangedListener listener, Layer layer, Bounds bounds) {
        return Observable.just(true);
    }

    public static void onMoveFailed(KommanderKsEditFragment.BoundChangedListener listener, Layer layer) {
    }

    public static Observable<Boolean> onBeforeLayerCreate(KommanderKsEditFragment.BoundChangedListener listener, Layer layer, int groupId, int sourceId, int sourceIndex) {
        return Observable.just(true);
    }
}
