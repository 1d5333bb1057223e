/*
 * Searches one configured source for a keyword and turns the returned HTML into SearchResult
 * items. execute picks the current or next source, keeps it in movieInfo and sends the GET. The
 * success handler hands the page to findList, which walks the source's extraction rules with
 * getTrueElement. movieInfo is read again when the response arrives, so execute must run before
 * findList. Results and errors both leave through the caller's BaseCallback.
 */
package com.cynotro.movienow.Model;

import android.net.Uri;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.cynotro.movienow.Base.BaseCallback;
import com.cynotro.movienow.Base.BaseModel;
import com.cynotro.movienow.Beans.MovieInfoUse;
import com.cynotro.movienow.Beans.SearchResult;
import com.cynotro.movienow.SearchV2.SearchSourceProvider;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class V2SearchModel extends BaseModel<List<SearchResult>> {

	/**
	 * Set by each execute call and read by findList when the response arrives, so a later execute
	 * changes the rules that an earlier pending response is parsed with.
	 */
	private MovieInfoUse movieInfo;

	@Override
	public void execute(final BaseCallback<java.util.List<SearchResult>> callback) {
        // Only the exact string "next" in mParams[1] advances to the next source; any other value
        // reuses the current one. mParams[0] is the keyword.
        if (mParams[1].equals("next")) {
            movieInfo = SearchSourceProvider.getInstance(null).getNextMovieInfo();
        }else {
            movieInfo = SearchSourceProvider.getInstance(null).getCurrentMovieInfo();
        }
		// Every "**" in the source's search URL becomes the URL-encoded keyword, so a URL ending
		// "wd=**" searched for "a b" ends "wd=a%20b".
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
                    // The try keeps an exception thrown by the callback from reaching the HTTP
                    // handler; statusCode is not put into the message.
                    try {
                        callback.onError("HttpRequest："+"，msg："+content);
                    }catch (Exception eex){
                        eex.printStackTrace();
                    }
                }
            });
	}
	/**
	 * The search-find rule holds three ';'-separated parts: items, title and URL. Each part is a
	 * chain of "&&" steps; every step but the last narrows to one element through getTrueElement,
	 * and the last step selects or extracts. The list is delivered even when it is empty.
	 */
	private void findList(String html,BaseCallback<List<SearchResult>> callback){
        try {
            Document doc = Jsoup.parse(html);

            List<SearchResult> listVideo = new ArrayList<>();
            String[] finds = movieInfo.getSearchFind().split(";");
            String[] listRule =  finds[0].split("&&");
               // With a single step, el is the whole document and that step selects the items.
               Element el = listRule.length == 1 ? doc : getTrueElement(listRule,0,doc);
                // Example: "div.list&&ul,1&&li" goes to the first div.list, then to its second ul
                // (the loop runs once, with j=1), and then selects every li.
                for (int j = 1; j < listRule.length-1; j++) {
                    el =getTrueElement(listRule,j,el);
                }
            for (Element le: el.select(listRule[listRule.length-1])) {
                // Per-item try: an item whose step finds nothing is printed and skipped, and the
                // remaining items are still added.
                try {
                    SearchResult videobean = new SearchResult();
                    //get title
                    String[] titleRule = finds[1].split("&&");
                    Element title_elem =titleRule.length == 1 ?le:getTrueElement(titleRule,0,le);
                    for (int j = 1; j < titleRule.length-1; j++) {
                        title_elem =getTrueElement(titleRule,j,title_elem);
                    }
                    // "Text" takes the element's text, a step containing "Attr" reads the
                    // attribute named by the rest of the step (e.g. "titleAttr" reads title), and
                    // anything else keeps the first match's HTML.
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
                    if (urlRule[urlRule.length - 1].contains("AttrYes"))
                        videobean.setUrl(url_elem.attr(urlRule[urlRule.length - 1].replace("AttrYes","")));
                    else if (urlRule[urlRule.length - 1].contains("AttrNo"))
                        videobean.setUrl(movieInfo.getBaseUrl()+url_elem.attr(urlRule[urlRule.length - 1].replace("AttrNo","")));
                    else
                        videobean.setUrl(url_elem.select(urlRule[urlRule.length - 1]).first().toString());
                    videobean.setDesc(movieInfo.getTitle());
                    videobean.setType("video");
                    listVideo.add(videobean);
                }catch (Exception eex){
                    eex.printStackTrace();
                }
            }
            callback.onSuccess(listVideo);
        }catch (Exception e){
            e.printStackTrace();
            callback.onError("v2_findList：msg："+e.toString());
        }
    }
	// rule format: selector or selector,index
	private static Element getTrueElement(String[]rules,int i,Element root){
        String[] parts = rules[i].split(",");
        Element el;
        if (parts.length > 1) {
            int num = Integer.parseInt(parts[1]);
            // first() gives null when nothing matches, while get() throws when there are too few
            // matches; a null makes the caller's next select throw, which its try blocks catch.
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
