package com.jalrevio.movienow.core.search;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.core.rule.RuleParser;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Reads the hits of a search page by the source's SearchFind, "list;title;url" (see RuleParser):
 * the list rule gives the items, the title and url rules read each item.
 */
public class SearchResultParser2 {

    /**
     * Answers once: onSuccess with the hits (none is a result too), or onError when a step of the
     * list rule that narrows the page finds nothing. Each hit has desc = the source title, by which the screens find the source
     * again, and type "video"; an item whose title or url rule fails is skipped.
     */
    public static void parse(MovieInfoUse movieInfo, String html, BaseCallback<List<SearchResult>> callback) {
        List<SearchResult> results = new ArrayList<>();
        try {
            String[] finds = movieInfo.getSearchFind().split(";");
            String[] titleRule = finds[1].split("&&");
            String[] urlRule = finds[2].split("&&");
            for (Element item : RuleParser.selectList(finds[0], Jsoup.parse(html))) {
                try {
                    SearchResult result = new SearchResult();
                    result.setTitle(RuleParser.readText(titleRule[titleRule.length - 1], RuleParser.selectField(titleRule, item)));
                    result.setUrl(RuleParser.readUrl(urlRule[urlRule.length - 1], RuleParser.selectField(urlRule, item), movieInfo.getBaseUrl()));
                    result.setDesc(movieInfo.getTitle());
                    result.setType("video");
                    results.add(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            callback.onError("v2_findList：msg：" + e);
            return;
        }
        callback.onSuccess(results);
    }
}
