/*
 * Small helpers to read, overwrite or append strings in the app's private files, and to read an
 * asset as one string.
 */
package com.cynotro.movienow.Util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Copies the file in 1024-byte chunks until read returns -1, then closes it, also on failure.
     * The bytes are decoded with the platform default charset.
     */
    public static String read(Context context, String string) throws IOException {
        FileInputStream inputStream = context.openFileInput(string);
        ByteArrayOutputStream bt = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bt.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }

        byte[] data = bt.toByteArray();
        return new String(data);
    }

    public static void writeEnd(Context context, String filename, String string) {
        try {
            // MODE_APPEND adds to the end of the file, creating it if absent; the text is encoded
            // with the platform default charset, and any failure is only printed.
            FileOutputStream fos = context.openFileOutput(filename,
                    Context.MODE_APPEND);
            fos.write(string.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void write(Context context, String filename, String string) {
        try {
            // MODE_PRIVATE replaces any existing content, so a later read returns only this
            // string.
            FileOutputStream fos = context.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            fos.write(string.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAssetsString(String fileName, Context context) {
        StringBuilder result = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bis = new BufferedReader
                    (new InputStreamReader(am.open(fileName)));
            String line = "";
            // readLine strips line terminators and nothing is appended in their place, so "a\nb"
            // comes back as "ab".
            while ((line = bis.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
