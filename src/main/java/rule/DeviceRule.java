package rule;

import java.util.List;

import app.model.Layer;
import app.model.TileGrid;

/**
 * The window-layout rule of one device family: whether a screen's layers are allowed, and the
 * layer a new window starts from. validate may throw KommanderError to say why a layout is refused.
 */
public interface DeviceRule {

    boolean validate(TileGrid grid, List<Layer> layers);

    Layer createLayer();
}
