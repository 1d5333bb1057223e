/*
 * Performs the same keyword search as a context-aware model: the source comes from
 * SearchSourceProvider built with mContext, is stored in movieInfo, and its search URL is fetched.
 * The response text goes to findList, which reads the three rule parts from movieInfo, narrows
 * with getTrueElement and builds one SearchResult per matched item. Because movieInfo is read in
 * the response handler, execute must set it beforehand. Success and failure are both reported
 * through the BaseCallback.
 */
package com.cynotro.movienow.Model;

import android.net.Uri;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.cynotro.movienow.Base.BaseCallback;
import com.cynotro.movienow.Base.BaseModelContext;
import com.cynotro.movienow.Beans.MovieInfoUse;
import com.cynotro.movienow.Beans.SearchResult;
import com.cynotro.movienow.SearchV2.SearchSourceProvider;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class V2SearchModelNew extends BaseModelContext<List<SearchResult>> {

	private MovieInfoUse movieInfo;

	@Override
	public void execute(final BaseCallback<List<SearchResult>> callback) {
        // The string "next" as the second parameter moves to the next source, and any other value
        // keeps the current one; the first parameter is the keyword.
        if (mParams[1].equals("next")) {
            movieInfo = SearchSourceProvider.getInstance(mContext).getNextMovieInfo();
        }else {
            movieInfo = SearchSourceProvider.getInstance(mContext).getCurrentMovieInfo();
        }
		// Each "**" in the search URL is replaced by the URL-encoded keyword, e.g. "q=**" with "a b"
		// gives "q=a%20b".
		HttpUtil.get(movieInfo.getSearchUrl().replace("**", Uri.encode(mParams[0])), null, new TextResponseHandler() {
                @Override
                protected void onSuccess(String content) {
                    // content--Request information is returned as a string
                    super.onSuccess(content);
                    findList(content,callback);
                }

                /**
                 * failure
                 *
                 * @param content    Request information is returned as a string
                 */
                @Override
                public void onFailure(int statusCode, String content) {
                    super.onFailure(statusCode, content);
                    // An error thrown inside the callback is printed here instead of being passed
                    // back to the HTTP library.
                    try {
                        callback.onError("HttpRequest："+"，msg："+content);
                    }catch (Exception eex){
                        eex.printStackTrace();
                    }
                }
            });
	}
	private void findList(String html,BaseCallback<List<SearchResult>> callback){
        try {
            Document doc = Jsoup.parse(html);

            List<SearchResult> listVideo = new ArrayList<>();
            String[] finds = movieInfo.getSearchFind().split(";");
            String[] listRule =  finds[0].split("&&");
               // A single-step rule selects the items in the whole document.
               Element el = listRule.length == 1 ? doc : getTrueElement(listRule,0,doc);
                // Only middle steps run here; with two steps the loop is skipped, e.g. "ul&&li"
                // takes the first ul and then selects its li elements.
                for (int j = 1; j < listRule.length-1; j++) {
                    el =getTrueElement(listRule,j,el);
                }
            for (Element le: el.select(listRule[listRule.length-1])) {
                // A failure on one item skips just that item, while a failure in the list rule
                // goes to onError instead.
                try {
                    SearchResult videobean = new SearchResult();
                    //get title
                    String[] titleRule = finds[1].split("&&");
                    Element title_elem =titleRule.length == 1 ?le:getTrueElement(titleRule,0,le);
                    for (int j = 1; j < titleRule.length-1; j++) {
                        title_elem =getTrueElement(titleRule,j,title_elem);
                    }
                    if (titleRule[titleRule.length - 1].equals("Text")) {
                        videobean.setTitle(title_elem.text());
                    }else if (titleRule[titleRule.length - 1].contains("Attr")){
                        videobean.setTitle(title_elem.attr(titleRule[titleRule.length - 1].replace("Attr","")));
                    }else{
                        videobean.setTitle(title_elem.select(titleRule[titleRule.length - 1]).first().toString());
                    }
                    //get url
                    String[] urlRule = finds[2].split("&&");
                    Element url_elem =urlRule.length == 1 ?le:getTrueElement(urlRule,0,le);
                    for (int j = 1; j < urlRule.length-1; j++) {
                        url_elem =getTrueElement(urlRule,j,url_elem);
                    }
                    // URL extraction: "AttrYes" reads the attribute unchanged, and "AttrNo" puts
                    // the source's base URL in front, so href "/v/7" becomes the base URL followed
                    // by "/v/7". Any other step keeps the first match's HTML.
                    if (urlRule[urlRule.length - 1].contains("AttrYes"))
                        videobean.setUrl(url_elem.attr(urlRule[urlRule.length - 1].replace("AttrYes","")));
                    else if (urlRule[urlRule.length - 1].contains("AttrNo"))
                        videobean.setUrl(movieInfo.getBaseUrl()+url_elem.attr(urlRule[urlRule.length - 1].replace("AttrNo","")));
                    else
                        videobean.setUrl(url_elem.select(urlRule[urlRule.length - 1]).first().toString());
                    // The description is the source's title, the same for every item from this
                    // search.
                    videobean.setDesc(movieInfo.getTitle());
                    videobean.setType("video");
                    listVideo.add(videobean);
                }catch (Exception eex){
                    eex.printStackTrace();
                }
            }
            // Reached even when no item matched, so the callback may receive an empty list.
            callback.onSuccess(listVideo);
        }catch (Exception e){
            e.printStackTrace();
            callback.onError("v2_findList：msg："+e.toString());
        }
    }
	// rule format: selector or selector,index
	private static Element getTrueElement(String[]rules,int i,Element root){
        // A step "sel,n" picks match n under root (so "li,2" is the third li); with no comma, the
        // whole step is the selector and the first match is used. A non-numeric n throws
        // NumberFormatException.
        String[] parts = rules[i].split(",");
        Element el;
        if (parts.length > 1) {
            int num = Integer.parseInt(parts[1]);
            if (num == 0) {
                el = root.select(parts[0]).first();
            } else {
                el = root.select(parts[0]).get(num);
            }
        } else {
            el = root.select(rules[i]).first();
        }
        return el;
    }
}
