/*
 * Holds fully qualified class names of models for DataModel to instantiate by reflection. A
 * renamed or moved class is only noticed at run time, when DataModel logs the error and returns
 * null.
 */
package com.jalrevio.movienow.model;

public class Token {

    /**
     * Ends with a dot so each constant only appends the path below the package. For example,
     * model.SearchAdModel gives com.jalrevio.movienow.model.SearchAdModel.
     */
    private final static String PACKAGE_NAME = "com.jalrevio.movienow.";

    public final static String API_USER_DATA = PACKAGE_NAME + "model.UserDataModel";

    /**
     * The core.develop.Home entries live outside the model package.
     */
    public final static String DEVELOP_API_USER_DATA = PACKAGE_NAME + "core.develop.Home.UserDataModel";

    public final static String DEVELOP_API_Hot_DATA = PACKAGE_NAME + "core.develop.Home.HotDataModel";

    public final static String DEVELOP_API_Get_Spanner = PACKAGE_NAME + "core.develop.Home.GetSpannerModel";

    public final static String V2_Search_Model_New = PACKAGE_NAME + "model.V2SearchModelNew";

    public final static String V2_Chapter_Model = PACKAGE_NAME + "model.V2ChapterModel";

    public final static String Search_Ad_Model = PACKAGE_NAME + "model.SearchAdModel";

    public final static String Search_His_Model = PACKAGE_NAME + "model.SearchHisModel";

    public final static String DaoHang_HotModel = PACKAGE_NAME + "model.DHHotModel";

    public final static String Channel_Model = PACKAGE_NAME + "model.ChannelModel";

    public final static String RULE_SHARE_MODEL = PACKAGE_NAME + "model.RuleShareModel";

    public final static String Fy_Search_Model = PACKAGE_NAME + "model.FySearchModel";

    public final static String Fy_Chapter_Model = PACKAGE_NAME + "model.FyChapterModel";

    public final static String V3_SEARCH_MODEL = PACKAGE_NAME + "model.V3SearchModel";

}
