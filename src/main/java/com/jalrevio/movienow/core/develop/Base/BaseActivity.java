/*
 * Base of the developer screens. onCreate runs the framework setup, then initContent, initViews
 * and initEvents in that order. Subclasses set their layout first, then look up views, then wire
 * events.
 */
package com.jalrevio.movienow.core.develop.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the developer screens: onCreate calls initContent (set the layout), initViews, then
 * initEvents.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, before initViews, because findView looks ids up in it.
        initContent(savedInstanceState);
        initViews();
        initEvents(savedInstanceState);
    }

    protected abstract void initContent(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initEvents(Bundle savedInstanceState);

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is checked only where the caller assigns it, so a mismatched view type throws
        // there.
        return (T) findViewById(id);
    }

    public abstract Context getActivityContext();
}
