/*
 * Shared product list: InitPayCenterFunction replaces it and PayFunction searches it.
 */
package air.ane.sdkbase;

import java.util.List;

public class PayData {
    public static List<ProductBean> productList;
}
