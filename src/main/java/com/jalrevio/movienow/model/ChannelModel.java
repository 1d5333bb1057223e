/*
 * Fetches the page at mParams[0] and turns its list items into ChannelBean entries. execute sends
 * the request, and a successful response goes to findList, which parses the HTML with jsoup and
 * reports the list through the callback. An HTTP failure goes straight to onFailure with the
 * message.
 */
package com.jalrevio.movienow.model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChannelModel extends BaseModel<List<ChannelBean>> {

    @Override
    public void execute(final BaseCallback<List<ChannelBean>> callback) {
        // mParams[0] must be set before execute, because it is used as the whole URL.
        HttpUtil.get(mParams[0], null, new TextResponseHandler() {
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
     * possibly none. A page without ".content" goes to onFailure.
     */
    private void findList(String result,BaseCallback<List<ChannelBean>> callback){
        org.jsoup.nodes.Document document = Jsoup.parse(result);
        Element content = document.select(".content").first();
        if (content == null) {
            callback.onFailure("Channel-model-Error-NoContent");
            return;
        }
        Elements list = content.select("li");
        List<ChannelBean> channels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                ChannelBean channel = new ChannelBean();
                Element ele = list.get(i);
                // Only the link elements inside the li are read. If there are several, jsoup's
                // text() joins their texts with spaces.
                channel.setTitle(ele.select("a").text());
                // The href is added to a fixed host, so it is expected to be a path: "/ch/1"
                // becomes the host followed by "/ch/1". An li with no link gets an empty attr, so
                // the URL is just the host.
                channel.setUrl("http://m.icantv.cn"+ele.select("a").attr("href"));
                channels.add(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onSuccess(channels);
    }
}
