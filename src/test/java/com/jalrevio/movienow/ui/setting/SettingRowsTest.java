/*
 * Drives the settings screens under Robolectric by building an activity, clicking one of its rows,
 * and using answer to fill and confirm the dialog that row opens. It then reads the result back
 * through PreferenceWriter and PreferenceMgr. Thread counts of 32 and 16 are written straight
 * away. Counts of 64 and 8 instead open a second dialog, and a wrong code typed there leaves the
 * count at its -1 default and the "vip"/"cardPwd" entry at "no".
 */
package com.jalrevio.movienow.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.ui.setting.config.PreferenceWriter;
import com.jalrevio.movienow.util.PreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings rows that write their preference, and the invitation-code gates refusing a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Fills the latest dialog's input fields (null leaves one alone) and presses its positive button. */
    private static AlertDialog answer(String first, String second) {
        // The latest dialog is whichever one the last click opened, so when a second dialog
        // follows the row's own one, a second call answers that second dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.web_add_title)).setText(first);
        if (second != null) {
            ((EditText) dialog.findViewById(R.id.web_add_url)).setText(second);
        }
        // The click may post follow-up work to the main looper. Idling it makes any new dialog or
        // preference write exist before the caller looks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static AlertDialog setThreads(String m3u8, String normal) {
        // setup() runs the activity through create, start and resume, so the row's click listener
        // is attached before the click.
        MoreSettingActivity screen = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        screen.findViewById(R.id.set_download_thread).performClick();
        return answer(m3u8, normal);
    }

    @Test
    public void threadRowWritesFreeCounts() {
        setThreads("32", "16");
        // -1 only comes back when the key was never written, so reading 32 proves the row stored
        // the typed value.
        assertEquals(32, PreferenceWriter.getInt(app, "m3U8DownloadThreadNum", -1));
        assertEquals(16, PreferenceWriter.getInt(app, "normalFileDownloadThreadNum", -1));
    }

    @Test
    public void threadGateRefusesWrongCode() {
        AlertDialog counts = setThreads("64", "8");
        // assertNotSame shows that confirming the counts opened a new dialog. The wrong code typed
        // into it must leave both the count and the vip code unwritten.
        assertNotSame(counts, answer("wrong-code", null));
        assertEquals(-1, PreferenceWriter.getInt(app, "m3U8DownloadThreadNum", -1));
        assertEquals("no", PreferenceMgr.get(app, "vip", "cardPwd", "no"));
    }

    @Test
    public void accountRefusesWrongVipCode() {
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView vip = screen.findViewById(R.id.ac_account_vip);
        vip.performClick();
        answer("wrong-code", null);
        assertEquals("no", PreferenceMgr.get(app, "vip", "cardPwd", "no"));
        // The vip row keeps its resource label, so a refused code changes nothing on screen
        // either.
        assertEquals(app.getString(R.string.ac_account_vip), vip.getText().toString());
    }
}
