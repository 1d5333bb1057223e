package com.jalrevio.movienow.view;

/**
 * The indicator a ZLoadingView draws.
 */
public enum LoadingStyle {
    /** Text revealed one character per animation repeat (TextIndicator). */
    TEXT,
    /** A rotating star that bobs above its shadow (StarIndicator). */
    STAR_LOADING
}
