package com.jalrevio.movienow.model;

import a.a.a.f;
import a.a.a.t;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

import org.a.a_2;
import org.a.c.c;
import org.jsoup.nodes.h;

/**
 * Loads the channel list from the page at mParams[0]. The list items are expected under the first
 * ".content" element.
 */
public class ChannelModel extends BaseModel<List<ChannelBean>> {

    @Override
    public void execute(final BaseCallback<List<ChannelBean>> callback) {
        f.a(mParams[0], null, new t() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                findList(response,callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                callback.onFailure("Channel-model-Error-HttpRequestError-msg："+msg);
            }
        });
    }

    /**
     * Each li under the first ".content" element becomes one ChannelBean. An item that throws is
     * logged and skipped, so once the list is found the callback gets every item that parsed,
     * possibly none.
     */
    private void findList(String result,BaseCallback<List<ChannelBean>> callback){
        org.jsoup.nodes.f document = a_2.a(result);
        c list = document.a(".content").d().a("li");
        List<ChannelBean> channels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                ChannelBean channel = new ChannelBean();
                h ele = list.get(i);
                channel.setTitle(ele.a("a").b());
                // The href is appended to a fixed host, so it is expected to be a site-relative
                // path.
                channel.setUrl("http://m.icantv.cn"+ele.a("a").a("href"));
                channels.add(channel);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        callback.onSuccess(channels);
    }
}
