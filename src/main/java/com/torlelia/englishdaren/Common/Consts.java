/*
 * Shared constants for the game: task status codes, server and web addresses, timing values in
 * seconds, z-order layers, node tags and the 480x800 design resolution. The derived addresses are
 * all built from URL_SERVER, and the layer, tag and size values are what ModalBox uses to stack,
 * identify and scale its nodes.
 */
package com.torlelia.englishdaren.Common;

public class Consts {
    /**
     * Task state codes: the non-negative values run in order from ready through doing to ended,
     * and the negative values mark error and cancellation.
     */
    public final static Integer STATUS_READY = 0;
    public final static Integer STATUS_DOING = 1;
    public final static Integer STATUS_ENDED = 2;
    public final static Integer STATUS_ERROR = -1;
    public final static Integer STATUS_CANCELED = -2;

    public final static String MESSAGE_REALLY_BUY = "您真要购买吗？";

    public final static String LOG_TAG = "WordMaster";           //  Log上的标识
    public final static String CORP_URL = "http://studio.example";  //  公司URL

    public final static String URL_SPEAKINGMAX = "http://www.studio.example";
    public final static String URL_GOOLE_APP = "https://play.google.com/store/apps/details?id=com.example.wordgame";

    /** The game server's base address; the system property englishdaren.server points it elsewhere. */
    public final static String URL_SERVER = System.getProperty("englishdaren.server", "http://game.studio.example");
    /**
     * Concatenated when Consts is first loaded, so the englishdaren.server property must be set
     * before then for this and the other URL_SERVER-based addresses to follow it.
     */
    public final static String URL_VERSION_CHECK = URL_SERVER + "/game/version/WordMaster/Android";
    public final static String URL_VERSION_UPGRADE = "http://www.studio.example/download/danciAndroid/";
    public final static String URL_WEIBO_REGISTER = "http://weibo.com/signup/signup.php";
    public final static String URL_ALIPAY_NOTIFY = URL_SERVER + "/game/alipayNotify";

    /**
     * Timing values are in seconds as Float; the heart recovery time below is an Integer instead.
     */
    public final static Float SECONDS_GAME_PLAY = 60f;                 //  一局游戏的时间
    public final static Float SECONDS_REFRESH_SCEHDULE = 0.5f;          // 刷新时间表周期0.5秒
    public final static Float SECONDS_FAST_REFRESH_SCEHDULE = 0.1f;     // 快速刷新时间表周期
    public final static Float SECONDS_TRANSITION = 0.5f;
    /**
     * 10 * 60 = 600 seconds, that is ten minutes per heart.
     */
    public final static Integer SECONDS_REFRESH_HEART = 10 * 60;        // 红心恢复时间

    public final static String URL_REDIRECT = "http://game.studio.example";      //  回调地址

    public final static String CONSUMER_KEY = "YOUR_WEIBO_CONSUMER_KEY";      //  微博的CONSUMER KEY

    public final static String URL_GATEWAY = URL_SERVER + "/game/gateway";
    public final static String SECURITY_KEY = "YOUR_SECURITY_KEY";


    // Layers
    public final static int LAYER_BACKGROUND = 0;                       // 背景底层
    /**
     * Layers are spaced 100 apart so a node can sit a few steps off a layer without reaching the
     * next one: ModalBox adds itself at LAYER_MODAL_BACKGROUND - 1 = 399 and its loading animation
     * at LAYER_MODAL_ITEM + 2 = 502.
     */
    public final static int LAYER_ITEM = 100;                           // 普通元素
    public final static int LAYER_DIALOGUE_BACKGROUND = 200;            // dialogue 背景层
    public final static int LAYER_DIALOGUE_ITEM = 300;                  // dialogue 主页面
    public final static int LAYER_MODAL_BACKGROUND = 400;               // Modal背景层
    public final static int LAYER_MODAL_ITEM = 500;                     // Modal主页面

    // Tags
    public final static int TAG_MAIN_MENU = 100;                        // 主菜单
    public final static int TAG_DIALOGUE_SETTING_BACKGROUND = 110;      // 设置Dialogue背景
    public final static int TAG_DIALOGUE_SETTING_MENU = 111;            // 设置Diaologue的Menu
    public final static int TAG_SETTING_PLAY_MUSIC = 2001;              // 音乐播放切换
    public final static int TAG_SETTING_PLAY_SOUND = 2002;

    /**
     * ModalBox tags its buttons with these, and close(Object) reads the tag to decide which
     * outcome flag to set.
     */
    public final static int TAG_MODAL_BUTTON_OK = 3001;                       // Modal的返回标志
    public final static int TAG_MODAL_BUTTON_CANCEL = 3002;                   // Modal的返回标志

    public final static int TAG_ONE_RESULT = 120;                 // 一个结果
    public final static int TAG_COMBO = 121;                      // Combo
    public final static int TAG_LEFT_HEART = 130;                 // 剩余红心, 130 to 134
    public final static int TAG_NUMBER_OF_GIFT = 140;             // 礼物数的背景
    public final static int TAG_NUMBER_OF_GIFT_LABEL = 141;       // 礼物数

    /**
     * Design resolution that every layout position is written in; ModalBox divides its actual size
     * by these, so a 720x1280 layer gives scales of 1.5 and 1.6. The centre works out to (240,
     * 400).
     */
    public final static float BASE_WIDTH = 480;
    public final static float BASE_HEIGHT = 800;
    public final static float CENTER_X = BASE_WIDTH / 2;
    public final static float CENTER_Y = BASE_HEIGHT / 2;

}
