package com.jalrevio.movienow.ui.event;

/**
 * Carries a short text that App shows as a toast on the main thread.
 */
public class ShowToastMessageEvent {

    private final String message;

    public ShowToastMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
