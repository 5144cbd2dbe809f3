/*
 * Small file helpers for readable sizes, byte copying, recreating a file, creating directories and
 * deleting. Checked exceptions are caught and printed rather than thrown, and outcomes come back
 * as return values.
 */
package com.zenratro.meter.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * 格式化文件的大小
     *
     * @param size 文件的大小
     * @return
     */
    public static String formatSize(long size) {
        // The "#.00" pattern always prints two decimals: 500 gives 500.00B and 1536 gives 1.50KB,
        // and each unit begins at 1024 times the previous one.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is special-cased to 0B; negative sizes fall into the byte branch.
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 复制文件到指定路径
     *
     * @param oldPath
     * @param newPath
     * @return
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            // A missing source, a directory or an unreadable file gives false before any output
            // file is opened.
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                return false;
            }

            FileInputStream fileInputStream = new FileInputStream(oldPath);
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            // Copies in 1 KB chunks, writing only as many bytes as each read returned.
            byte[] buffer = new byte[1024];
            int byteRead;
            while (-1 != (byteRead = fileInputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes any existing file first, so the returned path starts empty when both steps succeed;
     * creation failures are only printed, and the File is returned either way.
     */
    public static File createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            boolean delete = file.delete();
            System.out.println("createFile: exists-delete=" + delete);
        }
        try {
            boolean result = file.createNewFile();
            System.out.println("createFile: create=" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Returns true only when mkdirs creates something; an existing directory returns false.
     */
    public static boolean makeDirs(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            return f.mkdirs();
        } else {
            if (f.isFile()) {
                return f.mkdirs();
            }
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param path
     * @return
     */
    public static boolean deleteFile(String path) {
        // Empty paths and paths that don't exist count as already deleted and return true.
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

}
