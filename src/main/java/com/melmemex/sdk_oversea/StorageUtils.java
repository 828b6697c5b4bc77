/*
 * File helpers for the SDK's working directory and for moving files into the bitmap cache.
 */
package com.melmemex.sdk_oversea;

import android.content.Context;
import android.os.Environment;

import com.melmemex.sdk_oversea.cache.BitmapCaches;
import com.melmemex.sdk_oversea.util.FileNameUtils;

import java.io.File;

public final class StorageUtils {
	private static String cachedDirPath = "";

	/**
	 * Recomputed on every call. With external storage mounted, a folder there is used and created.
	 * Otherwise the app data directory is used.
	 */
	public static String getSdkDirectory(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cachedDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/oversealaohulib/";
			createDirectory(cachedDirPath);
		} else {
			cachedDirPath = context.getFilesDir().getParent()
					+ File.separator;
		}

		return cachedDirPath;
	}

	/**
	 * A null path throws; a missing directory is created after any missing parents, an existing
	 * path is left alone, and the results of mkdirs and mkdir are not checked.
	 */
	public static void createDirectory(String path) {
		if (path == null)
			throw new IllegalArgumentException(
					"createNewDir dirPath is Null");

		File file = new File(path);

		if (!file.exists()) {
			File parent = file.getParentFile();
			if ((parent != null) && (!parent.exists()))
				parent.mkdirs();

			file.mkdir();
		}
	}

	public static boolean moveFile(String sourcePath, String destPath) {
		File file = new File(sourcePath);
		// The destination is the bitmap cache path plus a safe form of destPath; renameTo returns
		// false rather than throwing when the move fails, such as across filesystems.
		String to = BitmapCaches.getCachePath() + FileNameUtils.toSafeName(destPath);
		return file.renameTo(new File(to));
	}
}
