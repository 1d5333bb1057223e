/*
 * Loads shared rules through MsgLoader and marks the ones the user has liked before passing them
 * to the callback. mContext serves both the loader and the liked-rules lookup.
 */
package com.jalrevio.movienow.model;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModelContext;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.home.MsgLoader;
import com.jalrevio.movienow.ui.home.RulesManager;

import java.util.List;

public class RuleShareModel extends BaseModelContext<List<HomeMsgEvent>> {

    /**
     *
     * @param callback 返回值
     */
    @Override
    public void execute(final BaseCallback<List<HomeMsgEvent>> callback) {
        try {
            // A non-numeric mParams[0] throws NumberFormatException here, and the catch below
            // turns it into onFailure.
            MsgLoader.loadRules(mContext, MsgLoader.limit, Integer.parseInt(mParams[0]),
                    new MsgLoader.OnRulesLoadListener() {
                        @Override
                        public void onSuccess(List<HomeMsgEvent> rules) {
                            List<String> likes = RulesManager.getManager(mContext).getLikedRules();
                            // A rule is marked loved when its object id equals any liked id. The
                            // nested scan makes rules × likes comparisons, so 20 rules and 50
                            // likes mean 1000 equals calls.
                            for (int i = 0; i < rules.size(); i++) {
                                for(int j = 0; j < likes.size(); j++){
                                    if(likes.get(j).equals(rules.get(i).getObjectId())){
                                        rules.get(i).setLoved(true);
                                    }
                                }
                            }
                            callback.onSuccess(rules);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            callback.onFailure("获取rules失败："+msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure("获取rules失败-HttpRequestError-msg："+e.toString());
        }

    }

}
