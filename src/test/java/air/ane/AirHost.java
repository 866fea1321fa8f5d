/*
 * Base for the Robolectric tests. Before each test it resets the static state the SDK keeps
 * between calls, builds a real activity and gets a GPBaseContext from SDKExtension.createContext.
 * Helpers install Play Services, bind a billing service, call a context function by name with a
 * JSON argument, and poll until status events or toasts appear. Work posted to the main looper
 * runs only when a test idles it, which until does.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.ane.galasports.google.LoginActivity;
import air.ane.gpbase.GPBaseContext;
import air.ane.gpbase.GPUpdateFunction;
import air.ane.sdkbase.PayData;
import air.ane.sdkbase.SDKExtension;
import air.ane.sdkbase.functions.UpdateFunction;
import air.ane.share.ShareHelperSEA;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.fre.FREObject;
import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.AccessToken;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Does the AIR runtime's part: an activity attached to the context that SDKExtension creates, functions called by name. */
@RunWith(RobolectricTestRunner.class)
public abstract class AirHost {
    protected Activity activity;
    protected GPBaseContext context;

    @Before
    public void startHost() {
        // Static fields survive between tests in one JVM, so each is cleared or reset here.
        // Otherwise a client, token or product list from one test would leak into the next.
        PayData.productList = null;
        GPBaseContext.gpService = null;
        LoginActivity.googleApiClient = null;
        ShareHelperSEA.callbackManager = null;
        AccessToken.setCurrentAccessToken(null);
        GPUpdateFunction.ObbMD5 = "";
        UpdateFunction.versionData = null;
        // setup drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createContext also stores this context in SDKData.context, so SDKExtension.callback
        // reaches it.
        context = (GPBaseContext) new SDKExtension().createContext("");
        context.setActivity(activity);
    }

    protected void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        // Registering this package name with the shadow package manager lets checks for Play
        // Services find it.
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    /** Binds the billing stand-in for the Play Store's BIND intent, selling gem_60 and gem_300. */
    protected BillingServiceStandIn bindStore() {
        // gem_60 and gem_300 match the product ids in PAY_CENTER, so paying for index 1 buys
        // gem_300.
        BillingServiceStandIn store = new BillingServiceStandIn(activity);
        store.addProduct("gem_60", "$0.99", "USD");
        store.addProduct("gem_300", "€4.99", "EUR");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric hands this service to any bindService call made with this intent.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    protected String call(String name, String json) throws Exception {
        // A null json gives an empty args array, as used for functions that take no argument.
        FREObject[] args = json == null ? new FREObject[0] : new FREObject[]{FREObject.newObject(json)};
        // An unknown name makes get return null, so the call throws NullPointerException here.
        FREObject result = context.getFunctions().get(name).call(context, args);
        return result == null ? null : result.getAsString();
    }

    /** Runs the main looper, for 5 seconds at most, until done holds. */
    protected void until(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms make the 5-second cap. On timeout it returns silently and leaves the
        // failure to the caller.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the status events that start with prefix, and returns the one after skip earlier ones. */
    protected String await(String prefix, int skip) throws InterruptedException {
        // With skip 1 this waits until two matching events exist and returns the second.
        until(() -> context.events.stream().filter(e -> e.startsWith(prefix)).count() > skip);
        // After a timeout this throws AssertionError listing every recorded event.
        return context.events.stream().filter(e -> e.startsWith(prefix)).skip(skip).findFirst()
                .orElseThrow(() -> new AssertionError("no status event " + prefix + " in " + context.events));
    }

    protected void awaitToast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Asserts again because until returns quietly on timeout.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected String await(String prefix) throws InterruptedException {
        return await(prefix, 0);
    }

    /**
     * Two products, at index 0 and 1, both priced in USD here, while the store sells gem_300 in
     * EUR.
     */
    protected static final String PAY_CENTER = "{\"serverID\":\"s1\",\"teamID\":\"t1\",\"products\":["
            + "{\"index\":0,\"productId\":\"gem_60\",\"gem\":600,\"usd\":\"0.99\",\"currency\":\"USD\"},"
            + "{\"index\":1,\"productId\":\"gem_300\",\"gem\":3000,\"usd\":\"4.99\",\"currency\":\"USD\"}]}";
}
