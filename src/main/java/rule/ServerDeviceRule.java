package rule;

public class ServerDeviceRule extends SimpleDeviceRule {
    private final String serverName;

    public ServerDeviceRule(String serverName) {
        this.serverName = serverName;
    }
}
