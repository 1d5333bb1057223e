/*
 * Static helpers that read and write text files in the app's private files directory through
 * Context, and read text files from the assets folder. Writes catch and print any exception
 * instead of throwing it.
 */
package com.jalrevio.movienow.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Opens a private file by name and throws IOException when it is missing. It copies the file
     * in 1024-byte chunks into memory, then decodes the bytes with the platform default charset.
     */
    public static String read(Context context, String filename) throws IOException {
        //打开文件输入流
        FileInputStream inputStream = context.openFileInput(filename);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // 1024个字节
        byte[] buffer = new byte[1024];
        int len = 0;
        // read returns -1 only at end of stream; each pass writes just the len bytes actually
        // read.
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        byte[] result = outputStream.toByteArray();
        return new String(result);
    }

    ////MODE_APPEND  表示的不是之前数据的累次叠加  而是追加在文本内容的后面  最新的内容在最后面
    public static void writeEnd(Context context, String file, String data) {
        try {
            FileOutputStream fos = context.openFileOutput(file, Context.MODE_APPEND);
            // Encodes with the platform default charset, matching how read decodes.
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////MODE_PRIVATE 会默认覆盖原有数据
    public static void write(Context context, String file, String data) {
        try {
            FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same path that exist checks, under getFilesDir.
     */
    public static String getFilePath(Context context, String fileName) {
        return context.getFilesDir() + File.separator + fileName;
    }

    public static boolean exist(Context context, String fileName) {
        String filePath = context.getFilesDir() + File.separator + fileName;
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 读取assets下面的文件
     */
    public static String getAssetsString(String fileName, Context context) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine drops line terminators, so each line gets "\n" added back and the result
            // always ends with a newline, even when the file does not. On IOException, the text
            // read so far is returned, which may be empty.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
