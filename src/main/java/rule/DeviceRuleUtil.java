package rule;

import app.model.Layer;

public class DeviceRuleUtil {

    /**
     * A new layer with every field at its default; the editor fills in type, position, screen
     * and flag.
     */
    public static Layer createDefaultLayer(DeviceRule rule) {
        return new Layer();
    }
}
