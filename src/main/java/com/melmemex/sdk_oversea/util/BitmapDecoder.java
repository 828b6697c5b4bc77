package com.melmemex.sdk_oversea.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes cached image files.
 */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** The decoded bitmap, or null when the file is missing or not an image. */
    public static Bitmap decodeFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
