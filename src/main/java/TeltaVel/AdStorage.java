/*
 * Keeps the list of game ads in private SharedPreferences and loads poster images from external
 * storage. The constructor reads the stored ads. saveGameADToJson writes an index key holding a
 * JSON array of package names, plus one JSON entry per package, and readAdsFromPrefs reverses that
 * layout. getAds returns the live list, so changes made by callers are seen by this object.
 */
package TeltaVel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.solbelor.bannerad.load.GameAD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStorage
{
	private Context context;
	private boolean portrait;
	private SharedPreferences prefs;
	/**
	 * Holds the last drawable returned by getDrawable; each call replaces it.
	 */
	private Drawable cachedDrawable = null;
	/**
	 * Filled once at construction and returned directly by getAds.
	 */
	private ArrayList<GameAD> ads = new ArrayList<GameAD>();
	
	public AdStorage(Context context, boolean portrait)
	{
		this.context = context;
		this.portrait = portrait;
		prefs = this.context.getSharedPreferences("game_ad_version_preference", Context.MODE_PRIVATE);
		
		initAds();
	}
	
	private void initAds()
	{
		loadAds();
	}
	
	private void loadAds()
	{
		try {
			readAdsFromPrefs();
		} catch (JSONException e) {
			ads.clear();
		}
	}
	
	public Drawable getDrawable(String packageName)
	{
		// Uses the same naming as AdListUpdater, so an image is found only if it was cached for
		// the same orientation.
		String filePath = Environment.getExternalStorageDirectory() + "/.gameAd/" + packageName;
		if (portrait) {
			filePath += "_PORTRAIT.jpg";
		} else {
			filePath += "_LANDSCAPE.jpg";
		}
		
		// Returns null for names that resolve outside .gameAd; loadDrawable also returns null when
		// the file is missing.
		if (!isInAdDir(new File(filePath))) {
			return null;
		}
		
		cachedDrawable = IconCache.loadDrawable(filePath);
		
		return cachedDrawable;
	}
	
	public ArrayList<GameAD> getAds()
	{
		return ads;
	}
	
	private static boolean isInAdDir(File f)
	{
		try {
			String base = new File(Environment.getExternalStorageDirectory(), ".gameAd").getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 写广告数据到prefs
	 * @param ads
	 * @throws JSONException
	 */
	public void saveGameADToJson(ArrayList<GameAD> ads) throws JSONException
	{
		JSONObject mainJson = new JSONObject();
		JSONArray packageNameArr = new JSONArray();
		// Each ad entry is committed under its package name, and the index is written last.
		// readAdsFromPrefs reads only the packages listed in that index.
		for (int i = 0; i < ads.size(); i++) {
			GameAD ad = ads.get(i);
			packageNameArr.put(ad.packageName);
			JSONObject json = new JSONObject();
			json.put("market_link_json_key", ad.marketLink);
			json.put("http_link_json_key", ad.httpLink);
			json.put("image_link_json_key", ad.imageLink);
			json.put("show_count_json_key", ad.showCount);
			prefs.edit().putString(ad.packageName, json.toString()).commit();
		}
		
		mainJson.put("package_name_json_key", packageNameArr);
		// Replaces the index. Entries for packages no longer listed stay in prefs but are never
		// read back.
		prefs.edit().putString("game_ad_package_name_json_arr", mainJson.toString()).commit();
	}

	/**
	 * 从prefs中读取广告数据
	 * @throws JSONException
	 */
	private void readAdsFromPrefs() throws JSONException
	{
		String packageNamesJsonVal = prefs.getString("game_ad_package_name_json_arr", "");
		JSONObject packageNameArrObject = new JSONObject(packageNamesJsonVal);
		JSONArray packageNameArr = packageNameArrObject.getJSONArray("package_name_json_key");
		int size = packageNameArr.length();
		for (int i = 0; i < size; i++) {
			GameAD ad = new GameAD();
			ad.packageName = packageNameArr.getString(i);
			String jsonVal = prefs.getString(ad.packageName, "");
			// If a listed package has no entry, this throws JSONException, and loadAds then clears
			// the whole list.
			JSONObject json = new JSONObject(jsonVal);
			ad.marketLink = json.getString("market_link_json_key");
			ad.httpLink = json.getString("http_link_json_key");
			ad.imageLink = json.getString("image_link_json_key");
			ad.showCount = json.getInt("show_count_json_key");
			
			// Ads are appended in index order, so they keep the order in which they were saved.
			ads.add(ad);
		}
	}
}
