/*
 * Settings screen whose rows each open a dialog or flip a switch that writes a preference, through
 * PreferenceMgr or PreferenceWriter. onClick routes every row id to one handler. The boolean
 * toggles keep a field that mirrors the stored value; initView loads it, and each toggle writes
 * the negation, swaps the trailing checkbox icon and then flips the field. One input view is
 * inflated once in initView and reused by the download-thread dialog and the invitation-code
 * dialog. The storage picker starts FileBrowserActivity for a result, which onActivityResult
 * handles by request code: 300 sets the video save path and 400 shows backup rules.
 */
package com.jalrevio.movienow.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.ui.setting.config.PreferenceWriter;
import com.jalrevio.movienow.util.BackupUtil;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.StorageUtils;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.util.UserUtil;
import com.zane.androidupnpdemo.ui.ClingMainActivity;
import app.widget.dialog.tip.TipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for every settings row in initView, so each new row id needs a
 * case in onClick.
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Row for the developer-mode switch; its trailing drawable shows developerMode.
     */
    private TextView developerModeText;
    /**
     * In-memory copy of the "developerMode" value in the "vip" group. It is loaded once in
     * initView and flipped after each write, so it must stay in step with the stored value for the
     * next toggle to write the right one.
     */
    private boolean developerMode;
    private TextView toastStyleText;
    /**
     * Row for the xiuTan image-blocking switch; its icon reflects blockImgForXiuTan.
     */
    private TextView xiuTanBlockImgText;
    /**
     * Mirror of the "blockImgForXiuTan" preference, which defaults to true when unset.
     */
    private boolean blockImgForXiuTan;
    private TextView xiuTanAutoPlayText;
    /**
     * Mirror of the "xiuTanAutoPlayMode" preference, which defaults to true when unset.
     */
    private boolean xiuTanAutoPlay;

    /**
     * First field of the shared dialog view. It takes the M3U8 thread count in
     * showDownloadThreadDialog and the invitation code in setDownloadThreadNum; only its hint
     * changes between the two uses, not its text.
     */
    private EditText webAddTitleEdit;
    /**
     * Second field of the shared view, holding the normal-file thread count. setDownloadThreadNum
     * hides it with GONE and showDownloadThreadDialog makes it VISIBLE again.
     */
    private EditText webAddUrlEdit;
    /**
     * Inflated once and reused, so each dialog that shows it first detaches it from any earlier
     * parent; a View can have only one parent at a time.
     */
    private View webAddView;

    /**
     * Sets the content view that the findView lookups in initView rely on.
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_more);

    }

    /**
     * Left empty; all setup is done in initView.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    /**
     * Wires the row listeners, sets each switch icon from the stored preferences and inflates the
     * shared dialog view.
     */
    @Override
    protected void initView() {

        // getSupportActionBar returns null when the theme has no action bar; the exception is
        // caught so setup carries on without the Up arrow.
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The mx row is routed to the same player dialog as the player row.
        findView(R.id.setting_more_home).setOnClickListener(this);
        findView(R.id.setting_more_search_mode).setOnClickListener(this);
        findView(R.id.setting_more_code_mode).setOnClickListener(this);
        findView(R.id.setting_more_player).setOnClickListener(this);
        findView(R.id.setting_more_just_land).setOnClickListener(this);
        findView(R.id.setting_more_buffer).setOnClickListener(this);
        findView(R.id.setting_more_download_location).setOnClickListener(this);
        findView(R.id.setting_more_dlan).setOnClickListener(this);
        findView(R.id.setting_more_mode_detect).setOnClickListener(this);
        findView(R.id.setting_more_backup_rule).setOnClickListener(this);
        findView(R.id.setting_more_mx).setOnClickListener(this);
        findView(R.id.setting_more_play_now).setOnClickListener(this);
        findView(R.id.setting_more_chapter_auto).setOnClickListener(this);
        findView(R.id.set_download_thread).setOnClickListener(this);
        findView(R.id.xiu_tan_block_img).setOnClickListener(this);
        findView(R.id.setting_more_search_num).setOnClickListener(this);
        // toast_style, clear_mode, xiu_tan_block_img and xiu_tan_auto_play are kept as fields
        // because their icons are swapped later by the toggle methods.
        toastStyleText = findView(R.id.toast_style);
        developerModeText = findView(R.id.clear_mode);
        toastStyleText.setOnClickListener(this);
        xiuTanBlockImgText = findView(R.id.xiu_tan_block_img);
        xiuTanBlockImgText.setOnClickListener(this);
        xiuTanAutoPlayText = findView(R.id.xiu_tan_auto_play);
        xiuTanAutoPlayText.setOnClickListener(this);
        developerModeText.setOnClickListener(this);
        // The leading icon is kept when the trailing checkbox is replaced, since
        // setCompoundDrawablesRelativeWithIntrinsicBounds sets all four positions at once.
        Drawable tipDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_notice_blue);
        Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox);
        Drawable selectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox_solid);
        // An icon is replaced only for the state that differs from the layout: "system" toast
        // style gets an unchecked box, developer mode true gets a solid box, and either xiuTan
        // switch set to false gets an unchecked box.
        String style = ToastMgr.getStyle();
        if ("system".equals(style)) {
            toastStyleText.setCompoundDrawablesRelativeWithIntrinsicBounds(tipDrawable, null, unSelectDrawable, null);
        }
        // The stored value is cast to Boolean, so the default passed must be a boolean for an
        // unset key.
        developerMode = (Boolean) PreferenceMgr.get(getContext(), "vip", "developerMode", false);
        if (developerMode) {
            developerModeText.setCompoundDrawablesRelativeWithIntrinsicBounds(tipDrawable, null, selectDrawable, null);
        }
        // Read with the call that takes no group name, unlike developerMode, which lives in the
        // "vip" group; toggleXiuTanBlockImg writes it the same way.
        blockImgForXiuTan = (boolean) PreferenceMgr.get(getContext(), "blockImgForXiuTan", true);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_action_player_xiutan);
        if (!blockImgForXiuTan) {
            xiuTanBlockImgText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        }

        xiuTanAutoPlay = (boolean) PreferenceMgr.get(getContext(), "xiuTanAutoPlayMode", true);
        if (!xiuTanAutoPlay) {
            xiuTanAutoPlayText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        }

        // A null parent with attachToRoot false returns the bare inflated view, ready to be passed
        // to AlertDialog setView later.
        webAddView = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_web_add, null, false);
        webAddTitleEdit = (EditText) webAddView.findViewById(R.id.web_add_title);
        webAddUrlEdit = (EditText) webAddView.findViewById(R.id.web_add_url);
    }

    /**
     * Up in the action bar finishes the activity; the item is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes each row id to its handler. An id with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_more_search_mode:
                showSearchModeDialog();
                break;
            case R.id.setting_more_mode_detect:
                showSimpleModeDialog();
                break;
            case R.id.setting_more_code_mode:
                showHardwareDecodeDialog();
                break;
            case R.id.setting_more_download_location:
                // Request code 300 is checked in onActivityResult to save the chosen folder as the
                // video root path.
                showStorageLocationDialog(300);
                break;
            case R.id.setting_more_buffer:
                showBufferDialog();
                break;
            case R.id.setting_more_dlan:
                showDlanDialog();
                break;
            case R.id.setting_more_just_land:
                showFullScreenDialog();
                break;
            case R.id.setting_more_player:
                showPlayerDialog();
                break;
            case R.id.setting_more_home:
                showHomePageDialog();
                break;
            case R.id.setting_more_backup_rule:
                // Request code 400 is checked in onActivityResult to show backup rules for the
                // selected path.
                showStorageLocationDialog(400);
                break;
            case R.id.setting_more_mx:
                showPlayerDialog();
                break;
            case R.id.toast_style:
                toggleToastStyle();
                break;
            case R.id.setting_more_play_now:
                showThirdPartyPlayerDialog();
                break;
            case R.id.setting_more_chapter_auto:
                showChapterAutoDialog();
                break;
            case R.id.clear_mode:
                toggleDeveloperMode();
                break;
            case R.id.set_download_thread:
                showDownloadThreadDialog();
                break;
            case R.id.xiu_tan_block_img:
                toggleXiuTanBlockImg();
                break;
            case R.id.xiu_tan_auto_play:
                toggleXiuTanAutoPlay();
                break;
            case R.id.setting_more_search_num:
                showSearchNumDialog();
                break;
        }
    }

    /**
     * Lets the user pick 3, 5, 7 or 9 parallel searches, stored as "loadThreadNum" in the "vip"
     * group. Any value above 3 requires a valid invitation code.
     */
    private void showSearchNumDialog() {
        // Defaults to 3 when unset.
        int threadNum = (int) PreferenceMgr.get(getContext(), "vip", "loadThreadNum", 3);
        String threads[] = new String[]{"3", "5", "7", "9"};
        // The checked item is (threadNum-1)/2-1, which maps 3, 5, 7 and 9 to indices 0, 1, 2 and
        // 3. For example, 7 gives 6/2-1 = 2.
        new AlertDialog.Builder(this)
                .setTitle("选择同时搜索的视频源")
                .setSingleChoiceItems(threads, (threadNum-1)/2 - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Inverse of the index formula: which 0 to 3 gives 3, 5, 7 or 9. For
                        // example, which=3 gives 9.
                        final int threadNum = which * 2 + 3;
                        // Only choices above the base value of 3 are gated. On failure it returns
                        // before saving and without dismissing the dialog.
                        if (threadNum > 3) {
                            //获取自己的校验码
                            String savedPwd = (String) PreferenceMgr.get(getContext(), "vip", "cardPwd", "no");
                            //查询自己的校验码是否能用
                            if (!UserUtil.isEffectiveInvitationCode(getContext(), savedPwd)) {
                                ToastMgr.toastShortBottomCenter(getContext(), "你还没有有效的VIP邀请码哦");
                                return;
                            }
                        }
                        // The saved count is read back by this dialog to preselect the option next
                        // time.
                        PreferenceMgr.put(getContext(), "vip", "loadThreadNum", threadNum);
                        ToastMgr.toastShortBottomCenter(getContext(), "同时搜索的视频源已设置为" + threadNum + "个");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Writes the negation of the current field first, then picks the icon from the old value: old
     * true shows an unchecked box and old false shows a solid one. Only then does it flip the
     * field.
     */
    private void toggleXiuTanBlockImg() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_action_player_xiutan);
        PreferenceMgr.put(getContext(), "blockImgForXiuTan", !blockImgForXiuTan);
        if (blockImgForXiuTan) {
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox);
            xiuTanBlockImgText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        } else {
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox_solid);
            xiuTanBlockImgText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        }
        // Flipped last because the branch above reads the old value; flipping it earlier would
        // show the wrong icon.
        blockImgForXiuTan = !blockImgForXiuTan;
        ToastMgr.toastShortBottomCenter(getContext(), "设置成功！");
    }

    /**
     * Same write-then-flip sequence as toggleXiuTanBlockImg, applied to "xiuTanAutoPlayMode".
     */
    private void toggleXiuTanAutoPlay() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_action_player_xiutan);
        PreferenceMgr.put(getContext(), "xiuTanAutoPlayMode", !xiuTanAutoPlay);
        if (xiuTanAutoPlay) {
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox);
            xiuTanAutoPlayText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        } else {
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox_solid);
            xiuTanAutoPlayText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        }
        xiuTanAutoPlay = !xiuTanAutoPlay;
        ToastMgr.toastShortBottomCenter(getContext(), "设置成功！");
    }

    /**
     * Same write-then-flip sequence, on "developerMode" in the "vip" group; the leading icon here
     * is the blue notice drawable.
     */
    private void toggleDeveloperMode() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_action_notice_blue);
        PreferenceMgr.put(getContext(), "vip", "developerMode", !developerMode);
        if (developerMode) {
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox);
            developerModeText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        } else {
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox_solid);
            developerModeText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        }
        developerMode = !developerMode;
        ToastMgr.toastShortBottomCenter(getContext(), "设置成功！");
    }

    /**
     * Unlike the other toggles, it has no field: the current style comes from ToastMgr each time.
     * "system" switches to "black_red", and any other value switches back to "system".
     */
    private void toggleToastStyle() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_action_notice_blue);
        if ("system".equals(ToastMgr.getStyle())) {
            PreferenceMgr.put(getContext(), "vip", "toast", "black_red");
            // Called after each write and before the confirmation toast below, so ToastMgr
            // re-reads its configuration once the new value is stored.
            ToastMgr.updateConfig(getContext());
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox_solid);
            toastStyleText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        } else {
            PreferenceMgr.put(getContext(), "vip", "toast", "system");
            ToastMgr.updateConfig(getContext());
            Drawable unSelectDrawable = getContext().getResources().getDrawable(R.drawable.ic_action_checkbox);
            toastStyleText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, unSelectDrawable, null);
        }
        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
    }

    /**
     * Saves the two download thread counts, or asks for an invitation code when the counts are
     * above the free limits and no accepted code is saved. The values are written through
     * PreferenceWriter, and the toast says they take effect after a restart; App.appConfig is not
     * updated here.
     */
    private void setDownloadThreadNum(final int m3U8, final int normal) {
        String savedPwd = (String) PreferenceMgr.get(getContext(), "vip", "cardPwd", "no");
        // Because && binds tighter than ||, this reads (m3U8 ≤ 32 and normal ≤ 16), or the saved
        // code equals the fixed literal, or UserUtil accepts it. For example, (20, 10) saves at
        // once, while (64, 10) needs a code.
        if (m3U8 <= 32 && normal <= 16 || savedPwd != null && savedPwd.equals("fy-_") || UserUtil.isEffectiveInvitationCode(getContext(), savedPwd)) {
            //可以设置
            PreferenceWriter.putInt(App.mainApplication, "m3U8DownloadThreadNum", m3U8);
            // Written with App.mainApplication as the context, unlike the PreferenceMgr calls that
            // use the activity.
            PreferenceWriter.putInt(App.mainApplication, "normalFileDownloadThreadNum", normal);
            ToastMgr.toastShortCenter(getContext(), "设置成功！重启生效");
        } else {
            // The shared view is reused as a one-field code prompt: the first field gets a new
            // hint and the second is hidden. Its text is left as typed in the thread-count dialog.
            webAddTitleEdit.setHint("请输入VIP邀请码");
            webAddUrlEdit.setVisibility(View.GONE);
            // the shared input view may still be attached to a previous dialog
            if (webAddView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webAddView.getParent()).removeView(webAddView);
            }
            // The shared view is detached first (see the lines above), otherwise setView would
            // attach a view that already has a parent.
            new AlertDialog.Builder(getContext())
                    .setTitle("设置下载线程数")
                    .setIcon(R.mipmap.ic_launcher)
                    .setView(webAddView)
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The typed code is checked the same two ways as the saved one. A code
                            // that passes is stored under "cardPwd" in the "vip" group before the
                            // thread counts, so later checks read the new code.
                            String pwd = webAddTitleEdit.getText().toString();
                            if (pwd.equals("fy-_")) {
                                PreferenceMgr.put(getContext(), "vip", "cardPwd", pwd);
                                PreferenceWriter.putInt(App.mainApplication, "m3U8DownloadThreadNum", m3U8);
                                PreferenceWriter.putInt(App.mainApplication, "normalFileDownloadThreadNum", normal);
                                ToastMgr.toastShortCenter(getContext(), "设置成功！重启生效");
                            } else if (UserUtil.isEffectiveInvitationCode(getContext(), pwd)) {
                                //保存到配置文件
                                PreferenceMgr.put(getContext(), "vip", "cardPwd", pwd);
                                PreferenceWriter.putInt(App.mainApplication, "m3U8DownloadThreadNum", m3U8);
                                PreferenceWriter.putInt(App.mainApplication, "normalFileDownloadThreadNum", normal);
                                ToastMgr.toastShortCenter(getContext(), "设置成功！重启生效");
                            } else {
                                // A rejected code only shows a toast; it returns without storing
                                // anything.
                                ToastMgr.toastShortCenter(getContext(), "邀请码格式不正确");
                                return;
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Collects both thread counts in the shared view, with hints showing the current App.appConfig
     * values. It checks them and passes them to setDownloadThreadNum, which applies the free
     * limits or the code check.
     */
    private void showDownloadThreadDialog() {
        webAddTitleEdit.setHint("设置M3U8线程数，当前" + App.appConfig.m3U8DownloadThreadNum);
        webAddUrlEdit.setHint("设置普通文件线程数，当前" + App.appConfig.normalFileDownloadThreadNum);
        // Restores the second field, which setDownloadThreadNum hides when it reuses the view as a
        // code prompt.
        webAddUrlEdit.setVisibility(View.VISIBLE);
        // the shared input view may still be attached to a previous dialog
        if (webAddView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webAddView.getParent()).removeView(webAddView);
        }
        // The shared view is detached from its earlier dialog just before this, because a View can
        // have only one parent.
        new AlertDialog.Builder(getContext())
                .setTitle("设置下载线程数")
                .setIcon(R.mipmap.ic_launcher)
                .setView(webAddView)
                .setCancelable(true)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String m3uNum = webAddTitleEdit.getText().toString();
                        String normalNum = webAddUrlEdit.getText().toString();
                        // If either field is empty, a toast is shown and nothing is parsed.
                        if (TextUtils.isEmpty(m3uNum) || TextUtils.isEmpty(normalNum)) {
                            ToastMgr.toastShortCenter(getContext(), "请输入完整信息");
                        } else {
                            try {
                                // Non-numeric text, or a number outside the int range such as
                                // "99999999999", throws NumberFormatException. That is caught
                                // below and reported in a toast.
                                final int m3NumInt = Integer.parseInt(m3uNum);
                                final int normalNumInt = Integer.parseInt(normalNum);
                                // Accepts 1 to 128 for each count. For example, 0 or 129 is
                                // rejected with the range toast, and nothing is stored.
                                if (m3NumInt > 0 && normalNumInt > 0 && m3NumInt <= 128 && normalNumInt <= 128) {
                                    // Dismissed before calling setDownloadThreadNum, because that
                                    // call may open a second dialog using the same shared view.
                                    dialog.dismiss();
                                    setDownloadThreadNum(m3NumInt, normalNumInt);
                                } else {
                                    ToastMgr.toastShortCenter(getContext(), "请确认线程数在1到128之间");
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                // The dismiss is wrapped in its own try so that a failure there
                                // still lets the error toast show.
                                try {
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                ToastMgr.toastShortBottomCenter(getContext(), "出错：" + e.toString());
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Stores "chapter_auto" as true for automatic or false for manual, with no group name.
     */
    private void showChapterAutoDialog() {
        new TipDialog(getContext())
                .setTitle("选集页面自动跳转设置")
                .setMessage("默认自动跳转播放第一集或者续播，可以手动取消，改成手动则不会自动跳转，需要手动点击")
                .setPositiveButton("自动", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "chapter_auto", true);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        tipDialog.dismiss();
                    }
                })
                .setNegativeButton("手动", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "chapter_auto", false);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        tipDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Stores "third_jump" in the player preference group: true skips the countdown and false keeps
     * the default.
     */
    private void showThirdPartyPlayerDialog() {
        new TipDialog(getContext())
                .setTitle("第三方播放器播放设置")
                .setMessage("使用第三方播放器播放视频时是否直接打开，跳过倒计时？默认不跳过")
                .setPositiveButton("跳过", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "ijkplayer", "third_jump", true);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        tipDialog.dismiss();
                    }
                })
                .setNegativeButton("默认", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "ijkplayer", "third_jump", false);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        tipDialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Handles results only when the result code is 301: request 300 comes from the
     * download-location row and 400 from the backup-rule row. Every result is still passed to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300 && resultCode == 301) {
            // A null or empty "file" extra leaves the saved root path unchanged.
            String file = data.getStringExtra("file");
            if (file != null && !file.equals("")) {
                // 保存文件路径
                PreferenceWriter.putString(getContext(), "rootPath", file);
                // Updates the in-memory config as well as the stored "rootPath", so the new
                // location is used without a restart.
                App.appConfig.setRootPath(file);
                ToastMgr.toastShortCenter(getContext(), "已经修改视频保存位置为：" + file);
            }
        } else if (requestCode == 400 && resultCode == 301) {
            // TextUtils.isEmpty covers both null and "", so a missing "select" extra shows
            // nothing.
            String select = data.getStringExtra("select");
            if (!TextUtils.isEmpty(select)) {
                //显示备份规则
                BackupUtil.getInstance().showBackRulesWithPath(getContext(), select);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否开启简单嗅探模式
     */
    private void showSimpleModeDialog() {
        // Stores "isSimpleMode" as true or false, with no group name.
        new TipDialog(getContext())
                .setTitle("设置嗅探模式")
                .setMessage("简单嗅探只是通过检测网址是否含有视频格式来判断网址是否是视频链接，强力嗅探会尝试连接网站，网站根据反馈的消息来判断是否是视频格式；*****简单嗅探会快许多，当然也可能出现误判。")
                .setPositiveButton("简单嗅探", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "isSimpleMode", true);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功！");
                        tipDialog.dismiss();
                    }
                })
                .setNegativeButton("强力嗅探", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "isSimpleMode", false);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功！");
                        tipDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 视频搜索引擎设置
     */
    private void showSearchModeDialog() {
        // Three buttons map to three values of "search_setting_door": "system" for default, "user"
        // for multi-thread and "single" for normal.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("搜索模式设置")
                .setMessage("方圆影视搜索引擎有默认、多线程和普通三种模式，默认搜索一次搜索一个源，没有资源自动加载更多源，多线程搜索可以一次加载多个视频源，普通是您可以一个一个地选择搜索引擎去搜索，您可以自由选择")
                .setPositiveButton("默认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Each button dismisses before writing; the write does not depend on the
                        // dialog still being open.
                        PreferenceMgr.put(getContext(), "search_setting_door", "system");
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                    }
                })
                .setNegativeButton("多线程", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceMgr.put(getContext(), "search_setting_door", "user");
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                    }
                })
                .setNeutralButton("普通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceMgr.put(getContext(), "search_setting_door", "single");
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                    }
                });
        dialog.create().show();
    }

    /**
     * 首页设置为热门分类还是视频聚合
     */
    private void showHomePageDialog() {
        // Stores "home" as "hot" or "web"; either choice replaces any other stored value, and the
        // toast says it applies next launch.
        new TipDialog(getContext())
                .setTitle("设置首页")
                .setMessage("默认首页是热门电影和分类信息，设置为视频聚合则会启动方圆后会自动跳转到视频聚合页面；\n" +
                        "******注意******\n" +
                        "如果您设置了网址作为首页，点击下面任一选项即可不再以网址作为首页")
                .setPositiveButton("热门分类", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "home", "hot");
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功，下次生效");
                        tipDialog.dismiss();
                    }
                })
                .setNegativeButton("视频聚合", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "home", "web");
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功，下次生效");
                        tipDialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Lists the storage volumes, and on a pick opens FileBrowserActivity at that volume's path.
     * requestCode is passed through so onActivityResult can tell the download-path flow (300) from
     * the backup-rule flow (400).
     */
    private void showStorageLocationDialog(final int requestCode) {
        // Volume 0 is labelled as internal storage; each later volume is labelled as an external
        // card numbered from 1.
        final ArrayList<StorageUtils.Volume> volumes = StorageUtils.getVolume(getContext());
        List<String> arr = new ArrayList<>();
        arr.add("内置存储");
        // For example, three volumes give the labels internal, card 1 and card 2, and the list
        // index matches the volume index used below.
        if (volumes.size() > 1) {
            for (int i = 1; i < volumes.size(); i++) {
                arr.add("外部SD卡" + i);
            }
        }
        final String[] strs = new String[arr.size()];
        arr.toArray(strs);
        new AlertDialog.Builder(this)
                .setTitle("选择存储区域")
                .setIcon(R.drawable.icon_opnefile_browser)
                .setSingleChoiceItems(strs, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), FileBrowserActivity.class);
                        // The "area" extra is false only for index 0, the volume labelled
                        // internal.
                        if (which == 0) {
                            intent.putExtra("area", false);
                        } else {
                            intent.putExtra("area", true);
                        }
                        // Uses the same index as the label list, which lines up because labels
                        // were built in volume order.
                        intent.putExtra("rootpath", volumes.get(which).getPath());
                        startActivityForResult(intent, requestCode);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Stores "mIsUsingMediaCodec" in the player preference group: true when enabled and false when
     * disabled.
     */
    public void showHardwareDecodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("视频解码设置")
                .setMessage("视频播放默认开启硬解码，如果出现黑屏情况，请关闭硬解码后重试，如果觉得发热、耗电严重也请点击关闭按钮来关闭硬解码")
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceMgr.put(getContext(), "ijkplayer", "mIsUsingMediaCodec", true);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferenceMgr.put(getContext(), "ijkplayer", "mIsUsingMediaCodec", false);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                    }
                });
        builder.create().show();
    }

    /**
     * 播放器选择
     */
    private void showPlayerDialog() {
        // Stored player codes are 0 to 3, 6, 11, 12 and 13, with a default of 2. The list has nine
        // entries, and the last one is a help text that opens a page instead of saving.
        final int player = (int) PreferenceMgr.get(getContext(), "ijkplayer", "player", 2);
        String[] arr = new String[]{"播放器③腾讯X5", "播放器②", "播放器①推荐", "播放器④", "播放器⑥",
                "MXPlayer", "XPlayer", "KMPlayer", "②①⑥是自带播放器，③④是网页播放器且均不支持投屏和下载等功能，" +
                "MxPlayer和XPlayer是第三方视频播放器，推荐使用XPlayer，点击查看下载地址和更多技巧！"};
        // Codes 0 to 3 are used as list indices directly, and 6, 11, 12 and 13 map to indices 4 to
        // 7. For example, stored 11 preselects index 5.
        int select = player;
        if (player == 6) {
            select = 4;
        } else if (player == 11) {
            select = 5;
        } else if (player == 12) {
            select = 6;
        } else if (player == 13) {
            select = 7;
        }
        // Index of the last entry, 8, which opens the help page.
        int index = arr.length - 1;
        new AlertDialog.Builder(MoreSettingActivity.this)
                .setTitle("选择播放器")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(arr, select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reverse mapping of the one above: index 0 to 3 is saved as is, and
                        // 4, 5, 6 and 7 are saved as 6, 11, 12 and 13.
                        if (which < 4) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "player", which);
                            ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        } else if (which == 4) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "player", 6);
                            ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        } else if (which == 5) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "player", 11);
                            ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        } else if (which == 6) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "player", 12);
                            ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        } else if (which == 7) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "player", 13);
                            ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        } else if (which == index) {
                            // Only the help entry opens the page; the dialog is dismissed after
                            // any choice.
                            WebLauncher.openPage(getContext(), getString(R.string.help_url), null);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Five buffer options are stored as codes 1, 2, 3, 6 and 10, with a default of 1.
     */
    private void showBufferDialog() {
        final int buffer = (int) PreferenceMgr.get(getContext(), "ijkplayer", "bufferSize", 1);
        String[] arr = new String[]{"30秒", "60秒", "90秒", "3分钟", "5分钟"};
        // Codes 1 to 3 map to indices 0 to 2, code 6 to index 3 and code 10 to index 4. For
        // example, stored 3 preselects index 2.
        int select = buffer - 1;
        if (buffer == 6) {
            select = 3;
        } else if (buffer == 10) {
            select = 4;
        }
        new AlertDialog.Builder(MoreSettingActivity.this)
                .setTitle("设置播放时的最大缓冲时间")
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(arr, select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reverse mapping: which 0 to 2 is saved as which+1, 3 as 6 and 4 as
                        // 10, so the dialog and storage stay in step.
                        if (which < 3) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "bufferSize", which + 1);
                        } else if (which == 3) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "bufferSize", 6);
                        } else if (which == 4) {
                            PreferenceMgr.put(getContext(), "ijkplayer", "bufferSize", 10);
                        }
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Stores "justLand" in the player preference group: true for full screen on entry and false
     * for the default.
     */
    private void showFullScreenDialog() {
        new TipDialog(getContext())
                .setTitle("全屏设置")
                .setMessage("点击直接全屏那么进入播放页面会自动全屏，点击默认不会直接全屏，需要手动点击全屏按钮才会进入全屏状态，此功能仅支持播放器①")
                .setPositiveButton("直接全屏", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "ijkplayer", "justLand", true);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功！");
                        tipDialog.dismiss();
                    }
                })
                .setNegativeButton("默认", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog tipDialog) {
                        PreferenceMgr.put(getContext(), "ijkplayer", "justLand", false);
                        ToastMgr.toastShortBottomCenter(getContext(), "设置成功！");
                        tipDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Inflates a new view on each call, so unlike the shared view it never needs detaching.
     */
    private void showDlanDialog() {
        final View dlanView = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_home_dlan, null, false);
        final EditText dlanEdit = (EditText) dlanView.findViewById(R.id.dlan_edit);
        new AlertDialog.Builder(getContext())
                .setTitle("视频链接投屏播放")
                .setIcon(R.mipmap.ic_launcher)
                .setView(dlanView)
                .setCancelable(true)
                .setPositiveButton("投屏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = dlanEdit.getText().toString();
                        // A string of only spaces is also rejected, because it is empty after
                        // trim.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim())) {
                            Intent intent = new Intent(getContext(), ClingMainActivity.class);
                            // The text is passed as typed, without the trim used in the check
                            // above.
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            ToastMgr.toastShortCenter(getContext(), "请输入视频播放地址！");
                        }
                        // Dismissed whether or not a URL was sent.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
