package rule;

public class NamedDeviceRule extends SimpleDeviceRule {
    private final String productName;

    public NamedDeviceRule(String productName) {
        this.productName = productName;
    }
}
