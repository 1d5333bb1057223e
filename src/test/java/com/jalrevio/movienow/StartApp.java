package com.jalrevio.movienow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.home.MainService;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the manifest's MAIN/LAUNCHER activity as a user would, with the stand-ins answering, prints
 * the texts on screen and saves target/start.png: mvn -q test -Dtest=StartApp (not a *Test, so plain
 * mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric runs no bound service by itself: play the system's part for the one the home
        // screen binds.
        Intent bind = new Intent(ctx, MainService.class);
        Shadows.shadowOf((Application) ctx).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(MainService.class, bind).create().get().onBind(bind));
        Activity home = Robolectric.buildActivity(main, launch).setup().get();
        View root = home.getWindow().getDecorView();
        // The first tab fills from the network: let its answer arrive.
        ViewPager tabs = home.findViewById(R.id.result_main_viewpager);
        Screens.await(() -> {
            RecyclerView hot = (RecyclerView) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView();
            return hot != null && hot.getAdapter() != null && hot.getAdapter().getItemCount() > 0;
        });
        System.out.println("Started " + main.getName() + "; on screen: " + texts(root));
        save(root, "target/start.png");
    }

    /** Texts of the shown TextViews that are at least partly on screen. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Software-renders the view (needs @GraphicsMode(NATIVE)) and writes it as PNG. */
    static void save(View v, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
