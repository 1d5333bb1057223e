package com.jalrevio.movienow.core.rule;

import android.text.TextUtils;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import okhttp3.HttpUrl;

/**
 * Reads pages by a source's rules. A rule is steps joined by "&&"; a step is a CSS selector, and
 * the last step of a rule says what is read.
 */
public class RuleParser {

    /**
     * One step on root: "sel" gives the first match of sel, "sel,n" the n-th (0 is the first too).
     * null when sel matches nothing; an n past the matches throws.
     */
    public static Element selectElement(String step, Element root) {
        String[] parts = step.split(",");
        if (parts.length > 1) {
            int n = Integer.parseInt(parts[1]);
            return n == 0 ? root.select(parts[0]).first() : root.select(parts[0]).get(n);
        }
        return root.select(step).first();
    }

    /**
     * The play or page link the last step reads from ele: "<attr>AttrYes" the attribute as it
     * stands, with "http:" put in front when it does not start with http; "<attr>AttrNo" baseUrl
     * followed by the attribute, or the attribute resolved against chapterUrl when baseUrl is
     * empty; any other step the HTML of its first match in ele.
     */
    public static String readLink(Element ele, String lastStep, String baseUrl, String chapterUrl) {
        if (lastStep.contains("AttrYes")) {
            String url = ele.attr(lastStep.replace("AttrYes", ""));
            return url.startsWith("http") ? url : "http:" + url;
        }
        if (lastStep.contains("AttrNo")) {
            String url = ele.attr(lastStep.replace("AttrNo", ""));
            if (TextUtils.isEmpty(baseUrl)) {
                HttpUrl base = chapterUrl == null ? null : HttpUrl.parse(chapterUrl);
                HttpUrl resolved = base == null ? null : base.resolve(url);
                return resolved == null ? url : resolved.toString();
            }
            return baseUrl + url;
        }
        return ele.select(lastStep).first().toString();
    }

    /**
     * The items of a list rule: every step but the last narrows root to one element (a one-step
     * rule selects in root itself), and each match of the last step in it is one item. Throws
     * when a narrowing step finds nothing.
     */
    public static Elements selectList(String rule, Element root) {
        String[] steps = rule.split("&&");
        Element ele = steps.length == 1 ? root : selectElement(steps[0], root);
        for (int i = 1; i < steps.length - 1; i++) {
            ele = selectElement(steps[i], ele);
        }
        return ele.select(steps[steps.length - 1]);
    }

    /**
     * The element a field rule reads from: the item itself for a one-step rule, otherwise the
     * element reached from the item by every step but the last.
     */
    public static Element selectField(String[] steps, Element item) {
        if (steps.length == 1) {
            return item;
        }
        Element ele = selectElement(steps[0], item);
        for (int i = 1; i < steps.length - 1; i++) {
            ele = selectElement(steps[i], ele);
        }
        return ele;
    }

    /**
     * A text the last step reads from ele: "Text" its text, "<attr>Attr" that attribute, any other
     * step the HTML of its first match in ele.
     */
    public static String readText(String lastStep, Element ele) {
        if (lastStep.equals("Text")) {
            return ele.text();
        }
        if (lastStep.contains("Attr")) {
            return ele.attr(lastStep.replace("Attr", ""));
        }
        return ele.select(lastStep).first().toString();
    }

    /**
     * A result link the last step reads from ele: "<attr>AttrYes" the attribute as it stands,
     * "<attr>AttrNo" baseUrl followed by the attribute, any other step the HTML of its first match.
     */
    public static String readUrl(String lastStep, Element ele, String baseUrl) {
        if (lastStep.contains("AttrYes")) {
            return ele.attr(lastStep.replace("AttrYes", ""));
        }
        if (lastStep.contains("AttrNo")) {
            return baseUrl + ele.attr(lastStep.replace("AttrNo", ""));
        }
        return ele.select(lastStep).first().toString();
    }
}
