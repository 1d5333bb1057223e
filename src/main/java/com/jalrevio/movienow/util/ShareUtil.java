/*
 * Static helpers that hand text and links to other apps through Android intents, or copy them to
 * the clipboard. Sharing and viewing go through a system chooser so the user picks the target app.
 * The two link-opening helpers first reject null or short strings, showing a centred toast and
 * copying the value to the clipboard instead. The direct launchers catch any exception from
 * startActivity and report it through ToastMgr, and joinQQGroup also returns whether the launch
 * went through.
 */
package com.jalrevio.movienow.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.jalrevio.movienow.R;

/**
 * 分享实用程序
 */

public class ShareUtil {

    // 分享文字
    public static void shareText(Context context, String uri){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);//Intent的行为，我们选择Send的行为
            // A null argument is sent as empty text, so the extra is always present.
            if (uri!=null){
                shareIntent.putExtra(Intent.EXTRA_TEXT, uri);
            }else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            }
            shareIntent.setType("text/plain");//设置分享的内容类型，为纯文本
            // createChooser makes the picker appear every time, even if the user has set a default
            // app for text/plain.
            context.startActivity(Intent.createChooser(shareIntent, "分享"));// 自定义了分享标题

    }

    // 处理播放源链接，找应用
    public static void findChooserToDeal(Context context, String base){
        // Strings under 10 characters count as unusable: "abc" takes this branch and is copied
        // instead of opened, and null also lands here and is handed to the clipboard as is.
        if (base==null|| base.length()<10 ){
            ToastMgr.toastShortCenter(context,"此链接有问题，不过我们为您复制到了剪贴板");
            copyToClipboard(context,base);
            return;
        }
        Intent pageToPlay = new Intent();

        pageToPlay.setAction(Intent.ACTION_VIEW);
        pageToPlay.setData(Uri.parse(base));
        context.startActivity(Intent.createChooser(pageToPlay ,"请选择应用"));
    }

    // 查找可以打开视频种类的应用
    public static void chooserMediaPlayer(Context context, String url){
        if (url==null|| url.length()<10 ){
            ToastMgr.toastShortCenter(context,"此链接有问题，不过我们为您复制到了剪贴板");
            copyToClipboard(context,url);
            return;
        }

        // The MIME type is guessed from the URL's extension: a URL ending in ".mp4" gives ext
        // "mp4" and mime "video/mp4". With no known extension, mime stays null and the intent
        // carries only the data URI.
        String mime = null;
        //根据url获取文件后缀名
        String ext= MimeTypeMap.getFileExtensionFromUrl(url);
        //通过用Map集合来获取整个ContentType的类型
        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        mediaIntent.setDataAndType(uri, mime);
        context.startActivity(Intent.createChooser(mediaIntent,"请选择播放器"));
    }

    /**
     * 打开微信扫一扫功能
     * @param context
     */
    public static void toWeChatScan(Context context){
        String url="weixin://";
        // If no installed app handles the scheme, startActivity throws ActivityNotFoundException,
        // which is caught here and shown as a toast.
        try{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }catch (Exception e){
            ToastMgr.toastShortCenter(context,"打开微信失败！");
        }
    }

    /**
     * 通过scheme所属软件打开链接
     * @param context
     * @param url
     */
    public static void startUrl(Context context, String url){
        // No chooser is used, so the default handler for the URI's scheme opens it directly.
        try{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }catch (Exception e){
            ToastMgr.toastShortCenter(context,"打开失败！");
        }
    }


    /****************
     *
     * 发起手Q客户端申请加群流程
     *
     * @param context
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     */
    public static boolean joinQQGroup(Context context) {
        Intent intent = new Intent();
        // The URI is the joinqqs string resource followed by a fixed key. The intent has data but
        // no action.
        intent.setData(Uri.parse(context.getString(R.string.joinqqs)+"YOUR_QQ_GROUP_KEY"));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastMgr.toastShortBottomCenter(context,"未安装QQ或版本不支持！");
            return false;
        }
    }

    // 复制字符到剪贴板
    public static boolean copyToClipboard(Context context, String uri){
        // The method always returns true, since no failure is detected or reported.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clip=ClipData.newPlainText("Label",uri);
        clipboard.setPrimaryClip(clip);
        return true;
    }

}
