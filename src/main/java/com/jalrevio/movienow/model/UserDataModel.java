/*
 * execute returns without calling the callback, so a caller never receives a result.
 */
package com.jalrevio.movienow.model;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;

public class UserDataModel extends BaseModel<String> {

    @Override
    public void execute(BaseCallback<String> callback) {
    }
}
