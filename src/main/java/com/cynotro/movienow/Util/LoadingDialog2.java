/*
 * Builds a plain dialog from the video_dialog layout, with Glide playing an animated drawable in
 * its image view. A text view below it shows progress through setPercent, and show and dismiss
 * forward to the dialog.
 */
package com.cynotro.movienow.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrevio.movienow.R;

public class LoadingDialog2 {
    private Dialog dialog;
    private boolean IsCancel=false;
    private LoadingDialog2 loadingDialog;
    private TextView textView;
    public LoadingDialog2(Context context,boolean IsCancel){
        dialog=new Dialog(context);
        this.IsCancel=IsCancel;
        View dialog_view= LayoutInflater.from(context).inflate(R.layout.video_dialog,null);
        ImageView imageView = dialog_view.findViewById(R.id.dialog_img);//获取ImageView
        textView=dialog_view.findViewById(R.id.dialog_txt);
        dialog.setCancelable(false);//是否返回键取消
        Glide.with(context).load(R.drawable.loadinggif2).into(imageView);
        dialog.setContentView(dialog_view);
        // This second call overrides the false set above, so the constructor flag alone decides
        // whether the back key cancels the dialog.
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
     * The percent is not range-checked; passing 42 shows "加载进度42%". The null check covers the
     * dialog, while textView comes from the inflated layout.
     */
    public void setPercent(int percent){
        if(dialog!=null){
            textView.setText("加载进度"+percent+"%");
        }
    }
    /**
     * Lazily creates one extra LoadingDialog2 per owning object, copying its cancel flag. The
     * context is used only on the first call.
     */
    public LoadingDialog2 getInstance(Context context){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog2(context,IsCancel);
        }
        return loadingDialog;
    }
}
