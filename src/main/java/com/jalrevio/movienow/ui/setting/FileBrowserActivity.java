/*
 * Lets the user browse a storage root and pick a directory or a file, returning the choice to the
 * caller with result code 301. onCreate shows the configured download path, then initialize
 * resolves the root from the "rootpath" extra or from device storage, lists it through
 * showDirectory and wires the OK button. Each directory opened by a click is appended to
 * pathHistory, and confirmSelection returns its last entry as extra "file". Clicking a file
 * instead returns it at once as extra "select".
 */
package com.jalrevio.movienow.ui.setting;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览器
 */
public class FileBrowserActivity extends ListActivity {
    private static final String LOG_TAG = FileBrowserActivity.class.getSimpleName() + "--->";
    private TextView pathLabel;
    private List<String> itemPaths;
    /**
     * Starts with the root and grows by one entry per opened directory, with nothing ever removed,
     * so its last element is the directory currently shown.
     */
    private List<String> pathHistory = new ArrayList<>();//记录选择轨迹
    private String rootPath;
    private boolean internalStorage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser_acitivity);
        try {
            // getActionBar can return null when the theme has no action bar; the catch keeps
            // onCreate going in that case.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView locationText = (TextView) findViewById(R.id.file_list_location);
        String downloadPath = App.appConfig.rootPath;
        locationText.setText("当前下载位置：" + downloadPath);
        // Must run before initialize, because showDirectory writes into pathLabel.
        bindViews();
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        // "area" is true for an external card, so a missing extra means the internal storage.
        internalStorage = !getIntent().getBooleanExtra("area", false);
        try {
            rootPath = getIntent().getStringExtra("rootpath");
        } catch (Exception e) {
            e.printStackTrace();
            rootPath = getRootPath();
        }
        // The catch only covers a thrown exception; a missing "rootpath" extra yields null and is
        // handled here.
        if (rootPath == null) {
            rootPath = getRootPath();
        }
        // Added before the null check, but a null root finishes the activity, so confirmSelection
        // is not reached through the OK button.
        pathHistory.add(rootPath);
        if (rootPath != null) {
            showDirectory(rootPath);
        } else {
            Toast.makeText(this, "所选SD卡为空！", Toast.LENGTH_SHORT).show();
            finish();
        }
        findViewById(R.id.browser_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    private void bindViews() {
        pathLabel = (TextView) findViewById(R.id.curPath);
    }

    private void showDirectory(String path) {
        pathLabel.setText(path);
        List<String> itemNames = new ArrayList<>();
        itemPaths = new ArrayList<>();
        File f = new File(path);
        File[] files = f.listFiles();
        // Below the root, two navigation rows labelled "b1" and "b2" are put first, pointing to
        // the root and the parent, so itemNames and itemPaths stay aligned by position.
        if (!path.equals(rootPath)) {
            itemNames.add("b1");
            itemPaths.add(rootPath);
            itemNames.add("b2");
            itemPaths.add(f.getParent());
        }
        // listFiles returns null when the path is not a readable directory; the browser then
        // closes with a toast.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                itemNames.add(file.getName());
                itemPaths.add(file.getPath());
            }
            setListAdapter(new FileListAdapter(this, itemNames, itemPaths));
        } else {
            Toast.makeText(this, "所选SD卡为空！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //获取SD卡根目录
    private String getRootPath() {
        String rootPath = null;
        try {
            if (internalStorage) {
                Log.d(LOG_TAG, "getRootPath: 正在获取内置SD卡根目录");
                rootPath = Environment.getExternalStorageDirectory().toString();
                Log.d(LOG_TAG, "getRootPath: 内置SD卡目录为:" + rootPath);
            } else {
                // An unset variable gives null, so the equals call below throws and the catch
                // turns the result into null. A value equal to the primary storage path is
                // likewise treated as no external card.
                rootPath = System.getenv("SECONDARY_STORAGE");//从系统环境变量中获得
                if (rootPath.equals(Environment.getExternalStorageDirectory().toString())) {
                    rootPath = null;
                }
                Log.d(LOG_TAG, "getRootPath:  外置SD卡路径为：" + rootPath);
            }
        } catch (Exception ex) {
            rootPath = null;
        }
        return rootPath;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A directory is opened; a file is returned at once as extra "select" (the backup file
        // of a restore, request 400).
        File file = new File(itemPaths.get(position));
        if (file.isDirectory()) {
            showDirectory(file.getPath());
            // Recorded after listing, so a directory whose listing fails has already called
            // finish.
            pathHistory.add(file.getPath());//记录选择轨迹
        } else {
            Intent data = new Intent();
            data.putExtra("select", file.getPath());
            setResult(301, data);
            finish();
        }
    }

    /**
     * Hands out this activity as a Context.
     */
    public Context getHostContext() {
        return this;
    }


    /**
     * 确定所选择路径,返回结果
     */
    public void confirmSelection() {
        Intent data = new Intent();
        String path = pathHistory.get(pathHistory.size() - 1);
        data.putExtra("file", path);
        // For a null or empty path no result is set, so the caller receives the default cancelled
        // result.
        if (path != null && !path.equals("")) {
            setResult(301, data);
        }
        finish();
    }


}
