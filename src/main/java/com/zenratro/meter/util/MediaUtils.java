/*
 * Lists images, videos and audio from the external MediaStore, and asks the media scanner to index
 * a file. Each load method queries on a new thread, newest modification first. It skips rows whose
 * file is missing or is 1024 bytes or smaller, builds a MediaModel per row, and hands the list to
 * the callback on the UI thread. Videos and audio also need a positive duration that doesn't
 * format as 00:00. The flag is 0 for images, 2 for videos and 1 for audio.
 */
package com.zenratro.meter.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenratro.meter.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {

    /**
     * 将文件添加到系统图库中
     *
     * @param context
     * @param path
     */
    public static void scanFile(Context context, String path) {
        // Null or empty paths are ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // After the scanner reports the file's content uri, that uri is also broadcast with
        // ACTION_MEDIA_SCANNER_SCAN_FILE.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                (path1, uri) -> {
                    Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScannerIntent.setData(uri);
                    context.sendBroadcast(mediaScannerIntent);
                });
    }

    /**
     * Also passed as the selection arguments, so each entry fills one placeholder built by
     * getSelectionArgsForSingleMimeType.
     */
    private static final String[] IMAGE_MIME_TYPES = new String[]{
            "image/jpeg",
            "image/png",
            "image/jpg",
            "image/bmp",
            "image/webp"
    };

    /**
     * Builds one equality test per type joined with or; for the five image types it yields
     * MIME_TYPE=? repeated five times. At least one type is needed, because the final =? is always
     * appended.
     */
    private static String getSelectionArgsForSingleMimeType(String[] mimeTypes) {
        StringBuilder selectionAll = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE); // =? or =? or =?....
        for (int i = 0; i < mimeTypes.length - 1; i++) {
            selectionAll.append("=? or ").append(MediaStore.MediaColumns.MIME_TYPE);
        }
        selectionAll.append("=?");
        return selectionAll.toString();
    }

    //加载所有图片
    public static void loadImages(Activity context, MediaCallback mediaCallback) {
        // A null activity or callback returns without starting a thread.
        if (context == null || mediaCallback == null) return;

        // Cursor reads and file checks run off the UI thread; the list is only handed over again
        // inside runOnUiThread.
        new Thread(() -> {
            ArrayList<MediaModel> mediaModels = new ArrayList<>();

            Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            };

            ContentResolver contentResolver = context.getContentResolver();
            // Only rows whose MIME type is one of IMAGE_MIME_TYPES come back, newest modification
            // first.
            Cursor cursor = contentResolver.query(
                    QUERY_URI,
                    projection,
                    getSelectionArgsForSingleMimeType(IMAGE_MIME_TYPES),
                    IMAGE_MIME_TYPES,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            // A null cursor means onLoaded is never called for this request.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 获取图片的路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // 根据路径获取图片文件
                    File file = new File(path);
                    // Index rows can outlive their files, so each path is checked on disk before
                    // use.
                    if (!file.exists()) {
                        continue;
                    }

                    // 获取该图片的大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                    // Files of 1024 bytes or less are dropped: a 1024-byte image is skipped and a
                    // 1025-byte one is kept.
                    if (size <= 1024) {
                        continue;
                    }

                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setPath(path);
                    mediaModel.setName(file.getName());
                    mediaModel.setSizeV(size);
                    // sizeV keeps the raw byte count and size keeps its text, e.g. 2048 gives
                    // 2.00KB.
                    mediaModel.setSize(FileUtils.formatSize(size));
                    mediaModel.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));

                    int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    // When the index has no dimensions, they are read from the file header with
                    // EXIF rotation applied; indexed values are used as stored.
                    if (width == 0 || height == 0) {
                        int[] sizes = ImageUtils.getImageSize(file.getPath());
                        width = sizes[0];
                        height = sizes[1];
                    }

                    mediaModel.setWidth(width);
                    mediaModel.setHeight(height);
                    mediaModel.setFlag(0);
                    mediaModels.add(mediaModel);
                }
                cursor.close();

                // Delivered on the UI thread, even when the list is empty.
                context.runOnUiThread(() -> mediaCallback.onLoaded(mediaModels));
            }
        }).start();
    }

    //加载所有视频
    public static void loadVideos(Activity context, MediaCallback mediaCallback) {
        if (context == null || mediaCallback == null) return;

        new Thread(() -> {
            ArrayList<MediaModel> mediaModels = new ArrayList<>();

            Uri QUERY_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
            };

            ContentResolver contentResolver = context.getContentResolver();
            // An empty selection with no arguments reads every video row in the external
            // collection.
            String selection = "";
            String[] selectionArgs = {};
            String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc";
            Cursor cursor = contentResolver.query(QUERY_URI, projection, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 获取视频的路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                    // 根据路径获取视频文件
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }

                    // 获取该视频文件的大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    if (size <= 1024) {
                        continue;
                    }

                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (duration <= 0) {
                        continue;
                    }

                    String sDuration = formatDuration(duration);
                    // A duration under 1000 ms formats as 00:00 and is skipped too, so only videos
                    // of at least one second remain.
                    if (sDuration.equals("00:00")) {
                        continue;
                    }

                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setPath(path);
                    mediaModel.setName(file.getName());
                    mediaModel.setSizeV(size);
                    mediaModel.setSize(FileUtils.formatSize(size));
                    // Both the millisecond value and its mm:ss text are stored.
                    mediaModel.setDuration(duration, sDuration);
                    mediaModel.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    // Unlike images, a zero width or height is stored as is, without reading the
                    // file.
                    mediaModel.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                    mediaModel.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                    mediaModel.setFlag(2);
                    mediaModels.add(mediaModel);
                }

                cursor.close();
                context.runOnUiThread(() -> mediaCallback.onLoaded(mediaModels));
            }
        }).start();
    }

    /**
     * Drops the sub-second remainder and splits whole seconds into minutes and seconds: 125000 ms
     * gives 02:05, and 3,600,000 ms gives 60:00 because minutes are not wrapped into hours.
     */
    public static String formatDuration(long duration) {
        long n = duration / 1000;
        long min = n / 60;
        long sec = n % 60;
        // A fixed locale keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.CHINA, "%02d:%02d", min, sec);
    }

    //加载所有音频
    public static void loadAudios(Activity context, MediaCallback mediaCallback) {
        if (context == null || mediaCallback == null) return;

        new Thread(() -> {
            ArrayList<MediaModel> mediaModels = new ArrayList<>();

            Uri QUERY_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE
            };

            ContentResolver contentResolver = context.getContentResolver();
            // No filter: every audio row in the external collection is read, newest modification
            // first.
            String selection = "";
            String[] selectionArgs = {};
            String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc";
            Cursor cursor = contentResolver.query(QUERY_URI, projection, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 获取音频的路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                    // 根据路径获取音频文件
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }

                    // 获取该音频文件的大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    if (size <= 1024) {
                        continue;
                    }

                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // Same rules as loadVideos (over 1024 bytes, positive duration, at least one
                    // whole second); audio models get no width or height.
                    if (duration <= 0) {
                        continue;
                    }

                    String sDuration = formatDuration(duration);
                    if (sDuration.equals("00:00")) {
                        continue;
                    }

                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setPath(path);
                    mediaModel.setName(file.getName());
                    mediaModel.setSizeV(size);
                    mediaModel.setSize(FileUtils.formatSize(size));
                    mediaModel.setDuration(duration, sDuration);
                    mediaModel.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    mediaModel.setFlag(1);
                    mediaModels.add(mediaModel);
                }

                cursor.close();
                context.runOnUiThread(() -> mediaCallback.onLoaded(mediaModels));
            }
        }).start();
    }

    /**
     * Receives a fresh ArrayList built for each load call, on the UI thread.
     */
    public interface MediaCallback {
        void onLoaded(ArrayList<MediaModel> mediaModels);
    }

}
