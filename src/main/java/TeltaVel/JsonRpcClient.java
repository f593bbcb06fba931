/*
 * Sends RPC calls as HTTP POSTs to the base URL plus a method name, using settings from an
 * RpcConfig. The constructor builds a client with timeouts, a charset and no connection reuse.
 * invoke posts the parameter string as the body, returns the response body on status 200, and
 * throws IOException for any other status. setBaseUrl changes the target of later calls.
 */
package TeltaVel;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class JsonRpcClient implements RpcChannel
{
	protected DefaultHttpClient httpClient;
	/**
	 * Copied from the config in initClient. setBaseUrl replaces it, but a later initClient sets it
	 * back to the config's URL.
	 */
	protected String baseUrl;
	protected RpcConfig config;
	
	/**
	 * The config must override getBaseUrl, because the plain RpcConfig version throws
	 * UnsupportedOperationException.
	 */
	public JsonRpcClient(RpcConfig config) throws URISyntaxException
	{
		this.config = config;
		initClient();
	}

	protected void initClient()
	{
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, config.getEncoding());
		HttpConnectionParams.setConnectionTimeout(params, config.getConnectTimeout());
		// The same value serves as both connect and read timeout, 5000 ms by default.
		HttpConnectionParams.setSoTimeout(params, config.getConnectTimeout());
		HttpConnectionParams.setTcpNoDelay(params, true);
		baseUrl = config.getBaseUrl();
		httpClient = new DefaultHttpClient(params);
		// Each request opens a fresh connection, because none are kept for reuse.
		httpClient.setReuseStrategy(new NoConnectionReuseStrategy());
		
		LoggerHolder.logger.log(JsonRpcClient.class, "create rpc http channel instance,base url:" + baseUrl);
	}
	
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}
	
	public String invoke(String method, String params) throws IOException, URISyntaxException
	{
	    // Plain concatenation, so baseUrl needs a trailing slash: ".../ads-server/" plus "list"
	    // gives ".../ads-server/list".
	    URI uri = new URI(baseUrl+method);
	    LoggerHolder.logger.log(JsonRpcClient.class, "invoke json rpc call to url:" + uri.toString());
	    HttpPost post = new HttpPost(uri);
	    post.setEntity(new StringEntity(params, config.getEncoding()));
	    post.setHeader("Content-Type", config.getContentType());
	    post.setHeader("Content-Encoding", config.getEncoding());
	    // Rebuilding the client here also resets baseUrl from the config, but this call's URI is
	    // already built.
	    if(httpClient == null){
	    	initClient();
	    }
	    HttpResponse response = httpClient.execute(post);
	    
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			return EntityUtils.toString(response.getEntity(), config.getEncoding());
		}else {
			// Aborting releases the connection without reading the error body.
			post.abort();
			LoggerHolder.logger.log(JsonRpcClient.class, "invoke json rpc call failed:" + response.getStatusLine() + ",Error Code:" + response.getStatusLine().getStatusCode());
			throw new IOException("Network Error:" + response.getStatusLine()
					+ ",Error Code:" + response.getStatusLine().getStatusCode());
		}		
	}
}
