/*
 * A developer screen that fetches the text at a typed address, shows it in a scrolling text view,
 * and runs a search over what is shown. Button clicks go through onClick to a DevMainPresenter,
 * which runs each request and calls back into this activity through the DevMainView methods.
 * Fetched text arrives in showResult and is written to resultText. A search reads that same text
 * back out of resultText, so it only sees what the last fetch or search displayed. Search results
 * come through showHtml and reach the screen through a handler bound to the main looper.
 */
package com.jalrevio.movienow.core.develop.Home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.core.develop.Base.BaseActivity;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;

import java.lang.ref.WeakReference;

/**
 * Serves as the click listener for all five buttons and as the view the presenter calls back into.
 */
public class DevMainActivity extends BaseActivity implements View.OnClickListener, DevMainView {
    /**
     * Created and attached in initViews and detached in onDestroy; the two fetch buttons check
     * isAttached before using it.
     */
    private DevMainPresenter presenter;
    private EditText urlEdit;
    /**
     * Both output and input: fetched text is shown here, and a search takes its current text as
     * the text to search in.
     */
    private TextView resultText;
    /**
     * Created in initEvents on the main looper, so showHtml depends on initEvents having run
     * first.
     */
    private MainHandler handler;
    private ScrollView scrollView;
    /**
     * Built once in initViews; showLoading, hideLoading and the handler act on whatever its
     * getInstance call returns for this activity.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_main);
    }

    @Override
    protected void initViews() {
        // getSupportActionBar can return null when the theme has no action bar; the
        // NullPointerException is caught and printed, so the screen still opens without the up
        // arrow.
        try {
            // 标题栏返回按钮
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 创建Presenter
        presenter = new DevMainPresenter();
        // Attached before any click handler is set, so the fetch buttons' isAttached checks pass
        // once the screen is shown.
        presenter.attach(this);

        loadingDialog = new LoadingDialog(getActivityContext(), false);

        urlEdit = findView(R.id.get_html_edit);
        resultText = findView(R.id.get_html_txt);

    }

    @Override
    protected void initEvents(Bundle savedInstanceState) {
        scrollView = findView(R.id.get_html_scrollView);

        // All five buttons share this activity as listener and are told apart by view id in
        // onClick.
        findView(R.id.get_html_find_btn).setOnClickListener(this);
        findView(R.id.get_html_btn2).setOnClickListener(this);
        findView(R.id.get_html_btn).setOnClickListener(this);
        findView(R.id.get_html_down).setOnClickListener(this);
        findView(R.id.get_html_up).setOnClickListener(this);
        handler = new MainHandler(this, Looper.getMainLooper());
    }

    // 点击标题栏返回按钮实现返回功能
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the up arrow but still returns the superclass result, so other menu items
        // get the default handling.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_html_btn:
                // Only an exactly empty string is rejected; text made only of spaces passes this
                // check and is sent on as the address.
                String url = urlEdit.getText().toString();
                if (TextUtils.equals(url, "")) {
                    ToastMgr.toastShortCenter(getActivityContext(), "还没输入网址呢！");
                } else {
                    // 加载用户数据
                    if (presenter.isAttached())
                        presenter.loadUserData(getActivityContext(), url);
                }
                break;
            // Same empty check as get_html_btn; the two buttons differ only in which presenter
            // method handles the address.
            case R.id.get_html_btn2:
                url = urlEdit.getText().toString();
                if (TextUtils.equals(url, "")) {
                    ToastMgr.toastShortCenter(getActivityContext(), "还没输入网址呢！");
                } else {
                    // 通过HotDataModel加载数据
                    if (presenter.isAttached())
                        presenter.loadHotData(getActivityContext(), url);
                }
                break;
            case R.id.get_html_find_btn:
                // The search field is looked up on every click rather than kept in a field.
                EditText findEdit = findView(R.id.get_html_find_edit);
                String text = findEdit.getText().toString();
                if (TextUtils.equals(text, "")) {
                    ToastMgr.toastShortCenter(getActivityContext(), "还没输入文本呢！");
                } else {
                    // Searches whatever resultText shows at this moment: after a fetch, the Jsoup
                    // output from showResult; after a search, the text of the previous spannable.
                    String html = resultText.getText().toString();
                    presenter.searchInPage(getActivityContext(), html, text);
                }
                break;
            // Jump to the bottom or the top of the scrolling result.
            case R.id.get_html_down:
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                break;
            case R.id.get_html_up:
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        // Shows the dialog that getInstance returns for this activity, not the loadingDialog field
        // itself.
        loadingDialog.getInstance(getActivityContext()).show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.getInstance(getActivityContext()).dismiss();
    }

    @Override
    public void showMessage(String message) {
        // getCurrentFocus can be null when no view has focus; it is passed to DebugUtil unchanged.
        DebugUtil.showErrorMsg(getCurrentFocus(), getActivityContext(), message);
    }

    @Override
    public void showResult(String htmlText) {
        // The fetched text goes through Jsoup.parse before display. Its toString() is the text a
        // later search scans.
        String txt = org.jsoup.Jsoup.parse(htmlText).toString();
        // Writes to the view directly, unlike showHtml; the Jsoup output for "<p>hi" is a whole
        // document wrapped in html, head and body tags, so the display is longer than the fetched
        // text.
        resultText.setText(txt);
    }

    @Override
    public void showHtml(final SpannableStringBuilder html) {
        // what = 1 is the only code MainHandler acts on; any other value goes straight to the
        // superclass.
        final Message message = new Message();
        message.what = 1;
        message.obj = html;

        // The message is queued from a posted runnable, so it is handled on the main looper, which
        // lets a search result arrive from any thread and still update resultText on the UI
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Reads resultText and loadingDialog from the enclosing activity directly; activityRef only
     * decides whether setText runs.
     */
    private class MainHandler extends Handler {
        WeakReference<DevMainActivity> activityRef;

        private MainHandler(DevMainActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SpannableStringBuilder spannable = (SpannableStringBuilder) msg.obj;
                // When the reference has been cleared, only setText is skipped; the dismiss below
                // still runs.
                if (activityRef.get() != null) {
                    resultText.setText(spannable);
                }
                // Any exception from dismissing is caught and printed, so the handler carries on.
                try {
                    loadingDialog.getInstance(getActivityContext()).dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除绑定
        presenter.detach();
    }

    @Override
    public Context getActivityContext() {
        // Returns the activity itself, so dialogs, toasts and requests all receive an activity
        // context.
        return this;
    }
}
