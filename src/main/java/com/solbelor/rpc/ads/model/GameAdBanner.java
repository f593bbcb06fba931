/*
 * Turns the server's ads array into banners, keeping the array's order.
 */
package com.solbelor.rpc.ads.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the ad server's "ads" array.
 */
public class GameAdBanner {
	public String packageName;
	public String marketLink;
	public String httpLink;
	public String imageLink;

	public static List<GameAdBanner> initGameAdBannersFromJSONArray(JSONArray jsonArray) throws JSONException {
		List<GameAdBanner> banners = new ArrayList<GameAdBanner>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			GameAdBanner banner = new GameAdBanner();
			// getString throws JSONException when a key is missing, so one incomplete entry fails
			// the whole list and nothing partial is returned.
			banner.packageName = json.getString("packageName");
			banner.marketLink = json.getString("marketLink");
			banner.httpLink = json.getString("httpLink");
			banner.imageLink = json.getString("imageLink");
			banners.add(banner);
		}
		return banners;
	}
}
