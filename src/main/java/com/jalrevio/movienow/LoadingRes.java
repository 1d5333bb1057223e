package com.jalrevio.movienow;

/**
 * Attribute sets read by the loading views.
 */
public final class LoadingRes {
    public static final class Styleable {
        /** Index 0 is the text shown by ZLoadingTextView. */
        public static final int[] ZLoadingTextView = R.styleable.ZLoadingTextView;
    }
}
