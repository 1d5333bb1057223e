/*
 * View contract through which a presenter hands one LuoMiBean to a screen.
 */
package com.jalrevio.movienow.ui.searchV2;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.LuoMiBean;

public interface LuoMiView extends BaseView {
    void showLuoMi(LuoMiBean bean);
}
