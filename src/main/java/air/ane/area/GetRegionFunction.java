/*
 * Returns the device's region to AIR as an upper-case country code. It uses the SIM card's ISO
 * country when the telephony service reports one, and otherwise the default locale's country.
 */
package air.ane.area;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.Locale;

/**
 * 获取地区：SIM卡国家码（大写），无SIM卡时取系统默认地区
 */
public class GetRegionFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String region = tm.getSimCountryIso();
        // A null or empty SIM country falls back to the locale, so a device with locale en_US
        // yields "US".
        if (region == null || region.length() == 0) {
            region = Locale.getDefault().getCountry();
        }
        try {
            // Locale.ROOT makes the upper-casing independent of the device locale's case rules.
            return FREObject.newObject(region.toUpperCase(Locale.ROOT));
        } catch (FREWrongThreadException e) {
            Log.e("ANE", Log.getStackTraceString(e));
        }
        // Null reaches AIR only when the string object could not be created on this thread.
        return null;
    }
}
