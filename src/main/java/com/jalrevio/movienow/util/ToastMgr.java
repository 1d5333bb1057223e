/*
 * Shows short toasts at the bottom or centre of the screen in a style read from preferences.
 * initConfig and updateConfig load the style; updateConfig also clears both cached toasts so the
 * next call rebuilds them with the new style. Each position keeps one Toast, built on first use
 * and reused by later calls, which only replace its text. Outside callers use the two-argument
 * methods, which skip a null context and pass the current style on.
 */
package com.jalrevio.movienow.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevio.movienow.R;

public class ToastMgr {
    /**
     * Cached bottom toast; it is null until first use and again after updateConfig.
     */
    private static Toast sToast;
    private static Toast centerToast;
    private static String defaultStyle = "system";
    /**
     * Declared volatile so a style written by initConfig or updateConfig on one thread is seen by
     * callers on another.
     */
    private static volatile String style = defaultStyle;
    public static void initConfig(Context context){
        // Only the style changes here; toasts already cached keep the look they were built with.
        style = (String) PreferenceMgr.get(context,"vip","toast",defaultStyle);
    }

    public static void updateConfig(Context context){
        style = (String) PreferenceMgr.get(context,"vip","toast",defaultStyle);
        sToast = null;
        centerToast = null;
    }

    public static String getStyle() {
        return style;
    }

    /**
     * 短时间显示吐司,显示在底部中央
     * @param context
     * @param msg
     * @param style
     */
    private static void toastShortBottomCenter(Context context, String msg,String style) {
        try{
            if (sToast == null) {
                // A throwaway system toast supplies the platform's default view, which is then
                // restyled and attached to the cached toast.
                View view = Toast.makeText(context,"",Toast.LENGTH_SHORT).getView();
                sToast = new Toast(context);
                // Any style other than "black_red" keeps the default view unchanged.
                switch (style){
                    case "black_red":
                        view.setBackground(context.getResources().getDrawable(R.drawable.toast_frame));
                        // The default view is expected to be a LinearLayout whose first child is
                        // the message TextView. If it is not, only the background is changed.
                        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount()>0){
                            View tv = ((LinearLayout)view).getChildAt(0);
                            if (tv instanceof TextView){
                                try {
                                    ((TextView)tv).setTextColor(context.getResources().getColor(R.color.white));
                                }catch (Resources.NotFoundException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case "system":
                    default:
                        break;
                }
                sToast.setView(view);
            }
            // Reusing the cached toast means each call only swaps the text and calls show again.
            sToast.setText(msg);
            sToast.show();
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 短时间显示吐司,显示在屏幕中央
     * @param context
     * @param msg
     * @param style
     */
    private static void toastShortCenter(Context context, String msg,String style) {

        try {

            if (centerToast == null) {
                View view = Toast.makeText(context,"",Toast.LENGTH_SHORT).getView();
                centerToast = new Toast(context);
                switch (style) {
                    case "black_red":
                        view.setBackground(context.getResources().getDrawable(R.drawable.toast_frame));
                        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() > 0) {
                            View tv = ((LinearLayout) view).getChildAt(0);
                            if (tv instanceof TextView) {
                                try {
                                    ((TextView) tv).setTextColor(context.getResources().getColor(R.color.white));
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case "system":
                    default:
                        break;
                }
                centerToast.setView(view);
                // Gravity is set once, when the toast is built, and the cached toast keeps it for
                // later calls.
                centerToast.setGravity(Gravity.CENTER, 0, 0);
            }
            centerToast.setText(msg);
            centerToast.show();

        }catch (Resources.NotFoundException e){

            e.printStackTrace();
            // The fallback toast sets centre gravity itself, since it does not share the cached
            // toast's settings.
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();

        }

    }


    /**
     * 底部中央弹出自定义toast
     * @param context
     * @param msg
     */
    public static void toastShortBottomCenter(Context context,String msg){
        // A null context drops the message without showing anything.
        if (context!=null) toastShortBottomCenter(context,msg,style);
    }

    public static void toastShortCenter(Context context, String msg){
        if (context!=null) toastShortCenter(context,msg,style);
    }
}
