/*
 * Walks the whole flow once. It installs Play Services and the store, initialises the SDK and pay
 * center, and waits for product info. It then queries products and region and buys index 1,
 * printing each return value and finally the full event list.
 */
package air.ane;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

/** Runs the ANE as the AIR runtime would, and prints each return value and every status event. */
public class AirHostExample extends AirHost {

    @Test
    public void run() throws Exception {
        installPlayServices();
        bindStore();
        System.out.println("init -> " + call("init", "{\"googleClientId\":\"client-1\",\"buglyAppId\":\"bugly-1\",\"hasGalaClient\":false}"));
        System.out.println("initPayCenter -> " + call("initPayCenter", PAY_CENTER));
        // Product info arrives asynchronously after initPayCenter, so get_product_info is called
        // only after that event.
        await("on_get_product_info");
        System.out.println("get_product_info -> " + call("get_product_info", null));
        System.out.println("get_region -> " + call("get_region", null));
        System.out.println("pay -> " + call("pay", "{\"index\":1,\"serial\":\"order-1\"}"));
        // pay returns before the purchase ends, so its outcome is awaited as a pay_cancel event.
        await("pay_cancel");
        // A last idle runs any posted work still queued before the event list is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("status events: " + context.events);
    }
}
