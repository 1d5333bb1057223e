/*
 * Creates model instances by reflection from a fully qualified class name, such as the constants
 * in Token. Each class needs an accessible no-argument constructor.
 */
package com.jalrevio.movienow.model;

import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.base.BaseModelContext;

public class DataModel {

    /**
     * 无上下文的Model
     * @param className 比如：Token.DEVELOP_API_Hot_DATA
     */
    public static <T> BaseModel<T> request(String className) {
        BaseModel<T> model = null;
        try {
            // The cast does not check T. A class that cannot be found or instantiated is logged,
            // and null is returned, so callers need a null check.
            model = (BaseModel<T>) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 带上下文的Model
     */
    public static <T> BaseModelContext<T> requestWithContext(String className) {
        BaseModelContext<T> model = null;
        try {
            model = (BaseModelContext<T>) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return model;
    }
}
