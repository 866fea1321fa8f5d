/*
 * Holds one purchasable product from the pay-center JSON. It carries the index AIR uses to pick
 * it, the store product id, the gem amount, and the price text with its currency.
 */
package air.ane.sdkbase;

public class ProductBean {
    private int index;
    private String productId;
    private int gem;
    private String usd;
    private String currency;

    public ProductBean(int index, String productId, int gem, String usd, String currency) {
        this.index = index;
        this.productId = productId;
        this.gem = gem;
        this.usd = usd;
        this.currency = currency;
    }

    public int getIndex() {
        return index;
    }

    public String getProductId() {
        return productId;
    }

    public int getGem() {
        return gem;
    }

    public String getUsd() {
        return usd;
    }

    /**
     * Price and currency can change after construction; index, product id and gems are fixed.
     */
    public void setUsd(String usd) {
        this.usd = usd;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
