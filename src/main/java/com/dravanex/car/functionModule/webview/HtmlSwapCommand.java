/*
 * Holds the values the page sends as the command field of sendEventFromHTML's JSON, plus the
 * target names used inside a jump command's data. Matching uses exact equals against the trimmed
 * incoming command. Each value must therefore be spelled exactly as the page sends it, and
 * changing one stops pages that still send the old text from reaching that command.
 */
package com.dravanex.car.functionModule.webview;

/**
 * The jump2* fields are values of data.target in a jump command, not commands themselves;
 * jump2Other compares the target only with jump2Home.
 */
public class HtmlSwapCommand {

    /**
     * Matched exactly as written, spelling included, against what the page sends.
     */
    public static String SHARE_WITH_ONE_CHANNEL = "shareWithOneChanel";

    /**
     * 跳转到订单
     */
    public static String jump2Orders = "orders";
    /**
     * 跳转到首页菜单
     */
    public static String jump2Home = "goHome";
    /**
     * 跳转到我的优惠劵
     */
    public static String jump2Coups = "couponList";
    /**
     * 跳转到我的添加车辆
     */
    public static String jump2AddCar = "carCreate";
    /**
     * 跳转到我的车辆违章
     */
    public static String jump2Viol = "violationlist";
    /**
     * 页面跳转
     */
    public static String jumpView = "jump";
    /**
     * 获取图片（拍照）app端
     */
    public static String getPicture = "picture";
    /**
     * 上传图片
     */
    public static String uploadPicture = "upload";
    /**
     * 获取设备网络状态,web端通知app端将设备网络连接状态
     */
    public static String getNetstat = "netstat";

    /**
     * Handled by closeHtml, which finishes the hosting Activity rather than navigating back inside
     * the page.
     */
    public static String closeHtml = "close";// 关闭
    /**
     * 网关，来获取网关地址
     */
    public static String gateway = "gateway";
    /**
     * H5订单支付
     */
    public static String payOrder = "payOrder";
    /**
     * 分享数据
     */
    public static String share = "share";
    /**
     * 获取车辆信息
     */
    public static String getCars = "getCars";
    /**
     * 获取当前用户配置内容
     */
    public static String getSymbol = "getSymbol";
    /**
     * 调用原生设置模块
     */
    public static final String OPEN_SETTING_BUSINESS = "openSettingBusiness";
    /**
     * 登录
     */
    public static String login = "login";
    /**
     * 打开新的网页，参数是要打开的Url地址
     */
    public final static String OPEN_NEW_BROWSER_WITH_URL = "openNewBrowserWithURL";
    /**
     * h5 调用原生拨打电话
     */
    public final static String CALL = "call";
    /**
     * h5 调用系统浏览器 打开
     */
    public final static String OPEN_TO_EXTERNAL_BROWSER = "openToExternalBrowser";
    /**
     * h5 自定义标题
     */
    public final static String CUSTOMIZE_TITLE_TEXT = "customizeTitleText";
    /**
     * 控制标题栏隐藏与显示
     */
    public final static String CONTROL_TITLE_LAYOUT = "controlTitleLayout";
    /**
     * 扫描二维码
     */
    public final static String SCAN_TWO_DIMENSION = "scanTwoDimension";
    /**
     * 禁止按返回键
     */
    public final static String BAN_APP_BACK = "banAppBack";
    /**
     * h5自定义右上角按钮
     */
    public static final String CUSTOMIZE_TOP_RIGHT_BUTTON = "customizeTopRightButton";
    /**
     * h5自定义返回按钮（文字）
     */
    public static final String CUSTOMIZE_BACK_TEXT = "customizeBackText";
    /**
     * 获取车辆违章信息
     */
    public static final String GET_CAR_VIOLATIONS_BY_CAR_NUMBER = "getCarViolationsByCarNumber";
    /**
     * 直接打开商品详情页
     */
    public static final String OPEN_ALIBC_GOODS_DTL = "openALIBCGoodsDtl";

    /***
     *订单详情页点击立即购买
     */
    public static final String EVENT_ORDER_DETAIL = "eventOrderDetail";
    /**
     * 更换启动图
     */
    public static final String UPDATE_SPLASH_IMAGE = "updateSplachImage";
    /**
     * 原生支付
     */
    public static final String NATIVE_PAY = "nativePay";

    /**
     * 保存图片
     */
    public final static String SAVE_IMAGE = "saveImage";
    /**
     * 保存图片到相册
     */
    public final static String SAVE_TO_ALBUM = "saveToAlbum";
    /**
     * 开启客服
     */
    public static final String START_APP_CUSTOMER_SERVICE = "startAppCustomerService";
}
