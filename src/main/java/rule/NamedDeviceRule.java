/*
 * Behaves as SimpleDeviceRule: every layout passes, and new layers start from defaults.
 */
package rule;

public class NamedDeviceRule extends SimpleDeviceRule {
    public NamedDeviceRule(String productName) {
    }
}
