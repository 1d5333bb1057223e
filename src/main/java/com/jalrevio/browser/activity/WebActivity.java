package com.jalrevio.browser.activity;

/**
 * The same web page under the name WebLauncher opens for useWebView 2 and PlayerLauncher for
 * player ④ (a video link played in the page).
 */
public class WebActivity extends web {
}
