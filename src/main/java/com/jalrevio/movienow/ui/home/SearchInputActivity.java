/*
 * Gives a search box that shows the search history, with short clipboard text ahead of it, and
 * then live keyword suggestions fetched over HTTP as the user types. Typing goes through
 * afterTextChanged to getRecommends, whose response reaches showRecommends, which rebuilds the
 * list under two fixed action rows. The isLoading flag is shared by these steps, so only one
 * request is in flight at a time. A shared-element animation runs on entry and exit, using the
 * platform transition on API 21+ and ShareElement below that.
 */
package com.jalrevio.movienow.ui.home;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;
import app.widget.dialog.tip.TipDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalrevio.browser.launch.WebLauncher;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.ui.searchV2.SearchLauncher;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.Helper;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.jalrevio.movienow.util.ToastMgr;
import com.githang.statusbar.StatusBarCompat;
import com.idisfkj.sharelibrary.ShareElementInfo;
import com.idisfkj.sharelibrary.ShareElement;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchInputActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView mImageView;
    /**
     * True from the start of a suggestion request until its list is shown or it fails. While true,
     * further edits start no new request.
     */
    private boolean isLoading=false;

    private EditText editText;
    private RecyclerView recyclerView;
    private SearchInputAdapter adapter;
    private LinearLayout bg;

    private ShareElement mShareElement;
    /**
     * Duration in milliseconds, shared by the pre-API-21 enter and exit animations.
     */
    private long ANIMATOR_DURATION = 1000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, because initView looks up views that exist only after setContentView.
        initLayout(savedInstanceState);
        StatusBarCompat.setStatusBarColor(SearchInputActivity.this, getResources().getColor(R.color.colorPrimaryDark));
        initView();
        processLogic(savedInstanceState);
    }



    /**
     * Generic wrapper, so callers get the view type they assign to without an explicit cast.
     */
    protected <VT extends View> VT findView(@IdRes int id) {
        return findViewById(id);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 设置布局并启用滑动返回
     */
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_input);

        // Adds a slide-to-dismiss gesture started from the top edge, over 20% of the screen, with
        // a fully transparent scrim.
        com.r0adkll.slidr.Slidr.attach(this, new SlidrConfig.Builder()
                .scrimColor(0).primaryColor(getResources().getColor(R.color.transparent))
                .secondaryColor(getResources().getColor(R.color.transparent))
                .scrimStartAlpha(0.0f).scrimEndAlpha(0.0f)
                .position(SlidrPosition.TOP)
                .edge(true)
                .edgeSize(0.2f)
                .build());
    }

    /**
     * 属性，view等
     */
    protected void initView() {
        mImageView = (ImageView) findViewById(R.id.search_back_first);

        // On API 21+ the platform matches this transition name. Older versions instead read a
        // parcelable from the intent extras and animate the view by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImageView.setTransitionName("search_back_first");
        } else {
            try {
                ShareElementInfo info = getIntent().getExtras().getParcelable("share_element_info");
                // Any failure here, such as absent extras, is caught and printed, so the screen
                // opens without the enter animation.
                mShareElement = new ShareElement(info, this, mImageView.getRootView());
                mShareElement.convert(mImageView)
                        .setDuration(ANIMATOR_DURATION)
                        .setInterpolator(new LinearInterpolator())
                        .startEnterAnimator();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editText=findView(R.id.search_edit_first);
        mImageView.setOnClickListener(this);
        recyclerView=findView(R.id.search_recy_first);
        findView(R.id.search_clear_first).setOnClickListener(this);
        bg=findView(R.id.search_bg_first);
        bg.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, such as after the clear button, starts no request. Text typed while
                // a request is loading is skipped, and it is not sent once that request ends.
                if(!isLoading&&!s.toString().equals("")){
                    getRecommends(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed. Returning false for other
                // actions leaves the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = editText.getText().toString();
                    if(search.equals("")){
                        ToastMgr.toastShortCenter(getContext(), "请先输入关键词哦");
                        return true;
                    }
                    SearchLauncher.startSearch(getContext(),editText.getText().toString());

                    return true;
                }
                return false;
            }
        });
        Timer timer = new Timer();
        // Opens the soft keyboard after 700 ms on the Timer's own thread, not at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, 0);
                }
            }
        }, 700);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadHis();
        showVersionNotice();
    }
    private void showVersionNotice(){
        // The stored value defaults to 1, so the notice shows on first launch. Storing 2 straight
        // away means it is shown only once.
        int searchInputVersion=(int) PreferenceMgr.get(getContext(),"vip","searchInputVersion",1);
        if(searchInputVersion<2){
            PreferenceMgr.put(getContext(),"vip","searchInputVersion",2);
            TipDialog dialog = new TipDialog(getContext());
            dialog.setTitle("温馨提示");
            dialog.setMessage(getString(R.string.search_input_notice));
            // Not cancelable, so the only way to close it is its button.
            dialog.setCancelable(false);
            dialog.setButton("我已知晓", new TipDialog.OnButtonClickListener() {
                @Override
                public void onClick(TipDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
    /**
     * 网络等逻辑，动画等
     */
    protected void processLogic(Bundle savedInstanceState) {
    }

    private void loadHis(){
        try {
            // A missing or empty history file shows nothing. The list container stays hidden until
            // the first suggestion response arrives.
            if(FileUtils.exist(getContext(),"search_his.txt")) {
                String result = FileUtils.read(getContext(), "search_his.txt");
                if (!TextUtils.isEmpty(result)){

                    // The clipboard text is read every time the screen opens, even when it ends up
                    // unused.
                    String clip=Helper.getTextFromClipBoard(getContext());
                    // The "fy-sys" prefix sends showRecommends down the history branch. Clipboard
                    // text of length 2 to 9 is put ahead of the history. Example: clip "abc" and
                    // history "x; y" give rows abc, x, y after the two action rows.
                    result="fy-sys"+(clip.length()>1&&clip.length()<10?clip+"; "+result:result);
                    showRecommends(result);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Back goes through the same animated exit as the back icon.
        exitYss();
    }
    public void exitYss(){
        // On API 21+ the platform reverse transition runs. If it throws, the activity simply
        // finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                finishAfterTransition();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            try {
                // Before API 21 the shared element is animated back by hand. The activity finishes
                // only when that animation ends, and the 0, 0 pending transition suppresses the
                // default window animation. Any exception falls back to an immediate finish.
                mShareElement.convert(mImageView)
                        .setDuration(ANIMATOR_DURATION)
                        .setInterpolator(new LinearInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                SearchInputActivity.this.finish();
                                overridePendingTransition(0, 0);
                            }
                        })
                        .startExitAnimator();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.search_back_first:
                exitYss();
                break;
            case R.id.search_bg_first:
                exitYss();
                break;
            case R.id.search_clear_first:
                // The clear button does two jobs. With text present it clears the field; with the
                // field already empty it closes the screen.
                if(editText.getText().toString().equals("")){
                    exitYss();
                }else {
                    editText.setText("");
                }
                break;

        }
    }

    public void getRecommends(String value){
        // Set before the request is sent, so edits made while it is pending start no second
        // request.
        isLoading=true;
        // The keyword is URI-encoded so that spaces and non-ASCII text fit in the query. The t
        // parameter is the current time in milliseconds, so each request URL differs.
        String url="http://suggestion.baidu.com/su?wd="+Uri.encode(value)+"&p=3&t="+new Date().getTime();
        Log.w("看看看", "getRecommends: "+url );
        HttpUtil.get(url , new TextResponseHandler() {
            @Override
            protected void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                try {
                    // Exceptions from building the list are caught here. In that case isLoading is
                    // never reset, and later edits start no new requests.
                    showRecommends(responseBody);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                // Reset here because showRecommends, which normally clears the flag, does not run
                // on failure.
                isLoading=false;
                ToastMgr.toastShortBottomCenter(getContext(), "出错："+error);
            }
        });
    }
    private void showRecommends(String datas){
        List<String> strings=new ArrayList<>();
        // Rows 0 and 1 are always these two action labels. The click handlers match on their text,
        // so the labels here and there must stay identical.
        strings.add("立即搜索");
        strings.add("搜索豆瓣");
        if(!datas.startsWith("fy-sys")) {
            try {
                // Strips the callback wrapper around the response to leave plain JSON, then reads
                // the "s" array. If parsing fails, only the two action rows are shown.
                JSONObject jsonObject = JSON.parseObject(datas.replace("window.baidu.sug(","").replace(");",""));
                JSONArray jsonArray=jsonObject.getJSONArray("s");

                for(int i=0;i<jsonArray.size();i++){
                    strings.add(jsonArray.get(i).toString());
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // History entries are split on "; ", the same separator loadHis uses to put clipboard
            // text ahead of the history.
            strings.addAll(Arrays.asList((datas.replace("fy-sys","").split("; "))));
            // 去掉历史记录中的重复项
            for (int i =2; i <strings.size()-1;i++){
                for(int j=strings.size()-1;j>i;j--){
                    if(strings.get(j).equals(strings.get(i))){
                        strings.remove(j);
                    }
                }
            }
        }

        // The first call builds the adapter and click listener, attaches them, and reveals the
        // container. Later calls only swap the list.
        if(adapter==null) {
            adapter = new SearchInputAdapter(getContext(),strings);
            adapter.setOnItemClickListener(new SearchInputAdapter.OnItemClickListener() {
                @Override
                public void onLongClick(View view, int position) {
                    // A long press on either action row does nothing.
                    if("立即搜索".equals(adapter.getList().get(position))){
                        return ;
                    }
                    if("搜索豆瓣".equals(adapter.getList().get(position))){
                        return ;
                    }
                    // A long press on a suggestion or history row searches that text at once.
                    SearchLauncher.startSearch(getContext(),adapter.getList().get(position));
                }

                @Override
                public void onClick(View view, int position) {
                    // Both action rows use the current field text, not the row's own text, and
                    // show a toast when the field is empty.
                    if("立即搜索".equals(adapter.getList().get(position))){
                        if(TextUtils.isEmpty(editText.getText().toString())){
                            ToastMgr.toastShortCenter(getContext(), "请先输入关键词哦");
                            return ;
                        }
                        SearchLauncher.startSearch(getContext(),editText.getText().toString());
                    }else if("搜索豆瓣".equals(adapter.getList().get(position))){
                        if(TextUtils.isEmpty(editText.getText().toString())){
                            ToastMgr.toastShortCenter(getContext(), "请先输入关键词哦");
                            return ;
                        }
                        WebLauncher.openPage(getContext(),getString(R.string.douban_query_url)+editText.getText().toString(),null);
                    }else{
                        // Tapping any other row copies its text into the field, which fires
                        // afterTextChanged and so requests suggestions for it if none are loading.
                        // The cursor is then placed at the end.
                        editText.setText(adapter.getList().get(position));
                        editText.setSelection(adapter.getList().get(position).length());
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            // Only on API 21+ does the container slide up from the bottom when it first appears.
            // Older versions just show it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Slide slide=new Slide(Gravity.BOTTOM);
                TransitionManager.beginDelayedTransition(bg,slide);
            }
            findView(R.id.search_container).setVisibility(View.VISIBLE);

        }else {
            adapter.setList(strings);
            Log.w("看看看", "adapter!=null: "+adapter.getList().get(0) );
        }
        // Reached on both the suggestion and the history path, so the next edit can request again.
        isLoading=false;
    }
    /**
     * Returns the activity itself, so the helpers above get an activity context.
     */
    protected Context getContext(){
        return this;
    }
}
