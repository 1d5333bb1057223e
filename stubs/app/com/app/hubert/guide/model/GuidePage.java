package com.app.hubert.guide.model;

import android.view.View;

/**
 * Stand-in for NewbieGuide's guide page (com.app.hubert.guide, unserved): the stand-in shows no
 * guide, so the page keeps nothing.
 */
public class GuidePage {
    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape) {
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes) {
        return this;
    }
}
