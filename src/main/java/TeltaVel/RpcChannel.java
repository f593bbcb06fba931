/*
 * Contract for sending a named call with a string body to a settable base URL and getting back the
 * reply text.
 */
package TeltaVel;

import java.io.IOException;
import java.net.URISyntaxException;

public interface RpcChannel
{
	public void setBaseUrl(String baseUrl);
	
	public String invoke(String method, String params) throws URISyntaxException, IOException;
}
