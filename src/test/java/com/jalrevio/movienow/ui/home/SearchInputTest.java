/*
 * Robolectric tests for SearchInputActivity's list. Typed text fills the adapter with two fixed
 * rows followed by suggestions, and an empty field shows the history file with the clipboard text
 * in front. rows() waits for the adapter and idles the main looper so posted updates are applied
 * before the list is read. row() finds a laid-out row by position so the tests can click it as a
 * user would.
 */
package com.jalrevio.movienow.ui.home;

import static com.jalrevio.movienow.ui.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.Helper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search entry: suggestions for the typed text, history with short clipboard text first. */
@RunWith(RobolectricTestRunner.class)
public class SearchInputTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static SearchInputAdapter rows(SearchInputActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.search_recy_first);
        // The adapter is set asynchronously, so it is awaited before the looper is idled and the
        // list is read.
        await(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchInputAdapter) list.getAdapter();
    }

    private static View row(SearchInputActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen.
        return ((RecyclerView) activity.findViewById(R.id.search_recy_first)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void typedTextGetsSuggestionsAndRowsSearch() throws Exception {
        SearchInputActivity activity = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit_first)).setText("长安");
        SearchInputAdapter adapter = rows(activity);
        // The two fixed rows always come first, then the suggestions in the order they were
        // fetched.
        assertEquals(Arrays.asList("立即搜索", "搜索豆瓣", "长安谜案", "长安谜案 第二季", "长安十二时辰"), adapter.getList());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_container).getVisibility());

        // A long click on a suggestion starts a search for that row's text, passed as the "wd"
        // extra.
        row(activity, 3).performLongClick();
        assertEquals("长安谜案 第二季", shadowOf(activity).getNextStartedActivity().getStringExtra("wd"));
        // Row 0 searches the text typed into the field.
        row(activity, 0).performClick();
        assertEquals("长安", shadowOf(activity).getNextStartedActivity().getStringExtra("wd"));
    }

    @Test
    public void historyListsShortClipboardTextFirstWithoutRepeats() throws Exception {
        // The history file is separated by "; " and repeats one title; the list must show it only
        // once.
        FileUtils.write(context, "search_his.txt", "山河故梦; 哪吒; 山河故梦");
        // The clipboard text comes before the stored history.
        Helper.copyToClipboard(context, "海贼王");
        SearchInputActivity activity = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
        assertEquals(Arrays.asList("立即搜索", "搜索豆瓣", "海贼王", "山河故梦", "哪吒"), rows(activity).getList());
        // Clicking a history row fills the input field with its text.
        row(activity, 3).performClick();
        assertEquals("山河故梦", ((EditText) activity.findViewById(R.id.search_edit_first)).getText().toString());
    }
}
