package com.dravitro.louxia.common;

//保存在SharedPreferences中的键名
public class PrefsName {

    //是否自动拉取经纬度
    public static final String AUTOLOCATION = "auto_location";

    //session ID
    public static final String SESSIONID = "sessionid";

    //支付方式
    public static final String PAYWAY = "payway";

    //登录名
    public static final String LOGINNAME = "loginname";

    //昵称
    public static final String NICKNAME = "nickname";

    //纬度
    public static final String LATITUDE = "latitude";

    //经度
    public static final String LONGITUDE = "longitude";

    //当前选择的城市(用户手动选择的城市)
    public static final String CURRENTCITY = "currentCity";

    //最后保存的地址
    public static final String LASTADDRESS = "lastAddress";

    //设备ID
    public static final String MAC = "mac";

    //是否第一次安装
    public static final String FIRSTINSTALL = "first_install_"+ GlobalData.getVersion();

    //城市信息配置
    public static final String CITYCONFIG = "cityConfig";

    //商品的分类文件名
    public static final String GOODSTYPEFILENAME = "goods_type_file_name";

    //定位的城市
    public static final String LOCATIONCITY = "locationCity";

    //第一次定位上报
    public static final String FIRSTLOCATIONREPORT = "first_location_report";

    //上报的返回信息
    public static final String REPORTRESULT = "report_result_"+GlobalData.getVersion();

    //地址的历史记录
    public static final String HISTROYADDRESS = "histroy_address_"+ GlobalData.getVersion();
}
