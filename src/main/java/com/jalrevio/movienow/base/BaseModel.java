/*
 * Base for models set up by a chained params call, which stores an optional context and string
 * arguments. execute then reports through a callback.
 */
package com.jalrevio.movienow.base;

import android.content.Context;
import android.support.annotation.Nullable;

public abstract class BaseModel<T> {
    private Context context;

    protected String[] mParams;

    public BaseModel<T> params(@Nullable Context context, String... params) {
        this.context = context;
        mParams = params;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public abstract void execute(BaseCallback<T> callback);
}
