package com.melmemex.sdk_oversea.util.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.melmemex.sdk_oversea.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picked photo for the avatar, without a screen of its own. It reads "image-path" (a
 * file path or a content:// uri), cuts the largest centred area of aspect aspectX:aspectY, scales
 * it to outputX x outputY and writes it to "save-path" (PNG for a .png name, else JPEG). The
 * result is RESULT_OK with "save-path", or RESULT_CANCELED when the image cannot be read or
 * written.
 */
public class CropImageActivity extends Activity {
    private static final String TAG = "CropImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("image-path");
        String savePath = intent.getStringExtra("save-path");
        int aspectX = Math.max(1, intent.getIntExtra("aspectX", 1));
        int aspectY = Math.max(1, intent.getIntExtra("aspectY", 1));
        int outputX = intent.getIntExtra("outputX", 96);
        int outputY = intent.getIntExtra("outputY", 96);

        int result = RESULT_CANCELED;
        Intent data = null;
        try {
            Bitmap source = decode(imagePath, Math.max(outputX, outputY));
            if (source != null && savePath != null) {
                Bitmap cropped = crop(source, aspectX, aspectY);
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
                save(scaled, savePath);
                result = RESULT_OK;
                data = new Intent().putExtra("save-path", savePath);
            } else {
                Logger.error(TAG, "cannot read image: " + imagePath);
            }
        } catch (IOException e) {
            Logger.error(TAG, "crop failed: " + e);
        }
        setResult(result, data);
        finish();
    }

    /** Decodes the image, sampled down while both sides stay at least minSize. */
    private Bitmap decode(String path, int minSize) throws IOException {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(path);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= minSize && options.outHeight / (sample * 2) >= minSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = open(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private InputStream open(String path) throws IOException {
        if (path.startsWith("content:")) {
            InputStream in = getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new IOException("no stream for " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }

    /** The largest centred part of the bitmap with the given aspect ratio. */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    private static void save(Bitmap bitmap, String savePath) throws IOException {
        Bitmap.CompressFormat format = savePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(savePath);
        try {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("cannot encode " + savePath);
            }
        } finally {
            out.close();
        }
    }
}
