package com.jalrevio.movienow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrevio.movienow.bean.MovieInfoUse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Plain rules of the utilities the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void shuffleKeepsWeightGroupsInOrder() {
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
        assertEquals(new HashSet<>(sources), new HashSet<>(shuffled));
        for (int i = 0; i < weights.length; i++) {
            assertEquals(weights[i], shuffled.get(i).getWeight());
        }
    }

    @Test
    public void blanksAndDomains() {
        assertEquals("ab", StringUtil.replaceBlank(" a\t\r\nb "));
        assertEquals("", StringUtil.replaceBlank(null));
        assertEquals("www.site.example", StringUtil.getDom("https://www.site.example/path/x.html"));
        assertEquals("host.example:8080", StringUtil.getDom("http://host.example:8080"));
    }

    @Test
    public void deviceIdsMustBeHexOrOwn() throws Exception {
        assertTrue(IDUtil.isEffectiveID("0123456789abcdef0123"));
        assertFalse("one hex character is not enough", IDUtil.isEffectiveID("zzzzzzzzzzzzzzzzazzz"));
        assertFalse(IDUtil.isEffectiveID("0123"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpFollowsTheLogicalDensity() {
        Context context = RuntimeEnvironment.getApplication();
        context.getResources().getDisplayMetrics().xdpi = 300f;
        assertEquals(20, Helper.dpToPx(context, 10));
        assertEquals(10, Helper.pxToDp(context, 20));
    }
}
