package com.jalrevio.movienow.ui.setting.download;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes download task ids. An id holds only digits and "_", so DownloadManager can also use it as
 * a folder name inside a URL path.
 */
public class DownloadConfig {

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Time to the millisecond plus a per-process counter, e.g. "20240101123000123_7".
     */
    public static String newTaskId() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + "_" + counter.incrementAndGet();
    }
}
