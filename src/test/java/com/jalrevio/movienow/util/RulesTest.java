/*
 * Robolectric tests of small rules that the app's jobs depend on. They cover `SortUtil` shuffling
 * only inside equal weights, `StringUtil` blank stripping and host extraction, and `IDUtil` id
 * checks. They also cover `Helper` dp conversion, `ActionButtonBehavior` hiding and showing a
 * floating button on nested scrolls, and `ZLoadingTextView` drawing after its text shrinks. Each
 * test builds its own objects and shares no state with the others.
 */
package com.jalrevio.movienow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.view.ActionButtonBehavior;
import com.jalrevio.movienow.view.ZLoadingTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Plain rules of the utilities and views the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void shuffleKeepsWeightGroupsInOrder() {
        // Already sorted into weight groups of 3, 1 and 2 items. After shuffling, slot i must
        // still hold weight `weights[i]`, so items may only swap within their group.
        int[] weights = {9, 9, 9, 5, 2, 2};
        List<MovieInfoUse> sources = new ArrayList<>();
        for (int i = 0; i < weights.length; i++) {
            MovieInfoUse m = new MovieInfoUse();
            m.setTitle("s" + i);
            m.setWeight(weights[i]);
            sources.add(m);
        }
        List<MovieInfoUse> shuffled = SortUtil.shuffleEqualUse(sources);
        assertEquals(sources.size(), shuffled.size());
        // Same size and the same set of elements: nothing is lost or duplicated.
        assertEquals(new HashSet<>(sources), new HashSet<>(shuffled));
        for (int i = 0; i < weights.length; i++) {
            assertEquals(weights[i], shuffled.get(i).getWeight());
        }
    }

    @Test
    public void blanksAndDomains() {
        // Spaces, tabs, CR and LF are all removed, inner ones included. Null gives an empty
        // string.
        assertEquals("ab", StringUtil.replaceBlank(" a\t\r\nb "));
        assertEquals("", StringUtil.replaceBlank(null));
        // The scheme and path are dropped, and a port stays attached to the host.
        assertEquals("www.site.example", StringUtil.getDom("https://www.site.example/path/x.html"));
        assertEquals("host.example:8080", StringUtil.getDom("http://host.example:8080"));
    }

    @Test
    public void deviceIdsMustBeHexOrOwn() throws Exception {
        // Twenty hex characters are accepted, while twenty characters with only one hex among
        // them, or a short hex string, are refused.
        assertTrue(IDUtil.isEffectiveID("0123456789abcdef0123"));
        assertFalse("one hex character is not enough", IDUtil.isEffectiveID("zzzzzzzzzzzzzzzzazzz"));
        assertFalse(IDUtil.isEffectiveID("0123"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpFollowsTheLogicalDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // xdpi is set far from the xhdpi value. At density 2, 10 dp becomes 20 px only if the
        // conversion uses the logical density and not xdpi.
        context.getResources().getDisplayMetrics().xdpi = 300f;
        assertEquals(20, Helper.dpToPx(context, 10));
        assertEquals(10, Helper.pxToDp(context, 20));
    }

    @Test
    public void scrolledAwayButtonComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the floating button is built, since its constructor reads the theme.
        activity.setTheme(R.style.AppTheme);
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        FloatingActionButton button = new FloatingActionButton(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        // Set through the layout params, so the CoordinatorLayout passes nested scrolls to this
        // behavior.
        params.setBehavior(new ActionButtonBehavior(activity, null));
        layout.addView(button, params);
        View list = new View(activity);
        layout.addView(list);
        activity.setContentView(layout);
        // A downward scroll of 10 must hide the button, then an upward scroll of 10 must show it
        // again. The second step starts from the hidden state.
        for (int dy : new int[]{10, -10}) {
            layout.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL);
            layout.onNestedScroll(list, 0, dy, 0, 0);
            // Lets the hide and show animations finish on the main looper before visibility is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(dy < 0, button.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void loadingTextCanBeShortened() {
        // An anonymous subclass, so its initializer can reach `indicator` and advance the
        // animation before the text changes.
        ZLoadingTextView view = new ZLoadingTextView(RuntimeEnvironment.getApplication()) {
            {
                setText("Loading");
                // five animation repeats show the first five characters
                for (int i = 0; i < 5; i++) {
                    indicator.onAnimationRepeat(null);
                }
            }
        };
        // Shrinks the text to two characters while the animation already points past them. The
        // test passes only if `draw` then throws nothing.
        view.setText("ab");
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }
}
