/*
 * Static helpers for the app. They cover timestamps, package version lookup, clipboard text, a
 * search-input dialog, dp/pixel conversion, a fire-and-forget HTTP GET and a capped search-history
 * store. saveHistory is the one method that touches the database, and it does so on its own
 * background thread through EntityManager's SearchHistory DAO.
 */
package com.cynotro.movienow.Util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.ToastMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Helper {
    public static String getTime() {
        // Whole seconds since the epoch; integer division drops the milliseconds, e.g. 1500 ms →
        // "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getVersionName(Context context) {
        // Falls back to "" when the package cannot be found; getVersionCode falls back to 1.
        String version = "";
        try {
            String pkName = context.getPackageName();
            version = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        int version = 1;
        try {
            String pkName = context.getPackageName();
            version = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getTextFromClipBoard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        String cbString = "";
        // Returns "" when there is no clip or the clip is not plain text; otherwise takes the
        // first item, mapping a null text to "".
        if (!(clipboard.hasPrimaryClip())) {
        } else if (!(clipboard.getPrimaryClipDescription().hasMimeType
                (ClipDescription.MIMETYPE_TEXT_PLAIN))) {
        } else {
            ClipData cbClipData = clipboard.getPrimaryClip();
            ClipData.Item item = cbClipData.getItemAt(0);
            cbString = (item.getText() == null ? "" : item.getText()).toString();
        }
        return cbString;
    }

    public static boolean copyToClipboard(Context context, String cbString) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", cbString));
        // Returns true whenever setPrimaryClip does not throw.
        return true;
    }

    public static void showSearchEditText(Activity activity, final Context context, final OnSearchListener listener) {
        View view = View.inflate(context, R.layout.view_search_edittext, null);
        final EditText et = view.findViewById(R.id.search_dialog_edit);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
        view.findViewById(R.id.search_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.search_dialog_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et.setText("");
            }
        });
        view.findViewById(R.id.search_dialog_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows a toast; non-empty text goes to the listener, and the
                // dialog stays open either way.
                if (et.getText().toString().equals("")) {
                    ToastMgr.toastShortCenter(context, "都没有输入怎么搜索啊-_-");
                } else {
                    listener.onSearch(et.getText().toString());
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.mystyle);  //添加动画
        }
        dialog.show();
        // Sizing runs after show() and is guarded, so a failure leaves the dialog at its default
        // size. The width becomes 80% of the display width, e.g. 1080 px → 864 px.
        try {
            Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.gravity = Gravity.CENTER;
            p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            dialog.getWindow().setAttributes(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnSearchListener {
        void onSearch(String text);
    }

    /**
     * Uses the horizontal physical dpi against the 160 dpi baseline, e.g. xdpi 320 gives factor 2,
     * so 100 px → 50 dp.
     */
    public static int pxToDp(Context context, int px) {
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float fpx = px / (xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(fpx);
    }

    public static int dpToPx(Context context, int dp) {
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        // Inverse of pxToDp with the same factor: at xdpi 320, 24 dp → 48 px.
        return Math.round(dp * (xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static void LoadCallBack(String url) {
        // Sends a GET with no parameters; both callbacks only defer to the base handler, so the
        // response is not used here.
        HttpUtil.get(url, null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String string) {
                super.onSuccess(string);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    public static void saveHistory(final String MovieInfoTitle, final String ChapterUrl, final String MovieTitle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SearchHistoryDao dao =
                            EntityManager.getInstance().getSearchHistoryDao();
                    // A history row is added only if no row already has this chapter URL, so
                    // repeats are not recorded twice.
                    long count = dao.queryBuilder().where(SearchHistoryDao.Properties.ChapterUrl.eq(ChapterUrl)).count();
                    if (count <= 0) {
                        SearchHistory searchHistory = new SearchHistory();
                        searchHistory.setMovieInfoTitle(MovieInfoTitle);
                        searchHistory.setChapterUrl(ChapterUrl);
                        searchHistory.setMovieTitle(MovieTitle);
                        // The time is stored as text. All fields are zero-padded and run from year
                        // down to second, so ordering by this string matches time order.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        String date = formatter.format(new Date(System.currentTimeMillis()));
                        searchHistory.setTime(date);
                        dao.save(searchHistory);
                        List<SearchHistory> list = dao.queryBuilder().orderDesc(SearchHistoryDao.Properties.Time).build().list();
                        // Each call adds at most one row, so deleting the single oldest row keeps
                        // the history at 30, e.g. 31 rows → delete the last in descending order →
                        // 30.
                        if (list.size() > 30) {
                            dao.delete(list.get(list.size() - 1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    public interface UpdateListener {
        public void onSuccess(boolean hasNew, int versionCode);

        public void onFailure(String msg);
    }
}
