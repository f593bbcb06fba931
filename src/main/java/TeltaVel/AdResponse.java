/*
 * Plain holder for a server reply: status code, message, banner list, and optional message and
 * upgrade details.
 */
package TeltaVel;

import com.solbelor.rpc.ads.model.GameAdBanner;

import java.util.List;

public class AdResponse
{
	public int code;
	public String message;
	public List<GameAdBanner> banners;
	public MessageInfo messageInfo;
	public UpgradeInfo upgradeInfo;
}
