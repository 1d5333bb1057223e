/*
 * Creates model instances by reflection from a fully qualified class name, such as the constants
 * in Token. Both methods load the class, call its no-argument constructor and cast the result to
 * the requested base type. A lookup or construction error is printed and null is returned, so
 * callers must check for null before calling execute.
 */
package com.cynotro.movienow.Model;

import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.base.BaseModelContext;

public class DataModel {
    @SuppressWarnings("unchecked")
    public static <T> BaseModel<T> request(String path) {
        BaseModel<T> dataModel = null;
        try {
            // The name must be fully qualified, e.g. com.cynotro.movienow.Model.ChannelModel, and
            // the class needs an accessible no-argument constructor.
            Class c = Class.forName(path);
            // A class that does not extend BaseModel throws ClassCastException here, which is not
            // caught; the type argument T is not checked at all.
            dataModel = (BaseModel<T>) c.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dataModel;
    }

    @SuppressWarnings("unchecked")
    public static <T> BaseModelContext<T> requestWithContext(String path) {
        BaseModelContext<T> dataModel = null;
        try {
            Class c = Class.forName(path);
            // Works like request, but the loaded class must extend BaseModelContext.
            dataModel = (BaseModelContext<T>) c.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dataModel;
    }


}
