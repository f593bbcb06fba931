/*
 * A user message parsed from a server JSON object; every key except "dpn" is required.
 */
package TeltaVel;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo
{
	public String title;
	public String desc;
	public String httpLink;
	public String ownerPackageName;
	public int msgVersion;
	public String downloadPackageName;
	
	public static MessageInfo fromJson(JSONObject json) throws JSONException
	{
		MessageInfo messageInfo = new MessageInfo();
		// getString and getInt throw JSONException for a missing key, so lacking title, desc,
		// httpLink, msgVersion or ownerPackageName fails the whole parse.
		messageInfo.title = json.getString("title");
		messageInfo.desc = json.getString("desc");
		messageInfo.httpLink = json.getString("httpLink");
		messageInfo.msgVersion = json.getInt("msgVersion");
		messageInfo.ownerPackageName = json.getString("ownerPackageName");
		
		try {
			// "dpn" is optional; when it is absent, downloadPackageName stays null.
			messageInfo.downloadPackageName = json.getString("dpn");
		} catch (Exception e) {}
		
		return messageInfo;
	}
}
