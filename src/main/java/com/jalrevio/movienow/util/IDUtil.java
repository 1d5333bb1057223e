/*
 * Builds and checks device identifiers and reads account keys kept in preferences. getMyDeviceId
 * caches an AES-encrypted form of ANDROID_ID plus serial with prefix appended. isEffectiveID
 * accepts an id whose decryption ends with that prefix, or else one shaped like hex, and getMyKey
 * falls back to the stored public key.
 */
package com.jalrevio.movienow.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class IDUtil {
    /**
     * Appended before encryption in getMyDeviceId and checked as a suffix after decryption in
     * isEffectiveID, so both depend on this one value.
     */
    private static String prefix = "fangyuan";

    private static String getUUID(Context context) {
        // A newly generated UUID is returned without being written to preferences.
        String uuid = (String) PreferenceMgr.get(context, "uuid", "");
        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * @param context context
     * @return 获取设备唯一ID, 由 Settings.Secure.ANDROID_ID 和 SERIAL 拼接而成
     */
    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialStr = Build.SERIAL;
        // Build.SERIAL can be null, and "1" keeps the text "null" out of the concatenation.
        if (serialStr == null) {
            serialStr = "1";
        }
        return androidId + serialStr;
    }

    /**
     * @param context context
     * @return 获取私钥
     */
    public static String getMyKey(Context context) {
        String cardPwd = (String) PreferenceMgr.get(context, "vip", "cardPwd", "");
        String key = (String) PreferenceMgr.get(context, "account", "myKey", "");
        // When either the card password or the stored key is empty, the key is replaced by the
        // public key and stored.
        if (TextUtils.isEmpty(cardPwd) || TextUtils.isEmpty(key)) {
            key = getPublicKey(context);
            PreferenceMgr.put(context, "account", "myKey", key);
        }
        return key;
    }

    /**
     * @param context context
     * @return 获取公钥
     */
    public static String getPublicKey(Context context) {
        return (String) PreferenceMgr.get(context, "account", "publicKey", "fangyuan");
    }

    /**
     * @param context context
     * @return 获取本设备ID
     */
    public static String getMyDeviceId(Context context) {
        String deviceId = (String) PreferenceMgr.get(context, "account", "deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUniqueId(context);
            try {
                // If encryption throws, deviceId keeps the raw unique id without the prefix, and
                // that value is cached.
                deviceId = AesUtil.encrypt(deviceId + prefix);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PreferenceMgr.put(context, "account", "deviceId", deviceId);
        }
        return deviceId;
    }

    public static boolean isEffectiveID(String id) {
        String didString = id;// 64位和16位的数字
        try {
            // If decryption throws, the checks below run on the id as given; if it succeeds
            // without the suffix, they run on the decrypted text.
            didString = AesUtil.decrypt(didString);
            if (didString.endsWith(prefix)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 64-char string must be all hex, a string longer than 16 needs only its first 16 chars
        // to be hex, and 16 or fewer fails.
        if (didString.length() == 64) {
            return isHexNumber(didString);
        } else if (didString.length() > 16) {
            return isHexNumber(didString.substring(0, 16));
        } else {
            return false;
        }
    }

    private static boolean isHexNumber(String str) {
        // flag stays false for an empty string, so "" does not count as hex.
        boolean flag = false;
        for (int i = 0; i < str.length(); i++) {
            char cc = str.charAt(i);
            if (cc == '0' || cc == '1' || cc == '2' || cc == '3' || cc == '4' || cc == '5' || cc == '6' || cc == '7' ||
                    cc == '8' || cc == '9' || cc == 'A' || cc == 'B' || cc == 'C' || cc == 'D' || cc == 'E' || cc == 'F' ||
                    cc == 'a' || cc == 'b' || cc == 'c' || cc == 'd' || cc == 'e' || cc == 'f') {
                flag = true;
            } else {
                return false;
            }
        }
        return flag;
    }

    public static String toMD5(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset.
        byte[] byteArray = str.getBytes();
        byte[] md5Bytes = md.digest(byteArray);

        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // Masking with 0xff maps the signed byte to 0..255, and values below 16 get a leading
            // zero. Each byte therefore yields two lowercase hex digits, 32 in all: -1 becomes
            // "ff" and 10 becomes "0a".
            int val = ((int) md5Byte) & 0xff;
            if (val < 16) {
                hexValue.append(0);
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
