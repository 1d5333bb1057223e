package com.cynotro.movienow.Util;

import org.jsoup.nodes.Element;

public class JsoupHelper {
    public static Element getTrueElement(String[] runrules, int runposition, Element document){
        // Rule is "selector" or "selector,index"; parts after a second comma are ignored.
        String[] temprule=runrules[runposition].split(",");
        if(temprule.length>1){
            // A non-numeric index throws NumberFormatException.
            int temp=Integer.parseInt(temprule[1]);
            if(temp==0){
                return document.select(temprule[0]).first();
            }else{
                return document.select(temprule[0]).get(temp);
            }
        }else{
            return document.select(runrules[runposition]).first();
        }
    }
}
