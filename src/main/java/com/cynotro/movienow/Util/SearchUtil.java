/*
 * Opens a search screen for the query wd, choosing which screen from the stored
 * search_setting_door preference.
 */
package com.cynotro.movienow.Util;

import android.content.Context;
import android.content.Intent;

import com.cynotro.movienow.Search.SearchAllActivity;
import com.cynotro.movienow.SearchV2.V2SearchActivity;
import com.jalrevio.movienow.util.PreferenceMgr;

public class SearchUtil {

    public static void goToSearchActivity(Context context,String wd){
        Intent intent=new Intent();
        intent.putExtra("wd",wd);

        // An unset preference reads as "system" and opens V2SearchActivity; any other stored value
        // opens SearchAllActivity.
        if("system".equals(PreferenceMgr.get(context,
                "search_setting_door","system"))){
            intent.setClass(context, V2SearchActivity.class);
        }else{
            intent.setClass(context, SearchAllActivity.class);
        }

        context.startActivity(intent);
    }
}
