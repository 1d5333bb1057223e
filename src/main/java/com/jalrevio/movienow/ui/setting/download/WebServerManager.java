/*
 * Serves files under App.appConfig.rootPath to local clients over loopback: a daemon accept thread
 * hands each connection to a pooled worker, which runs handle. handle reads the request line and
 * headers, keeping only Range, then rejects malformed or non-GET/HEAD requests, maps the target
 * through resolve and streams the file with sendFile. Every response goes through writeHead with
 * Connection: close, and the socket is closed afterwards, so each connection carries exactly one
 * request. The root is read anew on each request, so a changed rootPath applies to the next
 * request.
 */
package com.jalrevio.movienow.ui.setting.download;

import android.util.Log;

import com.jalrevio.movienow.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP/1.1 file server on 127.0.0.1:11111 over App.appConfig.rootPath, so players can
 * open downloaded HLS folders as http://127.0.0.1:11111/<dir>/index.m3u8. GET and HEAD only,
 * one request per connection, single byte ranges. A path whose first segment is
 * getRootPathName() and that does not exist as given is also looked up without that segment
 * (the form HeavyTaskUtil.getDownloadUrl builds for root-level files).
 */
public class WebServerManager {

    private static final String TAG = "WebServerManager";

    private static final int PORT = 11111;

    /**
     * Cached pool: one thread per concurrent connection, reused when idle; the threads are daemon
     * so they do not keep the VM alive on their own.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "web-server-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Binds and accepts on a daemon thread, so App.init neither blocks nor fails when the port is
     * taken; the failure is only logged.
     */
    public WebServerManager() {
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "web-server");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * The last path segment of the download root, e.g. "download" for ".../files/download".
     */
    public String getRootPathName() {
        return new File(App.appConfig.rootPath).getName();
    }

    private void acceptLoop() {
        ServerSocket serverSocket;
        try {
            // Backlog 50, bound to loopback only, so other devices on the network cannot connect;
            // if the port is already in use this instance returns here and serves nothing.
            serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Log.e(TAG, "cannot listen on port " + PORT, e);
            return;
        }
        while (true) {
            try {
                // From here the socket belongs to the worker; handle closes it in its finally
                // block.
                final Socket socket = serverSocket.accept();
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
            } catch (IOException e) {
                // Any accept error ends the loop, so this instance accepts no further connections.
                Log.e(TAG, "accept failed", e);
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            // A client that stalls 30 s on any read raises SocketTimeoutException, an IOException,
            // so the worker is freed through the catch below.
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // Headers are consumed up to the blank line before answering; only the last Range
            // header is kept, its name matched case-insensitively and its value trimmed.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            // Split on single spaces, e.g. "GET /a/index.m3u8 HTTP/1.1" gives method GET and
            // target /a/index.m3u8; a line without a space gets 400.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                sendStatus(out, "400 Bad Request");
                return;
            }
            String method = parts[0];
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                sendStatus(out, "501 Not Implemented");
                return;
            }
            File file = resolve(parts[1]);
            // Null covers targets outside the root; directories and missing files get the same
            // 404.
            if (file == null || !file.isFile()) {
                sendStatus(out, "404 Not Found");
                return;
            }
            sendFile(out, file, range, head);
        } catch (IOException e) {
            // The player closing a connection early ends up here.
            Log.d(TAG, "request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Maps a request target to a file under the root, or null when it would leave the root.
     */
    private File resolve(String target) throws IOException {
        // The query string is dropped before decoding, so "/a/x.ts?t=1" serves /a/x.ts.
        int query = target.indexOf('?');
        if (query >= 0) {
            target = target.substring(0, query);
        }
        // URLDecoder would turn "+" into a space, which is wrong for a path.
        String path = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8");
        // Both sides are canonical, so the prefix check below compares resolved paths, with ".."
        // segments and symbolic links already followed.
        File root = new File(App.appConfig.rootPath).getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        // Fallback example: with root /x/download, target /download/a/index.m3u8 first resolves to
        // /x/download/download/a/index.m3u8; if that is absent, /x/download/a/index.m3u8 is tried.
        if (!file.exists()) {
            String prefix = "/" + root.getName() + "/";
            if (path.startsWith(prefix)) {
                file = new File(root, path.substring(prefix.length())).getCanonicalFile();
            }
        }
        // The separator suffix makes the test strict: the root itself, and a sibling such as
        // /x/download2 for root /x/download, both give null.
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        return file;
    }

    private void sendFile(OutputStream out, File file, String range, boolean head) throws IOException {
        long length = file.length();
        long start = 0;
        // Without a usable range the whole file is sent; an empty file gives end -1, count 0 and
        // no body.
        long end = length - 1;
        boolean partial = false;
        // Only a single "bytes=" range is honoured; a list with a comma or another unit falls
        // through to a full 200 response.
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // "bytes=-N": the last N bytes.
                    start = Math.max(0, length - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    // For length 1000: "bytes=100-" gives 100-999, "bytes=100-5000" clamps end to
                    // 999, "bytes=-200" gives 800-999; count is then end - start + 1.
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                // Reached only when every number parsed, so an unreadable range, or a spec with no
                // dash such as "5", leaves partial false.
                partial = dash >= 0;
            } catch (NumberFormatException e) {
                // An unreadable range is ignored and the whole file is sent.
                start = 0;
                end = length - 1;
            }
            // E.g. "bytes=1000-" on a 1000-byte file, or "5-3", is answered 416 with the total
            // size and an empty body.
            if (partial && (start >= length || start > end)) {
                writeHead(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + length + "\r\n"
                        + "Content-Length: 0\r\n");
                out.flush();
                return;
            }
        }
        long count = end - start + 1;
        String headers = "Content-Type: " + contentType(file.getName()) + "\r\n"
                + "Content-Length: " + Math.max(0, count) + "\r\n"
                + "Accept-Ranges: bytes\r\n";
        if (partial) {
            headers += "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n";
        }
        writeHead(out, partial ? "206 Partial Content" : "200 OK", headers);
        // HEAD gets the same headers as GET but no body.
        if (!head && count > 0) {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                raf.seek(start);
                byte[] buffer = new byte[64 * 1024];
                long left = count;
                while (left > 0) {
                    // Reads at most 64 KB and never past count; the int cast cannot overflow
                    // because the min is at most 65536.
                    int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            } finally {
                raf.close();
            }
        }
        out.flush();
    }

    private static void sendStatus(OutputStream out, String status) throws IOException {
        writeHead(out, status, "Content-Length: 0\r\n");
        out.flush();
    }

    private static void writeHead(OutputStream out, String status, String headers) throws IOException {
        // The empty line ending the head is appended here, so callers pass header lines that each
        // already end in CRLF.
        String head = "HTTP/1.1 " + status + "\r\n" + headers + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
    }

    /**
     * Matched by lower-cased suffix; any name not listed is sent as application/octet-stream.
     */
    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        }
        if (lower.endsWith(".ts")) {
            return "video/mp2t";
        }
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /**
     * One header line without its CRLF, read as UTF-8 (players send the folder names unescaped);
     * null at end of stream.
     */
    private static String readLine(InputStream in) throws IOException {
        // Bytes are collected raw and decoded once at the end, so multi-byte UTF-8 characters stay
        // intact.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            // Caps a line at about 8 KB; a longer one throws, which handle logs before closing the
            // socket.
            if (line.size() > 8192) {
                throw new IOException("header line too long");
            }
            line.write(b);
        }
        // A bare CRLF line returns "" rather than null, which ends the header loop; null comes
        // only when the stream ends before any byte is read.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = line.toString("UTF-8");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
