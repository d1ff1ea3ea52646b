package rule;

public class ModelDeviceRule extends SimpleDeviceRule {
    private final String productName;

    public ModelDeviceRule(String productName) {
        this.productName = productName;
    }
}
