package event;

import java.util.List;

import app.model.TileGrid;

/** Posted on the EventBus when a device's screen layers have been read. */
public class DisplayConfigEvent {
    public final List<TileGrid> layers;

    public DisplayConfigEvent(List<TileGrid> layers) {
        this.layers = layers;
    }
}
