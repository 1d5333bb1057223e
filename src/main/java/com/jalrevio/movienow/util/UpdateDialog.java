/*
 * Wraps a non-cancelable Dialog that shows an image loaded by Glide above a message line. init
 * must run before show, dismiss or setText have any effect. init and setText return this so calls
 * can be chained.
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

public class UpdateDialog {

    private Context context = null;

    private Dialog dialog = null;
    private TextView textView;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds a new Dialog on every call, replacing the one held in dialog.
     */
    public UpdateDialog init(){
        dialog = new Dialog(context);
        // 填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.video_dialog, null);
        // 初始化控件
        ImageView imageView = (ImageView) v.findViewById(R.id.dialog_img);
        textView = (TextView) v.findViewById(R.id.dialog_txt);
        // Glide loads the drawable loadinggif2 into the layout's image view.
        Glide.with(context)
                .load(R.drawable.loadinggif2)
                .into(imageView);
        // 将布局设置给Dialog
        dialog.setContentView(v);
        // Back presses and outside taps do not close it; only dismiss does.
        dialog.setCancelable(false);
        return this;
    }

    public void show(){
        if (dialog!=null){
            dialog.show();
        }
    }

    public void dismiss(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    public UpdateDialog setText(String content){
        // This checks dialog rather than textView, but init sets both together.
        if (dialog!=null){
            textView.setText(content);
        }
        return this;
    }
}
