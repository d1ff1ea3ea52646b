/*
 * Behaves as SimpleDeviceRule: every layout passes, and new layers start from defaults.
 */
package rule;

public class ServerDeviceRule extends SimpleDeviceRule {
    public ServerDeviceRule(String serverName) {
    }
}
