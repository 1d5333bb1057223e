/*
 * View contract for screens that receive a list of channels to display.
 */
package com.jalrevio.movienow.ui.daoHang;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.ChannelBean;

import java.util.List;

public interface ChannelView extends BaseView {
    void showChannels(List<ChannelBean> channels);
}
