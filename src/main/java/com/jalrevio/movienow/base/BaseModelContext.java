/*
 * Chained params-then-execute model that keeps only the application context. The context passed in
 * must therefore not be null.
 */
package com.jalrevio.movienow.base;

import android.content.Context;

public abstract class BaseModelContext<T> {
    protected String[] mParams;
    protected Context mContext;

    public BaseModelContext<T> params(Context context, String... params) {
        mParams = params;
        this.mContext = context.getApplicationContext();
        return this;
    }

    public abstract void execute(BaseCallback<T> callback);
}
