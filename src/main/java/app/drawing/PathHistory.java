/*
 * Keeps one process-wide undo list and redo list of history records. Undo moves the newest record
 * from the undo list to the redo list, redo moves it back, and each returns the record it moved,
 * or null when its source list is empty.
 */
package app.drawing;

import java.util.ArrayList;
import java.util.List;

import history.HistoryRecord;

public class PathHistory {

    private static PathHistory instance;
    private List<HistoryRecord> paths = null;
    private List<HistoryRecord> redoStack = null;

    private PathHistory() {
        paths = new ArrayList<>();
        redoStack = new ArrayList<>();
    }

    public static PathHistory getInstance() {
        if (instance == null) {
            instance = new PathHistory();
        }
        return instance;
    }

    public List<HistoryRecord> getRedoStack() {
        return redoStack;
    }

    /**
     * Returns the live list, so records a caller appends here are the ones undo later pops.
     */
    public List<HistoryRecord> getUndoStack() {
        return paths;
    }

    public HistoryRecord redo() {
        int size = redoStack.size();
        HistoryRecord record = null;
        if (redoStack != null && size > 0) {
            record = redoStack.get(size - 1);
            paths.add(record);
            redoStack.remove(size - 1);
        }
        return record;
    }

    /**
     * Example: undo [a, b] and redo [] become [a] and [b] and return b; a following redo restores
     * [a, b].
     */
    public HistoryRecord undo() {
        int size = paths.size();
        HistoryRecord record = null;
        if (paths != null && size > 0) {
            record = paths.get(size - 1);
            redoStack.add(record);
            paths.remove(size - 1);
        }
        return record;
    }
}
