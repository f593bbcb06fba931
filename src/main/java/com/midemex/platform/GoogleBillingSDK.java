/*
 * Sells a fixed set of consumable in-app products through the Play Billing client and has a remote
 * server verify each purchase before it is consumed. initGoogleBillingSDK builds the client and
 * connects. When setup succeeds, product details are cached and owned purchases are queried again.
 * IABBuy checks state and the product ID, stores the caller's payload in shared preferences and
 * launches the purchase flow. Purchases arriving through onPurchasesUpdated or
 * refreshPurchasesAsync go to processPurchaseList, which posts each completed order to the server
 * and consumes it only when the reply is error 0; orders rejected with 1405 are persisted and
 * skipped later.
 */
package com.midemex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.midemex.Render.NdkGLRenderer;
import com.midemex.SLGGame.MainAct;
import com.google.common.collect.ImmutableList;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GoogleBillingSDK implements PurchasesUpdatedListener,BillingClientStateListener,ProductDetailsResponseListener {
    private static final String TAG = "GoogleBillingSDK";
    /**
     * Static, so it is shared by every instance: once any instance has run initGoogleBillingSDK,
     * later calls on any instance return early.
     */
    private static boolean mSDKInited = false;
    /**
     * Built once in initGoogleBillingSDK; the query, launch and consume methods all dereference
     * it, so they need init to have run first.
     */
    private BillingClient billingClient;
    //cfg file product define
    private String[] IAP_IDs = { "ft_dp_product101","ft_dp_product102","ft_dp_product103","ft_dp_product104","ft_dp_product113","ft_dp_product201","ft_dp_product301","ft_dp_product302","ft_dp_product303",
    "ft_dp_product304","ft_dp_product305","ft_dp_product401","ft_dp_product501","ft_dp_product901","ft_dp_product902","ft_dp_product903","ft_dp_product904","ft_dp_product905","ft_dp_product906","ft_dp_product105",
    "ft_dp_product106","ft_dp_product107","ft_dp_product108","ft_dp_product109","ft_dp_product202","ft_dp_product203","ft_dp_product204","ft_dp_product205","ft_dp_product206","ft_dp_product207",
    "ft_dp_product208","ft_dp_product209","ft_dp_product306","ft_dp_product307","ft_dp_product308","ft_dp_product309","ft_dp_product402","ft_dp_product403","ft_dp_product404","ft_dp_product405",
    "ft_dp_product406","ft_dp_product407","ft_dp_product408","ft_dp_product409","ft_dp_product502","ft_dp_product503","ft_dp_product504","ft_dp_product505","ft_dp_product506","ft_dp_product507",
    "ft_dp_product508","ft_dp_product509","ft_dp_product601","ft_dp_product602","ft_dp_product603","ft_dp_product604","ft_dp_product605","ft_dp_product606","ft_dp_product607","ft_dp_product608",
    "ft_dp_product609","ft_dp_product701","ft_dp_product702","ft_dp_product703","ft_dp_product704","ft_dp_product705","ft_dp_product706","ft_dp_product707","ft_dp_product708","ft_dp_product709",
    "ft_dp_product801","ft_dp_product802","ft_dp_product803","ft_dp_product804","ft_dp_product805","ft_dp_product806","ft_dp_product807","ft_dp_product808","ft_dp_product809","ft_dp_product907",
    "ft_dp_product908","ft_dp_product909"};
    /**
     * Created lazily by checkHandler on the Looper of the thread that first needs it; showTips
     * posts every toast through it.
     */
    private Handler mHandler = null;
    /**
     * Keyed by product ID and filled only by onProductDetailsResponse, and only for configured
     * IDs; launchBillingFlow refuses any product missing here.
     */
    private Map<String, ProductDetails> listSkuDetails = new HashMap<>();
    /**
     * True only after an OK setup result; a failed setup or a disconnect clears it, and IABBuy and
     * resume both check it before touching the client.
     */
    private boolean billingSetupComplete = false;
    /**
     * Set when a purchase flow launches successfully and cleared by onPurchasesUpdated for any
     * response code; resume skips refreshing while it is true.
     */
    private boolean billingFlowInProcess = false;
    /**
     * Order IDs the verification server rejected with code 1405, mirrored in the "Invalid_order"
     * preferences so they survive restarts.
     */
    private List<String> listInvalidOrderId = new ArrayList<>();
    /**
     * Context passed to init; used for shared preferences, and IABBuy casts it to Activity, so it
     * must be one.
     */
    private Context mainActive = null;


    /**
     * Returns the field itself, so a caller that changes an entry changes every later lookup and
     * query.
     */
    public String[] getCfgSkuList()
    {
        return IAP_IDs;
    }
    /**
     * Linear scan with equals; a null itemID simply yields false.
     */
    public boolean isCfgSkuExist(String itemID)
    {
        boolean bFounded = false;
        String[] listSku = getCfgSkuList();
        for (String sSku : listSku) {
            if(sSku.equals(itemID)) {
                bFounded = true;
                break;
            }
        }
        return  bFounded;
    }


    /**
     * Only the first call takes effect, because of the static flag. The result of the connection
     * arrives later in onBillingSetupFinished.
     */
    public void initGoogleBillingSDK(Context mainActiveContext)
    {
        if(mSDKInited)
        {
            Log.i(TAG, "GoogleBillingSDK initGoogleBillingSDK return");
            return;
        }
        Log.i(TAG, "GoogleBillingSDK sdkInitialize");
        // Set before connecting, so if the connection fails, calling init again will not retry it;
        // IABBuy restarts the connection instead.
        mSDKInited = true;
        mainActive = mainActiveContext;
        billingFlowInProcess = false;
        // Needs mainActive to read preferences, so it must follow the assignment above.
        invalidOrderIdInit();
        // Pending purchases are allowed, but processPurchaseList consumes only purchases in the
        // PURCHASED state.
        billingClient = BillingClient.newBuilder(mainActive)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
        // The Handler binds to Looper.myLooper(), so init is expected to run on a thread that has
        // a Looper, such as the main thread.
        checkHandler();
    }
    //Warning Toast
    private  void checkHandler(){
        if (mHandler == null) {
            Log.i(TAG, "checkHandler this.mHandler init.");
            mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // Runs the default dispatch first, then shows the "msg" string as a long toast
                    // on MainAct.midemexMainAct, not on mainActive.
                    super.dispatchMessage(msg);
                    Bundle b = msg.getData();
                    String msgStr = b.getString("msg");
                    Log.i(TAG, "msg:" + msgStr);
                    Toast.makeText(MainAct.midemexMainAct, msgStr, Toast.LENGTH_LONG).show();
                }
            };
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only an OK response with a non-null list reaches processPurchaseList; cancel,
        // already-owned and other codes are just logged.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (list != null) {
                    processPurchaseList(list);
                    break;
                } else {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                    break;
                }
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            default:
                Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                break;
        }
        billingFlowInProcess = false;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());

        // On OK, fills the details cache and reconciles purchases the account already owns, such
        // as one paid for but never consumed.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            billingSetupComplete = true;
            querySkuDetailsAsync();
            refreshPurchasesAsync();
        } else {
            billingSetupComplete = false;
        }
    }
    @Override
    public void onBillingServiceDisconnected() {
        // Only the flag is cleared here; the connection is started again the next time IABBuy
        // finds setup incomplete.
        billingSetupComplete = false;
    }

    /**
     * Builds one INAPP product entry per configured ID and sends them all in a single details
     * query.
     */
    private void querySkuDetailsAsync() {
        List<String> listSkus = Arrays.asList(getCfgSkuList());
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sSku : listSkus) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sSku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        ImmutableList prodList = ImmutableList.copyOf(productList);

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(prodList)
                        .build();

        // Results are delivered to onProductDetailsResponse on this object.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        String str_debug_message = billingResult.getDebugMessage();
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + str_debug_message);
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    Log.e(TAG, "onSkuDetailsResponse: " +
                            "Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                    break;
                } else {
                    Log.i(TAG, "onSkuDetailsResponse skuDetailsList.size(): " + productDetailsList.size());
                    for (ProductDetails skuDetails : productDetailsList) {
                        String sku = skuDetails.getProductId();
                        if (isCfgSkuExist(sku)) {
                            listSkuDetails.put(sku, skuDetails);
                        } else {
                            Log.e(TAG, "Unknown sku: " + sku);
                        }
                    }
                    break;
                }
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + str_debug_message);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + str_debug_message);
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + str_debug_message);
                break;
        }
    }

    /**
     * Asks for all owned INAPP purchases and pushes them through the same verify-then-consume path
     * as new purchases.
     */
    public void refreshPurchasesAsync() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams. newBuilder(). setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        } else {
                            // On OK the list is dereferenced directly, so this branch needs a
                            // non-null list.
                            Log.d(TAG, "refreshPurchasesAsync list.size():" + list.size());
                            processPurchaseList(list);
                            // An empty result means nothing is owned, so the stored rejected-order
                            // list is dropped and its preference emptied.
                            if (list.size() <= 0) {
                                invalidOrderIdClear();
                            }
                        }
                    }
                }
        );
        Log.d(TAG, "Refreshing purchases started.");
    }

    /**
     * Needs cached details for the product. When they are missing, it shows a toast and
     * re-queries, so a later attempt can succeed.
     */
    public void launchBillingFlow(Activity activity, String sku,String developerPayload) {

        ProductDetails skuDetails = listSkuDetails.get(sku);
        if (skuDetails == null) {
            Log.e(TAG, "SkuDetails not found for: " + sku);
            showTips("Google Billing Service can not get details.Please try again later.");
            this.querySkuDetailsAsync();
            return;
        }

        SharedPreferences packPrefence = mainActive.getSharedPreferences("IAB_Info",
                Context.MODE_PRIVATE);
        // commit writes synchronously before the flow starts. Only the latest payload is kept, and
        // isSignatureValid later appends it to the verification request, even after a restart.
        packPrefence.edit().putString("IABString", developerPayload).commit();

        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(skuDetails)
                                        .build()
                );

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setProductDetailsParamsList(productDetailsParamsList);
        BillingFlowParams mBillingFlowParams = builder.build();
        // This result covers only the launch; the purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, mBillingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Billing failed: + " + billingResult.getDebugMessage());
            showTips("Google Billing failed:" + billingResult.getDebugMessage());
        }
        else{
            billingFlowInProcess = true;
        }
    }


    /**
     * Checks run in this order: package name, init flag, connection, configured product ID,
     * non-empty parameter. Each failure returns early, and all but the package check show a toast.
     */
    public  void IABBuy(String parm1,String parm2){
        String productId = parm1;
        String parmStr = parm2;

        Log.i(TAG, "productId:"+productId+",parm:"+parmStr);
        String packageName = MainAct.midemexMainAct.getPackageName();
        // Purchases go ahead only when the app's package name equals this fixed value; any other
        // build just logs and returns.
        if(!packageName.equals("com.solbelor.midemex.slggameglobal") )
        {
            Log.d(TAG, "IABBuy packageName error:"+packageName);
            return;
        }
        if(!mSDKInited)
        {
            showTips("Google Billing SDK is not initialized.");
            return;
        }
        if(!billingSetupComplete)
        {
            showTips("Google Billing Service is Disconnected.Please try again later.");
            // Reconnects without buying; the caller has to retry once onBillingSetupFinished
            // reports OK.
            billingClient.startConnection(this);
            return;
        }
        if(!isCfgSkuExist(productId))
        {
            showTips("Google Billing Service error msg:Illegal product ID");
            return;
        }
        // parm2 must be non-null, since length() is called on it directly.
        if(parmStr.length()<=0)
        {
            showTips("Google Billing Service error msg:Illegal param");
            return;
        }
        // The cast fails unless the context given to init is an Activity.
        Activity a = (Activity) mainActive;
        this.launchBillingFlow(a,productId,parmStr);
    }

    /**
     * Handles purchases from both the update listener and the refresh query; a null list is only
     * logged.
     */
    private void processPurchaseList(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                for(String sku:purchase.getProducts()){
                    // The continue skips only the logging for this product; the purchase itself
                    // still reaches the state check below.
                    if (!isCfgSkuExist(sku)) {
                        Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure " +
                                "SKU matches SKUS in the Play developer console.");
                        continue;
                    }

                    int pstate = purchase.getPurchaseState();
                    String sign = purchase.getSignature();

                    Log.d(TAG, "processPurchaseList sku:"+sku);
                    Log.d(TAG, "processPurchaseList Purchase:"+purchase.toString());
                }
                // Pending or other states are left alone and are seen again by a later refresh
                // once they become PURCHASED.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // server-side verification before consuming
                    if (!isSignatureValid(purchase)) {
                        Log.e(TAG, "Invalid signature on purchase. Check to make sure " +
                                "your public key is correct.");
                        continue;
                    }
                    // Consumed only after the server confirmed it; a failed check leaves the
                    // purchase owned, so the next refresh retries it.
                    consumePurchase(purchase);
                }
            }
        } else {
            Log.d(TAG, "Empty purchase list.");
        }
    }

    ///// Methods for Consumable Midemex-Products
    private void consumePurchase(final Purchase purchase) {
        Log.d(TAG, "consumePurchase start,purchase:"+purchase);
        // Consuming by token frees the product to be bought again; the listener below only logs
        // the outcome.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
                public void onConsumeResponse(BillingResult billingResult,String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Consumption successful. Delivering entitlement.");
                } else {
                    Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
                }
                Log.d(TAG, "End consumption flow.");
            }
        };
        billingClient.consumeAsync(consumeParams,listener);
    }

    /**
     * Posting through the Handler makes the toast appear on the Handler's Looper thread, even when
     * called from billing or worker callbacks.
     */
    private void showTips(String msg) {
        checkHandler();
        String tips = new String(msg);
        Message message = mHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("msg", tips);
        message.setData(b);
        mHandler.sendMessage(message);
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as lowercase hex, or an empty string
     * if MD5 is unavailable.
     */
    private static String stringToMD5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("md5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        // BigInteger with sign 1 reads the digest as positive, and toString(16) drops leading
        // zeros; for example, a digest starting with byte 0x0a gives 31 digits, so one zero is
        // prepended.
        StringBuilder hex = new StringBuilder(new BigInteger(1, hash).toString(16));
        // left-pad to the full 32 hex digits
        while (hex.length() < 32) {
            hex.insert(0, "0");
        }
        return hex.toString();
    }

    /**
     * Despite its name, it makes no local signature check: it posts the purchase to a remote
     * server and returns true only for an "error" value of "0". Known rejected orders are refused
     * without a request.
     */
    private boolean isSignatureValid(Purchase purchase) {
        String strError = "";
        try {
            if(this.isInvalidOrderIdExist(purchase.getOrderId()) == true)
            {
                Log.d(TAG, "isSignatureValid isInvalidOrderIdExist == true, OrderId:"+purchase.getOrderId());
                return false;
            }

            SharedPreferences sp = mainActive.getSharedPreferences("IAB_Info",Context.MODE_PRIVATE);
            // The payload stored by launchBillingFlow, or empty if none was ever stored.
            final String info = sp.getString("IABString", "");

            // A new pool is created on each call and only one task is submitted; future.get blocks
            // the calling thread until the HTTP reply returns.
            ExecutorService executor = Executors.newFixedThreadPool(3);
            Future<String> future = executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception
                {
                    // The endpoint comes from the static MainAct.googleV4.
                    String url = MainAct.googleV4;
                    String str = "orderId="+purchase.getOrderId();
                    str += "&packageName="+purchase.getPackageName();
                    String productId = "";
                    List<String> plist = purchase.getProducts();
                    // Only the first product is sent and signed; with an empty product list,
                    // productId stays empty in the signed string.
                    if(plist.size()>0)
                    {
                        str += "&productId="+plist.get(0);
                        productId = plist.get(0);
                    }

                    str += "&purchaseTime="+purchase.getPurchaseTime();
                    str += "&purchaseState="+purchase.getPurchaseState();
                    str += "&purchaseToken="+purchase.getPurchaseToken();
                    str += "&quantity="+purchase.getQuantity();
                    str += "&acknowledged="+purchase.isAcknowledged();
                    // The payload is appended as-is, so it is expected to already be in key=value
                    // form.
                    if(info.length()>0)
                    {
                        str += "&"+info;
                    }

                    // request signature: md5 of orderId_packageName_productId plus the shared salt
                    String signData = purchase.getOrderId()+"_"+purchase.getPackageName()+"_"+productId;
                    // For order A, package P and product X, the MD5 covers "A_P_X" followed by the
                    // fixed suffix shown.
                    str += "&sign_data="+stringToMD5(signData+"_SIGN_SALT_PLACEHOLDER");

                    Log.d(TAG, "isSignatureValid url="+url);
                    Log.d(TAG, "isSignatureValid str="+str);
                    String strJson = NdkGLRenderer.executeHttpPost(url, str);
                    return strJson;
                }
            });
            String strJson = future.get();
            executor.shutdown();
            Log.d(TAG, "isSignatureValid result:"+strJson);
            // Braces and quotes are stripped, then the text is split on colons. A body of
            // {"error":"0"} becomes error:0, giving strError "0". A body with a second field, such
            // as {"error":"0","msg":"ok"}, gives "0,msg", which is not accepted.
            strJson = strJson.replaceAll("\\{", "");
            strJson = strJson.replaceAll("\\}", "");
            strJson = strJson.replaceAll("\"", "");
            String strPars[] = strJson.split(":");
            if (strPars.length >= 2)
                if (strPars[0].equals("error"))
                    strError = strPars[1];
            if (strError.equals("0"))
                return true;
            else if(strError.equals("1405")){
                invalidOrderIdAdd(purchase.getOrderId());
            }
            else {
                // Any other code shows a toast with the code, the purchase and the payload, and
                // returns false.
                String check_msg = "";
                check_msg = "error:" + strError;
                check_msg += ",";
                check_msg += "purchase:"+purchase.toString() + ",";
                check_msg += "param:" + info;
                showTips("Google Billing verify error:" + check_msg);
            }
        } catch (Exception e) {
            // Any failure, including a thread or HTTP error or a null reply body reaching
            // replaceAll, ends here as false with a toast.
            Log.d(TAG, "ServerCheckSecurityBack:"+e.getMessage());
            showTips("Google Billing verify failed:"+e.getMessage());
            return false;
        }
        return false;
    }

    public void resume(){
        // Refreshes only when connected and no flow is open; the result of an open flow comes
        // through onPurchasesUpdated instead.
        if(billingSetupComplete && !billingFlowInProcess)
            this.refreshPurchasesAsync();
    }

    //IAB Need Order ID check
    public  void invalidOrderIdInit(){
        // Loads the caret-joined list saved by invalidOrderIdSave. The caret is escaped because
        // split takes a regex. An empty stored value still adds one empty entry.
        SharedPreferences sp = mainActive.getSharedPreferences("Invalid_order",Context.MODE_PRIVATE);
        String str = sp.getString("Invalid_order_string", "");
        Log.d(TAG, "invalidOrderIdInit info:"+str);
        String[] listStr = str.split("\\^");
        for(String orderID:listStr)
        {
            listInvalidOrderId.add(orderID);
            Log.d(TAG, "listInvalidOrderId id:"+orderID);
        }
        Log.d(TAG, "listInvalidOrderId istCancedOrderId.size():"+listInvalidOrderId.size());
    }
    /**
     * Exact-match linear scan over the in-memory list; a null orderID gives false.
     */
    public boolean isInvalidOrderIdExist(String orderID){
        boolean result = false;
        for(String id:listInvalidOrderId)
        {
            if(id.equals(orderID))
            {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Duplicates are ignored, and the preference is rewritten only when a new ID is actually
     * added.
     */
    public void invalidOrderIdAdd(String orderId){
        Log.d(TAG, "invalidOrderIdAdd orderId:"+orderId);
        //check whether the orderId in List
        boolean bOrderAdd = false;
        for(String id:listInvalidOrderId)
        {
            if(id.equals(orderId))
            {
                bOrderAdd = true;
                break;
            }
        }

        if(bOrderAdd == false)
        {
            listInvalidOrderId.add(orderId);
            invalidOrderIdSave();
        }
    }
    public void invalidOrderIdClear(){
        Log.d(TAG, "invalidOrderIdClear listInvalidOrderId.size():"+listInvalidOrderId.size());
        // Saves only when something was removed; the save then writes an empty string.
        if(listInvalidOrderId.size()>0) {
            listInvalidOrderId.clear();
            invalidOrderIdSave();
        }
    }
    /**
     * Joins the IDs with "^"; for example, ["A","B"] is stored as "A^B", and invalidOrderIdInit
     * splits it back. commit writes synchronously.
     */
    public  void invalidOrderIdSave(){
        String str = "";
        for (String id: listInvalidOrderId) {
            if(str.length()>0)
            {
                str +="^";
            }
            str +=id;
        }
        Log.d(TAG, "invalidOrderIdSave str:"+str);
        SharedPreferences sp = mainActive.getSharedPreferences("Invalid_order",Context.MODE_PRIVATE);
        sp.edit().putString("Invalid_order_string", str).commit();
    }

    
}
