package com.zane.androidupnpdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Plain stand-in for the unserved cling UPnP demo's casting control screen
 * (com.zane.androidupnpdemo.ui): finds no device and casts nothing; it shows the URL handed to it
 * in the "url" extra.
 */
public class ClingMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView urlView = new TextView(this);
        urlView.setPadding(32, 32, 32, 32);
        urlView.setTextIsSelectable(true);
        urlView.setText(getIntent().getStringExtra("url"));
        setContentView(urlView);
    }
}
