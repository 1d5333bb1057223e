package com.jalrevio.movienow.ui.event;

import android.content.DialogInterface;

import java.io.Serializable;

/**
 * What GlobalDialogActivity shows: a title, a message, the two button titles and an optional
 * desc. It travels in an Intent, so the listeners are transient: they are null once the event has
 * been serialized, and GlobalDialogActivity then just closes on either button.
 */
public class DialogEvent implements Serializable {
    private String title;
    private String message;
    private String desc;
    private String okTitle;
    private String cancelTitle;
    private transient DialogInterface.OnClickListener onOkClickListener;
    private transient DialogInterface.OnClickListener onCancelClickListener;

    public DialogEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOkTitle() {
        return okTitle;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }

    public DialogInterface.OnClickListener getOnOkClickListener() {
        return onOkClickListener;
    }

    public DialogInterface.OnClickListener getOnCancelClickListener() {
        return onCancelClickListener;
    }

    /**
     * Sets the ok button's title and its listener; the listener may be null.
     */
    public void setOnOkClickListener(String okTitle, DialogInterface.OnClickListener listener) {
        this.okTitle = okTitle;
        this.onOkClickListener = listener;
    }

    /**
     * Sets the cancel button's title and its listener; the listener may be null.
     */
    public void setOnCancelClickListener(String cancelTitle, DialogInterface.OnClickListener listener) {
        this.cancelTitle = cancelTitle;
        this.onCancelClickListener = listener;
    }
}
