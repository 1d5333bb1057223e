package com.skydoves.powermenu;

/**
 * Stand-in for the PowerMenu library's (com.skydoves.powermenu) menu animations; only the one the
 * callers use.
 */
public enum MenuAnimation {
    /** The menu grows from the centre as it shows. */
    SHOW_UP_CENTER
}
