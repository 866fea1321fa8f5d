/*
 * Returns the products in PayData.productList to AIR as a JSON array string of objects with index,
 * price and currency, where price comes from getUsd. A null list yields "[]". A product whose
 * fields fail to be added is skipped. The result is null if the FREObject cannot be created.
 */
package air.ane.gpbase;

import air.ane.sdkbase.PayData;
import air.ane.sdkbase.ProductBean;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 获取商品信息
 */
public class GetProductInfoFunction implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		FREObject obj = null;
		JSONArray list = new JSONArray();
		if (PayData.productList != null) {
			for (ProductBean productBean : PayData.productList) {
				JSONObject pb = new JSONObject();
				try {
					pb.put("index", productBean.getIndex());
					pb.put("price", productBean.getUsd());
					pb.put("currency", productBean.getCurrency());
					list.put(pb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			obj = FREObject.newObject(list.toString());
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
