/*
 * Sends form-style POST requests to the shared UPLOAD_URL and returns the response body as a
 * string. loginOfPost builds its own body from an app key, while actionOfPost sends whatever text
 * the caller gives. Both use the same connection setup, read the reply through
 * getStringFromInputStream and disconnect in finally. UPLOAD_URL must be set before either call;
 * any failure, including a missing URL, is caught and gives a null result.
 */
package com.midemex.beenpc.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadUtils {
	
	
	/**
	 * Target of every request here; it is read anew on each call, so changing it affects only
	 * later requests.
	 */
	public static String UPLOAD_URL;

    
    public static String loginOfPost(String appKey){
    	URL url = null;
    	HttpURLConnection connection = null;
		try {
			url = new URL(UPLOAD_URL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			// A read timeout of 5 s and a connect timeout of 10 s; hitting either throws, the
			// exception is caught below, and the method returns null.
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(10000);
			connection.setDoOutput(true);
			
			// The form body is built by plain concatenation, so appKey is sent without URL encoding.
			String data = "action=session&app_key="+appKey;
			OutputStream os = connection.getOutputStream();
			os.write(data.getBytes(), 0, data.getBytes().length);
			os.flush();
			os.close();
			
			// getResponseCode sends the request and waits for the reply. Only 200 counts as
			// success; any other code, including other 2xx codes, is logged and the method falls
			// through to return null.
			int actionCode = connection.getResponseCode();
			String respContent = null;
			if(actionCode == HttpURLConnection.HTTP_OK){
				InputStream is = connection.getInputStream();
				respContent = getStringFromInputStream(is);
				return respContent;
			}else{
				Log.i("OpenUDID", "访问失败"+actionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			if(connection != null){
				connection.disconnect();
			}
		}
    	return null;
   }
    
    /**
     * Same flow as loginOfPost, but content is written as given, so the caller must supply a fully
     * formatted body; a null content throws inside the try and yields null.
     */
    public static String actionOfPost(String content){
    	URL url = null;
    	HttpURLConnection connection = null;
		try {
			url = new URL(UPLOAD_URL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(10000);
			connection.setDoOutput(true);
			

			OutputStream os = connection.getOutputStream();
			os.write(content.getBytes(), 0, content.getBytes().length);
			os.flush();
			os.close();
			
			int actionCode = connection.getResponseCode();
			String respContent = null;
			if(actionCode == HttpURLConnection.HTTP_OK){
				InputStream is = connection.getInputStream();
				respContent = getStringFromInputStream(is);
				return respContent;
			}else{
				Log.i("OpenUDID", "访问失败"+actionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			if(connection != null){
				connection.disconnect();
			}
		}
    	return null;
    }
    

   
    
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at once
	 * with the platform default charset, so a multibyte character split across two chunks still
	 * decodes whole.
	 */
	private static String getStringFromInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        in.close();
    	String respContent = os.toString();
    	os.close();
		return respContent;
	}
	
	/**
	 * Ignores both contexts and always returns 0.
	 */
	public static int doUploadString(Context pContext, Context pJContext) {
		return 0;
	}
	
	
	
}
