/*
 * After the base product setup, creates a GPService for the activity and stores it in the static
 * GPBaseContext.gpService used for payment results.
 */
package air.ane.gpbase;

import air.ane.rendario.google.GPService;
import air.ane.sdkbase.functions.InitPayCenterFunction;

/*
 * 初始化谷歌支付中心
 */

public class InitPayCenterFunctionForGP extends InitPayCenterFunction {

    protected void initProduct(String productStr) {
        super.initProduct(productStr);

        GPBaseContext.gpService = new GPService(activity);
    }
}
