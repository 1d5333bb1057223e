/*
 * Shows a TipDialog inside its own activity, so start can show a dialog described by a DialogEvent
 * from any Context. onCreate reads the event from the intent extra and fills in the dialog's
 * title, message and button labels and handlers. The activity finishes when the dialog is
 * cancelled or a button is handled. The one exception is the special title's "source" path: there
 * the positive button fetches a rule record over HTTP and hands it to BackupUtil. In that case the
 * activity finishes only when BackupUtil's view is dismissed. Resume and pause are reported to the
 * analytics agent.
 */
package com.jalrevio.movienow.ui.home;

import lib.net.http.HttpUtil;
import lib.net.http.JsonResponseHandler;
import lib.net.http.RequestParams;
import app.widget.dialog.tip.TipDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.ui.event.DialogEvent;
import com.jalrevio.movienow.util.BackupUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class GlobalDialogActivity extends AppCompatActivity {

    /**
     * Accepts any Serializable, but onCreate casts the extra to DialogEvent, so callers must pass
     * a DialogEvent; FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it.
     */
    public static void start(Context context,Serializable dialog){
        Intent starter = new Intent(context,GlobalDialogActivity.class);
        starter.putExtra("dialog",dialog);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_dialog);

        TipDialog dialog = new TipDialog(getContext());
        // Reads the event once and captures it in both button handlers below.
        final DialogEvent event = (DialogEvent) getIntent().getSerializableExtra("dialog");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.setTitle(event.getTitle())
                .setMessage(event.getMessage())
                .setPositiveButton(event.getOkTitle(), new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        // For this title the description is read as a type and an id separated by
                        // "; ". For example, "source; abc" gives type "source" and id "abc". Any
                        // other type just closes the activity.
                        if (event.getTitle().equals("规则源导入")){
                            String[] splitEvent = event.getDesc().split("; ");
                            switch (splitEvent[0]){
                                case "source":
                                    // A failure here, including a description with no id part, is
                                    // only logged; this branch does not finish the activity.
                                    try {
                                        loadRules(splitEvent[1]);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    break;

                                default:
                                    finish();
                                    break;
                            }
                        }else if (event.getOnOkClickListener() != null){
                            // Calls the event's Ok listener with 0 as the button index before
                            // closing the activity.
                            event.getOnOkClickListener().onClick(dialog,0);
                            finish();
                        }else {
                            finish();
                        }
                    }
                })
                .setNegativeButton(event.getCancelTitle(), new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        if (event.getOnCancelClickListener() != null){
                            // Calls the event's cancel listener with 1 as the button index before
                            // closing the activity.
                            event.getOnCancelClickListener().onClick(dialog,1);
                            finish();
                        }else {
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Shows a toast, then GETs the record for the given id from the REST class endpoint, sending
     * the application id and key headers read from string resources.
     */
    private void loadRules(String id) {
        ToastMgr.toastShortBottomCenter(getContext(), "正在导入，请稍候");
        RequestParams params = new RequestParams();
        params.addHeader("X-Bmob-Application-Id", getString(R.string.bmob_app_id));
        params.addHeader("X-Bmob-REST-API-Key", getString(R.string.bmob_app_key));
        HttpUtil.get("https://api.bmob.cn/1/classes/" + id, params, new JsonResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Passes the record's rule field to BackupUtil, whose dismiss callback closes this
                // activity.
                String rule = response.getString("rule");//配置
                BackupUtil.getInstance().showBackRulesWithJson(GlobalDialogActivity.this.getContext(), rule,
                        new BackupUtil.OnDismissListener() {
                            @Override
                            public void dismiss(String rule) {
                                GlobalDialogActivity.this.finish();
                            }
                        });
            }
        });
    }

    /**
     * Saves no instance state; on recreation, onCreate builds the dialog again from the intent
     * extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Session tracking for the analytics agent; this call is paired with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Typed shortcut for findViewById; the call site's expected type fixes the view type.
     */
    protected <VT extends View> VT findView(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * Returns the activity itself, for use wherever a Context is needed, including inside
     * anonymous callbacks where this would refer to the callback.
     */
    protected Context getContext() {
        return this;
    }
}
