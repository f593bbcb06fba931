/*
 * Handles payment routing and a subset of engine messages. Pay picks the billing path from
 * MainAct.PARTNER_NAME. CallConentToSocial runs for every type before NDKPlatform's own dispatch
 * but acts only on types 9, 10, 11 and 108. Type 9 sends stored push data to the engine and
 * records Countly events, type 10 unregisters push on the main thread, type 11 stores a notice,
 * and type 108 reports a device id. init and Payinit are empty.
 */
package com.midemex.platform;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.androidtest.MessageReceivingService;
import com.midemex.SLGGame.MainAct;
import com.midemex.Service.NoticeService;
import com.midemex.amazon.service.AmazonIapManager;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

import ly.count.android.api.Countly;

public class PlatformWrap {

    /**
     * A partner name equal to "amazon" in any case uses AmazonIapManager; a null or any other name
     * uses MainAct's googleBillingSDK. NDKPlatformPayment calls this on a worker thread.
     */
    public static void Pay(String productId,String parm)
    {
        if(MainAct.PARTNER_NAME != null && MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")){
            AmazonIapManager.IABBuy(productId, parm);
        }
        else
        {
            MainAct.midemexMainAct.googleBillingSDK.IABBuy(productId, parm);
        }
    }

    public static void init()
    {

    }

    public static void Payinit()
    {
    }

    public static void CallConentToSocial(final int type, final String content) {
        Log.i("PlatformWrap CallConentToSocial", "type = " + type);
        Log.i("PlatformWrap CallConentToSocial", "content = " + content);
        // Stored push data is always sent to native code as type 5 first. After that, content is
        // "op|payload" and op selects the analytics event; op "1" through "4" all read temp[1], so
        // it must be present.
        if(type == 9){
            // Read on the calling thread. runOnUiThread then hands the value to
            // doNativeSocialtoLua, which queues it again onto the GL thread.
            final String allDoor = MessageReceivingService.getAllDoor(MainAct.midemexMainAct);
            Log.i("tolua all Door:",allDoor);

            MainAct.midemexMainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NDKPlatform.doNativeSocialtoLua(5, allDoor);
                }
            });

            String[] temp = content.split("\\|");
            if(temp[0].equals("1")){
                Countly.sharedInstance().recordEvent("Launch", 1);
                Log.i("NDKPlatform:",temp[1]);
                // Op "1" expects "sn^sc^account_id" with an optional fourth field. "7^abc^42"
                // keeps lan as "default"; "7^abc^42^en" also saves "en" in "lan_pre"; five fields
                // save no language.
                String[] temp2 = temp[1].split("\\^");
                if(temp2.length >= 3) {
                    String sn = temp2[0];
                    String sc = temp2[1];
                    String account_id = temp2[2];
                    String lan="default";
                    if(temp2.length == 4) {
                        lan = temp2[3];
                        Log.i("lan:",lan);
                        SharedPreferences preferences = MainAct.midemexMainAct.getSharedPreferences("lan_pre", Activity.MODE_PRIVATE);
                        Editor edit = preferences.edit();
                        edit.putString("lan", lan);
                        edit.commit();
                    }
                    if(sn!=null && sc!=null && account_id!=null){
                        Log.i("NDKPlatform:","login");
                        String token_id = MessageReceivingService.getRegistrationID(MainAct.midemexMainAct);
                        // The GET is sent only with a non-empty registration id, for example
                        // MainAct.amazon + "?sn=7&sc=abc&account_id=42&token_id=t". Interrupted or
                        // execution failures are printed and swallowed.
                        if(token_id!=null && !"".equals(token_id)){
                            Log.i("NDKPlatform:","httpmethod");
                            Log.i("initAfterUrl:","amazon="+MainAct.amazon);
                            String getUrl = MainAct.amazon+"?sn="+sn+"&sc="+sc+"&account_id="+account_id+"&token_id="+token_id;
                            try {
                                MessageReceivingService.HttpGetMethod(getUrl);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else if(temp[0].equals("2")){
                // Divides by 100: "1999" gives 19.99, formatted "19.99", and "500" gives 5.0,
                // formatted "5". A non-numeric value throws NumberFormatException out of this
                // method.
                double data = Double.parseDouble(temp[1])/100;

                DecimalFormat    df   =new DecimalFormat("###.##");
                String    adxMoney  =df.format(data);
                Log.i("money:",String.valueOf(data));
                Log.i("adxMoney:",adxMoney);
                Countly.sharedInstance().recordEvent("IAP", 1,data);
                if(MainAct.PARTNER_NAME != null) {
                    if (MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")) {

                    }
                }
            }else if(temp[0].equals("3")){
                // The event name is built from the field, for example "level_12".
                Countly.sharedInstance().recordEvent("level_"+temp[1], 1);
                if(MainAct.PARTNER_NAME != null) {
                    if (MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")) {

                    }
                }
            }else if(temp[0].equals("4")){

                Log.i("guide:",temp[1]);
                // The field is used directly as the event key.
                Countly.sharedInstance().recordEvent(temp[1], 1);
            }
        }else if(type == 10){
            Log.i("unregister:",content);

            // getHandler returns the static main-looper handler, so unregister always runs on the
            // UI thread.
            Handler handler = NDKPlatform.getHandler();
            if(handler!=null) {
                handler.post(new Runnable(){
                    public void run() {
                        MessageReceivingService.unregister(content,MainAct.midemexMainAct);
                    }
                });
            }
        }else if(type == 11){
            Log.i("storeNotice:",content);

            // Runs on the calling thread.
            NoticeService.storeNotice(content, MainAct.midemexMainAct);
        }else if(type==108){
            try {
                // DP.platformDeviceIdInit runs before DP.platformDeviceId is read. The id is sent
                // as type 108 between two 999 log messages, and any exception message goes back as
                // "ntype 108 err1:".
                DP.platformDeviceIdInit();
                Log.i("DeviceId 108:", DP.platformDeviceId);
                NDKPlatform.doNativeSocialtoLua(999, "ntype 108 log1:");
                NDKPlatform.doNativeSocialtoLua(type, DP.platformDeviceId);
                NDKPlatform.doNativeSocialtoLua(999, "ntype 108 log2:");
            }
            catch (Exception e){
                Log.i("DeviceId 108: e:", e.getMessage());
                NDKPlatform.doNativeSocialtoLua(999, "ntype 108 err1:" + e.getMessage());
            }
        }
    }
}
