/*
 * Wraps a cancelable loading dialog from the video_dialog layout that shows a randomly chosen tip
 * above a progress percentage. init builds the dialog, attaches the caller's cancel listener and
 * picks the tip once, so every setPercent call during that dialog shows the same tip. show,
 * dismiss and setPercent do nothing before init.
 */
package com.cynotro.movienow.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrevio.movienow.R;

import java.util.Random;

public class VideoDialog {

    private Context context;
    private Dialog dialog;
    private TextView textView;
    private String tip;

    public VideoDialog(Context context) {
        this.context=context;
    }

    public VideoDialog init(DialogInterface.OnCancelListener listener){
        dialog =new Dialog(context);
        View inflate = View.inflate(context, R.layout.video_dialog, null);
        ImageView dialog_img=inflate.findViewById(R.id.dialog_img);
        textView=inflate.findViewById(R.id.dialog_txt);
        Glide.with(context).load(Integer.valueOf(R.drawable.loadinggif2)).into(dialog_img);
        dialog.setContentView(inflate);
        // Cancelling the dialog runs listener, so the caller can stop the work it is waiting on.
        dialog.setOnCancelListener(listener);
        String[] tips={"一直加载中可以返回重试","网页播放也许解决一切问题","资源网/88影视好用一点",
        "没事不妨分享给朋友用用","各种资源网播放更方便","有些视频需要网页播放",
        "没事不妨捐赠一下","方圆影视需要你哦，亲！","红色的选项更容易播放"};
        // nextInt(tips.length) gives an index from 0 to 8, so any of the nine tips can be chosen.
        tip=tips[new Random().nextInt(tips.length)];
        return this;
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public void setPercent(int percent) {
        // For percent 45 the text is the tip, a line break, then the progress label ending in 45%.
        if(dialog!=null)textView.setText(tip+"\n加载进度"+percent+"%");
    }
}
