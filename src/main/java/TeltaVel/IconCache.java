/*
 * Reads and writes image files under .gameAd on external storage. loadDrawable takes a full path.
 * saveIcon and getIcon take a name relative to .gameAd/icon and refuse any name that resolves
 * outside it. Icons are saved as PNG and replace any earlier file.
 */
package TeltaVel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IconCache
{
	protected static final Drawable loadDrawable(String file)
	{
		File f = new File(file);
		// The parent folder is created even on a read, so a missing image still leaves the folder
		// in place. A file that does not exist yields null.
		FileDownloader.createParentDirs(f);
		if (f.exists()) {
			return Drawable.createFromPath(file);
		}
		
		return null;
	}
	
	public static final void saveIcon(String file, Bitmap bitmap)
	{
		if (bitmap == null) {
			return;
		}
		
		String fileName = Environment.getExternalStorageDirectory() + "/.gameAd/icon/" + file;
		File f = new File(fileName);
		// The canonical check rejects names such as "../x" that would leave the icon folder.
		if (!isInIconDir(f)) {
			return;
		}
		FileDownloader.createParentDirs(f);
		FileOutputStream out = null;
		
		try {
			if (f.exists()) {
				// The old file is deleted first so the new PNG fully replaces it.
				f.delete();
			}
			
			f.createNewFile();
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static final Bitmap getIcon(String file)
	{
		String fileName = Environment.getExternalStorageDirectory() + "/.gameAd/icon/" + file;
		File f = new File(fileName);
		if (!isInIconDir(f)) {
			return null;
		}
		FileDownloader.createParentDirs(f);
		if (f.exists()) {
			// decodeFile returns null when the file is not a decodable image.
			return BitmapFactory.decodeFile(fileName);
		}
		
		return null;
	}
	
	private static boolean isInIconDir(File f)
	{
		try {
			// The trailing separator keeps a sibling such as "iconX" from passing the test; an
			// IOException counts as outside.
			String base = new File(Environment.getExternalStorageDirectory(), ".gameAd/icon").getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
