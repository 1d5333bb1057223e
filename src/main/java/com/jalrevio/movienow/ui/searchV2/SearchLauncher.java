/*
 * Starts a keyword search. It first records the keyword in a small history file, then opens one of
 * three search screens, chosen by a stored preference, passing the keyword as the "wd" extra. The
 * history is one string in search_his.txt holding keywords separated by "; ", newest first.
 */
package com.jalrevio.movienow.ui.searchV2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.io.IOException;

public class SearchLauncher {

    public static void startSearch(Context context, String keyword) {
        Intent intent = new Intent();
        intent.putExtra("wd", keyword);

        // Runs before the screen is chosen. An IOException there is only printed, so the search
        // still starts.
        saveSearchHistory(context, keyword);
        // An unset preference counts as "system"; any value other than "system" or "single" goes
        // to SearchAllActivity.
        String label = (String) PreferenceMgr.get(context, "search_setting_door", "system");

        if ("system".equals(label)) {
            intent.setClass(context, V2SearchActivity.class);
        } else if ("single".equals(label)) {
            intent.setClass(context, V3SearchActivity.class);
        } else {
            intent.setClass(context, SearchAllActivity.class);
        }

        context.startActivity(intent);
    }

    private static void saveSearchHistory(Context context, String keyword) {
        try {
            if (!FileUtils.exist(context, "search_his.txt")) {
                FileUtils.write(context, "search_his.txt", keyword);
            } else {
                String read = FileUtils.read(context, "search_his.txt");
                // An existing but empty file is treated like a missing one.
                if (TextUtils.isEmpty(read)) {
                    FileUtils.write(context, "search_his.txt", keyword);
                } else {
                    String[] arr = read.split("; ");
                    // With fewer than five entries the keyword is prepended and the list grows by
                    // one. A repeated keyword is added again, not merged.
                    if (arr.length < 5) {
                        FileUtils.write(context, "search_his.txt", keyword + "; " + read);
                    } else {
                        // Keep the newest keyword and drop the oldest entry
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(keyword).append("; ");
                        // History "a; b; c; d; e" with keyword k gives "k; a; b; c; d". The entry
                        // count stays the same, so a history built only here grows to five entries
                        // and stays there.
                        for (int i = 0; i < arr.length - 2; i++) {
                            stringBuilder.append(arr[i]).append("; ");
                        }
                        stringBuilder.append(arr[arr.length - 2]);
                        FileUtils.write(context, "search_his.txt", stringBuilder.toString());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
