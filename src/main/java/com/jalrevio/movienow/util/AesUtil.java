package com.jalrevio.movienow.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over UTF-8 text, Base64 out. The key is the MD5 of the key text; the
 * one-argument forms use the app's built-in key text.
 */
public class AesUtil {
    private static final String BUILT_IN_KEY = "movienow-device-id";

    public static String encrypt(String content) throws Exception {
        return encrypt(BUILT_IN_KEY, content);
    }

    public static String encrypt(String key, String content) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String content) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, BUILT_IN_KEY).doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
