/*
 * Receives push messages registered through Google Cloud Messaging and turns them into localized
 * status-bar notifications that open the game's first page. onCreate stores the running instance
 * and starts registration on a background thread, and the resulting registration id is kept in
 * shared preferences. Each incoming payload carries a numeric type that is mapped to a message
 * string in the user's chosen language, but only if the matching notification switch ("door") is
 * on. Door states are written from a "type|state^..." string and reported back to native code in
 * the same format. A blocking HTTP GET helper is also provided.
 */
package com.amazonaws.androidtest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.midemex.platform.FirstPage;
import com.midemex.platform.NDKPlatform;
import com.solbelor.midemex.slggameglobal.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceivingService extends Service {
    /**
     * Set in onCreate; register() uses it as the Context for GCM and resources, so register must
     * not run before a service instance exists.
     */
    public static MessageReceivingService ms=null;
    /**
     * Number of door switches reported by getAllDoor; it also fixes the length of that string.
     */
    public static int alltype=4;
    private static GoogleCloudMessaging gcm = null;
    public static SharedPreferences  savedValues ;
    /**
     * Indexed by message type minus one; zh_message and en_message hold the same four messages in
     * the same order, and zh_message.length bounds the accepted types.
     */
    public static String[] zh_message={"您的部队即将遭到攻击！","你的臣民在呼唤他们的君主。","你的联盟正在召集军队。","联盟需要你，要塞被攻击了。"};
    public static String[] en_message={"Your army is about to be attacked!","Your subjects are calling their monarch.","Your alliance is convened military.","The alliance needs you, the fortress was attacked."};

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned before register() below, because the registration thread reads ms.
        ms=MessageReceivingService.this;
        savedValues = this.getSharedPreferences(getString(R.string.preferences),Context.MODE_PRIVATE);

        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        register();
    }


    /**
     * An unregistered or error extra ends processing with nothing stored; otherwise the
     * registration_id extra is saved through setRegistraionID.
     */
    protected static void handleRegistration(final Context context, Intent intent) {

        String registrationId = intent
                .getStringExtra("registration_id");

        String error = intent.getStringExtra("error");

        String unregistered = intent
                .getStringExtra("unregistered");

        Log.v("Message registration", "handleRegistration");
        Log.v("Message registration", "dmControl: registrationId = " + registrationId
                +", error = " + error +", removed = " + unregistered);

        if (unregistered != null) {
            return;
        } else if (error != null) {
            return;
        } else {
            setRegistraionID(context, registrationId);
        }
    }

    protected static void handleMessage(Context context, Intent intent) {
        postNotification(intent, context);

    }
    //builds and posts a notification for a received push message
    protected static void postNotification(Intent intent, Context context) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification launches FirstPage.
        Intent inotificationIntent = new Intent(context, FirstPage.class);

        PendingIntent contentIntent = null;

        contentIntent = PendingIntent.getActivity(context, 0,
                inotificationIntent, 20);
        Log.i("postNotification:", "======");
        if(contentIntent==null){
            Log.i("it is null", "");
        }

        String message="";
        final int SDK_INT = Build.VERSION.SDK_INT;
        Bundle data = intent.getExtras();
        if(data!=null){
            // The push text arrives under the "default" extra as a JSON string with "user" and
            // "msg" fields, for example {"user":"x","msg":2}.
            String my_message = (String) data.get("default");
            if(my_message!=null){
                Log.i("msg", my_message);

                int msg=1;
                try{
                    JSONObject jobj = new JSONObject(my_message);

                    // getString throws when "user" is absent, so such a payload lands in the catch
                    // and message stays empty.
                    String user=jobj.getString("user");
                    msg=jobj.getInt("msg");
                    // The language code comes from the "lan_pre" preferences; MODE_MULTI_PROCESS
                    // is used above API level 8 so values written by another process are seen.
                    SharedPreferences applanguagePrefs =context.getSharedPreferences("lan_pre",SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                    String lan=applanguagePrefs.getString("lan", "");
                    if(lan==null||lan.equals("")){
                        lan="en";
                    }
                    Log.i("lanPrefs:",lan);

                    message=lanTranslate( msg,lan,context);
                    Log.i("message:",message);
                }catch(JSONException je){
                    je.printStackTrace();
                }

                // An empty message means bad JSON, an out-of-range type or a closed door, and in
                // each of these cases nothing is posted.
                if(message.equals("")){
                    return;
                }
                // The id is offset by msg, so each message type has one notification slot and a
                // new message of the same type replaces the previous one.
                notificationManager.notify(
                        2131492961+msg,
                        new NotificationCompat.Builder(context,"default")
                                // show up in the notification area

                                .setSmallIcon(R.drawable.ic_launcher)
                        //show up in the expanded notification
                                .setContentTitle("Empire： Rome Rising")

                        // set the notification's message
                                .setContentText(message)
                        //make the notification disappear after it has been selected.
                        .setAutoCancel(true)
                        // make noise and use the LED
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        //open the game when the notification is selected
                        .setContentIntent(contentIntent)
                        //construct the notification object and give it to NotificationManager
                        .build());

            }
        }
    }
    /**
     * Returns "" for any type outside 1..zh_message.length, so with four messages a type of 0 or 5
     * yields "".
     */
    public static String lanTranslate(int type,String lang,Context context){
        if(type<1||type>zh_message.length){
            Log.i("type:","illegal");

            return "";
        }

        // Types map to door switches: type 1 checks door 1, type 2 checks door 4, and types 3 and
        // 4 share door 3; door 2 gates no type here.
        if(type==1){
            if(!getDoor(1,context)){
                Log.i("door:","closed--"+type);
                return "";
            }
        }else if(type==2){
            if(!getDoor(4,context)){
                Log.i("door:","closed--"+type);
                return "";
            }
        }else if(type==3||type==4){
            if(!getDoor(3,context)){
                Log.i("door:","closed--"+type);
                return "";
            }
        }
        Log.i("lanTranslate:",type+"");
        // Only "zh" selects Chinese; every other code, including the "en" default, gets the
        // English text.
        if(lang.equals("zh")){
            return zh_message[type-1];
        }else if(lang.equals("es")) {
            return en_message[type-1];
        }else {
            Log.i("lanTranslate:",en_message[type-1]);
            return en_message[type-1];
        }

    }
    public static void subscribe() {

    }


    //content has the form "type|state^type|state^...", state "1" enables and "0" disables a type
    public static void unregister(String content,Context context) {
        // Door states live in "c2dm_pre" under keys "dm_door" plus the type, e.g. "dm_door3".
        final int SDK_INT = Build.VERSION.SDK_INT;
        SharedPreferences doorPrefs =context.getSharedPreferences("c2dm_pre",SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
       SharedPreferences.Editor edit1;
       edit1 = doorPrefs.edit();
       // For "1|1^3|0" the pieces are "1|1" and "3|0", so dm_door1 becomes "1" and dm_door3
       // becomes "0".
       String []pid = content.split("\\^");
       for(int i=0;i<pid.length;i++){
           // Each piece must contain "|" followed by a state, or sd[1] throws
           // ArrayIndexOutOfBoundsException and the later pieces are not applied.
           String []sd=pid[i].split("\\|");

           // Any state other than "1" is stored as "0".
           if(sd[1].equals("1")){
               Log.i("state:",("dm_door"+sd[0])+"1");
               edit1.putString(("dm_door"+sd[0]), "1");
               // commit writes synchronously before getAllDoor rereads the preferences, so native
               // code receives the updated states after every piece, not just once at the end.
               edit1.commit();
               NDKPlatform.doNativeSocialtoLua(5,getAllDoor(context));
               continue;
           }else {
               Log.i("state:",("dm_door"+sd[0])+"0");
               edit1.putString(("dm_door"+sd[0]), "0");
               edit1.commit();
               NDKPlatform.doNativeSocialtoLua(5,getAllDoor(context));
               continue;
           }
       }

    }
    //a type is enabled unless its stored state is "0"
    public static boolean getDoor(int type,Context context) {
        String a="";
        Log.i("type:", type+"");
        final int SDK_INT = Build.VERSION.SDK_INT;
        SharedPreferences doorPrefs = context.getSharedPreferences("c2dm_pre",SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);

       String d = "dm_door" + type;

        a=   doorPrefs.getString(d,"");
        Log.i("type0:",type+"");
        if(a==null||a.equals(""))
            return true;
        else {
            if(a.equals("0"))
                return false;
            if(a.equals("1"))
                return true;
        }

        return true;

    }
    /**
     * Builds the door list in the same "type|state^" form that unregister parses, covering types 1
     * through alltype.
     */
    public static String getAllDoor(Context context){
        String allDoor="";

            for(int i=1;i<alltype+1;i++){

                 if(getDoor(i,context)){
                allDoor+=(i+"|1^");
                 }else {
                     allDoor += (i + "|0^");
                }
            }
        Log.i("allDoor before:", allDoor);
        // Each entry is four characters while types stay single-digit, so with alltype 4 the built
        // string has 16 characters and substring(0, 15) drops the trailing "^", giving e.g.
        // "1|1^2|0^3|1^4|1".
        allDoor=allDoor.substring(0,alltype*4-1);
        Log.i("allDoor after:", allDoor);
        return allDoor;
    }
    /**
     * The GCM register call blocks on the network, so it runs on a new thread; the sender id comes
     * from the project_number string resource.
     */
    public static void register() {
        new Thread() {
            public void run() {
                try {
                    // Obtains the GCM instance lazily if onCreate has not set it.
                    if (MessageReceivingService.gcm == null) {
                        MessageReceivingService.gcm = GoogleCloudMessaging.getInstance(MessageReceivingService.ms);
                    }
                    String registrationId = MessageReceivingService.gcm
                            .register(MessageReceivingService.ms
                                    .getString(R.string.project_number));
                    Log.i("registrationId", registrationId);
                    setRegistraionID(ms, registrationId);
                } catch (Exception ex) {
                    // A failure only logs, and no retry happens.
                    Log.i("Registration Error", String.valueOf(ex.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Reads the id from "c2dm_preference"; returns "" when none has been stored.
     */
    public static String getRegistrationID(Context context) {

        final int SDK_INT = Build.VERSION.SDK_INT;
        SharedPreferences c2dmPrefs = context.getSharedPreferences("c2dm_preference",SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        String g = c2dmPrefs
                .getString("dm_registration",
                        "");
        Log.i("get:", g);
        return g;
    }

    /**
     * Writes only when nothing is stored yet or the stored id differs, so repeating the same id
     * causes no write.
     */
    public static void setRegistraionID(Context context, String id2) {
        final int SDK_INT = Build.VERSION.SDK_INT;
        SharedPreferences c2dmPrefs = context.getSharedPreferences("c2dm_preference",SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = c2dmPrefs.edit();
        String id = c2dmPrefs.getString("dm_registration", "");

        if (id == null || "".equals(id)) {
            edit.putString("dm_registration", id2);
            edit.commit();
            Log.i("save:", id2);
        } else {
            if(!id.equals(id2)){
                edit.putString("dm_registration", id2);
                edit.commit();
                Log.i("replace:", id2);
            }
        }
    }

    /**
     * Runs the GET on a three-thread pool but waits on future.get, so the calling thread blocks
     * until the request ends, which the 5-second connect and read timeouts bound.
     */
    public static String HttpGetMethod(final String httpuri) throws InterruptedException, ExecutionException{

        ExecutorService pool = Executors.newFixedThreadPool(3);
        Callable<String> task = new Callable<String>() {
            @Override
            public String call() throws Exception {
                String getReturn = "0";
                try {
                    URL url = new URL(httpuri);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");

                    connection.setRequestProperty("Charset", "utf-8");

                    // All response lines are concatenated without separators.
                    InputStreamReader in = new InputStreamReader(connection.getInputStream());
                    BufferedReader buffer = new BufferedReader(in);
                    String inputLine = null;
                    StringBuffer data = new StringBuffer();
                    while (((inputLine = buffer.readLine()) != null)) {
                        data.append(inputLine);
                    }
                    getReturn=data.toString();
                    if (getReturn != null) {
                        if(getReturn!=null){
                        Log.i("HttpGetMethod Log",getReturn);

                        // The code is the text after the first ":", so a body "status:0" gives
                        // "0"; a body without ":" throws, is caught, and yields "0".
                        String codedmessage=getReturn.split(":")[1];
                        String message="未知错误";
                        // Only code "0" counts as success and maps to "1"; every other code,
                        // including -1, -10 and -16, maps to "0".
                        if (codedmessage.equals("0"))
                            return "1";



                        if (codedmessage.equals("-1"))
                                return "0";
                        if (codedmessage.equals("-10")) {
                            return "0";
                        }

                            if(codedmessage.equals("-16"))
                                message="account_id错误";

                            Log.i("HttpGetMethod Log",message);
                            return "0";
                        }
                        Log.i("HttpGetMethod Log","null");
                        return "0";
                    }else {
                        Log.i("HttpGetMethod Log","error");
                        return "0";
                    }

                } catch (Exception e) {
                    System.out.println(e);
                }
                // Any network or parsing failure falls through to this return of "0".
                return "0";
            }
        };
        Future<String> future = pool.submit(task);
        // The task catches its own exceptions, so the result is normally "1" or "0" rather than an
        // ExecutionException.
        String s = future.get();
        pool.shutdown();
        Log.i("return:",s);
        return s;
    }

    public static void sendToApp(Bundle data,Context context){

    }


    /**
     * Returns null, so clients cannot bind; the service works only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
