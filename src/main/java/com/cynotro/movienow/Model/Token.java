/*
 * Holds fully qualified model class names as string constants, to be passed to DataModel.request
 * or requestWithContext, which load them with Class.forName.
 */
package com.cynotro.movienow.Model;

public class Token {
    /**
     * The prefix ends with a dot, so joining it to a relative name such as Model.ChannelModel
     * gives com.cynotro.movienow.Model.ChannelModel.
     */
    private static final String PACKAGE_NAME = "com.cynotro.movienow.";
    /**
     * These are plain strings checked only when loaded, so a name matching no class makes
     * DataModel return null rather than failing here.
     */
    public static final String DaoHang_HotModel = PACKAGE_NAME + "Model.DHHotModel";
    public static final String V2_Search_Model = PACKAGE_NAME + "Model.V2SearchModel";

    public static final String Channel_Model = PACKAGE_NAME + "Model.ChannelModel";


    public static final String V2_Chapter_Model = PACKAGE_NAME + "Model.V2ChapterModel";
    public static final String Search_Ad_Model = PACKAGE_NAME + "Model.SearchAdModel";


    //搜索记录
    public static final String Search_His_Model = PACKAGE_NAME + "Model.SearchHisModel";
    public static final String V2_Search_Model_New = PACKAGE_NAME + "Model.V2SearchModelNew";

    public static final String Fy_Search_Model = PACKAGE_NAME + "Model.FySearchModel";
    public static final String Fy_Chapter_Model = PACKAGE_NAME + "Model.FyChapterModel";


    ///////////////////////////////////////////////////////////////////////////
    // 用户数据相关
    ///////////////////////////////////////////////////////////////////////////

    //获取用户数据
    public static final String API_USER_DATA = PACKAGE_NAME + "Home.UserDataModel";

    ///////////////////////////////////////////////////////////////////////////
    // 开发相关接口
    ///////////////////////////////////////////////////////////////////////////

    //获取热点数据
    public static final String DEVELOP_API_Hot_DATA = PACKAGE_NAME + "develop.Home.HotDataModel";
    /**
     * The develop constants point into the develop.Home package, separate from the Home package
     * named by API_USER_DATA.
     */
    public static final String DEVELOP_API_Get_Spanner = PACKAGE_NAME + "develop.Home.GetSpannerModel";


    //获取用户数据
    public static final String DEVELOP_API_USER_DATA = PACKAGE_NAME + "develop.Home.UserDataModel";


}
