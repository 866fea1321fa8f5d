/*
 * Starts a Google purchase for the product whose index matches the index in args[0]. It searches
 * the list that InitPayCenterFunction stored in PayData and uses the service held by
 * GPBaseContext.
 */
package air.ane.gpbase;

import air.ane.sdkbase.PayData;
import air.ane.sdkbase.ProductBean;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * 支付：args[0] {"index","serial"}
 */
public class PayFunction implements FREFunction {
    /**
     * Static, and overwritten by each request whose JSON parses, even when no product matches.
     */
    public static String orderSerial;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            JSONObject data = new JSONObject(args[0].getAsString());
            int index = data.getInt("index");
            orderSerial = data.getString("serial");
            // Only the first product with a matching index is bought. An unmatched index starts
            // nothing and sends no event, and a null list is caught below.
            for (ProductBean product : PayData.productList) {
                if (product.getIndex() == index) {
                    GPBaseContext.gpService.startGooglePayment(product.getProductId(), orderSerial);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("ANE", "PayFunction->" + Log.getStackTraceString(e));
        }
        return null;
    }
}
