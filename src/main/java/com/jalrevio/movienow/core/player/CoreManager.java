package com.jalrevio.movienow.core.player;

import okhttp3.OkHttpClient;

/**
 * Owns the HTTP client of the core (searches, chapter pages, play-link checks), so that all their
 * connections can be closed at once when the app leaves.
 */
public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    /**
     * Built with okhttp's defaults, so the JVM's default ProxySelector stays in effect.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Cancels every queued and running core request and closes the idle connections. The client
     * stays usable afterwards.
     */
    public void release() {
        client.dispatcher().cancelAll();
        client.connectionPool().evictAll();
    }
}
