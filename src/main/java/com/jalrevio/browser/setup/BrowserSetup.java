package com.jalrevio.browser.setup;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds the ad-blocking host rules HostActivity keeps (preference "adHosts": one host a line, the
 * form of an "ad" share), which the web screens ask about every request.
 */
public class BrowserSetup {

    private static volatile Set<String> hosts;

    /**
     * Loads the host rules at start, so the first page needs no read.
     */
    public static void init() {
        load(App.getContext());
    }

    /**
     * Reads the rules (lower case, without blanks or repeats) and returns them in their saved order.
     */
    public static List<String> load(Context context) {
        List<String> list = new ArrayList<>();
        for (String line : ((String) PreferenceMgr.get(context, "adHosts", "")).split("\n")) {
            String host = line.trim().toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(host) && !list.contains(host)) {
                list.add(host);
            }
        }
        hosts = new HashSet<>(list);
        return list;
    }

    /**
     * Saves rules text (one host a line) and returns the rules as load reads them back.
     */
    public static List<String> save(Context context, String rules) {
        PreferenceMgr.put(context, "adHosts", rules);
        return load(context);
    }

    /**
     * True when the url's host is a listed host or one of its subdomains.
     */
    public static boolean isBlocked(String url) {
        if (hosts == null) {
            load(App.getContext());
        }
        String host = Uri.parse(url).getHost();
        while (host != null) {
            if (hosts.contains(host.toLowerCase(Locale.US))) {
                return true;
            }
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return false;
    }
}
