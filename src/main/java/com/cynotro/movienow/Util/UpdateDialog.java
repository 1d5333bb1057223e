/*
 * Wraps a loading dialog built from the video_dialog layout, with an animated image and one line
 * of text. init must run before show, dismiss or setText, since each of those checks the dialog
 * field and does nothing while it is null. init returns this so it can be chained with setText.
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

public class UpdateDialog {

    private Context context;
    private Dialog dialog;
    private TextView textView;

    public UpdateDialog(Context context) {
        this.context=context;
    }

    public UpdateDialog init() {
        dialog =new Dialog(context);
        View inflate = LayoutInflater.from(context).inflate(R.layout.video_dialog, null);
        ImageView dialog_img=inflate.findViewById(R.id.dialog_img);
        textView=inflate.findViewById(R.id.dialog_txt);
        Glide.with(context).load(Integer.valueOf(R.drawable.loadinggif2)).into(dialog_img);
        dialog.setContentView(inflate);
        // Back presses and outside taps cannot close it; only dismiss does.
        dialog.setCancelable(false);
        return this;
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public UpdateDialog setText(String str) {
        // textView is assigned in init together with dialog, so the dialog check also covers the
        // text view.
        if(dialog!=null)textView.setText(str);
        return this;
    }
}
