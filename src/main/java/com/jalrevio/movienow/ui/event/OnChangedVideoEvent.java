package com.jalrevio.movienow.ui.event;

/**
 * Tells a player to switch to another episode. player is the simple class name of the player
 * that should act; the others ignore the event.
 */
public class OnChangedVideoEvent {
    private String player;
    private String title;
    private String url;

    public OnChangedVideoEvent(String player, String title, String url) {
        this.player = player;
        this.title = title;
        this.url = url;
    }

    public String getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
