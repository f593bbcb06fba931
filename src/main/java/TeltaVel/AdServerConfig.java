/*
 * RPC settings for the ad server: a base URL that can be switched to a second host, a JSON content
 * type and UTF-8 encoding.
 */
package TeltaVel;

public class AdServerConfig extends RpcConfig
{
	protected String baseUrl = "http://ads.adserver.example:8080/ads-server/";
	
	/**
	 * Call this before building a JsonRpcClient, because the client reads the base URL when it
	 * initializes.
	 */
	public void useAmazonServer()
	{
		baseUrl = "http://amazonads.adserver.example:8080/ads-server/";
	}
	
	@Override
	public String getBaseUrl()
	{
		return baseUrl;
	}
	
	@Override
	public String getContentType()
	{
		return "text/json";
	}
	
	@Override
	public String getEncoding()
	{
		return "UTF-8";
	}
}
