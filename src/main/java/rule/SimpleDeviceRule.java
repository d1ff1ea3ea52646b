package rule;

import java.util.List;

import app.model.Layer;
import app.model.TileGrid;

/**
 * Accepts every layout. The per-family limits of the other rules are not known from this
 * project, so they are this rule under their own names.
 */
public class SimpleDeviceRule implements DeviceRule {

    @Override
    public boolean validate(TileGrid grid, List<Layer> layers) {
        return true;
    }

    @Override
    public Layer createLayer() {
        return DeviceRuleUtil.createDefaultLayer(this);
    }
}
