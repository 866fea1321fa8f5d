/*
 * Copies Google Play prices into the app's product list, then tells the AIR side with
 * "on_get_product_info". Each id in skuList is matched against every SKU detail JSON string. A
 * match writes the price and currency code onto the product at the same index in
 * PayData.productList, so skuList must list ids in that list's order.
 */
package air.ane.rendario.google;

import air.ane.sdkbase.PayData;
import air.ane.sdkbase.ProductBean;
import air.ane.sdkbase.SDKExtension;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class GPData {
	public static void handleResponse(ArrayList<String> response, ArrayList<String> skuList) {
		for (int productIndex = 0; productIndex < skuList.size(); productIndex++) {
			String googleProductID = skuList.get(productIndex);
			for(String thisResponse : response)
		      {
			    try
		        {
			      JSONObject object = new JSONObject(thisResponse);
			      String responseGoogleProductID = object.getString("productId");
			      if (!responseGoogleProductID.equals(googleProductID)) {
					  continue;
				  }
			      String money = object.getString("price");
			      String currency = object.getString("price_currency_code");
			      ProductBean product = PayData.productList.get(productIndex);
			      product.setUsd(money);
			      product.setCurrency(currency);
		        }
			    catch (Exception e)
		        {
		          // A string that fails to parse or lacks a field is logged and skipped, and the
		          // other responses still apply.
		          Log.e("MOS", "GPData handleResponse->" + Log.getStackTraceString(e));
		        }
		      }
		}
		
	     // Sent once after all ids are checked, even when no price matched.
	     SDKExtension.callback("on_get_product_info");
	}
	
	private static String getNum(String description)
	{
	    String nums = "";
	    for (int j = 0; j < description.length(); j++)
	    {
	    	if (((description.charAt(j) >= '0') && (description.charAt(j) <= '9')) || (description.charAt(j) == '.')) {
	    		nums = nums + description.charAt(j);
	    	}
	    }
	    return nums;
	    }
}
