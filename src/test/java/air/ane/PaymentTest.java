/*
 * Checks the Google Play payment path against BillingServiceStandIn: loading prices, reporting
 * owned purchases at startup, turning buy results into pay_success, pay_fail or pay_cancel events,
 * consuming through gp_service, and failing without a billing service. Each test drives the
 * extension with call(...) and checks the event strings in context.events. openStore prepares the
 * store and pay centre before any pay call, owned seeds purchases, and count tallies events.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.gpbase.GPBaseContext;
import air.ane.sdkbase.PayData;
import air.ane.sdkbase.SDKData;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AirHost {

    /**
     * Play services must be installed and the store bound before initPayCenter, and waiting for
     * on_get_product_info lets the product list load before a test pays.
     */
    private BillingServiceStandIn openStore() throws Exception {
        installPlayServices();
        BillingServiceStandIn store = bindStore();
        call("initPayCenter", PAY_CENTER);
        await("on_get_product_info");
        return store;
    }

    /**
     * Turns paying on for one buy so the store records it as owned, then off so later buys are
     * unpaid. It returns element 0 of the purchase list, which the store keeps in insertion order,
     * so this is the new purchase only when nothing was owned before.
     */
    private static String owned(BillingServiceStandIn store, String sku, String payload) throws Exception {
        store.setPaying(true);
        store.getBuyIntent(3, "air.ane.gpbase", sku, "inapp", payload);
        store.setPaying(false);
        return store.getPurchases(3, "air.ane.gpbase", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
    }

    /**
     * Idles the main looper first so that events posted to it are in the list, then counts exact
     * matches only.
     */
    private long count(String event) {
        shadowOf(Looper.getMainLooper()).idle();
        return context.events.stream().filter(e -> e.equals(event)).count();
    }

    @Test
    public void initPayCenterCopiesStorePricesInOrder() throws Exception {
        openStore();
        // Each entry's index is the product's position in the list, so entry 1 is gem_300 with the
        // price and currency the store gave it.
        assertEquals("gem_300", PayData.productList.get(1).getProductId());
        assertEquals("[{\"index\":0,\"price\":\"$0.99\",\"currency\":\"USD\"},{\"index\":1,\"price\":\"€4.99\",\"currency\":\"EUR\"}]",
                call("get_product_info", null));
    }

    @Test
    public void ownedPurchaseIsReportedOnlyForThisPlayer() throws Exception {
        installPlayServices();
        BillingServiceStandIn store = bindStore();
        // Two purchases are owned before init, one whose payload starts s2_t2 and one starting
        // s1_t1; only the s1_t1 one is reported.
        owned(store, "gem_60", "s2_t2,7");
        store.setPaying(true);
        store.getBuyIntent(3, "air.ane.gpbase", "gem_300", "inapp", "s1_t1,8");
        call("initPayCenter", PAY_CENTER);
        // A report is pay_success{|}, the purchase JSON, {||} and the signature; the store's
        // signatures are empty, so the report ends in {||}.
        String report = await("pay_success{|}");
        assertTrue(report, report.contains("\"developerPayload\":\"s1_t1,8\"") && report.endsWith("{||}"));
        await("on_get_product_info");
        // Even after product info has arrived, that report has been sent exactly once.
        assertEquals(1, count(report));
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        openStore();
        // Paying is off, so the store answers response 1 and the serial comes back in pay_cancel.
        call("pay", "{\"index\":0,\"serial\":\"o1\"}");
        assertEquals("pay_cancel{|}o1", await("pay_cancel"));
    }

    @Test
    public void paidPurchaseResultDecidesSuccessOrFail() throws Exception {
        openStore().setPaying(true);
        call("pay", "{\"index\":1,\"serial\":\"o2\"}");
        // The buy screen starts asynchronously, so the test waits for it before reading it.
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9888777, buy.requestCode);
        String data = buy.intent.getStringExtra("INAPP_PURCHASE_DATA");
        // The payload is the s1_t1 prefix, a comma and the serial, here o2.
        assertEquals("s1_t1,o2", new JSONObject(data).getString("developerPayload"));
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig");
        context.onActivityResult(9888777, Activity.RESULT_OK, result);
        assertEquals("pay_success{|}" + data + "{||}sig", await("pay_success"));
        // The same data with RESULT_CANCELED gives pay_fail carrying only the serial.
        context.onActivityResult(9888777, Activity.RESULT_CANCELED, result);
        assertEquals("pay_fail{|}o2", await("pay_fail"));
        int before = context.events.size();
        // RESULT_OK with no data shows a permission toast and adds no event.
        context.onActivityResult(9888777, Activity.RESULT_OK, null);
        assertEquals("Please Check Google Play Permission Settings", ShadowToast.getTextOfLatestToast());
        assertEquals(before, context.events.size());
    }

    @Test
    public void responseCodesFollowHandleRespone() throws Exception {
        openStore();
        call("pay", "{\"index\":0,\"serial\":\"o3\"}");
        await("pay_cancel");
        // One Intent is reused; each putExtra replaces RESPONSE_CODE, so each call below tests a
        // single code.
        Intent result = new Intent();
        context.onActivityResult(9888777, Activity.RESULT_OK, result.putExtra("RESPONSE_CODE", 2));
        // Codes 2 and 3 each add another pay_cancel for the last serial, o3, taking the count from
        // 1 to 2 and then to 3.
        assertEquals(2, count("pay_cancel{|}o3"));
        context.onActivityResult(9888777, Activity.RESULT_OK, result.putExtra("RESPONSE_CODE", 3));
        assertEquals(3, count("pay_cancel{|}o3"));
        // Code 8 adds no event and shows the not-owned toast instead.
        context.onActivityResult(9888777, Activity.RESULT_OK, result.putExtra("RESPONSE_CODE", 8));
        assertEquals(3, count("pay_cancel{|}o3"));
        assertEquals("Failure to consume since item is not owned", ShadowToast.getTextOfLatestToast());
        context.onActivityResult(9888777, Activity.RESULT_OK, result.putExtra("RESPONSE_CODE", 7));
        assertEquals(4, count("pay_cancel{|}o3"));
    }

    @Test
    public void gpServiceNeedsPlayServicesAndConsumesTokens() throws Exception {
        BillingServiceStandIn store = bindStore();
        call("gp_service", null);
        // Without Play services, gp_service leaves GPBaseContext.gpService null.
        assertNull(GPBaseContext.gpService);
        installPlayServices();
        SDKData.serverID = "s1";
        SDKData.teamID = "t1";
        String first = owned(store, "gem_60", "s1_t1,1");
        store.setPaying(true);
        store.getBuyIntent(3, "air.ane.gpbase", "gem_300", "inapp", "s1_t1,2");
        call("gp_service", null);
        // With two owned purchases, the first report names the older one.
        assertTrue(await("pay_success{|}").contains("s1_t1,1"));
        // Passing the first purchase's token consumes it, so the remaining purchase, s1_t1,2, is
        // reported next.
        call("gp_service", new JSONObject(first).getString("purchaseToken"));
        assertTrue(await("pay_success{|}", 1).contains("s1_t1,2"));
        // The store does not own this token, so consumePurchase returns 8 and the not-owned toast
        // follows.
        call("gp_service", "not-owned");
        awaitToast("Failure to consume since item is not owned");
    }

    @Test
    public void payWithoutBillingServiceSaysUnavailable() throws Exception {
        // Makes binding the billing action fail, so no service connects.
        shadowOf(activity.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        call("initPayCenter", PAY_CENTER);
        call("pay", "{\"index\":0,\"serial\":\"o4\"}");
        awaitToast("Google Play Services Is Unavailable");
        // No PayFunction-> line under the ANE tag shows that pay stopped before its own logging.
        assertTrue(ShadowLog.getLogsForTag("ANE").stream().noneMatch(log -> log.msg.startsWith("PayFunction->")));
    }
}
