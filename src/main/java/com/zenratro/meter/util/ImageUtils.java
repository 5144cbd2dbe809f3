/*
 * Reads an image's pixel size from its header without decoding the pixels. It then swaps width and
 * height when EXIF marks a quarter-turn rotation, so callers get the orientation in which the
 * image is displayed.
 */
package com.zenratro.meter.util;

import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * 获取原始图片的尺寸，主要是为了处理图片角度的问题
     *
     * @param path
     * @return
     */
    public static int[] getImageSize(String path) {
        // The 200x200 starting values are overwritten right after the bounds decode, so they never
        // reach the caller.
        int[] imageSize = new int[]{200, 200};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        imageSize[0] = options.outWidth;
        imageSize[1] = options.outHeight;

        int rotation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // If EXIF can't be read, the orientation stays ORIENTATION_NORMAL and no swap happens.
            rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 6、8 表示旋转了90°或270°，此时宽高互换
        if (rotation == ExifInterface.ORIENTATION_ROTATE_90 || rotation == ExifInterface.ORIENTATION_ROTATE_270) {
            imageSize[0] = options.outHeight;
            imageSize[1] = options.outWidth;
        }

        return imageSize;

    }
}
