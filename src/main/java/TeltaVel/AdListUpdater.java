/*
 * Downloads an ad's poster image into the .gameAd folder on external storage, naming the file
 * after the package and the orientation. It then puts the ad at the front of the given list unless
 * an ad with the same package name is already there. The path must resolve inside that folder
 * before anything is downloaded.
 */
package TeltaVel;

import android.content.Context;
import android.os.Environment;

import com.solbelor.bannerad.load.GameAD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AdListUpdater
{
	private boolean portrait;
	
	public AdListUpdater(Context context, boolean portrait)
	{
		this.portrait = portrait;
	}
	
	/**
	 * 下载海报图并更新广告列表
	 * @param ad
	 * @param ads
	 */
	public void cacheAd(GameAD ad, ArrayList<GameAD> ads)
	{
		if (ad == null) {
			return;
		}
		
		// Package "com.x" in portrait gives <external>/.gameAd/com.x_PORTRAIT.jpg;
		// AdStorage.getDrawable reads back with the same naming.
		String filePath = Environment.getExternalStorageDirectory() + "/.gameAd/" + ad.packageName;
		if (portrait) {
			filePath += "_PORTRAIT.jpg";
		} else {
			filePath += "_LANDSCAPE.jpg";
		}
		
		try {
			File baseDir = new File(Environment.getExternalStorageDirectory(), ".gameAd");
			// A package name whose canonical path leaves .gameAd, for example through "..", is
			// dropped without any download or list change.
			if (!isInsideDir(baseDir, new File(filePath))) {
				return;
			}
			
			// Override is true, so an existing image is always replaced. A failed download throws
			// IOException, which skips the list update below.
			FileDownloader.download(ad.imageLink, filePath, true);
			boolean isAdd = true;
			for (GameAD gameAd : ads) {
				if (gameAd.packageName.equals(ad.packageName)) {
					isAdd = false;
					break;
				}
			}
			
			if (isAdd) {
				// Index 0 puts newly cached ads first; a package name already in the list is never
				// added twice.
				ads.add(0, ad);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The appended separator makes a sibling folder such as ".gameAdX" fail the prefix test.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
}
