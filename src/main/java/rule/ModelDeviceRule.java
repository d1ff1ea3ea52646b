/*
 * Behaves as SimpleDeviceRule: every layout passes, and new layers start from defaults.
 */
package rule;

public class ModelDeviceRule extends SimpleDeviceRule {
    public ModelDeviceRule(String productName) {
    }
}
