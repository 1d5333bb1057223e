package com.jalrevio.movienow.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.net.http.HttpManager;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: the shipped sources, waiting, opening, reading and tapping screens and lists. */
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
        await(condition, 10000, true);
    }

    /** Polls the condition every 20 ms for up to millis, running the main looper in between if idle. */
    public static void await(Callable<Boolean> condition, long millis, boolean idle) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the app's HTTP client has no call left and the answers it posted have run. */
    public static void awaitHttpDone() throws Exception {
        Field client = HttpManager.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(HttpManager.getInstance())).dispatcher();
        await(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The nearest view that takes taps around the first shown text (the row for a row's text). */
    public static View row(View root, String text) {
        View view = find(root, text, new int[] {0});
        if (view == null) {
            fail("not on screen: " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the first shown text, on the nearest view that takes taps. */
    public static void tap(View root, String text) {
        press(row(root, text));
    }

    /** Taps a view and lets the screen redraw. */
    public static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen with these extras, as its callers start it. */
    public static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The number of rows of a list, 0 before it has an adapter. */
    public static int count(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row at position, laid out so that its own position is known. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The older_title text of a list's row. */
    public static String title(Activity activity, int list, int position) {
        return ((TextView) row((RecyclerView) activity.findViewById(list), position).findViewById(R.id.older_title))
                .getText().toString();
    }

    /** The next screen the activity started. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the action with every request it sends failing (no network), then puts the app's HTTP client back. */
    public static void offline(Runnable action) throws Exception {
        Field field = HttpManager.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(HttpManager.getInstance());
        field.set(HttpManager.getInstance(), client.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        try {
            action.run();
        } finally {
            field.set(HttpManager.getInstance(), client);
        }
    }
}
