package com.jalrevio.movienow.core.event;

/**
 * A video link the sniffing page found; V5VideoPlayer switches to it.
 */
public class FoundVideoEvent {
    private final String url;

    public FoundVideoEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
