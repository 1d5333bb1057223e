/*
 * Wraps a styled loading dialog preset with a star animation, a green color and gray "Loading..."
 * text. show and dismiss forward to it, and the constructor flag sets whether the user can cancel
 * it.
 */
package com.cynotro.movienow.Util;

import android.content.Context;
import android.graphics.Color;

import com.jalrevio.movienow.view.LoadingStyle;
import com.jalrevio.movienow.view.StyledLoadingDialog;

public class LoadingDialog {
    private StyledLoadingDialog dialog;
    private boolean IsCancel=false;
    private LoadingDialog loadingDialog;
    public LoadingDialog(Context context,boolean IsCancel){
        dialog=new StyledLoadingDialog(context);
        this.IsCancel=IsCancel;
        dialog.setLoadingStyle(LoadingStyle.STAR_LOADING).setColor(Color.parseColor("#ff0f9d58")).
                setText("Loading...").setTextColor(Color.GRAY);
        dialog.setCancelable(IsCancel);
    }
    public void show(){
        if(dialog!=null){
            dialog.show();
        }
    }
    public void dismiss(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }
    /**
     * The first call builds a separate LoadingDialog with this object's cancel flag and caches it
     * on this object. Later calls return that same dialog and ignore their context.
     */
    public LoadingDialog getInstance(Context context){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(context,IsCancel);
        }
        return loadingDialog;
    }
}
