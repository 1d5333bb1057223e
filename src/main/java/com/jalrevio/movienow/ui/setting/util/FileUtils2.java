package com.jalrevio.movienow.ui.setting.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * File helpers for the download folder.
 */
public class FileUtils2 {

    /**
     * "video/<ext>" with the extension lower-cased, e.g. "a.MP4" gives "video/mp4"; "" when the
     * name has no extension.
     */
    public static String getVideoType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return "video/" + fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The name without its extension.
     */
    public static String getFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static long getDirSize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.length();
        }
        long size = 0;
        for (File file : files) {
            size += file.isDirectory() ? getDirSize(file) : file.length();
        }
        return size;
    }

    /**
     * The trimmed UTF-8 text of the title file of an HLS download folder.
     */
    public static String getVideoTitle(String path) {
        try {
            return new String(readAll(path), "UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Deletes the folder with everything in it (or the single file); true when it is gone.
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * The whole file, or an empty array when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        try {
            return readAll(path);
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
