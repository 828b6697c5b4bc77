/*
 * Lets the user pick an avatar image from the album or the camera and sends it to a 1:1 crop. The
 * constructor builds a three-entry SelectDialog whose first two entries call openAlbum or
 * openCamera. Each of these first sets photoFile to a new timestamped path in the bitmap cache,
 * then starts an activity with request code 9 or 8. The host must forward results to
 * onActivityResult, which finds the image and starts CropImageActivity with request code 10, using
 * photoFile as the save path. The context is cast to Activity for every launch.
 */
package com.melmemex.sdk_oversea.ui.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melmemex.sdk_oversea.cache.BitmapCaches;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.view.SelectDialog;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;
import com.melmemex.sdk_oversea.util.avatar.CropImageActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 头像选择处理
 */
public final class PhotoSelectHelper {
	private SelectDialog dialog;
	private String[] options;
	/**
	 * Set before each album or camera launch. It serves both as the camera's output file and as
	 * the crop's save path.
	 */
	private File photoFile;
	private Context context;
	private ArrayList<String> imagePaths = new ArrayList<String>();

	public PhotoSelectHelper(Context context) {
		this.context = context;
		options = new String[] {
				ResourceUtil.getResourceString(this.context,
						"PhotoSelect_album"),
				ResourceUtil.getResourceString(this.context,
						"PhotoSelect_camera"),
				ResourceUtil.getResourceString(this.context,
						"PhotoSelect_cancel") };
		dialog = new SelectDialog(this.context, options);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {
			@Override
			public final void onItemSelected(int index) {
				// Index 2, the cancel entry, matches no case, so nothing is launched.
				switch (index) {
				case 0:
					openAlbum();
					break;
				case 1:
					openCamera();
					break;
				}
			}
		});
	}

	public final void show() {
		dialog.show();
	}

	/**
	 * No result code is passed in, so filtering out cancelled results is left to the caller. Only
	 * codes 9 and 8 are handled.
	 */
	public final void onActivityResult(int requestCode, Intent intent) {
		switch (requestCode) {
		case 9:
			Uri uri = intent.getData();
			Logger.debug("PhotoSelect", "get image from album, path:" + uri);
			// Uris whose scheme names a storage or file location are checked on disk before
			// cropping. Any other uri goes straight to crop.
			if (uri.toString().startsWith("storage:")
					|| uri.toString().startsWith("file:")) {
				boolean available = false;
				// For example, the uri "file:/sdcard/a.jpg" gives the path "/sdcard/a.jpg", which
				// must exist before cropping. An empty path or a missing file shows a toast
				// instead.
				String imagePath = uri.getPath();
				if (TextUtils.isEmpty(imagePath)) {
					ToastUtils.getInstance(context)
							.showToast(ResourceUtil.getResourceString(context,
									"PhotoSelect_5"));
				} else {
					if (new File(imagePath).exists()) {
						available = true;
					} else {
						ToastUtils.getInstance(context).showToast(
								ResourceUtil.getResourceString(context,
										"PhotoSelect_6"));
					}
				}
				if (available) {
					cropImage(uri);
				}
			} else {
				cropImage(intent.getData());
			}
			break;
		case 8:
			// The camera writes to photoFile through EXTRA_OUTPUT, so code 8 reads that file and
			// never the result intent.
			if (photoFile != null)
				cropImage(Uri.fromFile(photoFile));
			break;
		}
	}

	private void cropImage(Uri uri) {
		try {
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("scale", true);
			// Relies on photoFile having been set by openAlbum or openCamera before the result
			// arrived.
			intent.putExtra("save-path", photoFile.getAbsolutePath());
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// Together with the 1:1 aspect, this asks the crop for a 96 by 96 square that is
			// written to save-path rather than returned as data.
			intent.putExtra("outputX", 96);
			intent.putExtra("outputY", 96);
			intent.putExtra("return-data", false);
			intent.putExtra("image-path", StringUtils.getPathFromUri(uri));
			((Activity) context).startActivityForResult(intent, 10);
		} catch (Exception e) {
			Logger.error("PhotoSelect", e.getMessage() + "\n" + e.getCause());
			ToastUtils.getInstance(context).showToast(
					ResourceUtil.getResourceString(context, "PhotoSelect_4"));
		}
	}

	private static String createImagePath() {
		// The name has only one-second resolution. For example, 12345678 ms becomes "12345.jpg",
		// so two picks within the same second share one file.
		String imageName = (System.currentTimeMillis() / 1000) + ".jpg";
		return BitmapCaches.getCachePath() + imageName;
	}

	public final void openCamera() {
		try {
			photoFile = new File(createImagePath());
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			((Activity) context).startActivityForResult(photoIntent, 8);
		} catch (ActivityNotFoundException e) {
			ToastUtils.getInstance(context).showToast(
					ResourceUtil.getResourceString(context,
							"PhotoSelect_no_camera_app"));
		}
	}

	public final void openAlbum() {
		try {
			photoFile = new File(createImagePath());
			Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
			// Limits the picker to content stored on the device.
			albumIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			albumIntent.setType("image/*");
			((Activity) context).startActivityForResult(albumIntent, 9);
		} catch (ActivityNotFoundException e) {
			ToastUtils.getInstance(context).showToast(
					ResourceUtil.getResourceString(context,
							"PhotoSelect_no_album_app"));
		}
	}
}
