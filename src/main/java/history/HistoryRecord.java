package history;

import java.util.ArrayList;
import java.util.List;

import shape.Stroke;

/**
 * One undoable step of the drawing board: the strokes it added.
 */
public class HistoryRecord {
    private final List<Stroke> strokes;

    public HistoryRecord(List<Stroke> strokes) {
        this.strokes = new ArrayList<>(strokes);
    }

    public List<Stroke> getStrokes() {
        return strokes;
    }
}
