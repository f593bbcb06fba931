/*
 * Turns Amazon Appstore receipts into purchases that the game's server has checked. IABBuy saves
 * the caller's URL parameters in the preferences file "IAB_Info" and then starts the purchase.
 * Receipts come back through the listener into handleReceipt. That passes only consumables on for
 * server verification, which sends the saved parameters, receipt id and Amazon user id in a GET
 * request. The purchase is reported fulfilled to Amazon only when the server answers "1". Any
 * other result is shown to the player through MainAct.showMessage.
 */
package com.midemex.amazon.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazonaws.androidtest.MessageReceivingService;
import com.midemex.SLGGame.MainAct;

import java.util.concurrent.ExecutionException;

/**
 * Handles in-app purchase callbacks from the Amazon purchasing service.
 */
public class AmazonIapManager {
    private static final String TAG = "AmazonIAPManager";

    private final MainAct mainActivity;
    private final Context context;
    /**
     * Holds the parameters of the last IABBuy call; verification reads the copy stored in
     * preferences, not this field.
     */
    public static String parames;
    public AmazonIapManager(MainAct mainActivity) {
        this.mainActivity = mainActivity;
        context = this.mainActivity.getApplicationContext();
    }

    public void handleConsumablePurchase(Receipt receipt, UserData userData) {
    	
    	try
    	{
		        // A cancelled receipt goes to revokeConsumablePurchase and never reaches the
		        // server.
		        if(receipt.isCanceled())
		        {
		        	revokeConsumablePurchase(receipt, userData);
		        }
		        else
		        {
		        	// The server call runs on the calling thread. On false the receipt is left
		        	// unfulfilled with Amazon and the player is asked to retry.
		        	boolean canReceive = this.verifyReceiptFromYourService(receipt.getReceiptId(), userData.getUserId());
		        	if(!canReceive)
		        	{
		        		mainActivity.showMessage("Purchase cannot be verified, please retry later.");
		        		return;
		        	}
		        }
    	}
    	catch(Throwable t)
    	{
    		// Any exception, including one from building or sending the request, ends in a retry
    		// message with nothing fulfilled.
    		mainActivity.showMessage("Purchase cannot be completed, please retry");
    	}//end try catch        
    }//handleConsumablePurchase
    
    public void handleReceipt(Receipt receipt, UserData userData) {
        // Only CONSUMABLE receipts are acted on; any other product type is ignored.
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                handleConsumablePurchase(receipt, userData);
                break;
            default:
                break;
        }
    }//handleReceipt

    private void revokeConsumablePurchase(Receipt receipt, UserData userData) {
    }
    
    /**
     * Informs the user their purchase could not be completed
     * 
     * @param sku
     */
    public void purchaseFailed(final String sku) {
    	mainActivity.showMessage("Purchase failed!");
    }
    
    //向服务器验证收据，验证成功后通知发货完成
    private boolean verifyReceiptFromYourService(String receiptId, String userId)
    {
    	SharedPreferences preferences = MainAct.midemexMainAct.getSharedPreferences("IAB_Info", Context.MODE_PRIVATE);
		
		
		// Written by IABBuy; reads as "" if no purchase has been started through it.
		String urlParames = preferences.getString("amazonIApUrlParams", "");
		
	  	if(urlParames != null&& urlParames != "")
		{
		
			String url = "";
			String re="";
				   
			if(urlParames != null&& urlParames != "")
			{
				// Builds the request from MainAct.google with op_code=20, then percent-encodes
				// spaces, braces, double quotes and plus signs.
				url = (MainAct.google + "?op_code=20&" + urlParames + "&packageName=" + MainAct.packageName + "&receiptId=" + receiptId+"&amazonId="+userId)
					.replaceAll(" ", "%20").replaceAll("\\{", "%7B").replaceAll("\\}", "%7D")
					.replaceAll("\"", "%22").replaceAll("\\+", "%2b");
				
				// If the request is interrupted or fails, re stays "", so the check below returns
				// false.
				try {
					re = MessageReceivingService.HttpGetMethod(url);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				Log.i("re:", re);

				// Only the exact reply "1" counts as success, and only then is Amazon told the
				// consumable was delivered.
				if(re.equals("1"))
				{
					PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
    
    }

    public static void IABBuy(String sku,String parames)
	{
		Log.i("Amazon IAPBuy:", parames);
		
		AmazonIapManager.parames = parames;
		// Committed before purchase() so the parameters are already on disk when the receipt comes
		// back for verification.
		MainAct.midemexMainAct.getSharedPreferences("IAB_Info", Context.MODE_PRIVATE).edit().putString("amazonIApUrlParams", AmazonIapManager.parames).commit();
		
		// The result arrives later and asynchronously at the registered PurchasingListener.
		String requestId = PurchasingService.purchase(sku);
        Log.d("AmazonIAPConsumablesApp", "onBuyProductClick: requestId (" + requestId + ")");
   	
	}
}
