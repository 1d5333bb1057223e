/*
 * Resolves one selector rule from a rule array against a jsoup element; a rule is either a CSS
 * query alone or a query, a comma and a match index.
 */
package com.cynotro.movienow.Util;

import org.jsoup.nodes.Element;

public class JsoupHelper {
    public static Element getTrueElement(String[] rules, int position, Element document){
        String[] parts=rules[position].split(",");
        if(parts.length>1){
            // For "li.item,2" this parses 2 and returns the third match. A non-numeric index
            // throws NumberFormatException, and an index past the matches throws.
            int index=Integer.parseInt(parts[1]);
            if(index==0){
                return document.select(parts[0]).first();
            }else{
                return document.select(parts[0]).get(index);
            }
        }else{
            return document.select(rules[position]).first();
        }
    }
}
