package com.jalrevio.movienow.core.url;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.nio.charset.Charset;

/**
 * The two forms of a play link the player screens use: toPlayUrl to play it in the app or hand it
 * to another app on this device, toExternalPlayUrl to cast or copy it for another device.
 */
public class PlayUrlUtil {

    /**
     * An http(s) link with its spaces and non-ASCII characters percent-encoded in UTF-8, e.g. the
     * folder names in http://127.0.0.1:11111/<name>/index.m3u8; any other link as it is.
     */
    public static String toPlayUrl(String url) {
        if (!url.startsWith("http")) {
            return url;
        }
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f) {
                out.append(String.format("%%%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    /**
     * toPlayUrl with this device's Wi-Fi address in place of 127.0.0.1, so that a device on the
     * same network reaches the local server; unchanged when there is no Wi-Fi address.
     */
    public static String toExternalPlayUrl(Context context, String url) {
        String playUrl = toPlayUrl(url);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        if (ip == 0 || !playUrl.startsWith("http://127.0.0.1")) {
            return playUrl;
        }
        // getIpAddress holds the first octet in its lowest byte.
        String address = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        return "http://" + address + playUrl.substring("http://127.0.0.1".length());
    }
}
