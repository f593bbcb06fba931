/*
 * An app upgrade offer parsed from a server JSON object: texts, store and web links, owner
 * package, version and a force flag. Every key except "dpn" must be present, or fromJson throws
 * JSONException.
 */
package TeltaVel;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo
{
	public String title;
	public String desc;
	public String marketLink;
	public String httpLink;
	public String ownerPackageName;
	public boolean isForceUpgrade;
	public int upVersion;
	public String downloadPackageName;
	
	public static UpgradeInfo fromJson(JSONObject json) throws JSONException
	{
		UpgradeInfo upgradeInfo = new UpgradeInfo();
		upgradeInfo.title = json.getString("title");
		upgradeInfo.desc = json.getString("desc");
		upgradeInfo.marketLink = json.getString("marketLink");
		upgradeInfo.httpLink = json.getString("httpLink");
		upgradeInfo.ownerPackageName = json.getString("ownerPackageName");
		// getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter case.
		upgradeInfo.isForceUpgrade = json.getBoolean("isForceUpgrade");
		upgradeInfo.upVersion = json.getInt("upVersion");
		
		try {
			// A missing "dpn" leaves downloadPackageName null instead of failing the parse.
			upgradeInfo.downloadPackageName = json.getString("dpn");
		} catch (Exception e) {}
		
		return upgradeInfo;
	}
}
