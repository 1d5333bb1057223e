/*
 * View contract for the home screen: receives a string to display.
 */
package com.jalrevio.movienow.ui.home;

import com.jalrevio.movienow.base.BaseView;

public interface MainView extends BaseView {
    void showData(String s);

}
