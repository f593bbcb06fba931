/*
 * Posts form-encoded requests to a login server and parses its JSON reply into an ApiResult. Each
 * public action picks a type string and calls one of three SendRequest overloads, which differ
 * only in the form fields they send. Each overload resets the ApiResult, runs the request and
 * copies the decoded reply fields into values. It returns the result code, which in most paths is
 * also stored in apiResult.result.
 */
package com.midemex.midemexHttp;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SgameApi {
    /**
     * Default endpoint, replaced when the constructor receives a non-null URL.
     */
    protected String serverUrl = "https://login-server.example:20015/login.ashx";
    
    public SgameApi(String myServerUrl){
    	if(myServerUrl != null){
    		serverUrl = myServerUrl;
    	}
    }
    /**
     * Return codes: the server's numeric result on a 200 reply (0 when the reply has none), -101
     * for an empty body, -100 when any exception is thrown, and 0 for any other status. On the
     * exception and non-200 paths, values is null and message holds the exception text or null.
     */
    public int SendRequest(String type, String username, String password, ApiResult apiResult) {
	    apiResult.result = 0;
	    apiResult.message = null;
	    apiResult.values = null;
        String errmsg = null;
        try {
        	HttpPost httpPost = new HttpPost(serverUrl);  
            List<NameValuePair> params = new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));

            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
            	String result= EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            	Log.i("HttpPost", "HttpPost方式请求成功，返回数据如下：");
            	// This return skips the assignments below, so apiResult.result stays 0 and values
            	// stays null even though -101 is returned.
            	if ("".equals(result)){
            		return -101;
            	}
            	// splitQuery returns a non-null map, which is empty when the body is not a JSON
            	// object.
            	Map<String, String> mapValues = splitQuery(result);
                apiResult.values = mapValues;
            	if(mapValues != null){
            		String str = mapValues.get("result");
                	Log.i("str==", String.valueOf(str));
            		// A missing result key leaves the code at 0. A non-numeric one makes parseInt
            		// throw, which the catch below turns into -100.
            		if(str != null)
            		    apiResult.result = Integer.parseInt(str);
                    apiResult.message = mapValues.get("message");
            	}
                return apiResult.result;
            } 
            else{
	            Log.i("HttpPost","HttpPost方式请求失败");  
            }
        }
        catch (Exception e) {
            errmsg = e.getMessage();
            apiResult.result = -100;
        	System.out.println(e);
        	e.printStackTrace();
        }
        apiResult.message = errmsg;
        apiResult.values = null;
        return apiResult.result;
    }
    /**
     * Same flow and return codes as the credentials overload, but it sends only type and deviceid;
     * Fast uses it.
     */
    public int SendRequest(String type, String deviceid, ApiResult apiResult) {
	    apiResult.result = 0;
	    apiResult.message = null;
	    apiResult.values = null;
        String errmsg = null;
        try {
        	HttpPost httpPost = new HttpPost(serverUrl );  
            List<NameValuePair> params = new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("type", type));  
            params.add(new BasicNameValuePair("deviceid", deviceid));  
            
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
            	String result= EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            	Log.i("HttpPost", "HttpPost方式请求成功，返回数据如下：");  
            	if ("".equals(result)){
            		return -101;
            	}
            	Map<String, String> mapValues = splitQuery(result);
                apiResult.values = mapValues;
            	if(mapValues != null){
            		String str = mapValues.get("result");
                	Log.i("str==", String.valueOf(str));
            		if(str != null)
            		    apiResult.result = Integer.parseInt(str);
                    apiResult.message = mapValues.get("message");
            	}
                return apiResult.result;
            } 
            else{
	            Log.i("HttpPost","HttpPost方式请求失败");  
            }
        } catch (Exception e) {
            errmsg = e.getMessage();
            apiResult.result = -100;
            System.out.println(e);
            e.printStackTrace();
        }
        apiResult.message = errmsg;
        apiResult.values = null;
        return apiResult.result;
    }
    /**
     * Same flow and codes again, sending four fields. Here the device field is named deviceId,
     * with a capital I, unlike the two-field overload.
     */
    public int SendRequest(String type, String deviceid, String username, String password, ApiResult apiResult) {
	    apiResult.result = 0;
	    apiResult.message = null;
	    apiResult.values = null;
        String errmsg = null;
        try {
        	HttpPost httpPost = new HttpPost(serverUrl);  
            List<NameValuePair> params = new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("type", type));  
            params.add(new BasicNameValuePair("deviceId", deviceid));  
            params.add(new BasicNameValuePair("username", username));  
            params.add(new BasicNameValuePair("password", password));  
            
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
            	String result= EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            	Log.i("HttpPost", "HttpPost方式请求成功，返回数据如下：");  
            	if ("".equals(result)){
            		return -101;
            	}
            	Map<String, String> mapValues = splitQuery(result);
                apiResult.values = mapValues;
            	if(mapValues != null){
            		String str = mapValues.get("result");
                	Log.i("str==", String.valueOf(str));
            		if(str != null)
            		    apiResult.result = Integer.parseInt(str);
                    apiResult.message = mapValues.get("message");
            	}
                return apiResult.result;
            } else{
	            Log.i("HttpPost","HttpPost方式请求失败");  
            }
    	} catch (Exception e) {
            errmsg = e.getMessage();
            apiResult.result = -100;
            System.out.println(e);
        	e.printStackTrace();
        }
        apiResult.message = errmsg;
        apiResult.values = null;
        return apiResult.result;
    }
    /**
     * Parses the body as a JSON object and URL-decodes five fields into an ordered map, storing
     * uid under the key userid; absent fields become empty strings. For example,
     * {"result":"1","uid":"42","username":"a%20b"} gives result "1", userid "42", username "a b",
     * and message and passport "". On any failure it prints the error and returns whatever was
     * already put, possibly nothing.
     */
    public static Map<String, String> splitQuery(String result) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        try {
            JSONObject parser = new JSONObject(result);
            String uname = "";
            String uid = "";
            String result1 = "";
            String msg = "";
            String passport = "";
            if (parser.has("username"))
               uname = parser.getString("username");
            if (parser.has("uid"))
                uid = parser.getString("uid");
            if (parser.has("result"))
                result1 = parser.getString("result");
            if (parser.has("message"))
                msg = parser.getString("message");
            if (parser.has("passport"))
                passport = parser.getString("passport");
            
            Log.i("result==", result1);
            Log.i("msg==", msg);
            query_pairs.put("username", java.net.URLDecoder.decode(uname, "UTF-8"));
            query_pairs.put("userid", java.net.URLDecoder.decode(uid, "UTF-8"));
            query_pairs.put("result", java.net.URLDecoder.decode(result1, "UTF-8"));
            query_pairs.put("message", java.net.URLDecoder.decode(msg, "UTF-8"));
            query_pairs.put("passport", java.net.URLDecoder.decode(passport, "UTF-8"));
        } 
        catch (Exception e) {
        	System.out.println(e);
        }
        return query_pairs;
     }
    public int Login(String username, String password, ApiResult apiResult){
    	return SendRequest("login", username, password, apiResult);
    }

    public int Register(String username, String password, ApiResult apiResult){
    	return SendRequest("register", username, password, apiResult);
    }

    public int Fast(String deviceid, ApiResult apiResult){
    	// Sends the device id with type faster; FastLoginCallable treats a return of 1 as success.
    	return SendRequest("faster", deviceid, apiResult);
    }

    public int Bind(String deviceid, String username, String userid, ApiResult apiResult){
    	// Passes userid as the password field of the four-field overload.
    	return SendRequest("bind", deviceid, username, userid, apiResult);
    }

    public int AddCardTicket(String orderId, int userId, int playerId, int serverId, String serial, String pincode, String typeCard, ApiResult apiResult){
        String.format("userId=%d&playerId=%d&serverId=%d&serial=%s&pincode=%s&typeCard=%s&partnerId=%d", userId, playerId, serverId, URLEncoder.encode(serial), URLEncoder.encode(pincode), typeCard);
    	// Sends type pay with empty username and password through the credentials overload.
    	return SendRequest("pay", "", "", apiResult);
    }

    public int ChangePassUser(String userName, String oldPassword, String newPassword, ApiResult apiResult){
        String.format("userName=%s&oldPassword=%s&newPassword=%s", URLEncoder.encode(userName), URLEncoder.encode(oldPassword), URLEncoder.encode(newPassword));
    	// Sends type change with empty username and password through the credentials overload.
    	return SendRequest("change", "", "", apiResult);
    }
}
