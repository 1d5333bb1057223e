/*
 * Keeps one process-wide list of liked rule strings, mirrored as a JSON array in the app file
 * "likedRules.txt". The list is read from that file when the singleton is first built. addRule
 * appends to the list and rewrites the whole file. destroy drops the instance, so the next
 * getManager call rebuilds it from disk.
 */
package com.jalrevio.movienow.ui.home;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RulesManager {
    private static volatile RulesManager manager;

    private List<String> likedRules = new ArrayList<>();

    private RulesManager(Context context){
        loadLikedRules(context);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance; the context matters
     * only on that first creation.
     */
    public static RulesManager getManager(Context context){
        if(manager==null){
            synchronized (RulesManager.class){
                if(manager==null){
                    manager = new RulesManager(context);
                }
            }
        }
        return manager;
    }

    private void loadLikedRules(Context context){
        try {
            if(FileUtils.exist(context,"likedRules.txt")){
                String ruleJson = FileUtils.read(context,"likedRules.txt");
                if(!TextUtils.isEmpty(ruleJson)){
                    // An absent or empty file leaves the list empty, and so does a read error,
                    // which is only printed.
                    likedRules = JSON.parseArray(ruleJson, String.class);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void destroy(){
        manager = null;
    }

    public synchronized List<String> getLikedRules(){
        // Returns the live list rather than a copy, so changes made by callers end up in what
        // addRule writes.
        return likedRules;
    }

    public synchronized boolean addRule(Context context,String rule){
        // Duplicates are not checked, so liking a rule twice stores it twice; the method always
        // returns true.
        likedRules.add(rule);
        FileUtils.write(context,"likedRules.txt",JSON.toJSONString(likedRules));
        return true;
    }
}
