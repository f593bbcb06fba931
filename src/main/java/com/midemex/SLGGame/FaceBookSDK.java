/*
 * Bridges the game's native layer to the Facebook Android SDK for login, profile lookup, friend
 * lists, link sharing and feed posts. initFacebookSDK must run first: it creates the shared
 * CallbackManager and registers the login callback, and until then most entry points return at
 * once. Each entry point checks for an access token through haveLoginToken, which starts a login
 * and returns false when there is none. The m_logintype code set just before that check tells the
 * login callback which operation to rerun after a successful login. Results reach native code
 * through NDKPlatform.doNativeSocialtoLua as pipe-separated strings, and all state is static, so
 * instance and static methods share it.
 */
package com.midemex.SLGGame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.midemex.platform.NDKPlatform;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookSDK 
{
    private static final String TAG = "FaceBookSDK";
     /**
      * Reads the static MainAct.midemexMainAct, so every login, share dialog and toast here uses
      * whatever activity that field holds at call time.
      */
     private static MainAct getActivity()
    {
        return MainAct.midemexMainAct;
    }
     /**
      * Tags which operation a pending login interrupted; haveLoginToken stores it in mLastCommand
      * and every login outcome resets it, while the rerun itself is chosen from m_logintype, not
      * from this value.
      */
     private enum CommandType
     {
         EM_COMMAND_NULL,
         EM_COMMAND_CHECK,
         EM_COMMAND_LOGIN,
         EM_COMMAND_GAMEINVITE,
         EM_COMMAND_SHARELINK,
         EM_COMMAND_GETFRIENDS,
         EM_COMMAND_PUBLISH_NODIALOG
     }
    /**
     * Set only at the end of initFacebookSDK; the login, invite, friends, publish and share entry
     * points return without effect while it is false.
     */
    private static boolean mSDKInited = false;
    
    /**
     * Created once in initFacebookSDK and shared by the login callback and every ShareDialog, so
     * onActivityResult and requestShareLink need initFacebookSDK to have run first.
     */
    private static CallbackManager callbackManager = null;

    /**
     * Hold the interrupted operation and its raw parameter string while a login runs; all three
     * login callbacks reset both.
     */
    private static CommandType mLastCommand = CommandType.EM_COMMAND_NULL;
    private static String mLastCommandParam = null; 
    /**
     * Holds the nSocialtype last passed to requestFriends or requestShareLink.
     */
    private static int mLastNDKCommandType = 0;
    private static final String GRAPHAPI_VERSION = "v3.2";
    /**
     * Passed to logInWithReadPermissions in haveLoginToken, so these are requested as read
     * permissions.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("email", "public_profile", "user_friends");

    /**
     * Set to 1 together with mSDKInited; get_friends_list checks this flag instead of mSDKInited.
     */
    private static int m_ninit=0;

    
    /**
     * The host activity must forward its results here, or neither the login callback nor the share
     * dialog callbacks registered on callbackManager ever fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * A second call only logs and returns, so the login callback is registered once.
     */
    public void initFacebookSDK()
    {
    	if( mSDKInited )  
        {
            Log.i(TAG, "facebook initFacebookSDK return");
            return;
        }
    	
        // 初始化SDK
        Log.i(TAG, "facebook sdkInitialize");
        // Set before any GraphRequest is built, so every request made later in this class uses
        // this Graph API version.
        FacebookSdk.setGraphApiVersion(GRAPHAPI_VERSION);
        callbackManager = CallbackManager.Factory.create();
        
        // 登录结果回调，根据m_logintype继续之前被登录打断的操作
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.i(TAG, "FacebookCallback:onSuccess");
                    if (m_logintype == 1)
                    {
                    FaceBookSDK.loginFacebookSDK();
                    }
                    else if (m_logintype == 2)
                    {
                    	FaceBookSDK.postPhoto();
                    }
                    else if (m_logintype == 3)
                    {
                    	FaceBookSDK.fb_invite_friends_list();
                    }               
                    m_logintype = 0;
                    mLastCommand = CommandType.EM_COMMAND_NULL;
                    mLastCommandParam = null;
                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "FacebookCallback:onCancel");
                    m_logintype = 0;
                    mLastCommand = CommandType.EM_COMMAND_NULL;
                    mLastCommandParam = null;
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.i(TAG, "FacebookCallback:onError:" + exception.getMessage());
                    m_logintype = 0;
                    mLastCommand = CommandType.EM_COMMAND_NULL;
                    mLastCommandParam = null;
                }
            }
        );
        
        mSDKInited = true;
        m_ninit = 1;
    }
    
    /**
     * Returns true when a current token exists. Otherwise it records the command and parameter,
     * starts a login on the activity and returns false; a RuntimeException from the login call is
     * logged and swallowed and false is still returned, so callers just return and any
     * continuation happens in the login callback.
     */
    private static boolean haveLoginToken(CommandType commandtype, String strParam)
    {
        if( AccessToken.getCurrentAccessToken() == null  )
        {
            mLastCommand = commandtype;
            mLastCommandParam = strParam;
            try
            {
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), PUBLISH_PERMISSIONS);
            }
            catch (RuntimeException e)
            {
                Log.d(TAG, "FacebookSDK Login Excepetion : " + e.getMessage());
            }
            return false;
        }
        
        return true;
    }
    
    public static void checkFacebookInit()
    {
    }
    
    /**
     * Sets m_logintype to 1 before the token check, so a login started here comes back through the
     * callback and calls this method again; with a token it asks the Graph API for id, name and
     * email.
     */
    public static void loginFacebookSDK()
    {
        if (!mSDKInited)
        {
            return;
        }
        
        // 需要登录，弹出登录窗口
        m_logintype = 1;
        if( !FaceBookSDK.haveLoginToken(CommandType.EM_COMMAND_LOGIN, null) ) 
        {
            return;
        }
        
        m_logintype = 0;
        
        // 新建Request，并设置相关参数
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() 
                {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) 
                    {
                        Log.e("facebook", "fblogin");
                        // A JSON error aborts the remaining reads, so later fields stay null and
                        // string concatenation turns them into "null". For example, id 123, name
                        // Ann and no email give strResult "123|0|Ann" and send code 4 with
                        // "Ann|123".
                        if(response.getError() == null)
                        {
                            String fid = null;
                            String name = null;
                            String email = null;
                            
                            try {
                                fid = object.getString("id");
                                if( object.has("email"))
                                {
                                    // 有email,直接填入
                                    email = object.getString("email");
                                }
                                else
                                {
                                    // 没有email, 用0占位
                                    email = "0";
                                }
                                name = object.getString("name");
                            }
                            catch (JSONException e) {
                                Log.i("JSON error ", e.getMessage());
                            }
                            
                            // strResult goes only to the log; native code receives "name|id"
                            // without the email.
                            String strResult = fid+"|"+email+"|"+name;
                            Log.d("Facebook", "Login Data Back : " + strResult);
                            NDKPlatform.doNativeSocialtoLua(4,name+"|"+fid);
                        }
                        else
                        {
                            // Errors reach native code only through its log channel, never as a
                            // code-4 callback.
                            String strError = response.getError().getErrorMessage();
                            Log.d("Facebook", "Login Error : " + strError);
                            NDKPlatform.NDKPlatformLogs("Facebook Login Error : " + strError);
                        }
                    }
                });
        
        // 指定需要返回的字段
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
    
    /**
     * Clears the current token, so the next entry point that checks for a token starts a new
     * login.
     */
    public static void logoutFacebookSDK()
    {
        LoginManager.getInstance().logOut();
    }
    
    /**
     * Expects "friendIds|title|type|message"; with fewer than four fields it returns before any
     * token check.
     */
    public static void requestGameInvite(String strParams)
    {
        NDKPlatform.NDKPlatformLogs("requestGameInvite");
        if (!mSDKInited)
            return;
        
        // split takes a regex, so the pipe must be escaped; trailing empty fields are dropped, so
        // "a|b|c|" yields three parts and fails the length check.
        String[] strList = strParams.split("\\|");
        if( strList.length < 4)
            return;
        
        if( !FaceBookSDK.haveLoginToken(CommandType.EM_COMMAND_GAMEINVITE, strParams) )
            return;
        
        String friendfbid = strList[0];
        String title = strList[1];
        String typestr = strList[2];
        String message = strList[3];
        
        // Any type string other than "askfor" or "turn" keeps SEND.
        GameRequestContent.ActionType type = GameRequestContent.ActionType.SEND; // default
        if( typestr.equals("askfor") )
            type = GameRequestContent.ActionType.ASKFOR;
        else if( typestr.equals("turn") )
            type = GameRequestContent.ActionType.TURN;
        
        String[] frienslist = friendfbid.split(",");
    }
    
    /**
     * Joins the friends into "id|name,id|name". For entries {1, Ann} and {2, Bob} the result is
     * "1|Ann,2|Bob". An entry missing id or name throws and abandons the whole list; response
     * errors and a null array are ignored without any message.
     */
    private static void handleFriendsResult(int nSocialtype, JSONArray jsonfriends, GraphResponse response)
    {
        if(response.getError() == null)
        {
            try {
                if( jsonfriends != null )
                {
                    String strFriends = "";
                    
                    // 拼成 "id|name,id|name,..." 格式
                    for( int i = 0; i < jsonfriends.length(); i++)
                    {
                        JSONObject friend = (JSONObject)jsonfriends.get(i);
                        String fbfid = friend.getString("id");
                        String fbname = friend.getString("name");
                        if( i > 0 )
                            strFriends += ",";
                        
                        strFriends += fbfid;
                        strFriends += "|";
                        strFriends += fbname;
                    }
                    
                    Log.d(TAG, "request friends : " + strFriends);
                }
            } 
            catch (JSONException e) {
                Log.i("JSON error ", e.getMessage());
            }
        }
    }
    
    /**
     * With 0 the invitable-friends edge is read through a raw GET, otherwise the SDK's my-friends
     * request is used; both paths end in handleFriendsResult.
     */
    private static void requestFriends( final int nSocialtype )
    {
        if (!mSDKInited)
            return;
        
        mLastNDKCommandType = nSocialtype;
        if( !FaceBookSDK.haveLoginToken(CommandType.EM_COMMAND_GETFRIENDS, Integer.toString(nSocialtype)) )
            return;
        
        if( nSocialtype == 0 )
        {
            // 获得可邀请好友列表
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), 
                                                    "/me/invitable_friends", null, HttpMethod.GET, 
                                                    new GraphRequest.Callback(){
                    public void onCompleted(GraphResponse response) 
                    {
                        JSONObject obj = response.getJSONObject();
                        // The response may carry no JSON body, so a missing object or "data" array
                        // becomes null, which handleFriendsResult skips.
                        JSONArray array = obj != null ? obj.optJSONArray("data") : null;
                        
                        handleFriendsResult(nSocialtype, array, response);
                    }
                });
            
            request.executeAsync();
        }
        else
        {
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(), 
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted( JSONArray jsonfriends, GraphResponse response) 
                        {
                            handleFriendsResult(nSocialtype, jsonfriends, response);
                        }
                    }
            );
           
            request.executeAsync();
        }
    }
    
    public static void fb_invite_friends_list()
    {
    	get_friends_list(1);
    }
    
    /**
     * Sets m_logintype to 3, so a login started here reruns through fb_invite_friends_list, which
     * always passes 1 whatever value the original call carried.
     */
    public static void get_friends_list( final int nSocialtype )
    {
    	if (m_ninit == 0)
    	{
    		return;
    	}
        
    	m_logintype = 3;
        if( !FaceBookSDK.haveLoginToken(CommandType.EM_COMMAND_SHARELINK, "") )
            return;
        m_logintype = 0;
        // requestFriends repeats the init and token checks; the token is present here, so they
        // pass.
        requestFriends(nSocialtype);
    }
    
    public static void requestPlayedFriends()
    {
    }
    
    
    public static void requestInvitableFriends()
    {
    }
    
    public static void destroyFacebookSDK()
    {
    }
    
    /**
     * Expects "content|link|imageURL" with at least three fields.
     */
    public static void requestPublishNoDialog( String strParam )
    {
        if( !mSDKInited )
            return;
        
        String[] list = strParam.split("\\|");
        if( list.length < 3 )
            return;
        
        if( !FaceBookSDK.haveLoginToken(CommandType.EM_COMMAND_PUBLISH_NODIALOG, strParam) )
            return;
        
        String strContent = list[0];
        String strCaption = list[1];
        String strImageURL = list[2];
        
        // 先监测是否需要额外的权限
        if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions") == false)
        {
            // User doesn't have Publish Permissions Yet
            LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList("publish_actions"));
            return;
        }
        
        Bundle params = new Bundle();
        params.putString("message", strContent);
        // "0" or an empty field means leave that parameter out, so "Hi|0|0" posts only the message
        // "Hi".
        if( !strImageURL.equals("0") && !strImageURL.equals("") )
            params.putString("picture", strImageURL);
        if( !strCaption.equals("0") && !strCaption.equals("") )
            params.putString("link", strCaption);
        
        // The outcome is shown only as a toast; nothing is sent back to native code.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.e("facebook", "fb_publish");

                        if (response.getError() == null) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                            "send share success",
                                            Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                            "send share failed",
                                            Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ).executeAsync();
        
    }
    
    /**
     * Only the third pipe field is used, as the shared URL; the first two only have to be present
     * for the three-field check.
     */
    public static void requestShareLink(String strParam, int nSocialtype)
    {
        if (!mSDKInited)
            return;
        
        String[] list = strParam.split("\\|");
        if( list.length < 3 )
            return;
        
        // 记录下本次调用的类型
        mLastNDKCommandType = nSocialtype;
        
        // Mode 2 stays set while a login started by this call runs, so that login replays the
        // share; it is cleared once a token is in place.
        m_logintype = 2;
        if( !FaceBookSDK.haveLoginToken(CommandType.EM_COMMAND_SHARELINK, strParam) )
            return;
        m_logintype = 0;
        
        ShareLinkContent shareLinkContent = 
                new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(list[2]))              
                .build();
        
        // Each call builds a new dialog registered on the shared callbackManager; only success is
        // reported to native code, as code 1 with an empty string, while cancel and error are only
        // logged.
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(callbackManager, 
                new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "requestShareLink:onSuccess");
                        NDKPlatform.doNativeSocialtoLua(1, "");
                    }
                    @Override
                    public void onCancel() {
                        Log.d(TAG, "requestShareLink:onCancel");
                    }
                    @Override
                    public void onError(FacebookException e) {
                        Log.d(TAG, "requestShareLink:onError" + e.getMessage());
                    }
            }
        );
        
        // If the dialog cannot show this content, nothing happens and no callback fires.
        if( shareDialog.canShow(shareLinkContent))
            shareDialog.show(shareLinkContent);
    }
    /**
     * Also the target of the code-2 login rerun, so after a login this fixed link is shared rather
     * than the parameters of the call that started the login.
     */
    public static void postPhoto()
    {
    	requestShareLink("0|0|https://play.google.com/store/apps/details?id=com.solbelor.midemex.slggameglobal", 0);
    }
	/**
	 * Login rerun code: 0 none, 1 profile, 2 share, 3 friends; set just before a token check and
	 * cleared after it passes or by the login callback.
	 */
	private static int m_logintype=0;
}
