/*
 * Fetches an HTML page from the address in mParams[0] and turns each li under the first .content
 * element into a ChannelBean. Each bean gets the link text as its title and an absolute link URL.
 * execute starts the request and hands the body to findList, which calls callback.onSuccess once
 * with the whole list. An HTTP failure goes to callback.onFailure with the server message
 * appended.
 */
package com.cynotro.movienow.Model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChannelModel extends BaseModel<List<ChannelBean>> {
    @Override
    public void execute(final BaseCallback<List<ChannelBean>> callback) {
        // mParams[0] is the complete page URL; nothing is added to it.
        HttpUtil.get(mParams[0], null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                findList(response, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onFailure("Channel-Model-Error-HttpRequestError-msg：" + message);
            }
        });
    }

    private void findList(String response, BaseCallback<List<ChannelBean>> callback) {
        Document document = Jsoup.parse(response);
        // Only li elements inside the first .content element are read; later .content blocks are
        // ignored.
        Elements elements = document.select(".content").first().select("li");
        List<ChannelBean> list = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            try {
                ChannelBean channel = new ChannelBean();
                Element element = elements.get(i);
                channel.setTitle(element.select("a").text());
                // The href is appended to a fixed host prefix, so it must be a site-relative path
                // such as /a/1.html to give a usable address.
                channel.setUrl("http://m.icantv.cn" + element.select("a").attr("href"));
                list.add(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onSuccess(list);
    }
}
