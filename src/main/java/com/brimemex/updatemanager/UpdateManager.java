/*
 * Runs one resource update per checkUpdate call on a worker thread and reports through volatile
 * fields that a poller reads. The worker reads the server address from an asset, fetches the
 * newest version number and compares it with the one kept in private preferences. Only a larger
 * number leads to a download into the cache folder, an unzip through ZipUtils into storageDir and
 * a store of the new number. Any IOException on that path ends the run with state -1.
 */
package com.brimemex.updatemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Checks the update server for a newer game resource package, downloads it and unzips it into the
 * game's storage folder. checkUpdate returns at once; Unity then polls the state:
 * mCurrentState is 0 while checking and downloading (mUpdateInfoProgress is the download's
 * percent), 1 while unzipping (ZipUtils.unZipProgress), 2 when the newest package is installed or
 * nothing was newer, and -1 when the check or the update failed. bUpdateState turns true when the
 * check has ended (state 2 or -1); initUpdateState clears it.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/** Asset holding url=<update server address>. */
	private static final String SETTINGS = "update.properties";
	private static final String PREFERENCES = "update_manager";
	private static final String KEY_VERSION = "resource_version";

	/**
	 * Static while the other state is per instance, so it is shared by every UpdateManager.
	 */
	public static volatile boolean bUpdateState = false;
	public volatile int mCurrentState = 0;
	public volatile int mUpdateInfoProgress = 0;

	private Context mContext;
	private int mPlatformId;
	private boolean mIsHd;

	public UpdateManager(Context context, int platformId, boolean isHd) {
		mContext = context.getApplicationContext();
		mPlatformId = platformId;
		mIsHd = isHd;
	}

	public void initUpdateState() {
		bUpdateState = false;
		mCurrentState = 0;
		mUpdateInfoProgress = 0;
		ZipUtils.unZipProgress = 0;
	}

	/**
	 * Starts the check on a background thread and returns.
	 */
	public void checkUpdate() {
		// Reset before the thread starts so a poller never sees the previous run's result.
		initUpdateState();
		new Thread(new Runnable() {
			public void run() {
				try {
					update();
					// Also reached when nothing was newer, so progress reads 100 in both end
					// cases.
					mUpdateInfoProgress = 100;
					mCurrentState = 2;
				} catch (IOException e) {
					Log.w(TAG, "Update failed", e);
					mCurrentState = -1;
				}
				// Written after mCurrentState; since both are volatile, a poller that sees true
				// also sees the final state.
				bUpdateState = true;
			}
		}, TAG).start();
	}

	private void update() throws IOException {
		// E.g. platform 7 with HD gives ?platform=7&hd=1; the same query goes to both the version
		// and the package requests.
		String query = "?platform=" + mPlatformId + "&hd=" + (mIsHd ? 1 : 0);
		String url = serverUrl();
		SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int installed = preferences.getInt(KEY_VERSION, 0);

		HttpURLConnection connection = open(url + "version" + query);
		int newest;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			// An empty reply or a non-number such as 5a makes parseInt throw, which becomes an
			// IOException and state -1.
			newest = Integer.parseInt(line == null ? "" : line.trim());
		} catch (NumberFormatException e) {
			throw new IOException("Bad version from the update server", e);
		} finally {
			connection.disconnect();
		}
		// E.g. with 3 installed, a reply of 3 or 2 returns here with nothing downloaded, and a
		// reply of 5 fetches version 5.
		if (newest <= installed)
			return;

		File zip = new File(mContext.getCacheDir(), "update.zip");
		connection = open(url + "package" + query + "&version=" + newest);
		try {
			// -1 when the server sends no length; progress then stays 0 until the download ends.
			long length = connection.getContentLengthLong();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(zip);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					// E.g. 500,000 of 2,000,000 bytes gives 25; min caps it at 100 if the server
					// sends more than it announced.
					if (length > 0)
						mUpdateInfoProgress = (int) Math.min(100, done * 100 / length);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		mUpdateInfoProgress = 100;

		mCurrentState = 1;
		try {
			ZipUtils.unZip(zip, storageDir());
		} finally {
			// The package is deleted whether the unzip succeeds or throws.
			zip.delete();
		}
		// Stored only after a full unzip, so a failed unzip leaves the old number and the next
		// check fetches the package again.
		preferences.edit().putInt(KEY_VERSION, newest).commit();
	}

	/** The game's own storage folder: external when there is one, else internal. */
	private File storageDir() {
		File dir = mContext.getExternalFilesDir(null);
		return dir != null ? dir : mContext.getFilesDir();
	}

	private String serverUrl() throws IOException {
		Properties settings = new Properties();
		InputStream in = mContext.getAssets().open(SETTINGS);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		return settings.getProperty("url");
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		// getResponseCode sends the request; anything but 200, including other 2xx codes, is a
		// failure.
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("Update server answered " + code + " for " + url);
		}
		return connection;
	}
}
