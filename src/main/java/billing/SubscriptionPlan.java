/*
 * Carries one billing product's details as immutable values set once in the constructor; only sku,
 * type and price can be read back.
 */
package billing;

/**
 * One subscription offered by billing, with the values of its product details.
 */
public class SubscriptionPlan {
    private final String sku, type, price, priceCurrencyCode, title, description;
    /**
     * Price in millionths of the currency unit, as Play Billing reports it; for example, 4990000
     * stands for 4.99.
     */
    private final long priceAmountMicros;

    public SubscriptionPlan(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
