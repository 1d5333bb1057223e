package com.jalrevio.movienow.ui.setting.download;

import android.text.TextUtils;
import android.util.Log;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.ui.event.RefreshDownloadingListEvent;
import com.jalrevio.movienow.ui.event.RefreshLocalVideoListEvent;
import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs download tasks one after another into App.appConfig.rootPath (read when a task starts).
 * A plain file is fetched in up to normalFileDownloadThreadNum HTTP ranges (one stream when the
 * server gives no size or ignores ranges) into "<title>.<ext>.temp", renamed to "<title>.<ext>"
 * when done. An HLS task fetches its playlist (a master playlist is followed to its first
 * variant), fetches segments and keys with m3U8DownloadThreadNum threads into "<taskId>.temp/",
 * writes index.m3u8 over the local files and videoTitle with the title, then renames the folder
 * to "<taskId>/". A failed task's ".temp" file or folder is deleted and the task stays in
 * getTaskList as failed. The foreground service runs while any task is queued or running.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * Smallest range worth its own request when a file is split.
     */
    private static final long MIN_PART_SIZE = 1024 * 1024;

    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]*)\"");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

    /**
     * Queued, running and failed tasks; a task leaves it when it succeeds. Guarded by this.
     */
    private final List<DownloadTask> taskList = new ArrayList<>();

    /**
     * Tasks added and not yet ended. Guarded by this.
     */
    private int unfinishedCount;

    private volatile long lastProgressPost;

    public DownloadManager() {
    }

    /**
     * Queues the task. Safe to call from any thread; it does not touch the UI.
     */
    public void addTask(final DownloadTask task) {
        synchronized (this) {
            task.setStatus(DownloadTask.STATUS_WAITING);
            taskList.add(task);
            unfinishedCount++;
            if (unfinishedCount == 1) {
                startForegroundService();
            }
        }
        EventBus.getDefault().post(new RefreshDownloadingListEvent());
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    /**
     * A copy of the queued, running and failed tasks, in the order they were added.
     */
    public synchronized List<DownloadTask> getTaskList() {
        return new ArrayList<>(taskList);
    }

    private void runTask(DownloadTask task) {
        task.setStatus(DownloadTask.STATUS_RUNNING);
        EventBus.getDefault().post(new RefreshDownloadingListEvent());
        boolean success;
        try {
            File root = new File(App.appConfig.rootPath);
            if (!root.isDirectory() && !root.mkdirs()) {
                throw new IOException("cannot create " + root);
            }
            if ("video/m3u8".equals(task.getVideoType())) {
                downloadHls(task, root);
            } else {
                downloadFile(task, root);
            }
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + task.getUrl(), e);
            success = false;
        }
        synchronized (this) {
            if (success) {
                task.setProgress(100);
                task.setStatus(DownloadTask.STATUS_SUCCESS);
                taskList.remove(task);
            } else {
                task.setStatus(DownloadTask.STATUS_FAILED);
            }
            unfinishedCount--;
            if (unfinishedCount == 0) {
                stopForegroundService();
            }
        }
        EventBus.getDefault().post(new RefreshDownloadingListEvent());
        if (success) {
            EventBus.getDefault().post(new RefreshLocalVideoListEvent());
            EventBus.getDefault().post(new ShowToastMessageEvent("下载完成：" + title(task)));
        } else {
            EventBus.getDefault().post(new ShowToastMessageEvent("下载失败：" + title(task)));
        }
    }

    private void startForegroundService() {
        // startService throws IllegalStateException when the app is in the background on
        // Android 8+; the download itself goes on without the service.
        try {
            App.mainApplication.startDownloadForegroundService();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start the download service", e);
        }
    }

    private void stopForegroundService() {
        try {
            App.mainApplication.stopDownloadForegroundService();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot stop the download service", e);
        }
    }

    // ---- plain files ----

    private void downloadFile(final DownloadTask task, File root) throws Exception {
        String ext = extension(task.getFormatName());
        String base = safeName(title(task));
        File target = new File(root, base + "." + ext);
        for (int i = 2; target.exists() || tempOf(target).exists(); i++) {
            target = new File(root, base + "(" + i + ")." + ext);
        }
        final File temp = tempOf(target);
        int threads = Math.max(1, App.appConfig.normalFileDownloadThreadNum);

        // A one-byte range request tells the total size and whether ranges work. A 200 answer
        // means the server ignores ranges, so that answer's body is the whole file.
        Request probe = new Request.Builder().url(task.getUrl()).header("Range", "bytes=0-0").build();
        try {
            boolean ranged;
            long total;
            Response response = client.newCall(probe).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ranged = response.code() == 206;
                total = ranged ? totalFromContentRange(response.header("Content-Range")) : -1;
                if (!ranged) {
                    streamToFile(task, response.body(), temp);
                }
            } finally {
                response.close();
            }
            if (ranged && total > 0) {
                downloadRanges(task, temp, total, threads);
            } else if (ranged) {
                Response whole = client.newCall(new Request.Builder().url(task.getUrl()).build()).execute();
                try {
                    if (!whole.isSuccessful()) {
                        throw new IOException("HTTP " + whole.code());
                    }
                    streamToFile(task, whole.body(), temp);
                } finally {
                    whole.close();
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp);
            }
        } catch (Exception e) {
            temp.delete();
            throw e;
        }
    }

    private void streamToFile(DownloadTask task, ResponseBody body, File temp) throws IOException {
        long total = body.contentLength();
        if (total > 0) {
            task.setSize(total);
        }
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                reportProgress(task, done, total > 0 ? (int) (done * 100 / total) : 0);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Splits [0, total) into at most threads ranges and fetches them in parallel into temp.
     */
    private void downloadRanges(final DownloadTask task, final File temp, final long total, int threads)
            throws Exception {
        task.setSize(total);
        RandomAccessFile raf = new RandomAccessFile(temp, "rw");
        try {
            raf.setLength(total);
        } finally {
            raf.close();
        }
        int parts = (int) Math.max(1, Math.min(threads, (total + MIN_PART_SIZE - 1) / MIN_PART_SIZE));
        long partSize = (total + parts - 1) / parts;
        final AtomicLong done = new AtomicLong();
        List<Callable<Void>> jobs = new ArrayList<>();
        for (int i = 0; i < parts; i++) {
            final long start = i * partSize;
            final long end = Math.min(total, start + partSize) - 1;
            jobs.add(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fetchRange(task, temp, start, end, done, total);
                    return null;
                }
            });
        }
        runAll(jobs, parts);
    }

    /**
     * Writes bytes position..end of the URL into temp at the same offsets.
     */
    private void fetchRange(DownloadTask task, File temp, long position, long end, AtomicLong done, long total)
            throws IOException {
        Request request = new Request.Builder().url(task.getUrl())
                .header("Range", "bytes=" + position + "-" + end).build();
        Response response = client.newCall(request).execute();
        RandomAccessFile raf = new RandomAccessFile(temp, "rw");
        try {
            if (response.code() != 206) {
                throw new IOException("range not served: HTTP " + response.code());
            }
            raf.seek(position);
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while (position <= end
                    && (n = in.read(buffer, 0, (int) Math.min(buffer.length, end - position + 1))) != -1) {
                raf.write(buffer, 0, n);
                position += n;
                long now = done.addAndGet(n);
                reportProgress(task, now, (int) (now * 100 / total));
            }
            if (position <= end) {
                throw new IOException("range ended early");
            }
        } finally {
            raf.close();
            response.close();
        }
    }

    // ---- HLS ----

    private void downloadHls(final DownloadTask task, File root) throws Exception {
        String dirName = safeDirName(task.getTaskId());
        File dir = new File(root, dirName);
        final File tempDir = tempOf(dir);
        if (!tempDir.isDirectory() && !tempDir.mkdirs()) {
            throw new IOException("cannot create " + tempDir);
        }
        try {
            fetchHls(task, tempDir, dir);
        } catch (Exception e) {
            FileUtils2.deleteDirectory(tempDir.getPath());
            throw e;
        }
    }

    private void fetchHls(final DownloadTask task, final File tempDir, File dir) throws Exception {
        HttpUrl playlistUrl = HttpUrl.parse(task.getUrl());
        if (playlistUrl == null) {
            throw new IOException("bad url " + task.getUrl());
        }
        String[] playlist = null;
        for (int depth = 0; depth < 5; depth++) {
            Response response = client.newCall(new Request.Builder().url(playlistUrl).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                playlistUrl = response.request().url();
                playlist = response.body().string().split("\r?\n");
            } finally {
                response.close();
            }
            HttpUrl variant = firstVariant(playlist, playlistUrl);
            if (variant == null) {
                break;
            }
            playlistUrl = variant;
            playlist = null;
        }
        if (playlist == null) {
            throw new IOException("no media playlist");
        }

        // Remote URL -> local file name, for segments and for key / init-section URIs.
        final Map<HttpUrl, String> files = new LinkedHashMap<>();
        List<String> local = new ArrayList<>();
        int segmentCount = 0;
        for (String raw : playlist) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                if (line.startsWith("#EXT-X-KEY") || line.startsWith("#EXT-X-MAP")) {
                    Matcher matcher = URI_ATTRIBUTE.matcher(line);
                    HttpUrl uri = matcher.find() ? playlistUrl.resolve(matcher.group(1)) : null;
                    if (uri != null) {
                        String name = files.get(uri);
                        if (name == null) {
                            name = (line.startsWith("#EXT-X-KEY") ? "key" : "init") + files.size()
                                    + (line.startsWith("#EXT-X-KEY") ? ".key" : ".mp4");
                            files.put(uri, name);
                        }
                        line = line.substring(0, matcher.start(1)) + name + line.substring(matcher.end(1));
                    }
                }
                local.add(line);
                continue;
            }
            HttpUrl segment = playlistUrl.resolve(line);
            if (segment == null) {
                throw new IOException("bad segment url " + line);
            }
            String name = files.get(segment);
            if (name == null) {
                name = String.format(Locale.US, "%05d.%s", segmentCount++, segmentExtension(segment));
                files.put(segment, name);
            }
            local.add(name);
        }
        if (segmentCount == 0) {
            throw new IOException("playlist has no segments");
        }

        final int totalFiles = files.size();
        final AtomicInteger finished = new AtomicInteger();
        final AtomicLong bytes = new AtomicLong();
        List<Callable<Void>> jobs = new ArrayList<>();
        for (final Map.Entry<HttpUrl, String> entry : files.entrySet()) {
            jobs.add(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    File file = new File(tempDir, entry.getValue());
                    long size = fetchToFile(entry.getKey(), file);
                    long now = bytes.addAndGet(size);
                    reportProgress(task, now, finished.incrementAndGet() * 100 / totalFiles);
                    return null;
                }
            });
        }
        runAll(jobs, Math.max(1, App.appConfig.m3U8DownloadThreadNum));

        StringBuilder index = new StringBuilder();
        for (String line : local) {
            index.append(line).append('\n');
        }
        writeText(new File(tempDir, "index.m3u8"), index.toString());
        writeText(new File(tempDir, "videoTitle"), title(task));
        task.setSize(bytes.get());
        if (!tempDir.renameTo(dir)) {
            throw new IOException("cannot rename " + tempDir);
        }
    }

    /**
     * The URL of the first variant when the lines are a master playlist, else null.
     */
    private static HttpUrl firstVariant(String[] playlist, HttpUrl base) {
        boolean afterStreamInf = false;
        for (String raw : playlist) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                afterStreamInf = true;
            } else if (afterStreamInf && !line.isEmpty() && !line.startsWith("#")) {
                return base.resolve(line);
            }
        }
        return null;
    }

    /**
     * Saves the whole response body to file; returns its length.
     */
    private long fetchToFile(HttpUrl url, File file) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            long size = 0;
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    size += n;
                }
            } finally {
                out.close();
            }
            return size;
        } finally {
            response.close();
        }
    }

    // ---- shared helpers ----

    /**
     * Runs the jobs on a pool of the given size and waits; the first failure cancels the rest and
     * is thrown.
     */
    private static void runAll(List<Callable<Void>> jobs, int threads) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(Math.min(threads, jobs.size()));
        try {
            List<Future<Void>> futures = new ArrayList<>();
            for (Callable<Void> job : jobs) {
                futures.add(pool.submit(job));
            }
            for (Future<Void> future : futures) {
                try {
                    future.get();
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof Exception ? (Exception) cause : e;
                }
            }
        } finally {
            pool.shutdownNow();
        }
    }

    /**
     * Updates the task and posts RefreshDownloadingListEvent at most once a second.
     */
    private void reportProgress(DownloadTask task, long downloaded, int progress) {
        task.setDownloadedSize(downloaded);
        task.setProgress(Math.min(99, progress));
        long now = System.currentTimeMillis();
        if (now - lastProgressPost >= 1000) {
            lastProgressPost = now;
            EventBus.getDefault().post(new RefreshDownloadingListEvent());
        }
    }

    private static long totalFromContentRange(String contentRange) {
        // "bytes 0-0/12345"; the total is "*" when the server does not know it.
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        try {
            return slash < 0 ? -1 : Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void writeText(File file, String text) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    private static File tempOf(File file) {
        return new File(file.getPath() + ".temp");
    }

    private static String title(DownloadTask task) {
        return !TextUtils.isEmpty(task.getSourcePageTitle()) ? task.getSourcePageTitle() : task.getFileName();
    }

    /**
     * The file extension from a format name such as "video/mp4"; "mp4" when there is none.
     */
    private static String extension(String formatName) {
        if (formatName != null && formatName.startsWith("video/") && formatName.length() > "video/".length()) {
            return formatName.substring("video/".length());
        }
        return "mp4";
    }

    /**
     * Keeps a segment's own extension only for the HLS media types players pick an extractor by;
     * anything else (including disguised names such as ".jpg") is saved as ".ts".
     */
    private static String segmentExtension(HttpUrl url) {
        String type = FileUtils2.getVideoType(url.pathSegments().get(url.pathSize() - 1));
        String ext = type.replace("video/", "");
        if (ext.equals("m4s") || ext.equals("mp4") || ext.equals("aac") || ext.equals("vtt")) {
            return ext;
        }
        return "ts";
    }

    /**
     * A title usable as a file name: path and reserved characters become "_", at most 80
     * characters.
     */
    private static String safeName(String name) {
        String safe = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (safe.length() > 80) {
            safe = safe.substring(0, 80);
        }
        return safe.isEmpty() || safe.startsWith(".") ? "video" + safe : safe;
    }

    /**
     * Only letters, digits, "_" and "-", since the folder name goes unescaped into
     * http://127.0.0.1:11111/<dir>/index.m3u8.
     */
    private static String safeDirName(String taskId) {
        String safe = taskId == null ? "" : taskId.replaceAll("[^A-Za-z0-9_-]", "_");
        return safe.isEmpty() ? String.valueOf(System.currentTimeMillis()) : safe;
    }
}
