/*
 * Default RPC settings: a content type, UTF-8 and a 5000 ms timeout. Subclasses must supply
 * getBaseUrl, which throws here.
 */
package TeltaVel;

public class RpcConfig
{
	public String getContentType()
	{
		return "application/x-adrpc";
	}
	
	public String getEncoding()
	{
		return "UTF-8";
	}
	
	public int getConnectTimeout()
	{
		return 5000;
	}
	
	public String getBaseUrl()
	{
		throw new UnsupportedOperationException();
	}
}
