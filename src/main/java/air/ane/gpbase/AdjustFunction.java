/*
 * Returns the stored Adjust attribution to the AIR side as a JSON string. It reads the file
 * "AdjustAttribution" in the app's files directory and deserializes an AdjustAttribution from it.
 * Its seven fields are copied into a JSONObject under matching keys. The result is null when the
 * file is absent, cannot be read or parsed, or the FREObject cannot be created.
 */
package air.ane.gpbase;

import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.json.JSONObject;

public class AdjustFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        //检查有没有配置文件
        File file = new File(context.getActivity().getFilesDir().getAbsoluteFile()+"/AdjustAttribution");
        if(file.exists()) {
            try {
                AdjustAttribution atb;
                // The file must hold a serialized AdjustAttribution. A wrong class or a corrupt
                // stream lands in the catch and gives null; the streams are closed either way.
                try (FileInputStream fis = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(fis)) {
                    atb = (AdjustAttribution) ois.readObject();
                }

                JSONObject json = new JSONObject();
                // JSONObject.put with a null value removes the key, so attribution fields that are
                // null are simply missing from the returned JSON.
                json.put("adgroup", atb.adgroup);
                json.put("campaign", atb.campaign);
                json.put("clickLabel", atb.clickLabel);
                json.put("creative", atb.creative);
                json.put("network", atb.network);
                json.put("trackerName", atb.trackerName);
                json.put("trackerToken", atb.trackerToken);

                Log.e("MOS", "AdjustFunction->" + json.toString());

                FREObject freStr = null;
                try {
                    freStr = FREObject.newObject(json.toString());
                } catch (FREWrongThreadException e) {
                    Log.e("ANE", Log.getStackTraceString(e));
                }
                // Null here when FREObject creation failed with FREWrongThreadException.
                return freStr;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
