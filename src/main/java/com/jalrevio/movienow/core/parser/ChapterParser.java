package com.jalrevio.movienow.core.parser;

import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.core.rule.RuleParser;
import com.jalrevio.movienow.ui.chapter.ChapterLoadCallback;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads a chapter page by the source's ChapterFind, "cover;desc;list;title;url" plus an optional
 * ";lines", each part a rule as in RuleParser:
 * <ul>
 * <li>cover and desc are read from the page (cover as a link, desc as a text); a part starting
 * with "*" means none;</li>
 * <li>list gives the episodes, title and url read each of them (the url as a link);</li>
 * <li>with lines, whose items are the play-line titles, the list's second-last step selects one
 * block per line (the steps before it narrow the page) and its last step the episodes in a
 * block.</li>
 * </ul>
 * The rows are: a header (type 1, title = the description, url = the cover or "*"), then per line
 * its title (type 5) followed by its episodes (type 2).
 */
public class ChapterParser {

    /**
     * Answers once: onSuccess with the rows, or onError when a step of the list rule that narrows
     * the page finds nothing (an empty last step gives only the header row). A cover
     * or description that is not found is left out; an episode whose title or url fails is
     * skipped.
     */
    public static void parseChapterModel(MovieInfoUse movieInfo, String html, ChapterLoadCallback callback) {
        List<ChapterBean> chapters = new ArrayList<>();
        try {
            Document doc = Jsoup.parse(html);
            String[] finds = movieInfo.getChapterFind().split(";");
            chapters.add(readHeader(movieInfo, doc, finds));
            if (finds.length > 5) {
                Elements lines = RuleParser.selectList(finds[5], doc);
                String[] list = finds[2].split("&&");
                Element parent = doc;
                for (int i = 0; i < list.length - 2; i++) {
                    parent = RuleParser.selectElement(list[i], parent);
                }
                Elements blocks = parent.select(list[list.length - 2]);
                for (int i = 0; i < blocks.size(); i++) {
                    if (i < lines.size()) {
                        chapters.add(newBean(5, lines.get(i).text(), null));
                    }
                    addEpisodes(movieInfo, blocks.get(i).select(list[list.length - 1]), finds, chapters);
                }
            } else {
                addEpisodes(movieInfo, RuleParser.selectList(finds[2], doc), finds, chapters);
            }
        } catch (Exception e) {
            callback.onError(movieInfo.getTitle() + "_ChapterModel_ParseError-msg：" + e);
            return;
        }
        callback.onSuccess(chapters);
    }

    private static ChapterBean readHeader(MovieInfoUse movieInfo, Document doc, String[] finds) {
        String cover = "*";
        String desc = "";
        try {
            if (!finds[0].startsWith("*")) {
                String[] rule = finds[0].split("&&");
                cover = RuleParser.readLink(RuleParser.selectField(rule, doc), rule[rule.length - 1],
                        movieInfo.getBaseUrl(), movieInfo.getChapterUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!finds[1].startsWith("*")) {
                String[] rule = finds[1].split("&&");
                desc = RuleParser.readText(rule[rule.length - 1], RuleParser.selectField(rule, doc));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBean(1, desc, cover);
    }

    private static void addEpisodes(MovieInfoUse movieInfo, Elements items, String[] finds, List<ChapterBean> chapters) {
        String[] titleRule = finds[3].split("&&");
        String[] urlRule = finds[4].split("&&");
        for (Element item : items) {
            try {
                String title = RuleParser.readText(titleRule[titleRule.length - 1], RuleParser.selectField(titleRule, item));
                String url = RuleParser.readLink(RuleParser.selectField(urlRule, item), urlRule[urlRule.length - 1],
                        movieInfo.getBaseUrl(), movieInfo.getChapterUrl());
                chapters.add(newBean(2, title, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static ChapterBean newBean(int type, String title, String url) {
        ChapterBean bean = new ChapterBean();
        bean.setType(type);
        bean.setTitle(title);
        bean.setUrl(url);
        return bean;
    }
}
