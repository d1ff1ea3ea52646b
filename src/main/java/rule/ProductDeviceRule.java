package rule;

public class ProductDeviceRule extends SimpleDeviceRule {
    private final String productName;

    public ProductDeviceRule(String productName) {
        this.productName = productName;
    }
}
