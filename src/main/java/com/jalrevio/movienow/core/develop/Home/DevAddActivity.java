/*
 * Screen for writing one video source rule in six text fields, which can be prefilled from the
 * intent extra "movieInfo" when it holds a single JSON object. When that extra is a JSON array,
 * the whole array goes to BackupUtil instead. The check button only validates the field formats,
 * while save either inserts a new rule or offers to overwrite a stored one with the same base URL.
 * Both saving paths reset MovieSourceManager and post OnRulesUpdatedEvent. The rules loaded in
 * initEvents are shared state: leaving the screen compares their count with initialCount to choose
 * the result.
 */
package com.jalrevio.movienow.core.develop.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.core.develop.Base.BaseActivity;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.event.OnRulesUpdatedEvent;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.util.BackupUtil;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.StringUtil;
import com.jalrevio.movienow.util.ToastMgr;
import app.widget.dialog.tip.TipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DevAddActivity extends BaseActivity implements View.OnClickListener {
    private MovieInfoDao movieInfoDao;
    private List<MovieInfo> movieInfos;
    private EditText titleEdit;
    private EditText baseUrlEdit;
    private EditText searchUrlEdit;
    private EditText searchFindEdit;
    private EditText chapterFindEdit;
    private EditText movieFindEdit;
    /**
     * Rule count when the screen loaded; growth past it means a rule was inserted from this
     * screen.
     */
    private int initialCount;


    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_add);
    }

    @Override
    protected void initViews() {
        try {
            //在actionbar显示返回键
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleEdit = findView(R.id.Title);
        baseUrlEdit = findView(R.id.BaseUrl);
        searchUrlEdit = findView(R.id.SearchUrl);
        searchFindEdit = findView(R.id.SearchFind);
        chapterFindEdit = findView(R.id.ChapterFind);
        movieFindEdit = findView(R.id.MovieFind);

    }

    @Override
    protected void initEvents(Bundle savedInstanceState) {

        findView(R.id.add_check).setOnClickListener(this);
        findView(R.id.add_save).setOnClickListener(this);
        movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
        // Loads every stored rule into memory; the duplicate search in onClick scans this list,
        // not the database.
        try {
            movieInfos = movieInfoDao.queryBuilder()
                    .build()
                    .list();
            initialCount = movieInfos.size();

        } catch (Exception e) {
            e.printStackTrace();
            ToastMgr.toastShortCenter(getActivityContext(), "出错：" + e);
            DebugUtil.showErrorMsg(getCurrentFocus(), getActivityContext(), e.toString());
        }

        //JSON数组按备份规则导入，否则填入单条规则
        String json = getIntent().getStringExtra("movieInfo");
        // A missing or empty extra leaves every field blank. initEvents fills the fields set up in
        // initViews, so it depends on initViews having run first.
        if ((json != null) && !json.equals("")){
            if(json.startsWith("[")){
                BackupUtil.getInstance().showBackRulesWithJson(getActivityContext(),json);
                EventBus.getDefault().post(new OnRulesUpdatedEvent());
            }else {
                try {
                    // A parse failure is only logged, and the fields keep whatever they held.
                    MovieInfoUse movieInfo = JSON.parseObject(json, MovieInfoUse.class);
                    titleEdit.setText(movieInfo.getTitle());
                    baseUrlEdit.setText(movieInfo.getBaseUrl());
                    searchUrlEdit.setText(movieInfo.getSearchUrl());
                    searchFindEdit.setText(movieInfo.getSearchFind());
                    chapterFindEdit.setText(movieInfo.getChapterFind());
                    movieFindEdit.setText(movieInfo.getMovieFind());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }




    @Override
    public void onClick(View v) {
        // Fields are read the same way for both buttons, so the MovieFind length check below
        // blocks check and save alike.
        String Title = StringUtil.replaceBlank(titleEdit.getText().toString());
        String BaseUrl = StringUtil.replaceBlank(baseUrlEdit.getText().toString());
        String SearchUrl = StringUtil.replaceBlank(searchUrlEdit.getText().toString());
        String SearchFind = StringUtil.replaceBlank(searchFindEdit.getText().toString());
        String ChapterFind = StringUtil.replaceBlank(chapterFindEdit.getText().toString());
        String MovieFind = StringUtil.replaceBlank(movieFindEdit.getText().toString());

        // An empty MovieFind is accepted, but a non-empty one needs at least three characters; for
        // example "ab" is rejected.
        if(!TextUtils.isEmpty(MovieFind)&&MovieFind.length()<3){
            ToastMgr.toastShortCenter(getActivityContext(), "MovieFind格式不对");
            return;
        }

        // Places a new rule last: with 10 sources known to MovieSourceManager, weight is 11.
        final int weight = MovieSourceManager.getInstance().getSourceCount()+1;

        switch (v.getId()) {
            case R.id.add_check:
                // Check runs the rules in order and stops at the first failure; it saves nothing.
                if(!SearchUrl.contains("**")){
                    ToastMgr.toastShortCenter(getActivityContext(), "SearchUrl格式不对");
                    break;
                }
                // "a;b;c" passes and "a;b" fails; String.split drops trailing empty parts, so
                // "a;b;" yields 2 parts and also fails.
                if(SearchFind.split(";").length!=3){
                    ToastMgr.toastShortCenter(getActivityContext(), "SearchFind格式不对");
                    break;
                }
                // Five or more parts counts as a success. Fewer parts gives an error, except that
                // an empty ChapterFind (split length 1) ends the check silently.
                if(ChapterFind.split(";").length>=5){
                    ToastMgr.toastShortCenter(getActivityContext(), "基本格式正确，可以导入试试");
                    break;
                }
                if(!ChapterFind.equals("")){
                    ToastMgr.toastShortCenter(getActivityContext(), "ChapterFind格式不对");
                }
                break;

            case R.id.add_save:
                // Title is the only field save requires; the format rules of the check button are
                // not applied here.
                if (TextUtils.isEmpty(Title)) {
                    ToastMgr.toastShortCenter(getActivityContext(), "规则名称不能为空哦！");
                    return;
                }
                final MovieInfo info = new MovieInfo();
                info.setTitle(Title);
                info.setBaseUrl(BaseUrl);
                info.setSearchUrl(SearchUrl);
                info.setSearchFind(SearchFind);
                info.setChapterFind(ChapterFind);
                info.setMovieFind(MovieFind);
                info.setWeight(weight);
                info.setForFearch(false);

                boolean isNew = true;
                long id = -1;
                // A rule counts as existing when its base URL equals a stored one; the first match
                // supplies the id to overwrite.
                for (int i = 0; i < movieInfos.size(); i++) {
                    String storedBaseUrl = movieInfos.get(i).getBaseUrl();
                    String newBaseUrl = info.getBaseUrl();
                    if (storedBaseUrl.equals(newBaseUrl)) {
                        id = movieInfos.get(i).getId();
                        isNew = false;
                        break;
                    }
                }

                if(isNew){
                    // Appending to movieInfos, not just inserting, is what lets back navigation
                    // report the new rule.
                    movieInfos.add(info);
                    movieInfoDao.insert(info);
                    ToastMgr.toastShortCenter(getActivityContext(), "成功导入视频源！");
                    MovieSourceManager.getInstance().reset();
                    EventBus.getDefault().post(new OnRulesUpdatedEvent());
                }else {
                    // Overwrite is offered only for a positive stored id; otherwise the save ends
                    // with no message.
                    if(id>0){
                        info.setId(id);
                        showOverwriteDialog(info);
                    }
                }

                break;
            default:
                break;
        }
    }

    private void showOverwriteDialog(final MovieInfo info){
        new TipDialog(getActivityContext())
                .setTitle("温馨提示")
                .setMessage("此名字的视频源已经存在，是否覆盖更新？")
                .setPositiveButton("覆盖", new TipDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(TipDialog dialog) {
                        // Updates the stored row by the id set before the dialog, replacing every
                        // field, weight included. The list size is unchanged, so leaving the
                        // screen does not report this rule.
                        movieInfoDao.update(info);
                        ToastMgr.toastShortCenter(getActivityContext(), "成功更新视频源！");
                        // As after an insert, the manager is reset and listeners are notified so
                        // that they pick up the changed rule.
                        MovieSourceManager.getInstance().reset();
                        EventBus.getDefault().post(new OnRulesUpdatedEvent());
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new TipDialog.OnButtonClickListener() {
            @Override
            public void onClick(TipDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_choose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_choose_tool:
                showImportJsonDialog();
                break;
            case R.id.search_choose_how:
                openRuleHelp();
                break;
            case android.R.id.home:
                // Result 200 carries only the last appended rule, even if several were inserted;
                // 199 means nothing new was inserted here.
                if(movieInfos.size()>initialCount) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("movieInfo", movieInfos.get(movieInfos.size() - 1));
                    intent.putExtras(bundle);
                    setResult(200, intent);
                }else {
                    setResult(199);
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the home button in onOptionsItemSelected.
        if(movieInfos.size()>initialCount) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("movieInfo", movieInfos.get(movieInfos.size() - 1));
            intent.putExtras(bundle);
            setResult(200, intent);
        }else {
            setResult(199);
        }
        finish();
        finish();
    }

    public void openRuleHelp() {
        // The help page address comes from string resources and opens through WebLauncher.
        String url = getString(R.string.rule_how_url);
        WebLauncher.openPage(getActivityContext(), url, null);
    }

    public void showImportJsonDialog() {
        final EditText jsonEt = new EditText(getActivityContext());

        new AlertDialog.Builder(getActivityContext())
                .setTitle("从Json导入影视源")
                .setView(jsonEt)
                .setCancelable(true)
                .setPositiveButton("导入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String json = jsonEt.getText().toString();
                        // Any non-empty text goes to BackupUtil unchanged; unlike the intent path,
                        // this dialog posts no OnRulesUpdatedEvent.
                        if(json.equals("")){
                            ToastMgr.toastShortCenter(getActivityContext(), "内容不能为空！");
                        }else {
                            BackupUtil.getInstance().showBackRulesWithJson(getActivityContext(), json);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    @Override
    public Context getActivityContext() {
        return this;
    }



}
