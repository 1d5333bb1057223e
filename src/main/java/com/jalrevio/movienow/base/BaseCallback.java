/*
 * Result callback passed to BaseModel.execute: a typed success, plus completion, error and failure
 * notices.
 */
package com.jalrevio.movienow.base;

public interface BaseCallback<T> {

    void onSuccess(T t);

    void onComplete();

    void onError(String msg);

    void onFailure(String msg);
}
