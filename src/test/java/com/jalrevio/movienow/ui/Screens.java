package com.jalrevio.movienow.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the screen tests share: the shipped sources, waiting, and reading and tapping a screen. */
public class Screens {

    /** The database holds just the two shipped rules (示例影视 on vod.example, 示例直链 on m.vod.example). */
    public static void shippedSources(Context context) {
        MovieInfoDao dao = EntityManager.getInstance().getMovieInfoDao();
        dao.deleteAll();
        for (MovieInfo info : JSON.parseArray(FileUtils.getAssetsString("super_search.txt", context), MovieInfo.class)) {
            dao.insert(info);
        }
        MovieSourceManager.getInstance().reset();
    }

    /** Runs the main looper (and lets worker threads answer) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until a text is on screen. */
    public static void awaitText(View root, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!texts(root).contains(text)) {
            assertTrue(text + " not in " + texts(root), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The n-th shown TextView with this text. */
    public static TextView find(View view, String text, int[] n) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && n[0]-- == 0) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, n);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the first shown text, on the nearest view that takes taps (the row for a row's text). */
    public static void tap(View root, String text) {
        View view = find(root, text, new int[] {0});
        if (view == null) {
            fail("not on screen: " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        press(view);
    }

    /** Taps a view and lets the screen redraw. */
    public static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
