/*
 * Runs Google Play in-app billing through the bound IInAppBillingService and reports results to
 * the AIR side through SDKExtension.callback. Construction binds the service; once connected, it
 * scans owned purchases and loads prices, each on its own thread. startGooglePayment asks for a
 * buy intent whose payload holds the server and team id plus the order serial. checkOwned finds
 * purchases carrying the current server and team, and finishPayment consumes one. Worker threads
 * post result codes to handler, which shows errors, reports owned purchases, rescans after a
 * consume and retries failed consumes.
 */
package air.ane.rendario.google;

import air.ane.gpbase.PayFunction;
import air.ane.log.LogHelper;
import air.ane.sdkbase.PayData;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GPService {
	private IInAppBillingService mService;
	private Activity context;
	
	public boolean isConnected = false;
	private boolean isBound = false;
	private String purchaseData;
	private String signature;
	private String purchaseToken;
	private String separator = ",";
	private HashMap<String, Integer> moneyMap;
	/**
	 * Retries left for a consume that threw RemoteException. It is reset to 5 after a successful
	 * consume and after the retries run out.
	 */
	private int retryNum = 5;
	
	/**
	 * Message codes for handler. CHECK_PAY is 0 and the others lie outside 1 to 8, so none clashes
	 * with the billing response codes that handleMessage passes to handleRespone.
	 */
	protected static final int CHECK_PAY = 0;
	protected static final int RETRY_COSUME = 123698;
	protected static final int CHECK_OWNED = 8880;
		  
	public static final int PAY_REQUEST_CODE = 9888777;
	
	public GPService(Activity context) {
		this.context = context;
		connect();
	}
	
	public void connect() {
		// Binds the Play Store billing service by action and package. The connection arrives later
		// in gpServiceConn, so mService stays null until onServiceConnected runs.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, gpServiceConn, Context.BIND_AUTO_CREATE);
		isBound = true;
	}
	
	public void disconnect() {
		// The binding stays registered after onServiceDisconnected, so it is released while bound.
		if (isBound) {
			context.unbindService(gpServiceConn);
		}
	}
	
	private ServiceConnection gpServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// Clearing isConnected makes the next checkOwned bind again instead of calling a
			// service that is gone.
			mService = null;
			isConnected = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			isConnected = true;
			// Owned purchases are checked before prices load, so a paid order still on record is
			// reported early.
			checkOwned();
			Log.i("MOS", "GOOGLE ServiceConnection ON!!!");
			getProductList();
		}
	};
	
	private void getProductList() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Prices load only once PayData.productList has entries; otherwise the failure
					// goes to the pay log.
					if ((PayData.productList == null) || (PayData.productList.size() == 0)) {
						LogHelper.submitPayLog(context, "Google GetProductList Fail--> productList is null");
						return;
					}
					String[] productIDs = new String[PayData.productList.size()];
					String[] money = new String[PayData.productList.size()];
					for (int i = 0; i < PayData.productList.size(); i++) {
						productIDs[i] = PayData.productList.get(i).getProductId();
						money[i] = String.valueOf(PayData.productList.get(i).getGem());
					}
					ArrayList<String> skuList = new ArrayList<String> ();
					moneyMap = new HashMap<String, Integer> ();
					for (int i = 0; i < productIDs.length; i++) {
						skuList.add(productIDs[i]);
						// Maps each id to its gem count divided by ten with integer division, so a
						// product of 305 gems maps to 30. This amount is sent in the Facebook cart
						// and purchase events.
						moneyMap.put(productIDs[i], Integer.parseInt(money[i])/10);
					}
					ArrayList<String> response = new ArrayList<String> ();
					ArrayList<String> allProductIDs = new ArrayList<String> ();
					allProductIDs.addAll(skuList);
					// query the SKU details in batches of at most 19 ids
					while (skuList.size() > 0) {
						// Takes up to 19 ids from the front, so 45 ids are queried as 19, 19 and
						// 7. removeAll also drops any repeat of an id in the batch.
						ArrayList<String> batch = new ArrayList<String> (skuList.subList(0, Math.min(19, skuList.size())));
						skuList.removeAll(batch);
						Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", batch);
						Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
						// A null bundle ends the whole load, so handleResponse is not called and
						// no product info event is sent.
						if (skuDetails == null) {
							Log.w("MOS", "get google product info error!!!");
							LogHelper.submitPayLog(context, "get google product info error!!!");
							return;
						}
						int res = skuDetails.getInt("RESPONSE_CODE");
						// A batch with a non-zero code is logged and skipped, and prices from the
						// other batches are still applied.
						if (res == 0) {
							response.addAll(skuDetails.getStringArrayList("DETAILS_LIST"));
							Log.w("MOS", "get google product info "+response.toString());
						} else {
							Log.w("MOS", "get google product info failed!!! response:"+res);
							LogHelper.submitPayLog(context, "get google product info failed!!! response:"+res);
						}
					}
			        // Passes the full id list, since the batching has emptied skuList.
			        GPData.handleResponse(response, allProductIDs);
				} catch (Exception e) {
					e.printStackTrace();
					LogHelper.submitPayLog(context, "Google GetProductList Fail-->"+Log.getStackTraceString(e));
				}
				
			}
		};
		new Thread(runnable).start();
	}
	
	public void checkOwned() {
		checkOwned(null);
	}

	private void checkOwned(final String continuationToken) {
	    // When not connected, binding again lets onServiceConnected start the check once the
	    // service is up.
	    if (!isConnected) {
	    	connect();
	    	return;
	    }
	    Log.i("MOS", "START CHECK GOOGLE PAYMENT");
	    Runnable runnable = new Runnable() {
	      public void run()
	      {
	        try {
	        	// A null continuation token asks for the first page; later pages pass the token
	        	// returned with the previous page.
	        	Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", continuationToken);
	        	int ownedResponse = ownedItems.getInt("RESPONSE_CODE");
				if (ownedResponse == 0) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					String id;
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String data = purchaseDataList.get(i);
						String sign = signatureList.get(i);
						try {
							JSONObject jsonObject = new JSONObject(data);
							String developerPayload = jsonObject.getString("developerPayload");
							// The payload made in startGooglePayment is "server_team,serial". The
							// part before the first comma must equal the current server and team,
							// so "3_7,A12" matches when serverID is 3 and teamID is 7.
							id = developerPayload.split(separator)[0];
							if (id.equals(SDKData.serverID+"_"+SDKData.teamID)) {
								// Only the first purchase for the current server and team is
								// reported. Its data and signature go with the message to
								// paySuccess on the main thread.
								handler.obtainMessage(CHECK_PAY, new String[] {data, sign}).sendToTarget();
								return;
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					// Reached only when no purchase on this page matched. The next page is fetched
					// on a new thread.
					String contineToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					if (contineToken != null) {
						checkOwned(contineToken);
						Log.e("MOS", "*********checkOwned(" + contineToken + ")*********");
					}
				} else {
					Log.w("MOS", "checkOwned-----response--> " + ownedResponse);
					// A non-zero code goes to handler, which shows it and, except for 8, sends
					// pay_cancel for the current order.
					sendMsg(ownedResponse);
				}
	        } catch (RemoteException re) {
	        	Log.e("ANE", "checkOwned-RemoteException->"+Log.getStackTraceString(re));
	        }
	      }
	    };
	    new Thread(runnable).start();
	}
	
	public void startGooglePayment(final String productID, final String serial) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Without a bound service, no purchase starts and the AIR side gets no
					// callback, only a toast on the UI thread.
					if (mService == null) {
						if (context != null) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "Google Play Services Is Unavailable", Toast.LENGTH_LONG).show();
								}
							});
						}
						return;
					}
					// The payload joins the server and team id with the order serial, which
					// checkOwned later splits to find this player's purchases.
					Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), productID, "inapp", SDKData.serverID+"_"+SDKData.teamID+separator+serial);
					int payResponse = buyIntentBundle.getInt("RESPONSE_CODE");
					if (payResponse == 0) {
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						try
						{
							context.startIntentSenderForResult(pendingIntent.getIntentSender(), PAY_REQUEST_CODE, new Intent(), 0, 0, 0);
						}
						catch (IntentSender.SendIntentException e)
						{
							Log.e("ANE", "payDefault-SendIntentException->"+Log.getStackTraceString(e));
							payFail();
						}
					} else {
						sendMsg(payResponse);
						Log.e("ANE", "startGooglePayment->response:"+payResponse);
					}
				} catch (RemoteException re) {
					Log.e("ANE", "payDefault-RemoteException->"+Log.getStackTraceString(re));
					payFail();
				}
			}
		};
		new Thread(runnable).start();
		
		// Runs right away without waiting for the purchase thread; moneyMap is only filled once
		// the product list thread has finished. Until then, or for an id not in it, no event is
		// logged.
		Integer money = moneyMap == null ? null : moneyMap.get(productID);
		if (money == null) {
			return;
		}
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Log.e("ANE", "AppEventsLogger EVENT_NAME_ADDED_TO_CART-> "+money);
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "CNY");
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "GEM");
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productID);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, money, parameters);
	}
	
	/**
	 * Sends "pay_success{|}" followed by the purchase data and signature joined by "{||}". The
	 * JSON built here is not part of the message.
	 */
	private void paySuccess() {
		JSONObject json = new JSONObject();
		try {
			json.put("purchaseData", purchaseData);
			json.put("signature", signature);
		} catch (JSONException e) {
			Log.e("ANE", Log.getStackTraceString(e));
		}
		String result = purchaseData+"{||}"+signature;
		Log.w("MOS", result);
		SDKExtension.callback("pay_success{|}"+result);
	}
	
	/**
	 * Called by handler for CHECK_PAY. It stores the data and signature in fields, then sends
	 * them.
	 */
	public void paySuccess(String data, String sign) {
		purchaseData = data;
		signature = sign;
		paySuccess();
	}

	/**
	 * Consumes a purchase on a new thread, sleeping delayTime milliseconds first when it is
	 * positive. The token string must be purchase JSON with a productId, because on success it is
	 * parsed to look up the amount in moneyMap for the Facebook purchase event.
	 */
	public void finishPayment(final String purchaseToken,final int delayTime) {
		// Kept so retryCosume can repeat the consume with the same token.
		this.purchaseToken = purchaseToken;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(delayTime > 0) {
					try {
						Thread.sleep(delayTime);
					} catch (InterruptedException e) {
						Log.e("ANE" , "InterruptedException++++++++"+Log.getStackTraceString(e));
					}
				}
				try {
					int result = mService.consumePurchase(3, context.getPackageName(), purchaseToken);
					if(result != 0) {
						// A non-zero code goes to handler. Code 8, for example, shows a toast and
						// rescans owned items.
						sendMsg(result);
					}else {
						retryNum = 5;
						// After a consume, the owned list is scanned again, so any further
						// purchase for this server and team is reported next.
						sendMsg(CHECK_OWNED);
						JSONObject purchaseJson = new JSONObject(purchaseToken);
						String productID = purchaseJson.getString("productId");
						AppEventsLogger logger = AppEventsLogger.newLogger(context);
						long money = moneyMap.get(productID);
						Log.e("ANE", "AppEventsLogger logPurchase productID:"+productID+" money:"+money);
						logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("CNY"));
					}
				} catch (RemoteException e1) {
					// A RemoteException schedules a retry through handler rather than retrying on
					// this thread.
					sendMsg(RETRY_COSUME);
				} catch (JSONException e) {
					Log.e("ANE", "AppEventsLogger "+Log.getStackTraceString(e));
				}
			}
		};
		new Thread(runnable).start();
	}
	
	private void retryCosume() {
		// Starting from 5, a failing consume is retried five times, 5 seconds apart, six attempts
		// in all. The next failure then resets the count to 5 without retrying.
		retryNum--;
		finishPayment(purchaseToken, 5000);
		Log.e("MOS", "---------+++++++++retryCosume retryNum:" + retryNum);
	}
	

	/**
	 * Created without a looper argument, so messages run on the looper of the thread that built
	 * this GPService; all posted billing outcomes are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				// Billing response codes 1 to 8 go to handleRespone; other values are this class's
				// own message codes.
				if (msg.what >= 1 && msg.what <= 8) {
					handleRespone(msg.what);
				} else {
					switch (msg.what) {
					case CHECK_PAY:
						String[] owned = (String[]) msg.obj;
						paySuccess(owned[0], owned[1]);
						break;
					case CHECK_OWNED:
						checkOwned();
						break;
					case RETRY_COSUME:
						if(retryNum > 0) {
							retryCosume();
						}else {
							retryNum = 5;
						}
						break;
					default:
						break;
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Posts the code to handler, so its handling runs on the thread that owns handler rather than
	 * on the worker thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	public void payFail() {
		// Reports the failure for the order serial kept in PayFunction.
		SDKExtension.callback("pay_fail{|}"+PayFunction.orderSerial);
	}
	
	/**
	 * A code other than 8 ends with one pay_cancel for the current order serial, and code 8 sends
	 * it not at all.
	 */
	public void handleRespone(int response) {
		switch (response) {
		case 2:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Network connection is down", Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Billing API version is not supported for the type requested", Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Requested product is not available for purchase", Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest", Toast.LENGTH_LONG).show();
			break;
		case 6:
			Toast.makeText(context, "ERROR_CODE:" + response + "  Fatal error during the API action", Toast.LENGTH_LONG).show();
			break;
		case 7:
			Toast.makeText(context, "Failure to purchase since item is already owned", Toast.LENGTH_LONG).show();
			// Code 7 means already owned, so owned items are rescanned to report that purchase;
			// pay_cancel is still sent below.
			checkOwned();
			break;
		case 8:
			Toast.makeText(context, "Failure to consume since item is not owned", Toast.LENGTH_LONG).show();
			checkOwned();
			return;
		default:
			break;
		}
		SDKExtension.callback("pay_cancel{|}"+PayFunction.orderSerial);
	}
}
