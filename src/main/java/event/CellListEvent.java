package event;

import java.util.List;

import app.model.CellConfig;

/** Posted on the EventBus when a device's source cells (by group) have been read. */
public class CellListEvent {
    public final List<List<CellConfig>> cells;

    public CellListEvent(List<List<CellConfig>> cells) {
        this.cells = cells;
    }
}
