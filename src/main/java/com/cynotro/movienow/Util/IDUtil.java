/*
 * Builds a device identifier string: "a", then a tag naming its source, then the value, e.g. "a" +
 * "wifi" + MAC address. The sources are tried in order: Wi-Fi MAC, telephony device id, SIM
 * serial, then a UUID from preferences or a freshly generated one.
 */
package com.cynotro.movienow.Util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalrevio.movienow.util.PreferenceMgr;

import java.util.UUID;

public class IDUtil {

    public static String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        deviceId.append("a");
        try {
            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            String wifiMac = wifiinfo.getMacAddress();
            // Each source is used only when non-empty; the first one that matches returns at once
            // with its tag.
            if (!TextUtils.isEmpty(wifiMac)) {
                deviceId.append("wifi");
                deviceId.append(wifiMac);
                return deviceId.toString();
            }
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = phone.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceId.append("imei");
                deviceId.append(imei);
                return deviceId.toString();
            }
            String sn = phone.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                deviceId.append("sn");
                deviceId.append(sn);
                return deviceId.toString();
            }
            String uuid = getUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append("id");
                deviceId.append(uuid);
                return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every branch that appends a tag returns immediately, so the builder here still holds
            // only "a" before the UUID fallback is appended.
            deviceId.append("id").append(getUUID(context));
        }
        return deviceId.toString();
    }
    private static String getUUID(Context context) {
        // Returns the stored "uuid" preference, or a new random UUID when that value is null or
        // empty; this method does not write the new value back.
        String uuid = (String) PreferenceMgr.get(context, "uuid", "");
        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }
}
