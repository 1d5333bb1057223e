package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.model.GuidePage;

/**
 * Stand-in for the unserved NewbieGuide onboarding-overlay library (com.app.hubert.guide): it
 * takes the guide's pages and shows nothing.
 */
public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder();
    }

    public static class Builder {
        public Builder setLabel(String label) {
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            return this;
        }

        public void show() {
        }
    }
}
