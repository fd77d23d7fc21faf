/*
 * Connects native code to in-app billing through OpenIabHelper, with all state held in static
 * fields. registerClass must run first: it stores the activity and creates the helper and the
 * listener instance. RegisterSKU then maps product ids and starts helper setup on the UI thread.
 * Setup calls initOk and queries inventory, and the inventory callback sends prices to native code
 * and sets inited. buyInapp either consumes an owned purchase or launches the purchase flow. Every
 * purchase is consumed, and the consume callback verifies the signature before passing a receipt
 * to native payment.
 */
package com.elravo.flowerhouseandroid.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import com.eltenix.cheat.ElteNixCheat;
import com.eltenix.cheat.consts.VerifyStatus;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class Billing implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener {
	private static final String TAG = "MFBilling";
	public native static void OnInappInfo(String inapp, String price);
	public native static void OnInappInfoFinish();
	public native static void nativeError();
	public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	/**
	 * Registered product ids with no duplicates. Every inventory query sends this list so that
	 * price details are fetched for each id.
	 */
	private static Vector<String> sku_id = new Vector<String>();
	private static OpenIabHelper helper = null;
	private static Billing instance = null;
	static Activity mainActivity_ = null;
	public native static void initOk();
	public native static void payment(String inappId, String receipt, String orderId, long purchaseTime);
	
	private static Inventory inv = null;
	
	/**
	 * Becomes true only after an inventory query succeeds. Until then buyInapp refuses every
	 * purchase.
	 */
	static Boolean inited = false; 
	
	/**
	 * Must receive the activity's results so the helper can finish a purchase flow launched with
	 * request code 10001. Any exception, including one from a null helper, is only printed.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			helper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For example, ["a","b","a"] maps and adds a and b once. Each call restarts helper setup, and
	 * the method always returns 1.
	 */
	public static int RegisterSKU(String inapps[])
	{
		for (int i=0; i<inapps.length; ++i)
		{
			String id = inapps[i];
			if (sku_id.contains(id) == false )
			{
				OpenIabHelper.mapSku(id, "com.google.play", id);
				sku_id.add(id);
			}
		}
		RunRequestSkuInfo();
		return 1;
	}
	
	/**
	 * When setup fails or throws, this method schedules itself again, so setup repeats until it
	 * succeeds.
	 */
	private static void RunRequestSkuInfo()
	{
		try {
			Runnable t = new Runnable(){
				public void run() {
						try{ 
							helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) 
							{
									try{	
										if (!result.isSuccess()) {
											Log.d(TAG, "Problem setting up in-app billing: " + result);
											RunRequestSkuInfo();
										}
										else {
												initOk();
											
												// Passing true asks for product details as well, and
												// instance receives the result in
												// onQueryInventoryFinished.
												helper.queryInventoryAsync(true, sku_id, instance);
										}
									}
									catch(Exception e){
										e.printStackTrace();
										RunRequestSkuInfo();
									}
							}});
						}catch(Exception e){ 
							e.printStackTrace();
						}
				}
			};
			
			Runnable r = t;
			mainActivity_.runOnUiThread(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Reads the Amazon key from assets, falling back to the built-in key on failure
	public static String readAmazonKey(){
		  try {
		    StringBuilder buf = new StringBuilder();
		    AssetManager assetManager = mainActivity_.getAssets();
		    InputStream json = assetManager.open("api_key.txt");
		    BufferedReader in =
		      new BufferedReader(new InputStreamReader(json, "UTF-8"));
		    String str;
		    // Lines are joined without separators, so "ab" then "cd" becomes "abcd".
		    while ((str=in.readLine()) != null) {
		      buf.append(str);
		    }
		    in.close();
		    return buf.toString();
		  } catch (Exception e) {
		      e.printStackTrace();
		      return "YOUR_AMAZON_API_KEY";
		  }  
	}
	
	public static final String AMAZON_KEY = "YOUR_AMAZON_API_KEY";

	/**
	 * Must run before any other call, because every later path dereferences helper, instance or
	 * mainActivity_.
	 */
	public static void registerClass(Activity instance) {
		try {
			mainActivity_ = instance;
			Map<String, String> options = new HashMap<String, String>();
			options.put("com.google.play", GOOGLE_PLAY_KEY);
			Billing.helper = new  OpenIabHelper(mainActivity_, options);
			Billing.helper = new  OpenIabHelper(mainActivity_, options);
			Billing.instance = new Billing();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 and signals nativeError before init. If the inventory still holds a purchase for
	 * this id, that purchase is consumed instead of bought again, and it reaches native code
	 * through onConsumeFinished.
	 */
	public static int buyInapp(final String _inapp_)
	{
		if (inited == false)
		{
			nativeError();
			return 0;
		}
		
		if (inv != null)
		{
			Purchase p = inv.getPurchase(_inapp_);
			if (p != null)
			{
				helper.consumeAsync(p, instance);
				return 1;
			}
		}
		
		mainActivity_.runOnUiThread(new Runnable() {public void run() { 
				try{ 
					 // Request code 10001 must match what onActivityResult forwards. The payload
					 // is an empty string.
					 helper.launchPurchaseFlow(mainActivity_, _inapp_, 10001,   
					            instance, "");
				}catch(Exception e){ 
					e.printStackTrace();
				}
		}});
		
	    return 1;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		try {
			if ( result == null ) {
				Log.d(TAG,"Consume finish fail");
				nativeError();
				return ;
			}
			if ( !result.isSuccess() ) {
				Log.d(TAG,"Consume finish fail");
				nativeError();
				return ;
			}
			
			// A purchase missing its order id or product id is reported as an error and not paid.
			if ( purchase.getOrderId() == null || purchase.getSku() == null )
			{
				Log.d(TAG, "Bad transaction");
				nativeError();
				return ;
			}
			
			// Removing the purchase keeps a later buyInapp for the same id from consuming it a
			// second time.
			if (inv != null)
				inv.erasePurchase(purchase.getSku());
			long timestamp = purchase.getPurchaseTime();
			
			String purchaseData = purchase.getOriginalJson();

			String signedData = purchase.getSignature();
			if ( ElteNixCheat.verifyPayment(purchaseData, signedData, GOOGLE_PLAY_KEY) == VerifyStatus.Invalid )
			{
				nativeError();
				return ;
			}
			
			// The receipt is the Base64 of the purchase JSON, then a space, then the signature.
			// Base64.DEFAULT inserts line breaks inside the encoded part.
			String data_receipt = Base64.encodeToString(purchaseData.getBytes(), Base64.DEFAULT) + " " + signedData;
			payment(purchase.getSku(), data_receipt, purchase.getOrderId(), timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		try{
			Log.d(TAG,"Purchase finish");	
			// A purchase returned with a failed result is still consumed. It can therefore reach
			// onConsumeFinished and payment after this error is signalled.
			if (result == null) {
				Log.d(TAG,"Purchase finish fail result == null");
				if (purchase != null)
					helper.consumeAsync(purchase, instance);
				nativeError();
				return ;
			}	
			if ( !result.isSuccess() ) {
				Log.d(TAG,"Purchase finish fail" + ((purchase == null) ?  "null" : "not null" ));
				if (purchase != null)
					helper.consumeAsync(purchase, instance);
				nativeError();
				return ;
			} else {
				helper.consumeAsync(purchase, instance);		
			}        
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		try {
			// The inventory is stored even when the query fails, and a failed query is sent again
			// at once.
			Billing.inv = inv;
			if (!result.isSuccess()) {
				Log.d(TAG, "Fail retrive sku");
				helper.queryInventoryAsync(true, sku_id, instance);
			} else {	
				for(String sku : sku_id)
				{
					// Ids with no product details are skipped. OnInappInfoFinish follows once all
					// ids have been checked.
					if (inv.getSkuDetails(sku) != null)
						OnInappInfo(sku, inv.getSkuDetails(sku).getPrice());
				}
	
		        inited = true;
		        OnInappInfoFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
