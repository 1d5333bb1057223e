package com.jalrevio.browser.activity;

/** TEMP placeholder so the home screens compile in this branch; the browser branch writes the real one. */
public class HostActivity extends android.app.Activity {
}
