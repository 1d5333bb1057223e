package com.jalrevio.movienow.core.develop.Home;

/**
 * The developer screen's second load button: the same page fetch as UserDataModel.
 */
public class HotDataModel extends UserDataModel {
}
