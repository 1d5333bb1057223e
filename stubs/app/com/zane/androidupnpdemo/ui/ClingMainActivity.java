package com.zane.androidupnpdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stands in for the casting control screen of the unserved Cling DLNA demo library. It finds no
 * devices and casts nothing; it only shows the URL handed to it in extra "url".
 */
public class ClingMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView urlText = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        urlText.setPadding(padding, padding, padding, padding);
        urlText.setText(getIntent().getStringExtra("url"));
        setContentView(urlText);
    }
}
