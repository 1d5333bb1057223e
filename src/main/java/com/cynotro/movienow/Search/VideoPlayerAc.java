/*
 * Plays one video URL from the "videourl" extra and, when that URL embeds a second http URL after
 * its first '=', offers the second as an alternative. Two checkboxes show the URLs and keep each
 * other opposite, and each change sets the player up again with the chosen URL. The buttons share,
 * download-share or copy the chosen URL, or open the first URL in WebActivity.
 */
package com.cynotro.movienow.Search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jzvd.JZVideoPlayer;

import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.cynotro.movienow.SearchV2.MyVideoPlayer;
import com.cynotro.movienow.Util.Helper;
import com.jalrevio.movienow.util.ShareUtil;
import com.jalrevio.movienow.util.ToastMgr;

public class VideoPlayerAc extends BaseActivity implements View.OnClickListener {

    private MyVideoPlayer jzVideoPlayerStandard;
    private String url;
    private String url2;
    private String title;
    private CheckBox checkBox1;
    private CheckBox checkBox2;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_play_v2);
    }

    @Override
    protected void initView() {
        jzVideoPlayerStandard = findViewById(R.id.new_video_player);
        // The "title" extra replaces this default only when present and non-empty.
        title = "视频播放";
        String extraTitle = getIntent().getStringExtra("title");
        if (extraTitle != null && !extraTitle.equals("")) {
            title = extraTitle;
        }
        url = getIntent().getStringExtra("videourl");
        jzVideoPlayerStandard.setUp(url, 0, title);
        checkBox1 = findView(R.id.new_video_url1);
        checkBox2 = findView(R.id.new_video_url2);
        // Example: for a url of the form prefix=http..., data[0] is the prefix and data[1] starts
        // with http, so url2 is everything after "prefix=", keeping any later '=' of the inner
        // URL, since only data[0] and its '=' are removed.
        if (url.contains("=")) {
            String[] data = url.split("=");
            if (data.length > 1 && data[1].startsWith("http")) {
                checkBox2.setVisibility(View.VISIBLE);
                url2 = url.replace(data[0] + "=", "");
                checkBox2.setText(url2);
                checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Setting box 1 fires its own listener, which sets box 2 to the value it
                        // already has, so no further callback fires and the loop ends; each
                        // listener then sets up the player with the same URL.
                        checkBox1.setChecked(!isChecked);
                        jzVideoPlayerStandard.setUp((isChecked ? url2 : url), 0, title);
                    }
                });
            }
        }
        checkBox1.setText(url);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a second URL, toggling box 1 changes nothing in the player.
                if (url != null && url2 != null) {
                    checkBox2.setChecked(!isChecked);
                    jzVideoPlayerStandard.setUp((isChecked ? url : url2), 0, title);
                }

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
        // Releasing on pause stops playback whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the player did not handle the back press itself.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening in the browser screen always uses the first URL, whichever box is checked.
            case R.id.new_video_player5:
                Intent intent = new Intent();
                intent.setClass(getContext(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.new_video_player3:
                // Share, download and copy use url while box 1 is checked or there is no url2, and
                // url2 otherwise.
                ShareUtil.findChooserToDeal(getContext(), checkBox1.isChecked() || url2 == null ? url : url2);
                break;
            case R.id.new_video_download:
                ShareUtil.findChooserToDeal(getContext(), checkBox1.isChecked() || url2 == null ? url : url2);
                break;
            case R.id.new_video_player4:
                Helper.copyToClipboard(getContext(), checkBox1.isChecked() || url2 == null ? url : url2);
                ToastMgr.toastShortCenter(getContext(), "已复制链接");
                break;
        }
    }
}
