/*
 * Runs the account screen: it shows the device ID, accepts VIP invitation codes, keeps a list of
 * referred users, and hides a developer mode that generates invitation codes. initView wires every
 * view and reads the "account" and "vip" preference groups, and processLogic can then open the
 * add-user dialog prefilled from the launching intent. The shareUsers list is shared by
 * loadShareUsers, the users drop-down menu and showAddUserDialog; adding a user rewrites
 * share_users.txt and reloads the list from it. Developer mode opens in stages: five taps on the
 * version text within three seconds store isAdmin and reveal developerText; a long press on that
 * text then asks for a password before showing the code generator dialog.
 */
package com.jalrevio.movienow.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.bean.User;
import com.jalrevio.movienow.util.AesUtil;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.IDUtil;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.StringUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.util.UserUtil;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps for the device, help, VIP, add-user and users views through the switch in onClick;
 * the version text and the long presses use their own listeners.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView deviceText, usersText, vipText, versionText, developerText;
    /**
     * Starts empty so the users menu and the duplicate check work before any file exists;
     * loadShareUsers replaces it with the list parsed from share_users.txt.
     */
    private List<User> shareUsers;
    /**
     * Appended to the unique ID before AES encryption when the device ID is regenerated by a long
     * press.
     */
    private String salt = "fangyuan";
    /**
     * Put in front of the stored device ID when it is copied, and removed again in
     * showDeveloperOptionsDialog, so pasting the whole clipboard text there leaves only the ID.
     */
    private String deviceHint = "方圆影视加密的设备号，复制全部内容后打开方圆影视APP最新版即可获取到加密的设备号信息￥device￥";

    public AccountActivity() {
        shareUsers = new ArrayList<>();
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account);
    }

    @Override
    protected void initView() {
        try {
            // The catch keeps initView running when the theme provides no action bar and the call
            // throws.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        usersText = (TextView) findView(R.id.ac_account_users);
        // usersText must be assigned before this call, because loadShareUsers writes the referral
        // count into it.
        loadShareUsers();
        usersText.setOnClickListener(this);
        findView(R.id.ac_account_user_add).setOnClickListener(this);

        deviceText = (TextView) findView(R.id.ac_account_device);
        // The label shows the value from IDUtil.getMyDeviceId, while a tap copies the
        // "account"/"deviceId" preference, which only the long press below writes.
        String deviceId = IDUtil.getMyDeviceId(getContext());
        deviceText.setText("我的设备号：（点击复制）\n" + deviceId + "\n");
        deviceText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String uniqueId = IDUtil.getUniqueId(getContext());
                try {
                    // If encryption throws, the raw unique ID without the salt is stored and shown
                    // instead.
                    uniqueId = AesUtil.encrypt(uniqueId + salt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferenceMgr.put(getContext(), "account", "deviceId", uniqueId);
                ToastMgr.toastShortBottomCenter(getContext(), "已经重新生成设备号");
                deviceText.setText("我的设备号：（点击复制）\n" + uniqueId + "\n");
                // Returning false leaves the long press unconsumed, so the tap listener can also
                // fire on release and copy the newly stored ID.
                return false;
            }
        });
        deviceText.setOnClickListener(this);
        findView(R.id.ac_account_help).setOnClickListener(this);

        versionText = (TextView) findView(R.id.ac_account_version);
        developerText = (TextView) findView(R.id.ac_account_developer);
        developerText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeveloperPasswordDialog();
                // Returns true so a long press on the developer entry does not also count as a
                // tap.
                return true;
            }
        });

        vipText = (TextView) findView(R.id.ac_account_vip);
        vipText.setOnClickListener(this);
        // "no" is the default when no code was ever saved. The literal "fy-_" is accepted
        // directly, and any other value goes to UserUtil.isEffectiveInvitationCode. showVipDialog
        // repeats the same check.
        String cardPwd = (String) PreferenceMgr.get(getContext(), "vip", "cardPwd", "no");
        boolean vip = false;
        if (cardPwd != null && cardPwd.equals("fy-_")) {
            vip = true;
        } else {
            vip = UserUtil.isEffectiveInvitationCode(getContext(), cardPwd);
        }
        if (vip) {
            vipText.setText("已经获得VIP邀请码");
            vipText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_vip_solid_is), null, null, null);
        }

        String versionName = Helper.getVersionName(getContext());
        versionText.setText(getResources().getString(R.string.now_version) + versionName);
        // isAdmin is stored, so once the version-tap sequence has set it, the developer entry is
        // visible on every later visit.
        boolean isAdmin = (boolean) PreferenceMgr.get(getContext(), "vip", "isAdmin", false);
        if (isAdmin) {
            developerText.setVisibility(View.VISIBLE);
        }
        versionText.setOnClickListener(versionClickListener);
    }

    /**
     * Reads share_users.txt as a JSON array of User and updates the count text only when the
     * parsed list is non-empty. A missing or empty file, or an IOException, leaves shareUsers and
     * the text as they were.
     */
    private void loadShareUsers() {
        if (FileUtils.exist(getContext(), "share_users.txt")) {
            try {
                String data = FileUtils.read(getContext(), "share_users.txt");
                if (!TextUtils.isEmpty(data)) {
                    shareUsers = JSON.parseArray(data, User.class);
                    if (shareUsers != null && shareUsers.size() > 0) {
                        // One referral shows only the count; two or more add the request to
                        // contact the developer for a VIP code. For example, a list of 3 users
                        // produces "已推荐给3个朋友，请加群联系开发者获取VIP邀请码".
                        if (shareUsers.size() >= 2) {
                            usersText.setText("已推荐给" + shareUsers.size() + "个朋友，请加群联系开发者获取VIP邀请码");
                        } else {
                            usersText.setText("已推荐给" + shareUsers.size() + "个朋友");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen on the up arrow, then still passes the item to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // A non-empty "id" extra is placed in the device-ID field of the add-user dialog, and the
        // email field is left blank.
        String id = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            showAddUserDialog(null, id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_account_device:
                // Copies the stored, regenerated ID with deviceHint in front; if no long press has
                // stored one yet, the clipboard gets deviceHint alone.
                String deviceId = (String) PreferenceMgr.get(getContext(), "account", "deviceId", "");
                deviceId = deviceHint + deviceId;
                Helper.copyToClipboard(getContext(), deviceId);
                ToastMgr.toastShortBottomCenter(getContext(), "已经复制到剪贴板");
                break;
            case R.id.ac_account_help:
                WebLauncher.openPage(getContext(), getString(R.string.ac_account_url), null);
                break;
            case R.id.ac_account_vip:
                showVipDialog();
                break;
            case R.id.ac_account_user_add:
                showAddUserDialog(null, null);
                break;
            case R.id.ac_account_users:
                // Builds one menu entry per referred user's email, in list order, and none of them
                // starts out selected.
                List<PowerMenuItem> menuItems = new ArrayList<>();
                for (int i = 0; i < shareUsers.size(); i++) {
                    PowerMenuItem powerMenuItem = new PowerMenuItem(shareUsers.get(i).getEmail(), false);
                    menuItems.add(powerMenuItem);
                }
                DisplayMetrics dm = getResources().getDisplayMetrics();
                new PowerMenu.Builder(getContext())
                        .addItemList(menuItems)
                        .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                        .setMenuRadius(10.0F)
                        .setMenuShadow(10.0F)
                        .setDivider(getResources().getDrawable(R.drawable.divider_power_menu))
                        .setDividerHeight(Helper.dpToPx(getContext(), 1))
                        .setWidth((int) ((float) dm.widthPixels * 0.8))
                        .setTextColor(getContext().getResources().getColor(R.color.redColor))
                        .setMenuColor(getContext().getResources().getColor(R.color.white))
                        .build()
                        .showAsDropDown(v);
                break;
        }
    }

    /**
     * Refuses a second code when the stored one is already valid; otherwise it asks for a code and
     * saves it under "vip"/"cardPwd" when it passes the same check initView uses.
     */
    private void showVipDialog() {

        String cardPwd = (String) PreferenceMgr.get(getContext(), "vip", "cardPwd", "no");
        boolean vip = false;
        if (cardPwd != null && cardPwd.equals("fy-_")) {
            vip = true;
        } else {
            vip = UserUtil.isEffectiveInvitationCode(getContext(), cardPwd);
        }
        if (vip) {
            ToastMgr.toastShortCenter(getContext(), "不可重复添加邀请码！");
        } else {
            // Reuses the two-field layout and hides the second field, because only one code is
            // entered.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_web_add, null, false);
            final EditText inputText = (EditText) v.findViewById(R.id.web_add_title);
            final EditText extraInputText = (EditText) v.findViewById(R.id.web_add_url);
            inputText.setHint("请输入VIP特权邀请码");
            extraInputText.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle("我的特权")
                    .setView(v)
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String txt = inputText.getText().toString();
                            boolean effective = false;
                            // The master literal skips validation; any other text, including an
                            // empty one, goes to UserUtil. A standard AlertDialog button closes
                            // the dialog after this handler runs, so the dialog also closes when
                            // the code is rejected.
                            if (txt.equals("fy-_")) {
                                effective = true;
                            } else {
                                effective = UserUtil.isEffectiveInvitationCode(getContext(), txt);
                            }
                            if (effective) {
                                // Saving the code here is what lets initView and later calls to
                                // this method recognise VIP status.
                                PreferenceMgr.put(getContext(), "vip", "cardPwd", txt);
                                ToastMgr.toastShortCenter(getContext(), "邀请码保存成功！");
                                vipText.setText("已经获得VIP邀请码");
                                vipText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_vip_solid_is), null, null, null);
                                dialog.dismiss();
                            } else {
                                ToastMgr.toastShortCenter(getContext(), "邀请码不正确");
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Guards showDeveloperOptionsDialog with a password. The "vip"/"adminCount" counter starts at
     * 1 and is raised by one on each correct entry; once it is above 5 and the stored "adminPwd"
     * equals the MD5 of the master literal, the prompt is skipped.
     */
    private void showDeveloperPasswordDialog() {
        int count = (int) PreferenceMgr.get(getContext(), "vip", "adminCount", 1);
        String adminPwd = (String) PreferenceMgr.get(getContext(), "vip", "adminPwd", "");
        // Trace: correct entries store 2, 3, 4, 5 and then 6, so from the sixth long press onward
        // the options dialog opens without a prompt.
        if (count > 5) {
            try {
                String adminMD5 = IDUtil.toMD5("fy-_");
                if (adminMD5.equals(adminPwd)) {
                    showDeveloperOptionsDialog();
                    return;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_web_add, null, false);
        final EditText inputText = (EditText) v.findViewById(R.id.web_add_title);
        final EditText extraInputText = (EditText) v.findViewById(R.id.web_add_url);
        inputText.setHint("请输入密码");
        extraInputText.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("温馨提示")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String txt = inputText.getText().toString();
                        if (TextUtils.isEmpty(txt)) {
                            ToastMgr.toastShortCenter(getContext(), "请输入正确的格式！");
                        } else {
                            dialog.dismiss();
                            if (txt.equals("fy-_")) {
                                // Stores the count read when this dialog opened, plus one, so two
                                // dialogs open at once can both write the same value.
                                PreferenceMgr.put(getContext(), "vip", "adminCount", count + 1);
                                try {
                                    // The hash is stored and not the text; the check above
                                    // compares it with a freshly computed MD5 of the same literal.
                                    PreferenceMgr.put(getContext(), "vip", "adminPwd", IDUtil.toMD5("fy-_"));
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }
                                showDeveloperOptionsDialog();
                            } else {
                                ToastMgr.toastShortCenter(getContext(), "密码错误！");
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }


    /**
     * Takes a device ID and an optional version string and produces an invitation code for that
     * device. The code is copied to the clipboard, or a failure toast is shown when the generator
     * returns null.
     */
    private void showDeveloperOptionsDialog() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_web_add, null, false);
        final EditText inputText = (EditText) v.findViewById(R.id.web_add_title);
        final EditText extraInputText = (EditText) v.findViewById(R.id.web_add_url);
        inputText.setHint("请输入设备号");
        extraInputText.setHint("请输入邀请码版本");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("开启开发者选项")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("生成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String txt = inputText.getText().toString();
                        // Pasting the text produced by the device tap (deviceHint followed by the
                        // ID) leaves just the ID once the hint is removed here; blanks are then
                        // stripped by StringUtil.
                        txt = txt.replace(deviceHint, "");
                        txt = StringUtil.replaceBlank(txt);
                        String version = extraInputText.getText().toString();
                        if (TextUtils.isEmpty(txt)) {
                            ToastMgr.toastShortCenter(getContext(), "请输入正确的格式！");
                        } else {
                            String invitationCode = "";
                            // Only whether the version field is empty matters: non-empty text
                            // selects generateInvitationCode and empty text selects
                            // generateSpareInvitationCode. The version text itself is never passed
                            // to either generator.
                            if (!TextUtils.isEmpty(version)) {
                                invitationCode = UserUtil.generateInvitationCode(getContext(), txt);
                            } else {
                                invitationCode = UserUtil.generateSpareInvitationCode(getContext(), txt);
                            }
                            if (invitationCode != null) {
                                Helper.copyToClipboard(getContext(), invitationCode);
                                ToastMgr.toastShortBottomCenter(getContext(), "成功生成并复制到剪贴板！");
                                dialog.dismiss();

                            } else {
                                ToastMgr.toastShortBottomCenter(getContext(), "生成失败！");
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Keeps the last five tap times, oldest first: each tap shifts the array left and stores the
     * current uptime at the end.
     */
    private View.OnClickListener versionClickListener = new View.OnClickListener() {
        long[] clickTimes = new long[5];

        @Override
        public void onClick(View v) {
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // Trace: taps at 1000, 1500, 2000, 2500 and 3200 ms leave clickTimes[0] = 1000, which
            // is at least 3200 - 3000 = 200, so developer mode opens. Every further tap that keeps
            // five taps inside the window shows the toast again.
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3000)) {
                // 3 秒内连续点击 5 次进入开发者模式
                ToastMgr.toastShortBottomCenter(getContext(), "您已经进入开发者模式！");
                developerText.setVisibility(View.VISIBLE);
                PreferenceMgr.put(getContext(), "vip", "isAdmin", true);
            }
        }
    };

    /**
     * Either argument prefills its field when it is non-null. Submitting checks, in this order,
     * that both fields are filled, that the email contains "@", that IDUtil accepts the device ID,
     * that the email is not already listed, and that the ID is not this device's own.
     */
    private void showAddUserDialog(@Nullable String email, @Nullable String deviceId) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_web_add, null, false);
        final EditText inputText = (EditText) v.findViewById(R.id.web_add_title);
        final EditText extraInputText = (EditText) v.findViewById(R.id.web_add_url);
        inputText.setHint("用户邮箱");
        extraInputText.setHint("用户设备号");
        if (email != null) {
            inputText.setText(email);
        }
        if (deviceId != null) {
            extraInputText.setText(deviceId);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("提交我推荐的用户信息")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = inputText.getText().toString();
                        String deviceId = extraInputText.getText().toString();
                        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(deviceId)) {
                            ToastMgr.toastShortCenter(getContext(), "请输入正确的格式！");
                        } else {
                            if (email.contains("@")) {
                                try {
                                    if (IDUtil.isEffectiveID(deviceId)) {
                                        // Duplicates are found by email only, so the same device
                                        // ID can be submitted again under a different email.
                                        for (int i = 0; i < shareUsers.size(); i++) {
                                            if (email.equals(shareUsers.get(i).getEmail())) {
                                                ToastMgr.toastShortCenter(getContext(), "请勿重复提交！");
                                                return;
                                            }
                                        }
                                        String myDeviceId = IDUtil.getMyDeviceId(getContext());
                                        // Compares with getMyDeviceId, the value shown on the
                                        // label, and not with the regenerated ID held in
                                        // preferences.
                                        if (myDeviceId.equals(deviceId)) {
                                            ToastMgr.toastShortCenter(getContext(), "请勿提交自己的设备号！");
                                            return;
                                        }
                                        User user = new User(email, deviceId);
                                        shareUsers.add(user);
                                        // Rewrites the whole list as JSON, and loadShareUsers then
                                        // reads it back so the count text matches the file.
                                        FileUtils.write(getContext(), "share_users.txt", JSON.toJSONString(shareUsers));
                                        ToastMgr.toastShortCenter(getContext(), "提交成功！");
                                        loadShareUsers();
                                    } else {
                                        ToastMgr.toastShortCenter(getContext(), "请输入正确的格式！");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastMgr.toastShortBottomCenter(getContext(), "提交失败！" + e.toString());
                                }
                            } else {
                                ToastMgr.toastShortCenter(getContext(), "邮箱格式有误！");
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
