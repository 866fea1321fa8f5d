/*
 * Starts LoginActivity from the AIR activity and returns nothing. The sign-in outcome reaches AIR
 * later as status events, not as this call's return value.
 */
package air.ane.gpbase;

import air.ane.galasports.google.LoginActivity;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Google登录
 */
public class LoginFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        context.getActivity().startActivity(new Intent(context.getActivity(), LoginActivity.class));
        return null;
    }
}
