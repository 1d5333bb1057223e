/*
 * Shows a dialog built from the video_dialog layout, with an animated image that Glide loads and a
 * caption that setPercent replaces with a progress line. getInstance builds and caches another
 * copy with the same cancel setting.
 */
package com.jalrevio.movienow.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrevio.movienow.R;

/**
 * 自定义加载对话框
 *
 */
public class LoadingDialog2 {

    private Dialog dialog;
    private TextView textView;
    private boolean isCancel = false;
    private LoadingDialog2 loadingDialog;

    public LoadingDialog2(Context context, boolean isCancel) {
        dialog = new Dialog(context);
        this.isCancel = isCancel;
        //加载布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.video_dialog, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.dialog_img);
        textView=(TextView)v.findViewById(R.id.dialog_txt);
        dialog.setCancelable(false);
        //加载动画
        Glide.with(context).load(R.drawable.loadinggif2).into(imageView);
        dialog.setContentView(v);
        // This call overrides the earlier setCancelable(false), so the constructor argument
        // decides whether the user can cancel the dialog.
        dialog.setCancelable(isCancel);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The text is the Chinese prefix, the number and a percent sign, so 42 gives 加载进度42%. The
     * value is not range-checked.
     */
    public void setPercent(int percent){
        if(dialog!=null){
            textView.setText("加载进度"+percent+"%");
        }
    }
    
    /**
     * The copy is kept in this object's field, so later calls ignore their context.
     */
    public LoadingDialog2 getInstance(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(context,isCancel);
        }
        return loadingDialog;
    }

}
