/*
 * Checks that a newly created context answers get_product_info with an empty JSON array.
 */
package air.ane;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SDKExtensionTest extends AirHost {

    @Test
    public void createdContextRunsRegisteredFunctions() throws Exception {
        assertEquals("[]", call("get_product_info", null));
    }
}
