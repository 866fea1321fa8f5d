/*
 * Starts billing or consumes a purchase for the AIR side, and does nothing when Google Play
 * services are unavailable. With no arguments, it creates a new GPService in GPBaseContext, which
 * binds the billing service. Otherwise the first argument is consumed as a purchase token with no
 * delay, since -1 skips the sleep.
 */
package air.ane.rendario.google;

import air.ane.gpbase.GPBaseContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GPServiceFunction implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(freContext.getActivity()) != ConnectionResult.SUCCESS) {
			return null;
		}
		try {
			if (args.length == 0) {
				GPBaseContext.gpService = new GPService(freContext.getActivity());
			} else {
				GPBaseContext.gpService.finishPayment(args[0].getAsString(), -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
