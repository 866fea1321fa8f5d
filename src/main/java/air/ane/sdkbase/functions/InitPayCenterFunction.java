/*
 * Stores the server and team ids from args[0] in SDKData and rebuilds PayData.productList from the
 * products array. call parses the JSON and passes the array back as text to initProduct, which
 * subclasses may override.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.PayData;
import air.ane.sdkbase.ProductBean;
import air.ane.sdkbase.SDKData;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化支付中心：args[0] {"serverID","teamID","products":[...]}
 */
public class InitPayCenterFunction implements FREFunction {
    protected Activity activity;

    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        activity = freContext.getActivity();
        try {
            JSONObject data = new JSONObject(args[0].getAsString());
            SDKData.serverID = data.getString("serverID");
            SDKData.teamID = data.getString("teamID");
            // A missing serverID, teamID or products key throws before initProduct runs, so the
            // old product list stays. Ids already assigned before the missing key keep their new
            // values.
            initProduct(data.getJSONArray("products").toString());
        } catch (Exception e) {
            Log.e("ANE", "InitPayCenterFunction->" + Log.getStackTraceString(e));
        }
        return null;
    }

    //按顺序填充商品列表
    protected void initProduct(String productStr) {
        // The list is built locally and published only at the end, so PayData never holds a
        // half-built list object.
        List<ProductBean> list = new ArrayList<ProductBean>();
        try {
            JSONArray products = new JSONArray(productStr);
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                // index, productId and gem are required; usd and currency default to empty strings
                // through optString.
                list.add(new ProductBean(p.getInt("index"), p.getString("productId"), p.getInt("gem"),
                        p.optString("usd"), p.optString("currency")));
            }
        } catch (Exception e) {
            // A bad entry stops parsing there, but earlier products are still published. A failure
            // at entry 2 keeps entries 0 and 1.
            Log.e("ANE", "initProduct->" + Log.getStackTraceString(e));
        }
        PayData.productList = list;
    }
}
