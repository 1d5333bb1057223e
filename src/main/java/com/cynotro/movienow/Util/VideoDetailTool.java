/*
 * Loads a page in an off-screen WebView, reads its body HTML back through a JavaScript bridge, and
 * applies a Jsoup rule to extract a video URL for a VideoCallback. init stores the context, rule
 * and callback and must run before loadStart, which builds the WebView. Both reaching progress 80
 * and page completion inject a script that calls hasFindVideo. The result is handled on the main
 * thread: a URL goes to playUrl, a final empty result goes to showParseError, and either outcome
 * destroys the WebView. hasloaded, shared by the client, chrome client and bridge, separates early
 * results from final ones.
 */
package com.cynotro.movienow.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynotro.movienow.Search.VideoCallback;
import com.jalrevio.movienow.util.ToastMgr;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class VideoDetailTool {

    private Context context;
    private VideoCallback videoCallBack;
    private WebView webView;
    private String movieFind;
    /**
     * Starts false and becomes true when the page finishes or when an early empty result is
     * ignored; its current value is written into each injected script.
     */
    private boolean hasloaded=false;

    /**
     * showVideoDialog fires here, before any page loads. movieFind must hold "rule;base" with a ';';
     * otherwise split[1] throws inside the posted runnable.
     */
    public VideoDetailTool init(Context context,String movieFind,VideoCallback videoCallBack){
        this.context=context;
        this.movieFind=movieFind;
        this.videoCallBack=videoCallBack;
        videoCallBack.showVideoDialog();
        return this;
    }

    public VideoDetailTool loadStart(String url){
        // The WebView needs the Context stored by init, so loadStart must come after init.
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        // androidss is the name the injected scripts call as window.androidss.
        webView.addJavascriptInterface(new VideoInterface(),"androidss");
        // webViewClient blocks media requests and injects the lookup script once the page
        // finishes.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);

        return this;
    }

    public void destroy(){
        if(webView!=null) webView.destroy();
        // A null webView is what makes queued bridge results return early in run.
        webView=null;
    }

    public Context getContext() {
        return context;
    }

    // Blocks images and media so only the page markup is loaded
    private WebViewClient webViewClient=new WebViewClient() {
        // On Lollipop and newer this overload checks only the URL path; a path containing gif in
        // either case, or a listed image or video extension, gets an empty response instead of the
        // real resource.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Uri url = request.getUrl();
                String path = url.getPath();
                if (path.contains("gif")||path.contains("GIF")) {
                    return new WebResourceResponse(null, null, null);
                } else if (path.contains(".jpg")||path.contains(".JPG")
                        ||path.contains(".JPEG")||path.contains(".jpeg")||path.contains(".mp4")
                        ||path.contains(".m3u8")) {
                    return new WebResourceResponse(null, null, null);
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        // This overload matches against the whole URL string, query included, so a URL ending in
        // ?f=x.jpg is blocked here even though the path check would let it through.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("gif")||url.contains("GIF")) {
                return new WebResourceResponse(null, null, null);
            } else if (url.contains(".jpg")||url.contains(".JPG")
                    ||url.contains(".JPEG")||url.contains(".jpeg")||url.contains(".mp4")
                    ||url.contains(".m3u8")) {
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Set before the script is built, so this injection passes loaded=true and any empty
            // result it produces is final.
            hasloaded=true;
            if(view!=null){
                // The flag is concatenated into the script text as true or false at the moment of
                // injection.
                String script = "javascript:function videoFind(){" +
                        "        window.androidss.hasFindVideo(document.body.innerHTML+''," + hasloaded + ");" +
                        "}"+"videoFind();";
                view.loadUrl(script);
            }
        }
    };

    private class VideoInterface {

        /**
         * Bridge calls arrive off the main thread, so the work is posted to the main looper, where
         * the WebView and callback are used.
         */
        private Handler deliver=new Handler(Looper.getMainLooper());

        /**
         * loaded is hasloaded as it was when the script was injected, so an early result handled
         * after the page finished still counts as early.
         */
        @JavascriptInterface
        public void hasFindVideo(String html,boolean loaded){
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    // Results arriving after the lookup ended or was released are dropped.
                    if(webView==null) return;
                    // split[0] is the extraction rule and split[1] the base prepended to AttrNo
                    // results; any parts after a second ';' are ignored.
                    String[] split = movieFind.split(";");
                    String videoUrl=findVideoUrl(html,split[0],split[1]);
                    // The first empty result injected before the page finished is ignored, leaving
                    // a later injection to decide. Any other result ends the lookup and destroys
                    // the WebView.
                    if(videoUrl.equals("")&&!loaded){
                        // The next injection then reports loaded=true, so its result, even if
                        // empty, ends the lookup.
                        hasloaded=true;
                    }else{
                        if(videoUrl.equals("")){
                            ToastMgr.toastShortBottomCenter(getContext(),"视频链接获取失败！");
                            // null concatenates as the text null, so the message starts with
                            // url=null;.
                            videoCallBack.showParseError("url="+null+";"+"视频链接获取失败！");
                        }else{
                            videoCallBack.playUrl(videoUrl);
                        }
                        // destroy nulls webView, so any result still queued is dropped by the
                        // check at the top of run.
                        destroy();
                    }
                }
            });
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only a report of exactly 80 injects the script; if progress skips past 80, injection
            // is left to onPageFinished.
            if (newProgress == 80 && view!=null) {
                String script = "javascript:function videoFind(){" +
                        "        window.androidss.hasFindVideo(document.body.innerHTML+''," + hasloaded + ");" +
                        "}"+"videoFind();";
                view.loadUrl(script);
            }
            // 100 is not forwarded; completion is reported through playUrl or showParseError.
            if(newProgress<100){
                videoCallBack.setVideoPercent(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * rule holds "&&"-separated steps. The first step applies to the document, the
     * middle ones are chained, and the last one picks the output.
     */
    private String findVideoUrl(String html,String rule,String baseUrl){
        String videoUrl = "";
        try {
            Document doc = Jsoup.parse(html);
            String[] split=rule.split("&&");
            // Step 0 is applied to the whole document. For a two-step rule such as a&&hrefAttrYes
            // the loop does not run, and the last step only picks the output.
            Element trueElement = JsoupHelper.getTrueElement(split,0, doc);
            for(int i=1;i<(split.length-1);i++){
                trueElement=JsoupHelper.getTrueElement(split,i,trueElement);
            }
            if(split[split.length-1].contains("AttrYes")){
                videoUrl=trueElement.attr(split[split.length-1].replace("AttrYes",""));
                if(!videoUrl.startsWith("http"))videoUrl="http:"+videoUrl;
            }else if(split[split.length-1].contains("AttrNo")){
                videoUrl = baseUrl+trueElement.attr(split[split.length-1].replace("AttrNo",""));
            }else{
                // Otherwise the last step is a CSS query and the first match's outer HTML is
                // returned; if nothing matches, first() is null and the resulting exception falls
                // to the catch.
                videoUrl =trueElement.select(split[split.length-1]).first().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during parsing or selection yields the empty string, which the bridge
            // treats as not found.
            videoUrl = "";
        }
        return videoUrl;
    }

}
