package rule;

import app.model.Bounds;
import app.model.Layer;

public class DeviceRuleUtil {

    /**
     * A new layer with every field at its default and an empty crop (a source switch clears it);
     * the editor fills in type, position, screen and flag.
     */
    public static Layer createDefaultLayer(DeviceRule rule) {
        Layer layer = new Layer();
        layer.crop = new Bounds(0, 0, 0, 0);
        return layer;
    }
}
