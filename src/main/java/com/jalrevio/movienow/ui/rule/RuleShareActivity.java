/*
 * Shows shared rules as a paged list: processLogic requests the first page through RulePresenter,
 * which reports back through appendRules or showErr. Each page that arrives is interleaved with
 * separator entries, given a load-more footer and appended to the list the adapter shares. Tapping
 * the footer removes it and requests the page at the current offset. The adapter is created on the
 * first append, and each later change notifies it with the exact range inserted or removed.
 */
package com.jalrevio.movienow.ui.rule;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.home.MsgLoader;
import com.jalrevio.movienow.ui.home.RulesManager;
import com.jalrevio.movienow.util.BackupUtil;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.StatusBarUtil;
import com.jalrevio.movienow.util.ToastMgr;
import com.jalrevio.movienow.view.ScrollSpeedLinearLayoutManger;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.List;

public class RuleShareActivity extends BaseActivity implements RuleView {

    private RecyclerView recyclerView;
    private RuleAdapter adapter;
    private List<HomeMsgEvent> items = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private RulePresenter presenter;
    /**
     * Offset of the next page to request; starts at 0 and grows by MsgLoader.limit for each
     * non-empty page.
     */
    private int offset = 0;

    @Override
    protected void initLayout(Bundle bundle) {
        setContentView(R.layout.activity_rule_share);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        Slidr.attach(this);
    }

    @Override
    protected void initView() {
        try {
            // If there is no support action bar, the call throws and the exception is only logged.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        setTitle("规则分享");
        presenter = new RulePresenter();
        // Attaching here makes isViewAttached true for the load guards in this class and in the
        // presenter callbacks.
        presenter.attachView(this);
        loadingDialog = new LoadingDialog(getContext(),true);
        recyclerView = findView(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new ScrollSpeedLinearLayoutManger(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
      if (presenter.isViewAttached()){
        presenter.loadRules(getContext(),offset);
        showLoading();
      }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rule_share_right_top, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_more:
                // Opens the rules page named by the string resource through the in-app web
                // launcher.
                WebLauncher.openPage(getContext(),getString(R.string.rules_url),null);
                break;
            case R.id.action_share:
                showWipToast();
                break;
            case android.R.id.home:
                finish();
                break;
        }

        // Every item, handled or not, is still passed to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showToast(String msg) {
    }

    private void showWipToast() {
        ToastMgr.toastShortBottomCenter(getContext(), "此功能正在完善中");
    }

    @Override
    public void showLoading() {
        loadingDialog.getInstance(getContext()).show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.getInstance(getContext()).dismiss();
    }

    @Override
    public void showErr(final String errMsg) {
        // The footer is built on the UI thread because building it changes the list and the
        // adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendErrorFooter(errMsg);
            }
        });

    }

    /**
     * Adds a load-more footer after a failed load, so a tap retries from the same offset; if
     * nothing has loaded yet, this footer alone creates the adapter.
     */
    private void appendErrorFooter(String errMsg) {
        if (!presenter.isViewAttached()) {
            return;
        }
        hideLoading();
        HomeMsgEvent homeMsgEvent = new HomeMsgEvent();
        homeMsgEvent.setTitle("加载更多");
        // Index of the current last item; the footer goes right after it, e.g. with 5 items it is
        // inserted at 5.
        int prevPosition = items.size() - 1;
        items.add(homeMsgEvent);
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.notifyItemInserted(prevPosition + 1);
        }
        //try to show error
        DebugUtil.showErrorMsg(recyclerView,getContext(),errMsg);
    }

    @Override
    public void appendRules(final List<HomeMsgEvent> rules) {
        // insert an empty separator event after every rule
        int i=0;
        int length = rules.size();
        int toAdd =length*2;
        // With rules [a,b,c] the loop inserts at 1, 3 and 5, giving [a,E,b,E,c,E]; an empty list
        // gets nothing. The caller's list is changed in place.
        while(i<toAdd){
            rules.add(i+1,createEmptyEvent());
            i=i+2;
        }
        // The interleaving above runs on the calling thread; only the list and view updates are
        // posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRulesAppended(rules);
            }
        });
    }

    private void onRulesAppended(List<HomeMsgEvent> rules) {
        if (presenter.isViewAttached()==false){
            return;
        }
        hideLoading();
        // An empty page ends paging: a toast is shown, no footer is added and the offset stays the
        // same.
        if (rules == null || rules.size() == 0) {
            ToastMgr.toastShortBottomCenter(getContext(), "没有更多了");
            return;
        }
        // The offset advances only past a page that arrived, so a footer after an error asks for
        // the failed page again.
        offset = offset + MsgLoader.limit;
        HomeMsgEvent homeMsgEvent = new HomeMsgEvent();
        homeMsgEvent.setTitle("加载更多");
        // The new page carries its own footer; the previous footer was removed when it was tapped.
        rules.add(homeMsgEvent);
        int prevPosition = items.size() - 1;
        items.addAll(rules);
        if (adapter == null) {
            initAdapter();
        } else {
            final int count = rules.size();
            // The range starts at the old size and covers rules, separators and footer, e.g. an
            // old size of 7 plus 3 rules inserts 7 rows at 7.
            adapter.notifyItemRangeInserted(prevPosition + 1, count);
            // After 500 ms, scrolls to the row just after the first new one; with an old size of 7
            // and a count of 7 that is 14 - 7 + 1 = 8.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - count + 1);
                }
            }, 500);
        }
    }

    public void initAdapter() {
        // The adapter holds this same items list, so each later change here must be followed by a
        // notify call.
        adapter = new RuleAdapter(getContext(),items);
        adapter.setListener(new RuleAdapter.RuleActionListener() {
            @Override
            public void onFooterClick(View view, int position) {
                // The footer is removed before the request, so appending the next page or an error
                // footer does not leave two footers.
                items.remove(position);
                adapter.notifyItemRemoved(position);
                // The offset of the next page not yet loaded is sent to the next request.
                presenter.loadRules(getContext(),offset);
            }

            @Override
            public void onItemAction(View v, String rule, int position, int action) {
                switch (action){
                    case 0:
                        // Body taps act only for link rules; other rules are imported through the
                        // separate import button.
                        if (rule.startsWith("http")) {
                            WebLauncher.openPage(getContext(), rule, null);
                            try {
                                // A failed count update is only logged and does not undo the
                                // opened page.
                                MsgLoader.updateRuleImportCount(getContext(),items.get(position).getObjectId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        // Hands the rule JSON to BackupUtil for import, then updates the count as
                        // for links.
                        BackupUtil.getInstance().showBackRulesWithJson(getContext(),rule);
                        try {
                            MsgLoader.updateRuleImportCount(getContext(),items.get(position).getObjectId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case -1:
                        // An already liked rule is ignored, so each event in this list is starred
                        // at most once.
                        if (items.get(position).isLoved()){
                            return;
                        }else {
                            MsgLoader.updateRuleStarCount(getContext(),items.get(position).getObjectId());
                            items.get(position).setLoved(true);
                            adapter.notifyItemChanged(position);
                            // RulesManager records the id of the liked rule; its state is released
                            // in onDestroy.
                            RulesManager.getManager(getContext()).addRule(getContext(),items.get(position).getObjectId());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RulesManager.getManager(getContext()).destroy();
        // Once detached, presenter callbacks and the isViewAttached guards here skip their view
        // updates.
        presenter.detachView();
    }

    /**
     * Separator entry; the adapter draws it as a line only when its title is null or empty.
     */
    private HomeMsgEvent createEmptyEvent(){
        return new HomeMsgEvent();
    }
}
