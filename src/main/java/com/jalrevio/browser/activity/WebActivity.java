package com.jalrevio.browser.activity;

/** TEMP placeholder so screens that open web pages compile in this branch; the browser branch writes the real one. */
public class WebActivity extends android.app.Activity {
}
