/*
 * Plays the "videourl" extra in a MyVideoPlayer, titled by the "title" extra or a default. When
 * the part of the URL after its first "=" starts with "http", the rest of the URL after that
 * prefix becomes url2 and a second checkbox appears. The two box listeners keep the boxes opposite
 * and set up the player with the chosen address. Share, copy and download act on the selected
 * address, while the browser button always opens url. Pausing releases all videos and resuming
 * continues playback.
 */
package com.cynotro.movienow.SearchV2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jzvd.JZVideoPlayer;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.browser.activity.WebActivity;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;

//JiaoZiVideoPlayer
public class V3VideoPlayer extends BaseActivity implements View.OnClickListener {

    private MyVideoPlayer jzVideoPlayerStandard;
    private CheckBox checkBox1, checkBox2;
    private String title;
    private String url;
    private String url2;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_play_v2);
    }

    @Override
    protected void initView() {
        jzVideoPlayerStandard = findViewById(R.id.new_video_player);
        title = "视频播放";
        String extraTitle = getIntent().getStringExtra("title");
        // A null or empty title extra keeps the default title.
        if (extraTitle != null && !extraTitle.equals("")) {
            title = extraTitle;
        }
        url = getIntent().getStringExtra("videourl");
        jzVideoPlayerStandard.setUp(url, 0, title);
        checkBox1 = findView(R.id.new_video_url1);
        checkBox2 = findView(R.id.new_video_url2);
        if (url.contains("=")) {
            String[] parts = url.split("=");
            if (parts.length > 1 && parts[1].startsWith("http")) {
                checkBox2.setVisibility(View.VISIBLE);
                url2 = url.replace(parts[0] + "=", "");
                checkBox2.setText(url2);
                checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Setting the other box fires its listener, which sets this box to the
                        // value it already has. No further callback follows, and both setUp calls
                        // choose the same address.
                        checkBox1.setChecked(!isChecked);
                        jzVideoPlayerStandard.setUp(isChecked ? url2 : url, 0, title);
                    }
                });
            }
        }
        checkBox1.setText(url);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a second address, this box only toggles and the player keeps url.
                if (url == null || url2 == null) {
                    return;
                }
                checkBox2.setChecked(!isChecked);
                jzVideoPlayerStandard.setUp(isChecked ? url : url2, 0, title);
            }
        });
        findView(R.id.new_video_player3).setOnClickListener(this);
        findView(R.id.new_video_player4).setOnClickListener(this);
        findView(R.id.new_video_player5).setOnClickListener(this);
        findView(R.id.new_video_download).setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // All videos are released on pause; onResume continues playback through goOnPlayOnResume.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        JZVideoPlayer.goOnPlayOnResume();
    }

    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            // While JZVideoPlayer.backPress() returns true, back does not close the activity.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_video_player5:
                Intent intent = new Intent();
                intent.setClass(getContext(), WebActivity.class);
                // The browser always gets the first address, whichever box is checked.
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.new_video_player3:
                // An unchecked first box selects url2; with no second address found, url is used.
                ShareUtil.findChooserToDeal(getContext(), checkBox1.isChecked() || url2 == null ? url : url2);
                break;
            case R.id.new_video_player4:
                Helper.copyToClipboard(getContext(), checkBox1.isChecked() || url2 == null ? url : url2);
                ToastMgr.toastShortCenter(getContext(), "已复制链接");
                break;
            case R.id.new_video_download:
                // Download uses the same chooser and the same choice of address as share.
                ShareUtil.findChooserToDeal(getContext(), checkBox1.isChecked() || url2 == null ? url : url2);
                break;
            default:
                break;
        }
    }
}
