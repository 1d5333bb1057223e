package com.jalrevio.movienow.core.player;

import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.setting.download.DownloadConfig;
import com.jalrevio.movienow.ui.setting.entity.VideoFormat;
import com.jalrevio.movienow.ui.setting.entity.VideoInfo;
import com.jalrevio.movienow.ui.setting.util.FileUtils2;
import com.jalrevio.movienow.ui.setting.util.VideoTypeChecker;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells direct media links from pages, and checks a link before it is downloaded.
 */
public class PlayUrlChecker {

    public interface ParseCallback {
        void onSuccess(VideoInfo info);
    }

    /**
     * True when the link itself names a media file (.mp4, .m3u8 or .flv), so it plays without
     * sniffing a page.
     */
    public static boolean isPlayableUrl(String url) {
        return url.contains(".mp4") || url.contains(".m3u8") || url.contains(".flv");
    }

    /**
     * Blocks, so it runs on the caller's worker thread. Requests url (following redirects) and
     * reads its headers; when they name a video, callback gets its final URL, format and size (the
     * Content-Length, 0 if unknown) or, for an HLS playlist, its duration. Failures reach the user
     * as a toast through ShowToastMessageEvent; a playlist without a duration fails silently.
     */
    public static void check(String url, String title, ParseCallback callback) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            toast("检测链接失败，请重试");
            return;
        }
        VideoInfo info = new VideoInfo();
        try (Response response = CoreManager.getInstance().getClient()
                .newCall(new Request.Builder().url(parsed).build()).execute()) {
            HttpUrl finalUrl = response.request().url();
            String contentType = response.header("Content-Type");
            if (contentType == null) {
                toast("检测链接失败，请重试");
                return;
            }
            VideoFormat format = detectFormat(finalUrl, contentType);
            if (format == null) {
                toast("此视频无法下载");
                return;
            }
            if ("video/m3u8".equals(format.getName())) {
                double duration = getDuration(finalUrl, response.body().string(), true);
                if (duration <= 0) {
                    return;
                }
                info.setDuration(duration);
            } else {
                try {
                    info.setSize(Long.parseLong(response.header("Content-Length", "0")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            info.setUrl(finalUrl.toString());
            info.setFileName(DownloadConfig.newTaskId());
            info.setVideoFormat(format);
            info.setSourcePageTitle(title);
            info.setSourcePageUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
            toast("下载出错了！");
            return;
        }
        callback.onSuccess(info);
    }

    /**
     * "video/m3u8" for an HLS playlist (an mpegurl type or a .m3u8 path); "video/<ext>" for a
     * playable extension in the path, or for a video type, by its subtype when that is playable
     * (e.g. video/x-flv gives "video/flv") and "video/mp4" otherwise; null when it is no video.
     */
    private static VideoFormat detectFormat(HttpUrl url, String contentType) {
        String type = contentType.toLowerCase(Locale.US);
        String path = url.encodedPath().toLowerCase(Locale.US);
        if (type.contains("mpegurl") || path.endsWith(".m3u8")) {
            return new VideoFormat("video/m3u8");
        }
        String byName = FileUtils2.getVideoType(path);
        if (VideoTypeChecker.isPlayable(byName)) {
            return new VideoFormat(byName);
        }
        if (type.startsWith("video/")) {
            String byType = "video/" + type.substring("video/".length()).split(";")[0].trim().replace("x-", "");
            return new VideoFormat(VideoTypeChecker.isPlayable(byType) ? byType : "video/mp4");
        }
        return null;
    }

    /**
     * Seconds of a playlist: the sum of its #EXTINF lengths. A master playlist, which has none, is
     * read through its first variant when followVariant is set.
     */
    private static double getDuration(HttpUrl url, String playlist, boolean followVariant) throws IOException {
        double duration = 0;
        String variant = null;
        boolean variantNext = false;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String length = line.substring("#EXTINF:".length()).split(",")[0];
                try {
                    duration += Double.parseDouble(length);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
            } else if (variantNext && variant == null && !line.isEmpty() && !line.startsWith("#")) {
                variant = line;
            }
        }
        HttpUrl variantUrl = variant == null ? null : url.resolve(variant);
        if (duration > 0 || !followVariant || variantUrl == null) {
            return duration;
        }
        try (Response response = CoreManager.getInstance().getClient()
                .newCall(new Request.Builder().url(variantUrl).build()).execute()) {
            return response.isSuccessful() ? getDuration(variantUrl, response.body().string(), false) : 0;
        }
    }

    private static void toast(String msg) {
        EventBus.getDefault().post(new ShowToastMessageEvent(msg));
    }
}
