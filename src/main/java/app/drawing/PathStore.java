/*
 * Holds a single, lazily created, process-wide list of strokes that callers read and change
 * directly through getPaths.
 */
package app.drawing;

import java.util.ArrayList;
import java.util.List;

import shape.Stroke;

public class PathStore {

    private static PathStore instance;
    private List<Stroke> paths = null;

    private PathStore() {
        paths = new ArrayList<>();
    }

    public static PathStore getInstance() {
        if (instance == null) {
            instance = new PathStore();
        }
        return instance;
    }

    public List<Stroke> getPaths() {
        return paths;
    }
}
