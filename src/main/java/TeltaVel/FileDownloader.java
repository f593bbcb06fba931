/*
 * Static helpers that fetch a URL into a local file, create parent folders, and pull a package
 * name out of a query-like string. download opens the connection first, then prepares the target
 * file, then copies the body in 5 KB chunks. The stream and the connection are closed on every
 * exit path.
 */
package TeltaVel;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader
{
	public static String extractPackageName(String fileName)
	{
		// "id=com.x" and "id=com.x&h=1" both give "com.x". "com.x&id=1" also gives "com.x",
		// because its '=' comes after the '&'. A string with neither character is returned
		// unchanged.
		int ampersandIndex = fileName.indexOf('&');
		int eqIndex = 0;
		if (ampersandIndex == -1) {
			eqIndex = fileName.indexOf('=');
			if (eqIndex != -1) {
				fileName = fileName.substring(eqIndex + 1);
			}
			
			return fileName;
		} else {
			eqIndex = fileName.indexOf('=');
			if (eqIndex != -1 && eqIndex < ampersandIndex) {
				fileName = fileName.substring(eqIndex + 1, ampersandIndex);
			} else {
				fileName = fileName.substring(0, ampersandIndex);
			}
		}
		
		return fileName;
	}
	
	public static void createParentDirs(File file)
	{
		// getAbsoluteFile gives a relative path a parent folder to create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
	}
	
	public static void download(String link, String savePath, boolean override) throws IOException
	{
		Log.v("", "download start");
		HttpURLConnection conn = null;
		DataInputStream dis = null;
		FileOutputStream fos = null;
		
		try {
			URL url = new URL(link);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			try {
				// HttpURLConnection throws FileNotFoundException for error statuses such as 404.
				// It is rethrown as a plain IOException so callers handle a single type.
				dis = new DataInputStream(new BufferedInputStream(conn.getInputStream()));
			} catch (FileNotFoundException e) {
				throw new IOException();
			}
			
			// This is -1 when the server sends no length, so an existing file never matches it and
			// is replaced.
			int fileSize = conn.getContentLength();
			
			File file = new File(savePath);
			FileDownloader.createParentDirs(file);
			if (file.exists()) {
				// an existing file of the same size is kept unless overriding is requested
				if (!override && file.length() == fileSize) {
					// The finally block still closes the stream and the connection on this early
					// return.
					return;
				} else {
					file.delete();
				}
			}
			
			file.createNewFile();
			fos = new FileOutputStream(file);
			
			int readLength = 0;
			byte[] buffer = new byte[1024 * 5];
			
			while (true) {
				// A read of 0 bytes keeps looping; only -1 at end of stream stops it.
				readLength = dis.read(buffer, 0, 1024 * 5);
				if (readLength < 0) {
					break;
				}
				
				fos.write(buffer, 0, readLength);
			}
			
			Log.v("", "download finish");
		} finally {
			if (fos != null) {
				fos.close();
			}
			
			if (dis != null) {
				dis.close();
			}
			
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
