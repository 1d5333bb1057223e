/*
 * Keeps one process-wide list of ImpHis entries. The list is loaded lazily as JSON from the app
 * file important_his.txt and the whole file is rewritten after every add, insert, removal or
 * clear. A single lazily created instance holds the in-memory list that all callers share, so
 * getHistory returns the live list rather than a snapshot. An entry counts as a duplicate when
 * both its getCUrl and getMITitle values match an existing entry. The add and insert methods
 * return -2 for null input, -1 for a duplicate and 1 on success.
 */
package com.jalrevio.movienow.ui.his;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportantHisManager {
    private static ImportantHisManager instance;
    private List<ImpHis> history;

    private ImportantHisManager() {}

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static ImportantHisManager getInstance(){
        if (instance == null){
            synchronized (ImportantHisManager.class){
                if (instance == null){
                    instance = new ImportantHisManager();
                }
            }
        }
        return instance;
    }

    public List<ImpHis> getHistory(Context context){
        if (history == null){
            loadHistory(context);
        }
        return history;
    }

    private void loadHistory(Context context){
        String result = null;
        // A stored marker below 1 (0 when absent) resets the file to empty and stores 1, so the
        // old file contents are discarded without being parsed and this first load yields an empty
        // list.
        int version = (int) PreferenceMgr.get(context, "setting", "hisVision", 0);
        if (version < 1){
            PreferenceMgr.put(context, "setting", "hisVision", 1);
            FileUtils.write(context, "important_his.txt", "");
        }else {
            try {
                if (FileUtils.exist(context,"important_his.txt")){
                    result = FileUtils.read(context,"important_his.txt");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty file, a missing file, a read failure and a null parse result all end in an
        // empty list, so history is never null after loading.
        if (TextUtils.isEmpty(result)){
            history = null;
        }else {
            history = JSON.parseArray(result,ImpHis.class);
        }
        if (history == null){
            history = new ArrayList<>();
        }
    }

    /**
     * Rereads the file and replaces the list object, so lists handed out earlier no longer reflect
     * later changes.
     */
    public void reloadHistory(Context context){
        loadHistory(context);
    }

    public void removeHistory(Context context,int position){
        if (history == null){
            history = new ArrayList<>();
        }
        // Out-of-range positions are ignored; with 3 entries, position 3 gives 3 < 4, so it
        // returns without touching the file.
        if (history.size() < position+1){
            return;
        }
        history.remove(position);
        FileUtils.write(context,"important_his.txt",JSON.toJSONString(history));
    }

    public ImpHis getItem(int position){
        if (history == null){
            history = new ArrayList<>();
        }
        // Returns null instead of throwing for a position past the end; for example, position 5
        // with 2 entries gives 2 < 6.
        if (history.size() < position+1){
            return null;
        }
        return history.get(position);
    }

    public void clearHistory(Context context){
        history.clear();
        FileUtils.write(context,"important_his.txt","");
    }

    public int addHistory(Context context, ImpHis impHis){
        if (impHis == null){
            return -2;
        }
        if (history == null){
            loadHistory(context);
        }
        // Scans linearly for an entry with the same getCUrl and getMITitle; a match rejects the
        // add with -1 and leaves the file untouched.
        for (int i=0;i<history.size();i++){
            if (history.get(i).getCUrl().equals(impHis.getCUrl())&&history.get(i).getMITitle().equals(impHis.getMITitle())){
                return -1;
            }
        }
        history.add(impHis);
        FileUtils.write(context,"important_his.txt",JSON.toJSONString(history));
        return 1;
    }

    /**
     * Works like addHistory but places the entry at the given index, shifting later entries right;
     * the duplicate check runs first, so the list is unchanged when it returns -1.
     */
    public int insertHistory(Context context,ImpHis impHis,int position){
        if (impHis == null){
            return -2;
        }
        if (history == null){
            loadHistory(context);
        }
        for (int i=0;i<history.size();i++){
            if (history.get(i).getCUrl().equals(impHis.getCUrl())&&history.get(i).getMITitle().equals(impHis.getMITitle())){
                return -1;
            }
        }
        history.add(position,impHis);
        FileUtils.write(context,"important_his.txt",JSON.toJSONString(history));
        return 1;
    }
}
