package com.jalrevio.movienow.core.event;

/**
 * Posted sticky by the players for the chapter screen: the episode now playing, or, without a url,
 * that playback moved on to the next episode.
 */
public class ChapterEvent {
    private String url;

    public ChapterEvent() {
    }

    public ChapterEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
